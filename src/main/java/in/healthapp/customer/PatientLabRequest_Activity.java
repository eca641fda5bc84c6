/*
 * Fetches lab requests by POST, one page at a time, and shows them in a list under three tabs that
 * send status 0 (pending), 1 (completed) and 2 (declined). onCreate or a tab click resets the
 * offset, the tab status and the static parallel lists, then calls loadRequest. Each successful
 * response appends one page to those lists; the first page of a tab also creates the adapter and
 * binds Paginate. Paginate's onLoadMore then posts apiCallback, which calls loadRequest again for
 * the next offset. The fields items, totalItems, loading, flag and status are shared between the
 * Volley callbacks and the Paginate callbacks, so they must be reset together whenever the tab
 * changes.
 */
package in.healthapp.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import in.healthapp.customer.cust_adapter.LabRequestAdapter;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the list can ask this activity, through isLoading and
 * hasLoadedAllItems, whether to start another page as scrolling nears the end of the rows.
 */
public class PatientLabRequest_Activity extends AppCompatActivity implements Paginate.Callbacks {

    // LogCat tag
    String TAG = getClass().getSimpleName();
    /**
     * Carries the posts of apiCallback made by onLoadMore; setupPagination removes any post still
     * queued before it rebinds the list.
     */
    private Handler handler;
    private Paginate paginate;
    /**
     * Total row count the server reports for the current tab, read from data.count;
     * hasLoadedAllItems compares items against it.
     */
    public int totalItems;
    /**
     * True from onLoadMore until a response or a non-auth error arrives; Paginate reads it through
     * isLoading so it does not ask for a second page while one is in flight.
     */
    private boolean loading = false;
    /**
     * Both flags are read only in setupPagination; customLoadingListItem is false, so the builder
     * receives null rather than a CustomLoadingListItemCreator.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Offset of the next page to request. loadRequest sends it as start and advances it by
     * Config.itemsPerPage before any reply arrives, and the error path takes that step back.
     */
    private int items;
    ListView listView;
    LabRequestAdapter labRequestAdapter;
    Button btnCompleted, btnPending, btnDeclined;
    /**
     * Holds the latest request so both token-refresh paths can hand that same request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Parallel lists that hold one entry per request row at the same index in every list. A tab
     * click replaces them with new lists instead of clearing them, and each successful page
     * appends to all seven.
     */
    public static ArrayList<String> arrayName, arrayLab, arraytime, arrayDesc, arrayHvID, arrayStatus, arrayRatingCount;
    /**
     * 1 means the next successful response is the first page of a tab, so loadRequest shows the
     * full-screen loader and the response builds a new adapter. It is set back to 0 only once an
     * adapter exists, so a tab with zero rows leaves it at 1.
     */
    int flag = 0;
    /**
     * Tab whose rows are listed and sent to the server: 0 pending, 1 completed, 2 declined.
     */
    int status = 0;
    //Typefaces
    Typeface Font_Bold, Font_Regular;

    private PrefManager_Token prefM_token;

    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;

    /**
     * Empty unless the starting intent carries a family member's id. When it is non-empty it is
     * added to the request URL and sends home and back navigation to the family screen.
     */
    String healthapp_id = "";
    String familyName = "";

