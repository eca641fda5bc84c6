/*
 * Lets a doctor set up consultation hours for a clinic location on chosen weekdays, and list the
 * hours already set up. onCreate binds the views and wires the bottom navigation. It then fetches
 * the doctor's locations and the weekday names in parallel Volley requests, which fill two pairs
 * of index-aligned name and id lists behind the two spinners. The from and to time pickers share
 * the fields mHour, mMinute, toHour and toMinute, so each picker can check the other's choice.
 * Submit combines the selected location id, both time strings and the selected weekday ids into
 * one POST. The Cancel tab swaps in a list view filled by a separate GET. Every request sends the
 * static bearer token, and on an expired-token signal it is passed to AccessToken.GetAccessToken
 * with its queue tag.
 */
package in.healthapp.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.doctor.doc_adapter.CancelConsultLocAdapter;
import in.healthapp.helper.MultiSelectionSpinner;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two tabs share one screen: the create form in dc_create_ll and the existing-hours list in
 * dc_cancel_ll. Only one of them is visible at a time.
 */
public class DocConsultationTime_Activity extends AppCompatActivity {

    /**
     * Log tag for the list and create requests; the location and weekday requests log with an
     * empty tag instead.
     */
    private static final String TAG = DocConsultationTime_Activity.class.getSimpleName();
    Typeface Font_Regular,Font_Bold;
    private PrefManager_Token prefM_token;

    SearchableSpinner location;
    MultiSelectionSpinner multiSelectionSpinnerWeek;
    TextView fromTime, toTime,fromhint,tohint;
    /**
     * True while the multi-select weekday spinner has at least one index selected. It is kept in
     * step by the spinner listener in onCreate, and the submit handler reads it.
     */
    boolean checkweek=false;
    LinearLayout createLl, cancelLl;
    Button btnSubmit, btnCreate, btnCancel;
    RelativeLayout loading_Rl,offline_rl,nodata_Rl,calendar_rl;
    /**
     * Static, so the view is held at class level rather than per instance; it is reassigned on
     * every onCreate and shown only while the create POST is in flight.
     */
    static public RelativeLayout loading_Trans_booking_id;

    ListView listView;
    /**
     * Hour and minute of the accepted from time. A value of -1 in both means no from time has been
     * picked yet, and the to-picker refuses to run its checks until this changes.
     */
    int mHour,mMinute;
    /**
     * Hour and minute of the accepted to time. They keep Java's default 0 until a to time is
     * accepted, but the from-picker only reads them once the to field holds text.
     */
    int toHour, toMinute;
    Calendar calendar;
    /**
     * Server id of the chosen location, kept as a string. It starts empty, may be preset from the
     * launching intent, and is replaced by the spinner listener; submit refuses an empty value.
     */
    String txtfrom,txtto,locationid="";

    /**
     * Holds the weekday id written last by the loop in createConsultTime; nothing else reads it.
     */
    String curren_week_id;

    /**
     * Two parallel pairs: locationList and locationIDList share indexes, and so do weekdayList and
     * weekdayIdList. A spinner position is turned into a server id by reading the id list at that
     * same index.
     */
    ArrayList<String> locationList, weekdayList, locationIDList, weekdayIdList;

    /**
     * jsonObjReq is assigned by both listConsultLoc and createConsultTime. locationReq and
     * weekdayReq are fields so their own error listeners can hand them to AccessToken for a retry.
     */
    JsonObjectRequest jsonObjReq,locationReq,weekdayReq;

