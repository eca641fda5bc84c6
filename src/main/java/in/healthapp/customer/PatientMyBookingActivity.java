/*
 * Shows a patient's bookings in two tabs, upcoming and previous, each a ListView filled page by
 * page from a POST endpoint. onCreate loads the first upcoming page. A tab tap cancels the stored
 * request of each tab, resets that tab's list, offset and flag, and loads its first page. The
 * first page with rows attaches the adapter and binds Paginate to the visible list; from then on
 * Paginate's onLoadMore posts apiCallback, which calls add() to request the next page for the tab
 * named by btnpress. Both tabs share the items, totalItems, loading, flag and btnpress fields, and
 * a non-empty health_app_id extra scopes the requests and navigation to a family member.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.volley.Request.Method;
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
import in.healthapp.customer.cust_adapter.PatientPrevoiusBookingAdapter;
import in.healthapp.customer.cust_adapter.PatientUpcomingBookingAdapter;
import in.healthapp.customer.cust_data.PatientPrevoiusBooking;
import in.healthapp.customer.cust_data.PatientUpcomingBooking;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the pagination library can ask whether a page is in flight,
 * whether every row is loaded, and when to fetch more.
 */
public class PatientMyBookingActivity extends Activity implements
        Paginate.Callbacks {
    /**
     * Rows of the upcoming tab. The field is static, so it outlives one instance of the screen.
     * Each reset assigns a new list, and a new adapter is built around that list object when the
     * first page of rows arrives.
     */
    private static ArrayList<PatientUpcomingBooking> myupcomingbookingList = new ArrayList<PatientUpcomingBooking>();
    /**
     * Rows of the previous tab, reset the same way. Its adapter also receives healthapp_id.
     */
    private static ArrayList<PatientPrevoiusBooking> myprevoiusbookingList = new ArrayList<PatientPrevoiusBooking>();
    PrefManager_Token prefM_token;
    Typeface Font_Regular;
    Typeface Font_Bold;
    private Button upcoming, previous;
    private ListView upcominglist, previouslist;
    RelativeLayout myHome, myRequests, myBooking, myAnalytics, mySettings;
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    public static RelativeLayout loading_Trans_booking_id;
    /**
     * Set from onLoadMore until a page response or a non-auth error is handled. Paginate reads it
     * through isLoading so it does not ask for another page in the meantime.
     */
    private boolean loading = false;
    /**
     * Offset of the next page to request. It is advanced by Config.itemsPerPage when a request is
     * sent, not when its rows arrive, and it is reset to 0 on every tab load.
     */
    private int items;
    /**
     * Row count the server reports in data.total for the current tab, compared with items to end
     * pagination.
     */
    private int totalItems;
    private PatientUpcomingBookingAdapter upcomingbookingadapter;
    private PatientPrevoiusBookingAdapter prevoiusbookingadapter;
    private Handler handler;
    private Paginate paginate;
    /**
     * With customLoadingListItem false, setupPagination passes a null creator and
     * CustomLoadingListItemCreator is not used; the loading row itself is still requested.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Holds 1 while the next successful response is the first page of a fresh list. That page
     * shows the full-screen loading overlay, builds the adapter and binds pagination, after which
     * the flag drops to 0.
     */
    int flag = 0;
    /**
     * Active tab: 1 for upcoming, 0 for previous. add() and setupPagination branch on it, so it
     * must be set before a tab's first page is requested.
     */
    int btnpress = 1;
    /**
     * Latest request of each tab. It is kept so cancelBookingRequests can cancel it and so it can
     * be handed to AccessToken.GetAccessToken on an auth error.
     */
    JsonObjectRequest jsonObjReq_Reports,jsonObjReq_Reports_completed;
    /**
     * Empty unless the screen was opened for a family member. When set, it is appended to the
     * booking URLs and forwarded with familyName to the other screens.
     */
    String healthapp_id = "", familyName = "";

    /**
     * Posted by onLoadMore and removed in setupPagination, so a page load still pending for an old
     * binding is dropped when pagination is rebuilt.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            // Queues the next page. loading is cleared when that page's response or error is
            // handled.
            add();
        }
    };

    /**
     * The family-member extras are read before the first request because both loaders build their
     * URLs from healthapp_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_mybooking);
        // Preference Token
        prefM_token = new PrefManager_Token(PatientMyBookingActivity.this);

        // Both fonts are loaded from asset paths held in string resources. Font_Bold styles the
        // heading and Font_Regular styles the bottom bar labels.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources()
                .getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources()
                .getString(R.string.font_bold));

        // Created on the main thread, so apiCallback and the requests it starts run there.
        handler = new Handler();

        // A push notification can open this screen with a push_message extra, and a non-empty one
        // is shown in a dialog. Any exception here is only logged, and the rest of the setup still
        // runs.
        try {
            // For Push Message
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

        TextView mybookinghead = (TextView) findViewById(R.id.mybookinghead);

        // Both lists live in the layout at once; the tabs switch between them by visibility.
        upcominglist = (ListView) findViewById(R.id.upcominglist);
        previouslist = (ListView) findViewById(R.id.previouslist);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_booking_id =(RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        upcoming = (Button) findViewById(R.id.upcoming);
        previous = (Button) findViewById(R.id.previous);

        ImageView home_iv_booking = (ImageView) findViewById(R.id.home_iv_booking);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        mybookinghead.setTypeface(Font_Bold);

        // Colour Code
        home_iv_booking.setColorFilter(getResources().getColor(
                R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Action Bar Code
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);

        // Shows the back control, which routes through onBackPressed like the system back key.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Missing keys leave both fields empty, which selects the patient's own bookings and own
        // home screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
        }

        // The starting state matches the upcoming tab: its list is shown, its button is
        // highlighted and both status panels are hidden.
        upcominglist.setVisibility(View.VISIBLE);
        previouslist.setVisibility(View.GONE);

        upcoming.setBackgroundResource(R.drawable.tab_button_clicked);
        upcoming.setTextColor(getResources().getColor(R.color.black));
        previous.setBackgroundResource(R.drawable.tab_button);
        previous.setTextColor(getResources().getColor(R.color.gray800));
        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        // The first upcoming page is requested only when online. Otherwise the offline panel
        // replaces the list and no pagination is bound.
        if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
            // Resetting the offset, the list and the flag before the call makes the response build
            // a new adapter and bind pagination for this list.
            items = 0;
            myupcomingbookingList = new ArrayList<PatientUpcomingBooking>();
            flag = 1;
            MyUpcomingBooking(items, Config.itemsPerPage);
        }
        else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        // Switches to the upcoming tab and reloads it from offset 0 each time, even when it is
        // already showing.
        upcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upcominglist.setVisibility(View.VISIBLE);
                previouslist.setVisibility(View.GONE);

                upcoming.setBackgroundResource(R.drawable.tab_button_clicked);
                upcoming.setTextColor(getResources().getColor(R.color.black));
                previous.setBackgroundResource(R.drawable.tab_button);
                previous.setTextColor(getResources().getColor(R.color.gray800));
                nodata_Rl.setVisibility(View.GONE);
                offline_Rl.setVisibility(View.GONE);

                // btnpress is set before the request so later pages go to this tab. Both tabs'
                // requests are cancelled, and a cancelled Volley request delivers neither
                // callback, so a late reply cannot add rows to the new list or move items.
                if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
                    btnpress = 1;
                    cancelBookingRequests();
                    myupcomingbookingList = new ArrayList<PatientUpcomingBooking>();
                    items = 0;
                    flag = 1;
                    MyUpcomingBooking(items, Config.itemsPerPage);
                } else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the upcoming handler, using btnpress 0 and the previous list, loader and
        // endpoint.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                previouslist.setVisibility(View.VISIBLE);
                upcominglist.setVisibility(View.GONE);

                upcoming.setBackgroundResource(R.drawable.tab_button);
                previous.setBackgroundResource(R.drawable.tab_button_clicked);
                upcoming.setTextColor(getResources().getColor(R.color.gray800));
                previous.setTextColor(getResources().getColor(R.color.black));
                nodata_Rl.setVisibility(View.GONE);
                offline_Rl.setVisibility(View.GONE);

                if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
                    btnpress = 0;
                    cancelBookingRequests();
                    myprevoiusbookingList = new ArrayList<PatientPrevoiusBooking>();
                    items = 0;
                    flag = 1;
                    MyPreviousBooking(items, Config.itemsPerPage);
                } else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);
                }
            }
        });


        // Home
        ImageView home_iv = (ImageView) findViewById(R.id.home_iv_booking);
        home_iv.setColorFilter(getResources().getColor(
                R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Colours the bookings label to mark this screen's item in the bottom bar.
        TextView bookingsTxt = (TextView) findViewById(R.id.bookings_txt);
        bookingsTxt.setTextColor(getResources().getColor(
                R.color.icon_color));
        // Setting Typeface for ActionBar
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);
        TextView book_txt = (TextView) findViewById(R.id.bookings_txt);
        book_txt.setTypeface(Font_Regular);
        TextView req_txt = (TextView) findViewById(R.id.request_txt);
        req_txt.setTypeface(Font_Regular);
        TextView ana_txt = (TextView) findViewById(R.id.analytics_txt);
        ana_txt.setTypeface(Font_Regular);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
        sett_txt.setTypeface(Font_Regular);

        // Click Events of Action Bar
        // Home
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home Activity
                if(!healthapp_id.equals("")){
                    Intent intent = new Intent(PatientMyBookingActivity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Intent intent = new Intent(PatientMyBookingActivity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Unlike Home, the other bar items need a connection. Offline they only show a toast and
        // the screen stays.
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home Visit Activity
                if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
                    Intent i = new Intent(getApplicationContext(),
                            PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {

                    Toast.makeText(
                            getApplicationContext(),
                            "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics Activity
                if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
                    Intent i = new Intent(getApplicationContext(),
                            PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {

                    Toast.makeText(
                            getApplicationContext(),
                            "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens PatientLabRequest_Activity with the member extras when online, and finishes this
        // screen after the transition is set.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lab Request Activity
                if (Utils.isNetworkAvailable(PatientMyBookingActivity.this)) {
                    Intent intent = new Intent(PatientMyBookingActivity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } else {

                    Toast.makeText(
                            getApplicationContext(),
                            "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    // Pagination
    @Override
    public void onLoadMore() {
        // loading stays true until the queued page's response or error is handled, so only one
        // page request is in flight at a time.
        loading = true;
        // A zero delay still defers the request to a later pass of the main loop instead of
        // running it inside Paginate's callback.
        handler.postDelayed(apiCallback, 0);
    }

    /**
     * Paginate calls onLoadMore only while this is false.
     */
    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Because items grows when a request is sent, the last page counts as loaded before it
        // arrives. With itemsPerPage 10 and total 25, offsets 0, 10 and 20 are requested, items
        // reaches 30, and 30 >= 25 ends pagination.
        return items >= totalItems;
    }

    /**
     * Called from a response handler right after the first page's adapter is attached. It detaches
     * any earlier binding, drops a pending apiCallback and clears loading. It then binds Paginate
     * to the list of the tab in btnpress, so onLoadMore fires when the user scrolls within
     * Config.threshold rows of the end.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);
        loading = false;

        if(btnpress ==1) {
            paginate = Paginate.with(upcominglist, this)
                    .setLoadingTriggerThreshold(Config.threshold)
                    .addLoadingListItem(addLoadingRow)
                    .setLoadingListItemCreator(
                            customLoadingListItem ? new CustomLoadingListItemCreator()
                                    : null).build();
        }else{
            paginate = Paginate.with(previouslist, this)
                    .setLoadingTriggerThreshold(Config.threshold)
                    .addLoadingListItem(addLoadingRow)
                    .setLoadingListItemCreator(
                            customLoadingListItem ? new CustomLoadingListItemCreator()
                                    : null).build();

        }

    }

    /**
     * Holds the loading row's text view so bindView can reach it through the view tag without
     * another lookup.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Inflates a loading row from custom_loading_list_item. It is reached only when
     * customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator implements
            LoadingListItemCreator {
        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();

            // Reports the upcoming adapter's row count. With 20 rows it shows "Total items loaded:
            // 20." with "Loading more..." on a second line.
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", upcomingbookingadapter.getCount()));
        }
    }

    /**
     * Requests one page of upcoming bookings. The offset and size sent come from the items field
     * and Config.itemsPerPage, in a body shaped {"appointment": {"start": items, "limit":
     * itemsPerPage}}. Parsed rows are appended to myupcomingbookingList.
     */
    private void MyUpcomingBooking(Integer startt,
                                   Integer limitt) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);

            returnedJObject.put("appointment", deviceJObject);
            Log.e("object", "object" + returnedJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // pageStart keeps this page's offset for the error handler, while items moves on at once
        // so hasLoadedAllItems and the next request see the advanced value. With items 20 and
        // itemsPerPage 10, this page asks for start 20 and leaves items at 30.
        final int pageStart = items;
        items += Config.itemsPerPage;
        // The stored token is copied into Config.ACCESS_TOKEN, which getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Only a tab's first page shows the full-screen overlay; later pages rely on the list's
        // loading row.
        if(flag==1){
            loading_Rl.setVisibility(View.VISIBLE);
        }
        String URL = AppAPIUrl.URL_PATIENT_UPCOMING_BOOKING;
        // For a family member, the id is added as a query parameter on the same endpoint.
        if(!healthapp_id.equals("")){
            URL = AppAPIUrl.URL_PATIENT_UPCOMING_BOOKING+ "?healthapp_id="+healthapp_id;
        }
        jsonObjReq_Reports = new JsonObjectRequest(
                Method.POST, URL, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("My Booking",
                                "Upcoming Booking Response: "
                                        + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Re-parses the response text into a fresh object. The reply is then
                            // sorted by key: status carries data, error carries a message, and
                            // anything else gets a generic toast.
                            JSONObject jObj = new JSONObject(response.toString());

                            // A status other than success adds no rows and shows no message, but
                            // the checks after the try still run.
                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals(
                                        "success")) {

                                    JSONObject data = jObj
                                            .getJSONObject("data");
                                    // total arrives as a string. A non-numeric value throws, is
                                    // caught below, and no rows of this page are added.
                                    totalItems = Integer.parseInt(data
                                            .getString("total"));
                                    Log.e("TotalItems", "TotalItems: "
                                            + totalItems);

                                    JSONArray maiArray = data.getJSONArray("data");
                                    // An empty data array adds nothing. On a first page this
                                    // leaves flag at 1 and no adapter or pagination bound, so the
                                    // no-data panel appears below.
                                    if (maiArray != null
                                            && maiArray.length() > 0) {
                                        for (int i = 0; i < maiArray
                                                .length(); i++) {

                                            // getString throws on a missing key, which ends the
                                            // loop through the catch below; rows already added
                                            // stay in the list.
                                            JSONObject Obj = maiArray
                                                    .getJSONObject(i);
                                            PatientUpcomingBooking myupcomingbookinglistt = new PatientUpcomingBooking();
                                            myupcomingbookinglistt.setFirstName(Obj
                                                    .getString("first_name"));
                                            myupcomingbookinglistt.setLastName(Obj
                                                    .getString("last_name")
                                                    );
                                            myupcomingbookinglistt.setLocation(Obj
                                                    .getString("location"));
                                            myupcomingbookinglistt.setConsultDate(Obj
                                                    .getString("consult_date"));
                                            myupcomingbookinglistt.setRequestTime(Obj
                                                    .getString("request_time"));
                                            // approve_time is optional for upcoming bookings;
                                            // without it the setter is not called.
                                            if(Obj.has("approve_time")){
                                                myupcomingbookinglistt
                                                        .setApproveTime(Obj.getString("approve_time"));
                                            }
                                            myupcomingbookinglistt.setStatus(Obj
                            .getString("approve_status"));


                                            myupcomingbookingList
                                                    .add(myupcomingbookinglistt);

                                            // On the first row of a fresh list, the adapter is
                                            // created around the current list object and attached
                                            // before setupPagination binds the helper to that
                                            // list. flag then drops to 0, so later rows and pages
                                            // reuse the adapter.
                                            if (flag == 1) {
                                                upcomingbookingadapter = new PatientUpcomingBookingAdapter(
                                                        PatientMyBookingActivity.this,
                                                        myupcomingbookingList);

                                                upcominglist
                                                        .setAdapter(upcomingbookingadapter);
                                                setupPagination();
                                                flag = 0;
                                            }

                                            // The adapter is notified after each row rather than
                                            // once per page.
                                            upcomingbookingadapter
                                                    .notifyDataSetChanged();
                                            loading = false;

                                        }
                                    }
                                }
                            }else if(jObj.has("error")){
                                // invalid_grant hands this request and its queue tag to
                                // AccessToken.GetAccessToken; any other error text is shown as a
                                // toast.
                                String error_message = jObj.getString("error");
                                if(error_message.equals("invalid_grant")){
                                    AccessToken.GetAccessToken(PatientMyBookingActivity.this,
                                            jsonObjReq_Reports,null,null,"req_patient_upcoming_booking");
                                }else{
                                    Toast.makeText(
                                            PatientMyBookingActivity.this,
                                            "" + error_message ,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every response, parse failures included. An empty list shows
                        // the no-data panel, and loading is cleared so Paginate may ask for the
                        // next page.
                        if (myupcomingbookingList.size() <= 0) {
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("", "Upcoming Booking Error: " + error.getMessage());

                // On an auth failure the overlay stays visible and loading is not cleared while
                // the request goes to AccessToken.GetAccessToken.
                if(error instanceof AuthFailureError){
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientMyBookingActivity.this,
                            jsonObjReq_Reports,null,null,"req_patient_upcoming_booking");
                }else {
                    loading_Rl.setVisibility(View.GONE);
                    // The page was not loaded, so its offset is requested again on the next load.
                    if (items == pageStart + Config.itemsPerPage) {
                        // Runs only when items still equals this page's end, so a reset since
                        // then, such as a tab switch, is not undone. With pageStart 20 and
                        // itemsPerPage 10, items 30 returns to 20, while items 10 from a new first
                        // page stays.
                        items = pageStart;
                    }
                    loading = false;
                }

            }
        }
        ) {
            // Volley calls this when the request is performed, so the bearer token is taken from
            // Config.ACCESS_TOKEN at that time rather than when the request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports,
                "req_patient_upcoming_booking");

    }

    /**
     * Same paging scheme as MyUpcomingBooking, against the previous-bookings endpoint, filling
     * myprevoiusbookingList and the previous tab's adapter.
     */
    private void MyPreviousBooking(Integer startt,
                                   Integer limitt) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);

            returnedJObject.put("appointment", deviceJObject);
            Log.e("object", "object" + returnedJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // pageStart and the early advance of items work as in the upcoming loader.
        final int pageStart = items;
        items += Config.itemsPerPage;
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        String URL = AppAPIUrl.URL_PATIENT_PREVOIUS_BOOKING;
        if(!healthapp_id.equals("")){
            URL = AppAPIUrl.URL_PATIENT_PREVOIUS_BOOKING+ "?healthapp_id="+healthapp_id;
        }
        jsonObjReq_Reports_completed = new JsonObjectRequest(
                Method.POST,URL, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("My Booking","Prevoius Booking Response: "+ response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals("success")) {

                                    JSONObject data = jObj.getJSONObject("data");
                                    totalItems = Integer.parseInt(data.getString("total"));
                                    Log.e("TotalItems", "TotalItems: "+ totalItems);

                                    JSONArray maiArray = data.getJSONArray("data");
                                    if (maiArray != null && maiArray.length() > 0) {
                                        for (int i = 0; i < maiArray.length(); i++) {

                                            JSONObject Obj = maiArray.getJSONObject(i);
                                            PatientPrevoiusBooking myprevoiusbookinglistt = new PatientPrevoiusBooking();
                                            // Every field here, approve_time included, is read
                                            // with getString, so a row missing any key throws and
                                            // stops the loop; rows before it are kept.
                                            myprevoiusbookinglistt.setFirstName(Obj.getString("first_name"));
                                            myprevoiusbookinglistt.setLastName(Obj.getString("last_name"));
                                            myprevoiusbookinglistt.setLocation(Obj.getString("location"));
                                            myprevoiusbookinglistt.setConsultDate(Obj.getString("consult_date"));
                                            myprevoiusbookinglistt.setStatus(Obj.getString("approve_status"));
                                            myprevoiusbookinglistt.setApproveTime(Obj.getString("approve_time"));
                                            // Unlike upcoming rows, previous rows also carry their
                                            // id, the doctor id and the note, rating and image
                                            // counts.
                                            myprevoiusbookinglistt.setAppointmentId(Obj.getString("id"));
                                            myprevoiusbookinglistt.setDocId(Obj.getString("doctor_id"));
                                            myprevoiusbookinglistt.setNote_count(Obj.getString("note"));
                                            myprevoiusbookinglistt.setRatingCount(Obj.getString("rating_count"));
                                            myprevoiusbookinglistt.setImageCount(Obj.getString("image_count"));
                                            myprevoiusbookingList.add(myprevoiusbookinglistt);

                                            Log.e("myprevoiusbookingList", "myprevoiusbookingList" + myprevoiusbookingList.size());

                                            // On the first row of a fresh list, the adapter is
                                            // attached and then pagination is bound, as for the
                                            // upcoming tab.
                                            if (flag == 1) {
                                                prevoiusbookingadapter = new PatientPrevoiusBookingAdapter(
                                                        PatientMyBookingActivity.this,
                                                        myprevoiusbookingList,healthapp_id);
                                                previouslist.setAdapter(prevoiusbookingadapter);
                                                setupPagination();
                                                flag = 0;
                                            }

                                            prevoiusbookingadapter
                                                    .notifyDataSetChanged();
                                            loading = false;

                                        }
                                    }
                                }
                            }else if(jObj.has("error")){
                                String error_message = jObj.getString("error");
                                // Token rejection and other server errors are handled as in the
                                // upcoming loader, under this tab's request and queue tag.
                                if(error_message.equals("invalid_grant")){
                                    AccessToken.GetAccessToken(PatientMyBookingActivity.this,
                                            jsonObjReq_Reports_completed,null,null,"req_patient_prevoius_booking");
                                }else{
                                    Toast.makeText(PatientMyBookingActivity.this,
                                            "" + error_message , Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(PatientMyBookingActivity.this,
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As for upcoming, the empty check and the loading reset run whatever the
                        // response held.
                        if (myprevoiusbookingList.size() <= 0) {
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("", "Prevoius Booking Error: " + error.getMessage());

                // Auth failures keep the overlay and leave loading set. Other errors hide the
                // overlay and roll items back only if no reset has happened since.
                if(error instanceof AuthFailureError){
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientMyBookingActivity.this,jsonObjReq_Reports_completed,null,null,"req_patient_prevoius_booking");
                }else {
                    loading_Rl.setVisibility(View.GONE);
                    if (items == pageStart + Config.itemsPerPage) {
                        items = pageStart;
                    }
                    loading = false;
                }

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports_completed,
                "req_patient_prevoius_booking");

    }

    /**
     * Cancels the latest stored request of each tab, if there is one, before a tab reloads from
     * offset 0.
     */
    private void cancelBookingRequests() {
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        if (jsonObjReq_Reports_completed != null) {
            jsonObjReq_Reports_completed.cancel();
        }
    }

    /**
     * Called from apiCallback for each page after the first. btnpress selects the loader, which
     * sends the current items as the offset.
     */
    public void add() {

        if(btnpress ==1) {
            MyUpcomingBooking(items, Config.itemsPerPage);
        }else{
            MyPreviousBooking(items, Config.itemsPerPage);
        }
    }

    @Override
    public void onBackPressed() {
        // A family member's screen goes back to that member's home. Otherwise the Home bar item's
        // click handler runs, which opens the patient's own home because healthapp_id is empty.
        if(!healthapp_id.equals("")){
            Intent i = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);
            i.putExtra("health_app_id", healthapp_id);
            i.putExtra("name", familyName);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }else {
            myHome.performClick();
        }
    }

    /**
     * Shows the push text in a dialog that the back key and outside taps cannot dismiss; only OK
     * closes it.
     */
    private void Show_PushMessage(String pushmessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushmessage)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null){

                                    dialog.dismiss();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
