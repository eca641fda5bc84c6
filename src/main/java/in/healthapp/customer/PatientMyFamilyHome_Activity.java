/*
 * Shows the home screen for one family member, whose id and name arrive as intent extras, and
 * sends each card, footer tab and the search field to another screen with those two extras passed
 * along. onCreate binds and styles the views, reads the logged-in user's id and the family
 * profile's creator from stored preferences, then wires every click listener. The card and search
 * listeners first check for a network connection and show a toast when offline. Every listener
 * that navigates also finishes this activity, so it does not stay on the back stack. Back is
 * replaced by a confirmation dialog that restarts the family list screen in a fresh task.
 */
package in.healthapp.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

/**
 * Holds no state beyond the views and the values read in onCreate, so a recreated instance
 * rebuilds everything from the intent extras and the stored preferences.
 */
public class PatientMyFamilyHome_Activity extends AppCompatActivity {
    private CardView labReport,analytics, familyDoctor, homeVisit, healthPackage, feedback;
    private TextView family_name, family_haid;
    private ImageView familymemberimage;
    Typeface Font_Regular, Font_Bold;
    private PrefManager_Patient prefM_patient;
    private PrefManager_Token pref_token;
    private TextView request_txt;
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    String haIdstr;

    String createdby;
    ImageView ivHome;
    TextView search_Info_Et;
   /**
    * Defaults to the empty string so the display calls and the home-tab check never see null. An
    * empty id means no family member was given, and the home tab then falls back to the patient's
    * own home screen.
    */
   String familyHaId = "";
   String familyName = "";





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_my_family_home_activity);

        // Extras are null when the activity is started without any, and both fields then keep
        // their empty defaults. The two-argument getString also returns the empty default when a
        // key is missing.
        Bundle extras = getIntent().getExtras(); //retrive the bundle

       if(extras != null) {
            familyHaId = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
       }

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_patient = new PrefManager_Patient(getApplicationContext());
        labReport= (CardView) findViewById(R.id.labreport_cv);
        analytics = (CardView) findViewById(R.id.analytics_cv);
        familyDoctor = (CardView) findViewById(R.id.doctors_cv);
        homeVisit = (CardView) findViewById(R.id.home_visit_cv);
        healthPackage = (CardView) findViewById(R.id.health_package_cv);
        feedback = (CardView) findViewById(R.id.feedback_cv_id);
        family_name  = (TextView) findViewById(R.id.name_tv_id);
        family_haid = (TextView) findViewById(R.id.health_app_id);
        familymemberimage = (ImageView) findViewById(R.id.familymemberimage);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);
        ivHome = (ImageView) findViewById(R.id.home_iv_home);


        // Case is changed for display only; the unchanged familyName and familyHaId fields are
        // what every listener forwards. Both calls use the default locale.
        family_name.setText(familyName.toUpperCase());
        family_haid.setText(familyHaId.toLowerCase());

        //bottom tabs
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        // Kept in a field while the other tab labels are styled inline; it is given the same
        // regular typeface just below.
        request_txt = (TextView) findViewById(R.id.request_txt);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        request_txt.setTypeface(Font_Regular);

        // The requests tab and its divider are hidden on this screen, and myRequests never gets a
        // click listener here.
        myRequests.setVisibility(View.GONE);
        ImageView line = (ImageView) findViewById(R.id.line_id);
        line.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.rep_id)).setColorFilter(
                getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.ana_id)).setColorFilter(
                getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.doc_id)).setColorFilter(
                getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.req_id)).setColorFilter(
                getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);

        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular,Typeface.BOLD);
        ((TextView) findViewById(R.id.rep_txt)).setTypeface(Font_Regular,Typeface.BOLD);
        ((TextView) findViewById(R.id.myDoctor_txt)).setTypeface(Font_Regular,Typeface.BOLD);
        ((TextView) findViewById(R.id.hv_txt)).setTypeface(Font_Regular,Typeface.BOLD);


        // Both values are read once, here, and compared later in the image click listener. A
        // change to the stored preferences while this screen is open is not seen until the
        // activity is created again.
        haIdstr = prefM_patient.getUserDetails().get("user_id");
        createdby = prefM_patient.getFAMILYCREATEDBY();

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // Sends the visible back control through onBackPressed so it shows the same confirmation
        // dialog as the system back key.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  onBackPressed();
            }
        });

        ivHome.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);


        // Opens the edit screen only when the stored creator id equals the logged-in user's id.
        // Otherwise the click does nothing and shows no message.
        familymemberimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only the member who created this family profile may edit it
                if (createdby.equals(haIdstr)) {
                    Intent intent = new Intent(PatientMyFamilyHome_Activity.this, PatientMyFamilyEditProfile_Activity.class);
                    // Passes the member's id and name so the edit screen knows which profile to
                    // load.
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    // Called after finish with zero resources so the switch happens without a
                    // transition animation. The same pattern follows each navigation below.
                    overridePendingTransition(0, 0);
                }
            }
        });



        // The name and id labels forward their clicks to the image, so the creator check is kept
        // in one place and applies to all three views.
        family_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 familymemberimage.performClick();
            }
        });
        family_haid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                familymemberimage.performClick();
            }
        });
        //footer

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a member id, the home tab relaunches this same screen with the same extras,
                // which works as a refresh. Without one it opens the patient's own home screen.
                // Unlike the other tabs, neither path checks the network.
                if(!familyHaId.equals("")) {
                    Intent intent = new Intent(PatientMyFamilyHome_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);

                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else {
                    Intent intent = new Intent(PatientMyFamilyHome_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the network check in Utils fails, the user sees the toast and stays on this
                // screen. Nothing is started and nothing is finished.
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    // Here finish runs after the transition override. The order differs from the
                    // home tab, but both still suppress the animation.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens the same analytics screen, with the same extras, as the analytics card further
        // down.
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // On this screen the settings tab opens PatientLabRequest_Activity and forwards the
        // member's id and name.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent intent = new Intent(PatientMyFamilyHome_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The home visit card opens the home visit screen for the member whose id and name are
        // forwarded.
        homeVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent intent = new Intent(PatientMyFamilyHome_Activity.this, PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The lab report card opens PatientUploadReportActivity for the selected member.
        labReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientUploadReportActivity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The family doctor card opens the care team screen.
        familyDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                // Adds a "prevoiuspage" extra set to the empty string; the key is used exactly as
                // spelled here.
                i.putExtra("prevoiuspage","");
                    startActivity(i);
                    // This is the only navigation with no overridePendingTransition call, so the
                    // default activity animation plays.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The health package card forwards the same two extras as the other cards.
        healthPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHealthPackageActivity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The feedback card opens PatientFeedBack_Activity with the member's id and name.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientFeedBack_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The search field is a TextView used as a button. Tapping it opens the search screen
        // instead of taking text input here.
        search_Info_Et = (TextView) findViewById(R.id.searchtxt_Et);
        search_Info_Et.setTypeface(Font_Regular);
        search_Info_Et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PatientMyFamilyHome_Activity.this)) {
                    Intent i = new Intent(PatientMyFamilyHome_Activity.this, PatientHomeSearch_Activity.class);
                    i.putExtra("health_app_id", familyHaId);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Does not call super, so back never just pops this activity. The only way out through back is
     * the dialog's positive button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Go back to your profile?");
        // A cancelable dialog can also be dismissed with back or an outside tap, which leaves the
        // user on this screen with nothing changed.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), PatientMyFamily_Activity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, so the family list becomes the new root. Pressing back from the
                        // family list therefore cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Finishing here is redundant with CLEAR_TASK but harmless. The zero
                        // transition keeps the switch instant.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog and leaves this screen and its state
                        // untouched.
                        dialog.dismiss();
                    }
                });
        // The dialog is built and shown on each back press. Repeated presses while one is open are
        // consumed by that dialog, because it is cancelable.
        AlertDialog alert = builder.create();
        alert.show();
    }
}
