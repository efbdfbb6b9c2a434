/*
 * Holds a permission-name string as a compile-time constant.
 */
package com.lorsavia.gudakcamera;

public final class Manifest {
    public static final class permission {
    /**
     * Callers compile this value inline, so changing it requires recompiling them.
     */
    public static final java.lang.String C2D_MESSAGE="com.lorsavia.gudakcamera.permission.C2D_MESSAGE";
    }
}
