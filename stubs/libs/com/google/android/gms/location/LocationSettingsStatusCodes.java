// Stand-in for Google Play services' LocationSettingsStatusCodes (not available here): the
// status codes of a location settings check (compile-time constants, used as case labels).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8072;

    private LocationSettingsStatusCodes() {
    }
}
