/*
 * Fills a care-team list with one row per PatientMyCareTeam entry, showing the doctor's name,
 * photo and the profile fields that are not blank, and wires each row's buttons to other screens.
 * The share, view-notes and booking actions read the entry at the row's position and pass it on to
 * PrivilageSettingActivity, PatientDoctorViewNotesActivity or DoctorAppointmentDetails, together
 * with the health app id and family name given to the constructor. The delete action first
 * confirms in a dialog. It then stores the entry's id and position in the shared fields doctorid
 * and current_pos and calls RemoveMyDoctor. That method sends a GET request, and a success
 * response removes the entry at current_pos from the backing list and refreshes the rows. While
 * the request runs, the care team activity's static loading view is shown.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.DoctorAppointmentDetails;
import in.healthapp.customer.PatientDoctorViewNotesActivity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.PrivilageSettingActivity;
import in.healthapp.customer.cust_data.PatientMyCareTeam;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomPatientCareTeamListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PatientMyCareTeam> careteam;
    private LayoutInflater inflater;
    /**
     * Forwarded as the health_app_id extra to every screen this adapter opens; familyName below
     * goes out the same way as the name extra.
     */
    String healthAppId = "";
    String familyName = "";
    /**
     * Written by the view-notes click and by the delete confirmation. RemoveMyDoctor appends it to
     * the delete URL, so it must be set before that method runs.
     */
    private String doctorid;
    /**
     * Index that the delete request removes from careteam when the server reports success. It is
     * written just before RemoveMyDoctor is called, so it refers to the row whose delete was last
     * confirmed.
     */
    int current_pos = 0;
    String TAG = this.getClass().getSimpleName();
    /**
     * jsonObjReq_Reports keeps the delete request so that both of its listeners can hand that same
     * request to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq_Remove, jsonObjReq_Reports;
    private PrefManager_Token prefM_token;
    Typeface Font_Regular, Font_Bold;
    ImageLoader loader;
    DisplayImageOptions options;
    ArrayList<Boolean> privilege;
    /**
     * A single blink animation, loaded once in the constructor and started on every row's booking
     * label.
     */
    Animation animBlink;

    /**
     * The list is held by reference, not copied. A successful delete therefore removes the entry
     * from the caller's list too, and getCount always reads the list's current size.
     */
    public CustomPatientCareTeamListAdapter(Activity activity, ArrayList<PatientMyCareTeam> careteam, String haID, String name, ArrayList<Boolean> priv){
        this.activity = activity;
        this.careteam = careteam;
        this.healthAppId = haID;
        this.familyName = name;
        this.privilege = priv;
        prefM_token = new PrefManager_Token(activity);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        loader = ImageLoader.getInstance();
        // Shows the pro drawable when the URI is empty, when loading fails and while the image
        // loads. Each image is scaled to exactly fit the view and decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pro)
                .showImageOnFail(R.drawable.pro)
                .showStubImage(R.drawable.pro)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loader.init(ImageLoaderConfiguration.createDefault(activity));
        animBlink = AnimationUtils.loadAnimation(activity,
                                                        R.anim.blink);
    }
    @Override
    public int getCount() {
        return careteam.size();
    }

    @Override
    public Object getItem(int position) {
        return careteam.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id shifts down by one when an entry above it is
        // removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call rather than filled into convertView. Each row's
        // listeners therefore capture that call's final position.
        View rowView = inflater.inflate(R.layout.patient_mycare_row, parent, false);
        final TextView doctorname = (TextView) rowView.findViewById(R.id.doctorname);
        TextView departmentname = (TextView) rowView.findViewById(R.id.departmentname);
        TextView qualificationname = (TextView) rowView.findViewById(R.id.qualificationname);
            TextView description = (TextView) rowView.findViewById(R.id.description);

        TextView experience = (TextView) rowView.findViewById(R.id.experience);
        TextView department = (TextView) rowView.findViewById(R.id.department);
        TextView gender = (TextView) rowView.findViewById(R.id.gender);
        TextView place = (TextView) rowView.findViewById(R.id.place);
        TextView workphone = (TextView) rowView.findViewById(R.id.workphone);
        TextView providername=(TextView) rowView.findViewById(R.id.providername);
        ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
        final Button privilege = (Button) rowView.findViewById(R.id.privilege);
        Button viewnotes = (Button) rowView.findViewById(R.id.viewnotes);
        ImageView delete = (ImageView) rowView.findViewById(R.id.delete);
        final ImageView  calender = (ImageView) rowView.findViewById(R.id.calender1);
        RelativeLayout clickabel_rl= (RelativeLayout) rowView.findViewById(R.id.clickable_rl_id);
        RelativeLayout book_appo_Rl= (RelativeLayout) rowView.findViewById(R.id.book_rl_id);


        // Odd positions get list_careevencolor and even positions get list_careoddcolor. For
        // example, position 3 gives 3 % 2 == 1 and so the first colour.
        if ((position % 2) == 1) {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careevencolor));
        } else {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careoddcolor));
        }
        doctorname.setTypeface(Font_Bold);
        departmentname.setTypeface(Font_Regular);
        qualificationname.setTypeface(Font_Regular);
            description.setTypeface(Font_Regular);
        experience.setTypeface(Font_Regular);
        department.setTypeface(Font_Regular);
        gender.setTypeface(Font_Regular);
        place.setTypeface(Font_Regular);
        workphone.setTypeface(Font_Regular);
        providername.setTypeface(Font_Regular);
        privilege.setTypeface(Font_Regular);
        viewnotes.setTypeface(Font_Regular);
        ((TextView) rowView.findViewById(R.id.book_text)).setTypeface(Font_Regular, Typeface.BOLD);

        // Starting the blink is wrapped so that any failure is only printed and the row is still
        // returned.
        try{
            ((TextView) rowView.findViewById(R.id.book_text)).startAnimation(animBlink);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Every row's privilege button gets the same orange background and the fixed label "Share
        // Report", whatever the entry's privilege value.
        privilege.setBackgroundResource(R.drawable.focus_orange_bg);
        privilege.setText("Share Report");

        PatientMyCareTeam mm = careteam.get(position);
        String notecount = mm.getNoteCount();
        // The notes button is hidden only when the count is exactly the string "0". Any other
        // value, such as "3" or "00", shows it. getNoteCount must not return null here.
        if(notecount.equals("0")){
            viewnotes.setVisibility(View.GONE);
        } else {
            viewnotes.setVisibility(View.VISIBLE);
        }
        // Sends the entry's doctor id and privilege id, plus the shared health app id and name, to
        // the privilege settings screen.
        privilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMyCareTeam m = careteam.get(position);
                String doctor = m.getDoctorDATEID();
                String privId = m.getPrivilege();
                Intent intent = new Intent(activity, PrivilageSettingActivity.class);
                intent.putExtra("health_app_id", healthAppId);
                intent.putExtra("name", familyName);
                intent.putExtra("docid", doctor);
                intent.putExtra("privId", privId);
                activity.startActivity(intent);
                // The list activity is closed after the next screen starts, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });

        viewnotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMyCareTeam m = careteam.get(position);
                // Besides feeding the intent, this overwrites the shared doctorid field that the
                // delete request also uses.
                doctorid = m.getDoctorDATEID();

                Intent intent = new Intent(activity, PatientDoctorViewNotesActivity.class);
                intent.putExtra("health_app_id", healthAppId);
                intent.putExtra("name", familyName);
                intent.putExtra("docid", doctorid);
                intent.putExtra("docname", m.getTitle());
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });

        // Collects the entry's profile into extras for DoctorAppointmentDetails. The other two
        // clickable areas of the row reach this same listener through performClick.
        calender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMyCareTeam m = careteam.get(position);
                String doctorname = m.getTitle();
                String doctorlastname=m.getLastName();
                String doctordept = m.getDepartment();
                String address1 = m.getAddress1();
                String address2 = m.getAddress2();
                String gender = m.getGender();
                String qualification = m.getQualification();
                String description = m.getDescription();
                String city = m.getPlace();
                String email = m.getEmail();
                String mobile = m.getMobile();
                String docid = m.getDoctorDATEID();
                String imagename = m.getImageName();
                String Doctorname;
                // A "Dr. " prefix is added only when the first name does not start with the word
                // "Dr" or "DR" (which also covers "Dr." and "DR."). For example, title "John" with
                // last name "Doe" gives "Dr. John Doe", while "Dr. John" stays as "Dr. John Doe".
                // The checks are case-sensitive, so "dr" gets the prefix.
                if(!doctorname.matches("(Dr|DR)\\b.*")){
                    Doctorname = "Dr. "+doctorname+" "+doctorlastname;
                } else {
                    Doctorname = doctorname+" "+doctorlastname;
                }
                String landphone;
                // A null land phone or provider name is sent as an empty string. Unlike the row
                // display, this check does not treat the text "null" as blank.
                if ((m.getLandPhone() != null) && (!m.getLandPhone().equals(""))) {
                    landphone = m.getLandPhone();
                }
                else{
                    landphone = "";
                }
                String providername;
                if ((m.getProviderName() != null) && (!m.getProviderName().equals(""))) {
                    providername = m.getProviderName();
                }
                else{
                    providername = "";
                }

                Intent intent = new Intent(activity, DoctorAppointmentDetails.class);
                intent.putExtra("doctorname", Doctorname);
                intent.putExtra("doctordept", doctordept);
                intent.putExtra("address1", address1);
                intent.putExtra("address2", address2);
                intent.putExtra("gender", gender);
                intent.putExtra("qualification", qualification);
                intent.putExtra("description", description);
                intent.putExtra("city", city);
                intent.putExtra("email", email);
                intent.putExtra("mobile", mobile);
                intent.putExtra("landphone", landphone);
                intent.putExtra("docid", docid);
                intent.putExtra("health_app_id", healthAppId);
                intent.putExtra("name", familyName);
                intent.putExtra("imagename", imagename);
                // providerid is always sent empty, and I_CAME_FROM tells the booking screen that
                // it was opened from the care team list.
                intent.putExtra("providerid","");
                intent.putExtra("providername", providername);
                intent.putExtra("I_CAME_FROM", "CareTeam");
                // Unlike the share and notes actions, this one leaves the list activity open, so
                // going back returns to it.
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);

            }
        });

        // Tapping the row body or the booking area simulates a tap on the calendar icon, so all
        // three open the same booking screen.
        clickabel_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    calender.performClick();
                }catch(Exception e){
                    e.printStackTrace();
                }


            }
        });
        book_appo_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    calender.performClick();
                }catch(Exception e){
                    e.printStackTrace();
                }


            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // The confirmation message uses the name as displayed, so it includes any added
                // "Dr. " prefix.
                alert.setMessage("Are you sure you want to remove "+doctorname.getText().toString()+" from your Care Team list?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id put into the delete URL comes from getPatientID. The position is
                        // saved so that the success response knows which entry to remove.
                        PatientMyCareTeam m = careteam.get(position);
                        doctorid = m.getPatientID();
                        current_pos = position;

                        RemoveMyDoctor();
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // getting PatientMyCareTeam data for the row
        PatientMyCareTeam m = careteam.get(position);
        String fistname = m.getTitle();
        String lastnamename = m.getLastName();
        String docname=fistname+" "+lastnamename;
        String imagename = m.getImageName();

        // Same prefix rule as the booking intent: "John" with "Doe" is shown as "Dr. John Doe",
        // while "Dr. John" with "Doe" is shown as "Dr. John Doe" with no second prefix.
        if(!fistname.matches("(Dr|DR)\\b.*")){
            doctorname.setText("Dr. " + docname);
        }
        else{
            doctorname.setText(docname);
        }

        // An empty image name shows the placeholder directly; otherwise the name is appended to
        // Config.image_folder and loaded with the options built in the constructor. getImageName
        // must not return null here.
        if(imagename.equals("")){
            Log.e("imagenameif","imagenameif--" + imagename + "" + position);
            thumbnail.setImageResource(R.drawable.pro);
        } else {
            Log.e("imagenameelse","imagenameelse--" + imagename + "" + position);
            String imagedisplay = Config.image_folder + imagename;
            loader.displayImage(imagedisplay, thumbnail, options, null);
        }
        // Optional fields are hidden when null, empty or the literal text "null". Description and
        // gender get their text further down in either case.
        if ((m.getDescription() != null) && (!m.getDescription().equals("")) && (!m.getDescription().equals("null"))) {
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        if ((m.getProviderName() != null) && (!m.getProviderName().equals("")) && (!m.getProviderName().equals("null"))) {
            providername.setVisibility(View.VISIBLE);
            providername.setText(m.getProviderName());
        } else {
            providername.setVisibility(View.GONE);
        }
        if ((m.getGender() != null) && (!m.getGender().equals("")) && (!m.getGender().equals("null"))) {
            gender.setVisibility(View.VISIBLE);
        } else {
            gender.setVisibility(View.GONE);
        }
        if ((m.getLandPhone() != null) && (!m.getLandPhone().equals("")) && (!m.getLandPhone().equals("null"))) {
            workphone.setVisibility(View.VISIBLE);
            workphone.setText(m.getLandPhone());
        } else {
            workphone.setVisibility(View.GONE);
        }
        // Address2 is shown in the experience view with a suffix; for example, "12" becomes "12
        // Years Experience".
        if (((m.getAddress2() != null) && !m.getAddress2().equals("null") && (!m.getAddress2().equals("")))) {
            experience.setVisibility(View.VISIBLE);
            experience.setText(m.getAddress2() + " Years Experience");
        }
        else {
            experience.setVisibility(View.GONE);
        }

        // The department is written into two separate views of the row.
        departmentname.setText(m.getDepartment());
        qualificationname.setText(m.getQualification());
        description.setText(m.getDescription());
        gender.setText(m.getGender());
        place.setText(m.getPlace());
        department.setText(m.getDepartment());
        return rowView;
    }

    /**
     * Sends the delete request for the current doctorid and handles the reply. Success removes
     * careteam[current_pos]; invalid_grant or an auth failure hands the request to
     * AccessToken.GetAccessToken; anything else only shows a message. It is called only from the
     * delete confirmation.
     */
    private void RemoveMyDoctor(){

        // The stored token is copied into Config.ACCESS_TOKEN before the request is built, because
        // getHeaders reads it from there.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);

        // GET with no body; the id to remove is simply appended to the delete URL.
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DELETE_MYDOCTOR+doctorid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Doctor Remove Response: " + response.toString());
                        PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.GONE);

                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            // A reply with a status field always toasts its data field. Only the
                            // status "success" also removes the row.
                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals("success")) {

                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                                    // notifyDataSetChanged makes the list re-query getCount and
                                    // getView, so the rows after the removed one redraw with their
                                    // new positions.
                                    careteam.remove(current_pos);
                                    notifyDataSetChanged();
                                } else {

                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                                }}

                            else if(jObj.has("error")){
                                String error_message = jObj.getString("error");
                                // For invalid_grant the loading view stays on and the method
                                // returns early. This skips the final hide below, so the overlay
                                // remains visible while the same request is passed on with its
                                // queue tag.
                                if(error_message.equals("invalid_grant")){
                                    PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_remove_mydoctor");
                                    return;
                                } else {
                                    Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.GONE);
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every branch except the invalid_grant return, including when
                        // parsing throws.
                        PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("", "Doctor Remove Error: "
                        + error.getMessage());
                // Auth failures also pass the request on for a token refresh and leave the loading
                // view shown. Every other network error just hides it, with no message to the
                // user.
                if (error instanceof AuthFailureError) {
                    PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_remove_mydoctor");
                } else {
                    PatientMyCareTeamActivity.loading_Trans_care_id.setVisibility(View.GONE);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The initial timeout is 0 ms and Volley may retry once, using the default backoff
        // multiplier.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(
                0, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag matches the one passed to GetAccessToken, so both refer to the same request
        // group in the app's queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_remove_mydoctor");

    }

}
