/*
 * Signs a user in and sends them to the home screen for their role. On start it checks the saved
 * login state and forwards a user who is already signed in; otherwise it waits for credentials. A
 * login posts a password grant, saves the returned tokens, then fetches the profile with the
 * bearer token. The profile record's key decides the role (doctor, patient, lab or health care
 * provider), and its fields are parked in the *_temp_* fields. Those fields are then written to
 * preferences either at once, when the record carries a coupon, or after a coupon entered in a
 * dialog is accepted. Each *_Verified method opens the role's home or waiting-approval screen and
 * then registers the device for push messages.
 */
package in.healthapp.register;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.HealthCareHome_Activity;
import in.healthapp.lab.LabHome_Activity;
import in.healthapp.others.WaitingApproval_Activity;
import in.healthapp.pharmacy.PharmacyHome_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login_Activity  extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class name, so log lines read "Login_Activity" for this
     * class.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Pattern a coupon must match: letters, digits and spaces only, any length. "AB 12" passes and
     * "AB-12" fails. An empty string also matches, but the verify click rejects empty input before
     * this check.
     */
    String NAME_MATCH = "[a-zA-Z0-9 ]*";

    /**
     * Login button; its click reads both fields and starts checkLogin only when both are filled
     * and the network is up.
     */
    private Button btnLogin;
    TextView btnForget;
    TextView btnUserForget;
    private Button btnLinkToRegister;
    private EditText inputEmail;
    private EditText inputPassword;
    /**
     * One spinner shared by checkLogin, ViewProfile and GetCopounCode; it is created in onCreate,
     * so showDialog and hideDialog assume onCreate has run.
     */
    private ProgressDialog pDialog;
    private PrefManager_Token prefM_token;
    private PrefManager_Doctor prefM_doc;
    private PrefManager_Patient prefM_pat;
    private PrefManager_Lab prefM_lab;
    private PrefManager_Hospital prefM_hop;
    /**
     * Credentials captured on the login click. getParams reads them when the request is sent, and
     * the invalid_grant retry in ViewProfile reuses them.
     */
    private String email;
    private String password;

    /**
     * Doctor profile values held between ViewProfile and Doctor_Verified; they must outlive the
     * profile callback because the coupon dialog can delay the write by one more request.
     */
    String doc_temp_email = "";
    String doc_temp_id = "";
    String doc_temp_name = "";
    String doc_temp_medical = "";
    String doc_temp_quali = "";
    /**
     * Copied from the profile's "confirm" flag; Doctor_Verified uses it to choose between the
     * doctor home and the waiting-approval screen.
     */
    boolean doc_temp_status;
    String doc_temp_image = "";
    String doc_temp_image_id="";

    /**
     * Lab profile values held until Lab_Verified stores them. The city starts as null rather than
     * "" but is always set before it is used.
     */
    String lab_temp_id = "";
    String lab_temp_name = "";
    String lab_temp_city;
    boolean lab_temp_status;

    /**
     * Health care provider values held until Hosp_Verified; the provider type later picks the
     * pharmacy home or the general home.
     */
    String hosp_temp_id = "";
    String hosp_temp_name = "";
    String hosp_provider_type = "";
    boolean hop_temp_status;

    /**
     * Patient profile values held until Patient_Verified writes them to the patient and token
     * preferences.
     */
    String pat_temp_email = "";
    String pat_temp_id = "";
    String pat_temp_name = "";
    String pat_temp_first = "";
    String pat_temp_last = "";
    String pat_temp_mobile = "";
    String pat_temp_image = "";
    String pat_temp_image_id="";

    /**
     * Optional "username" extra from the starting intent; when it is non-empty it is prefilled
     * into the email field.
     */
    String username = "";
    Typeface Font_Regular, Font_Bold;
    /**
     * Root view of the coupon dialog, used by Coupon_Error as the snackbar anchor; it is only
     * assigned inside Show_CouponDialog.
     */
    RelativeLayout full_Rl;

    /**
     * Builds the form and preference managers first, because the auto-forward check below reads
     * the token and hospital preferences. finish() does not return from onCreate, so the listeners
     * are still wired even after forwarding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_new);

        // Font asset paths come from string resources; the same two typefaces are reused by the
        // coupon dialog.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
        // Token preferences hold the tokens, the logged-in flag and the "directpage" role key that
        // onCreate routes on.
        prefM_token = new PrefManager_Token(getApplicationContext());

        // One manager per role, all built with the application context; the *_Verified methods
        // write role data through them.
        prefM_doc = new PrefManager_Doctor(getApplicationContext());
        prefM_lab = new PrefManager_Lab(getApplicationContext());
        prefM_pat = new PrefManager_Patient(getApplicationContext());
        prefM_hop = new PrefManager_Hospital(getApplicationContext());

        TextView welcometxt = (TextView) findViewById(R.id.welcometxt);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForget = (TextView) findViewById(R.id.btnForget);
        btnUserForget = (TextView) findViewById(R.id.btnUserForget);
        btnLinkToRegister = (Button) findViewById(R.id.btnLinkToRegisterScreen);

        //Setting up the Font
        inputEmail.setTypeface(Font_Regular);
        inputPassword.setTypeface(Font_Regular);
        btnLogin.setTypeface(Font_Regular, Typeface.BOLD);
        btnForget.setTypeface(Font_Regular, Typeface.BOLD);
        btnUserForget.setTypeface(Font_Regular,Typeface.BOLD);
        welcometxt.setTypeface(Font_Bold, Typeface.BOLD);

        // Test build text view
        try {
            // The label is hidden unless Config.ENABLE_LOG is set, so normal builds show nothing
            // here.
            TextView test_Tv = (TextView) findViewById(R.id.test_tv_id);
            test_Tv.setVisibility(View.GONE);
            if (Config.ENABLE_LOG) {
                test_Tv.setVisibility(View.VISIBLE);
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // Joins the installed versionName with characters 5 to 21 of Config.BASE_URL. A
                // base URL shorter than 22 characters makes substring throw; the catch below
                // swallows that, and the label stays visible with its layout text.
                String text = "TEST VERSION : " + versionName + " (" + Config.BASE_URL.substring(5, 22) + ")";
                test_Tv.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username","");
        }

        // Prefills the form only for a real value; a missing extra leaves username as "" and the
        // field untouched.
        if (!username.isEmpty()&&!username.equals("")) {
            inputEmail.setText(username);
        }
        // Not cancelable, so the back key cannot hide the spinner while a request is in flight.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Auto-forward for a saved session. directpage holds one of the four role keys written by
        // the *_Verified methods; any other value wipes every session store through Clear_Sessions
        // and leaves the login form showing.
        if (prefM_token.isLoggedIn()) {
            String directpage = prefM_token.getdirectpage();
            // Read for every role but used only by the health care provider branch.
            String providertype = prefM_hop.getHOSPPROVIDERTYPE();
            if (directpage.equals("doctor_id")) {
                Intent intent = new Intent(this, DocHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else if (directpage.equals("patient")) {
                Intent intent = new Intent(this, PatientHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else if (directpage.equals("lab_id")) {
                Intent intent = new Intent(this, LabHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else if (directpage.equals("health_care_provider_id")) {
                // Case-insensitive substring test: "Retail Pharmacy" opens PharmacyHome_Activity
                // and "Clinic" opens HealthCareHome_Activity.
                if (providertype.toLowerCase().contains("pharmacy")) {
                    Intent intent = new Intent(this, PharmacyHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(this, HealthCareHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
            else {
                Clear_Sessions();
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                email = inputEmail.getText().toString().trim();
                password = inputPassword.getText().toString();
                // Both fields must be non-empty, and the network must be available, before any
                // request is made.
                if (!email.isEmpty() && !password.isEmpty()) {
                    // login user
                    if (Utils.isNetworkAvailable(Login_Activity.this)) {
                        // Request Data from server
                        checkLogin();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter the credentials!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Each link below finishes this screen after starting its target, so pressing back there
        // does not return here; all three need network access first.
        btnForget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Login_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ForgetPassowordActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(Login_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnUserForget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Login_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ForgetUserNameActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(Login_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Login_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), RegHome_Activity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(Login_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * function to verify login details on the server
     * */
    private void checkLogin() {
        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // The spinner opened here stays up through ViewProfile, which reuses it; only the error
        // branches, the coupon dialog or the profile callback take it down.
        if (pDialog != null){
            pDialog.setMessage("Logging in ...");
            showDialog();
        }

        String URL_LOGIN = Config.URL_LOGIN_POST;

        // Volley form-encodes the getParams map as the POST body; the response is read as raw text
        // and parsed as token JSON.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // the response carries the access and refresh tokens, so it is not logged
                MyLog.d(TAG, "Login Response received");
                try{
                    JSONObject jObj = new JSONObject(response);
                    // A token response stores both tokens together with the email, then chains
                    // straight into ViewProfile. An "error" response is shown to the user instead.
                    if(jObj.has("access_token")){
                        String token = jObj.getString("access_token");
                        String refresh_token = jObj.getString("refresh_token");
                        prefM_token.createLogin(token, email, refresh_token);
                        // view profile and check user role
                        ViewProfile();
                        } else if(jObj.has("error")){
                            hideDialog();
                            // If "error_description" is missing, getString throws; the catch below
                            // swallows it after the spinner is already hidden.
                            String error = jObj.getString("error_description");
                            Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
                        }
                } catch (Exception e) {
                                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
            // Volley raises AuthFailureError for 401 and 403 and ServerError (or a subclass) for
            // other error statuses, so any HTTP error status from the token endpoint is shown as
            // bad credentials.
            if(error instanceof AuthFailureError||error instanceof ServerError) {
                Toast.makeText(getApplicationContext(),"Invalid username or password",Toast.LENGTH_SHORT).show();
            } else if(error instanceof TimeoutError||error instanceof NoConnectionError)  {
                Toast.makeText(getApplicationContext(),"Network error! Please check your connection",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Server error! Please try again",Toast.LENGTH_SHORT).show();
            }
            // Hidden after the toast in every error branch, so the form is usable again.
            hideDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Posting params to login url
                Map<String, String> params = new HashMap<String, String>();
                // Standard password-grant fields: the entered email goes as "username", and the
                // client id and secret come from Config.
                params.put("username", email);
                params.put("password", password);
                params.put("grant_type", "password");
                params.put("client_secret", Config.CLIENT_SECRET);
                params.put("client_id",Config.CLIENT_ID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches the signed-in user's profile and routes by role. Each record in "data" is checked
     * for doctor_id, then patient, then lab_id, then health_care_provider_id, and the first key
     * present wins. Its fields go into the temp fields. A usable "coupon" value finishes login at
     * once; otherwise the coupon dialog is shown. A record with none of the keys is skipped, and a
     * record missing a required field throws into the inner catch, which skips only that record.
     */
    private void ViewProfile() {

        if (pDialog != null){
            pDialog.setMessage("Logging in ...");
            showDialog();
        }

        String tag_string_req = "req_view";
        pDialog.setMessage("Logging in ...");

        // Copies the token saved by checkLogin into the shared static; getHeaders reads it when
        // Volley builds the request, not when the request object is created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Profile Response: " + response.toString());

                        try {

                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                // Every matching record in the array triggers its own navigation,
                                // so a single record is what gives one clean route.
                                JSONArray data = jObj.getJSONArray("data");

                                for(int i =0;i<data.length();i++) {
                                    JSONObject c = data.getJSONObject(i);
                                    try {
                                        if (c.has("doctor_id")) {

                                            String doctor_id = c.getString("doctor_id");
                                            String first_name = c.getString("first_name");
                                            String last_name = c.getString("last_name");
                                            String qualification = c.getString("qualification");
                                            String email = c.getString("email");
                                            String medical_department = c.getString("medical_department");
                                            // Missing "confirm" makes getBoolean throw, which
                                            // drops this record in the inner catch without
                                            // navigating.
                                            boolean approve_status = c.getBoolean("confirm");

                                            // Display name joined with one space, e.g. "Asha" and
                                            // "Rao" give "Asha Rao".
                                            String name = first_name+ " " + last_name;
                                            String image_name = "";
                                            // Image name and id are optional and default to ""
                                            // when absent.
                                            if (c.has("image_name")) {
                                                image_name = c.getString("image_name");
                                            }
                                            String image_id="";
                                            if (c.has("id")) {
                                                image_id = c.getString("id");
                                            }
                                            doc_temp_name = name;
                                            doc_temp_id = doctor_id;
                                            doc_temp_email = email;
                                            doc_temp_medical = medical_department;
                                            doc_temp_quali = qualification;
                                            doc_temp_status = approve_status;
                                            doc_temp_image = image_name;
                                            doc_temp_image_id = image_id;

                                            // Same string as the record key; it is stored as
                                            // directpage and matched again by onCreate and
                                            // GetCopounCode.
                                            String ROLE_PAGE = "doctor_id";
                                            if (c.has("coupon")) {
                                                String coupen_code = c.getString("coupon");
                                                // A JSON null read through getString comes back as
                                                // the text "null", so {"coupon":null} and
                                                // {"coupon":""} both open the dialog, while
                                                // {"coupon":"X1"} finishes login directly.
                                                if (!coupen_code.equals("null") && coupen_code != null
                                                        && !coupen_code.equals("")) {
                                                    Doctor_Verified(ROLE_PAGE);
                                                } else {
                                                    Show_CouponDialog(ROLE_PAGE);
                                                }

                                            } else {
                                                Show_CouponDialog(ROLE_PAGE);
                                            }

                                        } else if (c.has("patient")) {

                                            String patient_id = c.getString("patient");
                                            String first_name = c.getString("first_name");
                                            String last_name = c.getString("last_name");
                                            String email = c.getString("email");
                                            String mobile = c.getString("mobile");
                                            String name = first_name + " " + last_name;
                                            // Unlike the other patient fields, the temporary
                                            // password is saved immediately, before the coupon
                                            // decision.
                                            if(c.has("temppass")) {
                                                String temppass = c.getString("temppass");
                                                prefM_pat.setTempPassIn(temppass);
                                            }
                                            String image_name = "";
                                            if (c.has("image_name")) {
                                                image_name = c.getString("image_name");
                                            }
                                            String image_id="";
                                            if (c.has("id")) {
                                                image_id = c.getString("id");
                                            }
                                            pat_temp_email = email;
                                            pat_temp_first = first_name;
                                            pat_temp_last = last_name;
                                            pat_temp_mobile = mobile;
                                            pat_temp_name = name;
                                            pat_temp_id = patient_id;
                                            pat_temp_image = image_name;
                                            pat_temp_image_id = image_id;

                                            String ROLE_PAGE = "patient";
                                            if (c.has("coupon")) {
                                                String coupen_code = c.getString("coupon");
                                                if (!coupen_code.equals("null") && coupen_code != null
                                                        && !coupen_code.equals("")) {
                                                    Patient_Verified(ROLE_PAGE);
                                                } else {
                                                    Show_CouponDialog(ROLE_PAGE);
                                                }
                                            } else {
                                                Show_CouponDialog(ROLE_PAGE);
                                            }

                                        } else if (c.has("lab_id")) {

                                            // A lab record needs lab_name, city and confirm; any
                                            // of them missing drops the record.
                                            String lab_id = c.getString("lab_id");
                                            String lab_name = c.getString("lab_name");
                                            String city = c.getString("city");
                                            boolean approve_status = c.getBoolean("confirm");

                                            lab_temp_id = lab_id;
                                            lab_temp_name = lab_name;
                                            lab_temp_city = city;
                                            lab_temp_status = approve_status;
                                            String ROLE_PAGE = "lab_id";
                                            if (c.has("coupon")) {
                                                String coupen_code = c.getString("coupon");
                                                if (!coupen_code.equals("null") && coupen_code != null
                                                        && !coupen_code.equals("")) {
                                                    Lab_Verified(ROLE_PAGE);
                                                } else {
                                                    Show_CouponDialog(ROLE_PAGE);
                                                }

                                            } else {
                                                Show_CouponDialog(ROLE_PAGE);
                                            }
                                        } else if (c.has("health_care_provider_id")) {

                                            String hosp_id = c.getString("health_care_provider_id");
                                            String hosp_name = c.getString("name");
                                            boolean approve_status = c.getBoolean("confirm");
                                            // "ProviderTypeName" is required; it later decides
                                            // whether the pharmacy home is used.
                                            String providertype_name= c.getString("ProviderTypeName");
                                            hosp_temp_id = hosp_id;
                                            hosp_temp_name = hosp_name;
                                            hop_temp_status = approve_status;
                                            hosp_provider_type = providertype_name;

                                            // The provider id is written straight to preferences,
                                            // ahead of the coupon decision.
                                            if(c.has("id")) {
                                                String providerid = c.getString("id");
                                                prefM_hop.setProviderId(providerid);
                                            }

                                            try {

                                                // Images come from the top-level response, not from
                                                // the record. Only the first entry's file_name is
                                                // kept, so
                                                // [{"file_name":"a.jpg"},{"file_name":"b.jpg"}]
                                                // saves "a.jpg". An empty, missing or unreadable
                                                // array saves "".
                                                JSONArray facilities = jObj.getJSONArray("health_care_provider_images");

                                                if(facilities.length()!=0)
                                                {
                                                    for (int ii = 0; ii < facilities.length(); ii++) {

                                                        JSONObject facilities_obj = facilities.getJSONObject(ii);
                                                        if (ii == 0) {

                                                            String imagefirstname = facilities_obj.getString("file_name");
                                                            prefM_hop.createIMAGENAME(imagefirstname);
                                                        }
                                                    }
                                                } else {
                                                    prefM_hop.createIMAGENAME("");
                                                }

                                            }catch (Exception e){
                                                e.printStackTrace();
                                                prefM_hop.createIMAGENAME("");
                                            }

                                            String ROLE_PAGE = "health_care_provider_id";
                                            if (c.has("coupon")) {
                                                String coupen_code = c.getString("coupon");
                                                if (!coupen_code.equals("null") && coupen_code != null
                                                        && !coupen_code.equals("")) {
                                                    Hosp_Verified(ROLE_PAGE);
                                                } else {
                                                    Show_CouponDialog(ROLE_PAGE);
                                                }
                                            } else {
                                                Show_CouponDialog(ROLE_PAGE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (status.equals("error")) {

                                // An "invalid_grant" error repeats checkLogin with the email and
                                // password still held in the fields, which fetches fresh tokens
                                // and calls this method again.
                                String error = jObj.getString("error");
                                if (error.equals("invalid_grant")) {

                                    checkLogin();

                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Error, Please Try Again Later",
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else if (status.equals("exception")) {
                                // An "exception" status is reported as an unknown user; no
                                // preferences are written.
                                Toast.makeText(getApplicationContext(), "Sorry, No user found", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // hiding the progress dialog
                        if (pDialog != null){
                            hideDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure here is only logged; the tokens saved by checkLogin
                // stay in preferences.
                Log.e(TAG, "Profile Error: " + error.getMessage());
                // hiding the progress dialog
                if (pDialog != null){
                    hideDialog();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Bearer header built from the static token that was refreshed at the top of this
                // method.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }
    /**
     * Saves the lab name and city, then records id, role, current user and approval in the token
     * preferences before setting the logged-in flag. Approval and role are read back from
     * preferences to pick the next screen.
     */
    private void Lab_Verified(String mRole) {
        prefM_lab.createLABNAME(lab_temp_name);
        prefM_lab.createLABCITY(lab_temp_city);
        prefM_token.LoginPage(lab_temp_id);
        prefM_token.directpage(mRole);
        prefM_token.setCURRENTUSERID(lab_temp_id);
        prefM_token.setApprovalStatus(lab_temp_status);

        String directpage = prefM_token.getdirectpage();
        Boolean approal_status = prefM_token.getApprovalStatus();
        prefM_token.setLogin(true);

        // An approved lab opens its home. Otherwise the waiting screen gets the role through the
        // "user_role" extra.
        if (approal_status) {
            Intent ii = new Intent(getApplicationContext(), LabHome_Activity.class);
            startActivity(ii);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(this, WaitingApproval_Activity.class);
            intent.putExtra("user_role", directpage);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        // Runs after finish(), because finish() does not end the method; push registration happens
        // on both branches.
        Regsiter_Push();
    }

    /**
     * Same sequence as Lab_Verified, plus the provider type, which is saved and read back to
     * choose between the pharmacy home and the general health care home.
     */
    private void Hosp_Verified(String mRole) {
        prefM_hop.createHOSPNAME(hosp_temp_name);
        prefM_hop.createHOSPPROVIDERTYPE(hosp_provider_type);
        prefM_token.LoginPage(hosp_temp_id);
        prefM_token.directpage(mRole);
        prefM_token.setCURRENTUSERID(hosp_temp_id);
        prefM_token.setApprovalStatus(hop_temp_status);

        String directpage = prefM_token.getdirectpage();
        Boolean approal_status = prefM_token.getApprovalStatus();
        String providertype = prefM_hop.getHOSPPROVIDERTYPE();
        prefM_token.setLogin(true);

        if (approal_status) {

            // Same case-insensitive "pharmacy" test that onCreate uses for saved sessions, so both
            // paths reach the same screen for the same type.
            if (providertype.toLowerCase().contains("pharmacy")) {

                Intent ii = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
                startActivity(ii);
                finish();
                overridePendingTransition(0, 0);

            } else {
                Intent ii = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
                startActivity(ii);
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            Intent intent = new Intent(this, WaitingApproval_Activity.class);
            intent.putExtra("user_role", directpage);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        Regsiter_Push();
    }

    /**
     * Stores the patient's profile and ids. Approval is always set to true, so patients go
     * straight to their home with no waiting screen.
     */
    private void Patient_Verified(String mRole) {

        prefM_pat.createNAME(pat_temp_name);
        prefM_pat.createPATIENTID(pat_temp_id);
        prefM_pat.createIMAGENAME(pat_temp_image);
        prefM_pat.createID(pat_temp_image_id);
        prefM_pat.createLogin(pat_temp_first, pat_temp_last, pat_temp_email, pat_temp_mobile, pat_temp_id);
        prefM_token.LoginPage(pat_temp_id);
        prefM_token.directpage(mRole);
        prefM_token.setCURRENTUSERID(pat_temp_id);
        prefM_token.setApprovalStatus(true);
        prefM_token.setLogin(true);

        Intent ii = new Intent(getApplicationContext(), PatientHome_Activity.class);
        startActivity(ii);
        finish();
        overridePendingTransition(0, 0);
        Regsiter_Push();
    }

    /**
     * Stores the doctor's login details and image data, then follows the same approval routing as
     * labs and providers.
     */
    private void Doctor_Verified(String mRole) {
        prefM_doc.createLogin(doc_temp_email, doc_temp_id, doc_temp_name, doc_temp_medical, doc_temp_quali);
        prefM_doc.createIMAGENAME(doc_temp_image);
        prefM_doc.createID(doc_temp_image_id);
        prefM_token.LoginPage(doc_temp_id);
        prefM_token.directpage(mRole);
        prefM_token.setCURRENTUSERID(doc_temp_id);
        prefM_token.setApprovalStatus(doc_temp_status);

        String directpage = prefM_token.getdirectpage();
        Boolean approal_status = prefM_token.getApprovalStatus();
        prefM_token.setLogin(true);

        if (approal_status) {
            Intent ii = new Intent(getApplicationContext(), DocHome_Activity.class);
            startActivity(ii);
            finish();
            overridePendingTransition(0, 0);

        } else {
            Intent intent = new Intent(this, WaitingApproval_Activity.class);
            intent.putExtra("user_role", directpage);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        Regsiter_Push();
    }

    /**
     * Clears all five preference stores and cancels every notification shown by the app. It runs
     * for an unknown saved role and whenever the coupon dialog is cancelled, which drops the
     * tokens checkLogin saved.
     */
    public void Clear_Sessions() {
        PrefManager_Doctor prefm_doc = new PrefManager_Doctor(this);
        PrefManager_Lab prefm_lab = new PrefManager_Lab(this);
        PrefManager_Patient prefm_pat = new PrefManager_Patient(this);
        PrefManager_Hospital prefm_hosp = new PrefManager_Hospital(this);
        PrefManager_Token prefm_token = new PrefManager_Token(this);
        prefm_doc.clearSession();
        prefm_lab.clearSession();
        prefm_pat.clearSession();
        prefm_hosp.clearSession();
        prefm_token.clearSession();
        /** clear any push notifications from drawer */
        try {
            // Notification cleanup sits in its own try, so a failure here cannot undo the
            // preference clearing above.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the spinner directly, then shows a full-screen dialog with a transparent window. A
     * touch outside, the close icon and the back key all cancel the dialog, and cancelling clears
     * the session through the listener below. A valid code is checked by GetCopounCode with the
     * same role key.
     */
    private void Show_CouponDialog(final String mRole) {

        /** dismiss spinner */
        if(pDialog !=null) {
            pDialog.dismiss();
        }

        /** show dialog */
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_couponverify);
        // A touch outside counts as a cancel, so it also clears the session.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.show();

        // Take coupon code
        final EditText inputOtp_et = (EditText) alertDialog.findViewById(R.id.inputOtp);
        final Button btnVerifyOtp = (Button) alertDialog.findViewById(R.id.btn_verify_otp);
        ProgressBar bar = (ProgressBar) alertDialog.findViewById(R.id.progressBar);
        ImageView close_Iv = (ImageView) alertDialog.findViewById(R.id.close_iv_id);
        // Stored in the field so that Coupon_Error can anchor its snackbar inside this dialog.
        full_Rl = (RelativeLayout) alertDialog.findViewById(R.id.full_rl_id);
        TextView otptext = (TextView)  alertDialog.findViewById(R.id.otp_head_id);
        TextView trial_text = (TextView)  alertDialog.findViewById(R.id.trial_text);
        btnVerifyOtp.setTypeface(Font_Regular, Typeface.BOLD);
        inputOtp_et.setTypeface(Font_Regular);
        otptext.setTypeface(Font_Bold);
        trial_text.setTypeface(Font_Regular);

        /** add listeners */
        close_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        // Fires on cancel() but not on dismiss(), so only user-initiated closing wipes the
        // session.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Clear_Sessions();
            }
        });

        /** click button action */
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input must be non-empty and match NAME_MATCH. "AB 12" is accepted here
                // and loses its inner space in GetCopounCode.
                String coupon_text = inputOtp_et.getText().toString().trim();
                if (coupon_text.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter you Coupon code", Toast.LENGTH_SHORT).show();
                } else if(!coupon_text.matches(NAME_MATCH)) {
                    Toast.makeText(getApplicationContext(), "Please provide valid coupon code", Toast.LENGTH_SHORT).show();
                } else {
                    // coupon code request
                    GetCopounCode(coupon_text, mRole);
                }
            }
        });
    }

    /**
     * Strips all whitespace and appends the code to the verify URL, so "AB 12" requests
     * URL_VERIFY_COUPON + "AB12". A "success" reply toasts the server's message and continues with
     * the *_Verified method for the role. Other replies leave the dialog open so the user can
     * retry.
     */
    private void GetCopounCode(String mCoupon, final String mRole) {

        /** Progress dialog */
        if (pDialog != null){
            pDialog.setMessage("Logging in ...");
            // Calls show() directly rather than showDialog; it shows over the coupon dialog until
            // the reply arrives.
            pDialog.show();
        }

        // Re-reads the saved token so the header matches what checkLogin stored.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        String tag_string_req = "req_coupon";
        String coupon_code = mCoupon.trim().replaceAll("\\s+", "");
        String URL = AppAPIUrl.URL_VERIFY_COUPON + coupon_code;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Coupon Response: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                String message = jObj.getString("data");
                                /** show toast */
                                Toast.makeText(Login_Activity.this, "" + message, Toast.LENGTH_SHORT).show();

                                /** continue action */
                                if (mRole.equals("doctor_id")) {
                                    Doctor_Verified(mRole);
                                } else if (mRole.equals("patient")) {
                                    Patient_Verified(mRole);
                                } else if (mRole.equals("lab_id")) {
                                    Lab_Verified(mRole);
                                } else if (mRole.equals("health_care_provider_id")) {
                                    Hosp_Verified(mRole);
                                }

                            } else if (status.equals("error")) {

                                String message = jObj.getString("data");
                                /** show snackbar */
                                Coupon_Error(message);

                            } else {

                                String message = jObj.getString("data");
                                /** show toast */
                                Toast.makeText(Login_Activity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        /** Progress dialog */
                        if (pDialog != null) {
                            // Dismissed after every reply, including one whose parsing failed.
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; the dialog stays open and the spinner is
                // closed.
                Log.e(TAG, "COUPON Error: " + error.getMessage());

                /** Progress dialog */
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // Unlike the other authenticated calls, this one also sends an Accept header.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Reads the current Firebase registration token; when it is null or empty (not yet issued),
     * nothing is sent. Exceptions are caught so that login navigation is never affected.
     */
    private void Regsiter_Push() {
        /***********Register Push Notification********************/
        String FcmDeviceId;
        try {
            FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
            if (FcmDeviceId != null && !FcmDeviceId.equals("")) {
                RegisterDevicePush(FcmDeviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Coupon error snackbar common method */
    private void Coupon_Error(String message) {
        // Anchored to full_Rl from the coupon dialog; any failure to build the snackbar is caught
        // and only printed.
        try {
            Snackbar snackbar = Snackbar
                    .make(full_Rl, ""+message, Snackbar.LENGTH_LONG);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device token to the server by appending it to the register URL and making an
     * authenticated GET. The outcome is only logged, so success or failure does not affect the
     * screen already opened.
     */
    private void RegisterDevicePush(String device_id) {
        String tag_string_req = "req_registerpush";
        String URL_REGISTER_PUSH = AppAPIUrl.URL_REGISTER_PUSH + device_id;
        Log.d("push notificaion : ", "FCM device Id: " + device_id);
        // Refreshes the shared token because this request can run after a new login has just
        // stored one.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL_REGISTER_PUSH, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e(TAG, "register push Response: " + response.toString());
                        // A reply without "status" is ignored after being logged.
                        if(response.has("status")){
                            try{
                                String push_status = response.getString("status");
                                if(push_status.equals("success")){
                                    Log.d("Push Register Status : ", "Successfully registered for Push notification");
                                } else {
                                    Log.d("Push Register Status : ", push_status);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Shows the spinner only if it is hidden, so repeated calls do not stack show requests.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, which makes it safe to call after Show_CouponDialog has already
     * closed the spinner.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later. Presses at 0 s and
     * 1.5 s exit; presses at 0 s and 2.5 s just show the toast again.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {

            // Finishes this screen and starts the launcher's home screen in a new task, which
            // sends the app to the background instead of back to an earlier screen.
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();

            // Handler on the main looper; the reset runs 2000 ms after the first press, whether or
            // not a second press came.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
