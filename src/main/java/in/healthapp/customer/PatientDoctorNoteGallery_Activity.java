/*
 * Shows one doctor's note (its text, consult date and time, and doctor name, all taken from the
 * launching intent) and fetches the note's attached images from the server into a two-column grid.
 * onCreate reads the extras, fills three static single-entry lists for the adapter, wires the
 * bottom navigation and the share button, and calls loadReports when the network is up.
 * loadReports sends an authenticated Volley GET, builds one image URL per returned entry and sets
 * the adapter; on an invalid_grant body or an auth failure it passes the request to AccessToken.
 * Sharing either snapshots the details layout into a cached PNG or converts the images listed in
 * selectedFilePath into cached PNGs and shares their FileProvider URIs.
 */
package in.healthapp.customer;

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
import in.healthapp.customer.cust_adapter.PatientDoctorNoteRecyclerAdapter;
import in.healthapp.helper.DatabaseHandler_Large;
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

public class PatientDoctorNoteGallery_Activity extends AppCompatActivity {
    RecyclerView recylerView;
    private int columnWidth;

    /**
     * Static lists handed to PatientDoctorNoteRecyclerAdapter; onCreate clears each and adds
     * exactly one entry, so after creation each holds only the current note's text, date or time,
     * whatever number of images is loaded.
     */
    public static ArrayList<String> description = new ArrayList<>();
    public static ArrayList<String> consultdatelist = new ArrayList<>();
    public static ArrayList<String> appotimelist = new ArrayList<>();
    Typeface Font_Bold, Font_Regular;

    DatabaseHandler_Large dh_large;

    String TAG = getClass().getSimpleName();
    private PrefManager_Token prefM_token;
    JsonObjectRequest jsonObjReq;
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    ReportGalleryUtils reportGalleryUtils;
    ImageLoader loader;
    Button share_bt;
/**
 * Overwritten in onCreate by the "checkimage" extra; the value "withoutimage" switches the share
 * button to snapshot mode instead of sharing the selected images.
 */
String checkimage = "";

    String noteId, notes, consultdate, appotime,name;
TextView date,note, doctorname;

    ProgressDialog pDialog_share;
    /**
     * Both lists are recreated on each image-share press: selectedImages holds a copy of the
     * chosen paths, and selectedUri collects one content URI for each image that was written to
     * the cache successfully.
     */
    public static ArrayList<String> selectedImages;
    public static ArrayList<Uri> selectedUri;

    /**
     * Read but not assigned in this class; in the image-sharing branch it must already be non-null
     * and hold the chosen paths, where an empty list only shows the "Select any report" toast.
     */
    public static ArrayList<String> selectedFilePath;

    /**
     * Both default to empty when the extras are missing or a key is absent, so the equals("") test
     * in the home handler works without a null check.
     */
    String healthapp_id = "", familyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.patientnote_gallery);

        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // The loader must be initialised before the share handler calls loadImage; Universal Image
        // Loader keeps its first configuration if init is called again on an already initialised
        // instance.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        dh_large = new DatabaseHandler_Large(this);

        checkimage = getIntent().getStringExtra("checkimage");

        noteId = getIntent().getStringExtra("note_id");

        notes = getIntent().getStringExtra("notes");

        consultdate = getIntent().getStringExtra("consultdate");

        appotime = getIntent().getStringExtra("appotime");
        name = getIntent().getStringExtra("name");

        Log.e("notes--","notes--"+notes);
        // Clearing before adding is needed because these lists are static and outlive the previous
        // instance of this screen; without it, entries from an earlier note would stay in front of
        // the current one.
        description.clear();
        consultdatelist.clear();
appotimelist.clear();
        description.add(notes);
        consultdatelist.add(consultdate);
        appotimelist.add(appotime);

        // getString with a default returns "" both when the key is absent and when it maps to
        // null, so these two fields are never null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("family_name", "");

        }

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
        // Turning off focus and nested scrolling lets the grid scroll with the enclosing layout
        // instead of taking touches or scroll events for itself.
        recylerView.setFocusable(false);
        recylerView.setNestedScrollingEnabled(false);
date = (TextView) findViewById(R.id.date);
note = (TextView) findViewById(R.id.note);
        doctorname = (TextView) findViewById(R.id.doctorname);
        LinearLayout notelinear = (LinearLayout) findViewById(R.id.notelinear);
