/*
 * Shows a list of pending doctor requests, one row per HospitalPendingRequest, with name,
 * qualification, department, practice and an optional experience line. The fonts are loaded once
 * in the constructor and reused by every row and every dialog. Each row's button opens a dialog
 * with the full details of the request at that position, read from the same list. Optional fields
 * are hidden, not left blank, when they have no value.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.hospital.hosp_data.HospitalPendingRequest;

import java.util.ArrayList;

/**
 * Backs a ListView with the caller's list of pending requests; rows and the detail dialog both
 * read items by position.
 */
public class ListMyPendingRequestAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The caller's list object is stored as is, so changes made to it by the caller are what
     * getCount and getView see on the next refresh.
     */
    private ArrayList<HospitalPendingRequest> pendinglist;
    LayoutInflater inflater;
    Typeface Font_Regular;
    Typeface Font_Bold;

    public ListMyPendingRequestAdapter(Activity activity, ArrayList<HospitalPendingRequest> requestlist) {
        this.activity = activity;
        this.pendinglist = requestlist;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Font file names come from string resources; both typefaces are created here once, not on
        // every getView call.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return pendinglist.size();
    }

    @Override
    public Object getItem(int position) {
        return pendinglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed before
        // this one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still holds the previous item's texts and visibility, so every field
        // below is set again on each call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.hosp_doc_pending_row, null);
        }

        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row));
        }


        // Views are looked up on every bind because no holder object is kept on the row.
        TextView qualification = (TextView) view.findViewById(R.id.qualification);
        TextView department = (TextView) view.findViewById(R.id.department);
        TextView practice = (TextView) view.findViewById(R.id.practice);
        TextView doctorname = (TextView) view.findViewById(R.id.doctorname);
        TextView experience = (TextView) view.findViewById(R.id.experience);
        Button btnview = (Button) view.findViewById(R.id.btnview);
        LinearLayout explayout = (LinearLayout) view.findViewById(R.id.explayout);


        qualification.setTypeface(Font_Regular);
        department.setTypeface(Font_Regular);
        practice.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);
        experience.setTypeface(Font_Regular);
        btnview.setTypeface(Font_Regular);

        HospitalPendingRequest m = pendinglist.get(position);


        // String concatenation turns a null first or last name into the text "null" rather than
        // failing.
        doctorname.setText(m.getFirst_Name() + " " + m.getLast_Name());
        qualification.setText(m.getQualification());
        department.setText(m.getMedical_Dept());
        practice.setText(m.getPractice());

        // Experience is shown only when it is non-null and non-empty; for example "5" becomes "5
        // Year". Both branches set the visibility so a recycled row never keeps the previous
        // item's experience line.
        if (m.getExperience() != null && !m.getExperience().equals("") && !m.getExperience().isEmpty()) {
            explayout.setVisibility(View.VISIBLE);
            experience.setText(m.getExperience() + " Year");
        } else
            explayout.setVisibility(View.GONE);

        qualification.setTextColor(view.getResources().getColor(R.color.color_textblue));
        department.setTextColor(view.getResources().getColor(R.color.color_textblue));
        practice.setTextColor(view.getResources().getColor(R.color.color_textblue));
        doctorname.setTextColor(view.getResources().getColor(R.color.color_textblue));
        experience.setTextColor(view.getResources().getColor(R.color.color_textblue));






        // A new listener is set on each bind and replaces the old one, so a recycled button always
        // refers to its current position.
        btnview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The item is read again at click time, so the dialog shows whatever is at this
                // index in the list now.
                HospitalPendingRequest m = pendinglist.get(position);

                // A new dialog is built on each click; nothing is kept between clicks.
                final Dialog alertDialog = new Dialog(activity);
                // Hide the Title Bar
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Inflate the Layout View
                alertDialog.setContentView(R.layout.hosp_doc_searchview_dialog);
                // Allow the dialog to be cancelled
                alertDialog.setCancelable(true);


                // These are the dialog's own views, which share names with the row's views above
                // but are separate objects.
                TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
                TextView doctorname = (TextView) alertDialog.findViewById(R.id.doctorname);
                TextView workphone = (TextView) alertDialog.findViewById(R.id.workphone);
                TextView email = (TextView) alertDialog.findViewById(R.id.email);
                TextView qualification = (TextView) alertDialog.findViewById(R.id.qualification);
                TextView experience = (TextView) alertDialog.findViewById(R.id.experience);
                TextView practice = (TextView) alertDialog.findViewById(R.id.practice);
                TextView department = (TextView) alertDialog.findViewById(R.id.department);
                TextView description = (TextView) alertDialog.findViewById(R.id.description);
                LinearLayout descriptionlayout = (LinearLayout) alertDialog.findViewById(R.id.descriptionlayout);
                TextView address = (TextView) alertDialog.findViewById(R.id.address);
                LinearLayout addresslayout = (LinearLayout) alertDialog.findViewById(R.id.addresslayout);
                TextView country = (TextView) alertDialog.findViewById(R.id.country);
                TextView state = (TextView) alertDialog.findViewById(R.id.state);
                TextView district = (TextView) alertDialog.findViewById(R.id.district);
                TextView city = (TextView) alertDialog.findViewById(R.id.city);
                LinearLayout pincodelayout = (LinearLayout) alertDialog.findViewById(R.id.pincodelayout);
                LinearLayout districtlayout = (LinearLayout) alertDialog.findViewById(R.id.districtlayout);
                LinearLayout experiencelayout = (LinearLayout) alertDialog.findViewById(R.id.experiencelayout);
                LinearLayout workphonelayout = (LinearLayout) alertDialog.findViewById(R.id.workphonelayout);
                TextView pincode = (TextView) alertDialog.findViewById(R.id.pincode);


                heading.setTypeface(Font_Bold);
                doctorname.setTypeface(Font_Regular);
                workphone.setTypeface(Font_Regular);
                qualification.setTypeface(Font_Regular);
                description.setTypeface(Font_Regular);
                address.setTypeface(Font_Regular);
                country.setTypeface(Font_Regular);
                state.setTypeface(Font_Regular);
                district.setTypeface(Font_Regular);
                city.setTypeface(Font_Regular);
                email.setTypeface(Font_Regular);
                pincode.setTypeface(Font_Regular);
                experience.setTypeface(Font_Regular);
                practice.setTypeface(Font_Regular);
                department.setTypeface(Font_Regular);

                // Every dialog value gets a ": " prefix so it reads after the label in the dialog
                // layout.
                doctorname.setText(": " + m.getFirst_Name() + " " + m.getLast_Name());
                qualification.setText(": " + m.getQualification());


                // Description, address, pincode, district and experience are each shown only when
                // non-null and non-empty, and their whole line is hidden otherwise.
                if (m.getDescription() != null && !m.getDescription().equals("")) {
                    descriptionlayout.setVisibility(View.VISIBLE);
                    description.setText(": " + m.getDescription());
                } else {
                    descriptionlayout.setVisibility(View.GONE);
                }

                if (m.getAddress() != null && !m.getAddress().equals("")) {
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": " + m.getAddress());
                } else {
                    addresslayout.setVisibility(View.GONE);
                }

                if (m.getPincode() != null && !m.getPincode().equals("")) {
                    pincodelayout.setVisibility(View.VISIBLE);
                    pincode.setText(": " + m.getPincode());
                } else {
                    pincodelayout.setVisibility(View.GONE);
                }

                if (m.getDistrict() != null && !m.getDistrict().equals("")) {
                    districtlayout.setVisibility(View.VISIBLE);
                    district.setText(": " + m.getDistrict());
                } else {
                    districtlayout.setVisibility(View.GONE);
                }

                if (m.getExperience() != null && !m.getExperience().equals("")) {
                    experiencelayout.setVisibility(View.VISIBLE);
                    experience.setText(": " + m.getExperience() + " Year");
                } else {
                    experiencelayout.setVisibility(View.GONE);
                }

                Log.e("eeeee", "eeeee" + m.getWorkphone());

                // The work phone is also hidden when it holds the literal text "null", as well as
                // when it is null or empty.
                if (m.getWorkphone() != null && !m.getWorkphone().equals("") && !m.getWorkphone().equals("null")) {
                    workphonelayout.setVisibility(View.VISIBLE);
                    workphone.setText(": " + m.getWorkphone());
                } else {
                    workphonelayout.setVisibility(View.GONE);
                }

                // These fields are always shown; a null value appears as ": null".
                country.setText(": " + m.getCountry());
                state.setText(": " + m.getState());
                city.setText(": " + m.getCity());
                email.setText(": " + m.getEmail());
                practice.setText(": " + m.getPractice());
                department.setText(": " + m.getMedical_Dept());


                alertDialog.show();

            }
        });
        return view;
    }


}
