/*
 * Checks WarehouseChooser for an admin whose screen reaches serviceExpired. On start it requests
 * WRITE_EXTERNAL_STORAGE. After that, each of the five buttons shows a "Service Expired!" toast
 * and opens no screen.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WarehouseChooserTest extends BackendTest {

    @Test
    public void expiredAdminBlocksEveryButtonAndStorageIsRequested() throws Exception {
        String city = unique("city");
        String company = company(city);
        user(company, "Admin", company, null);
        user(city, "Warehouse", company, city);
        WarehouseChooser screen = start(WarehouseChooser.class);
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Android's requestPermissions starts an activity with this action, which is how the
        // request is seen as a started intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        waitFor(() -> screen.serviceExpired);
        // Clears earlier toasts, so the count covers only the five button calls.
        ShadowToast.reset();
        screen.btnOrder(null);
        screen.btnPrice(null);
        screen.btnPermission(null);
        screen.btnStock(null);
        screen.btnware(null);
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Service Expired!", ShadowToast.getTextOfLatestToast());
        // Nothing is left queued to start after the five buttons.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