    /**
     * Wiring runs in this order: views, navigation, first data fetch, time pickers, tab buttons,
     * spinner listeners, then submit. The pickers and listeners do not depend on the fetch
     * finishing, because the fetch only fills lists that the listeners read later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docconsultationtime_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold=Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(getApplicationContext());

        // -1 marks that no from time has been chosen yet; fromDateOnClick sets the same sentinel
        // again when it is called below.
        mHour=-1;
        mMinute=-1;

        TextView homeTv = (TextView) findViewById(R.id.home_txt);
        homeTv.setTypeface(Font_Regular);
        TextView myProfTv = (TextView) findViewById(R.id.mypof_txt);
        myProfTv.setTypeface(Font_Regular);
        TextView calTv = (TextView) findViewById(R.id.cal_txt);
        calTv.setTypeface(Font_Regular);
        TextView appoTv = (TextView) findViewById(R.id.app_txt);
        appoTv.setTypeface(Font_Regular);
        TextView reportTv=(TextView)findViewById(R.id.report_txt);
        reportTv.setTypeface(Font_Regular);

        // An optional location id from the caller. fillLocationSpinner uses it to preselect that
        // location once the location list arrives.
        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            try {
                locationid=extras.getString("locationid");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_rl_id);
        backButton.setVisibility(View.VISIBLE);
        // Back goes through onBackPressed, which this class overrides to open the calendar screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each bottom-bar row starts its screen with no transition animation and finishes this
        // activity, so these screens replace each other rather than stacking up.
        RelativeLayout home_rl= (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        RelativeLayout appointments_rl= (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl= (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl= (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The lists are created before any request is queued, because the response handlers append
        // to them.
        locationList=new ArrayList<>();
        weekdayList=new ArrayList<>();
        locationIDList=new ArrayList<>();
        weekdayIdList=new ArrayList<>();

        calendar=Calendar.getInstance();

        location=(SearchableSpinner)findViewById(R.id.spinnerlocation);
        multiSelectionSpinnerWeek=(MultiSelectionSpinner)findViewById(R.id.spinnerweekdays);
        fromTime=(TextView)findViewById(R.id.tv_fromTime);
        fromhint=(TextView)findViewById(R.id.fromhint);
        tohint=(TextView)findViewById(R.id.tohint);
        toTime=(TextView)findViewById(R.id.tv_toTime);

        createLl=(LinearLayout)findViewById(R.id.dc_create_ll);
        cancelLl=(LinearLayout)findViewById(R.id.dc_cancel_ll);

        listView=(ListView)findViewById(R.id.dc_cancel_lv);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnCreate=(Button)findViewById(R.id.dc_btnCreate);
        btnCancel=(Button)findViewById(R.id.dc_btnCancel);

        offline_rl= (RelativeLayout) findViewById(R.id.offline_rl_id);
        location.setTitle("Select Location");

        loading_Rl=(RelativeLayout)findViewById(R.id.loading_rl_id);
        loading_Trans_booking_id=(RelativeLayout)findViewById(R.id.loading_Trans_id);
        nodata_Rl=(RelativeLayout)findViewById(R.id.nodata_rl_id);

        TextView consultHead = (TextView) findViewById(R.id.consulttime_head_id);
        consultHead.setTypeface(Font_Bold);

        fromTime.setTypeface(Font_Regular);
        fromhint.setTypeface(Font_Regular);
        tohint.setTypeface(Font_Regular);
        toTime.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);

        // The Create tab starts out highlighted, which matches dc_create_ll being the form shown
        // first.
        btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);

        // Both lookups are fired at once; with no network nothing is fetched here, and the
        // spinners stay empty until the Create tab triggers another location fetch.
        if (Utils.isNetworkAvailable(DocConsultationTime_Activity.this)) {
            getLocationData();
            getWeekdays();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Attaches the picker listeners to the two time fields; no dialog opens until a field is
        // tapped.
        fromDateOnClick();
        toDateOnClick();

        // Switching back to Create refetches the locations only. The weekday list is loaded just
        // once, in onCreate.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl.setVisibility(View.VISIBLE);
                cancelLl.setVisibility(View.GONE);
                offline_rl.setVisibility(View.GONE);

                btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);
                btnCancel.setBackgroundResource(R.drawable.tab_button);

                // getLocationData appends to these lists, so they are cleared first; without this
                // a second tap would list every location twice and shift the id-to-position
                // mapping.
                locationList.clear();
                locationIDList.clear();

                if (Utils.isNetworkAvailable(DocConsultationTime_Activity.this)) {
                    getLocationData();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The existing-hours list is reloaded from the server every time this tab is opened. With
        // no network, the offline panel is shown instead.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl.setVisibility(View.GONE);
                cancelLl.setVisibility(View.VISIBLE);

                btnCreate.setBackgroundResource(R.drawable.tab_button);
                btnCancel.setBackgroundResource(R.drawable.tab_button_clicked);

                if (Utils.isNetworkAvailable(DocConsultationTime_Activity.this)) {

                    offline_rl.setVisibility(View.GONE);
                    listConsultLoc();

                } else {
                    offline_rl.setVisibility(View.VISIBLE);
                }

            }
        });

        multiSelectionSpinnerWeek.setTitle("Select WeekDays");
        // Only the indices callback matters: it keeps checkweek in step with the selection. The
        // string callback is unused, because createConsultTime reads the selected indices straight
        // from the spinner.
        multiSelectionSpinnerWeek.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
            @Override
            public void selectedIndices(List<Integer> indices) {
                Log.e("indices","indices"+indices);
                if (indices.size()>0){
                    checkweek=true;
                }else {
                    checkweek=false;
                }
            }

            @Override
            public void selectedStrings(List<String> strings) {

            }
        });

        // The position refers to both locationList, which backs the adapter, and locationIDList.
        // This works only while the two lists stay the same length and order.
        location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, with ids ["4","9"] behind names ["Clinic A","Clinic B"], position 1
                // gives locationid "9".
                locationid=locationIDList.get(position);
                Log.d(TAG, "location : " + locationid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the id here means a lost selection fails the empty-id check on submit.
                locationid="";
            }
        });

        // Checks run in this order: network, a spinner position plus at least one weekday, a
        // non-empty location id, from text, to text, then network again before posting. Each
        // failure shows its own toast and stops there.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(DocConsultationTime_Activity.this)) {

                    // A position of 0 or more only shows the spinner has an adapter position; the
                    // empty-id check below is what confirms a real id was stored.
                    if (location.getSelectedItemPosition()>=0 && checkweek) {

                        txtfrom=fromTime.getText().toString().trim();
                        txtto=toTime.getText().toString().trim();

                        // The time strings are read as displayed, for example "9:05". The pickers
                        // have already enforced that from comes before to, so only emptiness is
                        // checked here.
                        if (!locationid.isEmpty() && !locationid.equals("")) {

                            if(txtfrom.length()==0){
                                Toast.makeText(getApplicationContext(), "Please provide from time", Toast.LENGTH_SHORT).show();
                            }else if(txtto.length()==0){
                                Toast.makeText(getApplicationContext(), "Please provide to time", Toast.LENGTH_SHORT).show();
                            }else if (checkweek==false){
                                Toast.makeText(getApplicationContext(), "Please provide Weekday details", Toast.LENGTH_SHORT).show();
                            } else {

                                // Network is checked a second time right before the POST.
                                if (Utils.isNetworkAvailable(DocConsultationTime_Activity.this)) {
                                    createConsultTime(locationid,txtfrom,txtto);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                }

                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Please provide location details", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Please select location/weekday", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads every consultation slot already saved for the doctor into the list view. It either
     * shows a placeholder row when there are none, or hands the rows to CancelConsultLocAdapter.
     */
    private void listConsultLoc(){

        // One inner list per slot. It is final so the response listener can fill it, and it is
        // built fresh on each call so rows never build up across reloads.
        final ArrayList<ArrayList<String>> arrayList = new ArrayList<ArrayList<String>>();
        ////////Loading symbol////////////
        loading_Rl.setVisibility(View.VISIBLE);
        ////////////////////////////////

        final JsonObjectRequest[] listReq = new JsonObjectRequest[1];
        // The request is created after the listeners that must refer to it, so a one-element array
        // (listReq) carries the reference into them. listReq[0] is filled just before queueing,
        // and is set by the time any callback runs.
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_CONSULT_LOC_LIST, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "List Consult Loc Response: " + response.toString());

