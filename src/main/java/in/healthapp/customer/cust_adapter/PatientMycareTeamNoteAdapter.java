/*
 * Shows a care team's notes as list rows with date, time and optional note text, and sends each
 * row's "view notes" button to the note gallery screen. The constructor loads typefaces from
 * assets once. getView applies them, picks the row colour by position parity, and fills the row
 * from the note at that position. The click handler reads the same note again, and the extras it
 * sends depend on whether the note has text, images, or neither. A private helper can show a
 * note's text in a dialog with a read-only lined editor.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.PatientDoctorNoteGallery_Activity;
import in.healthapp.customer.PatientDoctorViewNotesActivity;
import in.healthapp.customer.cust_data.PatientMyCareTeamNotes;
import in.healthapp.helper.LinedEditText;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;

public class PatientMycareTeamNoteAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PatientMyCareTeamNotes> careteamnote;
    private LayoutInflater inflater;
    /**
     * Created once in the constructor so rows do not reload asset fonts; only Font_Regular is
     * applied in the code shown.
     */
    Typeface Font_Regular, Font_Bold;
    private PrefManager_Token prefM_token;

    /**
     * The list is kept by reference, so getCount and getView see any later changes the caller
     * makes to it. Both font asset paths come from string resources and must name files that exist
     * under assets.
     */
    public PatientMycareTeamNoteAdapter(Activity activity,
                                        ArrayList<PatientMyCareTeamNotes> careteamnote) {
        this.activity = activity;
        this.careteamnote = careteamnote;
        prefM_token = new PrefManager_Token(activity);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return careteamnote.size();
    }

    @Override
    public Object getItem(int position) {
        return careteamnote.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a note when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;

        // A new row is inflated on every call and convertView is not reused. Passing parent with
        // false takes layout params from the list without attaching the row twice.
        rowView = inflater.inflate(R.layout.patient_mycare_notes_row, parent, false);
        final TextView date, time, note;
        Button viewnotes;

        date = (TextView) rowView
                .findViewById(R.id.date);
        time = (TextView) rowView
                .findViewById(R.id.time);
        note = (TextView) rowView
                .findViewById(R.id.note);

        RelativeLayout noterelative = (RelativeLayout) rowView
                .findViewById(R.id.noterelative);

        viewnotes = (Button) rowView
                .findViewById(R.id.viewnotes);

        // Odd positions get list_careevencolor and even positions get list_careoddcolor. For
        // example, the first row (position 0) uses list_careoddcolor.
        if (position % 2 == 1)

        {
            rowView.setBackgroundColor(activity.getResources().getColor(
                    R.color.list_careevencolor));
        } else {
            rowView.setBackgroundColor(activity.getResources().getColor(
                    R.color.list_careoddcolor));
        }
        date.setTypeface(Font_Regular);
        time.setTypeface(Font_Regular);
        note.setTypeface(Font_Regular);
        viewnotes.setTypeface(Font_Regular);


        viewnotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The note is looked up at click time through the position captured when the row
                // was bound.
                PatientMyCareTeamNotes m = careteamnote.get(position);
                // Empty means the text is null or "" and the image count string is "0";
                // getImageCount() is compared as a string and must be non-null here.
                if ((m.getNotes() == null || m.getNotes().equals("")) && m.getImageCount().equals("0")) {
                    Toast.makeText(activity, "This Note is Empty!", Toast.LENGTH_SHORT).show();
                } else if (m.getNotes() != null && !m.getNotes().equals("") && m.getImageCount().equals("0")) {
                    Intent intent = new Intent(activity, PatientDoctorNoteGallery_Activity.class);
                    intent.putExtra("checkimage", "withoutimage");
                    intent.putExtra("note_id", m.getNote_ID());

                    intent.putExtra("notes", m.getNotes());

                    intent.putExtra("consultdate", m.getConsultDate());
                    intent.putExtra("appotime", m.getApproveTime());
                    // The patient name comes from a static field on
                    // PatientDoctorViewNotesActivity. health_app_id and family_name are copied
                    // from the intent that started the hosting activity, so they are null if that
                    // intent lacked those extras.
                    intent.putExtra("name", PatientDoctorViewNotesActivity.name);
                    intent.putExtra("health_app_id", activity.getIntent().getStringExtra("health_app_id"));
                    intent.putExtra("family_name", activity.getIntent().getStringExtra("name"));
                    activity.startActivity(intent);
                    // Passing 0 for both animations switches off the screen transition.
                    activity.overridePendingTransition(0, 0);

                } else {
                    // Every remaining case has a non-"0" image count, with or without text, and
                    // opens the gallery in "withimage" mode.
                    Intent intent = new Intent(activity, PatientDoctorNoteGallery_Activity.class);
                    intent.putExtra("checkimage", "withimage");
                    intent.putExtra("note_id", m.getNote_ID());

                    intent.putExtra("notes", m.getNotes());

                    intent.putExtra("consultdate", m.getConsultDate());
                    intent.putExtra("appotime", m.getApproveTime());
                    intent.putExtra("name", PatientDoctorViewNotesActivity.name);
                    intent.putExtra("health_app_id", activity.getIntent().getStringExtra("health_app_id"));
                    intent.putExtra("family_name", activity.getIntent().getStringExtra("name"));

                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        PatientMyCareTeamNotes m = careteamnote.get(position);
        String datee = m.getConsultDate();
        String timee = m.getApproveTime();
        final String notess = m.getNotes();



        // The text block is hidden when the note is null, empty or the literal string "null", so
        // rows without text show only date and time.
        if (m.getNotes() != null && !m.getNotes().equals("") && !m.getNotes().equals("null")) {
            noterelative.setVisibility(View.VISIBLE);
            note.setText(notess);
        } else {
            noterelative.setVisibility(View.GONE);
        }

        date.setText(datee);
        time.setText(timee);

        return rowView;
    }

    /**
     * Builds an untitled dialog with a transparent window background and sized to its content. The
     * child views are looked up only after setContentView, since they live in dialog_viewnotes.
     */
    private void Show_NotesDialog(String note_text) {
        final Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_viewnotes);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
        LinedEditText notes_Et = (LinedEditText) alertDialog.findViewById(R.id.notes_tv_id);
        ImageView close_iv = (ImageView) alertDialog.findViewById(R.id.close_iv_id);

        notes_Et.setTypeface(Font_Regular);
        notes_Et.setText(note_text);

        // read-only view of the note
        notes_Et.setKeyListener(null);
        notes_Et.setKeyListener(null);
        // Disabling the editor also stops focus and touch, so the text can be neither typed over
        // nor selected.
        notes_Et.setEnabled(false);

        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

    }


}
