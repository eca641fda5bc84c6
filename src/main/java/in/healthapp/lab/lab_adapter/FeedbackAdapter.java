/*
 * Binds a list of lab feedback records to the rows of a ListView, one row per record in list
 * order. The Activity supplies the inflater and the two font assets once, at construction. getView
 * then reuses or inflates a row, tints it by position parity, and fills in the title, visit date,
 * location, note and star rating from the record at that position. An empty title or note hides
 * its whole container. A visit date or rating that cannot be parsed becomes an empty string or
 * zero, so the row is still shown.
 */
package in.healthapp.lab.lab_adapter;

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
import in.healthapp.lab.lab_data.LabFeedBackRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedbackAdapter extends BaseAdapter {


    Activity activity;
    LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;
    /**
     * The caller's list is held by reference, so getCount and getView follow any later changes to
     * it. The caller must call notifyDataSetChanged after modifying it.
     */
    private ArrayList<LabFeedBackRequest> feedbacklist;


    public FeedbackAdapter(Activity mActivity, ArrayList<LabFeedBackRequest> arr) {

        activity = mActivity;
        feedbacklist = arr;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return feedbacklist.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbacklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row keeps the visibility, text and colours of its previous record. That is
        // why the code below sets both states of each setting rather than only one.
        if (view == null)
            view = inflater.inflate(R.layout.lab_row_feedback, null);

        // Even positions (0, 2, ...) get request_row and odd positions get request_row_alternate,
        // which stripes the list.
        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row_alternate));
        }

        TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
        TextView txtDate=(TextView) view.findViewById(R.id.txtDate_Service);
        TextView txtLoc=(TextView) view.findViewById(R.id.txtLocation);
        TextView txtNote=(TextView) view.findViewById(R.id.txtNotes);
        LinearLayout titlelinear=(LinearLayout) view.findViewById(R.id.titlelinear);
        LinearLayout notelinear=(LinearLayout) view.findViewById(R.id.notelinear);
        RatingBar ratingBar=(RatingBar)view.findViewById(R.id.ratingBar);


        txt_title.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular);
        txtLoc.setTypeface(Font_Regular);
        txtNote.setTypeface(Font_Regular);
        LabFeedBackRequest m = feedbacklist.get(position);


        String visiteddd="";
        // Parsing and then formatting with the same pattern normalises the stored text; for
        // example, a day written "5" comes back as "05". A null or unparseable value throws inside
        // the try, so visiteddd stays empty.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dt=sdf.parse(m.getVisitOn());
            visiteddd=sdf.format(dt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null and "" are treated the same. Hiding titlelinear removes the label together with the
        // text, so no empty line is left behind.
        if(m.getTitle()!=null&&!m.getTitle().equals("")){
            titlelinear.setVisibility(View.VISIBLE);
            txt_title.setText(m.getTitle());

        }
        else
        {
            titlelinear.setVisibility(View.GONE);
        }

        if(m.getFeedBack()!=null&&!m.getFeedBack().equals("")){
            notelinear.setVisibility(View.VISIBLE);
            txtNote.setText(m.getFeedBack());

        }
        else
        {
            notelinear.setVisibility(View.GONE);

        }

        txtDate.setText(visiteddd);
        txtLoc.setText(m.getLocation());

        txt_title.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtDate.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtLoc.setTextColor(view.getResources().getColor(R.color.color_textblue));
        txtNote.setTextColor(view.getResources().getColor(R.color.color_textblue));

        String ratingText = m.getRating();
        // Float.parseFloat throws on null or non-numeric text, so a rating that is missing or not
        // a numeric string such as "3.5" is shown as zero.
        float rating = 0f;
        try {
            rating = Float.parseFloat(ratingText);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ratingBar.setRating(rating);




        return view;
    }
}
