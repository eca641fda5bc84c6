/*
 * Shows a doctor the manually entered test values of one report, fetched from the server by the
 * report id passed in the starting Intent. onCreate binds and styles the views, then calls
 * GetViewManually only when a network is available. GetViewManually queues an authorised GET whose
 * callback turns the "data" array into ViewManually_Data rows for ViewManuallyDoc_Adapter, and
 * toggles the loading, no-data and offline panels. An expired token, signalled by an
 * "invalid_grant" body or an AuthFailureError, hands the same request to
 * AccessToken.GetAccessToken under the tag "req_view_manually". The public static views are shared
 * across instances, and onDestroy clears them only when this instance owns them.
 */
package in.healthapp.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import in.healthapp.customer.cust_data.ViewManually_Data;
import in.healthapp.doctor.doc_adapter.ViewManuallyDoc_Adapter;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.LabViewManually_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocViewManually_Activity extends AppCompatActivity {

    /**
     * Log tag; its text comes from LabViewManually_Activity's simple name, so log lines from this
     * screen carry that name.
     */
    String TAG = LabViewManually_Activity.class.getSimpleName();

    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    Typeface Font_Regular, Font_Bold;
    /**
     * Static, so these views outlive the instance that set them and are reachable without an
     * activity reference; onDestroy nulls them under an ownership check.
     */
    public static TextView collected_Tv, reported_Tv, desc_Tv, healthappid_Tv, labname_Tv;
    TextView offline_txt;
    public static ListView search_Lv;

    /**
     * Rebuilt empty at each GetViewManually call, so rows from an earlier response are never shown
     * twice.
     */
    ArrayList<ViewManually_Data> reports_arraylist;

    //Json Request
    JsonObjectRequest jsonObjReq_Reports;
    /**
     * Source of the saved token that GetViewManually copies into Config.ACCESS_TOKEN before
     * queuing the request.
     */
    PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewmanuallydoc_activity);

        // Must exist before the network branch below, because GetViewManually reads the token from
        // it straight away.
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        collected_Tv = (TextView) findViewById(R.id.collected_tv_id);
        reported_Tv = (TextView) findViewById(R.id.reported_tv_id);
        desc_Tv = (TextView) findViewById(R.id.desc_tv_id);
        healthappid_Tv = (TextView) findViewById(R.id.patient_tv_id);
        labname_Tv = (TextView) findViewById(R.id.lab_tv_id);

        reported_Tv.setTypeface(Font_Regular);
        collected_Tv.setTypeface(Font_Regular);
        desc_Tv.setTypeface(Font_Regular);
        healthappid_Tv.setTypeface(Font_Regular);
        labname_Tv.setTypeface(Font_Regular);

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

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // If the extra is absent this is null, and the string concatenation in GetViewManually
        // then appends the text "null" to the URL.
        String report_id = getIntent().getStringExtra("report_id");
        // Offline branch queues no request, and nothing in this class retries, so only the offline
        // panel shows until the screen is reopened.
        if (Utils.isNetworkAvailable(DocViewManually_Activity.this)) {
            GetViewManually(report_id);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        TextView home, cal, app, myprof, reports;

        home = (TextView) findViewById(R.id.home_txt);
        cal = (TextView) findViewById(R.id.cal_txt);
        app = (TextView) findViewById(R.id.app_txt);
        myprof = (TextView) findViewById(R.id.mypof_txt);
        reports = (TextView) findViewById(R.id.report_txt);

        home.setTypeface(Font_Regular);
        cal.setTypeface(Font_Regular);
        app.setTypeface(Font_Regular);
        myprof.setTypeface(Font_Regular);
        reports.setTypeface(Font_Regular);

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each bottom-bar tab opens its screen without a transition and finishes this one,
                // so Back from the new screen does not return here.
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    /**
     * Shows the loading panel, queues one GET for the report, and leaves all rendering to the
     * asynchronous listeners, which run after this method returns.
     */
    private void GetViewManually(String report_id) {


        // getHeaders reads Config.ACCESS_TOKEN each time it is called instead of capturing this
        // value, so whatever that field holds at send time is what goes out.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Manually entered report values - Json Request
        String  URL = AppAPIUrl.URL_VIEW_MANUALLY_PATIENT + report_id;
        loading_Rl.setVisibility(View.VISIBLE);

        reports_arraylist = new ArrayList<>();

        // Stored in a field so the token-refresh branches can pass this exact request object on,
        // and onDestroy can cancel it.
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i(TAG, "Response received");

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // Three shapes are handled: a "status" body, an "error" body, and
                            // anything else, which gets a generic toast.
                            if (jObj.has("status")) {

                                // A status other than "success" adds no rows, so control falls
                                // through to the no-data panel below.
                                if (jObj.getString("status").equals("success")) {

                                    JSONArray maiArray = jObj.getJSONArray("data");

                                    // getInt and getString throw on a missing key, which jumps to
                                    // the catch; rows added before the throw stay. For example, if
                                    // the third entry lacks "test_name", two rows are listed and a
                                    // toast is also shown.
                                    for (int i = 0; i < maiArray.length(); i++) {
                                        JSONObject Obj = maiArray.getJSONObject(i);

                                        // getInt accepts a JSON number or a numeric string, so 42
                                        // or "42" both become the id "42"; anything else throws.
                                        String id = String.valueOf(Obj.getInt("test_id"));
                                        String name = Obj.getString("test_name");
                                        String labels = Obj.getString("labels");
                                        String values = Obj.getString("value");
                                        String result = Obj.getString("number_of_results");
                                        String collected = Obj.getString("collection_date");
                                        String reported = Obj.getString("report_date");
                                        String desc = Obj.getString("description");

                                        // Optional fields default to empty strings, so the adapter
                                        // never receives null for them.
                                        String unit = "";
                                        String reference = "";
                                        String remark = "";
                                        String healthappid = "";
                                        String labname = "";

                                        if (Obj.has("unit")) {
                                            unit = Obj.getString("unit");
                                        }
                                        if (Obj.has("reference_range")) {
                                            reference = Obj.getString("reference_range");
                                        }
                                        if (Obj.has("remark")) {
                                            remark = Obj.getString("remark");
                                        }
                                        if (Obj.has("patient_id")) {
                                            healthappid = Obj.getString("patient_id");
                                        }
                                        if (Obj.has("labName")) {
                                            labname = Obj.getString("labName");
                                        }

                                        // All thirteen arguments are Strings passed by position,
                                        // so swapping two would compile and silently show values
                                        // under the wrong labels.
                                        ViewManually_Data reports = new ViewManually_Data(id, name, labels, values, result, collected, reported, desc, unit, reference, remark, healthappid, labname);
                                        reports_arraylist.add(reports);

                                    }

                                }
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    // Loading stays visible and the early return skips the
                                    // rendering block below, so the screen waits on the refreshed
                                    // request instead of flashing the no-data panel.
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(DocViewManually_Activity.this, jsonObjReq_Reports, null, null, "req_view_manually");
                                    return;
                                } else {
                                    // Any other error text is toasted; the list is still empty, so
                                    // the no-data panel follows.
                                    Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }

                        // This runs after every branch above except the token branch, including a
                        // caught parse exception, so the panels it sets replace those set earlier
                        // in this callback.
                        if (reports_arraylist.size() != 0) {
                            // A fresh adapter is built per response, pointing at the list filled
                            // above.
                            ViewManuallyDoc_Adapter adapter = new ViewManuallyDoc_Adapter(DocViewManually_Activity.this, reports_arraylist);
                            search_Lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.GONE);

                        } else {
                            nodata_Rl.setVisibility(View.VISIBLE);
                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, in which case the concatenation logs the text "null".
                Log.i(TAG, "Profile Error: " + error.getMessage());
                // Same refresh path as the "invalid_grant" body: the request is handed over again
                // with the same tag.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(DocViewManually_Activity.this, jsonObjReq_Reports, null, null, "req_view_manually");
                } else {
                    // Every other failure, such as a timeout or no connection, shows the offline
                    // panel. For a ServerError the message is swapped, and nothing in this class
                    // sets it back.
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);
                    if (error instanceof ServerError)                     {
                        offline_txt.setText(getResources().getString(R.string.sever_error));                     }
                }
            }
        }) {

            // Volley calls this when it sends the request, which is why the token read here is the
            // current value of Config.ACCESS_TOKEN.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sent although the GET carries no body, since the body argument above is null.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_view_manually");
    }
    /**
     * Finishes without calling the superclass, and the zero transition after finish suppresses the
     * exit animation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A response arriving after this would find the list nulled below.
        if (jsonObjReq_Reports != null) {
            // Volley's cancel stops any later delivery to the listeners above when called on the
            // main thread, as here.
            jsonObjReq_Reports.cancel();
        }
        // The check keeps a newer instance's views: if a second copy of this screen ran onCreate
        // before this one is destroyed, the statics already hold that copy's views, whose context
        // is not this, so they are left untouched.
        if (search_Lv != null && search_Lv.getContext() == this) {
            collected_Tv = null;
            reported_Tv = null;
            desc_Tv = null;
            healthappid_Tv = null;
            labname_Tv = null;
            search_Lv = null;
        }
    }

}
