/*
 * Lets a signed-in doctor edit their profile. At start it fetches the current profile, fills the
 * form and keeps the fetched values, then loads the country, department and practice lists. Each
 * country or state choice then loads the dependent state or district list, and one-shot flags make
 * only the first load of each list preselect the saved value. On submit the form is checked field
 * by field in a fixed order, compared with the fetched values so an unchanged form is refused, and
 * posted as a JSON "doctor" object with a bearer token. A token failure hands the pending request
 * to AccessToken; success stores the returned details in the doctor preferences and opens the home
 * screen.
 */
package in.healthapp.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocEditProfile_Activity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    /**
     * Text inputs read on each submit tap. Most values are trimmed before checking, but the
     * username is read as typed, so leading or trailing spaces still fail the no-space rule.
     */
    private EditText inputFirstName,

    inputLastName,
    addressline1,
    addressline2,
    qualification,
    inputEmail,inputMobile,landphone,city,pincode,discription;
    /**
     * Cascading pickers: country drives state and state drives district, while department and
     * practice stand alone. Each is filled from a server name list whose positions line up with a
     * parallel id list.
     */
    private SearchableSpinner spinnerpractice,spinnerdistrict,spinnercountry,spinnerdept,spinnerstate;
    private Button btnRegister;
    RelativeLayout loading_Rl,offline_rl;
    RadioButton radiomale,radiofemale,radioother;
    private EditText username;
    private String email = "",
            emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+",usernametxt,mobiletxt,firstname,middlenametxt,lastname,addressline1txt,addressline2txt,qualificationtxt,landphonetxt="",citytxt,pincodetxt,discriptiontxt;
    private PrefManager_Token prefM_token;

    private PrefManager_Doctor prefM_doc;

    /**
     * Values taken from the profile response. The submit handler compares the trimmed form text
     * with these to refuse a form where nothing changed. A field the server sends as JSON null
     * holds the four-letter text "null" here, because org.json getString turns null into that
     * text.
     */
    private String prefaddress_line1,prefaddress_line2,prefqualification, preflast_name, prefemail, prefusername,prefdescription,prefcitytxt,preffirst_name,prefpincodetxt,prefmobile,prefland_phone,prefmiddle_name;

    /**
     * Server ids of the saved country, state, department and practice. They are used to preselect
     * the spinners on the first list load and again in the unchanged-form comparison.
     */
    private String prefmedical_department, prefmedical_department_id, prefcountry, prefstate, prefpractice_id, prefCountryName,prefStateName;
    private String pref_email;
    private String pref_password;
    RadioGroup radiogroup;
    LinearLayout checkboxlayout;
    /**
     * gender holds the code read from the profile; gendercheck holds the code of the checked radio
     * button ("1" male, "2" female, "3" other). It is gendercheck that is sent in the update.
     */
    private String gender="", gendercheck="";

    private String countrystr,statestr,deptstr;
/**
 * Parallel name and id lists. Each loader adds to both lists in the same loop pass, so index i of
 * a name list pairs with index i of its id list, and the spinner listeners look up the id by the
 * selected position.
 */
private ArrayList<String> CountryName_List,DeptName_List,StateName_List,DistrictName_List,PracticeName_List;
    private ArrayList<String> CountryId_List,DeptId_List,StateId_List,DistrictId_List,PracticeId_List;
/**
 * Districtid starts as "" so the submit check asks for a district until one is picked.
 * districtid_old keeps the saved district and is only set when the server sends a non-null
 * district id.
 */
