/*
 * Lets a signed-in patient edit their profile. onCreate wires the views and listeners, then calls
 * ViewProfile. A successful ViewProfile response fills the form, stores every loaded value in the
 * *_old fields and starts getCountryData. The country, state and district spinners cascade through
 * their selection listeners, and each selection fetches the next list; the is_first flags make
 * only the first state and district responses preselect the stored ids. The update button checks
 * the trimmed *_new values against validation rules and the *_old snapshot before UpdateProfile
 * posts them with the stored bearer token.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All form state lives in instance fields shared by the UI listeners and the Volley callbacks.
 * Volley delivers those callbacks later on the main thread, so a field may still hold its ""
 * default until the matching response has arrived.
 */
public class CustEditProfile_Activity extends Activity {

    private static final String TAG = CustEditProfile_Activity.class.getSimpleName();
    /**
     * These are fields rather than locals because each request's response and error listeners pass
     * that same request object to AccessToken.GetAccessToken. A local variable can't be referenced
     * inside its own initializer. The location requests use locals, since they never resend
     * themselves.
     */
    JsonObjectRequest jsonObjReq,jsonObjReqv;

    RelativeLayout loading_Rl;
    LinearLayout  checkboxlayout;
    EditText username_Et,firstname_Et,lastname_Et,father_Et, mother_Et, spouse_Et,  land_Et,address1_Et, address2_Et, city_Et, pin_Et,occu_Et,email_Et;
    TextView dob_Tv;
    RadioButton radiomale, radiofemale, radioother;

    /**
     * Snapshot of the profile as loaded by ViewProfile, where "" means the server sent no value.
     * The update button compares the form against it to refuse an unchanged submit. first_text and
     * last_text hold the loaded first and last names.
     */
    String father_old="", mother_old="", spouse_old="", address1_old="", address2_old=""
            , city_old="", pin_old="", land_old="", occu_old="",email_old="",dob_old="", first_text="", last_text="";
    /**
     * Trimmed form values, captured only when the update button is pressed. UpdateProfile builds
     * the request body from these, not from the views.
     */
    String father_new="", mother_new="", spouse_new="", address1_new="", address2_new=""
            , city_new="", pin_new="", land_new="", occu_new="",email_new="",dob_new="",
            firstname_new="",lastname_new="";

    Typeface Font_Regular, Font_Bold;
    Button update_Bt;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private PrefManager_Patient prefM_pat;
    private PrefManager_Token prefM_token;

    LinearLayout datepicklinear;

    private SearchableSpinner spinnercountry,spinnerstate,spinnerdistrict;

    /**
     * The id and name lists at each level are parallel: index i of a name list is the row shown in
     * the spinner, and index i of the id list is the id sent to the server. Both must always be
     * filled and cleared together.
     */
    private ArrayList<String> CountryId_List;
    private ArrayList<String> CountryName_List;

    private ArrayList<String> StateId_List;
    private ArrayList<String> StateName_List;

    private ArrayList<String> DistrictId_List;
    private ArrayList<String> DistrictName_List;

    /**
     * Current selections, written only by the spinner listeners and the empty-list branches. The
     * update validation requires all three to be non-empty.
     */
    private String Countryid="";
    private String Stateid="";
    private String Districtid="";

    /**
     * Ids loaded by ViewProfile. Each is used once to preselect its spinner, and all three take
     * part in the unchanged-form check.
     */
    private String countryid_old="";
    private String stateid_old="";
    private String districtid_old="";

