/*
 * Shows one patient's notes or lab reports in a single ListView, switched by two tab buttons and
 * optionally filtered by a date picked from a dialog, with a bottom bar that jumps to other
 * hospital screens. Reports are fetched page by page: GetReportsPatient appends rows to the public
 * static lists, and Paginate calls onLoadMore, which posts apiCallback to run add() and fetch the
 * next page. The fields items, totalItems, loading and flag carry the paging state between those
 * calls. Notes come back from one request into notes_arraylist, and that response unbinds the
 * paginator so scrolling cannot fetch reports. Both requests read the token from PrefManager_Token
 * into Config.ACCESS_TOKEN and pass auth failures to AccessToken.GetAccessToken.
 */
package in.healthapp.hospital;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospViewNotesInner_Adapter;
import in.healthapp.hospital.hosp_adapter.HospViewReportsInner_Adapter;
import in.healthapp.hospital.hosp_data.HospViewNotesInner_Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospViewReportInner_Activity extends
		AppCompatActivity implements Paginate.Callbacks {

	JsonObjectRequest jsonObjReq_Notes, jsonObjReq_Reports;
	/**
	 * common_Lv and patient_name are static, so every instance of this activity shares them and
	 * other classes can reach them; onCreate reassigns both.
	 */
	public static ListView common_Lv;
	TextView offline_txt, search_Tv;
	public static String patient_name;
	boolean is_note;
	RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
	Button viewNotes_Bt, viewReports_Bt;
	String TAG = HospViewReportInner_Activity.class.getSimpleName(),
			patient_id = "", cameFrom = "", doc_id = "";
	// Pagination
	private int items;
	private Runnable apiCallback;
	/**
	 * The five report lists are parallel: each response row adds one entry to every list, so index
	 * i names the same report in all of them. Each fresh load replaces them with new empty lists,
	 * and they are public static so other classes can read them.
	 */
	public static ArrayList<String> arraySampleId,arrayCreatedOn, arrayUploadedBy, arrayReportId;
	public static ArrayList<Boolean> arrayIsManual;
	private Handler handler;
	HospViewReportsInner_Adapter adapter;
	private boolean loading = false;
	protected boolean addLoadingRow = true;
	protected boolean customLoadingListItem = false;
	/**
	 * flag is 1 while the next reports response should build a new adapter and paginator (first
	 * load, tab switch or new date) and 0 once that is done; note_or_report is 1 on the reports
	 * tab and 0 on notes, and decides which fetch a picked date starts.
	 */
	int flag = 0, note_or_report = 0;
	/**
	 * totalItems holds the server's "count" for the current reports query; hasLoadedAllItems
	 * compares it with items.
	 */
	public int totalItems;
	ArrayList<HospViewNotesInner_Data> notes_arraylist;

	private Paginate paginate;
	PrefManager_Token prefM_token;

	Typeface Font_Regular, Font_Bold;

	/**
	 * Each page load fetches the next reports page through add(). onResponse clears loading when
	 * the reply lands.
	 */
	public HospViewReportInner_Activity() {
		// The Runnable is built once and kept in a field so that
		// handler.removeCallbacks(apiCallback) in setupPagination and in the notes response can
		// cancel a posted page load by identity.
		apiCallback = new Runnable() {
			@Override
			public void run() {
				add();
			}
		};
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospviewreports_inner_activity);
		prefM_token = new PrefManager_Token(this);

		Font_Regular = Typeface
				.createFromAsset(getAssets(), getResources().getString(
						R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_bold));
		// The Handler is created on the UI thread here, so page loads posted from onLoadMore run
		// on that thread.
		handler = new Handler();

		// patient_id and doc_id go into both request URLs, and is_note picks which tab opens
		// first.
		Intent in1 = getIntent();
		patient_id = in1.getStringExtra("patient_id");
		doc_id = in1.getStringExtra("doc_id");
		is_note = in1.getBooleanExtra("is_note", false);
		patient_name = in1.getStringExtra("patient_name");
		String healthapp_id = in1.getStringExtra("healthapp_id");
		cameFrom = in1.getStringExtra("I_CAME_FROM");

		common_Lv = (ListView) findViewById(R.id.listView_search);
		viewReports_Bt = (Button) findViewById(R.id.reports_bt_id);
		viewNotes_Bt = (Button) findViewById(R.id.notes_bt_id);
		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

		TextView loading_txt = (TextView) findViewById(R.id.loading_tv_id),
				nodata_txt = (TextView) findViewById(R.id.nodata_tv2_id);
		offline_txt = (TextView) findViewById(R.id.offline_tv_id);
		nodata_txt.setText(getResources().getString(R.string.no_data));
		loading_txt.setTypeface(Font_Regular);
		nodata_txt.setTypeface(Font_Regular);
		offline_txt.setTypeface(Font_Regular);

		TextView head = (TextView) findViewById(R.id.head_id);
		head.setTypeface(Font_Bold);
		TextView details_name = (TextView) findViewById(R.id.name_tv_id);
		TextView details_healthapp = (TextView) findViewById(R.id.healthapp_tv_id);
		details_name.setTypeface(Font_Regular, Typeface.BOLD);
		details_healthapp.setTypeface(Font_Regular, Typeface.BOLD);

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// If patient_name or healthapp_id is missing from the Intent, it is null and the string
		// concatenation shows the word "null".
		details_name.setText("Name: " + patient_name);
		details_healthapp.setText("HA Id: " + healthapp_id);

		TextView home_txt = (TextView) findViewById(R.id.home_txt);
		home_txt.setTypeface(Font_Regular);
		TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
		edit_txt.setTypeface(Font_Regular);
		TextView mydoctor_txt = (TextView) findViewById(R.id.doctor_txt);
		mydoctor_txt.setTypeface(Font_Regular);
		TextView app_txt = (TextView) findViewById(R.id.app_txt);
		app_txt.setTypeface(Font_Regular);
		TextView settings_txt = (TextView) findViewById(R.id.sett_txt);
		settings_txt.setTypeface(Font_Regular);

		RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id), edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id), mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id), appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id), settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

		myHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(HospViewReportInner_Activity.this,
						HealthCareHome_Activity.class);
				// Each bottom-bar target starts with FLAG_ACTIVITY_NEW_TASK |
				// FLAG_ACTIVITY_CLEAR_TASK, so the back stack is dropped and this screen finishes;
				// overridePendingTransition(0, 0) switches without animation.
				in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		edit_rl_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit profile, doctors and feedback open only when Utils.isNetworkAvailable
				// returns true, otherwise a toast is shown and the user stays here; home and
				// settings have no such check.
				if (Utils.isNetworkAvailable(HospViewReportInner_Activity.this)) {
					Intent in1 = new Intent(HospViewReportInner_Activity.this,
							HospitalEditProfile_Activity.class);
					in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(HospViewReportInner_Activity.this)) {
					Intent intent = new Intent(HospViewReportInner_Activity.this,
							HospitalViewDoctor_Activity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		appo_rl_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(HospViewReportInner_Activity.this)) {
					Intent intent = new Intent(HospViewReportInner_Activity.this,
							HospitalFeedback_Activity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		settings_rl_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospViewReportInner_Activity.this,
						HospitalSetting_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		search_Tv = (TextView) findViewById(R.id.search_tv_id);
		search_Tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Pick_Date();
			}
		});

		viewReports_Bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switch to the reports tab and reload from the start
				note_or_report = 1;
				// Clearing search_Tv drops any date filter, because both request URLs read the
				// filter from this view's text.
				search_Tv.setText("");
				viewReports_Bt.setBackgroundResource(R.drawable.tab_button_clicked);
				viewNotes_Bt.setBackgroundResource(R.drawable.tab_button);
				// items = 0 restarts paging at offset 0, flag = 1 makes the response build a new
				// adapter, and new lists replace the old ones so that adapter starts empty. When
				// offline, only the offline panel is shown and the ListView keeps its old adapter.
				if (Utils.isNetworkAvailable(HospViewReportInner_Activity.this)) {
					items = 0;
					flag = 1;
					arraySampleId = new ArrayList<String>();
					arrayUploadedBy = new ArrayList<String>();
					arrayReportId = new ArrayList<String>();
					arrayCreatedOn = new ArrayList<String>();
					arrayIsManual = new ArrayList<Boolean>();
					GetReportsPatient();
				} else {
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});

		viewNotes_Bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switch to the notes tab and reload
				note_or_report = 0;
				search_Tv.setText("");
				viewNotes_Bt.setBackgroundResource(R.drawable.tab_button_clicked);
				viewReports_Bt.setBackgroundResource(R.drawable.tab_button);
				// No paging reset is needed for notes because GetNotesPatient creates a new
				// notes_arraylist on every call.
				if (Utils.isNetworkAvailable(HospViewReportInner_Activity.this))
					GetNotesPatient();
				else {
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});

		// performClick runs the chosen tab's listener, so the first load takes the same path as a
		// user tap; a false or absent is_note opens reports.
		if (is_note)
			viewNotes_Bt.performClick();
		else
			viewReports_Bt.performClick();
	}

	private void Pick_Date() {
		// The dialog opens on today's date taken from Calendar.getInstance().
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // current year
		int mMonth = c.get(Calendar.MONTH); // current month
		int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

		String title = "SELECT DATE";
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so monthOfYear + 1 is used and %02d
						// pads to two digits; month index 0 and day 7 give "-01-07", making the
						// text year-MM-dd.
						String  selected_date = year
								+ "-"
								+ String.format("%02d", monthOfYear + 1)
								+ "-"
								+ String.format("%02d",dayOfMonth);
						search_Tv.setText(selected_date);
						// The date is written into search_Tv first because both fetches read their
						// filter from that view. Both branches reset the report lists, offset and
						// flag, so the notes branch also leaves report state fresh for a later tab
						// switch.
						if (note_or_report == 1) {
							items = 0;
							flag = 1;
							arraySampleId = new ArrayList<String>();
							arrayUploadedBy = new ArrayList<String>();
							arrayReportId = new ArrayList<String>();
							arrayCreatedOn = new ArrayList<String>();
							arrayIsManual = new ArrayList<Boolean>();
							GetReportsPatient();
						} else if (note_or_report == 0) {
							items = 0;
							flag = 1;
							arraySampleId = new ArrayList<String>();
							arrayUploadedBy = new ArrayList<String>();
							arrayReportId = new ArrayList<String>();
							arrayCreatedOn = new ArrayList<String>();
							arrayIsManual = new ArrayList<Boolean>();
							GetNotesPatient();
						}
					}
				}, mYear, mMonth, mDay);
		datePickerDialog.setTitle(title);
		// setMaxDate with the current time keeps future dates from being picked.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.show();
	}

	private void GetReportsPatient() {

		// The token is read from preferences again on every call, so each page request uses
		// whatever is stored at that moment.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		// start is the offset of the requested page and limit is its size; the picked date goes in
		// search_string and doc_id in doctor.
		String CURRENT_URL = AppAPIUrl.URL_HOSP_PATIENT_REPORTS + "/"
				+ patient_id + "?start=" + items + "&limit=" + Config.itemsPerPage + "&search_string="+ search_Tv.getText().toString()+"&doctor="+doc_id;

		// items moves ahead before the reply arrives, so it counts the rows requested so far. With
		// itemsPerPage 10 and count 25, calls ask for start=0, 10 and 20 and leave items at 10, 20
		// and 30; at 30 hasLoadedAllItems is true. The non-auth error path subtracts the page
		// again.
		items = items + Config.itemsPerPage; // items # get increased

		// Show the progress bar on the first load or a refresh
		if (flag == 1)
			loading_Rl.setVisibility(View.VISIBLE);

		// Sent as POST with a null body, so all parameters travel in the query string.
		jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
				CURRENT_URL, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.i(TAG, "Response: " + response.toString());
						loading_Rl.setVisibility(View.GONE);// dismiss progress
															// bar
						try {
							JSONObject jObj = new JSONObject(response
									.toString());

							// A "data" key means success: "count" sets totalItems, and each row
							// appends to all five lists, using "" or false for absent keys so the
							// lists keep equal length.
							if (jObj.has("data")) {

								totalItems = Integer.parseInt(jObj
										.getString("count"));
								JSONArray maiArray = jObj.getJSONArray("data");

								for (int i = 0; i < maiArray.length(); i++) {
									JSONObject Obj = maiArray.getJSONObject(i);

									String sample_id = "", uploadedby = "",date = "",reportid = "";
									Boolean isManual = false;
									if (Obj.has("samplId"))
										sample_id = Obj.getString("samplId");
									if (Obj.has("uploaded"))
										uploadedby = Obj.getString("uploaded");
									if (Obj.has("createdOn"))
										date = Obj.getString("createdOn");
									if (Obj.has("is_manual"))
										isManual = Obj.getBoolean("is_manual");
									if (Obj.has("labReportId"))
										reportid = String.valueOf(Obj.getInt("labReportId"));
									arraySampleId.add(sample_id);
									arrayUploadedBy.add(uploadedby);
									arrayCreatedOn.add(date);
									arrayReportId.add(reportid);
									arrayIsManual.add(isManual);
								}

							} else if (jObj.has("error")) {

								// An invalid_grant error hands this same request object and its
								// queue tag to AccessToken.GetAccessToken and returns before the
								// list update below; any other error text is toasted. A reply with
								// neither "data" nor "error" gets a generic toast.
								String error_message = jObj.getString("error");

								if (error_message.equals("invalid_grant")) {
									loading_Rl.setVisibility(View.VISIBLE);
									AccessToken.GetAccessToken(HospViewReportInner_Activity.this,
													jsonObjReq_Reports, null, null,
													"req_hosp_patientreports");
									return;
								} else {
									Toast.makeText(HospViewReportInner_Activity.this,
											"" + error_message,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(HospViewReportInner_Activity.this,
										"Server Error!! Please Try Again Later",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse exception is only logged, so rows added before it stay and
							// the list update below still runs.
							e.printStackTrace();
						}
						// On a fresh load, a new adapter is bound and pagination set up only when
						// rows came back, and flag then drops to 0 so later pages only refresh the
						// adapter. With no rows, the no-data panel shows and flag stays 1.
						if (flag == 1)// Return from refresh
						{
							adapter = new HospViewReportsInner_Adapter(HospViewReportInner_Activity.this);
							if (arraySampleId.size() != 0) {
								common_Lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								setupPagination();

								flag = 0;

								loading_Rl.setVisibility(View.GONE);
								offline_Rl.setVisibility(View.GONE);
								nodata_Rl.setVisibility(View.GONE);
							} else {
								nodata_Rl.setVisibility(View.VISIBLE);
								loading_Rl.setVisibility(View.GONE);
								offline_Rl.setVisibility(View.GONE);
							}
						}
						// For later pages this refreshes the existing adapter with the rows just
						// appended; clearing loading lets Paginate ask for the next page.
						adapter.notifyDataSetChanged();
						loading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "Profile Error: " + error.getMessage());
						// An AuthFailureError goes to AccessToken.GetAccessToken like
						// invalid_grant. Other errors subtract the page from items so the same
						// offset is asked for next time, clear loading and show the offline panel,
						// with server-error text for a ServerError.
						if (error instanceof AuthFailureError) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(HospViewReportInner_Activity.this,
											jsonObjReq_Reports, null, null,
											"req_hosp_patientreports");
						} else {
							items = items - Config.itemsPerPage;
							loading = false;
							offline_Rl.setVisibility(View.VISIBLE);
							loading_Rl.setVisibility(View.GONE);
							nodata_Rl.setVisibility(View.GONE);
							if (error instanceof ServerError)
								offline_txt.setText(getResources().getString(
										R.string.sever_error));
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}

		};

		// The tag "req_hosp_patientreports" is the same one passed to AccessToken.GetAccessToken
		// above.
		AppController.getInstance()
				.addToRequestQueue(jsonObjReq_Reports, "req_hosp_patientreports");
	}

	private void GetNotesPatient() {

		// Notes are not paged: a new list on each call drops notes from an earlier load or date,
		// and one GET returns every note matching the date and doctor.
		notes_arraylist = new ArrayList<HospViewNotesInner_Data>();

		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		String CURRENT_URL = AppAPIUrl.URL_HOSP_PATIENT_NOTES + "/"
				+ patient_id + "?search="+ search_Tv.getText().toString()+"&doctor="+doc_id;

		loading_Rl.setVisibility(View.VISIBLE);

		jsonObjReq_Notes = new JsonObjectRequest(Request.Method.GET,
				CURRENT_URL, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.i(TAG, "Response Notes: " + response.toString());
						loading_Rl.setVisibility(View.GONE);// dismiss progress
															// bar
						try {
							JSONObject jObj = new JSONObject(response
									.toString());

							if (jObj.has("data")) {

								JSONArray maiArray = jObj.getJSONArray("data");

								for (int i = 0; i < maiArray.length(); i++) {

									JSONObject Obj = maiArray.getJSONObject(i);

									String note_id = "";
									if (Obj.has("note_id"))
										note_id = Obj.getString("note_id");
									// Unlike report rows, these keys are read with getString,
									// which throws if one is missing; that jumps to the catch, and
									// the notes added before that entry are kept.
									String date = Obj.getString("consultDate");
									String noteText = Obj.getString("note");
									String approvetime = Obj.getString("approveTime");
									String appoId = Obj.getString("appointment_id");
									String image_count = Obj.getString("image_count");

									HospViewNotesInner_Data notes = new HospViewNotesInner_Data(
											date, approvetime, noteText, note_id, appoId, image_count);

									notes_arraylist.add(notes);
								}
							} else if (jObj.has("error")) {

								String error_message = jObj.getString("error");

								if (error_message.equals("invalid_grant")) {
									loading_Rl.setVisibility(View.VISIBLE);
									AccessToken.GetAccessToken(HospViewReportInner_Activity.this,
													jsonObjReq_Notes, null, null,
													"req_hosp_patientnotes");
									return;
								} else {
									Toast.makeText(HospViewReportInner_Activity.this,
											"" + error_message,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(HospViewReportInner_Activity.this,
										"Server Error!! Please Try Again Later",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The paginator and any posted page load are removed so that scrolling the
						// notes list cannot start a reports fetch through onLoadMore.
						if (paginate != null) {
							paginate.unbind();
							paginate = null;
						}
						handler.removeCallbacks(apiCallback);

						if (notes_arraylist.size() != 0) {
							// This local adapter shadows the adapter field, so the field keeps
							// pointing at the last reports adapter.
							HospViewNotesInner_Adapter adapter = new HospViewNotesInner_Adapter(HospViewReportInner_Activity.this,
											notes_arraylist);
							common_Lv.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							loading_Rl.setVisibility(View.GONE);
							offline_Rl.setVisibility(View.GONE);
							nodata_Rl.setVisibility(View.GONE);
						} else {
							nodata_Rl.setVisibility(View.VISIBLE);
							loading_Rl.setVisibility(View.GONE);
							offline_Rl.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "Notes Error: " + error.getMessage());
						// Handled as in the reports request, except no offset is rolled back
						// because notes have none.
						if (error instanceof AuthFailureError) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(HospViewReportInner_Activity.this,
											jsonObjReq_Notes, null, null,
											"req_hosp_patientnotes");
						} else {
							offline_Rl.setVisibility(View.VISIBLE);
							loading_Rl.setVisibility(View.GONE);
							nodata_Rl.setVisibility(View.GONE);
							if (error instanceof ServerError)
								offline_txt.setText(getResources().getString(
										R.string.sever_error));
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}

		};

		AppController.getInstance().addToRequestQueue(jsonObjReq_Notes,
				"req_hosp_patientnotes");
	}

	@Override
	public void onLoadMore() {
		// loading is set before posting so isLoading reports true at once and Paginate does not
		// call again; the zero-delay post runs add() on a later turn of the UI thread's message
		// loop rather than inside Paginate's callback.
		loading = true;
		handler.postDelayed(apiCallback, 0);
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean hasLoadedAllItems() {
		// Paging stops once the offset already requested reaches the server's count for the query.
		return items >= totalItems;
	}

	protected void setupPagination() {
		// An earlier paginator is unbound and any pending page load removed before a new one is
		// bound, so two paginators never watch the list together. loading is cleared so the new
		// paginator may ask for a page.
		if (paginate != null)
			paginate.unbind();

		handler.removeCallbacks(apiCallback);
		loading = false;
		// Config.threshold is passed as the loading trigger threshold; customLoadingListItem is
		// false here, so null is passed as the item creator unless that field is changed.
		paginate = Paginate.with(common_Lv, this)
				.setLoadingTriggerThreshold(Config.threshold)
				.addLoadingListItem(addLoadingRow)
				.setLoadingListItemCreator(
						customLoadingListItem ? new CustomLoadingListItemCreator()
								: null).build();
	}

	/**
	 * add is what apiCallback runs: it requests the next reports page at the current items offset.
	 */
	public void add() {
		GetReportsPatient();
	}

	/**
	 * CustomLoadingListItemCreator
	 * */
	private class CustomLoadingListItemCreator implements
			LoadingListItemCreator {

		@Override
		public View newView(int position, ViewGroup parent) {
			// The loading row keeps its TextView in a VH tag so bindView need not search the view
			// again.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.custom_loading_list_item, parent, false);
			view.setTag(new VH(view));
			return view;
		}

		@Override
		public void bindView(int position, View view) {
			// The count shown comes from the adapter field, so it counts the report rows loaded so
			// far.
			VH vh = (VH) view.getTag();
			vh.tvLoading.setText(String.format(
					"Total items loaded: %d.\nLoading more...",
					adapter.getCount()));
		}
	}

	/**
	 * VH holds the loading row's TextView, found once when the row is inflated.
	 */
	static class VH {

		TextView tvLoading;

		public VH(View itemView) {
			tvLoading = (TextView) itemView
					.findViewById(R.id.tv_loading_text);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen: it opens HospitalAppointment_Activity in a
		// fresh task and finishes this one.
		Intent in1 = new Intent(getApplicationContext(), HospitalAppointment_Activity.class);
		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in1);
		overridePendingTransition(0, 0);
		finish();
	}

}
