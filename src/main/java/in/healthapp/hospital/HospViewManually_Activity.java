/*
 * Shows the test results of one lab report, whose id comes from the launching intent's "report_id"
 * extra. onCreate binds the views, fonts, back button and bottom navigation bar. If a connection
 * is available, it calls GetViewManually, which queues an authorised Volley GET request. The
 * response listener turns each entry of the "data" array into a HospViewManually_Data row and
 * hands the rows to HospViewManuallyHosp_Adapter on the list. Token failures pass the stored
 * request object and its tag "req_view_manually" to AccessToken.GetAccessToken. The loading,
 * no-data and offline panels are switched on each outcome so the matching state appears over the
 * list.
 */
package in.healthapp.hospital;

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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospViewManuallyHosp_Adapter;
import in.healthapp.hospital.hosp_data.HospViewManually_Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospViewManually_Activity extends AppCompatActivity {

    /**
     * Tag used for the log lines written by the request listeners.
     */
    String TAG = HospViewManually_Activity.class.getSimpleName();
    /**
     * Overlay panels for loading, empty result and offline or server error; the result paths below
     * change their visibilities together so the matching state shows.
     */
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    /**
     * Static, so it outlives this instance; onDestroy sets it to null only if it still holds this
     * instance's list.
     */
    public static ListView search_Lv;
    Typeface Font_Regular,Font_Bold;
    TextView offline_txt;

    /**
     * Rows parsed from the current response; GetViewManually replaces it with a new list on each
     * call, and the listeners append to that list.
     */
    ArrayList<HospViewManually_Data> reports_arraylist;

    PrefManager_Token prefM_token;
    /**
     * Static header text views, found in onCreate and cleared together in onDestroy under the same
     * identity check as the list.
     */
    public static TextView collected_Tv,reported_Tv,desc_Tv,healthappid_Tv,labname_Tv;

    /**
     * Kept in a field so the token-refresh call can be handed this exact request and onDestroy can
     * cancel it.
     */
    JsonObjectRequest jsonObjReq_Reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospviewmanuallyhosp_activity);

        prefM_token = new PrefManager_Token(HospViewManually_Activity.this);

        // Both typefaces are loaded from asset paths stored as string resources, so a missing
        // asset fails here at startup.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        collected_Tv = (TextView)findViewById(R.id.collected_tv_id);
        reported_Tv = (TextView)findViewById(R.id.reported_tv_id);
        desc_Tv = (TextView)findViewById(R.id.desc_tv_id);
        healthappid_Tv = (TextView)findViewById(R.id.patient_tv_id);
        labname_Tv = (TextView)findViewById(R.id.lab_tv_id);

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
        // The back button is made visible here and routes through onBackPressed, which finishes
        // without a transition animation.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no such extra, report_id is null, and the string concatenation in GetViewManually
        // appends the text "null" to the URL.
        String report_id = getIntent().getStringExtra("report_id");

        // Connectivity is checked once at startup; when offline no request is queued, only the
        // offline panel is shown, and nothing on this screen retries later.
        if (Utils.isNetworkAvailable(HospViewManually_Activity.this)) {
            GetViewManually(report_id);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        TextView doctor_txt = (TextView) findViewById(R.id.doctor_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);

        home_txt.setTypeface(Font_Regular);
        edit_txt.setTypeface(Font_Regular);
        doctor_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        final RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        RelativeLayout mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        RelativeLayout appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        RelativeLayout settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        // Every bottom-bar item follows the same pattern: FLAG_ACTIVITY_CLEAR_TASK with
        // FLAG_ACTIVITY_NEW_TASK makes the target the root of a fresh task, then this screen
        // finishes with no transition animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HospViewManually_Activity.this, HealthCareHome_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Edit profile, doctors and feedback check connectivity before leaving and only show a
        // toast when offline; home and settings navigate without the check.
        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospViewManually_Activity.this)) {
                    Intent in1 = new Intent(HospViewManually_Activity.this, HospitalEditProfile_Activity.class);
                    in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospViewManually_Activity.this)) {
                    Intent intent = new Intent(HospViewManually_Activity.this, HospitalViewDoctor_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HospViewManually_Activity.this)) {
                    Intent intent = new Intent(HospViewManually_Activity.this, HospitalFeedback_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HospViewManually_Activity.this, HospitalSetting_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * Shows the loading panel, builds the GET request for the report and queues it; results arrive
     * later on the main thread through the two listeners, which drive the panels and the list.
     */
    private void GetViewManually(final String report_id) {
        // Copies the saved token into the shared Config.ACCESS_TOKEN; getHeaders reads that field
        // when Volley builds the headers, not a value captured now.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The id is appended directly to the base URL, for example base plus "42"; the
        // empty-string literal in between adds nothing.
        final String URL = AppAPIUrl.URL_HOSP_VIEW_MANUALLY_PATIENT+""+ report_id;

        loading_Rl.setVisibility(View.VISIBLE);

        // The listener closes over this field, so rows from the response are appended to the list
        // created by this call.
        reports_arraylist = new ArrayList<HospViewManually_Data>();

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    // Three reply shapes are handled: one with "status", one with "error", and one
                    // with neither. A "status" other than "success" adds no rows and ends on the
                    // no-data panel.
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {

                            JSONArray maiArray = jObj.getJSONArray("data");

                            for (int i = 0; i < maiArray.length(); i++) {

                                JSONObject Obj = maiArray.getJSONObject(i);

                                // test_id must be numeric and the eight fields read here are
                                // required; a missing or mistyped one throws JSONException, which
                                // the catch below turns into a toast.
                                String id = String.valueOf(Obj.getInt("test_id"));
                                String name = Obj.getString("test_name");
                                String labels = Obj.getString("labels");
                                String values = Obj.getString("value");
                                String result = Obj.getString("number_of_results");
                                String collected = Obj.getString("collection_date");
                                String reported = Obj.getString("report_date");
                                String desc = Obj.getString("description");

                                // Optional fields default to the empty string when the key is
                                // absent, so the row never receives null for them.
                                String unit ="";
                                String reference ="";
                                String remark ="";
                                String healthappid ="";
                                String labname ="";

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

                                // The constructor is positional, so this argument order must match
                                // HospViewManually_Data exactly.
                                HospViewManually_Data reports = new HospViewManually_Data(id, name,labels,values,
                                        result,collected,reported,desc,unit,reference,remark,healthappid,labname);

                                reports_arraylist.add(reports);
                            }
                        }
                    }else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // An expired token starts a refresh with this same request object and tag,
                        // and the early return keeps the loading panel up instead of falling
                        // through to the no-data panel.
                        if (error_message.equals("invalid_grant")) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(HospViewManually_Activity.this,jsonObjReq_Reports,null,null,"req_view_manually");
                            return;
                        }else{
                            // Any other server-reported error is shown as a toast and then, with
                            // no rows, ends on the no-data panel.
                            Toast.makeText(getApplicationContext(), ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }

                // This block runs after every response, including error and non-success ones, so
                // any reply that adds no rows ends on the no-data panel, except "invalid_grant",
                // which returns early while the token refresh runs. Because it sits outside
                // the try, a parse failure partway through the array still shows the rows parsed
                // before it.
                if (reports_arraylist.size() != 0) {
                    // A new adapter is built on every response rather than updating an existing
                    // one.
                    HospViewManuallyHosp_Adapter adapter = new HospViewManuallyHosp_Adapter(HospViewManually_Activity.this, reports_arraylist);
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
                // Called for transport and HTTP failures, in place of onResponse.
                Log.i(TAG, "Profile Error: " + error.getMessage());
                // Volley raises AuthFailureError for HTTP 401 and 403, so a rejected token takes
                // the same refresh path as an "invalid_grant" body, keeping the loading panel
                // visible.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(HospViewManually_Activity.this,jsonObjReq_Reports,null,null,"req_view_manually");
                }else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);

                    // A ServerError reuses the offline panel with the server-error text; other
                    // failures such as timeouts keep the panel's default offline text.
                    if (error instanceof ServerError) {
                        offline_txt.setText(getResources().getString(R.string.sever_error));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built per call so the Authorization header reflects
                // Config.ACCESS_TOKEN at send time; for example, a token of "abc" gives "Bearer
                // abc".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Queued under the tag "req_view_manually", the same tag passed to the token-refresh
        // calls.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_view_manually");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from delivering either listener after the activity is gone, so
        // no panel or list update runs on destroyed views.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        // The identity check clears the static only when it still points at this instance's view;
        // if another instance has since replaced it, that reference is left alone.
        if (search_Lv == findViewById(R.id.listView_search)) {
            search_Lv = null;
        }
        // The collected_Tv check stands in for all five header fields, since they are always
        // assigned together in onCreate.
        if (collected_Tv == findViewById(R.id.collected_tv_id)) {
            collected_Tv = null;
            reported_Tv = null;
            desc_Tv = null;
            healthappid_Tv = null;
            labname_Tv = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of calling super, so back never returns through a saved state, and the
        // zero animation resources suppress the exit transition.
        finish();
        overridePendingTransition(0,0);
    }
}
