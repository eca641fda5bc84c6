/*
 * Lists test entries from ViewManually_Data, one row each for name, unit, reference and value, and
 * uses a view holder so recycled rows skip the view lookups. Each bind also writes that item's
 * report-level fields (dates, description, id, sample id, lab name) into static text views of
 * PatientViewManually_Activity, so those shared views show whichever row was bound last.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.PatientViewManually_Activity;
import in.healthapp.customer.cust_data.ViewManually_Data;

import java.util.ArrayList;
import java.util.List;

public class ViewManuallyPatient_Adapter extends BaseAdapter {
    Activity mActivity;
    Typeface Font_Regular;
    Typeface Font_Bold;
    LayoutInflater inflater;
    private List<ViewManually_Data> reportslist = null;
    /**
     * Holds a separate copy of the items taken at construction, so later changes to reportslist do
     * not reach it.
     */
    private ArrayList<ViewManually_Data> arraylist;

    /**
     * reportslist is kept by reference, so getCount and getView follow any change the caller makes
     * to that list. Both typefaces are loaded from asset paths stored in string resources.
     */
    public ViewManuallyPatient_Adapter(Activity activity, List<ViewManually_Data> reportslist) {
        this.mActivity = activity;
        this.reportslist = reportslist;
        inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<ViewManually_Data>();
        this.arraylist.addAll(reportslist);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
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
        // The position itself is the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // Inflation and view lookups happen only for a new row, and the holder is stored as the
        // view's tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_viewmanually, null);



            holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.unit_Tv = (TextView) view.findViewById(R.id.unit_tv_id);
            holder.result_Tv = (TextView) view.findViewById(R.id.result_tv_id);
            holder.reference_Tv = (TextView) view.findViewById(R.id.reference_tv_id);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // alternate row colours by position, also for recycled rows
        if ((position % 2) == 1) {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row2_color));
        } else {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row1_color));
        }

        holder.name_Tv.setText(reportslist.get(position).getTest_Name());
        holder.unit_Tv.setText(reportslist.get(position).getUnit());
        holder.reference_Tv.setText(reportslist.get(position).getReference());
        holder.result_Tv.setText(reportslist.get(position).getTest_Values());
        // These header views are shared by all rows, so every bind overwrites them, and the values
        // depend on which row the list bound last.
        PatientViewManually_Activity.collected_Tv.setText(reportslist.get(position).getCollected_Date());
        PatientViewManually_Activity.reported_Tv.setText(reportslist.get(position).getReported_Date());
        PatientViewManually_Activity.desc_Tv.setText(reportslist.get(position).getDescription());
        PatientViewManually_Activity.healthappid_Tv.setText(reportslist.get(position).getHealthappId());
        PatientViewManually_Activity.sample_Id.setText(reportslist.get(position).getTest_Id());
        PatientViewManually_Activity.labname_Tv.setText(reportslist.get(position).getLabname());

        // Name and value use the regular font with bold style applied, while unit and reference
        // stay plain.
        holder.name_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.result_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.unit_Tv.setTypeface(Font_Regular);
        holder.reference_Tv.setTypeface(Font_Regular);
        return view;
    }


    public class ViewHolder {
        TextView name_Tv, unit_Tv, reference_Tv, result_Tv;
    }
}
