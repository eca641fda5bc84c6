/*
 * Backs a list of doctors that a hospital can add, showing each doctor's name, qualification,
 * department and experience on a recycled row with View and Add buttons. View opens a dialog
 * filled from the same HospitalAddDoctor item. Add asks for confirmation, stores the row index in
 * current_pos and calls MyDoctorAdd. MyDoctorAdd sends the request through Volley, reads the
 * bearer token from the static Config.ACCESS_TOKEN, and drives the static loading overlay and
 * input fields of HospitalAddDoctor_Activity. On success the row at current_pos is removed from
 * the shared doctorlist and the list redraws; on an expired grant the same request object goes to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.hospital.HospitalAddDoctor_Activity;
import in.healthapp.hospital.hosp_data.HospitalAddDoctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalAddDoctorAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The constructor keeps the caller's list object and does not copy it, so removing a row after
     * a successful add also shrinks the caller's list.
     */
    private ArrayList<HospitalAddDoctor> doctorlist;
    /**
     * Loaded once in the constructor from font asset paths held in string resources, then reused
     * by every row and dialog.
     */
    Typeface Font_Regular, Font_Bold;
    /**
     * Holds the last add request built by MyDoctorAdd, so both callbacks can hand the same object
     * to the token refresh.
     */
    JsonObjectRequest jsonObjReq_Reports;
    /**
     * Index of the row whose add was last confirmed; it is set before MyDoctorAdd runs and read in
     * its success callback to pick the row to remove.
     */
    int current_pos = 0;
    String TAG = getClass().getSimpleName();
    /**
     * Source of the stored access token, which is copied into Config.ACCESS_TOKEN before each add
     * request.
     */
    private PrefManager_Token prefM_token;

    public HospitalAddDoctorAdapter(Activity activity, ArrayList<HospitalAddDoctor> doctorlist) {
        this.activity = activity;
        this.doctorlist = doctorlist;
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(activity);
    }

    @Override
    public int getCount() {
        // The row count follows doctorlist directly, so it drops by one after each successful add
        // and notifyDataSetChanged.
        return doctorlist.size();
    }

    @Override
    public Object getItem(int location) {
        return doctorlist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removals: rows after a
        // removed one shift down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflater is fetched on the first getView call and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A fresh row caches its views in a ViewHolder stored as the view tag; a recycled
        // convertView reuses that holder and skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.hsop_add_doc_row, null);
            holder.doctorname = (TextView) convertView.findViewById(R.id.doctorname);
            holder.qualification = (TextView) convertView.findViewById(R.id.qualification);
            holder.dept = (TextView) convertView.findViewById(R.id.dept);
            holder.experience = (TextView) convertView.findViewById(R.id.experience);
            holder.btnview = (Button) convertView.findViewById(R.id.btnview);
            holder.btnadd = (Button) convertView.findViewById(R.id.btnadd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Odd positions get list_evencolor and even positions get list_oddcolor, so row 0 uses
        // list_oddcolor. Both branches set a colour, which matters because a recycled row still
        // carries its earlier one.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));

        }


        // Typefaces are applied again on every bind, including for recycled rows.
        holder.doctorname.setTypeface(Font_Regular);
        holder.qualification.setTypeface(Font_Regular);
        holder.dept.setTypeface(Font_Regular);
        holder.experience.setTypeface(Font_Regular);

        holder.btnview.setTypeface(Font_Regular, Typeface.BOLD);
        holder.btnadd.setTypeface(Font_Regular, Typeface.BOLD);

        // The Add button shows only when the static approved value in HospitalAddDoctor_Activity
        // equals "0". Any other value hides it with GONE, so it takes no space in the row.
        if(HospitalAddDoctor_Activity.approved.equals("0"))
        {
            holder.btnadd.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.btnadd.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind, so a recycled row's buttons act on the
        // position it currently shows.
        holder.btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read from doctorlist at click time, so the dialog reflects the list
                // as it is when tapped.
                final HospitalAddDoctor m = doctorlist.get(position);

                final Dialog alertDialog = new Dialog(activity);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.hosp_doc_searchview_dialog);
                // setCancelable(true) lets a back press dismiss the detail dialog.
                alertDialog.setCancelable(true);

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


                // Each value gets a ": " prefix, so first name X and last name Y show as ": X Y".
                doctorname.setText(": " + m.getDoctor_FirstName() + " " + m.getDoctor_LastName());
                qualification.setText(": " + m.getQualification());

                // Each optional field hides its whole layout row when its value is null or empty,
                // so no bare ": " label appears.
                if (m.getDescription() != null && !m.getDescription().equals("")) {
                    descriptionlayout.setVisibility(View.VISIBLE);
                    description.setText(": " + m.getDescription());
                } else {
                    descriptionlayout.setVisibility(View.GONE);
                }

                if (m.getAddress_Line1() != null && !m.getAddress_Line1().equals("")) {
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": " + m.getAddress_Line1());
                } else {
                    addresslayout.setVisibility(View.GONE);
                }

                if (m.getPinCode() != null && !m.getPinCode().equals("")) {
                    pincodelayout.setVisibility(View.VISIBLE);
                    pincode.setText(": " + m.getPinCode());
                } else {
                    pincodelayout.setVisibility(View.GONE);
                }

                if(m.getDistrict() != null && !m.getDistrict().equals(""))
                {
                    districtlayout.setVisibility(View.VISIBLE);
                    district.setText(": " + m.getDistrict());
                }
                else
                {
                    districtlayout.setVisibility(View.GONE);
                }
                if (m.getExperience() != null && !m.getExperience().equals("")) {
                    experiencelayout.setVisibility(View.VISIBLE);
                    // Experience gets a fixed " Year" suffix, so "5" shows as ": 5 Year".
                    experience.setText(": " + m.getExperience() + " Year" );
                } else {
                    experiencelayout.setVisibility(View.GONE);
                }

                if (m.getWorkPhone() != null && !m.getWorkPhone().equals("")) {
                    workphonelayout.setVisibility(View.VISIBLE);
                    workphone.setText(": " + m.getWorkPhone());
                } else {
                    workphonelayout.setVisibility(View.GONE);
                }

                // These six fields are always shown; Java string concatenation turns a null value
                // into the text "null", giving ": null".
                country.setText(": " + m.getCountry());
                state.setText(": " + m.getState());
                city.setText(": " + m.getCity());
                email.setText(": " + m.getEmail());
                practice.setText(": " + m.getPractice());
                department.setText(": " + m.getMedical_Dept());

                alertDialog.show();

            }
        });
        holder.btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the item captured when Add is tapped; its Doctor_ID is what MyDoctorAdd
                // posts.
                final HospitalAddDoctor m = doctorlist.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to add the doctor?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // current_pos is stored before the request is queued because the
                                // success callback removes the row by this index, not by the
                                // doctor object.
                                current_pos = position;
                                MyDoctorAdd(m.getDoctor_ID());
                            }
                        });

                // No only dismisses the dialog; nothing is sent.
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Row text is bound after the listeners, from the item at this position. The row shows the
        // first name only, and a null experience would read "null Year".
        HospitalAddDoctor m = doctorlist.get(position);

        holder.doctorname.setText(m.getDoctor_FirstName() );
        holder.experience.setText( m.getExperience()  + " Year" );
        holder.dept.setText( m.getMedical_Dept() );

        holder.qualification.setText(m.getQualification());
        return convertView;
    }

    /**
     * Holds one row's view references, found once per inflated row and reused through the view
     * tag.
     */
    public class ViewHolder {
        TextView doctorname, qualification, dept, experience;
        Button btnview, btnadd;
    }

    /**
     * Posts {"hcp":{"doctor":<id>}} to URL_HOSPITAL_ADD_DOCTOR with the doctor's ID. The loading
     * overlay is shown until a response or error arrives.
     */
    private void MyDoctorAdd(final String doc_id) {
        // Copies the stored token into the static Config.ACCESS_TOKEN, which getHeaders reads each
        // time headers are built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

            HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.VISIBLE);


        final JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        // If building the JSON fails, the exception is only printed and the request still goes out
        // with whatever the objects hold.
        try {
            deviceJObject.put("doctor", doc_id);
            returnedJObject.put("hcp", deviceJObject);
            Log.d("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Volley's default delivery runs these callbacks on the main thread, where the view
        // updates below are allowed.
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSPITAL_ADD_DOCTOR, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Hospital Add Doctor Response: " + response.toString());
                HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.GONE);
                try {
                    // The body is parsed again from its string form. A missing key read with
                    // getString, such as "data", throws JSONException; the outer catch prints it,
                    // and the toast and row removal are skipped.
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status"))
                    {
                        String status = jObj.getString("status");

                        if (status.equals("success")) {
                            String data = jObj.getString("data");
                            Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
                            // The activity's input fields are cleared inside their own try, so a
                            // failure there does not stop the row removal below.
                            try
                            {
                                HospitalAddDoctor_Activity.mobileAdd_Et.setText("");
                                HospitalAddDoctor_Activity.email_Et.setText("");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // Removes by index: if current_pos is 2, the third doctor goes and the
                            // ones after it move up one place before the redraw.
                            doctorlist.remove(current_pos);
                            notifyDataSetChanged();
                        } else if (status.equals("error")) {
                            String data = jObj.getString("data");
                            Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(jObj.has("error"))
                    {
                        String error_message = jObj.getString("error");
                        // invalid_grant keeps the overlay visible and hands the same request and
                        // tag to AccessToken.GetAccessToken. The return then skips the overlay
                        // hide at the end.
                        if(error_message.equals("invalid_grant"))
                        {
                            HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_hospital_add_doctor");
                            return;
                        }
                        else
                        {
                            Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A body with neither a status key nor an error key gets a generic
                        // message.
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the overlay again on every path except the invalid_grant return, including
                // after a caught exception.
                HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.GONE);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Hospital Add Doctor Error: " + error.getMessage());

                // An AuthFailureError takes the same token path as invalid_grant and keeps the
                // overlay up. Any other failure only hides the overlay and shows the user no
                // message.
                if (error instanceof AuthFailureError)
                {
                    HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_hospital_add_doctor");
                } else
                {
                    HospitalAddDoctor_Activity.loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on each call, so the Authorization value follows
                // Config.ACCESS_TOKEN at send time; a token T gives "Bearer T".
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, at most 1 retry and a
        // backoff multiplier of 1.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_hospital_add_doctor");
    }


    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which notifies registered observers so the list redraws
        // from doctorlist.
        super.notifyDataSetChanged();

    }
}
