/*
 * Runs the patient sign-up form: it loads country, state and district choices from the server into
 * three searchable spinners, checks the typed fields when the OTP button is pressed, and then runs
 * a chain of requests. verifyMobileEmail posts the mobile and email; a "Success" status calls
 * GetRegisterotp, which stores the returned OTP through PrefManager_Patient and opens
 * Show_OTP_Dialog. There the user types the code, or VerificationStatusChangeReceiver fills it in
 * and clicks verify. A code that matches the stored one opens CustSetPassword_Activity, with every
 * form value passed as an intent extra. The form values are copied into string fields at click
 * time, and the dialog's views are kept in fields, so later steps such as Resent and updateStatus
 * read state that earlier steps set.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.register.RegHome_Activity;
import in.healthapp.sms_retrieval_api.PhoneNumberVerifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustRegister_Activity extends AppCompatActivity {

    /**
     * Trimmed copy of the first-name box, taken when the OTP button is clicked; the verify handler
     * uses it for the extras and the username.
     */
    String firstnamestr = "";
    /**
     * Form values copied on each OTP-button click. Countryid, Stateid and Districtid hold server
     * ids taken from the spinner selections, and an empty string means "nothing selected", which
     * the validation chain rejects.
     */
    private String lastnamestr="",fathernamestr="",mothernamestr="",spousenamestr=""
        ,addressline1str="",addressline2str="",citystr="",pincodestr="",occupationstr="",
            mobilestr = "",landphonestr="",Countryid = "",Stateid = "",Districtid = "",emailstr = "",emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Birth date parts as unpadded strings with a 1-based month. They stay empty if no date is
     * ever picked, because validation does not require one, and they go into the extras as they
     * are.
     */
    String date_dob = "",month_dob = "",year_dob = "";
    /**
     * TAG is the runtime simple class name and is used as the log tag throughout.
     */
    String TAG = getClass().getSimpleName(),NAME_MATCH = "[a-zA-Z0-9 ]*";
    /**
     * Gender code sent onward: "1" male, "2" female, "3" any other checked button. It stays "1"
     * until the radio group reports a change.
     */
    String gender = "1";
    /**
     * Typefaces built once in onCreate and reused for the form and for every OTP dialog.
     */
    Typeface Font_Regular,Font_Bold;

    private EditText firstname,lastname,addressline1,addressline2,city,pincode,mobile,landphone,email,occupation;
    private SearchableSpinner spinnercountry,spinnerstate,spinnerdistrict;
    /**
     * Three pairs of parallel lists, where the name at index i belongs to the id at index i. A
     * spinner position indexes the name list for display and the id list for the value kept.
     */
    private ArrayList<String> CountryName_List,CountryId_List,StateName_List,StateId_List,DistrictName_List,DistrictId_List;
    /**
     * Full-screen loading overlay, shown while a request is in flight and hidden in each response
     * and error callback.
     */
    RelativeLayout loading_Rl;

    /**
     * Holds the last OTP the server returned; the verify button compares against it and resend
     * sends it back.
     */
    private PrefManager_Patient prefM_pat;
    TextView dob_Tv;
    private Button btnRequestotp;

    /* Sms Receive */
    public static final int MY_PERMISSIONS_SMS = 11;

    /**
     * Two-digit minutes and seconds for the countdown label, so 45 seconds left shows as "00:45".
     */
    private static final String FORMAT = "%02d:%02d";
    /**
     * The next four fields point into the OTP dialog and stay null until Show_OTP_Dialog first
     * runs. Each new dialog overwrites them, which is why Resent and updateStatus touch them
     * inside try blocks.
     */
    ProgressBar progressBar;
    EditText inputOtp_et;
    Button btnVerifyOtp;
    LinearLayout resend_ll;
    /**
     * Countdown that keeps resend disabled for a minute; it is cancelled on verify, on dialog
     * cancel and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /* SMS Reciever */
    VerificationStatusChangeReceiver verificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the form views, wires the listeners and starts the country request; nothing is
        // sent to the server until the OTP button passes validation.
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.custregister_activity);
        prefM_pat = new PrefManager_Patient(getApplicationContext());
        // Font asset paths come from string resources; a missing asset makes createFromAsset throw
        // and onCreate fails.
        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        dob_Tv = (TextView) findViewById(R.id.dob_tv_id);
        btnRequestotp = (Button) findViewById(R.id.btnRequestotp);
        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        addressline1 = (EditText) findViewById(R.id.addressline1);
        addressline2 = (EditText) findViewById(R.id.addressline2);
        city = (EditText) findViewById(R.id.city);
        pincode = (EditText) findViewById(R.id.pincode);
        email = (EditText) findViewById(R.id.email);
        occupation = (EditText) findViewById(R.id.occupation);
        mobile = (EditText) findViewById(R.id.mobile);
        landphone = (EditText) findViewById(R.id.landphone);
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        final RadioButton radiomale = (RadioButton) findViewById(R.id.radiomale);
        final RadioButton radiofemale = (RadioButton) findViewById(R.id.radiofemale);
        RadioButton button = (RadioButton) findViewById(R.id.radioother);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        LinearLayout datepicklinear = (LinearLayout) findViewById(R.id.datepicklinear);

        TextView pattienttv = (TextView) findViewById(R.id.patientheading);
        pattienttv.setTypeface(Font_Bold);
        firstname.setTypeface(Font_Regular);
        lastname.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);
        email.setTypeface(Font_Regular);
        occupation.setTypeface(Font_Regular);
        mobile.setTypeface(Font_Regular);
        dob_Tv.setTypeface(Font_Regular);
        btnRequestotp.setTypeface(Font_Regular, Typeface.BOLD);

        // Reads the state of the two named buttons instead of checkedId, so any checked button
        // that is neither male nor female, such as the "other" option, yields code "3".
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radiomale.isChecked()) {

                    gender = "1";
                } else if (radiofemale.isChecked()) {

                    gender = "2";
                } else {

                    gender = "3";
                }
            }
        });

        // The on-screen back control goes through onBackPressed, so it shows the same confirmation
        // as the hardware back key.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);

        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");

        // Only the country list is fetched here. States and districts are fetched later from
        // selections, and the listeners below are in place before this asynchronous response can
        // arrive.
        getCountryData();

        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each country selection replaces the state list, and through GetStateData's
                // success path the district list as well.
                Countryid = CountryId_List.get(position);

                GetStateData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Countryid = "";
            }
        });

        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // An exception here, such as an index outside StateId_List, is only logged;
                // Stateid then keeps its earlier value and no district request is sent.
                try {
                    Stateid = StateId_List.get(position);
                    GetDistrictData();
                    Log.d(TAG,"State : "+Stateid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Stateid = "";
            }
        });

        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // Districtid is set only here, when the user or the spinner selects an item;
                    // GetDistrictData does not preset it.
                    Districtid = DistrictId_List.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Districtid = "";
            }
        });

        datepicklinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date. The year range is 1900 to the current year and
                // the max date is today, so no future birth date can be chosen.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is 0-based. Picking 5 March 1990 gives monthOfYear 2, stores
                        // "5", "3" and "1990", and shows "05 / 03 / 1990", so only the label is
                        // zero-padded.
                        date_dob = String.valueOf(dayOfMonth);
                        month_dob = String.valueOf(monthOfYear + 1);
                        year_dob = String.valueOf(year);
                        dob_Tv.setText(String.format("%02d", dayOfMonth) + " / " + String.format("%02d", (monthOfYear + 1)) + " / " + year);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setOkText("SELECT");
                dpd.setYearRange(1900, now.get(Calendar.YEAR));
                dpd.setMaxDate(now);

                if (dpd != null) {
                    dpd.show(getFragmentManager(), "Select Your Date of Birth");
                }
            }
        });


        btnRequestotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Every form value is re-read on each click, so edits made after an earlier
                    // OTP request are what the final extras carry.
                    emailstr = email.getText().toString().trim();
                    mobilestr = mobile.getText().toString().trim();
                    landphonestr = landphone.getText().toString().trim();
                    firstnamestr = firstname.getText().toString().trim();
                    lastnamestr = lastname.getText().toString().trim();
                    // This screen has no parent or spouse fields, so these extras are always sent
                    // empty.
                    fathernamestr = "";
                    mothernamestr = "";
                    spousenamestr = "";
                    addressline1str = addressline1.getText().toString().trim();
                    addressline2str = addressline2.getText().toString().trim();
                    citystr = city.getText().toString().trim();
                    pincodestr = pincode.getText().toString().trim();
                    occupationstr = occupation.getText().toString().trim();

                    // Letters and spaces only, at least one character; the same pattern is applied
                    // to first and last name.
                    Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
                    Matcher fn = ps.matcher(firstnamestr);
                    Matcher ln = ps.matcher(lastnamestr);

                    // Checks run in order and only the first failure shows a toast. Example: "Ann
                    // Marie" matches the pattern but has a space, so the next branch rejects it;
                    // the first name must be one word of letters. The last name may be empty, but
                    // if given it must match the pattern.
                    if (firstnamestr.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter your First Name", Toast.LENGTH_SHORT).show();
                    } else if(!fn.matches()){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in First Name", Toast.LENGTH_LONG).show();
                    }
                    else if(fn.matches()&&firstnamestr.contains(" ")){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in First Name", Toast.LENGTH_LONG).show();
                    }else if(!lastnamestr.equals("") && !ln.matches()){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation)+" in Last Name", Toast.LENGTH_LONG).show();
                    }else if (mobile.length() != 10) {
                        Toast.makeText(getApplicationContext(), "Please " +
                                "provide proper phone number ", Toast.LENGTH_SHORT).show();
                    }else if(!emailstr.equals("") && !isValidEmail(emailstr)){
                        Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                    } else if (Countryid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select country ", Toast.LENGTH_LONG).show();
                    } else if (Stateid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();
                    } else if (Districtid.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();
                    }else {
                        // The server chain starts only when a network is reported available;
                        // otherwise nothing is sent.
                        if (Utils.isNetworkAvailable(CustRegister_Activity.this)) {
                            verifyMobileEmail(mobilestr,emailstr);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        });
    }

    /**
     * Posts {"validation":{"mobile":..,"email":..}} and reads a capitalised status. "Success"
     * moves on to the OTP request. "Error" toasts each message found under data.mobile and
     * data.email, so both may appear. Any other status, a missing status or a parse failure shows
     * the generic server-error toast.
     */
    private void verifyMobileEmail(final String mMobile, final String mEmail) {

        // Tag used to cancel the request
        String tag_string_req = "req_verify";

        loading_Rl.setVisibility(View.VISIBLE);
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        // If building the body throws, the exception is only logged and the request still goes out
        // with whatever was put before the failure.
        try {
            deviceJObject.put("mobile", mMobile);
            deviceJObject.put("email", mEmail);

            returnedJObject.put("validation", deviceJObject);
            Log.d("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_VERIFY_MOBILE_EMAIL, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "verifyMobileEmail Response " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {

                                // Case matters: this endpoint is matched against "Success" and
                                // "Error", while the OTP and resend endpoints below are matched
                                // against lowercase "success" and "error".
                                String status = jObj.getString("status");

                                if (status.equals("Success")) {
                                    // The OTP request starts only after the server accepts the
                                    // mobile and email; it reads mobilestr rather than the
                                    // parameter.
                                    GetRegisterotp();
                                } else if (status.equals("Error")) {

                                    JSONObject errorObj = jObj.getJSONObject("data");
                                    if (errorObj.has("mobile")) {
                                        Toast.makeText(CustRegister_Activity.this, errorObj.getString("mobile").toString(), Toast.LENGTH_LONG).show();
                                    }

                                    if (errorObj.has("email")) {
                                        Toast.makeText(CustRegister_Activity.this, errorObj.getString("email").toString(), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Server error!! Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Request Error: " + error.getMessage());
                // Both branches hide the overlay; only the toast text differs between
                // authentication failures and other errors.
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Initial timeout 0 ms, one retry and backoff multiplier 1.0. The country, state and
        // district requests set no policy and keep Volley's default.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * GETs the register-OTP URL with the mobile number appended. A lowercase "success" status
     * stores the "data" value as the current OTP and opens the dialog for that mobile with an
     * empty email. "data" is read before the status is checked, so a reply without it lands in the
     * catch and shows the error toast.
     */
    private void GetRegisterotp() {

        String tag_string_req = "req_sendotp";

        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_PATIENT_REGISTER_OTP+mobilestr, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "OTP Request Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        String status;
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            status = jObj.getString("status");
                            String otpdata = jObj.getString("data");

                            if (status.equals("success")){
                                Log.d(TAG, "Registration OTP received");
                                prefM_pat.createOTP(otpdata);
                                // The empty email passed here is what the dialog shows nothing for
                                // and what resend later sends as the email.
                                Show_OTP_Dialog(mobilestr,"");
                            }else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Request Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error, Please try again..!", Toast.LENGTH_SHORT).show();
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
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
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Posts {"resend":{mobile,email,otp,scope:"register"}} with the currently stored OTP. On
     * "success" the returned data replaces the stored OTP, so the verify button then expects the
     * new code. On "error" the server's data text is shown as it is.
     */
    private void Resent(String otp,final String mMobile, final String mEmail) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("mobile", mMobile);
            deviceJObject.put("email", mEmail);
            deviceJObject.put("otp",otp);
            deviceJObject.put("scope","register");

            returnedJObject.put("resend", deviceJObject);
            Log.d("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // progressBar belongs to the OTP dialog; the try keeps a null view from stopping the
            // request when no dialog has been built.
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
                        String status;
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            status = jObj.getString("status");
                            String data = jObj.getString("data");

                            if (status.equals("success")){
                                prefM_pat.createOTP(data);
                                // Email and mobile are joined with no separator; with the empty
                                // email from GetRegisterotp only the mobile appears.
                                Toast.makeText(CustRegister_Activity.this, "OTP has been sent to " + mEmail + mMobile, Toast.LENGTH_LONG).show();
                                try {
                                    // The resend row is made invisible rather than gone, so the
                                    // dialog layout keeps its size; the countdown is not restarted
                                    // here.
                                    resend_ll.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if(status.equals("error")){
                                Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "Server error, Please try again..!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A parse failure gives no toast, only a log entry; the progress bar
                            // is still hidden just below because that step sits outside this try.
                            e.printStackTrace();
                        }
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
                Toast.makeText(getApplicationContext(), "Error, Please try again..!",
                        Toast.LENGTH_SHORT).show();

                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                // This request alone also sets a Content-Type header; the other requests send only
                // Accept.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Fetches the country list and appends id and name pairs to the parallel lists, with the
     * numeric id turned into a string. The lists are not cleared first; the only caller in this
     * file is onCreate, which calls it once.
     */
    private void getCountryData() {

        String tag_string_req = "req_country";

        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "CountryDepartment Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jobject = new JSONObject(response.toString());
                            JSONArray mainData = jobject.getJSONArray("country");

                            for (int i = 0; i < mainData.length(); i++) {
                                JSONObject json = mainData.getJSONObject(i);

                                CountryId_List.add(String.valueOf(json.getInt("id")));
                                CountryName_List.add(json.getString("name"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // With no countries the adapter is removed and a hint is shown; Countryid
                        // stays empty, so validation stops at "Please select country".
                        if (CountryName_List.size() != 0) {
                            spinnercountry.setAdapter(new ArrayAdapter<String>(CustRegister_Activity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        } else {
                            spinnercountry.setAdapter(null);
                            spinnercountry.setHint(getResources().getString(R.string.spinner_country));
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request only hides the overlay; the country spinner stays empty and the
            // user gets no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Fetches states for the current Countryid appended to the URL. Both state lists are cleared
     * first, so changing country replaces them instead of adding to them.
     */
    private void GetStateData() {

        String tag_string_req = "req_state";

        // The overlay is one shared view, so whichever of the state or district responses arrives
        // first hides it.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE+Countryid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "State Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        StateId_List.clear();
                        StateName_List.clear();

                        try {
                            JSONObject jobject = new JSONObject(response.toString());

                            JSONArray mainData = jobject.getJSONArray("state");

                            for(int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                StateName_List.add(obj.getString("name"));
                                StateId_List.add(obj.getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // With states present, the first state's id is preset and its districts
                        // are requested at once, so the district spinner fills without waiting for
                        // a state pick. With none, state and district ids are emptied and both
                        // spinners are reset to hints.
                        if (StateName_List.size() != 0) {
                            spinnerstate.setAdapter(new ArrayAdapter<String>(CustRegister_Activity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));
                            Stateid = StateId_List.get(0);
                            GetDistrictData();
                        } else {
                            Stateid = "";
                            Districtid = "";
                            spinnerstate.setAdapter(null);
                            spinnerdistrict.setAdapter(null);
                            spinnerstate.setHint(getResources().getString(R.string.spinner_state));
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "State Error: " + error.getMessage());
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Fetches districts for the current Stateid. It clears both district lists first, then fills
     * them in response order, so list positions match spinner positions.
     */
    private void GetDistrictData() {

        String tag_string_req = "req_district";

        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT+Stateid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "District Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);

                        DistrictId_List.clear();
                        DistrictName_List.clear();

                        try {
                            JSONObject jobject = new JSONObject(response.toString());

                            JSONArray mainData = jobject.getJSONArray("district");

                            for(int i = 0; i < mainData.length(); i++) {
                                JSONObject obj = mainData.getJSONObject(i);
                                DistrictName_List.add(obj.getString("name"));
                                DistrictId_List.add(obj.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A non-empty list only sets the adapter. An empty one clears Districtid
                        // and shows the hint, so validation stops at "Please select district".
                        if (DistrictName_List.size() != 0) {
                            spinnerdistrict.setAdapter(new ArrayAdapter<String>(CustRegister_Activity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));

                        } else {
                            Districtid = "";
                            spinnerdistrict.setAdapter(null);
                            spinnerdistrict.setHint(getResources().getString(R.string.spinner_district));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "District Error: " + error.getMessage());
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    public static boolean Check_Permission(Activity activity, String required_permission, int myPermissionsRequestConstant) {
        boolean permission_status = true;
        return permission_status;
    }

    /**
     * Builds the OTP dialog: it starts SMS retrieval, registers the broadcast receiver, runs a
     * 60-second countdown that keeps resend disabled, and wires verify, resend and close. mMobile
     * picks the wording; the only caller in this file passes mobilestr and an empty email.
     */
    private void Show_OTP_Dialog(final String mMobile, final String mEmail) {

        try {
            // Failures starting SMS retrieval are swallowed so the dialog still opens and the code
            // can be typed by hand.
            PhoneNumberVerifier.startActionVerify(this,mMobile);
        } catch (Exception e) {
        }

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_verifyotp);
        // Touching outside cancels the dialog, which runs the cancel listener that stops the timer
        // and SMS retrieval.
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout's own background show; the width fills
        // the screen and the height wraps its content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        // These lookups overwrite the activity fields, so resend and auto-fill always act on the
        // newest dialog.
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
        ((TextView)alertDialog.findViewById(R.id.wait_tv_id)).setTypeface(Font_Regular);
        ((TextView)alertDialog.findViewById(R.id.not_tv_id)).setTypeface(Font_Regular);
        txtEditMobile.setTypeface(Font_Regular, Typeface.BOLD);
        btnVerifyOtp.setTypeface(Font_Regular, Typeface.BOLD);
        resend_tv.setTypeface(Font_Regular, Typeface.BOLD);
        inputOtp_et.setTypeface(Font_Regular);
        timer_Tv.setTypeface(Font_Bold);

        // A non-empty mobile shows the number and the "Mobile Number" wording; otherwise the email
        // and "Email Id" are used.
        if(!mMobile.equals("")){
            txtEditMobile.setText(mMobile);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait)," Mobile Number"));
        }else{
            txtEditMobile.setText(mEmail);
            wait_Tv.setText(String.format(getResources().getString(R.string.otp_wait)," Email Id"));
        }

        // Unregistering the previous receiver keeps reopened dialogs from stacking receivers that
        // would each fill the field and click verify.
        if (verificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verificationReceiver);
        }
        verificationReceiver = new VerificationStatusChangeReceiver();

        try {
            IntentFilter intentFilter = new IntentFilter();
            // onReceive checks this same action string, so the filter and that check must stay in
            // step.
            intentFilter.addAction("in.healthapp.action.verification_status_change");
            LocalBroadcastManager.getInstance(this).registerReceiver(verificationReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            timer_Tv.setVisibility(View.VISIBLE);
            resend_tv.setTextColor(getResources().getColor(R.color.light_grey));
            resend_tv.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.text_arrow_grey, 0);
            resend_tv.setEnabled(false);
            // Runs 60000 ms with a 1000 ms tick. Each tick shows minutes within the hour and
            // seconds within the minute: 59500 ms gives 0 minutes and 59 seconds, shown as
            // "00:59". onFinish hides the label and re-enables resend with the dark colour.
            countDownTimer = new CountDownTimer(60000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timer_Tv.setText(""+String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    try {
                        timer_Tv.setVisibility(View.GONE);
                        resend_tv.setTextColor(getResources().getColor(R.color.text_darkblue));
                        resend_tv.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.text_arrow, 0);
                        resend_tv.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Compares the trimmed input with the OTP stored in preferences, as exact strings. Empty
        // input gets its own toast and a mismatch keeps the dialog open. A match stops SMS
        // retrieval and the timer, cancels the dialog, and starts the password screen with every
        // form value.
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String otpusertxt,otpdbtxt;

                otpusertxt = inputOtp_et.getText().toString().trim();
                otpdbtxt = prefM_pat.getOTP();

                if (!otpusertxt.isEmpty()) {
                    if (!otpusertxt.equals(otpdbtxt)) {
                        Toast.makeText(getApplicationContext(), "OTP not matching ", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            PhoneNumberVerifier.stopActionVerify(CustRegister_Activity.this);
                        } catch (Exception e) {
                        }
                        try {
                            // The dialog's cancel listener stops the timer and verifier again;
                            // both calls are inside try blocks.
                            countDownTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                        Intent intent = new Intent(CustRegister_Activity.this, CustSetPassword_Activity.class);
                        // The username is first name plus mobile, lowercased with all whitespace
                        // removed: "Asha" and "9876543210" give "asha9876543210".
                        String username = (firstnamestr + mobilestr).toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", "");
                        // Extras are looked up by key on the receiving side, so the key strings
                        // here, including "spouce_name" and the empty "middle_name", are what that
                        // screen reads.
                        intent.putExtra("first_name", firstnamestr);
                        intent.putExtra("middle_name", "");
                        intent.putExtra("last_name", lastnamestr);
                        intent.putExtra("mobile", mobilestr);
                        intent.putExtra("land_phone", landphonestr);
                        intent.putExtra("address_line_1", addressline1str);
                        intent.putExtra("address_line_2", addressline2str);
                        intent.putExtra("country", Countryid);
                        intent.putExtra("state", Stateid);
                        intent.putExtra("district", Districtid);
                        intent.putExtra("city", citystr);
                        intent.putExtra("pincode", pincodestr);
                        intent.putExtra("father_name", fathernamestr);
                        intent.putExtra("mother_name", mothernamestr);
                        intent.putExtra("spouce_name", spousenamestr);
                        intent.putExtra("username", username);
                        intent.putExtra("email", emailstr);
                        intent.putExtra("occupation", occupationstr);
                        // The date parts are unpadded strings and may be empty if no date was
                        // picked.
                        intent.putExtra("year", year_dob);
                        intent.putExtra("month", month_dob);
                        intent.putExtra("day", date_dob);
                        intent.putExtra("gender", gender);
                        // This activity is not finished here, so the form stays on the back stack
                        // behind the password screen.
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Toast.makeText(getApplicationContext(), "OTP Successfully Verified ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resend sends the OTP currently stored together with the dialog's mobile and email; it
        // can only be tapped after the countdown enables it.
        resend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String otpdbtxt = prefM_pat.getOTP();

                Resent(otpdbtxt, mMobile, mEmail);
            }
        });

        // Closing the dialog and tapping the edit-mobile control both just cancel it, which
        // returns to the still-filled form where the number can be changed and the OTP requested
        // again.
        close_Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        btnEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        // Runs for every cancel path here: verify success, close, edit, outside touch and the back
        // key. It stops the countdown and SMS retrieval so neither keeps running after the dialog
        // is gone.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PhoneNumberVerifier.stopActionVerify(CustRegister_Activity.this);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Asks for confirmation on every back press, from the key or from the on-screen back
        // control.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        // Confirming opens RegHome_Activity and finishes this form without
                        // animation, so the typed data is dropped.
                        Intent in1 = new Intent(CustRegister_Activity.this, RegHome_Activity.class);
                        startActivity(in1);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        // Showing Alert Message
        alert.show();
    }

    interface StatusReciever {
        public void onStatusUpdate(@Nullable String status);
    }

    /**
     * Registered only through LocalBroadcastManager in Show_OTP_Dialog, so it receives broadcasts
     * sent inside this app's process.
     */
    class VerificationStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.e("intentintent", "" + intent.getDataString());
            // The action is checked again here, so other intents reaching this receiver are
            // ignored.
            if ("in.healthapp.action.verification_status_change".equals(intent.getAction())) {
                updateStatus(intent);
            }
        }
    }

    /**
     * Puts the "otp_code" extra (default empty) into the OTP field and then clicks verify, so a
     * matching code moves on with no tap. If the extras are missing, the field keeps its text and
     * the click still runs; if no dialog exists, both steps fail inside their try blocks.
     */
    protected void updateStatus(final Intent intent) {

        try {
            String otp_code = intent.getExtras().getString("otp_code", "");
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

    public void notifyStatus(@Nullable String mStatus) {

    }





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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match Android's
     * Patterns.EMAIL_ADDRESS. The form calls it only for a non-empty email.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