    /**
     * loading_Rl covers the list while the first page of a tab loads; offline_rl is shown when no
     * network is available.
     */
    RelativeLayout loading_Rl, offline_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_lab_request_activity);
        // Volley tag that loadRequest also uses, so a tab click can cancel the previous tab's
        // in-flight request before starting its own.
        final String tag_string_req = "lab_req_pending";

        // A push notification may open this screen with a message extra; a non-empty message is
        // shown in a dialog while the list loads behind it.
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
        // The id and name are passed on unchanged by every navigation below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
        }

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        handler = new Handler();

        btnCompleted = (Button) findViewById(R.id.btncompleted_lr);
        btnPending = (Button) findViewById(R.id.btnpending_lr);
        btnDeclined = (Button) findViewById(R.id.btndeclined_lr);
        listView = (ListView) findViewById(R.id.lr_list_labrequest);
        btnCompleted.setTypeface(Font_Regular, Typeface.BOLD);
        btnDeclined.setTypeface(Font_Regular, Typeface.BOLD);
        btnPending.setTypeface(Font_Regular, Typeface.BOLD);
        TextView tVtitle = (TextView) findViewById(R.id.feedback_head1_id);
        tVtitle.setTypeface(Font_Bold);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        prefM_token = new PrefManager_Token(getApplicationContext());

        //icons
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Pending is the starting tab, which matches the status 0 used by the first load below.
        btnPending.setBackgroundResource(R.drawable.tab_button_clicked);
        btnPending.setTextColor(getResources().getColor(R.color.black));
        btnCompleted.setBackgroundResource(R.drawable.tab_button);
        btnCompleted.setTextColor(getResources().getColor(R.color.gray800));
        btnDeclined.setBackgroundResource(R.drawable.tab_button);
        btnDeclined.setTextColor(getResources().getColor(R.color.gray800));

        // The lists must exist before loadRequest runs, because each response appends to them.
        arrayName = new ArrayList<>();
        arrayLab = new ArrayList<>();
        arraytime = new ArrayList<>();
        arrayDesc = new ArrayList<>();
        arrayHvID = new ArrayList<>();
        arrayStatus = new ArrayList<>();
        arrayRatingCount = new ArrayList<>();

        // With no connection nothing is requested, and the offline layout stays visible until a
        // tab is tapped while online.
        if (Utils.isNetworkAvailable(this)) {

            status = 0;
            items = 0;
            flag = 1;
            loadRequest();
        } else {
            offline_rl.setVisibility(View.VISIBLE);

        }
        ((ImageView) findViewById(R.id.home_iv_settings)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.sett_txt)).setTextColor(getResources().getColor(R.color.icon_color));


        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);


        // Home goes to the family member's home when an id was passed, otherwise to the patient's
        // own home; either way this activity finishes.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientLabRequest_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(PatientLabRequest_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // The bookings, requests and analytics shortcuts pass the same id and name extras and
        // navigate only when a network is available; otherwise they only show a toast.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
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
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    Intent intent = new Intent(PatientLabRequest_Activity.this, PatientHomeVisit_Activity.class);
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
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Completed tab
        btnCompleted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unbinding first stops the old Paginate from calling onLoadMore while the lists
                // and counters are being replaced.
                if (paginate != null) {
                    paginate.unbind();
                }
                btnCompleted.setBackgroundResource(R.drawable.tab_button_clicked);
                btnCompleted.setTextColor(getResources().getColor(R.color.black));
                btnPending.setBackgroundResource(R.drawable.tab_button);
                btnPending.setTextColor(getResources().getColor(R.color.gray800));
                btnDeclined.setBackgroundResource(R.drawable.tab_button);
                btnDeclined.setTextColor(getResources().getColor(R.color.gray800));

                // New list objects drop the previous tab's rows, so the first page of this tab
                // starts from an empty list.
                arrayName = new ArrayList<>();
                arrayLab = new ArrayList<>();
                arraytime = new ArrayList<>();
                arrayDesc = new ArrayList<>();
                arrayHvID = new ArrayList<>();
                arrayStatus = new ArrayList<>();
                arrayRatingCount = new ArrayList<>();


                // Resetting items to 0 and flag to 1 makes loadRequest ask for the first page and
                // build a new adapter for it.
                items = 0;
                flag = 1;
                status = 1;
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    offline_rl.setVisibility(View.GONE);
                    // Cancels a request from the tab being left, so its late reply cannot append
                    // rows to this tab's new lists.
                    AppController.getInstance().cancelPendingRequests(tag_string_req);
                    loadRequest();
                } else {
                    offline_rl.setVisibility(View.VISIBLE);
                }


            }


        });

        // Pending tab
        btnPending.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reset as the Completed tab, but with status 0.
                if (paginate != null) {
                    paginate.unbind();
                }
                btnCompleted.setBackgroundResource(R.drawable.tab_button);
                btnCompleted.setTextColor(getResources().getColor(R.color.gray800));
                btnPending.setBackgroundResource(R.drawable.tab_button_clicked);
                btnPending.setTextColor(getResources().getColor(R.color.black));
                btnDeclined.setBackgroundResource(R.drawable.tab_button);
                btnDeclined.setTextColor(getResources().getColor(R.color.gray800));

                arrayName = new ArrayList<>();
                arrayLab = new ArrayList<>();
                arraytime = new ArrayList<>();
                arrayDesc = new ArrayList<>();
                arrayHvID = new ArrayList<>();
                arrayStatus = new ArrayList<>();
                arrayRatingCount = new ArrayList<>();


                items = 0;
                flag = 1;
                status = 0;
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    offline_rl.setVisibility(View.GONE);
                    AppController.getInstance().cancelPendingRequests(tag_string_req);
                    loadRequest();
                } else {
                    offline_rl.setVisibility(View.VISIBLE);
                }


            }


        });


        // Declined tab
        btnDeclined.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reset as the Completed tab, but with status 2.
                if (paginate != null) {
                    paginate.unbind();
                }
                btnCompleted.setBackgroundResource(R.drawable.tab_button);
                btnCompleted.setTextColor(getResources().getColor(R.color.gray800));
                btnPending.setBackgroundResource(R.drawable.tab_button);
                btnPending.setTextColor(getResources().getColor(R.color.gray800));
                btnDeclined.setBackgroundResource(R.drawable.tab_button_clicked);
                btnDeclined.setTextColor(getResources().getColor(R.color.black));

                arrayName = new ArrayList<>();
                arrayLab = new ArrayList<>();
                arraytime = new ArrayList<>();
                arrayDesc = new ArrayList<>();
                arrayHvID = new ArrayList<>();
                arrayStatus = new ArrayList<>();
                arrayRatingCount = new ArrayList<>();


                items = 0;
                flag = 1;
                status = 2;
                if (Utils.isNetworkAvailable(PatientLabRequest_Activity.this)) {
                    offline_rl.setVisibility(View.GONE);
                    AppController.getInstance().cancelPendingRequests(tag_string_req);
                    loadRequest();
                } else {
                    offline_rl.setVisibility(View.VISIBLE);
                }


            }


        });


    }

    /**
     * Builds the body
     * {"list_request":{"start":items,"limit":Config.itemsPerPage,"status":status}}, moves the
     * offset forward and queues the POST under the shared tag. The response listener appends the
     * rows and, on a tab's first page, sets up the adapter and pagination. Any error is routed
     * either to a token refresh or to an offset rollback.
     */
    public void loadRequest() {
        JSONObject returnedJObject = new JSONObject();
        final JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("status", status);
            returnedJObject.put("list_request", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Worked example: if Config.itemsPerPage were 10 and the server reported count 25, the
        // first call sends start 0 and leaves items at 10. The second sends 10 and leaves 20, and
        // the third sends 20 and leaves 30. After that, 30 >= 25 makes hasLoadedAllItems return
        // true.
        items += Config.itemsPerPage;

        final String tag_string_req = "lab_req_pending";


        // The token is re-read from PrefManager_Token on every page, so a token saved by a refresh
        // is picked up by the next request's Authorization header.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Only a tab's first page covers the screen with the loader; later pages rely on the
        // Paginate loading row.
        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        String URL;
        // A non-empty family id is sent as a query parameter, while the JSON body is the same in
        // both cases.
        if (!healthapp_id.equals("")) {

            URL = AppAPIUrl.URL_LAB_REQUEST + "?healthapp_id=" + healthapp_id;

        } else {
            URL = AppAPIUrl.URL_LAB_REQUEST;
        }


        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e(TAG, "Lab Request Response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;
                        try {
                            // A reply without a "status" key throws here; the catch swallows it,
                            // and the second block below still checks for an error key.
                            JSONObject jObj = new JSONObject(response.toString());
                            String jsonStatus = jObj.getString("status");
                            if (jsonStatus.equals("success")) {
                                JSONObject jsonObjectData = response.getJSONObject("data");

                                // Integer.parseInt throws on a count that is not numeric; the
                                // catch then leaves the page unshown, and items keeps its advanced
                                // value.
                                totalItems = Integer.parseInt(jsonObjectData.getString("count"));

                                JSONArray jsonData = jsonObjectData.getJSONArray("data");
                                // An empty tab gets a NoDataAdapter with a message chosen by the
                                // int field status, and pagination is not bound for that tab.
                                if (totalItems == 0) {
                                    if (status == 0) {
                                        NoDataAdapter noDataAdapter = new NoDataAdapter(PatientLabRequest_Activity.this, "You've no pending lab requests");
                                        listView.setAdapter(noDataAdapter);
                                    } else if (status == 1) {
                                        NoDataAdapter noDataAdapter = new NoDataAdapter(PatientLabRequest_Activity.this, "You've not approved any home visits");
                                        listView.setAdapter(noDataAdapter);
                                    } else if (status == 2) {
                                        NoDataAdapter noDataAdapter = new NoDataAdapter(PatientLabRequest_Activity.this, "You've no declined lab requests");
                                        listView.setAdapter(noDataAdapter);
                                    }
                                } else {
                                    // Appends one row per array element to every parallel list, so
                                    // the lists stay the same length and keep matching indices.
                                    for (int i = 0; i < jsonData.length(); i++) {

                                        // last_name is optional; without it the row shows
                                        // first_name only.
                                        if (((JSONObject) jsonData.get(i)).has("last_name")) {
                                            String pName = ((JSONObject) jsonData.get(i)).getString("first_name")
                                                    + " " + ((JSONObject) jsonData.get(i)).getString("last_name");
                                            arrayName.add(pName);
                                            Log.e("pName", "pName" + pName);

                                        } else {
                                            String pName = ((JSONObject) jsonData.get(i)).getString("first_name");
                                            arrayName.add(pName);

                                        }


                                        String pLab = ((JSONObject) jsonData.get(i)).getString("lab_name");
                                        String pTime = ((JSONObject) jsonData.get(i)).getString("visit_on");
                                        String pDetails = ((JSONObject) jsonData.get(i)).getString("description");
                                        String hvId = ((JSONObject) jsonData.get(i)).getString("home_visit_id");
                                        // This local String hides the int field status only inside
                                        // the loop body, and it holds the row's status as the
                                        // server sent it.
                                        String status = ((JSONObject) jsonData.get(i)).getString("status");
                                        // rating_count may be missing; an empty string keeps
                                        // arrayRatingCount aligned with the other lists.
                                        String rating_count = "";
                                        if (((JSONObject) jsonData.get(i)).has("rating_count")) {
                                            rating_count = ((JSONObject) jsonData.get(i)).getString("rating_count");

                                        }
                                        arrayLab.add(pLab);
                                        arraytime.add(pTime);
                                        arrayDesc.add(pDetails);
                                        arrayHvID.add(hvId);
                                        arrayStatus.add(status);
                                        arrayRatingCount.add(rating_count);

                                    }
                                    // Runs on a tab's first non-empty page. Here status is again
                                    // the int tab field, and setupPagination is bound only now,
                                    // because totalItems has just been set. Before that, items
                                    // already exceeds 0 and hasLoadedAllItems would return true.
                                    if (flag == 1) {
                                        labRequestAdapter = new LabRequestAdapter(PatientLabRequest_Activity.this, status);
                                        labRequestAdapter.notifyDataSetChanged();
                                        listView.setAdapter(labRequestAdapter);
                                        setupPagination();
                                        flag = 0;
                                    }
                                    // Later pages reuse the same adapter and only notify it that
                                    // the appended rows are there.
                                    labRequestAdapter.notifyDataSetChanged();
                                    loading = false;
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Parses the reply again, independent of the first block's outcome, so an
                        // "invalid_grant" error body resends this same request through a token
                        // refresh under the same tag.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("error")) {
                                String error = jObj.getString("error");
                                if (error.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(PatientLabRequest_Activity.this, jsonObjReq, null, null, "lab_req_pending");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "" + "Pending Lab Request Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // Only auth failures are retried via a token refresh. Other errors hide the
                // loader and give back this page's offset so it can be requested again.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PatientLabRequest_Activity.this, jsonObjReq, null, null, "lab_req_pending");
                } else {
                    items -= Config.itemsPerPage;
                    loading = false;
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authorization carries the token that loadRequest copied into Config.ACCESS_TOKEN
                // at its start.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                tag_string_req);
    }

    /**
     * Posted by onLoadMore; it leads to loadRequest through add, and setupPagination removes it
     * from the handler when rebinding.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add();
        }
    };

    /**
     * Sets loading before the post so that isLoading reports true at once, even though the request
     * starts only when the handler runs apiCallback.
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

    /**
     * True once the next offset reaches the server count, for example items 30 against count 25;
     * Paginate then stops calling onLoadMore.
     */
    @Override
    public boolean hasLoadedAllItems() {
        if (items >= totalItems)
            return true;
        else {
            return false;
        }

    }

    /**
     * Rebinds Paginate to the list for the current tab. It first unbinds any old binding, drops a
     * queued apiCallback and clears loading, so a leftover page request from an earlier binding
     * cannot run.
     */
    protected void setupPagination() {

        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading = false;

        // Config.threshold sets how close to the last row scrolling must get before Paginate calls
        // onLoadMore.
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Called from apiCallback; it requests the page at the current items offset with the current
     * tab status.
     */
    public void add() {
        loadRequest();
    }

    /**
     * View holder stored as the loading row's tag, so bindView finds the TextView without
     * searching the view again.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Inflates custom_loading_list_item for the Paginate loading row; it is used only when
     * customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();
            // Reads the count from labRequestAdapter, which exists by this point because
            // pagination is bound only after that adapter is created.
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", labRequestAdapter.getCount()));
        }
    }


    /**
     * With a family id, back returns to that member's home and passes the id and name along.
     * Otherwise it reuses the Home shortcut, which opens the patient home and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (!healthapp_id.equals("")) {
            Intent i = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);
            i.putExtra("health_app_id", healthapp_id);
            i.putExtra("name", familyName);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        } else
            myHome.performClick();
    }

    /**
     * Shows the push text in a dialog that cannot be cancelled by back or an outside tap, so only
     * OK closes it.
     */
    private void Show_PushMessage(String pushmessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
