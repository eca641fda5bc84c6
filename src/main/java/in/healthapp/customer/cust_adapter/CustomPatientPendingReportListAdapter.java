/*
 * Shows pending lab reports, one row per PatientPendingReport, with the sample id, lab name,
 * collected and reported dates and a description. getView reuses convertView and keeps that row's
 * text views in a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated. Each date string is parsed and rewritten in the dd/MM/yyyy pattern, and rows
 * alternate between two background colours by position.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.cust_data.PatientPendingReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomPatientPendingReportListAdapter extends BaseAdapter {
    private Activity activity;
    private List<PatientPendingReport> pendingreport;
    private LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;

    public CustomPatientPendingReportListAdapter(Activity activity, List<PatientPendingReport> pendingreport){
        this.activity = activity;
        this.pendingreport = pendingreport;
    }

    @Override
    public int getCount() {
        return pendingreport.size();
    }

    @Override
    public Object getItem(int location) {
        return pendingreport.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder {
        TextView sampleid, sampleidhint;
        TextView collecteddate;
        TextView reporteddate;
        TextView labname, labnamehint;
        TextView description;
    }


    public View getView(int position, View convertView, ViewGroup parent) {


        // The inflater is fetched on the first getView call and kept for later rows.
        if (inflater == null){
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);}

        ViewHolder holder;
        // A null convertView means a new row is needed: it is inflated and its views are looked up
        // once. A recycled row brings its holder back through getTag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.patient_pendingreport_row, null);


            holder.sampleid = (TextView) convertView.findViewById(R.id.sampleid);
            holder.sampleidhint = (TextView) convertView.findViewById(R.id.sampleidhint);
            holder.collecteddate = (TextView) convertView.findViewById(R.id.collecteddate);
            holder.reporteddate = (TextView) convertView.findViewById(R.id.reporteddate);
            holder.labname = (TextView) convertView.findViewById(R.id.labname);
            holder.labnamehint = (TextView) convertView.findViewById(R.id.labnamehint);
            holder.description = (TextView) convertView.findViewById(R.id.description);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Odd positions use list_evencolor and even positions use list_oddcolor. The colour is set
        // on every call because a recycled row may carry the other one.
        if ((position % 2) == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
        }
        PatientPendingReport s = pendingreport.get(position);
        // The sample id and its hint are hidden together when the id is null or empty.
        if(s.getSampleID() != null && !s.getSampleID().equals("")) {
            holder.sampleid.setVisibility(View.VISIBLE);
            holder.sampleidhint.setVisibility(View.VISIBLE);
        }
        else {
            holder.sampleid.setVisibility(View.GONE);
            holder.sampleidhint.setVisibility(View.GONE);
        }
        PatientPendingReport ss = pendingreport.get(position);
        String labname = ss.getLabName();
        // The lab name and its hint are hidden only when the name is null; an empty name keeps
        // both visible.
        if(labname != null) {
            holder.labname.setVisibility(View.VISIBLE);
            holder.labnamehint.setVisibility(View.VISIBLE);
        }
        else {
            holder.labname.setVisibility(View.GONE);
            holder.labnamehint.setVisibility(View.GONE);
        }
        // Both typefaces are loaded again from assets on each call. The two hint views are not
        // given a typeface here.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        holder.sampleid.setTypeface(Font_Regular);
        holder.collecteddate.setTypeface(Font_Regular);
        holder.reporteddate.setTypeface(Font_Regular);
        holder.labname.setTypeface(Font_Regular);
        holder.description.setTypeface(Font_Regular);

        // getting PatientPendingReport data for the row
        PatientPendingReport m = pendingreport.get(position);
        String collecteddd = "";
        String reportedddd = "";
        // Parsing and formatting with the same pattern normalises the text. A one-digit day or
        // month gets a leading zero, and text after the date part is dropped, because parse reads
        // only a leading prefix of the string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // If the string is null or does not start with a parsable date, the exception is
            // printed and the field keeps its empty default, so the row shows a blank date.
            Date dt = sdf.parse(m.getCollectedDate());
            collecteddd = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Date dt = sdf.parse(m.getReportedDate());
            reportedddd = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.sampleid.setText(m.getSampleID());
        holder.collecteddate.setText(collecteddd);
        holder.reporteddate.setText(reportedddd);
        holder.labname.setText(m.getLabName());
        holder.description.setText(m.getDescription());
        return convertView;
    }
}
