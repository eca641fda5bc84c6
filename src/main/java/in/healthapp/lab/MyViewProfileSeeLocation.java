/*
 * Shows coordinates on a Google map, chosen by the intent extras the screen was opened with.
 * onCreate checks Play Services, requests the map asynchronously and wires the two exit controls.
 * onMapReady then reads the extras. "lab" and "hospital" each plot one latitude/longitude pair,
 * and "cust" plots two parallel lists of pairs. With no extras, the map is centred on the
 * GPSTracker position and the user can tap a point. Every plotted or tapped point is also written
 * as text into the latitude and longitude views bound in onCreate.
 */
package in.healthapp.lab;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.healthapp.R;
import in.healthapp.helper.GPSTracker;

import java.util.ArrayList;
import java.util.List;

public class MyViewProfileSeeLocation extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Null until onMapReady assigns the map handed back by getMapAsync.
     */
    GoogleMap mMap;

    private TextView attributionsTextView;
    private static final LatLngBounds BOUNDS_KERALA_VIEW = new LatLngBounds(new LatLng(8.077881, 77.551051), new LatLng(12.920058, 74.854854));

    Typeface Font_Regular, Font_Bold;

    LocationManager lm;
    TextView latitude,longitude;
    Double lat, lng;
    /**
     * Latest marker added. The tap handler removes it before placing a new one, so only one tapped
     * point is ever marked.
     */
    Marker marker;

    /**
     * Last coordinate parsed from the extras. In "cust" mode these end up holding the final pair
     * of the lists.
     */
    private double latt, logg;

    String LocName;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_search_location_myprofile);

        // When Play Services is missing, the map is never requested, so onMapReady never runs and
        // no coordinates appear. googleServiceAvailable has already shown a dialog or toast in
        // that case.
        if (googleServiceAvailable()) {

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.searchFragment);
            mapFragment.getMapAsync(this);

            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        }

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the exit animation is suppressed there too.
                MyViewProfileSeeLocation.this.onBackPressed();

            }
        });

        latitude = (TextView) findViewById(R.id.txtLat);
        longitude = (TextView) findViewById(R.id.txtLng);


        Button goback = (Button) findViewById(R.id.goback);
        goback.setTypeface(Font_Regular, Typeface.BOLD);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls finish() without overridePendingTransition, so this button leaves with the
                // default transition, unlike the back arrow.
                finish();
            }
        });


    }

    public void geoLocate(){

        try {
            Geocoder gc = new Geocoder(this);
            List<Address> addlist = gc.getFromLocationName(LocName, 1);
            Address ad = addlist.get(0);
            double lat = ad.getLatitude();
            double lng = ad.getLongitude();
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10);
            mMap.animateCamera(yourLocation);
            if (marker != null)
                marker.remove();
            MarkerOptions options = new MarkerOptions()
                    .title(LocName)
                    .position(new LatLng(lat, lng));

            marker = mMap.addMarker(options);
            latitude.setText(String.valueOf(lat));
            longitude.setText(String.valueOf(lng));

        }catch (Exception e){
            Toast.makeText(this, "Enter a region", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The presence of extras picks between the given-coordinates modes and the GPS-plus-tap
        // mode.
        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // Any failure below is caught and only printed, leaving the map at its default camera.
            // That includes a null "I_CAME_FROM", a missing or non-numeric coordinate, or lists of
            // unequal length. Markers already added before the failure stay on the map.
            try {
                String cameFrom = extras.getString("I_CAME_FROM");

                // An unrecognised value matches no branch, so nothing is drawn.
                if (cameFrom.equals("lab")){

                    String latitudee = extras.getString("lat");
                    String longitute = extras.getString("long");

                    // parseDouble takes decimal strings such as "9.93". A null string throws
                    // NullPointerException and text like "abc" throws NumberFormatException; both
                    // are caught below.
                    latt = Double.parseDouble(latitudee);
                    logg = Double.parseDouble(longitute);



                    LatLng ll = new LatLng(latt, logg);
                    // Zoom level 10 is used for every coordinate mode.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll,10);
                    mMap.animateCamera(update);

                    MarkerOptions options = new MarkerOptions()
                            .title(LocName)
                            .position(new LatLng(latt,logg));

                    marker = mMap.addMarker(options);
                    latitude.setText(String.valueOf(latt));
                    longitude.setText(String.valueOf(logg));
                }

                else if(cameFrom.equals("cust")){

                    ArrayList<String> latArray = extras.getStringArrayList("latArray");
                    ArrayList<String> longArray = extras.getStringArrayList("longArray");



                    // Each index pairs latArray.get(i) with longArray.get(i). The camera and text
                    // views are updated on every pass, so they end on the last pair. For example,
                    // lat ["10.0","11.0"] with long ["76.0","77.0"] leaves two markers, the camera
                    // on 11.0,77.0 and "11.0"/"77.0" in the text views.
                    for (int i=0; i<latArray.size(); i++){

                        latt = Double.parseDouble(latArray.get(i));
                        logg = Double.parseDouble(longArray.get(i));

                        LatLng ll = new LatLng(latt, logg);
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll,10);
                        mMap.animateCamera(update);

                        MarkerOptions options = new MarkerOptions()
                                .title(LocName)
                                .position(new LatLng(latt,logg));

                        marker = mMap.addMarker(options);
                        latitude.setText(String.valueOf(latt));
                        longitude.setText(String.valueOf(logg));


                    }


                }

              else if (cameFrom.equals("hospital")){

                  // Same handling as the "lab" branch: one pair read from "lat" and "long".
                  String latitudee = extras.getString("lat");
                  String longitute = extras.getString("long");

                  latt = Double.parseDouble(latitudee);
                  logg = Double.parseDouble(longitute);



                  LatLng ll = new LatLng(latt, logg);
                  CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll,10);
                  mMap.animateCamera(update);

                  MarkerOptions options = new MarkerOptions()
                          .title(LocName)
                          .position(new LatLng(latt,logg));

                  marker = mMap.addMarker(options);
                  latitude.setText(String.valueOf(latt));
                  longitude.setText(String.valueOf(logg));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            // The GPSTracker reading is stored in boxed Double fields and unboxed when the LatLng
            // is built.
            gps = new GPSTracker(MyViewProfileSeeLocation.this);
            lat = gps.getLatitude();
            lng = gps.getLongitude();


            LatLng ll = new LatLng(lat, lng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 10);
            mMap.animateCamera(update);

            // A tap clears every overlay, marks the tapped point, recentres the camera on it
            // without changing zoom, and shows its coordinates.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (marker != null) {
                        marker.remove();
                    }

                    MarkerOptions options = new MarkerOptions().position(latLng);
                    mMap.clear();
                    marker = mMap.addMarker(options);
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    latitude.setText(String.valueOf(latLng.latitude));
                    longitude.setText(String.valueOf(latLng.longitude));

                }
            });
        }

    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services error dialog (request code 0), any other error shows a toast, and both return
     * false.
     */
    public boolean googleServiceAvailable(){

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        int isAvailable = api.isGooglePlayServicesAvailable(getApplicationContext());

        if(isAvailable == ConnectionResult.SUCCESS){
            return true;
        }
        else if(api.isUserResolvableError(isAvailable)){
            Dialog dialog = api.getErrorDialog(this, isAvailable,0);
            dialog.show();
        }
        else{
            Toast.makeText(getApplicationContext(), "Can't connect to Play Services", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    private GradientDrawable gdDefault(int color){
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(color);
        gdDefault.setCornerRadius(20);
        gdDefault.setStroke(10, color);

        return gdDefault;
    }


    @Override
    public void onBackPressed() {
        finish();
        // Passing 0, 0 right after finish() removes the exit animation.
        overridePendingTransition(0, 0);
    }
}
