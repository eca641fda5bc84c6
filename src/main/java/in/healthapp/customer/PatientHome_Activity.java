/*
 * Builds the signed-in patient's home screen and routes its taps. onCreate loads the fonts and the
 * image loader, passes any notification extras to routePush, then wires the tiles and bottom bar
 * through tile, which funnels into open. routePush and open both check the network, start the next
 * screen and finish this one without animation, so home does not stay on the back stack; rate,
 * share and help leave it in place. onResume refills the name, ID and picture from the patient
 * preferences each time the screen returns. The static Show_LogoutDialog and RemoveDevicePush work
 * only on the activity passed in, clearing every stored session before unregistering the device
 * with a token read beforehand.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.others.More_Activity;
import in.healthapp.register.Login_Activity;

/**
 * Home screen of a signed-in patient: the patient's picture, name and Health App ID (tap for the
 * profile hub), the search field, one tile per patient screen, the bottom bar and the overflow
 * dropdown (rate, share, help, feedback, logout). Started from a notification, it routes the push
 * to the screen that shows it, for the family member the push names. Every onward screen is
 * opened for the patient's own account (empty "health_app_id" and "name").
 */
public class PatientHome_Activity extends AppCompatActivity {
    Typeface Font_Regular, Font_Bold;
    /**
     * Patient session store; onResume reads the displayed name, Health App ID and picture file
     * name from it.
     */
    private PrefManager_Patient prefM_patient;
    ImageLoader loader;
    /**
     * Display settings for every profile-picture load: the default drawable shows while loading,
     * on failure and for an empty URI, images are cached on disk, and RGB_565 decoding uses two
     * bytes per pixel instead of four.
     */
    DisplayImageOptions options;
    CircularImageView gomyprofile;
    TextView name_Tv, haid_Tv;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is true leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_home_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_patient = new PrefManager_Patient(getApplicationContext());
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pro_new)
                .showImageOnFail(R.drawable.pro_new)
                .showStubImage(R.drawable.pro_new)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The loader singleton must be initialised before onResume calls displayImage, so this
        // runs before any view is filled.
        loader.init(ImageLoaderConfiguration.createDefault(this));

        // Extras are present when a notification started this screen. Each read defaults to an
        // empty string, so routePush can call equals on every value without a null check; an empty
        // or unknown status leaves home on screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // routePush may start another screen and call finish(), but finish() does not return
            // from onCreate, so the view setup below still runs on the closing activity.
            routePush(bundle.getString("push_status", ""), bundle.getString("push_message", ""),
                    bundle.getString("push_member_id", ""), bundle.getString("push_member_name", ""));
        }

        gomyprofile = (CircularImageView) findViewById(R.id.gomyprofile);
        name_Tv = (TextView) findViewById(R.id.name_tv_id);
        haid_Tv = (TextView) findViewById(R.id.health_app_id);
        name_Tv.setTypeface(Font_Bold);
        haid_Tv.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.custa_title)).setTypeface(Font_Bold);
        TextView search_Tv = (TextView) findViewById(R.id.searchtxt_Et);
        search_Tv.setTypeface(Font_Regular);

        int[] icons = {R.id.rep_id, R.id.ana_id, R.id.doc_id, R.id.req_id, R.id.fam_iv, R.id.custa_pkg_iv, R.id.custa_fb_iv, R.id.custa_set_iv};
        // SRC_ATOP keeps each icon's shape and replaces its colour with the app's icon colour.
        for (int icon : icons) {
            ((ImageView) findViewById(icon)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        }
        int[] labels = {R.id.rep_txt, R.id.prof_txt, R.id.myDoctor_txt, R.id.hv_txt, R.id.fam_txt, R.id.custa_pkg_txt, R.id.custa_fb_txt, R.id.custa_set_txt};
        for (int label : labels) {
            ((TextView) findViewById(label)).setTypeface(Font_Regular, Typeface.BOLD);
        }

        // The picture and the patient-info block share one listener; the profile hub is opened
        // without the own-account extras, unlike the tiles.
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(CustMyProfile_Activity.class, false);
            }
        };
        gomyprofile.setOnClickListener(profile);
        findViewById(R.id.custa_patientinfo).setOnClickListener(profile);

        // Each tile goes through open(..., true), so each also receives an empty prevoiuspage
        // extra and home is finished.
        tile(R.id.searchtxt_Et, PatientHomeSearch_Activity.class);
        tile(R.id.labreport_cv, PatientUploadReportActivity.class);
        tile(R.id.analytics_cv, PatientAnalytics_Activity.class);
        tile(R.id.doctors_cv, PatientMyCareTeamActivity.class);
        tile(R.id.home_visit_cv, PatientHomeVisit_Activity.class);
        tile(R.id.family_cv_id, PatientMyFamily_Activity.class);
        tile(R.id.health_package_cv, PatientHealthPackageActivity.class);
        tile(R.id.feedback_cv_id, PatientFeedBack_Activity.class);
        tile(R.id.settings_cv_id, PatientSettings_Activity.class);

        // bottom bar, Home highlighted
        ((ImageView) findViewById(R.id.home_iv_home)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTextColor(getResources().getColor(R.color.icon_color));
        // Only the Home tab is coloured as the current tab; the other four labels just get the
        // regular font.
        int[] tabTexts = {R.id.home_txt, R.id.bookings_txt, R.id.request_txt, R.id.analytics_txt, R.id.sett_txt};
        for (int t : tabTexts) {
            ((TextView) findViewById(t)).setTypeface(Font_Regular);
        }
        // Home's own tab gets no listener here. The four other tabs reuse tile, so the
        // home_rl_settings tab opens PatientLabRequest_Activity, and the requests tab opens the
        // same home-visit screen as its tile.
        tile(R.id.home_rl_mybookings, PatientMyBookingActivity.class);
        tile(R.id.home_rl_myrequests, PatientHomeVisit_Activity.class);
        tile(R.id.home_rl_analytics, PatientAnalytics_Activity.class);
        tile(R.id.home_rl_settings, PatientLabRequest_Activity.class);

        findViewById(R.id.drop_iv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_Dropdown();
            }
        });
    }

    /** A push names the screen that shows it; a family member's push opens it for that member. */
    private void routePush(String push_status, String push_message, String member_id, String member_name) {
        // target stays null for any status not listed below, and the method then returns without
        // effect; forMember decides whether the member's id and name travel with the push.
        Class<?> target = null;
        boolean forMember = true;
        // Lab-report, home-visit and appointment pushes keep forMember true, so their screen
        // receives member_id and member_name, which are empty strings when the push carried none.
        if (push_status.equals(AppAPIUrl.PUSH_CUST_LABUPLOADREPORT)) {
            target = PatientUploadReportActivity.class;
        } else if (push_status.equals(AppAPIUrl.PUSH_CUST_ACCEPTHV) || push_status.equals(AppAPIUrl.PUSH_CUST_DECLINEHV)
                || push_status.equals(AppAPIUrl.PUSH_CUST_ADJUSTHV)) {
            target = PatientLabRequest_Activity.class;
        } else if (push_status.equals(AppAPIUrl.PUSH_CUST_ACCEPTAPPOINTMENT) || push_status.equals(AppAPIUrl.PUSH_CUST_DECLINEAPPOINTMENT)
                || push_status.equals(AppAPIUrl.PUSH_CUST_ADJUSTAPPOINTMENT) || push_status.equals(AppAPIUrl.PUSH_CUST_NOTES)) {
            target = PatientMyBookingActivity.class;
        } else if (push_status.equals(AppAPIUrl.PUSH_CUST_FAMILYREQUEST) || push_status.equals(AppAPIUrl.PUSH_CUST_ACCEPTFAMILY)
                || push_status.equals(AppAPIUrl.PUSH_CUST_DECLINEFAMILY) || push_status.equals(AppAPIUrl.PUSH_CUST_DELINKHEAD)
                || push_status.equals(AppAPIUrl.PUSH_CUST_DELINKMEMBER)) {
            // Family-link pushes clear forMember, so the family screen receives only push_message
            // and no member extras.
            target = PatientMyFamily_Activity.class;
            forMember = false;
        }
        if (target == null) return;
        // Offline, the push is dropped with a toast and home stays on screen; the notification
        // extras are not kept for a retry.
        if (Utils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, target);
            intent.putExtra("push_message", push_message);
            if (forMember) {
                intent.putExtra("health_app_id", member_id);
                intent.putExtra("name", member_name);
            }
            startActivity(intent);
            // finish() removes home so back from the pushed screen does not land here; the zero
            // transition hides the switch.
            finish();
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires one view to open target with the own-account extras; used for the grid tiles, the
     * search field and four bottom-bar tabs.
     */
    private void tile(int viewId, final Class<?> target) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(target, true);
            }
        });
    }

    /** Opens a screen for the patient's own account and leaves home (help stays under it). */
    private void open(Class<?> target, boolean ownAccountExtras) {
        // Offline, nothing starts and home stays, so the user can simply tap again.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, target);
        if (ownAccountExtras) {
            intent.putExtra("health_app_id", "");
            intent.putExtra("name", "");
            intent.putExtra("prevoiuspage", "");
        }
        startActivity(intent);
        // Home is finished, so back from the target does not return to this instance.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header matches whatever the patient preferences hold at
        // that moment.
        HashMap<String, String> user = prefM_patient.getUserDetails();
        String last = user.get("lastname");
        // The last name is dropped when empty or the literal text "null": firstname "ab" with
        // lastname "null" shows "AB", while lastname "cd" gives "AB CD".
        String name = user.get("firstname") + (last.equals("") || last.equals("null") ? "" : " " + last);
        name_Tv.setText(name.toUpperCase(Locale.getDefault()));
        haid_Tv.setText(user.get("user_id"));
        String imagename = user.get("imagename");
        // An empty or "null" image name skips the load and leaves the view as it is; otherwise the
        // file name is appended to Config.image_folder to form the URL.
        if (!imagename.equals("null") && !imagename.equals("")) {
            loader.displayImage(Config.image_folder + imagename, gomyprofile, options, null);
        }
    }

    private void Show_Dropdown() {
        // A plain Dialog rather than an AlertDialog, so the menu layout can sit at the top right
        // with a transparent background and wrap its content.
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_dropdown);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The views are looked up after show(); the lookups only need setContentView to have run
        // first.
        alertDialog.show();
        TextView rate_tv = (TextView) alertDialog.findViewById(R.id.rate_tv_id);
        TextView share_tv = (TextView) alertDialog.findViewById(R.id.share_tv_id);
        TextView help_tv = (TextView) alertDialog.findViewById(R.id.help_tv_id);
        TextView feedback_tv = (TextView) alertDialog.findViewById(R.id.feedback_tv_id);
        TextView log_tv = (TextView) alertDialog.findViewById(R.id.log_tv_id);
        rate_tv.setTypeface(Font_Regular);
        share_tv.setTypeface(Font_Regular);
        help_tv.setTypeface(Font_Regular);
        feedback_tv.setTypeface(Font_Regular);
        log_tv.setTypeface(Font_Regular);
        rate_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Tries the store app's market: URI first; if no app handles it, the
                // ActivityNotFoundException branch opens the web store page instead.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // NO_HISTORY keeps the store page off the task once the user leaves it, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Plain-text share of this package's store link, sent through a chooser so the
                // user picks the app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(i, "Choose one option"));
            }
        });
        help_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Help is gated on the network like the tiles, but the toast and the started
                // screen both leave this activity running.
                if (Utils.isNetworkAvailable(PatientHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), More_Activity.class);
                    i.putExtra("type", "help");
                    i.putExtra("title", "HELP");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PatientHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        feedback_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog is dismissed before open finishes this activity, so no window is left
                // attached to it.
                open(PatientFeedBack_Activity.class, true);
            }
        });
        log_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The confirmation is built on this activity once the dropdown is gone.
                Show_LogoutDialog(PatientHome_Activity.this);
            }
        });
    }

    /** Asks, then logs out: every role's session cleared, the device unregistered, back to login. */
    static void Show_LogoutDialog(final Activity activity) {
        // Everything here uses only the passed activity, so any screen can show it;
        // setCancelable(false) means the dialog closes only through LOGOUT or CANCEL.
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure to Logout ?")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PrefManager_Token prefm_token = new PrefManager_Token(activity);
                        // The token must be read before the sessions are cleared, because
                        // prefm_token.clearSession() below removes it and the unregister request
                        // needs it for its Authorization header.
                        String token = prefm_token.getTOKEN();
                        // All four role sessions are cleared whichever role is signed in, so the
                        // login screen starts with nothing stored.
                        new PrefManager_Doctor(activity).clearSession();
                        new PrefManager_Lab(activity).clearSession();
                        new PrefManager_Patient(activity).clearSession();
                        new PrefManager_Hospital(activity).clearSession();
                        prefm_token.clearSession();
                        try {
                            // The unregister request is sent only when Firebase returns a
                            // non-empty device token; any exception is caught so logout still
                            // completes.
                            String fcmDeviceId = FirebaseInstanceId.getInstance().getToken();
                            if (fcmDeviceId != null && !fcmDeviceId.equals("")) {
                                RemoveDevicePush(fcmDeviceId, token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cancels every notification this app posted, so none from the ended
                        // session remains in the shade.
                        try {
                            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(activity, Login_Activity.class);
                        // NEW_TASK with CLEAR_TASK drops every screen under login, so back from
                        // login cannot return into the ended session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /** remove-device/<token> with the token of the session being closed (best effort). */
    private static void RemoveDevicePush(String device_id, final String token) {
        // GET with the device id appended to the unregister URL. The response and any error are
        // only logged, and logout has already gone ahead, so a failure leaves nothing to roll
        // back.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_UNREGISTEER_PUSH + device_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("push notification", "remove push Response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("push notification", "remove push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when the request is sent, from the token captured before the sessions were
                // cleared.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Queued through the AppController singleton under the tag "req_removepush", not through
        // the activity that started the logout.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_removepush");
    }

    @Override
    public void onBackPressed() {
        // A second press within the window finishes home and shows the device launcher, so the app
        // goes to the background instead of revealing any screen below.
        if (doubleBackToExitPressedOnce) {
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag drops, so two presses more than two seconds apart only show
            // the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
