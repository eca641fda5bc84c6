// Stand-in for Google Maps' GoogleMap (not available here): keeps its markers and camera and
// shows them as plain text in the MapFragment's view. A tap on that view is turned into the
// LatLng under the finger (Web Mercator around the camera target at the camera zoom) for the
// map click listener.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Width in dp of the whole world at zoom 0. */
    private static final double WORLD_DP = 256.0;

    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2f;
    private OnMapClickListener mClickListener;
    private TextView mView;
    private float mDownX, mDownY;

    GoogleMap() {
    }

    void attach(TextView view) {
        mView = view;
        // Every touch is consumed and only a short tap reaches the click listener, so drags and
        // pinches never pan or zoom, unlike Google Maps, whose gestures do both by default.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (mClickListener != null && Math.abs(event.getX() - mDownX) <= slop
                            && Math.abs(event.getY() - mDownY) <= slop) {
                        mClickListener.onMapClick(toLatLng(v, event.getX(), event.getY()));
                    }
                }
                return true;
            }
        });
        show();
    }

    /**
     * The camera jumps straight to the new target and zoom and the text is redrawn at once, unlike
     * Google Maps, where animateCamera moves the camera gradually.
     */
    public void animateCamera(CameraUpdate update) {
        mTarget = update.target;
        if (update.zoom != null) {
            mZoom = update.zoom;
        }
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options.getTitle(), options.getPosition(), new Runnable() {
            @Override
            public void run() {
                mMarkers.remove(made[0]);
                show();
            }
        });
        mMarkers.add(made[0]);
        show();
        return made[0];
    }

    public void clear() {
        mMarkers.clear();
        show();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    private LatLng toLatLng(View view, float x, float y) {
        double worldPx = WORLD_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, mZoom);
        double sinLat = Math.sin(Math.toRadians(mTarget.latitude));
        double centreX = (mTarget.longitude + 180.0) / 360.0 * worldPx;
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx;
        double px = centreX + (x - view.getWidth() / 2.0);
        double py = centreY + (y - view.getHeight() / 2.0);
        double lng = px / worldPx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldPx))));
        return new LatLng(lat, lng);
    }

    private void show() {
        if (mView == null) {
            return;
        }
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map centre %.5f, %.5f, zoom %.1f",
                mTarget.latitude, mTarget.longitude, mZoom));
        for (Marker marker : mMarkers) {
            text.append(String.format(Locale.US, "\nMarker %sat %.5f, %.5f",
                    marker.getTitle() == null ? "" : marker.getTitle() + " ",
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        mView.setText(text);
    }
}
