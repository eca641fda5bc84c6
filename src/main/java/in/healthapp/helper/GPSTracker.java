/*
 * Takes a one-time snapshot of the device's last known coordinates in its constructor; the getters
 * only return that snapshot and never ask for a new fix.
 */
package in.healthapp.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position once, when made: the GPS fix, else the network one.
 * Without either (or without location permission) both coordinates are 0.0.
 */
public class GPSTracker {

    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        // GPS is tried first, and the network provider only when GPS has no stored fix.
        Location location = lastKnown(lm, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Turns a missing permission (SecurityException) or an unknown provider
     * (IllegalArgumentException) into a logged null.
     */
    private static Location lastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            MyLog.e("GPSTracker", "No last location from " + provider + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * A real position at 0.0, 0.0 cannot be told apart from having no position.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
