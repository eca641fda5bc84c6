/*
 * Shows the image files attached to one report in a two-column grid. onCreate reads the report id
 * from the launching intent, sizes the grid from the screen width, and calls loadReports only when
 * a network is available. loadReports sends an authorized GET, turns the returned array into
 * parallel lists of image URLs, descriptions and dates, and hands them to the adapter. An auth
 * failure, or a body whose "error" is "invalid_grant", passes the same request and the tag
 * "load_report" to AccessToken.GetAccessToken. The bottom bar opens other doctor screens and
 * finishes this one.
 */
package in.healthapp.doctor;

import android.content.Intent;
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
import in.healthapp.others.other_adapter.ReportGalleryDoctorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocReportGallery_Activity extends AppCompatActivity {

    Typeface Font_Regular, Font_Bold;
    RelativeLayout loading_Rl, nodata_Rl;
    GridView gridView;
    /**
     * Computed once in initilizeGridLayout from the screen width, then applied to the grid.
     */
    private int columnWidth;
    /**
     * Appended directly to the request URL; if the intent has no "report_id" extra this is null
     * and the URL ends in the text "null".
     */
    String reportId;
    /**
     * Kept as a field so both response callbacks can hand this exact request to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    private PrefManager_Token prefM_token;
    private static final String TAG = DocReportGallery_Activity.class.getSimpleName();
    ReportGalleryUtils reportGalleryUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_report_gallery_activity);
        // Must exist before loadReports runs, because loadReports copies the stored token from it.
        prefM_token = new PrefManager_Token(this);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        reportId = getIntent().getStringExtra("report_id");


        // Created before initilizeGridLayout, which asks it for the screen width.
        reportGalleryUtils = new ReportGalleryUtils(this);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        gridView = (GridView) findViewById(R.id.grid_view);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initilizeGridLayout();   //Grid view layout on the basis of screen size.
        // When offline only a toast is shown: no request is sent and the grid stays empty.
        if (Utils.isNetworkAvailable(this)) {
            loadReports();     //Load the details of all reports
        } else {
            Toast toast = Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT);
            toast.show();
        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);
        TextView cal_txt = (TextView) findViewById(R.id.cal_txt);
        cal_txt.setTypeface(Font_Regular);
        TextView appo_txt = (TextView) findViewById(R.id.app_txt);
        appo_txt.setTypeface(Font_Regular);
        TextView myProf_txt = (TextView) findViewById(R.id.mypof_txt);
        myProf_txt.setTypeface(Font_Regular);

        TextView report_txt = (TextView) findViewById(R.id.report_txt);
        report_txt.setTypeface(Font_Regular);


        // Each bottom-bar row starts its screen with no animation and finishes this one, so
        // repeated taps do not pile screens on the back stack.
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }


    //--------------------Load data in the existing layout-----------------------//
    public void loadReports() {
        // Parallel lists: index i of imagePath, description, collection, reported and created all
        // describe the same image, and the adapter receives them together.
        final ArrayList<String> imagePath = new ArrayList<>();
        final ArrayList<String> description = new ArrayList<>();
        final ArrayList<String> collection = new ArrayList<>();
        final ArrayList<String> empty = new ArrayList<>();
        final ArrayList<String> reported = new ArrayList<>();
        final ArrayList<String> created = new ArrayList<>();
        // getHeaders reads the shared Config.ACCESS_TOKEN, so it is refreshed from preferences
        // before the request is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_REPORT_IMAGE + reportId;

        jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, URL, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Gallery response (onResponse): " + response.toString());
                // Hidden before parsing so the overlay clears on every outcome, including a parse
                // exception.
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    if (status.equals("success")) {
                        JSONArray jsonData = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonData.length(); i++) {
                            // The full image URL is Config.IMAGE_URL followed by the item's
                            // fileName, e.g. a fileName of "a.jpg" gives IMAGE_URL + "a.jpg".
                            String imageURL = Config.IMAGE_URL + ((JSONObject) jsonData.get(i)).getString("fileName");
                            String desc = ((JSONObject) jsonData.get(i)).getString("description");
                            // collection_date is optional and a missing one is stored as "" so the
                            // lists stay aligned; a missing fileName, description, report_date or
                            // created_on throws instead, jumping to the catch before any adapter
                            // is set.
                            if (((JSONObject) jsonData.get(i)).has("collection_date")) {
                                String collectiondDate = ((JSONObject) jsonData.get(i)).getString("collection_date");
                                collection.add(collectiondDate);
                                empty.add("");
                            } else {
                                collection.add("");
                            }
                            String reportDate = ((JSONObject) jsonData.get(i)).getString("report_date");
                            String createDate = ((JSONObject) jsonData.get(i)).getString("created_on");
                            imagePath.add(imageURL);
                            description.add(desc);
                            reported.add(reportDate);
                            created.add(createDate);
                        }
                        // A success response with an empty data array shows the no-data panel
                        // instead of a grid.
                        if (imagePath.size() != 0) {
                            ReportGalleryDoctorAdapter reportGalleryAdapter = new ReportGalleryDoctorAdapter(DocReportGallery_Activity.this, imagePath, description, collection, reported, created);
                            gridView.setAdapter(reportGalleryAdapter);
                            loading_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.GONE);
                        } else {
                            loading_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("error")) {
                        // On "error" the data field carries a message string, shown as-is.
                        String data = jObj.getString("data");
                        Toast.makeText(DocReportGallery_Activity.this, "" + data, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DocReportGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the block above on every response. It looks for a top-level "error"
                // key: "invalid_grant" triggers a token refresh and a resend of the request, and
                // any other value shows a toast. A body with no "error" key makes getString throw,
                // which is caught, so a normal success ends here with nothing further.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.getString("error").equals("invalid_grant")) {
                        AccessToken.GetAccessToken(DocReportGallery_Activity.this, jsonObjReq, null, null, "load_report");
                    } else {
                        Toast.makeText(DocReportGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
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
                // Only an AuthFailureError leads to a token refresh; any other network error is
                // just logged, with the loading overlay hidden.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocReportGallery_Activity.this, jsonObjReq, null, null, "load_report");
                }
            }
        }) {

            /**
             * Passing header token for Api
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time Volley asks for headers, so it carries whatever token
                // Config.ACCESS_TOKEN holds at send time.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Queued under the same "load_report" tag that is passed to AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "load_report");
    }

    //Initialise Grid Layout: two columns with 8dp padding and spacing
    private void initilizeGridLayout() {
        // 8dp converted to pixels for this screen's density, used as both padding and spacing.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
        // Two columns share the width minus three gaps (left padding, middle spacing, right
        // padding). Example: at density 2.0 the padding is 16px, so a 1080px screen gives (1080 -
        // 48) / 2 = 516px per column.
        columnWidth = (int) ((reportGalleryUtils.getScreenWidth() - (3.0F * padding)) / 2.0F);
        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the columns at exactly the computed width instead of letting the grid
        // widen them.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    @Override
    public void onBackPressed() {
        // Finishes without opening another screen, returning to whatever is beneath on the back
        // stack; the transition override drops the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
