/*
 * Lists a patient's reports from parallel static lists held on ViewReportsInner_Activity: creation
 * dates, sample ids, uploader names, manual flags and report ids. All are indexed by row position,
 * and the adapter stores no data of its own. The row count is arrayCreatedOn's size, so each of
 * the other lists must have at least that many entries. When the network is available, a row's
 * button opens DocViewManually_Activity for manual reports or DocReportGallery_Activity otherwise,
 * passing the report id.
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
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.doctor.DocReportGallery_Activity;
import in.healthapp.doctor.DocViewManually_Activity;
import in.healthapp.doctor.ViewReportsInner_Activity;
import in.healthapp.helper.Utils;

public class ViewReportsInner_Adapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;


    public ViewReportsInner_Adapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(mActivity);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        // Changes to the static lists show up only after notifyDataSetChanged is called on this
        // adapter.
        return ViewReportsInner_Activity.arrayCreatedOn.size();
    }

    @Override
    public Object getItem(int position) {
        return ViewReportsInner_Activity.arrayCreatedOn.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView sample_Tv;
        TextView date_Tv;
        TextView uploaded_Tv;
        Button reports_Bt;
        LinearLayout sampleLl;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The first bind inflates the row and stores its views in a ViewHolder tag. Later binds
        // reuse the tag and overwrite every field.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_reports, null);

            holder.sample_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.date_Tv = (TextView) view.findViewById(R.id.healthapp_tv_id);
            holder.uploaded_Tv = (TextView) view.findViewById(R.id.address_tv_id);
            holder.reports_Bt = (Button) view.findViewById(R.id.reports_bt_id);
            holder.sampleLl = (LinearLayout) view.findViewById(R.id.ll_sample_id);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An empty sample id hides the sample layout. Both branches set visibility because
        // recycled rows carry the last value.
        if (ViewReportsInner_Activity.arraySampleId.get(position).equals("")){
            holder.sampleLl.setVisibility(View.GONE);
        }else {
            holder.sampleLl.setVisibility(View.VISIBLE);
        }

        holder.sample_Tv.setText(ViewReportsInner_Activity.arraySampleId.get(position));
        // Only the first ten characters are kept. For example, a creation string made of a date
        // followed by a time shows just the date part. A string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.date_Tv.setText(ViewReportsInner_Activity.arrayCreatedOn.get(position).substring(0, 10));
        holder.uploaded_Tv.setText(ViewReportsInner_Activity.arrayUploadedBy.get(position));

        holder.sample_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.date_Tv.setTypeface(Font_Regular);
        holder.uploaded_Tv.setTypeface(Font_Regular);
        holder.reports_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        // Replacing the listener on each bind ties the click to this row's position.
        holder.reports_Bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Manually entered reports open in the manual viewer, uploaded ones in the gallery
                if (Utils.isNetworkAvailable(mActivity)) {

                    // A true flag opens the manual report viewer with the row's report id as
                    // "report_id".
                    if (ViewReportsInner_Activity.arrayIsManual.get(position)) {

                        String id = ViewReportsInner_Activity.arrayReportId.get(position);

                        Intent i1 = new Intent(mActivity, DocViewManually_Activity.class);
                        i1.putExtra("report_id", id);
                        mActivity.startActivity(i1);
                        mActivity.overridePendingTransition(0, 0);

                    }else if(!ViewReportsInner_Activity.arrayIsManual.get(position)){

                        String id = ViewReportsInner_Activity.arrayReportId.get(position);

                        Intent i2 = new Intent(mActivity, DocReportGallery_Activity.class);
                        i2.putExtra("report_id", id);
                        mActivity.startActivity(i2);
                        mActivity.overridePendingTransition(0, 0);
                    }

                } else{
                    // When offline, only this toast appears and no screen opens.
                    Toast.makeText(mActivity, "Please check your Internet connection..!",
                                Toast.LENGTH_SHORT).show();

                }
            }
        });

        return view;
    }

}
