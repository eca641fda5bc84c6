/*
 * Lists a doctor's appointments in three tabs (requests, approved and visited), loading them page
 * by page from the server with Volley. The tabs, the location spinner and the search box all reset
 * the same paging state (items, flag, arrayDay) and cancel pending list requests before they call
 * getAppointmentDetails. The first successful page builds the tab's adapter and binds Paginate,
 * whose onLoadMore posts add() to fetch later pages into the same rows. Three checkboxes open a
 * date dialog and call statusChangeAll to change the status of a whole day's appointments, then
 * reload the tab. The second half gathers attachments: runtime permission chains, camera capture
 * into a Pictures subfolder and picker results, kept in static path lists and shown by
 * Show_As_List.
 */
package in.healthapp.doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import droidninja.filepicker.FilePickerBuilder;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.doctor.doc_adapter.AddDoctorCaptureReportAdapter;
import in.healthapp.doctor.doc_adapter.DocAppointmentApprovedAdapter;
import in.healthapp.doctor.doc_adapter.DocAppointmentReqAdapter;
import in.healthapp.doctor.doc_adapter.DocAppointmentVisitedAdapter;
import in.healthapp.doctor.doc_data.DoctorSelectedReport;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks, so the Paginate library polls isLoading and hasLoadedAllItems and
 * calls onLoadMore when the list scrolls near its last row.
 */
public class DocAppointment_Activity_New extends AppCompatActivity implements Paginate.Callbacks{
	
	/**
	 * Log tag for the response dumps in the request listeners.
	 */
	String TAG = getClass().getSimpleName();
	
	Button btnRequest, btnApproved, btnUpcoming;
	/**
	 * Full-screen loading overlay. It is static and public, so it always refers to the layout of
	 * the instance whose onCreate ran last.
	 */
	static public RelativeLayout loading_Rl;
	RelativeLayout offline_rl,home_rl;
	/**
	 * Offset sent as "start" for the next page. getAppointmentDetails advances it by
	 * Config.itemsPerPage as soon as a request is built, not when the reply arrives. A non-auth
	 * error rolls it back, and every reset puts it back to 0.
	 */
	private int items;
	PrefManager_Token prefM_token;

	TextView header;
	/**
	 * The requests are kept in fields so their error listeners can pass the same request object to
	 * AccessToken.GetAccessToken when the server rejects the token.
	 */
	JsonObjectRequest jsonObjReq2, jsonObjReq_Location, jsonObjReq_Change;
	/**
	 * One tag for every list request, so cancelPendingRequests can drop pages still in flight
	 * before the list is rebuilt for a new tab, location or search.
	 */
	String tag_string_appointment_req;

    DocAppointmentReqAdapter request_Adapter;
    DocAppointmentApprovedAdapter approve_Adapter;
    DocAppointmentVisitedAdapter visited_Adapter;
	
	ListView listView;
	/**
	 * Field overwritten with each id while the location list is parsed, so it ends up holding the
	 * last location's id. Most methods here declare a local locId that hides it.
	 */
	String locId = "";
	/**
	 * Total row count reported by the server in data.total. hasLoadedAllItems compares items
	 * against it.
	 */
	public int totalItems;

	/**
	 * Index of the selected tab: 0 requests, 1 approved, 2 visited. It is not a status code; tab 2
	 * maps to VISIT_STATUS, which is 4.
	 */
	int clickFlag = 0;
	/**
	 * Status codes sent to the server as "status" and "previous_status". CANCEL_STATUS is only a
	 * target for bulk changes, never a tab.
	 */
	int REQ_STATUS = 0;
	int APPROVE_STATUS = 1;
	int CANCEL_STATUS = 2;
	int VISIT_STATUS = 4;
	
	CheckBox cbApprove,cbDecline,cbCancel;
	SearchableSpinner spinnerLoc;
	/**
	 * Day, month and year chosen in a bulk-change dialog, as unpadded strings: the fifth day gives
	 * "5", not "05". Every dialog and its date picker write to these fields.
	 */
	String sDate = "",sMonth = "",sYear = "";
	String selecteddate = "";
	
	/**
	 * Raw location array from the server. getLocId reads spinner position p from index p - 1,
	 * because the spinner has an extra "All Location" entry in front.
	 */
	JSONArray jsonLocation;
	/**
	 * Location ids in spinner order, with "" at index 0 for "All Location". It must be created
	 * before setSpinnerLocationId's response arrives.
	 */
	ArrayList<String> arrayLocId;

	Typeface Font_Regular, Font_Bold;

	/********************************************************------Loading the List of Data------***********************************************************/
	private boolean loading = false;
	/**
	 * Main-thread handler that runs apiCallback when Paginate asks for more rows.
	 */
	private Handler handler;
	private Paginate paginate;
	/**
	 * Passed to Paginate so a loading row is appended while a page is fetched.
	 */
	protected boolean addLoadingRow = true;
	/**
	 * When false, Paginate gets a null creator and uses its own loading row instead of
	 * CustomLoadingListItemCreator.
	 */
	protected boolean customLoadingListItem = false;
	/**
	 * Posted by onLoadMore; fetches the next page with the current tab, location and search text.
	 */
	private Runnable apiCallback = new Runnable() {
		@Override
		public void run() {
			add();
		}
	};

