/*
 * Shows the doctor's note, the consultation date and time and the doctor's name for a
 * prescription, with the prescription's images in a two-column grid below. All of it comes from
 * static lists on PrecriptionListAdapter, which must already be filled before this screen opens.
 * onCreate reads those lists, fills the header text and builds the grid, but only when the network
 * is up; otherwise it shows the offline panel. A bottom navigation bar and the back button each
 * leave by starting another pharmacy screen and finishing this one, so it does not stay on the
 * back stack.
 */
package in.healthapp.pharmacy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.healthapp.R;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.pharmacy.pharmacy_adapter.PrecriptionListAdapter;
import in.healthapp.pharmacy.pharmacy_adapter.PrecriptionNoteRecyclerAdapter;

import java.util.ArrayList;

public class PrecriptionNoteGallery_Activity extends AppCompatActivity {

    String noteId;
    private PrefManager_Token prefM_token;
    String name="",notes="", consultdate="", appotime="";
    RecyclerView recylerView;
    private ArrayList<String> empty;
    RecyclerView.Adapter mAdapter;
    JsonObjectRequest jsonObjReq;
    Typeface Font_Regular, Font_Bold;
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    TextView date,note,doctorname;

    private int columnWidth;
    String TAG = getClass().getSimpleName();
    DatabaseHandler_Large dh_large;
    ImageLoader loader;
    ReportGalleryUtils reportGalleryUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precriptionnote_gallery);
        prefM_token = new PrefManager_Token(this);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // ImageLoader is a process-wide singleton, and init is given the default configuration
        // built from the application context.
        loader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        loader.init(config);

        dh_large = new DatabaseHandler_Large(this);

        // A one-element list holding an empty string, passed to the grid adapter as its sixth
        // argument.
        empty = new ArrayList<>();
        empty.add("");

        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        // The header back control goes through onBackPressed below, so it ends on the prescription
        // list screen just as the system back key does.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrecriptionNoteGallery_Activity.this.onBackPressed();
            }
        });

        recylerView = (RecyclerView) findViewById(R.id.recylerView);
        // The grid is kept from taking focus and from running its own nested scroll.
        recylerView.setFocusable(false);
        recylerView.setNestedScrollingEnabled(false);
        date = (TextView) findViewById(R.id.date);
        note = (TextView) findViewById(R.id.note);
        doctorname = (TextView) findViewById(R.id.doctorname);
        LinearLayout layout=(LinearLayout)findViewById(R.id.notelinear);

        // Only index 0 of each shared list is read, so each must hold at least one entry. The four
        // lists are read at the same index and must be kept in step by whoever fills them.
        notes = PrecriptionListAdapter.arraynote.get(0);
        consultdate = PrecriptionListAdapter.arrayconsultdate.get(0);
        appotime = PrecriptionListAdapter.arrayapprovetime.get(0);
        name = PrecriptionListAdapter.arraydocname.get(0);
        // The date line is built as "<consult date>, <approve time>" from the two list entries.
        date.setText(consultdate+", "+appotime);
        doctorname.setText(name);
        note.setText(notes);

        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);


        // Connectivity is checked once, at creation. When offline, no adapter is attached, so the
        // grid stays empty under the offline panel until the activity is created again.
        if (Utils.isNetworkAvailable(PrecriptionNoteGallery_Activity.this)) {
            // recyler view
            recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));


            // The adapter gets the shared lists themselves, not copies made here, so they must not
            // be cleared while this screen is showing.
            PrecriptionNoteRecyclerAdapter reportGalleryAdapter1 = new PrecriptionNoteRecyclerAdapter(PrecriptionNoteGallery_Activity.this, PrecriptionListAdapter.arrayimage, PrecriptionListAdapter.arraynote, PrecriptionListAdapter.arrayconsultdate, PrecriptionListAdapter.arrayapprovetime, empty, true, columnWidth);
            recylerView.setItemAnimator(new DefaultItemAnimator());
            recylerView.setAdapter(reportGalleryAdapter1);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        TextView profile_txt = (TextView) findViewById(R.id.profile_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);

        home_txt.setTypeface(Font_Regular);
        edit_txt.setTypeface(Font_Regular);
        profile_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home is the one navigation target opened without a connectivity check.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), PharmacyHome_Activity.class);
                startActivity(in1);
                // Each navigation handler finishes this activity after starting the next one.
                // overridePendingTransition(0, 0) then turns off the switch animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remaining targets are opened only when a network is available. Otherwise a
                // short toast is shown and the user stays on this screen.
                if (Utils.isNetworkAvailable(PrecriptionNoteGallery_Activity.this)) {
                    Intent in1 = new Intent(PrecriptionNoteGallery_Activity.this, PharmacyEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PrecriptionNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PrecriptionNoteGallery_Activity.this)) {
                    Intent intent = new Intent(PrecriptionNoteGallery_Activity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PrecriptionNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PrecriptionNoteGallery_Activity.this)) {
                    Intent intent = new Intent(PrecriptionNoteGallery_Activity.this, PharmacyFeedBack_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PrecriptionNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PrecriptionNoteGallery_Activity.this)) {
                    Intent intent = new Intent(PrecriptionNoteGallery_Activity.this, PharmacySetting_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PrecriptionNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),PharmacyPrecription_Activity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        PrecriptionNoteGallery_Activity.this.finish();

    }

}
