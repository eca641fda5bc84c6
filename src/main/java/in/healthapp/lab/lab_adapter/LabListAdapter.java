/*
 * Lists collection labs in a ListView using ten parallel string lists that share one index per
 * lab: name, address, phone, contact person, lab id, opening time, closing time, facilities and
 * city. Each row shows these fields and two buttons. Select writes the lab's hours into this
 * class's static fields and its id into PatientHomeVisit_Activity.labId, then asks that activity
 * to load its lab-selection fragment. Contact places a phone call to the lab's number. On API 23
 * and later it first checks the CALL_PHONE runtime permission and requests it when missing.
 */
package in.healthapp.lab.lab_adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;

import java.util.ArrayList;

public class LabListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Every list must be at least as long as arrayName. getCount uses arrayName's size, and
     * getView reads every list at the same position.
     */
    private ArrayList<String> arrayName,arraycity;

    private ArrayList<String> arrayAddr;
    private ArrayList<String> arrayMobile;
    private ArrayList<String> arrayContact;
    private ArrayList<String> arrayOpen,arrayClose,arrayfacility,arrayLabId;

    private LayoutInflater inflater = null;
    Typeface Font_Regular, Font_Bold;
    /**
     * These are static, so other code can read the selected lab's hours through the class itself.
     * An empty string means no lab has been selected since the latest adapter was built.
     */
    public static String labStartTime, labCloseTime;

    public LabListAdapter(Activity mActivity, ArrayList<String> arrName,
                          ArrayList<String> arrAddr, ArrayList<String> arrNum,
                          ArrayList<String> arrCont, ArrayList<String> arrLabId, ArrayList<String> arrOpen, ArrayList<String> arrClose, ArrayList<String> facility, ArrayList<String> city) {
        activity = mActivity;
        arrayName = arrName;
        arrayAddr = arrAddr;
        arrayMobile = arrNum;
        arrayContact = arrCont;
        arrayOpen=arrOpen;
        arrayClose=arrClose;
        arrayfacility=facility;
        arraycity=city;
        arrayLabId = arrLabId;
        // Reset on construction, so a new list does not carry over the previous selection's hours.
        labStartTime = "";
        labCloseTime = "";
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns only the lab's name, not the whole record.
        return arrayName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.list_row_selectlab, null);
        // Both typefaces are loaded from assets on every getView call. Only Font_Regular is
        // applied; the two buttons get it with BOLD style.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_bold));
        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(R.color.request_row_alternate));
        }

        TextView txtName = (TextView) view.findViewById(R.id.hv_list_lab);
        TextView txtDistance = (TextView) view.findViewById(R.id.hv_list_distance);
        TextView txtContactNumber = (TextView) view.findViewById(R.id.hv_list_contactNum);
        TextView txtContactName = (TextView) view.findViewById(R.id.hv_list_contactName);
        TextView txtLabtime = (TextView) view.findViewById(R.id.hv_list_labtime);
        TextView txtFacility = (TextView) view.findViewById(R.id.hv_list_facility);
        TextView facilityhint = (TextView) view.findViewById(R.id.facilityhint);
        TextView txtcity = (TextView) view.findViewById(R.id.hv_list_city);
        Button btnSelect = (Button) view.findViewById(R.id.btn_hv_notify);
        Button btnContact = (Button) view.findViewById(R.id.btn_hv_contact);
        txtName.setTypeface(Font_Regular);
        txtDistance.setTypeface(Font_Regular);
        txtContactNumber.setTypeface(Font_Regular);
        txtContactName.setTypeface(Font_Regular);
        txtLabtime.setTypeface(Font_Regular);
        txtFacility.setTypeface(Font_Regular);
        txtcity.setTypeface(Font_Regular);
        btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
        btnContact.setTypeface(Font_Regular, Typeface.BOLD);

        if (arrayName.size() > 0) {
            txtName.setText(arrayName.get(position));
            txtDistance.setText(arrayAddr.get(position));
            txtContactNumber.setText(arrayMobile.get(position));//num
            txtContactName.setText(arrayContact.get(position));//contact person
            txtcity.setText(arraycity.get(position));
            // For example, "09:00" and "18:00" are shown as "09:00 to 18:00".
            txtLabtime.setText(arrayOpen.get(position) + " to " + arrayClose.get(position));
            // Only an exact empty string hides the facility label and value; "".equals also means
            // a null entry takes the visible branch. Both views are set in each branch because
            // rows are recycled.
            if("".equals(arrayfacility.get(position)))
            {
                facilityhint.setVisibility(view.GONE);
                txtFacility.setVisibility(view.GONE);
            }
            else
            {
                facilityhint.setVisibility(view.VISIBLE);
                txtFacility.setVisibility(view.VISIBLE);
                txtFacility.setText(arrayfacility.get(position));
            }

            // Listeners are replaced on every bind, so a recycled row's buttons always act on the
            // current position.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three values are written before loadSelectLabFragment is called with the
                    // activity.
                    labStartTime = arrayOpen.get(position);//opentime
                    labCloseTime = arrayClose.get(position);//closetime
                    PatientHomeVisit_Activity.labId = arrayLabId.get(position);
                    PatientHomeVisit_Activity.loadSelectLabFragment(activity);
                    Toast.makeText(activity, "You've selected " + arrayName.get(position) + " collection center.", Toast.LENGTH_SHORT).show();
                }
            });
            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check only starts a permission request, which finishes asynchronously.
                    // The call below is attempted in the same click either way. Without the
                    // permission, startActivity throws SecurityException, which is caught to show
                    // a toast. Once the user grants the permission, a later tap places the call.
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkContactPermission();
                    }
                    try {
                        // trim removes surrounding spaces from the stored number before the tel:
                        // URI is built. ACTION_CALL dials directly, without the dialer asking for
                        // confirmation.
                        String uri = "tel:" + arrayMobile.get(position).trim();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        activity.startActivity(intent);
                    } catch (SecurityException e) {
                        Toast.makeText(activity, "Please provide call permission to HealthApp", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Does nothing when CALL_PHONE is already granted. If it is not granted and
     * shouldShowRequestPermissionRationale returns false, the request is placed behind an
     * OK/Cancel dialog and made only on OK. If it returns true, the system prompt is shown
     * straight away. 123 is the request code that comes back in the activity's
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    public void checkContactPermission() {

        int hasCallPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                showMessageOKCancel("You need to allow HealthApp access to Location Service",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CALL_PHONE}, 123);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE}, 123);
            return;
        }

    }

    /**
     * Cancel has no listener, so it only dismisses the dialog. The dialog is attached to the
     * adapter's Activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
