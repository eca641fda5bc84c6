/*
 * Binds a list of HospitalRegisterImage entries to rows of the hospital_uploads_row layout. Each
 * row shows the report name, a thumbnail chosen by file extension and a delete button. The adapter
 * works on the caller's list itself, so a delete removes the entry from that list and drops its
 * report path from HealthCareRegister_Activity.photoPaths. It then asks that activity to resize
 * its list view to fit the remaining rows.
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
import in.healthapp.hospital.HealthCareRegister_Activity;
import in.healthapp.hospital.hosp_data.HospitalRegisterImage;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class HospitalRegisterImage_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HospitalRegisterImage> userselectedlist;
    private LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;

    public HospitalRegisterImage_Adapter(Activity activity, ArrayList<HospitalRegisterImage> userselectedlist) {
        this.activity = activity;
        this.userselectedlist = userselectedlist;
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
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
        ViewHolder holder;
        // The inflater is fetched on the first getView call and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.hospital_uploads_row, null);
            holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            // The drawable set in the layout is saved before any binding, so a recycled row that
            // last showed lab_image can be switched back to it for a pdf.
            holder.defaultThumb = holder.thumbnail.getDrawable();
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);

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
        HospitalRegisterImage m = userselectedlist.get(position);
        holder.titlename.setText(m.getReport_Name());
        String filename = m.getReport_Name();
        // The extension is the text after the last dot and is compared case-sensitively:
        // "scan.pdf" keeps the saved default thumbnail, while "scan.PDF" gets lab_image. A name
        // with no dot is compared as a whole.
        String[] filenameArray = filename.split("\\.");
        if (!filenameArray[filenameArray.length-1].equals("pdf")) {
            holder.thumbnail.setImageResource(R.drawable.lab_image);
        } else {
            holder.thumbnail.setImageDrawable(holder.defaultThumb);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was last bound.
                // notifyDataSetChanged re-binds the visible rows after the removal, so rows below
                // get new positions and new listeners.
                HospitalRegisterImage m = userselectedlist.get(position);
                String current_path = m.getReportpath();
                // The report path is dropped from the activity's photoPaths as well, so the path
                // set stays in step with the rows shown.
                if (HealthCareRegister_Activity.photoPaths.contains(current_path)){
                    HealthCareRegister_Activity.photoPaths.remove(current_path);
                }
                userselectedlist.remove(position);
                notifyDataSetChanged();
                try {
                    // The list height is recomputed for the smaller row count; any exception is
                    // printed and the delete still stands.
                    HealthCareRegister_Activity.setListViewHeightBasedOnChildren(HealthCareRegister_Activity.list);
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

    /**
     * Holds the views looked up once per inflated row; it is kept as the row's tag and read back
     * when the row is recycled.
     */
    public class ViewHolder {
        TextView titlename;
        ImageView thumbnail, delete;
        Drawable defaultThumb;
    }
}
