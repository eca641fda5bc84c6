/*
 * Shows a list of lab records, each row with the patient's full name, health app id, first address
 * line and email, plus an upload button that opens LabUploadReportActivity with that record's id
 * as the "healthappid" extra. The constructor keeps a private copy of every record in arraylist,
 * while lablist is the caller's own list and is what the list view reads. filter empties lablist
 * and refills it from that copy, either fully or with only the records whose id contains the
 * query, then asks the view to redraw.
 */
package in.healthapp.lab.lab_adapter;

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
import in.healthapp.lab.LabUploadReportActivity;
import in.healthapp.lab.lab_data.LabHealthAppList;

import java.util.ArrayList;
import java.util.Locale;

public class ListMySearchHealthAppAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The list passed in, not a copy, so filter changes the caller's list as well; getCount,
     * getItem, getView and the click handler all read it.
     */
    private ArrayList<LabHealthAppList> lablist;
    /**
     * Snapshot taken once in the constructor; filter always rebuilds from it, so records added to
     * the caller's list later are dropped by the next filter call.
     */
    private ArrayList<LabHealthAppList> arraylist;
    private String healthappid;

    Typeface Font_Regular, Font_Bold;

    public ListMySearchHealthAppAdapter(Activity activity,
                                        ArrayList<LabHealthAppList> lablist) {
        this.activity = activity;
        this.lablist = lablist;

        arraylist = new ArrayList<>();
        arraylist.addAll(lablist);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_bold));
    }

    public int getCount() {

        return lablist.size();
    }

    public Object getItem(int position) {

        return lablist.get(position);
    }

    public long getItemId(int position) {

        // The id is the current position, so it changes whenever filter shrinks or rebuilds the
        // list.
        return position;
    }


    public View getView( final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LabHealthAppList item;

        if(inflater == null){
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        // A row is inflated only when none is offered for reuse; its child views are looked up
        // once and kept in the tag, and recycled rows get them back from there.
        if(convertView == null){
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.lab_search_healthapp_row, null);

            holder.patientname = (TextView) convertView.findViewById(R.id.patientname);
            holder.healthappid = (TextView)convertView.findViewById(R.id.healthappid);
            holder.address1 = (TextView) convertView.findViewById(R.id.address1);
            holder.address1hint = (TextView) convertView.findViewById(R.id.address1hint);
            holder.address1linear = (LinearLayout) convertView.findViewById(R.id.address1linear);
            holder.address2 = (TextView) convertView.findViewById(R.id.address2);
            holder.address2hint = (TextView) convertView.findViewById(R.id.address2hint);
            holder.address2linear = (LinearLayout) convertView.findViewById(R.id.address2linear);
            holder.upload = (Button) convertView.findViewById(R.id.upload);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.patientname.setTypeface(Font_Regular);
        holder.healthappid.setTypeface(Font_Regular);
        holder.address1.setTypeface(Font_Regular);
        holder.address2.setTypeface(Font_Regular);
        holder.address1hint.setTypeface(Font_Regular);
        holder.address2hint.setTypeface(Font_Regular);

        // A fresh listener is set on every bind so a recycled row's button acts on the position it
        // now shows.
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record is read when the button is pressed, from whatever lablist holds at
                // that position then.
                LabHealthAppList item = lablist.get(position);
                healthappid = item.getHealth_AppID();

                Intent intent = new Intent(activity, LabUploadReportActivity.class);
                intent.putExtra("healthappid", healthappid);
                activity.startActivity(intent);
                // Zero for both animation resources turns off the transition animation.
                activity.overridePendingTransition(0, 0);
            }
        });

        item = lablist.get(position);

        // patient name
        holder.patientname.setText(item.getPatient_FirstName()+" "+ item.getPatient_LastName());
        holder.healthappid.setText(item.getHealth_AppID());

        // Null and empty text both hide the whole address row; visibility is set in both branches
        // because a recycled row may still carry its previous record's state.
        if ((item.getAddress_Line1() != null) && !(item.getAddress_Line1().equals(""))) {
            holder.address1linear.setVisibility(View.VISIBLE);
            holder.address1.setText(item.getAddress_Line1());
        }

        else{
            holder.address1linear.setVisibility(View.GONE);
        }

        // The email goes into the second address slot and is hidden the same way.
        if ((item.getEmail() != null) && !(item.getEmail().equals(""))) {
            holder.address2linear.setVisibility(View.VISIBLE);
            holder.address2.setText(item.getEmail());
        }
        else{
            holder.address2linear.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {

        TextView patientname,healthappid,address1,address2,address1hint,address2hint;
        Button upload;
        LinearLayout address1linear,address2linear;
    }

    /**
     * A null query throws here. Example: "AB" becomes "ab", so an id "XAB12" is kept and "XA-B" is
     * not; an empty query restores every record from the snapshot.
     */
    public void filter(String charText) {

        charText = charText.toLowerCase(Locale.getDefault());

        lablist.clear();

        if (charText.length() == 0) {

            lablist.addAll(arraylist);

        }
        else {

            for (LabHealthAppList wp : arraylist) {

                // Each record's id must be non-null, or this throws partway through the rebuild.
                if (wp.getHealth_AppID().toLowerCase(Locale.getDefault()).contains(charText)) {
                    lablist.add(wp);
                }
            }
        }
        notifyDataSetChanged();

    }
}
