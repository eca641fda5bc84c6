/*
 * Shows one booking's consult date and time, doctor name and note, lists its files in a two-column
 * grid when the caller marks it "withimage", and offers three share routes. onCreate takes
 * everything from the intent extras except the file lists, which come from static lists on
 * PatientPrevoiusBookingAdapter. The static noteid and selection lists here outlive the activity,
 * so later screens see the last values set. Lab and pharmacy sharing hand off to another screen,
 * while sharing with other apps writes PNGs to the cache and sends them through the FileProvider.
 * The bottom bar resets the task onto one of five screens, keeping the family member's id and name
 * when one was passed.
 */
package in.healthapp.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import in.healthapp.R;
import in.healthapp.customer.cust_adapter.PatientNoteRecyclerAdapter;
import in.healthapp.customer.cust_adapter.PatientPrevoiusBookingAdapter;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;

/**
 * The doctor's notes of one past booking (opened from My Bookings) with the note files in a grid.
 * The note, with the ticked files, can be shared with a lab (a home-visit request carrying the
 * note), with a pharmacy, or with another app. The files come from the lists the bookings adapter
 * filled; noteid and the ticked files are read by the lab and pharmacy share screens.
 */
public class PatientNoteGallery_Activity extends AppCompatActivity {
    /**
     * Static, so it survives this activity; each onCreate with extras overwrites it, and a start
     * without extras keeps the previous note's value.
     */
    public static String noteid = "";
    /**
     * Ticked file URLs: this class reads them in shareWithApps and resets them only for a note
     * without files.
     */
    public static ArrayList<String> selectedFilePath = new ArrayList<>();
    /**
     * Content URIs from the last share to other apps; replaced at the start of each multi-file
     * share and appended to as each file is saved.
     */
    public static ArrayList<Uri> selectedUri = new ArrayList<>();

