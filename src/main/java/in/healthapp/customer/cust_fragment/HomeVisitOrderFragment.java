/*
 * Shows the contact and address step of a home-visit order. It fills the form from static values
 * on PatientHomeVisit_Activity, lets the user pick a visit time bounded by the lab's opening
 * hours, and loads a country, state and district cascade from the server. Each level of the
 * cascade is fetched with a Volley GET, parsed into parallel name and id lists, and bound to a
 * SearchableSpinner. Picking an item writes the matching id back to PatientHomeVisit_Activity and,
 * for country and state, fetches the next level. The past-time check depends on
 * HomeVisitProfileFragment.selectedhomevisitdate having been set by that fragment's date picker in
 * the same unpadded year-month-day form.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.lab.lab_adapter.LabListAdapter;
import in.healthapp.lab.lab_adapter.SearchLabAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVisitOrderFragment extends Fragment {

    /**
     * Log tag used for the raw server responses and the Volley error messages.
     */
    private static final String TAG = HomeVisitOrderFragment.class.getSimpleName();
    /**
     * Parallel lists: index i of a name list is the entry shown at spinner position i, and the
     * same index in the matching id list holds its id, so entries are appended in pairs.
     */
    private ArrayList<String> CountryName_List,CountryId_List,StateName_List,StateId_List,DistrictName_List,DistrictId_List;
    SearchableSpinner country,state,district;
    Typeface Font_Regular,Font_Bold;
    /**
     * Supplies the flag passed as the third argument of each time picker, which that library uses
     * as its 24-hour-mode switch.
     */
    PrefManager_Token prefM_token;
    /**
     * tvTime holds the chosen visit time as text; timehint is made visible when a time is set and
     * hidden whenever the field is cleared.
     */
    TextView tvTime,timehint;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hv_order_fragment, container, false);
        prefM_token = new PrefManager_Token(getActivity());

        // Fonts are loaded from assets whose names come from string resources, then applied to
        // each field below.
        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));

        TextInputEditText tvMail = (TextInputEditText) view.findViewById(R.id.hv_email_tv);
        TextInputEditText tvMobile = (TextInputEditText) view.findViewById(R.id.hv_mobile_tv);
        TextInputEditText txtAddr = (TextInputEditText) view.findViewById(R.id.hv_addr_etv);
        TextInputEditText txtPin = (TextInputEditText) view.findViewById(R.id.hv_pincode_etv);
        TextInputEditText txtCity = (TextInputEditText) view.findViewById(R.id.hv_city_etv);
        TextInputEditText txtArea = (TextInputEditText) view.findViewById(R.id.hv_area_etv);
        tvTime = (TextView) view.findViewById(R.id.hv_time_tv);
        timehint=(TextView)view.findViewById(R.id.timehint);
        // Prefill each field from the static values held on PatientHomeVisit_Activity.
        tvMail.setText(PatientHomeVisit_Activity.haId);
        tvMobile.setText(PatientHomeVisit_Activity.mobileNum);
        txtPin.setText(PatientHomeVisit_Activity.pinCode);
        txtAddr.setText(PatientHomeVisit_Activity.addr);
        txtCity.setText(PatientHomeVisit_Activity.cityName);
        txtArea.setText(PatientHomeVisit_Activity.areaName);
        tvTime.setText(PatientHomeVisit_Activity.visitOnTime);

        tvMail.setTypeface(Font_Regular);
        tvMobile.setTypeface(Font_Regular);
        txtPin.setTypeface(Font_Regular);
        txtAddr.setTypeface(Font_Regular);
        txtCity.setTypeface(Font_Regular);
        txtArea.setTypeface(Font_Regular);
        tvTime.setTypeface(Font_Regular);
        timehint.setTypeface(Font_Regular);
        // Reset the location ids each time the view is built, so an id from an earlier selection
        // does not outlive the freshly loaded spinners; only the spinner listeners below set them
        // again.
        PatientHomeVisit_Activity.countryId = "";
        PatientHomeVisit_Activity.stateId = "";
        PatientHomeVisit_Activity.districtId = "";
        // Setting the raw input type keeps the field's text handling but brings up the phone
        // keypad for the pin code.
        txtPin.setRawInputType(InputType.TYPE_CLASS_PHONE);

        country = (SearchableSpinner) view.findViewById(R.id.hv_country_spinner);
        state = (SearchableSpinner) view.findViewById(R.id.hv_state_spinner);
        district = (SearchableSpinner) view.findViewById(R.id.hv_district_spinner);

        country.setTitle("Choose country");
        state.setTitle("Choose state");
        district.setTitle("Choose district");

        // Created empty before any request is queued, because the response callbacks append to
        // these lists directly.
        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();
        // Opens a time picker bounded by the lab's opening hours; when the visit date is today it
        // also rejects a time earlier than now.
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unpadded yyyy-M-d pattern matches how HomeVisitProfileFragment builds
                // selectedhomevisitdate (month plus one, no leading zeros), so a plain equals
                // decides whether the visit is today; HH:mm gives a zero-padded current time for
                // the check in the listener.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                String todayAsString = dateFormat.format(today);
                // Splitting on whitespace puts the date part at index 0 and the HH:mm part at
                // index 1.
                String[] splited = todayAsString.split("\\s+");
                final String todaydate=splited[0];
                final String currenttime=splited[1];
                // If no date has been picked yet, selectedhomevisitdate is null, equals returns
                // false and the branch without the past-time check is taken.
                if (todaydate.equals(HomeVisitProfileFragment.selectedhomevisitdate)) {

                    Integer strthr = 0,strtmin = 0,endhr = 0,endmin = 0;
                    // Opening hours come from SearchLabAdapter first and from LabListAdapter only
                    // when the first has none; each is read as hours:minutes, so 09:30 gives
                    // strthr 9 and strtmin 30. With neither set, all four bounds stay 0.
                    if(SearchLabAdapter.labStartTime.length()>0 && SearchLabAdapter.labCloseTime.length()>0) {
                        String[] min = SearchLabAdapter.labStartTime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = SearchLabAdapter.labCloseTime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    }else if(LabListAdapter.labStartTime.length()>0 && LabListAdapter.labCloseTime.length()>0){
                        String[] min = LabListAdapter.labStartTime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = LabListAdapter.labCloseTime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    }


                    // Clear the old time and its hint before showing the dialog, so cancelling it
                    // leaves the field empty rather than showing a stale value.
                    tvTime.setText("");
                    timehint.setVisibility(View.INVISIBLE);
                    Calendar now = Calendar.getInstance();
                    // The dialog starts at the current hour and minute.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    // Zero-pad both parts to a fixed HH:mm form, e.g. 9 and 5 give
                                    // 09:05, which the string comparison below depends on.
                                    if (hourOfDay < 10 && minute < 10) {
                                        tvTime.setText("0" + hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    } else if (hourOfDay < 10) {
                                        tvTime.setText("0" + hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    } else if (minute < 10) {
                                        tvTime.setText(hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        tvTime.setText(hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }

                                    // Both strings are fixed-width HH:mm, so string order equals
                                    // time order: with now at 14:30 and a choice of 09:15, the
                                    // comparison is positive, the choice is cleared and a toast is
                                    // shown; a time equal to now is accepted.
                                    String checkselectedtime=tvTime.getText().toString().trim();
                                    if (currenttime.compareTo(checkselectedtime) > 0) {
                                        tvTime.setText("");
                                        timehint.setVisibility(View.INVISIBLE);
                                        Toast.makeText(getActivity(), "Sorry Time is Passed", Toast.LENGTH_SHORT).show();
                                    }else {
                                        timehint.setVisibility(View.VISIBLE);
                                    }

                                }
                            },
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            prefM_token.getHourStatus()
                    );
                    // The bounds restrict the selectable range in the dialog; any exception from
                    // setting them is only printed, and the dialog is still shown with whatever
                    // limits were applied.
                    try {
                        timePickerDialog.setMinTime(strthr,strtmin, 0);
                        timePickerDialog.setMaxTime(endhr, endmin, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");

                }
                else {

                    // Same opening-hour lookup as the branch for today.
                    Integer strthr = 0,strtmin = 0,endhr = 0,endmin = 0;
                    if(SearchLabAdapter.labStartTime.length()>0 && SearchLabAdapter.labCloseTime.length()>0) {
                        String[] min = SearchLabAdapter.labStartTime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = SearchLabAdapter.labCloseTime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    }else if(LabListAdapter.labStartTime.length()>0 && LabListAdapter.labCloseTime.length()>0){
                        String[] min = LabListAdapter.labStartTime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = LabListAdapter.labCloseTime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    }

                    tvTime.setText("");
                    timehint.setVisibility(View.INVISIBLE);
                    Calendar now = Calendar.getInstance();
                    // For a date other than today no past-time check is done, so the listener only
                    // formats the choice.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    // Only the minute is padded here: 9 and 5 give 9:05, while 14
                                    // and 5 give 14:05.
                                    if (minute < 10) {
                                        tvTime.setText(hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        tvTime.setText(hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }


                                }
                            },
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            prefM_token.getHourStatus()

                    );
                    try {
                        timePickerDialog.setMinTime(strthr,strtmin, 0);
                        timePickerDialog.setMaxTime(endhr, endmin, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");

                }
            }
        });



        // Country selection: the spinner position indexes CountryId_List, the id is stored on the
        // activity and the states for it are requested.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // GetStateData builds its URL from this static id, so it must be stored before the
                // call.
                PatientHomeVisit_Activity.countryId = CountryId_List.get(position);
                GetStateData();

                Log.e("","country spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same pattern one level down: store the state id, then request its districts.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set before GetDistrictData, which both builds its URL from stateId and captures
                // it to discard late responses.
                PatientHomeVisit_Activity.stateId = StateId_List.get(position);
                GetDistrictData();

                Log.e("","state spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Last level of the cascade: only the id is stored and nothing further is fetched.
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    PatientHomeVisit_Activity.districtId = DistrictId_List.get(position);
                    Log.e("","district spinner click");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        // Started after all listeners are attached, so they are in place before any country data
        // arrives.
        getCountryData();
        return view;
    }

    /********************************************fetching country details from server************************************************/
    private void getCountryData()
    {
        // Loads the countries for this view; the lists are not cleared here because onCreateView
        // creates new ones just before calling this.
        String tag_string_req = "req_country";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "Country Response: " + response.toString());
                        // Callbacks can arrive after the fragment has left its activity;
                        // getActivity() is then null and no adapter could be built, so the
                        // response is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        try
                        {
                            // Expects an object holding a country array of id and name pairs; the
                            // numeric id is stored in its string form.
                            JSONArray mainData = new JSONObject(response.toString()).getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++)
                            {
                                JSONObject json = mainData.getJSONObject(i);
                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));
                            }
                        }
                        catch (Exception e)
                        {
                            // On a parse error the loop stops, and the entries read before it stay
                            // in the lists.
                            e.printStackTrace();
                        }
                        // An empty result unbinds the spinner instead of showing an empty list.
                        if(CountryName_List.size()!=0)
                        {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, CountryName_List);
                            country.setAdapter(adapter);
                        }
                        else
                        {
                            country.setAdapter(null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
                    }
                })
        {
            // Each request sends only an Accept header asking for JSON.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /********************************************fetching state details from server************************************************/
    private void GetStateData()
    {
        // Runs on every country selection, so the previous country's states are cleared before the
        // new ones are added.
        String tag_string_req = "req_state";

        // The country id is appended directly to URL_STATE; after the reset in onCreateView it
        // stays empty until a country is selected.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,(AppAPIUrl.URL_STATE + PatientHomeVisit_Activity.countryId),null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "State Response: " + response.toString());
                        if (getActivity() == null) {
                            return;
                        }
                        StateId_List.clear();
                        StateName_List.clear();
                        try {
                            JSONArray mainData = new JSONObject(response.toString()).getJSONArray("state");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject  obj=mainData.getJSONObject(i);
                                StateName_List.add(obj.getString("name"));
                                StateId_List.add(obj.getString("id"));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Once the states are bound, districts are requested for the current
                        // stateId, which still holds the last selected state's id, or is empty if
                        // no state has been selected since the view was built.
                        if(StateName_List.size()!=0)
                        {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, StateName_List);
                            state.setAdapter(adapter);
                            GetDistrictData();
                        }
                        else
                        {
                            // No states means no districts either, so both spinners are unbound;
                            // the stored stateId is left unchanged.
                            state.setAdapter(null);
                            district.setAdapter(null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(TAG, "State Error: " + error.getMessage());
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /********************************************fetching district details from server************************************************/
    private void GetDistrictData()
    {
        String tag_string_req = "req_district";
        // Snapshot of the state id this request is for; the response compares it with the current
        // value.
        final String requestedStateId = PatientHomeVisit_Activity.stateId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, (AppAPIUrl.URL_DISTRICT + PatientHomeVisit_Activity.stateId),null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "District Response: " + response.toString());
                        if (getActivity() == null) {
                            return;
                        }
                        // Drops a stale response: if the user picks state A, then state B before
                        // A's districts arrive, stateId is now B and A's list is ignored so it
                        // cannot overwrite B's. A null snapshot is dropped as well.
                        if (requestedStateId == null || !requestedStateId.equals(PatientHomeVisit_Activity.stateId)) {
                            return;
                        }
                        // Cleared only after the stale check, so a discarded response leaves the
                        // current districts in place.
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try {
                            JSONArray mainData = new JSONObject(response.toString()).getJSONArray("district");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject  obj=mainData.getJSONObject(i);
                                DistrictName_List.add(obj.getString("name"));
                                DistrictId_List.add(obj.getString("id"));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Bind the new districts, or unbind the spinner when the server sent none
                        // or parsing failed before the first entry.
                        if(DistrictName_List.size()!=0)
                        {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DistrictName_List);
                            district.setAdapter(adapter);
                        }
                        else
                        {
                            district.setAdapter(null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(TAG, "District Error: " + error.getMessage());
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

}