	/**
	 * 1 means the next successful response is the first page of a new list: it creates the
	 * adapter, sets checkbox visibility and binds pagination, then drops back to 0. Later pages
	 * only append rows and notify the adapter.
	 */
	int flag = 0;
	EditText search_Et;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard closed when the screen opens, even though the search box can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.doc_appointment_activity_new);

		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
		
		prefM_token = new PrefManager_Token(this);
		handler = new Handler();
		tag_string_appointment_req = "req_appoint_request_all_doc";
		// Static folder name that getOutputMediaFile uses for the Pictures subfolder of captured
		// photos.
		FOLDERNAME = getResources().getString(R.string.app_name);
		
		try{
			// A launching intent may carry a push text; an empty or absent "push_message" skips
			// the dialog.
			Bundle push_extras = getIntent().getExtras();
			if(push_extras != null){
				String push_message = push_extras.getString("push_message","");
				if(!push_message.equals(""))
					Show_PushMessage(push_message);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Set font for bottom bar text
		((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.mypof_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.cal_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.report_txt)).setTypeface(Font_Regular);
		// The static attachment lists are created fresh on every onCreate. This drops any
		// selection from an earlier instance and ensures Show_As_List and onBackPressed never see
		// null.
		TakePaths = new ArrayList<>();
		photoPaths = new ArrayList<>();
		mCompressedFiles = new ArrayList<>();
		nuploadedfile = new ArrayList<>();
		docPaths = new ArrayList<>();
		
		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		// Back goes through onBackPressed, which clears the attachment lists and then leaves for
		// the home screen.
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// MyAppointment theme on bottom bar
		ImageView appo_iv = (ImageView) findViewById(R.id.app_iv_id);
		// Tints the appointments item in the bottom bar to mark the current screen.
		appo_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		TextView appo_tv = (TextView) findViewById(R.id.app_txt);
		appo_tv.setTextColor(getResources().getColor(R.color.icon_color));

		home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		// Each bottom-bar target starts its activity with no transition animation and finishes
		// this one, so screens do not pile up on the back stack.
		home_rl.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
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
		// This screen already is the appointments screen, so tapping its own bottom-bar item does
		// nothing.
		appointments_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		
		btnRequest = (Button) findViewById(R.id.btnRequest);
		btnApproved = (Button) findViewById(R.id.btnApproved);
		btnUpcoming = (Button) findViewById(R.id.btnVisited);
		
		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		offline_rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
		
		listView = (ListView) findViewById(R.id.lv_id);
		header = (TextView) findViewById(R.id.appointment_head_id);
		spinnerLoc = (SearchableSpinner) findViewById(R.id.spinnerLoc);
		
		cbApprove=(CheckBox)findViewById(R.id.checkBoxApprove);
		cbDecline=(CheckBox)findViewById(R.id.checkBoxDecline);
		cbCancel=(CheckBox)findViewById(R.id.checkBoxCancel);

		search_Et = (EditText) findViewById(R.id.editsearch);
		Button search_Bt = (Button) findViewById(R.id.btnsearch);

		btnApproved.setTypeface(Font_Regular, Typeface.BOLD);
		btnRequest.setTypeface(Font_Regular, Typeface.BOLD);
		btnUpcoming.setTypeface(Font_Regular, Typeface.BOLD);
		search_Bt.setTypeface(Font_Regular);

		header.setTypeface(Font_Bold);
		// The requests tab starts highlighted to match the performClick below.
		btnRequest.setBackgroundResource(R.drawable.tab_button_clicked);

		spinnerLoc.setTitle("Select Location");
		arrayLocId = new ArrayList<String>();
		// Starts the location request; the spinner stays empty until the response sets its
		// adapter.
		setSpinnerLocationId();
		
		// A new location resets paging and reloads the current tab for that location with an empty
		// search. The search box is cleared after the request is built, so the text shown and the
		// query sent agree.
		spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 gives "", which the server receives as "no location filter".
				String spinnerlocId=getLocId(position);

				/********************************************************------Flag Initialization To Load List by List------*****************************************************/
				try {
					// Reset order matters: offset to 0, flag to 1 so the reply rebuilds the
					// adapter, a fresh row list, and cancellation of queued pages so an old reply
					// cannot append to the new list.
					items = 0;
					flag = 1;
					arrayDay = new ArrayList<>();
					AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
				}catch (Exception ex){
					ex.printStackTrace();
				}

				 // clickFlag 2 falls through to the else branch and asks for VISIT_STATUS (4).
				 if(clickFlag == REQ_STATUS){
					 getAppointmentDetails(REQ_STATUS,spinnerlocId,"");
				 }else if(clickFlag == APPROVE_STATUS){
					 getAppointmentDetails(APPROVE_STATUS,spinnerlocId,"");
				 }else{
					 getAppointmentDetails(VISIT_STATUS,spinnerlocId,"");
				 }
				Clear_Search();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Requests tab: resets paging, restyles the three tab buttons and loads pending requests.
		btnRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				/********************************************************------Flag Initialization To Load List by List------*****************************************************/
				try {
					items = 0;
					flag = 1;
					arrayDay = new ArrayList<>();
					AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
				}catch (Exception ex){
					ex.printStackTrace();
				}
				Clear_Search();
				// Set before the fetch so add() and the checkbox handlers see the new tab.
				clickFlag = 0;
				header.setText(R.string.my_appointment_request);
				// All bulk checkboxes are hidden until the reply shows which ones apply to a
				// non-empty list.
				cbCancel.setVisibility(View.GONE);
				cbApprove.setVisibility(View.GONE);
				cbDecline.setVisibility(View.GONE);
				btnRequest.setBackgroundResource(R.drawable.tab_button_clicked);
				btnRequest.setTextColor(getResources().getColor(R.color.black));
				btnApproved.setBackgroundResource(R.drawable.tab_button);
				btnApproved.setTextColor(getResources().getColor(R.color.gray800));
				btnUpcoming.setBackgroundResource(R.drawable.tab_button);
				btnUpcoming.setTextColor(getResources().getColor(R.color.gray800));
				
				// Reads the location from the spinner so switching tabs keeps the chosen location
				// filter.
				int position = spinnerLoc.getSelectedItemPosition();
				String locId = getLocId(position);
				getAppointmentDetails(REQ_STATUS,locId,"");
			}
		});
		
		// Approved tab: sets clickFlag 1, shows the upcoming-appointments header and loads
		// APPROVE_STATUS rows.
		btnApproved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/********************************************************------Flag Initialization To Load List by List------*****************************************************/
				try {
					items = 0;
					flag = 1;
					arrayDay = new ArrayList<>();
					AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
				}catch (Exception ex){
					ex.printStackTrace();
				}

				Clear_Search();
				clickFlag = 1;
				header.setText(R.string.my_appointment_upcoming);
				cbCancel.setVisibility(View.GONE);
				cbApprove.setVisibility(View.GONE);
				cbDecline.setVisibility(View.GONE);
				btnApproved.setBackgroundResource(R.drawable.tab_button_clicked);
				btnApproved.setTextColor(getResources().getColor(R.color.black));
				btnRequest.setBackgroundResource(R.drawable.tab_button);
				btnRequest.setTextColor(getResources().getColor(R.color.gray800));
				btnUpcoming.setBackgroundResource(R.drawable.tab_button);
				btnUpcoming.setTextColor(getResources().getColor(R.color.gray800));
				int position = spinnerLoc.getSelectedItemPosition();
				String locId =getLocId(position);
				getAppointmentDetails(APPROVE_STATUS,locId,"");
			}
		});
		
		// Third tab: sets clickFlag 2, shows the completed header and loads VISIT_STATUS rows.
		btnUpcoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/********************************************************------Flag Initialization To Load List by List------*****************************************************/
				try {
					items = 0;
					flag = 1;
					arrayDay = new ArrayList<>();
					AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
				}catch (Exception ex){
					ex.printStackTrace();
				}

				Clear_Search();
				clickFlag = 2;
				header.setText(R.string.my_appointment_completed);
				cbCancel.setVisibility(View.GONE);
				cbApprove.setVisibility(View.GONE);
				cbDecline.setVisibility(View.GONE);
				btnUpcoming.setBackgroundResource(R.drawable.tab_button_clicked);
				btnUpcoming.setTextColor(getResources().getColor(R.color.black));
				btnRequest.setBackgroundResource(R.drawable.tab_button);
				btnRequest.setTextColor(getResources().getColor(R.color.gray800));
				btnApproved.setBackgroundResource(R.drawable.tab_button);
				btnApproved.setTextColor(getResources().getColor(R.color.gray800));
				int position = spinnerLoc.getSelectedItemPosition();
				String locId =getLocId(position);
				getAppointmentDetails(VISIT_STATUS,locId,"");
			}
		});
		// Triggers the first load through the requests tab handler. It must run after all three
		// tab listeners are set. The spinner usually has no adapter yet, so getLocId finds no
		// location data and falls back to "", meaning all locations.
		btnRequest.performClick();
		
		search_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The search text is trimmed and lowercased with the default locale before it is
				// sent as "search".
				String search_text = search_Et.getText().toString().trim().toLowerCase(Locale.getDefault());

				// Offline, only a toast appears. Paging is not reset, so the current list stays as
				// it was.
				if(Utils.isNetworkAvailable(DocAppointment_Activity_New.this)){
					int position = spinnerLoc.getSelectedItemPosition();
					String locId =getLocId(position);

					/********************************************************------Flag Initialization To Load List by List------*****************************************************/
					try {
						items = 0;
						flag = 1;
						arrayDay = new ArrayList<>();
						AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
					}catch (Exception ex){
						ex.printStackTrace();
					}

					// Same tab-to-status mapping as the spinner handler, but with the search text
					// attached.
					if(clickFlag == 0) {
						getAppointmentDetails(REQ_STATUS,locId,search_text);
					}else if(clickFlag == 1) {
						getAppointmentDetails(APPROVE_STATUS,locId,search_text);
					}else {
						getAppointmentDetails(VISIT_STATUS,locId,search_text);
					}
				}else {
					Toast.makeText(DocAppointment_Activity_New.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
				}

				// Hides the keyboard after every search attempt, online or not.
				try{
					View view = DocAppointment_Activity_New.this.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		// The keyboard's search action acts like the search button. Other actions return false, so
		// the default editor handling runs.
		search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					try{
						search_Bt.performClick();
					}catch (Exception e){
						e.printStackTrace();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		// Acts only when the box becomes checked. Every exit (yes, no, cancel or touching outside)
		// unchecks it again, which re-enters this listener with isChecked false and does nothing,
		// so the box works as a one-shot trigger.
		cbApprove.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					// Clears the shared date fields left by a previous dialog before today's date
					// is written.
					sDate = "";sMonth = "";sYear = "";
					final Dialog dialog_approve = new Dialog(DocAppointment_Activity_New.this);
					dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_approve.setContentView(R.layout.dialog_appointments);
					dialog_approve.setCancelable(true);
					dialog_approve.setCanceledOnTouchOutside(true);
					dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cbApprove.setChecked(false);
						}
					});
					
					TextView message_tv= (TextView) dialog_approve.findViewById(R.id.des_tv_id);
					Button yes_bt=(Button) dialog_approve.findViewById(R.id.btn_yes_id); 
					Button no_bt=(Button) dialog_approve.findViewById(R.id.btn_no_id);
					final Button date_bt = (Button)dialog_approve.findViewById(R.id.date_bt_id); 
					
					message_tv.setTypeface(Font_Regular);
					yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
					no_bt.setTypeface(Font_Regular, Typeface.BOLD);
					date_bt.setTypeface(Font_Regular, Typeface.BOLD);
					
					// Defaults to today. Calendar.MONTH starts at 0, so one is added: January is
					// read as 0 and shown as "1".
					Calendar now = Calendar.getInstance();
					sDate = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
					sMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
					sYear = String.valueOf(now.get(Calendar.YEAR));
					date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
					
					message_tv.setText("Are you sure you want to approve all Appointment requests on "+
							date_bt.getText().toString()+"?");
					
					dialog_approve.show();

					yes_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = spinnerLoc.getSelectedItemPosition();
							// Approves the day's pending requests: the new status is
							// APPROVE_STATUS and previous_status is REQ_STATUS, at the spinner's
							// location.
							statusChangeAll(sDate,sMonth,sYear,position,APPROVE_STATUS,REQ_STATUS);
							cbApprove.setChecked(false);
							dialog_approve.dismiss();
							}
						});

						no_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								cbApprove.setChecked(false);
								dialog_approve.dismiss();
								}
							});

						date_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar now = Calendar.getInstance();
								// The picker opens on today. Choosing a date rewrites the shared
								// fields and the confirmation text, so "yes" uses the last date
								// picked.
								DatePickerDialog dpd = DatePickerDialog.newInstance(
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
												sDate = String.valueOf(dayOfMonth);
												sMonth = String.valueOf(monthOfYear+1);
												sYear = String.valueOf(year);
												date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
												
												message_tv.setText("Are you sure you want to approve all Appointment Requests on "+
														date_bt.getText().toString()+"?");
													}
												},
												now.get(Calendar.YEAR),
												now.get(Calendar.MONTH),
												now.get(Calendar.DAY_OF_MONTH)
												);
										// Days before today cannot be picked.
										dpd.setMinDate(now);
										dpd.show(getFragmentManager(), "Datepickerdialog");
											}
										});
					}
	}
		});
		
		// Decline box on the requests tab: same dialog flow, but it moves the day's pending
		// requests to CANCEL_STATUS.
		cbDecline.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					sDate = "";sMonth = "";sYear = "";
					final Dialog dialog_approve = new Dialog(DocAppointment_Activity_New.this);
					dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_approve.setContentView(R.layout.dialog_appointments);
					dialog_approve.setCancelable(true);
					dialog_approve.setCanceledOnTouchOutside(true);
					dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cbDecline.setChecked(false);
						}
					});
					
					TextView message_tv= (TextView) dialog_approve.findViewById(R.id.des_tv_id);
					Button yes_bt=(Button) dialog_approve.findViewById(R.id.btn_yes_id); 
					Button no_bt=(Button) dialog_approve.findViewById(R.id.btn_no_id);
					final Button date_bt = (Button)dialog_approve.findViewById(R.id.date_bt_id); 
					
					message_tv.setTypeface(Font_Regular);
					yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
					no_bt.setTypeface(Font_Regular, Typeface.BOLD);
					date_bt.setTypeface(Font_Regular, Typeface.BOLD);
					
					Calendar now = Calendar.getInstance();
					sDate = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
					sMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
					sYear = String.valueOf(now.get(Calendar.YEAR));
					date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
					
					message_tv.setText("Are you sure you want to decline all Appointment Requests on "+
							date_bt.getText().toString()+"?");
					
					dialog_approve.show();

					yes_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = spinnerLoc.getSelectedItemPosition();
							// Declined requests are sent as CANCEL_STATUS with previous_status
							// REQ_STATUS; the requests tab reloads afterwards.
							statusChangeAll(sDate,sMonth,sYear,position,CANCEL_STATUS,REQ_STATUS);
							cbDecline.setChecked(false);
							dialog_approve.dismiss();
							}
						});

						no_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								cbDecline.setChecked(false);
								dialog_approve.dismiss();
								}
							});

						date_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar now = Calendar.getInstance();
								DatePickerDialog dpd = DatePickerDialog.newInstance(
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
												sDate = String.valueOf(dayOfMonth);
												sMonth = String.valueOf(monthOfYear+1);
												sYear = String.valueOf(year);
												date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
												
												message_tv.setText("Are you sure you want to decline all Appointment Requests on "+
														date_bt.getText().toString()+"?");
													}
												},
												now.get(Calendar.YEAR),
												now.get(Calendar.MONTH),
												now.get(Calendar.DAY_OF_MONTH)
												);
										dpd.setMinDate(now);
										dpd.show(getFragmentManager(), "Datepickerdialog");
											}
										});
					}
			}
		});
		
		// Cancel box, shown only on the approved tab: moves the day's approved appointments to
		// CANCEL_STATUS.
		cbCancel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					sDate = "";sMonth = "";sYear = "";
					final Dialog dialog_approve = new Dialog(DocAppointment_Activity_New.this);
					dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_approve.setContentView(R.layout.dialog_appointments);
					dialog_approve.setCancelable(true);
					dialog_approve.setCanceledOnTouchOutside(true);
					dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cbCancel.setChecked(false);
						}
					});
					
					TextView message_tv= (TextView) dialog_approve.findViewById(R.id.des_tv_id);
					Button yes_bt=(Button) dialog_approve.findViewById(R.id.btn_yes_id); 
					Button no_bt=(Button) dialog_approve.findViewById(R.id.btn_no_id);
					final Button date_bt = (Button)dialog_approve.findViewById(R.id.date_bt_id); 
					
					message_tv.setTypeface(Font_Regular);
					yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
					no_bt.setTypeface(Font_Regular, Typeface.BOLD);
					date_bt.setTypeface(Font_Regular, Typeface.BOLD);
					
					Calendar now = Calendar.getInstance();
					sDate = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
					sMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
					sYear = String.valueOf(now.get(Calendar.YEAR));
					date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
					
					message_tv.setText("Are you sure you want to cancel all Appointment Requests on "+
							date_bt.getText().toString()+"?");
					
					dialog_approve.show();

					yes_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = spinnerLoc.getSelectedItemPosition();
							// previous_status APPROVE_STATUS tells the server to act only on
							// approved appointments, and the approved tab is the one reloaded
							// afterwards.
							statusChangeAll(sDate,sMonth,sYear,position,CANCEL_STATUS,APPROVE_STATUS);
							cbCancel.setChecked(false);
							dialog_approve.dismiss();
							}
						});

						no_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								cbCancel.setChecked(false);
								dialog_approve.dismiss();
								}
							});

						date_bt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar now = Calendar.getInstance();
								DatePickerDialog dpd = DatePickerDialog.newInstance(
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
												sDate = String.valueOf(dayOfMonth);
												sMonth = String.valueOf(monthOfYear+1);
												sYear = String.valueOf(year);
												date_bt.setText((sDate)+"/"+(sMonth)+"/"+(sYear));
												
												message_tv.setText("Are you sure you want to cancel all Appointment Requests on "+
														date_bt.getText().toString()+"?");
													}
												},
												now.get(Calendar.YEAR),
												now.get(Calendar.MONTH),
												now.get(Calendar.DAY_OF_MONTH)
												);
										dpd.setMinDate(now);
										dpd.show(getFragmentManager(), "Datepickerdialog");
											}
										});
					}
			}
		});
		
	}

	/**
	 * Empties the search box and restores its hint. The next page that add() requests then has an
	 * empty search.
	 */
	private void Clear_Search(){
		search_Et.setText("");
		search_Et.setHint("Search");
	}
	/***********************************************************LOCATION SPINNER LOAD BY ID******************************************************************************/
	
	public void setSpinnerLocationId() {
		// Holds the display names; it is kept index-aligned with arrayLocId, both starting with
		// the "All Location" entry.
		final ArrayList<String> arrayLocName = new ArrayList<String>();

		String URL = AppAPIUrl.URL_CONSULT_LOC_ID;
		// Config.ACCESS_TOKEN is a shared global. It is refreshed from preferences here, and
		// getHeaders reads it when Volley sends the request.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		jsonObjReq_Location = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
			

			@Override
			public void onResponse(JSONObject response) {
				// The placeholder entry and its "" id are added first, so spinner position 0
				// always means all locations.
				arrayLocName.add("All Location");
				arrayLocId.add("");
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					String stat = jsonObject.getString("status");
					
					// The spinner gets an adapter only on a "success" status. Any other status
					// leaves it empty, and getLocId then falls back to "".
					if (stat.equals("success")) {
						jsonLocation = jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonLocation.length(); i++) {
							// Each location's id and name are added in the same step, so the two
							// lists stay aligned.
							locId = ((JSONObject) jsonLocation.get(i)).getString("id");
							String locaName = ((JSONObject) jsonLocation.get(i)).getString("location");
							arrayLocId.add(locId);
							arrayLocName.add(locaName);
						}
						
						// Spinner add with data
						spinnerLoc.setAdapter(new ArrayAdapter<String>(DocAppointment_Activity_New.this,android.R.layout.simple_spinner_dropdown_item, arrayLocName));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only an auth failure is handled, by passing this request and its tag to
				// AccessToken.GetAccessToken. Other errors leave the spinner without locations.
				if (error instanceof AuthFailureError) {
					AccessToken.GetAccessToken(DocAppointment_Activity_New.this,
							jsonObjReq_Location, null, null, "req_locid_doc");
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
		// Queued under its own tag, so resetting the appointment list does not cancel it.
		AppController.getInstance().addToRequestQueue(jsonObjReq_Location,"req_locid_doc");
		
	}
	
	/**
	 * Maps a spinner position to a location id. Position 3 reads jsonLocation index 2, the third
	 * location from the server. Position 0 gives "". Any failure, such as jsonLocation not loaded
	 * yet or a position of -1, is caught and also gives "".
	 */
	public String getLocId(int position){
		String locationId = "";
		if (position == 0) {
			locationId = "";
		} else {
			try {
				locationId = ((JSONObject) jsonLocation.get(position - 1)).getString("id");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return locationId;
	}
	
	/***********************************************************LOCATION SPINNER LOAD COMPLETED******************************************************************************/
	
	/***********************************************************Fetch All Appointment Details Func******************************************************************************/
	public void getAppointmentDetails(final int status,String locationid, String search_key) {
		
		// Offline, no request is built and items is not advanced, so the same page can be asked
		// for again later.
		if (Utils.isNetworkAvailable(DocAppointment_Activity_New.this)) {

			offline_rl.setVisibility(View.GONE);
			// Request body: {"appointment": {"start", "limit", "location", "status", "search"}},
			// with items as start and Config.itemsPerPage as limit.
			JSONObject returnedJObject = new JSONObject();
		    JSONObject deviceJObject = new JSONObject();

			try {
				deviceJObject.put("start", items);
				deviceJObject.put("limit", Config.itemsPerPage);
				deviceJObject.put("location", locationid);
				deviceJObject.put("status", status);
				deviceJObject.put("search", search_key);
				returnedJObject.put("appointment", deviceJObject);
				Log.e("object", "object" + returnedJObject);
		    }catch (Exception ex){
		    	ex.printStackTrace();
		    }

            // The offset is advanced before the reply arrives. With itemsPerPage 10, the first
            // call sends start 0 and leaves items at 10, so hasLoadedAllItems already counts that
            // page while it loads.
            items = items + Config.itemsPerPage;

            // The full-screen overlay appears only for the first page of a new list. Later pages
            // rely on Paginate's loading row.
            if(flag==1) {
                listView.setVisibility(View.VISIBLE);
                loading_Rl.setVisibility(View.VISIBLE);
            }
			
			Config.ACCESS_TOKEN = prefM_token.getTOKEN();
			jsonObjReq2 = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_APPOINTMENT_REQUEST_ALL,returnedJObject,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG,"Details" + response.toString());
					// Any reply clears loading, so Paginate may ask for the next page again.
					loading_Rl.setVisibility(View.GONE);
					loading = false;
					try {
						listView.setVisibility(View.VISIBLE);
						// Parse Json
						JSONObject jsonObject = new JSONObject(response.toString());
						String api_status = jsonObject.getString("status");
						
						if (api_status.equals("success")) {
							JSONObject jObj = jsonObject.getJSONObject("data");
							JSONArray jsonData = jObj.getJSONArray("data");
                            // A non-numeric total throws, which the catch below swallows, leaving
                            // the list unchanged.
                            totalItems = Integer.parseInt(jObj.getString("total"));
							// An empty result shows NoDataAdapter with "No appointments" and hides
							// every bulk checkbox, whichever tab asked.
							if(totalItems == 0){
								if(status == REQ_STATUS){
									cbCancel.setVisibility(View.GONE);
									cbApprove.setVisibility(View.GONE);
									cbDecline.setVisibility(View.GONE);
									NoDataAdapter listViewAdapter = new NoDataAdapter(DocAppointment_Activity_New.this, "No appointments");
									listView.setAdapter(listViewAdapter);
								}
								else if(status == APPROVE_STATUS){
									cbCancel.setVisibility(View.GONE);
									cbApprove.setVisibility(View.GONE);
									cbDecline.setVisibility(View.GONE);
									NoDataAdapter listViewAdapter = new NoDataAdapter(DocAppointment_Activity_New.this,"No appointments");
									listView.setAdapter(listViewAdapter);
								}
								else if(status == VISIT_STATUS){
									cbCancel.setVisibility(View.GONE);
									cbApprove.setVisibility(View.GONE);
									cbDecline.setVisibility(View.GONE);
									NoDataAdapter listViewAdapter = new NoDataAdapter(DocAppointment_Activity_New.this,"No appointments");
									listView.setAdapter(listViewAdapter);
								}
							}
							else {
								// Each appointment becomes a list of strings in fixed positions: 0
								// name, 1 healthapp_id, 2 consultDate, 3 description, 4
								// request_id, 5 patient_id, 6 time, 7 location_id, 8
								// location_name. Position is the only key to each value, so this
								// order must not change.
								for (int i = 0; i < jsonData.length(); i++) {
									// Get data and add
									ArrayList<String> arrayList = new ArrayList<String>();
									String time = "";
									String patientId = ((JSONObject) jsonData.get(i)).getString("patient_id");
									String requestID = ((JSONObject)jsonData.get(i)).getString("request_id");
									// The name is firstName plus lastName when lastName exists,
									// otherwise firstName alone.
									if(((JSONObject)jsonData.get(i)).has("lastName")){
										String name = ((JSONObject)jsonData.get(i)).getString("firstName") + " " +
													  ((JSONObject)jsonData.get(i)).getString("lastName");
										arrayList.add(name);
									}else{
										String name = ((JSONObject)jsonData.get(i)).getString("firstName");
										arrayList.add(name);
									}
									String haID = ((JSONObject)jsonData.get(i)).getString("healthapp_id");
									String date = ((JSONObject)jsonData.get(i)).getString("consultDate");
									String desc = ((JSONObject)jsonData.get(i)).getString("description");
									String loc_id = ((JSONObject)jsonData.get(i)).getString("location_id");
									String loc_name = ((JSONObject)jsonData.get(i)).getString("location_name");

									// approveTime wins over requestTime. If neither key exists,
									// the time slot stays "".
									if(((JSONObject)jsonData.get(i)).has("approveTime")){
										time = ((JSONObject)jsonData.get(i)).getString("approveTime");
									}else if(((JSONObject)jsonData.get(i)).has("requestTime")){
										time = ((JSONObject)jsonData.get(i)).getString("requestTime");
									}

									arrayList.add(haID);
									arrayList.add(date);
									arrayList.add(desc);
									arrayList.add(requestID);
									arrayList.add(patientId);
									arrayList.add(time);
									arrayList.add(loc_id);
									arrayList.add(loc_name);

									// Rows are appended to arrayDay, which was reset before the
									// first page. Later pages add to the same list that was handed
									// to the adapter.
									arrayDay.add(arrayList);
								}
								
								if(status == REQ_STATUS){

									// First page of a requests list: shows approve and decline,
									// hides cancel, creates the adapter and binds pagination to
									// the new adapter.
									if(flag == 1) {
                                        cbCancel.setVisibility(View.GONE);
                                        cbApprove.setVisibility(View.VISIBLE);
                                        cbDecline.setVisibility(View.VISIBLE);
                                        request_Adapter = new DocAppointmentReqAdapter(DocAppointment_Activity_New.this, arrayDay);
                                        request_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(request_Adapter);
                                        // Must run after setAdapter: it rebinds Paginate to the
                                        // list view as it now stands and clears any load still
                                        // queued for the old list.
                                        setupPagination();
                                        flag = 0;
                                    }

                                    // Runs for every page, so rows appended by later pages become
                                    // visible.
                                    request_Adapter.notifyDataSetChanged();
									loading = false;
								}
								else if(status == APPROVE_STATUS){

									if(flag == 1) {
                                        // The approved tab offers only the bulk cancel checkbox.
                                        cbCancel.setVisibility(View.VISIBLE);
                                        cbApprove.setVisibility(View.GONE);
                                        cbDecline.setVisibility(View.GONE);
                                        approve_Adapter = new DocAppointmentApprovedAdapter(DocAppointment_Activity_New.this, arrayDay);
                                        approve_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(approve_Adapter);
                                        setupPagination();
                                        flag = 0;
                                    }
									approve_Adapter.notifyDataSetChanged();
									loading = false;
								}
								else if(status == VISIT_STATUS){

									if(flag == 1) {
                                        // The visited tab offers no bulk actions.
                                        cbCancel.setVisibility(View.GONE);
                                        cbApprove.setVisibility(View.GONE);
                                        cbDecline.setVisibility(View.GONE);
                                        visited_Adapter = new DocAppointmentVisitedAdapter(DocAppointment_Activity_New.this, arrayDay);
                                        visited_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(visited_Adapter);
                                        setupPagination();
                                        flag = 0;
                                    }

									visited_Adapter.notifyDataSetChanged();
									loading = false;
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Errors clear the overlay and the loading flag so paging can try again.
					Log.d("Appointment Details", "Error");
					loading_Rl.setVisibility(View.GONE);
					loading = false;
					if (error instanceof AuthFailureError) {
						// On an auth failure the same request and list tag go to
						// AccessToken.GetAccessToken, and items stays advanced.
						AccessToken.GetAccessToken(
								DocAppointment_Activity_New.this,
								jsonObjReq2, null, null,
								tag_string_appointment_req);
					} else {
						// Other errors undo the early advance. After a failed request for start
						// 10, items goes from 20 back to 10, so the next load asks for the same
						// page.
						items -= Config.itemsPerPage;
					}
				}
			}) 
			
			{
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept","application/json; charset=utf-8");
					headers.put("Content-Type","application/json; charset=utf-8");
					headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
					return headers;
				}
			};

			// Queued under the list tag, so each reset can cancel it.
			AppController.getInstance().addToRequestQueue(jsonObjReq2,tag_string_appointment_req);
			} else {
			// The offline panel shows, and loading is cleared so Paginate is not left waiting for
			// a reply that will never come.
			loading_Rl.setVisibility(View.GONE);
			loading = false;
			offline_rl.setVisibility(View.VISIBLE);
		}
	}
	/***********************************************************Appointment Details Function Ended******************************************************************************/
	
	/**************************************************Fetch Appointment All Approve/Cancel **************************************************************************/
	
	public void statusChangeAll(String day,String month,String year,int pos,final int status,final int pStatus) {
		
		// An empty id (all locations) leaves the location parameter out of the URL.
		String locId = getLocId(pos);
		String URL;
		
		// The URL is the base, then day-month-year, then query parameters. Day 5 of month 3 gives
		// "5-3-" plus the year, followed by "?status=" and "&previous_status=".
		if(locId.equals("")){
			URL = AppAPIUrl.URL_APPROVE_ALL +
					day + "-" + month + "-" + year +
					"?status=" + status+
					"&previous_status=" + pStatus;
		}
		else{
			URL = AppAPIUrl.URL_APPROVE_ALL +
					day + "-" + month + "-" + year +
					"?status=" + status+
					"&location=" + locId +
					"&previous_status=" + pStatus;
		}
		// The overlay covers the screen until the reply or a non-auth error arrives.
		loading_Rl.setVisibility(View.VISIBLE);
		jsonObjReq_Change = new JsonObjectRequest(Request.Method.GET, URL,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG,"Status Change" + response.toString());
				try {
					JSONObject jObj = new JSONObject(response.toString());
					String status1 = jObj.getString("status");
					if (status1.equals("success")) {
						
						JSONObject jObjData = jObj.getJSONObject("data");
						// The date in the toast comes from the server's reply, not from the dialog
						// fields.
						String date = jObjData.getString("date");
						
						// The date in the toast is the one the server echoes back.
						if(status == APPROVE_STATUS){
							Toast.makeText(DocAppointment_Activity_New.this, "All appointment requests on "+date+" approved!",Toast.LENGTH_SHORT).show();
						}
						else if(status == CANCEL_STATUS){
							Toast.makeText(DocAppointment_Activity_New.this, "All appointment requests on "+date+" cancelled!",Toast.LENGTH_SHORT).show();
						}

						/********************************************************------Flag Initialization To Load List by List------*****************************************************/
						try {
							// The same reset the tabs use, so the list reloads from its first
							// page.
							items = 0;
							flag = 1;
							arrayDay = new ArrayList<>();
							AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
						}catch (Exception ex){
							ex.printStackTrace();
						}
						
						// Reloads the tab for the previous status, which is the tab that offered
						// the checkbox, using the location the change was made for.
						getAppointmentDetails(pStatus,locId,"");
						
					} else if (status1.equals("error")) {
						// A server "error" status carries its message in "data", which is shown as
						// it stands.
						String error = jObj.getString("data");
						Toast.makeText(DocAppointment_Activity_New.this,""+error,Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(DocAppointment_Activity_New.this,"Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Hides the overlay after every parsed reply, including replies that threw while
				// parsing.
				loading_Rl.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				// The toast shows for every failure. On an auth failure the overlay stays up while
				// the token is requested again.
				Toast.makeText(DocAppointment_Activity_New.this, "Error occured",Toast.LENGTH_SHORT).show();
				if (error instanceof AuthFailureError) {
					AccessToken.GetAccessToken(DocAppointment_Activity_New.this,
							jsonObjReq_Change, null, null,
							"req_request_approve_all_doc");
				} else {
					loading_Rl.setVisibility(View.GONE);
				}
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept","application/json; charset=utf-8");
				headers.put("Content-Type","application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		// The retry policy gets an initial timeout of 0 with Volley's default retry count and
		// backoff multiplier.
		jsonObjReq_Change.setRetryPolicy(new DefaultRetryPolicy(0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// This request has its own tag, so resetting the list does not cancel a bulk change in
		// flight.
		AppController.getInstance().addToRequestQueue(jsonObjReq_Change,"req_request_approve_all_doc");
	}


    /********************************************************------pagination logic------***********************************************************/
    @Override
    public void onLoadMore() {
        // Set before posting so that isLoading is already true and Paginate does not ask twice.
        // With zero delay, add() runs on the next main-loop turn rather than inside Paginate's
        // callback.
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading() {
        return loading; // Return boolean weather data is already loading or not
    }

    @Override
    public boolean hasLoadedAllItems() {
        // True once the sent offset reaches the server total: with items 20 and total 15, no more
        // pages are asked for. With total 0, any offset counts as done.
        return items >= totalItems; // Return boolean weather all data is loaded or not
    }

    /**
     * Safe to call again for each new list: the previous Paginate is unbound, a pending
     * apiCallback is removed so a stale page is not fetched for the new list, and loading is
     * cleared.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);
        loading = false;

        // The trigger threshold comes from Config.threshold. The custom creator is used only when
        // customLoadingListItem is set; otherwise the library's default row is used.
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Rebuilds the next page request from the UI as it is now: the spinner's location, the current
     * search text and the selected tab. The offset comes from items, which the last request
     * already advanced.
     */
    public void add() {
        int position = spinnerLoc.getSelectedItemPosition();
        String locId =getLocId(position);
        String search_text = search_Et.getText().toString().trim().toLowerCase(Locale.getDefault());
        // Map the selected tab to its appointment status
        int status = clickFlag == 0 ? REQ_STATUS : clickFlag == 1 ? APPROVE_STATUS : VISIT_STATUS;
        getAppointmentDetails(status,locId,search_text);
    }

    /**
     * Inflates custom_loading_list_item for Paginate's loading row and keeps a VH in the view's
     * tag so bindView can skip the lookup.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);

            view.setTag(new VH(view));
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            // Reads back the holder stored by newView; only views from newView carry a VH tag.
            VH vh = (VH) view.getTag();
            vh.tvLoading.setText(String.format("Loading..."));
        }
    }

    /**
     * Holds the loading row's text view, found once per inflated view.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

	/**
	 * The dialog cannot be cancelled by back or an outside touch; only OK closes it.
	 */
	private void Show_PushMessage(String pushmessage){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setMessage(pushmessage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				});

		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	//////////////////////////////////////////////////FILE UPLOAD STARTED/////////////////////////////////////////////////////////////////////

	public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * The only type getOutputMediaFile builds a file for; other values give null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Target of the current camera capture. onSaveInstanceState and onRestoreInstanceState keep
	 * it, so the capture result can still find the file after the activity is recreated.
	 */
	public static Uri fileUri;
	public static String filePath = null;
	public static ArrayList<DoctorSelectedReport> nselectedfileadapter = new ArrayList<>();

	/**
	 * These request codes are the case labels in onRequestPermissionsResult: 0x3 storage for the
	 * camera, 0x4 PDF, 0x5 camera, 0x6 gallery.
	 */
	static final Integer READ_EXST = 0x4;
	public static final Integer CAMERA = 0x5;
	public static final Integer WRITE_EXST = 0x3;
	static final Integer READ_EXSTGALL = 0x6;
	public static String FOLDERNAME;
	/**
	 * Used only by the PDF picker started after a permission grant; the other picker calls pass 10
	 * directly.
	 */
	int MAX_FILE_COUNT = 10;

	/**
	 * Photos taken with the camera. Show_As_List merges this list first, then photoPaths (picked
	 * images), then docPaths (picked PDFs).
	 */
	public static ArrayList<String> TakePaths;
	public static ArrayList<String> photoPaths;
	public static ArrayList<String> docPaths;
	public static ArrayList<String> mCompressedFiles;
	public static ArrayList<String> nuploadedfile;

	/**
	 * Show_As_List replaces this adapter each time it rebuilds the attachment list, and binds it
	 * to the static list view below.
	 */
	public static AddDoctorCaptureReportAdapter useradapter;
	public static ListView list;

	//////////////////////////////////////////////////ASK PERMISSION/////////////////////////////////////////////////////////////////////

	public static void ask(Activity activity , View view_value){

		// Dispatches on the clicked view's id: camera, gallery or PDF. Any other id does nothing.
		switch (view_value.getId()){
			case R.id.btnCapturePicture:
				askForPermissioncamera(activity,Manifest.permission.CAMERA,CAMERA);
				break;

			case R.id.btnPicture:
				askForPermissiongallery(activity, Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXSTGALL);
				break;

			case R.id.btnpdf:
				askForPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE,READ_EXST);
				break;

			default:
				break;
		}
	}

	//////////////////////////////////////////////////CAMERA PERMISSION/////////////////////////////////////////////////////////////////////

	public static void askForPermissioncamera(final Activity activity, String permission,final Integer requestCode){
		// Without camera permission, the permission is requested with code CAMERA; both branches
		// make the same request. The answer arrives in onRequestPermissionsResult under 0x5. With
		// permission, the device's camera is checked and then storage permission is sought before
		// capturing.
		if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {

				ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			} else {
					ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			}
		} else {
			if(!isDeviceSupportCamera(activity)){
				Toast.makeText(activity, "Sorry! Your device doesn't support camera",Toast.LENGTH_LONG).show();
			}
			else{
				askForPermissionstorage(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE,WRITE_EXST);
			}
		}
	}

	//////////////////////////////////////////////////GALLERY PERMISSION/////////////////////////////////////////////////////////////////////

	public static void askForPermissiongallery(final Activity activity, String permission,final Integer requestCode){
		// Once read permission is granted, the photo picker opens with at most 10 items, no video
		// or GIFs, and the current photoPaths preselected. Its result is read in onActivityResult
		// under request code 233.
		if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {

				ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			} else {
				ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			}
		} else {
			FilePickerBuilder.getInstance().setMaxCount(10)
					.setSelectedFiles(photoPaths)
					.enableVideoPicker(false)
					.enableCameraSupport(true)
					.showGifs(false)
					.showFolderView(true)
					.enableOrientation(true)
					.pickPhoto(activity);
		}
	}

	//////////////////////////////////////////////////PDF PERMISSION/////////////////////////////////////////////////////////////////////

	public static void askForPermission(final Activity activity, String permission,final Integer requestCode){
		// Once read permission is granted, a picker limited to ".pdf" files opens with docPaths
		// preselected. If starting it throws, a toast replaces it.
		if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {

				ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			} else {
				ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
			}
		} else {
			try{

				String[] pdfs = new String[]{".pdf"};

				FilePickerBuilder.getInstance().setMaxCount(10)
						.setSelectedFiles(docPaths)
						.setActivityTheme(R.style.FilePickerTheme)
						.addFileSupport("PDF", pdfs, R.drawable.pdf_blue)
						.enableDocSupport(false)
						.pickFile(activity);
			}
			catch(Exception Ex)
			{
				Ex.printStackTrace();
				Toast.makeText(activity, "There is no app to open pdf file",Toast.LENGTH_LONG).show();
			}
		}
	}

	//////////////////////////////////////////////////REQUEST PERMISSION/////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty permissions array gives nothing to check, so the method returns without a
		// toast.
		if (permissions.length == 0) {
			return;
		}

		// Checks the current grant state of the first permission rather than grantResults; each
		// request here asks for a single permission.
		if (ActivityCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Permission denied",Toast.LENGTH_SHORT).show();
		} else {
			// The literal case labels equal the request-code constants: 0x4 READ_EXST, 0x3
			// WRITE_EXST, 0x5 CAMERA, 0x6 READ_EXSTGALL.
			switch (requestCode) {
				case 0x4:
					try {
						String[] pdfs = new String[]{".pdf"};

						FilePickerBuilder.getInstance().setMaxCount(MAX_FILE_COUNT)
								.setSelectedFiles(docPaths)
								.setActivityTheme(R.style.FilePickerTheme)
								.addFileSupport("PDF", pdfs, R.drawable.pdf_blue)
								.enableDocSupport(false)
								.pickFile(this);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "There is no app to open pdf file", Toast.LENGTH_LONG).show();
					}
					break;

				case 0x3:
					// Storage is the last step of the camera chain, so the camera permission is
					// already held here.
					captureImage(this);
					break;

				case 0x5:

					// After the camera grant, the same hardware check and storage step follow as
					// in askForPermissioncamera.
					if (!isDeviceSupportCamera(this)) {
						Toast.makeText(this, "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
					} else {
						askForPermissionstorage(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
					}
					break;

				case 0x6:

					// The gallery grant opens the same photo picker as askForPermissiongallery. It
					// then falls into the default branch, which only breaks.
					FilePickerBuilder.getInstance().setMaxCount(10)
							.setSelectedFiles(photoPaths)
							.enableVideoPicker(false)
							.enableCameraSupport(true)
							.showGifs(false)
							.showFolderView(true)
							.enableOrientation(true)
							.pickPhoto(this);
				default:
					break;
			}
		}
	}

	//////////////////////////////////////////////////CHECK PERMISSION STORAGE/////////////////////////////////////////////////////////////////////

	public static void askForPermissionstorage(final Activity activity, String permission,final Integer requestCode) {

		// With write permission the capture starts at once. Otherwise WRITE_EXST is requested, and
		// a grant resumes at case 0x3.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

				ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

			} else {

				ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			}
		} else {
			captureImage(activity);
		}
	}

	//////////////////////////////////////////////////CAPTURE IMAGE/////////////////////////////////////////////////////////////////////

	public static void captureImage(Activity activity) {
		// The camera is handed a file URI through EXTRA_OUTPUT, so it writes the full image there,
		// and the result is later matched by CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// A null URI means the folder could not be created; the capture is abandoned with a toast.
		if (fileUri == null) {
			Toast.makeText(activity, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		activity.startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	//////////////////////////////////////////////////SAVE INSTANCE////////////////////////////////////////////////////////////////

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the capture target in the saved state; onRestoreInstanceState reads it back under
		// the same key.
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	//////////////////////////////////////////////////ON ACTIVITY RESULT/////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			// The photo's path comes from the saved fileUri, because the camera wrote to that
			// file. It is appended to TakePaths, so each capture adds one entry.
			if (resultCode == Activity.RESULT_OK) {
				try {
					String filePath = fileUri.getPath();

					if (filePath != null) {
						TakePaths.add(filePath);
						Show_As_List();
					} else {
						Toast.makeText(this,"Sorry, file path is missing!",Toast.LENGTH_LONG).show();
					}
				}catch (Exception Ex){
					Ex.printStackTrace();
					Toast.makeText(this, "Error, Please try again..!", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "Cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Sorry! Failed to capture image",Toast.LENGTH_SHORT).show();
			}
		}

		// photos picked with the file picker
		else if (requestCode == 233) {
			// The picker returns the full selection, which already includes the preselected items,
			// so photoPaths is replaced rather than appended to. A missing extra throws inside the
			// try and shows a toast.
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					photoPaths = new ArrayList<>();
					photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));

					Show_As_List();

				} catch (Exception Ex) {
					Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
					Ex.printStackTrace();
				}
			}
		}

		// documents picked with the file picker
		else  if (requestCode == 234) {

			if (resultCode == Activity.RESULT_OK) {
				try {
					// Same replacement for PDFs, though data is not checked first; any exception
					// ends in the toast.
					docPaths = new ArrayList<>();
					docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));

					Show_As_List();
				} catch (Exception Ex) {
					Ex.printStackTrace();
					Toast.makeText(getApplicationContext(), "Not Supported Pdf File", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(requestCode == RESULT_CODE_ADJUST && resultCode==RESULT_OK && data != null){
			// Fills the date button with day/month/year, as sent back by the activity started with
			// RESULT_CODE_ADJUST.
			String year = data.getStringExtra("year");
			String month = data.getStringExtra("month");
			String day = data.getStringExtra("day");
			String time = data.getStringExtra("time");

			btndate.setText(day + "/" + month + "/" + year);

			// An empty time hides the availability row. Otherwise the row is shown with that text.
			if(time.equals("") || time.equals(null) || time.isEmpty()){
				availabledialoglayout.setVisibility(View.GONE);
			}
			else {
				availabledialoglayout.setVisibility(View.VISIBLE);
				availabledialogtiming.setText(time);
			}
		}

	}

	//////////////////////////////////////////////////CAPTURING THE IMAGES/////////////////////////////////////////////////////////////////////

	public static Uri getOutputMediaFileUri(int type) {
		// Passes on a null file as a null URI, which captureImage treats as a failure.
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Builds the path Pictures/FOLDERNAME/IMG_<yyyyMMdd_HHmmss>.jpg from the current time in the
	 * default locale. The folder is created if needed, and null is returned if it cannot be.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaFile = null;

		// External sdcard location
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				FOLDERNAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// If mkdirs fails, the method gives up with null.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("", "Oops! Failed create Android File Upload directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());

		// Any type other than MEDIA_TYPE_IMAGE leaves mediaFile null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	public static boolean isDeviceSupportCamera(Activity activity) {
		// Asks the package manager whether the device reports the camera feature.
		if (activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	//////////////////////////////////////////////////CALLING THE ADAPTER/////////////////////////////////////////////////////////////////////

	void Show_As_List() {
		// Builds a new local list that hides the static field of the same name; the static list is
		// not changed here.
		ArrayList<DoctorSelectedReport> nselectedfileadapter = new ArrayList<>();
		ArrayList<String> Selected_Files = new ArrayList<>();

		// Merge order decides row order: captured photos, then picked images, then PDFs.
		Selected_Files.addAll(TakePaths);
		Selected_Files.addAll(photoPaths);
		Selected_Files.addAll(docPaths);

		for (int i = 0; i < Selected_Files.size(); i++) {
			final String file_path = Selected_Files.get(i);
			// The display name is the text after the last "/"; with no "/", lastIndexOf gives -1
			// and the whole path is kept.
			final String filename = file_path.substring(file_path.lastIndexOf("/") + 1);
			DoctorSelectedReport userlist = new DoctorSelectedReport();

			userlist.setReport_Name(filename);
			userlist.setReportpath(file_path);
			nselectedfileadapter.add(userlist);
		}

		// A new adapter over the full merged list is bound on every call, so the view always shows
		// all three sources together.
		useradapter = new AddDoctorCaptureReportAdapter(this, nselectedfileadapter);
		list.setAdapter(useradapter);
		useradapter.notifyDataSetChanged();
		list.setVisibility(View.VISIBLE);
		list.invalidateViews();

	}

	//////////////////////////////////////////////////SETTING THE LIST VIEW DYNAMIC HEIGHT/////////////////////////////////////////////////////////////////////

	public static void setListViewHeightBasedOnChildren(ListView listView) {

		// Sizes a list view to fit all its rows. A list without an adapter is left alone.
		ListAdapter selected_list = listView.getAdapter();
		if (selected_list == null) {
			return;
		}

		// The width spec takes the list's current width, marked UNSPECIFIED.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;

		View view = null;
		for (int i = 0; i < selected_list.getCount(); i++) {
			// The previous row view is passed back as convertView, so an adapter that reuses views
			// measures a single view many times.
			view = selected_list.getView(i, view, listView);
			// The first row gets explicit layout params so that measure has params to read.
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is the rows plus the gaps between them: 3 rows of 40 px with a 2 px divider
		// give 120 + 2 × 2 = 124.
		params.height = totalHeight + (listView.getDividerHeight() * (selected_list.getCount() - 1));
		listView.setLayoutParams(params);

	}

	//////////////////////////////////////////////////BACK PRESS FUNCTION/////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		// Back clears every attachment list first, so nothing selected here carries over through
		// the static fields.
		TakePaths.clear();
		photoPaths.clear();
		nuploadedfile.clear();
		mCompressedFiles.clear();
		docPaths.clear();
		// Goes home through the bottom-bar handler, which starts the home screen and finishes this
		// one instead of calling the default back behavior.
		home_rl.performClick();
	}

	/**
	 * Static rows for the visible list; each row is a list of strings in the fixed order built in
	 * getAppointmentDetails. Each reset replaces it with a new list, and the first page's adapter
	 * receives that list.
	 */
	public static ArrayList<ArrayList<String>> arrayDay;

	/**
	 * onActivityResult writes the returned day/month/year into this button when the request code
	 * is RESULT_CODE_ADJUST.
	 */
	public static Button btndate;
	public static Button btntime;
	public static Button btnSubmitt;
	public static Button btnClosee;
	public static Dialog alertDialogAdjust;
	/**
	 * Request code 200; only results carrying it update btndate and the availability row.
	 */
	public static Integer RESULT_CODE_ADJUST = 200;
	/**
	 * Row that onActivityResult shows or hides depending on whether the returned time is empty;
	 * availabledialogtiming receives that time.
	 */
	public static LinearLayout availabledialoglayout;
	public static TextView availabledialogtiming;
}
