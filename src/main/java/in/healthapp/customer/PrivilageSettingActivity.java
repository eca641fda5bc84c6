/*
 * Lets the user set which completed reports a given doctor (doc_id) may access, report by report
 * or all at once. onCreate reads the patient id, name, doctor id and privilege id from the intent,
 * wires the bottom tabs and action buttons, and, if online, loads the first page through
 * LoadMyPrivilageDetails. Later pages come from the Paginate callbacks: onLoadMore posts
 * apiCallback, which calls add, which reloads at the current offset. The submit button sends the
 * static checked and unchecked id lists through UploadSelectedPrivilage, while the grant and
 * revoke buttons go through confirmation dialogs to setFullPrivilege and removeFullPrivilege.
 * Every request first copies the stored token into Config.ACCESS_TOKEN, and each write that
 * succeeds leaves for PatientMyCareTeamActivity.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.PrivilageSettingAdapter;
import in.healthapp.customer.cust_data.PatientCompletedReport;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the list library can ask whether a load is running (isLoading),
 * whether every page is in (hasLoadedAllItems), and to start the next page (onLoadMore).
 */
public class PrivilageSettingActivity extends Activity implements Paginate.Callbacks {

    private ListView privilagelist;

    /**
     * Report ids the user has ticked and unticked. The submit handler and UploadSelectedPrivilage
     * read them, but this class never assigns them, so both must already be non-null when the
     * submit button is pressed or size() throws.
     */
    public static ArrayList<String> checkedReport;
    public static ArrayList<String> uncheckedReport;
    /**
     * Rows shown in the list, appended page by page in LoadMyPrivilageDetails. onCreate replaces
     * it with a fresh list before the first load, so rows held by the static field from an earlier
     * instance are not shown. The first element's full_privilege value decides which bottom
     * buttons appear.
     */
    public static ArrayList<PatientCompletedReport> myprivilagecompletereportList = new ArrayList<PatientCompletedReport>();
    private PrivilageSettingAdapter privilageadapter;

    private Button submitprivilage,submitfullprivilage,submitremoveprivilage;
    RelativeLayout loading_Rl, myHome, myBooking, myRequests, myAnalytics, mySettings, offline_Rl;
    public static RelativeLayout loading_Trans_package_id;
    RelativeLayout nodata_Rl;


    /**
     * An empty healthapp_id selects the default flow: the bare report URL, PatientHome_Activity as
     * home, and no extras on the care-team intent. Any other value is added to URLs and forwarded
     * as an extra. equals is called on it in many places, so it must never become null.
     */
    String healthapp_id = "",familyName = "";
    /**
     * Doctor id sent in the report query and in both grant bodies; priv_id is used only to build
     * the revoke URL.
     */
    String doc_id = "";
    String priv_id = "";

    String TAG = getClass().getSimpleName();
    PrefManager_Token prefM_token;
    private PrefManager_Patient prefM_patient;
    private Handler handler;
    private Paginate paginate;

    /**
     * True while a page request is outstanding. Paginate reads it through isLoading, so it does
     * not ask for the same page twice. onLoadMore sets it, and a response or a non-auth error
     * clears it.
     */
    private boolean loading = false;
    /**
     * Options read by setupPagination: a loading row is added at the foot of the list, and the
     * custom row creator is used only when customLoadingListItem is true, otherwise null is
     * passed.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;

    /**
     * items is the start offset of the next page and grows by Config.itemsPerPage on each
     * successful page; totalItems is the server's count. Both start at 0, and pagination is
     * attached only after the first page has set them.
     */
    private int items;
    private int totalItems;

