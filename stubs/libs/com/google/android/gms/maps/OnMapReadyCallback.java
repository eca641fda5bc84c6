// Stand-in for Google Maps' OnMapReadyCallback (not available here): receives the map of a
// MapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
