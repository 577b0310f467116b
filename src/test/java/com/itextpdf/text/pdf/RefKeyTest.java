/*
 * Checks that RefKey, used as a HashMap key, matches only when both numbers agree and in the same
 * order, so (5,0) and (0,5) are different keys, and that it never equals a plain string.
 */
package com.itextpdf.text.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RefKeyTest {

    @Test
    public void keysMatchByNumberAndGeneration() {
        Map<RefKey, String> objects = new HashMap<>();
        objects.put(new RefKey(5, 0), "five");
        objects.put(new RefKey(5, 1), "five, generation 1");
        assertEquals("five", objects.get(new RefKey(5, 0)));
        assertEquals("five, generation 1", objects.get(new RefKey(5, 1)));
        assertNull(objects.get(new RefKey(6, 0)));
        assertNull(objects.get(new RefKey(0, 5)));
        assertFalse(new RefKey(5, 0).equals("5 0"));
    }
}
