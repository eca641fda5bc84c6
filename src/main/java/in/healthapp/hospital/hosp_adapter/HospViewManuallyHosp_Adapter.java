/*
 * Lists lab test rows (name, unit, result, reference) from HospViewManually_Data in a ListView and
 * reuses rows through a view holder kept in each row's tag. Every getView call also writes that
 * item's collected and reported dates, description, id and lab name into static TextViews of
 * HospViewManually_Activity. Those header fields therefore show the values of whichever row was
 * bound last, and the TextViews must be assigned before the list draws.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.hospital.HospViewManually_Activity;
import in.healthapp.hospital.hosp_data.HospViewManually_Data;

import java.util.ArrayList;
import java.util.List;

public class HospViewManuallyHosp_Adapter extends BaseAdapter {

	Activity mActivity;
	LayoutInflater inflater;
	private List<HospViewManually_Data> reportslist = null;
	/**
	 * Copy taken at construction; later changes to reportslist do not reach it.
	 */
	private ArrayList<HospViewManually_Data> arraylist;

	Typeface Font_Regular, Font_Bold;

	public HospViewManuallyHosp_Adapter(Activity activity, List<HospViewManually_Data> reportslist) {
		this.mActivity = activity;
		this.reportslist = reportslist;
		inflater = LayoutInflater.from(mActivity);
		this.arraylist = new ArrayList<HospViewManually_Data>();
		this.arraylist.addAll(reportslist);

		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
	}

	public class ViewHolder {
		TextView name_Tv,unit_Tv,result_Tv,reference_Tv;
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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up the four TextViews only when no reused row is offered; otherwise
		// the holder comes back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_viewmanually, null);
			
			holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
			holder.unit_Tv = (TextView) view.findViewById(R.id.unit_tv_id);
			holder.result_Tv = (TextView) view.findViewById(R.id.result_tv_id);
			holder.reference_Tv = (TextView) view.findViewById(R.id.reference_tv_id);

			// Alternate shading: odd positions get row2_color and even ones row1_color, so
			// position 3 is row2 and position 4 is row1. The colour is applied only when a row is
			// first inflated.
			if(position % 2 ==1){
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

		// Header fields live in the activity, so each bound row overwrites them with its own
		// values.
		HospViewManually_Activity.collected_Tv.setText(reportslist.get(position).getCollected_Date());
		HospViewManually_Activity.reported_Tv.setText(reportslist.get(position).getReported_Date());
		HospViewManually_Activity.desc_Tv.setText(reportslist.get(position).getDescription());
		HospViewManually_Activity.healthappid_Tv.setText(reportslist.get(position).getHealthappId());
		HospViewManually_Activity.labname_Tv.setText(reportslist.get(position).getLabname());

		// Name and result use the regular font in bold style; unit and reference stay plain.
		holder.name_Tv.setTypeface(Font_Regular, Typeface.BOLD);
		holder.result_Tv.setTypeface(Font_Regular, Typeface.BOLD);
		holder.unit_Tv.setTypeface(Font_Regular);
		holder.reference_Tv.setTypeface(Font_Regular);

		return view;
	}

}
