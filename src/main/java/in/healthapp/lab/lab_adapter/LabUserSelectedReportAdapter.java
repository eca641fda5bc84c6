/*
 * Lists the reports a user has picked for upload, each row with a name and a delete icon. Deleting
 * removes the report's path from LabUploadReportActivity.docPaths, drops the entry from the same
 * list object the caller passed in, redraws, and asks LabUploadReportActivity to recompute its
 * list's height from the remaining rows.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.lab.LabUploadReportActivity;
import in.healthapp.lab.lab_data.LabUserSelectedReport;

import java.util.ArrayList;

public class LabUserSelectedReportAdapter extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<LabUserSelectedReport> userselectedlist;
	Typeface Font_Regular,Font_Bold;

	public LabUserSelectedReportAdapter(Activity activity, ArrayList<LabUserSelectedReport> userselectedlist)
	{
		this.activity = activity;
		this.userselectedlist = userselectedlist;

		Font_Regular = Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_bold));

	}

	@Override
	public int getCount()
	{
		return userselectedlist.size();
	}

	@Override
	public Object getItem(int location)
	{
		return userselectedlist.get(location);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (inflater == null)
		{
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		 ViewHolder holder ;
		 // Views are looked up only when a row is first inflated and cached in a ViewHolder on its
		 // tag; recycled rows reuse that holder.
		 if (convertView == null) {
		 holder = new ViewHolder();
		 convertView = inflater.inflate(R.layout.lab_pdfupload_row, null);
		 
		 holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
		 holder.delete = (ImageView) convertView.findViewById(R.id.delete);

		 // Both branches apply list_oddcolor, and only on first inflation, so every row gets the
		 // same colour.
		 if (position % 2 == 1) {
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
			} else {
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
			}
		 convertView.setTag(holder);
		 } else {
		 holder = (ViewHolder) convertView.getTag();
		 }
		 holder.titlename.setTypeface(Font_Regular);
		
		 
		 holder.delete.setOnClickListener(new OnClickListener() {

		 @Override
		 public void onClick(View v) {

		 // position is the one captured at bind time; removing it and calling notifyDataSetChanged
		 // rebinds the remaining rows, so their listeners pick up their shifted positions.
		 LabUserSelectedReport m = userselectedlist.get(position);
		 String current_path = m.getReportpath();

		 // Keeps the shared path list in step with the rows shown.
		 if(LabUploadReportActivity.docPaths.contains(current_path))
		 {
			 LabUploadReportActivity.docPaths.remove(current_path);
		 }

		 userselectedlist.remove(position);
		 LabUserSelectedReportAdapter.this.notifyDataSetChanged();

		 // A failure while resizing is printed and ignored, so the deletion itself still stands.
		 try {
			 LabUploadReportActivity.setListViewHeightBasedOnChildren(LabUploadReportActivity.list);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 }
		 });
		 
		 LabUserSelectedReport m = userselectedlist.get(position);
		 holder.titlename.setText(m.getReport_Name());


		return convertView;
	}

	public class ViewHolder {
		TextView titlename;
		ImageView delete;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}


}
