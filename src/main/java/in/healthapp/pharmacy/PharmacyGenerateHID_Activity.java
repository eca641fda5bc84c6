/*
 * Collects a patient's name, mobile, optional email and address, checks them, and registers the
 * patient with the server once an OTP matches. Tapping the request button validates the form and
 * saves the trimmed values in fields. It then calls verifyMobileEmail, whose success triggers
 * patientregisterotp; that stores the server's code in otpdata and opens Show_OTP_Dialog. The
 * dialog compares the typed code with otpdata and, on a match, calls generatehealthappid with the
 * saved form values, which posts the patient with a bearer token and returns to the pharmacy home
 * screen on success. A local broadcast receiver can fill the dialog's OTP box from an SMS code and
 * press verify, and Resent can replace otpdata while the dialog is open.
 */
package in.healthapp.pharmacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class PharmacyGenerateHID_Activity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    /**
     * Form inputs, read once per tap of the request button; their trimmed text is copied into the
     * *txt fields below.
     */
    private EditText firstname,lastname,addressline1,mobile,email;
    /**
     * emailtxt starts empty so an untouched optional email is sent as an empty string; otpdata
     * holds the code returned by the OTP or resend endpoint and is what the verify button compares
     * user input against.
     */
    private String emailtxt = "",otpdata;
    /**
     * These trimmed copies are shared between the request tap and the later verify tap, so
     * generatehealthappid sends the values captured at the last request, not whatever the form
     * holds at verify time.
     */
    private String firstnametxt;
    private String lastnametxt;
    private String addressline1txt;
    private String mobiletxt;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    String NAME_MATCH = "[a-zA-Z0-9 ]*";
    private Button btnRequestotp;
    /**
     * The verify button, OTP box, progress bar and resend row belong to the current OTP dialog;
     * they are null until Show_OTP_Dialog first runs and are replaced each time a new dialog
     * opens.
     */
    Button btnVerifyOtp;
    private TextView labgenerateheading,timer;
    private RelativeLayout loading_Rl;
    LinearLayout resend_ll;
    /**
     * Kept as a field, unlike the local requests in other methods, so the listeners of
     * generatehealthappid can hand this same request to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Parsed body of the latest registration response.
     */
    JSONObject jObj;
    EditText inputOtp_et;
    ProgressBar progressBar;
    /**
     * Source of the stored access token read in generatehealthappid.
     */
    PrefManager_Token prefM_token;
    /**
     * Minutes and seconds, each zero-padded to two digits, for the resend countdown.
     */
    private static final String FORMAT = "%02d:%02d";
    /**
     * Resend countdown; started per dialog and cancelled on verify, on dialog cancel and in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    Typeface Font_Bold, Font_Regular;
    /**
     * Request code for an SMS permission request through Check_Permission.
     */
    public static final int MY_PERMISSIONS_SMS = 11;


    /**
     * Inflates the form, registers the OTP broadcast receiver, applies fonts, wires the title-bar
     * navigation and back button, and attaches the validation and request flow to the request
     * button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacy_generate_hid);

        // Created before registration so onDestroy can unregister the same instance.
        verificationReceiver = new VerificationStatusChangeReceiver();

        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("in.healthapp.action.verification_status_change");

            // Registration lasts for the whole activity and is undone in onDestroy; a failure here
            // is only logged, which leaves SMS autofill off while manual entry still works.
            LocalBroadcastManager.getInstance(this).registerReceiver(verificationReceiver,
                    intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }

        prefM_token = new PrefManager_Token(getApplicationContext());
        // Both typefaces are loaded from asset paths stored as string resources and reused for
        // every styled view, including those in the OTP dialog.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        //Title Bar Txt
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        edit_txt.setTypeface(Font_Regular);
        TextView profile_txt = (TextView) findViewById(R.id.profile_txt);
        profile_txt.setTypeface(Font_Regular);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        app_txt.setTypeface(Font_Regular);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
        sett_txt.setTypeface(Font_Regular);

        //Back Button
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // Taps go through onBackPressed, so the same confirmation dialog appears as with the
        // system back key.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        //Home Button
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home opens without a network check; every title-bar navigation finishes this activity
        // and turns off the transition animation.
        home_rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent in1 = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
                        startActivity(in1);
                        finish();
                        overridePendingTransition(0, 0);


                    }
                });

        //EditProfile Button
        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        // Edit profile, profile, feedback and settings only navigate when Utils reports a network;
        // otherwise they toast and stay on this form.
        editprofile_rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            Intent in1 = new Intent(PharmacyGenerateHID_Activity.this, PharmacyEditProfile_Activity.class);
                            startActivity(in1);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(PharmacyGenerateHID_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        //Profile Button
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            Intent intent = new Intent(PharmacyGenerateHID_Activity.this, PharmacyMyProfile.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(PharmacyGenerateHID_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        //appo Button
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            Intent intent = new Intent(PharmacyGenerateHID_Activity.this, PharmacyFeedBack_Activity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(PharmacyGenerateHID_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        //Setting Button
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            Intent intent = new Intent(PharmacyGenerateHID_Activity.this, PharmacySetting_Activity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(PharmacyGenerateHID_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        labgenerateheading = (TextView) findViewById(R.id.labgenerateheading);
        btnRequestotp = (Button) findViewById(R.id.btnRequestotp);
        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        addressline1 = (EditText) findViewById(R.id.addressline1);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        labgenerateheading.setTypeface(Font_Bold);
        firstname.setTypeface(Font_Regular);
        lastname.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        mobile.setTypeface(Font_Regular);
        btnRequestotp.setTypeface(Font_Regular, Typeface.BOLD);

            // Validation runs as an ordered chain where only the first failing rule is reported; a
            // request is sent only when every rule passes and a network is available.
            btnRequestotp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstnametxt = firstname.getText().toString().trim();
                    lastnametxt = lastname.getText().toString().trim();
                    addressline1txt = addressline1.getText().toString().trim();
                    emailtxt = email.getText().toString().trim();
                    mobiletxt = mobile.getText().toString().trim();
                    // Names must be one or more ASCII letters or spaces; an empty string fails the
                    // pattern, but the length checks come first so the more specific message
                    // shows.
                    Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
                    Matcher fn = ps.matcher(firstnametxt);
                    Matcher ln = ps.matcher(lastnametxt);
                    boolean fname = fn.matches();
                    boolean lname = ln.matches();
                    if (firstnametxt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide First Name details ", Toast.LENGTH_LONG).show();
                    } else if (fname == false || firstnametxt.contains(" ") == true) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in First Name", Toast.LENGTH_LONG).show();
                    } else if (lastnametxt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide Last Name details ", Toast.LENGTH_LONG).show();
                    } else if (lname == false) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in Last Name", Toast.LENGTH_LONG).show();
                    } else if (!firstnametxt.matches(NAME_MATCH)) {
                        Toast.makeText(getApplicationContext(), "Please provide valid first name", Toast.LENGTH_SHORT).show();
                    } else if (mobiletxt.length() != 10) {
                        Toast.makeText(getApplicationContext(), "Please provide proper phone number ", Toast.LENGTH_LONG).show();
                    } else if (!emailtxt.equals("") && !isValidEmail(emailtxt)) {
                        Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                    } else if (addressline1txt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_LONG).show();
                    } else {
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            // Joins first name and mobile, lowercases with the device locale and
                            // removes all whitespace, e.g. "Asha" and "9000000000" give
                            // "asha9000000000"; the dialog's verify tap rebuilds the same string
                            // for generatehealthappid.
                            String username = (firstnametxt + mobiletxt).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                            // verifyMobileEmail sends the username with empty mobile and email
                            // values and hands only the mobile on to the OTP request.
                            verifyMobileEmail(username,mobiletxt,emailtxt);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            });

    }
    /**
     * Builds a ten-digit numeric password: digits 0 to 9 are shuffled with SecureRandom, then ten
     * positions are drawn at random from that list, so digits can repeat, e.g. "7713029957". If
     * anything throws, a fixed digit string is returned instead.
     */
    private String Random_Password() {
        String result = "";
        try {
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i = 0; i < 10; i++) {
                numbers.add(i);
            }
            SecureRandom random = new SecureRandom();
            Collections.shuffle(numbers, random);
            for (int i = 0; i < 10; i++) {
                result += numbers.get(random.nextInt(numbers.size())).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "28415";
        }
        return result;
    }

    /**
     * Sends the username as {"validation":{"healthapp_id":...,"mobile":"","email":""}} and, only
     * on a status of "Success" with a capital S, moves on to patientregisterotp with the mobile.
     * Every other outcome ends in a toast or a logged exception.
     */
    private void verifyMobileEmail(String username,String mMobile,String mEmail) {
        String tag_string_req = "req_verify";
        loading_Rl.setVisibility(View.VISIBLE);
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("healthapp_id", username);
            deviceJObject.put("mobile", "");
            deviceJObject.put("email", "");
            returnedJObject.put("validation", deviceJObject);
            Log.d("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, AppAPIUrl.URL_VERIFY_MOBILE_EMAIL, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "verifyMobileEmail Response " + response.toString());
                        // The overlay is hidden first; on "Success" patientregisterotp shows it
                        // again at once for its own request.
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            // A parse failure or a missing data object only logs the stack trace,
                            // with the overlay already hidden and no toast.
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {
                                String status = jObj.getString("status");
                                if (status.equals("Success")) {
                                    patientregisterotp(mMobile);
                                } else if (status.equals("Error")) {
                                    // On "Error", data may hold messages under mobile, email and
                                    // healthapp_id; each one present is shown as its own toast, so
                                    // two problems give two toasts in sequence.
                                    JSONObject errorObj = jObj.getJSONObject("data");
                                    if (errorObj.has("mobile")) {
                                        Toast.makeText(PharmacyGenerateHID_Activity.this, errorObj.getString("mobile").toString(), Toast.LENGTH_LONG).show();
                                    }
                                    if (errorObj.has("email")) {
                                        Toast.makeText(PharmacyGenerateHID_Activity.this, errorObj.getString("email").toString(), Toast.LENGTH_LONG).show();
                                    }
                                    if (errorObj.has("healthapp_id")) {
                                        Toast.makeText(PharmacyGenerateHID_Activity.this, errorObj.getString("healthapp_id").toString(), Toast.LENGTH_LONG).show();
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
                // An authentication failure gets the server-error text; timeouts, network and
                // other failures share the generic message.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only an Accept header is added here; JsonObjectRequest supplies the JSON body
                // content type itself.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Zero initial timeout with Volley's default retry count and backoff multiplier; every
        // request in this activity uses this same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Requests an OTP with a GET to the OTP URL with the number appended; a "success" status
     * stores the returned data string in otpdata and opens the dialog. The URL uses the mobiletxt
     * field while the dialog receives mMobile; both come from the same request tap.
     */
    private void patientregisterotp(String mMobile) {

        String tag_string_req = "req_generate_healthapp_otp";

        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, AppAPIUrl.URL_PATIENT_REGISTER_OTP + mobiletxt, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Request Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            // This endpoint reports success in lowercase, unlike the validation
                            // endpoint's "Success".
                            if (status.equals("success")) {
                                otpdata = jObj.getString("data");
                                // The email argument is empty, so the dialog labels the
                                // destination as the mobile number.
                                Show_OTP_Dialog(mMobile,"");

                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here only log and hide the overlay; the user sees no message.
                Log.e(TAG, "Request Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Asks the resend endpoint to send the code again, posting
     * {"resend":{mobile,email,otp,scope:"register"}} with the current otpdata. On "success" the
     * returned data replaces otpdata, so the previous code stops matching, and the resend row is
     * hidden; on "error" the server's data text is toasted.
     */
    private void Resent(String otp, String mMobile, String mEmail) {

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
        try {
            // The progress bar belongs to the OTP dialog; the try keeps a null bar from stopping
            // the request.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tag_string_req = "req_resendotp";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, AppAPIUrl.URL_RESEND, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Resend Response: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            String data = jObj.getString("data");
                            if (status.equals("success")) {
                                otpdata = data;
                                // Email and mobile are concatenated with no separator; with the
                                // empty email passed from patientregisterotp only the number
                                // shows.
                                Toast.makeText(PharmacyGenerateHID_Activity.this, "OTP has been sent to " + mEmail + mMobile, Toast.LENGTH_LONG).show();
                                try {
                                    resend_ll.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (status.equals("error")) {
                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Server error, Please try again..!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            // Runs after every handled response, parsed or not, so the dialog
                            // spinner does not stay visible.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Resend Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                // Unlike the other requests here, this one also sets an explicit Content-Type
                // header.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Registers the patient by posting {"patient":{...}} with a fresh Random_Password,
     * authenticated with the stored bearer token. Query flags ask the server to send the password
     * and allow duplicate mobile and email. Success toasts, opens the pharmacy home screen and
     * finishes this activity.
     */
    private void generatehealthappid(String firstname,String lastname,String mobile,String address,String username,String email) {
        String random_password = Random_Password();

        JSONObject returnedJObject = new JSONObject();
        // patient object
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("first_name",firstname);
            deviceJObject.put("last_name",lastname);
            deviceJObject.put("mobile",mobile);
            deviceJObject.put("address_line_1", address);
            deviceJObject.put("username", username);
            deviceJObject.put("email", email);
            deviceJObject.put("password", random_password);

            returnedJObject.put("patient", deviceJObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The static token is refreshed from preferences right before queuing; getHeaders reads
        // Config.ACCESS_TOKEN when Volley builds the headers, not when the request object is
        // created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_LAB_GENERATE_HEALTHAPPID + "?send_password=1&allow_mob_duplicate=1&allow_email_duplicate=1";
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Generate Health App Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            jObj = new JSONObject(response.toString());
                            // optString yields an empty string for a missing status, which then
                            // falls through to the error-key and generic branches.
                            String status = jObj.optString("status");
                            if (status.equals("success")) {
                                // data must be a JSON object; if it is missing or of another type,
                                // getJSONObject throws and the outer catch shows the server error
                                // instead of navigating.
                                jObj.getJSONObject("data");
                                Toast.makeText(getApplicationContext(), "Registered Successfully!!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PharmacyGenerateHID_Activity.this, PharmacyHome_Activity.class);
                                startActivity(intent);
                                finish();
                            } else if (status.equals("error")) {
                                // Each of mobile, email and username is read as an array and
                                // toasted in JSON form, so a single message prints with brackets
                                // and quotes; a missing key throws inside its own try, so the
                                // remaining keys are still checked.
                                JSONObject data = jObj.getJSONObject("data");
                                try {
                                    JSONArray mobile = data.getJSONArray("mobile");
                                    Toast.makeText(getApplicationContext(), "" + mobile, Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                    ee.printStackTrace();

                                }
                                try {
                                    JSONArray email = data.getJSONArray("email");
                                    Toast.makeText(getApplicationContext(), "" + email, Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                                try {
                                    JSONArray username = data.getJSONArray("username");
                                    Toast.makeText(getApplicationContext(), "" + username, Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(PharmacyGenerateHID_Activity.this, jsonObjReq, null, null, "req_generate_healthapp");
                                } else {
                                    Toast.makeText(PharmacyGenerateHID_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PharmacyGenerateHID_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PharmacyGenerateHID_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Generate Health App  Error: " + error.getMessage());
                // An HTTP authentication failure takes the same token path as invalid_grant;
                // server, network and other Volley errors each get their own toast.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(PharmacyGenerateHID_Activity.this, jsonObjReq, null, null, "req_generate_healthapp");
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

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Bearer token taken from the static Config field each time headers are built.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_generate_healthapp");
    }

    /**
     * Opens the OTP entry dialog and starts SMS listening for the mobile. It stores the dialog's
     * views in fields so Resent and updateStatus can reach them, runs a 60-second countdown that
     * keeps resend disabled, and wires the verify, resend, close and edit-mobile actions.
     * Cancelling the dialog by any route stops the countdown and the SMS listener.
     */
    private void Show_OTP_Dialog(String mMobile, String mEmail) {
        // Start listening for the OTP SMS
        try {
            // A failure to start SMS listening is ignored; the user can still type the code.
            PhoneNumberVerifier.startActionVerify(this,mMobile);
        }catch(Exception e1){}

        final Dialog alertDialog = new Dialog(PharmacyGenerateHID_Activity.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog
                .setContentView(R.layout.dialog_verifyotp);
        // Touching outside cancels the dialog, which runs the cancel listener below.
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout's own shape show; the width fills the
        // screen and the height wraps the content.
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        inputOtp_et = (EditText)alertDialog.findViewById(R.id.inputOtp);
        btnVerifyOtp = (Button)alertDialog.findViewById(R.id.btn_verify_otp);
        progressBar= (ProgressBar)alertDialog.findViewById(R.id.progressBar);
        ImageView btnEditMobile= (ImageView)alertDialog.findViewById(R.id.btn_edit_mobile);
        ImageView close_Iv=(ImageView)alertDialog.findViewById(R.id.close_iv_id);
        TextView txtEditMobile = (TextView) alertDialog.findViewById(R.id.txt_edit_mobile);
        TextView wait_Tv=(TextView)alertDialog.findViewById(R.id.wait_tv_id);
        resend_ll=(LinearLayout)alertDialog.findViewById(R.id.resend_ll_id);
        TextView timer_Tv=(TextView)alertDialog.findViewById(R.id.timer_tv_id);
        TextView resend_tv=(TextView)alertDialog.findViewById(R.id.resend_tv_id);


        wait_Tv.setTypeface(Font_Bold);
        TextView not_tv=(TextView)alertDialog.findViewById(R.id.not_tv_id);
        not_tv.setTypeface(Font_Regular);
        TextView recieve_tv=(TextView)alertDialog.findViewById(R.id.not_tv_id);
        recieve_tv.setTypeface(Font_Regular);
        txtEditMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnVerifyOtp.setTypeface(Font_Regular,Typeface.BOLD);
        resend_tv.setTypeface(Font_Regular,Typeface.BOLD);
        inputOtp_et.setTypeface(Font_Regular);
        timer_Tv.setTypeface(Font_Bold);
        // A non-empty mobile makes the label and wait text refer to the mobile number; otherwise
        // the email is shown.
        if(!mMobile.equals("")) {
            txtEditMobile.setText(mMobile);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Mobile Number"));
        }else{
            txtEditMobile.setText(mEmail);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Email Id"));
        }

        try {
            timer_Tv.setVisibility(View.VISIBLE);
            resend_tv.setTextColor(getResources().getColor(R.color.light_grey));
            resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow_grey, 0);
            resend_tv.setEnabled(false);

            // Counts 60 seconds in one-second ticks; e.g. 59,500 ms remaining gives 0 minutes and
            // 59 seconds, shown as "00:59". When it ends, the timer text hides and resend turns
            // blue and clickable.
            countDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timer_Tv.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otpusertxt = inputOtp_et.getText().toString().trim();
                // Empty input asks for the OTP; otherwise the trimmed text must equal otpdata
                // exactly, compared as strings.
                if(!otpusertxt.isEmpty()) {
                    if (!otpusertxt.equals(otpdata)) {
                        Toast.makeText(getApplicationContext(), "OTP not matching ", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // After a match the SMS listener and countdown are stopped and the dialog
                        // is cancelled before registering; cancelling also runs the cancel
                        // listener, which stops both again inside its own try blocks.
                        try{
                            PhoneNumberVerifier.stopActionVerify(PharmacyGenerateHID_Activity.this);
                        }catch (Exception e){

                        }
                        try {
                            countDownTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                        if (Utils.isNetworkAvailable(PharmacyGenerateHID_Activity.this)) {
                            // Uses the form values saved at the request tap and rebuilds the same
                            // username as the request flow.
                            String username = (firstnametxt + mobiletxt).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                            generatehealthappid(firstnametxt, lastnametxt, mobiletxt, addressline1txt,username,emailtxt);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                        // This success toast appears right after registration is queued, before
                        // any server reply.
                        Toast.makeText(getApplicationContext(), "OTP Successfully Verified ", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }

            }
        });
        resend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends with the code currently in otpdata; the tap only works once the
                // countdown has finished and re-enabled the text.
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
        // Edit-mobile only cancels the dialog, leaving the form open so the user can change it and
        // request again.
        btnEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        // Single cleanup point for every cancel route: outside touch, close, edit-mobile, the back
        // key while shown, and a successful verify.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    countDownTimer.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    PhoneNumberVerifier.stopActionVerify(PharmacyGenerateHID_Activity.this);
                }catch(Exception e1){}
            }
        });

    }
    //Runtime Permission Handled
    public static boolean Check_Permission(Activity activity, String required_permission, int myPermissionsRequestConstant) {
        // Returns true only when the permission is already granted; otherwise it starts the system
        // request and returns false at once, so the user's answer arrives later in the activity's
        // permission result callback.
        boolean bool = true;
        if (ContextCompat.checkSelfPermission(activity, required_permission) != PackageManager.PERMISSION_GRANTED) {
            bool = false;
            ActivityCompat.requestPermissions(activity,
                    new String[]{required_permission},
                    myPermissionsRequestConstant);
        } else {
            bool = true;
        }
        return bool;
    }
    /**
     * Null or empty input is invalid; otherwise Android's EMAIL_ADDRESS pattern must match the
     * whole text.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Back asks for confirmation: Yes replaces this screen with the pharmacy home without
     * animation, while Cancel or an outside tap keeps the form as it is.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in1 = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
                        startActivity(in1);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Created in onCreate, registered with LocalBroadcastManager, unregistered in onDestroy.
     */
    VerificationStatusChangeReceiver verificationReceiver;
    /**
     * Puts the broadcast's "otp_code" extra, or an empty string when it is absent, into the OTP
     * box and presses verify, so an SMS code goes through the same match check as a typed one.
     * Before any dialog exists the views are null and each step only logs.
     */
    protected void updateStatus(Intent intent) {

        try {
            String otp_code=intent.getExtras().getString("otp_code","");
            inputOtp_et.setText(otp_code);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            btnVerifyOtp.performClick();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void notifyStatus(@Nullable String otp_code) {

    }

    /**
     * Callback shape that takes an OTP code, which may be null.
     */
    interface StatusReciever {
        public void onStatusUpdate(@Nullable String otp_code);
    }

    /**
     * Filters on the same action string used at registration and forwards matching intents to
     * updateStatus, delivered on the main thread by LocalBroadcastManager.
     */
    class VerificationStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            MyLog.e("intentintent", "" + intent.getDataString());
            String action = intent.getAction();
            if ("in.healthapp.action.verification_status_change".equals(action)) {
                updateStatus(intent);
            }
        }
    }
    /**
     * Stops the countdown and removes the receiver so no broadcast reaches the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (verificationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
