/*
 * Lab-side settings screen: it loads the custom fonts, connects the bottom tab bar and the
 * settings rows to other screens, and keeps two notification switches in step with flags stored
 * through PrefManager_Token. Tabs that need a connection check Utils.isNetworkAvailable first and
 * show a toast instead of navigating when it fails. Tab moves finish this activity with animations
 * turned off, while the about, contact, terms and privacy rows open More_Activity on top and leave
 * this screen underneath. Each switch gets its saved value before its listener is attached, and
 * the back paths lead to LabHome_Activity.
 */
package in.healthapp.lab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.others.More_Activity;

public class LabSettings_Activity extends AppCompatActivity {

    /**
     * Typefaces built once in onCreate from asset paths held in string resources, then applied to
     * the labels.
     */
    Typeface Font_Regular;
    Typeface Font_Bold;
    RelativeLayout about, contact, terms, privacy, rate, share, pushNotif, hourNotif, feedback;
    Switch pushSwitch, hourSwitch;
    /**
     * Source and store of the push and hour switch flags; read once in onCreate and written on
     * every toggle.
     */
    PrefManager_Token prefM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_settings_activity);

        // The asset path comes from a string resource, and createFromAsset throws if no font file
        // exists at that path.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // Built on the application context, so whatever the helper keeps is not this activity.
        prefM = new PrefManager_Token(getApplicationContext());

        about = findViewById(R.id.about_rl_id);
        contact = findViewById(R.id.contact_rl_id);
        terms = findViewById(R.id.terms_rl_id);
        privacy = findViewById(R.id.privacy_rl_id);
        rate = findViewById(R.id.rate_rl_id);
        share = findViewById(R.id.share_rl_id);
        pushNotif = findViewById(R.id.push_rl_id);
        hourNotif = findViewById(R.id.hour_rl_id);
        feedback = findViewById(R.id.feed_rl_id);
        pushSwitch = findViewById(R.id.push_switch);
        hourSwitch = findViewById(R.id.hour_switch);

        // All row labels share the regular face; only the header below adds a bold style.
        TextView pushTv = (TextView) findViewById(R.id.push_tv_id);
        pushTv.setTypeface(Font_Regular);
        TextView hourTv = (TextView) findViewById(R.id.hour_tv_id);
        hourTv.setTypeface(Font_Regular);
        TextView aboutTv = (TextView) findViewById(R.id.about_tv_id);
        aboutTv.setTypeface(Font_Regular);
        TextView cntTv = (TextView) findViewById(R.id.contact_tv_id);
        cntTv.setTypeface(Font_Regular);
        TextView termsTv = (TextView) findViewById(R.id.terms_tv_id);
        termsTv.setTypeface(Font_Regular);
        TextView priTv = (TextView) findViewById(R.id.privacy_tv_id);
        priTv.setTypeface(Font_Regular);
        TextView rateTv = (TextView) findViewById(R.id.rate_tv_id);
        rateTv.setTypeface(Font_Regular);
        TextView shareTv = (TextView) findViewById(R.id.share_tv_id);
        shareTv.setTypeface(Font_Regular);
        TextView feedTv = (TextView) findViewById(R.id.feed_tv_id);
        feedTv.setTypeface(Font_Regular);
        TextView headTxt = (TextView) findViewById(R.id.head_id);
        // Bold is requested as a style on the regular typeface, so the header uses the same font
        // family as the rows.
        headTxt.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The header back button calls onBackPressed, so it ends on LabHome_Activity just like the
        // system back key.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView sett_iv = findViewById(R.id.set_iv_id);
        // The settings tab icon and label are tinted with icon_color to mark it as the current
        // tab; the other tab labels only get the font.
        sett_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView set_tv = findViewById(R.id.sett_txt);

        set_tv.setTextColor(getResources().getColor(R.color.icon_color));

        TextView home_tv = findViewById(R.id.home_txt);
        home_tv.setTypeface(Font_Regular);
        TextView reqpatient_tv = findViewById(R.id.prof_txt);
        reqpatient_tv.setTypeface(Font_Regular);
        TextView pendinghv_tv = findViewById(R.id.search_txt);
        pendinghv_tv.setTypeface(Font_Regular);
        TextView confirmap_tv = findViewById(R.id.app_txt);
        confirmap_tv.setTypeface(Font_Regular);
        // Same view as set_tv, found again by the same id, so that label gets both the highlight
        // colour and the regular font.
        TextView sett_tv = findViewById(R.id.sett_txt);
        sett_tv.setTypeface(Font_Regular);

        RelativeLayout editprofile_rl = findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the profile editor needs a connection; with none, the screen stays as it
                // is and only a toast is shown.
                if (Utils.isNetworkAvailable(LabSettings_Activity.this)) {
                    Intent in1 = new Intent(LabSettings_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    // Finishing keeps tab moves from piling activities on the back stack, and
                    // overridePendingTransition(0, 0) right after makes the switch show no
                    // animation.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabSettings_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout viewreport_rl = findViewById(R.id.view_rl_id);
        viewreport_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabSettings_Activity.this)) {
                    Intent in1 = new Intent(LabSettings_Activity.this, ListMyLabReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabSettings_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The local name says feedback, but this tab opens ViewDoctorNotesActivity behind the same
        // network check as the other tabs.
        RelativeLayout feedback_rl = findViewById(R.id.pendinghv_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabSettings_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabSettings_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The home tab skips the network check and always goes to LabHome_Activity.
        RelativeLayout dash_rl = findViewById(R.id.home_rl_id);

        dash_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(LabSettings_Activity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);

            }
        });

        // The info rows do not finish this activity, so backing out of More_Activity returns here;
        // the "type" extra chooses what to show and "title" sets its heading.
        about.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(LabSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "about");
                intent.putExtra("title", "ABOUT US");
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(LabSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "contact");
                intent.putExtra("title", "CONTACT US");
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(LabSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "terms");
                intent.putExtra("title", "TERMS & CONDITIONS");
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(LabSettings_Activity.this, More_Activity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("title", "PRIVACY POLICY");
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The market: scheme is handled by an installed store app; when none can take it,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // details page as a web URL.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Keep the store out of this app's back stack so pressing back
                // returns to the app.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is a short recommendation followed by the store web link for
                // this package, sent through a chooser so the user picks the target app.
                try {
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

        // Like the tabs, the feedback row needs a connection and finishes this screen when it
        // navigates.
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabSettings_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), LabFeedback_Activity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabSettings_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The saved value is applied before the listener is attached, so showing it does not write
        // the flag again or show a toast.
        if (prefM.getPushStatus() == true) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved at once and confirmed with a toast; there is no separate
                // save step.
                if (isChecked) {
                    prefM.setPushStatus(true);
                    Toast.makeText(LabSettings_Activity.this, getResources().getString(R.string.toast_pushenable), Toast.LENGTH_SHORT).show();
                } else {
                    prefM.setPushStatus(false);
                    Toast.makeText(LabSettings_Activity.this, getResources().getString(R.string.toast_pushdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same pattern as the push switch: restore first, then listen, so only user toggles reach
        // setHourStatus.
        if (prefM.getHourStatus() == true) {
            hourSwitch.setChecked(true);
        } else {
            hourSwitch.setChecked(false);
        }
        hourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefM.setHourStatus(true);
                    Toast.makeText(LabSettings_Activity.this, getResources().getString(R.string.toast_hourenable), Toast.LENGTH_SHORT).show();
                } else {
                    prefM.setHourStatus(false);
                    Toast.makeText(LabSettings_Activity.this, getResources().getString(R.string.toast_hourdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The default handling finishes this screen, then LabHome_Activity is started with no
     * animation, so back from settings opens the home screen rather than whatever was shown
     * before.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in1 = new Intent(getApplicationContext(), LabHome_Activity.class);
        startActivity(in1);
        finish();
        overridePendingTransition(0, 0);

    }
}
