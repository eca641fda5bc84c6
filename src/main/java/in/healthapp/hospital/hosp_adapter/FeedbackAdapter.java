/*
 * Adapter that renders feedback entries from parallel static lists kept on
 * HospitalFeedback_Activity. The row count comes from arrayRating, and the title, note, doctor
 * name, date and location for a row are read from their lists at the same index. Every list must
 * therefore hold at least as many items as arrayRating. The title, note and doctor sections are
 * hidden when their value is null or empty, and row backgrounds alternate by position.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.hospital.HospitalFeedback_Activity;

public class FeedbackAdapter extends BaseAdapter {
    Activity       activity;
    LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;

    /**
     * The inflater and both fonts are obtained once here and shared by all rows.
     */
    public FeedbackAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {

        // Only arrayRating sets the count. The other lists are indexed with the same position in
        // getView.
        return HospitalFeedback_Activity.arrayRating.size();
    }

    @Override
    public Object getItem(int position) {

        return HospitalFeedback_Activity.arrayRating.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row_view = convertView;

        // A recycled row is reused as is, but its child views are looked up again on every call.
        if (row_view == null) {
            row_view = inflater.inflate(R.layout.hosp_list_feedback_row, null);
        }
        // The background is set on every bind, so a recycled row takes the colour of its new
        // position: even positions use request_row, odd ones use request_row_alternate.
        if (position % 2 == 0) {
            row_view.setBackgroundColor(row_view.getResources().getColor(
                    R.color.request_row));
        } else {
            row_view.setBackgroundColor(row_view.getResources().getColor(
                    R.color.request_row_alternate));
        }

        TextView txtDate = (TextView) row_view.findViewById(R.id.txtDate_Service);
        TextView txtLoc = (TextView) row_view.findViewById(R.id.txtLocation);
        TextView txtNote = (TextView) row_view.findViewById(R.id.txtNotes);
        TextView txtTitle = (TextView) row_view.findViewById(R.id.txtTitle);
        TextView doctorname = (TextView) row_view.findViewById(R.id.doctorname);
        LinearLayout titlelinear = (LinearLayout) row_view.findViewById(R.id.titlelinear);
        LinearLayout notelinear = (LinearLayout) row_view.findViewById(R.id.notelinear);
        LinearLayout docnamelinear = (LinearLayout) row_view.findViewById(R.id.docnamelinear);
        RatingBar ratingBar = (RatingBar) row_view.findViewById(R.id.ratingBar);

        txtDate.setTypeface(Font_Regular);
        txtLoc.setTypeface(Font_Regular);
        txtNote.setTypeface(Font_Regular);
        txtTitle.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);

        // Visibility is set in both branches because a recycled row may still carry the state from
        // its last position. GONE also frees the space the section would take.
        if (HospitalFeedback_Activity.arrayTitle.get(position) != null && !HospitalFeedback_Activity.arrayTitle.get(position).equals("")) {
            titlelinear.setVisibility(View.VISIBLE);
            txtTitle.setText(HospitalFeedback_Activity.arrayTitle.get(position));
        } else {
            titlelinear.setVisibility(View.GONE);
        }


        if (HospitalFeedback_Activity.arrayNote.get(position) != null && !HospitalFeedback_Activity.arrayNote.get(position).equals("")) {
            notelinear.setVisibility(View.VISIBLE);
            txtNote.setText(HospitalFeedback_Activity.arrayNote.get(position));
        } else {
            notelinear.setVisibility(View.GONE);
        }

        if (HospitalFeedback_Activity.arrayDocName.get(position) != null && !HospitalFeedback_Activity.arrayDocName.get(position).equals("")) {
            docnamelinear.setVisibility(View.VISIBLE);
            doctorname.setText(HospitalFeedback_Activity.arrayDocName.get(position));
        } else {
            docnamelinear.setVisibility(View.GONE);
        }


        // Date and location have no empty check, so their rows are always shown.
        txtDate.setText(HospitalFeedback_Activity.arrayDate.get(position));
        txtLoc.setText(HospitalFeedback_Activity.arrayLoc.get(position));
        // The text colours are applied again on every bind, overriding whatever the layout
        // defines.
        txtDate.setTextColor(row_view.getResources().getColor(
                R.color.color_textblue));
        txtLoc.setTextColor(row_view.getResources()
                .getColor(R.color.color_textblue));
        txtNote.setTextColor(row_view.getResources().getColor(
                R.color.color_textblue));
        txtTitle.setTextColor(row_view.getResources().getColor(
                R.color.color_textblue));
        doctorname.setTextColor(row_view.getResources().getColor(
                R.color.color_textblue));

        // The rating value is converted to a float, which is the type RatingBar.setRating takes.
        ratingBar.setRating(HospitalFeedback_Activity.arrayRating.get(position).floatValue());

        return row_view;
    }
}
