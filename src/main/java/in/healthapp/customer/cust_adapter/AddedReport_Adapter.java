/*
 * Adapts the list of reports picked in the gallery screen for a ListView, showing each name with a
 * pdf or image thumbnail and a delete button. getView inflates or recycles a row through
 * ViewHolder and binds the report at that position. A delete tap reads the report's path, strips
 * it from whichever of the gallery activity's static TakePaths, photoPaths and docPaths
 * collections hold it, then removes the row by index, refreshes the adapter and resizes
 * PatientReportGallery_Activity.list.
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
import in.healthapp.customer.PatientReportGallery_Activity;
import in.healthapp.customer.cust_data.PatientUserSelectedReport;

import java.util.ArrayList;

public class AddedReport_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<PatientUserSelectedReport> userselectedlist;
    private LayoutInflater inflater;

    Typeface Font_Regular, Font_Bold;

    public AddedReport_Adapter(Activity activity, ArrayList<PatientUserSelectedReport> userselectedlist) {
        this.activity = activity;
        // Kept by reference, so delete taps remove items from the caller's list.
        this.userselectedlist = userselectedlist;
        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.patient_uploads_row, null);

            holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            // Taken straight after inflation, before any setImageResource on this view, so
            // recycled rows can restore the layout's own drawable for pdf names.
            holder.pdfThumbnail = holder.thumbnail.getDrawable();

            if (position % 2 == 1) {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));

            } else {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));

            }
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titlename.setTypeface(Font_Regular);
        PatientUserSelectedReport m = userselectedlist.get(position);
        holder.titlename.setText(m.getReport_Name());
        // Only the last dot-separated part is compared, case-sensitively: lab.result.pdf picks the
        // saved drawable, while x.PDF or scan.png falls back to lab_image.
        String[] filenameArray = m.getReport_Name().split("\\.");
        if (filenameArray[filenameArray.length - 1].equals("pdf")) {
            holder.thumbnail.setImageDrawable(holder.pdfThumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.lab_image);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is re-read at delete time so its path, not an index, drives removal
                // from the gallery's collections; those need not share the adapter's order.
                PatientUserSelectedReport m = userselectedlist.get(position);
                String current_path = m.getReportpath();

                // Each check stands alone, so one occurrence of the path is dropped from every
                // collection that holds it.
                if(PatientReportGallery_Activity.TakePaths.contains(current_path))
                {
                    PatientReportGallery_Activity.TakePaths.remove(current_path);
                }
                if(PatientReportGallery_Activity.photoPaths.contains(current_path))
                {
                    PatientReportGallery_Activity.photoPaths.remove(current_path);
                }
                if(PatientReportGallery_Activity.docPaths.contains(current_path))
                {
                    PatientReportGallery_Activity.docPaths.remove(current_path);
                }

                // The adapter row goes last, after its path was read from it above.
                userselectedlist.remove(position);
                notifyDataSetChanged();
                try {
                    // Resizes the gallery's list view to its new row count; failures are only
                    // logged.
                    PatientReportGallery_Activity.setListViewHeightBasedOnChildren(PatientReportGallery_Activity.list);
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


    public class ViewHolder {

        TextView titlename;
        ImageView thumbnail, delete;
        Drawable pdfThumbnail;

    }

}
