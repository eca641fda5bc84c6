/*
 * Lists healthcare providers from six parallel lists indexed by row position: name, address,
 * email, mobile, district and id. The names list also backs the ArrayAdapter and so sets the row
 * count. Each getView call inflates a fresh row, fills it and wires three actions. Tapping the
 * mobile number opens the dialer, View shows the same fields in a dialog through viewDialogData,
 * and the doctor-list button opens PatientDoctorSearchProvider with the provider's id and name.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.PatientDoctorSearchProvider;

import java.util.ArrayList;

public class PatientHomeProviderAdapter extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Untyped lists of strings. Values are cast to CharSequence for display and turned into
     * strings with String.valueOf for intent extras.
     */
    private final ArrayList name;
    private final ArrayList address;
    private final ArrayList email;
    private final ArrayList mobile;
    private final ArrayList district;
    private final ArrayList id;
    Button delete;

    public PatientHomeProviderAdapter(Activity context, ArrayList<String> arrayName, ArrayList<String> arrayaddress, ArrayList<String> arrayemail, ArrayList<String> arraymobile, ArrayList<String> arraydistrict, ArrayList<String> arrayid) {

        // Passing arrayName makes the adapter's count its size, so each other list needs at least
        // as many entries as there are names.
        super(context, R.layout.homeprovideradapter, arrayName);
        this.context = context;
        this.name = arrayName;
        this.address = arrayaddress;
        this.email = arrayemail;
        this.mobile = arraymobile;
        this.district = arraydistrict;
        this.id = arrayid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The recycled view argument is not used, so a new row is inflated on every call.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.homeprovideradapter, null, true);
        TextView txtTitle_Name = (TextView) rowView.findViewById(R.id.name_id);
        TextView txtTitle_Address = (TextView) rowView.findViewById(R.id.address_id);
        TextView txtTitle_Email = (TextView) rowView.findViewById(R.id.email_id);
        TextView txtTitle_Email_Hint = (TextView) rowView.findViewById(R.id.emailhint);
        TextView txtTitle_Moblie = (TextView) rowView.findViewById(R.id.mobile_id);
        TextView txtTitle_district = (TextView) rowView.findViewById(R.id.district_id);
        Button btn_View = (Button) rowView.findViewById(R.id.view_Provider);
        Button btn_Doctor = (Button) rowView.findViewById(R.id.doctor_list);

        LinearLayout color = (LinearLayout) rowView.findViewById(R.id.list_color);
        // Even positions (0, 2, ...) take the first color and odd positions the second, which
        // alternates the row shading.
        if (position % 2 == 0) {
            color.setBackgroundColor(Color.parseColor("#fff8e6"));
        } else {
            color.setBackgroundColor(Color.parseColor("#f8ffed"));
        }

        txtTitle_Name.setText((CharSequence) name.get(position));

        txtTitle_Address.setText((CharSequence) address.get(position));
        // An empty email hides the hint label along with the value, so no label is left without
        // text.
        if(email.get(position).equals("")){

            txtTitle_Email_Hint.setVisibility(View.GONE);
            txtTitle_Email.setVisibility(View.GONE);
        }else {
            txtTitle_Email_Hint.setVisibility(View.VISIBLE);
            txtTitle_Email.setVisibility(View.VISIBLE);
            txtTitle_Email.setText((CharSequence) email.get(position));
        }
        txtTitle_Moblie.setText((CharSequence) mobile.get(position));
        txtTitle_district.setText((CharSequence) district.get(position));

        txtTitle_Moblie.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {

                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call. If starting it throws, a toast shows the NoSim string.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mobile.get(position)));
                    getContext().startActivity(callIntent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_View.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                viewDialogData(position);

            }
        });


        btn_Doctor.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent=new Intent(getContext(), PatientDoctorSearchProvider.class);
                // Both values go through String.valueOf because the lists are untyped.
                intent.putExtra("id",String.valueOf(id.get(position)));
                intent.putExtra("name_id",String.valueOf(name.get(position)));

                getContext().startActivity(intent);
            }
        });

        return rowView;
    }

    /**
     * Builds a new dialog on each call from the same position in the lists as the row, with the
     * same empty-email rule, and shows it. The OK button dismisses it.
     */
    public void viewDialogData(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog);

        TextView dilog_name1 = (TextView) dialog.findViewById(R.id.view_Name);
        TextView dilog_address = (TextView) dialog.findViewById(R.id.view_Addressline1);
        TextView dilog_email = (TextView) dialog.findViewById(R.id.view_Email);
        TextView dilog_email_Hint = (TextView) dialog.findViewById(R.id.email_Hint);
        TextView dilog_mobile = (TextView) dialog.findViewById(R.id.view_Mobile);
        TextView dilog_district = (TextView) dialog.findViewById(R.id.view_District);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_view_ok);

        dilog_name1.setText((CharSequence) name.get(position));

        dilog_address.setText((CharSequence) address.get(position));

        if(email.get(position).equals("")){
            dilog_email_Hint.setVisibility(View.GONE);
            dilog_email.setVisibility(View.GONE);
        }else {
            dilog_email_Hint.setVisibility(View.VISIBLE);
            dilog_email.setVisibility(View.VISIBLE);
            dilog_email.setText((CharSequence) email.get(position));
        }

        dilog_mobile.setText((CharSequence) mobile.get(position));
        dilog_district.setText((CharSequence) district.get(position));

        // Same dialer behaviour as the mobile number in the row.
        dilog_mobile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mobile.get(position)));
                    getContext().startActivity(callIntent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Sets the dim amount to 0.8 so the screen behind the dialog is darkened while it shows.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }
}
