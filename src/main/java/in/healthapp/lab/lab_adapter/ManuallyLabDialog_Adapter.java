/*
 * Binds manual lab report rows, each showing a test's name, unit, result and reference range, with
 * alternating row colours. Each bind also copies the bound record's collected and reported dates,
 * description, health app id, test id and lab name into static TextViews of
 * LabManuallyReport_Activity, so those fields show whichever record was bound most recently. Those
 * static views must be assigned before the list first draws, or the first bind throws
 * NullPointerException.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.cust_data.ViewManually_Data;
import in.healthapp.lab.LabManuallyReport_Activity;

import java.util.ArrayList;
import java.util.List;

public class ManuallyLabDialog_Adapter extends BaseAdapter {
    Activity mActivity;
    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so the count and rows follow whatever that list contains.
     */
    private List<ViewManually_Data> reportslist = null;
    private ArrayList<ViewManually_Data> arraylist;

    Typeface Font_Regular, Font_Bold;

    public ManuallyLabDialog_Adapter(Activity theActivity,
                                     List<ViewManually_Data> reportslist) {
        // set Data to adapter
        mActivity = theActivity;
        this.reportslist = reportslist;
        inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<ViewManually_Data>();
        this.arraylist.addAll(reportslist);

        Font_Regular = Typeface.createFromAsset(theActivity.getAssets(),
                theActivity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(theActivity.getAssets(),
                theActivity.getResources().getString(R.string.font_bold));
    }

    public class ViewHolder {
        TextView name_Tv, unit_Tv, result_Tv, reference_Tv;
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

        // Inflate the layout for each list row
        ViewHolder holder;
        // The four TextViews are found once per new row and kept in its tag; recycled rows reuse
        // them.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_viewmanually, null);

            // Locate the TextViews in the row layout
            holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.unit_Tv = (TextView) view.findViewById(R.id.unit_tv_id);
            holder.result_Tv = (TextView) view.findViewById(R.id.result_tv_id);
            holder.reference_Tv = (TextView) view.findViewById(R.id.reference_tv_id);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // alternate row background, also for recycled rows
        if (position % 2 == 1) {
            // Position 0 gets row1_color, 1 gets row2_color, 2 gets row1_color again, and so on.
            view.setBackgroundColor(mActivity.getResources().getColor(
                    R.color.row2_color));
        } else {
            view.setBackgroundColor(mActivity.getResources().getColor(
                    R.color.row1_color));
        }

        // Capture position and set results to the TextViews
        holder.name_Tv.setText(reportslist.get(position).getTest_Name());
        holder.unit_Tv.setText(reportslist.get(position).getUnit());
        holder.reference_Tv.setText(reportslist.get(position).getReference());
        holder.result_Tv.setText(reportslist.get(position).getTest_Values());

        // Written on every bind, including rows rebound while scrolling, so the last row drawn
        // decides what these shared fields show.
        LabManuallyReport_Activity.collected_Tv.setText(reportslist.get(position).getCollected_Date());
        LabManuallyReport_Activity.reported_Tv.setText(reportslist.get(position).getReported_Date());
        LabManuallyReport_Activity.desc_Tv.setText(reportslist.get(position).getDescription());
        LabManuallyReport_Activity.healthappid_Tv.setText(reportslist.get(position).getHealthappId());
        LabManuallyReport_Activity.sampleId_Tv.setText(reportslist.get(position).getTest_Id());
        LabManuallyReport_Activity.labname_Tv.setText(reportslist.get(position).getLabname());

        // set Font Style
        holder.name_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.result_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.unit_Tv.setTypeface(Font_Regular);
        holder.reference_Tv.setTypeface(Font_Regular);


        return view;
    }
}
