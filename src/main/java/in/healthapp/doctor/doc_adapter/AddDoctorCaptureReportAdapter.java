/*
 * Lists the reports a doctor has picked for an appointment, one row each, showing the file name, a
 * thumbnail chosen by the file extension, and a delete button. The adapter holds the caller's list
 * object directly, so row removals also change that list. Deleting a row removes its path from the
 * three static path lists on DocAppointment_Activity_New and drops the entry from the list. It
 * then refreshes the rows and asks the same activity to resize its static list view to fit.
 */
package in.healthapp.doctor.doc_adapter;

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
import in.healthapp.doctor.DocAppointment_Activity_New;
import in.healthapp.doctor.doc_data.DoctorSelectedReport;

import java.util.ArrayList;

public class AddDoctorCaptureReportAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<DoctorSelectedReport> userselectedlist;
	private LayoutInflater inflater;
	/**
	 * Both typefaces are built once per adapter from asset names stored in string resources. Only
	 * the regular one is applied to rows.
	 */
	Typeface Font_Regular, Font_Bold;

	public AddDoctorCaptureReportAdapter(Activity activity,
			ArrayList<DoctorSelectedReport> userselectedlist) {
		this.activity = activity;
		this.userselectedlist = userselectedlist;
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_bold));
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched the first time a row is bound and is then reused for every later
		// row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        ViewHolder holder;
		if (convertView == null) {


            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.patient_uploads_row, null);

            holder.titlename = (TextView) convertView
                    .findViewById(R.id.titlename);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnail);
            // This captures the image the layout itself gives the thumbnail, before any row
            // changes it. A recycled row can then restore that image for a PDF after having shown
            // lab_image.
            holder.defaultThumbnail = holder.thumbnail.getDrawable();

            holder.delete = (ImageView) convertView.findViewById(R.id.delete);


            if (position % 2 == 1)
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
			else
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));

            convertView.setTag(holder);


        }    else{
            holder = (ViewHolder) convertView.getTag();
        }


        holder.titlename.setTypeface(Font_Regular);
        // The listener is replaced on every bind, so a recycled row's delete button acts on the
        // position it is currently showing.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                DoctorSelectedReport m = userselectedlist.get(position);

                String current_path = m.getReportpath();

                // Drop the report's path from every pending upload list
                if (DocAppointment_Activity_New.TakePaths.contains(current_path)) {

                    DocAppointment_Activity_New.TakePaths
                            .remove(current_path);
                }

                if (DocAppointment_Activity_New.photoPaths
                        .contains(current_path)) {

                    DocAppointment_Activity_New.photoPaths
                            .remove(current_path);

                }
                if (DocAppointment_Activity_New.docPaths
                        .contains(current_path)) {

                    DocAppointment_Activity_New.docPaths
                            .remove(current_path);

                }
                // Removing by index shifts every later entry down by one. notifyDataSetChanged
                // rebinds the visible rows, so their listeners capture the new positions.
                userselectedlist.remove(position);
                notifyDataSetChanged();
                try{
                    // Any exception from the resize is printed and ignored, so the removal above
                    // stays in effect.
                    DocAppointment_Activity_New.setListViewHeightBasedOnChildren(DocAppointment_Activity_New.list);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
            }
        });


		DoctorSelectedReport m = userselectedlist.get(position);

		holder.titlename.setText(m.getReport_Name());
		// The name is split on literal dots and the last piece is compared to "pdf",
		// case-sensitive. "scan.v2.pdf" gives "pdf" and keeps the default image. "xray.jpg" and
		// "REPORT.PDF" both get lab_image.
		String[] filenameArray = m.getReport_Name().split("\\.");

		if (!filenameArray[(filenameArray.length) - 1].equals("pdf")) {
			holder.thumbnail.setImageResource(R.drawable.lab_image);
		} else {
			holder.thumbnail.setImageDrawable(holder.defaultThumbnail);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

    /**
     * One holder is stored in each inflated row through setTag, so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView titlename;
        ImageView thumbnail,delete;
        Drawable defaultThumbnail;

    }
}
