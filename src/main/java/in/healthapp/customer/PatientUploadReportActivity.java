/*
 * Runs a patient report screen with three tabs: completed reports, pending reports, and a form
 * that uploads report files. The completed and pending tabs post a JSON page request with a start
 * offset, a limit and filters, and append the returned rows to a static list shown in common_Lv.
 * Paginate then calls onLoadMore, which goes through apiCallback and add back into
 * MyCompletedReport or MyPendingReport for the next page. The offset items, the server count
 * totalItems, the first-page marker flag and the tab flags are shared by every one of these paths,
 * so a new query must set items to 0 and flag to 1 before it calls a request method. The upload
 * tab gathers camera, gallery and PDF paths, compresses the images and sends everything in one
 * multipart POST through uploadallfile, while completed-report rows are also written to a local
 * table that GetOfflineCompleted reads when there is no network.
 */
package in.healthapp.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import droidninja.filepicker.FilePickerBuilder;

import id.zelory.compressor.Compressor;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.CustomPatientPendingReportListAdapter;
import in.healthapp.customer.cust_adapter.PatientCompletedReportListAdapter;
import in.healthapp.customer.cust_adapter.SelectedReport_Adapter;
import in.healthapp.customer.cust_data.CompletedPendingUserSearch;
import in.healthapp.customer.cust_data.PatientCompletedReport;
import in.healthapp.customer.cust_data.PatientPendingReport;
import in.healthapp.customer.cust_data.PatientUserSelectedReport;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own spinner listener, where onItemSelected reloads the active tab, and its
 * own Paginate callback, where onLoadMore, isLoading and hasLoadedAllItems drive the paging of
 * common_Lv.
 */
@SuppressLint("NewApi")
public class PatientUploadReportActivity extends Activity implements OnItemSelectedListener, Paginate.Callbacks{

	private ListView common_Lv;
	private CustomPatientPendingReportListAdapter adapter;
	private PatientCompletedReportListAdapter adapter1;
	private Paginate paginate;
	private Handler handler;
	/**
	 * True while a page request started by onLoadMore is in flight. Paginate reads it through
	 * isLoading and asks for no further page until it drops; every response and every non-auth
	 * error of the list requests sets it back to false.
	 */
	private boolean loading = false;
	/**
	 * Both are passed to Paginate in setupPagination. While customLoadingListItem stays false the
	 * library's default loading row is used and CustomLoadingListItemCreator is never created.
	 */
	protected boolean addLoadingRow = true;
	protected boolean customLoadingListItem = false;
	/**
	 * items is the start offset of the next page and is advanced by Config.itemsPerPage each time
	 * a request body is built. totalItems is the count the server last reported, and
	 * hasLoadedAllItems compares the two.
	 */
	private int items ,totalItems;
	private Button completed,pending;
	/**
	 * A value of 1 marks the next success response as the first page of a new query: it shows the
	 * loading panel for completed requests, clears the cached table, builds a fresh adapter over
	 * the new list and binds pagination, then sets the value back to 0 so later pages only append.
	 */
	int flag =0;
	Typeface Font_Regular,Font_Bold;
	private PrefManager_Token prefM_token;
	private PrefManager_Patient prefM_pat;
	RelativeLayout loading_Rl,upload_Rl,nodata_rl_id,offline_Rl;
	Calendar calendar;
	Calendar calendar1;
	DatabaseHandler_Large dh_large;
	/**
	 * Records which list tab is active. add, the search handlers, the text watcher and
	 * onItemSelected test completedclicked to choose between the completed and the pending
	 * request.
	 */
	boolean completedclicked,pendingclicked;
	private Button pick, btnSubmit;
	private Button btnCapturePicture;
	private Button btnPdf;
	Spinner allreports;
	private RadioButton manuallyradioreports;
	private RadioButton uploadradioreports;
	private TextView reportsheading, reporteddate, reporteddatehint, fromdatesort ,todatesort;
	private EditText description, editsearch;
	private Button btnsearch;

	private String searchusertxt;
	private String reporteddatetxt="";
	private RadioGroup radiogroup;
	private LinearLayout linearsearchcatagory;
	/**
	 * Both requests are kept in fields so that the token call can be handed the same request
	 * object to send again under its tag.
	 */
	JsonObjectRequest jsonObjReq,jsonObjpendingReq;
	private String filePath = null;
	/**
	 * Kept in a field for the same reason: both the invalid_grant body and a 401 pass this exact
	 * request to AccessToken.GetAccessToken.
	 */
	VolleyMultipartRequest multipartRequest;

	/**
	 * healthapp_id stays empty unless the screen was opened for a family member through the
	 * "health_app_id" extra. When it is set, it is appended as a query parameter to both list URLs
	 * and passed on to the other screens together with familyName.
	 */
	String familyName = "",healthapp_id="";
	/**
	 * Permission request codes. onRequestPermissionsResult switches on the literal values 0x4,
	 * 0x5, 0x3 and 0x6, so any change here has to be repeated there.
	 */
	static final Integer READ_EXST = 0x4;
	static final Integer CAMERA = 0x5; //camera
	static final Integer WRITE_EXST = 0x3;

	static final Integer READ_EXSTGALL = 0x6;
	String file_name ;
	private Button btnanalytics,btnUploadreport;

