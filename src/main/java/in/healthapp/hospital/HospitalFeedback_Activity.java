/*
 * Lets a hospital user read feedback left for its doctors, page by page and filtered by doctor,
 * and send its own star rating with a title and description. onCreate wires the views and the
 * bottom tab bar, then clicks the feedback tab. That tab resets the paging state and queues both
 * the doctor list (show_Doctor) and the first page (setFeedback). Each page response appends rows
 * to six static lists kept in step. The first non-empty page binds a new adapter and a Paginate
 * binding, which calls onLoadMore, apiCallback and setFeedback again as the user scrolls, until
 * items reaches the server's count. Choosing a doctor cancels the page in flight and reloads from
 * offset 0, and rateApp posts the form and returns home on success. The fields items, flag,
 * loading and jsonObjReq are shared by these callbacks, which Volley and the handler run on the
 * main thread.
 */
package in.healthapp.hospital;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the library can check isLoading and hasLoadedAllItems before it
 * calls onLoadMore as the list nears its end.
 */
public class HospitalFeedback_Activity extends AppCompatActivity implements Paginate.Callbacks {
	String TAG= this.getClass().getSimpleName();
	TextView titleText, descText, rateText;
	RatingBar ratingBar;
	/**
	 * Starts at 3 to match the "It's Good" label set in onCreate. The rating listener overwrites
	 * it with whatever the bar reports, and rateApp sends it as the rating.
	 */
	float starRating = 3;
    ListView ll;
	/**
	 * onFeedbackClick sets this true and then false around two calls that only queue requests, so
	 * it is already false again when either response runs.
	 */
	boolean firstime = true;
	RelativeLayout offline_rl, loading_Rl;
	Button btnSubmit, btnFeedback, btnRating;
	LinearLayout linearLayout, linearLayout2;
	/**
	 * The six row lists are filled in step, one entry each per feedback row, so index i across
	 * them describes one row. They are public static and are replaced with new objects on each
	 * reload, so a reference taken earlier keeps pointing at the old rows.
	 */
	public static ArrayList<String> arrayDate = new ArrayList<>();
	public static ArrayList<String> arrayLoc = new ArrayList<>();
	public static ArrayList<String> arrayNote = new ArrayList<>();
    public static ArrayList<String> arrayTitle = new ArrayList<>();
	public static ArrayList<Float> arrayRating = new ArrayList<>();
	public static ArrayList<String> arrayDocName = new ArrayList<>();
    RelativeLayout myHome, edit_rl_id, mydoctor_rl_id, appo_rl_id, settings_rl_id;
	/**
	 * Holds the most recent feedback page or submit request. The token refresh paths hand this
	 * field to AccessToken, so it must still point at the request that failed.
	 */
	JsonObjectRequest jsonObjReq;
	Typeface Font_Regular, Font_Bold;
	FeedbackAdapter feedbackAdapter;
    private Handler handler;
    private Paginate paginate;
    /**
     * Offset the next feedback page will start from. setFeedback moves it forward by one page, and
     * the network error handler may move it back.
     */
    private int items;
    /**
     * Row count the server reported in the last successful page. hasLoadedAllItems compares it
     * against items to decide when paging stops.
     */
    public int totalItems;
    /**
     * 1 means the next successful page must build a new adapter and bind pagination again. Each
     * reload sets it to 1, and the first non-empty page clears it.
     */
    int flag=0;
    /**
     * Reported to Paginate through isLoading. It stays true from onLoadMore until that page's
     * response or network error, which keeps the library from asking for the same page twice.
     */
    private boolean loading = false;
    /**
     * With a loading row and no custom creator, setupPagination passes null to the library, so
     * CustomLoadingListItemCreator is only used if customLoadingListItem is turned on.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    private SearchableSpinner spinnerdoctor;
    /**
     * Parallel to DoctorId_List: spinner position i shows DoctorName_List at i and selects the id
     * at the same index.
     */
    private ArrayList<String> DoctorName_List;
    private ArrayList<String> DoctorId_List;
    /**
     * Doctor filter sent with each feedback page. The empty string is what both the placeholder
     * entry and onNothingSelected set.
     */
    private String Doctorid = "";
    private PrefManager_Token prefM_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hosp_feedback_activity);

        // Both fonts are loaded from asset paths stored as string resources. A path that does not
        // resolve makes createFromAsset throw during onCreate.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(this);

        // Created on the main thread, so apiCallback posted to it runs on the UI thread, where the
        // list and the views may be touched.
        handler = new Handler();

        ll = findViewById(R.id.ll_feedback);
		btnFeedback = findViewById(R.id.btnFeedback);
        btnRating = findViewById(R.id.btnRateApp);
		btnSubmit =  findViewById(R.id.btnSubmit);
		linearLayout = findViewById(R.id.feedback_ll_id);
		linearLayout2 = findViewById(R.id.rate_ll_id);
		rateText =  findViewById(R.id.rating_star_text);
		titleText = findViewById(R.id.rate_title);
		descText = findViewById(R.id.rate_description);
        ratingBar = findViewById(R.id.ratingBar);
        loading_Rl = findViewById(R.id.loading_rl_id);
        offline_rl =  findViewById(R.id.offline_rl_id);

        spinnerdoctor = findViewById(R.id.spinnerdoctor);

        btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);
        btnFeedback.setTypeface(Font_Regular, Typeface.BOLD);
        btnRating.setTypeface(Font_Regular, Typeface.BOLD);
        rateText.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text1)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text2)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_title)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_description)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.btnSubmit)).setTypeface(Font_Regular,Typeface.BOLD);
        ((TextView) findViewById(R.id.rating_star_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.feedback_head1_id)).setTypeface(Font_Bold);

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        myHome =  findViewById(R.id.home_rl_id);
        edit_rl_id =  findViewById(R.id.edit_rl_id);
        mydoctor_rl_id =  findViewById(R.id.mydoctor_rl_id);
        appo_rl_id =  findViewById(R.id.appo_rl_id);
        settings_rl_id =  findViewById(R.id.settings_rl_id);

        rateText.setText("It's Good");

        DoctorName_List = new ArrayList<>();
        DoctorId_List = new ArrayList<>();

        spinnerdoctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i maps straight into DoctorId_List. Index 0 is the placeholder with
                    // an empty id, so choosing it sends an empty doctor value with the page
                    // request.
                    Doctorid = DoctorId_List.get(i);
                    Log.e("Doctorid","Doctorid---"+Doctorid);
                    // When offline, only the offline panel is shown, and the lists, offset and
                    // filter from the previous load are left as they were.
                    if(Utils.isNetworkAvailable(HospitalFeedback_Activity.this)){
                        offline_rl.setVisibility(View.GONE);
                        // A new doctor restarts paging from offset 0 with new lists. flag = 1
                        // makes the next response bind a new adapter instead of appending. A page
                        // still in flight (e.g. the tab's first load) is cancelled, or its rows
                        // would land in the new lists too.
                        AppController.getInstance().cancelPendingRequests("req_hosp_feed_list");
                        items=0;
                        flag=1;
                        arrayDate = new ArrayList<>();
                        arrayLoc = new ArrayList<>();
                        arrayNote = new ArrayList<>();
                        arrayRating = new ArrayList<>();
                        arrayTitle = new ArrayList<>();
                        arrayDocName = new ArrayList<>();
                        setFeedback();
                    }else{
                        offline_rl.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only the filter is cleared here; no reload starts until something calls
                // setFeedback again.
                Doctorid = "";
            }
        });
        spinnerdoctor.setTitle("Select Doctor");

        ((ImageView) findViewById(R.id.feed_iv_id)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.app_txt)).setTextColor(getResources().getColor(R.color.icon_color));

        RelativeLayout back_Rl = findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);

        // The back arrow goes through onBackPressed, so it also clears the row lists and returns
        // home.
        back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        myHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts home and finishes this screen with no transition animation. The other
				// tabs below follow the same pattern.
				Intent in1 = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit-profile and doctor tabs check the network before leaving; the settings
                // tab does not.
                if (Utils.isNetworkAvailable(HospitalFeedback_Activity.this)) {
                    Intent in1 = new Intent(HospitalFeedback_Activity.this, HospitalEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(HospitalFeedback_Activity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                    startActivity(in1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Empty handler: tapping this tab does nothing, so the user stays on this screen.
        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HospitalSetting_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

		// Keeps the keyboard closed on entry, even though the rating form holds text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// No listener is set on btnFeedback in this class, so this click runs only what the layout
		// binds to the button. onFeedbackClick(View) has the signature that a layout onClick
		// attribute calls.
		btnFeedback.performClick();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                starRating = rating;
                // Labels by range: exactly 1 is Poor, anything else up to 2 (0 and 1.5 included)
                // is Need improvements, up to 3 is good, up to 4 is very good, and above 4 is
                // Excellent. For example, 3.5 shows "Its very good".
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
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(HospitalFeedback_Activity.this)) {
                    String title, desc;
                    title = titleText.getText().toString();
                    desc = descText.getText().toString();
                    // Exactly 1, 2 or 3 stars require a title and a description. Ratings of 4 or
                    // 5, and half values such as 2.5, reach rateApp with whatever the fields hold,
                    // empty included. Zero is blocked.
                    if (starRating == 0) {
                        Toast.makeText(HospitalFeedback_Activity.this, "Please provide a minimum of 1 star", Toast.LENGTH_SHORT).show();
                    } else if (starRating == 1 || starRating == 2 || starRating == 3) {
                        if (title.length() == 0) {
                            Toast.makeText(HospitalFeedback_Activity.this, "Please enter title", Toast.LENGTH_SHORT).show();
                        } else if (desc.length() == 0) {
                            Toast.makeText(HospitalFeedback_Activity.this, "Please enter a description", Toast.LENGTH_SHORT).show();
                        } else {
                            rateApp(title, desc);
                        }
                    } else {
                        rateApp(title, desc);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	/**
	 * Resets all paging state before reloading: offset 0, flag 1 for a fresh adapter, new row
	 * lists, and new doctor lists so show_Doctor's appends do not stack on an earlier fill.
	 * Returning to this tab therefore always reloads from the first page.
	 */
	public void onFeedbackClick(View view) {
		linearLayout.setVisibility(View.VISIBLE);
		linearLayout2.setVisibility(View.GONE);
		btnFeedback.setBackgroundResource(R.drawable.tab_button_clicked);
		btnFeedback.setTextColor(getResources().getColor(R.color.green900));
		btnRating.setBackgroundResource(R.drawable.tab_button);
		btnRating.setTextColor(getResources().getColor(R.color.gray800));
        if(Utils.isNetworkAvailable(HospitalFeedback_Activity.this)){
            offline_rl.setVisibility(View.GONE);
            items=0;
            flag=1;
            arrayDate = new ArrayList<>();
            arrayLoc = new ArrayList<>();
            arrayNote = new ArrayList<>();
            arrayRating = new ArrayList<>();
            arrayTitle = new ArrayList<>();
            arrayDocName = new ArrayList<>();
            DoctorName_List = new ArrayList<>();
            DoctorId_List = new ArrayList<>();

            firstime = true;
            // The doctor list and the first page are requested together, and their responses may
            // arrive in either order.
            show_Doctor();
            setFeedback();
            firstime = false;
        }else{
            offline_rl.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Builds and queues one page request with body {"hcp": {start, limit, doctor}}. A first load
     * with the placeholder filter sends start 0, the configured page size and an empty doctor.
     */
    public void setFeedback() {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("doctor", Doctorid);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The offset moves forward as soon as the request is built, not when it succeeds. If
        // Config.itemsPerPage were 10, the first call sends start 0 and leaves items at 10, the
        // next sends start 10, and hasLoadedAllItems() reports true once items reaches the
        // server's count. A network error gives the offset back so the page is requested again.
        final int pageStart = items;
        items = items + Config.itemsPerPage;

        // The token is copied into the shared Config field just before queuing. getHeaders reads
        // that field when Volley sends the request, not when the request is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Only a fresh load shows the full-screen loading panel; later pages rely on Paginate's
        // loading row.
        if(flag == 1){
            loading_Rl.setVisibility(View.VISIBLE);
        }

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_DOCTOR_FEEDBACK,
                returnedJObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Doc Feedback response (onResponse): " + response.toString());
                // Both the panel and the loading flag are reset before parsing, so they clear even
                // when the body carries an error.
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                try {
                    JSONObject jsonObjectMain = new JSONObject(response.toString());
                    String status = jsonObjectMain.getString("status");
                    if (status.equals("success")) {
                        JSONObject jsonObjectData = response.getJSONObject("data");
                        // count is the server's total for this filter, not the number of rows in
                        // this page. For example, a count of 25 with pages of 10 stops paging
                        // after the third request, when items reaches 30.
                        totalItems = Integer.parseInt(jsonObjectData.getString("count"));
                        // A zero count swaps in a one-row message adapter. flag stays 1, so a
                        // later non-empty load still builds a real adapter.
                        if (totalItems == 0) {
                            NoDataAdapter cda = new NoDataAdapter(HospitalFeedback_Activity.this, "You've no feedbacks");
                            ll.setAdapter(cda);
                        }else {
                            JSONArray jsonData = jsonObjectData.getJSONArray("data");
                            for (int i = 0; i < jsonData.length(); i++) {
                                String doctorname = "";
                                String Date = ((JSONObject) jsonData.get(i)).getString("consult_date");
                                String Location = ((JSONObject) jsonData.get(i)).getString("location");
                                String Note = ((JSONObject) jsonData.get(i)).getString("feedback");
                                String Rating = ((JSONObject) jsonData.get(i)).getString("rating");
                                String title = ((JSONObject) jsonData.get(i)).getString("title");

                                // doctorname is optional and falls back to an empty string, which
                                // keeps the six lists the same length. The other five fields are
                                // required: a row missing one throws, the rows already added from
                                // this page stay, and the adapter update below is skipped.
                                if (((JSONObject) jsonData.get(i)).has("doctorname")) {
                                    doctorname = ((JSONObject) jsonData.get(i)).getString("doctorname");
                                }

                                arrayDate.add(Date);
                                arrayLoc.add(Location);
                                arrayNote.add(Note);
                                // Rating arrives as a string and is parsed to a float here; a
                                // non-numeric value throws and ends the page the same way.
                                arrayRating.add(Float.parseFloat(Rating));
                                arrayTitle.add(title);
                                arrayDocName.add(doctorname);
                            }

                            // On the first non-empty page of a load, a new adapter is bound and
                            // pagination is bound to it again. flag is then cleared, so later
                            // pages only notify the existing adapter.
                            if (flag == 1) {
                                feedbackAdapter = new FeedbackAdapter(HospitalFeedback_Activity.this);
                                ll.setAdapter(feedbackAdapter);
                                setupPagination();
                                flag=0;
                            }
                            feedbackAdapter.notifyDataSetChanged();
                            loading = false;
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A second parse looks for an error field, whatever the status was. invalid_grant
                // re-sends the same request object through AccessToken under this page's tag, and
                // any other value shows a toast. A body with no error field makes getString throw,
                // and the catch ends the handler quietly.
                try {
                    JSONObject jsonObjectMain = new JSONObject(response.toString());
                    String error = jsonObjectMain.getString("error");
                    if(error.equals("invalid_grant")){
                        AccessToken.GetAccessToken(HospitalFeedback_Activity.this, jsonObjReq, null, null, "req_hosp_feed_list");
                    }else {
                        Toast.makeText(HospitalFeedback_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Doc Feedback Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // On an auth failure the offset stays advanced, because the refreshed request is
                // the same object with the same start value.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalFeedback_Activity.this, jsonObjReq, null, null, "req_hosp_feed_list");
                } else {
                    // Rolls back only if nothing has moved items since this request was built.
                    // With pages of 10, a request for start 20 left items at 30; if it fails while
                    // items is still 30, items goes back to 20. If a doctor change reset items to
                    // 0 in between, the reset is kept.
                    if (items == pageStart + Config.itemsPerPage) {
                        items = pageStart;
                    }
                    loading = false;
                }
            }
        }) {
            // Headers are built each time Volley sends the request, so the Authorization value
            // uses Config.ACCESS_TOKEN as it stands at that moment.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "" + "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Arguments follow Volley's DefaultRetryPolicy order: initial timeout 0, one retry,
        // backoff multiplier 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // This tag is what the spinner listener cancels, so a page still in flight is dropped
        // before a new filter load starts.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_feed_list");
    }

	/**
	 * Shows the rating form and hides the list without sending any request. The list's paging
	 * state stays as it was, and the offline panel is hidden.
	 */
	public void onRatingClick(View view) {
	    offline_rl.setVisibility(View.GONE);
		btnRating.setBackgroundResource(R.drawable.tab_button_clicked);
		btnRating.setTextColor(getResources().getColor(R.color.green900));
		btnFeedback.setBackgroundResource(R.drawable.tab_button);
		btnFeedback.setTextColor(getResources().getColor(R.color.gray800));
		linearLayout.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
	}

    /**
     * Sets loading before posting, so Paginate sees isLoading as true at once and does not call
     * again while the page is queued. The zero delay runs apiCallback on the next turn of the main
     * looper.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0*1000);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Before any page arrives both values are 0, so this reads true. Pagination is only bound
        // after a successful first page, by which time totalItems holds the server count.
        return items >= totalItems;
    }

    /**
     * Unbinding the previous Paginate and dropping any queued apiCallback stop an old binding from
     * loading a page into the new lists. loading is reset so the new binding may trigger at once.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading = false;

        // Config.threshold sets how close to the end of the list the library calls onLoadMore.
        paginate = Paginate.with(ll, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add();
            // loading stays set until the response or a network error arrives.
        }
    };

    public void add() {
        setFeedback();
    }

    /**
     * Only used when customLoadingListItem is true. It shows how many rows are loaded above a
     * loading message.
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
            // newView stores the holder in the view's tag, so bindView reuses the lookup instead
            // of searching the view again. The count comes from feedbackAdapter, which exists once
            // the first page is bound.
            VH vh = (VH) view.getTag();
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", feedbackAdapter.getCount()));
        }
    }

    /**
     * Static, so it holds no reference to the activity; it caches the single TextView of the
     * loading row.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
	}

    /**
     * Posts {"feedback": {feedback, title, rating}}, with the rating sent as the float from the
     * bar, for example 4.5. On success it opens home and finishes this screen.
     */
    public void rateApp(String title, String desc) {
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

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_FEEDBACK,
                returnedJObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Send Feedback Response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jsonObjectMain = new JSONObject(response.toString());
                    String status = jsonObjectMain.getString("status");
                    // The check matches "Success" exactly and is case-sensitive; any other status
                    // shows the error toast.
                    if (status.equals("Success")) {
                        Toast.makeText(getApplicationContext(), "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HospitalFeedback_Activity.this, HealthCareHome_Activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Handles the error field the same way as the feedback list, but under the
                // send_feedback tag. When the status was Success, finish has already been called
                // before this block runs.
                try {
                    JSONObject jsonObjectMain = new JSONObject(response.toString());
                    String error = jsonObjectMain.getString("error");
                    if(error.equals("invalid_grant")){
                        AccessToken.GetAccessToken(HospitalFeedback_Activity.this, jsonObjReq, null, null, "send_feedback");
                    }else {
                        Toast.makeText(HospitalFeedback_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Send Feedback Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalFeedback_Activity.this, jsonObjReq, null, null, "send_feedback");
                } else {
                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "" + "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Default timeout with one retry, so a POST that times out may be sent a second time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "send_feedback");
    }

    /**
     * Fetches the hospital's doctors with a GET and appends them to the doctor lists, so callers
     * must replace those lists first, as onFeedbackClick does.
     */
    private void show_Doctor() {
        String tag_string_req = "req_show_doctor_list";
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // This local request shadows the field, so jsonObjReq keeps pointing at the last feedback
        // or submit request. This path has no token refresh on failure.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_HOSP_DOCTOR_LIST,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Doctor Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray mainProviderData = jsonRootObject.getJSONArray("data");
                    // A placeholder with an empty id goes first only when doctors exist, which
                    // keeps ids and names aligned from index 0. For example, two doctors give
                    // three entries: the placeholder plus both.
                    if(mainProviderData.length()!=0){
                        DoctorId_List.add("");
                        DoctorName_List.add(getResources().getString(R.string.doctor));
                    }

                    for (int i = 0; i < mainProviderData.length(); i++) {
                        JSONObject json = mainProviderData.getJSONObject(i);
                        // The id is read as an int and stored as text, because Doctorid is sent as
                        // a string in the page body.
                        DoctorId_List.add(String.valueOf(json.getInt("id")));
                        DoctorName_List.add(json.getString("first_name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empty lists, from no doctors or from a parse failure before anything was added,
                // clear the spinner's adapter and show a hint instead.
                if (DoctorName_List.size() != 0) {
                    spinnerdoctor.setAdapter(new ArrayAdapter<String>
                            (HospitalFeedback_Activity.this,android.R.layout.simple_spinner_dropdown_item, DoctorName_List));
                } else {
                    spinnerdoctor.setAdapter(null);
                    spinnerdoctor.setHint(getResources().getString(R.string.spinner_doctor));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Doctor Error: " + error.getMessage());
                // Errors only hide the panel; the spinner keeps whatever adapter it had.
                loading_Rl.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "" + "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Back never returns to the previous screen. It clears the shared row lists in place and
     * reuses the home tab's click, which starts home and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        arrayDate.clear();
        arrayLoc.clear();
        arrayRating.clear();
        arrayNote.clear();
        arrayTitle.clear();
        arrayDocName.clear();
        myHome.performClick();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps a pending submit from delivering its callbacks, which start
        // activities and show toasts, after this screen is gone. Requests under the list tags are
        // not cancelled here.
        AppController.getInstance().cancelPendingRequests("send_feedback");
        super.onDestroy();
    }
}
