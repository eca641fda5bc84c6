/*
 * Lets a lab user type in test results for one patient and submit them as a single report. Seven
 * parallel static Lablist_* lists hold the test catalogue fetched from the server, and seven
 * parallel Selected_* lists hold the tests already picked with their entered values, all indexed
 * together. Tapping the add button calls getLabTestMaster, which opens Show_Labtest_Dialog once
 * the catalogue arrives; each confirmed entry is appended to the Selected lists and shown in the
 * on-screen list. Submit checks the form and the date order, then Confirm_Dialog shows a preview
 * whose confirm button calls sendManuallyReport to POST the JSON. The static deleteItem and
 * editItem let other classes change one selected row, and the bottom bar switches to the other lab
 * screens.
 */
package in.healthapp.lab;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_data.ViewManually_Data;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.ManuallyLabDialog_Adapter;
import in.healthapp.lab.lab_adapter.SearchAutoComplete_Adapter;
import in.healthapp.lab.lab_adapter.SelectedTest_Adapter;
import in.healthapp.lab.lab_data.SearchHealthAppId_Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most list and view state here is static, so it is shared by every instance and outlives a single
 * screen; onCreate replaces the lists each time, so a fresh screen always starts empty.
 */
public class LabManuallyReport_Activity extends AppCompatActivity {

	Typeface Font_Regular, Font_Bold;
	/**
	 * Holds the fields of the test most recently picked in the catalogue spinner; Add_LabTest
	 * copies these into the Selected lists, so they must be set before a value is added.
	 */
	static String current_labid = "";
	static String current_labname = "";
	static String current_labunit = "";
	static String current_labreference = "";
	static String current_lablabel = "";
	static String current_labremark = "";

	/**
	 * Catalogue lists filled together in getLabTestMaster: index i in every list describes the
	 * same test, and spinner positions map straight onto these indexes.
	 */
	static ArrayList<String> Lablist_Id;
	static ArrayList<String> Lablist_Name;
	static ArrayList<String> Lablist_Count;
	static ArrayList<String> Lablist_Labels;
	static ArrayList<String> Lablist_Unit;
	static ArrayList<String> Lablist_Reference;
	static ArrayList<String> Lablist_Remarks;

	/**
	 * Picked tests with entered values, kept aligned by index: Add_LabTest appends to all seven,
	 * Selected_Name feeds the list adapter, and Selected_Id and Selected_Value become the
	 * submitted result entries.
	 */
	public static ArrayList<String> Selected_Id;
	public static ArrayList<String> Selected_Name;
	public static ArrayList<String> Selected_Value;
	public static ArrayList<String> Selected_Unit;
	public static ArrayList<String> Selected_Reference;
	public static ArrayList<String> Selected_Labels;
	public static ArrayList<String> Selected_Remarks;

	RelativeLayout loading_Rl, home_rl;

