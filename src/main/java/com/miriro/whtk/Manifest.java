/*
 * Holds one permission name, C2D_MESSAGE, reachable as Manifest.permission.C2D_MESSAGE.
 */
package com.miriro.whtk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
