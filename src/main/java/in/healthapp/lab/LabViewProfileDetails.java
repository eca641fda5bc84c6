/*
 * Shows a lab's stored profile read-only: onCreate binds the form fields and the bottom
 * navigation, then, when the network is available, ViewProfile sends an authenticated GET whose
 * JSON reply fills the fields. The response handler copies values from the data array into string
 * fields, joins the facilities array into one comma-separated line, and sets the collection-centre
 * checkbox. An invalid_grant error or an AuthFailureError hands the held request to
 * AccessToken.GetAccessToken for a retry under the same queue tag. The location button asks for
 * fine-location permission and then opens MyViewProfileSeeLocation, passing the coordinates kept
 * from the last reply when both are non-empty.
 */
package in.healthapp.lab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps parsed profile values in fields so that both the response handler and the location
 * permission flow can read them.
 */
public class LabViewProfileDetails extends Activity {

    /**
     * Log tag; it takes the simple name of LabEditProfile_Activity, so log output from this screen
     * appears under that name.
     */
    private static final String TAG = LabEditProfile_Activity.class.getSimpleName();
    /**
     * Read-only display fields for the profile; each gets its text only inside the success branch
     * of ViewProfile's response handler.
     */
    private TextInputEditText labname, labaddress, contactpersonname, inputMobile, inputEmail,
            addressline1, addressline2, username, city, country, state, districtet, facility,
            pincode, landphone, openTime, closeTime;
    /**
     * Values copied out of the last data element that carried lab_id; latitude and longitude are
     * also read by askForPermission and onRequestPermissionsResult and stay null until a reply
     * sets them.
     */
    private String lab_name, lab_address, contact_person_name, contact_person_mobile,
            contact_person_land_phone, prefemail, collection_center_request,
            facilityname, prefusername, prefcitytxt, prefpincodetxt, latitude, longitude,
            countryname, statename, district, start_time, close_time;
    private PrefManager_Token prefM_token;
    RelativeLayout loading_Rl;
    private CheckBox collectionbox;
    private Button edit_btn;
    Typeface Font_Bold, Font_Regular;
    private String address_line1, address_line2;
    /**
     * Facility names gathered from the facilities array in reply order, later joined into the
     * facility field.
     */
    ArrayList<String> alphabetList = new ArrayList<String>();
    /**
     * Kept as a field so the same request object can be handed to AccessToken.GetAccessToken and
     * resent after a token refresh.
     */
    JsonObjectRequest jsonObjViewReq;
    private TextView labviewheading;
    /**
     * Permission request code; its value 1 is the case label matched in
     * onRequestPermissionsResult.
     */
    static final Integer LOCATION = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_viewprofile);
        // Holds the stored access token that ViewProfile copies into Config.ACCESS_TOKEN before
        // each fetch.
        prefM_token = new PrefManager_Token(getApplicationContext());

        // Fonts come from asset paths kept in string resources and are applied to every label
        // below; the two buttons use the regular face drawn bold.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        labviewheading = findViewById(R.id.labviewheading);
        inputMobile = findViewById(R.id.mobile);
        landphone = findViewById(R.id.landphone);
        addressline1 = findViewById(R.id.addressline1);
        addressline2 = findViewById(R.id.addressline2);
        city = findViewById(R.id.city);
        country = findViewById(R.id.country);
        state = findViewById(R.id.state);
        districtet = findViewById(R.id.district);
        facility = findViewById(R.id.facility);
        pincode = findViewById(R.id.pincode);
        labname = findViewById(R.id.labname);
        labaddress = findViewById(R.id.labaddress);
        contactpersonname = findViewById(R.id.contactpersonname);
        username = findViewById(R.id.username);
        inputEmail = findViewById(R.id.email);
        edit_btn = findViewById(R.id.edit_bt_id);
        collectionbox = (CheckBox) findViewById(R.id.collectionbox);
        Button btnLocation = (Button) findViewById(R.id.btnLocation);
        loading_Rl = findViewById(R.id.loading_rl_id);
        openTime = findViewById(R.id.labstarttime);
        closeTime = findViewById(R.id.labclosetime);

        labviewheading.setTypeface(Font_Bold);
        inputMobile.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        country.setTypeface(Font_Regular);
        state.setTypeface(Font_Regular);
        districtet.setTypeface(Font_Regular);
        facility.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        labname.setTypeface(Font_Regular);
        labaddress.setTypeface(Font_Regular);
        contactpersonname.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        inputEmail.setTypeface(Font_Regular);
        collectionbox.setTypeface(Font_Regular);
        openTime.setTypeface(Font_Regular);
        closeTime.setTypeface(Font_Regular);
        edit_btn.setTypeface(Font_Regular, Typeface.BOLD);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);
        // The back area is made visible here and routes taps through onBackPressed, so it leads to
        // LabMyProfile just like the hardware back key.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
        });

        // Location taps go through ask, which checks the view id before starting the permission
        // flow.
        btnLocation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ask(view);
            }
        });

        // The profile is fetched once, at creation; offline, only a toast appears and the fields
        // are not filled until the screen is opened again.
        if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
            ViewProfile();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }

        //onclick
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs the network; this screen finishes after starting the editor, so
                // returning from it does not come back here, and overridePendingTransition(0, 0)
                // removes the switch animation.
                if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
                    Intent intent = new Intent(LabViewProfileDetails.this, LabEditProfile_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabViewProfileDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Home
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);

        //for Generate HealthAppID
        TextView generate_txt = (TextView) findViewById(R.id.generate_txt);
        generate_txt.setTypeface(Font_Regular);

        //for HomeVisitRequest
        TextView homevisit_txt = (TextView) findViewById(R.id.homevisit_txt);
        homevisit_txt.setTypeface(Font_Regular);

        //Profile
        TextView prof_txt = (TextView) findViewById(R.id.profile_txt);
        prof_txt.setTypeface(Font_Regular);

        TextView uploadreportTxt = (TextView) findViewById(R.id.reports_txt);
        uploadreportTxt.setTypeface(Font_Regular);

        // Tints the profile tab's icon and label with icon_color to mark it as the current tab in
        // the bottom bar.
        ImageView profile_iv = (ImageView) findViewById(R.id.profile_iv_id);
        profile_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView profile_tv = (TextView) findViewById(R.id.profile_txt);
        profile_tv.setTextColor(getResources().getColor(R.color.icon_color));

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home is the only tab that opens without a network check.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LabHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //add Generate HealthAppID listener
        RelativeLayout generate_rl_id = (RelativeLayout) findViewById(R.id.generate_rl_id);
        // The remaining tabs follow one pattern: open the target only when online, finish this
        // screen and suppress the transition animation; offline, show a toast and stay.
        generate_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
                    Intent intent = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //add HomeVisitRequest listener
        RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
        homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
                    Intent intent = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //add Profile listener
        RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
        profile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
                    Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);
        upload_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabViewProfileDetails.this)) {
                    Intent intent = new Intent(getApplicationContext(), LabUploadReportActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void ViewProfile() {
        // Copies the stored token into the shared static Config.ACCESS_TOKEN, which getHeaders
        // reads when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjViewReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "View Profile Response: " + response.toString());
                        // The loading overlay is hidden as soon as any reply arrives, before it is
                        // parsed.
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Reparses the reply text into a fresh object; a parse error or a
                            // missing status key jumps to the outer catch and skips filling the
                            // fields.
                            JSONObject jObj = new JSONObject(response.toString());
                            // Only a status of exactly success fills the screen and marks the user
                            // as logged in through prefM_token; any other status leaves the fields
                            // untouched and falls through to the error check below.
                            if (jObj.getString("status").equals("success")) {
                                prefM_token.setLogin(true);
                                JSONArray array = jObj.getJSONArray("data");
                                // Every element is read in turn, so if several carry lab_id the
                                // values of the last one win; an element without lab_id leaves the
                                // fields as they were.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject c = array.getJSONObject(i);

                                    try {
                                        // getString throws if any listed key is absent, which
                                        // stops copying partway and leaves the later fields with
                                        // older values; the catch keeps the loop going.
                                        if (c.has("lab_id")) {
                                            String lab_id = (c.getString("lab_id"));
                                            address_line1 = (c.getString("address_line1"));
                                            address_line2 = (c.getString("address_line2"));
                                            prefcitytxt = (c.getString("city"));
                                            prefpincodetxt = (c.getString("pincode"));
                                            prefusername = (c.getString("username"));
                                            prefemail = (c.getString("email"));
                                            lab_name = (c.getString("lab_name"));
                                            lab_address = (c.getString("lab_address"));
                                            contact_person_name = (c.getString("contact_person_name"));
                                            contact_person_mobile = (c.getString("contact_person_mobile"));
                                            contact_person_land_phone = (c.getString("contact_person_land_phone"));
                                            collection_center_request = (c.getString("collection_center_request"));
                                            latitude = (c.getString("latitude"));
                                            longitude = (c.getString("longitude"));
                                            countryname = (c.getString("country"));
                                            statename = (c.getString("state"));
                                            district = (c.getString("district"));
                                            start_time = (c.getString("start_time"));
                                            close_time =(c.getString("close_time"));
                                        }

                                        // A JSON null comes back from getString as the text null,
                                        // so both coordinates are cleared together when either is
                                        // null, and the location flow then treats the lab as
                                        // having no stored position. If latitude is still unset
                                        // this call throws and the catch below absorbs it.
                                        if (latitude.equals("null") || longitude.equals("null")){
                                            latitude="";
                                            longitude="";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }//for end
                                // ********LAB FACILITY fetch    ***************
                                try {
                                    // A missing facilities key throws here and is caught, leaving
                                    // the list as it was while the fields are still filled below.
                                    JSONArray facilities = jObj.getJSONArray("facilities");
                                    for (int i = 0; i < facilities.length(); i++) {
                                        JSONObject facilities_obj = facilities.getJSONObject(i);
                                        facilityname = facilities_obj.getString("name");
                                        alphabetList.add(facilityname);
                                    }
                                    Log.e("alphabetList", "alphabetList" + alphabetList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // ********LAB FACILITY fetch end   ***************
                                try {
                                    // A field that is still null gives an empty text box, since
                                    // setText treats null as empty text.
                                    inputEmail.setText(prefemail);
                                    addressline1.setText(address_line1);
                                    addressline2.setText(address_line2);
                                    city.setText(prefcitytxt);
                                    pincode.setText(prefpincodetxt);
                                    username.setText(prefusername);
                                    labname.setText(lab_name);
                                    labaddress.setText(lab_address);
                                    contactpersonname.setText(contact_person_name);
                                    // The mobile number is shown with a fixed +91- prefix, so a
                                    // stored 12345 appears as +91-12345.
                                    inputMobile.setText("+91-" + contact_person_mobile);
                                    // A JSON null land phone arrives as the text null and is left
                                    // blank rather than shown; if the field was never set this
                                    // call throws and the catch skips the remaining setText calls.
                                    if (!contact_person_land_phone.equals("null")) {
                                        landphone.setText(contact_person_land_phone);
                                    }
                                    country.setText(countryname);
                                    state.setText(statename);
                                    districtet.setText(district);
                                    openTime.setText(start_time);
                                    closeTime.setText(close_time);
                                    // SET comma-separated text of facilities
                                    StringBuilder allfacilityLabels = new StringBuilder();
                                    for (String facilityname : alphabetList) {
                                        if (allfacilityLabels.length() > 0) {
                                            allfacilityLabels.append(" , ");
                                        }
                                        allfacilityLabels.append(facilityname);
                                    }
                                    facility.setText(allfacilityLabels.toString());
                                    // SET text of facilities end

                                    if (collection_center_request.equals("true")) {
                                        collectionbox.setChecked(true);
                                    }else{
                                        collectionbox.setChecked(false);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every reply, including a successful one: it reads an error
                        // key, and a reply without that key throws and is caught, so a normal
                        // success shows no toast. An invalid_grant value resends through the token
                        // refresh; any other value shows the server-error toast.
                        try {
                            JSONObject jObj_Access = new JSONObject(response.toString());
                            String access_Token = jObj_Access.getString("error");
                            if (access_Token.equals("invalid_grant")) {
                                AccessToken.GetAccessToken(LabViewProfileDetails.this, jsonObjViewReq, null, null, "req_labview_viewprofile");
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An AuthFailureError keeps the loading overlay visible and hands the same request
                // to the token refresh; every other network failure just hides the overlay without
                // a message.
                Log.e(TAG, "Profile Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabViewProfileDetails.this, jsonObjViewReq, null, null, "req_labview_viewprofile");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // The tag req_labview_viewprofile matches the one given to AccessToken.GetAccessToken in
        // both retry paths.
        AppController.getInstance().addToRequestQueue(jsonObjViewReq, "req_labview_viewprofile");
    }

    /**
     * Acts only for the location button's id; any other view passed in does nothing.
     */
    public void ask(View v) {
        if (v.getId() == R.id.btnLocation)
            askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);

    }
    private void askForPermission(String permission, Integer requestCode) {
        // Without the permission, a request is made with the given code whether or not a rationale
        // is due, and nothing opens until onRequestPermissionsResult runs; with it, the map screen
        // opens at once.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else if (latitude == null || longitude == null
                || latitude.equals("") || longitude.equals("")){
            // no stored location yet
            Intent intent = new Intent(this, MyViewProfileSeeLocation.class);
            startActivity(intent);
        }
        else {
            // Coordinates go as the strings received, under lat and long, with I_CAME_FROM set to
            // lab.
            Intent intent = new Intent(this, MyViewProfileSeeLocation.class);
            intent.putExtra("lat",latitude);
            intent.putExtra("long",longitude);
            intent.putExtra("I_CAME_FROM","lab") ;
            startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant is judged by asking the system again about permissions[0] rather than reading
        // grantResults; a cancelled dialog delivers an empty array and ends in the denied toast.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0])==PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Case 1 matches LOCATION and repeats askForPermission's choice between opening
                // the map with or without coordinates.
                case 1: {
                    Intent intent;
                    if (latitude != null && longitude != null
                            && !latitude.equals("") && !longitude.equals("")){
                         intent = new Intent(this, MyViewProfileSeeLocation.class);
                        intent.putExtra("lat",latitude);
                        intent.putExtra("long",longitude);
                        intent.putExtra("I_CAME_FROM","lab");
                        Log.e("latitude","longitude---"+latitude+longitude);
                        startActivity(intent);

                    }else {
                        intent = new Intent(this, MyViewProfileSeeLocation.class);
                        startActivity(intent);
                    }
                    break;
                }
            }
            // The granted toast shows for any request code once the check passes, after the map
            // screen has been started.
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always goes to LabMyProfile and finishes this screen rather than returning to
        // whatever was shown before.
        Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);

    }
}