	/**
	 * Static so the static deleteItem and Show_Edit_Dialog can reach them; each onCreate points
	 * them at the newest screen's views.
	 */
	public static ListView selected_Lv;
	static ScrollView mscrollview;
	static Button addnew_Bt;
	/**
	 * Set only when the screen is started with a "healthappid" extra, otherwise null;
	 * onBackPressed uses it to pick where back goes, and the radio switch passes it on.
	 */
	private String healthappid_extra;
	TextView reporteddate_Tv, collecteddate_Tv;
	public static TextView desc_Tv, sampleId_Tv, collected_Tv, labname_Tv, healthappid_Tv, reported_Tv;
	TextView reporteddatehint, collecteddatehint;

	Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.labmanually_activity);

		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

		calendar = Calendar.getInstance();
		// New lists on every onCreate, because these static lists would otherwise carry the
		// catalogue and selections of an earlier screen into this one.
		Lablist_Id = new ArrayList<>();
		Lablist_Name = new ArrayList<>();
		Lablist_Count = new ArrayList<>();
		Lablist_Labels = new ArrayList<>();
		Lablist_Unit = new ArrayList<>();
		Lablist_Reference = new ArrayList<>();
		Lablist_Remarks = new ArrayList<>();

		Selected_Id = new ArrayList<>();
		Selected_Name = new ArrayList<>();
		Selected_Value = new ArrayList<>();
		Selected_Unit = new ArrayList<>();
		Selected_Reference = new ArrayList<>();
		Selected_Labels = new ArrayList<>();
		Selected_Remarks = new ArrayList<>();

		EditText sampleId_Et = (EditText) findViewById(R.id.sample_et_id);
		final AutoCompleteTextView healthappid_Et = (AutoCompleteTextView) findViewById(R.id.healthappid_et_id);
		EditText desc_Et = (EditText) findViewById(R.id.desc_et_id);
		Button submit_Bt = (Button) findViewById(R.id.submi_bt_id);
		addnew_Bt = (Button) findViewById(R.id.addnew_bt_id);

		collecteddate_Tv = (TextView) findViewById(R.id.collected_tv_id);
		reporteddate_Tv = (TextView) findViewById(R.id.reported_tv_id);
		selected_Lv = (ListView) findViewById(R.id.listView_selected);
		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		mscrollview = (ScrollView) findViewById(R.id.scroll_id);

		collecteddatehint = (TextView) findViewById(R.id.collecteddatehint);
		reporteddatehint = (TextView) findViewById(R.id.reporteddatehint);

		sampleId_Et.setTypeface(Font_Regular);
		healthappid_Et.setTypeface(Font_Regular);
		desc_Et.setTypeface(Font_Regular);
		submit_Bt.setTypeface(Font_Regular, Typeface.BOLD);
		addnew_Bt.setTypeface(Font_Regular, Typeface.BOLD);
		collecteddate_Tv.setTypeface(Font_Regular);
		reporteddate_Tv.setTypeface(Font_Regular);
		collecteddatehint.setTypeface(Font_Regular);
		reporteddatehint.setTypeface(Font_Regular);

		addnew_Bt.setText("Add New Result");

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When opened for a known patient, the ID field is pre-filled with it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			healthappid_extra = extras.getString("healthappid");
			healthappid_Et.setText(healthappid_extra);
		}


		//For Autocomplete Search
		healthappid_Et.setThreshold(0);
		// The adapter supplies SearchHealthAppId_Data items, so a pick is cast back to that type.
		healthappid_Et.setAdapter(new SearchAutoComplete_Adapter(this));
		healthappid_Et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Replaces what was typed with the exact ID of the chosen suggestion.
				SearchHealthAppId_Data str = (SearchHealthAppId_Data) adapterView.getItemAtPosition(position);
				healthappid_Et.setText(str.getHealthappid());


			}
		});

		((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.generate_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.homevisit_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.reports_txt)).setTypeface(Font_Regular);

		ImageView upload_iv = (ImageView) findViewById(R.id.upload_iv_id);
		// Tints the reports tab icon and label to mark it as the current section of the bottom
		// bar.
		upload_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		TextView upload_tv = (TextView) findViewById(R.id.reports_txt);
		upload_tv.setTextColor(getResources().getColor(R.color.icon_color));

		home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home needs no network check; NEW_TASK with CLEAR_TASK makes home the only
				// activity left, and the zero transition avoids an animation between tabs.
				Intent in1 = new Intent(getApplicationContext(), LabHome_Activity.class);
				in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		RelativeLayout generate_rl_id = (RelativeLayout) findViewById(R.id.generate_rl_id);
		generate_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tab and the profile, home-visit and upload tabs only switch when a network
				// is present; otherwise a toast is shown and the screen stays.
				if (Utils.isNetworkAvailable(LabManuallyReport_Activity.this)) {
					Intent in1 = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
					in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
		homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(LabManuallyReport_Activity.this)) {
					Intent in1 = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
					in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
		profile_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(LabManuallyReport_Activity.this)) {
					Intent i = new Intent(getApplicationContext(), LabMyProfile.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);
		upload_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(LabManuallyReport_Activity.this)) {
					Intent in1 = new Intent(getApplicationContext(), LabUploadReportActivity.class);
					in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent in1;
				switch (checkedId) {
					// Picking manual entry restarts this same activity, which resets every static
					// list through onCreate while keeping the patient ID extra.
					case R.id.manuallyradioreports:
						in1 = new Intent(getApplicationContext(), LabManuallyReport_Activity.class);
						in1.putExtra("healthappid", healthappid_extra);
						startActivity(in1);
						finish();
						overridePendingTransition(0, 0);
						break;
					case R.id.uploadradioreports:
						Intent i = new Intent(getApplicationContext(), LabUploadReportActivity.class);
						i.putExtra("healthappid", healthappid_extra);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
						break;
				}
			}
		});

		collecteddate_Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The collected date is cleared before the picker opens so a cancelled pick leaves
				// it empty and the hint hidden.
				collecteddate_Tv.setText("");
				collecteddatehint.setVisibility(View.INVISIBLE);
				final Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, hence +1, and no field is
								// zero-padded: year Y, monthOfYear 2, day 5 gives "Y-3-5". The
								// reported date is cleared because it was limited by the old
								// collected date.
								collecteddate_Tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								collecteddatehint.setVisibility(View.VISIBLE);

								reporteddate_Tv.setHint("Reported Date");
								reporteddate_Tv.setText("");
								reporteddatehint.setVisibility(View.INVISIBLE);

							}
						},
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH)
				);
				// No date after today can be chosen.
				dpd.setMaxDate(now);
				dpd.show(getFragmentManager(), "Datepickerdialog");
			}
		});

		reporteddate_Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A "-" in the text is the sign that a collected date was picked; without one the
				// reported picker is not opened.
				String min = collecteddate_Tv.getText().toString().trim();
				if (min.contains("-")) {
					reporteddate_Tv.setText("");
					reporteddatehint.setVisibility(View.INVISIBLE);
					try {
						// Splits "Y-M-D" back into three ints; the month is turned back into
						// Calendar's zero-based form by the -1 below.
						StringTokenizer tokens = new StringTokenizer(min, "-");
						int min_year = Integer.parseInt(tokens.nextToken());
						int min_month = Integer.parseInt(tokens.nextToken());
						int min_date = Integer.parseInt(tokens.nextToken());

						final Calendar now = Calendar.getInstance();
						DatePickerDialog dpd = DatePickerDialog.newInstance(
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
										reporteddate_Tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
										reporteddatehint.setVisibility(View.VISIBLE);
									}
								},
								now.get(Calendar.YEAR),
								now.get(Calendar.MONTH),
								now.get(Calendar.DAY_OF_MONTH)
						);
						Calendar min_cal = Calendar.getInstance();
						min_cal.set(Calendar.YEAR, min_year);
						min_cal.set(Calendar.MONTH, min_month - 1);
						min_cal.set(Calendar.DAY_OF_MONTH, min_date);
						// Restricts the reported date to the range from the collected date up to
						// today.
						dpd.setMinDate(min_cal);
						dpd.setMaxDate(now);
						dpd.show(getFragmentManager(), "Datepickerdialog");

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please select Collected Date", Toast.LENGTH_SHORT).show();
				}
			}
		});

		addnew_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Ignores a second tap within 1000 ms of the last accepted one, so a double
					// tap does not start two catalogue requests and open two dialogs.
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				getLabTestMaster();
			}
		});


		submit_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved in fields instead of locals because Confirm_Dialog and sendManuallyReport
				// read them later, so the report holds what was on screen when submit was pressed.
				sample_id = sampleId_Et.getText().toString().trim();
				healthapp_id = healthappid_Et.getText().toString().trim();
				description = desc_Et.getText().toString().trim();
				collection_date = collecteddate_Tv.getText().toString().trim();
				reported_date = reporteddate_Tv.getText().toString().trim();

				// Checks run in this order and only the first failing one shows its toast; each
				// date must contain "-", which is true only after a pick.
				if (sample_id.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Sample Id", Toast.LENGTH_SHORT).show();
				} else if (healthapp_id.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Health App Id", Toast.LENGTH_SHORT).show();
				} else if (description.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter Description", Toast.LENGTH_SHORT).show();
				} else if (!collection_date.contains("-")) {
					Toast.makeText(getApplicationContext(), "Please Select Collected Date", Toast.LENGTH_SHORT).show();
				} else if (!reported_date.contains("-")) {
					Toast.makeText(getApplicationContext(), "Please Select Reported Date", Toast.LENGTH_SHORT).show();
				} else if (Selected_Name.size() == 0) {
					Toast.makeText(getApplicationContext(), "Please Add Lab Report", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isNetworkAvailable(LabManuallyReport_Activity.this)) {
						try {
							// For parsing, SimpleDateFormat ignores the number of pattern letters
							// unless adjacent numeric fields need it, so unpadded text such as
							// "Y-3-5" parses.
							String myFormatString = "yyyy-M-dd";
							SimpleDateFormat df = new SimpleDateFormat(myFormatString);
							Date date1 = df.parse(collection_date);
							Date date2 = df.parse(reported_date);
							// after() is strict, so equal collected and reported dates pass to the
							// confirm dialog.
							if (date1.after(date2)) {
								Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.lab_date_restriction), Toast.LENGTH_SHORT).show();
							} else {
								Confirm_Dialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * Builds the add-result dialog: a searchable spinner over Lablist_Name, one or two value
	 * inputs chosen from the picked test's result count, and an add button that hands the value to
	 * Add_LabTest.
	 */
	private void Show_Labtest_Dialog() {

		final Dialog alertDialog = new Dialog(LabManuallyReport_Activity.this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_labtest);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.show();

		final LinearLayout label1_ll = (LinearLayout) alertDialog.findViewById(R.id.label1_ll_id);
		final LinearLayout label2_ll = (LinearLayout) alertDialog.findViewById(R.id.label2_ll_id);
		final TextView label1_txt = (TextView) alertDialog.findViewById(R.id.label1_text);
		final TextView label2_txt = (TextView) alertDialog.findViewById(R.id.label2_text);
		Button add_bt = (Button) alertDialog.findViewById(R.id.add_bt_id);
		final EditText label1_et = (EditText) alertDialog.findViewById(R.id.label1_et_id);
		final EditText label2_et = (EditText) alertDialog.findViewById(R.id.label2_et_id);

		LinearLayout layout = (LinearLayout) alertDialog.findViewById(R.id.unit_ll);
		TextView unit_tv = (TextView) alertDialog.findViewById(R.id.unit_tv_id);
		LinearLayout reference_ll = (LinearLayout) alertDialog.findViewById(R.id.reference_ll);
		TextView reference_tv = (TextView) alertDialog.findViewById(R.id.reference_tv_id);
		LinearLayout remark_ll = (LinearLayout) alertDialog.findViewById(R.id.remark_ll);
		TextView remark_tv = (TextView) alertDialog.findViewById(R.id.remark_tv_id);

		label1_txt.setTypeface(Font_Regular);
		label2_txt.setTypeface(Font_Regular);
		label1_et.setTypeface(Font_Regular);
		label2_et.setTypeface(Font_Regular);
		add_bt.setTypeface(Font_Regular, Typeface.BOLD);

		((TextView) alertDialog.findViewById(R.id.head_id)).setTypeface(Font_Regular, Typeface.BOLD);
		((TextView) alertDialog.findViewById(R.id.unithint)).setTypeface(Font_Regular);
		((TextView) alertDialog.findViewById(R.id.referencehint)).setTypeface(Font_Regular);
		((TextView) alertDialog.findViewById(R.id.remarkhint)).setTypeface(Font_Regular);
		unit_tv.setTypeface(Font_Regular);
		reference_tv.setTypeface(Font_Regular);
		remark_tv.setTypeface(Font_Regular);

		SearchableSpinner labtest_spinner = (SearchableSpinner) alertDialog.findViewById(R.id.labtest_spinner_id);
		labtest_spinner.setTitle("Select Labtest");

		// getLabTestMaster opens this dialog only when the catalogue is not empty; with an empty
		// list the spinner gets no adapter.
		if (Lablist_Name.size() != 0) {
			labtest_spinner.setAdapter(new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_dropdown_item,
					Lablist_Name));
		} else {
			labtest_spinner.setAdapter(null);
		}

		labtest_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The adapter was built from Lablist_Name, so the spinner position indexes every
				// Lablist list directly.
				current_labid = Lablist_Id.get(position);
				current_labname = Lablist_Name.get(position);
				current_labunit = Lablist_Unit.get(position);
				current_labreference = Lablist_Reference.get(position);
				current_lablabel = Lablist_Labels.get(position);
				current_labremark = Lablist_Remarks.get(position);

				// A result count of "1" shows one input captioned by the whole labels text; any
				// other count splits labels on "/", e.g. "A/B" gives captions "A" and "B". With
				// fewer than two tokens nextToken throws after both rows are made visible, and the
				// caught exception leaves the second caption as it was.
				if (Lablist_Count.get(position).equals("1")) {
					label1_ll.setVisibility(View.VISIBLE);
					label2_ll.setVisibility(View.GONE);
					label1_txt.setText("" + Lablist_Labels.get(position).trim());
				} else {
					try {
						StringTokenizer tokens = new StringTokenizer(Lablist_Labels.get(position), "/");
						label1_ll.setVisibility(View.VISIBLE);
						label2_ll.setVisibility(View.VISIBLE);
						label1_txt.setText("" + tokens.nextToken().trim());
						label2_txt.setText("" + tokens.nextToken().trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					// The unit, if any, becomes the input hint; otherwise a generic prompt is
					// used.
					if (!Lablist_Unit.get(position).equals("")) {
						label1_et.setHint(Lablist_Unit.get(position));
						label2_et.setHint(Lablist_Unit.get(position));
					} else {
						label1_et.setHint("Enter Value");
						label2_et.setHint("Enter Value");
					}

					// Reference range and remark rows show only when the catalogue gives non-empty
					// text for them.
					if (!Lablist_Reference.get(position).equals("")) {
						reference_ll.setVisibility(View.VISIBLE);
						reference_tv.setText(Lablist_Reference.get(position));
					} else {
						reference_ll.setVisibility(View.GONE);
					}

					if (!Lablist_Remarks.get(position).equals("")) {
						remark_ll.setVisibility(View.VISIBLE);
						remark_tv.setText(Lablist_Remarks.get(position));
					} else {
						remark_ll.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		add_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String current_value;


				// Visible rows decide the stored format: two values are joined with "/", so "120"
				// and "80" become "120/80". The dialog closes only after every visible input is
				// filled.
				if (label1_ll.getVisibility() == View.VISIBLE && label2_ll.getVisibility() == View.VISIBLE) {
					String value1 = label1_et.getText().toString().trim();
					String value2 = label2_et.getText().toString().trim();
					if (value1.equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter " + label1_txt.getText().toString(), Toast.LENGTH_SHORT).show();
					} else if (value2.equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter " + label2_txt.getText().toString(), Toast.LENGTH_SHORT).show();
					} else {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						current_value = value1 + "/" + value2;
						Add_LabTest(current_value);
					}

				} else if (label1_ll.getVisibility() == View.VISIBLE) {
					String value1 = label1_et.getText().toString().trim();
					if (value1.equals("")) {
						Toast.makeText(getApplicationContext(), "Please Enter " + label1_txt.getText().toString(), Toast.LENGTH_SHORT).show();
					} else {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						current_value = value1;
						Add_LabTest(current_value);
					}
				}
			}

			// Appends the current test and value to all seven Selected lists at the same index,
			// rebuilds the list adapter, and sizes the list to its full height because it sits
			// inside a ScrollView.
			private void Add_LabTest(String current_value) {
				addnew_Bt.setText("Add More Results");
				Selected_Id.add(current_labid);
				Selected_Name.add(current_labname);
				Selected_Value.add(current_value);
				Selected_Unit.add(current_labunit);
				Selected_Reference.add(current_labreference);
				Selected_Labels.add(current_lablabel);
				Selected_Remarks.add(current_labremark);

				SelectedTest_Adapter adapter = new SelectedTest_Adapter(LabManuallyReport_Activity.this, Selected_Name);
				selected_Lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(selected_Lv);

				// Posted so the scroll runs after the resized list has been laid out, bringing the
				// new row into view.
				mscrollview.post(new Runnable() {
					@Override
					public void run() {
						mscrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
	}

	/**
	 * Shows a read-only preview of the report built from the submit fields and the Selected lists;
	 * confirm closes it and sends, the other button only closes it so the form can be changed.
	 */
	private void Confirm_Dialog() {

		final Dialog alertDialog = new Dialog(LabManuallyReport_Activity.this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_viewmanually);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.show();

		// These are public static fields, so each confirm dialog replaces the references left by
		// an earlier one.
		collected_Tv = (TextView) alertDialog.findViewById(R.id.collected_tv_id);
		reported_Tv = (TextView) alertDialog.findViewById(R.id.reported_tv_id);
		desc_Tv = (TextView) alertDialog.findViewById(R.id.desc_tv_id);
		healthappid_Tv = (TextView) alertDialog.findViewById(R.id.patient_tv_id);
		sampleId_Tv = (TextView) alertDialog.findViewById(R.id.sample_tv_id);
		labname_Tv = (TextView) alertDialog.findViewById(R.id.lab_tv_id);

		ListView search_Lv = (ListView) alertDialog.findViewById(R.id.listView_search);
		Button confirm_bt = (Button) alertDialog.findViewById(R.id.submit_bt_id);
		Button edit_bt = (Button) alertDialog.findViewById(R.id.close_bt_id);

		reported_Tv.setTypeface(Font_Regular);
		collected_Tv.setTypeface(Font_Regular);
		desc_Tv.setTypeface(Font_Regular);
		healthappid_Tv.setTypeface(Font_Regular);
		sampleId_Tv.setTypeface(Font_Regular);
		labname_Tv.setTypeface(Font_Regular);
		confirm_bt.setTypeface(Font_Regular, Typeface.BOLD);
		edit_bt.setTypeface(Font_Regular, Typeface.BOLD);

		((TextView) alertDialog.findViewById(R.id.head_id)).setTypeface(Font_Bold);
		((TextView) alertDialog.findViewById(R.id.confirm_text)).setTypeface(Font_Regular, Typeface.BOLD);
		confirm_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				sendManuallyReport();
			}
		});

		edit_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		// One preview row per selected test; every row shares the sample, dates, description,
		// patient and lab name, and three positions are given empty strings.
		ArrayList<ViewManually_Data> reports_arraylist = new ArrayList<>();
		String labname = new PrefManager_Lab(this).getLABNAME();

		for (int i = 0; i < Selected_Id.size(); i++) {
			ViewManually_Data reports = new ViewManually_Data(sample_id, Selected_Name.get(i), "",
					Selected_Value.get(i), "", collection_date, reported_date, description, Selected_Unit.get(i), Selected_Reference.get(i), "", healthapp_id, labname);
			reports_arraylist.add(reports);
		}

		// With no rows the dialog is closed at once; the loop counts Selected_Id while submit
		// checked Selected_Name.
		if (reports_arraylist.size() != 0) {
			ManuallyLabDialog_Adapter adapter = new ManuallyLabDialog_Adapter(this, reports_arraylist);
			search_Lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	}


	/**
	 * Filled by the submit handler and read by Confirm_Dialog and sendManuallyReport.
	 */
	String healthapp_id = "", collection_date = "", reported_date = "", sample_id = "", description = "";
	/**
	 * Time of the last accepted add tap, in elapsedRealtime milliseconds; 0 lets the first tap
	 * through.
	 */
	long mLastClickTime = 0;

	/**
	 * Fetches the lab test catalogue with a GET, rebuilds the Lablist lists from the "lab_tests"
	 * array leaving out tests already selected, and opens the add dialog if any remain; the loader
	 * is hidden on both success and error.
	 */
	private void getLabTestMaster() {
		// Tag used to cancel the request
		String tag_string_req = "req_labtest_master";

		loading_Rl.setVisibility(View.VISIBLE);
		jsonObjReq_LabTest = new JsonObjectRequest(Request.Method.GET,
				AppAPIUrl.URL_LABTEST_MASTER, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				MyLog.d(TAG, "labtestmaster Response: " + response.toString());

				// Cleared before refilling so repeated adds do not duplicate catalogue entries.
				Lablist_Id.clear();
				Lablist_Name.clear();
				Lablist_Count.clear();
				Lablist_Labels.clear();
				Lablist_Unit.clear();
				Lablist_Reference.clear();
				Lablist_Remarks.clear();

				try {
					JSONArray dataArry = null;
					// A response without "lab_tests" jumps to the outer catch, leaving the lists
					// empty, which leads to the "No Labtest found" toast.
					dataArry = response.getJSONArray("lab_tests");

					// looping through all lab tests, skipping those already added
					for (int i = 0; i < dataArry.length(); i++) {
						// Each entry has its own try so a failure on one entry does not stop the
						// loop over the rest.
						try {
							JSONObject jObj = dataArry.getJSONObject(i);

							String current_id = jObj.getString("id");
							// Tests whose id is already in Selected_Id are left out, so the same
							// test cannot be added twice.
							if (Selected_Id.contains(current_id)) {
								Log.d("labtest", "Already Added This Report  " + current_id);
							} else {
								Lablist_Id.add(jObj.getString("id"));
								Lablist_Name.add(jObj.getString("test_name"));
								Lablist_Count.add(jObj.getString("number_of_result"));
								Lablist_Labels.add(jObj.getString("labels"));

								String unit = "";
								String reference = "";
								String remark = "";

								// unit, reference_range and remark are optional and default to
								// empty strings, so these three lists get one entry for every test
								// added above.
								if (jObj.has("unit")) {
									unit = jObj.getString("unit");
								}
								if (jObj.has("reference_range")) {
									reference = jObj.getString("reference_range");
								}
								if (jObj.has("remark")) {
									remark = jObj.getString("remark");
								}
								Lablist_Unit.add(unit);
								Lablist_Reference.add(reference);
								Lablist_Remarks.add(remark);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The dialog opens only when at least one not-yet-selected test remains.
				if (Lablist_Id.size() != 0) {
					Show_Labtest_Dialog();
				} else {
					Toast.makeText(LabManuallyReport_Activity.this, "No Labtest found..!", Toast.LENGTH_SHORT).show();
				}
				loading_Rl.setVisibility(View.GONE);

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// On a network error only the loader is hidden; the user gets no message.
				Log.d(TAG, "labtestmaster Error: " + error.getMessage());
				loading_Rl.setVisibility(View.GONE);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				// Only an Accept header is sent; this request carries no Authorization header.
				headers.put("Accept", "application/json; charset=utf-8");
				return headers;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq_LabTest, tag_string_req);

	}

	JsonObjectRequest jsonObjReq_Manually, jsonObjReq_LabTest;
	String TAG = getClass().getSimpleName();

	/**
	 * POSTs the report as {"report":{sample_id, description, patient, collection_date,
	 * report_date, result}}, where result is an object keyed by index strings, each value holding
	 * lab_test (the test id) and value. A success message restarts the screen; an expired token or
	 * auth failure hands the request to AccessToken.GetAccessToken.
	 */
	private void sendManuallyReport() {

		loading_Rl.setVisibility(View.VISIBLE);

		String tag_string_req = "req_report_manually";
		PrefManager_Token prefM_token = new PrefManager_Token(getApplicationContext());
		// access token is stored in shared preferences
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try {
			deviceJObject.put("sample_id", sample_id);
			deviceJObject.put("description", description);
			deviceJObject.put("patient", healthapp_id);
			deviceJObject.put("collection_date", collection_date);
			deviceJObject.put("report_date", reported_date);

			for (int i = 0; i < Selected_Id.size(); i++) {
				JSONObject valuesObject = new JSONObject();
				valuesObject.put("lab_test", Selected_Id.get(i));
				valuesObject.put("value", Selected_Value.get(i));
				// Keys are "0", "1", … in selection order, so two tests give result
				// {"0":{…},"1":{…}} and not a JSON array.
				resultObject.put("" + i, valuesObject);
			}

			deviceJObject.put("result", resultObject);
			returnedJObject.put("report", deviceJObject);

			Log.e("object", "object" + returnedJObject);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Creating volley request obj
		jsonObjReq_Manually = new JsonObjectRequest(Request.Method.POST,
				AppAPIUrl.URL_REPORT_MANUALLY, returnedJObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.d(TAG, " Response: " + response.toString());

				try {
					// A "status" key means the server answered; its "data" text is always shown,
					// and only the exact success message restarts this screen. That restart has no
					// extras, so healthappid_extra is null on the new screen.
					if (response.has("status")) {
						String data = response.getString("data");

						Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();

						if (data.equals("Lab report created successfully")) {
							Intent in1 = new Intent(getApplicationContext(), LabManuallyReport_Activity.class);
							startActivity(in1);
							finish();
							overridePendingTransition(0, 0);
						}
					} else if (response.has("error")) {
						String error_message = response.getString("error");

						// On "invalid_grant" the same request and tag go to
						// AccessToken.GetAccessToken, and the early return skips the line that
						// hides the loader, so it stays visible.
						if (error_message.equals("invalid_grant")) {
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(LabManuallyReport_Activity.this, jsonObjReq_Manually, null, null, "req_report_manually");
							return;
						} else {
							Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				loading_Rl.setVisibility(View.GONE);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "manually report: " + error.getMessage());
				loading_Rl.setVisibility(View.GONE);

				// An AuthFailureError takes the same path as "invalid_grant": the loader is shown
				// again and the request goes to AccessToken.GetAccessToken.
				if (error instanceof AuthFailureError) {
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(LabManuallyReport_Activity.this, jsonObjReq_Manually, null, null, "req_report_manually");
				}

			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};

		// Adding request to request queue
		jsonObjReq_Manually.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
		// The tag lets the queue refer to this request by name, e.g. to cancel it.
		AppController.getInstance().addToRequestQueue(jsonObjReq_Manually, tag_string_req);

	}

	/**
	 * Removes index pos from every Selected list except Selected_Name, after measuring the list
	 * height; keeping Selected_Name aligned is up to the caller. pos must be a valid index in each
	 * list, or remove throws IndexOutOfBoundsException.
	 */
	public static void deleteItem(int pos) {
		setListViewHeightBasedOnChildren(selected_Lv);
		Selected_Id.remove(pos);
		Selected_Value.remove(pos);
		Selected_Unit.remove(pos);
		Selected_Reference.remove(pos);
		Selected_Labels.remove(pos);
		Selected_Remarks.remove(pos);
	}

	/**
	 * Public entry for other classes to reopen a selected row's values for editing.
	 */
	public static void editItem(Activity mActivity, int pos, String name) {
		Show_Edit_Dialog(mActivity, pos, name);
	}

	/**
	 * Static edit dialog built on the add-result layout with an UPDATE button, filled from the
	 * Selected lists at pos. The spinner only shows the test name as a hint and gets no adapter,
	 * so the test itself cannot be changed, only its value.
	 */
	private static void Show_Edit_Dialog(final Activity mActivity, final int pos, String selected_name) {

		final Dialog alertDialog = new Dialog(mActivity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_labtest);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.show();

		final LinearLayout label1_ll = (LinearLayout) alertDialog.findViewById(R.id.label1_ll_id);
		final LinearLayout label2_ll = (LinearLayout) alertDialog.findViewById(R.id.label2_ll_id);
		final TextView label1_txt = (TextView) alertDialog.findViewById(R.id.label1_text);
		final TextView label2_txt = (TextView) alertDialog.findViewById(R.id.label2_text);
		Button add_bt = (Button) alertDialog.findViewById(R.id.add_bt_id);
		final EditText label1_et = (EditText) alertDialog.findViewById(R.id.label1_et_id);
		final EditText label2_et = (EditText) alertDialog.findViewById(R.id.label2_et_id);

		LinearLayout unit_ll = (LinearLayout) alertDialog.findViewById(R.id.unit_ll);
		TextView unit_tv = (TextView) alertDialog.findViewById(R.id.unit_tv_id);
		LinearLayout reference_ll = (LinearLayout) alertDialog.findViewById(R.id.reference_ll);
		TextView reference_tv = (TextView) alertDialog.findViewById(R.id.reference_tv_id);
		LinearLayout remark_ll = (LinearLayout) alertDialog.findViewById(R.id.remark_ll);
		TextView remark_tv = (TextView) alertDialog.findViewById(R.id.remark_tv_id);

		// Fonts are loaded again from the given activity because this static method cannot reach
		// the instance fields.
		Typeface Font_Regular = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getResources().getString(R.string.font_regular));
		Typeface Font_Bold = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getResources().getString(R.string.font_bold));
		label1_txt.setTypeface(Font_Regular);
		label2_txt.setTypeface(Font_Regular);
		label1_et.setTypeface(Font_Regular);
		label2_et.setTypeface(Font_Regular);
		add_bt.setTypeface(Font_Regular, Typeface.BOLD);

		((TextView) alertDialog.findViewById(R.id.head_id)).setTypeface(Font_Regular, Typeface.BOLD);
		((TextView) alertDialog.findViewById(R.id.unithint)).setTypeface(Font_Regular);
		((TextView) alertDialog.findViewById(R.id.referencehint)).setTypeface(Font_Regular);
		((TextView) alertDialog.findViewById(R.id.remarkhint)).setTypeface(Font_Regular);
		unit_tv.setTypeface(Font_Regular);
		reference_tv.setTypeface(Font_Regular);
		remark_tv.setTypeface(Font_Regular);

		add_bt.setText("UPDATE");

		SearchableSpinner labtest_spinner = (SearchableSpinner) alertDialog.findViewById(R.id.labtest_spinner_id);
		labtest_spinner.setHint(selected_name);

		if (!Selected_Reference.get(pos).equals("")) {
			reference_ll.setVisibility(View.VISIBLE);
			reference_tv.setText(Selected_Reference.get(pos));
		} else {
			reference_ll.setVisibility(View.GONE);
		}

		if (!Selected_Remarks.get(pos).equals("")) {
			remark_ll.setVisibility(View.VISIBLE);
			remark_tv.setText(Selected_Remarks.get(pos));
		} else {
			remark_ll.setVisibility(View.GONE);
		}

		if (!Selected_Unit.get(pos).equals("")) {
			unit_ll.setVisibility(View.VISIBLE);
			unit_tv.setText(Selected_Unit.get(pos));
		} else {
			unit_ll.setVisibility(View.GONE);
		}

		// The number of inputs comes from whether the stored value contains "/", not from the
		// test's result count: "120/80" fills two inputs with "120" and "80", while "95" fills a
		// single input.
		if (Selected_Value.get(pos).contains("/")) {
			try {
				StringTokenizer tokens = new StringTokenizer(Selected_Labels.get(pos), "/");
				label1_ll.setVisibility(View.VISIBLE);
				label2_ll.setVisibility(View.VISIBLE);
				label1_txt.setText("" + tokens.nextToken().trim());
				label2_txt.setText("" + tokens.nextToken().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				StringTokenizer tokens = new StringTokenizer(Selected_Value.get(pos), "/");
				label1_ll.setVisibility(View.VISIBLE);
				label2_ll.setVisibility(View.VISIBLE);
				label1_et.setText("" + tokens.nextToken().trim());
				label2_et.setText("" + tokens.nextToken().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			label1_ll.setVisibility(View.VISIBLE);
			label2_ll.setVisibility(View.GONE);
			label1_txt.setText("" + Selected_Labels.get(pos).trim());

			label1_ll.setVisibility(View.VISIBLE);
			label2_ll.setVisibility(View.GONE);
			label1_et.setText("" + Selected_Value.get(pos).trim());
		}

		add_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String current_value;


				if (label1_ll.getVisibility() == View.VISIBLE && label2_ll.getVisibility() == View.VISIBLE) {
					String value1 = label1_et.getText().toString().trim();
					String value2 = label2_et.getText().toString().trim();
					if (value1.equals("")) {
						Toast.makeText(mActivity, "Please Enter " + label1_txt.getText().toString(), Toast.LENGTH_SHORT).show();
					} else if (value2.equals("")) {
						Toast.makeText(mActivity, "Please Enter " + label2_txt.getText().toString(), Toast.LENGTH_SHORT).show();

					} else {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						current_value = value1 + "/" + value2;
						Add_LabTest(current_value);

					}

				} else if (label1_ll.getVisibility() == View.VISIBLE) {
					String value1 = label1_et.getText().toString().trim();
					if (value1.equals("")) {
						Toast.makeText(mActivity, "Please Enter " + label1_txt.getText().toString(), Toast.LENGTH_SHORT).show();
					} else {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						current_value = value1;
						Add_LabTest(current_value);
					}
				}
			}

			// Replaces only Selected_Value at pos, so the other Selected lists and the row order
			// stay the same; the list is then rebuilt, resized and scrolled as after an add.
			private void Add_LabTest(String current_value) {
				addnew_Bt.setText("Add More Results");
				Selected_Value.remove(pos);
				Selected_Value.add(pos, current_value);

				SelectedTest_Adapter adapter = new SelectedTest_Adapter(mActivity, Selected_Name);
				selected_Lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(selected_Lv);

				mscrollview.post(new Runnable() {
					@Override
					public void run() {
						mscrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}
		});
	}

	/**
	 * Sets a ListView's height to the sum of its measured rows plus dividers, so inside a
	 * ScrollView it shows every row instead of scrolling on its own. Example: three rows of 100 px
	 * and a 2 px divider give 300 + 2×2 = 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure and the height is left unchanged.
		if (listAdapter == null)
			return;

		// The list's current width is packed into an UNSPECIFIED measure spec, which lets each row
		// take whatever size it needs.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as convertView so the adapter may reuse one
			// view for all measurements.
			view = listAdapter.getView(i, view, listView);
			// Only the first row gets layout params; when the adapter reuses the view, later rows
			// keep them.
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The count minus one gives the dividers between rows; with zero rows this comes to minus
		// one divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// Both branches ask for confirmation first. With a patient ID extra, Yes just finishes and
		// returns to the screen that opened this one; without it, Yes goes home through the home
		// tab, which clears the task.
		if (healthappid_extra != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LabManuallyReport_Activity.this);
			builder.setMessage("Are you sure?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(LabManuallyReport_Activity.this);
			builder.setMessage("Are you sure?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					home_rl.performClick();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

}
