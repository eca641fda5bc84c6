/*
 * Final registration step: it takes the profile fields from the intent extras, lets the patient
 * set a username and password, and posts everything to the patient register URL. onCreate fills
 * the username from the extras and wires the button, which checks the input in a fixed order
 * before calling register. register builds {"patient":{profile fields, username, password,
 * dob:{year,month,day}}} and shows a loading overlay until either listener hides it. Success opens
 * Login_Activity with the username and clears the task; a field error shows one server message.
 */
package in.healthapp.customer;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.Utils;
import in.healthapp.register.Login_Activity;

/**
 * Registration step 2, after the mobile number has been verified on CustRegister_Activity: the
 * patient sets the username (Health App ID, proposed from first name and mobile) and a password,
 * and the profile from the previous step is posted to patient-create. Success goes to login with
 * the username filled in.
 */
public class CustSetPassword_Activity extends AppCompatActivity {

    /**
     * Each key is copied from the extras under the same name; a missing key is sent as "".
     */
    private static final String[] PROFILE_KEYS = {"first_name", "middle_name", "last_name", "mobile", "land_phone",
            "address_line_1", "address_line_2", "country", "state", "district", "city", "pincode", "father_name",
            "mother_name", "spouce_name", "email", "occupation", "gender"};

    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    EditText username_Et, password_Et, confirm_Et;
    RelativeLayout loading_Rl;
    Bundle profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custsetpassword_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        // An empty Bundle stands in when there are no extras, so every getString below falls back
        // to its default.
        profile = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        username_Et = (EditText) findViewById(R.id.username);
        password_Et = (EditText) findViewById(R.id.password);
        confirm_Et = (EditText) findViewById(R.id.confirm_password);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        Button register = (Button) findViewById(R.id.btn_register);
        ((TextView) findViewById(R.id.custa_title)).setTypeface(Font_Bold);
        username_Et.setTypeface(Font_Regular);
        password_Et.setTypeface(Font_Regular);
        confirm_Et.setTypeface(Font_Regular);
        register.setTypeface(Font_Regular, Typeface.BOLD);

        username_Et.setText(profile.getString("username", ""));

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not, so leading or trailing spaces
                // in it count and then fail the no-space rule.
                String username = username_Et.getText().toString().trim();
                String password = password_Et.getText().toString();
                String confirm = confirm_Et.getText().toString();
                if (username.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (!username.matches("[A-Za-z0-9._-]+")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.username_valid), Toast.LENGTH_LONG).show();
                } else if (password.length() < 6 || password.contains(" ")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.password_valid), Toast.LENGTH_LONG).show();
                } else if (!password.equals(confirm)) {
                    Toast.makeText(getApplicationContext(), "Passwords do not match", Toast.LENGTH_LONG).show();
                } else if (Utils.isNetworkAvailable(CustSetPassword_Activity.this)) {
                    register(username, password);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void register(final String username, String password) {
        JSONObject returnedJObject = new JSONObject();
        try {
            JSONObject patient = new JSONObject();
            for (String key : PROFILE_KEYS) {
                patient.put(key, profile.getString(key, ""));
            }
            // username and password come from the form, while every other field comes from the
            // extras.
            patient.put("username", username);
            patient.put("password", password);
            // The date of birth is sent as three strings nested under "dob", each "" when missing.
            JSONObject dob = new JSONObject();
            dob.put("year", profile.getString("year", ""));
            dob.put("month", profile.getString("month", ""));
            dob.put("day", profile.getString("day", ""));
            patient.put("dob", dob);
            returnedJObject.put("patient", patient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The overlay stays visible until the success listener or the error listener hides it.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_PATIENT_REGISTER, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Patient Register Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            String status = response.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "Registered Successfully. Try login now!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CustSetPassword_Activity.this, Login_Activity.class);
                                intent.putExtra("username", username);
                                // NEW_TASK together with CLEAR_TASK removes the registration
                                // screens, so back from login does not return to them.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else if (status.equals("error")) {
                                // data holds one message (or a list of them) per refused field
                                JSONObject data = response.getJSONObject("data");
                                boolean shown = false;
                                // Only the first field found in this order is shown. For data
                                // {"email":["taken"],"mobile":"bad"}, the toast shows "bad"
                                // because mobile is checked before email. A list shows its first
                                // entry, or "" if it is empty.
                                for (String key : new String[]{"username", "mobile", "email", "password"}) {
                                    if (data.has(key)) {
                                        Object message = data.get(key);
                                        if (message instanceof JSONArray) {
                                            message = ((JSONArray) message).optString(0);
                                        }
                                        Toast.makeText(getApplicationContext(), String.valueOf(message), Toast.LENGTH_LONG).show();
                                        shown = true;
                                        break;
                                    }
                                }
                                // A data object with none of the four keys falls back to the
                                // generic message.
                                if (!shown) {
                                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Patient Register Error: " + error.getMessage());
                // Any transport or HTTP failure hides the overlay and shows one generic message.
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unexpected Error Occured!! Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No Authorization header is sent, unlike the token-bearing requests on the
                // profile screen.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // With zero retries, Volley sends the account-creating POST only once instead of resending
        // it after a timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets cancelPendingRequests("req_patient_register") drop this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_register");
    }
}
