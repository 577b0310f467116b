/*
 * Declares one permission name as a string constant for code that refers to it.
 */
package com.zendabex.businessmanager;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.businessmanager.permission.C2D_MESSAGE";
    }
}