    /**
     * Let only the first state response and the first district response preselect the stored ids.
     * Later responses come from the user changing a spinner and keep the spinner's default
     * selection.
     */
    boolean is_first=true;
    boolean is_districtfirst=true;
    /**
     * The loaded mobile number. It is sent back unchanged and is also part of the generated
     * username.
     */
    String mobile_text;
    String username_text = "";
    RadioGroup radiogroup;
    /**
     * Date parts are kept as strings: ViewProfile fills them from the server date and the picker
     * overwrites them. gender is the loaded gender id, and gendercheck is the code taken from the
     * radio group: "1" male, "2" female, "3" other.
     */
    String date_dob="", month_dob="", year_dob="",gender="",gendercheck="";


    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custeditprofile_activity);

        // The token preferences supply the bearer token and the login flag. The patient
        // preferences receive the names and id after a successful update.
        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_pat = new PrefManager_Patient(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        username_Et        = (EditText)findViewById(R.id.username);
        firstname_Et        = (EditText)findViewById(R.id.firstname);
        lastname_Et        = (EditText)findViewById(R.id.lastname);
        father_Et  = (EditText)findViewById(R.id.fathername);
        mother_Et        = (EditText)findViewById(R.id.mothername);
        spouse_Et= (EditText)findViewById(R.id.spousename);
        land_Et        = (EditText)findViewById(R.id.landphone);
        address1_Et= (EditText)findViewById(R.id.addressline1);
        address2_Et= (EditText)findViewById(R.id.addressline2);
        city_Et          = (EditText)findViewById(R.id.city);
        pin_Et   = (EditText)findViewById(R.id.pincode);
        occu_Et    = (EditText)findViewById(R.id.occupation);
        email_Et    = (EditText)findViewById(R.id.email);
        update_Bt    = (Button)findViewById(R.id.btnRequestotp);

        dob_Tv= (TextView)findViewById(R.id.dob_tv_id);

        radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
        radiomale=(RadioButton)findViewById(R.id.radiomale);
        radiofemale=(RadioButton)findViewById(R.id.radiofemale);
        radioother=(RadioButton)findViewById(R.id.radioother);

        checkboxlayout=(LinearLayout)findViewById(R.id.checkboxlayout);

        // Loading overlay. It is shown while a request runs and hidden in each response and error
        // handler, except on an auth failure, where it stays up while the token is handled.
        loading_Rl     = (RelativeLayout)findViewById(R.id.loading_rl_id);// Loading

        TextView patheading=(TextView) findViewById(R.id.patientheading);
        patheading.setTypeface(Font_Bold);

        username_Et.setTypeface(Font_Regular);
        firstname_Et.setTypeface(Font_Regular);
        lastname_Et.setTypeface(Font_Regular);
        father_Et.setTypeface(Font_Regular);
        mother_Et.setTypeface(Font_Regular);
        spouse_Et.setTypeface(Font_Regular);
        land_Et.setTypeface(Font_Regular);
        address1_Et.setTypeface(Font_Regular);
        address2_Et.setTypeface(Font_Regular);
        city_Et.setTypeface(Font_Regular);
        pin_Et.setTypeface(Font_Regular);
        occu_Et.setTypeface(Font_Regular);
        email_Et.setTypeface(Font_Regular);
        dob_Tv.setTypeface(Font_Regular);
        update_Bt.setTypeface(Font_Regular,Typeface.BOLD);

        RelativeLayout back_Rl=(RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        // The on-screen back control goes through onBackPressed, so it shows the same confirmation
        // dialog as the system back key.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);

        // The lists must exist before any response arrives, because the callbacks append to them
        // and clear them.
        CountryName_List=new ArrayList<String>();
        CountryId_List=new ArrayList<String>();
        StateName_List=new ArrayList<String>();
        StateId_List=new ArrayList<String>();
        DistrictName_List=new ArrayList<String>();
        DistrictId_List=new ArrayList<String>();

        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");


        // The request is queued before the listeners below are attached. Volley delivers the
        // response on the main thread after onCreate returns, so the radio and spinner listeners
        // are already in place when the form is filled.
        ViewProfile();

        // Keeps gendercheck in step with the radio group. ViewProfile's setChecked also fires this
        // listener, so gendercheck starts equal to the loaded code for genders 1 to 3, which the
        // unchanged-form check relies on.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(radiomale.isChecked()){
                    gendercheck="1";
                }
                else if(radiofemale.isChecked()){
                    gendercheck="2";
                }
                else{
                    gendercheck="3";
                }

            }
        });

        // Every country selection fetches that country's states, including the programmatic one
        // made in getCountryData. That is what starts the cascade after the profile loads.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position also indexes the id list, because the adapter was built from the name
                // list in the same order.
                Countryid=CountryId_List.get(position);
                GetStateData();
                Log.d(TAG, "Country : "+Countryid );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the id is blanked so that validation asks for a country.
                Countryid="";
            }
        });

        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a state reloads the district list for that state. Only the first
                // district response preselects the stored district.
                Stateid=StateId_List.get(position);
                GetDistrictData();
                Log.d(TAG, "State : "+Stateid );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Blanking the id makes validation ask for a state.
                Stateid="";
            }
        });

        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The district is the last level, so no request follows.
                Districtid=DistrictId_List.get(position);
                Log.d(TAG, "District : "+Districtid );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Blanking the id makes validation ask for a district.
                Districtid="";
            }
        });

        TextView tv_home=(TextView)findViewById(R.id.home_txt);
        TextView tv_myBooking=(TextView)findViewById(R.id.bookings_txt);
        TextView tv_myRequests=(TextView)findViewById(R.id.request_txt);
        TextView tv_analytics=(TextView)findViewById(R.id.analytics_txt);
        TextView tv_settings=(TextView)findViewById(R.id.sett_txt);

        tv_home.setTypeface(Font_Regular);
        tv_myBooking.setTypeface(Font_Regular);
        tv_myRequests.setTypeface(Font_Regular);
        tv_analytics.setTypeface(Font_Regular);
        tv_settings.setTypeface(Font_Regular);

        // Bottom navigation: each target replaces this screen via finish, with no transition
        // animation. Every target except Home first requires a network connection, and any unsaved
        // edits are dropped.
        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        RelativeLayout mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home opens without a network check.
                Intent i=new Intent(getApplicationContext(), PatientHome_Activity.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(CustEditProfile_Activity.this)){


                    Intent i=new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finish();
                }
                else{
                    // Without a connection the user stays on this screen and the edits remain.
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(CustEditProfile_Activity.this)){

                    Intent intent = new Intent(CustEditProfile_Activity.this, PatientHomeVisit_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(CustEditProfile_Activity.this)){

                    Intent intent = new Intent(CustEditProfile_Activity.this, PatientAnalytics_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(CustEditProfile_Activity.this)){

                    Intent intent = new Intent(CustEditProfile_Activity.this, PatientLabRequest_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        datepicklinear=(LinearLayout)findViewById(R.id.datepicklinear);

        datepicklinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                Calendar now = Calendar.getInstance();

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                               // monthOfYear is zero-based, so May arrives as 4 and is stored as
                               // "5".
                               date_dob= String.valueOf(dayOfMonth);
                                month_dob= String.valueOf((monthOfYear+1));
                                year_dob= String.valueOf(year);

                                // The date is shown zero-padded as dd/MM/yyyy, the same shape
                                // ViewProfile builds from a zero-padded server date. Picking 7 May
                                // 1990 gives "07/05/1990", so re-picking the loaded date leaves
                                // dob_new equal to dob_old.
                                dob_Tv.setText(String.format("%02d",dayOfMonth)+"/"+String.format("%02d",(monthOfYear+1))+"/"+year);


                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setOkText("SELECT");
                // Future dates can't be chosen, and the year range runs from 1917 to the current
                // year.
                dpd.setMaxDate(now);
                dpd.setYearRange(1917,now.get(Calendar.YEAR));

                if (dpd != null) {
                    dpd.show(getFragmentManager(), "Select Your Date of Birth");
                }

            }
        });

        update_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Snapshot the form into the *_new fields. The checks below and UpdateProfile
                 // read these rather than the views.
                 firstname_new=firstname_Et.getText().toString().trim();
                 lastname_new=lastname_Et.getText().toString().trim();
                father_new=father_Et.getText().toString().trim();
                mother_new=mother_Et.getText().toString().trim();
                spouse_new=spouse_Et.getText().toString().trim();
                address1_new=address1_Et.getText().toString().trim();
                address2_new=address2_Et.getText().toString().trim();
                city_new=city_Et.getText().toString().trim();
                pin_new=pin_Et.getText().toString().trim();
                land_new=land_Et.getText().toString().trim();
                occu_new=occu_Et.getText().toString().trim();
                email_new=email_Et.getText().toString().trim();
                dob_new=dob_Tv.getText().toString().trim();

                // Allows letters and spaces only. The contains(" ") checks below then also reject
                // spaces, so a name must be one run of letters; for example, "Anne Marie" fails.
                Pattern ps = Pattern.compile("^[a-zA-Z ]+$");

                Matcher fn = ps.matcher(firstname_new);
                Matcher ln= ps.matcher(lastname_new);

                boolean fname=fn.matches();
                boolean lname=ln.matches();

                if (firstname_new.length()==0)
                {
                    // The checks run in this order, and only the first failure is shown.
                    Toast.makeText(getApplicationContext(),"Please provide firstname details", Toast.LENGTH_SHORT).show();
                }

                else if (!fname || firstname_new.contains(" "))
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in First Name", Toast.LENGTH_LONG).show();

                }
                else if(!radiomale.isChecked()&&!radiofemale.isChecked()&&!radioother.isChecked()){

                    Toast.makeText(getApplicationContext(), "Please select gender ",Toast.LENGTH_LONG).show();
                }

                else if (!lname|| lastname_new.contains(" "))
                {
                    // Reached when the last name holds anything other than letters, including when
                    // it is empty, because the pattern needs at least one letter.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in Last Name", Toast.LENGTH_LONG).show();

                }

                else if (Countryid.equals("")) {

                    // Countryid stays "" until a spinner selection is made, for example while the
                    // country list is still loading or after it failed to load.
                    Toast.makeText(getApplicationContext(), "Please select country ",Toast.LENGTH_LONG).show();

                }
                else if (Stateid.equals("")) {

                    Toast.makeText(getApplicationContext(), "Please select state ",Toast.LENGTH_LONG).show();

                }

                else if(Districtid.equals("")){
                    Toast.makeText(getApplicationContext(),"Please select district ",Toast.LENGTH_LONG).show();
                }

                else if( (!pin_new.equals("")&&pin_new.length()<6)){
                    // The pin code is optional, but a given value needs at least six characters:
                    // "56001" is rejected and "" passes.
                    Toast.makeText(getApplicationContext(),"Please provide valid pincode",Toast.LENGTH_LONG).show();
                }

                else if( (!land_new.equals("")&&land_new.length()<6)){
                    // The land phone has the same optional minimum of six characters.
                    Toast.makeText(getApplicationContext(),"Please provide valid land phone number",Toast.LENGTH_LONG).show();
                }

                else if ((!email_new.equals(""))&&!isValidEmail(email_new)){
                    // Email is optional; a non-empty value must pass isValidEmail.
                    Toast.makeText(getApplicationContext(),"Please provide proper email id",Toast.LENGTH_LONG).show();
                }

                else if ((firstname_new.equals(first_text)&&lastname_new.equals(last_text)&&father_new.equals(father_old)&&mother_new.equals(mother_old)&&spouse_new.equals(spouse_old)&&address1_new.equals(address1_old)&&address2_new.equals(address2_old)&&city_new.equals(city_old)&&pin_new.equals(pin_old)&&land_new.equals(land_old)&&occu_new.equals(occu_old)&&email_new.equals(email_old)&&dob_new.equals(dob_old)&&Countryid.equals(countryid_old)&&Stateid.equals(stateid_old)&&Districtid.equals(districtid_old)&&gender.equals(gendercheck))){
                    // Every text field, the date, the three location ids and the gender equal
                    // their loaded values, so there is nothing to send.
                    Toast.makeText(getApplicationContext(),"Please Update atleast one field",Toast.LENGTH_LONG).show();
                }

                else {
                    // The network is checked only after every validation passes, immediately
                    // before posting.
                    if(Utils.isNetworkAvailable(CustEditProfile_Activity.this)){
                        UpdateProfile();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * Loads the full country list once, after ViewProfile succeeds, and then selects the stored
     * country so that its listener fetches the states. The lists are appended to without clearing,
     * unlike the state and district loaders.
     */
    private void getCountryData() {
        String tag_string_req = "req_country";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "CountryDepartment Response: " + response.toString());

                loading_Rl.setVisibility(View.GONE);

                try {
                    // The response text is re-parsed into a fresh object. A missing key or a wrong
                    // type stops the loop and keeps whatever was appended so far.
                    JSONObject jsonrootObject = new JSONObject(response.toString());


                    JSONArray mainData = jsonrootObject.getJSONArray("country");


                    for (int i = 0; i < mainData.length(); i++) {

                        JSONObject json = mainData.getJSONObject(i);

                        // Country ids arrive as integers and are turned into strings so that
                        // indexOf can match the string countryid_old.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty list leaves the spinner with no adapter instead of an empty one.
                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter<String>(CustEditProfile_Activity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                } else {
                    spinnercountry.setAdapter(null);
                }

                // With a stored country, selecting it fires the country listener, which loads the
                // states. Without one, the three spinners only show their hints and the user
                // starts the cascade.
                if (!(countryid_old.equals(null))&&!(countryid_old.equals(""))&&!(countryid_old.isEmpty())){
                    try{
                        int current_index = CountryId_List.indexOf(countryid_old);
                        // indexOf returns -1 when the stored id is not in the list. Any exception
                        // from setSelection is only logged.
                        spinnercountry.setSelection(current_index);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    spinnercountry.setHint(getResources().getString(R.string.spinner_country));
                    spinnerstate.setHint(getResources().getString(R.string.spinner_state));
                    spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());

                // On failure the loader is hidden and the spinner stays empty, so validation will
                // report a missing country.
                loading_Rl.setVisibility(View.GONE);


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                // Location lookups send only an Accept header and no bearer token.
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Fetches the states of Countryid, which is appended to the URL, and replaces the state list.
     * This runs on every country selection.
     */
    private void GetStateData() {
        String tag_string_req = "req_state";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE+Countryid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "State Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                // The lists are cleared before parsing so that a new country's states never mix
                // with the previous country's.
                StateId_List.clear();
                StateName_List.clear();

                try {
                    JSONObject jObj = new JSONObject(response.toString());


                    JSONArray mainData = jObj.getJSONArray("state");

                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        StateName_List.add(obj.getString("name"));

                        // State ids are read as strings, so they compare directly with
                        // stateid_old.
                        StateId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter<String>(CustEditProfile_Activity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));
                } else {
                    // With no states, both lower spinners lose their adapters and both ids are
                    // cleared, so validation asks for them again.
                    spinnerstate.setAdapter(null);
                    spinnerdistrict.setAdapter(null);
                    Stateid="";
                    Districtid="";
                }

                try{

                    // Only the first response after the profile loads preselects stateid_old. The
                    // flag drops only once setSelection has returned without an exception.
                    if(is_first){
                        int current_index = StateId_List.indexOf(stateid_old);
                        spinnerstate.setSelection(current_index);
                        is_first=false;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "State Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Mirrors GetStateData one level down: fetches the districts of Stateid and replaces the
     * district list. Only the first response preselects districtid_old.
     */
    private void GetDistrictData() {
        String tag_string_req = "req_district";
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT+Stateid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                // The lists are cleared first so that the districts of a previously chosen state
                // don't remain.
                DistrictId_List.clear();
                DistrictName_List.clear();

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("district");

                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        DistrictName_List.add(obj.getString("name"));

                        DistrictId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(CustEditProfile_Activity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                } else {
                    spinnerdistrict.setAdapter(null);
                    // With no districts, Districtid is left blank, so the update stays blocked
                    // until the user picks a state that has districts.
                    Districtid="";
                }

                try{

                    if(is_districtfirst){
                        int current_index = DistrictId_List.indexOf(districtid_old);
                        spinnerdistrict.setSelection(current_index);
                        is_districtfirst=false;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "District Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Builds a nested patient body from the *_new fields, gendercheck, the location ids and the
     * date parts, then POSTs it with the bearer token. It is called only after all validation
     * passes.
     */
    private void UpdateProfile() {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        // The username is generated from the first name and the mobile number, lower-cased with
        // all whitespace removed: "Asha" and "12345" give "asha12345".
        String username = (firstname_new+mobile_text).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+","");

        // Leading zeros are stripped from the month only, so "05" from a loaded date is sent as
        // "5" while the day keeps any padding.
        month_dob=month_dob.replaceFirst("^0*","");

        try {

            deviceJObject.put("first_name",firstname_new);
            // middle_name is always sent empty.
            deviceJObject.put("middle_name","");

            deviceJObject.put("last_name",lastname_new);
            deviceJObject.put("gender",gendercheck);
            deviceJObject.put("email",email_new);
            deviceJObject.put("mobile",mobile_text);
            deviceJObject.put("address_line_1",address1_new);
            deviceJObject.put("address_line_2",address2_new);
            deviceJObject.put("occupation",occu_new);
            deviceJObject.put("username",username );
            deviceJObject.put("land_phone", land_new);
            deviceJObject.put("city", city_new);
            deviceJObject.put("pincode", pin_new);
            deviceJObject.put("father_name", father_new);
            deviceJObject.put("mother_name", mother_new);
            deviceJObject.put("spouce_name", spouse_new);
            deviceJObject.put("country", Countryid);
            deviceJObject.put("state",Stateid);
            deviceJObject.put("district",Districtid);
            dobJObject.put("year",year_dob);
            dobJObject.put("month",month_dob);
            dobJObject.put("day",date_dob);

            // The date is sent as a nested object of year, month and day strings under dob, and
            // everything sits inside a top-level patient object.
            deviceJObject.put("dob",dobJObject);
            returnedJObject.put("patient", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is refreshed from preferences just before queuing, because getHeaders reads
        // the static Config.ACCESS_TOKEN.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_UPDATE_PATIENT_PROFILE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Patient Update Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            // On success, the returned first name, last name and username are
                            // saved to the patient preferences, and the user returns to the
                            // profile screen.
                            if (status.equals("success")) {


                                JSONObject data = jObj.getJSONObject("data");


                                String username = data.getString("username");
                                String first_name = data.getString("first_name");
                                String last_name = data.getString("last_name");

                                prefM_pat.createFIRSTNAME(first_name);
                                prefM_pat.createLASTNAME(last_name);
                                // The username from the response is the value stored as the
                                // patient id.
                                prefM_pat.createPATIENTID(username);

                                Toast.makeText(getApplicationContext(), "Profile Updated Successfully!",Toast.LENGTH_SHORT).show();


                                // finish follows startActivity so that this editor doesn't stay
                                // beneath the profile screen.
                                Intent intent = new Intent(CustEditProfile_Activity.this, CustMyProfile_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);

                            }

                            else if (status.equals("error")) {
                                // Here the error data names the rejected fields. Only the first
                                // match in the order username, mobile, email, pincode, dob is
                                // shown, and any other key shows nothing.
                                JSONObject data = jObj.getJSONObject("data");
                                if (data.has("username")) {
                                    Toast.makeText(getApplicationContext(), "Username already exist",Toast.LENGTH_SHORT).show();
                                } else if (data.has("mobile")) {
                                    Toast.makeText(getApplicationContext(), "Mobile number already registered for another customer",Toast.LENGTH_SHORT).show();
                                }  else if (data.has("email")) {
                                    Toast.makeText(getApplicationContext(), "Email id already exist",Toast.LENGTH_SHORT).show();
                                }  else if (data.has("pincode")) {
                                    Toast.makeText(getApplicationContext(), "Pincode  value is not valid",Toast.LENGTH_SHORT).show();
                                } else if (data.has("dob")) {
                                    Toast.makeText(getApplicationContext(), "dob value is not valid", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (jObj.has("error")) {
                                // invalid_grant hands this same request and tag to
                                // AccessToken.GetAccessToken; any other error text is shown as
                                // received.
                                String error_message = jObj.getString("error");

                                if(error_message.equals("invalid_grant")){
                                    AccessToken.GetAccessToken(CustEditProfile_Activity.this, jsonObjReq,null,null,"req_patient_update");
                                }
                                else{
                                    Toast.makeText(CustEditProfile_Activity.this,""+error_message,Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                // The response had neither a known status nor an error key.
                                Toast.makeText(CustEditProfile_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Patient Error: " + error.getMessage());
                // An auth failure keeps the loader up and passes this request to
                // AccessToken.GetAccessToken. Other network errors only hide the loader, without a
                // message.
                if(error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);

                    AccessToken.GetAccessToken(CustEditProfile_Activity.this, jsonObjReq,null,null,"req_patient_update");
                }
                else{
                    loading_Rl.setVisibility(View.GONE);

                }

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The headers are built when the request is sent, so the bearer value reflects
                // Config.ACCESS_TOKEN at that moment, not when the request was constructed.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }

        };
        // Uses an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_update");
    }

    /**
     * Loads the profile with the bearer token, fills the *_old snapshot and the form, then starts
     * the location cascade through getCountryData. It runs once, from onCreate.
     */
    private void ViewProfile() {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReqv = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "View Profile Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                // A successful authenticated load also sets the login flag in the
                                // token preferences.
                                prefM_token.setLogin(true);
                                JSONArray data = jObj.getJSONArray("data");

                                // Only array elements that have a patient key are read. If there
                                // are several, later ones overwrite the snapshot.
                                for(int i=0; i<data.length(); i++){
                                    JSONObject c = data.getJSONObject(i);

                                    try {

                                        if(c.has("patient")){

                                            // A value reading as the text "null", which is what
                                            // getString returns for a JSON null, is skipped and
                                            // the "" default stays. A missing key throws and skips
                                            // the rest of this element.
                                            if(!(c.getString("land_phone").equals("null"))){
                                                land_old=c.getString("land_phone");
                                            }
                                            if(!(c.getString("address_line1").equals("null"))){
                                                address1_old=c.getString("address_line1");
                                            }
                                            if(!(c.getString("address_line2").equals("null"))){
                                                address2_old=c.getString("address_line2");
                                            }
                                            if(!(c.getString("city").equals("null"))){
                                                city_old=c.getString("city");
                                            }
                                            if(!(c.getString("pincode").equals("null"))){
                                                pin_old=c.getString("pincode");
                                            }
                                            if(!((c.getString("occupation").equals("null")))){
                                                occu_old=c.getString("occupation");
                                            }
                                            if(!(c.getString("father_name").equals("null"))){
                                                father_old=c.getString("father_name");
                                            }
                                            if(!(c.getString("mother_name").equals("null"))){
                                                mother_old=c.getString("mother_name");
                                            }
                                            if(!(c.getString("spouce_name").equals("null"))){
                                                spouse_old=c.getString("spouce_name");
                                            }
                                            if(!(c.getString("email").equals("null"))){
                                                email_old=c.getString("email");
                                            }


                                            if(!(c.getString("country_id").equals("null"))){
                                                countryid_old=c.getString("country_id");
                                            }
                                            if(!(c.getString("state_id").equals("null"))){
                                                stateid_old=c.getString("state_id");
                                            }
                                            if(!(c.getString("district_id").equals("null"))){
                                                districtid_old=c.getString("district_id");

                                            }

                                            if(!(c.getString("gender_id").equals("null"))){
                                                gender=c.getString("gender_id");
                                            }
                                            // Logs the loaded gender id.
                                            Log.e("gender","gender"+gender);





                                            if(!(c.getString("dob").equals("null"))){
                                                dob_old=c.getString("dob");

                                                try{

                                                    // Expects year-month-day text: "1990-05-07" gives
                                                    // year "1990", month "05", day "07", and dob_old
                                                    // becomes "07/05/1990", the picker's format. A date
                                                    // with fewer than three parts throws and leaves
                                                    // dob_old as the raw server text.
                                                    StringTokenizer tokens = new StringTokenizer(c.getString("dob"), "-");
                                                    year_dob = tokens.nextToken();
                                                    month_dob = tokens.nextToken();
                                                    date_dob = tokens.nextToken();

                                                    dob_old=date_dob+"/"+month_dob+"/"+year_dob;
                                                    dob_Tv.setText(dob_old);



                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }


                                            // Username, first name and mobile are taken as given;
                                            // of the name fields, only the last name gets the
                                            // "null" check.
                                            username_text=c.getString("username");

                                            first_text=c.getString("first_name");
                                            if(!(c.getString("last_name").equals("null"))){
                                                last_text=c.getString("last_name");
                                            }

                                            mobile_text=c.getString("mobile");


                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }


                                // Only non-empty snapshot values are written to the views, so
                                // empty ones leave the layout's initial text.
                                if(!(land_old.equals(""))){
                                    land_Et.setText(land_old);
                                }
                                if(!(address1_old.equals(""))){
                                    address1_Et.setText(address1_old);
                                }
                                if(!(address2_old.equals(""))){
                                    address2_Et.setText(address2_old);
                                }
                                if(!(city_old.equals(""))){
                                    city_Et.setText(city_old);
                                }
                                if(!(pin_old.equals(""))){
                                    pin_Et.setText(pin_old);
                                }
                                if(!(occu_old.equals(""))){
                                    occu_Et.setText(occu_old);
                                }
                                if(!(father_old.equals(""))){
                                    father_Et.setText(father_old);
                                }
                                if(!(mother_old.equals(""))){
                                    mother_Et.setText(mother_old);
                                }
                                if(!(spouse_old.equals(""))){
                                    spouse_Et.setText(spouse_old);
                                }
                                if(!(username_text.equals(""))){
                                    username_Et.setText(username_text);
                                }

                                if(!(email_old.equals(""))){
                                    email_Et.setText(email_old);
                                }
                                if(!(dob_old.equals(""))){
                                    dob_Tv.setText(dob_old);
                                }
                                if(!(first_text.equals(""))){
                                    firstname_Et.setText(first_text);
                                }
                                if(!(last_text.equals(""))){
                                    lastname_Et.setText(last_text);
                                }
                                // Gender "1" checks male, "2" checks female, and any other
                                // non-empty value checks other. Each setChecked fires the radio
                                // listener, which sets gendercheck to the matching code.
                                if(!(gender.equals(null))&&!(gender.equals(""))&&!(gender.isEmpty())){

                                    if(gender.equals("1")){
                                        radiomale.setChecked(true);
                                    }
                                    else if(gender.equals("2")){
                                        radiofemale.setChecked(true);
                                    }
                                    else{
                                        radioother.setChecked(true);
                                    }

                                }
                                // This section is revealed only after a profile has loaded
                                // successfully.
                                checkboxlayout.setVisibility(View.VISIBLE);

                                // Countries are loaded only now, once countryid_old is known, so
                                // that getCountryData can preselect it.
                                getCountryData();

                            }
                            else if (status.equals("error")) {
                                // For this status, data is a message string rather than an array.
                                String data = jObj.getString("data");


                                Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();

                            }
                            else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");

                                if (error_message.equals("invalid_grant")) {
                                    // invalid_grant passes this same view request and tag to
                                    // AccessToken.GetAccessToken.
                                    AccessToken.GetAccessToken(CustEditProfile_Activity.this, jsonObjReqv, null, null, "req_patient_viewprofile");
                                } else {
                                    Toast.makeText(CustEditProfile_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(CustEditProfile_Activity.this, "" + "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Profile Error: " + error.getMessage());

                // Same auth handling as the update: the loader stays up and the request goes to
                // AccessToken.GetAccessToken, while other errors only hide the loader.
                if(error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);

                    AccessToken.GetAccessToken(CustEditProfile_Activity.this, jsonObjReqv,null,null,"req_patient_viewprofile");
                }
                else{
                    loading_Rl.setVisibility(View.GONE);

                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the location lookups, this GET carries the bearer token.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqv, "req_patient_viewprofile");
    }
    /**
     * Returns false for null or empty input; otherwise it returns whether the whole text matches
     * the platform EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the on-screen back control show this confirmation. Yes
        // discards the edits and opens the profile screen; Cancel keeps the user here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        // The dialog is cancelable, so tapping outside it or pressing back again closes it just
        // like Cancel.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(CustEditProfile_Activity.this, CustMyProfile_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This editor is finished so it doesn't remain beneath the profile screen.
                finish();
            }
        });

        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }
}
