/*
 * Shows a lab's feedback in two tabs: a paged list of received entries and a form that submits a
 * star rating with a title and a description. The list is fetched in pages by MyLabFeedBackList
 * through Volley. The shared fields items, totalItems, loading and flag carry the paging state
 * between that method, its response callbacks and the Paginate callbacks. The first page builds
 * the adapter and binds Paginate, and scrolling near the end queues the next page through
 * apiCallback and add. Both requests send a bearer token from Config.ACCESS_TOKEN, and on
 * invalid_grant or an auth failure the request is passed to AccessToken.GetAccessToken. Bottom bar
 * buttons and back navigation open other lab screens and finish this one.
 */
package in.healthapp.lab;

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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.FeedbackAdapter;
import in.healthapp.lab.lab_data.LabFeedBackRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the paginator bound to the ListView can ask for more rows
 * through onLoadMore and can check isLoading and hasLoadedAllItems before asking.
 */
public class LabFeedback_Activity extends AppCompatActivity implements Paginate.Callbacks {
    ListView ll;
    Typeface Font_Regular, Font_Bold;
    TextView titleText, descText, rateText;
    Button btnFeedback, btnRating;
    RatingBar ratingBar;
    Button btnSubmit;
    PrefManager_Token prefM_token;
    RelativeLayout loading_Rl, loading_Trans_id, nodata_Rl, offline_Rl;
    FeedbackAdapter feedbackAdapter;
    /**
     * Starts at 3 to match the initial "It's Good" label, so submitting without touching the bar
     * sends a rating of 3.
     */
    float starRating = 3;
    private ArrayList<LabFeedBackRequest> mylabfeedbackList;
    LinearLayout linearLayout2;
    JsonObjectRequest jsonObjReq, jsonObjReq_Reports;
    RelativeLayout home_rl;
    private Handler handler;
    /**
     * Set by onLoadMore and cleared in the list response and in the non-auth error path; while
     * true, isLoading reports a page in flight.
     */
    private boolean loading = false;
    /**
     * With customLoadingListItem false, setupPagination passes null instead of
     * CustomLoadingListItemCreator.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Offset of the next page to request, advanced by one page inside MyLabFeedBackList before the
     * response arrives.
     */
    private int items;
    /**
     * Row count reported by the server in data.count; stays 0 until the first successful response.
     */
    private int totalItems;
    /**
     * 1 marks a fresh list load: the loading view is shown, and the first parsed row creates the
     * adapter and binds pagination before the flag drops to 0.
     */
    int flag = 0;
    /**
     * Queues the next page. loading stays set until its response or network error arrives, which
     * keeps Paginate from repeating the page.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add();
        }
    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_feedback_activity);

        // Source of the token that is copied into Config.ACCESS_TOKEN just before each request is
        // built.
        prefM_token=new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView homeText = (TextView)findViewById(R.id.home_txt);
        homeText.setTypeface(Font_Regular);

        TextView professionalText = (TextView) findViewById(R.id.prof_txt);
        professionalText.setTypeface(Font_Regular);

        TextView appoimentText = (TextView) findViewById(R.id.search_txt);
        appoimentText.setTypeface(Font_Regular);

        TextView appofinotifyText = (TextView) findViewById(R.id.app_txt);
        appofinotifyText.setTypeface(Font_Regular);

        TextView settingText = (TextView)findViewById(R.id.sett_txt);
        settingText.setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // The edit profile and view report buttons check the network before leaving; the home and
        // settings buttons below do not.
        RelativeLayout editprofile_rl = (RelativeLayout)findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(LabFeedback_Activity.this)) {
                    Intent in1 = new Intent(LabFeedback_Activity.this, LabEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Toast.makeText(LabFeedback_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout viewreport_rl = (RelativeLayout)findViewById(R.id.view_rl_id);
        viewreport_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(LabFeedback_Activity.this)) {
                    Intent in1 = new Intent(LabFeedback_Activity.this, ListMyLabReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Toast.makeText(LabFeedback_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Kept as a field because onBackPressed reuses this button's click.
        home_rl=(RelativeLayout)findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1=new Intent(LabFeedback_Activity.this,LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        RelativeLayout settings_rl = (RelativeLayout)findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1=new Intent(LabFeedback_Activity.this,LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Created on the main thread, so apiCallback and the list requests it starts run there.
        handler = new Handler();
        ll = (ListView)findViewById(R.id.ll_feedback);
        btnFeedback = (Button)findViewById(R.id.btnFeedback);
        btnRating = (Button)findViewById(R.id.btnRateApp);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        titleText = (TextView)findViewById(R.id.rate_title);
        descText = (TextView)findViewById(R.id.rate_description);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_id= (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl= (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl= (RelativeLayout) findViewById(R.id.offline_rl_id);

        linearLayout2=(LinearLayout)findViewById(R.id.rate_ll_id);
        rateText=(TextView)findViewById(R.id.rating_star_text);

        ratingBar = (RatingBar)findViewById(R.id.ratingBar);

        btnFeedback.setTypeface(Font_Regular,Typeface.BOLD);
        btnRating.setTypeface(Font_Regular,Typeface.BOLD);
        rateText.setTypeface(Font_Regular);

        TextView rate_text = (TextView) findViewById(R.id.rate_text);
        rate_text.setTypeface(Font_Regular);

        TextView rate_text1 = (TextView) findViewById(R.id.rate_text1);
        rate_text1.setTypeface(Font_Regular);

        TextView rate_text2 = (TextView) findViewById(R.id.rate_text2);
        rate_text2.setTypeface(Font_Regular);

        TextView rate_title = (TextView) findViewById(R.id.rate_title);
        rate_title.setTypeface(Font_Regular);

        TextView rate_description = (TextView) findViewById(R.id.rate_description);
        rate_description.setTypeface(Font_Regular);

        // This local shadows the btnSubmit field and finds the same view id; the click listener
        // further down is attached through this local.
        TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(Font_Regular,Typeface.BOLD);

        TextView rating_star_text = (TextView) findViewById(R.id.rating_star_text);
        rating_star_text.setTypeface(Font_Regular);

        TextView feedback_head = (TextView) findViewById(R.id.feedback_head1_id);
        feedback_head.setTypeface(Font_Bold);

        // Matches the default starRating of 3.
        rateText.setText("It's Good");
        // The soft keyboard stays hidden on entry even though the form has text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                starRating = rating;

                // Only an exact 1 gives "Poor"; a value such as 0.5 or 1.5 passes the first test
                // and lands on "Need Improvements", 2.5 gives "It's Good" and 4.5 gives
                // "Excellent!".
                if (rating == 1) {
                    rateText.setText("Poor");
                } else if (rating <= 2) {
                    rateText.setText("Need Improvements");
                } else if (rating <= 3) {
                    rateText.setText("It's Good");
                } else if (rating <= 4) {
                    rateText.setText("Its Very Good");
                } else
                    rateText.setText("Excellent!");
            }
        });




        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                String desc = descText.getText().toString();
                // The bar can reach 0 when the user clears it, which blocks submission here.
                if (starRating == 0) {

                    Toast.makeText(LabFeedback_Activity.this, "Please provide a minimum of 1 star", Toast.LENGTH_SHORT).show();

                } else if (starRating <= 3) {
                    // Ratings of three stars or fewer need a title and a description
                    if (title.length() == 0) {
                        Toast.makeText(LabFeedback_Activity.this, "Please enter title", Toast.LENGTH_SHORT).show();
                    } else if (desc.length() == 0) {
                        Toast.makeText(LabFeedback_Activity.this, "Please enter a description", Toast.LENGTH_SHORT).show();
                    } else {

                        if (Utils.isNetworkAvailable(LabFeedback_Activity.this)) {

                            sendFeedback(title, desc);

                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    // Ratings above 3 are sent even when the title or description is empty.
                    if (Utils.isNetworkAvailable(LabFeedback_Activity.this)) {

                        sendFeedback(title, desc);

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // Offline, no request is made and only the offline view is shown; the list loads later
        // only through setFeedback.
        if(Utils.isNetworkAvailable(LabFeedback_Activity.this)) {
            items = 0;
            mylabfeedbackList = new ArrayList<LabFeedBackRequest>();
            flag = 1;
            setFeedback();

        }else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }


    }

    /**
     * Runs apiCallback through the handler instead of calling add directly, so the request starts
     * after Paginate's current callback returns; setupPagination can cancel a queued run.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0L);

    }

    @Override

    public boolean isLoading() {
        return loading;
    }

    /**
     * Example: with a server count of 25, calls send start 0, 10 and 20 and leave items at 10, 20
     * and 30; only after the third call is 30 >= 25 true, so paging stops.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }

    /**
     * Called once per fresh load, after the first row builds the adapter. It unbinds any earlier
     * paginator and drops a queued apiCallback so two paginators never drive the same list, then
     * resets loading.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading = false;
        // Config.threshold sets how close to the end of the list the scroll must come before
        // onLoadMore fires.
        paginate = Paginate.with(ll, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }
    /**
     * Null until the first page of a load binds it in setupPagination.
     */
    private Paginate paginate;

