/*
 * Validates a mobile number or email plus one ticked account type, then posts them to the
 * duplicate-profile endpoint. When more than one account matches, their names and ids fill
 * userpassList and a dialog lists them; the tapped one's id lands in selectedId. The
 * forgot-username request then sends role, mobile, email and selectedId. On success it opens login
 * in a new task with the username as an extra. The checkbox listener sets role and the chooser
 * sets selectedId, so the flow runs: tick, submit, choose if asked, then the second request.
 */
package in.healthapp.register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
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
import in.healthapp.others.ForgetUserPass;
import in.healthapp.others.other_adapter.ForgetUserPass_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds a forgotten username from the registered mobile number or email and the account type,
 * the same way ForgetPassowordActivity starts: several accounts sharing the number or email are
 * offered in the duplicate-profile chooser. The username found is shown and filled in on login.
 */
public class ForgetUserNameActivity extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, used by both MyLog and Log calls.
     */
    private static final String TAG = ForgetUserNameActivity.class.getSimpleName();
    Typeface Font_Regular, Font_Bold;
    private EditText inputMobile, email;
    private CheckBox cbCustomer, cbDoctor, cbLab, cbProvider;
    /**
     * Loading overlay shown while a request is in flight; both listeners of each request hide it
     * first.
     */
    RelativeLayout loading_Rl;
    /** The server role of the ticked account type, "" while none is ticked. */
    String role = "";
    /**
     * Id of the account picked in the chooser. It is reset to "" on each successful lookup, so a
     * single match sends an empty id.
     */
    String selectedId = "";
    /**
     * Rows for the chooser, cleared and refilled on each successful lookup; the chooser's adapter
     * is given this same list.
     */
    private ArrayList<ForgetUserPass> userpassList = new ArrayList<>();
    // Same check as ForgetPassowordActivity.
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the password screen, so only the heading text is swapped
        // below.
        setContentView(R.layout.forget_password_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        inputMobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        cbCustomer = (CheckBox) findViewById(R.id.fp_cb_customer);
        cbDoctor = (CheckBox) findViewById(R.id.fp_cb_doctor);
        cbLab = (CheckBox) findViewById(R.id.fp_cb_lab);
        cbProvider = (CheckBox) findViewById(R.id.fp_cb_provider);
        TextView fp_heading = (TextView) findViewById(R.id.fp_headtext_id);
        TextView fp_heading1 = (TextView) findViewById(R.id.fp_headtext1_id);
        fp_heading.setText(R.string.core_forgot_username_title);

        inputMobile.setTypeface(Font_Regular);
        email.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular);
        cbCustomer.setTypeface(Font_Regular);
        cbDoctor.setTypeface(Font_Regular);
        cbLab.setTypeface(Font_Regular);
        cbProvider.setTypeface(Font_Regular);
        fp_heading.setTypeface(Font_Bold);
        fp_heading1.setTypeface(Font_Bold);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One account type at a time: ticking one unticks the others.
        CompoundButton.OnCheckedChangeListener roleListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (CheckBox cb : new CheckBox[]{cbCustomer, cbDoctor, cbLab, cbProvider}) {
                        // setChecked(false) on a box that was ticked fires this listener with
                        // isChecked false, which sets role to "".
                        if (cb != buttonView) cb.setChecked(false);
                    }
                    // Assigned after the loop so the "" set while unticking the others can't
                    // overwrite it. Example: with Doctor ticked, ticking Lab unticks Doctor (role
                    // becomes "") and then sets ROLE_LABORITORY.
                    role = buttonView == cbCustomer ? "ROLE_PATIENT" : buttonView == cbDoctor ? "ROLE_DOCTOR"
                            : buttonView == cbLab ? "ROLE_LABORITORY" : "ROLE_HEALTHCAREPROVIDER";
                } else {
                    // Unticking the ticked box leaves none ticked, and submit then refuses with
                    // the account-type toast.
                    role = "";
                }
            }
        };
        cbCustomer.setOnCheckedChangeListener(roleListener);
        cbDoctor.setOnCheckedChangeListener(roleListener);
        cbLab.setOnCheckedChangeListener(roleListener);
        cbProvider.setOnCheckedChangeListener(roleListener);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so stray spaces don't count toward the ten-character length
                // check.
                String mobile = inputMobile.getText().toString().trim();
                String emailtxt = email.getText().toString().trim();

                // Same checks and messages as ForgetPassowordActivity; a mobile number wins over
                // an email when both are given.
                if (mobile.length() == 0 && emailtxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide all necessary credentials", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() != 10 && mobile.length() > 0) {
                    // Any non-empty length other than 10 lands here, e.g. "12345"; this code
                    // checks only the length, not that the characters are digits.
                    Toast.makeText(getApplicationContext(), "Please provide proper phone number", Toast.LENGTH_SHORT).show();
                } else if (!emailtxt.matches(emailPattern) && emailtxt.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Valid Email", Toast.LENGTH_SHORT).show();
                } else if (role.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select your Account type", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() == 10) {
                    // Example: "9876543210" plus a valid email sends only the mobile, with email
                    // as "".
                    CheckMulti(role, mobile, "");
                } else {
                    CheckMulti(role, "", emailtxt);
                }
            }
        });
    }

    /** list-duplicate-profiles: more than one account → the chooser, else straight on. */
    private void CheckMulti(final String role1, final String mob, final String mail) {
        // Body is {"profile":{"role","mobile_number","email_address"}} with the unused channel
        // sent as "". A failed put is only printed, and the request still goes out with whatever
        // was built.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("role", role1);
            deviceJObject.put("mobile_number", mob);
            deviceJObject.put("email_address", mail);
            returnedJObject.put("profile", deviceJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_DUPLICATE_PROFILE, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Check Multi Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    // A reply without status or data throws here. The catch only prints it, so the
                    // user sees no message, though the overlay is already hidden.
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        userpassList.clear();
                        selectedId = "";
                        JSONArray maiArray = response.getJSONArray("data");
                        // Example: two entries in data open the chooser; one or zero go straight
                        // to ForgetUsername with selectedId "".
                        if (maiArray.length() > 1) {
                            for (int i = 0; i < maiArray.length(); i++) {
                                JSONObject Obj = maiArray.getJSONObject(i);
                                ForgetUserPass userpasslist = new ForgetUserPass();
                                userpasslist.setName(Obj.getString("name"));
                                userpasslist.setId(Obj.getString("id"));
                                userpassList.add(userpasslist);
                            }
                            Show_Chooser(role1, mob, mail);
                        } else {
                            ForgetUsername(role1, mob, mail);
                        }
                    } else if (status.equals("error")) {
                        // On "error" the server's data text is the toast; any other status gets
                        // the generic message.
                        Toast.makeText(getApplicationContext(), "" + response.getString("data"), Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, "Check Multi Error: " + error.getMessage());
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
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier;
        // ForgetUsername sets the same policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tag under which the app's request queue files this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_check_mobile_email");
    }

    private void Show_Chooser(final String role1, final String mob, final String mail) {
        final Dialog dialog = new Dialog(ForgetUserNameActivity.this);
        // Back key and outside taps can't close it, so it ends only through the back row or by
        // picking an account.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(R.layout.forgetuserpass_dialog, null);
        final ListView lv = (ListView) view.findViewById(R.id.custom_list);
        TextView txtheading = (TextView) view.findViewById(R.id.txtheading);
        RelativeLayout back_Rll = (RelativeLayout) view.findViewById(R.id.back_rl_id);
        txtheading.setText(getResources().getString(R.string.forgetpass_heading));
        txtheading.setTypeface(Font_Regular);
        lv.setAdapter(new ForgetUserPass_Adapter(ForgetUserNameActivity.this, userpassList));

        back_Rll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a pick sends nothing; selectedId stays "" and the user can
                // submit again.
                dialog.dismiss();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id of the tapped row's account, sent as "id" in the username request so it names
                // one of the duplicates.
                selectedId = ((ForgetUserPass) lv.getItemAtPosition(position)).getId();
                dialog.dismiss();
                ForgetUsername(role1, mob, mail);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /** forgot-username: {"user":{"mobile","username":email,"role","id"}} → data = the username. */
    private void ForgetUsername(String role1, String mob, String mail) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            // Both channels are sent, one of them "" as chosen on submit; the email travels under
            // the key "username".
            deviceJObject.put("mobile", mob);
            deviceJObject.put("username", mail);
            deviceJObject.put("role", role1);
            deviceJObject.put("id", selectedId);
            returnedJObject.put("user", deviceJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_FORGET_USERNAME, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Forget Username Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    // Read before the status check, so a reply without data throws and is only
                    // printed, even when status is success.
                    String data = response.getString("data");
                    if (status.equals("success")) {
                        Toast.makeText(getApplicationContext(), "Your username is " + data, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ForgetUserNameActivity.this, Login_Activity.class);
                        // The found username goes to login as the "username" extra; the flags make
                        // login the only activity in the task.
                        intent.putExtra("username", data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else if (status.equals("error")) {
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, "Forget Username Error: " + error.getMessage());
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
        // Same zero-timeout policy as the duplicate-profile request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_forgot_username");
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh login task rather than returning to whatever lay below this
        // screen.
        Intent intent = new Intent(ForgetUserNameActivity.this, Login_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
