/*
 * Holds this app's two custom permission names as string constants in a nested permission class.
 */
package com.belrorel.app.autowifi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.belrorel.app.autowifi.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.belrorel.app.autowifi.permission.C2D_MESSAGE";
    }
}
