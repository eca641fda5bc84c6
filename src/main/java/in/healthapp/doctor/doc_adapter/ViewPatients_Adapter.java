/*
 * Shows patients in rows, each with full name, patient id and mobile number. Row backgrounds
 * alternate by position, and the mobile section is hidden when the number is null or empty. The
 * adapter reads the caller's list directly by position, so changes to that list appear after
 * notifyDataSetChanged.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.doctor.doc_data.ViewPatients_Data;

import java.util.ArrayList;
import java.util.List;

public class ViewPatients_Adapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater inflater;
    /**
     * This is the list passed in, not a copy. Count, items and rows all come from it.
     */
    private List<ViewPatients_Data> reportslist = null;
    private ArrayList<ViewPatients_Data> arraylist;
    Typeface Font_Regular, Font_Bold;


    public ViewPatients_Adapter(Activity activity, List<ViewPatients_Data> reportslist) {
        mActivity = activity;
        this.reportslist = reportslist;
        this.inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<ViewPatients_Data>();
        this.arraylist.addAll(reportslist);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return this.reportslist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.reportslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView name_Tv;
        TextView healthid_Tv;
        TextView mobile_Tv;
        LinearLayout mobilelayout;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row inflates the layout and stores its views in a ViewHolder tag. A recycled row
        // reuses them, so every value below is rewritten on each bind.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_viewpatients, null);

            holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.healthid_Tv = (TextView) view.findViewById(R.id.healthapp_tv_id);
            holder.mobile_Tv = (TextView) view.findViewById(R.id.mobile_tv_id);
            holder.mobilelayout = (LinearLayout) view.findViewById(R.id.mobilelayout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Alternate row colours; set on every bind since rows are recycled
        if (position % 2 == 1) {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row2_color));
        } else {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row1_color));
        }

        // First and last name are joined with a single space. A null part shows as the text
        // "null", because that is how string concatenation renders null.
        holder.name_Tv.setText(reportslist.get(position).getFirstName()+" "+reportslist.get(position).getLastName());
        holder.healthid_Tv.setText(reportslist.get(position).getPatientId());

        // Null is tested first so that equals and isEmpty are never called on null. Visibility is
        // set in both branches because a recycled row may have hidden or shown it before.
        if (reportslist.get(position).getMobile() == null || reportslist.get(position).getMobile().equals("") || reportslist.get(position).getMobile().isEmpty()) {
            holder.mobilelayout.setVisibility(View.GONE);
        } else {
            holder.mobilelayout.setVisibility(View.VISIBLE);
            // The number is written only when the section is visible. A hidden row may keep old
            // text, but it is not shown.
            holder.mobile_Tv.setText(reportslist.get(position).getMobile());
        }

        holder.name_Tv.setTypeface(Font_Regular);
        holder.healthid_Tv.setTypeface(Font_Regular);
        holder.mobile_Tv.setTypeface(Font_Regular);

        return view;
    }

}
