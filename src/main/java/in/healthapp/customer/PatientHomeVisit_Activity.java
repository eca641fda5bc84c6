/*
 * Runs the patient's home-visit booking as three tabs (lab selection, profile and order) that take
 * turns in one fragment holder, with the order under construction kept in public static strings.
 * The screen opens on the lab tab with Next hidden. loadSelectLabFragment unlocks the profile tab.
 * Next checks the profile and moves to the order tab, and a second Next gathers the address fields
 * and posts the order with Volley. After a successful order, a note and its selected images can be
 * shared with the new visit before returning home. The navigation tabs and back handling clear the
 * static order fields before leaving, because those fields outlive this activity instance.
 */
package in.healthapp.customer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import in.healthapp.customer.cust_adapter.PatientNoteRecyclerAdapter;
import in.healthapp.customer.cust_fragment.HomeVisitOrderFragment;
import in.healthapp.customer.cust_fragment.HomeVisitProfileFragment;
import in.healthapp.customer.cust_fragment.HomeVisitSelectLabFragment;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends the support FragmentActivity, but every tab swap goes through the platform
 * getFragmentManager, so the tab fragments placed in hv_fragment_holder are android.app fragments.
 */
public class PatientHomeVisit_Activity extends FragmentActivity {
    /**
     * Static so that the static loadSelectLabFragment can restyle them without an instance. Each
     * onCreate reassigns them to the views of the newest instance.
     */
    static Button btnNext, btnProfile, btnSelectLab, btnOrder;
    String TAG = this.getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    /**
     * Flow flags shared with the static method. toastchecklab becomes true once
     * loadSelectLabFragment has run, and it gates the profile tab and the back confirmation.
     * toastcheckorder becomes true once Next has accepted the profile. isSelectLabDone is only
     * reset here, after a successful order.
     */
    static boolean toastchecklab = false,toastcheckorder=false,isSelectLabDone=false;
    RelativeLayout myHome,myBooking,myRequests,myAnalytics,mySettings;
    /**
     * Full-screen overlay shown while a request is in flight. Every response and error path hides
     * it, except those that hand the request to AccessToken.
     */
    RelativeLayout loading_Rl;
    /**
     * Kept in fields rather than locals so the response and error listeners can pass the same
     * request object to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq,jsonObjsharelabReq;
    private PrefManager_Token prefM_token;
    private  PrefManager_Patient prefM_patient;
    /**
     * Step marker for btnNext: 1 means Next validates the profile, and 2 means Next submits the
     * order. No other value is assigned in this class.
     */
    int buttonClick;
    boolean isProfileDone=false;
    /**
     * The home-visit order being built. Because these are public and static, any class can set
     * them and they survive after this activity finishes, which is why every way out of the flow
     * resets them to empty strings. Within this class, labId, countryId, stateId and districtId
     * are only read and cleared.
     */
    public static String mobileNum="",haId="",visitOnDate="",visitOnTime="",visitOn="",labId="",pinCode="",addr="",countryId="",stateId="",districtId="",cityName="",areaName="",description="",name="";
    /**
     * familyHaId and familyName are non-empty only when the intent carried a family member; they
     * are forwarded on every navigation. noteid is non-empty only when the visit should also share
     * a note.
     */
    String familyHaId="",familyName="",noteid="";
    /**
     * Holds the last image ID copied into the share-note payload.
     */
    String img_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_home_visit_activity);
        // With no extras, all three strings stay empty, which means the booking is for the
        // logged-in patient and no note is shared.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            familyHaId = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
            noteid = extras.getString("noteid", "");
        }
        // Initialize font face
        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        //SharedPreferences
        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_patient = new PrefManager_Patient(getApplicationContext());
        HashMap<String, String> user = prefM_patient.getUserDetails();
        //Get Patient ID and name
        if (!familyHaId.equals("")) {
            name=familyName;
            haId=familyHaId;
            mobileNum=user.get("mobile");
        } else {
            // The last name is appended only if it is non-null, non-empty and not the literal text
            // "null". Example: firstname A with lastname "null" gives name "A", while lastname B
            // gives "A B".
            if (user.get("lastname") != null && !user.get("lastname").isEmpty() && !user.get("lastname").equals("null") && !user.get("lastname").equals("")){
                name = user.get("firstname") + " " + user.get("lastname");
            }
            else {
                name = user.get("firstname") ;
            }
            haId=user.get("user_id");
            mobileNum=user.get("mobile");
        }
        //HomeVisit
        btnProfile = (Button) findViewById(R.id.hv_profile_btn);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSelectLab = (Button) findViewById(R.id.hv_selectlab_btn);
        btnOrder = (Button) findViewById(R.id.hv_order_btn);
        loading_Rl =(RelativeLayout) findViewById(R.id.loading_rl_id);

        btnProfile.setTypeface(Font_Regular, Typeface.BOLD);
        btnNext.setTypeface(Font_Regular, Typeface.BOLD);
        btnSelectLab.setTypeface(Font_Regular, Typeface.BOLD);
        btnOrder.setTypeface(Font_Regular, Typeface.BOLD);

        ((TextView) findViewById(R.id.homevisit_head_id)).setTypeface(Font_Bold);


        // The back strip calls onBackPressed, so it gets the same confirmation and routing as the
        // system back key.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ((ImageView) findViewById(R.id.home_iv_request)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.request_txt)).setTextColor(getResources().getColor(R.color.icon_color));

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        myHome=(RelativeLayout)findViewById(R.id.home_rl_id);
        myBooking=(RelativeLayout)findViewById(R.id.home_rl_mybookings);
        myRequests=(RelativeLayout)findViewById(R.id.home_rl_myrequests);
        myAnalytics=(RelativeLayout)findViewById(R.id.home_rl_analytics);
        mySettings=(RelativeLayout)findViewById(R.id.home_rl_settings);

        // checkSelfPermission and requestPermissions exist on Activity only from API 23, which
        // matches the @TargetApi on checkLocationPermission. Older devices grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        // Unlike the other tabs, Home runs without a network check. It clears the order and
        // returns to the family-member home or the patient home, depending on familyHaId.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear Existing variables
                mobileNum="";
                haId="";
                visitOnDate = "";
                visitOnTime = "" ;
                visitOn = "";
                labId = "";
                pinCode = "";
                addr = "";
                countryId = "" ;
                stateId = "";
                districtId = "" ;
                cityName = "";
                areaName= "";
                description= "";
                name="";

                if (!familyHaId.equals("")) {
                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
        // Bookings needs a network connection. The family extras are forwarded even when empty,
        // and the receiving screen gets empty strings in that case.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientHomeVisit_Activity.this)) {
                    //Clear Existing variables
                    mobileNum="";
                    haId="";
                    visitOnDate = "";
                    visitOnTime = "" ;
                    visitOn = "";
                    labId = "";
                    pinCode = "";
                    addr = "";
                    countryId = "" ;
                    stateId = "";
                    districtId = "" ;
                    cityName = "";
                    areaName= "";
                    description= "";
                    name="";
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The Requests tab restarts this same activity with fresh state. It clears the statics
        // first, because onCreate re-fills only name, haId and mobileNum.
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientHomeVisit_Activity.this)) {
                    //Clear Existing variables
                    mobileNum="";
                    haId="";
                    visitOnDate = "";
                    visitOnTime = "" ;
                    visitOn = "";
                    labId = "";
                    pinCode = "";
                    addr = "";
                    countryId = "" ;
                    stateId = "";
                    districtId = "" ;
                    cityName = "";
                    areaName= "";
                    description= "";
                    name="";

                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientHomeVisit_Activity.this)) {
                    //Clear Existing variables
                    mobileNum="";
                    haId="";
                    visitOnDate = "";
                    visitOnTime = "" ;
                    visitOn = "";
                    labId = "";
                    pinCode = "";
                    addr = "";
                    countryId = "" ;
                    stateId = "";
                    districtId = "" ;
                    cityName = "";
                    areaName= "";
                    description= "";
                    name="";
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The Settings tab opens PatientLabRequest_Activity with the family extras, after the same
        // clearing and network check as the other tabs.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientHomeVisit_Activity.this)) {
                    //Clear Existing variables
                    mobileNum="";
                    haId="";
                    visitOnDate = "";
                    visitOnTime = "" ;
                    visitOn = "";
                    labId = "";
                    pinCode = "";
                    addr = "";
                    countryId = "" ;
                    stateId = "";
                    districtId = "" ;
                    cityName = "";
                    areaName= "";
                    description= "";
                    name="";
                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // These flags are static, so values left by an earlier instance are reset here to the
        // starting step: profile validation pending, no tab unlocked, and Next hidden until the
        // lab step completes.
        buttonClick=1;
        toastchecklab=false;
        toastcheckorder=false;
        btnNext.setVisibility(View.GONE);
        btnNext.setText("Next");
        btnNext.setTextColor(getResources().getColor(R.color.white));

        // Creating fragment object
        HomeVisitProfileFragment fragment = new HomeVisitProfileFragment();

        // The flow always starts on the lab-selection fragment, with that tab highlighted and the
        // other two grey.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.hv_fragment_holder, new HomeVisitSelectLabFragment());
        ft.commit();
        btnSelectLab.setBackgroundResource(R.drawable.tab_button_clicked);
        btnSelectLab.setTextColor(getResources().getColor(R.color.black));
        btnProfile.setBackgroundResource(R.drawable.tab_button);
        btnProfile.setTextColor(getResources().getColor(R.color.gray800));
        btnOrder.setBackgroundResource(R.drawable.tab_button);
        btnOrder.setTextColor(getResources().getColor(R.color.gray800));

        //Next / Submit
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1: the profile fields are read through the activity's findViewById, which
                // finds views of the fragment currently attached to the holder.
                if (buttonClick==1){
                    EditText etDesc = (EditText) findViewById(R.id.hv_desc_et);
                    TextView tvDate = (TextView) findViewById(R.id.hv_date_tv);
                    description = etDesc.getText().toString();

                    visitOnDate =tvDate.getText().toString();
                    // Checks run in order and stop at the first failure, which leaves buttonClick
                    // at 1 so the next press repeats this step.
                    if (name.equals("")){
                        buttonClick=1;
                        Toast.makeText(getApplicationContext(),"Please enter your name",Toast.LENGTH_SHORT).show();
                    } else if (visitOnDate.equals("")) {
                        buttonClick=1;
                        Toast.makeText(getApplicationContext(),"Please enter a date",Toast.LENGTH_SHORT).show();
                    } else {
                        // Profile accepted: Next stays visible and becomes SUBMIT, the order tab
                        // is highlighted and unlocked through toastcheckorder, and the order
                        // fragment replaces the profile.
                        buttonClick=2;
                        toastcheckorder=true;
                        btnNext.setVisibility(View.VISIBLE);
                        btnNext.setText("SUBMIT");
                        btnProfile.setBackgroundResource(R.drawable.tab_button);
                        btnProfile.setTextColor(getResources().getColor(R.color.gray800));
                        btnSelectLab.setBackgroundResource(R.drawable.tab_button);
                        btnSelectLab.setTextColor(getResources().getColor(R.color.gray800));
                        btnOrder.setBackgroundResource(R.drawable.tab_button_clicked);
                        btnOrder.setTextColor(getResources().getColor(R.color.black));
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.hv_fragment_holder, new HomeVisitOrderFragment());
                        ft.commit();
                    }
                } else {
                    //Getting value of the fragment
                    TextView tvTime =(TextView) findViewById(R.id.hv_time_tv);
                    // Step 2: the time is read here rather than in orderHomeVisit, because visitOn
                    // is built from it before validation.
                    visitOnTime = tvTime.getText().toString();
                    // Appends seconds to the displayed time. Example: date text D and time "10:30"
                    // give "D 10:30:00". An empty time gives "D :00", which orderHomeVisit then
                    // rejects through its visitOnTime check.
                    visitOn= visitOnDate + " " + visitOnTime +":00";

                    orderHomeVisit();
                }
            }
        });
        //Selecting Profile
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the profile always resets the step to 1 and locks the order tab.
                // The fragment swap happens only after the lab step has set toastchecklab.
                buttonClick=1;
                toastcheckorder=false;
                if (toastchecklab) {
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setText("Next");
                    btnProfile.setBackgroundResource(R.drawable.tab_button_clicked);
                    btnProfile.setTextColor(getResources().getColor(R.color.black));
                    btnSelectLab.setBackgroundResource(R.drawable.tab_button);
                    btnSelectLab.setTextColor(getResources().getColor(R.color.gray800));
                    btnOrder.setBackgroundResource(R.drawable.tab_button);
                    btnOrder.setTextColor(getResources().getColor(R.color.gray800));
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.hv_fragment_holder, new HomeVisitProfileFragment());
                    ft.commit();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Please Select Lab",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Selecting Lab
        btnSelectLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to lab selection relocks both later tabs and hides Next, so the user
                // must pass through loadSelectLabFragment again.
                toastchecklab=false;
                toastcheckorder=false;
                buttonClick=1;
                btnNext.setVisibility(View.GONE);
                btnProfile.setBackgroundResource(R.drawable.tab_button);
                btnProfile.setTextColor(getResources().getColor(R.color.gray800));
                btnSelectLab.setBackgroundResource(R.drawable.tab_button_clicked);
                btnSelectLab.setTextColor(getResources().getColor(R.color.black));
                btnOrder.setBackgroundResource(R.drawable.tab_button);
                btnOrder.setTextColor(getResources().getColor(R.color.gray800));
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.hv_fragment_holder, new HomeVisitSelectLabFragment());
                ft.commit();

            }
        });
        //Selecting Order
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order tab never switches fragments itself. It only shows a hint while the
                // profile step has not been passed, and it does nothing once it is unlocked.
                if (!toastcheckorder){
                    Toast.makeText(getApplicationContext(),"Please fill profile and proceed via NEXT",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /*------------------------- Request to Order Home Visit----------------------------------------*/
    public void orderHomeVisit() {
        //Getting value of the fragment
        TextInputEditText pin = (TextInputEditText) findViewById(R.id.hv_pincode_etv);
        // Reads the address fields of the order fragment through the activity, so this must only
        // run while that fragment is in the holder, which happens only from step 2 of btnNext.
        TextInputEditText address = (TextInputEditText) findViewById(R.id
                .hv_addr_etv);
        TextInputEditText city = (TextInputEditText) findViewById(R.id.hv_city_etv);
        TextInputEditText area = (TextInputEditText) findViewById(R.id.hv_area_etv);
        pinCode = pin.getText().toString();
        addr = address.getText().toString();
        cityName = city.getText().toString();
        areaName = area.getText().toString();

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        // Each check that fails shows a toast and sends nothing. Name and date were checked in
        // step 1. Area, lab and description are not checked and may be sent empty.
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
        }  else if ((!pinCode.equals("") && pinCode.length() < 6)) {
            Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();
        }
        else {
            // Builds the body {"home_vist": {healthapp_id, visit_on, lab, pincode, address,
            // country, state, district, city, area, description, contact_number}}. A JSONException
            // is only printed, and the request still goes out with whatever was built.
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
                Log.e("object",""+returnedJObject);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The stored token is copied into the shared Config field that getHeaders reads when
            // Volley sends the request.
            Config.ACCESS_TOKEN = prefM_token.getTOKEN();
            loading_Rl.setVisibility(View.VISIBLE);
            // Posts the order as JSON. The response listener handles both the status result and
            // the token-error body.
            jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PATIENT_HOME_VISIT, returnedJObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyLog.d(TAG, "Home visit Response (onResponse): " + response.toString());
                    loading_Rl.setVisibility(View.GONE);
                    try {
                        JSONObject jObj = new JSONObject(response.toString());
                        // A body without "status" makes getString throw. The catch below swallows
                        // it, so no toast is shown for such a body.
                        String status = jObj.getString("status");
                        if (status.equals("success")) {
                            Toast.makeText(getApplicationContext(), "Home visit request sent successfully!", Toast.LENGTH_SHORT).show();
                            //Clear Existing variables
                            mobileNum = "";
                            haId = "";
                            visitOnDate = "";
                            visitOnTime = "";
                            visitOn = "";
                            labId = "";
                            pinCode = "";
                            addr = "";
                            countryId = "";
                            stateId = "";
                            districtId = "";
                            cityName = "";
                            areaName = "";
                            description = "";
                            name = "";
                            isSelectLabDone=false;
                            toastcheckorder=false;
                            isProfileDone =false;
                            String homevisitid=jObj.getString("home_visit");
                            // With a note to share, navigation waits for sharenotetolab's result.
                            // Otherwise it returns at once to the patient home or the
                            // family-member home.
                            if(!noteid.equals("") && !noteid.isEmpty()) {
                                sharenotetolab(homevisitid,noteid);
                            }
                            else {
                                if (familyHaId.equals("")) {
                                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientHome_Activity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                } else {
                                    Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientMyFamilyHome_Activity.class);
                                    intent.putExtra("health_app_id", familyHaId);
                                    intent.putExtra("name", familyName);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the status handling for every response. A body with no "error"
                    // key throws from getString and is only printed, so only an "invalid_grant"
                    // error passes the request to AccessToken.
                    try {
                        JSONObject jObj2 = new JSONObject(response.toString());
                        String error_message;
                        error_message = jObj2.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(PatientHomeVisit_Activity.this, jsonObjReq, null, null, "req_home_visit");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Home visit Error (onError): " + error.getMessage());
                    loading_Rl.setVisibility(View.GONE);
                    // Only an AuthFailureError is handed to AccessToken. Other network errors just
                    // hide the overlay and give the user no message.
                    if (error instanceof AuthFailureError) {
                        AccessToken.GetAccessToken(PatientHomeVisit_Activity.this, jsonObjReq, null, null, "req_home_visit");
                    }
                }
            }) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sends JSON headers plus a bearer token read from Config.ACCESS_TOKEN when
                    // Volley asks for headers, not when the request object is built.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json; charset=utf-8");
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                    return headers;
                }
            };
            // Sets a 0 ms initial timeout and keeps Volley's default retry count and backoff
            // multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag "req_home_visit" is also what the AccessToken calls above receive for this
            // request.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "req_home_visit");
        }
    }/*--------------------------END of request-------------------------------------------*/


    /*------------------------------change fragment---------------------------------------*/
    public static void loadSelectLabFragment(Activity act)
    {
        // Marks the lab step done, shows Next as "Next", highlights the profile tab and swaps the
        // profile fragment into the holder of the given activity. It uses the static buttons, so
        // it relies on onCreate having run for the current instance.
        toastchecklab=true;
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText("Next");
        btnProfile.setBackgroundResource(R.drawable.tab_button_clicked);
        btnProfile.setTextColor(act.getResources().getColor(R.color.black));
        btnSelectLab.setBackgroundResource(R.drawable.tab_button);
        btnSelectLab.setTextColor(act.getResources().getColor(R.color.gray800));
        btnOrder.setBackgroundResource(R.drawable.tab_button);
        btnOrder.setTextColor(act.getResources().getColor(R.color.gray800));
        HomeVisitProfileFragment fragment = new HomeVisitProfileFragment();
        FragmentManager fm = act.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.hv_fragment_holder, fragment);
        ft.commit();

    }
    /*-------------------------------END of change fragment--------------------------------*/


    @TargetApi(Build.VERSION_CODES.M)
    public void checkLocationPermission()
    {
        // Checks only fine location. Request code 123 identifies this request in any
        // permission-result callback.
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        int grant = checkSelfPermission( permission );
        if ( grant != PackageManager.PERMISSION_GRANTED )
        {
            // When shouldShowRequestPermissionRationale is false, the request is made only after
            // the user taps Ok in the dialog, and Cancel skips the request. When it is true, the
            // system dialog is requested directly.
            if (!shouldShowRequestPermissionRationale(permission)) {
                showMessageOKCancel("You need to allow HealthApp access to Location Service",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[] {
                                        android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                            }
                        });
            }
            else {
                requestPermissions(new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        }
    }//end of checkLocationPermission

    /**
     * Builds a two-button dialog. Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /*------------------------- Request to Share Lab Notes----------------------------------------*/
    private void sharenotetolab(String homevisitid, String noteid) {
        // Links a saved note to the new visit. The body is {"note": {home_visit, notes_id,
        // notes_images_id}}.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("home_visit", homevisitid);
            deviceJObject.put("notes_id", noteid);
            // The selected image IDs become an object keyed by their list position. Example: IDs p
            // and q give {"0": p, "1": q}, and an empty selection sends {}.
            for (int j=0;j<PatientNoteRecyclerAdapter.selectedFilePathID.size();j++) {
                img_id = PatientNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put(j+"",img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // Posts the share with the same token header, retry policy and overlay handling as the
        // order request, under its own tag.
        jsonObjsharelabReq = new JsonObjectRequest(Request.Method.POST,AppAPIUrl.URL_LAB_SHARENOTE,returnedJObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Share Lab Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // A "status" key decides success. Success navigates home, and any other status
                    // shows the server's "data" text.
                    if (jObj.has("status")){
                        String status=jObj.getString("status");
                        if(status.equals("success")){
                            if (familyHaId.equals("")) {
                                Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientHome_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                Intent intent = new Intent(PatientHomeVisit_Activity.this, PatientMyFamilyHome_Activity.class);
                                intent.putExtra("health_app_id", familyHaId);
                                intent.putExtra("name", familyName);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }else{
                            // A "status" other than success with no "data" key throws here. The
                            // exception is only printed, and the overlay is hidden below.
                            String data=jObj.getString("data");
                            Toast.makeText(getApplicationContext(), "" + data , Toast.LENGTH_SHORT).show();
                        }
                    } else if (jObj.has("error")) {
                        String error_message =jObj.getString("error");
                        if(error_message.equals("invalid_grant")) {
                            // The overlay is kept up and the method returns early, so the hide at
                            // the end of the listener is skipped while AccessToken handles the
                            // request.
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(PatientHomeVisit_Activity.this, jsonObjsharelabReq, null, null, "req_sharing_note_lab");
                            return;
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "" + error_message , Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after every branch except invalid_grant, whose overlay stays up while
                // the token is refreshed and the request re-sent.
                loading_Rl.setVisibility(View.GONE);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"Share Lab Error: " + error.getMessage());
                // An AuthFailureError keeps the overlay up and passes the share request to
                // AccessToken. Any other error just hides it.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientHomeVisit_Activity.this,jsonObjsharelabReq,null,null, "req_sharing_note_lab");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        jsonObjsharelabReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjsharelabReq, "req_sharing_note_lab");
    }
    /*-------------------------------END of request-------------------------------------------*/
    @Override
    public void onBackPressed() {
        // After the lab step (toastchecklab true), leaving needs confirmation. Before it, back
        // leaves at once. Both paths route to bookings when a note is attached and to Home
        // otherwise.
        if(toastchecklab){
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(!noteid.equals("") && !noteid.isEmpty()){
                                Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                                i.putExtra("health_app_id", familyHaId);
                                i.putExtra("name", familyName);
                                startActivity(i);
                                overridePendingTransition(0,0);
                                finish();
                            }
                            else {
                                // Reuses the Home tab's click handler so the static order fields
                                // are cleared and the right home screen is chosen from familyHaId.
                                myHome.performClick();
                            }
                        }
                    });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            Log.d("aaaaaaa","aaaaaaaa"+noteid);
            // No dialog here, because nothing past lab selection has been entered. The same
            // note-or-home routing as the confirmed path applies.
            if (!noteid.equals("") && !noteid.isEmpty()) {
                Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                i.putExtra("health_app_id", familyHaId);
                i.putExtra("name", familyName);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
            else {
                myHome.performClick();
            }
        }
    }

}
