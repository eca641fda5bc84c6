/*
 * Runs the registration screen for a laboratory account: it collects the lab's details, hours,
 * address, facilities and map location, checks them, and posts them to the server. On creation it
 * loads countries and facilities in one GET. Choosing a country fetches its states, and choosing a
 * state fetches its districts, so the three spinners fill in a chain of requests. The chosen ids,
 * the location picked in SearchLocationActivity and the facility flag live in fields that the
 * register button reads when it builds the JSON body. A success response saves a few ids to
 * preferences and opens the login screen.
 */
package in.healthapp.lab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;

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
 * Listeners and Volley callbacks all run on the main thread and share the fields below. A value
 * set by one callback, such as Countryid, Stateid or latitude, is what a later callback or the
 * register button reads.
 */
public class LabRegister_Activity  extends AppCompatActivity{

    private static final String TAG = LabRegister_Activity.class.getSimpleName();

    private TextView labheading,openTime,closeTime,openingtimehint,closingtimehint,termcondition,desc_tv_id;
    TextView reghome_tv;
    private EditText inputEmail, inputPassword,username,inputMobile,addressline1,addressline2,city,pincode,landphone,labname,contactpersonname;
    private Button btnRegister,btnLocation;
    RelativeLayout loading_Rl;
    /**
     * Set by the facility spinner's listener: true while at least one facility index is selected.
     * The register button refuses to submit while it is false.
     */
    boolean checkfacility = false;

    private CheckBox collectionbox,termbox;
    private SearchableSpinner spinnercountry,spinnerstate,spinnerdistrict;
    MultiSelectionSpinner multiSelectionSpinner;
    /**
     * Each pair is a parallel list: the name at index i is shown in a spinner or the facility
     * picker, and the id at the same index is what gets sent. Spinner positions are turned into
     * ids by reading the id list at that position.
     */
    private ArrayList<String> CountryName_List,CountryId_List,StateName_List,StateId_List,
                                FacilityItems_List,Facilityid_List ,DistrictName_List,DistrictId_List;
    private PrefManager_Lab prefM_lab;
    PrefManager_Token prefM_token;
    Typeface Font_Regular,Font_Bold;
    /**
     * Request code for SearchLocationActivity, matched in onActivityResult to read the picked
     * coordinates.
     */
    private static final int REQUEST_LOC = 22;

    //Location permission
    final static Integer LOCATION = 0x1;

