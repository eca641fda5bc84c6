/*
 * Shows one doctor's note, read from index 0 of the static lists in ViewNotesDoctor_Adapter (note,
 * consult date, approve time, doctor name), and below it a two-column grid built by
 * LabNoteRecyclerAdapter when a connection is present. Those lists must hold at least one entry
 * before this activity starts, or the get(0) calls throw. When offline the text header is still
 * filled from the lists, but the offline panel is shown in place of the grid. The bottom tabs
 * start their screens and finish this one, and back always returns to ViewDoctorNotesActivity.
 */
package in.healthapp.lab;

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
import in.healthapp.lab.lab_adapter.LabNoteRecyclerAdapter;
import in.healthapp.lab.lab_adapter.ViewNotesDoctor_Adapter;

import java.util.ArrayList;

public class LabNoteGallery_Activity extends AppCompatActivity {
    /**
     * Holds the runtime simple name of this class.
     */
    String TAG = getClass().getSimpleName();


    ImageLoader loader;

    private PrefManager_Token prefM_token;
    RecyclerView recylerView;
    RelativeLayout nodata_Rl, offline_Rl, loading_Rl;
    RecyclerView.Adapter mAdapter;

    ReportGalleryUtils reportGalleryUtils;
    /**
     * Never assigned in this class, so the adapter is given the int default of zero.
     */
    private int columnWidth;

    /**
     * A one-element list passed to the adapter in the argument slot after the approve-time list.
     */
    private ArrayList<String> empty;




    JsonObjectRequest jsonObjReq;
    TextView note, date, doctorname, time;
    String notes, consultdate, appotime, name, noteId;
    Typeface Font_Regular, Font_Bold;


    DatabaseHandler_Large dh_large;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labnote_gallery);

        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources()
                .getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources()
                .getString(R.string.font_bold));

        //UNIVERSAL IMAGE LOADER CALL
        loader = ImageLoader.getInstance();
        // The shared image loader is set up with library defaults using the application context
        // before the grid is built.
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Other helpers are created with this activity as context.
        dh_large = new DatabaseHandler_Large(this);

        empty = new ArrayList<String>();
        empty.add("");

        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        //	Back Button Layout
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recylerView = (RecyclerView) findViewById(R.id.recylerView);
        // Not focusable, so the grid does not take focus when the screen opens.
        recylerView.setFocusable(false);
        // With nested scrolling off, the grid does not run its own nested scroll alongside the
        // rest of the screen.
        recylerView.setNestedScrollingEnabled(false);
        date = (TextView)findViewById(R.id.date);
        note = (TextView) findViewById(R.id.note);
        doctorname = (TextView) findViewById(R.id.doctorname);

        LinearLayout layout=(LinearLayout)findViewById(R.id.notelinear);



        // Every text field reads element 0, so only the first note in the shared lists is shown as
        // the header.
        notes = ViewNotesDoctor_Adapter.arraynote.get(0);

        consultdate = ViewNotesDoctor_Adapter.arrayconsultdate.get(0);
        appotime = ViewNotesDoctor_Adapter.arrayapprovetime.get(0);
        name = ViewNotesDoctor_Adapter.arraydocname.get(0);

        // Date and time are joined with a comma and a space, so a date D and time T show as "D,
        // T".
        date.setText(consultdate +", "+appotime);

        doctorname.setText(name);
        note.setText(notes);
        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);

        // Connectivity is checked once, at creation; the grid is not built later if a connection
        // comes back.
        if (Utils.isNetworkAvailable(this))
        {
            // Two items per row.
            recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

            // The adapter receives the whole shared lists, not only element 0, together with the
            // true flag and the column width.
            LabNoteRecyclerAdapter reportGalleryAdapter1 = new LabNoteRecyclerAdapter(this, ViewNotesDoctor_Adapter.arrayimage,
                    ViewNotesDoctor_Adapter.arraynote, ViewNotesDoctor_Adapter.arrayconsultdate, ViewNotesDoctor_Adapter.arrayapprovetime, empty,true,columnWidth);
            recylerView.setItemAnimator(new DefaultItemAnimator());
            recylerView.setAdapter(reportGalleryAdapter1);

        }
        else
        {
            // The offline panel is only made visible; the header text set above stays on screen.
            offline_Rl.setVisibility(View.VISIBLE);
        }



        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        //		Home Layout
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Like the other tabs, home finishes this screen, so no copy of it stays behind on the
        // back stack.
        home_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(LabNoteGallery_Activity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabNoteGallery_Activity.this)) {
                    Intent in1 = new Intent(LabNoteGallery_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout viewreport_rl = (RelativeLayout) findViewById(R.id.view_rl_id);
        viewreport_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabNoteGallery_Activity.this)) {
                    Intent in1 = new Intent(LabNoteGallery_Activity.this, ListMyLabReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Despite its name, this tab opens ViewDoctorNotesActivity, the same screen the back key
        // returns to.
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.pendinghv_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabNoteGallery_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
                    startActivity(i);finish();overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(LabNoteGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        // Settings opens with no connectivity check, unlike the edit, view and notes tabs.
        settings_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(LabNoteGallery_Activity.this, LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });


    }


    /**
     * Back always starts the notes list again rather than popping the stack, because this screen
     * may have been reached with earlier screens already finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),ViewDoctorNotesActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
}
