/*
 * Shows the user's uploaded lab reports as a searchable list that fetches more pages from the
 * server as the user scrolls. A fresh load resets the offset, swaps in a new list and sets flag,
 * then MyReportListview posts a Volley request; it runs on start, on search, or when the search
 * box is emptied. The first reply of a fresh load builds the adapter and binds Paginate, whose
 * onLoadMore posts apiCallback to request each next page with the stored searchKey. The request,
 * its listeners and the Paginate callbacks share the fields items, totalItems, loading, flag and
 * myreportList. Bottom bar layouts open other lab screens and finish this one.
 */
package in.healthapp.lab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.ListMyLabReportAdapter;
import in.healthapp.lab.lab_data.LabReportList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the Paginate instance bound to listView in setupPagination can
 * ask whether to load and trigger the next page.
 */
public class ListMyLabReportActivity extends Activity implements Paginate.Callbacks
{
    RelativeLayout home_rl;
	/**
	 * Static, so it outlives the activity instance; each fresh load replaces it with a new list,
	 * and the response listener compares against it to discard replies to an earlier load.
	 */
	private static ArrayList<LabReportList> myreportList = new ArrayList<LabReportList>();
	private ListView listView;
	private ListMyLabReportAdapter adapter;
	/**
	 * Public and static so code outside this activity can reach the overlay; onDestroy nulls it
	 * only when it still belongs to this instance.
	 */
	public static RelativeLayout loading_Trans_vreport_id;
	private RelativeLayout loading_Rl,nodata_rl_id,offline_rl_id;
	/**
	 * Offset of the next page to request. It moves forward by one page when a request is sent, not
	 * when its reply arrives, so it counts rows asked for rather than rows received.
	 */
	private int items;
	/**
	 * Total row count the server reports in data.count; hasLoadedAllItems compares it with items
	 * to decide whether more pages exist.
	 */
	private int totalItems;
	private Handler handler;

	/**
	 * True from onLoadMore until a reply or error clears it; Paginate reads it through isLoading
	 * so it does not ask for another page meanwhile.
	 */
	private boolean loading = false;
	private Paginate paginate;
	/**
	 * Passed to Paginate in setupPagination: a loading row is appended, and since
	 * customLoadingListItem is false the creator passed is null, so CustomLoadingListItemCreator
	 * is not used.
	 */
	protected boolean addLoadingRow = true;
	protected boolean customLoadingListItem = false;
	Typeface Font_Regular,Font_Bold;
	/**
	 * 1 marks a fresh load whose first reply has not yet arrived; that reply creates the adapter
	 * and binds Paginate, then sets it back to 0 so later pages only append.
	 */
	int flag=0;
	/**
	 * Search text of the latest fresh load, saved in MyReportListview when flag is 1 and reused
	 * for every later page.
	 */
	String searchKey = "";
	String TAG=getClass().getSimpleName();
	EditText search_Et;
	Button btnSearch;
	/**
	 * Kept in a field so the token refresh path can hand this request to
	 * AccessToken.GetAccessToken for a retry; each new request overwrites it.
	 */
	JsonObjectRequest jsonObjReq;
    private TextView uploadedlisthead;

