/*
 * Shows the signed-in pharmacy's name and provider type and wires the bottom tabs and profile rows
 * to the other pharmacy screens. Every row except home and logout goes through openOnClick, which
 * opens its screen only when the network is up and then finishes this one, so the profile never
 * stays on the back stack. Both the hardware back key and the back row end up clicking the home
 * tab. Logout needs confirming. It then copies the stored access token into Config, clears the
 * session stores of all five roles, and asks the server to drop this device's Firebase push token
 * using the copied token. Finally it cancels notifications and restarts at login in a new task.
 */
package in.healthapp.pharmacy;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import in.healthapp.helper.MyLog;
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

import org.json.JSONObject;

/**
 * The pharmacy's profile hub, as LabMyProfile is the lab's: its name and provider type, and rows
 * to change the password, edit or view the profile and log out. Back goes to the home.
 */
public class PharmacyMyProfile extends AppCompatActivity {

    /**
     * Loaded once per creation from asset paths named in string resources; the bold face is used
     * only for the pharmacy name.
     */
    Typeface Font_Regular, Font_Bold;
    RelativeLayout home_rl;
    private TextView name_tv_id, location_tv_id;
    /**
     * Store the pharmacy's name and provider type are read from, in onResume.
     */
    private PrefManager_Hospital pref_hosp;
    private PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacy_profile_activity);
        // Source of the access token that logout copies into Config before any session is cleared.
        prefM_token = new PrefManager_Token(getApplicationContext());
        pref_hosp = new PrefManager_Hospital(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        // Tinting the profile tab's icon and label with icon_color marks profile as the current
        // tab.
        ImageView profile_iv = (ImageView) findViewById(R.id.profile_iv_id);
        profile_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.profile_txt)).setTextColor(getResources().getColor(R.color.icon_color));

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through onBackPressed so the back row and the hardware back key behave the
                // same.
                onBackPressed();
            }
        });

        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the rows wired by openOnClick, home opens without a network check; finish
                // drops this screen, and the zero transition turns off the animation.
                startActivity(new Intent(getApplicationContext(), PharmacyHome_Activity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Each of these rows checks the network before leaving, and each finishes this screen when
        // it opens its target.
        openOnClick(R.id.edit_rl_id, PharmacyEditProfile_Activity.class, null);
        openOnClick(R.id.appo_rl_id, PharmacyFeedBack_Activity.class, null);
        openOnClick(R.id.settings_rl_id, PharmacySetting_Activity.class, null);
        openOnClick(R.id.change_rl_id, PharmacyUpdatePasswordActivity.class, null);
        // Opens the same edit screen as edit_rl_id but with is_viewprofile set to true.
        openOnClick(R.id.change_ed_id, PharmacyEditProfile_Activity.class, "is_viewprofile");
        openOnClick(R.id.view_rl_id, PharmacyViewProfileDetails.class, null);

        name_tv_id = (TextView) findViewById(R.id.name_tv_id);
        location_tv_id = (TextView) findViewById(R.id.location_tv_id);
        name_tv_id.setTypeface(Font_Bold);
        location_tv_id.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.change_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.change_edtv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.view_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.logout_tv_id)).setTypeface(Font_Regular);

        // Nothing is cleared on tap; the confirmation dialog decides.
        findViewById(R.id.logout_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_CustomDialog();
            }
        });
    }

    /** A row or tab that opens a screen needing the network; flag, if given, is put as true. */
    private void openOnClick(int id, final Class<?> target, final String flag) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline: a toast and the user stays here. Online: the target opens and this
                // activity finishes.
                if (Utils.isNetworkAvailable(PharmacyMyProfile.this)) {
                    Intent i = new Intent(getApplicationContext(), target);
                    // A null flag opens the target with no extras.
                    if (flag != null)
                        i.putExtra(flag, true);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyMyProfile.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void Show_CustomDialog() {
        // Not cancelable, so the back key or an outside tap can't close it; the user must pick
        // LOGOUT or CANCEL.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to Logout ?")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The token is read before the sessions are cleared: remove-device needs it.
                        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
                        // All five role stores are cleared whichever role was signed in, so no
                        // session of any kind survives logout.
                        new PrefManager_Doctor(PharmacyMyProfile.this).clearSession();
                        new PrefManager_Lab(PharmacyMyProfile.this).clearSession();
                        new PrefManager_Patient(PharmacyMyProfile.this).clearSession();
                        new PrefManager_Hospital(PharmacyMyProfile.this).clearSession();
                        new PrefManager_Token(PharmacyMyProfile.this).clearSession();
                        try {
                            // A null or empty Firebase token skips the server call. Any exception
                            // here or in the notification step is caught and printed, so logout
                            // always goes on to the login screen.
                            String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
                            if (FcmDeviceId != null && !FcmDeviceId.equals(""))
                                RemoveDevicePush(FcmDeviceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(PharmacyMyProfile.this, Login_Activity.class);
                        // CLEAR_TASK with NEW_TASK leaves login as the only activity in the task,
                        // so back can't return to a signed-out screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void RemoveDevicePush(String device_id) {
        // Captured at call time, so the header keeps the pre-logout token even though the token
        // store has just been cleared.
        final String token = Config.ACCESS_TOKEN;
        // GET with the device id appended to the URL and no body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_UNREGISTEER_PUSH + device_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is only logged; logout has already moved on, since the request
                        // is queued asynchronously.
                        MyLog.d("PharmacyMyProfile", "remove push Response: " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PharmacyMyProfile", "remove push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Bearer header built from the captured token; it becomes "Bearer null" if Config
                // held null.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Queued on the app-wide queue under this tag, so it can finish after this activity is
        // gone.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_removepush");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume and upper-cased with the device locale, e.g. "City Pharma" becomes
        // "CITY PHARMA".
        name_tv_id.setText(pref_hosp.getHOSPNAME().toUpperCase(Locale.getDefault()));
        location_tv_id.setText(pref_hosp.getHOSPPROVIDERTYPE().toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the pharmacy home through the home tab's click handler, never to the
        // previous activity.
        home_rl.performClick();
    }
}