// An empty note hides the whole note block instead of showing a blank row; the date and doctor
// name below are still shown.
if(notes.length() > 0) {
    notelinear.setVisibility(View.VISIBLE);
    note.setText(notes);
}else{

    notelinear.setVisibility(View.GONE);
}
// Shown as "date, time"; for example consultdate "12-05" and appotime "10:30 AM" give "12-05,
// 10:30 AM". The share text later reads this same TextView.
date.setText(consultdate+", "+appotime);
doctorname.setText(name);

        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);


        // When offline, only the offline panel is shown and no request is made, so the grid stays
        // empty until the screen is opened again.
        if (Utils.isNetworkAvailable(this)) {
            loadReports();
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
        }


        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        RelativeLayout mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);


        TextView home = (TextView) findViewById(R.id.home_txt);
        TextView mybookings = (TextView) findViewById(R.id.bookings_txt);
        TextView myrequests = (TextView) findViewById(R.id.request_txt);
        TextView analytics = (TextView) findViewById(R.id.analytics_txt);
        TextView settings = (TextView) findViewById(R.id.sett_txt);


        home.setTypeface(Font_Regular);
        mybookings.setTypeface(Font_Regular);
        myrequests.setTypeface(Font_Regular);
        analytics.setTypeface(Font_Regular);
        settings.setTypeface(Font_Regular);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty health_app_id means a family member's record is being viewed, so
                // Home returns to that member's home screen with their id and name; otherwise it
                // returns to the patient's own home.
                if(!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientDoctorNoteGallery_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    // NEW_TASK together with CLEAR_TASK starts the target as the root of a fresh
                    // task and drops every activity under it, so Back from there does not return
                    // here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Intent intent = new Intent(PatientDoctorNoteGallery_Activity.this, PatientHome_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the remaining tabs needs the network; when offline the click only shows
                // a toast and the user stays on this screen.
                if (Utils.isNetworkAvailable(PatientDoctorNoteGallery_Activity.this)) {


                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientDoctorNoteGallery_Activity.this)) {

                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientDoctorNoteGallery_Activity.this)) {

                    Intent intent = new Intent(PatientDoctorNoteGallery_Activity.this, PatientAnalytics_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientDoctorNoteGallery_Activity.this)) {


                    Intent intent= new Intent(PatientDoctorNoteGallery_Activity.this,PatientLabRequest_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });



        // The share button is always shown; what it shares depends on checkimage, which was read
        // once in onCreate.
        share_bt.setVisibility(View.VISIBLE);

        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkimage.equals("withoutimage"))
                {

                    // Hiding the button during capture means that, if it lies inside the captured
                    // layout, it is left out of the drawn bitmap, since INVISIBLE children are not
                    // drawn. It is made visible again after the try block on both success and
                    // failure.
                    share_bt.setVisibility(View.INVISIBLE);

                    final ProgressDialog pDialog = new ProgressDialog(PatientDoctorNoteGallery_Activity.this);

                    try {


                        pDialog.setCancelable(false);
                        pDialog.setMessage("Please wait...");
                        pDialog.show();


                        LinearLayout details_Ll = (LinearLayout) findViewById(R.id.top_ll_layout);
                        // getBitmapFromView uses the layout's current size; if the layout has zero
                        // width or height, Bitmap.createBitmap throws, and the outer catch reports
                        // "Sharing Failed..!".
                        Bitmap firstImage = getBitmapFromView(details_Ll);

                        try {
                            // A failure while writing the PNG is only logged here, so the code
                            // still builds a URI for image.png, which may hold the snapshot from
                            // an earlier share.
                            File cachePath = new File(getCacheDir(), "images");
                            cachePath.mkdirs(); // don't forget to make the directory
                            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                            firstImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        File imagePath = new File(PatientDoctorNoteGallery_Activity.this.getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.png");
                        // The authority is the package name plus ".fileprovider", so a
                        // FileProvider with that authority whose paths cover the cache "images"
                        // directory must be declared; otherwise getUriForFile throws and the outer
                        // catch handles it.
                        Uri contentUri = FileProvider.getUriForFile(PatientDoctorNoteGallery_Activity.this, getPackageName() + ".fileprovider", newFile);

                        // Built from the displayed TextViews, so the shared text matches the
                        // screen exactly, including the combined "date, time" string.
                        String Subject = "Consult Date & Time : "+date.getText().toString()+"\nDoctor Name : "+doctorname.getText().toString()+"\nNote : "+note.getText().toString();
                        if (contentUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);

                            shareIntent.setType("image/*");
                            // The read-permission flag lets the app chosen from the chooser open
                            // the content URI, which is not readable by other apps by default.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Report From "+getResources().getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, Subject);
                            startActivity(Intent.createChooser(shareIntent, "Share Report Via"));
                        }

                        // The dialog is dismissed right after the chooser is launched, not when
                        // the user finishes sharing, because startActivity returns at once.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }

                    }
                    share_bt.setVisibility(View.VISIBLE);

                }
                else
                {


                    // No selection shows a toast and returns before any dialog is created, so
                    // nothing has to be dismissed on this path.
                    if (selectedFilePath.size() == 0)
                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                    else {

                        try {
                            selectedImages = new ArrayList<String>();
                            selectedUri = new ArrayList<Uri>();


                            // Kept in a field rather than a local so that Share_Reports, called
                            // from a loader callback after this handler has returned, can dismiss
                            // it.
                            pDialog_share = new ProgressDialog(PatientDoctorNoteGallery_Activity.this);
                            pDialog_share.setCancelable(false);
                            pDialog_share.setMessage("Preparing files for sharing, Please wait...");


                            if (pDialog_share != null) {
                                pDialog_share.show();
                            }



                            // This copy fixes the count the finished callbacks are checked
                            // against, even if selectedFilePath changes while images are still
                            // loading.
                            for (int i = 0; i < selectedFilePath.size(); i++) {
                                selectedImages.add(selectedFilePath.get(i));
                            }


                            // This branch is reached only if the copy came out empty even though
                            // the size check above passed; Share_Reports then shows the failure
                            // toast and closes the dialog.
                            if (selectedImages.size() == 0) {
                                Share_Reports();
                            } else {
                                // A one-element array serves as the counter because the anonymous
                                // listeners can capture only final locals but must still increment
                                // a shared value. With three images where one fails, the calls
                                // bring it to 1, 2 and 3, and the third, whichever it is, calls
                                // Share_Reports with two URIs.
                                final int[] finished = {0};
                                for (int i = 0; i < selectedImages.size(); i++) {
                                    // The loop index is copied into a final local so each listener
                                    // writes its own file name, image0.png, image1.png and so on,
                                    // and simultaneous completions do not overwrite each other's
                                    // file.
                                    final int image_num = i;
                                    loader.loadImage(selectedImages.get(i), new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            try {
                                                File cachePath = new File(getCacheDir(), "images");
                                                cachePath.mkdirs(); // don't forget to make the directory
                                                // Each share press writes to the same indexed names,
                                                // so the files from an earlier share are overwritten
                                                // rather than piling up in the cache.
                                                FileOutputStream stream = new FileOutputStream(cachePath + "/image" + image_num + ".png"); // overwrites this image every time
                                                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                stream.close();

                                                File imagePath = new File(PatientDoctorNoteGallery_Activity.this.getCacheDir(), "images");
                                                File newFile = new File(imagePath, "/image" + image_num + ".png");
                                                Uri contentUri = FileProvider.getUriForFile(PatientDoctorNoteGallery_Activity.this, getPackageName() + ".fileprovider", newFile);

                                                // URIs are added as images finish, so their order in
                                                // selectedUri follows load completion, not the order
                                                // in which the images were selected.
                                                selectedUri.add(contentUri);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The callback that finishes last, in whatever order,
                                            // starts sharing, so selectedUri then holds the URIs
                                            // of every image that loaded.
                                            if (++finished[0] == selectedImages.size()) {
                                                Share_Reports();
                                            }

                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                            // A cancelled image adds no URI, but it still counts
                                            // as finished so Share_Reports runs and the progress
                                            // dialog gets dismissed.
                                            if (++finished[0] == selectedImages.size()) {
                                                Share_Reports();
                                            }
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            // A failed image adds no URI. As with cancellation,
                                            // it still counts as finished so Share_Reports runs and
                                            // the dialog does not stay up.
                                            if (++finished[0] == selectedImages.size()) {
                                                Share_Reports();
                                            }
                                        }
                                    });

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PatientDoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();

                            try {

                                if (pDialog_share != null) {
                                    pDialog_share.dismiss();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }
            }


            // Runs once per image-share press, after every image has completed, failed or been
            // cancelled; it sends all collected URIs in one ACTION_SEND_MULTIPLE intent without a
            // chooser and then closes the progress dialog.
            private void Share_Reports() {


                try {

                    // An empty list means no image reached the cache (for example, every load
                    // failed), so a failure toast is shown instead of sending an intent with no
                    // attachments.
                    if (selectedUri.size() != 0) {


                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Notes From "+getResources().getString(R.string.app_name));
                        intent.setType("text/plain");
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                        startActivity(intent);


                    } else {
                        Toast.makeText(PatientDoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                    }

                    // The dialog is dismissed on the normal path here and again in the separate
                    // try below, so it also closes when building or starting the intent throws.
                    if (pDialog_share != null) {
                        pDialog_share.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PatientDoctorNoteGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                }
                try {

                    if (pDialog_share != null) {
                        pDialog_share.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Loads the note's image list from the server using noteId from the intent and shows it in a
     * two-column grid, or the no-data panel when the list is empty. Responses and errors arrive
     * through Volley's listeners, and an expired token is passed to AccessToken together with the
     * same request.
     */
    public void loadReports() {

        // imagePath and empty are filled in step, so for n returned images both hold n entries,
        // each entry of empty being "".
        final ArrayList<String> imagePath = new ArrayList<>();
        final ArrayList<String> empty = new ArrayList<>();

        // The stored token is copied into the shared Config field before the request is built;
        // getHeaders reads that field when Volley prepares the request, not at construction time.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        // The note id is appended straight onto the endpoint URL with no separator, so the
        // endpoint constant must end where the id belongs.
        String URL = AppAPIUrl.URL_VIEW_IMAGE_REPORT+noteId;

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                //Hiding Progress Bar

                Log.d(TAG, "Gallery response (onResponse): " + response.toString());
                // The loading panel is hidden on every response, so a status other than "success"
                // leaves neither the grid nor the no-data panel shown.
                loading_Rl.setVisibility(View.GONE);

                try {

                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");
                    if (status.equals("success")) {

                        JSONArray jsonData = jObj.getJSONArray("data");
                        // Each element's "fileName" is appended to Config.DOC_NOTE_IMAGE_URL; an
                        // element without that key throws, and the catch below skips the rest of
                        // the success handling, so no adapter is set.
                        for (int i = 0; i < jsonData.length(); i++) {

                            JSONObject tempResult = (JSONObject) jsonData.get(i);
                            String imageURL = Config.DOC_NOTE_IMAGE_URL + (tempResult.getString("fileName"));
                            imagePath.add(imageURL);
                            empty.add("");
                        }

                        if (imagePath.size() != 0) {

                            recylerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                            // The three static lists each hold one entry while imagePath may hold
                            // several, so the adapter receives n image URLs alongside a single
                            // note text, date and time.
                            PatientDoctorNoteRecyclerAdapter reportGalleryAdapter1 = new PatientDoctorNoteRecyclerAdapter(PatientDoctorNoteGallery_Activity.this, imagePath, description,consultdatelist,appotimelist,empty, true, columnWidth);
                            recylerView.setItemAnimator(new DefaultItemAnimator());
                            recylerView.setAdapter(reportGalleryAdapter1);
                            loading_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);

                        } else {
                            loading_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.VISIBLE);
                            offline_Rl.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parsed again in its own try so that a body carrying an "error" key is checked
                // even when it has no "status" or the success handling above threw.
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("error")) {

                        String errorDescription = jObj.getString("error");

                        // Session expired or Invalid access .. So creating new access token for the user....

                        if (errorDescription.equals("invalid_grant")) {
                            // The same request object and its queue tag are handed to
                            // AccessToken.GetAccessToken, so any reissue uses the original URL,
                            // listeners and headers.
                            AccessToken.GetAccessToken(PatientDoctorNoteGallery_Activity.this, jsonObjReq, null, null, "doctor_note_gallery");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();


                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Gallery Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only an AuthFailureError is passed on for a token refresh; other Volley errors
                // are just logged, the loading panel hides, and nothing else is shown.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PatientDoctorNoteGallery_Activity.this, jsonObjReq, null, null, "doctor_note_gallery");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Config.ACCESS_TOKEN is read each time Volley asks for headers, so a token stored
                // there before the request is performed again is the one sent.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };


        // The tag "doctor_note_gallery" is the same one passed to AccessToken, tying the queued
        // request to the token-refresh path.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "doctor_note_gallery");
    }



    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current width and height. The view
     * must already have a non-zero size, because Bitmap.createBitmap throws on zero dimensions.
     */
    public static Bitmap getBitmapFromView(View view) {

        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Laying the view out at the origin with its measured size makes draw place the content at
        // the bitmap's top-left corner rather than at the view's position in its parent.
        view.layout(0, 0,  view.getMeasuredWidth(),  view.getMeasuredHeight());
        view.draw(canvas);

        return returnedBitmap;
    }


    /**
     * Finishes with no exit animation, matching the zero transitions used by the bottom
     * navigation; the top back button calls this same method.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(0, 0);
    }

}
