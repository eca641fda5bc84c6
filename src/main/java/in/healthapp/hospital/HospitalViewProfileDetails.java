/*
 * Displays a healthcare provider's profile. onCreate binds and styles the fields and wires the
 * bottom navigation tabs, then calls ViewProfile when the network is available. ViewProfile
 * fetches the profile with a bearer token, and its response fills the text fields, up to three
 * optional landline and mobile rows, a comma-joined facility list, and the coordinates kept in
 * latitude and longitude. An invalid_grant reply or an AuthFailureError passes the stored request
 * to AccessToken.GetAccessToken. The location button goes through ask and askForPermission, which
 * open MyViewProfileSeeLocation once fine-location permission is held; onRequestPermissionsResult
 * repeats that launch after a grant.
 */
package in.healthapp.hospital;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.MyViewProfileSeeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalViewProfileDetails extends Activity {
    /**
     * Request code passed to askForPermission; onRequestPermissionsResult matches the same value
     * in its case 0x1 branch.
     */
    static final Integer LOCATION = 0x1;
    /**
     * Facility names collected from the response's facilities array, later joined into the
     * facility field.
     */
    ArrayList<String> alphabetList = new ArrayList<>();
    ArrayList<String> telenameList = new ArrayList<>();
    ArrayList<String> mobilenameList = new ArrayList<>();
    /**
     * Full image URLs, each built by prefixing Config.HOSPITAL_IMAGE_URL to a file_name from the
     * response.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    Typeface Font_Regular, Font_Bold;
    TextView healthcarename, addressline1, addressline2, country, state, districtet, telephone, mobile, email, website, description, facility, provider, username;
    RelativeLayout loading_Rl;
    LinearLayout telecontainer, telelayout1, telelayout2, telelayout3, mobilecontainer, mobilelayout1, mobilelayout2, mobilelayout3;
    TextView teleedt1, teleedt2, teleedt3, mobileedt1, mobileedt2, mobileedt3;
    private TextInputEditText openTime, closeTime;
    /**
     * Default to empty strings, so the open and close time fields show nothing when the response
     * lacks start_time or close_time.
     */
    private String prefstart_time = "", prefclose_time = "";
    private PrefManager_Token prefM_token;
    /**
     * Null until a profile response arrives, and set to "" when the server sends null;
     * askForPermission and onRequestPermissionsResult treat null or "" as having no coordinates to
     * pass on.
     */
    private String latitude, longitude;
    private String hosp_namestr, address_line1str, address_line2str, countrynamestr, statenamestr, districtnamestr, telephonestr, mobilestr,
            emailstr, websitestr, descriptionstr, facilityname, providerstr, usernamestr;

    // Optional phone number
    private String optionaltelename;

    // Optional mobile number
    private String optionalmobilename;
    private String imagesname;

    private static final String TAG = HospitalViewProfileDetails.class
            .getSimpleName();
    /**
     * Kept as a field so both Volley callbacks can hand this same request object and its tag to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjViewReq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hosp_viewprofile);

        // Must exist before ViewProfile runs, because ViewProfile reads the stored token from it.
        prefM_token = new PrefManager_Token(getApplicationContext());

        //font
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        //get screen_id
        TextView hospviewheading = (TextView) findViewById(R.id.hospviewheading);
        // Each input is cast to TextInputEditText but held in a TextView field, so later code only
        // needs setText and setTypeface.
        healthcarename = (TextInputEditText) findViewById(R.id.healthcarename);
        addressline1 = (TextInputEditText) findViewById(R.id.addressline1);
        addressline2 = (TextInputEditText) findViewById(R.id.addressline2);
        country = (TextInputEditText) findViewById(R.id.country);
        state = (TextInputEditText) findViewById(R.id.state);
        districtet = (TextInputEditText) findViewById(R.id.district);
        telephone = (TextInputEditText) findViewById(R.id.telephone);
        mobile = (TextInputEditText) findViewById(R.id.mobile);
        email = (TextInputEditText) findViewById(R.id.email);
        website = (TextInputEditText) findViewById(R.id.website);
        description = (TextInputEditText) findViewById(R.id.description);
        facility = (TextInputEditText) findViewById(R.id.facility);
        provider = (TextInputEditText) findViewById(R.id.provider);
        username = (TextInputEditText) findViewById(R.id.username);
        openTime = (TextInputEditText) findViewById(R.id.starttime);
        closeTime = (TextInputEditText) findViewById(R.id.closetime);
        final Button btnLocation = (Button) findViewById(R.id.btnLocation);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        telecontainer = (LinearLayout) findViewById(R.id.telecontainer);
        telelayout1 = (LinearLayout) findViewById(R.id.telelayout1);
        teleedt1 = (TextInputEditText) findViewById(R.id.teleedt1);
        telelayout2 = (LinearLayout) findViewById(R.id.telelayout2);
        teleedt2 = (TextInputEditText) findViewById(R.id.teleedt2);
        telelayout3 = (LinearLayout) findViewById(R.id.telelayout3);
        teleedt3 = (TextInputEditText) findViewById(R.id.teleedt3);

        // The three optional mobile rows are looked up here and shown only when the response holds
        // a non-empty number for that position.
        mobilecontainer = (LinearLayout) findViewById(R.id.mobilecontainer); // Optional mobile number
        mobilelayout1 = (LinearLayout) findViewById(R.id.mobilelayout1);
        mobileedt1 = (TextInputEditText) findViewById(R.id.mobileedt1);
        mobilelayout2 = (LinearLayout) findViewById(R.id.mobilelayout2);
        mobileedt2 = (TextInputEditText) findViewById(R.id.mobileedt2);
        mobilelayout3 = (LinearLayout) findViewById(R.id.mobilelayout3);
        mobileedt3 = (TextInputEditText) findViewById(R.id.mobileedt3);

        hospviewheading.setTypeface(Font_Bold);
        healthcarename.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        country.setTypeface(Font_Regular);
        state.setTypeface(Font_Regular);
        districtet.setTypeface(Font_Regular);
        telephone.setTypeface(Font_Regular);
        mobile.setTypeface(Font_Regular);
        email.setTypeface(Font_Regular);
        website.setTypeface(Font_Regular);
        description.setTypeface(Font_Regular);
        facility.setTypeface(Font_Regular);
        provider.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        openTime.setTypeface(Font_Regular);
        closeTime.setTypeface(Font_Regular);
        teleedt1.setTypeface(Font_Regular);
        teleedt2.setTypeface(Font_Regular);
        teleedt3.setTypeface(Font_Regular);
        mobileedt1.setTypeface(Font_Regular);// Optional mobile number
        mobileedt2.setTypeface(Font_Regular);
        mobileedt3.setTypeface(Font_Regular);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        RelativeLayout mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        RelativeLayout appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        RelativeLayout settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        TextView tvhome = (TextView) findViewById(R.id.home_txt);
        TextView tvedit = (TextView) findViewById(R.id.edit_txt);
        TextView tvdoc = (TextView) findViewById(R.id.doctor_txt);
        TextView tv_app = (TextView) findViewById(R.id.app_txt);
        TextView tvsett = (TextView) findViewById(R.id.sett_txt);

        tvhome.setTypeface(Font_Regular);
        tvedit.setTypeface(Font_Regular);
        tvdoc.setTypeface(Font_Regular);
        tv_app.setTypeface(Font_Regular);
        tvsett.setTypeface(Font_Regular);

        //Click
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The home and settings tabs navigate without a network check, while the edit,
                // doctor and feedback tabs below need a connection first.
                Intent intent = new Intent(HospitalViewProfileDetails.this, HealthCareHome_Activity.class);
                startActivity(intent);
                // Each tab finishes this activity instead of stacking it, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                finish();
                overridePendingTransition(0, 0);

            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection the tab only shows a toast and stays on this screen.
                if (Utils.isNetworkAvailable(HospitalViewProfileDetails.this)) {
                    final Intent in1 = new Intent(HospitalViewProfileDetails.this, HospitalEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospitalViewProfileDetails.this)) {
                    final Intent intent = new Intent(HospitalViewProfileDetails.this, HospitalViewDoctor_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospitalViewProfileDetails.this)) {
                    final Intent intent = new Intent(HospitalViewProfileDetails.this, HospitalFeedback_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HospitalViewProfileDetails.this,
                        HospitalSetting_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        });


        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back control is hidden by default in the layout and made visible here; it routes
        // through onBackPressed, so it leads to HospitalMyProfile.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }


        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through ask so the clicked view's id picks the action.
                HospitalViewProfileDetails.this.ask(view);

            }
        });

        // The profile is fetched only once, from onCreate; when offline the fields stay empty and
        // only a toast is shown.
        if (Utils.isNetworkAvailable(HospitalViewProfileDetails.this)) {
            ViewProfile();
        } else {

            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    private void ViewProfile() {
        // The loading overlay stays visible until a response or a non-auth error hides it.
        loading_Rl.setVisibility(View.VISIBLE);
        // Copies the stored token into the static Config.ACCESS_TOKEN, which getHeaders reads when
        // Volley builds the request headers.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjViewReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "View Profile Response: " + response.toString());
                // Hidden on every successful HTTP response, whatever its status field says.
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String success = jObj.getString("status");
                    // Only a status of "success" fills the screen; any other status, or a missing
                    // status that makes getString throw, skips straight to the error check below.
                    if (success.equals("success")) {
                        // A successful profile read also marks the user as logged in.
                        prefM_token.setLogin(true);
                        JSONArray data = jObj.getJSONArray("data");

                        // Each element of data is read in turn, so when several carry
                        // health_care_provider_id, the last one's values end up on screen.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            try {

                                // Elements without this key leave every profile string as it was,
                                // including null before the first match.
                                if (c.has("health_care_provider_id")) {

                                    c.getString("health_care_provider_id");
                                    hosp_namestr = c.getString("name");
                                    address_line1str = c.getString("address_line_1");
                                    address_line2str = c.getString("address_line_2");
                                    countrynamestr = c.getString("country");
                                    statenamestr = c.getString("state");
                                    districtnamestr = c.getString("district");
                                    telephonestr = c.getString("land_phone");
                                    mobilestr = c.getString("mobile");
                                    emailstr = c.getString("email");
                                    websitestr = c.getString("website");
                                    descriptionstr = c.getString("description");
                                    providerstr = c.getString("ProviderTypeName");
                                    usernamestr = c.getString("username");
                                    latitude = c.getString("latitude");
                                    // Android's org.json getString returns a JSON null as the text
                                    // "null", which the check below turns into "".
                                    longitude = c.getString("longitude");

                                    // Opening hours are optional; when absent, the previous value
                                    // stays, and on a first load that is the empty default.
                                    if (c.has("start_time")) {
                                        prefstart_time = c.getString("start_time");
                                    }
                                    if (c.has("close_time")) {
                                        prefclose_time = c.getString("close_time");
                                    }

                                }

                                // For example, latitude "12.9" with longitude "null" clears both,
                                // so the location screen later opens without coordinates rather
                                // than with half a pair.
                                if (latitude.equals("null") || longitude.equals("null")) {
                                    latitude = "";
                                    longitude = "";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // A missing facilities array throws here and leaves the facility list
                            // as it was, without affecting the optional numbers parsed next.
                            JSONArray facilities = jObj.getJSONArray("facilities");
                            for (int i = 0; i < facilities.length(); i++) {
                                JSONObject facilities_obj = facilities.getJSONObject(i);
                                facilityname = facilities_obj.getString("name");
                                alphabetList.add(facilityname);
                            }
                            Log.e("alphabetList", "alphabetList--" + alphabetList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Optional phone number
                        try {
                            // Each optional array has its own try block, so a missing
                            // optional_land_phone does not stop parsing of optional_mobile or the
                            // images.
                            JSONArray optionaltele = jObj.getJSONArray("optional_land_phone");
                            for (int i = 0; i < optionaltele.length(); i++) {
                                JSONObject optionaltele_obj = optionaltele.getJSONObject(i);
                                optionaltelename = optionaltele_obj.getString("land_phone_number");

                                // Only non-empty numbers are shown; the container becomes visible
                                // on the first one found.
                                if (!optionaltelename.equals("") && !optionaltelename.equals(null) && !optionaltelename.isEmpty()) {
                                    telecontainer.setVisibility(View.VISIBLE);

                                    // Position in the array chooses the row, and only indices 0 to
                                    // 2 have rows. With ["111", "", "333"], rows 1 and 3 are
                                    // shown, row 2 stays hidden, and a fourth entry would be
                                    // ignored.
                                    if (i == 0) {
                                        telelayout1.setVisibility(View.VISIBLE);
                                        teleedt1.setText(optionaltelename);
                                    } else if (i == 1) {
                                        telelayout2.setVisibility(View.VISIBLE);
                                        teleedt2.setText(optionaltelename);
                                    } else if (i == 2) {
                                        telelayout3.setVisibility(View.VISIBLE);
                                        teleedt3.setText(optionaltelename);
                                    }

                                }
                            }
                            Log.e("telenameList", "telenameList--" + telenameList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Optional Mobile Number
                        try {
                            JSONArray optionalmob = jObj.getJSONArray("optional_mobile");
                            for (int i = 0; i < optionalmob.length(); i++) {
                                JSONObject optionalmob_obj = optionalmob.getJSONObject(i);
                                optionalmobilename = optionalmob_obj.getString("mobile_number");

                                // Same rule as the landline rows: only non-empty numbers, placed
                                // by array index into at most three rows.
                                if (!optionalmobilename.equals("") && !optionalmobilename.equals(null) && !optionalmobilename.isEmpty()) {
                                    mobilecontainer.setVisibility(View.VISIBLE);

                                    if (i == 0) {
                                        mobilelayout1.setVisibility(View.VISIBLE);
                                        mobileedt1.setText(optionalmobilename);
                                    } else if (i == 1) {
                                        mobilelayout2.setVisibility(View.VISIBLE);
                                        mobileedt2.setText(optionalmobilename);
                                    } else if (i == 2) {
                                        mobilelayout3.setVisibility(View.VISIBLE);
                                        mobileedt3.setText(optionalmobilename);
                                    }

                                }
                            }
                            Log.e("mobilenameList", "mobilenameList--" + mobilenameList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Hospital Image
                        try {
                            JSONArray facilities = jObj.getJSONArray("health_care_provider_images");
                            for (int i = 0; i < facilities.length(); i++) {
                                JSONObject facilities_obj = facilities.getJSONObject(i);
                                // Builds an absolute URL from the configured image base and the
                                // file_name; for example, a base ending in "/" followed by "a.jpg"
                                // gives that base plus "a.jpg".
                                imagesname = Config.HOSPITAL_IMAGE_URL + facilities_obj.getString("file_name");
                                imagesList.add(imagesname);
                            }
                            Log.e("imagesList", "imagesList--" + imagesList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // All field updates share one try block, so an exception here, such as a
                        // profile string still null because no element matched, stops the
                        // remaining setText calls.
                        try {
                            healthcarename.setText(hosp_namestr);
                            addressline1.setText(address_line1str);
                            // Optional text fields are left blank when the server sent null, which
                            // getString renders as "null", so that word is never displayed.
                            if(!address_line2str.equals("null")) {
                            addressline2.setText(address_line2str);
                        }
                            country.setText(countrynamestr);
                            state.setText(statenamestr);
                            districtet.setText(districtnamestr);
                            telephone.setText(telephonestr);
                            mobile.setText(mobilestr);
                            if(!emailstr.equals("null")) {
                            email.setText(emailstr);
                        }
                            if(!websitestr.equals("null")) {
                            website.setText(websitestr);
                        }
                            if(!descriptionstr.equals("null")) {
                            description.setText(descriptionstr);
                        }

                        // Converting List to String
                        StringBuilder allfacilityLabels = new StringBuilder();
                        for (String s : alphabetList) {
                            if (allfacilityLabels.length() > 0) allfacilityLabels.append(" , ");
                            allfacilityLabels.append(s);
                        }

                        facility.setText(allfacilityLabels.toString());
                        provider.setText(providerstr);
                        username.setText(usernamestr);
                        openTime.setText(prefstart_time);
                        closeTime.setText(prefclose_time);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs for every successful HTTP response, including a successful profile; when the
            // body has no error key, getString throws and the catch ends this check without a
            // toast.
            try {
                JSONObject jObj = new JSONObject(response.toString());
                String error = jObj.getString("error");

                // An expired or rejected token is reported this way in the body, and the same
                // request is passed on for a token refresh under the queue tag it was sent with.
                if (error.equals("invalid_grant")) {

                    AccessToken.GetAccessToken(HospitalViewProfileDetails.this,
                            jsonObjViewReq, null, null,
                            "req_hospview_viewprofile");

                } else {
                    // Any other error value shows a generic server toast.
                    Toast.makeText(
                            getApplicationContext(),
                            "Server Error!! Please Try Again Later",
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Profile Error: " + error.getMessage());

            // Volley reports a 401 or 403 as AuthFailureError, so the overlay is kept visible
            // while the token refresh takes the same request and tag.
            if (error instanceof AuthFailureError) {
                // Token Expired
                loading_Rl.setVisibility(View.VISIBLE);
                AccessToken.GetAccessToken(HospitalViewProfileDetails.this,
                        jsonObjViewReq, null, null,
                        "req_hospview_viewprofile");

            } else {
                // Other network failures only hide the overlay and log the message; no toast is
                // shown.
                loading_Rl.setVisibility(View.GONE);
            }
        }
    }) {

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Volley calls this when it performs the request, so the bearer value is whatever
            // Config.ACCESS_TOKEN holds at that moment, not at construction.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
            return headers;
        }

    };

    // Queued under the tag "req_hospview_viewprofile", the same tag both callbacks pass to
    // AccessToken.GetAccessToken.
    AppController.getInstance().

    addToRequestQueue(jsonObjViewReq, "req_hospview_viewprofile");

}
    // Handles the location button
    public void ask(View v) {
        // Only the location button's id triggers an action; any other view passed in is ignored.
        switch (v.getId()) {
            case R.id.btnLocation:
                askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                break;
        }
    }

    /**
     * On Request Permission method is to allow the app to ask for permissions
     * This works fine with single permission requirement
     * If multiple then some modification will be required
     */
    private void askForPermission(String permission, Integer requestCode) {
        // When the permission is missing, it is requested, and the screen opens later from
        // onRequestPermissionsResult; when it is already held, the screen opens right away below.
        if (ContextCompat.checkSelfPermission(HospitalViewProfileDetails.this, permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(HospitalViewProfileDetails.this, permission)) {

                // Both branches make the same request, so no separate explanation is shown before
                // the system dialog.
                ActivityCompat.requestPermissions(HospitalViewProfileDetails.this, new String[]{permission}, requestCode);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(HospitalViewProfileDetails.this, new String[]{permission}, requestCode);
            }

        } else {

            // Coordinates are sent only when both are set; otherwise the location screen starts
            // with no extras at all, not even I_CAME_FROM.
            if (latitude == null || longitude == null || latitude.equals("") || longitude.equals("")) {

                Intent intent = new Intent(HospitalViewProfileDetails.this, MyViewProfileSeeLocation.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HospitalViewProfileDetails.this, MyViewProfileSeeLocation.class);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("I_CAME_FROM", "hospital");
                startActivity(intent);
            }

        }
    }

    // Callback on Permission Request results
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the current permission state itself instead of reading grantResults, and only the
        // first requested permission is examined.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(HospitalViewProfileDetails.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Matches LOCATION, the only request code this activity sends.
                case 0x1:
                    // Same as the already-granted path: lat, long and I_CAME_FROM only when both
                    // coordinates are set (they were normalised from "null" to "").
                    if (latitude == null || longitude == null || latitude.equals("") || longitude.equals("")) {

                        Intent intent = new Intent(HospitalViewProfileDetails.this, MyViewProfileSeeLocation.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HospitalViewProfileDetails.this, MyViewProfileSeeLocation.class);
                        intent.putExtra("lat", latitude);
                        intent.putExtra("long", longitude);
                        intent.putExtra("I_CAME_FROM", "hospital");
                        Log.e("latitude", "longitude---" + latitude + longitude);
                        startActivity(intent);
                    }

                    break;
            }
            // The toast appears after startActivity has been called, so it can show over the
            // location screen.
            Toast.makeText(HospitalViewProfileDetails.this, "Permission granted", Toast.LENGTH_SHORT).show();
        } else {
            // Also shown when permissions is empty, which can happen if the request was
            // interrupted.
            Toast.makeText(HospitalViewProfileDetails.this, "Permission denied", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back always opens HospitalMyProfile and finishes this activity instead of returning to
        // whatever screen came before.
        Intent i = new Intent(getApplicationContext(), HospitalMyProfile.class);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);

    }

}
