/*
 * Binds the provider form views of its host activity and holds the form's state: selected master
 * ids, location, and saved values to preselect. Choosing a country loads its states, and choosing
 * a state loads its districts, each through get(), which shows the loading overlay until a
 * response arrives. The host must call the constructor after setContentView and call loadMasters.
 * It must also route the LOCATION permission result to openLocationPicker and the REQUEST_LOC
 * activity result to setLocation. Before sending, check() gives the first problem, and fields() or
 * json() build the request body from the same values.
 */
package in.healthapp.hospital;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MultiSelectionSpinner;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.lab.SearchLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The provider's record as a form, shared by HealthCareRegister_Activity and
 * HospitalEditProfile_Activity (layout views hosp_*): the text fields with up to three more
 * mobiles and land phones, the masters (country/state/district, facilities, provider type), the
 * opening hours and the location picked on lab.SearchLocationActivity.
 */
class ProviderForm {
    /**
     * Request code that the host activity's onActivityResult must match to receive the picked
     * location.
     */
    static final int REQUEST_LOC = 22;
    /**
     * Permission request code used by askLocation; the host sees it in onRequestPermissionsResult.
     */
    static final int LOCATION = 1;

    final AppCompatActivity activity;
    final RelativeLayout loading_Rl;
    final EditText name, mobile, land, email, address1, address2, website, description;
    /**
     * Three optional entries each, where index i becomes optional_mobile[i] and
     * optional_land_phone[i] in fields().
     */
    final EditText[] mobiles = new EditText[3], lands = new EditText[3];
    final TextView openTime, closeTime, location_tv;
    final SearchableSpinner spinnertype, spinnercountry, spinnerstate, spinnerdistrict;
    final MultiSelectionSpinner spinnerfacility;

    /**
     * Parallel lists: the name at position i is what the spinner shows and the id at i is what is
     * sent. fill() clears and refills both together so positions stay paired.
     */
    final ArrayList<String> CountryId_List = new ArrayList<>(), CountryName_List = new ArrayList<>();
    final ArrayList<String> StateId_List = new ArrayList<>(), StateName_List = new ArrayList<>();
    final ArrayList<String> DistrictId_List = new ArrayList<>(), DistrictName_List = new ArrayList<>();
    final ArrayList<String> FacilityId_List = new ArrayList<>(), FacilityName_List = new ArrayList<>();
    final ArrayList<String> TypeId_List = new ArrayList<>(), TypeName_List = new ArrayList<>();
    /**
     * An empty string means nothing is chosen, and check() reports that field.
     */
    String Countryid = "", Stateid = "", Districtid = "", Typeid = "";
    /**
     * Set only through setLocation; both must be non-empty for check() to pass and for
     * openLocationPicker to pass a starting point.
     */
    String latitude = "", longitude = "";
    /** Saved values to select once the lists arrive (edit screen); facilities by name. */
    String presetCountry = "", presetState = "", presetDistrict = "", presetType = "";
    /**
     * Matched by name, not id, against FacilityName_List when the facility list arrives.
     */
    List<String> presetFacilities = new ArrayList<>();

