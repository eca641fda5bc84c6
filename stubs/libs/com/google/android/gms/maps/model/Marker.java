// Stand-in for Google Maps' Marker (not available here): a marker placed on a GoogleMap, which
// makes it; remove() takes it off that map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String mTitle;
    private final LatLng mPosition;
    private final Runnable mOnRemove;

    /** onRemove: what the owning map does to drop this marker. */
    public Marker(String title, LatLng position, Runnable onRemove) {
        mTitle = title;
        mPosition = position;
        mOnRemove = onRemove;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mOnRemove.run();
    }
}
