/*
 * Backs a list of report files chosen for upload, held in the list passed to the constructor. Each
 * row shows the file name and a thumbnail picked by file extension. The delete icon removes that
 * entry's path from PatientUploadReportActivity's static TakePaths, photoPaths and docPaths lists.
 * It then removes the entry from the adapter's list, redraws, and calls the activity's height
 * helper on its list.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.PatientUploadReportActivity;
import in.healthapp.customer.cust_data.PatientUserSelectedReport;

import java.util.ArrayList;

public class SelectedReport_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This is the caller's own list object, so removals made by delete are also seen by whoever
	 * passed it in.
	 */
	private ArrayList<PatientUserSelectedReport> userselectedlist;
	private Activity activity;
	Typeface Font_Regular, Font_Bold;

	public SelectedReport_Adapter(Activity pat_profile,
			ArrayList<PatientUserSelectedReport> pat_userselectedlist) {
		this.activity = pat_profile;
		this.userselectedlist = pat_userselectedlist;
		this.Font_Regular = Typeface.createFromAsset(activity.getAssets(),
				activity.getResources().getString(R.string.font_regular));
		this.Font_Bold = Typeface.createFromAsset(activity.getAssets(),
				activity.getResources().getString(R.string.font_bold));
	}

	@Override
	public int getCount() {
		return userselectedlist.size();
	}

	@Override
	public Object getItem(int location) {
		return userselectedlist.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's views and the thumbnail's drawable as first inflated, so a reused row can
	 * restore that image after showing another one.
	 */
	public class ViewHolder {
		TextView titlename;
		ImageView thumbnail, delete;
		Drawable defaultThumbnail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The inflater is fetched lazily on the first getView and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;

		// check for reused view
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patient_uploads_row, null);

			// look up row views
			holder.titlename = (TextView) convertView
					.findViewById(R.id.titlename);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			// The drawable is captured before any setImageResource call, so it is the layout's
			// default image that PDF rows put back.
			holder.defaultThumbnail = holder.thumbnail.getDrawable();

			// The background is only set when a row is inflated, so recycled rows keep the colour
			// they already have.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(activity.getResources()
						.getColor(R.color.list_oddcolor));
			} else {
				convertView.setBackgroundColor(activity.getResources()
						.getColor(R.color.list_oddcolor));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.titlename.setTypeface(Font_Regular);

		PatientUserSelectedReport m = userselectedlist.get(position);
		holder.titlename.setText(m.getReport_Name());

		String filename = m.getReport_Name();
		// The dot is escaped because split takes a regex, and the last piece is the extension.
		// "scan.v2.pdf" gives "pdf". A name with no dot yields itself, so it gets the image icon,
		// as does "PDF", since the check is case-sensitive.
		String[] filenameArray = filename.split("\\.");
		if (!filenameArray[filenameArray.length - 1].equals("pdf")) {
			// image extension
			holder.thumbnail.setImageResource(R.drawable.lab_image);
		} else {
			holder.thumbnail.setImageDrawable(holder.defaultThumbnail);
		}

		// The listener is set on each bind so it captures this call's position.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PatientUserSelectedReport m = userselectedlist.get(position);
				String current_path = m.getReportpath();
				// contains is checked before remove, and remove(Object) drops only the first equal
				// path in each list.
				if (PatientUploadReportActivity.TakePaths
						.contains(current_path)) {
					PatientUploadReportActivity.TakePaths.remove(current_path);
				}
				if (PatientUploadReportActivity.photoPaths
						.contains(current_path)) {
					PatientUploadReportActivity.photoPaths
							.remove(current_path);
				}
				if (PatientUploadReportActivity.docPaths
						.contains(current_path)) {
					PatientUploadReportActivity.docPaths.remove(current_path);
				}
				// Paths are cleared before the entry is removed by index, because the path is read
				// from that entry.
				userselectedlist.remove(position);
				notifyDataSetChanged();
				// Any exception from the activity's static height helper is printed and swallowed,
				// so the deletion stays done even if resizing fails.
				try {
					PatientUploadReportActivity
							.setListViewHeightBasedOnChildren(PatientUploadReportActivity.list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
