/*
 * Holds the custom location-service permission name as a string constant.
 */
package com.fenrara;

public final class Manifest {
    public final static class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
