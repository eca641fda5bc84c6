/*
 * Shows one patient's lab reports or consultation notes in a single shared list, switched by two
 * tab buttons and filtered by a date from a picker. Reports arrive page by page through POST
 * requests whose start offset is the items field. When the list nears its end the paginate library
 * calls onLoadMore, which posts apiCallback, which calls add and so GetReportsPatient again.
 * Report rows are stored in public static parallel lists, while notes come back from one GET and
 * go to their adapter as a list. Both requests send the stored token as a bearer header and, on an
 * auth failure or an invalid_grant reply, pass themselves to AccessToken.
 */
package in.healthapp.doctor;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.doc_adapter.ViewNotesInner_Adapter;
import in.healthapp.doctor.doc_adapter.ViewReportsInner_Adapter;
import in.healthapp.doctor.doc_data.ViewNotesInner_Data;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewReportsInner_Activity extends AppCompatActivity implements Paginate.Callbacks{

	Button viewReports_Bt,viewNotes_Bt;
	Typeface Font_Regular,Font_Bold;
	RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
	String TAG = ViewReportsInner_Activity.class.getSimpleName();
	/**
	 * One list view serves both tabs; each tab switch or new search gives it a fresh adapter.
	 */
	public  static  ListView common_Lv;
	ViewReportsInner_Adapter adapter;
	/**
	 * Parallel lists: index i in each one describes the same report, because onResponse appends
	 * exactly one value to all five for every row. Each tab click or date pick replaces them with
	 * new lists.
	 */
	public  static ArrayList<String> arraySampleId,arrayUploadedBy,arrayCreatedOn,arrayReportId;
	public  static ArrayList<Boolean> arrayIsManual;
	/**
	 * Kept as fields so the error paths can hand the same request object to AccessToken.
	 */
	JsonObjectRequest jsonObjReq_Reports,jsonObjReq_Notes;
	PrefManager_Token prefM_token;
	ArrayList<ViewNotesInner_Data> notes_arraylist;
	TextView search_Tv,offline_txt;
	String patient_id = "";
	String cameFrom = "";
	public static String patient_name;
	/**
	 * Chooses which tab onCreate opens first.
	 */
	boolean is_note;
	/**
	 * 1 means the reports tab is active and 0 means notes; the date picker reads it to decide
	 * which fetch to run again.
	 */
	int note_or_report = 0;
	/**
	 * Offset of the next report page. It is advanced by Config.itemsPerPage as each request is
	 * built, so with 10 per page the first call sends start=0 and leaves items at 10.
	 */
	private int items;
	/**
	 * Total report count from the server's "count" field; hasLoadedAllItems compares items against
	 * it.
	 */
	public int totalItems;
	private Paginate paginate;
	private boolean loading = false;
	private Handler handler;
	protected boolean addLoadingRow = true;
	protected boolean customLoadingListItem = false;
	/**
	 * 1 marks the next report reply as the first page of a new search: show the loading panel,
	 * build a new adapter and set up pagination. It drops to 0 once a non-empty first page is
	 * shown.
	 */
	int flag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewreports_inner_activity);

		prefM_token = new PrefManager_Token(this);
		Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
		// Runs apiCallback for paginated loads; setupPagination and GetNotesPatient remove pending
		// posts from it.
		handler = new Handler();
		
		// Extras set by the calling screen; cameFrom later decides where back navigation goes.
		Intent in1 = getIntent();
		patient_id = in1.getStringExtra("patient_id");
		is_note = in1.getBooleanExtra("is_note",false);
		patient_name = in1.getStringExtra("patient_name");
		String healthapp_id = in1.getStringExtra("healthapp_id");
		cameFrom = in1.getStringExtra("I_CAME_FROM");

		common_Lv = (ListView)findViewById(R.id.listView_search);
		viewReports_Bt = (Button)findViewById(R.id.reports_bt_id);
		viewNotes_Bt = (Button)findViewById(R.id.notes_bt_id);
		loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
		nodata_Rl = (RelativeLayout)findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout)findViewById(R.id.offline_rl_id);
		
		TextView loading_txt = (TextView)findViewById(R.id.loading_tv_id);
		TextView nodata_txt = (TextView)findViewById(R.id.nodata_tv2_id);
		offline_txt = (TextView)findViewById(R.id.offline_tv_id);
		nodata_txt.setText(getResources().getString(R.string.no_data));
		
		loading_txt.setTypeface(Font_Regular);
		nodata_txt.setTypeface(Font_Regular);
		offline_txt.setTypeface(Font_Regular);
		
		TextView head = (TextView)findViewById(R.id.head_id);
		head.setTypeface(Font_Bold);

		TextView details_name = (TextView)findViewById(R.id.name_tv_id);
		TextView details_healthapp = (TextView)findViewById(R.id.healthapp_tv_id);

		details_name.setTypeface(Font_Regular, Typeface.BOLD);
		details_healthapp.setTypeface(Font_Regular, Typeface.BOLD);

		RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);

		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		details_name.setText("Name: "+patient_name);
		details_healthapp.setText("HA Id: "+healthapp_id);
		
		TextView home_tv = (TextView) findViewById(R.id.home_txt);
		home_tv.setTypeface(Font_Regular);
		
		TextView mypof_tv = (TextView) findViewById(R.id.mypof_txt);
		mypof_tv.setTypeface(Font_Regular);
		
		TextView cal_tv = (TextView) findViewById(R.id.cal_txt);
		cal_tv.setTypeface(Font_Regular);
		
		TextView app_tv = (TextView) findViewById(R.id.app_txt);
		app_tv.setTypeface(Font_Regular);

		TextView report_tv = (TextView) findViewById(R.id.report_txt);
		report_tv.setTypeface(Font_Regular);
		
		ImageView report_tv_iv = (ImageView) findViewById(R.id.report_iv_id);
		
		// Tints the reports entry of the bottom bar to mark it as the current section.
		report_tv_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		report_tv.setTextColor(getResources().getColor(R.color.icon_color));
		
		RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
	    		// Clearing the task makes the target screen the only one in the back stack, so
	    		// back from it does not return here.
	    		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
	    		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
	    		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
	    		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		// Tapping the search field opens the date picker instead of a keyboard; the picked date
		// becomes the search text.
		search_Tv = (TextView) findViewById(R.id.search_tv_id);
		search_Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Pick_Date();
			}
		});
		viewReports_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the search text drops any date filter, so the tab shows all reports.
				note_or_report = 1;
				search_Tv.setText("");
				viewReports_Bt.setBackgroundResource(R.drawable.tab_button_clicked);
				viewNotes_Bt.setBackgroundResource(R.drawable.tab_button);

				if(Utils.isNetworkAvailable(ViewReportsInner_Activity.this)){
					// Resets the offset, marks a first page and replaces the lists before
					// fetching, so rows from an earlier search are not mixed in.
					items = 0;
					flag = 1;
					
					arraySampleId = new ArrayList<>();
					arrayUploadedBy = new ArrayList<>();
					arrayReportId = new ArrayList<>();
					arrayCreatedOn = new ArrayList<>();
					arrayIsManual = new ArrayList<>();
					
					GetReportsPatient();
				}
				else{
					// Offline: only the offline panel is shown and no request is queued.
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});
		
		viewNotes_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				note_or_report = 0;
				search_Tv.setText("");
				viewNotes_Bt.setBackgroundResource(R.drawable.tab_button_clicked);
				viewReports_Bt.setBackgroundResource(R.drawable.tab_button);

				if(Utils.isNetworkAvailable(ViewReportsInner_Activity.this)){
					// The notes fetch resets its own list and unbinds pagination, so nothing is
					// reset here.
					GetNotesPatient();
				}
				else{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});
		
		// performClick runs the same tab listener a user tap would, so the first load follows the
		// same path as later switches.
		if(is_note == true){
			viewNotes_Bt.performClick();
		}
		else{
			viewReports_Bt.performClick();
		}
		
	}

	private void Pick_Date(){

		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		String title="SELECT DATE";

		DatePickerDialog datePickerDialog = new DatePickerDialog(ViewReportsInner_Activity.this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {

				// DatePicker months are zero-based, so 1 is added and both month and day are
				// zero-padded; month 0 and day 5 become "-01-05".
				String selected_date = year + "-" + String.format("%02d", monthOfYear+1)+ "-" +String.format("%02d", dayOfMonth);

				search_Tv.setText(selected_date);

				// Both branches reset the report offset, flag and lists; the notes branch resets
				// them too, although GetNotesPatient uses its own list.
				if(note_or_report == 1){
					items = 0;
					flag = 1;
					arraySampleId = new ArrayList<>();
					arrayUploadedBy = new ArrayList<>();
					arrayReportId = new ArrayList<>();
					arrayCreatedOn = new ArrayList<>();
					arrayIsManual = new ArrayList<>();
					GetReportsPatient();
				}
				else if(note_or_report == 0){
					items = 0;
					flag = 1;
					arraySampleId = new ArrayList<>();
					arrayUploadedBy = new ArrayList<>();
					arrayReportId = new ArrayList<>();
					arrayCreatedOn = new ArrayList<>();
					arrayIsManual = new ArrayList<>();
					GetNotesPatient();
				}

			}
		}, mYear, mMonth, mDay);


		datePickerDialog.setTitle(title);
		// Caps the picker at the current moment, so future days cannot be chosen.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.show();
	}
	
	
	private  void GetReportsPatient() {
		// getHeaders reads Config.ACCESS_TOKEN when Volley sends the request, so the stored token
		// is copied there first.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		
		// search_string carries the picked date, or nothing when no date was chosen.
		String CURRENT_URL = AppAPIUrl.URL_DOC_PATIENT_REPORTS+"/"+patient_id+"?start="+items+"&limit="+Config.itemsPerPage+"&search_string="+search_Tv.getText().toString();
		Log.e("CURRENT_URL","CURRENT_URL--"+CURRENT_URL);
		// Remembers this page's offset so the error path can roll items back.
		final int pageStart = items;
		// Advancing before the reply means hasLoadedAllItems and later calls already count this
		// page as requested.
		items += Config.itemsPerPage;
		// Only a first page shows the full-screen loading panel; later pages rely on the paginate
		// loading row.
		if(flag == 1){
			loading_Rl.setVisibility(View.VISIBLE);
		}

		jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
				CURRENT_URL, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, "Response: " + response.toString());
				loading_Rl.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response.toString());
					if (jObj.has("data")) {
						
						totalItems = Integer.parseInt(jObj.getString("count"));
						JSONArray maiArray = jObj.getJSONArray("data");
						for(int i=0; i<maiArray.length(); i++){
							JSONObject Obj = maiArray.getJSONObject(i);
							// Missing keys fall back to empty strings or false, so all five lists
							// still gain one entry per row and stay the same length.
							String sample_id = "",uploadedby = "",date = "",reportid = "";
							Boolean isManual = false;

							if(Obj.has("samplId")){
								sample_id = Obj.getString("samplId");
							}
							if(Obj.has("uploaded")){
								uploadedby = Obj.getString("uploaded");
							}
							if(Obj.has("createdOn")){
								date = Obj.getString("createdOn");
							}
							if(Obj.has("is_manual")){
								isManual = Obj.getBoolean("is_manual");
							}
							if(Obj.has("labReportId")){
								// The report id is read as a number and stored as text, like the
								// other fields.
								reportid = String.valueOf(Obj.getInt("labReportId"));
							}

							arraySampleId.add(sample_id);
							arrayUploadedBy.add(uploadedby);
							arrayCreatedOn.add(date);
							arrayReportId.add(reportid);
							arrayIsManual.add(isManual);
						}
					}
					else if (jObj.has("error")) {
						String error_message = jObj.getString("error");

						// An invalid_grant reply hands this same request to AccessToken under its
						// tag and keeps the loading panel up.
						if(error_message.equals("invalid_grant")){
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(ViewReportsInner_Activity.this, jsonObjReq_Reports, null,null,"req_patientreports");
						}
						else{
							Toast.makeText(ViewReportsInner_Activity.this, ""+error_message, Toast.LENGTH_SHORT).show();
						}

					}
					else{
						Toast.makeText(ViewReportsInner_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					// A parse failure is only logged; control still reaches the adapter logic
					// below with whatever rows were added.
					e.printStackTrace();
				}

				// On a first page a new adapter is built; it is attached and pagination set up
				// only when rows exist. With no rows the no-data panel is shown and flag stays 1.
				if(flag == 1){
					adapter = new ViewReportsInner_Adapter(ViewReportsInner_Activity.this);
					if(arraySampleId.size() != 0){

						common_Lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						setupPagination();
						flag = 0;					
						loading_Rl.setVisibility(View.GONE);
						offline_Rl.setVisibility(View.GONE);
						nodata_Rl.setVisibility(View.GONE);
					}
					else{
						nodata_Rl.setVisibility(View.VISIBLE);
						loading_Rl.setVisibility(View.GONE);
						offline_Rl.setVisibility(View.GONE);
					}
				}

				// On later pages this refreshes the attached adapter so the appended rows appear.
				adapter.notifyDataSetChanged();
				// Clearing loading lets paginate ask for the next page.
				loading = false;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "Profile Error: " + error.getMessage());
				// An auth failure is passed to AccessToken with the same request; loading stays
				// set.
				if (error instanceof AuthFailureError) {

					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(ViewReportsInner_Activity.this, jsonObjReq_Reports, null,null,"req_patientreports");
				}
				else{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
					// Rolls the offset back only if no other call has moved it since: with
					// pageStart 20 and 10 per page, items 30 returns to 20 so the same page is
					// asked for next time.
					if (items == pageStart + Config.itemsPerPage) {
						items = pageStart;
					}
					loading = false;

					// A server error changes the offline panel text to the server-error message.
					if(error instanceof ServerError){
						offline_txt.setText(getResources().getString(R.string.sever_error));
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley calls this as it sends the request, so the header holds the token current
				// at that moment.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
				return headers;
			}
		};

		// The tag groups report requests in the shared queue and is the same one passed to
		// AccessToken.
		AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_patientreports");
	}


	private  void GetNotesPatient() {
		
		// Each call starts an empty list, so notes are never appended to an earlier search.
		notes_arraylist = new ArrayList<>();
		// Unbinding pagination and removing any pending apiCallback stops scrolling the notes list
		// from fetching report pages.
		if (paginate != null) {
			paginate.unbind();
			paginate = null;
		}
		handler.removeCallbacks(apiCallback);
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		// Notes use a single GET with no paging; the search parameter holds the picked date or
		// nothing.
		String CURRENT_URL = AppAPIUrl.URL_DOC_PATIENT_NOTES+"/"+patient_id+"?search="+search_Tv.getText().toString();

		loading_Rl.setVisibility(View.VISIBLE);

		jsonObjReq_Notes = new JsonObjectRequest(Request.Method.GET,
				CURRENT_URL, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, "Response Notes: " + response.toString());
				loading_Rl.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response.toString());
					if (jObj.has("data")) {

						JSONArray maiArray = jObj.getJSONArray("data");
						for(int i=0; i<maiArray.length(); i++){
							JSONObject Obj = maiArray.getJSONObject(i);
							String note_id = "";
                            
							if(Obj.has("note_id")){
								note_id = Obj.getString("note_id");
							}
							// Apart from note_id these keys are required; a missing one throws,
							// and the catch below keeps the rows parsed so far.
							String date = Obj.getString("consultDate");
							String noteText = Obj.getString("note");
							String approvetime = Obj.getString("approveTime");
							String appoId = Obj.getString("appointment_id");
							String image_count = Obj.getString("image_count");
							ViewNotesInner_Data notes = new ViewNotesInner_Data(date, approvetime, noteText,note_id,appoId,image_count);
							notes_arraylist.add(notes);
						}
					}
					else if (jObj.has("error")) {
						String error_message = jObj.getString("error");

						if(error_message.equals("invalid_grant")){
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(ViewReportsInner_Activity.this, jsonObjReq_Notes, null,null,"req_patientnotes");
						}
						else{
							Toast.makeText(ViewReportsInner_Activity.this, ""+error_message, Toast.LENGTH_SHORT).show();
						}

					}
					else{
						Toast.makeText(ViewReportsInner_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// The notes adapter is attached only when at least one note was parsed; otherwise
				// the no-data panel is shown.
				if(notes_arraylist.size()!=0){
					ViewNotesInner_Adapter adapter = new ViewNotesInner_Adapter(ViewReportsInner_Activity.this, notes_arraylist);
					common_Lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					loading_Rl.setVisibility(View.GONE);
					offline_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
				else{
					nodata_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					offline_Rl.setVisibility(View.GONE);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "Notes Error: " + error.getMessage());
				// Same auth handling as the report request, under the notes tag.
				if (error instanceof AuthFailureError) {

					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(ViewReportsInner_Activity.this, jsonObjReq_Notes, null,null,"req_patientnotes");
				}
				else{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);

					if(error instanceof ServerError){
						offline_txt.setText(getResources().getString(R.string.sever_error));
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
				return headers;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjReq_Notes, "req_patientnotes");

	}

	// Pagination Functions

	@Override
	public void onLoadMore() {
		// Sets loading before posting so paginate does not trigger again, and the zero-delay post
		// runs the fetch on the next handler turn rather than inside paginate's callback.
		loading = true;
		handler.postDelayed(apiCallback, 0);
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean hasLoadedAllItems() {
		// items counts pages requested, not rows received: with items 20 and totalItems 15 this
		// returns true and paging stops.
		return items >= totalItems;
	}

	/**
	 * Rebinds pagination to the list after a new first page: any earlier binding and pending
	 * callback are dropped and loading is reset before building.
	 */
	protected void setupPagination() {
		if (paginate != null) {
			paginate.unbind();
		}
		handler.removeCallbacks(apiCallback);
		loading = false;
		// The custom loading row is used only when customLoadingListItem is true; it is
		// initialised false, so null is passed and the library uses its default row.
		paginate = Paginate.with(common_Lv, this)
				.setLoadingTriggerThreshold(Config.threshold)
				.addLoadingListItem(addLoadingRow)
				.setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
				.build();
	}

	// Loads the next page of reports
	private Runnable apiCallback = new Runnable() {
		@Override
		public void run() {
			add();
			// add() only queues the request; loading stays set until the reply arrives and
			// onResponse clears it.
		}
	};

	/**
	 * Fetches the next report page; it relies on items having been advanced by the previous
	 * request.
	 */
	public void add() {
		GetReportsPatient();
	}

	/**
	 * Holder for the loading row's text view, stored as the row's tag so bindView can reach it
	 * without another lookup.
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
			// attachToRoot is false because the list view adds the row itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
			VH vh = new VH(view);
			view.setTag(vh);
			return view;
		}

		@Override
		public void bindView(int position, View view) {
			VH vh = (VH) view.getTag();
			// Shows how many rows the current report adapter holds above the loading message.
			vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter.getCount()));
		}
	}

	@Override
	public void onBackPressed() {
		// The back target depends on cameFrom: the reports screen is opened in a cleared task, the
		// appointments screen without flags, and any other value leaves back doing nothing.
		if(cameFrom.equals("doc_viewReport")){
			Intent in1 = new Intent(getApplicationContext(),ViewReports_Activity.class);
			in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in1);
			overridePendingTransition(0, 0);
			finish();
		}
		else if(cameFrom.equals("doc_appointments")){
			Intent in1 = new Intent(getApplicationContext(),DocAppointment_Activity_New.class);
			startActivity(in1);
			finish();
			overridePendingTransition(0, 0);			
		}
	}
}
