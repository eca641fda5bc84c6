/*
 * Lets a pharmacy user change their password and move to other pharmacy screens from a drawer. The
 * button handler checks the three fields in a fixed order and, only when all pass and a network is
 * present, calls UpdatePassword, which posts the old and new password as JSON with a bearer token.
 * A "success" status clears the session and sends the user to the login screen in a fresh task,
 * "error" shows the server's message, and any other status or an auth failure hands the same
 * request to AccessToken for another attempt. Config.ACCESS_TOKEN is shared static state: it is
 * set just before queuing and read by getHeaders.
 */
package in.healthapp.pharmacy;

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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PharmacyUpdatePasswordActivity extends Activity {
    /**
     * Log tag shared by the success and error listeners.
     */
    private static final String TAG = PharmacyUpdatePasswordActivity.class.getSimpleName();
    private Button btnRegister;
    private EditText inputPassword, inputConfirmPassword,oldpassword;
    private PrefManager_Token prefM_token;
    /**
     * Kept as a field, not a local, because the listeners run after UpdatePassword has returned
     * and must pass this same request object to AccessToken.GetAccessToken; each call to
     * UpdatePassword replaces it.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Loading overlay, shown before the request is sent and hidden on a final outcome; on the
     * token paths it is left visible.
     */
    RelativeLayout loading_Rl;
    Typeface Font_Regular, Font_Bold;
    /**
     * Filled from the input fields, trimmed, each time the button is tapped, so they always hold
     * the last attempt's values.
     */
    private String old_password,password, confirmpassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phar_update_password_activity);

        // Both typefaces are loaded from asset paths held in string resources and reused for every
        // text view on the screen.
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
        // This call replaces the one before it on the confirm field, so that field ends up in the
        // regular font with bold style.
        inputConfirmPassword.setTypeface(Font_Regular, Typeface.BOLD);

        TextView chang_head = (TextView) findViewById(R.id.change_head_id);
        chang_head.setTypeface(Font_Bold);

        /*--------------Menu Drawer---------------*/
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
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

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back control is made visible here and routes through onBackPressed, so it opens the
        // profile screen rather than returning to the previous screen.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
        });

        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other drawer entries, home opens without a network check.
                Intent in1 = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
                startActivity(in1);
                // Finishing keeps this screen off the back stack, and overridePendingTransition(0,
                // 0) suppresses the switch animation; every drawer entry follows the same pattern.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        final RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screens are opened only with a network present; otherwise a toast is
                // shown and the user stays here.
                if (Utils.isNetworkAvailable(PharmacyUpdatePasswordActivity.this)) {
                    Intent in1 = new Intent(PharmacyUpdatePasswordActivity.this, PharmacyEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyUpdatePasswordActivity.this, "Please check your Internet connection..!" , Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyUpdatePasswordActivity.this)) {
                    Intent intent = new Intent(PharmacyUpdatePasswordActivity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyUpdatePasswordActivity.this, "Please check your Internet connection..!" , Toast.LENGTH_SHORT).show();
                }


            }
        });

        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyUpdatePasswordActivity.this)) {
                    Intent intent = new Intent(PharmacyUpdatePasswordActivity.this, PharmacyFeedBack_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyUpdatePasswordActivity.this, "Please check your Internet connection..!" , Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyUpdatePasswordActivity.this)) {
                    Intent intent = new Intent(PharmacyUpdatePasswordActivity.this, PharmacySetting_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyUpdatePasswordActivity.this, "Please check your Internet connection..!" , Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so "   " gives length 0 and
                // the user is asked to provide the old password.
                old_password = oldpassword.getText().toString().trim();
                password = inputPassword.getText().toString().trim();
                confirmpassword = inputConfirmPassword.getText().toString().trim();

                // Only the first failing check shows a toast, and the network is checked only
                // after all field checks pass; for example old "a", new "x" and confirm "y" show
                // the mismatch toast and send nothing.
                if (old_password.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide old password ", Toast.LENGTH_SHORT).show();
                }else if (password.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide new password ", Toast.LENGTH_SHORT).show();
                } else if (confirmpassword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please re enter new  password ", Toast.LENGTH_SHORT).show();
                }else if (!password.equals(confirmpassword)) {
                    Toast.makeText(getApplicationContext(), "New Password not matching ", Toast.LENGTH_SHORT).show();
                }
                    else if (Utils.isNetworkAvailable(PharmacyUpdatePasswordActivity.this)) {
                    UpdatePassword(old_password,password);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
         });

    }

    /**
     * Builds the body {"user": {"old_password": ..., "password": ...}}; the confirmation value is
     * only checked locally and never sent.
     */
    private void UpdatePassword(String oldpass,String pass) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {

            deviceJObject.put("old_password", oldpass);
            deviceJObject.put("password", pass);
            returnedJObject.put("user", deviceJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The stored token is copied into the shared static just before queuing, and getHeaders
        // reads that static when the request is sent, so a value written there later by another
        // path is the one used.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);


        // With the retry policy set below, the request times out after Volley's default and is
        // not sent again: a second send after a slow success would meet the changed password.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_UPDATE_PASSWORD, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The full response body is logged through MyLog.
                        MyLog.d(TAG, "Update Password Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Reparses the response into a new object with the same content.
                            JSONObject jObj = new JSONObject(response.toString());


                            // getString throws if "status" is missing. The catch below logs it and
                            // shows a failure message.
                            String status = jObj.getString("status");
                            // Only the exact strings "success" and "error" are handled directly;
                            // any other value, including different case, falls to the token
                            // branch.
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "Update Password Successful. Please login again.", Toast.LENGTH_SHORT).show();
                                // The stored session is cleared before the login screen opens, so
                                // the next start needs a fresh login with the new password.
                                prefM_token.clearSession();
                                Intent intent = new Intent(PharmacyUpdatePasswordActivity.this, Login_Activity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so Back from the login screen cannot return to the
                                // pharmacy screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else if (status.equals("error")) {
                                // The server's "data" field is shown as the error message, for
                                // example a wrong old password; if it is missing, getString throws
                                // and the generic failure toast appears instead.
                                String data = jObj.getString("data");
                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            } else {

                                /*------------------AccessToken----------------------*/
                                loading_Rl.setVisibility(View.VISIBLE);
                                // The loader was hidden above and is shown again because the flow
                                // continues in AccessToken, which gets the stored request and the
                                // same tag used when queuing.
                                AccessToken.GetAccessToken(PharmacyUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            // Any exception in parsing or in handling the response ends here with
                            // a generic message, and the loader stays hidden.
                            Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged through Log.e directly.
                Log.e(TAG, "Update Password Error: " + error.getMessage());

            /*------------------AccessToken----------------------*/
                if (error instanceof AuthFailureError) {
                    // Volley raises AuthFailureError for an auth rejection, which goes down the
                    // same token path as an unknown status. Every other network error hides the
                    // loader and shows a failure message.
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PharmacyUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");
                } else {
                    // A final outcome for this attempt, so the loader is hidden and the user can
                    // tap the button again.
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built fresh on each call, so the Authorization value reflects
                // Config.ACCESS_TOKEN at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The token is sent in bearer form, for example a token value t gives "Bearer t".
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        // Changing the request timeout time

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_update_password");

    }

    @Override
    public void onBackPressed() {
        // Back always leads to the profile screen and finishes this one, whatever screen opened
        // it, with no network check.
        Intent in1 = new Intent(getApplicationContext(), PharmacyMyProfile.class);
        startActivity(in1);
        finish();
        overridePendingTransition(0, 0);
    }

}
