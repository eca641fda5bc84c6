/*
 * Shows the image files attached to one hospital report in a two-column grid. onCreate reads the
 * report id from the launching Intent, sizes the grid, and, if the network is up, calls
 * loadReports. loadReports sends an authenticated Volley GET and fills the grid adapter with
 * parallel lists of image URL, description, collection date, report date and creation date. The
 * loading and no-data overlays are shown or hidden around that request. A back button and a bottom
 * menu leave this screen, and four of the five menu targets launch with flags that clear the
 * current task.
 */
package in.healthapp.hospital;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospReportGalleryHospAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospReportGallery_Activity extends AppCompatActivity {
    private static final String TAG = HospReportGallery_Activity.class.getSimpleName();
    /**
     * Kept in a field so the response and error callbacks can hand this same request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    RelativeLayout loading_Rl, nodata_Rl;
    ReportGalleryUtils reportGalleryUtils;
    GridView gridView;
    /**
     * Pixel width of each grid column, computed once in initilizeGridLayout.
     */
    private int columnWidth;
    private PrefManager_Token prefM_token;
    Typeface Font_Regular, Font_Bold;
    /**
     * Appended to the report image URL in loadReports; it is null if the launching Intent has no
     * "report_id" extra.
     */
    String reportId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_report_gallery_activity);

        // Must be created before loadReports runs, because that method reads the stored token from
        // it.
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(this.getAssets(),
                this.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(this.getAssets(),
                this.getResources().getString(R.string.font_bold));

        reportId = getIntent().getStringExtra("report_id");

        // Created before initilizeGridLayout, which asks it for the screen width.
        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);

        gridView = (GridView) findViewById(R.id.grid_view);

        RelativeLayout back_Rl = (RelativeLayout) this.findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs before any request, so the grid already has its column layout when an adapter is
        // set.
        initilizeGridLayout();

        // Without a network no request is sent, so the loading overlay is never shown and the grid
        // stays empty, with nodata_Rl left as the layout defines it.
        if (Utils.isNetworkAvailable(this)) {
            loadReports();
        } else {
            Toast.makeText(HospReportGallery_Activity.this,
                    "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }

        //Bottom Menu
        ((TextView) this.findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) this.findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) this.findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) this.findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) this.findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        RelativeLayout myHome = (RelativeLayout) this.findViewById(R.id.home_rl_id);
        RelativeLayout edit_rl_id = (RelativeLayout) this.findViewById(R.id.edit_rl_id);
        RelativeLayout mydoctor_rl_id = (RelativeLayout) this.findViewById(R.id.mydoctor_rl_id);
        RelativeLayout appo_rl_id = (RelativeLayout) this.findViewById(R.id.appo_rl_id);
        RelativeLayout settings_rl_id = (RelativeLayout) this.findViewById(R.id.settings_rl_id);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is started without task-clearing flags; this screen finishes and the
                // transition animation is turned off.
                Intent intent = new Intent(HospReportGallery_Activity.this, HealthCareHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospReportGallery_Activity.this)) {
                    Intent intent = new Intent(HospReportGallery_Activity.this, HospitalEditProfile_Activity.class);
                    // NEW_TASK together with CLEAR_TASK wipes the current task so the started
                    // screen becomes its root; the network check means the switch happens only
                    // when online.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospReportGallery_Activity.this)) {
                    Intent intent = new Intent(HospReportGallery_Activity.this, HospitalViewDoctor_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospReportGallery_Activity.this)) {
                    Intent intent = new Intent(HospReportGallery_Activity.this, HospitalFeedback_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other task-clearing targets, settings opens without a network check.
                Intent intent = new Intent(HospReportGallery_Activity.this, HospitalSetting_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /*Load reports*/
    public void loadReports() {
        // imagePath, description, collection, reported and created are parallel lists, where index
        // i in each refers to the same element of the response data array.
        ArrayList<String> imagePath = new ArrayList<String>();
        ArrayList<String> description = new ArrayList<String>();
        ArrayList<String> collection = new ArrayList<String>();
        ArrayList<String> empty = new ArrayList<String>();
        ArrayList<String> reported = new ArrayList<String>();
        ArrayList<String> created = new ArrayList<String>();

        // Copies the saved token into the shared static field that getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_HOSP_REPORT_IMAGE + reportId;
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Gallery response (onResponse): " + response.toString());
                        // Hides the spinner as soon as any response arrives, whatever its status.
                        loading_Rl.setVisibility(View.GONE);

                        try {
                            // Re-parses the response text into a fresh object; only a status of
                            // "success" leads to the grid being filled.
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                JSONArray jsonData = jObj.getJSONArray("data");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    // Each image URL is Config.IMAGE_URL followed by the item's
                                    // fileName, e.g. a fileName of "a.jpg" gives IMAGE_URL +
                                    // "a.jpg".
                                    String imageURL = Config.IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                                    String desc = ((JSONObject) jsonData.get(i)).getString("description");
                                    // collection_date is optional; items without it get an empty
                                    // entry in collection, so it stays as long as imagePath.
                                    // empty grows only for items that carry the date.
                                    // Only collection is handed to the adapter.
                                    if (((JSONObject) jsonData.get(i)).has("collection_date")) {
                                        String collectiondDate = ((JSONObject) jsonData.get(i)).getString("collection_date");
                                        collection.add(collectiondDate);
                                        empty.add("");
                                    } else {
                                        collection.add("");
                                    }
                                    // report_date and created_on are required; if any item lacks
                                    // one, getString throws, the loop stops, and the catch below
                                    // leaves the grid without an adapter.
                                    String reportDate = ((JSONObject) jsonData.get(i)).getString("report_date");
                                    String createDate = ((JSONObject) jsonData.get(i)).getString("created_on");
                                    imagePath.add(imageURL);
                                    description.add(desc);
                                    reported.add(reportDate);
                                    created.add(createDate);
                                }

                                // An empty data array shows the no-data overlay instead of setting
                                // an adapter.
                                if (imagePath.size() != 0) {
                                    HospReportGalleryHospAdapter reportGalleryAdapter = new HospReportGalleryHospAdapter(HospReportGallery_Activity.this, imagePath, description, collection, reported, created);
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

                        // Runs after the first block for every successful HTTP response. An
                        // "error" value of "invalid_grant" starts the token refresh with the same
                        // request and tag. Any other error value shows the server-error toast. A
                        // response without an "error" key makes getString throw, so nothing is
                        // shown.
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (obj.getString("error").equals("invalid_grant")) {
                                AccessToken.GetAccessToken(HospReportGallery_Activity.this,
                                        jsonObjReq, null, null, "load_report");
                            } else {
                                Toast.makeText(HospReportGallery_Activity.this,
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors cover network failures and non-success HTTP codes; the spinner is
                // hidden either way.
                Log.e(TAG, "Gallery Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only an AuthFailureError starts the token refresh with the same request; other
                // Volley errors just hide the spinner.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospReportGallery_Activity.this,
                            jsonObjReq, null, null, "load_report");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time Volley asks for headers, so the bearer value is whatever
                // Config.ACCESS_TOKEN holds at that moment, not at the time loadReports ran.
                Map<String, String> headers = new HashMap<String, String>();
                // Request headers
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Queues the request under the tag "load_report", the same tag passed along on token
        // refresh.
        AppController.getInstance().

                addToRequestQueue(jsonObjReq, "load_report");

    }

    private void initilizeGridLayout() {
        Resources r = getResources();
        // Converts 8dp into pixels for this display, e.g. 24 px at a density of 3.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, r.getDisplayMetrics());

        // Two columns with padding on both sides and between them
        columnWidth = (int) ((reportGalleryUtils.getScreenWidth() - 3.0F * padding) / 2.0F);

        // Worked example: a 1080 px screen with 24 px padding gives (1080 - 72) / 2 = 504 px
        // columns, and NO_STRETCH keeps that width fixed rather than widening columns to fill
        // spare space.
        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Grid padding and both spacings use the same value, which matches the three gaps
        // subtracted when computing the column width.
        gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    @Override
    public void onBackPressed() {
        // Finishes without an animation instead of using the default back handling; the top back
        // button calls this too.
        finish();
        overridePendingTransition(0, 0);
    }
}
