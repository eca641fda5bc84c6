/*
 * Shows the patient's care team, the list of doctors linked to them, and hosts a footer bar that
 * moves to the other patient screens. onCreate binds the views, reads the patient id, display name
 * and calling-page marker from the launching intent, and then either fetches the team or shows the
 * offline panel. MyCareTeam sends one authenticated Volley GET. Its callbacks turn the JSON reply
 * into PatientMyCareTeam items plus a parallel list of privilege flags, and hand both to the list
 * adapter. The extras read in onCreate steer every navigation branch, including Back.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import in.healthapp.customer.cust_adapter.CustomPatientCareTeamListAdapter;
import in.healthapp.customer.cust_data.PatientMyCareTeam;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientMyCareTeamActivity extends Activity {
    /**
     * Resolves to "PatientMyCareTeamActivity" and tags every log line this screen writes.
     */
    String TAG = getClass().getSimpleName();
    private ListView listView;
    private Button adddoctor;
    private TextView mycareteamhead;
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    private ArrayList<PatientMyCareTeam> mycareList = new ArrayList<PatientMyCareTeam>();
    private CustomPatientCareTeamListAdapter adapter;
    /**
     * Only one of these panels is meant to show at a time: the loader while a request is pending,
     * the no-data panel for an empty or "exception" reply, and the offline panel when there is no
     * network at start.
     */
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    /**
     * Static, so the view can be reached without an instance of this activity. It is reassigned
     * each time onCreate runs.
     */
    public static RelativeLayout loading_Trans_care_id;
    Typeface Font_Regular, Font_Bold;
    /**
     * Kept as a field so both response callbacks can pass this same request object to
     * AccessToken.GetAccessToken when the token is rejected.
     */
    JsonObjectRequest jsonObjReq;
    private PrefManager_Token prefM_token;
    /**
     * An empty healthapp_id sends the request without a query parameter and makes Home return to
     * PatientHome_Activity. A non-empty id is added to the URL and routes Home to
     * PatientMyFamilyHome_Activity.
     */
    String healthapp_id = "", nameFamily = "", prevoiuspage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_mycareteam);
        prefM_token = new PrefManager_Token(getApplicationContext());

        // Both fonts are loaded from asset paths kept in string resources. Font_Bold is used for
        // the header and Font_Regular for the footer labels.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        listView = (ListView) findViewById(R.id.list);
        adddoctor = (Button) findViewById(R.id.adddoctor);
        mycareteamhead = (TextView) findViewById(R.id.mycareteamhead);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);
        RelativeLayout backrl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back bar is made visible here and calls onBackPressed, so tapping it and the
        // hardware Back key follow the same routing.
        backrl.setVisibility(View.VISIBLE);
        backrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mycareteamhead.setTypeface(Font_Bold);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "name" has no default, unlike the other two extras, so nameFamily is null when that
            // extra is absent. It is forwarded as-is to every screen launched below.
            healthapp_id = extras.getString("health_app_id", "");
            nameFamily = extras.getString("name");
            prevoiuspage = extras.getString("prevoiuspage", "");

        }
        // Connectivity is checked only once at creation. With no network, only the offline panel
        // is shown and no request is sent.
        if (Utils.isNetworkAvailable(this)) {
            MyCareTeam();
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            nodata_Rl.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);
        }

        adddoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected id and name are forwarded so the search screen works for the same
                // person.
                Intent i = new Intent(getApplicationContext(), PatientDoctorSearchActivity.class);
                i.putExtra("health_app_id", healthapp_id);
                i.putExtra("name", nameFamily);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Calling finish removes this screen from the back stack, so the care team is
                // fetched again only when the activity is started anew.
                finish();
            }
        });

        // Footers
        TextView homerltxt = (TextView) findViewById(R.id.home_txt);
        homerltxt.setTypeface(Font_Regular);

        TextView bookingsrltxt = (TextView) findViewById(R.id.bookings_txt);
        bookingsrltxt.setTypeface(Font_Regular);

        TextView requestrltxt = (TextView) findViewById(R.id.request_txt);
        requestrltxt.setTypeface(Font_Regular);

        TextView stattxt = (TextView) findViewById(R.id.analytics_txt);
        stattxt.setTypeface(Font_Regular);

        TextView settxt = (TextView) findViewById(R.id.sett_txt);
        settxt.setTypeface(Font_Regular);


        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing has four cases. A non-empty prevoiuspage always just finishes and
                // returns to whatever launched this screen. Otherwise, a non-empty id opens the
                // family home with id and name, and an empty id opens the patient home.
                if (!healthapp_id.equals("")) {
                    if (!prevoiuspage.isEmpty() && !prevoiuspage.equals("")) {
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(PatientMyCareTeamActivity.this, PatientMyFamilyHome_Activity.class);
                        intent.putExtra("health_app_id", healthapp_id);
                        intent.putExtra("name", nameFamily);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the home
                        // screen becomes the only activity and Back from it leaves the app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        // overridePendingTransition(0, 0) comes after finish so the closing
                        // transition also has no animation.
                        overridePendingTransition(0, 0);
                    }
                } else {
                    if (!prevoiuspage.isEmpty() && !prevoiuspage.equals("")) {
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(PatientMyCareTeamActivity.this, PatientHome_Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }

            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each remaining footer tab follows the same pattern. If there is a connection, it
                // opens its screen with id and name and finishes this one. If not, it shows a
                // toast and stays here.
                if (Utils.isNetworkAvailable(PatientMyCareTeamActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyCareTeamActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyCareTeamActivity.this)) {
                    Intent intent1 = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent1.putExtra("health_app_id", healthapp_id);
                    intent1.putExtra("name", nameFamily);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyCareTeamActivity.this)) {
                    // The settings tab opens PatientLabRequest_Activity, passing the same two
                    // extras.
                    Intent intent1 = new Intent(PatientMyCareTeamActivity.this, PatientLabRequest_Activity.class);
                    intent1.putExtra("health_app_id", healthapp_id);
                    intent1.putExtra("name", nameFamily);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //-------------------------------------------MY Careteam-----------------------------
    private void MyCareTeam() {
        // One flag per parsed doctor, in the same order as mycareList, because each flag is added
        // just before its item. The list is local, so each new MyCareTeam call starts with an
        // empty one.
        ArrayList<Boolean> arrPrivilege = new ArrayList<>();
        offline_Rl.setVisibility(View.GONE);
        nodata_Rl.setVisibility(View.GONE);
        // The stored token is copied into the static Config field before the request is built.
        // getHeaders reads that field when Volley sends the request, so a token refreshed into
        // Config is picked up by a resend.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_PATIENT_MYCARE_TEAM;
        if (!healthapp_id.equals("")) {
            // For example, an id of "H12" produces the base URL followed by "?healthapp_id=H12".
            // The id is appended without URL-encoding.
            URL = AppAPIUrl.URL_PATIENT_MYCARE_TEAM + "?healthapp_id=" + healthapp_id;
        }
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "MyCareTeam Response: " + response.toString());
                        // The loader is hidden before parsing, so it is gone even when parsing
                        // fails and the outer catch only logs.
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // The status field must be present. Without it, getString throws and
                            // the outer catch swallows the reply, so the "error" branch below runs
                            // only when a status other than success or exception is present.
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                // The list is cleared before parsing so that a repeated response
                                // replaces the entries rather than appending to them.
                                mycareList.clear();
                                JSONArray dataArray = jObj.getJSONArray("data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        // The cast sits outside the per-item try, so a non-object
                                        // element aborts the whole loop and no adapter is set for
                                        // this reply.
                                        JSONObject docObj = (JSONObject) dataArray.get(i);
                                        try {
                                            PatientMyCareTeam mycare = new PatientMyCareTeam();
                                            // These eleven fields are required. If any one is
                                            // missing, getString throws, and the inner catch drops
                                            // only that doctor, leaving the rest of the list
                                            // intact.
                                            mycare.setTitle(docObj.getString("first_name"));
                                            mycare.setLastName(docObj.getString("last_name"));
                                            mycare.setDepartment(docObj.getString("name"));
                                            mycare.setQualification(docObj.getString("qualification"));
                                            mycare.setMobile(docObj.getString("mobile"));
                                            mycare.setEmail(docObj.getString("email"));
                                            mycare.setPatientID(docObj.getString("id"));
                                            mycare.setDoctorDATEID(docObj.getString("doc_id"));
                                            mycare.setAddress1(docObj.getString("address_line1"));
                                            mycare.setPlace(docObj.getString("city"));
                                            mycare.setNoteCount(docObj.getString("note_count"));
                                            // Gender, description and land phone are left unset
                                            // when absent. address_line2, providername and
                                            // image_name fall back to "" instead.
                                            if (docObj.has("gender")) {
                                                mycare.setGender(docObj.getString("gender"));
                                            }
                                            if (docObj.has("description")) {
                                                mycare.setDescription(docObj.getString("description"));
                                            }
                                            if (docObj.has("landPhone")) {
                                                mycare.setLandPhone(docObj.getString("landPhone"));
                                            }
                                            if (docObj.has("address_line2")) {
                                                mycare.setAddress2(docObj.getString("address_line2"));
                                            } else {
                                                mycare.setAddress2("");
                                            }
                                            if (docObj.has("providername")) {
                                                ArrayList<String> providerName = new ArrayList<>();
                                                try {
                                                    JSONArray providerArray = docObj.getJSONArray("providername");
                                                    for (int ii = 0; ii < providerArray.length(); ii++) {
                                                        JSONObject providerObj = (JSONObject) providerArray.get(ii);
                                                        String providername = providerObj.getString("name");
                                                        providerName.add(providername);
                                                    }
                                                    // For example, [{"name":"A"},{"name":"B"}] becomes
                                                    // "A, B", and an empty array becomes "". A malformed
                                                    // entry is caught just below, leaving the provider
                                                    // name unset while the doctor is still added.
                                                    mycare.setProviderName(TextUtils.join(", ", providerName));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                mycare.setProviderName("");
                                            }
                                            if (docObj.has("image_name")) {
                                                mycare.setImageName(docObj.getString("image_name"));
                                            } else {
                                                mycare.setImageName("");
                                            }
                                            if (docObj.has("privilege")) {
                                                mycare.setPrivilege(docObj.getString("privilege"));
                                                // For example, "0" maps to false and any other
                                                // value, such as "1", maps to true. A missing key
                                                // adds false and stores an empty privilege string.
                                                if (docObj.getString("privilege").equals("0")) {
                                                    arrPrivilege.add(false);
                                                } else {
                                                    arrPrivilege.add(true);
                                                }

                                            } else {
                                                arrPrivilege.add(false);
                                                mycare.setPrivilege("");
                                            }

                                            mycareList.add(mycare);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A new adapter is built for every successful reply. It gets
                                    // the parsed list, the privilege flags and the same id and
                                    // name, so its rows can act for the same person.
                                    adapter = new CustomPatientCareTeamListAdapter(PatientMyCareTeamActivity.this, mycareList, healthapp_id, nameFamily, arrPrivilege);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A success reply with an empty data array shows the no-data
                                    // panel. It does not touch the adapter already set from an
                                    // earlier reply.
                                    nodata_Rl.setVisibility(View.VISIBLE);
                                }


                            } else if (status.equals("exception")) {
                                // For an "exception" status, data is read as a plain message
                                // string, the list is cleared and the message is shown as a toast
                                // over the no-data panel.
                                String data = jObj.getString("data");
                                mycareList.clear();
                                nodata_Rl.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    // An invalid_grant error passes the original request and its
                                    // queue tag to the token helper. Any other error text is shown
                                    // as a toast.
                                    AccessToken.GetAccessToken(PatientMyCareTeamActivity.this, jsonObjReq, null, null, "req_patient_mycareteam");
                                } else {
                                    Toast.makeText(PatientMyCareTeamActivity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(PatientMyCareTeamActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "MyCareTeam Error: " + error.getMessage());
                // An AuthFailureError keeps the loader up while the token helper runs with the
                // same request. Every other network error just hides the loader and shows no
                // message.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientMyCareTeamActivity.this, jsonObjReq, null, null, "req_patient_mycareteam");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built again on every send. Because the bearer value comes from
                // Config.ACCESS_TOKEN, an empty stored token produces a header of just "Bearer ".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_mycareteam");
    }


    @Override
    public void onBackPressed() {

        // For a non-empty id this repeats the Home tab's family-member branch. For an empty id it
        // delegates to myHome.performClick, so the patient-home branch lives only in the Home
        // listener.
        if (!healthapp_id.equals("")) {
            if (!prevoiuspage.isEmpty() && !prevoiuspage.equals("")) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(this, PatientMyFamilyHome_Activity.class);
                intent.putExtra("health_app_id", healthapp_id);
                intent.putExtra("name", nameFamily);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            myHome.performClick();
        }
    }
}
