/*
 * Lets a doctor add a consultation location and view saved ones, using two tabs that share one
 * screen. The Create tab loads countries at start. Picking a country fetches its states, the state
 * handler picks the first state and fetches its districts, and a map search screen returns the
 * coordinates. The create button then checks the fields in a fixed order and posts them with a
 * bearer token. The other tab fetches the doctor's saved locations into a list, and an edit result
 * reloads that list. Spinner listeners, response handlers and validation share the selected id
 * strings, and failed auth hands the stored request to AccessToken for a refresh.
 */
package in.healthapp.doctor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.doc_adapter.DocConsultLocationAdapter;
import in.healthapp.doctor.doc_data.DocConsultLocation;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.lab.SearchLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocConsultationLoc_Activity extends AppCompatActivity {

    private static final String TAG = DocConsultationLoc_Activity.class.getSimpleName();
    Button btntabCreate, btntabCancel;
    LinearLayout createLl,cancelLl;
    RelativeLayout offline_rl, nodata_rl_id,calendar_rl;
    /**
     * Full-screen loading overlay, reassigned in each onCreate. Every fetch except the district
     * fetch shows it before queuing and hides it in both callbacks.
     */
    public static RelativeLayout loading_Rl;
    ListView listView;
    TextInputEditText location, contact, address, city,pincode;
    SearchableSpinner country, state,district;
    Button btnCreate, btnLocation;
    /**
     * Each id list is filled in step with its name list, so spinner position i maps to index i of
     * the id list. The item-selected listeners rely on this to turn a position into an id.
     */
    private ArrayList<String> CountryId_List;
    private ArrayList<String> CountryName_List;
    private ArrayList<String> StateId_List;
    private ArrayList<String> StateName_List;
    private ArrayList<String> DistrictId_List;
    private ArrayList<String> DistrictName_List;
    private ArrayList<DocConsultLocation> mydoclocationList;
    private String loc, cont, addr, cty, pin;
    private PrefManager_Token prefM_token;
    DocConsultLocationAdapter adapter;
    static final Integer LOCATION = 0x1;
    /**
     * Request code for the location search screen. onActivityResult uses it to tell this result
     * apart from REQUEST_EDIT_CONSULT_LOC.
     */
    private static final int REQUEST_LOC = 22;
    /**
     * The empty string means nothing is chosen yet. The create validation tests these in country,
     * state, district order and stops at the first empty one.
     */
    private String Countryid = "";
    private String Stateid = "";
    private String Districtid = "";
    /**
     * Set only from a RESULT_OK location search result. While either is empty, creation stops with
     * the mark-your-location prompt.
     */
    private String latitude = "", longitude = "";
    /**
     * Public request code. Any result that arrives with it reloads the saved-location list,
     * whatever the result code.
     */
    public static final int REQUEST_EDIT_CONSULT_LOC = 28;

    //font
    Typeface Font_Regular,Font_Bold;

    /**
     * Kept as fields rather than locals so the listeners can pass this same request to
     * AccessToken.GetAccessToken. jsonObjReq holds the create POST and jsonObjReq1 the list GET.
     */
    JsonObjectRequest jsonObjReq,jsonObjReq1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docconsultationloc_activity);

        // Font file names come from string resources. Both faces are applied to the bottom bar,
        // the inputs and the buttons below.
        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        // Token store, read only in createConsultLoc, which copies the token into
        // Config.ACCESS_TOKEN before posting.
        prefM_token = new PrefManager_Token(getApplicationContext());

        //bottombar
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView mypof_txt = (TextView) findViewById(R.id.mypof_txt);
        TextView cal_txt = (TextView) findViewById(R.id.cal_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView report_txt = (TextView) findViewById(R.id.report_txt);
        home_txt.setTypeface(Font_Regular);
        mypof_txt.setTypeface(Font_Regular);
        cal_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        report_txt.setTypeface(Font_Regular);

        btntabCreate = (Button)findViewById(R.id.dc_btnCreate);
        btntabCancel = (Button)findViewById(R.id.dc_btnCancel);
        cancelLl = (LinearLayout)findViewById(R.id.dc_cancel_ll);
        createLl = (LinearLayout)findViewById(R.id.dc_create_ll);
        listView = (ListView)findViewById(R.id.dc_cancel_lv);
        offline_rl =(RelativeLayout)findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout)findViewById(R.id.nodata_rl_id);


        //top header
        RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each bottom-bar item starts its screen with no transition animation and finishes this
        // one, so these screens replace it rather than stack on it.
        RelativeLayout home_rl = (RelativeLayout)findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        calendar_rl = (RelativeLayout)findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout)findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout)findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout)findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The Create tab starts highlighted, which matches the country fetch made at the end of
        // onCreate.
        btntabCreate.setBackgroundResource(R.drawable.tab_button_clicked);

        //inputs
        location = (TextInputEditText)findViewById(R.id.location);
        contact = (TextInputEditText)findViewById(R.id.contact);
        address = (TextInputEditText)findViewById(R.id.address);
        city = (TextInputEditText) findViewById(R.id.city);
        pincode = (TextInputEditText) findViewById(R.id.pincode);
        country = (SearchableSpinner) findViewById(R.id.spinnercountry);
        state = (SearchableSpinner) findViewById(R.id.spinnerstate);
        district = (SearchableSpinner)findViewById(R.id.hv_district_spinner);
        btnCreate = (Button) findViewById(R.id.btnCreate);
        btnLocation = (Button) findViewById(R.id.btnLocation);

        //set custom font
        TextView consultloc_txt = (TextView) findViewById(R.id.consultloc_head_id);
        consultloc_txt.setTypeface(Font_Bold);
        location.setTypeface(Font_Regular);
        contact.setTypeface(Font_Regular);
        address.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        btnCreate.setTypeface(Font_Regular, Typeface.BOLD);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);
        btntabCreate.setTypeface(Font_Regular, Typeface.BOLD);
        btntabCancel.setTypeface(Font_Regular, Typeface.BOLD);
        country.setTitle("Choose country");
        state.setTitle("Choose state");
        district.setTitle("Choose district");

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();

        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();

        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        // This Configuration constant is passed as the raw input type for the contact and pin code
        // fields. The raw setter changes the keyboard type without changing how the text is
        // displayed.
        contact.setRawInputType(Configuration.KEYBOARD_12KEY);
        pincode.setRawInputType(Configuration.KEYBOARD_12KEY);

        // Switching to Create hides the list, offline and no-data panels, swaps the tab
        // backgrounds and reloads countries from the server. When offline it shows only a toast.
        btntabCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl .setVisibility(View.VISIBLE);
                cancelLl .setVisibility(View.GONE);
                offline_rl.setVisibility(View.GONE);
                nodata_rl_id.setVisibility(View.GONE);
                btntabCreate.setBackgroundResource(R.drawable.tab_button_clicked);
                btntabCancel.setBackgroundResource(R.drawable.tab_button);
                if (Utils.isNetworkAvailable(DocConsultationLoc_Activity.this))
                {
                    getCountryData();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Switching to the list tab fetches saved locations. When offline it shows only the
        // offline panel, and the list keeps whatever it held before.
        btntabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl .setVisibility(View.GONE);
                cancelLl .setVisibility(View.VISIBLE);
                btntabCreate.setBackgroundResource(R.drawable.tab_button);
                btntabCancel.setBackgroundResource(R.drawable.tab_button_clicked);
                if(Utils.isNetworkAvailable(DocConsultationLoc_Activity.this)){
                    getLocationData();
                }else{
                    offline_rl.setVisibility(View.VISIBLE);
                }
            }
        });


        // Runtime permission checks apply only from Marshmallow on, and checkLocationPermission is
        // annotated for that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }

        // The selected position is turned into an id through the parallel list, and that country's
        // states are then fetched. The state handler then defaults to the first state and loads
        // its districts.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Countryid = CountryId_List.get(position);
                GetStateData();
                Log.e("", "country spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a state stores its id and refetches districts. Districtid keeps its earlier
        // value until a district is picked or the new list comes back empty.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stateid = StateId_List.get(position);
                GetDistrictData();
                Log.e("", "state spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The district pick ends the chain and triggers no further fetch.
                Districtid = DistrictId_List.get(position);
                Log.e("", "district spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial country fetch. When offline the spinners stay empty, so a create attempt with
        // the text fields filled stops at the select-country prompt.
        if(Utils.isNetworkAvailable(this)){
            getCountryData();
        }else
        {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen's result is read in onActivityResult under REQUEST_LOC, from
                // the lat and long extras.
                Intent intent = new Intent(DocConsultationLoc_Activity.this, SearchLocationActivity.class);
                startActivityForResult(intent, REQUEST_LOC);
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported. For example, location Clinic with
                // contact 12345 passes the empty checks and then fails the six-character check, so
                // the proper-number toast shows before address is looked at.
                if (Utils.isNetworkAvailable(DocConsultationLoc_Activity.this)) {
                    loc = location.getText().toString().trim();
                    cont = contact.getText().toString().trim();
                    addr = address.getText().toString().trim();
                    cty = city.getText().toString().trim();
                    pin = pincode.getText().toString().trim();
                    if (loc.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide location details", Toast.LENGTH_SHORT).show();
                    } else if (cont.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please provide contact number", Toast.LENGTH_LONG).show();
                    }
                    else if ((!cont.equals("")) && contact.length() < 6) {
                        Toast.makeText(getApplicationContext(), "Please provide proper contact number", Toast.LENGTH_LONG).show();
                    }
                    else if (addr.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide address", Toast.LENGTH_SHORT).show();
                    } else if (Countryid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select country ", Toast.LENGTH_LONG).show();
                    } else if (Stateid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();
                    }else if (Districtid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();
                    }
                    else if (cty.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide city", Toast.LENGTH_SHORT).show();
                    } else if (pin.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide pin-code", Toast.LENGTH_SHORT).show();
                    } else if (latitude.equals("") || longitude.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please mark your location", Toast.LENGTH_SHORT).show();
                    } else {
                        // Network is checked again just before sending, besides the check at the
                        // top of the handler.
                        if (Utils.isNetworkAvailable(DocConsultationLoc_Activity.this)){
                            // getSelectedItemPosition returns -1 when a spinner has nothing
                            // selected. Only country and state are tested here; the district is
                            // covered by the Districtid check above.
                            if (country.getSelectedItemPosition() >= 0 && state.getSelectedItemPosition() >= 0) {
                                // Longitude is passed before latitude, which matches the parameter
                                // order of createConsultLoc.
                                createConsultLoc(loc, cont, addr, Countryid, Stateid,Districtid, cty, pin, longitude, latitude);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Choose Country/State", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //getCountryList
    private void getCountryData() {

        String tag_string_req = "req_country";

        loading_Rl.setVisibility(View.VISIBLE);
        // This local shadows the jsonObjReq field, so a create request stored in the field is not
        // replaced by this fetch.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "CountryDepartment Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Both lists are cleared before parsing, so a reload replaces the entries
                        // rather than appending to them.
                        CountryId_List.clear();
                        CountryName_List.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONArray mainData = jsonObject.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);
                                // Country ids arrive as numbers and are stored as strings, like
                                // the state and district ids, which are read with getString.
                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));
                            }
                        } catch (Exception e) 
                        {
                            // A malformed entry stops the loop but keeps the entries parsed before
                            // it. If an entry has an id but no name, the id list ends one longer
                            // than the name list, yet every shown position still maps to its own
                            // id.
                            e.printStackTrace();
                        }
                        // An empty result clears the spinner, so countries from an earlier load do
                        // not stay on screen.
                        if (CountryName_List.size() != 0) {
                            country.setAdapter(new ArrayAdapter(DocConsultationLoc_Activity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        } else {
                            country.setAdapter(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
                // On failure only the overlay is hidden. The lists and spinner keep their previous
                // contents, because clearing happens only in onResponse.
                loading_Rl.setVisibility(View.GONE);
            }
        }) {

            // The country, state and district lookups send only an Accept header, with no
            // Authorization.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    //getStateList
    private void GetStateData() {

        String tag_string_req = "req_state";

        loading_Rl.setVisibility(View.VISIBLE);
        // The selected country id is appended directly to URL_STATE, so Countryid must be set
        // before this call, as the country listener does.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE+Countryid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "State Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        StateId_List.clear();
                        StateName_List.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONArray mainData = jsonObject.getJSONArray("state");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                StateName_List.add(obj.getString("name"));
                                StateId_List.add(obj.getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StateName_List.size() != 0){
                            state.setAdapter(new ArrayAdapter(DocConsultationLoc_Activity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));

                            //get initial district list
                            Stateid = StateId_List.get(0);
                            GetDistrictData();
                        }else {
                            // With no states, both dependent spinners are cleared and Districtid
                            // is emptied, so validation then stops at the district check.
                            state.setAdapter(null);
                            district.setAdapter(null);
                            Districtid = "";
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "State Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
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

    //getDistrictList
    private void GetDistrictData() {

        String tag_string_req = "req_district";

        // This fetch never touches the loading overlay. It runs in the background after the state
        // fetch has already hidden the overlay.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DISTRICT+Stateid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "District Response: " + response.toString());
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONArray mainData = jsonObject.getJSONArray("district");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                DistrictName_List.add(obj.getString("name"));
                                DistrictId_List.add(obj.getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (DistrictName_List.size() != 0){
                            district.setAdapter(new ArrayAdapter(DocConsultationLoc_Activity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        }else {
                            // An empty district list resets Districtid, so an id from an earlier
                            // state cannot be submitted with this one.
                            district.setAdapter(null);
                            Districtid = "";
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the district spinner keeps its previous list and
                // selection.
                Log.d(TAG, "District Error: " + error.getMessage());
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

    //create consultation loc
    private void createConsultLoc(String location, String contact, String address, String country, String state,String district, String city, String pin, String longitude, String latitude) {

        // The body nests every field under one doctor_location key, as in {"doctor_location":
        // {"location": ..., "contact_number": ..., "pincode": ...}}. Ids and coordinates are sent
        // as strings.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("location", location);
            deviceJObject.put("contact_number", contact);
            deviceJObject.put("address", address);
            deviceJObject.put("country", country);
            deviceJObject.put("state", state);
            deviceJObject.put("district",district);
            deviceJObject.put("city", city);
            deviceJObject.put("pincode", pin);
            deviceJObject.put("longitude", longitude);
            deviceJObject.put("latitude", latitude);
            returnedJObject.put("doctor_location", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (Exception e1) {
            // A put failure is only logged, and the request is still sent with whatever keys were
            // added before it.
            e1.printStackTrace();
        }

        // Copies the stored token into the shared Config field that getHeaders reads below. The
        // list request reads that same field but does not reload it.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest (Request.Method.POST, AppAPIUrl.URL_CONSULT_LOC, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Consultation Location Response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObject = new JSONObject(response.toString());

                            // A success status shows a toast, opens the calendar screen and
                            // finishes this one. Any other status value shows the generic server
                            // error.
                            if (jObject.getString("status").equals("success")) {
                                Toast.makeText(getApplicationContext(), "Consultation location created successfully!", Toast.LENGTH_SHORT).show();

                                Intent in = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                                startActivity(in);
                                overridePendingTransition(0, 0);
                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        //for expired token
                        try {
                            // A separate parse looks for an invalid_grant error. On
                            // {"error":"invalid_grant"}, the block above throws at status and only
                            // logs, and this block asks AccessToken to refresh the token and
                            // handle this same request. A body without an error key throws here
                            // and is only logged.
                            JSONObject jObject = new JSONObject(response.toString());
                            if (jObject.getString("error").equals("invalid_grant")) {
                                AccessToken.GetAccessToken(DocConsultationLoc_Activity.this, jsonObjReq, null, null, "req_create_consult_loc");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Consultation Location Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                //for expired token
                if( error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocConsultationLoc_Activity.this, jsonObjReq, null, null, "req_create_consult_loc");
                }
            }
        })

        {
            // Headers are built when the queue sends the request. The Authorization value
            // therefore reflects Config.ACCESS_TOKEN at send time, not at construction time.
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Initial timeout of zero, with the library's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_create_consult_loc");
    }

    //getLocationList
    private void getLocationData() {
        // Each load builds a new list, so an adapter made by an earlier load keeps its own list
        // object.
        mydoclocationList = new ArrayList<>();
        mydoclocationList.clear();
        offline_rl.setVisibility(View.GONE);
        nodata_rl_id.setVisibility(View.GONE);
        loading_Rl.setVisibility(View.VISIBLE);

         // Authorization uses Config.ACCESS_TOKEN as it currently stands. This method does not
         // read PrefManager_Token.
         jsonObjReq1 = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DOCTOR_LOCATION, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        Log.e(TAG, "Location Response: " + response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("status").equals("success")) {
                                JSONArray jsonArray= jsonObject.getJSONArray("data");
                                // Every entry must have an id, because getString throws when it is
                                // missing. That jumps to the catch, skips the adapter step and
                                // leaves the list view showing its previous adapter.
                                if(jsonArray!=null && jsonArray.length()>0)
                                {
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        DocConsultLocation myconsultloclist = null;
                                        JSONObject Obj = jsonArray.getJSONObject(i);
                                        myconsultloclist = new DocConsultLocation();
                                        myconsultloclist.setID(Obj.getString("id"));
                                        // Other fields are optional and are left unset on the item
                                        // when absent. The contact number is read from the
                                        // contactNumber key.
                                        if (Obj.has("location")) {
                                            myconsultloclist.setLocation(Obj.getString("location"));
                                        }
                                        if (Obj.has("address")) {
                                            myconsultloclist.setAddress(Obj.getString("address"));
                                        }
                                        if (Obj.has("pincode")) {
                                            myconsultloclist.setPincode(Obj.getString("pincode"));
                                        }
                                        if (Obj.has("contactNumber")) {
                                            myconsultloclist.setPhone(Obj.getString("contactNumber"));
                                        }
                                        if (Obj.has("country_id")) {
                                            myconsultloclist.setCountryId(Obj.getString("country_id"));
                                        }
                                        if (Obj.has("state_id")) {
                                            myconsultloclist.setStateId(Obj.getString("state_id"));
                                        }
                                        if (Obj.has("district_id")) {
                                            myconsultloclist.setDistrictId(Obj.getString("district_id"));
                                        }
                                        if (Obj.has("latitude")) {
                                            myconsultloclist.setLatitude(Obj.getString("latitude"));
                                        }
                                        if (Obj.has("longitude")) {
                                            myconsultloclist.setLongitude(Obj.getString("longitude"));
                                        }
                                        if (Obj.has("city")) {
                                            myconsultloclist.setCity(Obj.getString("city"));
                                        }
                                        if (Obj.has("status")) {
                                            myconsultloclist.setStatus(Obj.getString("status"));
                                        }
                                        mydoclocationList.add(myconsultloclist);
                                    }
                                }
                                // The adapter is rebuilt from the new list. A success with no
                                // entries shows the no-data panel instead.
                                if (mydoclocationList.size() != 0) {
                                    adapter = new DocConsultLocationAdapter(DocConsultationLoc_Activity.this,mydoclocationList);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    nodata_rl_id.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        loading_Rl.setVisibility(View.GONE);
                        //for expired token
                        try {
                            JSONObject jObject = new JSONObject(response.toString());
                            // Only bodies with an error key are acted on. invalid_grant refreshes
                            // the token and hands over jsonObjReq1, and any other error value
                            // shows the server error toast.
                            if(jObject.has("error")) {
                                if (jObject.getString("error").equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(DocConsultationLoc_Activity.this, jsonObjReq1, null, null , "req_consult_loc_list");
                                }
                                else {
                                    Toast.makeText(DocConsultationLoc_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "State Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                //for expired token
                if( error instanceof AuthFailureError) {
                    // An auth failure at the HTTP level takes the same refresh path with the list
                    // request and its tag.
                    AccessToken.GetAccessToken(DocConsultationLoc_Activity.this, jsonObjReq1, null, null , "req_consult_loc_list");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq1, "req_consult_loc_list");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code, and other codes are ignored.
        switch (requestCode) {
            case REQUEST_LOC:

                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the returned intent must carry extras holding the lat and long
                    // strings.
                    Bundle bundle = data.getExtras();
                    latitude = bundle.getString("lat");
                    longitude = bundle.getString("long");
                } else {
                    // A cancelled or failed search leaves any coordinates from an earlier
                    // successful pick in place.
                    Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_EDIT_CONSULT_LOC:
                // The list is reloaded on any result code, including a cancel.
                getLocationData();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkLocationPermission() {
        int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false on the first request and after the
            // user picks don't ask again. In that case this message comes first and the request
            // follows only on Ok; otherwise the request goes out at once. Both paths use request
            // code 123.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                showMessageOKCancel("You need to allow HealthApp access to Location Service",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                            }
                        });
            }else {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only dismisses the dialog and no permission request is
        // made.
        new AlertDialog.Builder(DocConsultationLoc_Activity.this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. The header back button also routes here.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        // Cancelable, so the back key or a tap outside closes the dialog and the user stays on
        // this screen.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming reuses the bottom-bar calendar handler, which opens
                // DocCalendar_Activity without animation and finishes this screen.
                calendar_rl.performClick();
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

}
