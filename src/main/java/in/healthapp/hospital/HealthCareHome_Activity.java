/*
 * Home screen for a signed-in hospital account. onCreate sets up the fonts, the image loader and
 * the click handlers, and onResume fills in the name, provider type and picture from
 * PrefManager_Hospital each time the screen becomes visible. Most navigation goes through open,
 * which checks the network when asked, starts the target screen and finishes this one without
 * animation. An incoming push extra naming one of three doctor answers forwards straight to the
 * doctors list. The static logout dialog ends the session for every role and asks the backend to
 * stop pushes to this device.
 */
package in.healthapp.hospital;

import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Home screen of a signed-in health-care provider: name and first picture, tiles for the
 * appointments, add-doctor and my-doctors screens, the hospital bottom bar and the menu (rate,
 * share, help, feedback, logout). A doctor's answer to the provider (push) opens the doctors list.
 */
public class HealthCareHome_Activity extends AppCompatActivity {

    Typeface Font_Regular, Font_Bold;
    ImageLoader loader;
    DisplayImageOptions options;
    CircularImageView gomyprofile;
    TextView name_tv, type_tv;
    PrefManager_Hospital prefM_hosp;
    PrefManager_Token prefM_token;
    /**
     * The first Back press sets this, and a runnable posted for 2000 ms later clears it. A second
     * press inside that window leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_home_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_hosp = new PrefManager_Hospital(getApplicationContext());
        prefM_token = new PrefManager_Token(getApplicationContext());

        loader = ImageLoader.getInstance();
        // The same drawable shows while loading, for an empty URI and on failure. RGB_565 uses two
        // bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2)
                .showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The loader has to be initialised before onResume calls displayImage.
        loader.init(ImageLoaderConfiguration.createDefault(this));

        // A doctor's answer to the provider arrives as a push; MainSplash passes it on here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras read as "", so the comparisons below cannot meet null.
            String push_status = bundle.getString("push_status", "");
            String push_message = bundle.getString("push_message", "");
            // Only these three statuses redirect; e.g. "doctor_acceptingprovider" with a network
            // opens HospitalViewDoctor_Activity with the message. Any other status, or none,
            // leaves the home screen showing.
            if (push_status.equals("doctor_acceptingprovider") || push_status.equals("doctor_declingprovider")
                    || push_status.equals("doctor_quitingprovider")) {
                if (Utils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, HospitalViewDoctor_Activity.class);
                    intent.putExtra("push_message", push_message);
                    startActivity(intent);
                    // The home screen is finished, so it does not stay under the doctors list.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        gomyprofile = (CircularImageView) findViewById(R.id.gomyprofile);
        name_tv = (TextView) findViewById(R.id.hosp_name_tv);
        type_tv = (TextView) findViewById(R.id.hosp_type_tv);
        name_tv.setTypeface(Font_Bold);
        type_tv.setTypeface(Font_Regular);

        ((ImageView) findViewById(R.id.home_iv_id)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        // The home label, like the home icon just above, takes icon_color to mark the current tab
        // of the bottom bar.
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTextColor(getResources().getColor(R.color.icon_color));
        home_txt.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        findViewById(R.id.drop_iv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drop icon opens the menu dialog built in Show_Dropdown.
                Show_Dropdown();
            }
        });

        gomyprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the round picture opens the profile screen, which needs the network.
                open(HospitalMyProfile.class, true);
            }
        });
        ((LinearLayout) findViewById(R.id.hosp_appointments_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalAppointment_Activity.class, true);
            }
        });
        ((LinearLayout) findViewById(R.id.hosp_adddoctor_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalAddDoctor_Activity.class, true);
            }
        });
        ((LinearLayout) findViewById(R.id.hosp_mydoctors_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalViewDoctor_Activity.class, true);
            }
        });

        ((RelativeLayout) findViewById(R.id.edit_rl_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalEditProfile_Activity.class, true);
            }
        });
        ((RelativeLayout) findViewById(R.id.mydoctor_rl_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalViewDoctor_Activity.class, true);
            }
        });
        ((RelativeLayout) findViewById(R.id.appo_rl_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar's appo_rl_id entry opens the feedback screen.
                open(HospitalFeedback_Activity.class, true);
            }
        });
        ((RelativeLayout) findViewById(R.id.settings_rl_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is the only bottom-bar entry that opens without a network check.
                open(HospitalSetting_Activity.class, false);
            }
        });
    }

    // Opens a screen in place of the home (no animation); screens that load from the server need
    // the network.
    private void open(Class<?> screen, boolean needsNetwork) {
        // Offline, the user gets a toast and the home screen stays open and unfinished.
        if (needsNetwork && !Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, screen));
        finish();
        // Passing zero resources removes the transition animation for the start and finish just
        // made.
        overridePendingTransition(0, 0);
    }

    private void Show_Dropdown() {
        final Dialog alertDialog = new Dialog(this);
        // No title, a transparent background, top-right gravity and wrap-content size make the
        // dialog look like a dropdown from the menu icon.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.hosp_dropdown_dialog);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
                // The market: URI needs a store app. If none can handle it,
                // ActivityNotFoundException is caught and the store's web page opens instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the store web link built from this package name, with the app
                // name as the subject.
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        help_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The help page needs the network. More_Activity gets type "help" and the title to
                // show.
                if (Utils.isNetworkAvailable(HealthCareHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), More_Activity.class);
                    i.putExtra("type", "help");
                    i.putExtra("title", "HELP");
                    startActivity(i);
                } else {
                    Toast.makeText(HealthCareHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        feedback_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                open(HospitalFeedback_Activity.class, true);
            }
        });
        log_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Logout uses the shared static dialog with this activity as the one to finish.
                Show_LogoutDialog(HealthCareHome_Activity.this);
            }
        });
    }

    /**
     * Asks, then logs out: clears every role's preferences, removes this device from the account's
     * pushes, clears the notifications and opens the login screen. Also used by HospitalMyProfile.
     */
    static void Show_LogoutDialog(final AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // setCancelable(false) means Back and taps outside do nothing, so only the two buttons
        // close the dialog.
        builder.setMessage("Are you sure to Logout ?")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The token is read before the session is cleared: the device is removed
                        // on behalf of the account that is logging out.
                        String token = new PrefManager_Token(activity).getTOKEN();
                        // The sessions of all four roles and the token are cleared, whichever role
                        // was signed in.
                        new PrefManager_Doctor(activity).clearSession();
                        new PrefManager_Lab(activity).clearSession();
                        new PrefManager_Patient(activity).clearSession();
                        new PrefManager_Hospital(activity).clearSession();
                        new PrefManager_Token(activity).clearSession();
                        try {
                            // Errors from Firebase are caught so that the logout still completes.
                            // A null or empty device token skips the backend call.
                            String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
                            if (FcmDeviceId != null && !FcmDeviceId.equals("")) {
                                // The request is only queued. Logout goes on without waiting, and
                                // the outcome is just logged.
                                RemoveDevicePush(FcmDeviceId, token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Errors here are also caught, so a failure to clear notifications
                            // cannot stop the move to the login screen.
                            notificationManager.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(activity, Login_Activity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                        // Back from the login screen cannot return to a signed-in screen.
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
                });
        builder.create().show();
    }

    private static void RemoveDevicePush(String device_id, final String token) {
        // A GET request to the unregister URL with the device token appended; the saved account
        // token goes in the Authorization header.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_UNREGISTEER_PUSH + device_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("HealthCareHome", "remove push Response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HealthCareHome", "remove push Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_removepush");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values are read on every resume rather than once, so the header shows whatever is
        // saved when the screen reappears.
        HashMap<String, String> hosp = prefM_hosp.gethospDetails();
        // A missing name becomes "", so toUpperCase has a string to work on.
        String name = hosp.get("hospname") == null ? "" : hosp.get("hospname");
        name_tv.setText(name.toUpperCase(Locale.getDefault()));
        type_tv.setText(prefM_hosp.getHOSPPROVIDERTYPE());
        String image = hosp.get("hospimage");
        // A missing or empty value, or the text "null", skips loading, and the view keeps the
        // picture it already shows.
        if (image != null && !image.equals("") && !image.equals("null")) {
            // The stored value is appended to Config.HOSPITAL_IMAGE_URL to form the full image
            // address.
            loader.displayImage(Config.HOSPITAL_IMAGE_URL + image, gomyprofile, options, null);
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
            // After finishing, the launcher's home screen is brought up, so the app goes to the
            // background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