	public static ListView list;
	private Uri fileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;

	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * Paths of photos taken with the camera. With photoPaths and docPaths these three lists are
	 * the user's current selection: Show_As_List shows all three and the submit handler builds the
	 * upload list from them.
	 */
	public static ArrayList<String> TakePaths ;
	/**
	 * ncompresstotal collects the image paths that go through compression, and nuploadedfile holds
	 * the final paths that uploadallfile sends, PDFs first and then compressed or original images.
	 */
	public static ArrayList<String> nuploadedfile,ncompresstotal;
	public static ArrayList<String> nselectedfile = new ArrayList<>();
	/**
	 * Folder name under the public Pictures directory where camera photos are written. It is set
	 * from the app name in onCreate and read by the static getOutputMediaFile, so capturing relies
	 * on onCreate having run.
	 */
	public static String FOLDERNAME;
	/**
	 * These lists are static, so they belong to the class rather than to one activity instance.
	 * The request methods append rows here and the adapters display these same list objects, which
	 * is why each new query assigns a fresh list before its first page arrives.
	 */
	public static ArrayList<PatientPendingReport> mypendingreportList = new ArrayList<>();
	public static ArrayList<PatientCompletedReport> mycompletereportList = new ArrayList<>();
	public ArrayList<String> map= new ArrayList<>();
	private List<CompletedPendingUserSearch> completependinguserList = new ArrayList<>();
	/**
	 * True while the upload form is showing. onBackPressed then asks for confirmation before
	 * dropping the selected files.
	 */
	boolean is_clickdialog = false;
	ScrollView mscrollview;
	/**
	 * Position of the chosen spinner entry, sent as uploaded_by in both list request bodies. It
	 * stays null until the spinner first reports a selection.
	 */
	private Integer uploaded_id;
	/**
	 * Patient identifier sent with each upload: the family member id when one was passed in,
	 * otherwise the logged-in patient id from preferences.
	 */
	public static String haId ="";
	/**
	 * Volley tags used both to queue and to cancel the list requests. Switching tabs cancels the
	 * other tab's tag, so a late page from the old tab is not delivered into the new list.
	 */
	String tag_string_req_completed="req_patient_completedreports",tag_string_req_pending="req_patient_pendingreports";
	public static ArrayList<String> photoPaths,docPaths;
	/**
	 * Upper bound for the PDF picker. The photo picker uses its own literal limit of 10.
	 */
	int MAX_FILE_COUNT = 10;
	RelativeLayout myHome,myBooking,myRequests,myAnalytics,mySettings;
	String TAG=getClass().getSimpleName();
	/**
	 * Binds views and fonts, chooses the patient id, fills the filter spinner and wires every
	 * button. No list request is made directly here; the first page loads when the spinner reports
	 * its initial selection through onItemSelected, which Spinner does once it is laid out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_uploadreport);
		prefM_token=new PrefManager_Token(getApplicationContext());
		prefM_pat=new PrefManager_Patient(getApplicationContext());
		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
		dh_large=new DatabaseHandler_Large(this);
		FOLDERNAME = getResources().getString(R.string.app_name);
		// Because these selection lists are static, assigning new ones here drops any files left
		// over from an earlier instance of the screen.
		nuploadedfile = new ArrayList<>();
		ncompresstotal = new ArrayList<>();
		TakePaths = new ArrayList<>();
		photoPaths = new ArrayList<>();
		docPaths = new ArrayList<>();




		try {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnCapturePicture = (Button) findViewById(R.id.btnCapturePicture);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		pick = (Button) findViewById(R.id.btnPicture);
		btnPdf = (Button) findViewById(R.id.btnPdf);
		reporteddate = (TextView) findViewById(R.id.reporteddate);
		reporteddatehint = (TextView) findViewById(R.id.reporteddatehint);
		description = (EditText) findViewById(R.id.description);

		editsearch = (EditText) findViewById(R.id.editsearch);
		fromdatesort = (TextView) findViewById(R.id.fromdatesort);
		todatesort = (TextView) findViewById(R.id.todatesort);
		reportsheading = (TextView) findViewById(R.id.reportsheading);

		linearsearchcatagory = (LinearLayout)findViewById(R.id.linearsearchcatagory);
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		uploadradioreports = (RadioButton)findViewById(R.id.uploadradioreports);
		manuallyradioreports = (RadioButton)findViewById(R.id.manuallyradioreports);
		btnsearch = (Button)findViewById(R.id.btnsearch);
		loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
		nodata_rl_id = (RelativeLayout)findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout)findViewById(R.id.offline_rl_id);
		completed = (Button)findViewById(R.id.completed);
		pending = (Button)findViewById(R.id.pending);
		btnUploadreport = (Button)findViewById(R.id.btnUploadreport);
		btnanalytics = (Button)findViewById(R.id.btnanalytics);
		mscrollview = (ScrollView)findViewById(R.id.scroll_id);

		allreports = (Spinner)findViewById(R.id.allreports);
		list = (ListView) findViewById(R.id.list);
		common_Lv= (ListView)findViewById(R.id.common_lv_id);
		upload_Rl = (RelativeLayout)findViewById(R.id.up_rl_id);
		myHome=(RelativeLayout)findViewById(R.id.home_rl_id);
		myBooking=(RelativeLayout)findViewById(R.id.home_rl_mybookings);
		myRequests=(RelativeLayout)findViewById(R.id.home_rl_myrequests);
		myAnalytics=(RelativeLayout)findViewById(R.id.home_rl_analytics);
		mySettings=(RelativeLayout)findViewById(R.id.home_rl_settings);
		handler = new Handler();
		allreports.setOnItemSelectedListener(this);

		reportsheading.setTypeface(Font_Bold);
		reporteddate.setTypeface(Font_Regular);
		reporteddatehint.setTypeface(Font_Regular);
		description.setTypeface(Font_Regular);
		editsearch.setTypeface(Font_Regular);
		fromdatesort .setTypeface(Font_Regular);
		todatesort .setTypeface(Font_Regular);
		btnCapturePicture.setTypeface(Font_Regular, Typeface.BOLD);
		btnSubmit.setTypeface(Font_Regular, Typeface.BOLD);
		pick.setTypeface(Font_Regular, Typeface.BOLD);
		btnPdf.setTypeface(Font_Regular, Typeface.BOLD);
		completed.setTypeface(Font_Bold);
		pending.setTypeface(Font_Bold);
		btnUploadreport.setTypeface(Font_Bold);
		btnanalytics.setTypeface(Font_Bold);

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		calendar = Calendar.getInstance();
		calendar1 = Calendar.getInstance();


		// A non-empty "push_message" extra is shown at once in a dialog that can only be closed
		// with its OK button.
		try {
			Bundle push_extras = getIntent().getExtras();
			if (push_extras != null) {
				String push_message = push_extras.getString("push_message","");
				if (!push_message.equals("")) {
					Show_PushMessage(push_message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			healthapp_id=extras.getString("health_app_id","");
			familyName = extras.getString("name", "");
		}


		// Chooses the id that every upload sends as "patient": the family member passed in,
		// otherwise the logged-in patient from preferences.
		if (!healthapp_id.equals("")) {
			haId = healthapp_id;
		}
		else {
			haId = prefM_pat.getPATIENDID();
		}


		// The order of these entries is the uploaded_by code, because onItemSelected stores the
		// selected position: "All Reports" sends 0, "Upload by User" 1 and "Reports from Lab" 2.
		final List<String> categories = new ArrayList<>();
		categories.add("All Reports");
		categories.add("Upload by User");
		categories.add("Reports from Lab");

		// Creating adapter for spinner
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, categories);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		allreports.setAdapter(dataAdapter);



		// The screen starts on the completed tab, so that label gets the active colour and the
		// other three the inactive one.
		completedclicked = true;
		pendingclicked = false;
		pending.setTextColor(getApplication().getResources().getColor(R.color.input_register));
		btnUploadreport.setTextColor(getApplication().getResources().getColor(R.color.input_register));
		btnanalytics.setTextColor(getApplication().getResources().getColor(R.color.input_register));
		completed.setTextColor(getApplication().getResources().getColor(R.color.input_login));

		editsearch.addTextChangedListener(editsearchWatcher);

		// Rejects an empty search box with a toast. Otherwise it restarts paging at offset 0 for
		// the active tab; the completed tab also sends the two date fields and needs a network,
		// while the pending branch sends its request without a network check.
		btnsearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus returns null when no view has focus; the surrounding catch
					// absorbs the resulting exception so the search still runs.
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				searchusertxt = editsearch.getText().toString().trim();
				if(editsearch.length()==0) {
					Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
				}
				else {
					nodata_rl_id.setVisibility(View.GONE);
					offline_Rl.setVisibility(View.GONE);
					completependinguserList.clear();
					if (completedclicked) {
						// items 0 and flag 1 make the coming response rebuild the adapter from a
						// fresh list rather than append to the rows already shown.
						items = 0;
						flag = 1;
						nodata_rl_id.setVisibility(View.GONE);
						offline_Rl.setVisibility(View.GONE);
						mycompletereportList =new ArrayList<>();
						String fromdate = fromdatesort.getText().toString().trim();
						String todate = todatesort.getText().toString().trim();
						if (Utils.isNetworkAvailable(PatientUploadReportActivity.this))
							MyCompletedReport(fromdate, todate, searchusertxt,uploaded_id);
						else Toast.makeText(PatientUploadReportActivity.this,"Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					} else {
						items = 0;
						flag = 1;
						nodata_rl_id.setVisibility(View.GONE);
						offline_Rl.setVisibility(View.GONE);
						mypendingreportList =new ArrayList<>();
						MyPendingReport(searchusertxt, uploaded_id);
					}
				}
			}
		});

		// Mirrors the search button when the keyboard's search action is used. Returning true
		// consumes that action, and any other action falls through with false so the editor
		// handles it normally.
		editsearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					searchusertxt = editsearch.getText().toString().trim();
					if(editsearch.length()==0) {
						Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
					}
					else {
						nodata_rl_id.setVisibility(View.GONE);
						offline_Rl.setVisibility(View.GONE);
						completependinguserList.clear();
						if (completedclicked) {
							items = 0;
							flag = 1;
							nodata_rl_id.setVisibility(View.GONE);
							offline_Rl.setVisibility(View.GONE);
							mycompletereportList =new ArrayList<>();
							String fromdate = fromdatesort.getText().toString().trim();
							String todate = todatesort.getText().toString().trim();
							if (Utils.isNetworkAvailable(PatientUploadReportActivity.this))
								MyCompletedReport(fromdate, todate, searchusertxt,uploaded_id);
							else Toast.makeText(PatientUploadReportActivity.this,"Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
						} else {
							items = 0;
							flag = 1;
							mypendingreportList =new ArrayList<>();
							MyPendingReport(searchusertxt, uploaded_id);
						}
					}
					return true;
				}
				return false;
			}
		});


		// Clears the field, then fills reporteddatetxt from the picker; the upload needs it
		// non-empty and sends it as report_date. The picker month is zero-based, so monthOfYear 2
		// and day 5 give text ending in "-3-5", without zero padding, and setMaxDate(now) stops
		// future dates from being chosen.
		reporteddate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reporteddate.setText("");
				reporteddatehint.setVisibility(View.GONE);
				final Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
								reporteddatetxt = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
								reporteddate.setText(reporteddatetxt);
								reporteddatehint.setVisibility(View.VISIBLE);
							}
						},
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));
				dpd.setMaxDate(now);
				dpd.show(getFragmentManager(), "Datepickerdialog");

			}

		});

		// After a from date is picked, the list is filtered again only if the to field already
		// holds a date, which is tested by the dash in its text.
		fromdatesort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fromdatesort.setText("");

				final Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
								fromdatesort.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								if (todatesort.getText().toString().trim().contains("-"))
									Date_Sort_Function();
							}
						},
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));

				dpd.setMaxDate(now);
				dpd.show(getFragmentManager(), "Datepickerdialog");

			}
		});

		// A to date can be chosen only after a from date. The from text is split on dashes to set
		// the picker minimum, so the range cannot run backwards; the month token is turned back
		// into zero-based Calendar.MONTH, so "-3-5" gives MONTH 2 and day 5.
		todatesort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String min = fromdatesort.getText().toString().trim();
				if (min.contains("-")) {
					todatesort.setText("");
					try {
						StringTokenizer tokens = new StringTokenizer(min, "-");
						int min_year = Integer.parseInt(tokens.nextToken());
						int min_month = Integer.parseInt(tokens.nextToken());
						int min_date = Integer.parseInt(tokens.nextToken());


						final Calendar now = Calendar.getInstance();
						DatePickerDialog dpd = DatePickerDialog.newInstance(
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
										todatesort.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
										// min is the from date text as it was when this dialog
										// opened; any change to the from field after that is not
										// seen here.
										if (min.contains("-"))
											Date_Sort_Function();
									}
								},
								now.get(Calendar.YEAR),
								now.get(Calendar.MONTH),
								now.get(Calendar.DAY_OF_MONTH));
						Calendar min_cal = Calendar.getInstance();
						min_cal.set(Calendar.YEAR, min_year);
						min_cal.set(Calendar.MONTH, min_month - 1);
						min_cal.set(Calendar.DAY_OF_MONTH, min_date);

						dpd.setMinDate(min_cal);
						dpd.setMaxDate(now);

						dpd.show(getFragmentManager(), "Datepickerdialog");

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(getApplicationContext(),"Please select From Date",Toast.LENGTH_SHORT).show();
				}
			}
		});



		// Validates in a fixed order, stopping at the first gap: a reported date, then a non-blank
		// description, then at least one file among camera, gallery and PDF picks.
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reporteddatetxt.equals(""))
					Toast.makeText(getApplicationContext(), "Please provide ReportedDate ", Toast.LENGTH_SHORT).show();
				else if (description.getText().toString().trim().equals(""))
					Toast.makeText(getApplicationContext(), "Please provide Description ", Toast.LENGTH_SHORT).show();
				else if(TakePaths.size()== 0 && photoPaths.size()==0 && docPaths.size()==0)
					Toast.makeText(getApplicationContext(), "File Not Selected", Toast.LENGTH_SHORT).show();
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(PatientUploadReportActivity.this);
					builder.setMessage(getResources().getString(R.string.report_dialog_patient));
					builder.setCancelable(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
					// This button dismisses the dialog and, when a network is available, builds
					// the send list and starts the upload; the positive button only closes the
					// dialog.
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							if (dialog != null) {
								dialog.dismiss();
							}
							if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
								loading_Rl.setVisibility(View.VISIBLE);
								try {
									// PDFs go into the send list unchanged, then each camera and
									// gallery image is compressed by Compressor; if compression
									// throws, the original path is sent instead. With one PDF and
									// two photos the list is the PDF followed by the two
									// compressed copies, which become parts file[0], file[1] and
									// file[2].
									nuploadedfile = new ArrayList<>();
									ncompresstotal = new ArrayList<>();
									nuploadedfile.addAll(docPaths);
									ncompresstotal.addAll(TakePaths);
									ncompresstotal.addAll(photoPaths);
									for (int i = 0; i < ncompresstotal.size(); i++) {
										String originalFilepath = ncompresstotal.get(i);
										File file = new File(originalFilepath);
										try {
											File compressedImageFile = new Compressor(PatientUploadReportActivity.this).compressToFile(file);
											nuploadedfile.add(compressedImageFile.getPath());
										} catch (Exception e) {
											e.printStackTrace();
											nuploadedfile.add(originalFilepath);
										}

									}
									uploadallfile();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							else
								Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();


						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});


		// All three file buttons go through ask, which picks the permission and the picker from
		// the clicked view's id.
		pick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(v);
			}
		});

		btnPdf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(v);
			}
		});
		btnCapturePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(v);
			}
		});
		// The manual option hides the whole upload form and only shows a toast; the upload option
		// shows the form again.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId){
				switch(checkedId){
					case R.id.manuallyradioreports:
						reporteddate.setVisibility(View.GONE);
						description.setVisibility(View.GONE);
						btnCapturePicture.setVisibility(View.GONE);
						pick .setVisibility(View.GONE);
						btnPdf.setVisibility(View.GONE);
						btnSubmit.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),"Not Active Now",Toast.LENGTH_LONG).show();
						break;
					case R.id.uploadradioreports:
						reporteddate.setVisibility(View.VISIBLE);
						description.setVisibility(View.VISIBLE);
						btnCapturePicture.setVisibility(View.VISIBLE);
						pick .setVisibility(View.VISIBLE);
						btnPdf.setVisibility(View.VISIBLE);
						btnSubmit.setVisibility(View.VISIBLE);

						break;
				}
			}
		});

		// Switches to the completed tab, empties the pending list and shows the search, date and
		// spinner filters.
		completed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

                mypendingreportList.clear();
				common_Lv.setVisibility(View.VISIBLE);
				upload_Rl.setVisibility(View.GONE);
				is_clickdialog = false;
				linearsearchcatagory.setVisibility(View.VISIBLE);
				nodata_rl_id.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);

				fromdatesort.setVisibility(View.VISIBLE);
				todatesort.setVisibility(View.VISIBLE);
				editsearch.setVisibility(View.VISIBLE);
				allreports.setVisibility(View.VISIBLE);

				completedclicked = true;
				pendingclicked = false;

				completed.setBackgroundResource(R.drawable.requests);
				pending.setBackgroundResource(R.drawable.approved);
				btnUploadreport.setBackgroundResource(R.drawable.approved);
				btnanalytics.setBackgroundResource(R.drawable.approved);

				pending.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnUploadreport.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnanalytics.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				completed.setTextColor(getApplication().getResources().getColor(R.color.input_login));

				// The date fields are cleared before they are read below, so this reload always
				// asks for an unbounded date range.
				fromdatesort.setText("");
				todatesort.setText("");


				prefM_token = new PrefManager_Token(getApplicationContext());
				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					final String fromdate = fromdatesort.getText().toString().trim();
					final String todate = todatesort.getText().toString().trim();
					final String edit = editsearch.getText().toString().trim();
					// Cancels any queued pending-tab request so that it does not deliver rows
					// after the switch.
					AppController.getInstance().cancelPendingRequests(tag_string_req_pending);
					items = 0;
					flag = 1;

					mycompletereportList =new ArrayList<>();
					MyCompletedReport(fromdate,todate,edit,uploaded_id);
				}
				else{
					// Without a network the tab shows rows cached from the last successful
					// completed query.
					GetOfflineCompleted();
				}

			}
		});

		// Switches to the pending tab, hides the date and spinner filters and cancels queued
		// completed-tab requests; offline it only shows the offline panel, since pending rows are
		// never cached.
		pending.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

                mycompletereportList.clear();
				common_Lv.setVisibility(View.VISIBLE);
				upload_Rl.setVisibility(View.GONE);
				is_clickdialog = false;
				nodata_rl_id.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);

				linearsearchcatagory.setVisibility(View.GONE);
				fromdatesort.setVisibility(View.GONE);
				todatesort.setVisibility(View.GONE);
				allreports.setVisibility(View.GONE);
				editsearch.setVisibility(View.VISIBLE);

				completedclicked = false;
				pendingclicked = true;

				pending.setBackgroundResource(R.drawable.requests);
				completed.setBackgroundResource(R.drawable.approved);
				btnUploadreport.setBackgroundResource(R.drawable.approved);
				btnanalytics.setBackgroundResource(R.drawable.approved);

				completed.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnUploadreport.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnanalytics.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				pending.setTextColor(getApplication().getResources().getColor(R.color.input_login));


				prefM_token=new PrefManager_Token(getApplicationContext());
				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					final String edit = editsearch.getText().toString().trim();
					AppController.getInstance().cancelPendingRequests(tag_string_req_completed);
					items = 0;
					flag = 1;

					mypendingreportList =new ArrayList<>();
					MyPendingReport(edit,uploaded_id);
				}
				else{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_rl_id.setVisibility(View.GONE);
				}

			}
		});

		// Switches to the upload form and empties every selection list together with the shown
		// file list. is_clickdialog makes the back key ask before leaving the form.
		btnUploadreport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TakePaths = new ArrayList<>();
				common_Lv.setVisibility(View.GONE);
				upload_Rl.setVisibility(View.VISIBLE);
				is_clickdialog = true;
				linearsearchcatagory.setVisibility(View.GONE);

				nodata_rl_id.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);

				editsearch .setVisibility(View.INVISIBLE);


				reporteddate.setText("");
				reporteddatehint.setVisibility(View.GONE);
				description.setText("");


				nuploadedfile.clear();
				TakePaths.clear();
				photoPaths.clear();
				docPaths.clear();
				ncompresstotal.clear();
				list.setVisibility(View.GONE);
				list.invalidateViews();


				btnUploadreport.setBackgroundResource(R.drawable.requests);
				completed.setBackgroundResource(R.drawable.approved);
				pending.setBackgroundResource(R.drawable.approved);
				btnanalytics.setBackgroundResource(R.drawable.approved);


				completed.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				pending.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnanalytics.setTextColor(getApplication().getResources().getColor(R.color.input_register));
				btnUploadreport.setTextColor(getApplication().getResources().getColor(R.color.input_login));

			}
		});

		((TextView)findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.request_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.sett_txt)).setTypeface(Font_Regular);


		// Opens analytics over this screen, with is_from_report set and the family id and name
		// passed on; unlike the bottom bar entries, it does not finish this screen.
		btnanalytics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					Intent intent=new Intent(PatientUploadReportActivity.this,PatientAnalytics_Activity.class);
					intent.putExtra("health_app_id",healthapp_id);
					intent.putExtra("name",familyName);
					intent.putExtra("is_from_report",true);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}

			}
		});


		// A family member's screen returns to the family home with its id and name, otherwise to
		// the patient home; both paths finish this screen without animation.
		myHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!healthapp_id.equals("")) {

					Intent intent = new Intent(PatientUploadReportActivity.this, PatientMyFamilyHome_Activity.class);
					intent.putExtra("health_app_id",healthapp_id);
					intent.putExtra("name",familyName);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}

				else{

					Intent intent=new Intent(PatientUploadReportActivity.this,PatientHome_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}

			}
		});

		// Each bottom bar entry other than home needs a network, passes the family id and name to
		// the next screen, and finishes this one.
		myBooking.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					Intent i=new Intent(getApplicationContext(),PatientMyBookingActivity.class);
					i.putExtra("health_app_id",healthapp_id);
					i.putExtra("name",familyName);
					startActivity(i);
					overridePendingTransition(0,0);
					finish();
				}else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		myRequests.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					Intent i=new Intent(getApplicationContext(),PatientHomeVisit_Activity.class);
					i.putExtra("health_app_id",healthapp_id);
					i.putExtra("name",familyName);
					startActivity(i);
					overridePendingTransition(0,0);
					finish();
				}else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		myAnalytics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					Intent intent=new Intent(getApplicationContext(),PatientAnalytics_Activity.class);
					intent.putExtra("health_app_id",healthapp_id);
					intent.putExtra("name",familyName);
					startActivity(intent);
					overridePendingTransition(0,0);
					finish();
				}else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mySettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(PatientUploadReportActivity.this)) {
					Intent intent=new Intent(PatientUploadReportActivity.this,PatientLabRequest_Activity.class);
					intent.putExtra("health_app_id",healthapp_id);
					intent.putExtra("name",familyName);
					startActivity(intent);
					overridePendingTransition(0,0);
					finish();

				}else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});




	}





	/**
	 * Acts only when the search box becomes empty, reloading the active tab without a search term;
	 * typing text starts no request until search is pressed.
	 */
	private final TextWatcher editsearchWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			if(s.length()==0) {
				searchusertxt = editsearch.getText().toString().trim();
				nodata_rl_id.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);
				completependinguserList.clear();
				if(completedclicked) {
					items = 0;
					flag = 1;
					nodata_rl_id.setVisibility(View.GONE);
					offline_Rl.setVisibility(View.GONE);
				mycompletereportList =new ArrayList<>();
					String fromdate = fromdatesort .getText().toString().trim();
					String todate = todatesort.getText().toString().trim();
					if (Utils.isNetworkAvailable(PatientUploadReportActivity.this))
						MyCompletedReport(fromdate,todate,searchusertxt,uploaded_id);
					else Toast.makeText(PatientUploadReportActivity.this,"Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
				else {
					items = 0;
					flag = 1;
					mypendingreportList =new ArrayList<>();
					MyPendingReport(searchusertxt,uploaded_id);
				}
			}
		}


	};

	/**
	 * Runs once both date fields hold a date. It refuses a from date later than the to date and
	 * otherwise restarts the completed list at offset 0 with the range and the current search
	 * text.
	 */
	private void Date_Sort_Function(){
		final String to = todatesort.getText().toString().trim();
		final  String fromm = fromdatesort .getText().toString().trim();
		if (!to.contains("-")) {
			Toast.makeText(getApplicationContext(), "Please provide To Date ",Toast.LENGTH_LONG).show();
		} else if (!fromm.contains("-")) {
			Toast.makeText(getApplicationContext(), "Please provide From Date ", Toast.LENGTH_LONG).show();
		}
		else {

			try {
				// The pattern reads the unpadded text written by the pickers, because
				// SimpleDateFormat ignores the count of pattern letters for numeric fields when
				// parsing unless adjacent fields need it.
				String myFormatString = "yyyy-M-dd";
				SimpleDateFormat df = new SimpleDateFormat(myFormatString);
				Date date1 = df.parse(fromm);
				Date date2 = df.parse(to);

				// Equal dates pass; only a from date that falls after the to date is refused.
				if (date1.after(date2)) {
					Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.lab_date_restriction), Toast.LENGTH_SHORT).show();
				}
				else{
					if (Utils.isNetworkAvailable(this)) {
						final String fromdate = fromdatesort.getText().toString().trim();
						final String todate = todatesort.getText().toString().trim();
						final String edit = editsearch.getText().toString().trim();
						items = 0;
						flag = 1;
						mycompletereportList =new ArrayList<>();
						if (Utils.isNetworkAvailable(PatientUploadReportActivity.this))
							MyCompletedReport(fromdate, todate, edit,uploaded_id);
						else
							Toast.makeText(PatientUploadReportActivity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){

			}
		}
	}


	/**
	 * Called by Paginate as the list nears its end. loading is set first so isLoading blocks
	 * repeat calls, and the fetch is posted to handler rather than run inside the library's
	 * callback.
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
	 * Because items is advanced when a request is built, this can turn true while the last page is
	 * still in flight; loading holds Paginate back until that page arrives.
	 */
	@Override
	public boolean hasLoadedAllItems() {
		return items >= totalItems;
	}

	/**
	 * Called after a first page has been bound to a fresh adapter. Any earlier Paginate is unbound
	 * so a single instance watches common_Lv, and loading is reset so the new binding may ask for
	 * pages.
	 */
	protected void setupPagination() {
		if (paginate != null) {
			paginate.unbind();

		}

		// Drops an apiCallback still queued from the previous query so it does not run against the
		// reset offset.
		handler.removeCallbacks(apiCallback);
		loading = false;

		paginate = Paginate.with(common_Lv, this)
				.setLoadingTriggerThreshold(Config.threshold)
				.addLoadingListItem(addLoadingRow)
				.setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
				.build();


	}


	/**
	 * Opens the camera app with a file URI to write into; the photo path is read back from fileUri
	 * in onActivityResult, not from the returned intent.
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	/**
	 * fileUri is saved and restored because the activity can be recreated while the camera app is
	 * in front, and onActivityResult still needs the path it gave the camera.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				// fileUri comes from captureImage, or from onRestoreInstanceState when the
				// activity was recreated during capture.
				filePath = fileUri.getPath();
				if (filePath != null) {
					TakePaths.add(filePath);
					Show_As_List();

				} else {
					Toast.makeText(getApplicationContext(),"Sorry, file path is missing!", Toast.LENGTH_LONG).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),	"Cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		}
		// photo picker result
		else if(requestCode==233) {
			if(resultCode== Activity.RESULT_OK && data!=null) {
				try{
					// The returned list replaces the earlier gallery picks; the picker was opened
					// with photoPaths preselected, so those picks are offered again in it.
					photoPaths = new ArrayList<>();
					photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
					Show_As_List();
				}
				catch (Exception e){
					Toast.makeText(this,"Something went wrong",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
		// document picker result
		else if(requestCode== 234) {
			if (resultCode == Activity.RESULT_OK ) {
				try {
					docPaths = new ArrayList<>();
					docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
					Show_As_List();
				}
				catch (Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Not Supported Pdf File",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Rebuilds the shown file list from the three selection lists in camera, gallery, PDF order,
	 * naming each entry by the text after the last slash of its path.
	 */
	void Show_As_List(){
		ArrayList<PatientUserSelectedReport> nselectedfileadapter =new ArrayList<>();
		ArrayList<String> Selected_Files=new ArrayList<>();
		Selected_Files.addAll(TakePaths);
		Selected_Files.addAll(photoPaths);
		Selected_Files.addAll(docPaths);
		for (int i = 0; i < Selected_Files.size(); i++) {

			String file_path=Selected_Files.get(i);
			String filename=file_path.substring(file_path.lastIndexOf("/")+1);
			PatientUserSelectedReport userlist = new PatientUserSelectedReport();
			userlist.setReport_Name(filename);
			userlist.setReportpath(file_path);
			nselectedfileadapter.add(userlist);
		}

		SelectedReport_Adapter useradapter = new SelectedReport_Adapter(this, nselectedfileadapter);
		list.setAdapter(useradapter);
		useradapter.notifyDataSetChanged();
		// The list sits inside a ScrollView, so its height is set to the sum of its rows. The
		// posted runnable scrolls to the bottom after layout so the newest entries come into view.
		setListViewHeightBasedOnChildren(list);
		list.setVisibility(View.VISIBLE);
		list.invalidateViews();
		try {
			mscrollview.post(new Runnable() {
				public void run() {
					mscrollview.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
	public void showError(String errorMessage) {
	}
	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/*
	 * returning image file
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				FOLDERNAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("", "Oops! Failed create "
						+ "Android File Upload" + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		// The name is IMG_ followed by a yyyyMMdd_HHmmss stamp in the default locale, so two
		// captures within the same second get the same path.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}
		return mediaFile;
	}




	//Check to see whether device supports camera
	private boolean isDeviceSupportCamera() {
		// FEATURE_CAMERA describes a camera facing away from the screen, so a device with only a
		// front camera reports false here.
		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			return true;
		} else {

			return false;
		}
	}




	/**
	 * Stops before any network work if any path cannot be read, hiding the loading panel and
	 * naming the file in a toast. Otherwise it posts every path in nuploadedfile with the form
	 * fields to the lab upload URL with patient_created=1; success resets the form and all file
	 * lists.
	 */
	private void uploadallfile() {
		for (String path : nuploadedfile) {
			if (!new File(path).canRead()) {
				loading_Rl.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Unable to read " + path.substring(path.lastIndexOf("/") + 1), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Copies the bearer token into the shared Config field that getHeaders reads when Volley
		// builds the request.
		Config.ACCESS_TOKEN=prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);
		//our custom volley request
		multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_LAB_UPLOADREPORT + "?patient_created=1",
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						loading_Rl.setVisibility(View.GONE);
						// The body is decoded with the platform default charset before being
						// parsed as JSON.
						String resultResponse = new String(response.data);
						MyLog.d(TAG, "Uploaded file Response: " + resultResponse);
						try {
							JSONObject result = new JSONObject(resultResponse);
							String status = result.optString("status");
							if (status.equals("success")) {
								String data = result.getString("data");

								Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
								nuploadedfile.clear();
								nselectedfile.clear();
								photoPaths.clear();
								TakePaths.clear();
								docPaths.clear();
								ncompresstotal.clear();
								reporteddatehint.setVisibility(View.GONE);
								reporteddate.setText("");
								description.setText("");
								// With every list now empty, Show_As_List sets an empty adapter,
								// which clears the shown file names.
								Show_As_List();
							}
							else if(status.equals("error")){
								String data = result.getString("data");
								Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
							}
							else if (!result.has("error"))
								Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
						}
						catch (Exception e){
							e.printStackTrace();
						}

						// The body is parsed a second time, on its own, for an "error" key. A
						// reply without "status" reaches this check too.
						try {
							JSONObject result = new JSONObject(resultResponse);
							if(result.has("error"))
							{
								String error = result.getString("error");
								if(error.equals("invalid_grant")){
									loading_Rl.setVisibility(View.VISIBLE);
									AccessToken.GetAccessToken(PatientUploadReportActivity.this, null, null, multipartRequest, "req_lab_pdfupload");

								}
								else
									Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();

							}
						}
						catch (Exception e){
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
						}


					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Uploaded file Error: " + error.getMessage());
				loading_Rl.setVisibility(View.GONE);

				// Without a response the message depends on the error class: a timeout, a failed
				// connection, or the default text. With a response the body must hold both status
				// and message, or the JSONException leaves the default text.
				String errorMessage = "Unknown error";
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse == null) {
					if (error.getClass().equals(TimeoutError.class)) {
						errorMessage = "Request timeout";
					} else if (error.getClass().equals(NoConnectionError.class)) {
						errorMessage = "Failed to connect server";
					}
				} else {
					String result = new String(networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");

						Log.e("Error Status", status);
						Log.e("Error Message", message);
						// A 401 keeps the loading panel up and hands the request to the token
						// call. The other codes set a message, which is logged and shown.
						if (networkResponse.statusCode == 404) {
							errorMessage = "Resource not found";
						} else if (networkResponse.statusCode == 401) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(PatientUploadReportActivity.this, null,null,multipartRequest, "req_lab_pdfupload");

						} else if (networkResponse.statusCode == 400) {
							errorMessage = message +" Check your inputs";
						} else if (networkResponse.statusCode == 500) {
							errorMessage = message+" Something is getting wrong";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", errorMessage);
				if (networkResponse == null || networkResponse.statusCode != 401)
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// sample_id is always sent empty. The values are read when Volley builds the body,
				// so the form must not be cleared before the request is sent.
				Map<String, String> params = new HashMap<>();
				params.put("sample_id","");
				params.put("description",description.getText().toString().trim());
				params.put("patient",haId);
				params.put("report_date",reporteddatetxt);
				return params;
			}
			@Override
			public Map<String, String> getHeaders () throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
			@Override
			protected Map<String, DataPart> getByteData() {
				// Each file goes in its own part keyed file[0], file[1] and so on, in
				// nuploadedfile order and named by the text after its last slash. If that step
				// throws, the part is added again under the same key with the full path as its
				// name.
				Map<String, DataPart> params = new HashMap<>();
				for (int i = 0; i < nuploadedfile.size(); i++) {
					try {
						file_name = nuploadedfile.get(i);

						String filename = file_name.substring(file_name.lastIndexOf("/") + 1);
						params.put("file" + "[" + i + "]",
								new DataPart(filename,
										FiletoByte(nuploadedfile.get(i))));

					}
					catch (Exception e){
						e.printStackTrace();
						params.put("file" + "[" + i + "]", new DataPart(file_name, FiletoByte(nuploadedfile.get(i))));

					}
				}
				return params;
			}
		};
		// Initial timeout of 0 ms, at most one retry, and a backoff multiplier of 1.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
		//adding the request to volley
		AppController.getInstance().addToRequestQueue(multipartRequest,"req_lab_pdfupload");
	}
	/**
	 * Reads the file into an array sized by File.length cast to int, using a single read call. On
	 * a missing file or a read error it logs and still returns the array, whose unread bytes stay
	 * zero.
	 */
	private byte[] FiletoByte(String path) {
		File file = new File(path);
		int size = (int) file.length();
		byte[] b = new byte[size];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(b);
			for (int i = 0; i < b.length; i++) {
			}
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found.");
			e.printStackTrace();
		} catch (IOException e1) {
			System.out.println("Error Reading The File.");
			e1.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	//Api call for Patient complete request.....................

	private void MyCompletedReport(String fromdate, String todate, String edit, Integer uploadedby) {

		// The body is {"report": {start, limit, from, to, search, uploaded_by, doctor}}, with
		// start taken from items before it is advanced below.
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {
			deviceJObject.put("start", items);
			deviceJObject.put("limit", Config.itemsPerPage);
			deviceJObject.put("from",fromdate);
			deviceJObject.put("to",todate);
			deviceJObject.put("search",edit);
			deviceJObject.put("uploaded_by",uploadedby);
			deviceJObject.put("doctor","");
			returnedJObject.put("report", deviceJObject);
			Log.e("object","object"+returnedJObject);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		// The offset moves forward as soon as the body is built, before any response arrives. A
		// network error gives it back so the page is requested again. With a page size of 10
		// and a server count of 25, items goes 10, 20, 30, and hasLoadedAllItems turns true after
		// the third page because 30 >= 25.
		final int pageStart = items;
		items += Config.itemsPerPage;
		// Setting the tab flags here keeps add and the search handlers aimed at this tab for every
		// following page.
		completedclicked = true;
		pendingclicked = false;
		tag_string_req_completed="req_patient_completedreports";
		// making fresh volley request and getting json
		Config.ACCESS_TOKEN=prefM_token.getTOKEN();

		// The loading panel is shown only for a first page; later pages rely on Paginate's loading
		// row at the list end.
		if (flag == 1)
			loading_Rl.setVisibility(View.VISIBLE);
		String URL = AppAPIUrl.URL_PATIENT_COMPLETED_REPORT;
		// A family member's reports are requested by adding their id as the healthapp_id query
		// parameter.
		if (!healthapp_id.equals("")) {
			URL = AppAPIUrl.URL_PATIENT_COMPLETED_REPORT + "?healthapp_id=" + healthapp_id;
		}
		jsonObjReq =new JsonObjectRequest(Request.Method.POST, URL, returnedJObject,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d(TAG, " Complete Response: " + response.toString());
						loading_Rl.setVisibility(View.GONE);

						try {
							JSONObject jObj =new JSONObject(response.toString());
							String status=jObj.getString("status");
							if (status.equals("success")) {
								// A first page clears the cached table before its rows are
								// written, so the cache only holds pages of the latest query.
								if (flag == 1)
									dh_large.clearall("complete_report_db");
								JSONObject jObjdata = jObj.getJSONObject("data");
								// count may arrive as a string or a number; getString returns it
								// as text and it is parsed to an int, and a non-numeric value
								// throws into the catch below with no rows added.
								totalItems = Integer.parseInt(jObjdata.getString("count"));
								Log.e("totalItems","totalItems"+totalItems);
								JSONArray dataArray = jObjdata.getJSONArray("data");

								if (dataArray != null && dataArray.length() > 0) {
									nodata_rl_id.setVisibility(View.GONE);
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject docObj = (JSONObject) dataArray.get(i);
										PatientCompletedReport mycomplete = new PatientCompletedReport();
										String collectedDate = "";
										String reportedDate = "";
										String id = "";
										String desc = "";
										String labName = "";
										String sampleId = "";
										boolean isManual = false;
										if (docObj.has("collection_date")) {
											collectedDate = docObj.getString("collection_date");
											mycomplete.setCollectedDate(collectedDate);
										}
										// report_date, id and description are required: a missing
										// one throws, ends the loop, and skips the adapter update
										// for this page, while rows added earlier stay in the
										// list.
										reportedDate = docObj.getString("report_date");
										id = docObj.getString("id");
										desc = docObj.getString("description");
										mycomplete.setReportedDate(reportedDate);
										mycomplete.setID(id);
										mycomplete.setDescription(desc);

										if (docObj.has("creater_lab_name")) {
											labName = docObj.getString("creater_lab_name");
											mycomplete.setLabName(labName);
										}
										if (docObj.has("sample_id")) {
											sampleId = docObj.getString("sample_id");
											mycomplete.setSampleID(sampleId);
										}

										if (docObj.has("is_manual")) {
											isManual = docObj.getBoolean("is_manual");
											mycomplete.setIs_manual(isManual);
										}
										mycompletereportList.add(mycomplete);
										// Each row is cached with its fields in the order
										// GetOfflineCompleted reads them back, indices 2 to 8, and
										// is_manual is stored as the text "true" or "false".
										dh_large.addfav(2, id, collectedDate, reportedDate, desc, labName, sampleId,String.valueOf(isManual), "","","","","","complete_report_db");


									}
									if (flag == 1) {
										adapter1 = new PatientCompletedReportListAdapter(PatientUploadReportActivity.this, mycompletereportList ,healthapp_id,familyName);
										common_Lv.setAdapter(adapter1);
										setupPagination();
										flag = 0;
									}
									// Later pages only append to the same list object, so
									// notifying the existing adapter is enough to show them.
									adapter1.notifyDataSetChanged();
									loading = false;
								}
							}
							else if(status.equals("failure")) {
								String data = jObj.getString("data");
								mycompletereportList.clear();
								Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
								adapter1.notifyDataSetChanged();
							}
							else
							{
								loading_Rl.setVisibility(View.VISIBLE);

								// Any other status is handled as a token problem; only an
								// "invalid_grant" error sends the same request and tag to the
								// token call.
								if (jObj.has("error")) {
									String error = jObj.getString("error");
									if (error.equals("invalid_grant")) {
										loading_Rl.setVisibility(View.VISIBLE);
										AccessToken.GetAccessToken(PatientUploadReportActivity.this, jsonObjReq, null, null, tag_string_req_completed);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// An empty list after any branch, including a success with no rows, shows
						// the no-data panel.
						if (mycompletereportList.size() <= 0) {
							nodata_rl_id.setVisibility(View.VISIBLE);
						}

						loading_Rl.setVisibility(View.GONE);
						loading = false;
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("", " Complete Error: " + error.getMessage());
						// An auth failure hands the same request and tag to the token call. Every
						// other error hides the loading panel and ends the page load.
						if (error instanceof AuthFailureError) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(PatientUploadReportActivity.this, jsonObjReq, null, null, tag_string_req_completed);
						}
						else{
							loading_Rl.setVisibility(View.GONE);
							// The rewind happens only if no later request has moved the offset
							// since: with pageStart 20 and a page size of 10, items is reset to 20
							// only while it still reads 30.
							if (items == pageStart + Config.itemsPerPage) {
								items = pageStart;
							}
							loading = false;
						}

					}
				}) {

			// The token is read from Config each time the headers are built, not when the request
			// object is created.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}


		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq,tag_string_req_completed);
	}


	//Api call for Patient pending request.....................

	private void MyPendingReport(String edit, Integer uploadby) {

		// Follows the same paging scheme as MyCompletedReport, but the body carries only start,
		// limit, search and uploaded_by. Pending rows are not cached, and the loading panel is
		// shown for every page, not only the first.
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {
			deviceJObject.put("start", items);
			deviceJObject.put("limit", Config.itemsPerPage);
			deviceJObject.put("search",edit);
			deviceJObject.put("uploaded_by",uploadby);
			returnedJObject.put("report", deviceJObject);
			Log.e("object","object"+returnedJObject);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		final int pageStart = items;
		items += Config.itemsPerPage;
		completedclicked = false;
		pendingclicked = true;
		tag_string_req_pending="req_patient_pendingreports";
		// making fresh volley request and getting json
		Config.ACCESS_TOKEN=prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);
		String URL = AppAPIUrl.URL_PATIENT_PENDING_REPORT;
		if (!healthapp_id.equals("")) {
			URL = AppAPIUrl.URL_PATIENT_PENDING_REPORT + "?healthapp_id=" + healthapp_id;
		}
		jsonObjpendingReq =new JsonObjectRequest(Request.Method.POST, URL, returnedJObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("", " Pending Response: " + response.toString());
						loading_Rl.setVisibility(View.GONE);

						try {
							JSONObject jObj =new JSONObject(response.toString());
							String status=jObj.getString("status");
							if (status.equals("success")) {
								JSONObject jObjdata = jObj.getJSONObject("data");
								totalItems = Integer.parseInt(jObjdata.getString("count"));
								Log.e("totalItems","totalItems"+totalItems);
								JSONArray dataArray = jObjdata.getJSONArray("data");

								if (dataArray != null && dataArray.length() > 0) {
									nodata_rl_id.setVisibility(View.GONE);
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject docObj = (JSONObject) dataArray.get(i);
										PatientPendingReport mypending = new PatientPendingReport();
										// sample_id, collection_date and creater_lab_name are
										// optional; report_date and description are required, and
										// a missing one ends the loop through the catch below.
										if (docObj.has("sample_id")) {
											mypending.setSampleID(docObj.getString("sample_id"));
										}
										if (docObj.has("collection_date")) {
											mypending.setCollectedDate(docObj.getString("collection_date"));
										}
										mypending.setReportedDate(docObj.getString("report_date"));
										mypending.setDescription(docObj.getString("description"));
										if (docObj.has("creater_lab_name")) {
											mypending.setLabName(docObj.getString("creater_lab_name"));
										}
										mypendingreportList.add(mypending);

									}
									if (flag == 1) {
										adapter = new CustomPatientPendingReportListAdapter(PatientUploadReportActivity.this, mypendingreportList);
										common_Lv.setAdapter(adapter);
										setupPagination();
										flag = 0;
									}
									adapter.notifyDataSetChanged();
									loading = false;
								}
							}
							else if(status.equals("failure")) {
								String data = jObj.getString("data");
								mypendingreportList.clear();
								Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
							}
							else
							{
								loading_Rl.setVisibility(View.VISIBLE);

								if (jObj.has("error")) {
									String error = jObj.getString("error");
									if(error.equals("invalid_grant")){
										loading_Rl.setVisibility(View.VISIBLE);
										AccessToken.GetAccessToken(PatientUploadReportActivity.this, jsonObjpendingReq,null,null, tag_string_req_pending);

									}
								}
								}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (mypendingreportList.size() <= 0) {
							nodata_rl_id.setVisibility(View.VISIBLE);
						}

						loading_Rl.setVisibility(View.GONE);
						loading = false;

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("", " Pending Error: " + error.getMessage());

						if (error instanceof AuthFailureError) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(PatientUploadReportActivity.this, jsonObjpendingReq, null, null, tag_string_req_pending);
						}
						else{
							loading_Rl.setVisibility(View.GONE);
							if (items == pageStart + Config.itemsPerPage) {
								items = pageStart;
							}
							loading = false;
						}

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};


		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjpendingReq,tag_string_req_pending);
	}

	/**
	 * Used only when customLoadingListItem is true. Its row shows the item count of adapter, the
	 * pending-tab adapter field, whichever tab is active.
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
			VH vh = (VH) view.getTag();
			vh.tvLoading.setText(
					String.format("Total items loaded: %d.\nLoading more...", adapter.getCount())
			);
		}
	}

	/**
	 * Holds the loading row's text view in the view tag so bindView does not search for it again
	 * on each bind.
	 */
	static class VH {
		TextView tvLoading;

		public VH(View itemView) {
			tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
		}
	}




	/**
	 * Measures every row at the list's current width and sets the list height to their sum plus
	 * one divider between each pair: three rows of 120 px with a 2 px divider give 360 + 2 × 2 =
	 * 364 px. Without an adapter it returns and leaves the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// One view is reused as convertView for every position, since only its measured height
			// is needed.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Stores the chosen position as uploaded_id, shows the filter row, then restarts the active
	 * tab at offset 0. Offline, the completed tab falls back to cached rows and the pending tab
	 * shows the offline panel.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// On selecting a spinner item
		parent.getItemAtPosition(position).toString();
		uploaded_id = position;
		Log.e("uploaded_id", "uploaded_id" + uploaded_id);
		nodata_rl_id.setVisibility(View.GONE);
		offline_Rl.setVisibility(View.GONE);
		if (completedclicked) {
			linearsearchcatagory.setVisibility(View.VISIBLE);
			nodata_rl_id.setVisibility(View.GONE);
			offline_Rl.setVisibility(View.GONE);


			fromdatesort.setVisibility(View.VISIBLE);
			todatesort.setVisibility(View.VISIBLE);
			editsearch.setVisibility(View.VISIBLE);
			allreports.setVisibility(View.VISIBLE);

			completed.setBackgroundResource(R.drawable. tab_button_clicked);
			pending.setBackgroundResource(R.drawable. tab_button);
			btnUploadreport.setBackgroundResource(R.drawable. tab_button);
			btnanalytics.setBackgroundResource(R.drawable. tab_button);
			if (Utils.isNetworkAvailable(this)) {
				String fromdate = fromdatesort.getText().toString().trim();
				String todate = todatesort.getText().toString().trim();
				String edit = editsearch.getText().toString().trim();
				items = 0;
				flag = 1;
               mycompletereportList =new ArrayList<>();
				MyCompletedReport(fromdate, todate, edit, uploaded_id);
			}
			else
				GetOfflineCompleted();
		} else {
			linearsearchcatagory.setVisibility(View.VISIBLE);
			nodata_rl_id.setVisibility(View.GONE);
			offline_Rl.setVisibility(View.GONE);


			fromdatesort.setVisibility(View.VISIBLE);
			todatesort.setVisibility(View.VISIBLE);
			editsearch.setVisibility(View.VISIBLE);
			allreports.setVisibility(View.VISIBLE);
			completed.setBackgroundResource(R.drawable. tab_button);
			pending.setBackgroundResource(R.drawable. tab_button_clicked);
			btnUploadreport.setBackgroundResource(R.drawable. tab_button);
			btnanalytics.setBackgroundResource(R.drawable. tab_button);
			if (Utils.isNetworkAvailable(this)) {

				String edit = editsearch.getText().toString().trim();
				items = 0;
				flag = 1;
                mypendingreportList =new ArrayList<>();
				MyPendingReport(edit, uploaded_id);

			}
			else{
				offline_Rl.setVisibility(View.VISIBLE);
				loading_Rl.setVisibility(View.GONE);
				nodata_rl_id.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Rebuilds completed rows from the cached table, one list per column, and shows them with no
	 * pagination bound. An empty cache shows the offline panel instead, and the loading panel is
	 * hidden at the end either way.
	 */
	private void GetOfflineCompleted() {
		loading_Rl.setVisibility(View.VISIBLE);
		try {
			ArrayList<PatientCompletedReport> mycompletereportList_offline;
			List<String> id = new ArrayList<>();
			List<String> collectedDate = new ArrayList<>();
			List<String> reportedDate = new ArrayList<>();
			List<String> desc = new ArrayList<>();
			List<String> labName = new ArrayList<>();
			List<String> sampleId = new ArrayList<>();
			List<String> isManual = new ArrayList<>();




			// The column lists are matched by position, so row i takes element i of each list;
			// they are read from the same table in the same call sequence.
			id = dh_large.getData( 2,"complete_report_db");
			collectedDate = dh_large.getData( 3,"complete_report_db");
			reportedDate= dh_large.getData( 4,"complete_report_db");
			desc = dh_large.getData( 5,"complete_report_db");
			labName = dh_large.getData( 6,"complete_report_db");
			sampleId = dh_large.getData( 7,"complete_report_db");
			isManual = dh_large.getData( 8,"complete_report_db");

			if (id.size() != 0) {
				 mycompletereportList_offline = new ArrayList<>();
				for (int i = 0; i < id.size(); i++) {
					PatientCompletedReport mycomplete = new PatientCompletedReport();

					mycomplete.setID(id.get(i));
					mycomplete.setCollectedDate(collectedDate.get(i));
					mycomplete.setReportedDate(reportedDate.get(i));
					mycomplete.setDescription(desc.get(i));
					mycomplete.setLabName(labName.get(i));
					mycomplete.setSampleID(sampleId.get(i));
					mycomplete.setIs_manual(Boolean.parseBoolean(isManual.get(i)));
					mycompletereportList_offline.add(mycomplete);

				}

				PatientCompletedReportListAdapter adapter = new PatientCompletedReportListAdapter(this, mycompletereportList_offline ,healthapp_id,familyName);
				common_Lv.setAdapter(adapter);
				Toast.makeText(this, "No Internet connection, You are viewing offline data.", Toast.LENGTH_LONG).show();
			}
		else {
			offline_Rl.setVisibility(View.VISIBLE);
			loading_Rl.setVisibility(View.GONE);
			nodata_rl_id.setVisibility(View.GONE);

		}

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		loading_Rl.setVisibility(View.GONE);
	}

	/**
	 * Maps each file button to its permission and request code: camera goes through the camera
	 * check first, while PDF and gallery both need read access.
	 */
	public void ask(View v) {

		switch (v.getId()) {
			case R.id.btnCapturePicture:
				askForPermissioncamera( Manifest.permission.CAMERA, CAMERA);
				break;


			case R.id.btnPdf:
				askForPermission( Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
				break;
			case R.id.btnPicture:
				askForPermissiongallery( Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXSTGALL);
				break;
		}

	}
	/**
	 * Without read permission the request is made and the PDF picker opens later from
	 * onRequestPermissionsResult under code 0x4. With it, the picker opens now, limited to
	 * MAX_FILE_COUNT PDFs with docPaths preselected.
	 */
	private void askForPermission(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {

				try {
					String[] pdfs = {".pdf"};
					FilePickerBuilder.getInstance().setMaxCount(MAX_FILE_COUNT).setSelectedFiles(docPaths).setActivityTheme(R.style.FilePickerTheme).addFileSupport("PDF", pdfs, R.drawable.pdf_blue).enableDocSupport(false).pickFile(this);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "There is no app to open pdf file", Toast.LENGTH_LONG).show();
				}
			
		}
	}

	/**
	 * Same flow as the PDF picker but opens the photo picker with photoPaths preselected, at most
	 * 10 photos, no videos or GIFs, and camera shortcuts enabled.
	 */
	private void askForPermissiongallery(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {
			FilePickerBuilder.getInstance().setMaxCount(10).setSelectedFiles(photoPaths).enableVideoPicker(false).enableCameraSupport(true).showGifs(false).showFolderView(true).enableOrientation(true).pickPhoto(this);

		}
	}
	/**
	 * Camera capture needs two grants in turn: camera first, then write access in
	 * askForPermissionstorage, and only then captureImage. A device without a rear camera stops at
	 * a toast.
	 */
	private void askForPermissioncamera(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {
			if (!isDeviceSupportCamera()) {
				Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
			} else {
				askForPermissionstorage( Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
			}
		}

	}
	/**
	 * Last step of the camera chain; once write access is held, the photo file can be created in
	 * the public Pictures folder.
	 */
	private void askForPermissionstorage(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		} else {
			captureImage();
		}

	}

	/**
	 * Each request here names a single permission, so only the first entry is checked. An
	 * interrupted request delivers empty arrays, which are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissions.length == 0)
			return;


		if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 0x4: {
					try {
						String[] pdfs = {".pdf"};
						FilePickerBuilder.getInstance().setMaxCount(MAX_FILE_COUNT).setSelectedFiles(docPaths).setActivityTheme(R.style.FilePickerTheme).addFileSupport("PDF", pdfs, R.drawable.pdf_blue).enableDocSupport(false).pickFile(this);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "There is no app to open pdf file", Toast.LENGTH_LONG).show();
					}
				}
				break;
				// A camera grant continues the chain by asking for write access, whose own grant
				// arrives back here under 0x3 and starts the capture.
				case 0x5: {
					if (!isDeviceSupportCamera()) {
						Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
					} else {
						askForPermissionstorage( Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
					}
				}
				break;

				case 0x3: {
					captureImage();
				}
				break;

				case 0x6: {
					FilePickerBuilder.getInstance().setMaxCount(10).setSelectedFiles(photoPaths).enableVideoPicker(false).enableCameraSupport(true).showGifs(false).showFolderView(true).enableOrientation(true).pickPhoto(this);

				}
				break;

				default: {
				}
				break;
			}
		} else {
			Toast.makeText(this,"Permission denied",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the next page of the active tab with the given search text, using the date fields
	 * for the completed tab. flag is left untouched, so the result appends to the current list.
	 */
	public void add(String s) {
		if (completedclicked) {
			final String fromdate = fromdatesort.getText().toString().trim();
			final String todate = todatesort.getText().toString().trim();
			MyCompletedReport(fromdate, todate, s,uploaded_id);

		} else {
			MyPendingReport(s, uploaded_id);
		}
	}


	/**
	 * Loads the next page of whichever tab is active, with the current search text. loading is
	 * reset when the response or error for the request arrives.
	 */
	private Runnable apiCallback = new Runnable() {
		@Override
		public void run() {
			add(editsearch.getText().toString().trim());
		}
	};


	/**
	 * On the upload form, Yes clears every selection and goes home, while Cancel keeps the form.
	 * Elsewhere, back goes straight to home, whose handler finishes this screen.
	 */
	@Override
	public void onBackPressed() {

		if (is_clickdialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					nuploadedfile.clear();
					TakePaths.clear();
					photoPaths.clear();
					docPaths.clear();
					ncompresstotal.clear();
					myHome.performClick();
				}
			});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			myHome.performClick();
		}

	}

	/**
	 * Shows a push message in a dialog that ignores back and outside touches; only OK closes it.
	 */
	private void Show_PushMessage(String pushmessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PatientUploadReportActivity.this);
		builder.setMessage(pushmessage).setCancelable(false)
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
