/*
 * Serves as the lab user's home screen. onCreate inflates the layout, loads two asset fonts,
 * redirects a notification tap straight to the home-visit screen, and wires each tile and
 * bottom-bar item to start another screen. Most navigation clicks first check connectivity, then
 * start the target and finish this activity, so the target is left alone on the back stack. The
 * dropdown icon opens a small top-right dialog; its logout entry leads to a confirmation dialog.
 * Confirming unregisters the push token through RemoveDevicePush, clears the stored sessions and
 * returns to login in a fresh task. Back must be pressed twice within two seconds to leave the
 * app.
 */
package in.healthapp.lab;

import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import in.healthapp.helper.CircularImageView;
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

public class LabHome_Activity extends Activity {

    /**
     * Runtime simple class name, used as the MyLog tag when the push-removal response is logged.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Loaded once in onCreate and reused by Show_Dropdown for the dialog labels, so Show_Dropdown
     * relies on onCreate having already set them.
     */
    Typeface Font_Regular, Font_Bold;
    /**
     * Read by RemoveDevicePush to obtain the bearer token for the unregister request.
     */
    private PrefManager_Token pref_token;
    private PrefManager_Lab pref_lab;

    /**
     * Set by the first back press and reset two seconds later by a delayed handler; a second press
     * while it is still true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, otherwise each lookup returns null
        // and the setTypeface and listener calls throw.
        setContentView(R.layout.labhome_new_activity);

        pref_token = new PrefManager_Token(getApplicationContext());
        pref_lab = new PrefManager_Lab(getApplicationContext());

        // The asset paths come from string resources; createFromAsset throws if the file named
        // there is not in the assets folder.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // Intent from Notification
        Bundle bundle = getIntent().getExtras();
        // Extras are present only when the starting intent carries them, as from a notification
        // tap; a plain launch skips this block.
        if (bundle != null) {
            // The empty-string defaults let the equals checks below run without null checks when a
            // key is absent.
            String push_status = bundle.getString("push_status", "");
            String push_message = bundle.getString("push_message", "");

            if (!push_status.equals("")) {
                // Only the lab_homevisit status triggers a redirect; any other non-empty status
                // falls through, and the home screen is shown normally.
                if (push_status.equals("lab_homevisit")) {
                    // Without a connection the redirect is dropped, and the user stays on this
                    // screen with a toast.
                    if (Utils.isNetworkAvailable(this)) {
                        // The push message is forwarded unchanged to the home-visit screen.
                        // finish() does not return from onCreate, so the view setup below still
                        // runs on this finishing instance.
                        Intent i = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                        i.putExtra("push_message", push_message);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                    } else
                        Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        final CircularImageView myprofile = findViewById(R.id.myprofile);
        final LinearLayout uploadreports = findViewById(R.id.upload_reports_ll_id);
        final LinearLayout homevisit = findViewById(R.id.homevisit);
        final LinearLayout generatehealthappid = findViewById(R.id.generatehealthappid);

        final TextView gen_txt = findViewById(R.id.gen_text);
        // Passing Typeface.BOLD with the regular face applies a bold style to the regular font for
        // the three tile captions.
        gen_txt.setTypeface(Font_Regular, Typeface.BOLD);
        final TextView home_txt = findViewById(R.id.home_text);
        home_txt.setTypeface(Font_Regular, Typeface.BOLD);
        final TextView up_txt = findViewById(R.id.upload_txt);
        up_txt.setTypeface(Font_Regular, Typeface.BOLD);

        final ImageView up_iv = findViewById(R.id.up_iv);
        // SRC_ATOP paints icon_color over only the icon's opaque pixels and keeps its
        // transparency, so all three tile icons share one tint.
        up_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);

        final ImageView gen_iv = findViewById(R.id.gen_iv);
        gen_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        final ImageView home_iv = findViewById(R.id.home_iv);
        home_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);

        final ImageView dropdown_iv = findViewById(R.id.drop_iv_id);

        // The dropdown arrow opens the overflow dialog built in Show_Dropdown.
        dropdown_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Show_Dropdown();
            }
        });

        // Each network-dependent tile follows one pattern: check connectivity, start the target,
        // finish this activity so that back from the target does not return here, and suppress the
        // transition animation. When offline, only a toast is shown.
        generatehealthappid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        homevisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        // The profile icon opens its screen without a connectivity check, unlike the tiles.
        myprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        uploadreports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), LabUploadReportActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        // Tints the Home icon of the bottom bar, marking this screen as the active item.
        final ImageView home_iv_id = findViewById(R.id.home_iv_id);
        home_iv_id.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);

        // home_tv and home_txt_id resolve to the same view (R.id.home_txt). The colour set here
        // stays, and the later call only changes that view's typeface.
        TextView home_tv = findViewById(R.id.home_txt);
        home_tv.setTextColor(getResources().getColor(R.color.icon_color));

        final TextView home_txt_id = findViewById(R.id.home_txt);
        home_txt_id.setTypeface(Font_Regular);
        final TextView prof_txt_id = findViewById(R.id.prof_txt);
        prof_txt_id.setTypeface(Font_Regular);
        final TextView search_txt_id = findViewById(R.id.search_txt);
        search_txt_id.setTypeface(Font_Regular);
        final TextView app_txt_id = findViewById(R.id.app_txt);
        app_txt_id.setTypeface(Font_Regular);
        final TextView sett_txt_id = findViewById(R.id.sett_txt);
        sett_txt_id.setTypeface(Font_Regular);

        // Bottom-bar items reuse the tile pattern to open edit profile, the report list and doctor
        // notes, each after a connectivity check.
        final RelativeLayout editprofile_rl = findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent in1 = new Intent(LabHome_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        final RelativeLayout viewreport_rl = findViewById(R.id.view_rl_id);
        viewreport_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent in1 = new Intent(LabHome_Activity.this, ListMyLabReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        final RelativeLayout feedback_rl = findViewById(R.id.pendinghv_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();

            }
        });

        // Settings, like profile, opens without a connectivity check and also finishes this
        // activity.
        final RelativeLayout settings_rl = findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LabHome_Activity.this, LabSettings_Activity.class);
                startActivity(in);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Builds a new untitled dialog on every call and anchors it to the top-right corner. Its
     * window background is transparent, so only the layout's own shape shows. It then binds the
     * five entries, and every entry dismisses the dialog before acting, so the dropdown never
     * stays open behind the next screen or the logout prompt.
     */
    private void Show_Dropdown() {

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_lab_dropdown);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

