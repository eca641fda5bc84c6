/*
 * Lets a pharmacy edit its provider profile and save it. Loading runs as a chain of requests:
 * loadProfile fills the form and the saved_* ids, then loadMasters fills the country and facility
 * lists, then loadPlaces loads states and, when the saved state is found, districts. The current
 * country, state and district ids live in Countryid, Stateid and Districtid. The spinner listeners
 * compare against these ids so that picking the same item again does not reload its child list.
 * body() turns the form into the request JSON; it is used once to take a snapshot after loading
 * and again in submit, so an unchanged form is caught before sendUpdate posts it.
 */
package in.healthapp.pharmacy;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.lab.SearchLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pharmacy edits its provider record: loads view-profile, the masters (country, provider
 * facilities) and the saved state and district lists, and sends update-health-care-provider
 * with the same body as the hospital's edit screen. Success stores the new name and goes to
 * PharmacyMyProfile.
 */
public class PharmacyEditProfile_Activity extends AppCompatActivity {

    /**
     * LOCATION is the request code for the location permission. REQUEST_LOCC is the result code
     * that onActivityResult checks for SearchLocationActivity.
     */
    static final int LOCATION = 0x1, REQUEST_LOCC = 33;
    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    RelativeLayout loading_Rl;
    EditText name_Et, username_Et, email_Et, mobile_Et, telephone_Et, address1_Et, address2_Et, website_Et, description_Et;
    /**
     * Three extra mobile and three extra landline fields; loadProfile fills at most three of each,
     * and body() packs them with slNo.
     */
    EditText[] mobile_Ets = new EditText[3], tele_Ets = new EditText[3];
    TextView starttime_Tv, closetime_Tv;
    SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict;
    MultiSelectionSpinner spinnerfacility;
    /**
     * Chooses where confirming Back goes: My Profile when true, Home otherwise.
     */
    boolean is_viewprofile = false;

    /** The saved values, as view-profile gave them. */
    String saved_country = "", saved_state = "", saved_district = "", provider_type = "", latitude = "", longitude = "";
    /**
     * Holds facility names rather than ids, as view-profile returns them; loadMasters turns them
     * into positions in FacilityName_List.
     */
    List<String> saved_facilities = new ArrayList<>();
    /** The body of the loaded profile, to tell whether anything was changed. */
    String loaded_body = null;

