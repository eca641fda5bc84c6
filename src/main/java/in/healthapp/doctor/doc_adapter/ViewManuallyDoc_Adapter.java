/*
 * Binds ViewManually_Data entries to rows showing a test's name, result, unit and reference range,
 * using a ViewHolder stored in each row's tag to avoid repeated view lookups. The given list is
 * kept for display, and a separate ArrayList copy is also made. Each bind also writes the entry's
 * collected date, reported date, description, id and lab name into static text views on
 * DocViewManually_Activity, so those show the fields of the row bound most recently.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.cust_data.ViewManually_Data;
import in.healthapp.doctor.DocViewManually_Activity;

import java.util.ArrayList;
import java.util.List;

public class ViewManuallyDoc_Adapter extends BaseAdapter {
	Activity mActivity;
	LayoutInflater inflater;
	private List<ViewManually_Data> reportslist = null;
	/**
	 * Filled by addAll in the constructor, which copies the element references; later additions to
	 * or removals from reportslist do not change it.
	 */
	private ArrayList<ViewManually_Data> arraylist;

	Typeface Font_Regular, Font_Bold;
	
	public ViewManuallyDoc_Adapter(Activity context, List<ViewManually_Data> reportslist) {
		mActivity = context;

		this.reportslist = reportslist;
		inflater = LayoutInflater.from(mActivity);
		this.arraylist = new ArrayList<ViewManually_Data>();
		this.arraylist.addAll(reportslist);

		Font_Regular = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_bold));
	}

	public class ViewHolder {
		TextView name_Tv;
		TextView unit_Tv;
		TextView reference_Tv;
		TextView result_Tv;
	}

	@Override
	public int getCount() {
		return reportslist.size();
	}

	@Override
	public Object getItem(int position) {
		return reportslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are 0 to getCount() - 1.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// The lookups and tag are set only when a new view is inflated; a recycled view gets its
		// holder back from the tag instead.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_viewmanually, null);

			holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
			holder.unit_Tv = (TextView) view.findViewById(R.id.unit_tv_id);
			holder.result_Tv = (TextView) view.findViewById(R.id.result_tv_id);
			holder.reference_Tv = (TextView) view.findViewById(R.id.reference_tv_id);

			// The colour comes from the position at which the view was first inflated, e.g.
			// position 3 gives row2_color and position 0 gives row1_color.
			if (position%2==1) {
				view.setBackgroundColor(mActivity.getResources().getColor(R.color.row2_color));
			}else{
				view.setBackgroundColor(mActivity.getResources().getColor(R.color.row1_color));
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name_Tv.setText(reportslist.get(position).getTest_Name());
		holder.unit_Tv.setText(reportslist.get(position).getUnit());
		holder.reference_Tv.setText(reportslist.get(position).getReference());
		holder.result_Tv.setText(reportslist.get(position).getTest_Values());
		
		// Every bind overwrites these screen-level views, so with several rows they show the
		// values of whichever row was bound last.
		DocViewManually_Activity.collected_Tv.setText(reportslist.get(position).getCollected_Date());
		DocViewManually_Activity.reported_Tv.setText(reportslist.get(position).getReported_Date());
		DocViewManually_Activity.desc_Tv.setText(reportslist.get(position).getDescription());
		DocViewManually_Activity.healthappid_Tv.setText(reportslist.get(position).getHealthappId());
		DocViewManually_Activity.labname_Tv.setText(reportslist.get(position).getLabname());

		
		// The test name and result are bold in the regular font, while unit and reference use the
		// plain regular style.
		holder.name_Tv.setTypeface(Font_Regular,Typeface.BOLD);
		holder.result_Tv.setTypeface(Font_Regular,Typeface.BOLD);
		holder.unit_Tv.setTypeface(Font_Regular);
		holder.reference_Tv.setTypeface(Font_Regular);

		return view;
	}
}
