/*
 * Runs the pharmacy settings screen: a bottom tab bar, rows that open About, Contact, Terms and
 * Privacy pages, rate and share actions, and two switches whose on/off state is kept through
 * PrefManager_Token. All wiring happens in onCreate, which loads the fonts from assets, styles the
 * labels, attaches click listeners and then restores each switch from the stored preferences
 * before attaching its change listener. Moving to another tab starts that activity and finishes
 * this one, and Back always leads to PharmacyHome_Activity rather than to whatever screen came
 * before.
 */
package in.healthapp.pharmacy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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

/**
 * Stateless between launches apart from the two switch values, which live in PrefManager_Token
 * rather than in this activity.
 */
public class PharmacySetting_Activity extends AppCompatActivity {

    /**
     * Created in onCreate and shared by both switch listeners for reading and writing the push and
     * hour flags.
     */
    PrefManager_Token prefM;
    /**
     * Row containers found in onCreate; about, contact, terms, privacy, rate and share are the
     * click targets for their actions.
     */
    RelativeLayout about, contact, terms, privacy, rate, share, pushNotif, hourNotif;
    /**
     * Loaded once per onCreate and applied to every label below; regular for row and tab text,
     * bold only for the header.
     */
    Typeface Font_Regular, Font_Bold;
    Switch pushSwitch, hourSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, otherwise each lookup returns null and the
        // casts and listener calls fail.
        setContentView(R.layout.pharmacy_settings_activity);

        // Built on the application context, so the manager does not need this activity instance to
        // read or write preferences.
        prefM = new PrefManager_Token(getApplicationContext());

        //----------------- Font ---------------------
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        // The asset file names come from string resources; createFromAsset throws a
        // RuntimeException if the named font is missing from assets, which would stop onCreate.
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
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        // Tints the settings tab icon with icon_color and, together with the text color at
        // sett_txt below, marks this tab as the current one in the bottom bar.
        ImageView home_iv = (ImageView) findViewById(R.id.set_iv_id);
        home_iv.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

        TextView home_tv = (TextView) findViewById(R.id.sett_txt);
        home_tv.setTextColor(getResources().getColor(R.color.icon_color));


        // Made visible on this screen; a tap goes through onBackPressed, so it also lands on the
        // pharmacy home screen.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tab switch pattern used by all tabs here: start the target, finish this activity
                // so tabs do not pile up on the back stack, and pass 0,0 so the swap happens with
                // no animation.
                Intent intent = new Intent(PharmacySetting_Activity.this, PharmacyHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });


        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit profile opens only when Utils reports a network; offline, the user stays
                // here and only sees the toast.
                if (Utils.isNetworkAvailable(PharmacySetting_Activity.this)) {
                    Intent in1 = new Intent(PharmacySetting_Activity.this, PharmacyEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(PharmacySetting_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same network gate as the edit profile tab; without a connection the profile
                // screen is not opened.
                if (Utils.isNetworkAvailable(PharmacySetting_Activity.this)) {
                    Intent intent = new Intent(PharmacySetting_Activity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacySetting_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Feedback tab follows the same gate: navigate and finish when online, toast
                // otherwise.
                if (Utils.isNetworkAvailable(PharmacySetting_Activity.this)) {
                    Intent intent = new Intent(PharmacySetting_Activity.this, PharmacyFeedBack_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacySetting_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Tapping the tab of the current screen is deliberately a no-op, so it does not restart
        // this activity.
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already on the settings screen
            }
        });

        // Every info row opens More_Activity with "type" choosing the content and "title" giving
        // the header text; this activity is not finished, so Back from that page returns here.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacySetting_Activity.this, More_Activity.class);
                intent.putExtra("type", "about");
                intent.putExtra("title", "ABOUT US");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacySetting_Activity.this, More_Activity.class);
                intent.putExtra("type", "contact");
                intent.putExtra("title", "CONTACT US");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacySetting_Activity.this, More_Activity.class);
                intent.putExtra("type", "terms");
                intent.putExtra("title", "TERMS & CONDITIONS");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacySetting_Activity.this, More_Activity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("title", "PRIVACY POLICY");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme asks an installed store app to show this app's listing, built
                // from the runtime package name.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the history once the user leaves it, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task instead of inside this
                // one.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // When no app handles the market URI, startActivity throws
                // ActivityNotFoundException and the store page is opened through the web URL
                // instead.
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
                try {
                    // Sends plain text through a chooser so the user picks the sharing app; the
                    // subject is the app name from resources.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The message is a leading newline, the recommendation sentence, a blank line,
                    // then the store link ending in this app's package name.
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Choose one option"));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });


        // Restored before the listener below is attached, so setting the stored value does not
        // write it back or show a toast.
        if (prefM.getPushStatus()) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip writes the new value at once and shows the matching enable or disable
                // toast.
                if (isChecked) {
                    prefM.setPushStatus(true);
                    Toast.makeText(PharmacySetting_Activity.this, getResources().getString(R.string.toast_pushenable), Toast.LENGTH_SHORT).show();

                } else {
                    prefM.setPushStatus(false);
                    Toast.makeText(PharmacySetting_Activity.this, getResources().getString(R.string.toast_pushdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Same ordering as the push switch: apply the stored hour flag first, then attach the
        // listener.
        if (prefM.getHourStatus()) {
            hourSwitch.setChecked(true);
        } else {
            hourSwitch.setChecked(false);
        }

        hourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the hour flag immediately, so the value survives leaving the screen
                // without any save step.
                if (isChecked) {
                    prefM.setHourStatus(true);
                    Toast.makeText(PharmacySetting_Activity.this, getResources().getString(R.string.toast_hourenable), Toast.LENGTH_SHORT).show();

                } else {
                    prefM.setHourStatus(false);
                    Toast.makeText(PharmacySetting_Activity.this, getResources().getString(R.string.toast_hourdisable), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the default back behavior: it starts the home screen and finishes this one, so Back
     * never returns to the screen that opened settings; the back row in the header also ends up
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


}