    /**
     * Each pair is a set of parallel lists: index i in the id list and index i in the name list
     * describe the same entry, and spinner positions index into both.
     */
    ArrayList<String> CountryId_List = new ArrayList<>(), CountryName_List = new ArrayList<>();
    ArrayList<String> StateId_List = new ArrayList<>(), StateName_List = new ArrayList<>();
    ArrayList<String> DistrictId_List = new ArrayList<>(), DistrictName_List = new ArrayList<>();
    ArrayList<String> FacilityId_List = new ArrayList<>(), FacilityName_List = new ArrayList<>();
    /**
     * The current selection, where "" means none. submit requires all three, and body() sends
     * these values rather than reading the spinners.
     */
    String Countryid = "", Stateid = "", Districtid = "";
    /**
     * Kept as fields so their own error callbacks can pass the same request object on to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest updateReq, profileReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacyupdate_activity);
        prefM_token = new PrefManager_Token(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // The extra is optional; without it, Back leads to Home.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            is_viewprofile = extras.getBoolean("is_viewprofile", false);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        name_Et = (EditText) findViewById(R.id.healthcarename);
        username_Et = (EditText) findViewById(R.id.username);
        email_Et = (EditText) findViewById(R.id.email);
        mobile_Et = (EditText) findViewById(R.id.mobile);
        telephone_Et = (EditText) findViewById(R.id.telephone);
        address1_Et = (EditText) findViewById(R.id.addressline1);
        address2_Et = (EditText) findViewById(R.id.addressline2);
        website_Et = (EditText) findViewById(R.id.website);
        description_Et = (EditText) findViewById(R.id.description);
        mobile_Ets[0] = (EditText) findViewById(R.id.mobileedt1);
        mobile_Ets[1] = (EditText) findViewById(R.id.mobileedt2);
        mobile_Ets[2] = (EditText) findViewById(R.id.mobileedt3);
        tele_Ets[0] = (EditText) findViewById(R.id.teleedt1);
        tele_Ets[1] = (EditText) findViewById(R.id.teleedt2);
        tele_Ets[2] = (EditText) findViewById(R.id.teleedt3);
        starttime_Tv = (TextView) findViewById(R.id.starttime);
        closetime_Tv = (TextView) findViewById(R.id.closetime);
        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);
        spinnerfacility = (MultiSelectionSpinner) findViewById(R.id.spinnerfacility);
        Button btnLocation = (Button) findViewById(R.id.btnLocation);
        Button btnUpdate = (Button) findViewById(R.id.btnRegister);

        ((TextView) findViewById(R.id.pharmupdateheading)).setTypeface(Font_Bold);
        for (EditText e : new EditText[]{name_Et, username_Et, email_Et, mobile_Et, telephone_Et, address1_Et, address2_Et, website_Et, description_Et})
            e.setTypeface(Font_Regular);
        starttime_Tv.setTypeface(Font_Regular);
        closetime_Tv.setTypeface(Font_Regular);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);
        btnUpdate.setTypeface(Font_Regular, Typeface.BOLD);
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        spinnerfacility.setTitle("Select Facilities");

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        ((ImageView) findViewById(R.id.edit_iv_id)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.edit_txt)).setTextColor(getResources().getColor(R.color.icon_color));
        // Each bottom tab opens its screen and closes this one, with no transition animation.
        openOnClick(R.id.home_rl_id, PharmacyHome_Activity.class);
        openOnClick(R.id.myprofile_rl_id, PharmacyMyProfile.class);
        openOnClick(R.id.appo_rl_id, PharmacyFeedBack_Activity.class);
        openOnClick(R.id.settings_rl_id, PharmacySetting_Activity.class);

        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from CountryName_List in the same order, so the position
                // also indexes CountryId_List.
                String picked = CountryId_List.get(position);
                // loadMasters sets Countryid to the saved country before building this spinner, so
                // reporting that same country changes nothing and keeps the saved state and
                // district. Picking another one, say moving from "5" to "7", clears Stateid and
                // Districtid and loads the states of "7". saved_state is preselected only if it
                // appears in the new list.
                if (!picked.equals(Countryid)) {
                    Countryid = picked;
                    Stateid = "";
                    Districtid = "";
                    loadPlaces(AppAPIUrl.URL_STATE + Countryid, "state", StateId_List, StateName_List, spinnerstate, saved_state);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String picked = StateId_List.get(position);
                // loadProfile seeds Stateid with saved_state, so the first report of the saved
                // state does not clear Districtid or load the districts a second time.
                if (!picked.equals(Stateid)) {
                    Stateid = picked;
                    Districtid = "";
                    loadPlaces(AppAPIUrl.URL_DISTRICT + Stateid, "district", DistrictId_List, DistrictName_List, spinnerdistrict, saved_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // District is the last level, so its id is recorded directly with nothing to
                // reload.
                Districtid = DistrictId_List.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        starttime_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the configured default hour, with minutes at 0.
                pickTime(starttime_Tv, Config.DEFAULT_OPENTIME);
            }
        });
        closetime_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(closetime_Tv, Config.DEFAULT_CLOSETIME);
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SearchLocationActivity opens only once fine location is granted; otherwise
                // permission is requested and onRequestPermissionsResult continues.
                if (ContextCompat.checkSelfPermission(PharmacyEditProfile_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PharmacyEditProfile_Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
                } else {
                    openLocation();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Without a connection nothing loads and loaded_body stays null, so the form starts empty.
        if (Utils.isNetworkAvailable(this))
            loadProfile();
        else
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
    }

    private void openOnClick(int id, final Class<?> target) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), target));
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * hourOfDay runs from 0 to 23, so the text is always in 24-hour form with zero-padded minutes:
     * 9:05 shows "9:05" and 14:30 shows "14:30". The stored hour preference only controls how the
     * picker itself displays.
     */
    private void pickTime(final TextView target, int hour) {
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                target.setText(hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);
            }
        }, hour, 0, prefM_token.getHourStatus());
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    private void openLocation() {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        // The current point is passed only when both coordinates are set; otherwise the picker
        // centres on GPS with no marker.
        if (!latitude.equals("") && !longitude.equals("")) {
            intent.putExtra("lat", latitude);
            intent.putExtra("long", longitude);
        }
        startActivityForResult(intent, REQUEST_LOCC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or a result with no grants, does nothing, so the user must tap the button
        // again.
        if (requestCode == LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCC) {
            if (resultCode == RESULT_OK) {
                // The picked coordinates are kept as the returned Strings. Because body() includes
                // them, a new location alone counts as a change for submit.
                latitude = data.getExtras().getString("lat");
                longitude = data.getExtras().getString("long");
            } else {
                // Cancelling leaves the earlier coordinates as they were.
                Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A stored text that may be JSON null ("null") as "". */
    private static String text(JSONObject o, String key) {
        // optString returns "" for a missing key and the text "null" for a JSON null. So
        // {"website": null} gives "null", which the next line turns into "".
        String v = o.optString(key, "");
        return v.equals("null") ? "" : v;
    }

    private void loadProfile() {
        // The global token is refreshed from preferences just before the request; getHeaders reads
        // it when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        profileReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_VIEW_PROFILE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Profile Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    // A body with "error" stops the load. "invalid_grant" hands the same request
                    // to the token refresher; any other error leaves the form empty.
                    if (response.has("error")) {
                        if (response.getString("error").equals("invalid_grant"))
                            AccessToken.GetAccessToken(PharmacyEditProfile_Activity.this, profileReq, null, null, "req_pharmacy_profile");
                        return;
                    }
                    // Only the first element of "data" is used.
                    JSONObject p = response.getJSONArray("data").getJSONObject(0);
                    name_Et.setText(text(p, "name"));
                    username_Et.setText(text(p, "username"));
                    email_Et.setText(text(p, "email"));
                    mobile_Et.setText(text(p, "mobile"));
                    telephone_Et.setText(text(p, "land_phone"));
                    address1_Et.setText(text(p, "address_line_1"));
                    address2_Et.setText(text(p, "address_line_2"));
                    website_Et.setText(text(p, "website"));
                    description_Et.setText(text(p, "description"));
                    starttime_Tv.setText(text(p, "start_time"));
                    closetime_Tv.setText(text(p, "close_time"));
                    latitude = text(p, "latitude");
                    longitude = text(p, "longitude");
                    saved_country = text(p, "country_id");
                    saved_state = text(p, "state_id");
                    saved_district = text(p, "district_id");
                    // Seeding these with the saved ids lets the listeners recognise the first
                    // automatic selections as already current.
                    Stateid = saved_state;
                    Districtid = saved_district;
                    provider_type = text(p, "provider_type_id");
                    // The optional numbers and facilities are read from the top level of the
                    // response, not from p, and at most three of each number field are filled.
                    JSONArray mobiles = response.optJSONArray("optional_mobile");
                    for (int i = 0; mobiles != null && i < mobiles.length() && i < 3; i++)
                        mobile_Ets[i].setText(mobiles.getJSONObject(i).getString("mobile_number"));
                    JSONArray phones = response.optJSONArray("optional_land_phone");
                    for (int i = 0; phones != null && i < phones.length() && i < 3; i++)
                        tele_Ets[i].setText(phones.getJSONObject(i).getString("land_phone_number"));
                    JSONArray facilities = response.optJSONArray("facilities");
                    for (int i = 0; facilities != null && i < facilities.length(); i++)
                        saved_facilities.add(facilities.getJSONObject(i).getString("name"));
                    // The masters are requested only after the profile is parsed, so
                    // saved_country, saved_state, saved_district and saved_facilities are set when
                    // preselection runs. A parse failure above skips this call, which ends the
                    // chain.
                    loadMasters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Profile Error: " + error.getMessage());
                // On an auth failure the spinner stays visible while the token refresh takes over;
                // any other failure just hides it.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PharmacyEditProfile_Activity.this, profileReq, null, null, "req_pharmacy_profile");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(profileReq, "req_pharmacy_profile");
    }

    /** Countries and provider facilities; selecting the saved country loads its states. */
    private void loadMasters() {
        getMaster(AppAPIUrl.URL_COUNTRY_FACILITIES_PROVIDERS, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray countries = response.getJSONArray("country");
                    for (int i = 0; i < countries.length(); i++) {
                        CountryId_List.add(countries.getJSONObject(i).getString("id"));
                        CountryName_List.add(countries.getJSONObject(i).getString("name"));
                    }
                    JSONArray facilities = response.getJSONArray("facilities");
                    for (int i = 0; i < facilities.length(); i++) {
                        FacilityId_List.add(facilities.getJSONObject(i).getString("id"));
                        FacilityName_List.add(facilities.getJSONObject(i).getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The facility items are set even if parsing failed partway, using whatever
                // entries were added before the failure.
                spinnerfacility.setItems(FacilityName_List);
                ArrayList<Integer> picked = new ArrayList<>();
                // Saved names are matched by text, and names missing from the master list are
                // dropped. For example, saved ["Parking", "ATM"] against ["ATM", "Lab", "Parking"]
                // selects positions [2, 0].
                for (String name : saved_facilities)
                    if (FacilityName_List.indexOf(name) != -1)
                        picked.add(FacilityName_List.indexOf(name));
                int[] ints = new int[picked.size()];
                for (int i = 0; i < ints.length; i++)
                    ints[i] = picked.get(i);
                spinnerfacility.setSelection(ints);
                // The state and district kept so far are the saved ones: the first country
                // selection must not clear them.
                Countryid = saved_country;
                spinnercountry.setAdapter(new ArrayAdapter<>(PharmacyEditProfile_Activity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                // If the saved country is not in the list, nothing is preselected and no states
                // load, although Stateid still holds saved_state.
                if (CountryId_List.indexOf(saved_country) != -1) {
                    spinnercountry.setSelection(CountryId_List.indexOf(saved_country));
                    // The state list is requested here directly, because the listener ignores the
                    // saved country.
                    loadPlaces(AppAPIUrl.URL_STATE + saved_country, "state", StateId_List, StateName_List, spinnerstate, saved_state);
                }
                // The snapshot is taken once the facility selection and Countryid are set. If the
                // masters request fails, loaded_body stays null and the unchanged-form check in
                // submit never matches.
                loaded_body = body().toString();
            }
        });
    }

    /** A state or district list into its spinner, preselecting the saved id when present. */
    private void loadPlaces(String url, final String key, final ArrayList<String> ids, final ArrayList<String> names,
                            final SearchableSpinner spinner, final String saved) {
        getMaster(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The same list objects are cleared in place, because the spinner listeners read
                // them by position.
                ids.clear();
                names.clear();
                try {
                    JSONArray rows = response.getJSONArray(key);
                    for (int i = 0; i < rows.length(); i++) {
                        ids.add(rows.getJSONObject(i).getString("id"));
                        names.add(rows.getJSONObject(i).getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or unreadable list leaves the spinner with no entries and a hint, so
                // the user has nothing to pick at that level.
                if (names.size() == 0) {
                    spinner.setAdapter(null);
                    spinner.setHint(getResources().getString(key.equals("state") ? R.string.spinner_state : R.string.spinner_district));
                    return;
                }
                spinner.setAdapter(new ArrayAdapter<>(PharmacyEditProfile_Activity.this, android.R.layout.simple_spinner_dropdown_item, names));
                // For example, if saved "12" sits at index 3, position 3 is selected and, at the
                // state level, the districts of "12" are requested with saved_district
                // preselected. After a country change saved_state is usually absent, so this chain
                // stops and the state listener drives the district load.
                if (ids.indexOf(saved) != -1) {
                    spinner.setSelection(ids.indexOf(saved));
                    if (key.equals("state"))
                        loadPlaces(AppAPIUrl.URL_DISTRICT + saved, "district", DistrictId_List, DistrictName_List, spinnerdistrict, saved_district);
                }
            }
        });
    }

    /**
     * The master lists are fetched without the bearer token. On failure the listener is never
     * called, so the dependent spinners stay as they were.
     */
    private void getMaster(String url, Response.Listener<JSONObject> listener) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Master Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "req_pharmacy_masters");
    }

    /** {"_sl_no_[0]": v0, ...} of the non-empty values. */
    private static JSONObject slNo(List<String> values) throws Exception {
        JSONObject o = new JSONObject();
        // n counts only the kept values, so the keys stay contiguous. For example, ["98", "", " 77
        // "] gives {"_sl_no_[0]": "98", "_sl_no_[1]": "77"}, and an empty list gives {}.
        int n = 0;
        for (String v : values)
            if (!v.trim().equals(""))
                o.put("_sl_no_[" + (n++) + "]", v.trim());
        return o;
    }

    /** The update-health-care-provider body from the form. */
    private JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            JSONObject hcp = new JSONObject();
            hcp.put("name", name_Et.getText().toString().trim());
            hcp.put("username", username_Et.getText().toString().trim());
            hcp.put("email", email_Et.getText().toString().trim());
            hcp.put("mobile", mobile_Et.getText().toString().trim());
            hcp.put("land_phone", telephone_Et.getText().toString().trim());
            List<String> mobiles = new ArrayList<>(), phones = new ArrayList<>(), facilities = new ArrayList<>();
            // All three fields of each kind are collected, blanks included; slNo trims them and
            // drops the empty ones.
            for (int i = 0; i < 3; i++) {
                mobiles.add(mobile_Ets[i].getText().toString());
                phones.add(tele_Ets[i].getText().toString());
            }
            // Selected positions map to facility ids through FacilityId_List, which runs parallel
            // to the names given to setItems.
            for (int index : spinnerfacility.getSelectedIndices())
                facilities.add(FacilityId_List.get(index));
            hcp.put("optional_land_phone", slNo(phones));
            hcp.put("optional_mobile", slNo(mobiles));
            hcp.put("address_line_1", address1_Et.getText().toString().trim());
            hcp.put("address_line_2", address2_Et.getText().toString().trim());
            hcp.put("country", Countryid);
            hcp.put("state", Stateid);
            hcp.put("district", Districtid);
            hcp.put("provider_type", provider_type);
            hcp.put("facilities", slNo(facilities));
            hcp.put("website", website_Et.getText().toString().trim());
            hcp.put("description", description_Et.getText().toString().trim());
            hcp.put("start_time", starttime_Tv.getText().toString().trim());
            hcp.put("close_time", closetime_Tv.getText().toString().trim());
            hcp.put("latitude", latitude);
            hcp.put("longitude", longitude);
            body.put("hcp", hcp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    private void submit() {
        String name = name_Et.getText().toString().trim(), username = username_Et.getText().toString().trim();
        String email = email_Et.getText().toString().trim(), mobile = mobile_Et.getText().toString().trim();
        // The checks run in order, and only the first failing one shows its message.
        if (name.equals("")) {
            Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
        } else if (username.equals("") || username.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.username_valid), Toast.LENGTH_SHORT).show();
        } else if (email.equals("") || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        } else if (mobile.length() != 10) {
            Toast.makeText(this, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
        } else if (address1_Et.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter the address", Toast.LENGTH_SHORT).show();
        } else if (Countryid.equals("") || Stateid.equals("") || Districtid.equals("")) {
            Toast.makeText(this, "Please select country, state and district", Toast.LENGTH_SHORT).show();
        } else if (body().toString().equals(loaded_body)) {
            Toast.makeText(this, "Please Update atleast one field!!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        } else {
            sendUpdate();
        }
    }

    private void sendUpdate() {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // The body is rebuilt here from the current form, and the hospital's update URL is used.
        updateReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_UPDATE_HEALTHCARE, body(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Update Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    if (response.has("error")) {
                        // "invalid_grant" hands this same request to the token refresher; any
                        // other error text is shown as it is.
                        if (response.getString("error").equals("invalid_grant"))
                            AccessToken.GetAccessToken(PharmacyEditProfile_Activity.this, updateReq, null, null, "req_pharmacy_update");
                        else
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        JSONObject data = response.getJSONObject("data");
                        PrefManager_Hospital pref_hosp = new PrefManager_Hospital(getApplicationContext());
                        // The stored name and provider type name are updated so other screens read
                        // the new values.
                        pref_hosp.createHOSPNAME(data.getString("name"));
                        pref_hosp.createHOSPPROVIDERTYPE(data.getString("ProviderTypeName"));
                        Toast.makeText(getApplicationContext(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), PharmacyMyProfile.class));
                        finish();
                        overridePendingTransition(0, 0);
                    } else if (status.equals("error")) {
                        // In an error reply, "data" may be an object of field messages or plain
                        // text. message starts as the text form of "data", then takes the first
                        // message found for username, email or mobile. For example, {"email":
                        // "taken"} shows "taken".
                        JSONObject data = response.optJSONObject("data");
                        String message = response.getString("data");
                        for (String key : new String[]{"username", "email", "mobile"})
                            if (data != null && data.has(key)) {
                                message = data.getString(key);
                                break;
                            }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Update Error: " + error.getMessage());
                // An auth failure goes to the token refresher with the spinner still showing; any
                // other failure hides it and shows a retry message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PharmacyEditProfile_Activity.this, updateReq, null, null, "req_pharmacy_update");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(updateReq, "req_pharmacy_update");
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first; "Yes" discards the form without saving, and "Cancel" stays on
        // this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Discard the changes?").setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(getApplicationContext(), is_viewprofile ? PharmacyMyProfile.class : PharmacyHome_Activity.class));
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
