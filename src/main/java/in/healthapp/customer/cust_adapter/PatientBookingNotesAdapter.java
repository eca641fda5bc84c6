/*
 * Binds each note in the given list to a reused row layout, in list order. The constructor keeps
 * the caller's list itself, not a copy, so getCount and getView always read its current contents.
 * The regular font is loaded once per adapter and applied on every bind.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import in.healthapp.R;
import in.healthapp.customer.cust_data.PatientMyBookingNote;

/**
 * Lists the notes of one booking in the notes dialog: one row per note with its text (and its
 * consult date and time when they are known).
 */
public class PatientBookingNotesAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PatientMyBookingNote> notes;
    Typeface Font_Regular;

    public PatientBookingNotesAdapter(Activity activity, ArrayList<PatientMyBookingNote> notes) {
        this.activity = activity;
        this.notes = notes;
        // Loads the font once per adapter rather than once per row. The asset path comes from a
        // string resource.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.patient_mycare_notes_row, parent, false);
        }
        PatientMyBookingNote n = notes.get(position);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView note = (TextView) convertView.findViewById(R.id.note);
        // Hides the layout's viewnotes element on every row, since each note is shown in full in
        // this list.
        convertView.findViewById(R.id.viewnotes).setVisibility(View.GONE);
        // The date uses the regular font in bold; the time and the note use it plain.
        date.setTypeface(Font_Regular, Typeface.BOLD);
        time.setTypeface(Font_Regular);
        note.setTypeface(Font_Regular);
        // A null date or time becomes empty text. Without this, a recycled row would keep the date
        // or time of the note it showed before.
        date.setText(n.getConsultDate() == null ? "" : n.getConsultDate());
        time.setText(n.getAppoTime() == null ? "" : n.getAppoTime());
        note.setText(n.getNote());
        // Removes any line cap the row layout may set, so a long note wraps to as many lines as it
        // needs.
        note.setMaxLines(Integer.MAX_VALUE);
        return convertView;
    }
}
