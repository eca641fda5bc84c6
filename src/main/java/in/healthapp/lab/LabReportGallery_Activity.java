/*
 * Shows the images of one lab report in a two-column grid, fetched from the server using the ID
 * passed in the launching intent. onCreate sizes the grid first, then calls loadReports only if a
 * network is available, and wires the bottom navigation bar. loadReports sends an authenticated
 * Volley GET and turns each returned record into five parallel lists, which it hands to
 * ReportGalleryAdapter while switching the loading and no-data overlays. Token failures are passed
 * to AccessToken. multipleShare builds a multi-item share intent from cached image files and a
 * list of links.
 */
package in.healthapp.lab;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.others.other_adapter.ReportGalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabReportGallery_Activity extends AppCompatActivity{
    /**
     * Global Universal Image Loader instance. onCreate initialises it with the default
     * configuration each time the activity is created.
     */
    ImageLoader loader;
    /**
     * Overlays: loading_Rl is visible while the request is in flight; nodata_Rl is shown only when
     * a successful response has no records.
     */
    RelativeLayout loading_Rl, nodata_Rl;
    Typeface Font_Bold, Font_Regular;
    Button btnShare;

    String TAG = getClass().getSimpleName();
    /**
     * Kept in a field so both the response listener and the error listener can hand this same
     * request object to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Number of cached images multipleShare packs into the share intent. It starts at 0, and
     * multipleShare resets it to 0 after launching the chooser.
     */
    int imgNum = 0;
    GridView gridView;
    private int columnWidth;
    ReportGalleryUtils reportGalleryUtils;
    /**
     * Read from the "report_id" intent extra and appended unchanged to the report-image URL.
     */
    String reportId;

    private PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labreportgallery_activity);

        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        reportId = getIntent().getStringExtra("report_id");

        reportGalleryUtils = new ReportGalleryUtils(this);
        loading_Rl = findViewById(R.id.loading_rl_id);
        nodata_Rl = findViewById(R.id.nodata_rl_id);
        gridView = findViewById(R.id.grid_view);
        btnShare = findViewById(R.id.btnShare);

        // Must run after gridView and reportGalleryUtils are assigned above, because it reads
        // both.
        initilizeGridLayout();

        // Connectivity is checked only here. When it fails, nothing is loaded and the grid stays
        // empty until the activity is created again.
        if (Utils.isNetworkAvailable(LabReportGallery_Activity.this)) {
            loadReports();
        } else {
            Toast.makeText(LabReportGallery_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }
        // Only this tab's icon and label are tinted with icon_color; the other tab labels just get
        // the regular font.
        ImageView reports_iv = (ImageView) findViewById(R.id.view_iv_id);
        reports_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView reports_tv = (TextView) findViewById(R.id.search_txt);
        reports_tv.setTextColor(getResources().getColor(R.color.icon_color));
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);


        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the overridden onBackPressed, so the back button in the layout and the
                // system back key close the screen the same way, with no animation.
                onBackPressed();
            }
        });

        // Home and settings navigation skip the network check. Edit-profile and pending navigation
        // require a connection. Every tab finishes this activity so it is not left on the back
        // stack.
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in1 = new Intent(LabReportGallery_Activity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);

            }
        });

        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabReportGallery_Activity.this)) {
                    Intent in1 = new Intent(LabReportGallery_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        RelativeLayout pending_rl = findViewById(R.id.pendinghv_rl_id);
        pending_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(LabReportGallery_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in1 = new Intent(getApplicationContext(), LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Builds one content URI per index below imgNum, pointing at cache/images/image<j>.png. The
     * files are exposed through the "<package>.fileprovider" authority, and readers get read
     * permission via FLAG_GRANT_READ_URI_PERMISSION. For example, imgNum 2 yields image0.png and
     * image1.png. The links in doc_link are joined with newlines into EXTRA_TEXT. Any exception,
     * such as the FileProvider rejecting a path, is caught and shows a "Sharing Failed" toast.
     */
    public void multipleShare(String[] doc_link) {
        try {
            File[] newFile = new File[imgNum];
            Uri[] contentUri = new Uri[imgNum];

            for (int j = 0; j < imgNum; j++) {
                File imagePath = new File(getCacheDir(), "images");
                newFile[j] = new File(imagePath, "image" + j + ".png");
                contentUri[j] = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", newFile[j]);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", doc_link));

            // When imgNum is 0 the URI array is empty, so only the text and subject are shared and
            // no stream extra is attached.
            if (contentUri.length > 0) {
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(contentUri)));
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Report From " + getResources().getString(R.string.app_name));
            startActivity(Intent.createChooser(shareIntent, "Share Report Via"));

            // Reset only after the chooser starts successfully. If an exception is thrown, imgNum
            // keeps its old value.
            imgNum = 0;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sharing Failed..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index i in all five lists describes the same server record, and the adapter relies on that
     * alignment. The lists are created fresh on every call, so a reload replaces the grid contents
     * instead of adding to them.
     */
    public void loadReports() {
        ArrayList<String> imagePath = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();
        ArrayList<String> collection = new ArrayList<>();
        ArrayList<String> reported = new ArrayList<>();
        ArrayList<String> created = new ArrayList<>();

        // The current token is copied into the shared Config field before the request is queued.
        // getHeaders reads that field when Volley builds the request, so the Authorization header
        // uses whatever value Config.ACCESS_TOKEN holds at that moment.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_REPORT_IMAGE + reportId;
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Gallery response (onResponse): " + response.toString());
                        // The loading overlay is hidden for every response, including non-success
                        // statuses, which otherwise leave the screen unchanged.
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                JSONArray jsonData = jObj.getJSONArray("data");
                                // Each element must contain all five fields. A missing key makes
                                // getString throw, which aborts the loop in the catch below, so no
                                // adapter is set for that response.
                                for (int i = 0; i < jsonData.length(); i++) {

                                    // The full image URL is Config.IMAGE_URL with the record's
                                    // fileName appended directly. No separator is inserted.
                                    String imageURL = Config.IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                                    String desc = ((JSONObject) jsonData.get(i)).getString("description");
                                    String collectiondDate = ((JSONObject) jsonData.get(i)).getString("collection_date");
                                    String reportDate = ((JSONObject) jsonData.get(i)).getString("report_date");
                                    String createDate = ((JSONObject) jsonData.get(i)).getString("created_on");

                                    imagePath.add(imageURL);
                                    description.add(desc);
                                    collection.add(collectiondDate);
                                    reported.add(reportDate);
                                    created.add(createDate);
                                }
                                // An empty "data" array on success shows the no-data overlay
                                // instead of an empty grid.
                                if (imagePath.size() != 0) {
                                    ReportGalleryAdapter reportGalleryAdapter = new ReportGalleryAdapter(LabReportGallery_Activity.this, imagePath, description, collection, reported, created);
                                    gridView.setAdapter(reportGalleryAdapter);

                                    loading_Rl.setVisibility(View.GONE);
                                    nodata_Rl.setVisibility(View.GONE);
                                } else {
                                    loading_Rl.setVisibility(View.GONE);
                                    nodata_Rl.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An "error" field in the body signals an expired token or a server failure
                        try {
                            // This second parse runs for every response. When the body has no
                            // "error" key, getString throws and the catch swallows it, so
                            // successful responses produce no toast. Any other error value shows
                            // the generic server-error toast.
                            String server_resp = new JSONObject(response.toString()).getString("error");

                            if (server_resp.equals("invalid_grant")) {
                                // Passes the pending request and its queue tag to
                                // AccessToken.GetAccessToken when the server reports
                                // invalid_grant.
                                AccessToken.GetAccessToken(LabReportGallery_Activity.this, jsonObjReq, null, null, "home_visit_nearest_lab");
                            } else {
                                Toast.makeText(LabReportGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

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

                // Only AuthFailureError gets token handling. Other Volley errors, such as
                // timeouts, are just logged and leave the grid empty with no message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(LabReportGallery_Activity.this, jsonObjReq, null, null, "home_visit_nearest_lab");
                }

            }
        })  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // The tag "home_visit_nearest_lab" is the same one passed to AccessToken.GetAccessToken in
        // both listeners.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }

    // Two fixed-width columns separated and padded by 8dp
    private void initilizeGridLayout() {
        // 8dp converted to pixels for the current display density. For example, a density of 3.0
        // gives 24px.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        // Three gaps share the width: left padding, the spacing between the two columns, and right
        // padding. For example, if getScreenWidth returns 1080 and padding is 24, each column is
        // (1080 − 72) / 2 = 504.
        columnWidth = (int) ((reportGalleryUtils.getScreenWidth() - ((3) * padding)) / (2));

        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps columns at the computed width, so the padding and spacing set below add
        // up exactly to the screen width used in the calculation.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The activity simply finishes, and
        // overridePendingTransition(0, 0) suppresses the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