    /**
     * An empty string means "not chosen yet". The register checks test for "" to decide whether a
     * country, state or district is missing.
     */
    private String Countryid = "",Stateid = "",emailtxt =""  ;
    private String Districtid = "";
     /**
      * Only registerUser assigns this field. The other request methods declare a local of the same
      * name that hides it.
      */
     JsonObjectRequest jsonObjReq;
     /**
      * Stay empty until SearchLocationActivity returns RESULT_OK with "lat" and "long" extras, and
      * registration is blocked while either is empty.
      */
     private String latitude = "",longitude ="";
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    String[] array = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};

    /**
     * Overwritten on each pass of the facility loop in registerUser, so after the loop it holds
     * the id of the last selected index visited. That single id is what gets saved to preferences
     * on success.
     */
    String curren_favility_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labregister_activity);
        // Both preference helpers are built on the application context. prefM_lab stores ids after
        // a successful registration, and prefM_token supplies the time picker's hour mode.
        prefM_lab = new PrefManager_Lab(getApplicationContext());
        prefM_token = new PrefManager_Token(getApplicationContext());
        //FONT
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        //Ids
        labheading = (TextView) findViewById(R.id.labheading);
        inputMobile = (EditText) findViewById(R.id.mobile);
        landphone = (EditText) findViewById(R.id.landphone);
        addressline1 = (EditText) findViewById(R.id.addressline1);
        addressline2 = (EditText) findViewById(R.id.addressline2);
        city = (EditText) findViewById(R.id.city);
        pincode = (EditText) findViewById(R.id.pincode);
        labname = (EditText) findViewById(R.id.labname);
        contactpersonname = (EditText) findViewById(R.id.contactpersonname);
        username = (EditText) findViewById(R.id.username);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        openTime = (TextView) findViewById(R.id.labstarttime);
        closeTime = (TextView) findViewById(R.id.labclosetime);
        openingtimehint = (TextView) findViewById(R.id.openingtimehint);
        closingtimehint = (TextView) findViewById(R.id.closingtimehint);
        termcondition = (TextView) findViewById(R.id.termcondition);
        collectionbox = (CheckBox) findViewById(R.id.collectionbox);
        termbox = (CheckBox) findViewById(R.id.termbox);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        //Typefaces
        labheading.setTypeface(Font_Bold);
        inputMobile.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        labname.setTypeface(Font_Regular);
        termcondition.setTypeface(Font_Regular);
        contactpersonname.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        inputEmail.setTypeface(Font_Regular);
        inputPassword.setTypeface(Font_Regular);
        collectionbox.setTypeface(Font_Regular);
        termbox.setTypeface(Font_Regular);
        openTime.setTypeface(Font_Regular);
        closeTime.setTypeface(Font_Regular);
        openingtimehint.setTypeface(Font_Regular);
        closingtimehint.setTypeface(Font_Regular);
        btnRegister.setTypeface(Font_Regular ,Typeface.BOLD);
        btnLocation.setTypeface(Font_Regular ,Typeface.BOLD);

        // The on-screen back control goes through onBackPressed, so it shows the same confirmation
        // dialog as the hardware back key.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
         back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView login_tv = (TextView) findViewById(R.id.login_tv_id);
        login_tv.setTypeface(Font_Regular ,Typeface.BOLD);
        login_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(LabRegister_Activity.this,Login_Activity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task before Login_Activity
                // starts, so back from login will not return here.
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        reghome_tv = (TextView) findViewById(R.id.reghome_tv_id);
        reghome_tv.setTypeface(Font_Regular ,Typeface.BOLD);
        reghome_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the login link, no task flags are set here. Only this activity is
                // finished, and any activities below it in the back stack stay.
                Intent in1 = new Intent(LabRegister_Activity.this,RegHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        final LinearLayout toplayout = (LinearLayout) findViewById(R.id.toplayout);

        // Only warns when focus leaves the field; it does not block input. The register button
        // repeats the space check before sending.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(username.getText().toString().contains(" ")){

                        Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.username_valid), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        });
        inputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    if(inputPassword.getText().toString().contains(" ")){
                        Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.password_valid), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        });

         //Array List
        CountryName_List = new ArrayList<String>();
        CountryId_List = new ArrayList<String>();
        StateName_List= new ArrayList<String>();
        StateId_List = new ArrayList<String>();
        FacilityItems_List= new ArrayList<String>();
        Facilityid_List = new ArrayList<String>();
        DistrictName_List= new ArrayList<String>();
        DistrictId_List = new ArrayList<String>();


        //Spinners
        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);
        multiSelectionSpinner = (MultiSelectionSpinner) findViewById(R.id.spinnerfacility);

       multiSelectionSpinner.setTitle("Select Lab Facilities");
        // Only the index list matters here. An empty selection resets checkfacility, so
        // deselecting every facility makes the register check fail again.
        multiSelectionSpinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
            @Override
            public void selectedIndices(List<Integer> indices) {
                Log.e("indices","indices"+indices);
                if (indices.size() > 0) {
                    checkfacility =true;
                }else{
                    checkfacility =false;
                }
            }

            @Override
            public void selectedStrings(List<String> strings) {

            }
        });
        // Turns the picked position into a state id through StateId_List and starts the district
        // fetch. If the lookup throws, the catch leaves Stateid unchanged and no district request
        // is sent.
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    String state = StateId_List.get(position);
                    Stateid = state;
                    GetDistrictData();
                    Log.e("","state spinner click");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Each country selection, including the one the spinner makes on its own when an adapter
        // is set, refetches the state list for the new Countryid.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String country = CountryId_List.get(position);
                Countryid = country;
                GetStateData();
                Log.e("","country spinner click");
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Records the district id for the chosen position. Selecting a district starts no request,
        // because it is the last level of the chain.
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
               try {
                   String dist = DistrictId_List.get(position);
                   Districtid = dist;
                   Log.d(TAG, "District : " +Districtid);
               }catch (Exception e) {
                   e.printStackTrace();
               }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the id makes the "Please select district" check fail until a district
                // is picked again.
                Districtid = "";
            }
        });

        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");

        // getCountryFacilities is called only here. If the device is offline now, the country list
        // and facilities stay empty for the life of this activity instance.
        if (Utils.isNetworkAvailable(LabRegister_Activity.this)) {
            getCountryFacilities();
        }else{
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ask(view);
            }});

        // Opens the terms dialog, loaded fresh from the server each time it is tapped. Its accept
        // button ticks termbox.
        termcondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (Utils.isNetworkAvailable(LabRegister_Activity.this)) {
                    GetContent();
                }else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }});


        /**
         * OPENING TIME
         * */

        openTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar now = Calendar.getInstance();
                // The picker opens at Config.DEFAULT_OPENTIME hours and 0 minutes. The last
                // argument, from prefM_token, picks 12- or 24-hour display, but the text written
                // below is always built from hourOfDay, which runs 0 to 23.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                            {
                                // Pads only the minute. For example, 9 and 5 give "9:05", and 14
                                // and 30 give "14:30". The closing-time handler and the register
                                // checks rely on the ":" in this text.
                                if (minute < 10) {
                                    openTime.setText(hourOfDay+":0"+minute);
                                    openingtimehint.setVisibility(View.VISIBLE);

                                }else{
                                    openTime.setText(hourOfDay+":"+minute);
                                    openingtimehint.setVisibility(View.VISIBLE);
                                }
                                // A new opening time invalidates the closing time. Clearing it
                                // forces the closing time to be picked again against the new
                                // minimum.
                                closeTime.setText("");
                                closingtimehint.setVisibility(View.INVISIBLE);

                            }
                        }, Config.DEFAULT_OPENTIME, 0, prefM_token.getHourStatus());
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });


        /**
         * CLOSING TIME
         * */

        closeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a ":" no opening time has been chosen, so no picker is shown. With one,
                // the text is split on ":". For example, "9:05" gives min_hour 9 and min_minute 5.
                String opentime_txt = openTime.getText().toString().trim();
                if(opentime_txt.contains(":")){

                    StringTokenizer tokens = new StringTokenizer(opentime_txt, ":");
                    int min_hour = Integer.parseInt(tokens.nextToken());
                    int min_minute = Integer.parseInt(tokens.nextToken());


                    Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                                {
                                    if (minute < 10) {
                                        closeTime.setText(hourOfDay+":0"+minute);
                                        closingtimehint.setVisibility(View.VISIBLE);

                                    }else{
                                        closeTime.setText(hourOfDay+":"+minute);
                                        closingtimehint.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, Config.DEFAULT_CLOSETIME, 0, prefM_token.getHourStatus());
                    Calendar min_cal = Calendar.getInstance();
                    min_cal.set(Calendar.HOUR_OF_DAY, min_hour);
                    min_cal.set(Calendar.MINUTE, min_minute);
                    // The minimum closing time is one minute after opening, with the carry into
                    // the hour. For example, 9:30 gives 9:31, and 9:59 gives (59+1)/60 = 1 extra
                    // hour and (59+1)%60 = 0 minutes, which is 10:00.
                    tpd.setMinTime(min_hour + (min_minute + 1) / 60, (min_minute + 1) % 60, 00);
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }else{
                    Toast.makeText(LabRegister_Activity.this, "Select Opening Time", Toast.LENGTH_SHORT).show();
                    closingtimehint.setVisibility(View.INVISIBLE);
                }
            }
        });

      /**
       * Register
       * */

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // emailtxt is a field, not a local, so the last value entered stays on the
                // activity after the click.
                emailtxt = inputEmail.getText().toString().trim();
                final String mobile = inputMobile.getText().toString().trim();
                final String password = inputPassword.getText().toString().trim();
                final String  addressline1txt = addressline1.getText().toString().trim();
                final String  addressline2txt = addressline2.getText().toString().trim();
                // The username is not trimmed, unlike the other inputs. A leading or trailing
                // space therefore stays in the value and trips the space check below.
                final String usernametxt=username.getText().toString();
                final String labnametxt = labname.getText().toString().trim();
                final String contactpersonnametxt = contactpersonname.getText().toString().trim();
                final String citytxt = city.getText().toString().trim();
                final String pincodetxt = pincode.getText().toString().trim();
                final String landphonetxt =landphone.getText().toString().trim();
                String strColonOpen = openTime.getText().toString().trim();
                String strColonClose = closeTime.getText().toString().trim();




                // The checks run in this order and only the first failing one shows a message. The
                // request is sent only when every branch passes and the device reports a network.
                if (labnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Lab Name", Toast.LENGTH_LONG).show();

                }else if (!strColonOpen.contains(":")) {
                    Toast.makeText(getApplicationContext(), "Please provide Opening Time ", Toast.LENGTH_LONG).show();

                }else if (!strColonClose.contains(":")) {
                    Toast.makeText(getApplicationContext(), "Please provide Closing Time", Toast.LENGTH_LONG).show();

                }else if (addressline1txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address1", Toast.LENGTH_LONG).show();

                }else if (addressline2txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address2", Toast.LENGTH_LONG).show();

                }else if (citytxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide city", Toast.LENGTH_LONG).show();

                }else if (Countryid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select country ", Toast.LENGTH_LONG).show();

                }else if (Stateid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();

                }else if (Districtid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();

                }else if (pincodetxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide pincode", Toast.LENGTH_LONG).show();

                }else if (!pincodetxt.equals("")&&pincodetxt.length() < 6){
                    Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();

                }else if (!landphonetxt.equals("")&&landphonetxt.length() < 6){
                    Toast.makeText(getApplicationContext(), "Please provide valid Land phone number", Toast.LENGTH_LONG).show();

                }else if (emailtxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide email", Toast.LENGTH_LONG).show();

                }else if (!emailtxt.equals("")&&!isValidEmail(emailtxt))
                {
                    Toast.makeText(getApplicationContext(), "Please provide proper email id",
                            Toast.LENGTH_LONG)
                            .show();
                } else if (contactpersonnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide contact person name", Toast.LENGTH_LONG).show();

                }else if (mobile.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper phone number", Toast.LENGTH_LONG).show();

                }else if (!checkfacility) {
                    Toast.makeText(getApplicationContext(), "Please select lab facilities", Toast.LENGTH_LONG).show();

                }else if(usernametxt.equals("")){
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();

                }else if (usernametxt.contains(" ")&&username.length()>0) {
                    Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.username_valid), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else if (password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide password ", Toast.LENGTH_LONG).show();

                }else if (password.contains(" ")&&inputPassword.length()>0) {
                    Snackbar snackbar = Snackbar.make(toplayout, getString(R.string.password_valid), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else if (latitude.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please mark the location", Toast.LENGTH_LONG).show();

                }else if (longitude.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please mark the location", Toast.LENGTH_LONG).show();

                }else if (!termbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition", Toast.LENGTH_LONG).show();

                }else{
                    if (Utils.isNetworkAvailable(LabRegister_Activity.this)) {

                        // The checkbox becomes the string "1" when ticked and "0" when not. That
                        // string is sent as collection_center_request.
                        if(collectionbox.isChecked()){

                            int checkint = 1;

                            String CollectionChecked = Integer.toString(checkint);


                            // The lab_address argument is always passed as an empty string. The
                            // street address travels in address_line_1 and address_line_2.
                            registerUser(addressline1txt, addressline2txt, Countryid,
                                    Stateid, Districtid,citytxt, pincodetxt, usernametxt, emailtxt, password,labnametxt,
                                    "",  contactpersonnametxt, mobile, landphonetxt, CollectionChecked,longitude,latitude,strColonOpen,strColonClose);
                        }else{

                            int checknotint = 0;

                            String CollectionNotChecked = Integer.toString(checknotint);

                            registerUser(addressline1txt, addressline2txt, Countryid,
                                    Stateid,Districtid, citytxt, pincodetxt, usernametxt, emailtxt, password,labnametxt,
                                    "", contactpersonnametxt, mobile, landphonetxt, CollectionNotChecked,longitude,latitude,strColonOpen,strColonClose);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Fills CountryId_List/CountryName_List and Facilityid_List/FacilityItems_List from one GET.
     * The lists are appended to without being cleared first, which works because this is called
     * once per activity creation.
     */
    private void getCountryFacilities() {
        // Tag used to cancel the request
        String tag_string_req = "req_country_facilities";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY_FACILITIES, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "Country Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Both arrays are read inside one try. If "country" is missing or
                            // malformed, the exception also skips the facilities, and only the
                            // lists filled so far reach the adapters.
                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData =  mainObj.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);

                                // Country and facility ids arrive as JSON ints and are stored as
                                // strings, so all id lists hold strings when put into the request
                                // body.
                                CountryId_List.add (String.valueOf(json.getInt("id")));
                                CountryName_List.add (json.getString("name"));
                            }

                            JSONArray mainDeptData =  mainObj.getJSONArray("facilities");
                            for (int i = 0; i < mainDeptData.length(); i++) {
                                JSONObject json = mainDeptData.getJSONObject(i);

                                Facilityid_List.add (String.valueOf(json.getInt("id")));
                                FacilityItems_List.add(json.getString("name"));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Setting a non-empty adapter makes the spinner select position 0 and fire
                        // onItemSelected, which starts the state fetch for the first country
                        // without a tap.
                        if(CountryName_List.size()!=0){
                            spinnercountry.setAdapter(new ArrayAdapter<String>(LabRegister_Activity.this,android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        }else{
                            spinnercountry.setAdapter(null);
                        }
                        if(FacilityItems_List.size()!=0){
                            multiSelectionSpinner.setItems(FacilityItems_List);
                        }else{
                            // With no facilities the picker is disabled, so checkfacility stays
                            // false and registration cannot pass the facility check.
                            multiSelectionSpinner.setEnabled(false);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Country Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The same Accept header is sent by every request in this activity. Only the
                // registration POST also sets Content-Type.
                Map<String, String> headers = new HashMap
                        <>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Appends Countryid to URL_STATE and replaces the state lists with the response. When the
     * response has states, the state spinner's own selection goes on to fetch districts.
     */
    private void GetStateData() {
        String tag_string_req = "req_state";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + Countryid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "State Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Clearing happens before parsing. A malformed response therefore leaves
                        // the lists empty and takes the empty branch, rather than mixing in states
                        // from the previous country.
                        StateId_List.clear();
                        StateName_List.clear();
                        try {
                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData =  mainObj.getJSONArray("state");

                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);

                                StateName_List.add (obj.getString("name"));

                                // State and district ids are read with getString. That accepts a
                                // string value and also a number, which is converted to its text.
                                StateId_List.add (obj.getString("id"));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(StateName_List.size()!=0){
                            spinnerstate.setAdapter(new ArrayAdapter<String>(LabRegister_Activity.this,android.R.layout.simple_spinner_dropdown_item, StateName_List));
                            // The state spinner's selection (position 0 after setAdapter) loads the
                            // districts of the state now shown; a fetch here with the previous
                            // Stateid could answer last and leave the wrong list.
                        }else {
                            // With no states, the district list is stale as well. Both spinners
                            // are emptied and both ids reset, so registration reports the missing
                            // state until another country yields states.
                            spinnerstate.setAdapter(null);
                            spinnerdistrict.setAdapter(null);
                            Stateid = "";
                            Districtid = "";
                            spinnerstate.setHint(getResources().getString(R.string.spinner_state));
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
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
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap
                        <>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Same pattern as GetStateData one level down: Stateid goes on the URL, and the district lists
     * are replaced by the "district" array.
     */
    private void GetDistrictData() {
        String tag_string_req = "req_district";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "District Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Cleared before parsing for the same reason as the state lists, so
                        // districts of an earlier state never stay in the list after a new
                        // response.
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try

                        {
                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData =  mainObj.getJSONArray("district");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);

                                DistrictName_List.add (obj.getString("name"));

                                DistrictId_List.add (obj.getString("id"));
                            }

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(DistrictName_List.size()!=0){
                            spinnerdistrict.setAdapter(new ArrayAdapter<String>(LabRegister_Activity.this,android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                            }else{
                            spinnerdistrict.setAdapter(null);
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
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
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap
                        <>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Builds the body {"laboritory": {...}} from the checked values, posts it to URL_LAB_REGISTER
     * and handles the result. Country, state and district ids go in as strings, and facilities go
     * as a nested object built from the spinner's selected indices.
     */
    private void registerUser( final String addressline1txt,
                               final String addressline2txt,
                               final String country,
                               final String state,
                               final String district,

                               final String city,
                               final String pincode,
                               final String username,
                               final String email,
                               final String pass,
                               final String labname,
                               final String labaddress,
                               final String contactpersone,
                               final String mobile,
                               final String landphone,
                               final String collection,
                               final String longitudee,
                               final String latitudee,
                               final String start,
                               final String close ) {


        // returnedJObject is the outer wrapper, deviceJObject holds the lab fields, and dobJObject
        // collects the facility ids.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        JSONObject dobJObject1 = new JSONObject();
        try {
            deviceJObject.put("lab_name",labname);
            deviceJObject.put("lab_address",labaddress);
            deviceJObject.put("contact_person_name",contactpersone);
            deviceJObject.put("email",email);
            deviceJObject.put("contact_person_mobile",mobile);
            deviceJObject.put("password",pass);
            deviceJObject.put("address_line_1",addressline1txt);
            deviceJObject.put("address_line_2",addressline2txt);
            deviceJObject.put("username",username);
            deviceJObject.put("contact_person_land_phone",landphone);
            deviceJObject.put("city",city);
            deviceJObject.put("pincode",pincode);
            deviceJObject.put("start_time",start);
            deviceJObject.put("close_time",close);
            deviceJObject.put("country" ,country);
            deviceJObject.put("state" ,state);
            deviceJObject.put("district" , district);
            deviceJObject.put("collection_center_request",collection);


            // Each selected index i adds the key "_sl_no_[i]" with the id at that index. For
            // example, indices [0, 2] with Facilityid_List ["4", "7", "9"] give {"_sl_no_[0]":
            // "4", "_sl_no_[2]": "9"}, and curren_favility_id ends as "9".
            for (Integer i : multiSelectionSpinner.getSelectedIndices()) {
                int item = i;
               Log.e("item","item" +item);
                curren_favility_id = Facilityid_List.get(item);
                dobJObject.put("_sl_no_["+item+"]", curren_favility_id);

            }
            deviceJObject.put("facility", dobJObject);


            deviceJObject.put("longitude",longitudee);
            deviceJObject.put("latitude",latitudee);
            returnedJObject.put("laboritory", deviceJObject);

            // Log a copy without the password
            JSONObject logJObject = new JSONObject(returnedJObject.toString());
            logJObject.getJSONObject("laboritory").remove("password");
            Log.e("object","object"+logJObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Tag used to cancel the request
        String tag_string_req = "req_lab_create";
        loading_Rl.setVisibility(View.VISIBLE);
         // The request is stored in the jsonObjReq field rather than a local, unlike the GET
         // requests above.
         jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_LAB_REGISTER, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Lab Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");

                            // Only the exact string "success" counts as success. "error" and any
                            // other value are handled separately below.
                            if(status.equals("success")){


                                JSONObject labobject = jObj.getJSONObject("data");

                                // The value is not used, but getString throws when data lacks
                                // "lab_name". The catch then skips saving preferences and opening
                                // login, so a success response must carry it.
                                String labname_Check = labobject.getString("lab_name");

                                // Countryid and Stateid are read from the fields at response time,
                                // and the facility is the single id left by the loop in this
                                // method.
                                prefM_lab.createCOUNTRY(Countryid);
                                prefM_lab.createSTATE(Stateid);
                                prefM_lab.createFacility(curren_favility_id);

                                Toast.makeText(getApplicationContext(), "Registered Successfully. Try login now!", Toast.LENGTH_SHORT).show();
                                // Launch login activity
                                Intent intent = new Intent(LabRegister_Activity.this,
                                        Login_Activity.class);
                                // The username is handed to Login_Activity as an extra. The flags
                                // clear the whole task, so back from login will not return to this
                                // form.
                                intent.putExtra("username",username);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                            else if(status.equals("error")){

                                // The keys are tested in order, username, then mobile, then email,
                                // and only the first one present is reported. If data has none of
                                // them, no message is shown.
                                JSONObject data_object =jObj.getJSONObject("data");
                                if(data_object.has("username")) {

                                    Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();
                                }else if (data_object.has("contact_person_mobile")) {

                                    Toast.makeText(getApplicationContext(), "Mobile number already registered for another laboratory", Toast.LENGTH_SHORT).show();
                                }else if (data_object.has("email")) {

                                    Toast.makeText(getApplicationContext(), "Email id already exist", Toast.LENGTH_SHORT).show();
                                }

                            }else
                            {

                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again",Toast.LENGTH_SHORT).show();

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Lab Error: " + error.getMessage());

                // Volley reports a 401 or 403 as AuthFailureError, which gets its own message.
                // Every other failure, including timeouts and other server errors, falls to the
                // generic one. Both paths hide the loading overlay.
                if (error instanceof AuthFailureError) {

                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Wrong credentials!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }else{
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Unexpected Error Occured!! Please Try Again", Toast.LENGTH_SHORT).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap
                        <>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Sets an initial timeout of 0 ms and keeps Volley's default retry count and backoff
        // multiplier for this POST.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Only REQUEST_LOC is handled. On RESULT_OK the coordinates are read as strings from the "lat"
     * and "long" extras. Any other result keeps the previous coordinates and shows "Location Not
     * Set".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (REQUEST_LOC) : {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    latitude = bundle.getString("lat");
                    longitude = bundle.getString("long");
                }else{
                    Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Wired to the location button. It starts the permission check for fine location, and other
     * view ids do nothing.
     */
    public void ask(View v) {
        switch (v.getId())
        {
            case R.id.btnLocation:
                askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches of the rationale check make the same permission request. When the permission
     * is already granted, the location picker opens at once, without going through
     * onRequestPermissionsResult.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            //This is called if user has denied the permission before
            //In this case I am just asking the permission again
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            }
        } else {
            Intent intent = new Intent(LabRegister_Activity.this,SearchLocationActivity.class);
            startActivityForResult(intent,REQUEST_LOC);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is judged by checking the permission's current state, not grantResults. An
        // empty permissions array, which occurs when the request is interrupted, counts as denied.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Matches LOCATION (0x1), so granting fine location opens the location picker
                // straight away.
                case 1:
                    Intent intent = new Intent(LabRegister_Activity.this,SearchLocationActivity.class);
                    startActivityForResult(intent,REQUEST_LOC);

                    break;


                default:
                    break;
            }
            // This toast follows the switch, so it appears for any request code once the first
            // permission is granted.
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SERVICE - TERMs OF SERVICE
     * */

    private void GetContent() {
        // Tag used to cancel the request
        String tag_string_req = "request_terms";
        // Loads the terms text with a GET and shows it in a full-screen dialog. The overlay is
        // hidden first in both listeners, so a parse failure only logs and shows no dialog.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_TERMS, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, " Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try
                        {

                            // The text shown comes from the "content" field inside the "terms"
                            // object. A missing key throws into the catch and no dialog appears.
                            JSONObject jObj = response.getJSONObject("terms");
                            String terms_text = jObj.getString("content");

                            String content_text = jObj.getString("content");

                            final Dialog alertDialog =new Dialog(LabRegister_Activity.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // A transparent background together with MATCH_PARENT on both sides
                            // lets terms_conditions_dialog fill the screen with its own
                            // background.
                            alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            alertDialog.setContentView(R.layout.terms_conditions_dialog);
                            alertDialog.setCancelable(true);
                            TextView heading = (TextView) alertDialog.findViewById(R.id.head_tv_id);
                            Button close = (Button) alertDialog.findViewById(R.id.close);
                            Button accept = (Button) alertDialog.findViewById(R.id.accept);

                            // desc_tv_id must be set before Set_Content runs, because Set_Content
                            // writes into this field rather than looking the view up itself.
                            desc_tv_id = (TextView) alertDialog.findViewById(R.id.desc_tv_id);

                            /**
                             * TypeFace
                             * */
                            heading.setTypeface(Font_Bold);
                            desc_tv_id.setTypeface(Font_Regular);


                            Set_Content(content_text);


                            /********* Click close ********/
                            close.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    alertDialog.dismiss();
                                }
                            });

                            /********* Click Accept ********/
                            accept.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Accepting ticks the same termbox the register check reads,
                                    // so accepting here clears that last check. Closing leaves the
                                    // box as it was.
                                    termbox.setChecked(true);

                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Log.d(TAG, " Error: " + error.getMessage());
                /**
                 * Toast
                 * */

                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap
                        <>();
                headers.put("Accept", "application/json; charset=utf-8");

                return headers;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Renders the terms as HTML. An empty string leaves the text view with whatever the layout
     * gave it. API 24 and later use the flag-taking fromHtml with legacy mode, and older versions
     * use the one-argument form.
     */
    private void Set_Content(String content_text) {
        if(!content_text.equals("")){
            if (Build.VERSION.SDK_INT >= 24) {
                desc_tv_id.setText(Html.fromHtml(content_text, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
            } else {
                desc_tv_id.setText(Html.fromHtml(content_text)); // or for older api
            }
        }
    }


    /**
     * Null and empty input return false before the pattern is tried, so the matcher only ever sees
     * non-empty text.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Overridden without calling super, so back never closes the screen directly. Leaving happens
     * only through "Yes", which reuses the registration-home link.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LabRegister_Activity.this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clicking the link programmatically runs its listener, which starts
                        // RegHome_Activity and finishes this one with no animation.
                        reghome_tv.performClick();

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