    private PrefManager_Token prefM_token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lab_listmyreport);
		prefM_token= new PrefManager_Token((getApplicationContext()));
		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
	    Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
		handler = new Handler();
        uploadedlisthead=((TextView)findViewById(R.id.uploadedlisthead));
		listView = (ListView) findViewById(R.id.list);
		search_Et=(EditText) findViewById(R.id.search_et_id);
		btnSearch=(Button) findViewById(R.id.vr_btnSearch_id);
		loading_Rl=(RelativeLayout)findViewById(R.id.loading_rl_id);
		loading_Trans_vreport_id=(RelativeLayout)findViewById(R.id.loading_Trans_id);
		nodata_rl_id=(RelativeLayout)findViewById(R.id.nodata_rl_id);
		offline_rl_id=(RelativeLayout)findViewById(R.id.offline_rl_id);
        uploadedlisthead.setTypeface(Font_Bold);

        RelativeLayout back_Rl=(RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// Without a connection no request is made and only the offline panel is shown; nothing in
		// this method retries later.
		if (Utils.isNetworkAvailable(this)) {
			// The text is lower-cased in the default locale and trimmed, the same way every search
			// path below prepares it.
			String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
			items = 0;
			myreportList = new ArrayList<LabReportList>();

			flag = 1;
			MyReportListview(items, Config.itemsPerPage, search_text);
		} else {
			offline_rl_id.setVisibility(View.VISIBLE);
			loading_Rl.setVisibility(View.GONE);
			nodata_rl_id.setVisibility(View.GONE);
		}

        ImageView reports_iv=(ImageView) findViewById(R.id.view_iv_id);
        reports_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView reports_tv=(TextView) findViewById(R.id.search_txt);
        reports_tv.setTextColor(getResources().getColor(R.color.icon_color));
        
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        
        home_rl=(RelativeLayout)findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent in1 = new Intent(ListMyLabReportActivity.this, LabHome_Activity.class);
                startActivity(in1);
                finish();
                // Passing 0 for both animations switches screens without a transition; the other
                // bottom bar items do the same.
                overridePendingTransition(0, 0);

            }
        });
		RelativeLayout editprofile_rl=(RelativeLayout)findViewById(R.id.edit_rl_id);
		editprofile_rl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The edit profile and doctor notes screens open only when online; otherwise a
				// toast is shown and this screen stays.
				if (Utils.isNetworkAvailable(ListMyLabReportActivity.this)) {
					Intent in1 = new Intent(ListMyLabReportActivity.this, LabEditProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    RelativeLayout feedback_rl=(RelativeLayout)findViewById(R.id.pendinghv_rl_id);
	    feedback_rl.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	            if (Utils.isNetworkAvailable(ListMyLabReportActivity.this)) {
	                Intent i = new Intent(getApplicationContext(), ViewDoctorNotesActivity.class);
	                startActivity(i);
	                finish();
	                overridePendingTransition(0, 0);
	            } else {
	                Toast.makeText(ListMyLabReportActivity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
	            }
	        }
	    });
        RelativeLayout settings_rl=(RelativeLayout)findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), LabSettings_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);

            }
        });
        // The watcher reloads once the box becomes empty, while the editor action and the button
        // below start a filtered load; all three reset items, myreportList and flag the same way
        // before calling MyReportListview.
        search_Et.addTextChangedListener(editsearchWatcher);
        search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true; any other
                // action returns false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                    // Empty text shows a toast and sends nothing, so this path never starts an
                    // unfiltered load; the watcher covers the empty box.
                    if (search_text.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(ListMyLabReportActivity.this)) {
                            items = 0;
                            myreportList = new ArrayList<LabReportList>();
                            flag = 1;
                            MyReportListview(items, Config.itemsPerPage, search_text);
                        } else {
                            Toast.makeText(ListMyLabReportActivity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the keyboard is wrapped in try because getCurrentFocus returns null when
                // no view has focus; the search then goes ahead anyway.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                if (search_text.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(ListMyLabReportActivity.this)) {
                        if (search_text.length() == 0) {
                            Toast.makeText(ListMyLabReportActivity.this, "Enter search text", Toast.LENGTH_SHORT).show();
                        } else {
                            items = 0;
                            myreportList = new ArrayList<LabReportList>();
                            flag = 1;
                            MyReportListview(items, Config.itemsPerPage, search_text);
                        }
                    } else {
                        Toast.makeText(ListMyLabReportActivity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
	}

    @Override
    public void onLoadMore() {
        loading = true;
        // Posting with no delay runs the request after Paginate's callback has returned rather
        // than inside it.
        handler.postDelayed(apiCallback, 0);
    }
    @Override
    public boolean isLoading() {
        return loading;

    }
    @Override
    public boolean hasLoadedAllItems() {
        // Because items advances when a request is sent, this turns true as soon as the last page
        // is requested. With a page size of 10 and a count of 25, requests go out at offsets 0, 10
        // and 20, items reaches 30, and 30 >= 25 stops further loads.
        return items >= totalItems;
    }
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            // Pages after the first use the search text of the fresh load that began the list.
            add(searchKey);

        }
    };
    /**
     * Called once per fresh load, right after a new adapter is set on the list.
     */
    protected void setupPagination() {
        // The previous Paginate is unbound before a new one is built, so the earlier list's scroll
        // trigger stops firing.
        if (paginate != null) {
            paginate.unbind();
        }

        // A next-page request still queued on the handler for the old list is dropped.
        handler.removeCallbacks(apiCallback);

        loading = false;

        // Config.threshold sets how close to the end of the list the user must scroll before
        // onLoadMore is called.
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }
    // Reloads the full list once the search field is cleared
    private final TextWatcher editsearchWatcher=new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {

            // Acts only when the text becomes empty, so typing or deleting down to one character
            // does nothing.
            if(s.length()==0)
            {
                try
                {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {e.printStackTrace();}

                // Unlike the search button, this path has no connectivity check, so the reload
                // request is sent even offline.
                String search_text=search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();

                items = 0;
                myreportList = new ArrayList<LabReportList>();
                flag=1;
                MyReportListview(items, Config.itemsPerPage, search_text);
            }
        }
    };

    /**
     * Holds the loading row's text view so bindView does not look it up again.
     */
    static class VH{
        TextView tvLoading;
        public VH(View itemView){
            tvLoading = (TextView)itemView.findViewById(R.id.tv_loading_text);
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
            // Shows how many rows the adapter holds while the next page loads, for example "Total
            // items loaded: 20." above "Loading more...".
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter.getCount()));
        }
    }

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Sends one page request with the body {"lab_report": {"start", "limit", "search"}}; startt is
	 * the row offset and limitt the page size. Every caller passes the current items as startt.
	 */
	private void MyReportListview(Integer startt, Integer limitt, String search_key) {
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {
			deviceJObject.put("start", startt);
			deviceJObject.put("limit", limitt);
			deviceJObject.put("search", search_key);
			returnedJObject.put("lab_report", deviceJObject);
			Log.e("object", "object" + returnedJObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        // getHeaders reads Config.ACCESS_TOKEN, so it is reloaded from preferences before every
        // request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();


		// Only a fresh load records its search text and shows the full-screen spinner; later pages
		// rely on Paginate's loading row.
		if (flag == 1)
		 {
			 searchKey = search_key;
			 loading_Rl.setVisibility(View.VISIBLE);
		 }

		 offline_rl_id.setVisibility(View.GONE);
		 nodata_rl_id.setVisibility(View.GONE);
		 // pageStart keeps this request's offset for the error listener, which gives it back only
		 // if no later request has moved items since.
		 final int pageStart = items;
		 items = items + Config.itemsPerPage;
		 // Captures the list this request belongs to. If a new search replaces myreportList before
		 // the reply arrives, the identity check below drops the reply instead of appending old
		 // rows to the new results.
		 final ArrayList<LabReportList> requestList = myreportList;
		 jsonObjReq = new JsonObjectRequest(Request.Method.POST,AppAPIUrl.URL_MYUPLOADED_LABREPORT,  returnedJObject,
	                new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							MyLog.d(TAG,"Myreportdata Response: " + response.toString());
							if (requestList != myreportList)
							{
								return;
							}
							loading_Rl.setVisibility(View.GONE);
							try
							{
								JSONObject jObj = new JSONObject(response.toString());
								// The status key must be present: without it getString throws, the
								// catch below skips every branch including the error check, and
								// only the no-data check runs.
								String status = jObj.getString("status");
								if(status.equals("success"))
								{
									JSONObject jObjdata=jObj.getJSONObject("data");
									// count arrives as a string and is parsed; a non-numeric value
									// throws into the catch and leaves totalItems unchanged.
									totalItems=Integer.parseInt(jObjdata.getString("count"));
									Log.e("totalItems", "totalItems"+totalItems);
									JSONArray dataArray=jObjdata.getJSONArray("data");
									// An empty data array on a fresh load puts an adapter on the
									// new empty list; on later pages it leaves the adapter as it
									// is. The check after the try shows the no-data panel if the
									// list is still empty.
									if(dataArray != null && dataArray.length() > 0) 
									{
										nodata_rl_id.setVisibility(View.GONE);
										for (int i = 0; i < dataArray.length(); i++)
										{
											JSONObject docObj = (JSONObject) dataArray.get(i);
											LabReportList mylist = new LabReportList();
											mylist.setPatient_Id(docObj.getString("patient_id"));
											// sample_id, is_manual and is_viewed are optional and
											// set only when present; the other keys are required,
											// and a missing one throws, ending the loop while
											// keeping rows already added.
											if (docObj.has("sample_id"))
											{
												mylist.setSample_id(docObj.getString("sample_id"));
											}
											mylist.setCollection_date(docObj.getString("collection_date"));
											mylist.setreport_date(docObj.getString("report_date"));
											mylist.setReportId(docObj.getString("id"));
											mylist.setDescription(docObj.getString("description"));
											
											if (docObj.has("is_manual"))
											{
											mylist.setIs_manual(docObj.getBoolean("is_manual"));
											}
											if (docObj.has("is_viewed"))
											{
											mylist.setIs_viewed(docObj.getBoolean("is_viewed"));
											}

											myreportList.add(mylist);
											// The adapter is created on the first row of a fresh
											// load so it wraps myreportList; later rows and later
											// pages only notify it.
											if (flag == 1)
											{
												adapter = new ListMyLabReportAdapter(ListMyLabReportActivity.this, myreportList);
												listView.setAdapter(adapter);
												setupPagination();
												flag = 0;
											}
											adapter.notifyDataSetChanged();
											loading = false;
										}
									}
									else if (flag == 1)
									{
										adapter = new ListMyLabReportAdapter(ListMyLabReportActivity.this, myreportList);
										listView.setAdapter(adapter);
										setupPagination();
										// Lets Paginate drop its loading row: nothing is left to load.
										adapter.notifyDataSetChanged();
										flag = 0;
									}
								}
								else if(status.equals("failure"))
								{
									String data=jObj.getString("data");
									// Clearing the list lets the check after the try show the
									// no-data panel.
									myreportList.clear();
									Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();					
								}
								else if(jObj.has("error"))
								{
									String error_message=jObj.getString("error");
									if(error_message.equals("invalid_grant"))
									{
										// Token expired: refresh it and retry the request
										loading_Rl.setVisibility(View.VISIBLE);
										// The return skips the tail below, so the spinner stays up
										// and loading stays true while the token is renewed and
										// the request retried.
										AccessToken.GetAccessToken(ListMyLabReportActivity.this, jsonObjReq,null,null,"req_lab_viewreports");
										return;
									}
									else
									{
										Toast.makeText(getApplicationContext(), ""+error_message, Toast.LENGTH_SHORT).show();
									}	
								}
								else
								{
									Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
								}								
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							// This runs after every status branch but the token refresh and after
							// a parse failure, so the no-data panel reflects the list however the
							// reply ended.
							if (myreportList.size() <= 0)
							{
								nodata_rl_id.setVisibility(View.VISIBLE);
							}
							loading_Rl.setVisibility(View.GONE);
							loading = false;
						}
					}, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		                Log.d(TAG,"My view report data Error: " + error.getMessage());
		                if(error instanceof AuthFailureError) {
		                	loading_Rl.setVisibility(View.VISIBLE);
		                	// An auth failure keeps the spinner up while the token is renewed.
		                	// Every other network error just hides it and gives back this page's
		                	// offset, and no message is shown.
		                	AccessToken.GetAccessToken(ListMyLabReportActivity.this, jsonObjReq,null,null,"req_lab_viewreports");
		                } else {
		                	loading_Rl.setVisibility(View.GONE);
		                	// With a page size of 10, a request sent at pageStart 20 moved items
		                	// to 30; if it fails while items is still 30, items goes back to 20 so
		                	// the next scroll asks for that page again.
		                	if (items == pageStart + Config.itemsPerPage) {
		                		items = pageStart;
		                	}
		                	loading = false;
		                	}
		          }
		    	}) {
		    @Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		        Map<String, String> headers = new HashMap<String, String>();
		        headers.put("Accept", "application/json; charset=utf-8");
		        headers.put("Content-Type", "application/json; charset=utf-8");
		        headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
		        return headers;
		    }
		};
		// The tag groups this screen's requests in the shared queue; the same tag is passed to
		// AccessToken for retries.
		AppController.getInstance().addToRequestQueue(jsonObjReq, "req_lab_viewreports");
	}

	/**
	 * Pagination entry point: requests the page at the current items offset with the given text,
	 * and because flag is 0 by then the rows are appended to the existing adapter.
	 */
	public void add(String s) {
		MyReportListview(items, Config.itemsPerPage, s);
	}

    @Override
    protected void onDestroy()
    {
        // The context check keeps an older instance destroyed after a newer one set the field from
        // clearing the newer one's overlay.
        if (loading_Trans_vreport_id != null && loading_Trans_vreport_id.getContext() == this)
        {
            // A delete still pending in the adapter would otherwise reach the cleared view.
            AppController.getInstance().cancelPendingRequests("req_delete_report");
            loading_Trans_vreport_id = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back acts like the home item: it opens LabHome_Activity and finishes this screen.
        home_rl.performClick();
    }

}
