/*
 * Binds a list of patient records to list rows, one row per ViewReports_Data, and opens
 * ViewReportsInner_Activity for the patient whose button is tapped. The constructor keeps the
 * caller's list and loads two typefaces from assets once. getCount, getItem and getView all read
 * that same list, so changes to it show after the list view refreshes. getView reuses recycled
 * rows through a ViewHolder stored as the view's tag. It then sets every field, visibility and
 * button listener on each call, so a recycled row never keeps data from an earlier position.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.doctor.ViewReportsInner_Activity;
import in.healthapp.doctor.doc_data.ViewReports_Data;

import java.util.ArrayList;
import java.util.List;

public class ViewReports_Adapter  extends BaseAdapter {

    /**
     * Shared with the caller rather than copied; the adapter's count and row contents come from
     * it.
     */
    private List<ViewReports_Data> reportslist = null;
    Activity mActivity;
    LayoutInflater inflater;
    private ArrayList<ViewReports_Data> arraylist;
    Typeface Font_Regular, Font_Bold;

    public ViewReports_Adapter(Activity activity, List<ViewReports_Data> reportslist) {
        this.mActivity = activity;
        this.reportslist = reportslist;
        inflater = LayoutInflater.from(this.mActivity);
        // A separate snapshot taken at construction; later changes to reportslist do not reach it.
        this.arraylist = new ArrayList<ViewReports_Data>();
        this.arraylist.addAll(reportslist);

        // Font asset paths come from string resources, and loading them here rather than in
        // getView avoids reading the asset once per row.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    public class ViewHolder {
        TextView name_Tv, healthid_Tv, address_Tv;
        Button reports_Bt, notes_Bt;
        LinearLayout addresslayout;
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
        final ViewHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // attached as the tag; otherwise the holder from that earlier inflation is read back.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_viewreports, null);

            holder.name_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.healthid_Tv = (TextView) view.findViewById(R.id.healthapp_tv_id);
            holder.address_Tv = (TextView) view.findViewById(R.id.address_tv_id);
            holder.addresslayout = (LinearLayout) view.findViewById(R.id.addresslayout);
            holder.notes_Bt = (Button) view.findViewById(R.id.notes_bt_id);
            holder.reports_Bt = (Button) view.findViewById(R.id.reports_bt_id);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rows alternate colour by position: 0, 2 and 4 get row1_color, while 1, 3 and 5 get
        // row2_color. Both branches set a colour because a recycled row still carries its previous
        // one.
        if (position % 2 == 1) {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row2_color));
        } else {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.row1_color));
        }

        holder.name_Tv.setText(reportslist.get(position).getFirstName() + " " + reportslist.get(position).getLastName());
        holder.healthid_Tv.setText(reportslist.get(position).getHealthappId());
        if (reportslist.get(position).getAddressLine1().equals("") && reportslist.get(position).getAddressLine2().equals("")) {
            holder.addresslayout.setVisibility(View.GONE);
        } else {
            holder.addresslayout.setVisibility(View.VISIBLE);
            holder.address_Tv.setText(reportslist.get(position).getAddressLine1() + " , " + reportslist.get(position).getAddressLine2());
        }

        holder.name_Tv.setTypeface(Font_Regular);
        holder.healthid_Tv.setTypeface(Font_Regular);
        holder.address_Tv.setTypeface(Font_Regular);
        holder.reports_Bt.setTypeface(Font_Regular, Typeface.BOLD);
        holder.notes_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        // Counts are compared as strings, so only the exact text "0" hides the button; any other
        // value, including an empty string, shows it.
        if (!reportslist.get(position).getReportCount().equals("0")) {
            holder.reports_Bt.setVisibility(View.VISIBLE);
        } else {
            holder.reports_Bt.setVisibility(View.GONE);
        }
        if (!reportslist.get(position).getNoteCount().equals("0")) {
            holder.notes_Bt.setVisibility(View.VISIBLE);
        } else {
            holder.notes_Bt.setVisibility(View.GONE);
        }

        // The position is captured at bind time, and a new listener replaces the old one on every
        // bind, so a recycled row opens the patient it currently shows.
        holder.reports_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in1 = new Intent(mActivity, ViewReportsInner_Activity.class);
                in1.putExtra("patient_id", reportslist.get(position).getPatientId());
                // is_note is the only extra that differs between the two buttons: false here opens
                // reports, and true in the notes handler opens notes.
                in1.putExtra("is_note", false);
                in1.putExtra("patient_name", reportslist.get(position).getFirstName() + " " + reportslist.get(position).getLastName());
                in1.putExtra("healthapp_id", reportslist.get(position).getHealthappId());
                in1.putExtra("I_CAME_FROM", "doc_viewReport");
                mActivity.startActivity(in1);
                // Passing 0 for both animations switches off the activity transition.
                mActivity.overridePendingTransition(0, 0);
            }
        });

        holder.notes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in1 = new Intent(mActivity, ViewReportsInner_Activity.class);
                in1.putExtra("patient_id", reportslist.get(position).getPatientId());
                in1.putExtra("is_note", true);
                in1.putExtra("patient_name", reportslist.get(position).getFirstName() + " " + reportslist.get(position).getLastName());
                in1.putExtra("healthapp_id", reportslist.get(position).getHealthappId());
                in1.putExtra("I_CAME_FROM", "doc_viewReport");
                mActivity.startActivity(in1);
                mActivity.overridePendingTransition(0, 0);
            }
        });

        return view;
    }

}