private String  Countryid, Departmentid, Stateid,Districtid="",districtid_old="",Practiceid;
    /**
     * One-shot flags. Each one lets the first response of its loader preselect the saved id, and
     * is then cleared so that later reloads keep the adapter's default position.
     */
    boolean is_first = true,is_districtfirst = true,is_deptfirst = true,is_practicefirst = true;
  /**
   * Kept in fields so that the token-renewal path can be handed the same request object and tag
   * that failed.
   */
  JsonObjectRequest jsonObjReq_Update,jsonObjReq_View;
    Typeface Font_Regular,Font_Bold;
    /**
     * Chooses where a confirmed back press goes: the profile screen when true, the home screen
     * otherwise. It defaults to false when the extra is absent.
     */
    boolean is_viewprofile = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docupdate_activity);

        // Typeface asset paths come from string resources, so both fonts must exist under assets
        // under those names.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_doc = new PrefManager_Doctor(getApplicationContext());
        is_viewprofile = getIntent().getBooleanExtra("is_viewprofile", false);
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);
        TextView mypof_txt = (TextView) findViewById(R.id.mypof_txt);
        mypof_txt.setTypeface(Font_Regular);
        TextView cal_txt = (TextView) findViewById(R.id.cal_txt);
        cal_txt.setTypeface(Font_Regular);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        app_txt.setTypeface(Font_Regular);
        TextView report_txt = (TextView) findViewById(R.id.report_txt);
        report_txt.setTypeface(Font_Regular);
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // Routes the header back button through onBackPressed, so it shows the same confirmation
        // dialog as the system back key.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /* Bottom Navigation Click Starts */

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home and My Profile open without a network check, while calendar, appointments and
        // reports below need one. Every tab finishes this screen and disables the transition
        // animation.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1=new Intent(getApplicationContext(),DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        // Opens the calendar only when Utils.isNetworkAvailable reports a connection; otherwise it
        // shows a toast and stays on this screen.
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DocEditProfile_Activity.this)) {
                    Intent in1=new Intent(getApplicationContext(),DocCalendar_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0,0);
                    finish();
                }else{
                    Toast.makeText(DocEditProfile_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DocEditProfile_Activity.this)) {
                    Intent in1=new Intent(getApplicationContext(),DocAppointment_Activity_New.class);
                    startActivity(in1);
                    overridePendingTransition(0,0);
                    finish();
                }else{
                    Toast.makeText(DocEditProfile_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1=new Intent(getApplicationContext(),DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DocEditProfile_Activity.this)) {
                    Intent in1=new Intent(getApplicationContext(),ViewReports_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0,0);
                    finish();
                }else{
                    Toast.makeText(DocEditProfile_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* Bottom Navigation Click Ends */
        CountryName_List=new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List=new ArrayList<>();
        DeptId_List = new ArrayList<>();
        DeptName_List = new ArrayList<>();
        PracticeId_List = new ArrayList<>();
        PracticeName_List = new ArrayList<>();

        inputFirstName = (EditText) findViewById(R.id.firstname);

        inputLastName = (EditText) findViewById(R.id.lastname);
        inputMobile = (EditText) findViewById(R.id.mobile);
        landphone=(EditText)findViewById(R.id.landphone);
        addressline1=(EditText)findViewById(R.id.addressline1);
        addressline2=(EditText)findViewById(R.id.addressline2);
        city=(EditText)findViewById(R.id.city);
        pincode=(EditText)findViewById(R.id.pincode);
        qualification=(EditText)findViewById(R.id.qualification);
        username=(EditText)findViewById(R.id.username);
        discription=(EditText)findViewById(R.id.discription);
        inputEmail=(EditText) findViewById(R.id.email);
        btnRegister=(Button) findViewById(R.id.btnRegister);
        radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
        radiomale = (RadioButton)findViewById(R.id.radiomale);
        radiofemale =(RadioButton)findViewById(R.id.radiofemale);
        radioother=(RadioButton)findViewById(R.id.radioother);
        checkboxlayout=(LinearLayout)findViewById(R.id.checkboxlayout);

        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);
        spinnerdept = (SearchableSpinner) findViewById(R.id.spinnerdepartment);
        spinnerpractice = (SearchableSpinner) findViewById(R.id.spinnerpractice);

        spinnercountry.setTitle(getResources().getString(R.string.spinner_country));
        spinnerstate.setTitle(getResources().getString(R.string.spinner_state));
        spinnerdistrict.setTitle(getResources().getString(R.string.spinner_district));
        spinnerpractice.setTitle(getResources().getString(R.string.spinner_practice));
        spinnerdept.setTitle(getResources().getString(R.string.spinner_department));
        inputFirstName.setTypeface(Font_Regular);
        inputLastName.setTypeface(Font_Regular);
        inputMobile.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        qualification.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        discription.setTypeface(Font_Regular);
        inputEmail.setTypeface(Font_Regular);
        btnRegister.setTypeface(Font_Regular, Typeface.BOLD);

        TextView update_head_id = (TextView) findViewById(R.id.update_head_id);
        update_head_id.setTypeface(Font_Bold);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout)findViewById(R.id.offline_rl_id);
        final LinearLayout toplayout=(LinearLayout)findViewById(R.id.toplayout);
        // Shows a warning when focus leaves a username that contains a space. It does not block
        // anything; the submit handler repeats the same check and refuses to post.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (!hasFocus ) {
                    if (username.getText().toString().contains(" ")) {
                        final Snackbar snackbar = Snackbar.make(toplayout,getString(R.string.username_valid),Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            }
        });
        // Fires for user picks and also for the programmatic setSelection in getCountryDeptData.
        // Each country selection therefore records the id at that position and reloads the states
        // for it.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Countryid = CountryId_List.get(position);
                GetStateData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Department and practice selections only record the id at the chosen position; nothing
        // else depends on them until submit.
        spinnerdept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Departmentid = DeptId_List.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerpractice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Practiceid = PracticeId_List.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Records the state id and loads its districts. Any exception is printed and swallowed,
        // which leaves Stateid at its previous value.
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Stateid = StateId_List.get(position);
                    GetDistrictData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Records the district id for the chosen position; an exception leaves the previous
        // Districtid in place.
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Districtid = DistrictId_List.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the id makes the submit check ask for a district again.
                Districtid = "";
            }
        });

        // The radio listener below is registered in this same onCreate, before the asynchronous
        // profile response arrives. The response's setChecked call therefore fires it, so
        // gendercheck starts equal to the fetched gender code.
        ViewProfile();
        // Maps the checked button to a code, with any button other than male or female giving "3".
        // For example, a fetched gender of "2" checks radiofemale, which sets gendercheck to "2";
        // gender then matches and does not count as a change.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup group,int checkedId){
                if (radiomale.isChecked()) {
                    gendercheck = "1";
                } else if (radiofemale.isChecked()) {
                    gendercheck = "2";

                } else {

                    gendercheck = "3";
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Snapshot of every input taken at tap time. These fields feed both the validation
                // chain and the UpdateProfile arguments.
                firstname = inputFirstName.getText().toString().trim();
                // The form has no middle-name input, so an empty middle name is always sent.
                middlenametxt = "";
                lastname = inputLastName.getText().toString().trim();
                email = inputEmail.getText().toString().trim();
                mobiletxt = inputMobile.getText().toString().trim();
                addressline1txt=addressline1.getText().toString().trim();
                addressline2txt=addressline2.getText().toString().trim();
                qualificationtxt=qualification.getText().toString().trim();
                usernametxt =username.getText().toString();
                landphonetxt=landphone.getText().toString().trim();
                citytxt=city.getText().toString().trim();
                pincodetxt=pincode.getText().toString().trim();
                discriptiontxt=discription.getText().toString().trim();
                // the address line 2 field holds the years of experience
                int experience = 0;
                // Text that does not parse as an integer, such as "ten", leaves experience at 0.
                // It is then judged as 0 against the Config bounds.
                try {
                    if (!addressline2txt.equals("")) {
                        experience = Integer.parseInt(addressline2txt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checks run top to bottom and only the first failing one shows a message, so a
                // user with several bad fields fixes them one at a time in this order.
                if (inputFirstName.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide  firstname details", Toast.LENGTH_SHORT).show();
                } else if (inputLastName.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide lastname details ", Toast.LENGTH_SHORT).show();
                }  else if (addressline1txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(Stateid)){
                    Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();
                }
                else if(Districtid.equals("")){
                    Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();
                }
                else if (citytxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide city details", Toast.LENGTH_LONG).show();
                } else if (pincodetxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide pincode details", Toast.LENGTH_LONG).show();
                }  else if (!pincodetxt.equals("") && pincodetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();
                } else if (landphonetxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide work phone number", Toast.LENGTH_LONG).show();
                } else if (!landphonetxt.equals("") && landphonetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid work phone number", Toast.LENGTH_LONG).show();
                } else if (qualificationtxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Qualification details ", Toast.LENGTH_SHORT).show();
                } else if (email.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide email ", Toast.LENGTH_SHORT).show();
                } else if (!email.equals("") && !isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                }else if (mobiletxt.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper phone number ", Toast.LENGTH_SHORT).show();

                }else if(addressline2txt.equals("")){
                    Toast.makeText(getApplicationContext(), "Please enter year of experience ", Toast.LENGTH_LONG).show();

                }
                else if (!addressline2txt.equals("") && (experience < Config.MIN_EXP || experience > Config.MAX_EXP)) {
                    Toast.makeText(getApplicationContext(), "Please enter valid year of experience ", Toast.LENGTH_LONG).show();
                }

                else if (usernametxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (usernametxt.contains(" ") && username.length() > 0) {
                    final Snackbar snackbar = Snackbar.make(toplayout,getString(R.string.username_valid),Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                else if (firstname.equals(preffirst_name) && lastname.equals(preflast_name) && email.equals(prefemail) && mobiletxt.equals(prefmobile) && landphonetxt.equals(prefland_phone)
                        && addressline1txt.equals(prefaddress_line1)  && addressline2txt.equals(prefaddress_line2) && citytxt.equals(prefcitytxt) && pincodetxt.equals(prefpincodetxt) && qualificationtxt.equals(prefqualification) && discriptiontxt.equals(prefdescription)&& Countryid.equals(prefcountry) && Stateid.equals(prefstate)  && Districtid.equals(districtid_old) && Practiceid.equals(prefpractice_id) && Departmentid.equals(prefmedical_department_id) && gender.equals(gendercheck)) {
                    Toast.makeText(getApplicationContext(), "Please Update atleast one field!!", Toast.LENGTH_LONG).show();
                }
                else {
                    Log.d("aaaaaaaaaa","aaaaaaaaaaaa"+gender+gendercheck);
                    // The network is checked only after validation, so offline users still see
                    // field errors first.
                    if (Utils.isNetworkAvailable(DocEditProfile_Activity.this)) {

                        // Sends the ids currently held by the spinner listeners, not the saved
                        // pref ids.
                        UpdateProfile(firstname, middlenametxt, lastname, email, mobiletxt,addressline1txt,addressline2txt,qualificationtxt,usernametxt,landphonetxt,citytxt,pincodetxt,discriptiontxt,Countryid, Stateid, Districtid, Practiceid, Departmentid);
                    }else{
                        Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /*   Get Country Details   */
    private void getCountryDeptData() {

        String tag_string_req = "req_country";
        loading_Rl.setVisibility(View.VISIBLE);
        // A GET with no body and no Authorization header; only an Accept header is added.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY_DEPT_PRACTICE, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "CountryDepartment Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try
                        {
                            // Ids are read as ints and turned into strings so they can be matched
                            // against the string ids from the profile with indexOf and equals.
                            JSONObject mainObj = new JSONObject(response.toString());
                            // If an array is missing, getJSONArray throws and the catch ends
                            // parsing. Lists filled before that point are still shown, and later
                            // ones stay empty with their hint. Unlike the state and district
                            // loaders, these lists are appended to without being cleared first.
                            JSONArray mainData = mainObj.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);

                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));

                            }
                            JSONArray mainDeptData = mainObj.getJSONArray("department");
                            for (int i = 0; i < mainDeptData.length(); i++) {
                                JSONObject json = mainDeptData.getJSONObject(i);

                                DeptId_List.add(String.valueOf(json.getInt("id")));
                                DeptName_List.add(json.getString("name"));

                            }
                            JSONArray mainPracticeData = mainObj.getJSONArray("practice");
                            for (int i = 0; i < mainPracticeData.length(); i++) {
                                JSONObject json = mainPracticeData.getJSONObject(i);

                                PracticeId_List.add(String.valueOf(json.getInt("id")));
                                PracticeName_List.add(json.getString("name"));

                            }
                        }
                        catch (Exception e)
                        {e.printStackTrace();}
                        // An empty list sets a null adapter and shows the hint text instead of
                        // items.
                        if (CountryName_List.size() != 0) {
                            spinnercountry.setAdapter(new ArrayAdapter<String>(DocEditProfile_Activity.this,
                                    android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        }else{
                            spinnercountry.setAdapter(null);
                            spinnercountry.setHint(getResources().getString(R.string.spinner_country));
                        }
                        if (DeptName_List.size() != 0) {
                            spinnerdept.setAdapter(new ArrayAdapter<String>(DocEditProfile_Activity.this,
                                    android.R.layout.simple_spinner_dropdown_item, DeptName_List));
                        }else{
                            spinnerdept.setAdapter(null);
                            spinnerdept.setHint(getResources().getString(R.string.spinner_department));
                        }
                        if (PracticeName_List.size() != 0) {
                            spinnerpractice.setAdapter(new ArrayAdapter<String>(DocEditProfile_Activity.this,
                                    android.R.layout.simple_spinner_dropdown_item, PracticeName_List));
                        }else{
                            spinnerpractice.setAdapter(null);
                            spinnerpractice.setHint(getResources().getString(R.string.spinner_practice));
                        }
                        try {
                            // indexOf gives -1 when the saved country is not in the list. Any
                            // exception from setSelection is caught. A successful selection fires
                            // the country listener, which loads the states.
                            int current_index = CountryId_List.indexOf(prefcountry);
                            spinnercountry.setSelection(current_index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Department is preselected only on the first load. The flag is
                            // cleared only after setSelection returns without throwing.
                            if(is_deptfirst) {
                                int current_index = DeptId_List.indexOf(prefmedical_department_id);
                                spinnerdept.setSelection(current_index);
                                is_deptfirst = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if(is_practicefirst) {
                                int current_index = PracticeId_List.indexOf(prefpractice_id);
                                spinnerpractice.setSelection(current_index);
                                is_practicefirst = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loader is hidden and a connection message is shown; the lists
                // keep whatever they held.
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");

                return headers;
            }};
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    /*   Get State Details   */
    private void GetStateData() {
        // Loads the states for Countryid, whose id is appended directly to the base URL, and
        // replaces the state list with them.
        String tag_string_req = "req_state";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE +Countryid, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "State Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Cleared before filling, so switching country replaces the states instead
                        // of adding to them.
                        StateId_List.clear();
                        StateName_List.clear();
                        try
                        {
                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData = mainObj.getJSONArray("state");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);

                                StateName_List.add(obj.getString("name"));
                                // Unlike the country loader, state ids are read with getString, so
                                // they are compared as the server sends them.
                                StateId_List.add(obj.getString("id"));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (StateName_List.size() != 0) {
                            spinnerstate.setAdapter(new ArrayAdapter<String>(DocEditProfile_Activity.this,
                                    android.R.layout.simple_spinner_dropdown_item, StateName_List));
                        }else{
                            // A country with no states clears both dependent spinners and both
                            // ids, so the submit checks for state and district will refuse to
                            // post.
                            spinnerstate.setAdapter(null);
                            spinnerdistrict.setAdapter(null);
                            Stateid="";
                            Districtid="";
                            spinnerstate.setHint(getResources().getString(R.string.spinner_state));
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
                        }
                        try {
                            // Only the first state response preselects the saved state. Later
                            // country changes leave the new list at its default position, which
                            // still fires the state listener.
                            if(is_first) {
                                int current_index = StateId_List.indexOf(prefstate);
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
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }};
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    private void GetDistrictData() {
        // Loads the districts for Stateid and replaces the district list, preselecting the saved
        // district once.
        String tag_string_req = "req_district";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "District Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        // Cleared first so that a state change replaces the previous districts.
                        DistrictId_List.clear();
                        DistrictName_List.clear();
                        try
                        {
                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData = mainObj.getJSONArray("district");
                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);

                                DistrictName_List.add(obj.getString("name"));
                                DistrictId_List.add(obj.getString("id"));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // An empty result shows the hint. Districtid keeps its last value here,
                        // since only the empty-state branch and onNothingSelected reset it.
                        if (DistrictName_List.size() != 0) {
                            spinnerdistrict.setAdapter(new ArrayAdapter<String>(DocEditProfile_Activity.this,
                                    android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        }else{
                            spinnerdistrict.setAdapter(null);
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
                        }
                      try {
                            if(is_districtfirst) {
                                // When the profile had no district, districtid_old is still "" and
                                // indexOf returns -1.
                                int current_index = DistrictId_List.indexOf(districtid_old);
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
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }};
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Posts the edited profile and handles the reply. Gender is taken from the gendercheck field,
     * not from the parameters. Success stores details in preferences and opens the home screen;
     * error replies show the first matching message.
     */
    private void UpdateProfile(final String firstnames,final String middlename,final String lastnames, final String emaill, final String mobile,final String addressline1txt, final String addressline2txt, final String qualificationtxt, final String usernametxt, final String landphonetxt, final String citytxt, final String pincodetxt, final String discriptiontxt, final String country, final String state, final String district,final String practice, final String dept ) {
        JSONObject returnedJObject=new JSONObject();
        JSONObject deviceJObject=new JSONObject();
        try
        {
            deviceJObject.put("first_name",firstnames);
            deviceJObject.put("middle_name",middlename);
            deviceJObject.put("last_name",lastnames);
            deviceJObject.put("gender",gendercheck);
            deviceJObject.put("email",emaill);
            deviceJObject.put("mobile",mobile);
            deviceJObject.put("address_line_1",addressline1txt);
            deviceJObject.put("address_line_2",addressline2txt);
            deviceJObject.put("qualification",qualificationtxt);
            deviceJObject.put("username",usernametxt);
            deviceJObject.put("land_phone",landphonetxt);
            deviceJObject.put("city",citytxt);
            deviceJObject.put("pincode",pincodetxt);
            deviceJObject.put("description",discriptiontxt);
            deviceJObject.put("country",country);
            deviceJObject.put("state",state);
            deviceJObject.put("district",district);
            deviceJObject.put("practice",practice);
            deviceJObject.put("medical_department",dept);
            // The server expects all fields nested under a single "doctor" key.
            returnedJObject.put("doctor",deviceJObject);
            Log.i("object","object"+returnedJObject);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        String tag_request = "req_"+ AppAPIUrl.URL_UPDATE_DOCTOR_PROFILE;
        // The token is copied into the shared Config field before queuing. getHeaders reads that
        // field when Volley sends the request, not when the request object is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq_Update = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_UPDATE_DOCTOR_PROFILE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Doctor Update Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status= jObj.getString("status");
                            // Each element of data is saved through prefM_doc. Country, state and
                            // department are taken from the current selection fields rather than
                            // from the response.
                            if(status.equals("success")){
                                JSONArray data =jObj.getJSONArray("data");
                                for(int i=0;i<data.length(); i++){
                                    JSONObject c = data.getJSONObject(i);
                                    try {
                                        String doctor_id = c.getString("doctor_id"),
                                                first_name = c.getString("first_name"),
                                                last_name = c.getString("last_name"),
                                                email = c.getString("email"),
                                                qualification = c.getString("qualification"),
                                                medical_department = c.getString("medical_department");
                                        // The display name is first and last name joined by one
                                        // space, for example "Asha" and "Rao" give "Asha Rao".
                                        String name = first_name + " " + last_name;
                                        prefM_doc.createLogin(email,doctor_id,name,medical_department,qualification);
                                        prefM_doc.createCOUNTRY(Countryid);
                                        prefM_doc.createSTATE(Stateid);
                                        prefM_doc.createDEPT(Departmentid);
                                        prefM_doc.createEMAIL(email);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The toast and navigation run after the loop even when data is
                                // empty or an element failed to parse.
                                Toast.makeText(getApplicationContext(),
                                        "Profile Updated Successfully!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(),
                                        DocHome_Activity.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                            else if(status.equals("error")){
                                // Only the first matching key is reported, in the order username,
                                // mobile, email, pincode. A reply flagging both mobile and email
                                // shows only the mobile message; any other key shows nothing.
                                JSONObject data =jObj.getJSONObject("data");
                                if(data.has("username")){
                                    Toast.makeText(getApplicationContext(),
                                            "Username already exist", Toast.LENGTH_SHORT).show();
                                }
                                else if(data.has("mobile")){
                                    Toast.makeText(getApplicationContext(),
                                            "Mobile number already registered for another doctor", Toast.LENGTH_SHORT).show();
                                }
                                else if(data.has("email")){
                                    Toast.makeText(getApplicationContext(),
                                            "Email id already exist", Toast.LENGTH_SHORT).show();
                                }
                                else if(data.has("pincode")){
                                    Toast.makeText(getApplicationContext(),
                                            "Pincode value is not valid", Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                // An "invalid_grant" error hands the same request and tag to
                                // AccessToken.GetAccessToken. Any other error text is shown as is.
                                if (jObj.has("error")){
                                    String error_message = jObj.getString("error");
                                    if  (error_message.equals("invalid_grant"))
                                    {
                                        AccessToken.GetAccessToken(DocEditProfile_Activity.this,jsonObjReq_Update,null,null,tag_request);
                                    }
                                    else
                                    {
                                        Toast.makeText(DocEditProfile_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                    }
                                }else
                                {
                                    Toast.makeText(DocEditProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Doctor Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only AuthFailureError goes to token renewal. Other network errors just hide the
                // loader without a message.
                if(error instanceof AuthFailureError)
                {
                    AccessToken.GetAccessToken(DocEditProfile_Activity.this,jsonObjReq_Update,null,null, tag_request);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };

        // The policy gives a 0 ms initial timeout, 1 retry and a backoff multiplier of 1, so the
        // retry's timeout stays 0 + 0 × 1 = 0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        jsonObjReq_Update.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq_Update, tag_request);
    }

    /**
     * Fetches the signed-in user's profile, fills the form and stores the pref values, then loads
     * the country, department and practice lists. With no connection it shows the offline layout
     * and sends nothing.
     */
    private void ViewProfile() {
        if (Utils.isNetworkAvailable(this)) {
            offline_rl.setVisibility(View.GONE);
            String tag_string_req = "req_" + AppAPIUrl.URL_VIEW_PROFILE;
            loading_Rl.setVisibility(View.VISIBLE);
            Config.ACCESS_TOKEN = prefM_token.getTOKEN();
            jsonObjReq_View = new JsonObjectRequest(Request.Method.GET,
                    AppAPIUrl.URL_VIEW_PROFILE, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            MyLog.d(TAG, "View Profile Response: " + response.toString());
                            loading_Rl.setVisibility(View.GONE);
                            try {
                                JSONObject jObj = new JSONObject(response.toString());
                                String status = jObj.getString("status");
                                if (status.equals("success")) {
                                    // Marks the token session as logged in once the server accepts
                                    // the token.
                                    prefM_token.setLogin(true);
                                    JSONArray data = jObj.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject c = data.getJSONObject(i);
                                        try {
                                            // Only entries with doctor_id fill the form; patient
                                            // and laboratory entries have their id read and are
                                            // otherwise ignored.
                                            if (c.has("doctor_id")) {
                                                c.getString("doctor_id");
                                                preffirst_name = c.getString("first_name");
                                                prefmiddle_name = c.getString("middle_name");
                                                preflast_name = c.getString("last_name");
                                                gender = c.getString("gender_id");
                                                prefmobile = c.getString("mobile");
                                                prefland_phone = c.getString("land_phone");
                                                prefaddress_line1 = c.getString("address_line1");
                                                prefaddress_line2 = c.getString("address_line2");
                                                prefcitytxt = c.getString("city");
                                                prefpincodetxt = c.getString("pincode");
                                                prefqualification = c.getString("qualification");
                                                prefdescription = c.getString("description");
                                                prefusername = c.getString("username");
                                                prefemail = c.getString("email");
                                                prefcountry = c.getString("country_id");
                                                prefstate = c.getString("state_id");

                                                prefCountryName=c.getString("country");
                                                prefStateName=c.getString("state");

                                              // A JSON null district arrives as the text "null".
                                              // Skipping it leaves districtid_old at "", so the
                                              // district check starts unselected.
                                              if(!( c.getString("district_id")).equals("null")) {
                                                  districtid_old = c.getString("district_id");
                                              }

                                                prefmedical_department = c.getString("medical_department");
                                                prefmedical_department_id = c.getString("medical_dept_id");
                                                prefpractice_id = c.getString("practice_id");
                                                // Each field is written only when the server value
                                                // is not JSON null, which leaves that input empty
                                                // instead of showing "null".
                                                if(!preffirst_name.equals("null")) {
                                                    inputFirstName.setText(preffirst_name);
                                                }
                                                if(!preflast_name.equals("null")) {
                                                    inputLastName.setText(preflast_name);
                                                }
                                                if(!prefemail.equals("null")) {
                                                    inputEmail.setText(prefemail);
                                                }
                                                if(!prefmobile.equals("null")) {
                                                    inputMobile.setText(prefmobile);
                                                }
                                                if(!prefland_phone.equals("null")) {
                                                    landphone.setText(prefland_phone);
                                                }
                                                if(!prefaddress_line1.equals("null")) {
                                                    addressline1.setText(prefaddress_line1);
                                                }
                                                if(!prefaddress_line2.equals("null")) {
                                                    addressline2.setText(prefaddress_line2);
                                                }
                                                if(!prefcitytxt.equals("null")) {
                                                    city.setText(prefcitytxt);
                                                }
                                                if (!prefpincodetxt.equals("null")) {
                                                    pincode.setText(prefpincodetxt);
                                                }
                                                if (!prefqualification.equals("null")) {
                                                    qualification.setText(prefqualification);
                                                }
                                                if(!prefdescription.equals("null")) {
                                                    discription.setText(prefdescription);
                                                }
                                                if(!prefusername.equals("null")) {
                                                    username.setText(prefusername);
                                                }if(gender.equals("1")){
                                                 radiomale.setChecked(true);
                                                } else if(gender.equals("2")){
                                                    radiofemale.setChecked(true);
                                                }
                                                else {
                                                   radioother.setChecked(true);
                                                }
                                                // The gender radio section is shown only after
                                                // doctor data has been applied.
                                                checkboxlayout.setVisibility(View.VISIBLE);

                                            } else if (c.has("patient_id")) {
                                                c.getString("patient_id");

                                            } else if (c.has("laboritory_id")) {
                                                c.getString("laboritory_id");

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The list load runs after the loop even when no doctor entry
                                    // was found, so the spinners fill either way.
                                    getCountryDeptData();
                                } else {
                                    // A status of "error" shows nothing. Any other non-success
                                    // status either starts token renewal on "invalid_grant" or
                                    // shows the server's error text.
                                    if (!status.equals("error")) {
                                        if (jObj.has("error")) {
                                            String error_message = jObj.getString("error");
                                            if (error_message.equals("invalid_grant")) {
                                                AccessToken.GetAccessToken(DocEditProfile_Activity.this, jsonObjReq_View, null, null, tag_string_req);
                                            } else {
                                                Toast.makeText(DocEditProfile_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(DocEditProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "Profile Error: " + error.getMessage());
                    loading_Rl.setVisibility(View.GONE);
                    // An AuthFailureError passes this same view request to
                    // AccessToken.GetAccessToken with its tag.
                    if (error instanceof AuthFailureError) {
                        AccessToken.GetAccessToken(DocEditProfile_Activity.this, jsonObjReq_View,null,null, tag_string_req);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                    return headers;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq_View, tag_string_req);
        } else {
            offline_rl.setVisibility(View.VISIBLE);
        }
    }
    /*  To check valid email address   */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    @Override
    public void onBackPressed() {
        // Both branches ask for confirmation. "Yes" opens the profile screen when this screen was
        // entered with is_viewprofile set, and the home screen otherwise, finishing this activity
        // in either case.
        if(is_viewprofile)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                            startActivity(in1);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog, so the form and its unsent edits stay
                            // as they were.
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                            startActivity(in1);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
