/*
 * Lets a patient, or a family member whose id comes in through the intent, request a lab home
 * visit by filling a two-step form that is posted as JSON. onCreate fills the identity fields from
 * stored patient details. It also wires the footer navigation, the date and time pickers and three
 * linked location spinners, and starts the country download. Country, state and district lists
 * arrive from Volley GET requests whose responses refill paired name and id lists, and each
 * spinner selection copies the matching id into countryId, stateId or districtId. The NEXT button
 * moves from the profile step to the order step once a date is picked. It then acts as SUBMIT,
 * building the visit timestamp and calling orderHomeVisit, which validates the form, posts it with
 * a bearer token and asks AccessToken for a new token when the server refuses the current one.
 */
package in.healthapp.customer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectRequestHomeVisitActivity extends AppCompatActivity{

    Button btnProfile, btnOrder, btnNext;
    Typeface Font_Regular, Font_Bold;
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    RelativeLayout loading_Rl;
    LinearLayout profilesection;
    ScrollView ordersection;
    TextView tvDate, tvTime,datehint,namehint,timehint;
    EditText etDesc;
    TextView etName;
    SearchableSpinner country, state, district;
    /**
     * Each name list lines up with its id list by position: the spinner shows the names, and the
     * selection listeners look up position i in the id list, so each pair must always be filled
     * and cleared together.
     */
    private ArrayList<String> CountryName_List, CountryId_List;
    private ArrayList<String> StateName_List, StateId_List;
    private ArrayList<String> DistrictName_List, DistrictId_List;
    /**
     * Evaluates to the runtime class's simple name and is used as the log tag in the network
     * callbacks.
     */
    String TAG = getClass().getSimpleName();
    /**
     * starttime and closetime bound the time picker, and labId is sent as the lab of the visit.
     * All three come from intent extras and stay empty when the activity starts without extras.
     */
    String starttime = "", closetime = "", labId = "";
    /**
     * haId and name start as the logged-in patient's and are replaced by healthapp_id and
     * familyName when a family member's id is passed in. selectedhomevisitdate holds the picked
     * day as year-month-day without zero padding and stays empty until a date is picked, which
     * NEXT checks.
     */
    String mobileNum = "", haId = "", name = "", selectedhomevisitdate = "",healthapp_id ="",familyName="";
    /**
     * visitOn is the picked date and time joined into "date time:00" and sent as visit_on.
     * visitOnTime, visitOnDate and description are read from the form when the user submits.
     */
    String visitOnTime = "", visitOn = "", description = "", visitOnDate = "";
    /**
     * An empty id means no selection yet, and orderHomeVisit refuses to submit while any of these
     * three is empty.
     */
    String countryId = "", stateId = "", districtId = "";
    /**
     * 1 while the profile section is shown and 2 while the order section is shown. The btnNext
     * handler reads it to choose between advancing and submitting.
     */
    int buttonClick;
    private PrefManager_Patient prefM_patient;
    private PrefManager_Token prefM_token;
    /**
     * Held as a field rather than a local so the response and error listeners inside
     * orderHomeVisit can pass this same request to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_homevisitrequest_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_patient = new PrefManager_Patient(getApplicationContext());
        // Extras are optional. Without them labId and the time bounds stay empty and the screen
        // works for the logged-in patient.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            starttime = getIntent().getStringExtra("starttime");
            closetime = getIntent().getStringExtra("closetime");
            labId = getIntent().getStringExtra("labId");
            // Bundle.getString with a default returns "" when the key is missing, so the later
            // comparisons of healthapp_id against "" can choose between the patient and a family
            // member.
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name","");
        }

        btnProfile = (Button) findViewById(R.id.hv_profile_btn);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnOrder = (Button) findViewById(R.id.hv_order_btn);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        profilesection = (LinearLayout) findViewById(R.id.profilesection);
        ordersection = (ScrollView) findViewById(R.id.ordersection);
        tvDate = (TextView) findViewById(R.id.hv_date_tv);
        datehint = (TextView) findViewById(R.id.datehint);
        etDesc = (EditText) findViewById(R.id.hv_desc_et);
        etName = (TextView) findViewById(R.id.hv_name_et);
        namehint = (TextView) findViewById(R.id.namehint);
        TextInputEditText tvMail = (TextInputEditText) findViewById(R.id.hv_email_tv);
        TextInputEditText tvMobile = (TextInputEditText) findViewById(R.id.hv_mobile_tv);
        TextInputEditText txtAddr = (TextInputEditText) findViewById(R.id.hv_addr_etv);
        TextInputEditText txtPin = (TextInputEditText) findViewById(R.id.hv_pincode_etv);
        TextInputEditText txtCity = (TextInputEditText) findViewById(R.id.hv_city_etv);
        TextInputEditText txtArea = (TextInputEditText) findViewById(R.id.hv_area_etv);
        TextView homevisit_head_id = (TextView) findViewById(R.id.homevisit_head_id);
        tvTime = (TextView) findViewById(R.id.hv_time_tv);
        timehint = (TextView) findViewById(R.id.timehint);

        tvMail.setTypeface(Font_Regular);
        tvMobile.setTypeface(Font_Regular);
        txtPin.setTypeface(Font_Regular);
        txtAddr.setTypeface(Font_Regular);
        txtCity.setTypeface(Font_Regular);
        txtArea.setTypeface(Font_Regular);
        tvTime.setTypeface(Font_Regular);
        timehint.setTypeface(Font_Regular);
        homevisit_head_id.setTypeface(Font_Bold);
        etName.setTypeface(Font_Regular);
        namehint.setTypeface(Font_Regular);
        etDesc.setTypeface(Font_Regular);
        tvDate.setTypeface(Font_Regular);
        datehint.setTypeface(Font_Regular);

        // Gives the pin code field a phone-style keypad. Its length is checked only in
        // orderHomeVisit.
        txtPin.setRawInputType(InputType.TYPE_CLASS_PHONE);
        country = (SearchableSpinner) findViewById(R.id.hv_country_spinner);
        state = (SearchableSpinner) findViewById(R.id.hv_state_spinner);
        district = (SearchableSpinner) findViewById(R.id.hv_district_spinner);

        country.setTitle("Choose country");
        state.setTitle("Choose state");
        district.setTitle("Choose district");

        // The name shown is "firstname lastname" only when the stored last name is non-empty and
        // is not the text "null"; otherwise it is the first name alone.
        HashMap<String, String> user = prefM_patient.getUserDetails();
        if (!user.get("lastname").equals(null) && !user.get("lastname").isEmpty() && !user.get("lastname").equals("null") && !user.get("lastname").equals("")) {
            name = user.get("firstname") + " " + user.get("lastname");
        } else {
            name = user.get("firstname");
        }
        haId = user.get("user_id");
        mobileNum = user.get("mobile");
        // A family member's id from the intent overrides both the displayed name and the id. The
        // mobile number stays the logged-in patient's and is also what gets sent as
        // contact_number.
        if (!healthapp_id.equals("")) {
            name = familyName;
            haId = healthapp_id;
        }
        etName.setText(name);
        // The field named for e-mail is filled with the health app id, not an address.
        tvMail.setText(haId);
        tvMobile.setText(mobileNum);

        CountryName_List = new ArrayList<String>();
        CountryId_List = new ArrayList<String>();
        StateName_List = new ArrayList<String>();
        StateId_List = new ArrayList<String>();
        DistrictName_List = new ArrayList<String>();
        DistrictId_List = new ArrayList<String>();

        //back button
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The header back button is made visible and routed to onBackPressed, so it behaves
        // exactly like the system back key.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Coloring the labels in footer
        ImageView iv_request = (ImageView) findViewById(R.id.home_iv_request);
        // Tints the requests tab icon and label to mark it as this screen's active tab.
        iv_request.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView tv_request = (TextView) findViewById(R.id.request_txt);
        tv_request.setTextColor(getResources().getColor(R.color.icon_color));
        TextView tv_home = (TextView) findViewById(R.id.home_txt);
        tv_home.setTypeface(Font_Regular);
        TextView tv_bookings = (TextView) findViewById(R.id.bookings_txt);
        tv_bookings.setTypeface(Font_Regular);
        TextView tv_requests = (TextView) findViewById(R.id.request_txt);
        tv_requests.setTypeface(Font_Regular);
        TextView tv_analytics = (TextView) findViewById(R.id.analytics_txt);
        tv_analytics.setTypeface(Font_Regular);
        TextView tv_settings = (TextView) findViewById(R.id.sett_txt);
        tv_settings.setTypeface(Font_Regular);

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        //adding country data to spinner
        getCountryData();

        // The screen starts on step 1: profile section visible, order section hidden and the
        // button labelled NEXT, the same state btnProfile's handler restores.
        buttonClick = 1;
        //Button next
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("NEXT");

        btnNext.setTextColor(getResources().getColor(R.color.white));
        profilesection.setVisibility(View.VISIBLE);
        ordersection.setVisibility(View.GONE);
        btnProfile.setBackgroundResource(R.drawable.tab_button_clicked);
        btnProfile.setTextColor(getResources().getColor(R.color.black));


        // Returns to the family member's home when a family id was passed in, otherwise to the
        // patient home. In both cases this activity finishes, and overridePendingTransition(0, 0)
        // suppresses the switch animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(DirectRequestHomeVisitActivity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(DirectRequestHomeVisitActivity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // The bookings, analytics and settings tabs each need network access and pass the family
        // id and name forward, both empty for the patient's own view. Without network a toast is
        // shown and the screen stays open.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DirectRequestHomeVisitActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id",healthapp_id);
                    i.putExtra("name",familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The requests tab is the one this screen highlights, so its clicks do nothing.
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DirectRequestHomeVisitActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DirectRequestHomeVisitActivity.this)) {
                    // The settings tab opens PatientLabRequest_Activity. Here the transition
                    // override is called before finish instead of after it.
                    Intent intent = new Intent(DirectRequestHomeVisitActivity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {              /// function to select date ----------

                datehint.setVisibility(View.VISIBLE);
                //Functions to select date ----------
                Calendar now = Calendar.getInstance();
                // The picker opens on today, and setMinDate(now) blocks earlier days, so any
                // picked date is today or later.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. No zero padding is
                                // added, so a month of 3 and a day of 7 are written as 3 and 7.
                                // The time handler compares this text with today formatted as
                                // "yyyy-M-d", so both must keep the same unpadded pattern.
                                tvDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                datehint.setVisibility(View.VISIBLE);
                                selectedhomevisitdate = tvDate.getText().toString().trim();
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                //No dates before today
                dpd.setMinDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // Goes back to step 1 without clearing anything typed or picked in the order section.
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick = 1;
                btnNext.setText("NEXT");
                profilesection.setVisibility(View.VISIBLE);
                ordersection.setVisibility(View.GONE);
                btnProfile.setBackgroundResource(R.drawable.tab_button_clicked);
                btnProfile.setTextColor(getResources().getColor(R.color.black));
                btnOrder.setBackgroundResource(R.drawable.tab_button);
                btnOrder.setTextColor(getResources().getColor(R.color.gray800));

            }
        });

        // The order tab cannot be opened directly. The only way into step 2 is NEXT, which
        // requires a date.
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profilesection.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getApplicationContext(), "Please fill profile and proceed via NEXT", Toast.LENGTH_SHORT).show();
                }
            }
        });


        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Formats the current moment once and splits it on whitespace. The "yyyy-M-d" part
                // matches the date picker's output, and "HH:mm" gives a zero-padded 24-hour time
                // such as "09:05" for the past-time check below.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                String todayAsString = dateFormat.format(today);
                String [] splited= todayAsString.split("\\s+");
                String todaydate = splited[0];
                String currenttime = splited[1];

                // When the picked day is today, the chosen time is also checked against the clock.
                // For any other day only the opening-hours bounds apply.
                if (selectedhomevisitdate.equals(todaydate)) {

                    Integer strthr = 0;
                    Integer strtmin = 0;
                    Integer endhr = 0;
                    Integer endmin = 0;

                    // starttime and closetime must look like "H:mm" (a trailing ":ss" is ignored
                    // since only the first two parts are read); "09:30" gives 9 and 30. When
                    // either is empty the picker gets no bounds.
                    if (starttime.length() > 0 && closetime.length() > 0) {
                        String[] min = starttime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = closetime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    } else if (starttime.length() > 0 && closetime.length() > 0) {

                        String[] min = starttime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = closetime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);

                    }

                    // The previous time is cleared before the picker opens, so cancelling it
                    // leaves no time and orderHomeVisit will ask for one.
                    tvTime.setText("");
                    timehint.setVisibility(View.INVISIBLE);

                    Calendar now = Calendar.getInstance();
                    // The picker opens at the current hour and minute. The third argument, read
                    // from the token preferences, sets the picker's 24-hour mode.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                                                      int second) {
                                    // Both hour and minute are padded to two digits here so the
                                    // text compares in the same way as the zero-padded current
                                    // time.
                                    if (hourOfDay < 10 && minute < 10) {
                                        tvTime.setText("0" + hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);

                                    } else if (hourOfDay < 10) {
                                        tvTime.setText("0" + hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);

                                    } else if (minute < 10) {
                                        tvTime.setText(hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);

                                    } else {
                                        tvTime.setText(hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }
                                    final String checkselectedtime = tvTime.getText().toString().trim();
                                    // compareTo compares text, which matches clock order because
                                    // both sides are "HH:mm". With the current time "14:20", a
                                    // pick of "09:05" gives a positive result and is rejected,
                                    // while "14:20" itself gives 0 and is kept.
                                    if (currenttime.compareTo(checkselectedtime)>0){
                                        tvTime.setText("");
                                        timehint.setVisibility(View.INVISIBLE);
                                        Toast.makeText(getApplicationContext(), "Sorry Time is Passed", Toast.LENGTH_SHORT).show();

                                    }
                                    else{
                                        timehint.setVisibility(View.VISIBLE);
                                    }

                                }
                            },
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            prefM_token.getHourStatus()
                    );
                    // The bounds are set only when both opening and closing times are present:
                    // "09:30" and "18:00" limit the picker to 9:30 through 18:00. A failure while
                    // setting them is printed and the picker is still shown.
                    try{
                        if (starttime.length() > 0 && closetime.length() > 0) {
                            timePickerDialog.setMinTime(strthr, strtmin, 0);  //Set minimum and maximum time
                            timePickerDialog.setMaxTime(endhr, endmin, 0);
                        }

                    }catch (Exception e) {
                            e.printStackTrace();
                        }
                    timePickerDialog.show(getFragmentManager(), "TimePickerDialog");  // show time picker dialog
                }

                else{
                    Integer strthr = 0;
                    Integer strtmin = 0;
                    Integer endhr = 0;
                    Integer endmin = 0;

                    if (starttime.length() > 0 && closetime.length() > 0) {
                        String[] min = starttime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = closetime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);
                    } else if (starttime.length() > 0 && closetime.length() > 0) {

                        String[] min = starttime.split(":");
                        strthr = Integer.valueOf(min[0]);
                        strtmin = Integer.valueOf(min[1]);
                        String[] max = closetime.split(":");
                        endhr = Integer.valueOf(max[0]);
                        endmin = Integer.valueOf(max[1]);

                    }
                    tvTime.setText("");
                    timehint.setVisibility(View.INVISIBLE);
                    Calendar now = Calendar.getInstance();
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                                                      int second) {
                                    // On a future day only the minute is padded, so 9:05 appears
                                    // as "9:05" with no leading zero on the hour, and that form is
                                    // what goes into visit_on.
                                    if (minute < 10) {
                                        tvTime.setText(hourOfDay + ":" + "0" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    } else {
                                        tvTime.setText(hourOfDay + ":" + minute);
                                        timehint.setVisibility(View.VISIBLE);
                                    }

                                }
                            },
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE),
                            prefM_token.getHourStatus()
                    );
                    try{
                        if (starttime.length() > 0 && closetime.length() > 0) {
                            timePickerDialog.setMinTime(strthr, strtmin, 0);  //Set minimum and maximum time
                            timePickerDialog.setMaxTime(endhr, endmin, 0);
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    timePickerDialog.show(getFragmentManager(), "TimePickerDialog");  // show time picker dialog

                }
            }
        });

        // Picking a country stores its id and fetches that country's states. That response
        // replaces the state list and loads districts for the first state.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on CountryId_List lining up with the names given to the adapter, so
                // position i yields the id of the i-th shown country.
                countryId = CountryId_List.get(position);
                GetStateData();
                Log.e("", "country spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Picking a state stores its id and reloads the districts. districtId itself
                // changes only through the district listener below.
                stateId = StateId_List.get(position);
                GetDistrictData();
                Log.e("", "state spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                districtId = DistrictId_List.get(position);
                Log.e("", "district spinner click");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Step 1 requires only a date. The address, time and location fields are checked later by
        // orderHomeVisit.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick == 1) {
                    if (selectedhomevisitdate.equals("")) {
                        buttonClick = 1;
                        Toast.makeText(getApplicationContext(), "Please enter a date", Toast.LENGTH_SHORT).show();
                    } else {
                        buttonClick = 2;
                        profilesection.setVisibility(View.GONE);
                        ordersection.setVisibility(View.VISIBLE);
                        btnNext.setText("SUBMIT");
                        btnProfile.setBackgroundResource(R.drawable.tab_button);
                        btnProfile.setTextColor(getResources().getColor(R.color.gray800));
                        btnOrder.setBackgroundResource(R.drawable.tab_button_clicked);
                        btnOrder.setTextColor(getResources().getColor(R.color.black));
                    }
                } else if(buttonClick==2){
                    // Step 2 joins the date and time: a date followed by " 14:20" and ":00" gives
                    // a "date 14:20:00" value. If no time was picked, visitOnTime is empty and
                    // orderHomeVisit stops at its time check, so that value is never sent.
                    TextView tvTime = (TextView) findViewById(R.id.hv_time_tv);

                    visitOnTime = tvTime.getText().toString();
                    visitOn = selectedhomevisitdate;
                    visitOn = visitOn + " " + visitOnTime + ":00";

                    if (Utils.isNetworkAvailable(DirectRequestHomeVisitActivity.this)) {
                        orderHomeVisit();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Called only from onCreate. The response appends each entry's integer id, as text, and its
     * name to the country lists at matching positions. Parsing stops at the first bad entry and
     * keeps what was already added. An empty result removes the spinner's adapter, and request
     * errors are only logged.
     */
    private void getCountryData() {
        String tag_string_req = "req_country";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Country Response: " + response.toString());
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.toString());
                            JSONArray mainData = jsonOBJ.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);
                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (CountryName_List.size() != 0) {
                            country.setAdapter(new ArrayAdapter<String>(DirectRequestHomeVisitActivity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        } else {
                            country.setAdapter(null);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Only an Accept header is sent, so these location lookups go out without the
                // bearer token that the home visit POST carries.
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // All requests go through the shared AppController queue, each under its own tag string.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Appends countryId, as it is when called, directly to the state URL. The lists are cleared
     * first so each response replaces the previous states instead of adding to them.
     */
    private void GetStateData() {

        String tag_string_req = "req_state";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE + countryId, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "State Response: " + response.toString());
                        StateId_List.clear();
                        StateName_List.clear();
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.toString());
                            JSONArray mainData = jsonOBJ.getJSONArray("state");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                StateName_List.add(obj.getString("name"));
                                StateId_List.add(obj.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StateName_List.size() != 0) {
                            state.setAdapter(new ArrayAdapter<String>(DirectRequestHomeVisitActivity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));
                            // Districts are loaded right away for the first state of the new
                            // list.
                            stateId = StateId_List.get(0);
                            GetDistrictData();
                        } else {
                            // With no states, the district spinner is emptied too, since its
                            // entries belonged to the previous state.
                            state.setAdapter(null);
                            district.setAdapter(null);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "State Error: " + error.getMessage());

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
     * Works like GetStateData, keyed by stateId. It is called both from the state response and
     * from the state listener, and each response clears and refills the district lists, so the
     * last response handled decides what is shown.
     */
    private void GetDistrictData() {

        String tag_string_req = "req_district";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DISTRICT + stateId, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "District Response: " + response.toString());
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.toString());
                            JSONArray mainData = jsonOBJ.getJSONArray("district");

                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                DistrictName_List.add(obj.getString("name"));
                                DistrictId_List.add(obj.getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (DistrictName_List.size() != 0) {
                            district.setAdapter(new ArrayAdapter<String>(DirectRequestHomeVisitActivity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        } else {
                            district.setAdapter(null);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

    /**
     * Reads the order fields and checks them in a fixed order, showing a toast only for the first
     * failure, so each submit reports one problem. The pin code is optional: "" passes, "5600"
     * fails on length and "560001" passes. Area and description may be empty.
     */
    public void orderHomeVisit() {

        TextInputEditText pin = (TextInputEditText) findViewById(R.id.hv_pincode_etv);
        TextInputEditText address = (TextInputEditText) findViewById(R.id.hv_addr_etv);
        TextInputEditText city = (TextInputEditText) findViewById(R.id.hv_city_etv);
        TextInputEditText area = (TextInputEditText) findViewById(R.id.hv_area_etv);
        EditText etDesc = (EditText) findViewById(R.id.hv_desc_et);
        TextView tvDate = (TextView) findViewById(R.id.hv_date_tv);

        description = etDesc.getText().toString();
        visitOnDate = tvDate.getText().toString();

        String pinCode = pin.getText().toString();
        String addr = address.getText().toString();
        String cityName = city.getText().toString();
        String areaName = area.getText().toString();
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        if (addr.equals("")) {
            Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
        } else if (visitOnTime.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter time", Toast.LENGTH_SHORT).show();
        } else if (cityName.equals("")) {
            Toast.makeText(this, "Please enter city", Toast.LENGTH_SHORT).show();
        } else if (countryId.equals("")) {
            Toast.makeText(this, "Please choose country", Toast.LENGTH_SHORT).show();
        } else if (stateId.equals("")) {
            Toast.makeText(this, "Please choose state", Toast.LENGTH_SHORT).show();
        } else if (districtId.equals("")) {
            Toast.makeText(this, "Please choose district", Toast.LENGTH_SHORT).show();
        } else if (!pinCode.equals("") && pinCode.length() < 6) {
            Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();

        } else {
            // Wraps the visit fields in one object under the "home_vist" key. The ids go out as
            // strings, and contact_number is the logged-in patient's mobile even when booking for
            // a family member.
            try {
                deviceJObject.put("healthapp_id", haId);
                deviceJObject.put("visit_on", visitOn);
                deviceJObject.put("lab", labId);
                deviceJObject.put("pincode", pinCode);
                deviceJObject.put("address", addr);
                deviceJObject.put("country", countryId);
                deviceJObject.put("state", stateId);
                deviceJObject.put("district", districtId);
                deviceJObject.put("city", cityName);
                deviceJObject.put("area", areaName);
                deviceJObject.put("description", description);
                deviceJObject.put("contact_number", mobileNum);
                returnedJObject.put("home_vist", deviceJObject);

                Log.e("object", "" + returnedJObject);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The stored token is copied into Config.ACCESS_TOKEN before the request is built.
            // getHeaders reads that static field when Volley sends the request, not when the
            // request is built.
            Config.ACCESS_TOKEN = prefM_token.getTOKEN();
            // The loading overlay stays up until either the response or the error callback hides
            // it.
            loading_Rl.setVisibility(View.VISIBLE);
            jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PATIENT_HOME_VISIT, returnedJObject,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            MyLog.e(TAG, "Home visit Response (onResponse): " + response.toString());
                            loading_Rl.setVisibility(View.GONE);
                            try {
                                JSONObject headers = new JSONObject(response.toString());
                                // A "success" status shows a toast and closes the screen, and any
                                // other status shows a generic error. A missing status throws, and
                                // the exception is caught and printed.
                                if (headers.getString("status").equals("success")) {
                                    Toast.makeText(getApplicationContext(), "Home visit request sent successfully!", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Checked apart from the status: when the body carries the error
                            // "invalid_grant", this same request and its tag are handed to
                            // AccessToken.GetAccessToken. A body without an "error" key makes
                            // getString throw, which is caught, so successful responses pass
                            // through this block without effect.
                            try {
                                JSONObject resp = new JSONObject(response.toString());
                                String err_code = resp.getString("error");
                                if (err_code.equals("invalid_grant")) {

                                    AccessToken.GetAccessToken(DirectRequestHomeVisitActivity.this, jsonObjReq, null, null, "req_home_visit");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Home visit Error (onError): " + error.getMessage());
                    loading_Rl.setVisibility(View.GONE);

                    // Only authentication failures lead to a token request. Other errors, such as
                    // timeouts or server errors, are logged and the overlay hidden with no message
                    // to the user.
                    if (error instanceof AuthFailureError) {

                        AccessToken.GetAccessToken(DirectRequestHomeVisitActivity.this, jsonObjReq, null, null, "req_home_visit");

                    }
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json; charset=utf-8");
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                    return headers;
                }
            };
            // Sets an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.0.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonObjReq, "req_home_visit");
        }
    }

    /**
     * Closes the screen directly, without calling super and with no closing animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
        }
}
