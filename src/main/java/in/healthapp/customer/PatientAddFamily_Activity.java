/*
 * Lets the signed-in patient link a family member through four mutually exclusive checkbox panels:
 * by existing id, by email, by mobile, or by creating a new id. The three link buttons call
 * addFamily, which POSTs the identifier with approved=0 and opens the family list on success. A
 * new id is made either by createWithoutLogin from names alone, or by a mobile chain:
 * verifyMobile, then requestOTP, then Show_OTP_Dialog, then createhealthappid, which finally calls
 * addFamily with approved=1. The OTP sent by the server is stored in PrefManager_Patient and
 * checked on the device inside the dialog, which a local broadcast can fill in and submit.
 * Authenticated calls copy the stored token into the static Config.ACCESS_TOKEN, and on
 * invalid_grant or an auth failure they hand the jsonObjReq field to AccessToken.GetAccessToken.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import in.healthapp.helper.PrefManager_Patient;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PatientAddFamily_Activity extends AppCompatActivity {
    /**
     * btnVerifyOtp is not in the activity layout; Show_OTP_Dialog assigns it each time the dialog
     * opens so that updateStatus can click it from the broadcast receiver.
     */
    Button btnHaId, btnEmail, btnMobile, btnCreateHaid, btnOtp, btnVerifyOtp, btnReSend;

    /**
     * inputOtp_et belongs to the OTP dialog, not the activity layout, and is null until
     * Show_OTP_Dialog has run; updateStatus writes the received code into it.
     */
    EditText etHaid, etEmail, etMobile, etCreateFName, etCreateLName, etCreateMobile, inputOtp_et;
    RelativeLayout loading_Rl;
    PrefManager_Token prefM_token;
    PrefManager_Patient prefM_patient;
    CheckBox cbHaId, cbEmail, cbMobile, cbCreateHaId;
    /**
     * The four panels below the checkboxes; at most one is visible, and the checkbox listeners set
     * their visibility.
     */
    LinearLayout llHaId, llEmail, llMobile, llCreateHaId, resend_ll;
    Typeface Font_Regular, Font_Bold;
    /**
     * Bottom navigation tabs; each one finishes this screen and opens another, passing on
     * healthapp_id and nameFamily.
     */
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    /**
     * Holds the most recent addFamily or createWithoutLogin request so the token-refresh path can
     * be given the same request object. verifyMobile, requestOTP, Resent and createhealthappid
     * declare local variables with the same name, so those calls never replace this field.
     */
    JsonObjectRequest jsonObjReq;

    /**
     * Created and registered each time the OTP dialog opens; onDestroy unregisters whichever
     * instance the field holds last.
     */
    VerificationStatusChangeReceiver verificationReceiver;
    /**
     * Both default to empty so the Home tab can test healthapp_id with equals when the screen was
     * started without extras; a non-empty id means the screen was opened on behalf of a family
     * member.
     */
    String healthapp_id = "", nameFamily = "";
    String NAME_MATCH = "[a-zA-Z0-9 ]*";

    /**
     * Drives the 60-second resend lockout in the OTP dialog; the verify button, the dialog's
     * cancel listener and onDestroy all cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Minutes and seconds, each padded to two digits; for example 45000 ms left becomes "00:45"
     * and 60000 ms becomes "01:00".
     */
    private static final String FORMAT = "%02d:%02d";
    public static final int MY_PERMISSIONS_SMS = 11;

    /**
     * Spinner inside the OTP dialog, assigned by Show_OTP_Dialog; Resent wraps each use in
     * try/catch because the field is null until the dialog has opened.
     */
    ProgressBar progressBar;
    private static final String TAG = PatientAddFamily_Activity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_add_family_activity);

        // getExtras is null when the launching Intent carried no extras, and in that case both ids
        // keep their empty defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = getIntent().getStringExtra("health_app_id");
            nameFamily = getIntent().getStringExtra("name");
        }
        // Both typefaces are loaded from asset paths held in string resources and are reused for
        // every label, button and field, including those in the OTP dialog.
        Font_Regular = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(this);
        prefM_patient = new PrefManager_Patient(this);

        loading_Rl = findViewById(R.id.loading_rl_id);
        myHome = findViewById(R.id.home_rl_id);
        myBooking = findViewById(R.id.home_rl_mybookings);
        myRequests = findViewById(R.id.home_rl_myrequests);
        myAnalytics = findViewById(R.id.home_rl_analytics);
        mySettings = findViewById(R.id.home_rl_settings);

        TextView home_header_tv = findViewById(R.id.home_txt);
        home_header_tv.setTypeface(Font_Regular);
        TextView home_book_tv = findViewById(R.id.bookings_txt);
        home_book_tv.setTypeface(Font_Regular);
        TextView home_req_tv = findViewById(R.id.request_txt);
        home_req_tv.setTypeface(Font_Regular);
        TextView home_anaytics_tv = findViewById(R.id.analytics_txt);
        home_anaytics_tv.setTypeface(Font_Regular);
        TextView sett_tv = findViewById(R.id.sett_txt);
        sett_tv.setTypeface(Font_Regular);

        RelativeLayout back_Rl = findViewById(R.id.back_rl_id);
        // The back control is hidden by default in the shared header layout, so it is made visible
        // here and routed to onBackPressed, which goes to the family list rather than the previous
        // screen.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty healthapp_id means the user came from a family member's home, so
                // Home goes back there with the same id and name; otherwise it goes to the
                // patient's own home. Both paths finish this activity and turn off the transition
                // animation.
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientAddFamily_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(PatientAddFamily_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                i.putExtra("health_app_id", healthapp_id);
                i.putExtra("name", nameFamily);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                intent.putExtra("health_app_id", healthapp_id);
                intent.putExtra("name", nameFamily);
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                intent.putExtra("health_app_id", healthapp_id);
                intent.putExtra("name", nameFamily);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only this tab checks connectivity first; when offline it shows a toast and stays
                // on this screen.
                if (Utils.isNetworkAvailable(PatientAddFamily_Activity.this)) {

                    Intent intent = new Intent(PatientAddFamily_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Checkboxes act as a radio group: checking one unchecks the other three and shows only
        // its own panel.
        cbHaId = findViewById(R.id.af_cb_haid);
        cbEmail = findViewById(R.id.af_cb_email);
        cbMobile = findViewById(R.id.af_cb_mobile);
        cbCreateHaId = findViewById(R.id.af_cb_createhaid);

        llHaId = findViewById(R.id.af_ll_haid);
        llEmail = findViewById(R.id.af_ll_email);
        llMobile = findViewById(R.id.af_ll_mobile);
        llCreateHaId = findViewById(R.id.af_ll_createhaid);

        btnHaId = findViewById(R.id.af_btn_haid);
        btnEmail = findViewById(R.id.af_btn_email);
        btnMobile = findViewById(R.id.af_btn_mobile);
        btnCreateHaid = findViewById(R.id.af_btn_createhaid);
        btnOtp = findViewById(R.id.af_btn_Otp);

        etHaid = findViewById(R.id.af_et_haid);
        etEmail = findViewById(R.id.af_et_email);
        etMobile = findViewById(R.id.af_et_mobile);

        etCreateFName = findViewById(R.id.af_et_createid_fname);
        etCreateLName = findViewById(R.id.af_et_createid_lname);
        etCreateMobile = findViewById(R.id.af_et_createid_mobile);

        TextView familyMembers_tv = findViewById(R.id.mf_header_id);
        familyMembers_tv.setTypeface(Font_Bold);

        TextView create_text_tv = findViewById(R.id.create_text);
        create_text_tv.setTypeface(Font_Regular, Typeface.BOLD);
        TextView add_text_tv = findViewById(R.id.add_text);
        add_text_tv.setTypeface(Font_Regular, Typeface.BOLD);

        btnHaId.setTypeface(Font_Regular, Typeface.BOLD);
        btnEmail.setTypeface(Font_Regular, Typeface.BOLD);
        btnMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnCreateHaid.setTypeface(Font_Regular, Typeface.BOLD);

        etHaid.setTypeface(Font_Regular);
        etEmail.setTypeface(Font_Regular);
        etMobile.setTypeface(Font_Regular);
        etCreateFName.setTypeface(Font_Regular);
        etCreateLName.setTypeface(Font_Regular);
        etCreateMobile.setTypeface(Font_Regular);

        // setRawInputType shows the phone keypad but does not filter what is typed, so the mobile
        // fields can still receive non-digit characters.
        etMobile.setRawInputType(InputType.TYPE_CLASS_PHONE);
        etCreateMobile.setRawInputType(InputType.TYPE_CLASS_PHONE);


        // The setChecked(false) calls must come before the visibility changes. Unchecking a box
        // that was checked runs that box's listener, whose else branch hides all four panels, so
        // this panel is made visible only after those hides have run.
        cbHaId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads cbHaId.isChecked() instead of the isChecked parameter; both hold the new
                // state when this runs, so the effect matches the other three listeners.
                if (cbHaId.isChecked()) {
                    cbMobile.setChecked(false);
                    cbEmail.setChecked(false);
                    cbCreateHaId.setChecked(false);
                    llHaId.setVisibility(View.VISIBLE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                } else {
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                }
            }
        });
        cbMobile.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbHaId.setChecked(false);
                    cbEmail.setChecked(false);
                    cbCreateHaId.setChecked(false);
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.VISIBLE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                } else {
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                }
            }
        });
        cbEmail.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbHaId.setChecked(false);
                    cbCreateHaId.setChecked(false);
                    cbMobile.setChecked(false);
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.VISIBLE);
                    llCreateHaId.setVisibility(View.GONE);
                } else {
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                }
            }
        });
        // Besides showing its panel, this listener hides the OTP button and the mobile field and
        // shows the create button. This branch therefore always uses createWithoutLogin, which
        // needs only names.
        cbCreateHaId.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbHaId.setChecked(false);
                    cbMobile.setChecked(false);
                    cbEmail.setChecked(false);
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.VISIBLE);
                    btnOtp.setVisibility(View.GONE);
                    btnCreateHaid.setVisibility(View.VISIBLE);
                    etCreateMobile.setVisibility(View.GONE);

                } else {
                    llHaId.setVisibility(View.GONE);
                    llMobile.setVisibility(View.GONE);
                    llEmail.setVisibility(View.GONE);
                    llCreateHaId.setVisibility(View.GONE);
                }
            }
        });
        // The signed-in user's id, email and mobile are read once, when the screen is created.
        // They are compared with what is typed so a user cannot add themselves.
        HashMap<String, String> user = prefM_patient.getUserDetails();
        final String haIdstr = user.get("user_id");
        final String emailstr = user.get("email");
        final String mobilestr = user.get("mobile");

        btnHaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed id is compared exactly as entered, without trimming, so a trailing
                // space gets past the self-check and reaches the server.
                String faHaId = etHaid.getText().toString();

                if (haIdstr.equals(faHaId)) {
                    Toast.makeText(PatientAddFamily_Activity.this, "You cannot add yourself as family member", Toast.LENGTH_SHORT).show();
                } else if (faHaId.length() > 0) {
                    addFamily(faHaId, "", "", "0");
                } else {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter HealthAppId", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etMobile.getText().toString();
                // Entering one's own mobile shows a blocking dialog with a string resource instead
                // of the toast used for id and email. The dialog only dismisses itself and sends
                // no request.
                if (mobilestr.equals(mobile)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PatientAddFamily_Activity.this);
                    builder.setMessage(getResources().getString(R.string.own_number_family))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (mobile.length() > 0) {
                    // addFamily receives the mobile in its third position; the id and email
                    // positions are sent as empty strings.
                    addFamily("", "", mobile, "0");
                } else {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter mobile", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();

                if (emailstr.equals(email)) {
                    Toast.makeText(PatientAddFamily_Activity.this, "You cannot add yourself as family member", Toast.LENGTH_SHORT).show();
                } else if (email.length() > 0) {
                    addFamily("", email, "", "0");
                } else {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter Email", Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnCreateHaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both names are trimmed before validation, so leading or trailing spaces are
                // never rejected.
                String firstnametxt = etCreateFName.getText().toString().trim();
                String lastnametxt = etCreateLName.getText().toString().trim();

                // Letters and spaces only, and at least one character. A blank last name never
                // matches, which is why the last-name check below is skipped when the field is
                // empty.
                Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
                Matcher fn = ps.matcher(firstnametxt);
                Matcher ln = ps.matcher(lastnametxt);

                boolean fname = fn.matches();
                boolean lname = ln.matches();

                if (firstnametxt.equals("")) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter First Name", Toast.LENGTH_SHORT).show();

                } else if (!fname || firstnametxt.contains(" ")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in First Name", Toast.LENGTH_LONG).show();

                } else if (!lastnametxt.equals("") && !lname) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in Last Name", Toast.LENGTH_LONG).show();

                } else {
                    // The generated name is the first name lower-cased, for example "Asha" becomes
                    // "asha". Because the first name can no longer contain spaces, the whitespace
                    // removal changes nothing for input that passed the checks above.
                    String healthapp_name = firstnametxt.toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                    createWithoutLogin(firstnametxt.trim(), lastnametxt.trim(), healthapp_name);
                }
            }
        });

        btnOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstnametxt = etCreateFName.getText().toString();
                String lastnametxt = etCreateLName.getText().toString();
                String mobiletxt = etCreateMobile.getText().toString();

                // The username is built before validation from untrimmed text; for example "Asha"
                // and "9876543210" give "asha9876543210". Show_OTP_Dialog later strips any
                // whitespace inside it before registration.
                String username = (firstnametxt + mobiletxt).toLowerCase(Locale.getDefault()).trim();
                if (firstnametxt.length() == 0) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter first name", Toast.LENGTH_SHORT).show();
                } else if (lastnametxt.length() == 0) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter last name", Toast.LENGTH_SHORT).show();
                } else if (mobiletxt.length() == 0) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (mobiletxt.length() > 10) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else if (mobiletxt.length() < 10) {
                    Toast.makeText(PatientAddFamily_Activity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else {
                    verifyMobile(firstnametxt, lastnametxt, mobiletxt, username);
                }
            }
        });
    }

    //*****************************************ADD FAMILY**************************************************************
    private void addFamily(String HaId, String Email, String mobile, String approveStatus) {

        // Tag used to cancel the request
        String tag_string_req = "add_family_patient";

        // The body is {"patient":{"health_app_id","email","mobile"}}. Callers fill one of the
        // three and pass "" for the others, which tells the server which identifier to look up.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("health_app_id", HaId);
            deviceJObject.put("email", Email);
            deviceJObject.put("mobile", mobile);

            returnedJObject.put("patient", deviceJObject);
            Log.e("object", "" + returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The token is refreshed from preferences into the static field before the request is
        // built, because getHeaders reads Config.ACCESS_TOKEN when the request is sent, not when
        // it is created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        // approveStatus goes into the query string, not the body. The link buttons pass "0" so the
        // link waits for approval, while createhealthappid passes "1" for a member it has just
        // registered.
        String URL = AppAPIUrl.URL_ADD_FAMILY + "?approved=" + approveStatus;

        // The request is stored in the field instead of a local variable so both token-refresh
        // paths below can pass this same request object to AccessToken.GetAccessToken.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Add Family Member Responce" + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                // is_approved is read as an int and compared as text. 0 means a
                                // request was sent and 1 means the member was linked at once; any
                                // other value shows no toast but still navigates.
                                String current_approved_status = String.valueOf(jObj.getJSONObject("data").getInt("is_approved"));
                                if (current_approved_status.equals("0")) {
                                    Toast.makeText(PatientAddFamily_Activity.this, "Add family member request sent!", Toast.LENGTH_LONG).show();

                                } else if (current_approved_status.equals("1")) {
                                    Toast.makeText(PatientAddFamily_Activity.this, "Family member added!", Toast.LENGTH_LONG).show();
                                }
                                // On any success the screen moves to the family list and finishes,
                                // whatever is_approved held.
                                Intent intent = new Intent(PatientAddFamily_Activity.this, PatientMyFamily_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);

                            } else if (status.equals("error")) {
                                // For a status of "error", an "approved" key separates a pending
                                // request ("No") from an existing link ("Yes"); any other value
                                // falls through to the generic server message.
                                if (jObj.has("approved")) {
                                    // request pending approval
                                    if (jObj.getString("approved").equals("No")) {
                                        Toast.makeText(PatientAddFamily_Activity.this, "Request already sent, pending approval", Toast.LENGTH_LONG).show();
                                    }
                                    // already a family member
                                    else if (jObj.getString("approved").equals("Yes")) {
                                        Toast.makeText(PatientAddFamily_Activity.this, "Already a family member", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (jObj.has("data")) {
                                    // Without "approved", the server's "data" text is shown as-is
                                    // in a modal dialog. An empty message shows nothing, and
                                    // getString throws into the outer catch if the value is JSON
                                    // null.
                                    String data = jObj.getString("data");
                                    if (data != null && !data.equals("")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientAddFamily_Activity.this);
                                        builder.setMessage(data)
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                } else {
                                    Toast.makeText(PatientAddFamily_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_LONG).show();
                                }

                            } else if (jObj.has("error")) {
                                // A body with no "status" but an "error" key is treated as an
                                // OAuth-style error; only "invalid_grant" starts a token refresh,
                                // and any other code is shown as a toast.
                                String error_message = jObj.getString("error");
                                //Get Access Token
                                if (error_message.equals("invalid_grant")) {
                                    // The spinner is shown again because it was hidden at the top
                                    // of onResponse, and the refresh keeps the request in flight.
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(PatientAddFamily_Activity.this, jsonObjReq, null, null, tag_string_req);
                                } else {
                                    Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            // JSON parse failures and missing keys end here with only a stack
                            // trace, so the user sees nothing after the spinner has been hidden.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The generic toast appears for every network error, including the auth-failure
                // case that then retries. For other error types the spinner stays visible, because
                // only the auth branch hides it.
                Toast.makeText(PatientAddFamily_Activity.this, "Error occured", Toast.LENGTH_SHORT).show();
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(PatientAddFamily_Activity.this, jsonObjReq, null, null, tag_string_req);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers are sent on each attempt; Authorization carries whatever
                // token Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Zero initial timeout, one retry and a backoff multiplier of 1; every request in this
        // class uses the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        // The tag lets the shared queue cancel requests by name and is also passed to
        // GetAccessToken together with the request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    //******************************************CREATE WITHOUT LOGIN*********************************************/
    private void createWithoutLogin(String firstname, String lastname, String healthapp_name) {

        // Tag used to cancel the request
        String tag_string_req = "create_without_login";
        // Body is {"patient":{"first_name","last_name","healthapp_name"}}, with healthapp_name
        // being the lower-cased first name built by the create button.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("first_name", firstname);
            deviceJObject.put("last_name", lastname);
            deviceJObject.put("healthapp_name", healthapp_name);

            returnedJObject.put("patient", deviceJObject);
            Log.e("object", "object" + returnedJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_CREATE_WITHOUT_LOGIN, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Create Without Login Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");

                            // On success only the name fields are cleared; the screen stays open
                            // and no family link is made, unlike the OTP path, which calls
                            // addFamily afterwards.
                            if (status.equals("success")) {

                                Toast.makeText(getApplicationContext(), "HealthAppId created Successfully!!", Toast.LENGTH_SHORT).show();
                                etCreateFName.setText("");
                                etCreateLName.setText("");
                            } else if (status.equals("error")) {
                                try {
                                    // The inner try keeps a missing "data" key from reaching the
                                    // outer catch, though both only print a stack trace.
                                    Toast.makeText(getApplicationContext(), "" + jObj.getString("data"), Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                //Get Access Token
                                if (error_message.equals("invalid_grant")) {
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(PatientAddFamily_Activity.this, jsonObjReq, null, null, tag_string_req);
                                } else {
                                    Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                                }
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

                // Each branch hides the spinner. AuthFailureError starts a token refresh, while
                // server, network and other errors each show their own toast.
                Log.e(TAG, "Create Without Login Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    AccessToken.GetAccessToken(PatientAddFamily_Activity.this, jsonObjReq, null, null, tag_string_req);
                } else if (error instanceof ServerError) {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "NetWork Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /*****************************************VERIFY MOBILE**************************************************************/
    private void verifyMobile(final String firstname, final String lastname, final String mobile, final String username) {

        // This check needs no login: the request goes out without an Authorization header and has
        // no token-refresh path.
        String tag_string_req = "req_verify";

        loading_Rl.setVisibility(View.VISIBLE);

        // Body is {"validation":{"mobile","email":""}}; the email slot is sent empty because only
        // the mobile is checked here.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("mobile", mobile);
            deviceJObject.put("email", "");

            returnedJObject.put("validation", deviceJObject);
            Log.d("object", "object" + returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A local request variable, so the jsonObjReq field used for token refresh is left
        // untouched.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_VERIFY_MOBILE_EMAIL, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "verifyMobileEmail Response " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            // The comparisons below use "Success" and "Error" with capitals, while
                            // the other endpoints here use lower case; matching is case-sensitive.
                            if (jObj.has("status")) {
                                String status = jObj.getString("status");

                                if (status.equals("Success")) {
                                    // Only an unused mobile continues the chain; requestOTP
                                    // receives the same four values so they can be carried through
                                    // to registration.
                                    requestOTP(firstname, lastname, mobile, username);
                                } else if (status.equals("Error")) {
                                    // mobile/email already exist in the database
                                    JSONObject errorObj = jObj.getJSONObject("data");

                                    // Both checks run independently, so when the server reports
                                    // both fields, two toasts are shown one after the other.
                                    if (errorObj.has("mobile")) {
                                        Toast.makeText(PatientAddFamily_Activity.this, errorObj.getString("mobile").toString(), Toast.LENGTH_LONG).show();
                                    }
                                    if (errorObj.has("email")) {
                                        Toast.makeText(PatientAddFamily_Activity.this, errorObj.getString("email").toString(), Toast.LENGTH_LONG).show();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /*****************************************REQUEST OTP**************************************************************/
    private void requestOTP(final String firstname, final String lastname, final String mobile, final String username) {

        String tag_string_req = "req_otp";
        loading_Rl.setVisibility(View.VISIBLE);

        // GET with the mobile appended directly to the URL and no body or token; the response
        // returns the OTP in "data".
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_PATIENT_REGISTER_OTP + mobile, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Request Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");
                            // "data" is read before the status is checked. If it is missing,
                            // getString throws and the catch ends the call silently with the
                            // spinner already hidden.
                            String otpdata = jObj.getString("data");
                            if (status.equals("success")) {
                                MyLog.i("otp", "otp---" + otpdata);

                                // The OTP is stored in patient preferences because the dialog's
                                // verify button compares the typed code against getOTP and does
                                // not call the server.
                                prefM_patient.createOTP(otpdata);
                                Show_OTP_Dialog(mobile, "", firstname, lastname, username);

                            } else {
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Request Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /******************************************OTP VERIFICATION*********************************************/
    private void Show_OTP_Dialog(final String mMobile, final String mEmail, final String firstname,
                                 final String lastname, final String username) {

        try {
            // Starts SMS retrieval for this number. A code it picks up comes back as the local
            // broadcast handled by VerificationStatusChangeReceiver; any exception is ignored so
            // the dialog still opens for manual entry.
            PhoneNumberVerifier.startActionVerify(PatientAddFamily_Activity.this, mMobile);
        } catch (Exception e) {
        }
        final Dialog alertDialog = new Dialog(PatientAddFamily_Activity.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_verifyotp);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the dialog layout's own shape show through, and the
        // width is stretched to fill the screen.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable((android.graphics.Color.TRANSPARENT)));

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        // These three are activity fields rather than locals so updateStatus and Resent can reach
        // the dialog's views after this method returns.
        inputOtp_et = alertDialog.findViewById(R.id.inputOtp);
        btnVerifyOtp = alertDialog.findViewById(R.id.btn_verify_otp);
        progressBar = alertDialog.findViewById(R.id.progressBar);
        ImageView btnEditMobile = alertDialog.findViewById(R.id.btn_edit_mobile);
        ImageView close_Iv = alertDialog.findViewById(R.id.close_iv_id);

        TextView txtEditMobile = alertDialog.findViewById(R.id.txt_edit_mobile);
        TextView wait_Tv = alertDialog.findViewById(R.id.wait_tv_id);
        resend_ll = alertDialog.findViewById(R.id.resend_ll_id);

        final TextView timer_Tv = alertDialog.findViewById(R.id.timer_tv_id);
        final TextView resend_tv = alertDialog.findViewById(R.id.resend_tv_id);

        wait_Tv.setTypeface(Font_Bold);
        // This looks up the same view as wait_Tv, so the regular font set here replaces the bold
        // font set just above.
        TextView wait_tv = (TextView) alertDialog.findViewById(R.id.wait_tv_id);
        wait_tv.setTypeface(Font_Regular);
        TextView not_tv = (TextView) alertDialog.findViewById(R.id.not_tv_id);
        not_tv.setTypeface(Font_Regular);
        txtEditMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnVerifyOtp.setTypeface(Font_Regular, Typeface.BOLD);
        resend_tv.setTypeface(Font_Regular, Typeface.BOLD);
        inputOtp_et.setTypeface(Font_Regular);
        timer_Tv.setTypeface(Font_Bold);

        // mEmail is always "" in this class, so the mobile branch is the one normally taken; the
        // email branch shows the email when no mobile is given.
        if (!mMobile.equals("")) {
            txtEditMobile.setText(mMobile);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Mobile Number"));
        } else {
            txtEditMobile.setText(mEmail);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait), " Email Id"));
        }

        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app with the matching action reach updateStatus.
        verificationReceiver = new VerificationStatusChangeReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("in.healthapp.action.verification_status_change");

            LocalBroadcastManager.getInstance(this).registerReceiver(verificationReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // disable resend link until the timer finishes
            timer_Tv.setVisibility(View.VISIBLE);
            // Resend is greyed out and disabled until the 60-second timer ends; onFinish swaps the
            // colour and arrow back and enables it.
            resend_tv.setTextColor(getResources().getColor(R.color.light_grey));
            resend_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_arrow_grey, 0);
            resend_tv.setEnabled(false);
            // 60 s total with a tick every 1 s; each tick rewrites the countdown label.
            countDownTimer = new CountDownTimer(60 * 1 * 1000, 1 * 1000) {

                public void onTick(long millisUntilFinished) {

                    // Hours are subtracted from minutes and minutes from seconds so each part
                    // stays in range; for example 75000 ms gives 1 minute and 15 seconds, shown as
                    // "01:15".
                    timer_Tv.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {

                    try {
                        // enable resend link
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
                // The typed code is trimmed and compared as a string with the last OTP stored by
                // requestOTP or Resent. A code auto-filled by updateStatus takes the same path.
                String otpusertxt = inputOtp_et.getText().toString().trim();
                String otpdbtxt = prefM_patient.getOTP();

                if (!otpusertxt.isEmpty()) {
                    if (!otpusertxt.equals(otpdbtxt)) {
                        Toast.makeText(getApplicationContext(), "OTP not matching ", Toast.LENGTH_SHORT).show();
                    } else {
                        //stop sms verification
                        try {
                            // Verification is stopped and the timer cancelled before the dialog is
                            // cancelled. Cancelling the dialog also runs its cancel listener,
                            // which repeats both steps, so each is wrapped in its own try.
                            PhoneNumberVerifier.stopActionVerify(PatientAddFamily_Activity.this);
                        } catch (Exception e) {

                        }
                        try {
                            countDownTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alertDialog != null)
                            alertDialog.cancel();

                        // Any whitespace inside the username is removed; for example "asha
                        // 9876543210" becomes "asha9876543210".
                        String final_username = username.toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                        createhealthappid(firstname, lastname, mMobile, final_username);

                        // Shown as soon as registration is queued, before createhealthappid gets a
                        // server reply.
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
                // The current stored OTP is sent back with the resend request; a successful reply
                // overwrites it with the new one.
                String otpdbtxt = prefM_patient.getOTP();
                Resent(otpdbtxt, mMobile, mEmail);
            }
        });
        close_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the dialog and the edit-mobile icon both only cancel it. The cancel
                // listener then stops the timer and SMS retrieval, and the form fields are left as
                // they were for editing.
                if (alertDialog != null)
                    alertDialog.cancel();

            }
        });
        btnEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null)
                    alertDialog.cancel();
            }
        });
        // Runs on every cancel, including back press, a touch outside (allowed above) and the
        // programmatic cancels, so cleanup happens whichever way the dialog closes.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //stop sms verification
                try {
                    PhoneNumberVerifier.stopActionVerify(PatientAddFamily_Activity.this);
                } catch (Exception e) {

                }
            }
        });
    }

    public static boolean Check_Permission(Activity activity, String required_permission, int myPermissionsRequestConstant) {
        return true;
    }

    /**
     * Builds a 10-digit string: the digits 0 to 9 are shuffled, and then 10 times a random
     * position in that list is chosen, so digits can repeat and the shuffle does not make them
     * distinct. The catch falls back to a fixed literal.
     */
    private String Random_Password() {
        String result;
        try {
            result = "";
            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                numbers.add(i);
            }
            SecureRandom random = new SecureRandom();
            Collections.shuffle(numbers, random);
            for (int i = 0; i < 10; i++) {
                result = result + numbers.get(random.nextInt(numbers.size())).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "28415";
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back always opens the family list and finishes this screen, whichever screen started it.
        Intent intent = new Intent(PatientAddFamily_Activity.this, PatientMyFamily_Activity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from the receiver with the code found in the SMS. It writes the code into the
     * dialog's input and clicks verify, so the same compare-and-register path runs as for a manual
     * entry.
     */
    protected void updateStatus(Intent intent) {

        String otp_code = "";
        try {
            // getExtras can be null, and inputOtp_et is null before any dialog has opened; either
            // case is caught and logged, and the click below is still tried in its own try.
            otp_code = intent.getExtras().getString("otp_code", "");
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

    public void notifyStatus(@Nullable final String status) {
        //phone number verification completed
    }

    interface StatusReciever {
        void onStatusUpdate(@Nullable String status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so onTick or onFinish does not touch dialog views after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            // Only the receiver held in the field is unregistered, and the try keeps an
            // unregistered receiver from throwing out of onDestroy.
            if (verificationReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************RESENT OTP**************************************************************/
    private void Resent(final String otp, final String mMobile, final String mEmail) {

        // Body is {"resend":{"mobile","email","otp","scope":"register"}}, sending the previous OTP
        // with the scope used for registration.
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
            // progressBar comes from the dialog, so every access is guarded against it being null.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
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
                                // The new OTP replaces the stored one, so only the latest code
                                // passes the verify button.
                                prefM_patient.createOTP(data);

                                // One of mEmail and mMobile is empty, so the joined text shows
                                // whichever one was used.
                                Toast.makeText(PatientAddFamily_Activity.this, "OTP has been sent to " + mEmail + mMobile, Toast.LENGTH_LONG).show();

                                try {
                                    // After one successful resend the whole resend row becomes
                                    // invisible, so the timer cannot offer another resend in this
                                    // dialog.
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
                        // Runs after the try/catch so the spinner hides on success, on a server
                        // error and on a parse failure alike.
                        try {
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /*******************************************CREATE WITH LOGIN*****************************************************************/
    private void createhealthappid(final String firstname, final String lastname, final String mobile, final String username) {

        // The random password goes in the request body, and the send_password=1 query asks the
        // server to send it to the new member.
        String random_password = Random_Password();

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        // Only names, mobile, username and password carry values; every other profile field and
        // the nested dob object are sent as empty strings.
        try {
            deviceJObject.put("first_name", firstname);
            deviceJObject.put("middle_name", "");
            deviceJObject.put("last_name", lastname);
            deviceJObject.put("mobile", mobile);
            deviceJObject.put("land_phone", "");
            deviceJObject.put("address_line_1", "");
            deviceJObject.put("address_line_2", "");
            deviceJObject.put("country", "");
            deviceJObject.put("state", "");
            deviceJObject.put("city", "");
            deviceJObject.put("pincode", "");
            deviceJObject.put("father_name", "");
            deviceJObject.put("mother_name", "");
            deviceJObject.put("spouce_name", "");
            deviceJObject.put("username", username);
            deviceJObject.put("email", "");
            deviceJObject.put("password", random_password);
            deviceJObject.put("occupation", "");
            dobJObject.put("year", "");
            dobJObject.put("month", "");
            dobJObject.put("day", "");
            deviceJObject.put("dob", dobJObject);
            returnedJObject.put("patient", deviceJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String tag_string_req = "req_register";
        loading_Rl.setVisibility(View.VISIBLE);

        //send password to user mobile
        String URL = AppAPIUrl.URL_PATIENT_REGISTER + "?send_password=1";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Create HAID with login Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);
                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");

                            if (status.equals("success")) {

                                // The new account is linked at once through addFamily, using the
                                // username in the id slot and approved=1. This screen then opens
                                // the family list and finishes straight away, while addFamily's
                                // request is still pending.
                                addFamily(username, "", "", "1");

                                Intent intent = new Intent(PatientAddFamily_Activity.this, PatientMyFamily_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else if (status.equals("error")) {
                                JSONObject data = jObj.getJSONObject("data");

                                // The "mobile" error is checked first, so when both fields clash
                                // only the mobile message is shown.
                                if (data.has("mobile")) {
                                    Toast.makeText(getApplicationContext(), "Mobile number already registered for another user", Toast.LENGTH_SHORT).show();
                                } else if (data.has("username")) {
                                    Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e2) {

                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Create HAID with login Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No Authorization header: registration is sent without the bearer token.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    class VerificationStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.e("intentintent", "" + intent.getDataString());
            // The action is checked again even though the filter already limits it, and only then
            // is updateStatus called to fill in and submit the OTP.
            if ("in.healthapp.action.verification_status_change".equals(intent.getAction())) {
                updateStatus(intent);
            }
        }
    }
}
