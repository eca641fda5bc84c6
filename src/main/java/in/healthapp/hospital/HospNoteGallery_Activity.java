/*
 * Shows one hospital note (its text, consult date and time, and a name) above a two-column grid of
 * the note's images fetched from a server by note id, and lets the user share it. onCreate copies
 * the intent extras into fields and into three static one-entry lists that go to the grid adapter.
 * It also wires a bottom navigation bar and calls loadReports only when a network is available.
 * Sharing takes one of two paths chosen by the checkimage extra. Without images, it renders the
 * header layout to a cached PNG and sends it through a chooser. Otherwise a dialog offers lab,
 * pharmacy or other targets, and "others" downloads each selected image, caches it, collects
 * FileProvider URIs in the static selectedUri list and sends them together once every load has
 * ended.
 */
package in.healthapp.hospital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospNoteRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospNoteGallery_Activity extends AppCompatActivity{
    /**
     * Log tag used by the request logging in loadReports.
     */
    String TAG = getClass().getSimpleName();
    private PrefManager_Token prefM_token;
    JsonObjectRequest jsonObjReq;
    /**
     * Overlay panels: loadReports toggles loading and no-data, and offline is shown only when
     * onCreate finds no network.
     */
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    RecyclerView recylerView;

    /**
     * Passed to the grid adapter as is; nothing in this class assigns it, so it holds the int
     * default of 0.
     */
    private int columnWidth;
    TextView date, time, note, doctorname;
    /**
     * Static, so it outlives this instance; it is set from the "note_id" extra, appended to the
     * request URL and forwarded to the lab share screen.
     */
    public static String noteId;
    /**
     * These three static lists are cleared and refilled with a single entry each in onCreate and
     * handed to the adapter, so opening another instance overwrites what an earlier one showed.
     */
    public static ArrayList<String> description = new ArrayList<String>();
    public static ArrayList<String> consultdatelist = new ArrayList<String>();
    public static ArrayList<String> appotimelist = new ArrayList<String>();
    ImageLoader loader;
    DatabaseHandler_Large dh_large;
    ReportGalleryUtils reportGalleryUtils;
    ProgressDialog pDialog_share;
    /**
     * A copy of selectedFilePath made for each "others" share; its size is the number of load
     * callbacks the finished counter waits for.
     */
    public static ArrayList<String> selectedImages;
    /**
     * Read but not assigned in this class; on the image share path it must be non-null, because
     * its size is read before anything else.
     */
    public static ArrayList<String> selectedFilePath;
    Button share_bt;
    /**
     * Content URIs gathered for the multi-file share; Share_Reports sends exactly this list.
     */
    public static ArrayList<Uri> selectedUri;

    /**
     * The "" start value for checkimage is replaced in onCreate by getStringExtra, which returns
     * null when the extra is absent.
     */
    String consultdate,appotime,notes,name,checkimage= "";



    Typeface Font_Regular, Font_Bold;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospnote_gallery);
        prefM_token= new PrefManager_Token(this);
        // Both fonts are loaded from asset paths held in string resources and reused for every
        // label and dialog button.
        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        loader = ImageLoader.getInstance();
        // The shared ImageLoader is configured here before the share path calls loadImage on it.
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        dh_large = new DatabaseHandler_Large(this);

        // The checkimage and notes extras must be present, because equals and length are later
        // called on them directly.
        checkimage=getIntent().getStringExtra("checkimage");
        noteId=getIntent().getStringExtra("note_id");
        notes=getIntent().getStringExtra("notes");
        consultdate=getIntent().getStringExtra("consultdate");
        appotime=getIntent().getStringExtra("appotime");
        name=getIntent().getStringExtra("name");

        Log.e("notes--","notes--"+notes);


        // Clearing before adding keeps each static list at exactly one entry for this note, even
        // though the lists persist across instances.
        description.clear();
        consultdatelist.clear();
        appotimelist.clear();

        description.add(notes);
        consultdatelist.add(consultdate);
        appotimelist.add(appotime);

        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        share_bt = (Button) findViewById(R.id.share_bt_id);
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recylerView = (RecyclerView) findViewById(R.id.recylerView);
        recylerView.setFocusable(false);
        recylerView.setNestedScrollingEnabled(false);

        date = (TextView) findViewById(R.id.date);
        note = (TextView) findViewById(R.id.note);

        doctorname = (TextView) findViewById(R.id.doctorname);

        LinearLayout notelinear = (LinearLayout) findViewById(R.id.notelinear);
        // An empty note hides the whole note section instead of showing a blank label.
        if (notes.length() > 0) {
            notelinear.setVisibility(View.VISIBLE);
            note.setText(notes);
        } else {
            notelinear.setVisibility(View.GONE);
        }
        // The shown text is the two extras joined by a comma and space; both share paths later
        // read it back from this TextView for the message text.
        date.setText(consultdate+", "+appotime);

        doctorname.setText(name);
        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);

        // When offline only the offline panel is shown and no request is made, so the grid stays
        // empty; the navigation bar below is still wired.
        if (Utils.isNetworkAvailable(HospNoteGallery_Activity.this)){
            loadReports();

        }else{
            offline_Rl.setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView)findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView)findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView)findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView)findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        RelativeLayout mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        RelativeLayout appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        RelativeLayout settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        // Home and settings open without a check, while edit, doctor and feedback need a network
        // and otherwise show a toast.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HospNoteGallery_Activity.this,HealthCareHome_Activity.class);
                // NEW_TASK together with CLEAR_TASK starts the target as the only activity in a
                // fresh task, so this screen and anything under it are removed; finish is also
                // called.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);
            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospNoteGallery_Activity.this)) {
                    Intent in1 = new Intent(HospNoteGallery_Activity.this, HospitalEditProfile_Activity.class);
                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Toast.makeText(HospNoteGallery_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospNoteGallery_Activity.this)) {
                    Intent intent = new Intent(HospNoteGallery_Activity.this, HospitalViewDoctor_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Toast.makeText(HospNoteGallery_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospNoteGallery_Activity.this)) {
                    Intent intent = new Intent(HospNoteGallery_Activity.this, HospitalFeedback_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Toast.makeText(HospNoteGallery_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HospNoteGallery_Activity.this, HospitalSetting_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);

            }
        });
        share_bt.setVisibility(View.VISIBLE);

        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact string "withoutimage" selects the single-image share of the header;
                // any other value goes to the selected-reports dialog.
                if (checkimage.equals("withoutimage")) {

                    // The button is hidden while the capture runs and shown again afterwards,
                    // whatever the outcome, because both the try and the catch fall through to the
                    // restore below.
                    share_bt.setVisibility(View.INVISIBLE);
                    final ProgressDialog pDialog = new ProgressDialog(HospNoteGallery_Activity.this);
                    try {

                        pDialog.setCancelable(false);
                        pDialog.setMessage("Please wait...");
                        pDialog.show();

                        // Renders the header block with date, name and note into a bitmap at the
                        // size it currently has on screen.
                        Bitmap b = getBitmapFromView((LinearLayout)findViewById(R.id.top_ll_layout));

                        // A failed write is only logged here; the URI below is still built and
                        // shares whatever image.png the cache holds at that point.
                        try {
                            File cachePath = new File(getCacheDir(), "images");
                            cachePath.mkdirs(); // don't forget to make the directory
                            // The fixed name image.png is overwritten on each share, so only one
                            // header capture is kept in the cache.
                            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                            // PNG is lossless, so the quality value of 100 is ignored by the
                            // compressor.
                            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        File imagePath = new File(getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.png");

                        // The authority must match a FileProvider declared with a path covering
                        // cache/images; if it does not, getUriForFile throws
                        // IllegalArgumentException and the outer catch shows "Sharing Failed..!".
                        Uri contentUri = FileProvider.getUriForFile(HospNoteGallery_Activity.this, getPackageName() + ".fileprovider", newFile);

                        // The message text is rebuilt from the displayed TextViews, so it matches
                        // what was captured into the image; it is sent as EXTRA_TEXT, while the
                        // subject line is a fixed string.
                        String Subject = "Consult Date & Time : " + date.getText().toString() + "\n"
                                + "Doctor Name : " + doctorname.getText().toString() + "\n"
                                + "Note : " + note.getText().toString();

                        if (contentUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // The read grant lets the chosen app open the content URI, which is
                            // otherwise private to this app.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Report From " + getResources().getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, Subject);
                            startActivity(Intent.createChooser(shareIntent, "Share Report Via"));

                        }

                        // The progress dialog is dismissed as soon as the chooser is launched, not
                        // when the other app finishes.
                        if (pDialog != null)
                            pDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();

                        if (pDialog != null)
                            pDialog.dismiss();
                    }

                    share_bt.setVisibility(View.VISIBLE);

                } else {
                    // With no selection, only a prompt is shown and no dialog opens.
                    if ((selectedFilePath.size() == 0)) {
                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                    } else {
                        // A title-less dialog offering three share targets; tapping outside or its
                        // back area only dismisses it.
                        final Dialog alertDialog = new Dialog(HospNoteGallery_Activity.this);

                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setContentView(R.layout.share_dialog);
                        alertDialog.setCancelable(true);

                        Button btnsharelab = (Button) alertDialog.findViewById(R.id.btnsharelab);
                        Button btnsharepharmacy = (Button) alertDialog.findViewById(R.id.btnsharepharmacy);
                        Button btnshareothers = (Button) alertDialog.findViewById(R.id.btnshareothers);

                        btnsharelab.setTypeface(Font_Bold);
                        btnsharepharmacy.setTypeface(Font_Bold);
                        btnshareothers.setTypeface(Font_Bold);
                        TextView share_text = (TextView) alertDialog.findViewById(R.id.share_text);
                        share_text.setTypeface(Font_Regular);

                        RelativeLayout back_Rl = (RelativeLayout) alertDialog.findViewById(R.id.back_rl_id);

                        back_Rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });

                        btnsharelab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The lab target gets the note id as "noteid", and this activity
                                // finishes, so returning does not come back here.
                                Intent intent = new Intent(HospNoteGallery_Activity.this, ShareLabDoctor_Activity.class);
                                intent.putExtra("noteid", noteId);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0,0);
                                alertDialog.dismiss();
                            }
                        });

                        btnsharepharmacy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The pharmacy target starts with no extras and also finishes this
                                // activity.
                                Intent intent = new Intent(HospNoteGallery_Activity.this, SharePharmacyDoctor_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0,0);
                                alertDialog.dismiss();
                            }
                        });

                        btnshareothers.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Fresh lists on each tap keep URIs from an earlier share out
                                    // of this one.
                                    selectedImages = new ArrayList<String>();
                                    selectedUri = new ArrayList<Uri>();
                                    pDialog_share = new ProgressDialog(HospNoteGallery_Activity.this);
                                    pDialog_share.setCancelable(false);
                                    pDialog_share.setMessage("Preparing files for sharing, Please wait...");

                                    if (pDialog_share != null)
                                        pDialog_share.show();

                                    for (int i = 0; i < selectedFilePath.size(); i++) {
                                        selectedImages.add(selectedFilePath.get(i));
                                    }

                                    // With nothing to load, Share_Reports runs at once and, since
                                    // selectedUri is then empty, shows the failure toast.
                                    if (selectedImages.size() == 0) {
                                        Share_Reports();

                                    } else {
                                        // A one-element array lets the anonymous listeners
                                        // increment a shared count from inside the callbacks. For
                                        // example, with 3 images ending as complete, failed,
                                        // complete, the count goes 1, 2, 3, and only the third
                                        // callback calls Share_Reports.
                                        final int[] finished = {0};
                                        for (int i = 0; i < selectedImages.size(); i++) {

                                            // The index is captured per iteration. It names this
                                            // image's cache file (image0.png, image1.png, ...).
                                            final int image_num = i;
                                            // Loading is asynchronous, so this loop only starts
                                            // the loads; all the work happens in the callbacks.
                                            loader.loadImage(selectedImages.get(i), new SimpleImageLoadingListener() {

                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                                    try {

                                                        File cachePath = new File(getCacheDir(), "images");
                                                        cachePath.mkdirs(); // don't forget to make the directory
                                                        // Each image gets its own file, so concurrent
                                                        // completions do not overwrite one another.
                                                        FileOutputStream stream = new FileOutputStream(cachePath + "/image" + image_num + ".png");
                                                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                        stream.close();

                                                        File imagePath = new File(getCacheDir(), "images");
                                                        File newFile = new File(imagePath, "/image" + image_num + ".png");

                                                        Uri contentUri = FileProvider.getUriForFile(HospNoteGallery_Activity.this, getPackageName() + ".fileprovider", newFile);
                                                        // URIs are appended in completion order, not
                                                        // selection order. For example, if image1 completes
                                                        // before image0, selectedUri ends as [image1, image,
                                                        // image0], because the header URI follows the first
                                                        // completed image.
                                                        selectedUri.add(contentUri);

                                                        share_bt.setVisibility(View.INVISIBLE);
                                                        // Each completed image shows and dismisses its own
                                                        // progress dialog inside this callback, separately
                                                        // from pDialog_share.
                                                        final ProgressDialog pDialog = new ProgressDialog(HospNoteGallery_Activity.this);
                                                        try {

                                                            pDialog.setCancelable(false);
                                                            pDialog.setMessage("Please wait...");
                                                            pDialog.show();

                                                            // Each loaded image also re-captures the header
                                                            // layout into the shared image.png; its URI is
                                                            // appended only once.
                                                            Bitmap b = getBitmapFromView((LinearLayout)findViewById(R.id.top_ll_layout));

                                                            try {
                                                                File cachePath1 = new File(getCacheDir(), "images");
                                                                cachePath1.mkdirs(); // don't forget to make the directory
                                                                FileOutputStream stream1 = new FileOutputStream(cachePath1 + "/image.png");
                                                                b.compress(Bitmap.CompressFormat.PNG, 100, stream1);
                                                                stream1.close();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                            File imagePath1 = new File(getCacheDir(), "images");
                                                            File newFile1 = new File(imagePath1, "image.png");

                                                            Uri contentUri1 = FileProvider.getUriForFile(HospNoteGallery_Activity.this, getPackageName() + ".fileprovider", newFile1);
                                                            // Uri equality compares the encoded string form, and
                                                            // the same file yields the same string, so contains
                                                            // finds the header URI added by an earlier callback.
                                                            if (!selectedUri.contains(contentUri1))
                                                                selectedUri.add(contentUri1);

                                                            String Subject = "Consult Date & Time : " + date.getText().toString() + "\n"
                                                                    + "Doctor Name : " + doctorname.getText().toString() + "\n"
                                                                    + "Note : " + note.getText().toString();



                                                            if (pDialog != null)
                                                                pDialog.dismiss();

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();

                                                            if (pDialog != null)
                                                                pDialog.dismiss();
                                                        }

                                                        // The button is restored here for each completed
                                                        // image, after the header capture, whether or not
                                                        // that capture threw.
                                                        share_bt.setVisibility(View.VISIBLE);

                                                        // The share is started by the callback that finishes
                                                        // last, whichever way it ends: complete, cancelled or
                                                        // failed.
                                                        if (++finished[0] == selectedImages.size()) {

                                                            Share_Reports();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (++finished[0] == selectedImages.size()) {
                                                            Share_Reports();
                                                        }
                                                    }
                                                }

                                                // A cancelled load adds no URI but still counts
                                                // toward the total.
                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {
                                                    if (++finished[0] == selectedImages.size()) {
                                                        Share_Reports();
                                                    }
                                                }

                                                // A failed download also adds no URI and counts
                                                // toward the total, so the share goes out with
                                                // whatever images did load.
                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                    if (++finished[0] == selectedImages.size()) {
                                                        Share_Reports();
                                                    }
                                                }
                                            });

                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure while starting the loads shows a toast and closes
                                    // the share progress dialog; loads already started may still
                                    // complete and reach Share_Reports.
                                    Toast.makeText(HospNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                                    try {
                                        if (pDialog_share != null)
                                            pDialog_share.dismiss();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // The choice dialog closes right after the loads are started; the
                                // share itself is sent later from the load callbacks.
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();


                    }
                }
            }

            // Sends every gathered URI in one ACTION_SEND_MULTIPLE intent started directly,
            // without a chooser. An empty list gives the failure toast instead, and in every case
            // pDialog_share is closed.
            private void Share_Reports() {

                try {

                    if (selectedUri.size() != 0) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Notes From " + getResources().getString(R.string.app_name));
                        intent.setType("text/plain");
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                        // If no installed app handles the intent, startActivity throws
                        // ActivityNotFoundException and the catch shows the failure toast.
                        startActivity(intent);


                    } else {
                        Toast.makeText(HospNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                    }


                    // The dismiss here and again after the try means the dialog is also closed
                    // when an exception skipped this line.
                    if (pDialog_share != null)
                        pDialog_share.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HospNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();

                }

                try {
                    if (pDialog_share != null)
                        pDialog_share.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }


    /**
     * Fetches the note's image list with a bearer-authenticated GET and fills the grid, or shows
     * the no-data panel. It turns each item of the "data" array into parallel lists of URL, id and
     * an empty string, so index i of each list describes the same server item. Rejected tokens are
     * handed to AccessToken along with this same request object.
     */
    public void loadReports() {


        final ArrayList<String> imagePath = new ArrayList<String>();
        final ArrayList<String> imageId = new ArrayList<String>();
        final ArrayList<String> empty = new ArrayList<String>();

        // The stored token is copied into the static Config field that getHeaders reads when
        // Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);
        // The note id is appended to the endpoint as is, with no separator or encoding added.
        String URL=AppAPIUrl.URL_HOSP_VIEW_IMAGE_REPORT+noteId;
        jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL, null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Gallery response (onResponse): " + response.toString());


                        // The loading panel is hidden on any reply, before the status is examined.
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            // A status other than "success" changes no panel; only the error check
                            // below can react to it.
                            if (status.equals("success")){

                                JSONArray jsonData = jObj.getJSONArray("data");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    // Each image URL is the configured base URL concatenated with
                                    // the item's fileName.
                                    String imageURL = Config.DOC_NOTE_IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                                    String imageid = ((JSONObject) jsonData.get(i)).getString("id");
                                    imagePath.add(imageURL);
                                    imageId.add(imageid);
                                    empty.add("");
                                }


                                // An empty "data" array shows the no-data panel instead of an
                                // empty grid.
                                if (imagePath.size() != 0) {

                                    // Two columns; the adapter also receives the one-entry static
                                    // note lists and the per-image empty strings.
                                    recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                                    HospNoteRecyclerAdapter reportGalleryAdapter = new HospNoteRecyclerAdapter(HospNoteGallery_Activity.this, imagePath,imageId, description, consultdatelist, appotimelist, empty, true, columnWidth);
                                    recylerView.setItemAnimator(new DefaultItemAnimator());
                                    recylerView.setAdapter(reportGalleryAdapter);

                                    loading_Rl.setVisibility(View.GONE);
                                    nodata_Rl.setVisibility(View.GONE);
                                    offline_Rl.setVisibility(View.GONE);

                                } else {

                                    loading_Rl.setVisibility(View.GONE);
                                    nodata_Rl.setVisibility(View.VISIBLE);
                                    offline_Rl.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The reply is parsed again on its own, so the error check runs even when
                        // the success branch above threw or matched.
                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("error")) {

                                // Only "invalid_grant" passes the same request and queue tag to
                                // AccessToken.GetAccessToken; any other error string shows a
                                // generic toast.
                                if (jObj.getString("error").equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(HospNoteGallery_Activity.this, jsonObjReq, null, null, "hospital_note_gallery");

                                }else{
                                    Toast.makeText(HospNoteGallery_Activity.this,"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                                }

                            }

                        }  catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Gallery Error (onError): " + error.getMessage());

                loading_Rl.setVisibility(View.GONE);

                // Volley reports 401 and 403 replies as AuthFailureError, which get the same token
                // handover; other errors only hide the loading panel and log.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospNoteGallery_Activity.this, jsonObjReq, null, null, "hospital_note_gallery");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are built each time Volley asks for them, so they carry the value
                // Config.ACCESS_TOKEN holds at send time rather than when the request was created.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };
        // The request is queued under the tag "hospital_note_gallery", the same tag passed to
        // AccessToken for this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "hospital_note_gallery");
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size, at 4 bytes a pixel, so a 1080
     * by 400 view takes 1,728,000 bytes. The view must already be laid out, because a zero width
     * or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Laying the view out at 0,0 makes its drawing start at the bitmap's origin; it also sets
        // the view's bounds in its parent until the next layout pass.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Back simply finishes this screen with no transition, the same way the header's back area
     * does.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(0,0);
    }


}
