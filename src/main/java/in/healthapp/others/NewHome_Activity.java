/*
 * Home screen that tints the status bar and the bottom navigation icons, marks the home tab as
 * current, and opens a small menu dialog when the logo is tapped. onCreate does all the setup in
 * one pass. Show_Dropdown builds a new dialog each time the logo is tapped.
 */
package in.healthapp.others;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Patient;

public class NewHome_Activity extends AppCompatActivity {
    private PrefManager_Patient prefM_patient;
    CircularImageView gomyprofile;
    ImageLoader loader;
    ImageView dropdown_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labhome_new_activity);
        prefM_patient = new PrefManager_Patient(getApplicationContext());

        loader = ImageLoader.getInstance();
        // Initializes the ImageLoader singleton with default settings before any image is loaded
        // through it.
        loader.init(ImageLoaderConfiguration.createDefault(this));

        gomyprofile = (CircularImageView)findViewById(R.id.gomyprofile);
        ImageView dropdown_iv = (ImageView)findViewById(R.id.logo_iv_id);

        try {
            // setStatusBarColor exists from API 21 on, and the window draws that color only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#009b91"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        ImageView doc_Iv = (ImageView)findViewById(R.id.doc_iv);
        ImageView fam_Iv = (ImageView)findViewById(R.id.fam_iv);
        ImageView rep_Iv = (ImageView)findViewById(R.id.rep_iv);
        ImageView find_Iv = (ImageView)findViewById(R.id.home_iv_id);

        // SRC_ATOP tints only the opaque pixels of each icon, so its shape is kept. The three
        // other tabs get the neutral icon color.
        doc_Iv.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        fam_Iv.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        rep_Iv.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // The home tab's icon and label take the same color as the status bar, which marks this as
        // the current screen.
        find_Iv.setColorFilter(Color.parseColor("#009b91"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        TextView find_txt = (TextView)findViewById(R.id.home_txt);
        find_txt.setTextColor(Color.parseColor("#009b91"));

        dropdown_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_Dropdown();
            }
        });
    }

    private void Show_Dropdown() {
        final Dialog alertDialog = new Dialog(NewHome_Activity.this);
        // requestWindowFeature must be called before setContentView, otherwise the dialog throws.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_dropdown);
        // The transparent window background lets the layout's own shape show. Top-right gravity
        // with a wrap-content size places the menu in that corner like a dropdown.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        TextView rate_Tv = (TextView)alertDialog.findViewById(R.id.rate_tv_id);
        TextView share_Tv = (TextView)alertDialog.findViewById(R.id.share_tv_id);
        TextView log_Tv = (TextView)alertDialog.findViewById(R.id.log_tv_id);
    }
}
