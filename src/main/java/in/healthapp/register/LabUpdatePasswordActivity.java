/*
 * Lets a logged-in lab user change their password and links to the other lab screens through a
 * bottom tab bar. onCreate sets up the views and the tab listeners, and the submit button checks
 * the three fields before calling UpdatePassword. UpdatePassword posts
 * {"user":{"old_password","password"}} with a bearer token and branches on the reply's "status":
 * "success" clears the session and restarts at login, "error" shows the server text, and anything
 * else hands the request to AccessToken.GetAccessToken. The jsonObjReq field is what lets both
 * Volley callbacks pass the request that is already built to that helper.
 */
package in.healthapp.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import in.healthapp.lab.HomeVisitRequestActivity;
import in.healthapp.lab.LabHome_Activity;
import in.healthapp.lab.LabMyProfile;
import in.healthapp.lab.LabUploadReportActivity;
import in.healthapp.lab.SearchHealthAppIdActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LabUpdatePasswordActivity extends Activity {


    private static final String TAG = LabUpdatePasswordActivity.class.getSimpleName();
    Typeface Font_Regular, Font_Bold;
    RelativeLayout profile_rl, loading_Rl;
    private TextView head_id;
    private EditText inputPassword, inputConfirmPassword, oldpassword;
    private Button btnRegister;
    private PrefManager_Token prefM_token;
    private String rolebtxt, mobiledbtxt;
    String emailtxt, profile;
    private String pref_email, pref_password, password, confirmpassword, old_password;
    /**
     * Reassigned on every UpdatePassword call. The callbacks read this field when they run, so
     * they hand AccessToken whichever request was built most recently.
     */
    JsonObjectRequest jsonObjReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.labupdate_password_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        head_id = (TextView) findViewById(R.id.head_id);
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        inputPassword = (EditText) findViewById(R.id.password);
        inputConfirmPassword = (EditText) findViewById(R.id.confirmpassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        head_id.setTypeface(Font_Bold);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back arrow goes through onBackPressed, so it opens the profile screen rather
                // than popping the back stack.
                onBackPressed();

            }
        });
        // prefM_token must be set here before any submit, because UpdatePassword and its callbacks
        // read the token and clear the session through it.
        prefM_token = new PrefManager_Token(getApplicationContext());
        rolebtxt = prefM_token.getROLE();
        mobiledbtxt = prefM_token.getMOBILE();

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView generate_txt = (TextView) findViewById(R.id.generate_txt);
        TextView homevisit_txt = (TextView) findViewById(R.id.homevisit_txt);
        TextView profile_txt = (TextView) findViewById(R.id.profile_txt);
        TextView reports_txt = (TextView) findViewById(R.id.reports_txt);
        //Applying font
        home_txt.setTypeface(Font_Regular);
        generate_txt.setTypeface(Font_Regular);
        homevisit_txt.setTypeface(Font_Regular);
        profile_txt.setTypeface(Font_Regular);
        reports_txt.setTypeface(Font_Regular);

        ImageView profile_iv = (ImageView) findViewById(R.id.profile_iv_id);
        // The profile tab icon and label are tinted with icon_color, unlike the other tabs; back
        // and the back arrow also lead to the profile screen.
        profile_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView profile_tv = (TextView) findViewById(R.id.profile_txt);
        profile_tv.setTextColor(getResources().getColor(R.color.icon_color));

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);

        home_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), LabHome_Activity.class);
                startActivity(in1);
                // Finishing after startActivity keeps tab screens from piling up on the back
                // stack, and overridePendingTransition(0, 0) turns off the switch animation; the
                // other tabs follow the same pattern.
                finish();
                overridePendingTransition(0, 0);

            }
        });
        RelativeLayout generate_rl_id = (RelativeLayout) findViewById(R.id.generate_rl_id);

        generate_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);

            }
        });
        RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
        homevisit_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
        profile_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);

        upload_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), LabUploadReportActivity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // All three values are trimmed, so surrounding spaces never reach the server, and
                // a field holding only spaces counts as empty.
                old_password = oldpassword.getText().toString().trim();

                password = inputPassword.getText().toString().trim();

                confirmpassword = inputConfirmPassword.getText().toString().trim();


                // Checks run in order and only the first failure is shown. For example, old "abc",
                // new "x1" and confirm "x2" pass the three empty checks and stop at "New Password
                // not matching".
                if (old_password.length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please provide old password ", Toast.LENGTH_SHORT).show();
                } else if (password.length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please provide new password ", Toast.LENGTH_SHORT).show();
                } else if (confirmpassword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please re enter new password ", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmpassword)) {

                    Toast.makeText(getApplicationContext(), "New Password not matching ", Toast.LENGTH_SHORT).show();
                } else {

                    // No request is queued without a connection; the fields keep their text so the
                    // user can retry.
                    if (Utils.isNetworkAvailable(in.healthapp.register.LabUpdatePasswordActivity.this)) {

                        UpdatePassword(old_password, password);
                    } else {

                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }//End of onCreate()

    /**
     * Builds the JSON body, copies the stored token into the static Config.ACCESS_TOKEN, shows the
     * loading overlay and queues the request. The overlay is hidden again by the response callback
     * or by the error callback's non-auth branch.
     */
    private void UpdatePassword(final String oldpass, final String pass) {

        pref_email = prefM_token.getEmail();
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        // JSONObject.put declares JSONException; it is caught and printed, and the request is
        // still sent with whatever body was built.
        try {

            deviceJObject.put("old_password", oldpass);
            deviceJObject.put("password", pass);
            returnedJObject.put("user", deviceJObject);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // getHeaders reads this static field when Volley sends the request, not when the request
        // object is created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_UPDATE_PASSWORD, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Update Password Response: " + response.toString());
                        // Hidden before parsing so it is gone on the success and "error" paths;
                        // the token branch shows it again.
                        loading_Rl.setVisibility(View.GONE);
                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            // getString throws when "status" is missing; the catch below then
                            // shows the generic failure toast.
                            String status = jObj.getString("status");

                            if (status.equals("success")) {

                                Toast.makeText(getApplicationContext(),
                                        "Update Password Successful. Please login again.", Toast.LENGTH_SHORT).show();

                                // The session is cleared before Login_Activity starts; CLEAR_TASK
                                // with NEW_TASK empties the whole task, so back cannot return to
                                // lab screens that used the old password.
                                prefM_token.clearSession();

                                Intent intent = new Intent(LabUpdatePasswordActivity.this, Login_Activity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (status.equals("error")) {

                                // The server's "data" text is shown as is. A missing "data" throws
                                // and the failure message below appears.
                                String data = jObj.getString("data");

                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            } else {
                                /************Access Token ****************/
                                loading_Rl.setVisibility(View.VISIBLE);


                                // Any status other than "success" or "error" is treated as a token
                                // problem. The same request object and tag are passed so the
                                // helper can act on this exact request.
                                AccessToken.GetAccessToken(LabUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");


                                /******************************************/
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Update Password Error: " + error.getMessage());

                // Volley reports 401 and 403 responses as AuthFailureError. Only these get a token
                // refresh and resend; every other error hides the overlay and shows a message.
                if (error instanceof AuthFailureError) {

                    // The overlay stays visible while AccessToken handles the request.
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");

                } else {

                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Volley calls this each time the request is sent, so the Authorization value always
            // reflects Config.ACCESS_TOKEN at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under "req_update_password", the same tag given to AccessToken in both token
        // branches. The retry policy just above sets an initial timeout of 0 ms with Volley's
        // default retry count and backoff multiplier.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_update_password");

    }

    @Override
    public void onBackPressed() {

        // Back simulates a tap on the profile tab, so it opens LabMyProfile and finishes this
        // screen instead of returning to the previous activity.
        profile_rl.performClick();
    }

}
