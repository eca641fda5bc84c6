/*
 * Holding screen for a doctor, lab or health care provider account that is waiting for approval;
 * the role arrives as the "user_role" extra. onCreate greets the user by name from that role's
 * preferences and wires up two buttons. The status button posts the role and current user id to
 * the approval endpoint and, once the stored approval flag is true, restarts at Login_Activity.
 * The login button asks for confirmation, clears the doctor, lab, patient, hospital and token
 * sessions, unregisters the device's push token and also restarts at Login_Activity. Back must be
 * pressed twice within two seconds to leave.
 */
package in.healthapp.others;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitingApproval_Activity extends AppCompatActivity {
    Typeface Font_Regular;
    Typeface Font_Bold;

    PrefManager_Token prefM_token;
    /**
     * Set by the first back press and reset by a delayed runnable; while true, the next back press
     * exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waitingapproval_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(WaitingApproval_Activity.this);

        TextView title = (TextView)findViewById(R.id.head_tv_id);
        TextView name = (TextView)findViewById(R.id.name_tv_id);
        TextView desc = (TextView)findViewById(R.id.des_id);
        Button status_Bt = (Button)findViewById(R.id.btnstatus);
        Button login_Bt = (Button)findViewById(R.id.btnlogin);

        // The title uses the bold font, while the name and buttons use the regular font with a
        // bold style applied on top.
        title.setTypeface(Font_Bold);
        name.setTypeface(Font_Regular, Typeface.BOLD);
        desc.setTypeface(Font_Regular);
        status_Bt.setTypeface(Font_Regular, Typeface.BOLD);
        login_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        // This extra picks both the greeting here and the role string sent by checkApprovalStatus.
        // An unmatched value leaves the name view as laid out.
        final String directpage = getIntent().getStringExtra("user_role");

        if (directpage.equals("doctor_id")) {
            PrefManager_Doctor prefDoc = new PrefManager_Doctor(WaitingApproval_Activity.this);
            // The stored name is upper-cased with the device locale before the title check below.
            String namestr = prefDoc.getDoctorUserDetails().get("name").toUpperCase(Locale.getDefault());
            // namestr is already upper case, so only "DR" counts, and only as a leading title word.
            // "ANDREW" gets "Dr. " and the trailing comma; "DR SMITH" is shown as is.
            if (!namestr.matches("(Dr|DR)\\b.*")){
                name.setText("Dr. " + namestr + ",");
            }else{
                name.setText(namestr);
            }
        } else if (directpage.equals("lab_id")) {
            PrefManager_Lab prefLab = new PrefManager_Lab(WaitingApproval_Activity.this);
            String pref_labname = prefLab.getLABNAME();
            // Lab and provider greetings use the stored organisation name after "Hello" instead of
            // a title.
            name.setText("Hello " + pref_labname + ",");
        } else if (directpage.equals("health_care_provider_id")) {
            PrefManager_Hospital prefHosp = new PrefManager_Hospital(WaitingApproval_Activity.this);
            String pref_hopname = prefHosp.getHOSPNAME();
            name.setText("Hello " + pref_hopname + ",");
        }

        status_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs only with a network connection. The "patient" role never queries
                // approval, and exceptions while building the request are only logged.
                if (Utils.isNetworkAvailable(WaitingApproval_Activity.this)) {
                    try {
                        if (!directpage.equals("patient")) {
                            checkApprovalStatus(directpage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WaitingApproval_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        login_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_CustomDialog();
            }
        });
    }

    private void Show_CustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                WaitingApproval_Activity.this);

        // With setCancelable(false), neither back nor a tap outside dismisses the dialog; only
        // LOGIN or CANCEL closes it.
        builder.setMessage("Are you sure to Login with another account ?")
                .setCancelable(false)
                .setPositiveButton("LOGIN",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                PrefManager_Doctor prefm_doc = new PrefManager_Doctor(WaitingApproval_Activity.this);
                                PrefManager_Lab prefm_lab = new PrefManager_Lab(WaitingApproval_Activity.this);
                                PrefManager_Patient prefm_pat = new PrefManager_Patient(WaitingApproval_Activity.this);
                                PrefManager_Hospital prefm_hosp = new PrefManager_Hospital(WaitingApproval_Activity.this);
                                PrefManager_Token prefm_token = new PrefManager_Token(WaitingApproval_Activity.this);
                                // Read before the clear below: RemoveDevicePush sends this token.
                                Config.ACCESS_TOKEN = prefm_token.getTOKEN();
                                prefm_doc.clearSession();
                                prefm_lab.clearSession();
                                prefm_pat.clearSession();
                                prefm_hosp.clearSession();
                                prefm_token.clearSession();

                                try {
                                    // The push token is unregistered only when Firebase returns a
                                    // non-empty one. That request is queued, and the screen moves
                                    // on without waiting for its reply.
                                    String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
                                    if (FcmDeviceId != null && !FcmDeviceId.equals("")) {
                                        RemoveDevicePush(FcmDeviceId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(WaitingApproval_Activity.this, Login_Activity.class);
                                // NEW_TASK with CLEAR_TASK removes this activity and everything
                                // below it, so back from the login screen cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                WaitingApproval_Activity.this.startActivity(intent);
                                overridePendingTransition(0, 0);
                                WaitingApproval_Activity.this.finish();
                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void checkApprovalStatus(String direct_page) {
        ProgressDialog pDialog = new ProgressDialog(WaitingApproval_Activity.this);
        // The user cannot cancel this dialog; it stays until one of the two callbacks below
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.setMessage("Checking Approval Status...");
        if (pDialog != null) {
            pDialog.show();
        }

        String tag_string_req = "req_approvalstatus";
        String user_role = "";

        // Maps the extra to the server's role name; any other value sends an empty role.
        if (direct_page.equals("doctor_id")) {
            user_role = "ROLE_DOCTOR";
        } else if (direct_page.equals("lab_id")) {
            user_role = "ROLE_LABORITORY";
        }else if (direct_page.equals("health_care_provider_id")) {
            user_role = "ROLE_HEALTHCAREPROVIDER";
        }

        JSONObject returnedJObject = new JSONObject();
        try {
            // The body is {"user": {"role": ..., "cust_id": ...}}, with cust_id taken from the
            // token preferences.
            JSONObject deviceJObject = new JSONObject();
            deviceJObject.put("role", user_role);
            deviceJObject.put("cust_id", prefM_token.getCURRENTUSERID());

            returnedJObject.put("user", deviceJObject);
            Log.e("returnedJObject", "returnedJObject---" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_USER_APPPROVAL_STATUS, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("approval status", "approval Response: " + response.toString());
                try {
                    // Each element of "data" writes its "confirm" value in turn, so the last one
                    // decides. For data [{confirm:false},{confirm:true}] the stored flag ends up
                    // true. A response without "status", or one that fails to parse, leaves the
                    // previously stored flag in place.
                    if (response.has("status")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            boolean approve_status = dataArray.getJSONObject(i).getBoolean("confirm");
                            prefM_token.setApprovalStatus(approve_status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The decision reads the stored flag rather than the response, so a true saved
                // earlier still leads to login.
                if (prefM_token.getApprovalStatus()) {
                    Toast.makeText(WaitingApproval_Activity.this, getResources().getString(R.string.toast_approve), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(WaitingApproval_Activity.this, Login_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    WaitingApproval_Activity.this.startActivity(intent);
                    overridePendingTransition(0, 0);
                    WaitingApproval_Activity.this.finish();
                } else {
                    // If not approved, a long snackbar is shown on the root layout and the user
                    // stays on this screen.
                    LinearLayout fulll_l = (LinearLayout) findViewById(R.id.full_ll_id);

                    Snackbar snackbar = Snackbar
                            .make(fulll_l, getResources().getString(R.string.toast_notapprove), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes with no message to the user, and the stored flag is
                // unchanged.
                Log.d("approval error", "approval error: " + error.getMessage());
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }) {
        };
        AppController.getInstance().addToRequestQueue(objReq, tag_string_req);
    }

    private void RemoveDevicePush(String device_id) {
        String tag_string_req = "req_removepush";
        // The device id is appended to the end of the unregister base URL.
        String URL_REMOVE_PUSH = AppAPIUrl.URL_UNREGISTEER_PUSH + device_id;

        Log.d("push notificaion : ", "FCM device Id: " + device_id);
        // Config.ACCESS_TOKEN was set from the token before the session was cleared. It is static,
        // and Volley builds the headers when it sends the request, so a later write before then
        // changes the Authorization value used.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL_REMOVE_PUSH, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("aaa", "remove push Response: "
                        + response.toString());
                String push_status = "";

                // Only the "status" field is examined, and the result is just logged; no app state
                // changes.
                if (response.has("status")) {
                    try {
                        push_status = response.getString("status");
                        if (push_status.equals("success")) {
                            Log.d("Push remove Status : ", "Successfully remove from Push notification");
                        } else {
                            Log.d("Push remove Status : ", push_status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "remove push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/json; charset=utf-8");
                // Sends the bearer token of the session that was just cleared.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    @Override
    public void onBackPressed() {
        // On a second press inside the window, this activity finishes and the launcher home intent
        // is started, which puts the user on the device home screen.
        if (doubleBackToExitPressedOnce) {
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();

        // A Handler on the main looper resets the flag after 2000 ms, so two presses count only
        // when they are under two seconds apart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
