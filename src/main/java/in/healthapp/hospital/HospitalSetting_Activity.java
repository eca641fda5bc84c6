/*
 * Runs the hospital settings screen. onCreate applies asset fonts, highlights the settings tab in
 * the bottom bar and wires the tab rows, which check the network (except Home) and replace this
 * screen with another hospital screen. It also wires rows that open More_Activity pages, rate the
 * app in the store or share its store link. Two switches read and write push and hour notification
 * flags in PrefManager_Token. Back always returns to HealthCareHome_Activity.
 */
package in.healthapp.hospital;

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

public class HospitalSetting_Activity extends AppCompatActivity{

        /**
         * Rows for the info pages, rating, sharing and the two notification settings; onCreate
         * binds each one and attaches its click handler.
         */
        RelativeLayout about, contact, terms, privacy, rate, share, pushNotif, hourNotif;
        Switch pushSwitch, hourSwitch;
        /**
         * Loaded once in onCreate and applied to every label here: bold for the header, regular
         * for the rest.
         */
        Typeface Font_Regular, Font_Bold;
        PrefManager_Token prefM;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.hospital_settings_activity);

            prefM = new PrefManager_Token(getApplicationContext());
            // The asset paths come from string resources; createFromAsset throws when the font
            // file is not found, so the screen would fail to open.
            Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
            Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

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

            TextView pushTv = (TextView) findViewById(R.id.push_tv_id);
            TextView hourTv = (TextView) findViewById(R.id.hour_tv_id);

            TextView about_tv = (TextView) findViewById(R.id.about_tv_id);
            TextView contact_tv = (TextView) findViewById(R.id.contact_tv_id);

            TextView terms_tv = (TextView) findViewById(R.id.terms_tv_id);
            TextView privacy_tv = (TextView) findViewById(R.id.privacy_tv_id);

            TextView rate_tv = (TextView) findViewById(R.id.rate_tv_id);
            TextView share_tv = (TextView) findViewById(R.id.share_tv_id);

            TextView head_tv = (TextView) findViewById(R.id.head_id);

            pushTv.setTypeface(Font_Regular);
            hourTv.setTypeface(Font_Regular);

            about_tv.setTypeface(Font_Regular);
            contact_tv.setTypeface(Font_Regular);

            terms_tv.setTypeface(Font_Regular);
            privacy_tv.setTypeface(Font_Regular);

            rate_tv.setTypeface(Font_Regular);
            share_tv.setTypeface(Font_Regular);
            head_tv.setTypeface(Font_Bold);

            // Labels of the bottom navigation bar shared by the hospital screens.
            TextView home_tv = (TextView) findViewById(R.id.home_txt);
            TextView edit_tv = (TextView) findViewById(R.id.edit_txt);
            TextView doctor_tv = (TextView) findViewById(R.id.doctor_txt);
            TextView appo_tv = (TextView) findViewById(R.id.app_txt);
            TextView sett_tv = (TextView) findViewById(R.id.sett_txt);

            home_tv.setTypeface(Font_Regular);
            edit_tv.setTypeface(Font_Regular);
            doctor_tv.setTypeface(Font_Regular);
            appo_tv.setTypeface(Font_Regular);
            sett_tv.setTypeface(Font_Regular);

            // Marks Settings as the active tab by tinting its icon and coloring its label. home_tv
            // is reused to point at sett_txt, the same view as sett_tv, so the Home label keeps
            // its default color.
            ImageView home_iv = (ImageView) findViewById(R.id.set_iv_id);
            home_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
            home_tv = (TextView) findViewById(R.id.sett_txt);
            home_tv.setTextColor(getResources().getColor(R.color.icon_color));

            // The back arrow is shown on this screen and routes to the overridden onBackPressed,
            // which goes home.
            RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
            back_Rl.setVisibility(View.VISIBLE);
            back_Rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Tab rows that need data check the network first. They finish this activity so
            // Settings does not stay under the new screen, and overridePendingTransition(0, 0)
            // turns off the switch animation so tabs appear to change in place.
            RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
            editprofile_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(HospitalSetting_Activity.this)) {
                        Intent in1 = new Intent(HospitalSetting_Activity.this, HospitalEditProfile_Activity.class);
                        startActivity(in1);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same pattern as the edit profile row, opening HospitalViewDoctor_Activity.
            RelativeLayout mydoctor_rl = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
            mydoctor_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(HospitalSetting_Activity.this)) {
                        Intent intent = new Intent(HospitalSetting_Activity.this, HospitalViewDoctor_Activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(HospitalSetting_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The row with id appo_rl_id opens HospitalFeedback_Activity, with the same network
            // check and finish.
            RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
            feedback_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(HospitalSetting_Activity.this)) {
                        Intent intent = new Intent(HospitalSetting_Activity.this, HospitalFeedback_Activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(HospitalSetting_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The Home tab skips the network check and always opens HealthCareHome_Activity.
            RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
            myHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HospitalSetting_Activity.this, HealthCareHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            // Info rows open More_Activity, where "type" selects the page and "title" its heading.
            // Unlike the tabs they do not finish this activity, so Back from the page returns
            // here.
            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HospitalSetting_Activity.this, More_Activity.class);
                    intent.putExtra("type", "about");
                    intent.putExtra("title","ABOUT US");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HospitalSetting_Activity.this, More_Activity.class);
                    intent.putExtra("type", "contact");
                    intent.putExtra("title", "CONTACT US");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HospitalSetting_Activity.this, More_Activity.class);
                    intent.putExtra("type", "terms");
                    intent.putExtra("title", "TERMS & CONDITIONS");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HospitalSetting_Activity.this, More_Activity.class);
                    intent.putExtra("type", "privacy");
                    intent.putExtra("title", "PRIVACY POLICY");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the history stack once the user leaves
                    // it; NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // no store app installed, open the store page in a browser
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends plain text: the subject is the app name, and the body is a
                        // recommendation line followed by the web store link for this package.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String sAux = "\nLet me recommend you this application\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                        i.putExtra(Intent.EXTRA_TEXT, sAux);
                        // The chooser asks the user to pick a sharing app each time; any exception
                        // is caught and nothing is shown.
                        startActivity(Intent.createChooser(i, "Choose one option"));
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });

            // The saved state is set before the listener is attached, so restoring it neither
            // writes the preference nor shows a toast.
            if (prefM.getPushStatus()) {
                pushSwitch.setChecked(true);
            } else {
                pushSwitch.setChecked(false);
            }

            // Each toggle is saved at once and confirmed with the matching enable or disable
            // toast.
            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefM.setPushStatus(true);
                        Toast.makeText(HospitalSetting_Activity.this, getResources().getString(R.string.toast_pushenable), Toast.LENGTH_SHORT).show();
                    } else {
                        prefM.setPushStatus(false);
                        Toast.makeText(HospitalSetting_Activity.this, getResources().getString(R.string.toast_pushdisable), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The hour switch follows the same pattern with its own independent preference.
            if (prefM.getHourStatus()) {
                hourSwitch.setChecked(true);
            } else {
                hourSwitch.setChecked(false);
            }

            hourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefM.setHourStatus(true);
                        Toast.makeText(HospitalSetting_Activity.this, getResources().getString(R.string.toast_hourenable), Toast.LENGTH_SHORT).show();
                    } else {
                        prefM.setHourStatus(false);
                        Toast.makeText(HospitalSetting_Activity.this, getResources().getString(R.string.toast_hourdisable), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }



        /**
         * Back always opens HealthCareHome_Activity instead of the previous screen, and finish
         * removes Settings from the stack.
         */
        @Override
        public void onBackPressed() {
            Intent intent = new Intent(getApplicationContext(),HealthCareHome_Activity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

}
