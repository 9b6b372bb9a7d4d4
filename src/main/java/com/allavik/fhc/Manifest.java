/*
 * Holds one constant: the app's custom permission name string.
 */
package com.allavik.fhc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.allavik.fhc.permission.JPUSH_MESSAGE";
    }
}
