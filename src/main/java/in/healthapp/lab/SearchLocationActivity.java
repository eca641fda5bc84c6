/*
 * Lets the user pick one map point and hands it back to the caller as text. onCreate sets up the
 * views, checks Play Services and asks for the map asynchronously. onMapReady then either marks
 * the point passed in by the caller or centres on the current GPS position, and starts listening
 * for taps. Map taps and place searches both go through mark, which keeps the one marker, the
 * shown coordinates and the picked field in step. The confirm button returns whatever picked
 * holds, and Back cancels.
 */
package in.healthapp.lab;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.healthapp.R;
import in.healthapp.helper.GPSTracker;

import java.util.List;

/**
 * Picks a point on the map. Started for result, optionally with "lat" and "long" (Strings) to
 * start at; the user taps the map or searches a place name, and "Set This Location" returns
 * RESULT_OK with "lat" and "long" as Strings. Back returns RESULT_CANCELED.
 */
public class SearchLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and it stays null if Play Services is unavailable; geoLocate
     * checks for that.
     */
    GoogleMap mMap;
    /**
     * The only marker on the map; mark removes it before adding the next one.
     */
    Marker marker;
    /**
     * Null until the first mark call; the confirm button refuses to return while it is null.
     */
    LatLng picked;
    TextView latitude, longitude;
    EditText search_Et;
    Typeface Font_Regular, Font_Bold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_search_location);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        latitude = (TextView) findViewById(R.id.txtLat);
        longitude = (TextView) findViewById(R.id.txtLng);
        search_Et = (EditText) findViewById(R.id.search_place_et);
        Button search_Bt = (Button) findViewById(R.id.btnSearchPlace);
        Button confirm_Bt = (Button) findViewById(R.id.btnConfirm);
        ((TextView) findViewById(R.id.location_head_tv)).setTypeface(Font_Bold);
        latitude.setTypeface(Font_Regular);
        longitude.setTypeface(Font_Regular);
        search_Et.setTypeface(Font_Regular);
        search_Bt.setTypeface(Font_Regular, Typeface.BOLD);
        confirm_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // When Play Services is not usable, getMapAsync is never called, so no marker can be
        // placed and confirm can only show its reminder.
        if (googleServiceAvailable()) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.searchFragment);
            mapFragment.getMapAsync(this);
        }

        search_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a query of only spaces count as empty, so geoLocate rejects it.
                geoLocate(search_Et.getText().toString().trim());
            }
        });
        search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a lookup; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    geoLocate(search_Et.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        confirm_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing marked yet, for example after the GPS-only start, the screen stays
                // open and shows a reminder.
                if (picked == null) {
                    Toast.makeText(getApplicationContext(), "Please mark the location", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                // The coordinates go back as Strings, the same form in which the caller passes
                // them in.
                result.putExtra("lat", String.valueOf(picked.latitude));
                result.putExtra("long", String.valueOf(picked.longitude));
                setResult(RESULT_OK, result);
                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because mark and geoLocate both draw on this map.
        mMap = googleMap;
        LatLng start = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "lat" or "long" extra makes getString return null, Double.parseDouble
            // throws, and the catch leaves start null. So both extras must be present and numeric,
            // for example "12.97" and "77.59", before the caller's point is marked.
            try {
                start = new LatLng(Double.parseDouble(extras.getString("lat")), Double.parseDouble(extras.getString("long")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (start != null) {
            mark(start, null);
        } else {
            // This fallback only moves the camera, at zoom 10; it places no marker, so picked
            // stays null until the user taps or searches.
            GPSTracker gps = new GPSTracker(this);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 10));
        }
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mark(latLng, null);
            }
        });
    }

    /** Moves the single marker to the point and shows its coordinates. */
    void mark(LatLng point, String title) {
        // Set before the marker is redrawn, so the value the confirm button returns always matches
        // the marker on screen.
        picked = point;
        if (marker != null)
            marker.remove();
        // Taps pass a null title, which gives an untitled marker; searches pass the query text as
        // the title.
        marker = mMap.addMarker(new MarkerOptions().title(title).position(point));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
        latitude.setText(String.valueOf(point.latitude));
        longitude.setText(String.valueOf(point.longitude));
    }

    /** The first place the Geocoder finds for the name. */
    void geoLocate(String name) {
        // A missing map also produces the "Enter a region" message, because a search cannot be
        // shown without one.
        if (name.equals("") || mMap == null) {
            Toast.makeText(this, "Enter a region", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // At most one result is requested, so only the best match is used.
            List<Address> found = new Geocoder(this).getFromLocationName(name, 1);
            // When nothing is found, the list is empty and get(0) throws; that exception and any
            // geocoder I/O failure both end in the "Place not found" message.
            Address ad = found.get(0);
            mark(new LatLng(ad.getLatitude(), ad.getLongitude()), name);
        } catch (Exception e) {
            Toast.makeText(this, "Place not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows Google's fix-it dialog
     * when the error can be resolved by the user, or a toast when it cannot, and returns false
     * either way.
     */
    public boolean googleServiceAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(getApplicationContext());
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(isAvailable)) {
            Dialog dialog = api.getErrorDialog(this, isAvailable, 0);
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "Can't connect to Play Services", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The header's back button also comes here, so both ways out report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
