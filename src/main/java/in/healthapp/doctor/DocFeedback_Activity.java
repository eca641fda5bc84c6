/*
 * Shows the feedback a doctor has received as a paged list, and lets the doctor rate the app. Two
 * tabs switch between these panels within one screen. The feedback tab resets the offset and the
 * shared static lists, then setFeedback posts a start/limit pair to the server. The first
 * successful page builds the adapter and binds Paginate, whose onLoadMore posts apiCallback to
 * fetch each later page until items reaches totalItems. The rating tab collects stars, a title and
 * a description, and rateApp posts them, returning to the home screen on success. Both requests
 * copy the stored token into Config.ACCESS_TOKEN first and pass the shared jsonObjReq to
 * AccessToken when authorisation fails.
 */
package in.healthapp.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.others.other_adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocFeedback_Activity extends AppCompatActivity implements Paginate.Callbacks {

    /**
     * Log tag taken from the runtime class name, used by both request callbacks.
     */
    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    private PrefManager_Token prefM_token;
    /**
     * Holds whichever request setFeedback or rateApp built most recently; the auth-failure paths
     * pass this field, not a local, to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    ListView ll;
    /**
     * Parallel lists, one entry per feedback row, kept index-aligned because every row appends to
     * all five in the same loop pass. They are public static so other classes can reach them
     * without being passed; the adapter is built with only this activity.
     */
    public static ArrayList<String> arrayDate,arrayLoc, arrayNote,arrayTitle;
    public static ArrayList<Float> arrayRating;
    Button btnFeedback, btnRating, btnSubmit;
    LinearLayout linearLayout, linearLayout2;
    RatingBar ratingBar;
    /**
     * Starts at 3.0 to match the "It's good" text set in onCreate, and is updated by the rating
     * bar listener before being sent by rateApp.
     */
    float starRating = 3.0f;
    TextView rateText, titleText, descText;
    RelativeLayout loading_Rl, home_rl, offline_rl;
    private Handler handler;

    private Paginate paginate;
    /**
     * True while a page request is outstanding; Paginate reads it through isLoading, so it stops
     * asking for more until a response or error clears it.
     */
    private boolean loading = false;
    /**
     * Offset of the next page to request. setFeedback advances it by Config.itemsPerPage as soon
     * as the body is built, before the reply arrives.
     */
    private int items;
    /**
     * Total row count reported by the server's data.count; hasLoadedAllItems compares the offset
     * against it.
     */
    public int totalItems;

    /**
     * Passed to Paginate so a loading row is appended to the list while a page is pending.
     */
    protected boolean addLoadingRow = true;
    /**
     * When false, setupPagination passes a null creator, so the library's own loading row is used
     * instead of CustomLoadingListItemCreator.
     */
    protected boolean customLoadingListItem = false;

    FeedbackAdapter feedbackAdapter;
    /**
     * 1 marks the first page of a fresh load: it shows the full-screen loader, and on success it
     * creates the adapter and binds pagination. It is reset to 0 so later pages only refresh the
     * existing adapter.
     */
    int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_feedback_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(this);

        // Created on the main thread, so apiCallback posted through it runs on the UI thread.
        handler = new Handler();

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.mypof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.cal_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.report_txt)).setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each bottom-bar item opens its screen with no transition animation and finishes this
        // activity, so the back stack does not grow as the doctor moves between tabs.
        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ll = (ListView) findViewById(R.id.ll_feedback);
        btnFeedback = (Button) findViewById(R.id.btnFeedback);
        btnRating = (Button) findViewById(R.id.btnRateApp);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        linearLayout = (LinearLayout) findViewById(R.id.feedback_ll_id);
        linearLayout2 = (LinearLayout) findViewById(R.id.rate_ll_id);
        rateText = (TextView) findViewById(R.id.rating_star_text);
        titleText = (TextView) findViewById(R.id.rate_title);
        descText = (TextView) findViewById(R.id.rate_description);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);
        btnFeedback.setTypeface(Font_Regular, Typeface.BOLD);
        btnRating.setTypeface(Font_Regular, Typeface.BOLD);

        rateText.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text1)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text2)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_title)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_description)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.btnSubmit)).setTypeface(Font_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.rating_star_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.feedback_head1_id)).setTypeface(Font_Bold);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Matches the starting starRating of 3.0, because the listener below only fires when the
        // rating changes.
        rateText.setText("It's good");

        // Simulates a tap on the feedback tab so the screen opens on the feedback list. It must
        // come after the view lookups above, since the tab handler uses those views.
        btnFeedback.performClick();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Maps the value to a label by range. For example, 1 gives "Poor", 1.5 or 2 gives
                // "Need improvements", 3.5 or 4 gives "Its very good", and anything above 4 gives
                // "Excellent!".
                starRating = rating;
                if (rating == 1) {
                    rateText.setText("Poor");
                } else if (rating <= 2) {
                    rateText.setText("Need improvements");
                } else if (rating <= 3) {
                    rateText.setText("It's good");
                } else if (rating <= 4) {
                    rateText.setText("Its very good");
                } else {
                    rateText.setText("Excellent!");
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title and description are only required when the rating is 3 or lower. A
                // rating of 3.5, for example, is sent even with both fields empty.
                if (Utils.isNetworkAvailable(DocFeedback_Activity.this)) {
                    String title = titleText.getText().toString();
                    String desc = descText.getText().toString();

                    if (starRating == 0) {
                        Toast.makeText(DocFeedback_Activity.this, "Please provide a minimum of 1 star"
                                , Toast.LENGTH_SHORT).show();
                    } else if (starRating <= 3) {
                        // Low ratings require a title and description
                        if (title.length() == 0) {
                            Toast.makeText(DocFeedback_Activity.this, "Please enter title"
                                    , Toast.LENGTH_SHORT).show();
                        } else if (desc.length() == 0) {
                            Toast.makeText(DocFeedback_Activity.this, "Please enter a description"
                                    , Toast.LENGTH_SHORT).show();
                        } else {
                            rateApp(title, desc);
                        }

                    } else {
                        rateApp(title, desc);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection"
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Feedback tab handler. It has the View-taking signature, and it is invoked through
     * btnFeedback.performClick in onCreate. When online, it starts a fresh load: the offset
     * returns to 0, flag is set to 1, and new empty lists replace any old rows.
     */
    public void onFeedbackClick(View view){
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        btnFeedback.setBackgroundResource(R.drawable.tab_button_clicked);
        btnFeedback.setTextColor(getResources().getColor(R.color.green900));
        btnRating.setBackgroundResource(R.drawable.tab_button);
        btnRating.setTextColor(getResources().getColor(R.color.gray800));

        if(Utils.isNetworkAvailable(this)){
            offline_rl.setVisibility(View.GONE);
            items = 0;
            flag = 1;
            arrayDate = new ArrayList<>();
            arrayLoc = new ArrayList<>();
            arrayNote = new ArrayList<>();
            arrayRating = new ArrayList<>();
            arrayTitle = new ArrayList<>();
            setFeedback();
        }else {
            offline_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds {"rate":{"start":items,"limit":Config.itemsPerPage}} and posts it. For instance, with
     * a page size of 10 and a reported count of 25, successive calls send start 0, 10 and 20.
     * items then reaches 30, and hasLoadedAllItems turns true.
     */
    public void setFeedback(){
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            returnedJObject.put("rate", deviceJObject);
            Log.e("object","object"+ returnedJObject);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        // Advanced before sending, so hasLoadedAllItems and the next call already see the new
        // offset; the error listener steps it back if the request fails.
        items += Config.itemsPerPage;
        // getHeaders reads Config.ACCESS_TOKEN when the request is built into headers, so the
        // stored token is copied in first.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        if(flag == 1){
            loading_Rl.setVisibility(View.VISIBLE);
        }

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_APPOINTMENT_FEEDBACK, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Doc Feedback response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                JSONObject jsonObjectData = response.getJSONObject("data");
                                // count arrives as a string, so it is read with getString and
                                // parsed; a non-numeric value throws and is caught below, leaving
                                // the list unchanged.
                                totalItems = Integer.parseInt(jsonObjectData.getString("count"));

                                // With no feedback, the list gets a single-message adapter, and
                                // pagination is never set up.
                                if(totalItems == 0){
                                    NoDataAdapter noDataAdapter = new NoDataAdapter(DocFeedback_Activity.this,
                                            "You've no feedbacks");
                                    ll.setAdapter(noDataAdapter);
                                }
                                else{

                                    JSONArray jsonData = jsonObjectData.getJSONArray("data");
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        String Date = ((JSONObject) jsonData.get(i)).getString("consult_date");
                                        String Location = ((JSONObject) jsonData.get(i)).getString("location");
                                        String Note = ((JSONObject) jsonData.get(i)).getString("feedback");
                                        String Rating = ((JSONObject) jsonData.get(i)).getString("rating");
                                        String title = ((JSONObject) jsonData.get(i)).getString("title");

                                        arrayDate.add(Date);
                                        arrayLoc.add(Location);
                                        arrayNote.add(Note);
                                        // Rating is parsed to a float here, so one malformed value
                                        // throws mid-loop and leaves the rows added so far in the
                                        // lists.
                                        arrayRating.add(Float.parseFloat(Rating));
                                        arrayTitle.add(title);
                                    }

                                    // Only the first page builds the adapter and binds Paginate.
                                    // Later pages reuse the adapter and rely on
                                    // notifyDataSetChanged to show the rows just appended.
                                    if(flag == 1){
                                        feedbackAdapter = new FeedbackAdapter(DocFeedback_Activity.this);
                                        ll.setAdapter(feedbackAdapter);
                                        setupPagination();
                                        flag =0;
                                    }
                                    feedbackAdapter.notifyDataSetChanged();
                                    loading = false;
                                }
                               }
                            }
                         catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after every response, whatever its status. If the reply carries an
                        // "error" of invalid_grant, a token fetch is started with jsonObjReq. Any
                        // other error value shows a toast. A reply with no "error" key throws on
                        // getString and is silently caught.
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            String error = obj.getString("error");
                            if (error.equals("invalid_grant")) {

                                AccessToken.GetAccessToken(DocFeedback_Activity.this,
                                        jsonObjReq,null,null,"home_visit_nearest_lab");
                            } else {
                                Toast.makeText(DocFeedback_Activity.this,
                                        "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Doc Feedback Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                loading = false;

                // Only an auth failure triggers a token request. Any other error hides the
                // loader and steps the offset back so the same page is requested again.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocFeedback_Activity.this,
                            jsonObjReq,null,null,"home_visit_nearest_lab");
                } else {
                    // Undoes the advance made when the request was built, so the next onLoadMore
                    // asks for the same start again.
                    items -= Config.itemsPerPage;
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        // Queued under the same tag string that is also passed to AccessToken.GetAccessToken
        // above.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }

    /**
     * Rating tab handler. It hides the offline notice, since the rating form needs no loaded data
     * until submit, where connectivity is checked again.
     */
    public void onRatingClick(View view){
        offline_rl.setVisibility(View.GONE);
        btnRating.setBackgroundResource(R.drawable.tab_button_clicked);
        btnRating.setTextColor(getResources().getColor(R.color.green900));
        btnFeedback.setBackgroundResource(R.drawable.tab_button);
        btnFeedback.setTextColor(getResources().getColor(R.color.gray800));
        linearLayout.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLoadMore() {
        // Set before posting so Paginate sees isLoading true at once and does not call onLoadMore
        // again while the request is pending.
        loading = true;
        // A zero delay still defers setFeedback to a later turn of the main looper, outside the
        // Paginate callback that called this.
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Uses the advanced offset, not the number of rows received, so the last page counts as
        // loaded as soon as its request is sent.
        return items >= totalItems;
    }

    /**
     * Called once per fresh load, from the first successful page. It unbinds any earlier Paginate
     * and drops a pending apiCallback, so a new feedback-tab load does not leave two pagers or a
     * stale page fetch on the list.
     */
    protected void setupPagination(){
        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading = false;
        paginate = Paginate.with(ll, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();

    }
    /**
     * Runnable posted by onLoadMore; add simply requests the next page at the current offset.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add();
        }
    };
    public void add() {
        setFeedback();
    }

    /**
     * Caches the loading row's TextView in the view tag, so bindView does not look it up on every
     * bind.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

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
            // Shows how many rows the adapter holds so far, and is refreshed each time Paginate
            // binds the loading row.
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...",
                    feedbackAdapter.getCount()));
        }
    }

    /**
     * Posts {"feedback":{"feedback":desc,"title":title,"rating":starRating}}, with the rating sent
     * as a number.
     */
    public void rateApp(String title,String desc){

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("feedback", desc);
            deviceJObject.put("title", title);
            deviceJObject.put("rating", starRating);
            returnedJObject.put("feedback", deviceJObject);
            Log.e("object",""+ returnedJObject);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_FEEDBACK, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Send Feedback Response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            // equals is case-sensitive, so only an exact "Success" counts. On
                            // success the activity goes home and finishes.
                            if (status.equals("Success")) {
                                Toast.makeText(getApplicationContext(),"Feedback sent successfully!"
                                        ,Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(DocFeedback_Activity.this,DocHome_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0,0);

                            } else{
                                Toast.makeText(getApplicationContext(),"Error!! Please Try Again Later"
                                        ,Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // As in setFeedback, this check runs after every response. An
                        // invalid_grant reply starts a token fetch, and any other "error" value
                        // shows a toast.
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            String error = obj.getString("error");
                            if (error.equals("invalid_grant")) {

                                AccessToken.GetAccessToken(DocFeedback_Activity.this,
                                        jsonObjReq,null,null,"send_feedback");
                            } else {
                                Toast.makeText(DocFeedback_Activity.this,
                                        "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Send Feedback Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only an auth failure gets a follow-up. Other errors just hide the loader, with
                // no message, leaving the form as it was.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocFeedback_Activity.this,
                            jsonObjReq,null,null,"send_feedback");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,1,1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "send_feedback");
    }

    @Override
    public void onBackPressed() {
        // The lists are only created once feedback has been loaded online
        if (arrayDate != null) {
            arrayDate.clear();
            arrayLoc.clear();
            arrayRating.clear();
            arrayNote.clear();
            arrayTitle.clear();
        }
        // Reuses the home tab's handler, so back goes to the home screen and finishes this
        // activity instead of popping the back stack.
        home_rl.performClick();
    }

}
