/*
 * Shows the server's list of health packages with a bottom bar leading to other patient screens.
 * onCreate binds views and fonts, then calls MyHealthPackages when the network is available and
 * otherwise shows only the offline panel. MyHealthPackages copies the stored token into the shared
 * Config.ACCESS_TOKEN, builds a Volley GET whose headers read that field, and queues it. The
 * response fills a static list and the adapter, or shows the no-data panel, while an "error" key
 * or an AuthFailureError passes the same request object to AccessToken.GetAccessToken. Back goes
 * to the family member screen when a health_app_id extra came in, else home.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import in.healthapp.customer.cust_adapter.PatientHealthPackageAdapter;
import in.healthapp.customer.cust_data.PatientHealthPackage;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientHealthPackageActivity extends Activity {
    private ListView packagelist;
    private PatientHealthPackageAdapter healthpackageadapter;
    /**
     * Static, so every instance of this activity shares one list; each response clears it before
     * parsing, so it holds only the latest reply's packages.
     */
    private static ArrayList<PatientHealthPackage> myHealthPackageList = new ArrayList<>();
    Typeface Font_Regular, Font_Bold;
    JsonObjectRequest jsonObjReq_Reports;
    RelativeLayout loading_Rl,myHome, myBooking, myRequests, myAnalytics, mySettings,nodata_Rl,offline_Rl;
    /**
     * Public and static, holding the view of the most recently created instance; onDestroy nulls
     * it only when the view belongs to the instance being destroyed.
     */
    public static RelativeLayout loading_Trans_package_id;
    /**
     * Stays empty unless a health_app_id extra was passed; onBackPressed uses emptiness to pick
     * where back leads.
     */
    String familyHaId = "";
    String familyName = "";

    String TAG = getClass().getSimpleName();
    PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_healthpackage);

        prefM_token = new PrefManager_Token(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null){

            // The "" default keeps familyHaId non-null so the equals call in onBackPressed cannot
            // throw, while the name is read with no default and may be null.
            familyHaId = extras.getString("health_app_id", "");
            familyName = getIntent().getStringExtra("name");

        }
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView healthpackagehead = (TextView)findViewById(R.id.healthpackagehead);
        packagelist = (ListView) findViewById(R.id.packagelist);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_package_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);
        healthpackagehead.setTypeface(Font_Bold);
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Only this check decides whether the request is sent; offline, the offline panel shows
        // and the loading and no-data panels are hidden, and nothing retries later.
        if (Utils.isNetworkAvailable(this)) {
            PatientHealthPackageActivity.this.MyHealthPackages();
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);

        TextView bookings_txt = (TextView) findViewById(R.id.bookings_txt);
        bookings_txt.setTypeface(Font_Regular);

        TextView request_txt = (TextView) findViewById(R.id.request_txt);
        request_txt.setTypeface(Font_Regular);

        TextView analytics_txt = (TextView) findViewById(R.id.analytics_txt);
        analytics_txt.setTypeface(Font_Regular);

        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
        sett_txt.setTypeface(Font_Regular);

        // Home starts the home screen with no transition animation and finishes this one, so it
        // leaves no entry of this screen behind.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PatientHome_Activity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PatientHealthPackageActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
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
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PatientHealthPackageActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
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
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PatientHealthPackageActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PatientHealthPackageActivity.this)) {
                    Intent intent = new Intent(PatientHealthPackageActivity.this, PatientLabRequest_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Webservice call for health packages
    private void MyHealthPackages(){

        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        // The token is copied into the shared static field here, and getHeaders reads that field
        // each time Volley sends the request rather than keeping the value from this moment.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_PATIENT_HEALTH_PACKAGE,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Health Package Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                // Clearing first means a repeated response replaces the entries instead of
                // appending to them.
                myHealthPackageList.clear();

                try {

                    JSONObject jsonObj_data2 = new JSONObject(response.toString());
                    JSONArray healthpackagesarr = jsonObj_data2.getJSONArray("health_packages");
                    // An empty array shows the no-data panel; a missing "health_packages" key
                    // makes getJSONArray throw, and the catch below absorbs that without showing
                    // any panel.
                    if (healthpackagesarr != null && healthpackagesarr.length()>0){
                        for (int i = 0; i < healthpackagesarr.length(); i++) {
                            JSONObject c = healthpackagesarr.getJSONObject(i);

                            // Each field is required: if the third package lacks
                            // "package_details", getString throws, the loop stops in the catch,
                            // and the two packages already added stay on screen.
                            String packagename = c.getString("package_name");
                            String packagedesc = c.getString("package_description");
                            String packagedetails = c.getString("package_details");

                            PatientHealthPackage healthpackagelist = new PatientHealthPackage();
                            healthpackagelist.setPackageName(packagename);
                            healthpackagelist.setPackageDesc(packagedesc);
                            healthpackagelist.setPackagedetails(packagedetails);
                            myHealthPackageList.add(healthpackagelist);
                            // A new adapter is built and set on every pass, so the list on screen
                            // always matches the packages added so far, and after the last pass it
                            // shows them all.
                            healthpackageadapter = new PatientHealthPackageAdapter(PatientHealthPackageActivity.this, myHealthPackageList);
                            packagelist.setAdapter(healthpackageadapter);
                            healthpackageadapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        nodata_Rl.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Parsed again in its own try so the token check runs even when the first block
                // threw, as with a body holding "error" and no "health_packages".
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    if (jsonObj.has("error")) {

                        // The same request object and the same tag as the queue call below go to
                        // the token helper, which is given the request to handle after renewal.
                        loading_Rl.setVisibility(View.VISIBLE);
                        AccessToken.GetAccessToken(PatientHealthPackageActivity.this, jsonObjReq_Reports, null, null, "req_patient_health_packages");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs on every path once both try blocks finish, including right after a token
                // request was started above, so the loading panel is hidden when this callback
                // returns.
                loading_Rl.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Health Package Error: " + error.getMessage());

                // Only an AuthFailureError starts token renewal; any other error just hides the
                // loading panel and shows neither the offline nor the no-data panel.
                if (error instanceof AuthFailureError) {

                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientHealthPackageActivity.this, jsonObjReq_Reports, null, null, "req_patient_health_packages");

                } else {
                    loading_Rl.setVisibility(View.GONE);
                }

            }
        }){

            // Built anew for each send, so the Authorization header carries whatever
            // Config.ACCESS_TOKEN holds at that moment, e.g. "Bearer " followed by the current
            // token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };

        // Adding request to  request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_patient_health_packages");


    }


    @Override
    protected void onDestroy() {
        // The context check keeps a newer instance's view when an older instance is destroyed
        // after it, while still dropping this instance's view so the static field does not keep
        // it.
        if (loading_Trans_package_id != null && loading_Trans_package_id.getContext() == this) {
            loading_Trans_package_id = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // A non-empty id means the screen was opened for a family member, so back returns there
        // with the same id and name extras.
        if (!familyHaId.equals("")){
            Intent i = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);

            i.putExtra("health_app_id", familyHaId);
            i.putExtra("name",familyName);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }else{
            // Reuses the home button's handler, so plain back opens the home screen and finishes
            // this one just as a tap on home does.
            myHome.performClick();

        }
    }
}
