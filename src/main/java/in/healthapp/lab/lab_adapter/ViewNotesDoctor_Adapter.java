/*
 * Lists doctor notes with patient name, id, creation time, and optional mobile and shared-by
 * lines, each with a View button. Pressing the button posts the note id and that row's image ids
 * to the prescription endpoint with Volley. On success the response is written into the static
 * lists on this adapter, and LabNoteGallery_Activity is opened to read them; the current activity
 * then finishes. The loading overlay and image-id source are static members of
 * ViewDoctorNotesActivity, shared with that screen. An invalid_grant or auth failure passes the
 * pending request to AccessToken.GetAccessToken for a token refresh.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import in.healthapp.helper.Utils;
import in.healthapp.lab.LabNoteGallery_Activity;
import in.healthapp.lab.ViewDoctorNotesActivity;
import in.healthapp.lab.lab_data.ViewNotesDoctor_Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewNotesDoctor_Adapter extends BaseAdapter {

    String TAG = getClass().getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ViewNotesDoctor_Data> viewdocnoteslist;


    Typeface Font_Regular;
    Typeface Font_Bold;
    private PrefManager_Token prefM_token;
    /**
     * Raw image-id text for the row whose button was pressed last, set just before ViewPrecription
     * reads it.
     */
    String group_id;
    /**
     * Last request sent, kept so a new press can cancel it and so the token refresh can resend it.
     */
    JsonObjectRequest jsonObjReq_Reports;
    /**
     * Static results of the last successful request, read by the gallery screen once it starts.
     * Each is replaced by a new empty list whenever a request begins.
     */
    public static ArrayList<String> arraynote;
    public static ArrayList<String> arrayconsultdate;
    public static ArrayList<String> arrayapprovetime;
    public static ArrayList<String> arraydocname;
    public static ArrayList<String> arrayimage;
    String img_id;

    public ViewNotesDoctor_Adapter(Activity activity, ArrayList<ViewNotesDoctor_Data> viewdocnoteslist) {
        this.activity = activity;

        this.viewdocnoteslist = viewdocnoteslist;

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(activity);


    }

    public int getCount() {
        return viewdocnoteslist.size();
    }

    public Object getItem(int location) {
        return viewdocnoteslist.get(location);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


        // The inflater is fetched lazily on the first getView call and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.precription_list_row, null);


            holder.patientname = (TextView) convertView.findViewById(R.id.patientname);
            holder.txthid = (TextView) convertView.findViewById(R.id.txthid);
            holder.txtmobile = (TextView) convertView.findViewById(R.id.txtmobile);
            holder.txtsharedby = (TextView) convertView.findViewById(R.id.txtsharedby);
            holder.btnView = (Button) convertView.findViewById(R.id.btnView);
            holder.dateTime = (TextView) convertView.findViewById(R.id.date_time_id);
            holder.mobilelayout1 = (LinearLayout) convertView.findViewById(R.id.mobilelayout1);
            holder.sharedlayout = (LinearLayout) convertView.findViewById(R.id.sharedlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //   First line even and odd color set
        if (position % 2 == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
        }

        holder.patientname.setTypeface(Font_Regular);
        holder.txthid.setTypeface(Font_Regular);
        holder.txtmobile.setTypeface(Font_Regular);
        holder.txtsharedby.setTypeface(Font_Regular);
        holder.dateTime.setTypeface(Font_Regular);
        holder.btnView.setTypeface(Font_Regular, Typeface.BOLD);


        // The listener captures this row's position, which is the index into both viewdocnoteslist
        // and ViewDoctorNotesActivity.arrayimageid, so those two lists must stay aligned.
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewNotesDoctor_Data m = viewdocnoteslist.get(position);
                String note_idd = m.getNoteId();

                if (Utils.isNetworkAvailable(activity)) {
                    // group_id must be set before ViewPrecription runs, because the request body
                    // is built from it.
                    group_id = ViewDoctorNotesActivity.arrayimageid.get(position);
                    ViewPrecription(note_idd);
                } else {
                    Toast.makeText(activity, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewNotesDoctor_Data m = viewdocnoteslist.get(position);
        holder.patientname.setText(m.getName());
        holder.txthid.setText(m.getPatientId());
        holder.dateTime.setText(m.getCreated_On());


        // A mobile number counts only if it is non-null, non-empty and not the literal text
        // "null"; otherwise its whole layout is hidden. The leading space separates the number
        // from its label.
        if ((m.getMobile() != null) && !m.getMobile().equals("") && (!m.getMobile().isEmpty()) && (!m.getMobile().equals("null"))) {
            holder.mobilelayout1.setVisibility(View.VISIBLE);
            holder.txtmobile.setText(" " + m.getMobile());
        } else {
            holder.mobilelayout1.setVisibility(View.GONE);
        }

        if ((m.getSharedBy() != null) && !m.getSharedBy().equals("") && (!m.getSharedBy().isEmpty()) && (!m.getSharedBy().equals("null"))) {
            holder.sharedlayout.setVisibility(View.VISIBLE);
            holder.txtsharedby.setText(" " + m.getSharedBy());
        } else {
            holder.sharedlayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView patientname;
        TextView txthid;
        TextView txtmobile;
        TextView txtsharedby;
        Button btnView;
        TextView dateTime;
        LinearLayout mobilelayout1,sharedlayout;
    }


    private void ViewPrecription(String note_idd) {
        // Cancelling the earlier request keeps two quick presses from both opening the gallery.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        arraynote = new ArrayList<String>();
        arrayconsultdate = new ArrayList<String>();
        arrayapprovetime = new ArrayList<String>();
        arraydocname = new ArrayList<String>();
        arrayimage = new ArrayList<String>();

        // Builds {"hcp":{"notes_id":id,"notes_images_id":{"0":...,"1":...}}}. For example,
        // group_id "[12, 15]" loses its brackets, splits on commas into "12" and " 15", and after
        // trimming becomes {"0":"12","1":"15"}.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        JSONObject dobJObject = new JSONObject();
        try {
            deviceJObject.put("notes_id", note_idd);

            List<String> imageList = Arrays.asList(group_id.replace("[", "").replace("]", "").split(","));

            for (int j = 0; j < imageList.size(); j++) {

                img_id = imageList.get(j);
                dobJObject.put("" + j, img_id.trim());
                Log.e("img_id", "img_id----" + img_id.trim());
            }
            deviceJObject.put("notes_images_id", dobJObject);

            returnedJObject.put("hcp", deviceJObject);

            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The token is copied into the shared Config field, which getHeaders reads when Volley
        // sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_VIEWING_PRECRIPTION, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.i(TAG, "View Precription Response: " + response.toString());
                ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {

                        if (jObj.getString("status").equals("success")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            String note = dataObj.getString("note");
                            String name = dataObj.getString("doctor_name");
                            String consultDate = dataObj.getString("consultDate");
                            String approveTime = dataObj.getString("approveTime");
                            ArrayList<String> image_id = new ArrayList<String>();

                            // Each image entry's fileName is joined to the doctor-note image base
                            // URL. The note, date, time and doctor name each add exactly one
                            // entry.
                            JSONArray jsonData_images = dataObj.getJSONArray("images");
                            for (int ii = 0; ii < jsonData_images.length(); ii++) {

                                String image =jsonData_images.getJSONObject(ii).getString("fileName");
                                arrayimage.add(Config.DOC_NOTE_IMAGE_URL + image);
                            }
                            arraynote.add(note);
                            arrayconsultdate.add(consultDate);
                            arrayapprovetime.add(approveTime);
                            arraydocname.add(name);

                            Intent intent = new Intent(activity, LabNoteGallery_Activity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                            // Finishing the current activity removes this screen, so the gallery
                            // must be left by its own navigation.
                            activity.finish();
                        } else {
                            String data = jObj.getString("data");
                            Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");

                        // invalid_grant keeps the overlay visible and hands the same request to
                        // the token refresh. The return skips the code below that would hide the
                        // overlay.
                        if (error_message.equals("invalid_grant")) {
                            ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_view_precription");
                            return;
                        } else {
                            Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after every outcome that did not return early, including exceptions
                // caught while parsing.
                ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "View Precription Error: " + error.getMessage());
                // Auth failures reported by Volley are retried through the same token-refresh path
                // as invalid_grant; any other error only hides the overlay.
                if (error instanceof AuthFailureError) {
                    ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_view_precription");

                } else {
                    ViewDoctorNotesActivity.loading_Trans_care_id.setVisibility(View.GONE);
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
        // The arguments are an initial timeout of 0 ms, at most 1 retry and a backoff multiplier
        // of 1.0.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // The request is queued under the "req_view_precription" tag, the same tag passed to the
        // token refresh.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_view_precription");
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