    /**
     * Posts {"rate":{"start":startt,"limit":limitt}} to the feedback list URL. It appends parsed
     * rows to mylabfeedbackList, sets totalItems from the reply and switches the loading, no data
     * and list views.
     */
    private void MyLabFeedBackList(Integer startt, Integer limitt) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", startt);
            deviceJObject.put("limit", limitt);
            returnedJObject.put("rate", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The offset is advanced before the response arrives. The start value sent above was read
        // before this line, so the first call sends start 0 and leaves items at one page; with a
        // page size of 10, the calls send 0, 10, 20. hasLoadedAllItems compares this advanced
        // count with the server's count. A network error gives the offset back so the page is
        // requested again.
        final int pageStart = items;
        items += Config.itemsPerPage;
        // Config.ACCESS_TOKEN is a shared static field, so the token read here is what getHeaders
        // sends for this request and for any other request built afterwards.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Only a fresh load shows the full loading view; later pages rely on the Paginate loading
        // row.
        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_LAB_FEEDBACKLIST, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d("", "feedback Response: " + response.toString());
                // Cleared before parsing, so a reply that fails to parse still lets Paginate ask
                // again.
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {
                            JSONObject data = jObj.getJSONObject("data");
                            // count arrives as a string and is parsed to an int; a non-numeric
                            // value throws and lands in the catch below before any row is added.
                            totalItems = Integer.parseInt(data.getString("count"));
                            Log.e("totalItems","totalItems"+totalItems);
                            JSONArray maiArray = data.getJSONArray("data");

                            // An empty array adds no rows and, on a fresh load, leaves no adapter
                            // or paginator, so only the no data view appears.
                            if (maiArray != null && maiArray.length() > 0) {
                                for (int i = 0; i < maiArray.length(); i++) {
                                    JSONObject Obj = maiArray.getJSONObject(i);
                                    LabFeedBackRequest myfeedbacklist = new LabFeedBackRequest();

                                    myfeedbacklist.setTitle(Obj.getString("title"));
                                    myfeedbacklist.setFeedBack(Obj.getString("feedback"));
                                    myfeedbacklist.setLocation(Obj.getString("city"));
                                    myfeedbacklist.setRating(Obj.getString("rating"));
                                    myfeedbacklist.setVisitOn(Obj.getString("visit_on"));
                                    mylabfeedbackList.add(myfeedbacklist);
                                    // Runs only on the first row of a fresh load: the adapter
                                    // wraps the same list object that later rows are added to, so
                                    // notifyDataSetChanged is enough to show them.
                                    if (flag == 1) {
                                        feedbackAdapter = new FeedbackAdapter(LabFeedback_Activity.this, mylabfeedbackList);

                                        ll.setAdapter(feedbackAdapter);
                                        setupPagination();
                                        flag = 0;
                                    }
                                    // Called once per row; each call redraws the list with the
                                    // rows added so far.
                                    feedbackAdapter.notifyDataSetChanged();
                                    loading = false;

                                }

                            }

                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // The loading view is shown and the same request object, with its tag, is
                        // handed to AccessToken.GetAccessToken.
                        if (error_message.equals("invalid_grant")) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(LabFeedback_Activity.this, jsonObjReq_Reports, null, null, "req_lab_feedbacklist");

                        } else {
                            Toast.makeText(LabFeedback_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LabFeedback_Activity.this, "Server Error!! Please Try Again Later",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A missing key in any row throws here mid-loop; rows already added stay in
                    // the list and later rows of that page are dropped.
                    e.printStackTrace();
                }
                // Shown whenever the whole list is still empty after a reply, including replies
                // with a non-success status or an error message.
                if (mylabfeedbackList.size() <= 0) {
                    nodata_Rl.setVisibility(View.VISIBLE);
                }
                loading_Rl.setVisibility(View.GONE);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("", "Pending Error: " + error.getMessage());
                // An auth failure hands the request to AccessToken.GetAccessToken and leaves
                // loading as it was.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabFeedback_Activity.this, jsonObjReq_Reports, null, null, "req_lab_feedbacklist");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    // The offset is given back only if no other call has moved it. Example: page
                    // start 10 with items now 20 resets to 10; if setFeedback has meanwhile reset
                    // items to 0 and sent page 0, items is 10, the test fails and it is left
                    // alone.
                    if (items == pageStart + Config.itemsPerPage) {
                        items = pageStart;
                    }
                    loading = false;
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
        // List requests use the "req_lab_feedbacklist" tag, which onDestroy does not cancel.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_lab_feedbacklist");
    }



    /**
     * Fetches the page at the current offset; this is what apiCallback runs when Paginate asks for
     * more.
     */
    public void add(){
        MyLabFeedBackList(items,Config.itemsPerPage);
    }

    /**
     * Posts {"feedback":{"feedback":desc,"title":title,"rating":starRating}} with the current star
     * value as a float, for example 4.0. Success opens the lab home screen and finishes this
     * activity; other replies show a toast or pass the request to AccessToken.GetAccessToken.
     */
    public void sendFeedback(String title, String desc){

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("feedback", desc);
            deviceJObject.put("title", title);
            deviceJObject.put("rating", starRating);

            returnedJObject.put("feedback", deviceJObject);

            Log.e("object", "" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Config.ACCESS_TOKEN=prefM_token.getTOKEN();
        // The transparent overlay covers the form while the request is in flight and is hidden in
        // both callbacks.
        loading_Trans_id.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                AppAPIUrl.URL_FEEDBACK,
                returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e("","Send Feedback Response (onResponse): "+response.toString());
                        loading_Trans_id.setVisibility(View.GONE);

                        try{
                            JSONObject jObj = new JSONObject(response.toString());
                            String status_Msg=jObj.getString("status");

                            // Compared case-sensitively against "Success"; any other status value
                            // gives the error toast.
                            if(status_Msg.equals("Success")){
                                Toast.makeText(getApplicationContext(), "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LabFeedback_Activity.this, LabHome_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }else {
                                Toast.makeText(getApplicationContext(),
                                        "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Parses the reply a second time for an "error" key; when the key is
                        // absent, getString throws and the catch swallows it, so this block only
                        // acts when the reply carries an error.
                        try{
                            JSONObject jObj = new JSONObject(response.toString());
                            String error_Msg=jObj.getString("error");
                            if(error_Msg.equals("invalid_grant")){

                                AccessToken.GetAccessToken(LabFeedback_Activity.this,jsonObjReq, null, null , "send_Lab_feedback");

                            } else  {
                                Toast.makeText(LabFeedback_Activity.this, "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("", "Send Feedback Error (onError): "+error.getMessage());
                        loading_Trans_id.setVisibility(View.GONE);

                        if (error instanceof AuthFailureError) {
                            // Auth failures hand the same request object and tag to
                            // AccessToken.GetAccessToken; other failures only show a toast.
                            AccessToken.GetAccessToken(LabFeedback_Activity.this, jsonObjReq, null, null , "send_Lab_feedback");
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }


        };
        // The first argument is the initial timeout in milliseconds, Volley's default. Retry count
        // and backoff stay at Volley's defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tagged "send_Lab_feedback" so onDestroy can cancel it if the activity closes before the
        // reply.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "send_Lab_feedback");
    }


    /**
     * Takes a View so it fits the click handler signature; it reloads the list from the first
     * page.
     */
    public void onFeedbackClick(View v) {
        setFeedback();
    }

    /**
     * Switches to the list tab and restarts paging: offset 0, a new empty list and flag 1, so the
     * next first row builds a new adapter and rebinds Paginate. Old rows are not kept, and the
     * full loading view is shown again.
     */
    public void setFeedback(){
        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        btnFeedback.setTextColor(getResources().getColor(R.color.black));
        btnFeedback.setBackgroundResource(R.drawable.tab_button_clicked);
        btnRating.setBackgroundResource(R.drawable.tab_button);
        btnRating.setTextColor(getResources().getColor(R.color.gray800));
        items=0;
        mylabfeedbackList = new ArrayList<LabFeedBackRequest>();
        flag=1;
        MyLabFeedBackList(items,Config.itemsPerPage);
    }

    /**
     * Switches to the rating form tab; it sends no request, and the list and its paging state are
     * left as they are.
     */
    public void onRatingClick(View v) {
        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        btnRating.setBackgroundResource(R.drawable.tab_button_clicked);
        btnRating.setTextColor(getResources().getColor(R.color.black));
        btnFeedback.setBackgroundResource(R.drawable.tab_button);
        btnFeedback.setTextColor(getResources().getColor(R.color.gray800));
        ll.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the home button, which opens the lab home screen and finishes
        // this one.
        home_rl.performClick();
    }

    @Override
    protected void onDestroy() {
        // Cancels only a pending feedback submission; a list request still in flight can reach its
        // callbacks after the activity is gone.
        AppController.getInstance().cancelPendingRequests("send_Lab_feedback");
        super.onDestroy();
    }

    /**
     * Builds the loading row from custom_loading_list_item and stores a VH in the view tag so
     * bindView can find the text view without another lookup.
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
            // Uses feedbackAdapter's count, so it needs the adapter that the first page creates;
            // the row is bound only after setupPagination, which runs after that adapter exists.
            vh.tvLoading.setText(
                    String.format("Total items loaded: %d.\nLoading more...", feedbackAdapter.getCount()));
        }

    }

    /**
     * Holds the loading row's text view, found once in the constructor and then read through the
     * view tag.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }

    }





}
