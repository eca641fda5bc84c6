/*
 * Runs the forgot-password screen, where the user enters a mobile number or an email, ticks an
 * account type, and submits to CheckMulti, which asks the duplicate-profile endpoint which
 * profiles match. If several profiles come back, a picker dialog lets the user choose one. Its id,
 * the role and the contact then go to the mobile OTP request (ForgetPassword) or the email OTP
 * request (ForgetOTPEmail). A successful OTP request stores the server's OTP and the contact in
 * PrefManager_Token and opens Show_OTP_Dialog. That dialog runs a 60-second resend countdown, can
 * resend through Resent, and on a matching code opens ResetPasswordActivity with the chosen id. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, can fill the code and
 * press verify through updateStatus, so the dialog views, timer, pos and selectedId live in fields
 * shared by these steps.
 */
package in.healthapp.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.ForgetUserPass;
import in.healthapp.others.other_adapter.ForgetUserPass_Adapter;
import in.healthapp.sms_retrieval_api.PhoneNumberVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassowordActivity extends Activity {

    /**
     * Preference store that carries state between steps: onCreate blanks role, forgot email and
     * mobile, the OTP responses write the OTP and contact, and the verify button reads the OTP
     * back to compare with what the user typed.
     */
    private PrefManager_Token prefM_token;

    /**
     * These three views belong to the OTP dialog and are only assigned when Show_OTP_Dialog runs;
     * before that they are null, so the calls on them in updateStatus and Resent sit inside try
     * blocks that catch the resulting exception.
     */
    EditText inputOtp_et;
    Button btnVerifyOtp;
    ProgressBar progressBar;
    public static final int MY_PERMISSIONS_SMS = 11;

    /**
     * Resend row of the OTP dialog; Resent sets it INVISIBLE after the server confirms a resend.
     */
    LinearLayout resend_ll;
    RelativeLayout loading_Rl;
    /**
     * Two zero-padded numbers, minutes then seconds; 45 seconds left prints as 00:45.
     */
    private static final String FORMAT = "%02d:%02d";
    /**
     * Countdown started by the latest Show_OTP_Dialog call; the verify path, the dialog's cancel
     * listener and onDestroy each cancel it.
     */
    private CountDownTimer countDownTimer;
    Typeface Font_Regular, Font_Bold;


    private EditText inputMobile;
    private Button btnSubmit;
    /**
     * Trimmed contact captured on each submit click; the OTP response handlers store this field,
     * not their request arguments, when writing the contact to preferences.
     */
    String mobile;
    CheckBox cbCustomer,cbProvider,cbLab,cbDoctor;
    private  EditText email;
    String emailtxt;
    /**
     * Role codes sent to the server; each one is assigned just before the matching CheckMulti call
     * in the submit handler.
     */
    String ROLE_DOCTOR,ROLE_PATIENT,ROLE_LABORITORY,ROLE_HEALTHCAREPROVIDER;
    /**
     * Label of the ticked account type; "Role" means nothing is ticked, and the submit chain then
     * shows a toast instead of sending.
     */
    private String pos;
    /**
     * Profile id chosen in the picker, or "" when the server listed no profiles; it is sent in the
     * OTP request and passed to ResetPasswordActivity.
     */
    String selectedId ="";

    /**
     * Backing list for the profile picker, cleared on every successful CheckMulti response before
     * it is refilled.
     */
    private ArrayList<ForgetUserPass> userpassList = new ArrayList<>();
    /**
     * Picker adapter, replaced each time a picker dialog is built and set to null in onDestroy.
     */
    public static ForgetUserPass_Adapter adapter;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * Log tag taken from the runtime class's simple name.
     */
    String TAG = getClass().getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the form, blanks earlier forgot-password state, wires the exclusive role boxes
        // and the submit validation, and registers the OTP broadcast receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);

        // Typefaces load from assets by file names kept in string resources; every label, field
        // and button below is given one of these two.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        inputMobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        cbCustomer = (CheckBox) findViewById(R.id.fp_cb_customer);
        cbDoctor = (CheckBox) findViewById(R.id.fp_cb_doctor);
        cbLab = (CheckBox) findViewById(R.id.fp_cb_lab);
        cbProvider = (CheckBox) findViewById(R.id.fp_cb_provider);



        // The blanked keys stay empty until this attempt's OTP request succeeds and writes them
        // again.
        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_token.createROLE("");
        prefM_token.createForgotEmail("");
        prefM_token.createMOBILE("");

        // No account type is chosen when the screen opens.
        pos = "Role";
        inputMobile.setTypeface(Font_Regular);
        email.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular);
        cbCustomer.setTypeface(Font_Regular);
        cbDoctor.setTypeface(Font_Regular);
        cbLab.setTypeface(Font_Regular);
        cbProvider.setTypeface(Font_Regular);

        TextView fp_heading = (TextView) findViewById(R.id.fp_headtext_id);
        fp_heading.setTypeface(Font_Bold);

        TextView fp_heading1 = (TextView) findViewById(R.id.fp_headtext1_id);
        fp_heading1.setTypeface(Font_Bold);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The shared header's back row is hidden by default in the layout it comes from, so it is
        // shown here and routed to onBackPressed, which returns to login.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each role box unchecks the other three before it sets pos. Unchecking a ticked box fires
        // that box's own listener, which sets pos to "Role", so pos is assigned last to keep the
        // new choice. For example, with Doctor ticked, ticking Customer unchecks Doctor (pos
        // becomes "Role"), and then pos becomes "Customer".
        cbCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbDoctor.setChecked(false);
                    cbLab.setChecked(false);
                    cbProvider.setChecked(false);
                    pos = "Customer";

                } else {
                    // Unticking the current box leaves no type selected, so submit asks for one
                    // again.
                    pos = "Role";
                }
            }
        });

        // Same exclusive rule as the Customer box, leaving pos at "Doctor".
        cbDoctor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbLab.setChecked(false);
                    cbCustomer.setChecked(false);
                    cbProvider.setChecked(false);
                    pos = "Doctor";

                } else {
                    pos = "Role";
                }
            }
        });

        // Same exclusive rule, leaving pos at "Lab".
        cbLab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbCustomer.setChecked(false);
                    cbDoctor.setChecked(false);
                    cbProvider.setChecked(false);
                    pos = "Lab";

                } else {
                    pos = "Role";
                }
            }
        });

        // Same exclusive rule, leaving pos at "Provider".
        cbProvider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbCustomer.setChecked(false);
                    cbDoctor.setChecked(false);
                    cbLab.setChecked(false);
                    pos = "Provider";

                } else {
                    pos = "Role";
                }
            }
        });

        // Validation is one ordered else-if chain: the first rule that fails shows its toast and
        // nothing is sent. When both contacts are filled, the mobile branches come before the
        // email ones.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both inputs are trimmed before any length or pattern test.
                mobile = inputMobile.getText().toString().trim();
                emailtxt = email.getText().toString().trim();

                if (mobile.length()==0 && emailtxt.length()==0)
                {
                    // Both contacts are empty after trimming, so there is nothing to search by.
                    Toast.makeText(getApplicationContext(),
                            "Please provide all necessary credentials", Toast.LENGTH_SHORT)
                            .show();
                }
                else if (mobile.length()!=10 && inputMobile.length()>0)
                {
                    // The trimmed mobile is not 10 characters, but the raw field holds text,
                    // because inputMobile.length() counts untrimmed characters. For example, three
                    // spaces in the mobile box plus a valid email still land here, since the raw
                    // length is 3.
                    Toast.makeText(getApplicationContext(),
                            "Please provide proper phone number", Toast.LENGTH_SHORT).show();
                }
                else if (!(emailtxt.matches(emailPattern)) && email.length()>0) {
                    // Email text is present but fails emailPattern; email.length() is the raw
                    // field length, so a mobile-only submit skips this test.
                    Toast.makeText(getApplicationContext(), "Please provide Valid Email", Toast.LENGTH_SHORT).show();
                }

                else if (pos.equals("Role") && mobile.length()==10) {
                    // The mobile has 10 characters, but no account type is ticked.
                    Toast.makeText(getApplicationContext(), "Please select your Account type", Toast.LENGTH_SHORT).show();
                }

                else if (pos.equals("Role") && emailtxt.matches(emailPattern)) {
                    // The email is valid, but no account type is ticked.
                    Toast.makeText(getApplicationContext(), "Please select your Account type", Toast.LENGTH_SHORT).show();
                }

                else if (pos.equals("Doctor") && mobile.length()==10)
                {
                    // This is the mobile path: a 10-character mobile always wins, and the email is
                    // passed as "" even when the email field also holds a valid address.
                    ROLE_DOCTOR = "ROLE_DOCTOR";
                    CheckMulti(ROLE_DOCTOR,mobile,"");
                }

                else if (pos.equals("Customer") && mobile.length()==10)
                {
                    ROLE_PATIENT = "ROLE_PATIENT";
                    CheckMulti(ROLE_PATIENT,mobile,"");
                }

                else if (pos.equals("Lab") && mobile.length()==10)
                {
                    ROLE_LABORITORY = "ROLE_LABORITORY";
                    CheckMulti(ROLE_LABORITORY,mobile,"");
                }

                else if (pos.equals("Provider") && mobile.length()==10)
                {
                    ROLE_HEALTHCAREPROVIDER = "ROLE_HEALTHCAREPROVIDER";
                    CheckMulti(ROLE_HEALTHCAREPROVIDER,mobile,"");
                }

                else if (pos.equals("Doctor") && emailtxt.matches(emailPattern) && email.length()>0)
                {
                    // This is the email path, reached only when the raw mobile field is empty,
                    // since any mobile text stops at an earlier branch; the mobile is passed as
                    // "".
                    ROLE_DOCTOR = "ROLE_DOCTOR";
                    CheckMulti(ROLE_DOCTOR,"",emailtxt);
                }

                else if (pos.equals("Customer") && emailtxt.matches(emailPattern) && email.length()>0)
                {
                    ROLE_PATIENT = "ROLE_PATIENT";
                    CheckMulti(ROLE_PATIENT,"",emailtxt);
                }

                else if (pos.equals("Lab") && emailtxt.matches(emailPattern) && email.length()>0)
                {
                    ROLE_LABORITORY = "ROLE_LABORITORY";
                    CheckMulti(ROLE_LABORITORY,"",emailtxt);
                }

                else if (pos.equals("Provider") && emailtxt.matches(emailPattern) && email.length()>0)
                {
                    ROLE_HEALTHCAREPROVIDER = "ROLE_HEALTHCAREPROVIDER";
                    CheckMulti(ROLE_HEALTHCAREPROVIDER,"",emailtxt);
                }
            }
        });

        // Listens on the app-local broadcast for the verification-status action, and each matching
        // intent goes to updateStatus. A registration failure is only logged.
        verificationReceiver = new VerificationStatusChangeReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("in.healthapp.action.verification_status_change");
            LocalBroadcastManager.getInstance(this).registerReceiver(verificationReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its callbacks stop updating dialog views, drops the static
        // adapter, and unregisters the receiver added in onCreate.
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        adapter = null;

        try {
            if (verificationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    public void notifyStatus(@Nullable String status) {

    }

    interface StatusReciever {
        void onStatusUpdate(@Nullable String status);
    }

    /**
     * Requests an email OTP for the chosen profile with body {"user":{"username","role","id"}}.
     * This endpoint reports status as the strings "true" and "false", while the mobile, resend and
     * profile endpoints use "success" and "error". On "true", data is the OTP: it is stored, the
     * email is recorded and the mobile blanked so preferences name one channel, and the dialog
     * opens in email mode.
     */
    private void ForgetOTPEmail(final String user, final String role,final String id){

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("username",user);
            deviceJObject.put("role",role);
            deviceJObject.put("id",id);
            returnedJObject.put("user",deviceJObject);
            Log.e("object", "object"+returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String tag_string_req = "req_forgot_email";

        // The loading overlay covers the request; both the response and the error listener hide it
        // again.
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_FORGET_EMAIL_OTP, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The response is logged through MyLog, then re-parsed from its string
                        // form before the fields are read.
                        MyLog.d(TAG, "Forget Email Otp Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("true")) {
                                String data = jObj.getString("data");
                                prefM_token.createOTP(data);
                                // The email field read at submit time is stored, not the user
                                // argument; both hold the same value when the call comes from
                                // CheckMulti.
                                prefM_token.createForgotEmail(emailtxt);
                                prefM_token.createMOBILE("");
                                String message = jObj.getString("message");
                                Toast.makeText(getApplicationContext(),"" +message,Toast.LENGTH_SHORT).show();
                                Show_OTP_Dialog("",emailtxt);

                            } else if (status.equals("false")) {
                                // The server refused; its message is shown as it is.
                                String message = jObj.getString("message");
                                Toast.makeText(getApplicationContext(),"" +message,Toast.LENGTH_SHORT).show();
                            }

                            else {
                                // Any status other than "true" or "false".
                                Toast.makeText(getApplicationContext(),
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A missing key or malformed body ends here: the overlay is already
                            // hidden, but no toast appears.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP failure this path only logs and hides the overlay, with no
                // toast, unlike the mobile path.
                Log.e(TAG, "Forget email otp Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both headers declare JSON in UTF-8 for the posted body and the expected reply.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued on the shared app request queue under the tag "req_forgot_email".
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }






    /**
     * Requests a mobile OTP with body {"user":{"mobile","role","id"}}. Status and data are both
     * read before branching, so a reply without data goes to the catch even when status is
     * "error". On "success", data is the OTP: it is stored together with the mobile, and the
     * forgot email is blanked. On "error", data holds the message to show.
     */
    private void ForgetPassword(final String mob,final String role,final String id){

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("mobile",mob);
            deviceJObject.put("role",role);
            deviceJObject.put("id",id);
            returnedJObject.put("user",deviceJObject);
            Log.e("object", "object"+returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String tag_string_req = "req_register";

        // The overlay stays up until one of the two listeners below hides it.
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_FORGET_PASSWORD, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "Forget Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            String data = jObj.getString("data");

                            if (status.equals("success")) {
                                prefM_token.createOTP(data);
                                // The mobile field read at submit time is stored, which matches
                                // the mob argument sent by CheckMulti.
                                prefM_token.createMOBILE(mobile);
                                prefM_token.createForgotEmail("");
                                // A non-empty first argument opens the dialog in mobile mode.
                                Show_OTP_Dialog(mobile,"");

                            } else if (status.equals("error")) {
                                Toast.makeText(getApplicationContext(),"" + data,Toast.LENGTH_SHORT).show();
                            }

                            else {
                                Toast.makeText(getApplicationContext(),
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the email path, a transport failure here also shows a toast.
                Toast.makeText(getApplicationContext(),
                        "Unexpected error occured!! Please Try Again Later",
                        Toast.LENGTH_SHORT).show();

                Log.e(TAG, "Forget Password Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued on the shared app request queue; the tag string only labels the request in that
        // queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }




    /**
     * Opens the OTP dialog for one channel; callers pass exactly one non-empty contact, and a
     * non-empty mMobile selects mobile mode. It fills the shared dialog fields, starts a 60-second
     * timer that keeps resend disabled, and wires verify, resend, close and edit. Every way of
     * cancelling the dialog runs the cancel listener at the end, which stops PhoneNumberVerifier
     * and the timer.
     */
    private void Show_OTP_Dialog(final String mMobile, final String mEmail){

        try {
            // Starts PhoneNumberVerifier for mMobile, which is "" on the email path; any exception
            // is swallowed so the dialog still opens.
            PhoneNumberVerifier.startActionVerify(ForgetPassowordActivity.this, mMobile);
        } catch (Exception e1) {
        }

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_verifyotp);
        // A touch outside cancels the dialog and so runs the cancel listener below.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        // Stored in fields so that Resent and updateStatus can reach these views after this method
        // returns.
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

        TextView text = (TextView) alertDialog.findViewById(R.id.wait_tv_id);
        text.setTypeface(Font_Regular);

        TextView text1 = (TextView) alertDialog.findViewById(R.id.not_tv_id);
        text1.setTypeface(Font_Regular);

        txtEditMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnVerifyOtp.setTypeface(Font_Regular, Typeface.BOLD);
        resend_tv.setTypeface(Font_Regular, Typeface.BOLD);
        inputOtp_et.setTypeface(Font_Regular);
        timer_Tv.setTypeface(Font_Bold);

        // mMobile decides the wording: otp_wait is formatted with " Mobile Number" or " Email Id",
        // and the contact is shown in txtEditMobile.
        if (!mMobile.equals("")) {
            txtEditMobile.setText(mMobile);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Mobile Number"));
        } else {
            txtEditMobile.setText(mEmail);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Email Id"));
        }


        //  For OTP Timer
        try {

            // Resend starts grey and disabled with the timer visible; onFinish reverses all three.
            timer_Tv.setVisibility(View.VISIBLE);
            resend_tv.setTextColor(getResources().getColor(R.color.light_grey));
            resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow_grey, 0);
            resend_tv.setEnabled(false);


            // A total of 60,000 ms, with a tick every 1,000 ms.
            countDownTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Minutes minus whole hours, then seconds minus whole minutes. For example,
                    // 45,500 ms gives 0 − 0 = 0 and 45 − 0 = 45, shown as 00:45; 60,000 ms gives 1
                    // − 0 = 1 and 60 − 60 = 0, shown as 01:00.
                    timer_Tv.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {

                    // Re-enable resend once the timer runs out
                    try {
                        timer_Tv.setVisibility(View.GONE);
                        resend_tv.setTextColor(getResources().getColor(R.color.text_darkblue));
                        resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow, 0);
                        resend_tv.setEnabled(true);

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }.start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // For click btn verify OTP here
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed entry is compared by exact string equality with the OTP last stored
                // by ForgetPassword, ForgetOTPEmail or Resent, so 1234 and 01234 do not match.
                final String otpusertxt = inputOtp_et.getText().toString().trim();
                String otpdbtxt = prefM_token.getOTP();

                if (!otpusertxt.isEmpty()) {
                    if (!otpusertxt.equals(otpdbtxt)) {

                        Toast.makeText(getApplicationContext(), "OTP not matching ", Toast.LENGTH_SHORT).show();

                    } else {

                        try {
                            // On a match, verification is stopped before the screen changes, and
                            // any exception is ignored.
                            PhoneNumberVerifier.stopActionVerify(ForgetPassowordActivity.this);
                        } catch (Exception e1) {
                        }

                        try {
                            // The timer is cancelled here and again by the cancel listener that
                            // alertDialog.cancel triggers below; both calls sit in try blocks.
                            countDownTimer.cancel();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // cancel rather than dismiss, so the cancel listener also runs.
                        if (alertDialog != null)
                            alertDialog.cancel();


                        // selectedId carries the picked profile id, or "" when the server listed
                        // none.
                        Intent intent = new Intent(ForgetPassowordActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("selectedId",selectedId);
                        startActivity(intent);
                        // This screen finishes right after starting the reset screen, with no
                        // transition animation.
                        finish();
                        overridePendingTransition(0, 0);
                        Toast.makeText(getApplicationContext(), "OTP Successfully Verified ", Toast.LENGTH_LONG).show();


                    }
                } else {
                    // An empty entry never reaches the comparison.
                    Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // For click resend here
        resend_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the currently stored OTP with both contacts; one of them is "", as fixed
                // when this dialog opened.
                String otpdbtxt = prefM_token.getOTP();
                Resent(otpdbtxt, mMobile, mEmail);
            }
        });

        close_Iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon only cancels; the cancel listener does the cleanup.
                if (alertDialog != null)
                    alertDialog.cancel();

            }
        });

        // For btnEdit Mobile
        btnEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit icon also cancels, leaving the form underneath open so the contact can
                // be changed and submitted again.
                if (alertDialog != null)
                    alertDialog.cancel();
            }
        });

        // Runs for close, edit, an outside touch, the back key and the verify path, each time
        // stopping the verifier and the timer.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                try {
                    PhoneNumberVerifier.stopActionVerify(ForgetPassowordActivity.this);
                } catch (Exception e1) {
                }

                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * Posts {"resend":{"mobile","email","otp","scope"}} with an empty scope. On "success", data is
     * the new OTP and replaces the stored one, so later verify clicks compare against it, and the
     * resend row is hidden. On "error", data is shown as the message. The dialog's progress bar
     * covers the request and is hidden whenever either listener runs.
     */
    private void Resent(final String otp, final String mMobile, final String mEmail) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("mobile", mMobile);
            deviceJObject.put("email", mEmail);
            deviceJObject.put("otp", otp);
            deviceJObject.put("scope", "");
            returnedJObject.put("resend", deviceJObject);
            Log.d("object", "object" + returnedJObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // progressBar is a dialog view, so this is guarded in case it has not been assigned
            // yet.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }


        String tag_string_req = "req_resendotp";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_RESEND, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "Resend Response: " + response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            String data = jObj.getString("data");

                            if (status.equals("success")) {

                                prefM_token.createOTP(data);
                                Toast.makeText(ForgetPassowordActivity.this, "OTP has been sent to " + mEmail + mMobile, Toast.LENGTH_LONG).show();

                                try {
                                    // Hides the resend row after a confirmed resend.
                                    resend_ll.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (status.equals("error")) {

                                Toast.makeText(getApplicationContext(),
                                        "" + data,
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                // Any status other than "success" or "error".
                                Toast.makeText(getApplicationContext(),
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // This runs after the try block whether parsing succeeded or threw, so
                            // the spinner always clears once a reply arrives.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure logs, shows a toast and clears the spinner; the stored OTP
                // stays as it was.
                Log.e(TAG, "Resend Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Error, Please try again..!",
                        Toast.LENGTH_SHORT).show();

                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Both headers declare JSON in UTF-8 for the posted body and the expected reply.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared app request queue under the tag "req_resendotp".
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private VerificationStatusChangeReceiver verificationReceiver;

    /**
     * Puts the intent's otp_code extra (default "") into the OTP field, then clicks verify so the
     * normal comparison and navigation run. requireNonNull throws when the intent has no extras,
     * and the field is null before any dialog has opened; each step has its own try, so the click
     * is still attempted after the first step fails. An empty code ends at the "Please enter OTP"
     * toast.
     */
    protected void updateStatus(Intent intent) {

        try {
            String otp_code = Objects.requireNonNull(intent.getExtras()).getString("otp_code", "");
            inputOtp_et.setText(otp_code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            btnVerifyOtp.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class VerificationStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before acting, so only the verification-status action
            // reaches updateStatus.
            if ("in.healthapp.action.verification_status_change".equals(intent.getAction())) {
                updateStatus(intent);
            }
        }
    }



    /**
     * Asks the duplicate-profile endpoint which profiles match, posting
     * {"profile":{"role","mobile_number","email_address"}} with exactly one contact filled. On
     * "success", a non-empty data array opens a picker, and tapping an entry sets selectedId and
     * requests the OTP. An empty array skips the picker and requests it with selectedId "". Inside
     * this method the email parameter is the contact string and hides the EditText field of the
     * same name.
     */
    private void CheckMulti(final String role1, final String mob,final String email){
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("role",role1);
            deviceJObject.put("mobile_number",mob);
            deviceJObject.put("email_address",email);
            returnedJObject.put("profile",deviceJObject);
            MyLog.i("object", "object"+returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // The overlay covers only this lookup; the OTP request started from here shows it again.
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_DUPLICATE_PROFILE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "Check Multi Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // A reply without a status key is ignored apart from hiding the
                            // overlay.
                            if (jObj.has("status"))
                            {
                                String status = jObj.getString("status");

                                if (status.equals("success")) {
                                    // Clearing both here stops entries or an id from an earlier
                                    // submit carrying into this one.
                                    userpassList.clear();
                                    selectedId = "";

                                    JSONArray maiArray = jObj.getJSONArray("data");
                                    // Each entry needs name and id strings; if a later entry lacks
                                    // one, the exception jumps to the catch after earlier entries
                                    // were added, and no dialog opens.
                                    if (maiArray!=null && maiArray.length()>0) {
                                        for (int i = 0; i < maiArray.length(); i++) {
                                            JSONObject Obj = maiArray.getJSONObject(i);

                                            ForgetUserPass userpasslist = new ForgetUserPass();
                                            userpasslist.setName(Obj.getString("name"));
                                            userpasslist.setId(Obj.getString("id"));
                                            userpassList.add(userpasslist);
                                        }

                                        final Dialog dialog = new Dialog(ForgetPassowordActivity.this);
                                        // Neither the back key nor an outside touch closes the
                                        // picker; only the back row or a list tap does.
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);

                                        View view = getLayoutInflater().inflate(R.layout.forgetuserpass_dialog, null);

                                        final ListView lv = (ListView) view.findViewById(R.id.custom_list);
                                        TextView txtheading = (TextView) view.findViewById(R.id.txtheading);
                                        RelativeLayout back_Rll = (RelativeLayout) view.findViewById(R.id.back_rl_id);

                                        txtheading.setText(getApplicationContext().getResources().getString(R.string.forgetpass_heading));
                                        txtheading.setTypeface(Font_Regular);

                                        // Shows the freshly filled list; the static field keeps a
                                        // reference until onDestroy clears it.
                                        adapter = new ForgetUserPass_Adapter(ForgetPassowordActivity.this, userpassList);
                                        lv.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                        // The back row only closes the picker, leaving the form
                                        // unchanged and sending no OTP request.
                                        back_Rll.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                ForgetUserPass selItem = (ForgetUserPass) lv.getItemAtPosition(position);

                                                // The tapped entry's id becomes selectedId, which
                                                // both OTP requests send and the verify button later
                                                // passes on.
                                                selectedId = selItem.getId();

                                                // The channel follows which contact was sent: an
                                                // email of "" means mobile. The role is saved only
                                                // after the request is queued, so it is stored
                                                // before any reply arrives.
                                                if (email.equals("")) {
                                                    ForgetPassword(mob,role1,selectedId);
                                                    prefM_token.createROLE(role1);
                                                    dialog.dismiss();
                                                } else {
                                                    ForgetOTPEmail(email,role1,selectedId);
                                                    prefM_token.createROLE(role1);
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        dialog.setContentView(view);
                                        dialog.show();
                                    }
                                    else
                                    {
                                        // With no profiles listed, the OTP is requested at once
                                        // with selectedId still "" from the reset above.
                                        if (email.equals("")) {
                                            ForgetPassword(mob,role1,selectedId);
                                            prefM_token.createROLE(role1);

                                        } else {
                                            ForgetOTPEmail(email,role1,selectedId);
                                            prefM_token.createROLE(role1);

                                        }
                                    }
                                }
                                else if (status.equals("error")) {

                                    // The server explains the refusal in data, which is shown as
                                    // it is.
                                    String data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(),
                                            "" + data,
                                            Toast.LENGTH_SHORT).show();

                                } else {
                                    // Any other status value.
                                    Toast.makeText(getApplicationContext(),
                                            "Error!! Please Try Again",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure shows a toast, logs, and hides the overlay, and no OTP
                // request follows.
                Toast.makeText(getApplicationContext(),
                        "Unexpected error occured!! Please Try Again Later",
                        Toast.LENGTH_SHORT).show();

                Log.e(TAG, "Check Multi Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Both headers declare JSON in UTF-8 for the posted body and the expected reply.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued on the shared app request queue under its own tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_check_mobile_email");
    }


    @Override
    public void onBackPressed() {

        // Back, and the on-screen back row, start Login_Activity in a fresh task (NEW_TASK |
        // CLEAR_TASK), so earlier screens are cleared before this one finishes without an
        // animation.
        Intent intent = new Intent(ForgetPassowordActivity.this, Login_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public static boolean Check_Permission(Activity activity, String required_permission, int myPermissionsRequestConstant) {
        return true;
    }


}
