/*
 * Builds the rows of a list of completed reports, each with a checkbox the user ticks to share or
 * withhold that report. Ticks are recorded by report ID in the checkedReport and uncheckedReport
 * lists held statically on PrivilageSettingActivity, and by row position in checked_positions. The
 * constructor replaces both shared lists with new empty ones. getView inflates a fresh row,
 * restores the checkbox from that state before wiring its listener, hides empty sections and
 * reformats dates through Convert_Date.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.PrivilageSettingActivity;
import in.healthapp.customer.cust_data.PatientCompletedReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrivilageSettingAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<PatientCompletedReport> completedreport;
	Typeface Font_Regular, Font_Bold;
	/**
	 * Row positions, as strings, that the user has ticked; they are consulted only for rows whose
	 * two privilege statuses are both "0".
	 */
	ArrayList<String> checked_positions;
	String haId, familyname;

	public PrivilageSettingAdapter(Activity activity, ArrayList<PatientCompletedReport> completedreport, String haId,
			String family_name) {
		this.activity = activity;
		this.completedreport = completedreport;
		this.haId = haId;
		this.familyname = family_name;

		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

		// Replacing the shared lists here means that building a new adapter discards every tick
		// and untick recorded earlier in the activity.
		PrivilageSettingActivity.checkedReport = new ArrayList<String>();
		PrivilageSettingActivity.uncheckedReport = new ArrayList<String>();
		checked_positions = new ArrayList<String>();
	}

	public int getCount() {
		return completedreport.size();
	}

	public Object getItem(int location) {
		return completedreport.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so each call starts from an unticked row with no listener,
		// and all state must be reapplied below.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.privilage_setting_row, parent, false);

		final TextView sampleid = (TextView) rowView.findViewById(R.id.sampleid);
		TextView collecteddate = (TextView) rowView.findViewById(R.id.collecteddate);

		TextView reporteddate = (TextView) rowView.findViewById(R.id.reporteddate);

		TextView description = (TextView) rowView.findViewById(R.id.description);

		Button button = (Button) rowView.findViewById(R.id.viewreport);

		final CheckBox chkShare = (CheckBox) rowView.findViewById(R.id.selectCheckBox);
		TextView labname = (TextView) rowView.findViewById(R.id.labname);

		LinearLayout sample_ll = (LinearLayout) rowView.findViewById(R.id.samplelinear);
		LinearLayout labname_ll = (LinearLayout) rowView.findViewById(R.id.lablinear);
		LinearLayout collecteddate_ll = (LinearLayout) rowView.findViewById(R.id.collectedlinear);

		PatientCompletedReport m = completedreport.get(position);

		// Odd positions take list_evencolor and even ones take list_oddcolor, so neighbouring rows
		// alternate.
		if (position % 2 == 1) {
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
		} else {
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
		}

		// Rows where either privilege status is other than "0" show as checked unless unchecked by the user. Only rows
		// with both at "0" take their state from checked_positions, which keeps the user's ticks
		// across scrolling because rows are inflated fresh each time.
		if (m.getFullPrivilageStatus().equals("0") && m.getPrivilageStatus().equals("0")) {
			if (checked_positions.contains(String.valueOf(position))) {
				chkShare.setChecked(true);
			} else {
				chkShare.setChecked(false);
			}
		} else {
			chkShare.setChecked(!PrivilageSettingActivity.uncheckedReport.contains(m.getID()));
		}

		sampleid.setTypeface(Font_Regular);
		collecteddate.setTypeface(Font_Regular);
		reporteddate.setTypeface(Font_Regular);
		description.setTypeface(Font_Regular);
		labname.setTypeface(Font_Regular);

		// The listener is attached only after the initial setChecked, so restoring a row's state
		// fires nothing. Attaching it earlier would record every preset row as a fresh tick or
		// untick. A tick moves the report ID from uncheckedReport to checkedReport and records the
		// position, and an untick does the reverse.
		chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PatientCompletedReport m = completedreport.get(position);
				if (isChecked) {
					PrivilageSettingActivity.checkedReport.add(m.getID());
					PrivilageSettingActivity.uncheckedReport.remove(m.getID());
					checked_positions.add(String.valueOf(position));
				} else {
					PrivilageSettingActivity.uncheckedReport.add(m.getID());
					PrivilageSettingActivity.checkedReport.remove(m.getID());
					checked_positions.remove(String.valueOf(position));
				}
			}
		});

		PatientCompletedReport mm = completedreport.get(position);

		// A null or empty value hides the whole labelled section for that field instead of showing
		// a blank.
		if (mm.getSampleID() != null && !mm.getSampleID().equals("")) {
			sample_ll.setVisibility(View.VISIBLE);
		} else {
			sample_ll.setVisibility(View.GONE);
		}
		if (mm.getLabName() != null && !mm.getLabName().equals("")) {
			labname_ll.setVisibility(View.VISIBLE);
		} else {
			labname_ll.setVisibility(View.GONE);
		}
		if (mm.getCollectedDate() != null && !mm.getCollectedDate().equals("")) {
			collecteddate_ll.setVisibility(View.VISIBLE);
		} else {
			collecteddate_ll.setVisibility(View.GONE);
		}

		sampleid.setText(mm.getSampleID());
		// A null or unparseable reported date reaches Convert_Date and comes back as an empty
		// string.
		reporteddate.setText(Convert_Date(mm.getReportedDate()));
		description.setText(mm.getDescription());
		labname.setText(mm.getLabName());
		// The text is set only when the date is present; a null date's section is already hidden
		// above.
		if (mm.getCollectedDate() != null) {
			collecteddate.setText(Convert_Date(mm.getCollectedDate()));
		}
		return rowView;
	}

	/**
	 * Parses and re-emits with the same dd/MM/yyyy pattern, so a one-digit day or month comes back
	 * zero-padded to two digits. SimpleDateFormat is lenient by default, so an out-of-range day
	 * rolls into the next month instead of failing. Any exception, including one from null input,
	 * is printed and yields the empty string.
	 */
	private String Convert_Date(String old_date) {
		String final_date = "";

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");

		Date dt;
		try {
			dt = sdf.parse(old_date);
			final_date = output.format(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return final_date;
	}
}
