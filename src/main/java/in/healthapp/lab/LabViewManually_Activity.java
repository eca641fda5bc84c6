/*
 * Shows the manually entered test results of one lab report in a list. onCreate binds the views,
 * applies the asset fonts and wires the bottom navigation. If the network is up, it calls
 * GetViewManually with the "report_id" intent extra; otherwise it shows the offline panel.
 * GetViewManually sends an authenticated Volley GET, parses the "data" array into
 * ViewManually_Data rows for ViewManuallyLab_Adapter, and switches between the loading, no-data
 * and offline panels. An expired token hands the same stored request to
 * AccessToken.GetAccessToken. onDestroy cancels that request and clears the public static view
 * fields.
 */
package in.healthapp.lab;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.ViewManuallyLab_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabViewManually_Activity extends AppCompatActivity {
    String TAG = LabViewManually_Activity.class.getSimpleName();
    /**
     * Kept as a field so the token-refresh path can be given this exact request to resend, and so
     * onDestroy can cancel it.
     */
    JsonObjectRequest jsonObjReq_Reports;
    PrefManager_Token prefM_token;
    Typeface Font_Regular,Font_Bold;

    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    TextView offline_txt;
    /**
     * Static, so these references belong to the class rather than the instance: a later instance's
     * onCreate overwrites them, and onDestroy clears them only while they still belong to this
     * instance.
     */
    public static TextView collected_Tv,reported_Tv,desc_Tv,healthappid_Tv,sampleId_Tv,labname_Tv;
    public static ListView search_Lv;
    /**
     * Replaced with a fresh list on each GetViewManually call, so rows never pile up across
     * requests.
     */
    ArrayList<ViewManually_Data> reports_arraylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewmanuallylab_activity);

        // Read in GetViewManually to load the bearer token into Config.ACCESS_TOKEN before each
        // request.
        prefM_token = new PrefManager_Token(this);
        // The font asset paths come from string resources, so both typefaces are created once here
        // and reused for every text view below.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        collected_Tv = (TextView)findViewById(R.id.collected_tv_id);
        reported_Tv = (TextView)findViewById(R.id.reported_tv_id);
        desc_Tv = (TextView)findViewById(R.id.desc_tv_id);
        healthappid_Tv = (TextView)findViewById(R.id.patient_tv_id);
        sampleId_Tv = (TextView)findViewById(R.id.sample_tv_id);
        labname_Tv = (TextView)findViewById(R.id.lab_tv_id);

        reported_Tv.setTypeface(Font_Regular);
        collected_Tv.setTypeface(Font_Regular);
        desc_Tv.setTypeface(Font_Regular);
        healthappid_Tv.setTypeface(Font_Regular);
        sampleId_Tv.setTypeface(Font_Regular);
        labname_Tv.setTypeface(Font_Regular);


        TextView loading_txt = (TextView) findViewById(R.id.loading_tv_id);
        TextView nodata_txt = (TextView) findViewById(R.id.nodata_tv2_id);
        offline_txt = (TextView) findViewById(R.id.offline_tv_id);

        // Only the no-data text is set from code; the loading and offline texts keep their layout
        // values until a ServerError replaces the offline text.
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

        // Appended unchanged to the request URL in GetViewManually.
        String report_id = getIntent().getStringExtra("report_id");


        // Connectivity is checked only here at startup; no fetch starts when the network returns
        // later.
        if (Utils.isNetworkAvailable(LabViewManually_Activity.this)) {
            GetViewManually(report_id);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        // Tints the icon and label of the current tab in the bottom bar.
        ImageView reports_iv = (ImageView) findViewById(R.id.view_iv_id);
        reports_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView reports_tv = (TextView) findViewById(R.id.search_txt);
        reports_tv.setTextColor(getResources().getColor(R.color.icon_color));

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);

        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each navigation handler finishes this screen after starting the next one, and
                // passes zero animations so the switch is instant.
                Intent in1 = new Intent(LabViewManually_Activity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit profile and the pending tab need a connection; home and settings open
                // without one.
                if (Utils.isNetworkAvailable(LabViewManually_Activity.this)) {
                    Intent in1 = new Intent(LabViewManually_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout pending_rl = (RelativeLayout) findViewById(R.id.pendinghv_rl_id);
        pending_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(LabViewManually_Activity.this)) {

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
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });


    }

    private void GetViewManually(String report_id) {

        // The token is copied into the global Config field, and getHeaders reads that field
        // whenever Volley asks for headers, not when the request is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        String URL = AppAPIUrl.URL_VIEW_MANUALLY_PATIENT + report_id;

        // Stays visible until onResponse or onErrorResponse hides it, or until a token refresh
        // takes over.
        loading_Rl.setVisibility(View.VISIBLE);

        reports_arraylist = new ArrayList<>();

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "Response: " + response.toString());

                loading_Rl.setVisibility(View.GONE);
                try {
                    // Builds a new JSONObject from the response text, so the parsing below works
                    // on a copy of the data.
                    JSONObject jObj = new JSONObject(response.toString());

                    // Three outcomes: a "status" key, an "error" key, or neither. A status other
                    // than "success" adds no rows, so the no-data panel is shown below.
                    if (jObj.has("status")) {

                        String confirm_status = jObj.getString("status");
                        if (confirm_status.equals("success")) {

                            JSONArray maiArray = jObj.getJSONArray("data");

                            // test_name, labels, value, number_of_results, collection_date,
                            // report_date and description are read with getString, which throws if
                            // a key is missing. The catch then shows a toast, and rows added
                            // before the bad element are still shown.
                            for(int i=0;i<maiArray.length();i++){

                                JSONObject Obj = maiArray.getJSONObject(i);
                                // sample_id is optional and defaults to an empty string.
                                String id = "";
                                if(Obj.has("sample_id")){

                                    id = Obj.getString("sample_id");
                                }
                                String name = Obj.getString("test_name");
                                String labels = Obj.getString("labels");
                                String values = Obj.getString("value");
                                String result = Obj.getString("number_of_results");
                                String collected = Obj.getString("collection_date");
                                String reported = Obj.getString("report_date");
                                String desc = Obj.getString("description");

                                // These five keys are optional and default to empty strings. For
                                // example, a row without "unit" reaches the adapter with unit "".
                                String unit = "",reference = "",remark = "",healthappid = "",labname = "";

                                if(Obj.has("unit")){
                                    unit = Obj.getString("unit");
                                }
                                if(Obj.has("reference_range")){
                                    reference = Obj.getString("reference_range");
                                }
                                if(Obj.has("remark")){
                                    remark = Obj.getString("remark");
                                }
                                if(Obj.has("patient_id")){
                                    healthappid = Obj.getString("patient_id");
                                }
                                if(Obj.has("labName")){
                                    labname = Obj.getString("labName");
                                }

                                ViewManually_Data reports = new ViewManually_Data(id, name, labels, values,
                                        result, collected, reported, desc,unit,reference,remark,healthappid,labname);
                                reports_arraylist.add(reports);

                            }
                        }
                    } else if (jObj.has("error")) {

                        String error_message = jObj.getString("error");
                        // "invalid_grant" means the token was rejected. The request is passed on
                        // for a token refresh under the same queue tag, and the return skips the
                        // panel update below so the loading panel stays up.
                        if(error_message.equals("invalid_grant")){
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(LabViewManually_Activity.this, jsonObjReq_Reports, null, null,
                                    "req_view_manually");
                            return;
                        }else{

                            Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }

                // Reached after success, after an error toast, and after a parse failure. Any rows
                // collected so far are shown; otherwise the no-data panel replaces the others.
                if (reports_arraylist.size() != 0) {
                    ViewManuallyLab_Adapter adapter = new ViewManuallyLab_Adapter(LabViewManually_Activity.this,
                            reports_arraylist);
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

                // Network-level failures end up here rather than in onResponse.
                Log.i(TAG, "Profile Error: " + error.getMessage());

                // An authentication failure is handled like "invalid_grant" and goes to a token
                // refresh. Any other failure shows the offline panel, and a ServerError also
                // replaces its message with the server-error string.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabViewManually_Activity.this, jsonObjReq_Reports, null, null,
                            "req_view_manually");
                } else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);

                    if (error instanceof ServerError) {
                        offline_txt.setText(getResources().getString(R.string.sever_error));
                    }
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer" + " " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The tag "req_view_manually" matches the one given to AccessToken.GetAccessToken for this
        // request.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports,
                "req_view_manually");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A response arriving after this would find the list nulled below.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        // The views are cleared only if the static field still points to this instance's own view.
        // If a newer instance has already reassigned the fields in its onCreate, they are left
        // alone so its views remain reachable.
        if (collected_Tv != null && collected_Tv == findViewById(R.id.collected_tv_id)) {
            collected_Tv = null;
            reported_Tv = null;
            desc_Tv = null;
            healthappid_Tv = null;
            sampleId_Tv = null;
            labname_Tv = null;
            search_Lv = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super and turns off the exit animation, to match the
        // navigation handlers.
        finish();
        overridePendingTransition(0,0);
    }

}
