/*
 * Builds report rows from parallel static lists on HospViewReportInner_Activity. arraySampleId
 * sets the row count, and arrayCreatedOn, arrayUploadedBy, arrayIsManual and arrayReportId are
 * read at the same position, so each must be at least as long and kept in the same order. A tap on
 * a row's button, made while the network is available, opens HospViewManually_Activity for a
 * manual report or HospReportGallery_Activity otherwise, passing the report id.
 */
package in.healthapp.hospital.hosp_adapter;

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
import in.healthapp.helper.Utils;
import in.healthapp.hospital.HospReportGallery_Activity;
import in.healthapp.hospital.HospViewManually_Activity;
import in.healthapp.hospital.HospViewReportInner_Activity;

public class HospViewReportsInner_Adapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;

    public HospViewReportsInner_Adapter(Activity activity) {
        this.mActivity = activity;
        inflater = LayoutInflater.from(mActivity);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        // The row count comes only from arraySampleId, so the other lists must be at least this
        // long or getView throws.
        return HospViewReportInner_Activity.arraySampleId.size();
    }

    @Override
    public Object getItem(int i) {
        return HospViewReportInner_Activity.arraySampleId.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        TextView sample_Tv, date_Tv, uploaded_Tv;
        Button reports_Bt;
        LinearLayout sampleLl;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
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

        // An empty sample id hides the sample block. Visibility is set in both branches because
        // recycled rows keep their previous state.
        if(HospViewReportInner_Activity.arraySampleId.get(position).equals("")){
            holder.sampleLl.setVisibility(View.GONE);
        }else {
            holder.sampleLl.setVisibility(View.VISIBLE);
        }
        holder.sample_Tv.setText(HospViewReportInner_Activity.arraySampleId.get(position));
        // Keeps the first ten characters of the created-on string; a string shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        holder.date_Tv.setText(HospViewReportInner_Activity.arrayCreatedOn.get(position).substring(0, 10));
        holder.uploaded_Tv.setText(HospViewReportInner_Activity.arrayUploadedBy.get(position));
        // set custom fonts
        holder.sample_Tv.setTypeface(Font_Regular, Typeface.BOLD);
        holder.date_Tv.setTypeface(Font_Regular);
        holder.uploaded_Tv.setTypeface(Font_Regular);
        holder.reports_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        holder.reports_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time, so no screen opens while offline, only a
                // toast.
                if (Utils.isNetworkAvailable(mActivity)) {

                    // True routes to the manual-report viewer and false to the report gallery;
                    // both receive the same report_id extra.
                    if (HospViewReportInner_Activity.arrayIsManual.get(position) == true) {    // Manually Uploaded

                        String report_id = HospViewReportInner_Activity.arrayReportId.get(position);

                        Intent i = new Intent(mActivity, HospViewManually_Activity.class);
                        i.putExtra("report_id", report_id);
                        mActivity.startActivity(i);
                        mActivity.overridePendingTransition(0, 0);
                    } else if (HospViewReportInner_Activity.arrayIsManual.get(position) == false) {   // Auto Uploaded

                        String report_id = HospViewReportInner_Activity.arrayReportId.get(position);

                        Intent i = new Intent(mActivity, HospReportGallery_Activity.class);
                        i.putExtra("report_id", report_id);
                        mActivity.startActivity(i);
                        mActivity.overridePendingTransition(0, 0);
                    }
                } else {
                    Toast.makeText(mActivity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}
