/*
 * Lets a doctor edit one saved consultation location. The screen is prefilled from intent extras,
 * and validated edits are posted as JSON to the server under the location's id. The country, state
 * and district spinners fill through a chain of GET requests: choosing a country loads its states,
 * and choosing a state loads its districts. On the first pass, each level preselects the id passed
 * in the extras. Latitude and longitude come from the extras or from SearchLocationActivity, which
 * opens only once fine-location permission is held. The save button reads the shared selection
 * ids, coordinates and is_location_change flag, and refuses to send when nothing differs from the
 * extras.
 */
package in.healthapp.doctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.lab.SearchLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDoctorLocation extends Activity {

    private static final String TAG = EditDoctorLocation.class.getSimpleName();

    TextInputEditText location, contact, address, city, pincode;
    /**
     * These are looked up with the same ids as spinnercountry, spinnerstate and spinnerdistrict
     * below, so each pair names the same widget; adapters and listeners are set only through the
     * second set.
     */
    SearchableSpinner country, state, district;
    private PrefManager_Token prefM_token;
    JsonObjectRequest jsonObjReq;
    /**
     * Values taken from the intent extras. They seed the form and the preselected spinner entries,
     * and the save button compares edits against them to detect an unchanged form. bundleid is
     * appended to the update URL.
     */
    private String bundlelocation,bundlephone,bundleaddress,bundlecountry_id,bundlestate_id,bundledistrict_id,bundlecity,bundlepincode, bundleid;
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict;
    /**
     * Name and id lists stay index-aligned: entry i of a name list is shown at spinner position i,
     * and entry i of the matching id list is the id used for it. Both lists of a pair must be
     * filled and cleared together.
     */
    private ArrayList<String> CountryName_List, StateName_List, DistrictName_List, CountryId_List, StateId_List, DistrictId_List;
    RelativeLayout loading_Rl;
    Typeface Font_Regular, Font_Bold;
    /**
     * True until the first state or district response is handled. Only that response moves the
     * spinner to the id from the extras, so reloads after the user changes country or state do not
     * reapply it.
     */
    boolean is_first = true,is_districtfirst=true;
    /**
     * Ids of the current spinner selections, set by the item listeners and sent in the update.
     * They are compared to the extras with TextUtils.equals, so null and a non-null value count as
     * different.
     */
    private String Countryid,Stateid,Districtid;
    private String bundlelat, bundlelng;
    /**
     * Start empty so the save check can tell that no position was marked. onCreate overwrites them
     * with the extras, and onActivityResult overwrites them with the picked position.
     */
    private String latitude = "", longitude = "";
    /**
     * Request code for SearchLocationActivity, matched in onActivityResult.
     */
    private static final int REQUEST_LOCC = 0x24;
    /**
     * Request code passed to requestPermissions; its value 1 is what the case 1 label in
     * onRequestPermissionsResult matches.
     */
    static final Integer LOCATION = 0x1;
    /**
     * Set when the permission-grant callback opens the picker. The save check treats true as a
     * change even when the coordinates still equal the extras.
     */
    boolean is_location_change=false;

    @Override
    protected void onCreate(Bundle savedInstsanseState) {
        super.onCreate(savedInstsanseState);
        setContentView(R.layout.doctor_editlocation_activity);

        // Supplies the token that is copied into Config.ACCESS_TOKEN just before the update
        // request.
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView consulteditloc_head_id = (TextView) findViewById(R.id.consulteditloc_head_id);
        location = (TextInputEditText) findViewById(R.id.location);
        contact = (TextInputEditText) findViewById(R.id.contact);
        address = (TextInputEditText) findViewById(R.id.address);
        city = (TextInputEditText) findViewById(R.id.city);
        pincode = (TextInputEditText) findViewById(R.id.pincode);
        country = (SearchableSpinner) findViewById(R.id.spinnercountry);
        state = (SearchableSpinner) findViewById(R.id.spinnerstate);
        district = (SearchableSpinner) findViewById(R.id.hv_district_spinner);
        Button btnEdit = (Button) findViewById(R.id.btnEdit);
        Button btnLocation = (Button) findViewById(R.id.btnLocation);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        consulteditloc_head_id.setTypeface(Font_Bold);
        location.setTypeface(Font_Regular);
        contact.setTypeface(Font_Regular);
        address.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        btnEdit.setTypeface(Font_Regular, Typeface.BOLD);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);

        // getString returns null for any absent key. When the Bundle itself is missing, every
        // bundle field stays null and latitude and longitude keep their empty strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundlelocation = extras.getString("location");
            bundlephone = extras.getString("phone");
            bundleaddress = extras.getString("address");
            bundlecountry_id = extras.getString("country_id");
            bundlestate_id = extras.getString("state_id");
            bundledistrict_id = extras.getString("district_id");
            bundlecity = extras.getString("city");
            bundlepincode= extras.getString("pincode");
            bundlelat = extras.getString("lat");
            bundlelng = extras.getString("lng");
            bundleid = extras.getString("id");
            // The working coordinates start from the stored ones, so saving without picking a new
            // position sends the old coordinates.
            latitude = bundlelat;
            longitude = bundlelng;
        }

        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        spinnercountry= (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.hv_district_spinner);

        location.setText(bundlelocation);
        contact.setText(bundlephone);
        address.setText(bundleaddress);
        city.setText(bundlecity);
        pincode.setText(bundlepincode);

        // Starts the country, state and district chain; every spinner is filled by network
        // responses, not here.
        getCountry();

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ask acts only when the view is btnLocation, so the button's own view is passed.
                ask(view);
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

        // Any country selection stores its id and reloads the states for it, including the one
        // made by code after the country list arrives.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes CountryId_List because the adapter was built from
                // CountryName_List in the same order.
                Countryid = CountryId_List.get(position);
                GetStateData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A state selection stores its id and reloads districts. For example, picking the third
        // state sets Stateid to StateId_List.get(2) and requests URL_DISTRICT plus that id.
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

                Stateid = StateId_List.get(position);
                GetDistrictData();
                Log.d(TAG,"State : "+Stateid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A district selection only records the id; nothing depends on it until save.
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Districtid = DistrictId_List.get(position);
                Log.d(TAG,"District : "+Districtid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // Clears the id when the spinner reports no selection, so a save then sends an
                // empty district.
                Districtid = "";
            }
        });

        // Checks run in a fixed order and stop at the first failure, each with its own toast.
        // Contact only needs to be exactly 10 characters after trimming, so 9 or 11 characters
        // fail. Save also stops if either coordinate is empty.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String locationtxt = location.getText().toString().trim();
                final String contacttxt = contact.getText().toString().trim();
                final String addresstxt = address.getText().toString().trim();
                final String citytxt = city.getText().toString().trim();
                final String pincodetxt = pincode.getText().toString().trim();

                if (locationtxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide location details", Toast.LENGTH_SHORT).show();
                } else if (contacttxt.length() !=10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper contact number", Toast.LENGTH_SHORT).show();
                } else if (addresstxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide address", Toast.LENGTH_SHORT).show();
                }else if (citytxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide city", Toast.LENGTH_SHORT).show();
                }else if (pincodetxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide pin-code", Toast.LENGTH_SHORT).show();
                } else if (latitude.equals("") || longitude.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please mark your location", Toast.LENGTH_SHORT).show();
                }

                else if(locationtxt.equals(bundlelocation) && contacttxt.equals(bundlephone) && addresstxt.equals(bundleaddress) &&
                        citytxt.equals(bundlecity) && pincodetxt.equals(bundlepincode) &&
                        TextUtils.equals(Countryid, bundlecountry_id) && TextUtils.equals(Stateid, bundlestate_id) && TextUtils.equals(Districtid, bundledistrict_id) &&
                        !is_location_change && latitude.equals(bundlelat) && longitude.equals(bundlelng) ){
                    // Reached only when every trimmed field equals its extra, all three ids match,
                    // is_location_change is false and both coordinates equal the stored ones; no
                    // request is sent.
                    Toast.makeText(getApplicationContext(), "Please Update atleast one field!!", Toast.LENGTH_LONG).show();
                }else {
                    // The update is sent only when Utils reports a network; otherwise the form
                    // stays as typed.
                    if (Utils.isNetworkAvailable(EditDoctorLocation.this)) {
                        UpdateConsultLocation(locationtxt, contacttxt, Countryid, Stateid, Districtid,citytxt,
                                pincodetxt, addresstxt, latitude,longitude);
                    }else{
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the body, shows the loading overlay and queues a POST to URL_UPDATE_CONSULT_LOCATION
     * plus bundleid; the listeners below handle the outcome.
     */
    private void UpdateConsultLocation(String location, String contact, String countryid, String stateid,
                                       String districtid, String citytxt, String pincodetxt, String address, String lat, String lng) {

        // The body shape is {"doctor_location": {location, contact_number, country, state,
        // district, city, pincode, address, longitude, latitude}}. A JSONException is only
        // printed, so the request still goes out with whatever keys were added.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("location", location);
            deviceJObject.put("contact_number", contact);
            deviceJObject.put("country", countryid);
            deviceJObject.put("state", stateid);
            deviceJObject.put("district", districtid);
            deviceJObject.put("city", citytxt);
            deviceJObject.put("pincode", pincodetxt);
            deviceJObject.put("address", address);
            deviceJObject.put("longitude", lng);
            deviceJObject.put("latitude", lat);
            returnedJObject.put("doctor_location", deviceJObject);
            Log.e("object","object"+returnedJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The token is copied into the shared Config before queueing, because getHeaders reads
        // Config.ACCESS_TOKEN when Volley builds the headers.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // Kept in the field rather than a local so that both listeners can hand this same request
        // to AccessToken.GetAccessToken.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_UPDATE_CONSULT_LOCATION + bundleid, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Consult Update Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // A missing status makes getString throw, and the exception is only
                            // printed, so no branch runs. The "error" key branch is therefore
                            // reached only when status exists with a value other than "success" or
                            // "error".
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "Updated Successfully!", Toast.LENGTH_LONG).show();
                                finish();
                            } else if (status.equals("error")) {
                                JSONObject data = jObj.getJSONObject("data");
                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    // For "invalid_grant", the failed request and its queue tag
                                    // are passed to AccessToken.GetAccessToken instead of showing
                                    // a message.
                                    AccessToken.GetAccessToken(EditDoctorLocation.this, jsonObjReq, null, null, "req_consult_loc_update");
                                } else {
                                    Toast.makeText(EditDoctorLocation.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(EditDoctorLocation.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Edit Consult Location Error: " + error.getMessage());
                // A Volley AuthFailureError takes the same AccessToken path as an invalid_grant
                // body; any other failure shows a generic toast. The overlay is hidden in both
                // cases.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(EditDoctorLocation.this, jsonObjReq, null, null, "req_consult_loc_update");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json; charset=utf-8");
                // Authorization is "Bearer " plus the token value read at the moment Volley asks
                // for headers.
                headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, at most 1 retry and a
        // backoff multiplier of 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_consult_loc_update");
    }

    /**
     * Loads the country list. CountryId_List and CountryName_List are appended to and never
     * cleared, so they rely on this running only from onCreate.
     */
    private void getCountry() {

        // Tag used to cancel the request
        String tag_string_req = "req_country_facilties";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY_FACILITIES, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Country Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject firstjson = new JSONObject(response.toString());
                            // A response without a "country" array throws here. The exception is
                            // printed, the lists stay as they were, and an empty list then clears
                            // the spinner.
                            JSONArray mainData = firstjson.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);
                                // Country ids arrive as numbers and are stored as text (91 becomes
                                // "91"), so indexOf can match the string id from the extras.
                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An empty list clears the adapter instead of binding an empty one.
                        if (CountryName_List.size() != 0) {
                            spinnercountry.setAdapter(new ArrayAdapter<String>(EditDoctorLocation.this,android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        } else {
                            spinnercountry.setAdapter(null);
                        }

                        try {
                            // indexOf gives -1 when the extras id is absent or null, and that
                            // value goes to setSelection as is. Selecting an entry fires the
                            // country listener, which loads the states.
                            int current_index = CountryId_List.indexOf(bundlecountry_id);
                            spinnercountry.setSelection(current_index);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Fetches the states of Countryid and replaces both state lists on each response.
     */
    private void GetStateData() {

        // Tag used to cancel the request
        String tag_string_req = "req_state";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + Countryid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "State Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Cleared first so that a second country's states do not append to the
                        // first's and break index alignment with the spinner.
                        StateId_List.clear();
                        StateName_List.clear();
                        try {
                            JSONObject firstjson = new JSONObject(response.toString());
                            JSONArray mainData = firstjson.getJSONArray("state");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);
                                StateName_List.add(json.getString("name"));
                                // State ids are read with getString, so a numeric id becomes its
                                // text form and compares correctly with the string id from the
                                // extras.
                                StateId_List.add(json.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (StateName_List.size() != 0) {
                            spinnerstate.setAdapter(new ArrayAdapter<String>(EditDoctorLocation.this,android.R.layout.simple_spinner_dropdown_item, StateName_List));
                        } else {
                            // With no states, both lower spinners are emptied and their ids set to
                            // "", so a save sends an empty state and district.
                            spinnerstate.setAdapter(null);
                            spinnerdistrict.setAdapter(null);
                            Stateid = "";
                            Districtid = "";
                        }

                        try {

                            // Only the first response preselects the state from the extras.
                            // is_first is then cleared, so later country changes leave the spinner
                            // at the adapter's default position.
                            if(is_first) {
                                int current_index = StateId_List.indexOf(bundlestate_id);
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
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Follows the same pattern as GetStateData, but for the districts of Stateid; the first
     * response preselects the extras district through is_districtfirst.
     */
    private void GetDistrictData() {

        // Tag used to cancel the request
        String tag_string_req = "req_district";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "District Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Cleared for the same index-alignment reason as the state lists.
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try {
                            JSONObject firstjson = new JSONObject(response.toString());
                            JSONArray mainData = firstjson.getJSONArray("district");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);
                                DistrictName_List.add(json.getString("name"));
                                DistrictId_List.add(json.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Unlike the state case, an empty result here does not reset Districtid.
                        if (DistrictName_List.size() != 0) {
                            spinnerdistrict.setAdapter(new ArrayAdapter<String>(EditDoctorLocation.this,android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        } else {
                            spinnerdistrict.setAdapter(null);
                        }

                        try {

                            if(is_districtfirst) {
                                int current_index = DistrictId_List.indexOf(bundledistrict_id);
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
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Handles the location picker's result; other request codes fall through the switch untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_LOCC:
                if (resultCode == RESULT_OK) {

                    // On success, the picker's "lat" and "long" extras replace the working
                    // coordinates that the save check compares.
                    Bundle bundle = data.getExtras();
                    latitude = bundle.getString("lat");
                    longitude = bundle.getString("long");

                } else {

                    // A cancelled pick keeps any earlier coordinates; the toast shows only when
                    // both are still empty.
                    if (latitude.length() == 0 && longitude.length() == 0)
                        Toast.makeText(getApplicationContext(), "Location Not Set", (Toast.LENGTH_SHORT)).show();
                }
                break;
        }
    }

    /**
     * Dispatches by view id; only btnLocation has a case, so other views do nothing.
     */
    public void ask(View v){

        switch (v.getId()){

            case R.id.btnLocation :
                askForPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,LOCATION);
                break;

        }
    }

    /**
     * If the permission is missing it is requested, and the flow continues in
     * onRequestPermissionsResult. If it is already held, the picker opens at once.
     */
    private  void askForPermission(String permission, Integer requestcode) {

        if (ContextCompat.checkSelfPermission(this,permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, so the rationale result does not change
            // behaviour.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {

                ActivityCompat.requestPermissions(this,new String[]{permission},requestcode);

            } else {

                ActivityCompat.requestPermissions(this,new String[]{permission},requestcode);

            }
        } else {
            // Stored coordinates are passed to the picker only when both are non-null and
            // non-empty; otherwise it opens with no extras. This path does not set
            // is_location_change.
            if(bundlelat != null && bundlelng != null && !bundlelat.equals("") && !bundlelng.equals("")) {
                Intent intent = new Intent(this, SearchLocationActivity.class);
                intent.putExtra("lat", bundlelat);
                intent.putExtra("long", bundlelng);
                Log.e("latitude", "longitude---" + bundlelat + bundlelng);
                startActivityForResult(intent, REQUEST_LOCC);
            }
            else {
                Intent intent = new Intent(this, SearchLocationActivity.class);
                startActivityForResult(intent, REQUEST_LOCC);
            }
        }
    }

    /**
     * Decides by checking the current state of the first permission rather than grantResults; an
     * empty permissions array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this,permissions[0])
                ==PackageManager.PERMISSION_GRANTED) {

            switch (requestCode){

                // LOCATION request code
                case 1:

                    // Unlike askForPermission, this path drops the stored coordinates when either
                    // one is the text "null", not when it is empty.
                    if(bundlelat != null && bundlelng != null && !bundlelat.equals("null") && !bundlelng.equals("null")){
                    Intent intent = new Intent(this, SearchLocationActivity.class);
                    intent.putExtra("lat", bundlelat);
                    intent.putExtra("long", bundlelng);
                    Log.e("latitude", "longitude---" + bundlelat + bundlelng);
                    startActivityForResult(intent, REQUEST_LOCC);
                    } else {
                        Intent intent = new Intent(this, SearchLocationActivity.class);
                        startActivityForResult(intent, REQUEST_LOCC);
                    }
                    // Marks the position as changed as soon as the picker is opened, before any
                    // result arrives.
                    is_location_change=true;
                    break;
            }

            // The granted toast shows after the switch, whatever the request code.
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back, whether from the system or from the back_rl_id view, closes the screen without saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
