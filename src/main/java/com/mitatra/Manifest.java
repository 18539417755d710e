package com.mitatra;

/**
 * Permission name constants. The two custom permissions use the com.mitatra.passenger prefix, not
 * this package name.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mitatra.passenger.permission.C2D_MESSAGE";
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String MAPS_RECEIVE = "com.mitatra.passenger.permission.MAPS_RECEIVE";
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
