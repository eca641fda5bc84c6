/*
 * Binds a list of PatientUpcomingBooking objects to rows that show the consult date, time,
 * location, doctor name and a status label. A row is inflated only when no recycled view is passed
 * in. Because rows are recycled, getView sets every field on every call, including an empty status
 * for unknown codes. Typefaces and the inflater are created once in the constructor and reused for
 * all rows.
 */
package in.healthapp.customer.cust_adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.cust_data.PatientUpcomingBooking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PatientUpcomingBookingAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    Typeface Font_Regular,Font_Bold;

    private ArrayList<PatientUpcomingBooking> upcominglist = null;
    public PatientUpcomingBookingAdapter(Activity mActivity, ArrayList<PatientUpcomingBooking> upcominglist) {

        this.activity = mActivity;
        this.upcominglist = upcominglist;

        // The inflater is fetched once here instead of on every getView call.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        Font_Regular = Typeface.createFromAsset(
                mActivity.getAssets(),
                mActivity.getResources().getString(R.string.font_regular));

        Font_Bold = Typeface.createFromAsset(
                mActivity.getAssets(),
                mActivity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {

        return upcominglist.size();
    }

    @Override
    public Object getItem(int position) {

        return upcominglist.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when the list passes one in. Every text, colour and typeface
        // below must therefore be set unconditionally.
        View vi=convertView;
        if(vi==null)
        {
        vi = inflater.inflate(R.layout.patient_upcoming_booking_row, null);
        }

        // Both branches apply R.color.request_row, so every row gets the same background.
        if (position % 2 == 0) {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        } else {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        }

        TextView consultdate = (TextView) vi.findViewById(R.id.consultdate);
        TextView requesttime = (TextView) vi.findViewById(R.id.requesttime);
        TextView location = (TextView) vi.findViewById(R.id.location);
        TextView doctorname= (TextView) vi.findViewById(R.id.doctorname);
        TextView status= (TextView) vi.findViewById(R.id.status);

        consultdate.setTypeface(Font_Regular);
        requesttime.setTypeface(Font_Regular);
        location.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);
        status.setTypeface(Font_Regular);

        PatientUpcomingBooking m=upcominglist.get(position);
        String collecteddd="";
        // Parsing and re-formatting with the same pattern pads a single-digit day or month to two
        // digits. parse reads only a leading match, so trailing time text is ignored. A value that
        // cannot be parsed leaves collecteddd empty, and the date shows blank.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dt = sdf.parse(m.getConsultDate());
            collecteddd = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        consultdate.setText(collecteddd);

        // Show the time part of the approved time, or of the requested time if not yet approved
        String checktiming=m.getApproveTime();
        if(checktiming!=null)
        {
            // split(" ")[1] keeps the second space-separated token, so a date, a space and
            // "10:30:00" shows "10:30:00". A value with no space throws
            // ArrayIndexOutOfBoundsException.
            requesttime.setText(checktiming.split(" ")[1]);
        }
        else
        {
            String requesttimee=m.getRequestTime();
            requesttime.setText(requesttimee.split(" ")[1]);
        }

        // Location is shown as given, with no formatting.
        location.setText(m.getLocation());
        String docname=m.getFirstName();
        // "Dr" also covers "Dr." and "DR" covers "DR.". Only a leading title word suppresses the
        // added prefix, so "Drishya" or "ANDREW" still get it. The check is case-sensitive, so a
        // lowercase "dr" still gets "Dr. " added.
        if (docname.matches("(Dr|DR)\\b.*")) {
           doctorname.setText(m.getFirstName() + " "+ m.getLastName());
        } else {
            doctorname.setText("Dr. "+ m.getFirstName() + " "+ m.getLastName());
        }

        // Only codes "0" to "3" set a status. Any other value clears the text, so a recycled row
        // does not show the previous row's status.
        if(m.getStatus().equals("0"))
        {
            status.setText("Pending Approval");
        }
       else if(m.getStatus().equals("1"))
        {
            status.setText("Approved");
        }
        else if(m.getStatus().equals("2"))
        {
            status.setText("Declined");
        }
        else if(m.getStatus().equals("3"))
        {
            status.setText("Customer Cancelled");
        }
        else
        {
            status.setText("");
        }

       // The same text colour is applied to all five fields on every bind, so a recycled row never
       // keeps another colour.
       consultdate.setTextColor(vi.getResources().getColor(R.color.color_textblue));
        requesttime.setTextColor(vi.getResources().getColor(R.color.color_textblue));
        location.setTextColor(vi.getResources().getColor(R.color.color_textblue));
        doctorname.setTextColor(vi.getResources().getColor(R.color.color_textblue));
        status.setTextColor(vi.getResources().getColor(R.color.color_textblue));

        return vi;
    }
}
