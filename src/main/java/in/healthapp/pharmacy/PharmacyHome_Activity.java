/*
 * Drives the pharmacy's home screen. onCreate fills the header from the hospital-role preferences,
 * styles the labels with two asset fonts and wires the tiles, bottom-bar tabs and profile picture
 * through openOnClick, which may require connectivity and finishes this screen once the next one
 * starts. The dropdown icon opens a corner menu whose entries rate or share the app, open help,
 * reuse the feedback tab's click or start the logout confirmation. Logout wipes every role's
 * stored session, then queues a push-unregister request authorised with the token read just
 * before. Back must be pressed twice within two seconds to reach the device home screen.
 */
package in.healthapp.pharmacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import in.healthapp.others.More_Activity;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pharmacy's home, as LabHome_Activity is the lab's: tiles for the prescriptions shared with
 * it, its patients and generating a Health App ID, the profile picture to PharmacyMyProfile, the
 * pharmacy bottom bar, the overflow menu (rate, share, help, feedback, logout) and double Back
 * to leave the app. No push opens a pharmacy screen, so push extras are ignored.
 */
public class PharmacyHome_Activity extends AppCompatActivity {

    /**
     * Log tag used by both callbacks of the push-unregister request.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Loaded once in onCreate and reused by Show_Dropdown; the menu can only be opened through the
     * icon wired in onCreate, so both fonts are set by then.
     */
    Typeface Font_Regular, Font_Bold;
    /**
     * Kept as a field so the logout handler can read the access token before the sessions are
     * cleared.
     */
    private PrefManager_Token pref_token;
    /**
     * Set by the first Back press and reset by a delayed runnable two seconds later; a second
     * press while it is set leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacyhome_activity);

        pref_token = new PrefManager_Token(getApplicationContext());
        // The header's name and provider type come from the hospital-role preference store.
        PrefManager_Hospital pref_hosp = new PrefManager_Hospital(getApplicationContext());

        // The font paths come from string resources; createFromAsset fails if the asset is
        // missing, which would stop onCreate here.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView name_tv = (TextView) findViewById(R.id.pharmacy_name_tv);
        TextView type_tv = (TextView) findViewById(R.id.pharmacy_type_tv);
        name_tv.setTypeface(Font_Bold);
        type_tv.setTypeface(Font_Regular);
        name_tv.setText(pref_hosp.getHOSPNAME());
        type_tv.setText(pref_hosp.getHOSPPROVIDERTYPE());
        ((TextView) findViewById(R.id.home_head_tv)).setTypeface(Font_Bold);
        ((TextView) findViewById(R.id.precription_txt)).setTypeface(Font_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.patients_txt)).setTypeface(Font_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.generate_txt)).setTypeface(Font_Regular, Typeface.BOLD);

        // Within this class this icon is the only way into the overflow menu, and therefore into
        // logout.
        findViewById(R.id.drop_iv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Show_Dropdown();
            }
        });

        // Tiles, profile picture and bar tabs open their screen and finish this one.
        openOnClick(R.id.precription_ll_id, PharmacyPrecription_Activity.class, true);
        openOnClick(R.id.patients_ll_id, PharmacyViewPatient_Activity.class, true);
        openOnClick(R.id.generate_ll_id, PharmacyGenerateHID_Activity.class, true);
        // The profile picture and the My Profile tab open the same screen, neither with a network
        // check.
        openOnClick(R.id.myprofile, PharmacyMyProfile.class, false);

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        ImageView home_iv = (ImageView) findViewById(R.id.home_iv_id);
        // Tinting the Home icon and label marks it as the current tab; the other tabs keep their
        // default colours.
        home_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.home_txt)).setTextColor(getResources().getColor(R.color.icon_color));

        // The dropdown's Feedback entry triggers this same listener through performClick, so both
        // paths share its network check.
        openOnClick(R.id.edit_rl_id, PharmacyEditProfile_Activity.class, true);
        openOnClick(R.id.myprofile_rl_id, PharmacyMyProfile.class, false);
        openOnClick(R.id.appo_rl_id, PharmacyFeedBack_Activity.class, true);
        // Settings opens without a network check.
        openOnClick(R.id.settings_rl_id, PharmacySetting_Activity.class, false);
    }

    /**
     * With needsNetwork false the connectivity test is skipped. Otherwise an offline device gets a
     * toast and this screen stays. After a launch, finish removes the home screen from the back
     * stack, and overridePendingTransition(0, 0) suppresses the switch animation.
     */
    private void openOnClick(int id, final Class<?> target, final boolean needsNetwork) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needsNetwork || Utils.isNetworkAvailable(PharmacyHome_Activity.this)) {
                    startActivity(new Intent(getApplicationContext(), target));
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The overflow menu, pinned to the top-right corner. */
    private void Show_Dropdown() {
        // A plain Dialog with no title and a transparent window background, so the layout's own
        // shape shows, placed top-right.
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_lab_dropdown);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        // Wrap-content sizing keeps the window only as large as its entries rather than the
        // default dialog width.
        alertDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        // The entries are looked up in the dialog's content, not in the activity's layout.
        TextView rate_tv_id = (TextView) alertDialog.findViewById(R.id.rate_tv_id);
        TextView share_tv_id = (TextView) alertDialog.findViewById(R.id.share_tv_id);
        TextView help_tv_id = (TextView) alertDialog.findViewById(R.id.help_tv_id);
        TextView feed_tv_id = (TextView) alertDialog.findViewById(R.id.feed_tv_id);
        TextView log_tv_id = (TextView) alertDialog.findViewById(R.id.log_tv_id);
        rate_tv_id.setTypeface(Font_Regular);
        share_tv_id.setTypeface(Font_Regular);
        help_tv_id.setTypeface(Font_Regular);
        feed_tv_id.setTypeface(Font_Regular);
        log_tv_id.setTypeface(Font_Regular);

        rate_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The market scheme targets an installed store app. If nothing handles it,
                // ActivityNotFoundException falls back to the web address.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store page once the user leaves it. NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        share_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                try {
                    // A text/plain send through a chooser lets the user pick any sharing app.
                    // Failures are only printed because the menu is already gone.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    i.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
                            + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    startActivity(Intent.createChooser(i, "Choose one option"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        help_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (Utils.isNetworkAvailable(PharmacyHome_Activity.this)) {
                    // The shared More_Activity screen is told what to show through its "type" and
                    // "title" extras. Unlike the tiles, this screen is not finished, so Back
                    // returns here.
                    Intent i = new Intent(getApplicationContext(), More_Activity.class);
                    i.putExtra("type", "help");
                    i.putExtra("title", "HELP");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(PharmacyHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });
        feed_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Reuses the Feedback tab's listener, so its network check, launch and finish
                // apply unchanged.
                findViewById(R.id.appo_rl_id).performClick();
            }
        });
        log_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The menu is dismissed first so only the confirmation stays visible.
                Show_CustomDialog();
            }
        });
    }

    /** Logout as on the lab home: every role's session, the push token and notifications. */
    private void Show_CustomDialog() {
        // Not cancelable: outside touches and Back leave it open, so only one of the two buttons
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to Logout ?")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The token is read before the sessions are cleared: remove-device needs it.
                        Config.ACCESS_TOKEN = pref_token.getTOKEN();
                        // All five stores are cleared whatever role was signed in, so no leftover
                        // session can reopen another role's home.
                        new PrefManager_Doctor(PharmacyHome_Activity.this).clearSession();
                        new PrefManager_Lab(PharmacyHome_Activity.this).clearSession();
                        new PrefManager_Patient(PharmacyHome_Activity.this).clearSession();
                        new PrefManager_Hospital(PharmacyHome_Activity.this).clearSession();
                        new PrefManager_Token(PharmacyHome_Activity.this).clearSession();
                        try {
                            // The push token can be null before Firebase has issued one; null or
                            // empty skips the server call. Any exception is caught so that logout
                            // still reaches the login screen.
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
                        Intent intent = new Intent(PharmacyHome_Activity.this, Login_Activity.class);
                        // CLEAR_TASK with NEW_TASK empties the task, so login is the only screen
                        // and Back cannot return to the home screen.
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

    private void RemoveDevicePush(final String device_id) {
        // Copied into a final local when the method is called, so the header carries this token
        // even if Config.ACCESS_TOKEN changes before Volley builds the headers.
        final String token = Config.ACCESS_TOKEN;
        // A GET with the device id appended to the path and no body. Logout does not wait for it.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_UNREGISTEER_PUSH + device_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is only logged; nothing in the app depends on it.
                        MyLog.d(TAG, "remove push Response: " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged and not retried; the user is already on the login
                // screen.
                Log.e(TAG, "remove push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Queued on the app-wide queue under the "req_removepush" tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_removepush");
    }

    @Override
    public void onBackPressed() {
        // Second press inside the window: this screen finishes and the launcher's home screen is
        // started in a new task.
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
        // The Handler is created on the main thread, so the reset runs there. Example: presses at
        // 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms just show the toast again and restart
        // the window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
