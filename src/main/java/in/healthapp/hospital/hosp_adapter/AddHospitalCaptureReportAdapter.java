/*
 * Adapter that lists the reports a user has picked for upload, one row each with the file name, a
 * thumbnail and a delete button. The list passed to the constructor is kept by reference, so the
 * caller and the adapter share it. Pressing delete removes the entry from that list and its path
 * from whichever of three static path collections on HospitalAppointment_Activity holds it. It
 * then refreshes the rows and recomputes the height of that activity's static list view.
 */
package in.healthapp.hospital.hosp_adapter;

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
import in.healthapp.hospital.HospitalAppointment_Activity;
import in.healthapp.hospital.hosp_data.HospitalSelectedReport;

import java.util.ArrayList;

public class AddHospitalCaptureReportAdapter extends BaseAdapter {

    /**
     * Both fonts are loaded once in the constructor from asset paths held in string resources.
     * Rows only use the regular font.
     */
    Typeface Font_Regular, Font_Bold;
    private LayoutInflater inflater;
    private ArrayList<HospitalSelectedReport> userselectedlist;
    private Activity activity;

    /**
     * The given list is stored as is, not copied, so a delete made here also changes the caller's
     * list.
     */
    public AddHospitalCaptureReportAdapter(Activity activity, ArrayList<HospitalSelectedReport> userselectedlist) {
        this.activity = activity;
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
    public Object getItem(int position) {
        return userselectedlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The inflater is fetched on the first getView call and reused for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A row is inflated only when no recycled view is offered. Its child views are cached in a
        // ViewHolder stored as the row's tag, so reused rows skip findViewById.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.hosp_uploads_row, null);

            holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            // This keeps the thumbnail drawable from the layout before any image is set. PDF rows
            // can then get it back after a recycled row has shown lab_image.
            holder.defaultthumbnail = holder.thumbnail.getDrawable();
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);

            // The background is chosen only when a row is first inflated, so a recycled row keeps
            // the colour picked for the position it was created at.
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


        // Removes the report from the list and from the activity's pending upload paths
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The listener uses the position from the getView call that bound it. The report's
                // path is then removed from each static path collection that contains it.
                HospitalSelectedReport m = userselectedlist.get(position);

                String current_path = m.getReportpath();


                if (HospitalAppointment_Activity.TakePaths.contains(current_path)) {
                    HospitalAppointment_Activity.TakePaths.remove(current_path);
                }

                if (HospitalAppointment_Activity.photoPaths.contains(current_path)) {
                    HospitalAppointment_Activity.photoPaths.remove(current_path);
                }

                if (HospitalAppointment_Activity.docPaths.contains(current_path)) {
                    HospitalAppointment_Activity.docPaths.remove(current_path);
                }

                // The list is changed by index before the rows are refreshed. A failure while
                // resizing the list view is only printed, so the delete itself still stands.
                userselectedlist.remove(position);

                notifyDataSetChanged();

                try {
                    HospitalAppointment_Activity.setListViewHeightBasedOnChildren(HospitalAppointment_Activity.list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        HospitalSelectedReport m = userselectedlist.get(position);

        holder.titlename.setText(m.getReport_Name());

        // The extension is whatever follows the last dot. For example "scan.v2.pdf" splits into
        // ["scan", "v2", "pdf"] and gives "pdf", while a name with no dot gives the whole name.
        String[] filenameArray = m.getReport_Name().split("\\.");
        String extension = filenameArray[filenameArray.length - 1];

        // The comparison is case-sensitive, so "a.PDF" yields "PDF" and gets lab_image. Only a
        // lowercase "pdf" gets the layout's default drawable.
        if (!extension.equals("pdf")) {

            holder.thumbnail.setImageResource(R.drawable.lab_image);
        } else {
            holder.thumbnail.setImageDrawable(holder.defaultthumbnail);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView titlename;
        ImageView thumbnail, delete;
        Drawable defaultthumbnail;
    }

    /**
     * This override adds nothing and just passes the call to BaseAdapter.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
