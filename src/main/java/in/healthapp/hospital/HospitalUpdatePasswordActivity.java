/*
 * Lets a signed-in hospital user change their password and links to the other hospital screens.
 * onCreate binds the views, fonts and listeners. The submit button checks the three fields, then
 * calls UpdatePassword, which sends the old and new password as JSON with a bearer token taken
 * from PrefManager_Token through the static Config.ACCESS_TOKEN. The response either ends the
 * session and opens the login screen, shows the server's error text, or passes the stored request
 * to AccessToken.GetAccessToken. A full-screen loader is shown while a request is outstanding.
 */
package in.healthapp.hospital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every screen change here starts the target activity, finishes this one and turns off the
 * transition animation, so this screen is never left on the back stack.
 */
public class HospitalUpdatePasswordActivity extends Activity {
    private static final String TAG = HospitalUpdatePasswordActivity.class.getSimpleName();
    private Button btnRegister;
    private EditText inputPassword, inputConfirmPassword,oldpassword;
    Typeface Font_Regular,Font_Bold;
    private PrefManager_Token prefM_token;
    /**
     * Hold the trimmed text from the last submit press. UpdatePassword receives copies as
     * parameters and does not read these fields.
     */
    private String password,confirmpassword,old_password;
    RelativeLayout loading_Rl;
    /**
     * Kept as a field so both response callbacks can hand this same request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_update_password_activity);
        // Font file names come from string resources and are loaded from the app's assets. A
        // missing asset makes createFromAsset throw, and the screen then fails to open.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        oldpassword = (EditText) findViewById(R.id.oldpassword);
        inputPassword = (EditText) findViewById(R.id.password);
        inputConfirmPassword = (EditText) findViewById(R.id.confirmpassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        prefM_token = new PrefManager_Token(getApplicationContext());

        oldpassword.setTypeface(Font_Regular);
        inputPassword.setTypeface(Font_Regular);
        inputConfirmPassword.setTypeface(Font_Regular);
        // This second call replaces the one above, so the confirm field shows Font_Regular in bold
        // while the other two fields stay regular.
        inputConfirmPassword.setTypeface(Font_Regular, Typeface.BOLD);

        TextView headr_tv = (TextView) findViewById(R.id.change_head_id);
        headr_tv.setTypeface(Font_Bold);

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        RelativeLayout mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        RelativeLayout appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        RelativeLayout settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        TextView home_txtV = (TextView) findViewById(R.id.home_txt);
        home_txtV.setTypeface(Font_Regular);
        TextView edit_txtV = (TextView) findViewById(R.id.edit_txt);
        edit_txtV.setTypeface(Font_Regular);
        TextView doctor_txtV = (TextView) findViewById(R.id.doctor_txt);
        doctor_txtV.setTypeface(Font_Regular);
        TextView app_txtV = (TextView) findViewById(R.id.app_txt);
        app_txtV.setTypeface(Font_Regular);
        TextView sett_txtV = (TextView) findViewById(R.id.sett_txt);
        sett_txtV.setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // The on-screen back control uses the same path as the hardware back key, so both lead to
        // the profile screen.
        back_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Home and settings open without a network check. Edit profile, doctors and feedback first
        // test connectivity and show a toast instead when offline.
        home_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),HealthCareHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0,0);
            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospitalUpdatePasswordActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), HospitalEditProfile_Activity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(HospitalUpdatePasswordActivity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });


        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospitalUpdatePasswordActivity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospitalUpdatePasswordActivity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings is opened unconditionally, like home.
                Intent intent=new Intent(getApplicationContext(),HospitalSetting_Activity.class  );
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimming means a field holding only spaces counts as empty, and surrounding
                // spaces are never sent as part of a password.
                old_password = oldpassword.getText().toString().trim();
                password = inputPassword.getText().toString().trim();
                confirmpassword = inputConfirmPassword.getText().toString().trim();

                // Checks run in a fixed order and only the first failure is reported. For example,
                // old "abc", new "x1", confirm "x2" passes the three empty checks and stops at the
                // mismatch toast, so nothing is sent. Only when all four checks pass and the
                // network is up is a request made.
                if (old_password.length() == 0)  {
                    Toast.makeText(getApplicationContext(),
                            "Please provide old password ", Toast.LENGTH_SHORT)
                            .show();
                } else if (password.length() == 0)  {
                    Toast.makeText(getApplicationContext(),
                            "Please provide new password ", Toast.LENGTH_SHORT)
                            .show();
                } else if (confirmpassword.length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Please re enter new  password ", Toast.LENGTH_SHORT).show();
                } else if(!(password.equals(confirmpassword))){

                    Toast.makeText(getApplicationContext(),
                            "New Password not matching ", Toast.LENGTH_SHORT).show();

                }else if(Utils.isNetworkAvailable(HospitalUpdatePasswordActivity.this)) {
                    UpdatePassword(old_password, password);
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the body {"user":{"old_password":oldpass,"password":pass}}. It posts it to
     * AppAPIUrl.URL_UPDATE_PASSWORD and handles success, server error, token expiry and transport
     * failure in the callbacks below.
     */
    private void UpdatePassword(final String oldpass, final String pass) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        // If a put fails, the stack trace is printed and the request still goes out with whatever
        // keys were added.
        try {
            deviceJObject.put("old_password", oldpass);
            deviceJObject.put("password", pass);
            returnedJObject.put("user", deviceJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The token is copied into the shared static before sending. getHeaders reads
        // Config.ACCESS_TOKEN each time Volley builds the headers, so a value changed there is
        // used if this same request is sent again.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loader stays visible until a callback hides it or hands the request to the token
        // routine.
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_UPDATE_PASSWORD, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Update Password Response: " + response.toString());
                        // The loader is hidden before parsing, so a missing key or bad JSON, which
                        // is printed and reported, does not leave the screen blocked.
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // getString throws if "status" is absent. The catch then logs it and
                            // shows a failure message.
                            String status = jObj.getString("status");
                            // The status string must match exactly. For example, "Success" would
                            // not match here or in the "error" branch, so it falls to the token
                            // branch.
                            if(status.equals("success")){
                                    Toast.makeText(getApplicationContext(),"Update Password Successful. Please login again.",Toast.LENGTH_SHORT).show();
                                    // The stored session is cleared before the login screen opens.
                                    // CLEAR_TASK together with NEW_TASK removes every activity in
                                    // the task, so back cannot return to a signed-in screen.
                                    prefM_token.clearSession();
                                    Intent intent = new Intent(HospitalUpdatePasswordActivity.this,Login_Activity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0,0);
                            }else if(status.equals("error")){
                                // On "error" the server's "data" text is shown as is. If "data" is
                                // missing, the failure message below appears.
                                String  data = jObj.getString("data");
                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            }else{
                                // Any other status: refresh the access token and resend the request
                                loading_Rl.setVisibility(View.VISIBLE);
                                AccessToken.GetAccessToken(HospitalUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Update Password Error: " + error.getMessage());
                        // Only an AuthFailureError triggers a token refresh and resend. Any other
                        // failure hides the loader and shows a failure message.
                        if (error instanceof AuthFailureError) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(HospitalUpdatePasswordActivity.this, jsonObjReq, null, null,	"req_update_password");
                        } else {
                            loading_Rl.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both Accept and Content-Type declare UTF-8 JSON. The token is sent in the form
                // "Bearer " followed by the stored value.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
// Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));

        // Before queuing, Volley's DefaultRetryPolicy is given an initial timeout of 0 ms, at most
        // 1 retry and a backoff multiplier of 1. The tag "req_update_password" is the same string
        // passed to AccessToken.GetAccessToken in both callbacks.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_update_password");
    }

    @Override
    public void onBackPressed() {
        // Back always opens HospitalMyProfile as a new activity and finishes this one, rather than
        // returning to whatever screen came before.
        Intent in1 = new Intent(getApplicationContext(),HospitalMyProfile.class);
        startActivity(in1);
        finish();
        overridePendingTransition(0,0);
    }
}
