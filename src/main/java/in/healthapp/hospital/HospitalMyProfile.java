/*
 * Shows the logged-in provider's saved name and picture from PrefManager_Hospital and turns each
 * row and bottom-bar tab into a move to another screen. Every move goes through open(), which
 * checks the network first for some targets, then starts the target and finishes this activity
 * without a transition animation, so this screen does not stay on the back stack. The header back
 * area and system back both call onBackPressed, which returns to HealthCareHome_Activity in the
 * same way. Logout is handed to HealthCareHome_Activity.Show_LogoutDialog.
 */
package in.healthapp.hospital;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The provider's profile hub: name and first picture, then view profile, edit profile, change
 * password and logout. Back goes to the provider's home.
 */
public class HospitalMyProfile extends AppCompatActivity {

    /**
     * Loaded once in onCreate from the asset paths named by string resources; bold is used for the
     * name, regular for the bottom-bar labels.
     */
    Typeface Font_Regular, Font_Bold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_myprofile_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // A missing "hospname" entry shows an empty name instead of failing on toUpperCase.
        HashMap<String, String> hosp = new PrefManager_Hospital(this).gethospDetails();
        TextView name_tv = (TextView) findViewById(R.id.hosp_profile_name_tv);
        name_tv.setTypeface(Font_Bold);
        name_tv.setText(hosp.get("hospname") == null ? "" : hosp.get("hospname").toUpperCase(Locale.getDefault()));
        String image = hosp.get("hospimage");
        // An image value that is null, empty or the literal text "null" is skipped, so the image
        // view keeps whatever the layout gives it and no request is made.
        if (image != null && !image.equals("") && !image.equals("null")) {
            ImageLoader loader = ImageLoader.getInstance();
            // The shared ImageLoader is given a default configuration before displayImage is
            // called, and this happens each time the screen opens.
            loader.init(ImageLoaderConfiguration.createDefault(this));
            // hospital_icon2 is shown while loading, on failure and for an empty URI. RGB_565
            // stores two bytes per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.hospital_icon2)
                    .showImageOnFail(R.drawable.hospital_icon2)
                    .showStubImage(R.drawable.hospital_icon2)
                    .cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The full URL is Config.HOSPITAL_IMAGE_URL with the stored file name appended.
            loader.displayImage(Config.HOSPITAL_IMAGE_URL + image, (CircularImageView) findViewById(R.id.hosp_profile_iv), options, null);
        }

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The header back area is made visible and routed to onBackPressed, so it behaves exactly
        // like system back.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.hosp_view_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only view profile and the two edit entries pass true and need a connection; the
                // others open even when offline.
                open(new Intent(HospitalMyProfile.this, HospitalViewProfileDetails.class), true);
            }
        });
        findViewById(R.id.hosp_edit_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HospitalMyProfile.this, HospitalEditProfile_Activity.class);
                // The bottom bar's edit tab opens the same screen without this extra.
                intent.putExtra("is_viewprofile", true);
                open(intent, true);
            }
        });
        findViewById(R.id.hosp_password_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HospitalUpdatePasswordActivity.class), false);
            }
        });
        findViewById(R.id.hosp_logout_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthCareHome_Activity.Show_LogoutDialog(HospitalMyProfile.this);
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        // Bottom-bar tabs use the same open() path, so each tab also finishes this screen.
        findViewById(R.id.home_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HealthCareHome_Activity.class), false);
            }
        });
        findViewById(R.id.edit_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HospitalEditProfile_Activity.class), true);
            }
        });
        findViewById(R.id.mydoctor_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HospitalViewDoctor_Activity.class), false);
            }
        });
        findViewById(R.id.appo_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HospitalFeedback_Activity.class), false);
            }
        });
        findViewById(R.id.settings_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HospitalMyProfile.this, HospitalSetting_Activity.class), false);
            }
        });
    }

    /**
     * When a connection is required but missing, a toast is shown and nothing else happens; the
     * activity stays open. Otherwise the target starts and this activity is finished, with
     * overridePendingTransition(0, 0) removing the animation.
     */
    private void open(Intent intent, boolean needsNetwork) {
        if (needsNetwork && !Utils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Home is started explicitly instead of calling super, so back always lands on
        // HealthCareHome_Activity whatever screen came before.
        startActivity(new Intent(this, HealthCareHome_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