    /**
     * Every view id looked up here must exist in the host's current layout; the host passes in the
     * overlay that get() shows and hides.
     */
    ProviderForm(AppCompatActivity a, RelativeLayout loading) {
        activity = a;
        loading_Rl = loading;
        name = (EditText) a.findViewById(R.id.hosp_name_et);
        mobile = (EditText) a.findViewById(R.id.hosp_mobile_et);
        mobiles[0] = (EditText) a.findViewById(R.id.hosp_mobile1_et);
        mobiles[1] = (EditText) a.findViewById(R.id.hosp_mobile2_et);
        mobiles[2] = (EditText) a.findViewById(R.id.hosp_mobile3_et);
        land = (EditText) a.findViewById(R.id.hosp_land_et);
        lands[0] = (EditText) a.findViewById(R.id.hosp_land1_et);
        lands[1] = (EditText) a.findViewById(R.id.hosp_land2_et);
        lands[2] = (EditText) a.findViewById(R.id.hosp_land3_et);
        email = (EditText) a.findViewById(R.id.hosp_email_et);
        address1 = (EditText) a.findViewById(R.id.hosp_address1_et);
        address2 = (EditText) a.findViewById(R.id.hosp_address2_et);
        website = (EditText) a.findViewById(R.id.hosp_website_et);
        description = (EditText) a.findViewById(R.id.hosp_description_et);
        openTime = (TextView) a.findViewById(R.id.hosp_open_tv);
        closeTime = (TextView) a.findViewById(R.id.hosp_close_tv);
        location_tv = (TextView) a.findViewById(R.id.hosp_location_tv);
        spinnertype = (SearchableSpinner) a.findViewById(R.id.hosp_type_spinner);
        spinnercountry = (SearchableSpinner) a.findViewById(R.id.hosp_country_spinner);
        spinnerstate = (SearchableSpinner) a.findViewById(R.id.hosp_state_spinner);
        spinnerdistrict = (SearchableSpinner) a.findViewById(R.id.hosp_district_spinner);
        spinnerfacility = (MultiSelectionSpinner) a.findViewById(R.id.hosp_facility_spinner);

        Typeface Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        for (TextView t : new TextView[]{name, mobile, land, email, address1, address2, website, description, openTime,
                closeTime, location_tv, mobiles[0], mobiles[1], mobiles[2], lands[0], lands[1], lands[2]}) {
            t.setTypeface(Font_Regular);
        }

        spinnertype.setTitle("Select Provider Type");
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        spinnerfacility.setTitle("Select Facilities");

        spinnertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes TypeId_List because the type adapter is built from
                // TypeName_List in the same order.
                Typeid = TypeId_List.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each country choice starts a new state load; that response clears the state and
                // district ids and the district list.
                Countryid = CountryId_List.get(position);
                GetStateData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A state choice loads its districts; the district id stays empty until one is
                // selected.
                Stateid = StateId_List.get(position);
                GetDistrictData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Districtid = DistrictId_List.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection clears the district so check() asks for it again.
                Districtid = "";
            }
        });

        openTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opening time starts at the configured default hour and has no lower bound.
                pickTime(openTime, Config.DEFAULT_OPENTIME, null);
            }
        });
        closeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The closing picker gets the current opening text as its lower bound.
                pickTime(closeTime, Config.DEFAULT_CLOSETIME, openTime.getText().toString());
            }
        });
        a.findViewById(R.id.hosp_location_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askLocation();
            }
        });
    }

    /** Time text "H:mm"; the closing time must come after the opening time when one is set. */
    private void pickTime(final TextView target, int hour, String after) {
        // Text is hour unpadded and minute padded to two digits: 9 and 5 give "9:05", and 14 and
        // 30 give "14:30". Setting the opening time clears the closing time, so a closing time is
        // always picked after the current opening time.
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                target.setText(hourOfDay + (minute < 10 ? ":0" : ":") + minute);
                if (target == openTime) {
                    closeTime.setText("");
                }
            }
        }, hour, 0, new PrefManager_Token(activity).getHourStatus());
        // The minimum is one minute after the opening time. "9:59" gives 10:00, and "23:59" gives
        // hour 24, so no minimum is set. Empty text has no ':' and sets no minimum.
        if (after != null && after.contains(":")) {
            StringTokenizer tokens = new StringTokenizer(after, ":");
            int minHour = Integer.parseInt(tokens.nextToken()), minMinute = Integer.parseInt(tokens.nextToken()) + 1;
            if (minMinute == 60) {
                minHour++;
                minMinute = 0;
            }
            if (minHour < 24) tpd.setMinTime(minHour, minMinute, 0);
        }
        tpd.show(activity.getFragmentManager(), "Timepickerdialog");
    }

    void askLocation() {
        // Without the permission only the request is made; the picker opens later, when the host
        // calls openLocationPicker after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
        } else {
            openLocationPicker();
        }
    }

    void openLocationPicker() {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        // A previously chosen point is passed as "lat"/"long" so the picker starts there; on the
        // first pick no extras are sent.
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
            intent.putExtra("lat", latitude);
            intent.putExtra("long", longitude);
        }
        activity.startActivityForResult(intent, REQUEST_LOC);
    }

    /** The picker's answer: extras `lat`, `long`. */
    void setLocation(String lat, String lng) {
        // A null value becomes empty. An empty latitude also clears the label, so check() will ask
        // for the location again.
        latitude = lat == null ? "" : lat;
        longitude = lng == null ? "" : lng;
        location_tv.setText(latitude.isEmpty() ? "" : "Location: " + latitude + ", " + longitude);
    }

    private static Map<String, String> acceptHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * Shows the overlay and queues a GET with only an Accept header. The error path hides the
     * overlay and toasts, but the success listener must hide it itself, which every caller does
     * first.
     */
    private void get(String url, String tag, Response.Listener<JSONObject> listener) {
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(activity, "Could not load the lists, please check the network and try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return acceptHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req, tag);
    }

    /** Countries and facilities, then the provider types. */
    void loadMasters() {
        get(AppAPIUrl.URL_COUNTRY_FACILITIES_PROVIDERS, "req_hosp_masters", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The two master requests run at the same time, so whichever answers first hides
                // the overlay while the other may still be loading.
                loading_Rl.setVisibility(View.GONE);
                // Facilities are preselected by name. For example, names [A, B, C] with saved [C,
                // A] give indices [0, 2].
                fill(response.optJSONArray("facilities"), FacilityId_List, FacilityName_List);
                spinnerfacility.setItems(FacilityName_List);
                List<Integer> picked = new ArrayList<>();
                for (int i = 0; i < FacilityName_List.size(); i++) {
                    if (presetFacilities.contains(FacilityName_List.get(i))) picked.add(i);
                }
                int[] indices = new int[picked.size()];
                for (int i = 0; i < indices.length; i++) indices[i] = picked.get(i);
                spinnerfacility.setSelection(indices);
                // Countries are set last. The spinner's selection callback then sets Countryid and
                // starts the state load for the selected country.
                setList(spinnercountry, response.optJSONArray("country"), CountryId_List, CountryName_List, presetCountry);
            }
        });
        get(AppAPIUrl.URL_ALL_PROVIDERTYPES, "req_hosp_types", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                setList(spinnertype, response.optJSONArray("data"), TypeId_List, TypeName_List, presetType);
            }
        });
    }

    private void GetStateData() {
        get(AppAPIUrl.URL_STATE + Countryid, "req_hosp_state", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                // A new state list invalidates the previous state and district. The district
                // spinner is emptied until a state selection loads districts again.
                Stateid = "";
                Districtid = "";
                spinnerdistrict.setAdapter(null);
                setList(spinnerstate, response.optJSONArray("state"), StateId_List, StateName_List, presetState);
            }
        });
    }

    private void GetDistrictData() {
        get(AppAPIUrl.URL_DISTRICT + Stateid, "req_hosp_district", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                Districtid = "";
                // Districtid is reset before the list is set; it gets its value again only through
                // the district spinner's selection callback.
                setList(spinnerdistrict, response.optJSONArray("district"), DistrictId_List, DistrictName_List, presetDistrict);
            }
        });
    }

    /**
     * A missing array leaves both lists empty. A missing "id" or "name" in a row becomes an empty
     * string.
     */
    private static void fill(JSONArray rows, List<String> ids, List<String> names) {
        ids.clear();
        names.clear();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            ids.add(row.optString("id"));
            names.add(row.optString("name"));
        }
    }

    /** Fills a spinner and selects the saved id when it is in the list (else the first entry). */
    private void setList(SearchableSpinner spinner, JSONArray rows, List<String> ids, List<String> names, String preset) {
        // An empty list removes the adapter, and the id kept for that spinner is not changed here.
        fill(rows, ids, names);
        if (names.isEmpty()) {
            spinner.setAdapter(null);
            return;
        }
        spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        // Only a preset found at index 1 or later is selected, since index 0 is already the
        // default. For example, ids ["4", "7"] with preset "7" selects position 1, while preset ""
        // gives -1 and the first entry stays.
        int index = ids.indexOf(preset);
        if (index > 0) spinner.setSelection(index);
    }

    private static String text(TextView t) {
        // Surrounding spaces are trimmed, so a field holding only spaces counts as empty in
        // check() and is sent as "".
        return t.getText().toString().trim();
    }

    /** The first problem of the form as a message, or null when it can be sent. */
    String check() {
        // Checks run in a fixed order and the first failure wins. The main mobile must be exactly
        // 10 characters, extra mobiles must be blank or 10, and land phones must be blank or at
        // least 6. For example, "98765" as the main mobile returns the mobile message before email
        // is looked at.
        String mobileTxt = text(mobile), landTxt = text(land), emailTxt = text(email);
        if (text(name).length() == 0) return "Please provide name";
        if (Typeid.equals("")) return "Please select provider type";
        if (mobileTxt.length() != 10) return "Please provide proper mobile number";
        for (EditText e : mobiles) {
            if (text(e).length() > 0 && text(e).length() != 10) return "Please provide proper mobile number";
        }
        if (landTxt.length() > 0 && landTxt.length() < 6) return "Please provide valid Land phone number";
        for (EditText e : lands) {
            if (text(e).length() > 0 && text(e).length() < 6) return "Please provide valid Land phone number";
        }
        if (emailTxt.length() == 0) return "Please provide email";
        if (!Patterns.EMAIL_ADDRESS.matcher(emailTxt).matches()) return "Please provide proper email id";
        if (text(address1).length() == 0) return "Please provide Address1";
        if (Countryid.equals("")) return "Please select country";
        if (Stateid.equals("")) return "Please select state";
        if (Districtid.equals("")) return "Please select district";
        if (latitude.length() == 0 || longitude.length() == 0) return "Please mark the location";
        return null;
    }

    /** The fields as create-health-care-provider takes them (indexed lists as name[i]). */
    Map<String, String> fields() {
        // Every fixed key is always present, with empty strings for blank fields. Six optional
        // phone entries are always added.
        Map<String, String> p = new HashMap<>();
        p.put("name", text(name));
        p.put("email", text(email));
        p.put("mobile", text(mobile));
        p.put("land_phone", text(land));
        p.put("address_line_1", text(address1));
        p.put("address_line_2", text(address2));
        p.put("country", Countryid);
        p.put("state", Stateid);
        p.put("district", Districtid);
        p.put("provider_type", Typeid);
        p.put("website", text(website));
        p.put("description", text(description));
        p.put("start_time", text(openTime));
        p.put("close_time", text(closeTime));
        p.put("latitude", latitude);
        p.put("longitude", longitude);
        // Blank optional phones are still sent as empty values at their index.
        for (int i = 0; i < 3; i++) {
            p.put("optional_mobile[" + i + "]", text(mobiles[i]));
            p.put("optional_land_phone[" + i + "]", text(lands[i]));
        }
        // Each selected index maps to a facility id, which holds because setItems received
        // FacilityName_List in the same order as FacilityId_List.
        List<Integer> facilities = spinnerfacility.getSelectedIndices();
        for (int i = 0; i < facilities.size(); i++) {
            p.put("facilities[" + i + "]", FacilityId_List.get(facilities.get(i)));
        }
        return p;
    }

    /** The same fields as update-health-care-provider takes them: lists as {"_sl_no_[i]": value}. */
    JSONObject json() throws Exception {
        // Bracketed keys are grouped into nested objects, and the part from '[' onward is kept.
        // For example, "optional_mobile[2]" becomes key "_sl_no_[2]" inside optional_mobile.
        // HashMap order does not matter because each entry goes to a keyed slot.
        JSONObject o = new JSONObject();
        JSONObject optMobiles = new JSONObject(), optLands = new JSONObject(), facilities = new JSONObject();
        for (Map.Entry<String, String> e : fields().entrySet()) {
            String key = e.getKey();
            if (key.startsWith("optional_mobile[")) optMobiles.put("_sl_no_" + key.substring(key.indexOf('[')), e.getValue());
            else if (key.startsWith("optional_land_phone[")) optLands.put("_sl_no_" + key.substring(key.indexOf('[')), e.getValue());
            else if (key.startsWith("facilities[")) facilities.put("_sl_no_" + key.substring(key.indexOf('[')), e.getValue());
            else o.put(key, e.getValue());
        }
        // All three nested objects are always added; facilities is an empty object when none are
        // selected.
        o.put("optional_mobile", optMobiles);
        o.put("optional_land_phone", optLands);
        o.put("facilities", facilities);
        return o;
    }

    static boolean isEmpty(String s) {
        // True for null, "" and the literal text "null".
        return TextUtils.isEmpty(s) || s.equals("null");
    }
}
