/*
 * Registers a new patient from a lab screen in three network steps, each started from the success
 * branch of the one before. Pressing Request OTP validates the form, copies the inputs into
 * fields, and sends a username (first name plus mobile) to a check endpoint. If the check
 * succeeds, a GET asks the server for an OTP and keeps the returned code in otpdata. A dialog with
 * a 60-second resend countdown then compares typed input, or a code delivered by a local
 * broadcast, against otpdata. On a match, a bearer-token POST creates the patient with a random
 * 10-digit password; the bottom tabs move to other lab screens.
 */
package in.healthapp.lab;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.sms_retrieval_api.PhoneNumberVerifier;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateHealthAppIdActivity extends AppCompatActivity {


    /**
     * Kept as a field because the Yes button of the back-press confirmation clicks it to leave
     * this screen.
     */
    RelativeLayout generate_rl_id;

    private TextView labgenerateheading;
    private EditText firstname;
    private EditText lastname;
    private EditText addressline1;
    private EditText mobile;
    private EditText email;

    /**
     * These strings, together with emailtxt, are captured when Request OTP is pressed and read
     * again when the OTP is verified, so registration sends the values validated at that moment
     * even if the form is edited while the dialog is open.
     */
    private String firstnametxt;
    private String lastnametxt;
    private String addressline1txt;
    private String mobiletxt;


    private Button btnRequestotp;
    private RelativeLayout loading_Rl;



    Typeface Font_Regular, Font_Bold;
    String TAG = getClass().getSimpleName();
    JSONObject jObj;
    /**
     * Holds the most recent registration request so its own response and error handlers can pass
     * it to AccessToken.GetAccessToken; verifyMobileEmail and patientregisterotp declare locals
     * with the same name instead of using this field.
     */
    JsonObjectRequest jsonObjReq;

    PrefManager_Token prefM_token;
    private String emailtxt= "";
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";


    /**
     * A new timer is made for each OTP dialog; it is cancelled on successful verify, on dialog
     * cancel and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * These views, like progressBar and resend_ll, are assigned only in Show_OTP_Dialog, so they
     * stay null until the first dialog opens; updateStatus and Resent wrap their uses in try
     * blocks for that reason.
     */
    EditText inputOtp_et;
    Button btnVerifyOtp;
    ProgressBar progressBar;

    /**
     * Code returned by the register-OTP call or by a successful resend; the verify button compares
     * the typed text with it by exact string equality.
     */
    private String otpdata;

    LinearLayout resend_ll;
    /**
     * Two-digit minutes and seconds for the countdown label, for example 00:59.
     */
    private static final String FORMAT = "%02d:%02d";
    private VerificationStatusChangeReceiver verificationReceiver;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_SMS = 11;
    String NAME_MATCH = "[a-zA-Z0-9 ]*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_generatehealth_appid);
        prefM_token = new PrefManager_Token(getApplicationContext());

        // Font asset paths come from string resources; both typefaces are loaded once here and
        // reused by the OTP dialog.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));


        TextView home_Tv = (TextView) findViewById(R.id.home_txt);
        home_Tv.setTypeface(Font_Regular);
        TextView generate_Tv = (TextView) findViewById(R.id.generate_txt);
        generate_Tv.setTypeface(Font_Regular);
        TextView homevisit_Tv = (TextView)findViewById(R.id.homevisit_txt);
        homevisit_Tv.setTypeface(Font_Regular);
        TextView profile_Tv = (TextView)findViewById(R.id.profile_txt);
        profile_Tv.setTypeface(Font_Regular);
        TextView reports_Tv = (TextView)findViewById(R.id.reports_txt);
        reports_Tv.setTypeface(Font_Regular);


        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back arrow routes through onBackPressed, so it gets the same confirmation dialog as
        // the system back key.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        ImageView generate_iv = (ImageView) findViewById(R.id.generate_iv_id);
        // Tints the Generate tab's icon and label so it shows as the current tab.
        generate_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView generate_tv = (TextView) findViewById(R.id.generate_txt);
        generate_tv.setTextColor(getResources().getColor(R.color.icon_color));

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home is the only tab opened without a network check; every tab finishes this
                // screen and passes 0, 0 to turn off the transition animation.
                Intent intent = new Intent(getApplicationContext(), LabHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        generate_rl_id = (RelativeLayout) findViewById(R.id.generate_rl_id);

        generate_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                    // The Generate tab opens the search screen rather than reopening this form.
                    Intent intent = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
        homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
        profile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), LabMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);
        upload_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), LabUploadReportActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });

        labgenerateheading = (TextView)  findViewById(R.id.labgenerateheading);
        btnRequestotp = (Button) findViewById(R.id.btnRequestotp);

        firstname = (EditText)findViewById(R.id.firstname);
        lastname = (EditText)findViewById(R.id.lastname);
        addressline1 = (EditText)findViewById(R.id.addressline1);
        mobile = (EditText)findViewById(R.id.mobile);
        email = (EditText)findViewById(R.id.email);


        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);


        labgenerateheading.setTypeface(Font_Bold);
        firstname.setTypeface(Font_Regular);
        lastname.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        mobile.setTypeface(Font_Regular);


        btnRequestotp.setTypeface(Font_Regular, Typeface.BOLD);


        btnRequestotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are trimmed before any check, so input made only of spaces counts as
                // empty.
                firstnametxt = firstname.getText().toString().trim();
                lastnametxt = lastname.getText().toString().trim();
                addressline1txt = addressline1.getText().toString().trim();
                emailtxt = email.getText().toString().trim();
                mobiletxt = mobile.getText().toString().trim();



                // Letters and spaces only, with at least one character; empty names are caught
                // earlier by the length checks, which give their own message.
                Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
                Matcher fn = ps.matcher(firstnametxt);
                Matcher ln= ps.matcher(lastnametxt);
                boolean fname = fn.matches();
                boolean lname = ln.matches();
                if (firstnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide First Name details ", Toast.LENGTH_LONG).show();
                }else if (!fname || firstnametxt.contains(" ")){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in First Name", Toast.LENGTH_LONG).show();
                }

                else if (lastnametxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Last Name details ", Toast.LENGTH_LONG).show();
                }else if (!lname){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in Last Name", Toast.LENGTH_LONG).show();
                }

                else if (!firstnametxt.matches(NAME_MATCH)) {

                    Toast.makeText(getApplicationContext(), "Please provide valid first name", Toast.LENGTH_SHORT).show();

                }
                else if (mobiletxt.length() != 10) {

                    Toast.makeText(getApplicationContext(), "Please provide proper phone number ", Toast.LENGTH_LONG).show();
                }

                else if (!emailtxt.equals("") && !isValidEmail(emailtxt)) {

                    Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                }

                else if (addressline1txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_LONG).show();
                }



                else {

                    // The chain of requests starts only when the device reports a network.
                    if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {

                        // The username is the first name followed by the mobile number,
                        // lower-cased in the default locale with whitespace removed; for example,
                        // "Asha" and "9876543210" give "asha9876543210".
                        String username = (firstnametxt + mobiletxt).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");

                        verifyMobileEmail(username, mobiletxt, emailtxt);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });

        //To initialize the class variables
        verificationReceiver = new VerificationStatusChangeReceiver();


    // The action string must equal the one tested in VerificationStatusChangeReceiver.onReceive;
    // the receiver stays registered until onDestroy unregisters it.
    try {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("in.healthapp.action.verification_status_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(verificationReceiver, intentFilter);
    }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Builds a 10-character string of decimal digits. It shuffles 0 to 9 with a SecureRandom, then
     * makes 10 picks at random indexes in that list, so one digit can appear more than once.
     * Called afresh for each registration attempt.
     */
    private String Random_Password() {

        String Random_Pwd;
        try {

            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                numbers.add(i);
            }
            SecureRandom random = new SecureRandom();
            Collections.shuffle(numbers, random);

            Random_Pwd = "";

            for (int i = 0; i < 10; i++) {
                Random_Pwd = Random_Pwd + numbers.get(random.nextInt(numbers.size())).toString();
            }
        }catch (Exception e){e.printStackTrace();
            Random_Pwd="28415";
        }
        return Random_Pwd;
    }




    /**
     * First step of the chain: posts the derived username wrapped as {"validation": {...}} and, on
     * a "Success" status, moves on to request the OTP. The loading overlay is shown here and
     * hidden in both the response and the error callbacks.
     */
    private void verifyMobileEmail(String username, final String mMobile, final String mEmail) {

        String tag_string_req = "req_verify";

        loading_Rl.setVisibility(View.VISIBLE);

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {

            // The server checks the username derived in the click handler under the healthapp_id
            // key.
            deviceJObject.put("healthapp_id", username);
            deviceJObject.put("mobile", "");
            deviceJObject.put("email", "");


            returnedJObject.put("validation", deviceJObject);

            Log.d("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_VERIFY_MOBILE_EMAIL, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "verifyMobileEmail Response " + response.toString());
                // The overlay is hidden before parsing, so it clears even when the body cannot be
                // parsed.
                loading_Rl.setVisibility(View.GONE);


                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    if (jObj.has("status")) {
                        String status = jObj.getString("status");

                        // The status is compared with exact case, "Success" here, while the OTP
                        // and resend calls test for lower-case "success".
                        if (status.equals("Success")) {
                            patientregisterotp(mMobile);
                        } else if (status.equals("Error")) {
                            // Each of the keys mobile, email and healthapp_id that is present in
                            // data gives its own toast, so up to three messages can appear; a
                            // missing data object throws and is swallowed without any toast.
                            JSONObject errorObj = jObj.getJSONObject("data");

                            if (errorObj.has("mobile")) {
                                Toast.makeText(GenerateHealthAppIdActivity.this, errorObj.getString("mobile").toString(), Toast.LENGTH_LONG).show();
                            }

                            if (errorObj.has("email")) {
                                Toast.makeText(GenerateHealthAppIdActivity.this, errorObj.getString("email").toString(), Toast.LENGTH_LONG).show();
                            }
                            if (errorObj.has("healthapp_id")) {
                                Toast.makeText(GenerateHealthAppIdActivity.this, errorObj.getString("healthapp_id").toString(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Request Error: " + error.getMessage());
                // Both branches hide the overlay; only the message differs between an auth failure
                // and any other Volley error.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    loading_Rl.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                }


            }
        }) {

                @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json; charset=utf-8");

                return headers;
            }

        };

        // The first argument is Volley's initial timeout in milliseconds, set to 0 here; the retry
        // count and backoff multiplier keep Volley's defaults. The same policy is used for every
        // request in this screen.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }



    /**
     * Second step: a GET that asks the server to send an OTP for the mobile number. A lower-case
     * "success" status stores the returned code in otpdata and opens the verification dialog.
     */
    private void patientregisterotp(final String mMobile) {

        String tag_string_req = "req_generate_healthapp_otp";
        loading_Rl.setVisibility(View.VISIBLE);


        // The number appended to the URL comes from the mobiletxt field, not the mMobile
        // parameter; on this path both hold the value captured by the last Request OTP click.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_PATIENT_REGISTER_OTP+mobiletxt, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Request Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    // getString throws if status is missing, and that exception is caught and
                    // logged without a message to the user.
                    if (jObj.getString("status").equals("success")) {
                        otpdata = jObj.getString("data");
                        // The email argument is passed empty, so the dialog labels the target as
                        // the mobile number.
                        Show_OTP_Dialog(mMobile, "");
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A failed OTP request only logs and hides the overlay, leaving the form as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");

                return headers;


            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }




    /**
     * Asks the server to send the code again, posting mobile, email, the current otpdata and scope
     * "register" under a "resend" wrapper. It is reachable only from the dialog's resend text,
     * which stays disabled until the countdown ends.
     */
    private void Resent(final String otp, final String mMobile, final String mEmail) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {

            deviceJObject.put("mobile", mMobile);

            deviceJObject.put("email", mEmail);
            deviceJObject.put("otp", otp);
            deviceJObject.put("scope", "register");


            returnedJObject.put("resend", deviceJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // progressBar belongs to the dialog; the try keeps a null view from stopping the
            // request.
            progressBar.setVisibility(View.VISIBLE);}catch (Exception e){e.printStackTrace();}
        String tag_string_req = "req_resendotp";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_RESEND, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "Resend Response: " + response.toString());


                try {
                    JSONObject jObj = new JSONObject(response.toString());


                    String status = jObj.getString("status");
                    // data is read before status is tested, so a response without it throws and
                    // skips every branch; the spinner is still hidden because that call sits after
                    // the try block.
                    String data = jObj.getString("data");

                    if (status.equals("success")) {
                        // The new code replaces otpdata, so after a resend only the latest code
                        // passes the verify button.
                        otpdata = data;


                        // Email and mobile are joined with no separator; from the dialog the email
                        // is empty, so only the number shows.
                        Toast.makeText(GenerateHealthAppIdActivity.this, "OTP has been sent to " + mEmail + mMobile, Toast.LENGTH_LONG).show();

                       try {
                           // Hides the resend layout after a successful resend, so this dialog
                           // offers no second resend.
                           resend_ll.setVisibility(View.INVISIBLE);
                       }catch (Exception e){e.printStackTrace();}

                    } else if (status.equals("error")) {
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Server error, Please try again..!", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{progressBar.setVisibility(View.GONE);}catch (Exception e){e.printStackTrace();}

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Resend Error: " + error.getMessage());


                Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
                try{progressBar.setVisibility(View.GONE);}catch (Exception e){e.printStackTrace();}


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                // This request sends Content-Type as well as Accept, unlike the two earlier calls.
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    /**
     * Final step: posts the patient record wrapped as {"patient": {...}} with a fresh random
     * password and a bearer token. Success opens the search screen; field errors are shown per
     * key; an invalid_grant error or an auth failure is passed to AccessToken.GetAccessToken
     * together with this request.
     */
    private void generatehealthappid(final String firstname, final String lastname, final String mobile, final String address, final String username, final String email) {


        String random_password = Random_Password();
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {

            deviceJObject.put("first_name", firstname);
            deviceJObject.put("last_name", lastname);
            deviceJObject.put("mobile", mobile);
            deviceJObject.put("address_line_1", address);
            deviceJObject.put("username", username);
            deviceJObject.put("email", email);
            deviceJObject.put("password", random_password);


            returnedJObject.put("patient", deviceJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        // The token is copied from stored preferences into the shared Config field just before the
        // request is built; getHeaders reads that field when Volley prepares the request, so a
        // change made to it before sending is picked up.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);
        // Three query flags, each set to 1, are appended to the endpoint.
        String URL = AppAPIUrl.URL_LAB_GENERATE_HEALTHAPPID + "?send_password=1&allow_mob_duplicate=1&allow_email_duplicate=1";
        // Assigned to the field rather than a local because both handlers below read jsonObjReq
        // when they run, so they get the request most recently built here.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                MyLog.e(TAG, "Generate Health App Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    jObj = new JSONObject(response.toString());
                    // optString returns "" when status is absent, which lets such a response fall
                    // through to the has("error") test.
                    String status = jObj.optString("status");


                    if (status.equals("success")) {
                        JSONObject data = jObj.getJSONObject("data");


                        Toast.makeText(getApplicationContext(), "Registered Successfully!!", Toast.LENGTH_SHORT).show();
                        // After a successful registration the user lands on the search screen, and
                        // this form is finished.
                        Intent intent = new Intent(GenerateHealthAppIdActivity.this, SearchHealthAppIdActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (status.equals("error")) {

                        JSONObject data = jObj.getJSONObject("data");


                        try {
                            // Each error key is read in its own try, so a missing key skips only
                            // its toast; the toast shows the array's JSON text.
                            JSONArray mobile_data_array = data.getJSONArray("mobile");
                            Toast.makeText(getApplicationContext(), "" + mobile_data_array, Toast.LENGTH_SHORT).show();

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }


                        try {
                            JSONArray email_data_array = data.getJSONArray("email");
                            Toast.makeText(getApplicationContext(), "" + email_data_array, Toast.LENGTH_SHORT).show();

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }


                        try {
                            JSONArray username_data_array = data.getJSONArray("username");
                            Toast.makeText(getApplicationContext(), "" + username_data_array, Toast.LENGTH_SHORT).show();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }


                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");

                        // An invalid_grant error passes this request and its queue tag to
                        // AccessToken.GetAccessToken, the same call used for an AuthFailureError
                        // below.
                        if (error_message.equals("invalid_grant")) {

                            AccessToken.GetAccessToken(GenerateHealthAppIdActivity.this, jsonObjReq, null, null, "req_generate_healthapp");
                        } else {

                            Toast.makeText(GenerateHealthAppIdActivity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(GenerateHealthAppIdActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any parsing or key error in the handler ends with the generic server-error
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(GenerateHealthAppIdActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Generate Health App  Error: " + error.getMessage());
                // Each branch hides the overlay; only an auth failure goes on to the token helper,
                // and the rest show a message matching the error type.
                if (error instanceof AuthFailureError) {

                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(GenerateHealthAppIdActivity.this, jsonObjReq, null, null, "req_generate_healthapp");
                } else if (error instanceof ServerError) {

                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {

                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "NetWork Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                } else {

                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Someother Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Built from Config.ACCESS_TOKEN at send time, as set a few lines above.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_generate_healthapp");
    }

    /**
     * Shows the OTP entry dialog and wires its timer, verify, resend, close and edit actions. The
     * email argument is used only when the mobile is empty, to pick the label. The views it finds
     * are stored in fields so updateStatus and Resent can reach them.
     */
    private void Show_OTP_Dialog(final String mMobile, final String mEmail) {

        // The SMS verifier is started before the dialog appears; it is stopped on successful
        // verify and in the cancel listener.
        PhoneNumberVerifier.startActionVerify(this, mMobile);
        final Dialog alertDialog = new Dialog(this);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_verifyotp);
        // Tapping outside cancels the dialog, which triggers the cancel listener that stops the
        // timer and the verifier.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.show();


        inputOtp_et = (EditText) alertDialog.findViewById(R.id.inputOtp);
        btnVerifyOtp = (Button) alertDialog.findViewById(R.id.btn_verify_otp);
        progressBar = (ProgressBar) alertDialog.findViewById(R.id.progressBar);

        ImageView btnEditMobile = (ImageView) alertDialog.findViewById(R.id.btn_edit_mobile);
        ImageView close_Iv = (ImageView) alertDialog.findViewById(R.id.close_iv_id);

        TextView txtEditMobile = (TextView) alertDialog.findViewById(R.id.txt_edit_mobile);
        TextView wait_Tv = (TextView) alertDialog.findViewById(R.id.wait_tv_id);
        resend_ll = (LinearLayout) alertDialog.findViewById(R.id.resend_ll_id);
        final TextView timer_Tv = (TextView) alertDialog.findViewById(R.id.timer_tv_id);
        final TextView resend_tv = (TextView) alertDialog.findViewById(R.id.resend_tv_id);

        wait_Tv.setTypeface(Font_Bold);
        ((TextView) alertDialog.findViewById(R.id.not_tv_id)).setTypeface(Font_Regular);
        txtEditMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnVerifyOtp.setTypeface(Font_Regular, Typeface.BOLD);
        resend_tv.setTypeface(Font_Regular, Typeface.BOLD);

        inputOtp_et.setTypeface(Font_Regular);
        timer_Tv.setTypeface(Font_Bold);

        // A non-empty mobile fills the header with the number and the wait text with " Mobile
        // Number"; otherwise the email and " Email Id" are used.
        if (!mMobile.equals("")) {
            txtEditMobile.setText(mMobile);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Mobile Number"));

        } else {
            txtEditMobile.setText(mEmail);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Email Id"));

        }

        try {
            timer_Tv.setVisibility(View.VISIBLE);
            resend_tv.setTextColor(getResources().getColor(R.color.light_grey));
            resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow_grey, 0);
            resend_tv.setEnabled(false);
            // Counts down 60 000 ms with a tick every 1 000 ms; the resend text stays grey and
            // disabled until onFinish.
            countDownTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Minutes minus whole hours and seconds minus whole minutes; for example, 59
                    // 500 ms gives 0 minutes and 59 seconds, shown as 00:59.
                    timer_Tv.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                // When the countdown ends, the timer label is hidden and the resend text gets its
                // active colour, arrow and click handling back.
                public void onFinish() {
                    try {
                        timer_Tv.setVisibility(View.GONE);
                        resend_tv.setTextColor(getResources().getColor(R.color.text_darkblue));
                        resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow, 0);
                        resend_tv.setEnabled(true);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input skips the comparison and asks for the OTP instead.
                String otpusertxt = inputOtp_et.getText().toString().trim();
                if (!otpusertxt.isEmpty()) {
                    // Exact string comparison with the code from the server; no request is made
                    // when it differs.
                    if (!otpusertxt.equals(otpdata)) {
                        Toast.makeText(getApplicationContext(), "OTP not matching ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Returning here leaves the dialog open, so the user can retry once a
                        // network is available.
                        if (!Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The verifier and the timer are each stopped in their own try, so a
                            // failure in one does not block the other or the dialog cancel.
                            PhoneNumberVerifier.stopActionVerify(GenerateHealthAppIdActivity.this);
                        }catch (Exception e){e.printStackTrace();}
                        try {
                            countDownTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }

                        if (Utils.isNetworkAvailable(GenerateHealthAppIdActivity.this)) {
                            // The username is rebuilt from the saved fields with the same rule as
                            // the Request OTP handler, so both steps agree.
                            String username = (firstnametxt + mobiletxt).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                            generatehealthappid(firstnametxt, lastnametxt, mobiletxt, addressline1txt, username, emailtxt);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                        // This toast appears as soon as the request is queued, before the server
                        // answers.
                        Toast.makeText(getApplicationContext(), "OTP Successfully Verified ", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the code currently held in otpdata together with the dialog's mobile and
                // email.
                Resent(otpdata, mMobile, mEmail);


            }
        });

        close_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }

            }
        });
        // Editing the number only closes the dialog; the form keeps its values, so Request OTP can
        // be pressed again.
        btnEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    alertDialog.cancel();
                }

            }
        });

        // Every close path here, including the verify success path, calls cancel(), so this
        // listener runs each time and stops the countdown and the SMS verifier.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {countDownTimer.cancel();}catch (Exception e){e.printStackTrace();}
                try {PhoneNumberVerifier.stopActionVerify(GenerateHealthAppIdActivity.this);}catch (Exception e){e.printStackTrace();}
            }
        });


    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the SMS request code is handled; a grant takes no action, and a denial or an empty
        // result shows a toast.
        switch (requestCode) {
            case MY_PERMISSIONS_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    Toast.makeText(getApplicationContext(), "Permission to access SMS was denied", Toast.LENGTH_LONG).show();


                }
            }
        }
    }


    /**
     * Empty or null input returns false; otherwise the text must fully match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }



    /**
     * Back asks for confirmation instead of closing. Yes clicks the Generate tab, which opens the
     * search screen when online or shows a toast and stays here; Cancel or tapping outside keeps
     * the form.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        generate_rl_id.performClick();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Called by the broadcast receiver with the intercepted code. It puts the code into the OTP
     * field and presses verify, so the normal comparison and registration path runs.
     */
    protected void updateStatus(Intent intent) {

        try {
            String otp_code;

            // Reads the otp_code extra, or empty if absent; a null extras bundle or a dialog that
            // was never opened throws here and is caught.
            otp_code = intent.getExtras().getString("otp_code", "");

            inputOtp_et.setText(otp_code);

        }catch(Exception e){e.printStackTrace();}
        try {
            // A separate try lets the click still run if filling the text failed; empty text then
            // yields the "Please enter OTP" toast.
            btnVerifyOtp.performClick();

        }catch (Exception e){e.printStackTrace();}

    }


    // The SMS receiver stays registered while the screen lives, so a second OTP dialog is filled in
    // too.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch dialog views after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            // Matches the registration made in onCreate.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * A non-static inner class, so its callback can call the activity's updateStatus directly.
   */
  class VerificationStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.e("intentintent",""+intent.getDataString());
            //reverify phone after OTP code received
            if ("in.healthapp.action.verification_status_change".equals(intent.getAction())) {
                // Only the verification-status action is forwarded; other actions are only logged.
                updateStatus(intent);
            }
        }
    }

    public void notifyStatus(@Nullable String status) {
    }

    interface StatusReciever {
        void onStatusUpdate(@Nullable String status);
    }





}
