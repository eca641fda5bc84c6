/*
 * Shows the patient settings screen: two notification switches backed by PrefManager_Token, rows
 * that open information pages, store rating and app sharing, plus a bottom navigation bar.
 * onCreate reads an optional family member id and name from the launching intent into familyHaId
 * and familyName. An empty id means the screen acts for the signed-in patient; a non-empty one
 * means it acts for that family member. The bottom-bar tiles and the back handler pass those
 * values on to the next screen and finish this one, so moving between tabs replaces screens
 * instead of stacking them. Switch states are loaded from preferences once in onCreate and written
 * back on each toggle.
 */
package in.healthapp.customer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.others.More_Activity;

public class PatientSettings_Activity extends AppCompatActivity {

    /**
     * Stores the push and hour notification flags; it must be created before the switches are
     * initialised further down in onCreate.
     */
    PrefManager_Token prefM;
    /**
     * Loaded once per screen from asset paths kept in string resources and applied to every label
     * below.
     */
    Typeface Font_Regular, Font_Bold;
    RelativeLayout about, contact, terms, privacy, rate, share, pushNotif, hourNotif;
    Switch pushSwitch, hourSwitch;
    /**
     * Bottom navigation tiles; each click handler starts another screen and finishes this one.
     */
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    /**
     * Start as empty strings, which the click handlers and onBackPressed read as the patient's own
     * account; they are overwritten only when the launching intent carries extras.
     */
    String familyHaId = "", familyName = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_settings_activity);
        prefM = new PrefManager_Token(getApplicationContext());
        // createFromAsset needs the font's asset path, which comes from a string resource instead
        // of being written inline.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // The header back row is made visible and sends clicks to onBackPressed, so the on-screen
        // arrow and the system back key take the same route.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reads the family member values only when the intent has an extras bundle; with no bundle
        // both fields keep their empty defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            familyHaId = getIntent().getStringExtra("health_app_id");
            familyName = getIntent().getStringExtra("name");
        }

        about = (RelativeLayout) findViewById(R.id.about_rl_id);
        contact = (RelativeLayout) findViewById(R.id.contact_rl_id);
        terms = (RelativeLayout) findViewById(R.id.terms_rl_id);
        privacy = (RelativeLayout) findViewById(R.id.privacy_rl_id);
        rate = (RelativeLayout) findViewById(R.id.rate_rl_id);
        share = (RelativeLayout) findViewById(R.id.share_rl_id);
        pushNotif = (RelativeLayout) findViewById(R.id.push_rl_id);
        hourNotif = (RelativeLayout) findViewById(R.id.hour_rl_id);
        pushSwitch = (Switch) findViewById(R.id.push_switch);
        hourSwitch = (Switch) findViewById(R.id.hour_switch);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        ((TextView) findViewById(R.id.push_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.hour_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.about_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.contact_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.terms_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.privacy_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.share_tv_id)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.head_id)).setTypeface(Font_Bold);
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        // The home tile needs no network check, unlike the other bottom-bar tiles.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a screen opened with health_app_id "X" returns to the family home
                // for "X"; a screen opened without extras returns to the patient's own home, which
                // receives no extras.
                if (!familyHaId.equals("")) {
                    Intent intent = new Intent(PatientSettings_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", familyHaId);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    // Finishing right after starting the next screen keeps only one bottom-bar
                    // screen in the back stack, and overridePendingTransition(0, 0) removes the
                    // switch animation so the change looks like a tab swap.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(PatientSettings_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        // Bookings, requests, analytics and the settings tile each check connectivity first; with
        // no connection they only show a toast and this screen stays open.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientSettings_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    // The id and name are forwarded even when empty, so the receiving screen gets
                    // the same family context this one had.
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
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientSettings_Activity.this)) {
                    Intent intent = new Intent(PatientSettings_Activity.this, PatientLabRequest_Activity.class);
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
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientSettings_Activity.this)) {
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
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientSettings_Activity.this)) {
                    Intent intent = new Intent(PatientSettings_Activity.this, PatientLabRequest_Activity.class);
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
        // The information rows all open More_Activity, where "type" picks the content and "title"
        // sets the heading; they do not call finish, so back returns to this screen.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "about");
                intent.putExtra("title", "ABOUT US");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "contact");
                intent.putExtra("title", "CONTACT US");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "terms");
                intent.putExtra("title", "TERMS & CONDITIONS");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("title", "PRIVACY POLICY");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme asks an installed store app to open this app's own listing,
                // which is found from the runtime package name.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack once the user leaves it,
                // while NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task instead of
                // inside this app's task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // When no app can handle market: links, startActivity throws
                // ActivityNotFoundException and the catch opens the same listing as a web page.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        // Sends a plain-text recommendation through the system chooser, so the user picks the
        // target app each time.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The subject uses the app_name string resource; targets that do not use a
                    // subject ignore it.
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String sAux = "\nLet me recommend you this application\n\n";
                    // The text is a short greeting followed by the web store link for this
                    // package.
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Choose one option"));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });

        // The switch is set from the stored flag before its listener is attached, so loading the
        // initial state neither writes the preference back nor shows a toast.
        boolean push_status = prefM.getPushStatus();
        if (push_status) pushSwitch.setChecked(true);
        else pushSwitch.setChecked(false);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the new state straight away and confirms it with a toast from
                // string resources.
                if (isChecked) {
                    prefM.setPushStatus(true);
                    Toast.makeText(PatientSettings_Activity.this, getResources().getString(R.string.toast_pushenable), Toast.LENGTH_SHORT).show();
                } else {
                    prefM.setPushStatus(false);
                    Toast.makeText(PatientSettings_Activity.this, getResources().getString(R.string.toast_pushdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The hour switch follows the same order as the push switch: load the stored state first,
        // then attach the listener that saves changes.
        boolean hour_status = prefM.getHourStatus();
        if (hour_status) hourSwitch.setChecked(true);
        else hourSwitch.setChecked(false);
        hourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefM.setHourStatus(true);
                    Toast.makeText(PatientSettings_Activity.this, getResources().getString(R.string.toast_hourenable), Toast.LENGTH_SHORT).show();
                } else {
                    prefM.setHourStatus(false);
                    Toast.makeText(PatientSettings_Activity.this, getResources().getString(R.string.toast_hourdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back does not simply close this screen, because the earlier tab was finished when this one
     * opened; it starts the matching home screen explicitly and then finishes.
     */
    @Override
    public void onBackPressed() {
        // An empty id leads to the patient's own home; otherwise the family home is reopened with
        // the same id and name, mirroring the home tile's choice.
        if (familyHaId.equals("")) {
            Intent intent = new Intent(getApplicationContext(), PatientHome_Activity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);
            intent.putExtra("health_app_id", familyHaId);
            intent.putExtra("name", familyName);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
