/*
 * A doctor settings screen. Rows open information pages through More_Activity, identified by
 * "type" and "title" extras, or start rate and share actions. Two switches read and write the push
 * and hourly notification flags kept in PrefManager_Token, toasting on each change. The bottom bar
 * opens other doctor screens and finishes this one, and back always leads to the home screen.
 */
package in.healthapp.doctor;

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
import in.healthapp.others.More_Activity;

public class DocSettings_Activity extends AppCompatActivity {

    /**
     * Clickable rows bound in onCreate; pushNotif and hourNotif are looked up but get no listener
     * here, since the switches carry the behaviour.
     */
    RelativeLayout about,contact,rate,terms,privacy,share,pushNotif, hourNotif;
    Typeface Font_Regular, Font_Bold;
    Switch pushSwitch, hourSwitch;
    /**
     * Created with the application context; it is read once to set the switches and written on
     * every toggle.
     */
    PrefManager_Token prefM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_settings_activity);
        prefM = new PrefManager_Token(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        about = (RelativeLayout) findViewById(R.id.about_rl_id);
        contact = (RelativeLayout) findViewById(R.id.contact_rl_id);
        rate = (RelativeLayout) findViewById(R.id.rate_rl_id);
        terms = (RelativeLayout) findViewById(R.id.terms_rl_id);
        privacy = (RelativeLayout) findViewById(R.id.privacy_rl_id);
        share = (RelativeLayout) findViewById(R.id.share_rl_id);
        pushNotif= (RelativeLayout) findViewById(R.id.push_rl_id);
        hourNotif = (RelativeLayout) findViewById(R.id.hour_rl_id);
        pushSwitch = (Switch) findViewById(R.id.push_switch);
        hourSwitch = (Switch) findViewById(R.id.hour_switch);
        TextView push_tv = (TextView) findViewById(R.id.push_tv_id);
        push_tv.setTypeface(Font_Regular);
        TextView hour_tv = (TextView) findViewById(R.id.hour_tv_id);
        hour_tv.setTypeface(Font_Regular);
        TextView title = (TextView) findViewById(R.id.about_tv_id);
        title.setTypeface(Font_Regular);
        TextView title1 = (TextView) findViewById(R.id.contact_tv_id);
        title1.setTypeface(Font_Regular);
        TextView title2 = (TextView) findViewById(R.id.terms_tv_id);
        title2.setTypeface(Font_Regular);
        TextView title3 = (TextView) findViewById(R.id.privacy_tv_id);
        title3.setTypeface(Font_Regular);
        TextView title4 = (TextView) findViewById(R.id.rate_tv_id);
        title4.setTypeface(Font_Regular);
        TextView title5 = (TextView) findViewById(R.id.share_tv_id);
        title5.setTypeface(Font_Regular);
        TextView head = (TextView) findViewById(R.id.head_id);
        // Bold is applied as a style on the regular typeface rather than by using Font_Bold.
        head.setTypeface(Font_Regular, Typeface.BOLD);

        // Routes through onBackPressed, so the back arrow also ends on the home screen.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each bottom-bar row starts its screen with no animation and finishes this one, so the
        // back stack does not grow with repeated taps.
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();

            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The four information rows all open More_Activity and differ only in the "type" and
        // "title" extras. This activity is not finished, so back from that page returns here.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocSettings_Activity.this, More_Activity.class);
                intent.putExtra("type","about");
                intent.putExtra("title","ABOUT US");
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocSettings_Activity.this, More_Activity.class);
                intent.putExtra("type","contact");
                intent.putExtra("title","CONTACT US");
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocSettings_Activity.this, More_Activity.class);
                intent.putExtra("type","terms");
                intent.putExtra("title","TERMS & CONDITIONS");
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocSettings_Activity.this, More_Activity.class);
                intent.putExtra("type","privacy");
                intent.putExtra("title","PRIVACY POLICY");
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is built from the running package name, so it always points at
                // this app's own listing.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // If no app handles the market scheme, the catch opens the same listing as a web
                // page instead; that fallback start is not itself guarded.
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
                    // Shares a plain-text recommendation plus a store web link through the system
                    // chooser; any exception raised while building or starting it is caught and
                    // dropped.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() ;
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Choose one option"));
                } catch(Exception e) {
                    e.toString();
                }
            }
        });

        /*------Push Notification Setting===============================*/
        boolean push_status = prefM.getPushStatus();
        // The stored state is applied before the listener is attached, so this setChecked does not
        // write the preference back or show a toast.
        if (push_status){
            pushSwitch.setChecked(true);
        }else
        {
            pushSwitch.setChecked(false);
        }
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the new value at once and confirms it with the matching enable
                // or disable toast.
                if (isChecked){
                    prefM.setPushStatus(true);
                    Toast.makeText(DocSettings_Activity.this, getResources().getString(R.string.toast_pushenable),Toast.LENGTH_SHORT).show();
                }else{
                    prefM.setPushStatus(false);
                    Toast.makeText(DocSettings_Activity.this, getResources().getString(R.string.toast_pushdisable),Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*------Hourly Notification Setting===============================*/
        boolean hour_status = prefM.getHourStatus();
        // Set before its listener is attached, for the same reason as the push switch.
        if (hour_status){
            hourSwitch.setChecked(true);
        }else
        {
            hourSwitch.setChecked(false);
        }
        hourSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately on every change, with a toast naming the new state.
                if (isChecked){
                    prefM.setHourStatus(true);
                    Toast.makeText(DocSettings_Activity.this, getResources().getString(R.string.toast_hourenable),Toast.LENGTH_SHORT).show();
                }else{
                    prefM.setHourStatus(false);
                    Toast.makeText(DocSettings_Activity.this, getResources().getString(R.string.toast_hourdisable),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the home screen is then started explicitly, so back from
        // settings always lands on home, whichever screen opened settings.
        super.onBackPressed();
        Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
        startActivity(in1);
        finish();
        // Called after finish to suppress the closing animation.
        overridePendingTransition(0, 0);
    }
}