        // WRAP_CONTENT on both axes keeps the window only as large as the menu, instead of the
        // default dialog width.
        alertDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        // The views are looked up after show(); the content view was set earlier, so these lookups
        // resolve against the dialog's own layout.
        TextView rate_tv_id = alertDialog.findViewById(R.id.rate_tv_id);
        TextView share_tv_id = alertDialog.findViewById(R.id.share_tv_id);
        TextView help_tv_id = alertDialog.findViewById(R.id.help_tv_id);
        TextView feed_tv_id = alertDialog.findViewById(R.id.feed_tv_id);
        TextView log_tv_id = alertDialog.findViewById(R.id.log_tv_id);

        rate_tv_id.setTypeface(Font_Regular);
        share_tv_id.setTypeface(Font_Regular);
        help_tv_id.setTypeface(Font_Regular);
        feed_tv_id.setTypeface(Font_Regular);
        log_tv_id.setTypeface(Font_Regular);

        rate_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // The market: scheme targets an installed store app. The package name is read from
                // the running app, so the link follows whatever application id is built.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // If no installed app handles market: URIs, the ActivityNotFoundException falls
                // back to the web store page for the same package.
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
                if (alertDialog != null)
                    alertDialog.dismiss();

                try {
                    // Shares plain text through a chooser: a fixed lead-in followed by the web
                    // store link for this package. Any exception from starting the chooser is
                    // caught, so the click cannot crash the screen.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Choose one option"));
                } catch (Exception e) {
                    e.toString();
                }

            }
        });

        help_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Help is the only dropdown entry that starts its target without finishing this
                // activity, so back from that screen returns here. The type and title extras are
                // the only data passed to More_Activity.
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), More_Activity.class);
                    i.putExtra("type", "help");
                    i.putExtra("title", "HELP");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            }
        });

        feed_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Feedback uses the tile pattern and finishes this activity on success.
                if (Utils.isNetworkAvailable(LabHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), LabFeedback_Activity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        log_tv_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Logout does not act on the tap itself; it only opens the confirmation dialog.
                Show_CustomDialog();
            }
        });

    }

    /**
     * Builds a non-cancelable confirmation, so back and outside taps cannot close it; the user
     * must choose LOGOUT or CANCEL.
     */
    private void Show_CustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to Logout ?")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Unregistering the push token is best effort, and comes before the sessions
                        // are cleared: RemoveDevicePush reads the stored access token. Any exception is caught so
                        // the user still reaches the login screen. An empty or null token skips
                        // the server call.
                        try {
                            // Remove FCM device ID on Logout
                            String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
                            if (FcmDeviceId != null && !FcmDeviceId.equals("")) {
                                RemoveDevicePush(FcmDeviceId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The doctor, lab, patient, hospital and token session stores are each
                        // cleared, not only the lab one, so none of these five holds stored data
                        // after logout.
                        PrefManager_Doctor prefm_doc = new PrefManager_Doctor(LabHome_Activity.this);
                        PrefManager_Lab prefm_lab = new PrefManager_Lab(LabHome_Activity.this);
                        PrefManager_Patient prefm_pat = new PrefManager_Patient(LabHome_Activity.this);
                        PrefManager_Hospital prefm_hosp = new PrefManager_Hospital(LabHome_Activity.this);
                        PrefManager_Token prefm_token = new PrefManager_Token(LabHome_Activity.this);
                        prefm_doc.clearSession();
                        prefm_lab.clearSession();
                        prefm_pat.clearSession();
                        prefm_hosp.clearSession();
                        prefm_token.clearSession();


                        try {
                            // Remove Notification on Logout
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Removes every notification this app has posted, so none can be
                            // tapped once the session is gone. A failure here is caught, and
                            // logout continues to the login screen.
                            notificationManager.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Intent intent = new Intent(LabHome_Activity.this, Login_Activity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity already in the task, so
                        // back from the login screen cannot reach any lab screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //----------------------Remove PUSH -----------------
    private void RemoveDevicePush(final String device_id) {

        // Sends an authenticated GET to the unregister endpoint with the FCM token appended to the
        // URL path. The request is queued under this tag and runs asynchronously, so the logout
        // flow continues and clears sessions without waiting for a reply. Both outcomes are only
        // logged.
        String tag_string_req = "req_removepush";

        // The device id is concatenated as is. For a token abc, the request goes to
        // URL_UNREGISTEER_PUSH followed directly by abc.
        String URL_REMOVE_PUSH = AppAPIUrl.URL_UNREGISTEER_PUSH + device_id;

        Log.d("push notificaion : ", "FCM device Id: " + device_id);

        // Copies the stored token into the static Config.ACCESS_TOKEN. getHeaders reads that field
        // when Volley builds the request on its network thread, not at this line.
        Config.ACCESS_TOKEN = pref_token.getTOKEN();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL_REMOVE_PUSH, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "remove push Response: " + response.toString());

                        // A reply without a status key is only logged by the line above. A status
                        // other than success is logged verbatim.
                        if (response.has("status")) {
                            try {
                                String push_status = response.getString("status");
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
                // Network and HTTP errors are logged and otherwise ignored, so a failed unregister
                // never blocks or reverses the logout.
                Log.e("", "remove push Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The GET carries a null body, so this Authorization header is the only credential
                // sent with the request.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    //------------------- Resume---
    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the screen keeps the state set up in onCreate.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag and shows the toast, and a second press at 1.5 s
        // exits. If the second press comes at 2.5 s, the handler has already reset the flag, so
        // that press only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            // Exiting finishes this activity and brings up the launcher home screen, instead of
            // returning to any earlier screen.
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;

        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();

        // The Handler is created on the UI thread, so the reset runs there after the 2000 ms
        // window; that delay sets how long the second press has to arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }
}
