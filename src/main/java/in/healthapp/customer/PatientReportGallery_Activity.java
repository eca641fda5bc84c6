/*
 * Shows the files of one lab report in a two-column grid and lets the user add, delete, download
 * and share them. The report id from the launching intent drives every request. With a network
 * connection, loadReports fetches the file list, caches each row in DatabaseHandler_Large under a
 * table named after that id, and builds the grid adapter; without one, GetOfflineReport rebuilds
 * the grid from that cache. The delete, download and share handlers read the static lists
 * selectedFileId and selectedFilePath, which onCreate resets to empty. Adding collects camera,
 * gallery and PDF picks into static lists, shows them in the dialog through Show_As_List,
 * compresses the images and posts everything as one multipart request; on token errors each
 * request object is handed to AccessToken.GetAccessToken with its queue tag.
 */
package in.healthapp.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import droidninja.filepicker.FilePickerBuilder;

import id.zelory.compressor.Compressor;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.AddSelectedReportAdapter;
import in.healthapp.customer.cust_adapter.AddedReport_Adapter;
import in.healthapp.customer.cust_adapter.PatientReportGalleryAdapter;
import in.healthapp.customer.cust_data.PatientUserSelectedReport;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientReportGallery_Activity extends AppCompatActivity {

    String TAG = getClass().getSimpleName();

    /**
     * Family-member id and name from the intent extras. An empty healthapp_id sends the home
     * button to PatientHome_Activity instead of the family home; both values are passed unchanged
     * to every other screen opened from here.
     */
    String healthapp_id = "",familyName="";
    /**
     * Local cache for offline viewing. Rows for this report live in a table named "reports_db"
     * plus reportId, which is cleared and refilled on each successful load.
     */
    DatabaseHandler_Large dh_large;
    private PrefManager_Token prefM_token;

    /**
     * Overlay panels that are toggled together: loading while a request or task runs, nodata when
     * the server list is empty, and offline when there is no network and no cached rows.
     */
    RelativeLayout loading_Rl, nodata_Rl,offline_Rl;
    GridView gridView;
    /**
     * The request objects are kept in fields so the token-error paths can pass the same instance
     * to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonbojReq_Remove, jsonObjReq,jsonObjReq_DeleteFull;

    /**
     * Permission request codes. onRequestPermissionsResult switches on the literal values 3, 4, 5
     * and 6, so changing a constant here means changing the matching case too.
     */
    static final Integer CAMERA = 5;
    static final Integer WRITE_EXST = 3;
    static final Integer READ_EXST = 4;
    static final Integer READ_EXSTGALL = 6;

    Typeface Font_Regular, Font_Bold;
    /**
     * Server id of the report whose files are shown. It is used in every URL and in the cache
     * table name.
     */
    String reportId;
    /**
     * Used only while sharing: image URLs, the URIs given to the share intent, and PDF URLs that
     * must be downloaded first. They are recreated on each share click.
     */
    public static ArrayList<String> selectedImages;
    public static ArrayList<Uri> selectedUri;
    public static ArrayList<String> selectedPdf;
    /**
     * Ids and URLs of the grid items chosen for delete, download or share, kept as parallel lists.
     * The action buttons check selectedFilePath for emptiness, while delete sends selectedFileId,
     * so both must be filled together.
     */
    public static ArrayList<String> selectedFileId;
    public static ArrayList<String> selectedFilePath;
    /**
     * Folder named after the app at the external storage root. Downloads and shared PDFs are
     * written here by file name, so a second file with the same name overwrites the first.
     */
    String FOLDERPATH;
    ProgressDialog pDialog_share;
    ImageLoader loader;
    Dialog add_Dialog;
    String file_name;
    /**
     * ListView inside the add dialog. It is static and reassigned each time the dialog opens, so
     * Show_As_List writes into whichever dialog opened last.
     */
    public static ListView list;
    ReportGalleryUtils reportGalleryUtils;
    private int columnWidth;
    /**
     * nuploadedfile holds the final paths sent in the multipart body, PDFs first and then
     * compressed images. ncompresstotal holds the image paths waiting to be compressed. Both are
     * rebuilt when an upload is confirmed.
     */
    public static ArrayList<String> nselectedfile = new ArrayList<>();
    public static ArrayList<String> nuploadedfile = new ArrayList<>();
    public static ArrayList<String> ncompresstotal = new ArrayList<>();

    private static final int REQUEST_PICK_FILE = 7;
    private static final int REQUEST_PICK_PDF = 6;
        /**
         * Pending additions from the add dialog: camera captures, gallery picks and picked PDFs.
         * They are static, so they outlive an activity instance. GetAddNewReport clears them when
         * the dialog opens, and a successful upload clears them again.
         */
        public static ArrayList<String> TakePaths = new ArrayList<>();
    public static ArrayList<String> photoPaths = new ArrayList<>();
    public static ArrayList<String> docPaths = new ArrayList<>();


        /**
         * Target file of the current camera capture. It is saved and restored with the instance
         * state so it survives the activity being recreated while the camera app is in front.
         */
        Uri fileUri; // file url to store image
    String filePath =null;
    /**
     * Request code for the camera intent. onActivityResult checks it alongside the picker codes
     * 233 and 234.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
        private ArrayList<PatientUserSelectedReport> nselectedfileadapter = new ArrayList<>();

    private AddSelectedReportAdapter useradapter;
    ScrollView mscrollview;
    VolleyMultipartRequest multipartRequest;

    private File compressedImage;
    /**
     * Upper limit passed to the PDF picker; the photo picker uses a literal 10 instead.
     */
    int MAX_FILE_COUNT = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientreportgallery_activity);
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));


        loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. The share flow uses it to fetch selected images
        // as bitmaps before they are written to the cache.
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        dh_large = new DatabaseHandler_Large(this);

        // Built on the external storage root. The download task and the PDF share task create the
        // folder if it does not exist.
        FOLDERPATH = android.os.Environment.getExternalStorageDirectory().toString() +
                File.separator + getResources().getString(R.string.app_name);

        reportId = getIntent().getStringExtra("report_id");
        selectedFileId = new ArrayList<String>();
        selectedFilePath = new ArrayList<String>();

        Bundle bundle = getIntent().getExtras();
        // Extras are optional. With no bundle, both values stay empty, which sends the home button
        // to PatientHome_Activity.
        if(bundle!=null){

            healthapp_id = bundle.getString("health_app_id","");
            familyName = bundle.getString("name","");
        }


        // Must be created before initilizeGridLayout runs, because the column width comes from its
        // screen width.
        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = findViewById(R.id.loading_rl_id);
        nodata_Rl = findViewById(R.id.nodata_rl_id);
        offline_Rl = findViewById(R.id.offline_rl_id);
        RelativeLayout back_Rl = findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        gridView = findViewById(R.id.grid_view);

        LinearLayout add_ll = findViewById(R.id.add_ll_id);
        LinearLayout delete_ll = findViewById(R.id.delete_ll_id);
        LinearLayout share_ll = findViewById(R.id.share_ll_id);
        LinearLayout download_ll = findViewById(R.id.download_ll_id);

        TextView add_hint = findViewById(R.id.add_hint);
        TextView delete_hint = findViewById(R.id.delete_hint);
        TextView share_hint = findViewById(R.id.share_hint);
        TextView download_hint = findViewById(R.id.download_hint);

        add_hint.setTypeface(Font_Regular);
        delete_hint.setTypeface(Font_Regular);
        share_hint.setTypeface(Font_Regular);
        download_hint.setTypeface(Font_Regular);

        // Lays out the grid before either data path sets an adapter on it.
        initilizeGridLayout();

        // Network state chooses the data source once, at start: the live list from the server, or
        // the cached rows for this report.
        if(Utils.isNetworkAvailable(this)){

            loadReports();
        }else{

            GetOfflineReport(reportId);
        }

        RelativeLayout myHome = findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequests = findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytics = findViewById(R.id.home_rl_analytics);
        RelativeLayout mySettings = findViewById(R.id.home_rl_settings);

        TextView home_txt = findViewById(R.id.home_txt);
        TextView bookings_txt = findViewById(R.id.bookings_txt);
        TextView request_txt = findViewById(R.id.request_txt);
        TextView analytics_txt = findViewById(R.id.analytics_txt);
        TextView sett_txt = findViewById(R.id.sett_txt);

        home_txt.setTypeface(Font_Regular);
        bookings_txt.setTypeface(Font_Regular);
        request_txt.setTypeface(Font_Regular);
        analytics_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        // With a family id, returns to that member's home screen with the id and name; otherwise
        // goes to the main home. Either way the gallery finishes without an animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!healthapp_id.equals("")){

                    Intent intent = new Intent(PatientReportGallery_Activity.this,PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);

                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Intent intent = new Intent(PatientReportGallery_Activity.this,PatientHome_Activity.class);
                    startActivity(intent);

                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Bookings need a network, so without one only a toast is shown and the gallery stays
        // open.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id",healthapp_id);
                    i.putExtra("name",familyName);
                    startActivity(i);

                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // finish runs before startActivity here, but the intent is already built, so the next
        // screen still opens.
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Unlike most tabs, this one does not finish the gallery, so pressing back from analytics
        // returns here.
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    Intent intent = new Intent(PatientReportGallery_Activity.this,PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The settings tab opens PatientLabRequest_Activity and then finishes this screen.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    Intent intent = new Intent(PatientReportGallery_Activity.this,PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Adding needs a network because the dialog ends in an upload.
        add_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    GetAddNewReport();
                }else{
                    Toast.makeText(PatientReportGallery_Activity.this,
                            "Please check your Internet connection..!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Deletion asks for confirmation first. Only YES calls GetDeleteReport, and the dialog
        // cannot be cancelled by tapping outside.
        delete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    if(selectedFilePath.size() == 0){

                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                    }else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientReportGallery_Activity.this);
                        builder.setMessage("Are you sure want to delete selected reports ?")
                                .setCancelable(false)
                                .setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                GetDeleteReport();

                                            }
                                        })
                                .setNegativeButton("CANCEL",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }else{
                    Toast.makeText(PatientReportGallery_Activity.this,
                            "Please check your Internet connection..!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Downloads every selected URL in one DownloadFileFromURL task after a non-cancelable
        // confirmation.
        download_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    if(selectedFilePath.size() == 0){

                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                    }else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(PatientReportGallery_Activity.this);
                        builder.setMessage("Are you sure want to download selected reports ?")
                                .setCancelable(false)
                                .setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                                try {

                                                    // toArray fills the pre-sized array and returns it,
                                                    // so url_array and url_array1 are the same array.
                                                    String[] url_array = new String[selectedFilePath.size()];
                                                    String[] url_array1 = selectedFilePath.toArray(url_array);

                                                    new DownloadFileFromURL().execute(url_array1);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(PatientReportGallery_Activity.this,
                                                            "Error. Please try again..!",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })
                                .setNegativeButton("CANCEL",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }else{
                    Toast.makeText(PatientReportGallery_Activity.this,
                            "Please check your Internet connection..!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Splits the selection by extension into PDFs and images. Images are loaded through
        // ImageLoader, written as PNGs to the cache and shared as content URIs. PDFs are
        // downloaded by DownloadPDF_Share before the share intent is sent. The progress dialog
        // stays up until one of these paths dismisses it.
        share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {

                    if (selectedFilePath.size() == 0) {

                        Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                    } else {

                        try {

                            // Fresh lists on every click, so items from an earlier share do not
                            // carry over into this one.
                            selectedImages = new ArrayList<>();
                            selectedUri = new ArrayList<>();
                            selectedPdf = new ArrayList<>();

                            pDialog_share = new ProgressDialog(PatientReportGallery_Activity.this);
                            pDialog_share.setCancelable(false);
                            pDialog_share.setMessage("Preparing files for sharing, Please wait...");
                            if (pDialog_share != null) {
                                pDialog_share.show();
                            }

                            for (int i = 0; i < selectedFilePath.size(); i++) {

                                // The extension is the text after the last dot, matched
                                // case-insensitively: ".../scan.PDF" gives "PDF" and goes to
                                // selectedPdf. A path with no dot yields the whole path and is
                                // treated as an image.
                                String extension = selectedFilePath.get(i).substring(selectedFilePath.get(i).lastIndexOf(".") + 1, selectedFilePath.get(i).length());

                                if (extension.equalsIgnoreCase("pdf")) {
                                    selectedPdf.add(selectedFilePath.get(i));
                                } else {
                                    selectedImages.add(selectedFilePath.get(i));
                                }
                            }

                            // With no images there is nothing to wait for, so Share_Reports goes
                            // straight to the PDF branch.
                            if (selectedImages.size() == 0) {

                                Share_Reports();
                            } else {

                                // Image loads finish asynchronously and in any order. The
                                // one-element array is a mutable counter the listeners can update,
                                // and whichever callback brings it to the image count calls
                                // Share_Reports exactly once. For example, with 3 images the third
                                // callback to arrive, whatever its outcome, makes the count 3 and
                                // starts the share.
                                final int[] done_count = {0};
                                for (int i = 0; i < selectedImages.size(); i++) {

                                    // Copied into a final local so each listener writes to its own
                                    // file name.
                                    final int image_num = i;
                                    loader.loadImage(selectedImages.get(i), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                            try {

                                                // Each image goes to cache/images/image<N>.png,
                                                // where N is its index. A later share overwrites
                                                // these files rather than adding new ones.
                                                File cachePath = new File(PatientReportGallery_Activity.this.getCacheDir(), "images");
                                                cachePath.mkdirs();

                                                FileOutputStream stream = new FileOutputStream(cachePath + "/image" + image_num + ".png");
                                                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                stream.close();

                                                File imagePath = new File(PatientReportGallery_Activity.this.getCacheDir(), "images");
                                                File newFile = new File(imagePath, "/image" + image_num + ".png");
                                                // The authority is the package name plus
                                                // ".fileprovider" and must match the FileProvider
                                                // authority declared for the app, or getUriForFile
                                                // throws. That exception is caught below, the image
                                                // is skipped, and the counter still advances.
                                                Uri contentUri = FileProvider.getUriForFile(PatientReportGallery_Activity.this,
                                                        getPackageName() + ".fileprovider", newFile);

                                                selectedUri.add(contentUri);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (++done_count[0] == selectedImages.size()) {

                                                Share_Reports();
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                            // Cancelled and failed loads also count toward
                                            // completion, so one bad image does not block sharing
                                            // the rest.
                                            if (++done_count[0] == selectedImages.size()) {

                                                Share_Reports();
                                            }
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                            if (++done_count[0] == selectedImages.size()) {

                                                Share_Reports();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            Toast.makeText(PatientReportGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();

                            try {
                                if (pDialog_share != null) {
                                    pDialog_share.dismiss();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {

                    Toast.makeText(PatientReportGallery_Activity.this,
                            "Please check your Internet connection..!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            private void Share_Reports() {

                try {

                    if(selectedPdf.size() == 0 && selectedUri.size() != 0) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Report From " + getResources().getString(R.string.app_name));
                        intent.setType("text/plain");
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                        startActivity(intent);

                        if(pDialog_share != null){
                            pDialog_share.dismiss();
                        }
                    } else if (selectedPdf.size() != 0) {

                        try {

                            String[] url_array = new String[selectedPdf.size()];
                            String[] url_array1 = selectedPdf.toArray(url_array);

                            new DownloadPDF_Share().execute(url_array1);

                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(PatientReportGallery_Activity.this, "Error. Please try again..!", Toast.LENGTH_SHORT).show();
                            if(pDialog_share != null){
                                pDialog_share.dismiss();
                            }
                        }

                    }else{

                        Toast.makeText(PatientReportGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                        if(pDialog_share != null){
                            pDialog_share.dismiss();
                        }
                    }
                }catch (Exception e){

                    e.printStackTrace();
                    Toast.makeText(PatientReportGallery_Activity.this, "Sharing Failed..!,", Toast.LENGTH_SHORT).show();
                    if(pDialog_share != null){
                        pDialog_share.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posts the selected ids as {"remove_list":{"labReports":{"0":id0,"1":id1,...}}}, keyed by
     * position rather than as a JSON array. On success the grid is reloaded. On invalid_grant or
     * an auth failure, the same request object is passed to AccessToken.GetAccessToken with the
     * tag it was queued under.
     */
    private void GetDeleteReport() {

        loading_Rl.setVisibility(View.VISIBLE);

        final JSONObject uploadedReportJObject = new JSONObject();
        JSONObject uploadedReportInnerJObject = new JSONObject();
        final JSONObject uploadedKeyObject = new JSONObject();

        try {

            for (int i = 0; i < selectedFileId.size(); i++) {

                // Keys are list positions as strings; for example, ids ["12","15"] become
                // {"0":"12","1":"15"}.
                uploadedKeyObject.put(String.valueOf(i), selectedFileId.get(i));
            }

            uploadedReportInnerJObject.put("labReports", uploadedKeyObject);

            uploadedReportJObject.put("remove_list", uploadedReportInnerJObject);

            Log.e("object", "object" + uploadedReportJObject);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The token is copied from preferences into the shared Config field before the request is
        // built, because getHeaders reads Config.ACCESS_TOKEN when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        String URL = AppAPIUrl.URL_REMOVE_SELECTED_REPORT;
        jsonbojReq_Remove = new JsonObjectRequest(Request.Method.POST, URL, uploadedReportJObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "Delete Report (onResponse): " + response.toString());

                try {

                    JSONObject jObj = new JSONObject(response.toString());

                    // Only a "status" of "success" counts as deleted; a body with an "error" key
                    // goes down the token or message path.
                    if (jObj.getString("status").equals("success")) {

                        Toast.makeText(PatientReportGallery_Activity.this, "Reports delete successfully!", Toast.LENGTH_SHORT).show();

                        loadReports();

                    } else if (jObj.has("error")) {

                        String error_message = jObj.getString("error");

                        if (error_message.equals("invalid_grant")) {

                            AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonbojReq_Remove, null, null, "" +
                                    "remove_selected_report");
                        } else {

                            Toast.makeText(PatientReportGallery_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        Toast.makeText(PatientReportGallery_Activity.this, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loading_Rl.setVisibility(View.GONE);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Delete Report (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only auth failures get a token refresh; other network errors just hide the
                // overlay and leave the selection as it was.
                if (error instanceof AuthFailureError) {

                    AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonbojReq_Remove, null, null, "" +
                            "remove_selected_report");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        jsonbojReq_Remove.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonbojReq_Remove,
                "remove_selected_report");
    }

    /**
     * Rebuilds the grid from the cache table for mReportId. Each getData call reads one column
     * across every cached row, so the lists line up by index. Column 2 only decides whether
     * anything is cached, and columns 3 to 8 feed the adapter as path, description, collection
     * date, report date, created date and file id. Any exception is logged and the overlay is
     * hidden.
     */
    private void GetOfflineReport(String mReportId) {

        loading_Rl.setVisibility(View.VISIBLE);

        try {
            List<String> imagePath = new ArrayList<>();
            List<String> description = new ArrayList<>();
            List<String> collection = new ArrayList<>();
            List<String> reported = new ArrayList<>();
            List<String> created = new ArrayList<>();
            List<String> imageId = new ArrayList<>();

            List<String> ids = dh_large.getData(2,"reports_db"+mReportId);
            imagePath = dh_large.getData(3,"reports_db"+mReportId);
            description = dh_large.getData(4,"reports_db"+mReportId);
            collection = dh_large.getData(5,"reports_db"+mReportId);
            reported = dh_large.getData(6,"reports_db"+mReportId);
            dh_large.getData(7,"reports_db"+mReportId);

            created = dh_large.getData(7,"reports_db"+mReportId);
            imageId = dh_large.getData(8,"reports_db"+mReportId);

            // An empty cache shows the offline panel; otherwise a long toast tells the user they
            // are seeing offline data.
            if(ids.size() != 0){

                PatientReportGalleryAdapter reportGalleryAdapter = new PatientReportGalleryAdapter(PatientReportGallery_Activity.this,
                        new ArrayList<String>(imageId), new ArrayList<String>(imagePath), new ArrayList<String>(description), new ArrayList<String>(collection),
                        new ArrayList<String>(reported),new ArrayList<String>(created));
                gridView.setAdapter(reportGalleryAdapter);
                Toast.makeText(PatientReportGallery_Activity.this, "No Internet connection, You are viewing offline data.", Toast.LENGTH_LONG).show();


            } else {

                offline_Rl.setVisibility(View.VISIBLE);
                loading_Rl.setVisibility(View.GONE);
                nodata_Rl.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        loading_Rl.setVisibility(View.GONE);
    }

    /**
     * Fetches the report's files from URL_REPORT_IMAGE + reportId + "?is_patient=1". On success,
     * the cache table is cleared and refilled row by row while the same values go into six
     * parallel lists for a new adapter. A "No record found" error means the report has no files
     * left, so deleteFullReport removes the whole report. The response is then parsed a second
     * time, on its own, to look for invalid_grant, so the token path runs even if the first parse
     * threw.
     */
    public void loadReports() {

        // Created per call and captured by the listener, so each reload builds a new adapter
        // rather than appending to the old one.
        ArrayList<String> imagePath = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();
        ArrayList<String> collection = new ArrayList<>();
        ArrayList<String> reported = new ArrayList<>();
        ArrayList<String> created = new ArrayList<>();
        ArrayList<String> imageId = new ArrayList<>();


        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        // The query flag is sent on every load; the same reportId also names the cache table
        // below.
        String URL  = AppAPIUrl.URL_REPORT_IMAGE + reportId + "?is_patient=1";
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");

                    if (status.equals("success")) {

                        // Clearing before the loop makes the cache mirror this response. If
                        // parsing fails partway, the cache holds only the rows written so far.
                        dh_large.clearall("reports_db"+reportId);

                        JSONArray jsonData = jObj.getJSONArray("data");

                        for (int i = 0; i < jsonData.length(); i++) {

                            // "fileName" is relative; Config.IMAGE_URL is prefixed to form the
                            // full URL that is shown, cached, downloaded and shared.
                            String imageURL = Config.IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                            String desc = ((JSONObject) jsonData.get(i)).getString("description");
                            String reportDate = ((JSONObject) jsonData.get(i)).getString("report_date");
                            String createDate = ((JSONObject) jsonData.get(i)).getString("created_on");

                            // "collection_date" and "lab_report_id" are optional in the response
                            // and default to empty strings, which keeps all six lists the same
                            // length.
                            String collected_date = "";
                            if(((JSONObject) jsonData.get(i)).has("collection_date")){

                                collected_date = ((JSONObject) jsonData.get(i)).getString("collection_date");
                            }

                            String id = "";
                            if(((JSONObject) jsonData.get(i)).has("lab_report_id")){

                                id = ((JSONObject) jsonData.get(i)).getString("lab_report_id");
                            }

                            imagePath.add(imageURL);
                            description.add(desc);
                            collection.add(collected_date);
                            reported.add(reportDate);
                            created.add(createDate);
                            imageId.add(id);

                            // Each row is cached with the same values that go into the lists, so
                            // an offline view shows what the last successful load showed.
                            dh_large.addfav(3,reportId,imageURL,desc,collected_date,reportDate,createDate,id,"","","","","","reports_db"+reportId);
                        }

                    } else if (status.equals("error")) {

                            // An error status with any other "data" text changes nothing on the
                            // server; the empty lists below just show the no-data panel.
                            if (jObj.has("data")) {

                                String data = jObj.getString("data");

                                if (data.equals("No record found")) {

                                    deleteFullReport();
                                }
                            }
                    }

                    // imagePath stays empty for every non-success status, so those responses end
                    // on the no-data panel.
                    if (imagePath.size() != 0) {

                        PatientReportGalleryAdapter reportGalleryAdapter = new PatientReportGalleryAdapter(PatientReportGallery_Activity.this,
                                imageId, imagePath, description, collection, reported, created);
                        gridView.setAdapter(reportGalleryAdapter);

                        loading_Rl.setVisibility(View.GONE);
                        nodata_Rl.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                    } else {

                        loading_Rl.setVisibility(View.GONE);
                        nodata_Rl.setVisibility(View.VISIBLE);
                        offline_Rl.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the first block whether or not it succeeded, so invalid_grant is
                // handled even if the body lacked "status".
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("error")) {
                        String error = jObj.getString("error");
                        if (error.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonObjReq, null, null, "" +
                                    "home_visit_nearest_lab");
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

                if (error instanceof AuthFailureError) {
                    // The error path uses the same tag string the request was queued under.
                    AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonObjReq, null, null, "" +
                            "home_visit_nearest_lab");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "home_visit_nearest_lab");
    }

    /**
     * Two equal columns with 8dp padding at the edges and between cells: width = (screen width − 3
     * × padding) / 2. For example, a 1080 px screen at density 3 gives padding 24 px and a column
     * width of (1080 − 72) / 2 = 504 px. NO_STRETCH keeps that computed width instead of spreading
     * spare space into the columns.
     */
    private void initilizeGridLayout() {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8,
                r.getDisplayMetrics());

        columnWidth = (int) ((reportGalleryUtils.getScreenWidth() - ((2 + 1) * padding)) / 2);
        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    /**
     * Opens the add dialog and resets the pending pick lists, so each session starts empty. The
     * three pick buttons all go through ask, which chooses a permission chain by view id. Submit
     * needs at least one pending file and then asks a question: "Yes" only closes the prompt,
     * while "No" compresses the images and starts the upload.
     */
    private void GetAddNewReport() {

        add_Dialog = new Dialog(PatientReportGallery_Activity.this);
        add_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_Dialog.setContentView(R.layout.dialog_uploadreport);
        add_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        add_Dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        add_Dialog.show();

        Button submit_Bt = (Button) add_Dialog.findViewById(R.id.btnSubmit);
        Button pick_Bt = (Button) add_Dialog.findViewById(R.id.btnPicture);
        Button btnPdf_Bt = (Button) add_Dialog.findViewById(R.id.btnPdf);
        Button btnCapturePicture_Bt = (Button) add_Dialog.findViewById(R.id.btnCapturePicture);

        submit_Bt.setTypeface(Font_Regular, Typeface.BOLD);
        pick_Bt.setTypeface(Font_Regular);
        btnPdf_Bt.setTypeface(Font_Regular);
        btnCapturePicture_Bt.setTypeface(Font_Regular);


        TextView head_id=(TextView)add_Dialog.findViewById(R.id.head_id);
        head_id.setTypeface(Font_Bold);

        // Points the static list field at this dialog's ListView, so Show_As_List, called from
        // onActivityResult, can show picks in it.
        list= (ListView)add_Dialog.findViewById(R.id. list);

        mscrollview = (ScrollView)add_Dialog.findViewById(R.id.scroll_id);

        // Cleared here because the lists are static and could still hold picks from an earlier
        // dialog that was closed without uploading.
        nselectedfile.clear();
        photoPaths.clear();
        TakePaths.clear();
        docPaths.clear();

        submit_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The pending lists are checked rather than the dialog list, so a pick counts as
                // soon as onActivityResult stores it.
                if (TakePaths.size() == 0 && photoPaths.size() == 0 && docPaths.size() == 0) {

                    Toast.makeText(getApplicationContext(), "File Not Selected", Toast.LENGTH_SHORT).show();
                } else {


                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PatientReportGallery_Activity.this);

                    builder.setMessage(getResources().getString(R.string.report_dialog_patient));
                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Network is checked again at confirm time, since it may have
                                    // dropped while the dialog was open.
                                    if (Utils.isNetworkAvailable(PatientReportGallery_Activity.this)) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                        if (add_Dialog != null)

                                        {
                                            add_Dialog.dismiss();
                                        }
                                        loading_Rl.setVisibility(View.VISIBLE);


                                        try {
                                            // Fresh lists are built from the pending picks: PDFs
                                            // go straight into nuploadedfile, and images go into
                                            // ncompresstotal to be compressed first.
                                            nuploadedfile=new ArrayList<String>();
                                            ncompresstotal=new ArrayList<String>();

                                            nuploadedfile.addAll(docPaths);
                                            ncompresstotal.addAll(TakePaths);
                                            ncompresstotal.addAll(photoPaths);


                                            // Each image is compressed with Compressor defaults.
                                            // If compression throws, the original path is uploaded
                                            // instead, so no picked file is dropped. For example,
                                            // 2 PDFs and 3 photos give five paths in
                                            // nuploadedfile, with the PDFs at positions 0 and 1.
                                            for (int i = 0; i < ncompresstotal.size(); i++) {
                                                String originalFilepath = ncompresstotal.get(i);

                                                File file1 = new File(originalFilepath);

                                                try {
                                                    File compressedImageFile = new Compressor(PatientReportGallery_Activity.this).compressToFile(file1);

                                                    nuploadedfile.add(compressedImageFile.getPath());

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    nuploadedfile.add(originalFilepath);
                                                }
                                            }

                                            // Starts only after every image has been compressed,
                                            // because the request body is built from
                                            // nuploadedfile.
                                            uploadallfile();


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }



                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });

        pick_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ask(v);
            }
        });

        btnPdf_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ask(v);
            }
        });

        btnCapturePicture_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ask(v);
            }
        });
    }

    /**
     * Posts every path in nuploadedfile as one multipart request to URL_ADD_REPORT + "/" +
     * reportId. On success, it clears the pending lists, empties the dialog list, reloads the grid
     * and closes the dialog. On invalid_grant in the body, or an HTTP 401 with a JSON body,
     * multipartRequest is passed to AccessToken.GetAccessToken with its tag.
     */
    private void uploadallfile() {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_ADD_REPORT + "" + "/" + reportId, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                loading_Rl.setVisibility(View.GONE);

                // The response bytes are decoded with the platform default charset before being
                // parsed as JSON.
                String resultResponse = new String(response.data);
                MyLog.d(TAG, "Uploaded file Response: " + resultResponse);

                try {
                    JSONObject result = new JSONObject(resultResponse);
                    String status = result.getString("status");

                    if (status.equals("success")) {

                        String data = result.getString("data");
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                        nuploadedfile.clear();
                        nselectedfile.clear();
                        photoPaths.clear();
                        TakePaths.clear();
                        docPaths.clear();
                        ncompresstotal.clear();
                        // Show_As_List runs with the pending lists now empty, so the dialog list
                        // is emptied before the dialog is dismissed.
                        Show_As_List();
                        loadReports();

                        if (add_Dialog != null) {
                            add_Dialog.dismiss();
                        }

                    } else if (status.equals("error")) {

                        String data = result.getString("data");
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checked separately from the status branches. An error other than invalid_grant
                // shows a generic server toast in addition to any status toast above.
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    if (result.has("error")) {

                        String error = result.getString("error");

                        if (error.equals("invalid_grant")) {

                            // The overlay is shown again while the token request runs, since the
                            // success path above already hid it.
                            loading_Rl.setVisibility(View.VISIBLE);

                            AccessToken.GetAccessToken(PatientReportGallery_Activity.this, null, null, multipartRequest, "req_add_report");
                        } else {

                            Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            // errorMessage is only logged. With no response, it names a timeout or a connection
            // failure. With a response, the body must be JSON with "status" and "message";
            // otherwise the JSONException skips every status-code branch, including the 401 token
            // path.
            @Override
            public void onErrorResponse(VolleyError error) {

                String errorMessage = "Unknown error";

                Log.e(TAG, "Uploaded file Error: " + error.getMessage());

                loading_Rl.setVisibility(View.GONE);

                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse == null) {

                    // getClass().equals matches the exact class only, not subclasses of
                    // TimeoutError or NoConnectionError.
                    if (error.getClass().equals(TimeoutError.class)) {

                        errorMessage = "Request timeout";

                    } else if (error.getClass().equals(NoConnectionError.class)) {

                        errorMessage = "Failed to connect server";
                    }

                } else {

                    String result = new String(networkResponse.data);

                    try {

                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {

                            loading_Rl.setVisibility(View.VISIBLE);

                            AccessToken.GetAccessToken(PatientReportGallery_Activity.this, null, null, multipartRequest, "req_add_report");
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {

            // No text fields are sent; the body carries only file parts.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            // Unlike the JSON requests, this sets no Content-Type header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            // Parts are named file[0], file[1] and so on, in nuploadedfile order. Each carries the
            // name after the last slash and the file's bytes from FiletoByte. For example,
            // "/storage/x/IMG_1.jpg" at index 2 becomes part file[2] named "IMG_1.jpg". The list
            // is read when this method runs, not when the request was built.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                for (int i = 0; i < nuploadedfile.size(); i++) {

                    try {

                        file_name = nuploadedfile.get(i);
                        String filename = file_name.substring(file_name.lastIndexOf("/") + 1);
                        params.put("file[" + i + "]",
                                new DataPart(filename, FiletoByte(nuploadedfile.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building a part throws, it is retried with the full path as the
                        // part's file name.
                        params.put("file[" + i + "]",
                                new DataPart(file_name, FiletoByte(nuploadedfile.get(i))));
                    }

                }

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(multipartRequest,
                "req_add_report");
    }
    /**
     * Reads a whole file into an array sized from File.length. A missing file has length 0, so it
     * yields an empty array. An I/O error partway leaves zero bytes where nothing was read. The
     * cast to int limits this to files under 2 GB.
     */
    private byte[] FiletoByte(String s) {

        byte[] byteArray = null;

        File file = new File(s);
        int size = (int) file.length();
        byteArray = new byte[size];
        try {


            FileInputStream fs = new FileInputStream(file);
            try {
                int offset = 0, read;
                // read may return fewer bytes than requested, so the loop continues until the
                // expected size or the end of the stream, whichever comes first.
                while (offset < size && (read = fs.read(byteArray, offset, size - offset)) != -1) {
                    offset += read;
                }
            } finally {
                fs.close();
            }
            for (int i = 0; i < byteArray.length; i++) {

            }

        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        }
        return byteArray;
    }
    /**
     * Maps the three dialog buttons to their permission chains. Capture needs CAMERA, then
     * WRITE_EXTERNAL_STORAGE; the PDF and gallery picks need READ_EXTERNAL_STORAGE. Each chain has
     * its own request code so onRequestPermissionsResult can resume the right step.
     */
    public void ask(View view) {
        switch (view.getId()) {

            case R.id.btnCapturePicture:
                askForPermissioncamera(Manifest.permission.CAMERA, CAMERA);
                break;
            case R.id.btnPdf:
                askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
                break;

            case R.id.btnPicture:
                askForPermissiongallery(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXSTGALL);
                break;
        }
    }
    /**
     * If READ_EXTERNAL_STORAGE is already granted, opens the file picker limited to ".pdf" with
     * the current docPaths preselected. Otherwise it requests the permission, and
     * onRequestPermissionsResult opens the same picker under code 4. Both rationale branches
     * request again in the same way.
     */
    private void  askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            try {

                // A failure while starting the picker is caught and shown as a toast, so the
                // dialog stays usable.
                String[] pdfs = new String[]{".pdf"};
                FilePickerBuilder.getInstance()
                        .setMaxCount(MAX_FILE_COUNT)
                        .setSelectedFiles(docPaths)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .addFileSupport("PDF", pdfs,R.drawable.pdf_blue)
                        .enableDocSupport(false)
                        .pickFile(this);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "There is no app to open pdf file", Toast.LENGTH_LONG).show();
            }


        }
    }
    /**
     * The same pattern for photos under code 6. The picker is capped at 10, excludes video and
     * GIFs, allows taking a photo inside it, and preselects the current photoPaths.
     */
    private void  askForPermissiongallery(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            FilePickerBuilder.getInstance()
                    .setMaxCount(10)
                    .setSelectedFiles(photoPaths)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableOrientation(true)// enable/disable record orientation
                    .pickPhoto(this);

        }
    }

    /**
     * Camera permission comes first (code 5), then the hardware check, then storage permission
     * (code 3) before captureImage, because the photo is written to the public Pictures folder.
     */
    private void  askForPermissioncamera(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            if (!isDeviceSupportCamera()) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Your device doesn't support camera",
                        Toast.LENGTH_LONG).show();

            } else {
                askForPermissionstorage(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
            }

        }
    }
    /**
     * FEATURE_CAMERA refers to a camera facing away from the screen, so a device with only a front
     * camera is reported as having none.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    /**
     * The last step of the camera chain. If storage permission is already granted, captureImage
     * runs right away; otherwise the result arrives under code 3.
     */
    private void  askForPermissionstorage(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {

            captureImage();
        }
    }
    /**
     * Resumes the chain for the request code once the first requested permission is granted,
     * checking the live grant state instead of reading grantResults. Codes: 3 is storage for
     * capture, 4 the PDF picker, 5 camera then storage, and 6 the gallery picker. A denial, or the
     * empty permissions array sent when a request is interrupted, shows "Permission denied".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 3:

                    captureImage();
                    break;
                case 4:
                            try {

                                String[] pdfs = new String[]{".pdf"};
                                FilePickerBuilder.getInstance()
                                        .setMaxCount(MAX_FILE_COUNT)
                                        .setSelectedFiles(docPaths)
                                        .setActivityTheme(R.style.FilePickerTheme)
                                        .addFileSupport("PDF", pdfs,R.drawable.pdf_blue)
                                        .enableDocSupport(false)
                                        .pickFile(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "There is no app to open pdf file", Toast.LENGTH_LONG).show();
                            }


                    break;
                case 5:
                    // The hardware check runs after the camera grant, matching the order in
                    // askForPermissioncamera.
                    if (!isDeviceSupportCamera()) {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! Your device doesn't support camera",
                                Toast.LENGTH_LONG).show();

                    } else {

                        askForPermissionstorage(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
                    }

                    break;
                case 6:
                    FilePickerBuilder.getInstance()
                            .setMaxCount(10)
                            .setSelectedFiles(photoPaths)
                            .enableVideoPicker(false)
                            .enableCameraSupport(true)
                            .showGifs(false)
                            .showFolderView(true)
                            .enableOrientation(true)
                            .pickPhoto(this);

                    break;
            }
        } else {

            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks the camera app to write the photo to a new timestamped file and keeps its URI in
     * fileUri for onActivityResult. A null URI means the folder could not be created, so no intent
     * is sent.
     */
    private void captureImage() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(PatientReportGallery_Activity.MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
    /**
     * Handles three results. A camera capture appends fileUri's path to TakePaths. The photo
     * picker (233) and document picker (234) replace photoPaths and docPaths with the lists they
     * return. Each success refreshes the dialog list through Show_As_List.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // fileUri was set by captureImage or restored from saved state; its path is the
                // file the camera wrote to.
                filePath = fileUri.getPath();
                if(filePath != null){

                    TakePaths.add(filePath);
                    Show_As_List();
                }else{

                    Toast.makeText(getApplicationContext(),
                            "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "Cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }else if(requestCode == 233) {
            // photo picker result
            if (resultCode == RESULT_OK) {
                try {


                    // A new list replaces the static field, so the picker's result becomes the
                    // complete set of gallery picks. A null extra makes addAll throw, which shows
                    // the toast.
                    photoPaths = new ArrayList<>();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    Show_As_List();


                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 234) {
            // document picker result
            if(resultCode == RESULT_OK){
                try {
                    // docPaths is likewise replaced rather than appended to; a missing extra lands
                    // in the catch and shows the unsupported-PDF toast.
                    docPaths = new ArrayList<>();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    Show_As_List();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Not Supported Pdf File", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    /**
     * Rebuilds the dialog list from all pending picks, in the order camera, gallery, PDF,
     * labelling each by the name after its last slash. It then sizes the ListView to its rows and
     * scrolls the dialog to the bottom. It needs list and mscrollview from an open dialog; if they
     * are null, the resulting exceptions are caught and only logged.
     */
    void Show_As_List() {


        ArrayList<PatientUserSelectedReport> nselectedfileadapter=new ArrayList<>();

        ArrayList<String> Selected_Files = new ArrayList<>();
        Selected_Files.addAll(PatientReportGallery_Activity.TakePaths);
        Selected_Files.addAll(photoPaths);
        Selected_Files.addAll(PatientReportGallery_Activity.docPaths);

        for (int i = 0; i < Selected_Files.size(); i++) {

            String file_path = Selected_Files.get(i);
            String filename = file_path.substring(file_path.lastIndexOf("/") + 1);

            PatientUserSelectedReport userlist = new PatientUserSelectedReport();
            userlist.setReport_Name(filename);
            userlist.setReportpath(file_path);

            nselectedfileadapter.add(userlist);
        }

        try {
            AddedReport_Adapter useradapter=new AddedReport_Adapter(PatientReportGallery_Activity.this,nselectedfileadapter);
            list.setAdapter(useradapter);
            useradapter.notifyDataSetChanged();
            // Inside a ScrollView the ListView does not size itself to its content, so its height
            // is set to fit every row.
            setListViewHeightBasedOnChildren(list);
            list.setVisibility(View.VISIBLE);
            list.invalidateViews();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // post delays the scroll until after the next layout pass, when the new list height is
            // in place.
            mscrollview.post(new Runnable() {
                @Override
                public void run() {
                    mscrollview.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the folder could not be created; captureImage turns that into a toast.
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Builds a path under the public Pictures folder, in a subfolder "Android File Upload", named
     * "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg". Only the path is made; the camera app
     * creates the file. Two captures in the same second get the same name. Any type other than
     * MEDIA_TYPE_IMAGE returns null.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location

        File mediaFile=null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Android File Upload");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("", "Oops! Failed create "
                        + "Android File Upload" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }


        return mediaFile;
    }
    /**
     * Measures every row and sums their heights plus the dividers between them, then sets that as
     * the list height. For example, three rows of 120 px with 2 px dividers give 120 × 3 + 2 × 2 =
     * 364 px. With no adapter it returns without changes; with zero rows the result is minus one
     * divider height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row view back as the convert view, so the adapter may reuse one
            // view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Removes the whole report with a GET to URL_REMOVE_MYLAB_REPORT + reportId; loadReports calls
     * it when the server reports no files for this report. On success it opens
     * PatientUploadReportActivity as a new task with the back stack cleared, so the emptied
     * gallery cannot be returned to.
     */
    private void deleteFullReport() {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq_DeleteFull = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_REMOVE_MYLAB_REPORT + reportId, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "SetDeleteReport Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {

                                Intent i = new Intent(getApplicationContext(), PatientUploadReportActivity.class);
                                i.putExtra("health_app_id",healthapp_id);
                                i.putExtra("name",familyName);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                                finish();
                                overridePendingTransition(0, 0);
                            } else if (status.equals("failure")) {

                                // A "failure" status shows the server's "data" text and leaves the
                                // gallery open.
                                String data = jObj.getString("data");
                                Toast.makeText(PatientReportGallery_Activity.this, "" + data, Toast.LENGTH_SHORT).show();
                            } else if (jObj.has("error")) {

                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonObjReq_DeleteFull, null, null, "" +
                                            "req_delete_full_report");
                                } else {
                                    Toast.makeText(PatientReportGallery_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();

                                }
                            } else {

                                Toast.makeText(PatientReportGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "SetDeleteReport Error: " + error.getMessage());

                // Only auth failures keep the overlay up for the token request; other errors hide
                // it.
                if (error instanceof AuthFailureError) {

                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientReportGallery_Activity.this, jsonObjReq_DeleteFull, null, null, "" +
                            "req_delete_full_report");
                } else {

                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };

        jsonObjReq_DeleteFull.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_DeleteFull,
                "req_delete_full_report");
    }

    /**
     * Finishes without the default animation, like the tab transitions.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Downloads each PDF URL into FOLDERPATH under its last path segment and appends a file URI
     * for it to selectedUri, after any image content URIs. When done, it sends them all in one
     * ACTION_SEND_MULTIPLE. It is started only from Share_Reports, after the image loads have
     * finished.
     */
    class DownloadPDF_Share extends AsyncTask<String, Integer, String> {

        /**
         * Set true after each finished file and false on any exception. The first failure ends the
         * loop and cancels the whole share, even for files already saved.
         */
        Boolean status = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            File SDCardRoot = new File(FOLDERPATH);
            if (!SDCardRoot.exists()) {
                SDCardRoot.mkdirs();
            }

            if(pDialog_share != null){
                pDialog_share.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            try {

                for (int i = 0; i < f_url.length; i++) {

                    // The file name is the text after the last slash, so a same-named PDF already
                    // in the folder is overwritten.
                    String fileName = f_url[i].substring(f_url[i].lastIndexOf('/') + 1);
                    URL url = new URL(f_url[i]);

                    URLConnection conection = url.openConnection();
                    conection.connect();
                    int lenghtOfFile = conection.getContentLength();

                    // Copies in 1 KB chunks through an 8 KB buffer straight to disk, so the whole
                    // file is never held in memory.
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    try {
                        OutputStream output = new FileOutputStream(FOLDERPATH + "/" + fileName);
                        try {
                            File file = new File(FOLDERPATH + "/" + fileName);
                            // These are file URIs from Uri.fromFile, unlike the FileProvider
                            // content URIs used for the images.
                            selectedUri.add(Uri.fromFile(file));
                            byte data[] = new byte[1024];

                            long total = 0;

                            while ((count = input.read(data)) != -1) {
                                total += count;
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }

                    status = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            // The dialog from the share click is dismissed here whether or not the download
            // worked.
            if (pDialog_share != null) {
                pDialog_share.dismiss();
            }

            if (status) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report From " + getResources().getString(R.string.app_name));
                intent.setType("text/plain");
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUri);
                startActivity(intent);
            }else{

                Toast.makeText(PatientReportGallery_Activity.this,"Sharing failed..!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves each selected URL into FOLDERPATH by its last path segment, overwriting same-named
     * files, behind a blocking progress dialog and the loading overlay. Success means every file
     * finished. The first failure stops the loop, keeps the files already written, and reports
     * failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

        Boolean status = false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading_Rl.setVisibility(View.VISIBLE);
            File SDCardRoot = new File(FOLDERPATH);
            if (!SDCardRoot.exists()) {
                SDCardRoot.mkdirs();
            }
            pDialog = new ProgressDialog(PatientReportGallery_Activity.this);
            pDialog.setMessage("Downloading files. Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            try {

                for (int i = 0; i < f_url.length; i++) {

                    // For example, ".../uploads/ab12.pdf" is saved as "ab12.pdf"; any query string
                    // after the last slash would stay in the name.
                    String fileName = f_url[i].substring(f_url[i].lastIndexOf('/') + 1);
                    URL url = new URL(f_url[i]);

                    URLConnection conection = url.openConnection();
                    conection.connect();
                    int lenghtOfFile = conection.getContentLength();

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    try {
                        OutputStream output = new FileOutputStream(FOLDERPATH + "/" + fileName);
                        try {
                            byte data[] = new byte[1024];

                            long total = 0;

                            while ((count = input.read(data)) != -1) {
                                total += count;
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }

                    // Set after each file, but an exception on a later file sets it back to false,
                    // so status reflects the whole batch.
                    status = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            loading_Rl.setVisibility(View.GONE);

            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (status) {

                Toast.makeText(PatientReportGallery_Activity.this,
                        "Selected Reports are Successfully Downloaded",
                        Toast.LENGTH_LONG).show();

                // After a successful download the grid is reloaded from the server.
                loadReports();
            } else {

                Toast.makeText(PatientReportGallery_Activity.this,
                        "Downloading failed..!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