                        ////////Remove loading symbol////////////
                        try{
                            loading_Rl.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        ///////////////////////////////////////

                        // parsing json object response
                        // response will be a json object

                        try{ //Here we extract the data from json object and create array list from it

                            // The JSON is reparsed from its string form; a missing status, data
                            // array or field throws, and the catch below ends parsing with
                            // whatever rows were already added.
                            JSONObject jObj = new JSONObject(response.toString());
                            String status=jObj.getString("status");

                            if(status.equals("success")){

                                JSONArray jsonArray=jObj.getJSONArray("data");

                                // Every field is read with getString, so a row missing any of the
                                // seven keys throws. Rows collected before that row are still
                                // lost, because the adapter is only set after the loop.
                                for(int i=0;i<jsonArray.length();i++){

                                    ArrayList<String> arrayDetails = new ArrayList<>();

                                    String loc=((JSONObject)jsonArray.get(i)).getString("loc_name");
                                    String addr=((JSONObject)jsonArray.get(i)).getString("address");
                                    String cont=((JSONObject)jsonArray.get(i)).getString("contact_number");
                                    String from=((JSONObject)jsonArray.get(i)).getString("con_start_at");
                                    String to=((JSONObject)jsonArray.get(i)).getString("conEndsAt");
                                    String weekday=((JSONObject)jsonArray.get(i)).getString("weekday");

                                    String consultId=((JSONObject)jsonArray.get(i)).getString("consult_id");

                                    // The adapter reads fields by position, so this order (name,
                                    // address, contact, weekday, from, to, consult id) is part of
                                    // its contract. It differs from the order the fields are read
                                    // above.
                                    arrayDetails.add(loc);
                                    arrayDetails.add(addr);
                                    arrayDetails.add(cont);
                                    arrayDetails.add(weekday);
                                    arrayDetails.add(from);
                                    arrayDetails.add(to);
                                    arrayDetails.add(consultId);

                                    arrayList.add(arrayDetails);

                                }

                                // A successful but empty "data" array shows the placeholder
                                // adapter, so a previous list does not stay on screen.
                                if (arrayList.size()==0){

                                    NoDataAdapter noDataAdapter=new NoDataAdapter(DocConsultationTime_Activity.this,
                                            "No Consultation Time Created");
                                    listView.setAdapter(noDataAdapter);

                                }else {
                                    CancelConsultLocAdapter cancelConsultLocAdapter=new CancelConsultLocAdapter(DocConsultationTime_Activity.this,arrayList);
                                    listView.setAdapter(cancelConsultLocAdapter);
                                }

                            }else if(status.equals("error")){

                            }else{

                                // A status other than "success" or "error" gets a generic toast;
                                // an "error" status leaves the list view as it was.
                                Toast.makeText(getApplicationContext(),"Error!! Please Try Again",Toast.LENGTH_SHORT).show();

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        //Here we regenerate the access token when it is expired
                        try {
                            //Check if response has error i.e. token is expired
                            JSONObject jObj = new JSONObject(response.toString());
                            // The same response is parsed again, just for an "error" field.
                            // Without that key getString throws and the catch ignores it, so a
                            // normal success reply ends here quietly.
                            String error=jObj.getString("error");

                            if(error.equals("invalid_grant")) { //If error occurs i.e. token is expired then we will regenerate
                                // invalid_grant means the token has expired; the failed request
                                // and its queue tag are passed on so it can be reissued.
                                AccessToken.GetAccessToken(DocConsultationTime_Activity.this, listReq[0], null, null, "list_outof_station_loc");
                            }else{
                                Toast.makeText(DocConsultationTime_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ////////Remove loading symbol////////////
                try{
                    loading_Rl.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                ///////////////////////////////////////
                Log.e(TAG, "List Consult Loc Error: " + error.getMessage());

                //Here we reclaim the access token if the token is expired
                if (error instanceof AuthFailureError) {
                    // A Volley AuthFailureError, which covers HTTP 401 and 403 replies, is handled
                    // the same way as invalid_grant in the body. Other errors are only logged.
                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, listReq[0], null, null, "list_outof_station_loc");
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Config.ACCESS_TOKEN is read each time Volley builds the headers, so whatever
                // value the field holds at send time is used.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " +Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Adding request to request queue
        listReq[0] = jsonObjReq;
        // The tag lets the queue find this request by name, and it matches the tag given to
        // AccessToken for the retry.
        AppController.getInstance().addToRequestQueue(jsonObjReq,"list_outof_station_loc");

    }

    /**
     * Fetches the doctor's locations into the parallel name and id lists, then binds the spinner.
     * It appends to the lists, so callers that fetch again must clear them first, as the Create
     * tab does.
     */
    private void getLocationData(){

        locationReq = new JsonObjectRequest(Request.Method.GET,AppAPIUrl.URL_DOCTOR_LOCATION, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("", "Location Response Spinner: " + response.toString());

                        // parsing json object response
                        // response will be a json object
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status=jObj.getString("status");
                            if(status.equals("success")){
                                JSONArray jsonArray=jObj.getJSONArray("data");
                                for(int i=0;i<jsonArray.length();i++) {

                                    String loc = ((JSONObject)jsonArray.get(i)).getString("location");
                                    int id = ((JSONObject)jsonArray.get(i)).getInt("id");

                                    // The numeric id is stored as a string so it can be compared
                                    // with the string id taken from the intent extras and sent in
                                    // the POST body.
                                    locationIDList.add(String.valueOf(id));
                                    locationList.add(loc);

                                }

                                // The adapter is built only after the whole array has been read,
                                // so a parse error part way through leaves the spinner as it was.
                                fillLocationSpinner();

                            }else{

                                Toast.makeText(getApplicationContext(),"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //Here we regenerate the access token when it is expired
                        try {
                            //Check if response has error i.e. token is expired
                            JSONObject jObj = new JSONObject(response.toString());

                            // Unlike the list request, this checks that the key exists first, so a
                            // normal success reply never reaches the getString.
                            if (jObj.has("error")) {

                                String error=jObj.getString("error");
                                if(error.equals("invalid_grant")) { //If error occurs i.e. token is expired then we will regenerate

                                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, locationReq, null, null, "req_consult_time_loc");
                                }else{
                                    Toast.makeText(DocConsultationTime_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "State Error: " + error.getMessage());

                //Here we reclaim the access token if the token is expired
                if (error instanceof AuthFailureError) {
                    // On an auth failure the same locationReq object is handed over for the
                    // reissue.
                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, locationReq, null, null, "req_consult_time_loc");
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " +Config.ACCESS_TOKEN);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(locationReq, "req_consult_time_loc");

    }

    /**
     * Sets a new adapter over locationList each time it is called, then either preselects the
     * location id passed in by the caller or shows the hint text.
     */
    private void fillLocationSpinner() {

        ArrayAdapter<String> ll = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, locationList);
        location.setAdapter(ll);

        // null is checked first because extras.getString can put null into locationid when the key
        // is absent.
        if (locationid != null && !locationid.equals("") && !locationid.isEmpty()){
            try {

                // indexOf gives the position of the id in locationIDList, and because the name
                // list shares indexes, that same position shows the matching name. For example, id
                // "9" in ["4","9"] selects position 1.
                int current_index = locationIDList.indexOf(locationid);
                location.setSelection(current_index);

            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // With no preset id the spinner shows a prompt, and locationid stays empty until the
            // user picks a location.
            location.setHint(getResources().getString(R.string.spinner_location));
        }
    }

    /**
     * Fetches the weekday names and ids once, then fills the multi-select spinner, or disables it
     * when nothing came back.
     */
    private void getWeekdays(){

        weekdayReq = new JsonObjectRequest(Request.Method.GET,AppAPIUrl.URL_WEEKDAY, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("", "Weekdays Response: " + response.toString());

                        // parsing json object response
                        // response will be a json object
                        try {

                            // This endpoint's body is read straight from a top-level "weekdays"
                            // array, with no status field checked.
                            JSONArray jsonArray=response.getJSONArray("weekdays");
                            for(int i=0;i<jsonArray.length();i++) {

                                String loc = ((JSONObject)jsonArray.get(i)).getString("weekday");
                                int id = ((JSONObject)jsonArray.get(i)).getInt("id");

                                // The name and id go in at the same index, which createConsultTime
                                // relies on when it maps selected indices to ids.
                                weekdayList.add(loc);
                                weekdayIdList.add(String.valueOf(id));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //Here we regenerate the access token when it is expired
                        try {
                            //Check if response has error i.e. token is expired
                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("error")) {

                                String error=jObj.getString("error");
                                if(error.equals("invalid_grant")) { //If error occurs i.e. token is expired then we will regenerate

                                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, weekdayReq, null, null, "req_consult_time_weekday");
                                }else{
                                    Toast.makeText(DocConsultationTime_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // This runs after both try blocks, so the spinner is enabled or disabled
                        // even when parsing failed. Weekdays parsed before the failure are kept.
                        if (weekdayList.size()!=0){

                            multiSelectionSpinnerWeek.setItems(weekdayList);
                            multiSelectionSpinnerWeek.setEnabled(true);

                        }else {
                            multiSelectionSpinnerWeek.setEnabled(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "State Error: " + error.getMessage());

                //Here we reclaim the access token if the token is expired
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, weekdayReq, null, null, "req_consult_time_weekday");
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " +Config.ACCESS_TOKEN);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(weekdayReq, "req_consult_time_weekday");

    }

    /**
     * Sets up the from-time picker. A chosen time is shown only if it comes before any to time
     * already shown; otherwise a toast is shown and the field stays blank.
     */
    public void fromDateOnClick() {

        // Resets the sentinel so the to-picker sees no from time until one is picked.
        mHour = -1;
        mMinute = -1;


        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared and its hint hidden as soon as the dialog opens, so
                // cancelling the dialog or picking an invalid time leaves it empty. Submit then
                // stops at its from-time check.
                fromTime.setText("");
                fromhint.setVisibility(View.INVISIBLE);
                Calendar now = Calendar.getInstance();
                com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // These are stored before the checks below. A rejected pick still becomes
                        // the bound that the to-picker compares against.
                        mHour = hourOfDay;
                        mMinute = minute;

                        // With no to time yet, any time is accepted. Minutes under 10 get a
                        // leading zero but hours do not: 9:05 shows as "9:05", and 14:30 as
                        // "14:30".
                        if (toTime.getText().toString().equals("")) {
                            if (minute < 10) {
                                fromTime.setText(hourOfDay + ":0" + minute);
                                fromhint.setVisibility(View.VISIBLE);
                            } else {
                                fromTime.setText(hourOfDay + ":" + minute);
                                fromhint.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // Within the same hour, the from minute must be strictly lower. For
                            // example, with a to time of 10:30, from 10:15 is accepted but 10:30
                            // is rejected.
                            if (toHour == mHour) {

                                if (toMinute > mMinute) {
                                    if (minute < 10) {
                                        fromTime.setText(hourOfDay + ":0" + minute);
                                        fromhint.setVisibility(View.VISIBLE);
                                    } else {
                                        fromTime.setText(hourOfDay + ":" + minute);
                                        fromhint.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(DocConsultationTime_Activity.this, "'From time' must be before 'to time'", Toast.LENGTH_SHORT).show();
                                }

                            } else if (toHour > mHour) {

                                // An earlier hour is accepted whatever the minutes. For example,
                                // with a to time of 10:00, from 9:59 shows as "9:59".
                                if (minute < 10) {
                                    fromTime.setText(hourOfDay + ":0" + minute);
                                    fromhint.setVisibility(View.VISIBLE);
                                } else {
                                    fromTime.setText(hourOfDay + ":" + minute);
                                    fromhint.setVisibility(View.VISIBLE);
                                }

                            } else {
                                Toast.makeText(DocConsultationTime_Activity.this, "'From time' must be before 'to time'", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus().booleanValue());
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });


    }

    /**
     * Sets up the to-time picker. A choice is accepted only when a from time exists and the new
     * time is strictly later; only an accepted choice updates toHour and toMinute.
     */
    public void toDateOnClick() {

        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTime.setText("");
                tohint.setVisibility(View.INVISIBLE);
                Calendar now = Calendar.getInstance();
                com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Both values are set together, so this is true once any from time has
                        // been picked, even one the from-picker rejected.
                        if (mHour != -1 || mMinute != -1) {
                            if (mHour == hourOfDay) {

                                // Same hour needs a larger minute: from 9:30, to 9:45 is accepted
                                // and to 9:30 is rejected.
                                if (minute > mMinute) {
                                    toMinute = minute;
                                    toHour = hourOfDay;
                                    if (minute < 10) {
                                        toTime.setText(hourOfDay + ":0" + minute);
                                        tohint.setVisibility(View.VISIBLE);
                                    } else {
                                        toTime.setText(hourOfDay + ":" + minute);
                                        tohint.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(DocConsultationTime_Activity.this, "'To time' must be greater than 'from time'", Toast.LENGTH_SHORT).show();
                                }

                            } else if (hourOfDay > mHour) {
                                // A later hour is accepted whatever the minutes. For example, from
                                // 9:50 and to 10:05 gives "10:05".
                                toMinute = minute;
                                toHour = hourOfDay;
                                if (minute < 10) {
                                    toTime.setText(hourOfDay + ":0" + minute);
                                    tohint.setVisibility(View.VISIBLE);
                                } else {
                                    toTime.setText(hourOfDay + ":" + minute);
                                    tohint.setVisibility(View.VISIBLE);
                                }
                            } else {

                                Toast.makeText(DocConsultationTime_Activity.this, "'To time' cannot be before 'from time'", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Without a from time nothing is stored. The to field was already
                            // cleared when the dialog opened, so it stays blank.
                            Toast.makeText(DocConsultationTime_Activity.this, "Select from time", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus().booleanValue());
                tpd.show(getFragmentManager(), "Timepickerdialog");

            }
        });


    }

    /**
     * Builds the nested JSON body from the location id, the displayed time strings and the
     * selected weekday ids, then posts it. On success it shows a toast and leaves through
     * onBackPressed.
     */
    private void createConsultTime(final String location, final String fromDate, final String toDate) {

        final JSONObject returnedJObject = new JSONObject();
        final JSONObject deviceJObject = new JSONObject();
        final JSONObject dobJObject = new JSONObject();

        try {

            // The times are sent as shown in the fields, in H:mm form with no leading zero on the
            // hour, for example "9:05".
            deviceJObject.put("location", location);
            deviceJObject.put("consult_starts_at", fromDate);
            deviceJObject.put("consult_ends_at", toDate);

            // Each selected index is mapped to its id through weekdayIdList, and the spinner index
            // forms part of the key. For example, indices [0,2] over ids ["1","2","3"] give
            // {"_sl_no_[0]":"1","_sl_no_[2]":"3"}.
            for (int item : multiSelectionSpinnerWeek.getSelectedIndices()){

                Log.e("item","item"+item);
                curren_week_id=weekdayIdList.get(item);
                // The keys are literal strings containing brackets, not JSON arrays. The server
                // receives an object whose keys are named by spinner position.
                dobJObject.put("_sl_no_["+item+"]",curren_week_id);

            }
            deviceJObject.put("weekday", dobJObject);

            returnedJObject.put("doctor_consult",deviceJObject);
            Log.e("object","object"+returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other requests, this one reloads the token from preferences into the static
        // Config field before sending. getHeaders then reads that value.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        ////////Loading symbol////////////
        loading_Trans_booking_id.setVisibility(View.VISIBLE);
        ////////////////////////////////

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_DOCTOR_CONSULTTIME_REGISTER, returnedJObject, new Response.Listener<JSONObject>() {
            // The listeners read the jsonObjReq field when they fire, and listConsultLoc assigns
            // the same field.
            @Override
            public void onResponse(JSONObject response) {
                // Check for error node in json
                Log.e(TAG, "Consultation time response (onResponse): " + response.toString());

                ////////Remove loading symbol////////////
                loading_Trans_booking_id.setVisibility(View.GONE);
                ////////////////////////////////
                try {

                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");
                    // "success" leaves the screen. "error" shows the server's "data" text, for
                    // example a clash message, and any other status gets a generic toast.
                    if (status.equals("success")) {

                        Toast.makeText(getApplicationContext(),"Consultation time details created successfully!",Toast.LENGTH_SHORT).show();
                        // Because of the override below, this opens the calendar screen rather
                        // than simply closing.
                        onBackPressed();

                    }else if(status.equals("error")){

                        // getString throws if "data" is absent or null, and the catch then drops
                        // the toast.
                        Toast.makeText(getApplicationContext(),jObj.getString("data"),Toast.LENGTH_SHORT).show();

                    }else{

                        Toast.makeText(getApplicationContext(),"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Here we verify that token is valid or not
                try {

                    //Check if response has error i.e. token is expired
                    JSONObject jObj = new JSONObject(response.toString());
                    // A reply with no "error" key throws here and is ignored; one with a different
                    // error value gets a second generic toast.
                    String error = jObj.getString("error");

                    if (error.equals("invalid_grant")) { //If error occurs i.e. token is expired then we will regenerate
                        AccessToken.GetAccessToken(DocConsultationTime_Activity.this, jsonObjReq, null, null,  "req_create_consult_time");
                    }else{
                        Toast.makeText(DocConsultationTime_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Consultation time Error (onError): " + error.getMessage());
                ////////Remove loading symbol////////////
                loading_Trans_booking_id.setVisibility(View.GONE);
                ////////////////////////////////
                if (error instanceof AuthFailureError) {
                    // An auth failure hands the current jsonObjReq and the create tag to
                    // AccessToken.
                    AccessToken.GetAccessToken(DocConsultationTime_Activity.this, jsonObjReq, null, null, "req_create_consult_time");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Config.ACCESS_TOKEN was set from preferences just before this request was built.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        //Here we request that if response to request is not received in one attempt then it will repeat to send request for one time
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_create_consult_time");

    }

    /**
     * Every back path (the system back key, the on-screen back row, and a successful create) ends
     * here and is sent to the calendar screen.
     */
    @Override
    public void onBackPressed() {
        // performClick runs the calendar row's listener, which starts DocCalendar_Activity and
        // finishes this one, so back never returns to the previous screen in the stack.
        calendar_rl.performClick();//Used for navigating calendar activity

    }
}
