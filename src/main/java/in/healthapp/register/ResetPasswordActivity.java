/*
 * Collects a new password twice and checks the pair on the device. It then posts the password to
 * the reset endpoint, together with the role, contact and OTP already saved in PrefManager_Token
 * and the account id passed in the starting intent. A server status of "success" opens a fresh
 * login task, and "error" shows the server's message and leaves the form open for another try.
 * Leaving by the back control or the back key also lands on login, not on the earlier
 * forgot-password screens.
 */
package in.healthapp.register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of a forgotten password: ForgetPassowordActivity has matched the OTP and stored the
 * role, mobile or email and OTP in PrefManager_Token; this screen takes the new password and sends
 * it with them. Success returns to login.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    Typeface Font_Regular, Font_Bold;
    private EditText password, confirm;
    RelativeLayout loading_Rl;
    private PrefManager_Token prefM_token;
    /** Account id picked in the duplicate-profile chooser, "" when there was only one account. */
    String selectedId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity);

        // createFromAsset throws a runtime exception if the asset named by the string resource is
        // missing, so both font files must ship with the app for this screen to open.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(getApplicationContext());

        password = (EditText) findViewById(R.id.password);
        confirm = (EditText) findViewById(R.id.confirmpassword);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        TextView head = (TextView) findViewById(R.id.head_id);

        password.setTypeface(Font_Regular);
        confirm.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);
        head.setTypeface(Font_Bold);

        // Without this extra, selectedId keeps its default "", and that empty value is still sent
        // as the "id" field.
        if (getIntent().getStringExtra("selectedId") != null) {
            selectedId = getIntent().getStringExtra("selectedId");
        }

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back area reuses onBackPressed, so both ways out end on a cleared
                // login task.
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks and order as DocUpdatePasswordActivity: trimmed, first failure shown.
                String password_ = password.getText().toString().trim();
                String confirmpassword_ = confirm.getText().toString().trim();

                // For example, "abc " and " abc" pass as a match and "abc" is what gets sent,
                // while a field holding only spaces counts as empty.
                if (password_.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide new password ", Toast.LENGTH_SHORT).show();
                } else if (confirmpassword_.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please re enter new password ", Toast.LENGTH_SHORT).show();
                } else if (!password_.equals(confirmpassword_)) {
                    Toast.makeText(getApplicationContext(), "New Password not matching ", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkAvailable(ResetPasswordActivity.this)) {
                    ResetPassword(password_);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts {"user":{"mobile","email","role","id","otp","password"}}; the server checks the OTP
     * against the one it sent to that mobile number or email.
     */
    private void ResetPassword(String pass) {
        // Fields are read from preferences at send time. JSONObject.put removes the key when the
        // value is null, so a missing stored value leaves that key out of the body instead of
        // sending null.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("mobile", prefM_token.getMOBILE());
            deviceJObject.put("email", prefM_token.getForgotEmail());
            deviceJObject.put("role", prefM_token.getROLE());
            deviceJObject.put("id", selectedId);
            deviceJObject.put("otp", prefM_token.getOTP());
            deviceJObject.put("password", pass);
            returnedJObject.put("user", deviceJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The overlay shown here is hidden again in both the success callback and the error
        // callback.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_RESET_PASSWORD, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Reset Password Response: " + response.toString());
                // The overlay is hidden before parsing, so a reply without "status" or "data"
                // still clears it. In that case getString throws, the catch below prints the
                // trace, and no toast appears.
                loading_Rl.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    String data = response.getString("data");
                    if (status.equals("success")) {
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResetPasswordActivity.this, Login_Activity.class);
                        // NEW_TASK together with CLEAR_TASK makes login the only activity in a new
                        // task, so pressing back on login can't return to this form or to the OTP
                        // screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        // Zero enter and exit animations make the switch to login instant.
                        overridePendingTransition(0, 0);
                    } else if (status.equals("error")) {
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status, such as "fail", gets a fixed message and the server's
                        // data is not shown.
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network failures and non-2xx replies here. The reply body is not
                // read, so every such case shows the same toast.
                Log.e(TAG, "Reset Password Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unexpected error occured!! Please Try Again Later", Toast.LENGTH_SHORT).show();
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
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_reset_password");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never pops to the previous screen; it replaces the whole
        // task with login, as on success.
        Intent intent = new Intent(ResetPasswordActivity.this, Login_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
