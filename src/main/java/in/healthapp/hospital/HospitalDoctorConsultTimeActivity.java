/*
 * Lets a hospital user set and review weekly consultation times for one doctor, whose id arrives
 * in the launching intent's "doc_id" extra. On creation it fetches the weekday list into a
 * multi-select spinner and wires two time pickers that check each other so the start stays
 * strictly before the end. Submit posts the chosen weekdays and times. The cancel tab posts the
 * doctor id and shows the returned consultation rows. All three Volley requests send the static
 * Config.ACCESS_TOKEN as a bearer header and hand themselves to AccessToken.GetAccessToken on an
 * auth failure or an "invalid_grant" error body.
 */
package in.healthapp.hospital;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import in.healthapp.helper.MultiSelectionSpinner;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospitalCancelConsultAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalDoctorConsultTimeActivity extends AppCompatActivity {

    private static final String TAG = HospitalDoctorConsultTimeActivity.class.getSimpleName();

    /**
     * btnCreate and btnCancel act as two tabs that swap createLl and cancelLl; btnSubmit sends the
     * create form.
     */
    Button btnSubmit, btnCreate,btnCancel;
    MultiSelectionSpinner multiSelectionSpinnerWeek;
    TextView fromTime,toTime,fromhint,tohint;
    /**
     * txtfrom and txtto hold the trimmed picker texts read at submit time, in the "H:mm" form the
     * pickers write, for example "9:05".
     */
    String doc_id,txtfrom, txtto;
    LinearLayout createLl,cancelLl;
    RelativeLayout offline_rl,loading_Rl,nodata_Rl,myHome, edit_rl_id,mydoctor_rl_id,appo_rl_id,settings_rl_id;
    /**
     * Static, so each onCreate overwrites it with the newest instance's overlay view;
     * createConsultTime shows it while its request runs.
     */
    public static RelativeLayout loading_transrl_id;
    /**
     * jsonObjReq is reassigned by both listConsultLoc and createConsultTime, so listConsultLoc
     * pins its own request in a one-element array for its listeners; jsonObjReq2 holds only the
     * weekday request.
     */
    JsonObjectRequest jsonObjReq,jsonObjReq2;
    /**
     * Filled in parallel by getWeekdays: weekdayList[i] is the label shown in the spinner and
     * weekdayIdList[i] is the server id for that same entry, so a spinner index maps directly to
     * an id.
     */
    ArrayList<String> weekdayList,weekdayIdList;
    ListView listView;
    Typeface Font_Bold,Font_Regular;
    int locId = -1,weekdayId = -1;
    /**
     * True while the spinner has at least one selected weekday; submit refuses to send while it is
     * false.
     */
    boolean checkweek = false;
    String curren_week_id;

    /**
     * mHour and mMinute hold the accepted-or-attempted start time, with -1 meaning none picked
     * yet; toHour and toMinute are set only when an end time is accepted and start at 0.
     */
    int mHour,mMinute,toHour,toMinute;
    Calendar calendar;

    private PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_doc_consulttime_activity);

        Font_Regular = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(getApplicationContext());
        // -1 is the "no start time" sentinel that the end-time picker checks before accepting
        // anything.
        mHour = -1;
        mMinute = -1;

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        // doc_id stays null when the activity is started without extras; it is still passed to
        // both list and create requests.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doc_id = extras.getString("doc_id");
        }

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Home and settings navigate without a network check; edit, doctors and feedback below
        // refuse with a toast when offline. Each starts the target and finishes this activity with
        // no transition animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent in1 = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
                    Intent in1 = new Intent(HospitalDoctorConsultTimeActivity.this, HospitalEditProfile_Activity.class);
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
                if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getApplicationContext(), HospitalSetting_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Both weekday lists must exist before getWeekdays runs, because its response appends to
        // them.
        weekdayList = new ArrayList<>();
        weekdayIdList = new ArrayList<>();
        calendar = Calendar.getInstance();
        multiSelectionSpinnerWeek = (MultiSelectionSpinner) findViewById(R.id.spinnerweekdays);
        fromTime = (TextView) findViewById(R.id.tv_fromTime);
        fromhint = (TextView) findViewById(R.id.fromhint);
        tohint = (TextView) findViewById(R.id.tohint);
        toTime = (TextView) findViewById(R.id.tv_toTime);
        createLl = (LinearLayout) findViewById(R.id.dc_create_ll);
        cancelLl = (LinearLayout) findViewById(R.id.dc_cancel_ll);
        listView = (ListView) findViewById(R.id.dc_cancel_lv);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCreate = (Button) findViewById(R.id.dc_btnCreate);
        btnCancel = (Button) findViewById(R.id.dc_btnCancel);
        offline_rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_transrl_id = (RelativeLayout) findViewById(R.id.loading_transrl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);

        ((TextView) findViewById(R.id.consulttime_head_id)).setTypeface(Font_Bold);
        fromTime.setTypeface(Font_Regular);
        fromhint.setTypeface(Font_Regular);
        tohint.setTypeface(Font_Regular);
        toTime.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);

        // The create tab is shown as selected from the start, matching the visible createLl.
        btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);

        multiSelectionSpinnerWeek.setTitle("Select WeekDays");
        // Only the index callback matters here: an empty selection clears checkweek so submit
        // blocks, any non-empty one sets it. The string callback is ignored.
        multiSelectionSpinnerWeek.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
            @Override
            public void selectedIndices(List<Integer> indices) {
                Log.e("indices","indices"+indices);
                if(indices.size() > 0){
                    checkweek = true;
                }else{
                    checkweek = false;
                }
            }

            @Override
            public void selectedStrings(List<String> strings) {

            }
        });

        // With no network the spinner is never populated and the user only sees a toast; there is
        // no retry from this screen.
        if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
            getWeekdays();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Both picker listeners are installed once; fromDateOnClick also resets the start-time
        // sentinel.
        fromDateOnClick();
        toDateOnClick();

        // Switching to the create tab also hides the offline layout that the cancel tab may have
        // shown.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl.setVisibility(View.VISIBLE);
                cancelLl.setVisibility(View.GONE);
                offline_rl.setVisibility(View.GONE);
                btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);
                btnCancel.setBackgroundResource(R.drawable.tab_button);
            }
        });

        // Each visit to the cancel tab refetches the list when online, so rows reflect the server
        // state at that moment; offline it shows offline_rl instead.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLl.setVisibility(View.GONE);
                cancelLl.setVisibility(View.VISIBLE);
                btnCreate.setBackgroundResource(R.drawable.tab_button);
                btnCancel.setBackgroundResource(R.drawable.tab_button_clicked);
                if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
                    offline_rl.setVisibility(View.GONE);
                    listConsultLoc(doc_id);
                } else {
                    offline_rl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checks run in a fixed order and stop at the first failure: weekdays, then start time,
        // then end time, then connectivity. Times need only be non-empty here because the pickers
        // already enforce start before end.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtfrom = fromTime.getText().toString().trim();
                txtto = toTime.getText().toString().trim();

                if (!checkweek) {
                    Toast.makeText(getApplicationContext(), "Please select Weekday details", Toast.LENGTH_SHORT).show();
                } else if (txtfrom.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide from time", Toast.LENGTH_SHORT).show();
                } else if (txtto.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide to time", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(HospitalDoctorConsultTimeActivity.this)) {
                        createConsultTime(doc_id,txtfrom,txtto);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Loads the weekday catalogue with a GET and no body. It uses whatever Config.ACCESS_TOKEN
     * currently holds, without reloading it from preferences first, and shows no loading view.
     */
    private void getWeekdays() {

        // Entries are appended without clearing the lists, keeping both lists index-aligned for
        // createConsultTime.
        jsonObjReq2 = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_WEEKDAY, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Weekdays Response: " + response.toString());
                try {
                    // A response without a "weekdays" array throws here and is swallowed, leaving
                    // the lists as they were.
                    JSONArray jsonArray = response.getJSONArray("weekdays");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String loc = ((JSONObject) jsonArray.get(i)).getString("weekday");
                        int id = ((JSONObject) jsonArray.get(i)).getInt("id");
                        weekdayList.add(loc);
                        weekdayIdList.add(String.valueOf(id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An expired token is refreshed and the request retried
                try {
                    // Runs after the parse above regardless of its outcome; it only acts when the
                    // body carries an "error" key, otherwise getString throws JSONException and
                    // the catch ignores it. Any error value other than "invalid_grant" gives a
                    // generic server toast.
                    JSONObject jObj = new JSONObject(response.toString());
                    String errorResponse = jObj.getString("error");

                    if (errorResponse.equals("invalid_grant")) {
                        AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, jsonObjReq2, null, null,"req_consult_time_weekday");
                    } else {
                        Toast.makeText(HospitalDoctorConsultTimeActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                // The spinner is enabled only with at least one weekday; with none the user cannot
                // pick, so checkweek stays false and submit stays blocked.
                if(weekdayList.size() != 0) {
                    multiSelectionSpinnerWeek.setItems(weekdayList);
                    multiSelectionSpinnerWeek.setEnabled(true);
                }else{
                    multiSelectionSpinnerWeek.setEnabled(false);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only AuthFailureError triggers a token refresh; other failures are logged and
                // leave the spinner as it was.
                Log.e("", "State Error: " + error.getMessage());
                if(error instanceof AuthFailureError){
                    AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, jsonObjReq2, null, null,"req_consult_time_weekday");
                }
            }
        }){
            // Volley asks for headers when it sends the request, so a token updated in
            // Config.ACCESS_TOKEN before a resend is picked up then.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq2,"req_consult_time_weekday");
    }


    /**
     * Posts {"hcp":{"doctor":docid}} and fills listView from the response, showing loading_Rl
     * until an answer or error arrives.
     */
    private void listConsultLoc(String docid) {
        // Built fresh per call, so revisiting the cancel tab replaces the adapter instead of
        // adding to old rows.
        ArrayList<ArrayList<String>> arrayList = new ArrayList<>();

        // Reloads the stored token into the shared static field before the request builds its
        // headers.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        // If this fails the request is still sent with whatever was put before the failure.
        try {
            deviceJObject.put("doctor", docid);
            returnedJObject.put("hcp", deviceJObject);
            Log.d("object","object"+returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A single-element array lets the anonymous listeners reach this exact request even though
        // it is assigned after they are created, and even if createConsultTime later reassigns
        // jsonObjReq.
        final JsonObjectRequest[] listReq = new JsonObjectRequest[1];
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_CONSULT_LIST, returnedJObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "List Consult Loc Response: " + response.toString());
                try {
                    loading_Rl.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response.toString());
                    // "success" builds the rows, "error" leaves the list untouched, and any other
                    // status shows a retry toast; a missing "status" throws and is caught below.
                    String status = jObj.getString("status");
                    if(status.equals("success")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each row is a list of seven strings in a fixed order: location,
                            // address, contact, weekday, start, end, consult id;
                            // HospitalCancelConsultAdapter receives them in this order.
                            ArrayList<String> arrayDetails = new ArrayList<>();
                            String loc = ((JSONObject) jsonArray.get(i)).getString("loc_name");
                            String addr = ((JSONObject) jsonArray.get(i)).getString("address");
                            String cont = ((JSONObject) jsonArray.get(i)).getString("contact_number");
                            String from = ((JSONObject) jsonArray.get(i)).getString("con_start_at");
                            String to = ((JSONObject) jsonArray.get(i)).getString("conEndsAt");
                            String weekday = ((JSONObject) jsonArray.get(i)).getString("weekday");
                            String consultId = ((JSONObject) jsonArray.get(i)).getString("consult_id");
                            arrayDetails.add(loc);
                            arrayDetails.add(addr);
                            arrayDetails.add(cont);
                            arrayDetails.add(weekday);
                            arrayDetails.add(from);
                            arrayDetails.add(to);
                            arrayDetails.add(consultId);
                            arrayList.add(arrayDetails);
                        }

                        // An empty "data" array gives a single no-data row instead of an empty
                        // list.
                        if(arrayList.size() == 0){
                            NoDataAdapter noDataAdapter = new NoDataAdapter(HospitalDoctorConsultTimeActivity.this,"No Consultation Time Created");
                            listView.setAdapter(noDataAdapter);
                        }else {
                            HospitalCancelConsultAdapter cancelConsultLocAdapter = new HospitalCancelConsultAdapter(HospitalDoctorConsultTimeActivity.this, arrayList);
                            listView.setAdapter(cancelConsultLocAdapter);
                        }
                    }else if(status.equals("error")){

                    }else{
                        Toast.makeText(getApplicationContext(), "Error!! Please Try Again",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same pattern as in getWeekdays: only a body with an "error" key reaches the
                // refresh or the server toast; a normal success body throws here and is ignored.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String errorResponse = jObj.getString("error");

                    if (errorResponse.equals("invalid_grant")) {
                        AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, listReq[0], null, null,"list_hosp_cons_loc");
                    } else {
                        Toast.makeText(HospitalDoctorConsultTimeActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Log.e(TAG, "List Consult Loc Error: " + error.getMessage());
                // Non-auth errors only hide the loading view and log, so the list keeps its
                // previous contents.
                if(error instanceof AuthFailureError){
                    AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, listReq[0], null, null,"list_hosp_cons_loc");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Must be set before queueing so the listeners never see a null request.
        listReq[0] = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, "list_hosp_cons_loc");
    }

    /**
     * Installs the start-time picker. The field is cleared and its hint hidden on tap, so until
     * onTimeSet fills it the field stays empty and submit rejects it.
     */
    public void fromDateOnClick()
    {
        // Resetting here makes toDateOnClick refuse end times until a start time has been picked.
        mHour = -1;
        mMinute = -1;


        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromTime.setText("");
                fromhint.setVisibility(View.INVISIBLE);
                // Get Current Time
                final Calendar now = Calendar.getInstance();

                // The dialog opens at the current hour and minute; its 24-hour mode comes from the
                // stored preference in prefM_token.getHourStatus().
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second){

                                    mHour = hourOfDay;
                                    mMinute = minute;


                                    // With no end time shown, any start time is accepted. Minutes
                                    // under 10 get a leading zero but hours do not: 9 and 5 give
                                    // "9:05", 14 and 30 give "14:30".
                                    if(toTime.getText().toString().equals("")){
                                        if(minute < 10){
                                            fromTime.setText(hourOfDay + ":" + "0" + minute);
                                            fromhint.setVisibility(View.VISIBLE);
                                        }else {
                                            fromTime.setText(hourOfDay + ":" + minute);
                                            fromhint.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        // With an end time, the start must be strictly earlier.
                                        // For an end of 10:30, a start of 10:15 passes (same hour,
                                        // 30 > 15), 10:30 and 10:45 are rejected, 9:50 passes
                                        // because 10 > 9, and 11:00 is rejected because 10 < 11.
                                        if(toHour == mHour){
                                            if(toMinute > mMinute) {
                                                if (minute < 10) {
                                                    fromTime.setText(hourOfDay + ":" + "0" + minute);
                                                    fromhint.setVisibility(View.VISIBLE);
                                                } else {
                                                    fromTime.setText(hourOfDay + ":" + minute);
                                                    fromhint.setVisibility(View.VISIBLE);
                                                }
                                            }else {
                                                Toast.makeText(HospitalDoctorConsultTimeActivity.this, "'From time' must be before 'to time'", Toast.LENGTH_SHORT).show();
                                            }
                                        }else if(toHour > mHour){
                                            if(minute < 10){
                                                fromTime.setText(hourOfDay + ":" + "0" + minute);
                                                fromhint.setVisibility(View.VISIBLE);
                                            }else {
                                                fromTime.setText(hourOfDay + ":" + minute);
                                                fromhint.setVisibility(View.VISIBLE);
                                            }
                                        }else {
                                            Toast.makeText(HospitalDoctorConsultTimeActivity.this, "'From time' must be before 'to time'", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        prefM_token.getHourStatus().booleanValue()
                );
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
    }

    /**
     * Installs the end-time picker, which accepts a time only after a start time exists and only
     * if it is strictly later; accepted values are stored in toHour and toMinute for the start
     * picker's check.
     */
    public void toDateOnClick()
    {
        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTime.setText("");
                tohint.setVisibility(View.INVISIBLE);
                // Get Current Time
                final Calendar now = Calendar.getInstance();

                TimePickerDialog  tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second){
                                // Both start fields at -1 means no start time has been picked
                                // since fromDateOnClick ran.
                                if(mHour == -1 && mMinute == -1){
                                    Toast.makeText(HospitalDoctorConsultTimeActivity.this, "Select from time",Toast.LENGTH_SHORT).show();
                                }else {
                                    // For a start of 9:40, an end of 9:50 passes (same hour, 50 >
                                    // 40), 9:40 is rejected as equal, 10:00 passes because the
                                    // hour is later, and 8:59 is rejected as earlier. A rejected
                                    // pick leaves toHour and toMinute unchanged.
                                    if (mHour == hourOfDay) {
                                        if (minute > mMinute) {
                                            toMinute = minute;
                                            toHour = hourOfDay;
                                            if (minute < 10) {
                                                toTime.setText(hourOfDay + ":" + "0" + minute);
                                                tohint.setVisibility(View.VISIBLE);
                                            } else {
                                                toTime.setText(hourOfDay + ":" + minute);
                                                tohint.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            Toast.makeText(HospitalDoctorConsultTimeActivity.this, "'To time' must be greater than 'from time'", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (hourOfDay > mHour) {
                                        toMinute = minute;
                                        toHour = hourOfDay;
                                        if (minute < 10) {
                                            toTime.setText(hourOfDay + ":" + "0" + minute);
                                            tohint.setVisibility(View.VISIBLE);
                                        } else {
                                            toTime.setText(hourOfDay + ":" + minute);
                                            tohint.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        Toast.makeText(HospitalDoctorConsultTimeActivity.this, "'To time' cannot be before 'from time'", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        prefM_token.getHourStatus().booleanValue()
                );
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
    }

    /**
     * Posts
     * {"consultation":{"doctor":..,"consult_starts_at":..,"consult_ends_at":..,"weekday":{..}}}
     * and leaves the screen on success. fromDate and toDate are the picker strings such as "9:05".
     */
    private void createConsultTime(String docid, String fromDate, String toDate) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("doctor",docid);
            deviceJObject.put("consult_starts_at", fromDate);
            deviceJObject.put("consult_ends_at", toDate);
            // Each selected spinner index becomes a key "_sl_no_[i]" mapped to the id at that
            // index. With ids "1","2","3" and indices 0 and 2 selected, the object is
            // {"_sl_no_[0]":"1","_sl_no_[2]":"3"}. curren_week_id ends as the last id written.
            for (int i : multiSelectionSpinnerWeek.getSelectedIndices()) {
                Log.e("item","item"+i);
                curren_week_id = weekdayIdList.get(i);
                dobJObject.put("_sl_no_["+i+"]",curren_week_id);
            }
            deviceJObject.put("weekday",dobJObject);
            returnedJObject.put("consultation",deviceJObject);
            Log.e("object","object"+returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reloads the stored token into the shared static field so the headers below carry the
        // current value.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_transrl_id.setVisibility(View.VISIBLE);

        // The transparent overlay shown above is hidden first in both the response and the error
        // listener, before any parsing, so a parse failure cannot leave it showing.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_CREATE_CONSULT, returnedJObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Consultation time response (onResponse): " + response.toString());
                loading_transrl_id.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    // Success leaves through onBackPressed, which opens the doctor list. "error"
                    // shows the server's "data" text as the message, and any other status gives a
                    // generic toast.
                    if(status.equals("success")) {
                        Toast.makeText(getApplicationContext(), "Consultation time details created successfully!",Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }else if(status.equals("error")){
                        Toast.makeText(getApplicationContext(),jObj.getString("data"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Acts only when the body has an "error" key; a normal status-only body throws
                // JSONException here and the catch ignores it.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String errorResponse = jObj.getString("error");

                    if (errorResponse.equals("invalid_grant")) {
                        AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, jsonObjReq, null, null, "req__hosp_create_consult_time");
                    } else {
                        Toast.makeText(HospitalDoctorConsultTimeActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Consultation time Error (onError): " + error.getMessage());
                loading_transrl_id.setVisibility(View.GONE);
                // Unlike the other two requests, a non-auth failure here also shows a server error
                // toast.
                if(error instanceof AuthFailureError){
                    AccessToken.GetAccessToken(HospitalDoctorConsultTimeActivity.this, jsonObjReq, null, null, "req__hosp_create_consult_time");
                }else{
                    Toast.makeText(HospitalDoctorConsultTimeActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Zero initial timeout, one retry and a backoff multiplier of 1.0, replacing Volley's
        // default policy for this request only.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req__hosp_create_consult_time");
    }

    /**
     * Back, the back arrow and a successful create all open HospitalViewDoctor_Activity and finish
     * this screen rather than returning to whatever launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HospitalViewDoctor_Activity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

}
