/*
 * Feeds a list of prescription rows into a ListView and, when a row's view button is tapped, posts
 * that row's note id and image ids to the prescription-viewing endpoint. getView binds each
 * Precription_Data item to a recycled ViewHolder and hides the mobile and shared-by lines when
 * they hold no usable value. ViewPrecription builds the JSON body, shows the host activity's
 * static loading view and queues a Volley request. On success the response handler fills the five
 * public static lists, opens PrecriptionNoteGallery_Activity and finishes the current activity.
 * Each new request first replaces those lists with empty ones.
 */
package in.healthapp.pharmacy.pharmacy_adapter;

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
import com.android.volley.RetryPolicy;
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
import in.healthapp.pharmacy.PharmacyPrecription_Activity;
import in.healthapp.pharmacy.PrecriptionNoteGallery_Activity;
import in.healthapp.pharmacy.pharmacy_data.Precription_Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrecriptionListAdapter extends BaseAdapter {

    String TAG = this.getClass().getSimpleName();

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Precription_Data> precriptionlist;

    private PrefManager_Token prefM_token;

    Typeface Font_Regular, Font_Bold;

    /**
     * Public and static so they outlive this adapter; they stay null until the first
     * ViewPrecription call. A successful response appends one entry to each of the first four
     * lists and one URL per image to arrayimage.
     */
    public static ArrayList<String> arraynote = null;
    public static ArrayList<String> arrayconsultdate = null;
    public static ArrayList<String> arrayapprovetime = null;
    public static ArrayList<String> arraydocname = null;
    public static ArrayList<String> arrayimage = null;

    /**
     * group_id is set by the click handler just before ViewPrecription reads it; img_id only holds
     * the current loop value.
     */
    String group_id, img_id;
    /**
     * Kept in a field so a later tap can cancel the request still in flight, and so the
     * token-refresh calls can be handed this same request object.
     */
    JsonObjectRequest jsonObjReq_Reports;

    public PrecriptionListAdapter(Activity activity, ArrayList<Precription_Data> precriptionList) {
        this.activity = activity;
        this.precriptionlist = precriptionList;

        // Both fonts are loaded once per adapter from asset paths stored in string resources, then
        // reused for every row.
        this.Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        this.Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        this.prefM_token = new PrefManager_Token(activity);
    }

    @Override
    public int getCount() {
        return precriptionlist.size();
    }

    @Override
    public Object getItem(int location) {
        return precriptionlist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched lazily on the first getView call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        // findViewById runs only for newly inflated rows; recycled rows get their views back from
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.precription_list_row, null);

            holder = new ViewHolder();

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

        // Odd positions get list_evencolor and even positions get list_oddcolor, so the first row
        // (position 0) uses list_oddcolor. The color is set on every bind because a recycled view
        // still carries the previous row's color.
        if(position % 2 == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        }else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
        }

        //Set Fonts Style
        holder.patientname.setTypeface(Font_Regular);
        holder.txthid.setTypeface(Font_Regular);
        holder.txtmobile.setTypeface(Font_Regular);
        holder.txtsharedby.setTypeface(Font_Regular);
        holder.dateTime.setTypeface(Font_Regular);
        holder.btnView.setTypeface(Font_Regular, Typeface.BOLD);

        //Viewing Precription
        holder.btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled button always acts on the
                // position it currently shows.
                Precription_Data m = precriptionlist.get(position);
                String note_idd = m.getNoteId();

                if (Utils.isNetworkAvailable(activity)) {
                    // The image ids come from the host activity's list at the same index, so that
                    // list must stay index-aligned with precriptionlist.
                    group_id = PharmacyPrecription_Activity.arrayimageid.get(position);

                    ViewPrecription(note_idd);
                } else {
                    Toast.makeText(activity, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Precription_Data m = precriptionlist.get(position);
        holder.patientname.setText(m.getName());
        holder.txthid.setText(m.getPatientId());
        holder.dateTime.setText(m.getCreated_On());

        // The phone line is shown only if the value is non-null, non-empty and not the literal
        // text "null"; a leading space separates it from the label.
        if (m.getMobile() != null && !m.getMobile().equals("") && !m.getMobile().isEmpty() && !m.getMobile().equals("null")) {
            holder.mobilelayout1.setVisibility(View.VISIBLE);
            holder.txtmobile.setText(" " + m.getMobile());
        } else {
            holder.mobilelayout1.setVisibility(View.GONE);
        }

        // The shared-by line uses the same rule as the phone line.
        if (m.getSharedBy() != null && !m.getSharedBy().equals("") && !m.getSharedBy().isEmpty() && !m.getSharedBy().equals("null")) {
            holder.sharedlayout.setVisibility(View.VISIBLE);
            holder.txtsharedby.setText(" " + m.getSharedBy());
        } else {
            holder.sharedlayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void ViewPrecription(String note_idd) {
        // Cancelling the earlier request keeps its response from being delivered, so only the
        // latest tap opens the gallery.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }

        // The lists are reset here, before the request is sent, so results from an earlier note
        // never mix with the new ones.
        arraynote = new ArrayList<String>();
        arrayconsultdate = new ArrayList<String>();
        arrayapprovetime = new ArrayList<String>();
        arraydocname = new ArrayList<String>();
        arrayimage = new ArrayList<String>();

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        try {

            deviceJObject.put("notes_id", note_idd);

            // Example: group_id "[12, 15]" becomes "12, 15" and splits into "12" and " 15". After
            // trimming, the loop builds {"0":"12","1":"15"}, giving a body of
            // {"hcp":{"notes_id":…,"notes_images_id":{"0":"12","1":"15"}}}. An empty group_id
            // splits into one empty string, which gives {"0":""}.
            List<String> imageList = Arrays.asList(group_id.replace("[", "").replace("]", "").split(","));

            for (int j = 0; j < imageList.size(); j++) {
                img_id = imageList.get(j);
                dobJObject.put(j + "", img_id.trim());

                Log.e("img_id","img_id----" + img_id.trim());
            }

            deviceJObject.put("notes_images_id", dobJObject);

            returnedJObject.put("hcp", deviceJObject);

            Log.e("object","object"+returnedJObject);

        } catch (Exception e1) {
            // Failures are only logged and the request is still sent. For example, a null group_id
            // throws before "hcp" is added, so the body goes out as an empty object.
            e1.printStackTrace();
        }

        // The token is copied into the shared Config field, which getHeaders reads when the
        // request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The loading indicator is a static view owned by the host activity; each branch of the
        // handlers below decides whether it stays visible.
        PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_VIEWING_PRECRIPTION, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "View Precription Response: " + response.toString());

                PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.GONE);

                try {

                    JSONObject jObj = new JSONObject(response.toString());

                    // The response takes one of these shapes. A "status" of success carries a data
                    // object. Any other status carries a message in "data". An "error" key
                    // carrying invalid_grant starts a token refresh. Anything else gets a generic
                    // toast.
                    if (jObj.has("status")) {

                        if (jObj.getString("status").equals("success")) {

                            JSONObject dataObj = jObj.getJSONObject("data");

                            String note = dataObj.getString("note");
                            String name = dataObj.getString("doctor_name");
                            String consultDate = dataObj.getString("consultDate");
                            String approveTime = dataObj.getString("approveTime");

                            ArrayList<String> image = new ArrayList<String>();

                            // Each image object's fileName is prefixed with
                            // Config.DOC_NOTE_IMAGE_URL, so arrayimage can hold several URLs while
                            // the other lists hold one entry each.
                            JSONArray jsonData_images = dataObj.getJSONArray("images");
                            for (int ii = 0; ii < jsonData_images.length(); ii++) {
                                String image1 = ((JSONObject) jsonData_images.get(ii)).getString("fileName");
                                arrayimage.add(Config.DOC_NOTE_IMAGE_URL + image1);
                            }

                            arraynote.add(note);
                            arrayconsultdate.add(consultDate);
                            arrayapprovetime.add(approveTime);
                            arraydocname.add(name);

                            // The gallery opens with no transition animation, and this activity is
                            // finished so back navigation skips it.
                            Intent intent = new Intent(activity, PrecriptionNoteGallery_Activity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                            activity.finish();

                        } else {

                            String data = jObj.getString("data");
                            Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                        }

                    } else if (jObj.has("error")) {

                        String error_message = jObj.getString("error");

                        if (error_message.equals("invalid_grant")) {

                            //New Token...
                            PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_view_precription");
                            // Returning here skips the final hide below, so the loading view stays
                            // visible while the token is refreshed.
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

                // This runs after every branch except invalid_grant, including when parsing
                // throws.
                PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i(TAG, "View Precription Error: " + error.getMessage());

                // Volley reports HTTP authentication failures as AuthFailureError, which starts
                // the token refresh; any other network error only hides the loading view.
                if (error instanceof AuthFailureError) {

                    //New Token...
                    PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_view_precription");
                } else{
                    PharmacyPrecription_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                }

            }
        }) {

            //Passing some request headers*
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when the request is sent, so the Authorization value reflects
                // whatever Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };


        // The policy uses a timeout of 0 ms, at most one retry and a backoff multiplier of 1.0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq_Reports.setRetryPolicy(policy);
        // The queue tag matches the tag passed to GetAccessToken, which lets requests be grouped
        // or cancelled by that tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_view_precription");
    }

    public class ViewHolder {
        TextView patientname, txthid, txtmobile, txtsharedby, dateTime;
        Button btnView;
        LinearLayout mobilelayout1, sharedlayout;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
