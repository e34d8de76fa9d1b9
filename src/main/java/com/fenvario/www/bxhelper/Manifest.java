/*
 * Holds the full names of two custom permissions, each prefixed with the app package, as string
 * constants.
 */
package com.fenvario.www.bxhelper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvario.www.bxhelper.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.fenvario.www.bxhelper.permission.MIPUSH_RECEIVE";
    }
}
