/*
 * Fills a list of completed lab reports, one row per PatientCompletedReport, and reuses row views
 * through a ViewHolder stored in each row's tag. getView sets the text fields, hides the sample,
 * lab and collected-date blocks when their value is null or empty, and passes dates through
 * Convert_Date. The View report button opens PatientViewManually_Activity or
 * PatientReportGallery_Activity depending on getIsManual. Either way it passes the report id plus
 * the health app id and family name given to the constructor.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.PatientReportGallery_Activity;
import in.healthapp.customer.PatientViewManually_Activity;
import in.healthapp.customer.cust_data.PatientCompletedReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientCompletedReportListAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private List<PatientCompletedReport> completedreport;
	Typeface Font_Regular, Font_Bold;
	/**
	 * Constructor values that are forwarded unchanged as extras on every view-report intent.
	 */
	String haId, familyname;

	public PatientCompletedReportListAdapter(Activity activity,
			List<PatientCompletedReport> completedreport, String haid, String family_name) {
		this.activity = activity;
		this.completedreport = completedreport;
		this.haId = haid;
		this.familyname = family_name;

		// Both typefaces are built once here from asset names held in string resources, so each
		// bind only applies objects that already exist.
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_bold));
	}

	@Override
	public int getCount() {
		return completedreport.size();
	}

	@Override
	public Object getItem(int location) {
		return completedreport.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the list index, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The inflater is fetched lazily on the first getView call and kept for all later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a holder set as the tag. Otherwise the tag gives back the holder
		// cached when that row was first built.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_completereport, null);
			holder.sampleid = (TextView) convertView.findViewById(R.id.sampleid);
			holder.collecteddate = (TextView) convertView.findViewById(R.id.collecteddate);
			holder.reporteddate = (TextView) convertView.findViewById(R.id.reporteddate);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.viewreport = (Button) convertView.findViewById(R.id.viewreport);
			holder.labname = (TextView) convertView.findViewById(R.id.labname);

			holder.sample_ll = (LinearLayout)convertView.findViewById(R.id.samplelinear);
			holder.labname_ll = (LinearLayout)convertView.findViewById(R.id.lablinear);
			holder.collecteddate_ll = (LinearLayout)convertView.findViewById(R.id.collectedlinear);

			convertView.setTag(holder);
		}
		
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows alternate by index: odd positions (1, 3, ...) take list_evencolor and even
		// positions (0, 2, ...) take list_oddcolor, so the second row, counted from one, is shaded
		// as even.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
		}
		holder.sampleid.setTypeface(Font_Regular);
		holder.collecteddate.setTypeface(Font_Regular);
		holder.reporteddate.setTypeface(Font_Regular);
		holder.description.setTypeface(Font_Regular);
		holder.labname.setTypeface(Font_Regular);

		// A new listener is set on every bind, so a recycled button always refers to this row's
		// position. The report is looked up in the list again at click time.
		holder.viewreport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PatientCompletedReport m = completedreport.get(position);
				// Manual reports go to the manual viewer and the rest go to the report gallery.
				// Both intents carry the same three extras and turn off the transition animation.
				if(m.getIsManual()){
					String id = m.getID();
					Intent intent = new Intent(activity,PatientViewManually_Activity.class);
					intent.putExtra("report_id", id);
					intent.putExtra("health_app_id", haId); 
					intent.putExtra("name", familyname);
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
				else{
					String id = m.getID();
					Intent intent_viewreport = new Intent(activity,PatientReportGallery_Activity.class);
					intent_viewreport.putExtra("report_id", id);
					intent_viewreport.putExtra("health_app_id", haId);
					intent_viewreport.putExtra("name", familyname);
					activity.startActivity(intent_viewreport);
					activity.overridePendingTransition(0, 0);
				}
			}
		});
		PatientCompletedReport m = completedreport.get(position);
		
		// Each visibility is set both ways because a recycled row may still carry the state of the
		// item it showed before.
		if(m.getSampleID() != null && !m.getSampleID().equals(""))
			holder.sample_ll.setVisibility(View.VISIBLE);
		else
			holder.sample_ll.setVisibility(View.GONE);
		
		if(m.getLabName() != null && !m.getLabName().equals(""))
			holder.labname_ll.setVisibility(View.VISIBLE);
		else
			holder.labname_ll.setVisibility(View.GONE);
		
		if(m.getCollectedDate() != null && !m.getCollectedDate().equals(""))
			holder.collecteddate_ll.setVisibility(View.VISIBLE);
		else
			holder.collecteddate_ll.setVisibility(View.GONE);
		
		holder.sampleid.setText(m.getSampleID());
		holder.reporteddate.setText(Convert_Date(m.getReportedDate()));
		holder.description.setText(m.getDescription());
		holder.labname.setText(m.getLabName());
		// With no collected date the text is left untouched, and that block was already set to
		// GONE above.
		if(m.getCollectedDate()!=null)
			holder.collecteddate.setText(Convert_Date(m.getCollectedDate()));

		return convertView;
	}
	/**
	 * Parses the text as dd/MM/yyyy and formats it again with the same pattern, so 5/3/2020 comes
	 * back as 05/03/2020. If parsing throws, the stack trace is printed and an empty string is
	 * returned.
	 */
	private String Convert_Date(String old_date) {   
		String final_date="";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date dt = sdf.parse(old_date);
			final_date = sdf.format(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return final_date;

	}

	/**
	 * Holds a row's child views so getView looks them up only when the row is first inflated.
	 */
	public class ViewHolder {
		TextView sampleid, collecteddate, reporteddate, description, labname;
		Button viewreport;
		LinearLayout sample_ll, labname_ll,collecteddate_ll;;
	}
}