    /**
     * Kept as fields so the success and error callbacks can hand the same request object to
     * AccessToken.GetAccessToken after an invalid_grant or an AuthFailureError.
     */
    JsonObjectRequest jsonObjReq,jsonObjReq_Reports,jsonObjReq_Full,jsonObjReq_Remove;
    Typeface Font_Regular, Font_Bold;
    LinearLayout bottom_fullprivilage;
    /**
     * Stays 1 until the first non-empty page has been handled. While it is 1, a load shows the
     * full-screen loader, and the next non-empty response creates the adapter, attaches pagination
     * and sets it back to 0.
     */
    int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privilage_setting_activity);

        prefM_token = new PrefManager_Token(this);
        prefM_patient = new PrefManager_Patient(getApplicationContext());

        // health_app_id replaces the default empty string only when extras exist. Callers that
        // send extras must include that key, since Bundle.getString returns null for a missing key
        // and the field is later compared with equals.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id");
            familyName = getIntent().getStringExtra("name");
            doc_id = getIntent().getStringExtra("docid");
            priv_id = getIntent().getStringExtra("privId");
        }

        // The font asset paths come from string resources; createFromAsset throws during onCreate
        // if the asset is absent.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView privilagehead = (TextView) findViewById(R.id.privilagehead);

        privilagelist = (ListView) findViewById(R.id.privilagelist);

        submitprivilage = (Button) findViewById(R.id.submitprivilage);
        submitfullprivilage = (Button) findViewById(R.id.submitfullprivilage);
        submitremoveprivilage = (Button) findViewById(R.id.submitremoveprivilage);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_package_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);

        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        bottom_fullprivilage = (LinearLayout) findViewById(R.id.bottom_fullprivilage);


        privilagehead.setTypeface(Font_Bold);
        // Created on the UI thread in onCreate, so the runnables that onLoadMore posts run on the
        // UI thread.
        handler = new Handler();

        // The toolbar back arrow goes through onBackPressed, so it takes the same care-team route
        // as the system back key.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // Offline at start, only the offline panel is shown and no request is made; nothing here
        // retries when the connection comes back.
        if (Utils.isNetworkAvailable(this)) {
            // Paging is reset before the first request: offset 0, an empty list, and flag 1 so
            // that the response builds the adapter.
            items = 0;
            myprivilagecompletereportList = new ArrayList<PatientCompletedReport>();
            flag = 1;
            LoadMyPrivilageDetails();

        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView bookings_txt = (TextView) findViewById(R.id.bookings_txt);
        TextView request_txt = (TextView) findViewById(R.id.request_txt);
        TextView analytics_txt = (TextView) findViewById(R.id.analytics_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);

        home_txt.setTypeface(Font_Regular);
        bookings_txt.setTypeface(Font_Regular);
        request_txt.setTypeface(Font_Regular);
        analytics_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        submitprivilage.setTypeface(Font_Bold);
        submitfullprivilage.setTypeface(Font_Bold);
        submitremoveprivilage.setTypeface(Font_Bold);


        // Home clears the task with NEW_TASK|CLEAR_TASK, so the chosen home screen becomes the
        // only activity. A non-empty healthapp_id opens the family home with the id and name;
        // otherwise the patient home opens with no extras. Unlike the other tabs, it does not
        // check the network.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!healthapp_id.equals(""))
                {
                    Intent intent = new Intent(PrivilageSettingActivity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else
                {
                    Intent intent = new Intent(PrivilageSettingActivity.this, PatientHome_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        });
        // The other tabs follow one pattern: check connectivity, open the target with the id and
        // name, and finish this screen. When offline they only show a toast.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PrivilageSettingActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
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
                if (Utils.isNetworkAvailable(PrivilageSettingActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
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
                if (Utils.isNetworkAvailable(PrivilageSettingActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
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
                if (Utils.isNetworkAvailable(PrivilageSettingActivity.this)) {
                    Intent intent = new Intent(PrivilageSettingActivity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Submitting needs at least one ticked or unticked report; when both static lists are
        // empty, nothing is sent.
        submitprivilage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkedReport.size() == 0 && uncheckedReport.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Select any report", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(PrivilageSettingActivity.this)) {
                        UploadSelectedPrivilage();
                    } else {
                        Toast.makeText(PrivilageSettingActivity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Granting full privilege sends doc_id and runs only from the dialog's Yes button; Cancel
        // just closes the dialog.
        submitfullprivilage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PrivilageSettingActivity.this);
                alert.setMessage("Are you sure you want to give full privilege ?");
                alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullPrivilege(doc_id);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // Revoking uses priv_id from the intent, not doc_id.
        submitremoveprivilage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PrivilageSettingActivity.this);
                alert.setMessage("Are you sure you want to remove full privilege ?");
                alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFullPrivilege(priv_id);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * loading is set before the runnable is posted, so isLoading already reports true when
     * Paginate checks again. The zero-delay post runs apiCallback after the current UI message has
     * finished, outside the library's scroll callback.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading() {

        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {

        return items >= totalItems;
    }

    /**
     * Unbinds any earlier Paginate, drops a queued apiCallback and clears loading before binding a
     * new instance, so a second call leaves neither two instances nor a stale load. It runs once,
     * after the first page, and Config.threshold sets how near the end of the list onLoadMore
     * fires.
     */
    protected void setupPagination() {
        if (this.paginate != null) {
            this.paginate.unbind();
        }
        this.handler.removeCallbacks(apiCallback);
        this.loading = false;

        this.paginate = Paginate.with(privilagelist, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Builds the footer row shown while a page loads. newView stores a VH in the view tag so
     * bindView can update the text without another lookup. Example: with 7 rows in the adapter,
     * the text reads "Total items loaded: 7." with "Loading more..." on the next line.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", privilageadapter.getCount()));
        }
    }

    /**
     * Holder for the footer's text view, looked up once for each inflated footer.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * add() only queues the network request, so loading is cleared when its response or error
     * arrives.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add();
        }
    };

    /**
     * Fetches one page of completed reports for doc_id at offset items and appends the parsed rows
     * to the static list. It then updates the no-data panel and the bottom buttons. The body is
     * {report: {start, limit, from, to, search, uploaded_by, doctor}}, with an empty date range
     * and search and uploaded_by "0".
     */
    private void LoadMyPrivilageDetails() {
        String tag_string_req = "req_privilage_details";

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            // The request body carries the offset from before this call. The increment after a
            // successful response applies to the next page.
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("from", "");
            deviceJObject.put("to", "");
            deviceJObject.put("search", "");
            deviceJObject.put("uploaded_by", "0");
            deviceJObject.put("doctor", doc_id);
            returnedJObject.put("report", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        // The token is copied from preferences into the shared Config field just before queuing.
        // getHeaders reads that field when Volley runs the request, so the value held at send time
        // is the one used.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Only the first page shows the full-screen loader; later pages rely on the list's loading
        // row.
        if(flag == 1)
        {
            loading_Rl.setVisibility(View.VISIBLE);
        }

        // A patient id is sent in the query string as healthapp_id; without one, the bare URL is
        // used.
        String URL = AppAPIUrl.URL_PATIENT_COMPLETED_REPORT;
        if(!healthapp_id.equals("")){
            URL = AppAPIUrl.URL_PATIENT_COMPLETED_REPORT+"?healthapp_id="+healthapp_id;
        }

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                URL, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "Privilage Response: " + response.toString());

                loading_Rl.setVisibility(View.GONE);

                try {
                    // The status picks the branch: success appends rows, failure clears the list
                    // and shows data, and any other value is handled as an auth or server error.
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");

                    if (status.equals("success")) {

                        JSONObject jObjdata = jObj.getJSONObject("data");

                        // count is read as a string and parsed; a non-numeric value throws
                        // NumberFormatException, which the catch below swallows, leaving the page
                        // unprocessed. The offset advances by a whole page even when fewer rows
                        // arrive.
                        totalItems = Integer.parseInt(jObjdata.getString("count"));
                        items += Config.itemsPerPage;

                        Log.e("totalItems","totalItems"+totalItems);
                        JSONArray dataArray = jObjdata.getJSONArray("data");

                        // An empty data array adds nothing; on the first page it also leaves flag
                        // at 1 with no adapter built.
                        if (dataArray != null && dataArray.length() > 0) {

                            nodata_Rl.setVisibility(View.GONE);

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject docObj = (JSONObject) dataArray.get(i);
                                PatientCompletedReport mycomplete = new PatientCompletedReport();

                                // collection_date, creater_lab_name, sample_id and is_manual are
                                // optional and set only when present. report_date, id,
                                // description, privilege and full_privilege are required: a
                                // missing one throws JSONException and ends the loop, and rows
                                // added before it stay in the list.
                                if (docObj.has("collection_date")) {
                                    String collectedDate = docObj.getString("collection_date");
                                    mycomplete.setCollectedDate(collectedDate);
                                }

                                String reportedDate = docObj.getString("report_date");
                                String id = docObj.getString("id");
                                String desc = docObj.getString("description");
                                String privilagestatus = docObj.getString("privilege");
                                String fullprivilagestatus = docObj.getString("full_privilege");

                                mycomplete.setReportedDate(reportedDate);
                                mycomplete.setID(id);
                                mycomplete.setDescription(desc);
                                mycomplete.setPrivilagestatus(privilagestatus);
                                mycomplete.setFullPrivilagestatus(fullprivilagestatus);

                                if (docObj.has("creater_lab_name")) {
                                    String labName = docObj.getString("creater_lab_name");
                                    mycomplete.setLabName(labName);
                                }

                                if (docObj.has("sample_id")) {
                                    String sampleId = docObj.getString("sample_id");
                                    mycomplete.setSampleID(sampleId);
                                }

                                if (docObj.has("is_manual")) {
                                    boolean isManual = docObj.getBoolean("is_manual");
                                    mycomplete.setIs_manual(isManual);
                                }

                                myprivilagecompletereportList.add(mycomplete);
                            }

                            // First page: create the list adapter and hook up pagination
                            if (flag == 1)
                            {
                                privilageadapter = new PrivilageSettingAdapter(PrivilageSettingActivity.this, myprivilagecompletereportList, healthapp_id,familyName);
                                privilagelist.setAdapter(privilageadapter);

                                // Pagination is attached only here, after the adapter is set and
                                // totalItems holds the server count. Clearing flag next makes
                                // every later page just append and notify.
                                setupPagination();
                                flag = 0;
                            }

                            // Runs for every non-empty page, so the appended rows reach the view.
                            privilageadapter.notifyDataSetChanged();
                            loading = false;
                        }
                    } else if (status.equals("failure")) {
                        String data = jObj.getString("data");
                        myprivilagecompletereportList.clear();
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                        privilageadapter.notifyDataSetChanged();
                    } else {
                        // Any other status shows the loader. invalid_grant hands
                        // jsonObjReq_Reports to AccessToken.GetAccessToken, but the code after the
                        // catch hides the loader and clears loading within the same callback. With
                        // no error key, no message is shown.
                        loading_Rl.setVisibility(View.VISIBLE);
                        if(jObj.has("error"))
                        {
                            String error = jObj.getString("error");
                            if (error.equals("invalid_grant")) {
                                loading_Rl.setVisibility(View.VISIBLE);
                                AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Reports, null, null, tag_string_req);
                            } else {
                                Toast.makeText(PrivilageSettingActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every response, including failures and parse errors, so the bottom
                // bar matches the list. It is hidden, with the no-data panel shown, when the list
                // is empty; otherwise the buttons follow the first row's full_privilege.
                if (myprivilagecompletereportList.size() == 0) {
                    nodata_Rl.setVisibility(View.VISIBLE);
                    bottom_fullprivilage.setVisibility(View.GONE);
                }else{
                    bottom_fullprivilage.setVisibility(View.VISIBLE);

                    // When the first row has full_privilege "1", the grant button is hidden and
                    // the remove button keeps its visibility. Any other value shows grant and
                    // hides remove. Only row 0 is checked, so other rows' values have no effect.
                    if (myprivilagecompletereportList.get(0).getFullPrivilageStatus().equals("1"))
                    {
                        submitfullprivilage.setVisibility(View.GONE);
                        submitprivilage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        submitfullprivilage.setVisibility(View.VISIBLE);
                        submitprivilage.setVisibility(View.VISIBLE);
                        submitremoveprivilage.setVisibility(View.GONE);
                    }
                }

                loading_Rl.setVisibility(View.GONE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Privilage Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // Only an AuthFailureError triggers a token refresh and resend. Other network
                // errors hide the loader and end the load so the page can be requested again.
                if (error instanceof AuthFailureError) {
                    // The auth branch leaves loading true, so isLoading keeps Paginate from
                    // starting another page while the token call is pending.
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Reports, null, null, tag_string_req);
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    loading = false;
                }
            }
        }
        ) {
            // Every request in this class builds these same three headers; the bearer value is
            // whatever Config.ACCESS_TOKEN holds when Volley asks for headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Queued under req_privilage_details, the same tag passed to AccessToken.GetAccessToken in
        // both callbacks.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, tag_string_req);
    }

    /**
     * Sends the ticked and unticked ids for doc_id as {privilege: {reports, remove_reports,
     * doctor}}. Each list becomes a JSON object keyed by its index as a string: ticked ids "12"
     * and "15" give {"0":"12","1":"15"}, and an empty list gives {}. On success it shows a toast
     * and leaves for PatientMyCareTeamActivity.
     */
    public void UploadSelectedPrivilage() {
        String tag_string_req = "send_selected_privilage";

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        JSONObject removeJObject = new JSONObject();
        try {
            // trimToSize only shrinks capacity; contents and order, and with them the index keys,
            // stay the same.
            checkedReport.trimToSize();
            uncheckedReport.trimToSize();

            for (int j = 0; j < checkedReport.size(); j++) {
                String s = checkedReport.get(j);
                Log.d("aaaa", "aaa " + checkedReport.get(j));
                dobJObject.put("" + j, s);

            }
            for (int k = 0; k < uncheckedReport.size(); k++) {
                String s = uncheckedReport.get(k);
                Log.d("dddddddd", "dddddd " + uncheckedReport.get(k));
                removeJObject.put("" + k, s);

            }

            deviceJObject.put("reports", dobJObject);
            deviceJObject.put("remove_reports", removeJObject);
            deviceJObject.put("doctor", doc_id);
            returnedJObject.put("privilege", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The loader stays up until a response or error arrives; this request touches no paging
        // state.
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_SET_PRIVILAGE, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Send Privilage Response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");

                    // On success this screen is replaced by PatientMyCareTeamActivity. The id, the
                    // name and an empty prevoiuspage extra are added only when healthapp_id is
                    // non-empty, the same choice onBackPressed makes.
                    if (status.equals("success")) {

                        Toast.makeText(getApplicationContext(), "privilege Set Successfully!", Toast.LENGTH_SHORT).show();

                        if(!healthapp_id.equals("")){

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            i.putExtra("health_app_id", healthapp_id);
                            i.putExtra("name", familyName);
                            i.putExtra("prevoiuspage","");
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    }else if (status.equals("error")) {

                        JSONObject data = jObj.getJSONObject("data");
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else {
                        if(jObj.has("error")){

                            String error_message = jObj.getString("error");

                            // invalid_grant hands jsonObjReq to AccessToken.GetAccessToken. Other
                            // error strings are shown as they are, and a response with no error
                            // key gets a generic message.
                            if (error_message.equals("invalid_grant")) {

                                AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq, null, null, tag_string_req);
                            } else {
                                Toast.makeText(PrivilageSettingActivity.this,""+error_message, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(PrivilageSettingActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Send Privilage Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // The loader is already hidden above. On an AuthFailureError the same request
                // object goes to AccessToken.GetAccessToken; any other error just ends the call.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq, null, null, tag_string_req);
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Grants full privilege for the given doctor with body {privilege: {doctor}}. A set patient id
     * goes in the query as healthappId, a different key from the report URL's healthapp_id. The
     * response handling matches UploadSelectedPrivilage, except that the error branch reads data
     * as a string.
     */
    public void setFullPrivilege(String doctor) {
        String tag_string_req = "full_privilege";
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("doctor",doctor);
            returnedJObject.put("privilege",deviceJObject);
            Log.e("object", ""+returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        String URL = AppAPIUrl.URL_FULL_PRIVILEGE;
        if(!healthapp_id.equals("")){
            URL = AppAPIUrl.URL_FULL_PRIVILEGE+"?healthappId="+healthapp_id;
        }

        jsonObjReq_Full = new JsonObjectRequest(Request.Method.POST,
                URL, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Full Privilage Response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");

                    if (status.equals("success")){

                        Toast.makeText(PrivilageSettingActivity.this,"Full privilege set", Toast.LENGTH_SHORT).show();

                        if(!healthapp_id.equals("")){

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            i.putExtra("health_app_id", healthapp_id);
                            i.putExtra("name", familyName);
                            i.putExtra("prevoiuspage","");
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    }
                    else if (status.equals("error")) {
                        String data = jObj.getString("data");
                        Toast.makeText(getApplicationContext() , ""+data, Toast.LENGTH_SHORT).show();
                    }
                    else{

                        if(jObj.has("error")){
                            String error_message = jObj.getString("error");
                            if(error_message.equals("invalid_grant")){
                                AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Full, null, null, tag_string_req);
                            }else{
                                Toast.makeText(getApplicationContext() , ""+error_message, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext() , "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Full privilege Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Full, null, null, tag_string_req);
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // DefaultRetryPolicy(0, 1, 1.0f) gives an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1. It replaces the policy that the report and upload requests keep.
        jsonObjReq_Full.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq_Full, tag_string_req);
    }

    /**
     * Revokes full privilege with a bodyless GET whose URL is URL_REMOVE_FULL_PRIVILEGE with
     * privId appended directly, adding no separator. Its non-success status is failure with a
     * string data value, followed by the same invalid_grant and generic error handling as the
     * other writes.
     */
    private void removeFullPrivilege(String privId) {
        String tag_string_req = "remove_privilege";
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        String URL = AppAPIUrl.URL_REMOVE_FULL_PRIVILEGE + privId;

        jsonObjReq_Remove = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Remove Full Privilage Response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        Toast.makeText(PrivilageSettingActivity.this, "Full privilege removed", Toast.LENGTH_SHORT).show();

                        if(!healthapp_id.equals("")){

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            i.putExtra("health_app_id", healthapp_id);
                            i.putExtra("name", familyName);
                            i.putExtra("prevoiuspage","");
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }else{

                            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    } else if (status.equals("failure")) {
                        Toast.makeText(PrivilageSettingActivity.this, jObj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(jObj.has("error")){
                            String error_message = jObj.getString("error");
                            if(error_message.equals("invalid_grant")){
                                AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Remove, null, null, tag_string_req);
                            } else {
                                Toast.makeText(PrivilageSettingActivity.this, ""+error_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(PrivilageSettingActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove Privilage Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PrivilageSettingActivity.this, jsonObjReq_Remove, null, null, tag_string_req);
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Same retry settings as the full-privilege grant.
        jsonObjReq_Remove.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq_Remove, tag_string_req);
    }

    /**
     * Target of apiCallback; loads the next page at the current offset. flag is already 0 by then,
     * because pagination is attached only in the block that clears it, so this call only appends.
     */
    public void add() {
        LoadMyPrivilageDetails();
    }

    /**
     * Back never pops the stack: it always opens PatientMyCareTeamActivity and finishes this
     * screen, without calling super.onBackPressed. It adds the id, the name and an empty
     * prevoiuspage extra only when healthapp_id is non-empty.
     */
    @Override
    public void onBackPressed() {

        if(!healthapp_id.equals("")){

            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
            i.putExtra("health_app_id", healthapp_id);
            i.putExtra("name",familyName);
            i.putExtra("prevoiuspage","");
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }else{

            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();

        }
    }
}
