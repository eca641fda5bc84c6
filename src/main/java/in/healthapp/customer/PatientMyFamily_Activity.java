/*
 * Shows the signed-in patient's family in two collapsible lists, one of family heads and one of
 * family members, each filled from a GET request to the app's API. The two toggle handlers decide
 * which list is visible and start the matching load method. Each load method builds parallel
 * string lists from the JSON response and hands them to MyFamilyAdapter, or to NoDataAdapter when
 * nothing is left. Both requests send the bearer token held in Config.ACCESS_TOKEN, and on an
 * "invalid_grant" body or an AuthFailureError they pass the request to AccessToken.GetAccessToken
 * under their queue tag. A bottom bar and the back key move to other patient screens and finish
 * this one.
 */
package in.healthapp.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import in.healthapp.customer.cust_adapter.MyFamilyAdapter;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientMyFamily_Activity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name; both load methods use it for their response and
     * error logs.
     */
    String TAG = getClass().getSimpleName();

    Typeface Font_Regular, Font_Bold;

    /**
     * Loading overlays: loading_Rl1 covers the heads list and loading_Rl2 the members list. Each
     * is shown when its request is queued and hidden on the first response or error.
     */
    RelativeLayout loading_Rl1, loading_Rl2;
    Button addMember, head, members;
    ListView listViewMember, listViewHead;
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    /**
     * Holds the request built most recently by either load method, so a heads load followed by a
     * members load leaves it pointing at the members request.
     */
    JsonObjectRequest jsonObjReq;
    private PrefManager_Token prefM_token;
    private PrefManager_Patient prefM_pat;
    /**
     * Toggle flags for the two lists, 1 while that list is open and 0 while it is closed. Each
     * click handler resets the other flag so that at most one list counts as open.
     */
    int headClick = 0, memberClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_my_family_activity);

        // Both typefaces are loaded from asset paths stored as string resources, and every header,
        // button and bottom-bar label below is styled with one of them.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl1 = (RelativeLayout) findViewById(R.id.loading_rl_heads_id);
        loading_Rl2 = (RelativeLayout) findViewById(R.id.loading_rl_members_id);

        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_pat = new PrefManager_Patient(getApplicationContext());

        listViewMember = (ListView) findViewById(R.id.mf_members_id);
        listViewHead = (ListView) findViewById(R.id.mf_heads_id);

        head = (Button) findViewById(R.id.mf_btn_head);
        members = (Button) findViewById(R.id.mf_btn_members);

        addMember = (Button) findViewById(R.id.mf_btn_addmembers);
        addMember.setTypeface(Font_Regular, Typeface.BOLD);

        head.setTypeface(Font_Regular, Typeface.BOLD);
        members.setTypeface(Font_Regular, Typeface.BOLD);

        TextView header = (TextView) findViewById(R.id.mf_header_id);
        header.setTypeface(Font_Bold);

        TextView header1 = (TextView) findViewById(R.id.mf_header1_id);
        header1.setTypeface(Font_Bold);

        TextView header2 = (TextView) findViewById(R.id.mf_header2_id);
        header2.setTypeface(Font_Bold);

        final RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        // The on-screen back control goes through onBackPressed, so it ends up on the home screen
        // just as the hardware back key does.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMyFamily_Activity.this.onBackPressed();
            }
        });

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        //Push Notification
        try {
            Bundle push_extras = getIntent().getExtras();
            if (push_extras != null) {
                String push_message = push_extras.getString("push_message", "");
                if (!push_message.equals("")) {
                    Show_PushMessage(push_message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView h1 = (TextView) findViewById(R.id.home_txt);
        TextView h2 = (TextView) findViewById(R.id.bookings_txt);
        TextView h3 = (TextView) findViewById(R.id.request_txt);
        TextView h4 = (TextView) findViewById(R.id.analytics_txt);
        TextView h5 = (TextView) findViewById(R.id.sett_txt);

        h1.setTypeface(Font_Regular);
        h2.setTypeface(Font_Regular);
        h3.setTypeface(Font_Regular);
        h4.setTypeface(Font_Regular);
        h5.setTypeface(Font_Regular);

        // Home needs no network check. The other tabs below check Utils.isNetworkAvailable first
        // and only show a toast when offline. Each tab finishes this activity and sets both
        // transition animations to 0, so the switch looks like a tab change and not a new screen.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientMyFamily_Activity.this, PatientHome_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientMyFamily_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamily_Activity.this)) {
                    Intent intent = new Intent(PatientMyFamily_Activity.this, PatientHomeVisit_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamily_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // The settings tab opens PatientLabRequest_Activity.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamily_Activity.this)) {

                    Intent intent = new Intent(PatientMyFamily_Activity.this, PatientLabRequest_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens the add-family screen and closes this one, so the lists are built fresh from the
        // server when this screen is next started.
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PatientMyFamily_Activity.this, PatientAddFamily_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Toggles the heads list. Example: starting from both flags at 0, a first tap sets headClick
     * to 1, shows only the heads list, turns head to 270 and starts loadFamilyHeads. A second tap
     * sets it back to 0, hides both lists and turns both buttons back to 90. memberClick is
     * cleared first, so a later tap on members always opens that list.
     */
    public void familyHeadClick(View view) {
        memberClick = 0;

        // Each open makes a new request rather than reusing the rows already in the adapter.
        if (headClick == 0) {
            headClick = 1;
            listViewHead.setVisibility(View.VISIBLE);
            listViewMember.setVisibility(View.GONE);

            head.setRotation(270);
            members.setRotation(90);
            loadFamilyHeads();
        } else if (headClick == 1) {
            headClick = 0;

            listViewHead.setVisibility(View.GONE);
            listViewMember.setVisibility(View.GONE);

            head.setRotation(90);
            members.setRotation(90);
        }
    }

    /**
     * Mirror of familyHeadClick for the members list. headClick is cleared first, so after the
     * members list has been opened, one tap on head opens the heads list.
     */
    public void familyMemberClick(View view) {
        headClick = 0;

        if (memberClick == 0) {
            memberClick = 1;

            listViewHead.setVisibility(View.GONE);
            listViewMember.setVisibility(View.VISIBLE);

            head.setRotation(90);
            members.setRotation(270);
            loadFamilyMembers();
        } else if (memberClick == 1) {
            memberClick = 0;
            listViewHead.setVisibility(View.GONE);
            listViewMember.setVisibility(View.GONE);

            head.setRotation(90);
            members.setRotation(90);
        }
    }

    //Load Family heads
    public void loadFamilyHeads() {
        final ArrayList<String> arrayId = new ArrayList<String>();
        final ArrayList<String> arrayName = new ArrayList<String>();
        final ArrayList<String> arrayHaId = new ArrayList<String>();
        final ArrayList<String> arrayRel = new ArrayList<String>();
        final ArrayList<String> arrayApprove = new ArrayList<String>();
        // Blank column used for the last two adapter arguments. It gets one "" per row, so it
        // stays as long as the other lists.
        final ArrayList<String> empty = new ArrayList<String>();

        // The token is copied from preferences into the shared static field each time a load
        // starts. getHeaders reads that field when Volley sends the request, so a token stored by
        // the refresh path is used on the retry.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl1.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_FAMILY_HEADS;
        // The listeners are created before the request object exists, so they cannot name it
        // directly. This one-slot holder is filled after construction, which lets the callbacks
        // hand this exact request to the token refresh even if jsonObjReq is later replaced by a
        // members request.
        final JsonObjectRequest[] headsReq = new JsonObjectRequest[1];

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "My Family Heads Response (onResponse): " + response.toString());
                        loading_Rl1.setVisibility(View.GONE);

                        // The first row is always the signed-in patient, built from stored
                        // preferences before the status is checked. The first and last names are
                        // upper-cased in the device locale, and the row's id, relation and
                        // approval columns are left blank.
                        HashMap<String, String> user = prefM_pat.getUserDetails();
                        String firstnamestr = user.get("firstname").toUpperCase(Locale.getDefault());
                        String lastnamestr = user.get("lastname").toUpperCase(Locale.getDefault());
                        String haIdstr = user.get("user_id");  //patient  health app id

                        // The last name is added only when it is neither empty nor the literal
                        // text "NULL". For example "ASHA" with "NULL" gives "ASHA", while "ASHA"
                        // with "RAO" gives "ASHA RAO".
                        if (!lastnamestr.equals(null) && !lastnamestr.isEmpty()
                                && !lastnamestr.equals("NULL") &&
                                !lastnamestr.equals(""))
                            arrayName.add(firstnamestr + " " + lastnamestr);
                        else
                            arrayName.add(firstnamestr);

                        arrayHaId.add(haIdstr);
                        arrayId.add("");
                        arrayRel.add("");
                        arrayApprove.add("");
                        empty.add("");

                        // Parsing and the status branch are in their own try block. A body with no
                        // "status" key throws here, but that exception is caught, so the
                        // invalid_grant check in the next block still runs.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                JSONArray jsonData = response.getJSONArray("data");

                                // Entries whose is_approved is "2" are skipped. Every other entry
                                // adds one row labelled "Head". Example: with three entries, one
                                // of them "2", the list shows the patient plus two heads, three
                                // rows in all. Unlike the patient row, these server names are not
                                // upper-cased.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    if (!((JSONObject) jsonData.get(i)).getString("is_approved").equals("2")) {
                                        String id = ((JSONObject) jsonData.get(i)).getString("id");
                                        String pName = "";

                                        String pFName = ((JSONObject) jsonData.get(i)).getString("first_name");
                                        // last_name is optional. Without it only the first name is
                                        // shown. first_name, id, health_app_id and is_approved are
                                        // read with getString, so if any of them is missing,
                                        // parsing stops and the adapter is not set.
                                        if (((JSONObject) jsonData.get(i)).has("last_name")) {
                                            String pLName = ((JSONObject) jsonData.get(i)).getString("last_name");
                                            pName = pFName + " " + pLName;
                                            arrayName.add(pName);
                                        } else {
                                            pName = pFName;
                                            arrayName.add(pName);
                                        }

                                        String pHaId = ((JSONObject) jsonData.get(i)).getString("health_app_id");
                                        String approveStatus = ((JSONObject) jsonData.get(i)).getString("is_approved");
                                        String pRel = "Head";

                                        arrayId.add(id);
                                        arrayHaId.add(pHaId);
                                        arrayRel.add(pRel);
                                        arrayApprove.add(approveStatus);
                                        empty.add("");
                                    }
                                }

                                if (arrayId.size() == 0) {
                                    NoDataAdapter noDataAdapter = new NoDataAdapter(PatientMyFamily_Activity.this, "You don't have any family heads");
                                    listViewHead.setAdapter(noDataAdapter);
                                } else {
                                    // Heads pass the blank column for both trailing arguments,
                                    // while the members list fills those slots with creator ids
                                    // and mobile numbers.
                                    MyFamilyAdapter myFamilyAdapter = new MyFamilyAdapter(PatientMyFamily_Activity.this, arrayName, arrayHaId, arrayRel, arrayId, arrayApprove, empty, empty);
                                    listViewHead.setAdapter(myFamilyAdapter);
                                }
                            } else if (status.equals("error")) {

                                // An error whose data is "No request found" means there are no
                                // heads. The list then still shows the patient's own row. Any
                                // other error, or an "exception" status, only shows a toast and
                                // leaves the previous adapter in place.
                                if (jObj.getString("data").equals("No request found")) {

                                    MyFamilyAdapter myFamilyAdapter = new MyFamilyAdapter(PatientMyFamily_Activity.this, arrayName, arrayHaId, arrayRel, arrayId, arrayApprove, empty, empty);
                                    listViewHead.setAdapter(myFamilyAdapter);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            } else if (status.equals("exception")) {
                                Toast.makeText(getApplicationContext(), "Unexpected error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Token expiry is reported in the body under "error". For "invalid_grant"
                        // the request is passed to AccessToken.GetAccessToken with the
                        // "my_family_heads" tag, so it can be sent again with a new token.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("error")) {
                                String error = jObj.getString("error");

                                if (error.equals("invalid_grant")) {
                                    //Generate Access Token and hit the call again.
                                    AccessToken.GetAccessToken(PatientMyFamily_Activity.this, headsReq[0], null, null, "my_family_heads");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Hides the overlay for every network error, but only an AuthFailureError leads to the
            // token refresh and retry. Other failures show nothing to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "My Family Heads Error (onError): " + error.getMessage());
                loading_Rl1.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    //Generate Access Token and hit the call again.
                    AccessToken.GetAccessToken(PatientMyFamily_Activity.this, headsReq[0], null, null, "my_family_heads");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // The holder must be filled before the request is queued, because the callbacks read it
        // only after a response arrives.
        headsReq[0] = jsonObjReq;
        // Queued under a tag that matches the one passed to the token refresh.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "my_family_heads");
    }

    //Load Family Members
    public void loadFamilyMembers() {
        final ArrayList<String> arrayId = new ArrayList<String>();
        final ArrayList<String> arrayName = new ArrayList<String>();
        final ArrayList<String> arrayHaId = new ArrayList<String>();
        final ArrayList<String> arrayRel = new ArrayList<String>();
        final ArrayList<String> arrayApprove = new ArrayList<String>();
        final ArrayList<String>  arraycreatedby=new ArrayList<String>();
        final ArrayList<String>  mobile=new ArrayList<String>();


        // Refreshes the shared token before the request is built, for the same reason as in the
        // heads load.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl2.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_FAMILY_MEMBERS;

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.e(TAG, "My Family Members Response (onResponse): " + response.toString());
                        loading_Rl2.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                JSONArray jsonData = response.getJSONArray("data");

                                // Entries with is_approved "2" are skipped here as well, and each
                                // kept entry becomes a "Member" row. Example: two entries with
                                // approval values "1" and "2" give a single row.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    if (!((JSONObject) jsonData.get(i)).getString("is_approved").equals("2")) {
                                        String id = ((JSONObject) jsonData.get(i)).getString("id");
                                        String pName = "";

                                        String pFName = ((JSONObject) jsonData.get(i)).getString("first_name");
                                        if (((JSONObject) jsonData.get(i)).has("last_name")) {
                                            String pLName = ((JSONObject) jsonData.get(i)).getString("last_name");
                                            pName = pFName + " " + pLName;
                                            arrayName.add(pName);
                                        } else {
                                            pName = pFName;
                                            arrayName.add(pName);
                                        }


                                        String pHaId = ((JSONObject) jsonData.get(i)).getString("health_app_id");
                                        String approveStatus = ((JSONObject) jsonData.get(i)).getString("is_approved");

                                        // mobile and created_by_patient_id are optional. A missing
                                        // value is stored as "", so the seven lists keep the same
                                        // length and row i lines up in every column.
                                        if (((JSONObject) jsonData.get(i)).has("mobile")) {
                                            String mobilee = ((JSONObject) jsonData.get(i)).getString("mobile");
                                            mobile.add(mobilee);

                                        } else {
                                            mobile.add("");
                                        }

                                        if (((JSONObject) jsonData.get(i)).has("created_by_patient_id")) {

                                            String created_by_patient_id = ((JSONObject) jsonData.get(i)).getString("created_by_patient_id");
                                            arraycreatedby.add(created_by_patient_id);
                                        } else {
                                            arraycreatedby.add("");
                                        }


                                        String pRel = "Member";

                                        arrayId.add(id);
                                        arrayHaId.add(pHaId);
                                        arrayRel.add(pRel);
                                        arrayApprove.add(approveStatus);

                                    }
                                }

                                // Members have no fixed row, so an empty result gets NoDataAdapter
                                // with its own message instead of an empty list.
                                if (arrayId.size() == 0) {
                                    NoDataAdapter noDataAdapter = new NoDataAdapter(PatientMyFamily_Activity.this, "You've not set anyone as family members");
                                    listViewMember.setAdapter(noDataAdapter);
                                } else {

                                    MyFamilyAdapter myFamilyAdapter = new MyFamilyAdapter(PatientMyFamily_Activity.this, arrayName, arrayHaId, arrayRel, arrayId, arrayApprove,arraycreatedby,mobile);
                                    listViewMember.setAdapter(myFamilyAdapter);
                                }
                            } else if (status.equals("error")) {
                                // Unlike the heads list, "No request found" shows the same
                                // empty-state message as a success with no usable rows.
                                if (jObj.getString("data").equals("No request found")) {
                                    NoDataAdapter noDataAdapter = new NoDataAdapter(PatientMyFamily_Activity.this, "You've not set anyone as family members");
                                    listViewMember.setAdapter(noDataAdapter);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            } else if (status.equals("exception")) {
                                Toast.makeText(getApplicationContext(), "Unexpected error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Separate try block so the invalid_grant check runs even when the status
                        // parsing above failed.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("error")) {
                                String error = jObj.getString("error");

                                if (error.equals("invalid_grant")) {
                                    //Generate Access Token and hit the call again.
                                    AccessToken.GetAccessToken(PatientMyFamily_Activity.this, jsonObjReq, null, null, "my_family_members");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "My Family Members Error (onError): " + error.getMessage());
                loading_Rl2.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    //Generate Access Token and hit the call again.
                    AccessToken.GetAccessToken(PatientMyFamily_Activity.this, jsonObjReq, null, null, "my_family_members");
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Sent under the "my_family_members" tag, the same tag given to the token refresh above.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "my_family_members");
    }

    @Override
    public void onBackPressed() {
        myHome.performClick();
    }

    //Show Push Message
    private void Show_PushMessage(String pushmessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushmessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
