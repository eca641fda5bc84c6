/*
 * Shows one doctor's note whose consult date, time, doctor name and text arrive as intent extras.
 * When the device is online it fetches the note's attached images from the server and lays them
 * out in a two-column grid. The share button does one of two things. When checkimage is
 * "withoutimage" it snapshots the note header into a cached PNG and offers it through a chooser.
 * Otherwise it opens a dialog that routes the paths in selectedFilePath to a lab screen, a
 * pharmacy screen, or a general multi-file send that runs once every image load has reported back.
 */
package in.healthapp.doctor;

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
import in.healthapp.doctor.doc_adapter.DoctorNoteRecyclerAdapter;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorNoteGallery_Activity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class's simple name and used by the logging calls in
     * loadReports.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Not assigned anywhere in this class, so the grid adapter always receives the int default of
     * 0.
     */
    private int columnWidth;
    Typeface Font_Regular, Font_Bold;
    RecyclerView recylerView;
    /**
     * Public and static, so every instance shares one value and other classes can read it. Each
     * onCreate overwrites it from the "note_id" extra. It is appended to the gallery URL and
     * passed as "noteid" to the lab share screen.
     */
    public static String noteId;

    RecyclerView.Adapter mAdapter;
    /**
     * Kept in a field so the error and invalid_grant paths can hand this same pending request to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;

    DatabaseHandler_Large dh_large;

    RelativeLayout nodata_Rl, offline_Rl;

    RelativeLayout loading_Rl;
    RelativeLayout home_rl;
    Button share_bt;
    ProgressDialog pDialog_share;
    /**
     * Counts the image-load callbacks received in the current "share with others" batch. The batch
     * resets it to 0 and compares it with selectedImages.size() to decide when to send.
     */
    int loadsFinished;


    private PrefManager_Token prefM_token;
    ImageLoader loader;
    /**
     * Replaced by the "checkimage" extra in onCreate; the value "withoutimage" selects the
     * header-snapshot share path.
     */
    String checkimage = "";
    /**
     * Rebuilt as a new list at the start of each general-share batch, then filled with
     * FileProvider URIs as image loads complete.
     */
    public static ArrayList<Uri> selectedUri;
    /**
     * Holds a copy of selectedFilePath made when a batch starts; its size is the number of load
     * callbacks the batch waits for.
     */
    public static ArrayList<String> selectedImages;
    /**
     * Static and created once; this class only reads it. An empty list makes the share button show
     * "Select any report" instead of opening the dialog.
     */
    public static ArrayList<String> selectedFilePath = new ArrayList<>();
    String notes, consultdate, appotime, name;
    /**
     * These three static lists always hold a single entry for the note currently shown, and they
     * are handed to the grid adapter next to the per-image lists.
     */
    public static ArrayList<String> description = new ArrayList<>();
    public static ArrayList<String> consultdatelist = new ArrayList<>();
    public static ArrayList<String> appotimelist = new ArrayList<>();
    ReportGalleryUtils reportGalleryUtils;
    TextView date, note, doctorname,time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctornote_gallery);
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // Sets up the process-wide loader with default settings before the share flow calls
        // loadImage on it.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        dh_large = new DatabaseHandler_Large(this);
        // getStringExtra returns null for any extra the caller did not supply.
        checkimage = getIntent().getStringExtra("checkimage");
        noteId = getIntent().getStringExtra("note_id");
        notes = getIntent().getStringExtra("notes");
        consultdate = getIntent().getStringExtra("consultdate");
        appotime = getIntent().getStringExtra("appotime");
        name = getIntent().getStringExtra("name");
        Log.e("notes--", "notes--" + notes);
        // The lists are static and outlive this screen, so they are cleared before adding. Opening
        // note A and then note B leaves only B's text, date and time, one element each.
        description.clear();
        consultdatelist.clear();
        appotimelist.clear();
        description.add(notes);
        consultdatelist.add(consultdate);
        appotimelist.add(appotime);
        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout)findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout)findViewById(R.id.offline_rl_id);
        share_bt = (Button)findViewById(R.id.share_bt_id);

        RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        recylerView = (RecyclerView)findViewById(R.id.recylerView);
        recylerView.setFocusable(false);
        recylerView.setNestedScrollingEnabled(false);


        date = (TextView)findViewById(R.id.date);
        note = (TextView)findViewById(R.id.note);
        doctorname = (TextView)findViewById(R.id.doctorname);
        LinearLayout notelinear = (LinearLayout) findViewById(R.id.notelinear);
        // Calls length() on the "notes" extra, so the caller must supply it. An empty string hides
        // the note block entirely.
        if (notes.length() > 0) {
            notelinear.setVisibility(View.VISIBLE);
            note.setText(notes);
        } else {
            notelinear.setVisibility(View.GONE);
        }
        // Date and time are joined with a comma and a space. The same displayed text is later
        // copied into the share subject line.
        date.setText(consultdate + ", " + appotime);
        doctorname.setText(name);

        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);


        // Without a network only the offline panel is shown; the loading panel appears only once
        // loadReports runs.
        if (Utils.isNetworkAvailable(this)){
            loadReports();
        }else{
            offline_Rl.setVisibility(View.VISIBLE);
        }

        TextView home_txt = (TextView)findViewById(R.id.home_txt);
        TextView mypof_txt = (TextView)findViewById(R.id.mypof_txt);
        TextView cal_txt = (TextView)findViewById(R.id.cal_txt);
        TextView app_txt = (TextView)findViewById(R.id.app_txt);
        TextView report_txt = (TextView)findViewById(R.id.report_txt);

        home_txt.setTypeface(Font_Regular);
        mypof_txt.setTypeface(Font_Regular);
        cal_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        report_txt.setTypeface(Font_Regular);

        //tab funtions

        home_rl = (RelativeLayout)findViewById(R.id.home_rl_id);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so the tab's target
        // becomes the only activity. The zero transition and finish() make the switch instant. The
        // other tab listeners below follow the same pattern.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),
                        DocHome_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        RelativeLayout calendar_rl = (RelativeLayout)findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),
                        DocCalendar_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout)findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),
                        DocAppointment_Activity_New.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        RelativeLayout myprofile_rl = (RelativeLayout)findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),
                        DocProfile_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout)findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),
                        ViewReports_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The button is forced visible whatever its layout default is; both share paths hide it
        // for a while and then show it again.
        share_bt.setVisibility(View.VISIBLE);
        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the checkimage field, so the "checkimage" extra must have been
                // supplied. This path shares a snapshot of the note header on its own, with no
                // gallery images.
                if (checkimage.equals("withoutimage")){
                    share_bt.setVisibility(View.INVISIBLE);
                    // A non-cancelable wait dialog, dismissed in both the success path and the
                    // catch path below.
                    ProgressDialog pDialog = new ProgressDialog(DoctorNoteGallery_Activity.this);
                    try {
                        pDialog.setCancelable(false);
                        pDialog.setMessage("Please wait...");
                        pDialog.show();

                        // Renders the header layout's current on-screen content into a new bitmap.
                        Bitmap firstImage = getBitmapFromView(
                                (LinearLayout) findViewById(R.id.top_ll_layout));

                        try {
                            // Writes the snapshot to images/image.png in the app cache. The fixed
                            // name means each share replaces the previous snapshot. A failure here
                            // is only logged, and the URI is still built for whatever file exists.
                            File cachePath = new File(getCacheDir(), "images");
                            cachePath.mkdirs(); // don't forget to make the directory
                            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                            firstImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File imagePath = new File(getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.png");
                        // The authority is the package name plus ".fileprovider". A FileProvider
                        // must be declared under that authority, and its paths must cover
                        // cache/images, or getUriForFile throws and the outer catch shows "Sharing
                        // Failed..!".
                        Uri contentUri = FileProvider.getUriForFile(
                                DoctorNoteGallery_Activity.this,getPackageName()+".fileprovider",newFile);

                        // Caption text built from the three TextViews as shown on screen, sent as
                        // EXTRA_TEXT next to the image.
                        String Subject = "Consult Date & Time : " + date.getText().toString()
                                + "\nDoctor Name : " + doctorname.getText().toString()
                                + "\nNote : " + note.getText().toString();

                        if (contentUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // The read grant lets whichever app the user picks open the content
                            // URI without any storage permission.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Report From "+ getResources().getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, Subject);
                            // Wrapping the intent in a chooser makes the system show the app
                            // picker every time.
                            startActivity(Intent.createChooser(shareIntent, "Share Report Via"));
                        }
                        if (pDialog != null)
                            pDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();
                        if (pDialog != null)
                            pDialog.dismiss();

                    }
                    // Shown again after both success and failure, because the catch above does not
                    // return.
                    share_bt.setVisibility(View.VISIBLE);

                }else {
                    // Nothing is selected, so only a toast is shown and no dialog opens.
                    if (selectedFilePath.size() == 0) {
                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();

                    } else {
                        // A title-less dialog offering three share targets. Its back control only
                        // closes the dialog, not the activity.
                        final Dialog alertDialog = new Dialog(DoctorNoteGallery_Activity.this);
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
                            public void onClick(View arg0) {
                                alertDialog.dismiss();
                            }
                        });


                        btnsharelab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the lab screen receives the note id; the pharmacy intent
                                // below carries no extras.
                                Intent intent = new Intent(DoctorNoteGallery_Activity.this, ShareLabDoctor_Activity.class);
                                intent.putExtra("noteid", noteId);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                alertDialog.dismiss();
                            }
                        });

                        btnsharepharmacy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DoctorNoteGallery_Activity.this, SharePharmacyDoctor_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                alertDialog.dismiss();
                            }
                        });


                        btnshareothers.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Each batch starts with fresh lists and a zero counter, so
                                    // URIs from an earlier batch never leak into this one.
                                    selectedImages = new ArrayList<>();
                                    selectedUri = new ArrayList<>();
                                    loadsFinished = 0;
                                    // This non-cancelable dialog stays up across every
                                    // asynchronous load and is dismissed only inside Share_Reports
                                    // or in the catch below.
                                    pDialog_share = new ProgressDialog(DoctorNoteGallery_Activity.this);
                                    pDialog_share.setCancelable(false);
                                    pDialog_share.setMessage("Preparing files for sharing, Please wait...");
                                    if (pDialog_share != null)
                                        pDialog_share.show();
                                    // Copies the paths so the batch size is fixed at the moment
                                    // sharing starts.
                                    for (int i = 0; i < selectedFilePath.size(); i++) {
                                        selectedImages.add(selectedFilePath.get(i));
                                    }

                                    // With no paths, Share_Reports runs at once and, since
                                    // selectedUri is empty, shows the failure toast.
                                    if (selectedImages.size() == 0) {
                                        Share_Reports();
                                    } else {

                                    for (int j = 0; j < selectedImages.size(); j++) {
                                        // A final copy of the loop index for use inside the
                                        // callback. It names that image's cache file, so the third
                                        // selection is written to image2.png.
                                        final int image_num = j;
                                        // loadImage is asynchronous, so the callbacks can arrive
                                        // in any order. selectedUri therefore follows completion
                                        // order, not selection order.
                                        loader.loadImage(selectedImages.get(j),
                                                new SimpleImageLoadingListener() {

                                                    @Override
                                                    public void onLoadingStarted(
                                                            String imageUri, View view) {
                                                    }

                                                    @Override
                                                    public void onLoadingComplete(
                                                            String imageUri, View view,
                                                            Bitmap loadedImage) {
                                                        try {
                                                            // Each image gets its own indexed PNG, so loads in
                                                            // one batch do not overwrite each other. Indexes
                                                            // repeat across batches, so a later batch replaces
                                                            // earlier files.
                                                            File cachePath = new File(getCacheDir(), "images");
                                                            cachePath.mkdirs(); // don't forget to make the directory
                                                            FileOutputStream stream = new FileOutputStream(cachePath + "/image" + image_num + ".png"); // overwrites this image every time
                                                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                            stream.close();
                                                            File imagePath = new File(getCacheDir(), "images");
                                                            File newFile = new File(imagePath, "/image" + image_num + ".png");
                                                            Uri contentUri = FileProvider.getUriForFile(
                                                                    DoctorNoteGallery_Activity.this,
                                                                    getPackageName() + ".fileprovider",newFile);
                                                            // Adds the URI before the header snapshot is taken,
                                                            // so each image comes ahead of the header URI that
                                                            // its first callback appends.
                                                            selectedUri.add(contentUri);

                                                            share_bt.setVisibility(View.INVISIBLE);

                                                            // Every successful load opens and closes its own
                                                            // short wait dialog on top of the batch dialog.
                                                            ProgressDialog pDialog = new ProgressDialog(DoctorNoteGallery_Activity.this);
                                                            try {
                                                                pDialog.setCancelable(false);
                                                                pDialog.setMessage("Please wait...");
                                                                pDialog.show();

                                                                // Every successful image load also re-captures the
                                                                // note header into image.png; its URI is added
                                                                // only once, so two images give three entries.
                                                                Bitmap firstImage = getBitmapFromView(
                                                                        (LinearLayout) findViewById(R.id.top_ll_layout));

                                                                try {
                                                                    File cachePath1 = new File(getCacheDir(), "images");
                                                                    cachePath1.mkdirs(); // don't forget to make the directory
                                                                    FileOutputStream stream1 = new FileOutputStream(cachePath1 + "/image.png"); // overwrites this image every time
                                                                    firstImage.compress(Bitmap.CompressFormat.PNG, 100, stream1);
                                                                    stream1.close();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                File imagePath1 = new File(getCacheDir(), "images");
                                                                File newFile1 = new File(imagePath1, "image.png");
                                                                Uri contentUri1 = FileProvider.getUriForFile(
                                                                        DoctorNoteGallery_Activity.this,getPackageName()+".fileprovider",newFile1);
                                                                if (!selectedUri.contains(contentUri1))
                                                                    selectedUri.add(contentUri1);

                                                                String Subject = "Consult Date & Time : " + date.getText().toString()
                                                                        + "\nDoctor Name : " + doctorname.getText().toString()
                                                                        + "\nNote : " + note.getText().toString();

                                                                if (pDialog != null)
                                                                    pDialog.dismiss();

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();
                                                                if (pDialog != null)
                                                                    pDialog.dismiss();

                                                            }
                                                            share_bt.setVisibility(View.VISIBLE);
                                                            // Share_Reports fires once the callbacks for all
                                                            // images have arrived, whatever order the loads
                                                            // finish in. This count is kept in the cancelled and
                                                            // failed callbacks too, so every load is counted
                                                            // before the batch ends.
                                                            if (++loadsFinished == selectedImages.size()) {
                                                                Share_Reports();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            if (++loadsFinished == selectedImages.size()) {
                                                                Share_Reports();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadingCancelled(String imageUri, View view) {

                                                        if (++loadsFinished == selectedImages.size()) {
                                                            Share_Reports();
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String imageUri, View view,
                                                                                FailReason failReason) {

                                                        if (++loadsFinished == selectedImages.size()) {
                                                            Share_Reports();
                                                        }
                                                    }
                                                });
                                    }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(DoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                                    try {
                                        if (pDialog_share != null) {
                                            pDialog_share.dismiss();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // The chooser dialog closes as soon as the loads are queued, while
                                // the batch progress dialog stays until the sends finish.
                                alertDialog.dismiss();
                            }

                            // Sends every collected URI in one ACTION_SEND_MULTIPLE intent,
                            // started directly rather than through a chooser. It runs once per
                            // batch, when the last callback arrives.
                            private void Share_Reports() {
                               try {
                                    // An empty list means every load failed or was cancelled, so
                                    // only the failure toast is shown.
                                    if (selectedUri.size() != 0) {

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Notes From " + getResources().getString(R.string.app_name));
                                        intent.setType("text/plain");
                                        intent.setType("image/*");
                                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(DoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                                    }

                                   // The dismiss is repeated after the try block so the progress
                                   // dialog closes even when building or starting the intent
                                   // throws.
                                   if (pDialog_share != null) {
                                        pDialog_share.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(DoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    if (pDialog_share != null) {
                                        pDialog_share.dismiss();
                                    }

                                } catch (Exception ez) {
                                    ez.printStackTrace();
                                }

                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });




    }

    /**
     * Builds and queues a GET for this note's images. The three local lists are filled in the
     * response callback and passed to a new grid adapter. The lists are local, so each call builds
     * its grid from scratch.
     */
    public void loadReports(){
        ArrayList<String> imagePath = new ArrayList<String>();
        ArrayList<String> imageId = new ArrayList<String>();
        // One empty string per image, kept the same length as the path and id lists for the
        // adapter.
        final ArrayList<String> empty = new ArrayList<String>();

        // Copies the stored token into the shared Config field, which getHeaders reads when Volley
        // sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();


            loading_Rl.setVisibility(View.VISIBLE);
            // The note id is appended directly to the endpoint base, so a null noteId becomes the
            // text "null" in the URL.
            String URL = AppAPIUrl.URL_VIEW_IMAGE_REPORT+noteId;
            jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.d(TAG, "Gallery response (onResponse): " + response.toString());
                    loading_Rl.setVisibility(View.GONE);
                    try {
                        JSONObject jObj = new JSONObject(response.toString());
                        String status = jObj.getString("status");
                        // The grid or the no-data panel is updated only when status is "success".
                        // Any other status just leaves the loading panel hidden.
                        if (status.equals("success")) {

                            JSONArray jsonData = jObj.getJSONArray("data");

                            for (int i = 0; i < jsonData.length(); i++) {
                                // Each entry must carry "fileName" and "id". A missing key throws,
                                // is caught below, and no grid is shown for that response.
                                String imageURL = Config.DOC_NOTE_IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                                String imageid = ((JSONObject) jsonData.get(i)).getString("id");

                                imagePath.add(imageURL);
                                imageId.add(imageid);
                                empty.add("");
                            }

                            // For example, three entries give three cells in two columns, which is
                            // two rows. Zero entries show the no-data panel instead.
                            if (imagePath.size() != 0){
                                recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

                                DoctorNoteRecyclerAdapter reportGalleryAdapter = new DoctorNoteRecyclerAdapter(DoctorNoteGallery_Activity.this,
                                        imagePath, imageId, description, consultdatelist,appotimelist,empty,true,columnWidth);

                                recylerView.setItemAnimator(new DefaultItemAnimator());

                                recylerView.setAdapter(reportGalleryAdapter);


                                loading_Rl.setVisibility(View.GONE);
                                nodata_Rl.setVisibility(View.GONE);
                                offline_Rl.setVisibility(View.GONE);

                            }else{
                                loading_Rl.setVisibility(View.GONE);
                                nodata_Rl.setVisibility(View.VISIBLE);
                                offline_Rl.setVisibility(View.GONE);

                            }
                        }
                        } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // This is parsed again independently of the block above, so an "error" key is
                    // checked even when "status" is missing and the first block threw.
                    try {
                        // Parsing json
                        JSONObject jObj = new JSONObject(response.toString());
                        if (jObj.has("error")) {

                            // Only invalid_grant hands the original request to the token helper
                            // under the tag "doctor_note_gallery"; any other error value shows the
                            // server-error toast.
                            if (jObj.getString("error").equals("invalid_grant")) {

                                AccessToken.GetAccessToken(DoctorNoteGallery_Activity.this,
                                        jsonObjReq, null, null, "doctor_note_gallery");

                            } else {
                                Toast.makeText(DoctorNoteGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Gallery Error (onError): " + error.getMessage());
                    loading_Rl.setVisibility(View.GONE);
                    // Only auth failures reach the token helper. Other network errors just hide
                    // the loading panel and show nothing else.
                    if (error instanceof AuthFailureError) {
                        AccessToken.GetAccessToken(
                                DoctorNoteGallery_Activity.this,
                                jsonObjReq, null, null, "doctor_note_gallery");
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    // The bearer value is read from Config.ACCESS_TOKEN each time Volley calls
                    // getHeaders, so whatever token is stored at that moment is the one sent.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json; charset=utf-8");
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                    return headers;
                }

            };

            // Queued under the same tag string that the token-refresh calls receive.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "doctor_note_gallery");
    }


    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out
     * with a non-zero size, or createBitmap throws. At four bytes per ARGB_8888 pixel, a 1080×600
     * header needs about 2.6 MB. The view is laid out again at its measured size and then drawn
     * onto the canvas.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Closes the screen with no exit animation; the back arrow in the header also calls this.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

}
