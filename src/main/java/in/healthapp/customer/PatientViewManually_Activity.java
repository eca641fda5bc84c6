/*
 * Shows one manually entered lab report as header details above a list of test rows. When the
 * device is online the rows come from the server; when it is offline they come from a local cache.
 * On a successful fetch, the rows are rewritten into the cache table named "manually_db" plus the
 * report id, and the offline path reads that same table back. The share button draws the header
 * and every list row into one image, writes it to app cache storage and hands it to other apps
 * through a FileProvider. The bottom bar opens other screens and passes along the family member id
 * and name when this screen was opened with them.
 */
package in.healthapp.customer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.ViewManuallyPatient_Adapter;
import in.healthapp.customer.cust_data.ViewManually_Data;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientViewManually_Activity extends AppCompatActivity {
    /**
     * Kept as a field so that both response paths can pass this same request to the token refresh,
     * and so that onDestroy can cancel it.
     */
    JsonObjectRequest jsonObjReq_Reports;

    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    TextView offline_txt;
    /**
     * Static, so any code holding the class can reach them while this screen is alive. In this
     * class only their typeface is set, and their text is read to build the share subject.
     */
    public static TextView collected_Tv, reported_Tv,desc_Tv, healthappid_Tv, sample_Id, labname_Tv;
   public static ListView search_Lv;
    Button share_Bt;

    DatabaseHandler_Large dh_large;
    ArrayList<ViewManually_Data> reports_arraylist;
    PrefManager_Token prefM_token;
    Typeface Font_Regular, Font_Bold;
    String TAG = PatientViewManually_Activity.class.getSimpleName();

    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 111;
/**
 * Both stay empty unless the intent carries the extras. An empty healthapp_id sends Home to the
 * user's own home screen instead of the family member home.
 */
String healthapp_id="",familyName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewmanuallypatient_activity);
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.font_bold));

        dh_large = new DatabaseHandler_Large(this);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        collected_Tv = (TextView) findViewById(R.id.collected_tv_id);
        reported_Tv = (TextView) findViewById(R.id.reported_tv_id);
        desc_Tv = (TextView) findViewById(R.id.desc_tv_id);
        healthappid_Tv = (TextView) findViewById(R.id.patient_tv_id);
        sample_Id = (TextView) findViewById(R.id.sample_tv_id);
        labname_Tv = (TextView) findViewById(R.id.lab_tv_id);

        reported_Tv.setTypeface(Font_Regular);
        collected_Tv.setTypeface(Font_Regular);
        desc_Tv.setTypeface(Font_Regular);
        healthappid_Tv.setTypeface(Font_Regular);
        sample_Id.setTypeface(Font_Regular);
        labname_Tv.setTypeface(Font_Regular);

        TextView name_Head = (TextView)findViewById(R.id.name_head);
        TextView result_Head = (TextView)findViewById(R.id.result_head);
        TextView unit_Head = (TextView)findViewById(R.id.unit_head);
        TextView reference_Head = (TextView)findViewById(R.id.reference_head);

        name_Head.setTypeface(Font_Regular, Typeface.BOLD);
        result_Head.setTypeface(Font_Regular, Typeface.BOLD);
        unit_Head.setTypeface(Font_Regular, Typeface.BOLD);
        reference_Head.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView loading_txt = (TextView) findViewById(R.id.loading_tv_id);
        TextView nodata_txt = (TextView) findViewById(R.id.nodata_tv2_id);
      offline_txt = (TextView) findViewById(R.id.offline_tv_id);
        nodata_txt.setText(getResources().getString(R.string.no_data));

        loading_txt.setTypeface(Font_Regular);
        nodata_txt.setTypeface(Font_Regular);
      offline_txt.setTypeface(Font_Regular);

        search_Lv = (ListView) findViewById(R.id.listView_search);
      TextView head = (TextView) findViewById(R.id.head_id);
        head.setTypeface(Font_Bold);
        share_Bt = (Button) findViewById(R.id.share_bt_id);
        share_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        // Read before the network check, because both loading paths key the server URL or the
        // cache table on it. A missing extra arrives as null and becomes the text "null" in both.
        final String report_id = getIntent().getStringExtra("report_id");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id=extras.getString("health_app_id", "");
            familyName=extras.getString("name", "");
        }
        // The online or offline choice is made only here. A connection lost after this point is
        // handled by the request's error listener, not by falling back to the cache.
        if (Utils.isNetworkAvailable(this)) {
            GetViewManually(report_id);
        } else {
            GetOfflineReport(report_id);
        }

        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        RelativeLayout mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);


        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty id means this screen belongs to a family member, so Home returns to
                // that member's home with the same id and name.
                if(!healthapp_id.equals("")){
                    Intent intent=new Intent(PatientViewManually_Activity.this,PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else {
                    Intent intent = new Intent(PatientViewManually_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0); }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these tabs needs a live connection, so without one it only shows a toast
                // and stays on this screen.
                if (Utils.isNetworkAvailable(PatientViewManually_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientViewManually_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Unlike the other tabs, this one does not call finish, so this report stays on the back
        // stack beneath the analytics screen.
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientViewManually_Activity.this)) {
                    Intent intent = new Intent(PatientViewManually_Activity.this, PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent); overridePendingTransition(0, 0);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientViewManually_Activity.this)) {
                    Intent intent = new Intent(PatientViewManually_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });

        // Builds the shared image from two parts: a snapshot of the header layout and a full
        // rendering of every list row, including rows scrolled out of view. Any exception from
        // capture, writing or URI lookup, including the one rethrown below, lands in the outer
        // catch, which dismisses the dialog and shows "Sharing Failed..!".
        share_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog pDialog = new ProgressDialog(PatientViewManually_Activity.this);
                try {
                    pDialog.setCancelable(false);
                    pDialog.setMessage("Please wait...");
                    pDialog.show();

                    LinearLayout details_Ll = (LinearLayout) findViewById(R.id.details_rl);
                    Bitmap firstImage = getBitmapFromView(details_Ll);
                    Bitmap listImage = getWholeListViewItemsToBitmap(search_Lv);
                    // The header goes on top and the list is stacked below it. For example, a
                    // 1080x600 header and a 1080x2400 list give a 1080x3000 image.
                    Bitmap inImage = overlay(firstImage, listImage);
                    try {
                        File cachePath = new File(PatientViewManually_Activity.this.getCacheDir(), "images");
                        cachePath.mkdirs(); // don't forget to make the directory
                        // Always the same file, so each share replaces the previous image. If
                        // writing fails, the share is not started and sharing is reported as failed.
                        FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                        boolean written = inImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        if (!written)
                            throw new IOException("Image could not be written");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // Rebuilds the same path written above, so the URI points at the file just
                    // written.
                    File imagePath = new File(PatientViewManually_Activity.this.getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    // The authority is the package name plus ".fileprovider". It has to match a
                    // provider declared for the app, otherwise getUriForFile throws and the outer
                    // catch reports failure.
                    Uri contentUri = FileProvider.getUriForFile(PatientViewManually_Activity.this, PatientViewManually_Activity.this.getPackageName() + ".fileprovider", newFile);

                    // The header text goes in as plain text next to the image, so receivers that
                    // ignore the attachment still get the lab, dates and description.
                    String Subject = "Lab Name : " + labname_Tv.getText().toString() + "\nCollected Date : " + collected_Tv.getText().toString() + "\nReported Date : " + reported_Tv.getText().toString() + "\nDescription : " + desc_Tv.getText().toString();

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Report From " + getResources().getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Subject);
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
            }
        });
    }

    /**
     * Fetches the report rows over the network and fills the list. The same request object is
     * reused when the token has to be refreshed.
     */
    private void GetViewManually(final String report_id) {
        // Copies the stored token into the shared Config field before the request is built,
        // because getHeaders reads that field.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // For example, report id 42 gives URL_VIEW_MANUALLY_PATIENT + "42?is_patient=1".
        String URL = AppAPIUrl.URL_VIEW_MANUALLY_PATIENT + report_id+"?is_patient=1";

        loading_Rl.setVisibility(View.VISIBLE);
        // A fresh list for each call, so rows from an earlier call are never shown again.
        reports_arraylist = new ArrayList<>();

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "Report Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    // The response is re-parsed from its text, so the rest of the method works on
                    // its own copy.
                    JSONObject jObj = new JSONObject(response.toString());

                    // Only "status":"success" fills the list. Any other status value adds no rows
                    // and falls through to the empty-data view below.
                    if (jObj.has("status")) {
                        String status = jObj.getString("status");
                        if (status.equals("success")) {
                            // Only a success response empties this report's cached rows before new
                            // ones are written.
                            dh_large.clearall("manually_db" + report_id);
                            // Each array entry becomes one list row and one cache row, both in
                            // server order.
                            JSONArray maiArray = jObj.getJSONArray("data");
                            for (int i = 0; i < maiArray.length(); i++) {
                                JSONObject Obj = maiArray.getJSONObject(i);

                                // sample_id and the fields after the mandatory ones are optional
                                // and default to "". Fields read with a bare getString are
                                // mandatory: if one is missing, getString throws and the catch
                                // reports a server error. Rows added before that entry stay in the
                                // list and cache and are still displayed.
                                String id = "";
                                if (Obj.has("sample_id"))
                                    id = Obj.getString("sample_id");

                                String name = Obj.getString("test_name");
                                String labels = Obj.getString("labels");
                                String values = Obj.getString("value");
                                String result = Obj.getString("number_of_results");
                                String collected = Obj.getString("collection_date");
                                String reported = Obj.getString("report_date");
                                String desc = Obj.getString("description");
                                String unit = "", reference = "", remark = "", healthappid = "", labname = "";

                                if (Obj.has("unit"))
                                    unit = Obj.getString("unit");
                                if (Obj.has("reference_range"))
                                    reference = Obj.getString("reference_range");
                                if (Obj.has("remark"))
                                    remark = Obj.getString("remark");
                                if (Obj.has("patient_id"))
                                    healthappid = Obj.getString("patient_id");
                                if (Obj.has("labName"))
                                    labname = Obj.getString("labName");

                                ViewManually_Data reports = new ViewManually_Data(id, name, labels, values, result, collected, reported, desc, unit, reference, remark, healthappid, labname);
                                reports_arraylist.add(reports);

                                // The remark is kept only in the list row, not in the cache, which
                                // is why offline rows get an empty remark.
                                dh_large.addfav(4, id, name, labels, values, result, collected, reported, desc, unit, reference, healthappid, labname, "manually_db" + report_id);
                            }
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // "invalid_grant" is treated like an expired token. The return skips the
                        // display code below, so neither the empty view nor the list is shown for
                        // this response.
                        if (error_message.equals("invalid_grant")) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            // Hands the same request and tag to the token refresh; the loading
                            // view stays up until the retry answers.
                            AccessToken.GetAccessToken(PatientViewManually_Activity.this, jsonObjReq_Reports, null, null, "req_view_manually");
                            return;
                        } else
                            Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
                // Runs after success, error messages and parse failures alike. The screen shows
                // whatever rows were collected, and the share button is hidden unless at least one
                // row exists.
                if (reports_arraylist.size() != 0) {
                    ViewManuallyPatient_Adapter adapter = new ViewManuallyPatient_Adapter(PatientViewManually_Activity.this, reports_arraylist);
                    search_Lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loading_Rl.setVisibility(View.GONE);
                    offline_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);
                    share_Bt.setVisibility(View.VISIBLE);
                } else {
                    nodata_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    offline_Rl.setVisibility(View.GONE);
                    share_Bt.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Report Error: " + error.getMessage());
                // An authentication failure gets the same refresh-and-retry as "invalid_grant".
                // Any other failure shows the offline view without trying the cache.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientViewManually_Activity.this, jsonObjReq_Reports, null, null, "req_view_manually");
                } else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);

                    // A server error only changes the offline text. Other failures keep whatever
                    // text the view already has, which can be an earlier server error message.
                    if (error instanceof ServerError) {
                        offline_txt.setText(getResources().getString(R.string.sever_error));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                // Auth token
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_view_manually");
    }

    /**
     * Rebuilds the list from the cache table that the online path fills for this report id. Each
     * getData call returns one field's values as a list, and the lists are matched up by position.
     */
    private void GetOfflineReport(String mReportId) {
        loading_Rl.setVisibility(View.VISIBLE);

        try {
            List<String> id = new ArrayList<>();
            List<String> name = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            List<String> values = new ArrayList<>();
            List<String> result = new ArrayList<>();
            List<String> collected = new ArrayList<>();
            List<String> reported = new ArrayList<>();
            List<String> desc = new ArrayList<>();
            List<String> unit = new ArrayList<>();
            List<String> reference = new ArrayList<>();
            List<String> healthappid = new ArrayList<>();
            List<String> labname = new ArrayList<>();

            // Every list is indexed with the positions of the id list. If any other list is
            // shorter, get throws and the catch below leaves the screen without rows.
            id = dh_large.getData(2, "manually_db" + mReportId);
            name = dh_large.getData(3, "manually_db" + mReportId);
            labels = dh_large.getData(4, "manually_db" + mReportId);
            values = dh_large.getData(5, "manually_db" + mReportId);
            result = dh_large.getData(6, "manually_db" + mReportId);
            collected = dh_large.getData(7, "manually_db" + mReportId);
            reported = dh_large.getData(8, "manually_db" + mReportId);
            desc = dh_large.getData(9, "manually_db" + mReportId);
            unit = dh_large.getData(10, "manually_db" + mReportId);
            reference = dh_large.getData(11, "manually_db" + mReportId);
            healthappid = dh_large.getData(12, "manually_db" + mReportId);
            labname = dh_large.getData(13, "manually_db" + mReportId);

            // An empty cache means this report was never fetched successfully, or its rows were
            // cleared. In that case the offline view is shown instead of the empty-data view.
            if (id.size() != 0) {
                ArrayList<ViewManually_Data> reports_arraylist_offline = new ArrayList<>();
                for (int i = 0; i < id.size(); i++) {
                    // The remark is passed as "" because the cache does not hold it.
                    ViewManually_Data reports = new ViewManually_Data(id.get(i), name.get(i), labels.get(i), values.get(i), result.get(i), collected.get(i), reported.get(i), desc.get(i), unit.get(i), reference.get(i), "", healthappid.get(i), labname.get(i));
                    reports_arraylist_offline.add(reports);
                }
                ViewManuallyPatient_Adapter adapter = new ViewManuallyPatient_Adapter(this, reports_arraylist_offline);
                search_Lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                share_Bt.setVisibility(View.VISIBLE);

                Toast.makeText(this, "No Internet connection, You are viewing offline data.", Toast.LENGTH_LONG).show();
            } else {
                offline_Rl.setVisibility(View.VISIBLE);
                loading_Rl.setVisibility(View.GONE);
                nodata_Rl.setVisibility(View.GONE);
                share_Bt.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the loading view never stays up on this path.
        loading_Rl.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A response arriving after this would find the list nulled below.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        // The static fields are cleared only while they still hold this instance's views. If a
        // newer instance of this screen has already reassigned them in its onCreate, its views are
        // kept.
        if (collected_Tv != null && collected_Tv == findViewById(R.id.collected_tv_id)) {
            collected_Tv = null;
            reported_Tv = null;
            desc_Tv = null;
            healthappid_Tv = null;
            sample_Id = null;
            labname_Tv = null;
            search_Lv = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with no exit animation instead of using the default back handling.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns a new bitmap with bmp1 at the top and bmp2 directly below it. The width is taken
     * from bmp2 and the pixel config from bmp1.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp1.getHeight() + bmp2.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // The left edge is at 0 and the top is at bmp1's height, so the two images touch without
        // overlapping.
        canvas.drawBitmap(bmp2, 0, bmp1.getHeight(), null);
        return bmOverlay;
    }

    //Convert View to Bitmap object
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Renders every adapter item, not just the visible ones, by asking the adapter for a new view
     * for each position. Each view is measured to the list's width with unspecified height, and
     * the results are stacked into one tall bitmap. An adapter with no items gives a total height
     * of 0, and createBitmap then throws.
     */
    public static Bitmap getWholeListViewItemsToBitmap(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        for (int i = 0; i < itemscount; i++) {
            // Passing null as the reuse view makes the adapter create a new row each time, instead
            // of returning a row that is currently shown on screen.
            View childView = adapter.getView(i, null, listview);
            // The width is fixed to the list's width so rows wrap text just as they do on screen.
            // The height is left unspecified so each row takes its full natural height.
            childView.measure(View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            // The running total becomes the height of the final bitmap. For example, rows of 100,
            // 120 and 100 pixels give a height of 320.
            allitemsheight += childView.getMeasuredHeight();
        }

        Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);
        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            // Each row is placed directly below the previous one. With the example heights above,
            // the rows start at 0, 100 and 220.
            iHeight += bmp.getHeight();
            // Each row's cache bitmap is released once it has been copied into the combined image.
            bmp.recycle();
        }
        return bigbitmap;
    }
}
