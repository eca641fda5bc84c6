/*
 * Fills each row of a manually entered lab report list with one test's name, unit, reference range
 * and result. getView also copies report-wide details (dates, description, ids, lab name) from the
 * row being bound into static TextViews on LabViewManually_Activity. Whichever row was bound last
 * therefore sets those shared fields. Rows reuse recycled views through a ViewHolder kept as the
 * view's tag.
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
import in.healthapp.lab.LabViewManually_Activity;

import java.util.ArrayList;
import java.util.List;

public class ViewManuallyLab_Adapter extends BaseAdapter{



    Activity mActivity;
    LayoutInflater inflater;
   /**
    * Backing list that getCount, getItem and getView read. It is held by reference, so changes the
    * caller makes show up after notifyDataSetChanged.
    */
   private List<ViewManually_Data> reportslist = null;
    /**
     * Separate copy of the list taken at construction; later changes to reportslist do not reach
     * it.
     */
    private ArrayList<ViewManually_Data> arraylist;

    Typeface Font_Regular;
   Typeface Font_Bold;

    public ViewManuallyLab_Adapter(Activity mActivity_, List<ViewManually_Data> reportslist)
    {
        mActivity = mActivity_;
        this.reportslist=reportslist;
        inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<ViewManually_Data>();
        this.arraylist.addAll(reportslist);


        // Both typefaces are loaded from asset paths held in string resources, once per adapter
        // rather than once per row.
        Font_Regular = Typeface.createFromAsset(mActivity_.getAssets(), mActivity_.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(mActivity_.getAssets(), mActivity_.getResources().getString(R.string.font_bold));



    }

    @Override
    public int getCount()
    {
        return reportslist.size();
    }

    @Override
    public Object getItem(int i) {
        return reportslist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if(view==null)
        {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_viewmanually,null);;

            holder.name_Tv = (TextView)view.findViewById(R.id.name_tv_id);
            holder.unit_Tv = (TextView)view.findViewById(R.id.unit_tv_id);


            holder.result_Tv = (TextView)view.findViewById(R.id.result_tv_id);

            holder.reference_Tv = (TextView)view.findViewById(R.id.reference_tv_id);


            // Odd positions get row2_color and even ones row1_color, e.g. position 3 gives 3%2==1
            // and row2_color. This runs only when a new row view is inflated.
            if(i%2==1) {
                view.setBackgroundColor(mActivity.getResources().getColor(R.color.row2_color));
            }
            else
            {
                view.setBackgroundColor(mActivity.getResources().getColor(R.color.row1_color));

            }


            view.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)view.getTag();
        }

        holder.name_Tv.setText(reportslist.get(i).getTest_Name());
        holder.unit_Tv.setText(reportslist.get(i).getUnit());
        holder.reference_Tv.setText(reportslist.get(i).getReference());
        holder.result_Tv.setText(reportslist.get(i).getTest_Values());
        // These header views are static fields of the activity, so the activity must have assigned
        // them before the list is shown.
        LabViewManually_Activity.collected_Tv.setText(reportslist.get(i).getCollected_Date());
        LabViewManually_Activity.reported_Tv.setText(reportslist.get(i).getReported_Date());
        LabViewManually_Activity.desc_Tv.setText(reportslist.get(i).getDescription());
        LabViewManually_Activity.healthappid_Tv.setText(reportslist.get(i).getHealthappId());
        LabViewManually_Activity.sampleId_Tv.setText(reportslist.get(i).getTest_Id());
        LabViewManually_Activity.labname_Tv.setText(reportslist.get(i).getLabname());



        // Name and result are drawn bold in the regular typeface, while unit and reference stay
        // plain.
        holder.name_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.result_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.unit_Tv.setTypeface(Font_Regular);
        holder.reference_Tv.setTypeface(Font_Regular);






        return view;
    }

    public class ViewHolder
    {
        TextView name_Tv;
        TextView unit_Tv;
        TextView result_Tv;
        TextView reference_Tv;


    }



}
