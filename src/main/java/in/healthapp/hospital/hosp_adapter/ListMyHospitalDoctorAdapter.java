/*
 * Shows a hospital's doctors as list rows and handles three per-row actions: a details dialog
 * built from the row's HospitalMyDoctor, a move to HospitalDoctorConsultTimeActivity with the
 * doctor's id, and a decline sent to the server after confirmation. A decline stores the row index
 * in current_pos, and my_DoctorDecline then posts the doctor's HCP id with a bearer token read
 * through PrefManager_Token. On a success status it removes that doctor from the shared list and
 * refreshes the rows. While the request runs it shows the static loading view of
 * HospitalViewDoctor_Activity, and token failures hand the same request to AccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import in.healthapp.hospital.HospitalDoctorConsultTimeActivity;
import in.healthapp.hospital.HospitalViewDoctor_Activity;
import in.healthapp.hospital.hosp_data.HospitalMyDoctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ListMyHospitalDoctorAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's list is held as is, so a successful decline also removes the doctor from the
     * list the caller passed in.
     */
    private ArrayList<HospitalMyDoctor> doctorlist;
    private LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;
    private PrefManager_Token prefM_token;
    /**
     * Keeps the last decline request so that both listeners can pass that same request object to
     * AccessToken.GetAccessToken when the token must be refreshed.
     */
    JsonObjectRequest jsonObjReq_Reports;
    /**
     * Index of the row whose consult or decline action ran last. A decline request takes the entry
     * at this index when it is sent, and a successful response removes that entry.
     */
    int current_pos=0;
    String TAG = getClass().getSimpleName();

    public ListMyHospitalDoctorAdapter(Activity activity, ArrayList<HospitalMyDoctor> doctorlist) {
        this.activity = activity;
        this.doctorlist = doctorlist;
        // Both typefaces are loaded from assets once per adapter instead of once per row.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        // Used by my_DoctorDecline to read the stored token just before each request.
        prefM_token = new PrefManager_Token(activity);

    }

    @Override
    public int getCount() {
        return doctorlist.size();
    }

    @Override
    public Object getItem(int location) {
        return doctorlist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so after a decline every row below the removed one gets a
        // new id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.hospital_mydoctor_row, null);
            holder.doctorname = (TextView) convertView.findViewById(R.id.doctorname);
            holder.qualification = (TextView) convertView.findViewById(R.id.qualification);
            holder.department = (TextView) convertView.findViewById(R.id.department);
            holder.practice = (TextView) convertView.findViewById(R.id.practice);
            holder.experience = (TextView) convertView.findViewById(R.id.experience);
            holder.explayout = (LinearLayout) convertView.findViewById(R.id.explayout);
            holder.btnconsulttime = (Button) convertView.findViewById(R.id.btnconsulttime);
            holder.btnview = (Button) convertView.findViewById(R.id.btnview);
            holder.decline = (Button) convertView.findViewById(R.id.btndelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The colour is set on every bind, not only at inflation, so a recycled view takes the
        // colour of its new position. For example, position 3 gets list_evencolor and position 4
        // gets list_oddcolor.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
        }
        holder.doctorname.setTypeface(Font_Regular);
        holder.qualification.setTypeface(Font_Regular);
        holder.department.setTypeface(Font_Regular);
        holder.practice.setTypeface(Font_Regular);
        holder.experience.setTypeface(Font_Regular);
        // The buttons use the regular face with a bold style instead of Font_Bold.
        holder.btnview.setTypeface(Font_Regular, Typeface.BOLD);
        holder.decline.setTypeface(Font_Regular, Typeface.BOLD);
        holder.btnconsulttime.setTypeface(Font_Regular, Typeface.BOLD);
        // Listeners are replaced on every bind and capture this bind's position, so a click acts
        // on whatever entry sits at that index when the click happens.
        holder.btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalMyDoctor m = doctorlist.get(position);
                final Dialog alertDialog = new Dialog(activity);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.hosp_doc_searchview_dialog);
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
                LinearLayout descriptionlayout = (LinearLayout)alertDialog.findViewById(R.id.descriptionlayout);
                TextView address = (TextView) alertDialog.findViewById(R.id.address);
                LinearLayout addresslayout = (LinearLayout)alertDialog.findViewById(R.id.addresslayout);
                TextView country = (TextView) alertDialog.findViewById(R.id.country);
                TextView state = (TextView) alertDialog.findViewById(R.id.state);
                TextView district = (TextView) alertDialog.findViewById(R.id.district);
                TextView city = (TextView) alertDialog.findViewById(R.id.city);
                LinearLayout pincodelayout = (LinearLayout)alertDialog.findViewById(R.id.pincodelayout);
                LinearLayout districtlayout = (LinearLayout)alertDialog.findViewById(R.id.districtlayout);
                LinearLayout experiencelayout = (LinearLayout)alertDialog.findViewById(R.id.experiencelayout);
                LinearLayout workphonelayout = (LinearLayout)alertDialog.findViewById(R.id.workphonelayout);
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

                doctorname.setText(": "+m.getFirst_Name()+" "+m.getLast_Name());
                qualification.setText(": "+m.getQualification());
                // Description, address, pincode, district and experience rows are hidden when the
                // value is null or empty, so the dialog shows only the fields that are filled in.
                if (m.getDescription()!=null && !m.getDescription().equals("")) {
                    descriptionlayout.setVisibility(View.VISIBLE);
                    description.setText(": " + m.getDescription());
                }else{
                    descriptionlayout.setVisibility(View.GONE);
                }
                if (m.getAddress()!=null && !m.getAddress().equals("")) {
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": " + m.getAddress());
                }else{
                    addresslayout.setVisibility(View.GONE);
                }
                if (m.getPincode()!=null && !m.getPincode().equals("")) {
                    pincodelayout.setVisibility(View.VISIBLE);
                    pincode.setText(": " + m.getPincode());
                }else{
                    pincodelayout.setVisibility(View.GONE);
                }
                if (m.getDistrict()!=null && !m.getDistrict().equals("")) {
                    districtlayout.setVisibility(View.VISIBLE);
                    district.setText(": " + m.getDistrict());
                }else{
                    districtlayout.setVisibility(View.GONE);
                }
                if (m.getExperience()!=null && !m.getExperience().equals("")) {
                    experiencelayout.setVisibility(View.VISIBLE);
                    experience.setText(": " + m.getExperience()+" Year");
                }else{
                    experiencelayout.setVisibility(View.GONE);
                }
                Log.e("eeeee","eeeee"+m.getWorkphone());
                // The work phone row is also hidden when the value is the literal text "null", a
                // case the other optional fields do not check.
                if (m.getWorkphone()!=null && !m.getWorkphone().equals("") && !m.getWorkphone().equals("null")) {
                    workphonelayout.setVisibility(View.VISIBLE);
                    workphone.setText(": " + m.getWorkphone());
                }else{
                    workphonelayout.setVisibility(View.GONE);
                }

                // These six fields are always shown. Java string concatenation turns a null value
                // into the text ": null".
                country.setText(": "+m.getCountry());
                state.setText(": "+m.getState());
                city.setText(": "+m.getCity());
                email.setText(": "+m.getEmail());
                practice.setText(": "+m.getPractice());
                department.setText(": "+m.getMedical_Dept());

                alertDialog.show();
            }
        });
        holder.btnconsulttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalMyDoctor m = doctorlist.get(position);
                // current_pos is updated here as well, though only the decline path reads it.
                current_pos = position;
                Intent intentService = new Intent(activity, HospitalDoctorConsultTimeActivity.class);
                intentService.putExtra("doc_id",m.getDoc_Id());
                activity.startActivity(intentService);
                // The current activity is finished, and overridePendingTransition(0, 0) makes the
                // switch happen with no animation.
                activity.finish();
                activity.overridePendingTransition(0, 0);

            }
        });
        holder.decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read when the decline button is pressed, and its HCP id is what
                // gets sent after "Yes". This holds even if the list changes while the dialog is
                // open.
                final HospitalMyDoctor m = doctorlist.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to decline the Doctor?");
                builder.setCancelable(true);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // current_pos is set only on "Yes", so answering "No" leaves it unchanged.
                        // my_DoctorDecline reads the entry at this index to decide what to remove.
                        current_pos = position;
                        my_DoctorDecline(m.getHCP_ID());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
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
        // Row text is bound after the listeners. The name joins first and last name with a single
        // space.
        HospitalMyDoctor m = doctorlist.get(position);
        holder.doctorname.setText(m.getFirst_Name()+" "+m.getLast_Name());
        holder.qualification.setText(m.getQualification());
        holder.department.setText(m.getMedical_Dept());
        holder.practice.setText(m.getPractice());
        // An experience of "5" is shown as "5 Year"; a null or empty value hides the whole
        // experience layout.
        if (m.getExperience()!=null && !m.getExperience().equals("") && !m.getExperience().isEmpty()) {
            holder.explayout.setVisibility(View.VISIBLE);
            holder.experience.setText(m.getExperience()+" Year");
        }else{
            holder.explayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Sends the decline for hcpid and, on success, removes the entry that was at current_pos when
     * the call started, so current_pos must already point at that doctor's row. The request body
     * has the form {"hcp":{"hcp_id":hcpid}}.
     */
    private void my_DoctorDecline(String hcpid) {
        // The entry is captured before the request is queued, and removal later uses
        // ArrayList.remove(Object) rather than an index. Rows removed in the meantime therefore do
        // not shift which doctor is removed.
        final HospitalMyDoctor declinedDoctor = doctorlist.get(current_pos);
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        // A failure while building the JSON is only printed; the request is still sent with
        // whatever was built.
        try {
            deviceJObject.put("hcp_id", hcpid);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object","object"+returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The token is copied into Config.ACCESS_TOKEN, which getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The adapter depends on the static loading view of HospitalViewDoctor_Activity being set
        // whenever a decline is sent.
        HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSPITAL_MYDOCTOR_DECLINE, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Hospital Decline Response: " + response.toString());
                HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                try {
                    // A success status shows a toast, removes the captured doctor and refreshes
                    // the rows. Any other status shows the server's "data" text, and a response
                    // with neither "status" nor "error" shows a generic server error message.
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {
                            String data = jObj.getString("data");
                            Toast.makeText(activity, "Successfully Delete", Toast.LENGTH_SHORT).show();
                            doctorlist.remove(declinedDoctor);
                            notifyDataSetChanged();
                        } else {
                            String data = jObj.getString("data");
                            Toast.makeText(activity, ""+data, Toast.LENGTH_SHORT).show();

                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // For "invalid_grant" the loading view stays visible and the method
                        // returns early, skipping the final hide, while AccessToken receives the
                        // same request and queue tag.
                        if (error_message.equals("invalid_grant")) {
                            HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_hospital_decline_doctor");
                            return;
                        } else {
                            Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loading view is hidden after every response branch except the token refresh.
                HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Hospital Decline Error: " + error.getMessage());
                // Volley reports an authentication failure as AuthFailureError, which takes the
                // same refresh path as "invalid_grant". Any other error just hides the loading
                // view without a message.
                if (error instanceof AuthFailureError) {
                    HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_hospital_decline_doctor");
                } else {
                    HospitalViewDoctor_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // The policy has an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // The queue tag matches the tag given to AccessToken.GetAccessToken in both listeners.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_hospital_decline_doctor");
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views looked up once per inflated row; it is stored as the row's tag and read back
     * when the row is recycled.
     */
    public class ViewHolder {
        TextView doctorname, qualification, department, practice, experience;
        Button btnconsulttime, btnview, decline;
        LinearLayout explayout;
    }
}
