/*
 * Loads a lab's saved profile from the server into an editable form and posts the edited profile
 * back. onCreate wires the views and calls ViewProfile. On success, ViewProfile stores the server
 * values in the pref* fields and calls getCountryFacility. Each spinner selection then starts the
 * next request, country to states to districts, so the saved country, state and district are
 * restored in turn. The register button validates the fields in a fixed order and refuses a submit
 * identical to the pref* snapshot before UpdateProfile sends it. On invalid_grant or
 * AuthFailureError, the stored request is handed to AccessToken.GetAccessToken.
 */
package in.healthapp.lab;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MultiSelectionSpinner;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both entry points; the boolean intent extra read in onCreate only changes
 * where the back confirmation leads.
 */
public class LabEditProfile_Activity extends Activity {

    private static final String TAG = LabEditProfile_Activity.class.getSimpleName();
    /**
     * Permission request code passed to askForPermission; it equals 1, which is the value
     * onRequestPermissionsResult matches in its switch.
     */
    static final Integer LOCATION = 0x1;
    /**
     * Request code for SearchLocationActivity; onActivityResult reads the picked coordinates only
     * when this code comes back.
     */
    private static final int REQUEST_LOCC = 33;
    private EditText addressline1, addressline2, city, pincode, username, inputEmail, labname, labaddress, contactpersonname, inputMobile, landphone;
    private TextView labupdateheading;
    /**
     * Only email has an initial value; the other *txt fields stay null until the register click
     * reads the inputs into them.
     */
    private String email = "", addressline1txt, addressline2txt, citytxt, pincodetxt, usernametxt, labnametxt, labaddresstxt, contactpersonnametxt, mobiletxt, landphonetxt;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private CheckBox collectionbox;
    private PrefManager_Lab prefM_lab;
    private PrefManager_Token prefM_token;
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict;
    /**
     * Only Districtid starts as ""; Countryid and Stateid remain null until a spinner selection
     * sets them. The register check calls Districtid.equals, so Districtid is kept non-null, with
     * "" meaning no district.
     */
    private String Countryid, Stateid, Districtid = "";
    String curren_favility_id;
    /**
     * Parallel lists: the id at index i belongs to the name at index i, and a spinner position
     * indexes both lists of its pair.
     */
    private ArrayList<String> CountryId_List, CountryName_List, StateId_List, StateName_List, DistrictId_List, DistrictName_List, FacilityItems_List, Facilityid_List;
    RelativeLayout loading_Rl;
    JsonObjectRequest jsonObjReq, jsonObjViewReq;
    /**
     * Snapshot of the profile as the server returned it, filled in ViewProfile, used to prefill
     * the form and to detect an unchanged submit. prefLat and prefLong start as "" so the location
     * picker opens without coordinates before the profile arrives. districtid_old stays "" when
     * the server sends a null district.
     */
    private String prefcontact_person_land_phone, prefcountry_id, prefstate_id, prefcontact_person_mobile, preflab_name, preflab_address, prefcontact_person_name, prefcitytxt, prefpincodetxt, prefemail, prefusername, prefaddress_line1, prefaddress_line2, prefLat = "", prefLong = "", prefstart_time, prefclose_time, districtid_old = "";
    String prefcollection_center_request, prefcountryview, prefstateview;
    /**
     * checkfacility starts true and is recomputed on each facility selection; when it is false the
     * register click stops with a facilities message.
     */
    boolean is_viewprofile = false, checkfacility = true;
    Typeface Font_Regular, Font_Bold;
    MultiSelectionSpinner multiSelectionSpinner;
    private TextView openTime, closeTime;
    /**
     * Coordinates that will be submitted; they start as the saved ones and are replaced by a
     * result from SearchLocationActivity.
     */
    private String latitude = "", longitude = "";
    /**
     * Names of the facilities already saved for the lab; getCountryFacility looks each one up in
     * FacilityItems_List to preselect it.
     */
    ArrayList<String> alphabetList = new ArrayList<String>();
    /**
     * is_first and is_districtfirst restore the saved state and district only on the first load.
     * The *_change flags record edits that the field-by-field comparison on submit cannot see.
     */
    boolean is_first = true, is_districtfirst = true, is_facility_change = false, is_collection_change = false, is_location_change = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labupdate_activity);

        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_lab = new PrefManager_Lab(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // Decides the back target: true returns to LabMyProfile, false returns to
        // LabHome_Activity.
        is_viewprofile = getIntent().getBooleanExtra("is_viewprofile", false);

        labupdateheading = findViewById(R.id.labupdateheading);
        inputMobile = findViewById(R.id.mobile);
        landphone = findViewById(R.id.landphone);
        addressline1 = findViewById(R.id.addressline1);
        addressline2 = findViewById(R.id.addressline2);
        city = findViewById(R.id.city);
        pincode = findViewById(R.id.pincode);
        labname = findViewById(R.id.labname);
        labaddress = findViewById(R.id.labaddress);
        contactpersonname = findViewById(R.id.contactpersonname);
        username = findViewById(R.id.username);
        inputEmail = findViewById(R.id.email);
        collectionbox = findViewById(R.id.collectionbox);
        Button btnLocation = findViewById(R.id.btnLocation);
        Button btnRegister = findViewById(R.id.btnRegister);
        openTime = (TextView) findViewById(R.id.labstarttime);
        closeTime = (TextView) findViewById(R.id.labclosetime);
        loading_Rl = findViewById(R.id.loading_rl_id);

        labupdateheading.setTypeface(Font_Bold);
        inputMobile.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        labname.setTypeface(Font_Regular);
        labaddress.setTypeface(Font_Regular);
        contactpersonname.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        inputEmail.setTypeface(Font_Regular);
        collectionbox.setTypeface(Font_Regular);
        btnRegister.setTypeface(Font_Regular, Typeface.BOLD);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);

        final LinearLayout toplayout = findViewById(R.id.toplayout);
        // Warns as soon as the username field loses focus while containing a space; this only
        // shows a message, and the register click repeats the check to block the submit.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (username.getText().toString().contains(" ")) {
                        Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.username_valid), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        });


        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The lists must exist before ViewProfile runs, because its callbacks and the ones it
        // starts append to them.
        CountryName_List = new ArrayList<String>();
        CountryId_List = new ArrayList<String>();
        StateName_List = new ArrayList<String>();
        StateId_List = new ArrayList<String>();
        DistrictName_List = new ArrayList<String>();
        DistrictId_List = new ArrayList<String>();
        FacilityItems_List = new ArrayList<String>();
        Facilityid_List = new ArrayList<String>();

        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);
        multiSelectionSpinner = findViewById(R.id.spinnerfacility);

        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");


        /**
         *Bottom Navigation View Starts
         *
         */

        ImageView edit_iv = (ImageView) findViewById(R.id.edit_iv_id);
        // Tints the profile tab of the bottom bar to mark it as the current screen.
        edit_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);

        TextView edit_tv = (TextView) findViewById(R.id.prof_txt);
        edit_tv.setTextColor(getResources().getColor(R.color.icon_color));

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        collectionbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // marks the collection option as changed
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This listener fires on any change of the checked state, including the setChecked
                // call during prefill, so ViewProfile resets the flag after it fills the form.
                is_collection_change = true;
            }
        });

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bottom bar target finishes this activity, so unsaved edits are dropped
                // without the back confirmation.
                Intent in1 = new Intent(LabEditProfile_Activity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout viewreport_rl = (RelativeLayout) findViewById(R.id.view_rl_id);
        viewreport_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report and notes screens open only when Utils reports a network; otherwise a
                // toast is shown and the user stays here.
                if (Utils.isNetworkAvailable(LabEditProfile_Activity.this)) {
                    Intent in1 = new Intent(LabEditProfile_Activity.this, ListMyLabReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabEditProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.pendinghv_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isNetworkAvailable(LabEditProfile_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabEditProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in1 = new Intent(getApplicationContext(), LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        /**
         *Bottom Navigation View Ends
         *
         */


        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through ask, which checks the view id and starts the location permission
                // flow.
                ask(view);

            }
        });

        multiSelectionSpinner.setTitle("Select Lab Facilities");
        // Every confirmed facility selection counts as a change. An empty selection sets
        // checkfacility false, so the register click stops before sending.
        multiSelectionSpinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
            @Override
            public void selectedIndices(List<Integer> indices) {
                Log.e("indices", "indices" + indices);
                is_facility_change = true;
                if (indices.size() > 0) {
                    checkfacility = true;
                } else {
                    checkfacility = false;
                }

            }

            @Override
            public void selectedStrings(List<String> strings) {

            }
        });

        // Volley delivers responses on the main thread after onCreate returns, so the spinner
        // listeners below are attached before any adapter or selection from these responses is
        // applied.
        ViewProfile();

        spinnercountry.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Each country selection, whether by the user or by the setSelection call
                        // in getCountryFacility, sets Countryid and reloads the state list for it.
                        Countryid = CountryId_List.get(position);
                        GetStateData();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

        spinnerstate.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Each state selection sets Stateid and reloads the districts; the first
                        // one comes from the restore in GetStateData.
                        Stateid = StateId_List.get(position);
                        GetDistrictData();
                        Log.d(TAG, "State : " + Stateid);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

        spinnerdistrict.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Districtid follows the selected position; onNothingSelected clears it to
                        // "", which makes the register click stop at the district check.
                        Districtid = DistrictId_List.get(position);
                        Log.d(TAG, "District : " + Districtid);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Districtid = "";
                    }

                });

        openTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // The picker opens at the current time, with its mode flag taken from prefM_token.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                // Pads minutes but not hours: 9:05 gives "9:05" and 14:30 gives
                                // "14:30". The close handler parses this H:MM form by splitting at
                                // the colon.
                                if (minute < 10) {
                                    openTime.setText(hourOfDay + ":0" + minute);


                                } else {
                                    openTime.setText(hourOfDay + ":" + minute);

                                }
                                // Clearing the closing time forces it to be picked again against
                                // the new opening time, so an old closing time is never left
                                // before a changed opening.
                                closeTime.setText("");

                            }
                        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus()

                );
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
        closeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The closing picker requires an opening time; without a colon in the opening
                // text, only a toast is shown.
                String opentime_txt = openTime.getText().toString().trim();
                if (opentime_txt.contains(":")) {
                    // Splits "H:MM" at the colon; "9:05" gives hour 9 and minute 5.
                    StringTokenizer tokens = new StringTokenizer(opentime_txt, ":");
                    final int min_hour = Integer.parseInt(tokens.nextToken());
                    final int min_minute = Integer.parseInt(tokens.nextToken());

                    Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    if (minute < 10) {
                                        closeTime.setText(hourOfDay + ":0" + minute);
                                    } else {
                                        closeTime.setText(hourOfDay + ":" + minute);
                                    }

                                }
                            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus());

                    // The earliest allowed closing time is one minute after opening, built on a
                    // Calendar so that minute overflow carries into the hour: an opening of 9:59
                    // gives a minimum of 10:00.
                    Calendar min_cal = Calendar.getInstance();
                    min_cal.set(Calendar.HOUR_OF_DAY, min_hour);
                    min_cal.set(Calendar.MINUTE, min_minute);
                    min_cal.add(Calendar.MINUTE, 1);
                    tpd.setMinTime(min_cal.get(Calendar.HOUR_OF_DAY), min_cal.get(Calendar.MINUTE), 0);
                    tpd.show(getFragmentManager(), "Timepickerdialog");

                } else {
                    Toast.makeText(LabEditProfile_Activity.this, "Select Opening Time", Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every input except the username is trimmed, so a username with leading or
                // trailing spaces fails the space check below.
                addressline1txt = addressline1.getText().toString().trim();
                addressline2txt = addressline2.getText().toString().trim();
                citytxt = city.getText().toString().trim();
                pincodetxt = pincode.getText().toString().trim();
                usernametxt = username.getText().toString();
                email = inputEmail.getText().toString().trim();
                labnametxt = labname.getText().toString().trim();
                labaddresstxt = labaddress.getText().toString().trim();
                contactpersonnametxt = contactpersonname.getText().toString().trim();
                mobiletxt = inputMobile.getText().toString().trim();
                landphonetxt = landphone.getText().toString().trim();
                String start = openTime.getText().toString().trim();
                String close = closeTime.getText().toString().trim();

                // Checks run in this order and the first failure shows its message and stops;
                // nothing is sent unless all pass.
                if (labnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Lab Name details ", Toast.LENGTH_SHORT).show();
                } else if (!start.contains(":")) {
                    Toast.makeText(getApplicationContext(), "Please provide Opening Time ", Toast.LENGTH_LONG).show();
                } else if (!close.contains(":")) {
                    Toast.makeText(getApplicationContext(), "Please provide Closing Time ", Toast.LENGTH_LONG).show();
                } else if (addressline1txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_SHORT).show();
                } else if (addressline2txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_SHORT).show();
                } else if (citytxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide City details ", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(Stateid)) {
                    Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();
                } else if (Districtid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();
                } else if (!checkfacility) {
                    Toast.makeText(getApplicationContext(), "Please select lab facilities", Toast.LENGTH_LONG).show();
                } else if (pincodetxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Pincode details ", Toast.LENGTH_SHORT).show();
                } else if (!pincodetxt.equals("") && pincodetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();
                } else if (!landphonetxt.equals("") && landphonetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid Land phone number", Toast.LENGTH_LONG).show();
                } else if (email.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide email ", Toast.LENGTH_SHORT).show();
                } else if (!email.equals("") && !isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                } else if (usernametxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (usernametxt.contains(" ") && username.length() > 0) {
                    Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.username_valid), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (contactpersonnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Contact Person Name ", Toast.LENGTH_SHORT).show();
                } else if (mobiletxt.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper phone number ", Toast.LENGTH_SHORT).show();
                } else if (addressline1txt.equals(prefaddress_line1) && addressline2txt.equals(prefaddress_line2) && citytxt.equals(prefcitytxt) && pincodetxt.equals(prefpincodetxt) && email.equals(prefemail) && labnametxt.equals(preflab_name) && labaddresstxt.equals(preflab_address) && contactpersonnametxt.equals(prefcontact_person_name) && mobiletxt.equals(prefcontact_person_mobile) && landphonetxt.equals(prefcontact_person_land_phone) && usernametxt.equals(prefusername) && Countryid.equals(prefcountry_id) && Stateid.equals(prefstate_id) && Districtid.equals(districtid_old) && !is_facility_change && !is_collection_change && !is_location_change && start.equals(prefstart_time) && close.equals(prefclose_time) && latitude.equals(prefLat) && longitude.equals(prefLong)) {
                    Toast.makeText(getApplicationContext(), "Please Update atleast one field!!", Toast.LENGTH_LONG).show();
                } else if (Utils.isNetworkAvailable(LabEditProfile_Activity.this)) {
                    String CollectionStatus;

                    // The collection option is sent as the string "1" when checked and "0"
                    // otherwise.
                    if (collectionbox.isChecked()) {
                        int checkint = 1;
                        CollectionStatus = Integer.toString(checkint);

                    } else {
                        int checknotint = 0;
                        CollectionStatus = Integer.toString(checknotint);

                    }
                    // Sends the trimmed values plus the current spinner ids and coordinates;
                    // UpdateProfile also reads the facility selection directly from the spinner.
                    UpdateProfile(addressline1txt, addressline2txt, Countryid, Stateid, Districtid, citytxt, pincodetxt, usernametxt, email, labnametxt, labaddresstxt, contactpersonnametxt, mobiletxt, landphonetxt, CollectionStatus, latitude, longitude, start, close);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * One unauthenticated GET returns both the country list and the facility catalogue. The
     * response fills both list pairs, then restores the saved country, which starts the state
     * load, and the saved facilities. It is called once per successful ViewProfile, and its lists
     * are appended to, not cleared.
     */
    private void getCountryFacility() {
        String tag_string_req = "req_country_facilties";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY_FACILITIES, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "CountryFacilities Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject mainObj = new JSONObject(response.toString());
                    JSONArray mainData = mainObj.getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject json = mainData.getJSONObject(i);
                        // Ids are stored as strings so that indexOf can match them against
                        // prefcountry_id, which is read as a string.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }
                    JSONArray mainDeptData = mainObj.getJSONArray("facilities");
                    for (int i = 0; i < mainDeptData.length(); i++) {
                        JSONObject json = mainDeptData.getJSONObject(i);
                        Facilityid_List.add(String.valueOf(json.getInt("id")));
                        FacilityItems_List.add(json.getString("name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // With no countries the adapter is removed, so no selection fires and no state
                // request follows.
                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter<String>(LabEditProfile_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            CountryName_List));
                } else {
                    spinnercountry.setAdapter(null);
                }
                // An empty catalogue disables the facility spinner instead of showing an empty
                // list.
                if (FacilityItems_List.size() != 0) {
                    multiSelectionSpinner.setItems(FacilityItems_List);
                } else {
                    multiSelectionSpinner.setEnabled(false);
                }

                try {
                    // Looks up the saved country's position. If the saved id is not present,
                    // indexOf gives -1; any exception from the selection is caught and logged.
                    int current_index = CountryId_List.indexOf(prefcountry_id);

                    spinnercountry.setSelection(current_index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ArrayList<Integer> current_id = new ArrayList<>();

                    // Maps each saved facility name to its catalogue position and skips names not
                    // in the catalogue: catalogue [A, B, C] and saved [C, X] give [2].
                    for (int j = 0; j < alphabetList.size(); j++) {
                        int facilityIndex = FacilityItems_List.indexOf(alphabetList.get(j));

                        if (facilityIndex != -1) {
                            current_id.add(facilityIndex);
                        }

                    }
                    // Copies the positions into the int array that setSelection takes.
                    int[] ints = new int[current_id.size()];
                    int len = current_id.size();
                    for (int i = 0; i < len; i++) {
                        ints[i] = current_id.get(i);
                    }

                    multiSelectionSpinner.setSelection(ints);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());

                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // This request sends no Authorization header; only the profile read and update
                // requests send the bearer token.
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Loads the states of Countryid from URL_STATE with the id appended. The lists are cleared
     * first, so each country change replaces the states rather than adding to them.
     */
    private void GetStateData() {
        String tag_string_req = "req_state";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + "" + Countryid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "State Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                StateId_List.clear();
                StateName_List.clear();

                try {
                    JSONObject mainobj = new JSONObject(response.toString());
                    JSONArray mainData = mainobj.getJSONArray("state");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        StateName_List.add(obj.getString("name"));
                        StateId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter<String>(LabEditProfile_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            StateName_List));
                } else {
                    // With no states, both lower spinners are emptied and both ids cleared, so the
                    // register click stops at the state check.
                    spinnerstate.setAdapter(null);
                    spinnerdistrict.setAdapter(null);
                    Stateid = "";
                    Districtid = "";
                }

                try {
                    // Only the first state response restores prefstate_id; later country changes
                    // keep whatever selection the new adapter gives.
                    if (is_first) {
                        int current_index = StateId_List.indexOf(prefstate_id);
                        // This selection fires the state listener, which starts GetDistrictData
                        // for the restored state.
                        spinnerstate.setSelection(current_index);
                        is_first = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "State Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Loads the districts of Stateid from URL_DISTRICT with the id appended; like the states, the
     * lists are replaced on each call.
     */
    private void GetDistrictData() {
        String tag_string_req = "req_district";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + "" + Stateid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                DistrictId_List.clear();
                DistrictName_List.clear();

                try {
                    JSONObject mainobj = new JSONObject(response.toString());
                    JSONArray mainData = mainobj.getJSONArray("district");

                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);

                        DistrictName_List.add(obj.getString("name"));
                        DistrictId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(LabEditProfile_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            DistrictName_List));
                } else {
                    spinnerdistrict.setAdapter(null);
                }
                try {
                    // Only the first district response restores districtid_old, which is "" when
                    // the profile had no district.
                    if (is_districtfirst) {
                        Log.e("eeee", "eeeee" + districtid_old);
                        int current_index = DistrictId_List.indexOf(districtid_old);

                        spinnerdistrict.setSelection(current_index);
                        is_districtfirst = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "District Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Reads the lab profile with the stored bearer token. On success it fills the pref* snapshot,
     * the current coordinates and the saved facility names, prefills the form, and starts
     * getCountryFacility. An invalid_grant body or an AuthFailureError hands the same request to
     * AccessToken.GetAccessToken for another attempt.
     */
    private void ViewProfile() {


        // getHeaders reads Config.ACCESS_TOKEN when the request is sent, not when it is built, so
        // the static must hold the stored token first.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();


        // Kept in a field so that the token refresh path can resubmit this exact request object.
        jsonObjViewReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "View Profile Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    if (status.equals("success")) {
                        prefM_token.setLogin(true);
                        JSONArray data = jObj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject data_obj = data.getJSONObject(i);
                            try {
                                // Only entries with a lab_id fill the snapshot; if several have
                                // one, the last one processed wins.
                                if (data_obj.has("lab_id")) {

                                    data_obj.getString("lab_id");
                                    prefaddress_line1 = data_obj.getString("address_line1");
                                    prefaddress_line2 = data_obj.getString("address_line2");
                                    prefcitytxt = data_obj.getString("city");
                                    prefpincodetxt = data_obj.getString("pincode");
                                    prefusername = data_obj.getString("username");
                                    prefemail = data_obj.getString("email");
                                    preflab_name = data_obj.getString("lab_name");
                                    preflab_address = data_obj.getString("lab_address");
                                    prefcontact_person_name = data_obj.getString("contact_person_name");
                                    prefcontact_person_mobile = data_obj.getString("contact_person_mobile");
                                    prefcontact_person_land_phone = data_obj.getString("contact_person_land_phone");
                                    prefcollection_center_request = data_obj.getString("collection_center_request");
                                    prefLat = data_obj.getString("latitude");
                                    prefLong = data_obj.getString("longitude");
                                    prefcountryview = data_obj.getString("country");
                                    prefstateview = data_obj.getString("state");
                                    // getString yields the text "null" for a JSON null, so this
                                    // check keeps districtid_old at "" when there is no district.
                                    if (!data_obj.getString("district_id").equals("null")) {
                                        districtid_old = data_obj.getString("district_id");
                                    }
                                    Log.e("districtid_old", "districtid_old" + districtid_old);
                                    prefcountry_id = data_obj.getString("country_id");
                                    prefstate_id = data_obj.getString("state_id");
                                    prefstart_time = data_obj.getString("start_time");
                                    prefclose_time = data_obj.getString("close_time");
                                    // The current coordinates start equal to the saved ones, so
                                    // the unchanged check passes until a new location is picked.
                                    latitude = prefLat;
                                    longitude = prefLong;


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            // The saved facility names are collected before getCountryFacility is
                            // called, so they are ready when its response preselects them.
                            JSONArray facilities = jObj.getJSONArray("facilities");
                            for (int i = 0; i < facilities.length(); i++) {
                                JSONObject data_obj = facilities.getJSONObject(i);
                                String facilityname = data_obj.getString("name");
                                alphabetList.add(facilityname);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs only on a success status, so a failed profile read never loads
                        // countries, states or districts.
                        getCountryFacility();

                        inputEmail.setText(prefemail);
                        addressline1.setText(prefaddress_line1);
                        addressline2.setText(prefaddress_line2);
                        city.setText(prefcitytxt);
                        pincode.setText(prefpincodetxt);
                        username.setText(prefusername);
                        labname.setText(preflab_name);
                        labaddress.setText(preflab_address);
                        contactpersonname.setText(prefcontact_person_name);
                        inputMobile.setText(prefcontact_person_mobile);
                        // A JSON null land phone arrives as "null" and leaves the field empty
                        // instead of showing that text.
                        if (!prefcontact_person_land_phone.equals("null")) {
                            landphone.setText(prefcontact_person_land_phone);
                        }
                        openTime.setText(prefstart_time);
                        closeTime.setText(prefclose_time);
                        // The server value is compared as text, so only "true" checks the box.
                        if (prefcollection_center_request.equals("true")) {
                            collectionbox.setChecked(true);
                        } else {
                            collectionbox.setChecked(false);
                        }
                        // setChecked above can fire the checkbox listener and set the flag, so it
                        // is reset here; only later user changes count as edits.
                        is_collection_change = false;


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parses the body again and acts only when it has an "error" key. An invalid_grant
                // shows the loader and refreshes the token with the same request and tag; any
                // other error only shows a toast.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(LabEditProfile_Activity.this, jsonObjViewReq, null, null, "req_labupdate_viewprofile");
                        } else {
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Profile Error: " + error.getMessage());

                // An AuthFailureError keeps the loader visible while the token refresh resubmits;
                // any other failure just hides the loader.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabEditProfile_Activity.this, jsonObjViewReq, null, null, "req_labupdate_viewprofile");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjViewReq, "req_labupdate_viewprofile");
    }

    /**
     * Builds the body as an object under the "laboritory" key and POSTs it with the bearer token.
     * On success it updates the lab name and email in prefM_lab and opens LabMyProfile. An error
     * status names the first duplicate field found, and invalid_grant or AuthFailureError triggers
     * a token refresh that resubmits the same request.
     */
    private void UpdateProfile(String addressline1txt, String addressline2txt, String country, String state, String district, String citytxt, String pincodetxt, String usernametxt, String emaill, String labname, String labaddress, String contactperson, String mobile, String landphonetxt, final String collection, final String latitudee, final String longitudee, String start, String close) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("address_line_1", addressline1txt);
            deviceJObject.put("address_line_2", addressline2txt);
            deviceJObject.put("country", country);
            deviceJObject.put("state", state);
            deviceJObject.put("district", district);
            deviceJObject.put("city", citytxt);
            deviceJObject.put("pincode", pincodetxt);
            deviceJObject.put("username", usernametxt);
            deviceJObject.put("email", emaill);
            deviceJObject.put("collection_center_request", collection);

            deviceJObject.put("lab_name", labname);
            deviceJObject.put("lab_address", labaddress);
            deviceJObject.put("start_time", start);
            deviceJObject.put("close_time", close);

            deviceJObject.put("contact_person_name", contactperson);
            deviceJObject.put("contact_person_mobile", mobile);
            deviceJObject.put("contact_person_land_phone", landphonetxt);

            // Each selected spinner index becomes a key containing that index, with the catalogue
            // id at that index as its value. With ids ["5","7","9"] and indices [0, 2], facility
            // becomes {"_sl_no_[0]":"5","_sl_no_[2]":"9"}, so the keys keep the catalogue
            // positions rather than a running count.
            for (Integer integer : multiSelectionSpinner.getSelectedIndices()) {
                int j = integer;

                curren_favility_id = Facilityid_List.get(j);
                dobJObject.put("_sl_no_[" + (j) + "]", curren_favility_id);
            }
            deviceJObject.put("facility", dobJObject);

            deviceJObject.put("longitude", longitudee);
            deviceJObject.put("latitude", latitudee);

            returnedJObject.put("laboritory", deviceJObject);

            Log.e("object", "object" + returnedJObject);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        // Stored in a field so the invalid_grant and AuthFailureError paths can pass this same
        // request to AccessToken.GetAccessToken.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_UPDATE_LAB_PROFILE, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Lab Update Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    if (status.equals("success")) {

                        JSONObject data = jObj.getJSONObject("data");
                        String email = data.getString("email");
                        String lab_name = data.getString("lab_name");

                        // Only the name and email returned by the server are written back to
                        // prefM_lab; the other edited values are not stored locally.
                        prefM_lab.createLABNAME(lab_name);
                        prefM_lab.createEMAIL(email);
                        Toast.makeText(getApplicationContext(), "Profile Updated Successfully!", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);

                    } else if (status.equals("error")) {

                        JSONObject data = jObj.getJSONObject("data");
                        if (data.has("username")) {
                            Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();

                        } else if (data.has("mobile")) {
                            Toast.makeText(getApplicationContext(), "Mobile number already registered for another Lab", Toast.LENGTH_SHORT).show();
                        } else if (data.has("email")) {
                            Toast.makeText(getApplicationContext(), "Email id already exist", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any status other than success or error falls back to the top-level
                        // "error" text, refreshing the token for invalid_grant and showing other
                        // messages as they are.
                        if (jObj.has("error")) {
                            String error_message = jObj.getString("error");
                            if (error_message.equals("invalid_grant")) {

                                AccessToken.GetAccessToken(LabEditProfile_Activity.this, jsonObjReq, null, null, "req_lab_update");
                            } else {
                                Toast.makeText(LabEditProfile_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(LabEditProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Lab Error: " + error.getMessage());

                // Unlike ViewProfile, this path hides the loader before requesting a new token.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(LabEditProfile_Activity.this, jsonObjReq, null, null, "req_lab_update");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_lab_update");
    }


    /**
     * Handles only the location picker result. RESULT_OK replaces the coordinates with the "lat"
     * and "long" extras, which the unchanged check then compares against prefLat and prefLong. A
     * cancel warns only when no coordinates are known at all.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCC:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    latitude = bundle.getString("lat");
                    longitude = bundle.getString("long");

                } else {
                    if (latitude.length() == 0 && longitude.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    /**
     * Dispatches by view id; only the location button has an action, and any other view does
     * nothing.
     */
    public void ask(View v) {
        switch (v.getId()) {
            case R.id.btnLocation:
                askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                break;

            default:
                break;
        }

    }

    /**
     * If the permission is missing, both branches request it, and the answer arrives in
     * onRequestPermissionsResult. If it is already held, SearchLocationActivity opens at once,
     * given the saved coordinates when they are non-empty.
     */
    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            // prefLat and prefLong are "" until the profile has loaded; after that they hold the
            // server's text, which can be "null".
            if (!prefLat.equals("") && !prefLong.equals("")) {

                Intent intent = new Intent(LabEditProfile_Activity.this, SearchLocationActivity.class);
                intent.putExtra("lat", prefLat);
                intent.putExtra("long", prefLong);
                Log.e("latitude", "longitude---" + prefLat + prefLong);
                startActivityForResult(intent, REQUEST_LOCC);


            } else {
                Intent intent = new Intent(LabEditProfile_Activity.this, SearchLocationActivity.class);
                startActivityForResult(intent, REQUEST_LOCC);
            }


        }
    }


    /**
     * Checks whether the first requested permission is now granted, instead of reading
     * grantResults. For request code 1, it opens the location picker with the saved coordinates
     * unless they are the text "null", and marks the location as changed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {


            switch (requestCode) {
                case 1:

                    if (!prefLat.equals("null") && !prefLong.equals("null")) {

                        Intent intent = new Intent(LabEditProfile_Activity.this, SearchLocationActivity.class);
                        intent.putExtra("lat", prefLat);
                        intent.putExtra("long", prefLong);
                        Log.e("latitude", "longitude---" + prefLat + prefLong);
                        startActivityForResult(intent, REQUEST_LOCC);


                    } else {
                        Intent intent = new Intent(LabEditProfile_Activity.this, SearchLocationActivity.class);
                        startActivityForResult(intent, REQUEST_LOCC);
                    }
                    is_location_change = true;
                    break;
            }
            // The granted toast appears for any request code, not only the location one.
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns false for empty or null input; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Both back paths ask for confirmation first. Yes opens LabMyProfile when the screen was
     * opened with the view-profile flag and LabHome_Activity otherwise, then finishes this
     * activity and drops any unsaved edits. Cancel, or a tap outside the cancelable dialog, keeps
     * the form.
     */
    @Override
    public void onBackPressed() {
        if (is_viewprofile) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = "Are you sure?";

            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = "Are you sure?";

            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(), LabHome_Activity.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
