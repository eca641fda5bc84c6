/*
 * Feeds a ListView of feedback rows from static lists on DocFeedback_Activity. arrayRating sets
 * the row count, and each position reads the same index from arrayTitle, arrayNote, arrayDate and
 * arrayLoc, so those lists must be filled in parallel and be at least as long as arrayRating
 * before the list is drawn. getView inflates or reuses a row, stripes its background by position,
 * hides the title and note blocks when their text is empty, and sets the date, location and star
 * rating.
 */
package in.healthapp.others.other_adapter;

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
import in.healthapp.doctor.DocFeedback_Activity;

public class FeedbackAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;

    //fonts
    Typeface Font_Regular, Font_Bold;

    public FeedbackAdapter(Activity baseActivity) {
        activity = baseActivity;
        // The inflater is fetched once here and reused for every row.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //holders fonts
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

    }

    @Override
    public int getCount() {
        // Only arrayRating sets the count; if another parallel list is shorter, its get(position)
        // in getView throws IndexOutOfBoundsException.
        return DocFeedback_Activity.arrayRating.size();
    }

    @Override
    public Object getItem(int position) {
        return DocFeedback_Activity.arrayRating.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled convertView skips inflation. A new row is inflated with no parent, so the XML
        // root's layout params are not applied by this call.
        if (view == null)
            view = inflater.inflate(R.layout.list_row_feedback, null);

        // Even positions get request_row and odd ones request_row_alternate; for example, position
        // 3 gives 3 % 2 = 1, so alternate. The colour is set on every call because a recycled row
        // may still carry the other stripe.
        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row_alternate));
        }

        TextView txtDate = (TextView) view.findViewById(R.id.txtDate_Service);
        TextView txtLoc = (TextView) view.findViewById(R.id.txtLocation);
        TextView txtNote = (TextView) view.findViewById(R.id.txtNotes);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        LinearLayout titlelinear = (LinearLayout) view.findViewById(R.id.titlelinear);
        LinearLayout notelinear = (LinearLayout) view.findViewById(R.id.notelinear);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        txtDate.setTypeface(Font_Regular);
        txtLoc.setTypeface(Font_Regular);
        txtNote.setTypeface(Font_Regular);
        txtTitle.setTypeface(Font_Regular);


        // Both branches set visibility because a recycled row may have hidden or shown its title
        // for another position; a null or "" title hides the whole titlelinear block.
        if (DocFeedback_Activity.arrayTitle.get(position) != null && !DocFeedback_Activity.arrayTitle.get(position).equals("")) {
            titlelinear.setVisibility(View.VISIBLE);
            txtTitle.setText(DocFeedback_Activity.arrayTitle.get(position));
        } else {
            titlelinear.setVisibility(View.GONE);
        }

        // The note block follows the same rule: a null or "" note hides notelinear, and anything
        // else shows it with the text.
        if (DocFeedback_Activity.arrayNote.get(position) != null && !DocFeedback_Activity.arrayNote.get(position).equals("")) {
            notelinear.setVisibility(View.VISIBLE);
            txtNote.setText(DocFeedback_Activity.arrayNote.get(position));
        } else {
            notelinear.setVisibility(View.GONE);
        }

        txtDate.setText(DocFeedback_Activity.arrayDate.get(position));
        txtLoc.setText(DocFeedback_Activity.arrayLoc.get(position));

        txtDate.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtLoc.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtNote.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtTitle.setTextColor(view.getResources().getColor(R.color.color_textblue));

        // floatValue unboxes the stored number, so a null rating entry throws NullPointerException
        // here.
        ratingBar.setRating(DocFeedback_Activity.arrayRating.get(position).floatValue());

        return view;
    }
}