    Typeface Font_Regular, Font_Bold;
    /**
     * Each field starts empty, so a missing extra shows as blank text rather than null.
     */
    String healthapp_id = "", familyName = "", checkimage = "", notes = "", consultdate = "", appotime = "", doctorName = "";
    TextView date, note, doctorname;
    Button share_bt;
    ImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientnote_gallery);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("family_name", "");
            checkimage = extras.getString("checkimage", "");
            noteid = extras.getString("noteid", "");
            notes = extras.getString("notes", "");
            consultdate = extras.getString("consultdate", "");
            appotime = extras.getString("appotime", "");
            doctorName = extras.getString("name", "");
        }

        ((TextView) findViewById(R.id.custa_title)).setTypeface(Font_Bold);
        date = (TextView) findViewById(R.id.date);
        note = (TextView) findViewById(R.id.note);
        doctorname = (TextView) findViewById(R.id.doctorname);
        LinearLayout notelinear = (LinearLayout) findViewById(R.id.notelinear);
        RecyclerView recylerView = (RecyclerView) findViewById(R.id.recylerView);
        share_bt = (Button) findViewById(R.id.share_bt_id);
        date.setTypeface(Font_Regular, Typeface.BOLD);
        note.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);
        share_bt.setTypeface(Font_Regular, Typeface.BOLD);

        // The shared note text reuses this TextView, so the date line in it matches what is shown
        // here.
        date.setText(consultdate + ", " + appotime);
        doctorname.setText(doctorName);
        // An empty note hides the whole note block rather than leaving a blank one.
        if (notes.length() > 0) {
            note.setText(notes);
        } else {
            notelinear.setVisibility(View.GONE);
        }

        // The grid is built only when the caller marked the note "withimage" and the bookings
        // adapter's list exists; otherwise the else branch clears the selection.
        if (checkimage.equals("withimage") && PatientPrevoiusBookingAdapter.imageList != null) {
            // One empty string per file, so the created list has the same size as imageList.
            ArrayList<String> created = new ArrayList<>();
            for (int i = 0; i < PatientPrevoiusBookingAdapter.imageList.size(); i++) created.add("");
            // Half the screen width per cell, matching the two columns of the GridLayoutManager
            // below.
            int width = new ReportGalleryUtils(this).getScreenWidth() / 2;
            recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            recylerView.setItemAnimator(new DefaultItemAnimator());
            recylerView.setAdapter(new PatientNoteRecyclerAdapter(this, PatientPrevoiusBookingAdapter.imageList,
                    PatientPrevoiusBookingAdapter.imageListID, notes, consultdate, appotime, created, true, width));
        } else {
            // a note without files: nothing to tick, the share screens send the note alone
            selectedFilePath = new ArrayList<>();
            selectedUri = new ArrayList<>();
            // The adapter's selected-ID list is reset too, so ids ticked for an earlier note are
            // not carried over to this one.
            PatientNoteRecyclerAdapter.selectedFilePathID = new ArrayList<>();
            recylerView.setVisibility(View.GONE);
        }

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // Routed to onBackPressed, so the header arrow and the system back button behave the same.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_ShareDialog();
            }
        });

        setupBottomBar();
    }

    private void Show_ShareDialog() {
        // The item index picks the action (0 lab, 1 pharmacy, 2 other apps), so the order of
        // choices must match the checks below.
        final String[] choices = {"Share with a lab (home visit)", "Share with a pharmacy", "Share with other apps"};
        new AlertDialog.Builder(this).setTitle("Share this note")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the lab and pharmacy hand-offs are gated on the network; sharing to
                        // other apps goes straight to shareWithApps.
                        if (which == 2) {
                            shareWithApps();
                        } else if (!Utils.isNetworkAvailable(PatientNoteGallery_Activity.this)) {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(PatientNoteGallery_Activity.this,
                                    which == 0 ? PatientHomeVisit_Activity.class : SharePharmacy_Activity.class);
                            // Only the lab screen gets noteid as an extra; both screens get the
                            // member's id and name, and the static noteid and selections stay set
                            // for whichever screen reads them.
                            if (which == 0) intent.putExtra("noteid", noteid);
                            intent.putExtra("health_app_id", healthapp_id);
                            intent.putExtra("name", familyName);
                            // This screen is not finished, so back from the share screen returns
                            // to the note.
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }
                }).show();
    }

    /** The note as a picture when it has no files, else the ticked files, through the FileProvider. */
    private void shareWithApps() {
        try {
            // Files go under cache/images, which the FileProvider for authority packageName +
            // ".fileprovider" must cover, or getUriForFile throws and the outer catch shows the
            // failure toast; mkdirs is harmless when the folder exists.
            final File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            if (!checkimage.equals("withimage")) {
                LinearLayout details_Ll = (LinearLayout) findViewById(R.id.top_ll_layout);
                // Without files, the top layout is rendered to a bitmap and shared as one PNG,
                // with date, doctor and note also sent as text.
                Bitmap bitmap = PatientDoctorNoteGallery_Activity.getBitmapFromView(details_Ll);
                // A fixed name, so each share overwrites the previously rendered note.
                File file = new File(cachePath, "image.png");
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The read grant lets the receiving app open the content URI without file access
                // of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Notes From " + getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Consult Date & Time : " + date.getText() + "\nDoctor Name : " + doctorName + "\nNote : " + notes);
                startActivity(Intent.createChooser(shareIntent, "Share Note Via"));
                return;
            }
            // With files, at least one must be ticked, or nothing is shared.
            if (selectedFilePath.size() == 0) {
                Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                return;
            }
            // The copy fixes the count the callbacks wait for, even if the shared list changes
            // while images load.
            final ArrayList<String> images = new ArrayList<>(selectedFilePath);
            selectedUri = new ArrayList<>();
            // The completion counter sits in a one-element array because the anonymous listener
            // can only capture effectively final locals; it counts successes and failures alike.
            final int[] done = {0};
            for (int i = 0; i < images.size(); i++) {
                final int image_num = i;
                // Each URL loads asynchronously and callbacks may arrive in any order, so
                // selectedUri follows completion order, not tick order.
                loader.loadImage(images.get(i), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The name comes from the index (the third file becomes image2.png),
                            // so files of one share never overwrite each other.
                            File file = new File(cachePath, "image" + image_num + ".png");
                            FileOutputStream stream = new FileOutputStream(file);
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.close();
                            selectedUri.add(FileProvider.getUriForFile(PatientNoteGallery_Activity.this, getPackageName() + ".fileprovider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A file that fails to save still counts toward completion, so the last
                        // callback still triggers the send.
                        finished();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        finished();
                    }

                    private void finished() {
                        // The send runs only on the last callback: with 3 ticked files and one
                        // failed load, done reaches 3 on the third callback and the chooser gets
                        // the 2 saved URIs.
                        if (++done[0] < images.size()) return;
                        // If every file failed, the toast replaces the chooser.
                        if (selectedUri.size() == 0) {
                            Toast.makeText(PatientNoteGallery_Activity.this, "Sharing Failed..!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Notes From " + getResources().getString(R.string.app_name));
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                        startActivity(Intent.createChooser(intent, "Share Note Via"));
                    }
                });
            }
        } catch (Exception e) {
            // Reached for failures before the loads start, such as the cache write or the
            // FileProvider lookup; failures inside the callbacks are handled there.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupBottomBar() {
        int[] tabs = {R.id.home_rl_id, R.id.home_rl_mybookings, R.id.home_rl_myrequests, R.id.home_rl_analytics, R.id.home_rl_settings};
        int[] texts = {R.id.home_txt, R.id.bookings_txt, R.id.request_txt, R.id.analytics_txt, R.id.sett_txt};
        // targets runs parallel to tabs and texts: Home goes to the patient's own home when no
        // member id was passed, and otherwise to that family member's home.
        final Class<?>[] targets = {healthapp_id.equals("") ? PatientHome_Activity.class : PatientMyFamilyHome_Activity.class,
                PatientMyBookingActivity.class, PatientHomeVisit_Activity.class, PatientAnalytics_Activity.class, PatientLabRequest_Activity.class};
        for (int i = 0; i < tabs.length; i++) {
            ((TextView) findViewById(texts[i])).setTypeface(Font_Regular);
            final int tab = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home works offline; the other four tabs need a network.
                    if (tab != 0 && !Utils.isNetworkAvailable(PatientNoteGallery_Activity.this)) {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(PatientNoteGallery_Activity.this, targets[tab]);
                    // Extras are added for every tab except the patient's own Home, so member
                    // screens keep the member's id and name.
                    if (tab != 0 || !healthapp_id.equals("")) {
                        intent.putExtra("health_app_id", healthapp_id);
                        intent.putExtra("name", familyName);
                    }
                    // NEW_TASK with CLEAR_TASK drops the whole back stack, so each bottom-bar tap
                    // starts a fresh task on its target.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the note without animation, returning to the screen beneath it.
        finish();
        overridePendingTransition(0, 0);
    }
}
