/*
 * Fills a list with one row per lab, reading parallel static lists held by
 * ShareLabDoctor_Activity, and lets the user dial the lab or share the current note with it. Every
 * list is read at the same row position, so each must be at least as long as arrayName1, which
 * drives getCount. Tapping select opens a confirm dialog. On SHARE, sharenotetolab posts the note
 * id, the lab id and the image ids from HospNoteRecyclerAdapter.selectedFilePathID. The activity's
 * loading_Trans_id view is shown while the request runs and hidden when it ends, except while an
 * expired token is passed to AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import in.healthapp.hospital.ShareLabDoctor_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayAddress;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayCloseTime1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayContactName1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayLabId1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayMobile1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayName1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arrayOpenTime1;
import static in.healthapp.hospital.ShareLabDoctor_Activity.arraycity;
import static in.healthapp.hospital.ShareLabDoctor_Activity.facilityList;
import static in.healthapp.hospital.ShareLabDoctor_Activity.loading_Trans_id;
import static in.healthapp.hospital.ShareLabDoctor_Activity.noteid;
import static in.healthapp.hospital.hosp_adapter.HospNoteRecyclerAdapter.selectedFilePathID;

public class ShareSearchLabAdapter extends BaseAdapter {
    String TAG = this.getClass().getSimpleName();

    private Activity activity;
    private LayoutInflater inflater = null;
    private PrefManager_Token prefM_token;

    Typeface Font_Regular, Font_Bold;

    /**
     * Holds the image id last read in sharenotetolab's loop; each pass overwrites it.
     */
    String img_id;

    /**
     * Needs a live Activity: it supplies the inflater, the token store and the font assets, and
     * later the dialogs, toasts and the finish call.
     */
    public ShareSearchLabAdapter(Activity act) {

        activity = act;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prefM_token = new PrefManager_Token(activity);

        // Both fonts are loaded from assets once, here, and reused for every row, so getView never
        // reloads them.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_regular));

        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_bold));

    }

    /**
     * Counts rows by arrayName1 alone; the other lists are read at the same positions.
     */
    @Override
    public int getCount() {
        return arrayName1.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayName1.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Public static copies of the open and close times of the lab last confirmed with SHARE; being
     * static, they keep their value after this adapter is gone.
     */
    public static String labStartTime = "";
    public static String labCloseTime = "";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // A recycled row comes back with its old state, so every view below is reset on each call,
        // including the visibility of the facility fields.
        if (vi == null)
            vi = inflater.inflate(R.layout.list_share_row_selectedlab, null);

        // Shades alternate by position: rows 0, 2 and 4 take request_row, and rows 1, 3 and 5 take
        // request_row_alternate. The colour is set on every call because a recycled view may come
        // from a row of the other parity.
        if (position % 2 == 0) {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        } else {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));
        }

        TextView txtName = (TextView) vi.findViewById(R.id.hv_list_lab);
        TextView txtDistance = (TextView) vi.findViewById(R.id.hv_list_distance);
        TextView txtContactNumber = (TextView) vi.findViewById(R.id.hv_list_contactNum);
        TextView txtContactName = (TextView) vi.findViewById(R.id.hv_list_contactName);
        TextView txtLabtime = (TextView) vi.findViewById(R.id.hv_list_labtime);
        TextView txtFacility = (TextView) vi.findViewById(R.id.hv_list_facility);
        TextView facilityhint = (TextView) vi.findViewById(R.id.facilityhint);
        TextView txtcity = (TextView) vi.findViewById(R.id.hv_list_city);

        Button btnSelect = (Button) vi.findViewById(R.id.btn_hv_notify);
        Button btnContact = (Button) vi.findViewById(R.id.btn_hv_contact);

        txtName.setTypeface(Font_Regular);
        txtDistance.setTypeface(Font_Regular);
        txtContactNumber.setTypeface(Font_Regular);
        txtContactName.setTypeface(Font_Regular);
        txtLabtime.setTypeface(Font_Regular);
        txtFacility.setTypeface(Font_Regular);
        txtcity.setTypeface(Font_Regular);
        btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
        btnContact.setTypeface(Font_Regular, Typeface.BOLD);

        // Guards the list reads; if arrayName1 is empty, the row is returned with whatever text it
        // already had.
        if (arrayName1.size() > 0) {

            txtName.setText(arrayName1.get(position));
            txtDistance.setText(arrayAddress.get(position));
            txtContactNumber.setText(arrayMobile1.get(position));
            txtContactName.setText(arrayContactName1.get(position));
            txtcity.setText(arraycity.get(position));
            // For example, an open time of 09:00 and a close time of 18:00 show as "09:00 to
            // 18:00".
            txtLabtime.setText(arrayOpenTime1.get(position) + " to " + arrayCloseTime1.get(position));
            // An empty facility string hides both the hint and the text. The else branch must make
            // them visible again because a recycled row may have had them hidden.
            if("".equals(facilityList.get(position))){
                facilityhint.setVisibility(View.GONE);
                txtFacility.setVisibility(View.GONE);
            }else {
                facilityhint.setVisibility(View.VISIBLE);
                txtFacility.setVisibility(View.VISIBLE);
                txtFacility.setText(facilityList.get(position));
            }

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked here so no dialog opens while offline, and checked again inside
                    // SHARE because the connection can drop while the dialog is open.
                    if (Utils.isNetworkAvailable(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // setCancelable(false) means only SHARE or CANCEL closes the dialog.
                        builder.setMessage(activity.getResources().getString(R.string.share_lab_confirm)).setCancelable(false).setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The times are recorded before the second network check, so they
                                // change even when the share is not sent.
                                labStartTime = arrayOpenTime1.get(position);
                                labCloseTime = arrayCloseTime1.get(position);

                                if (Utils.isNetworkAvailable(activity)) {

                                    // position is final and captured by the listener, so the lab
                                    // id is read when SHARE is tapped, from whatever arrayLabId1
                                    // holds at that moment.
                                    String labid = arrayLabId1.get(position);
                                    sharenotetolab(labid, noteid);

                                } else {
                                  Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();


                    } else {

                        Toast.makeText(activity, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                    }


                }
            });

            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // trim removes spaces around the stored number before the tel: URI is
                        // built. ACTION_DIAL opens the dialer with the number filled in rather
                        // than placing the call, and any exception from starting it shows the
                        // toast.
                        String uri = "tel:" + arrayMobile1.get(position).trim();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, "No Sim Found To Dial", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
        return vi;
    }



    /**
     * Kept as a field so the listeners created inside its own constructor call can pass this same
     * request to AccessToken.GetAccessToken; a local variable could not be referenced there.
     */
    JsonObjectRequest jsonObjsharelabReq;

    /**
     * Builds a body such as
     * {"note":{"notes_id":noteid,"lab":labid,"notes_images_id":{"0":idA,"1":idB}}} for two
     * selected image ids, then posts it with the saved token. With no image selected,
     * notes_images_id is an empty object. JSON errors are only printed, so the request is still
     * sent with whatever was filled in.
     */
    private void sharenotetolab(final String labid, String noteid) {
        // Creating volley request obj

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();


        try {

            deviceJObject.put("notes_id",noteid);
            deviceJObject.put("lab",labid);


            // Image ids are keyed by their index as strings, which keeps the selection order.
            for (int j =0; j < selectedFilePathID.size(); j++) {

                img_id = selectedFilePathID.get(j);

                dobJObject.put("" + j, img_id);
            }

            deviceJObject.put("notes_images_id", dobJObject);

            returnedJObject.put("note", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is copied from preferences into Config before sending; getHeaders reads
        // Config.ACCESS_TOKEN when Volley asks for headers, rather than capturing it here.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Shown here and hidden again by the response or error listener.
        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);


        jsonObjsharelabReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_LAB_SHARENOTE, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Share Lab Response: " + response.toString());
                loading_Trans_id.setVisibility(View.GONE);

                try {

                    JSONObject jObj = new JSONObject(response
                            .toString());
                    // A status field is checked before an error field; a body with neither gets
                    // the generic toast.
                    if (jObj.has("status")) {

                        if (jObj.getString("status").equals(
                                "success")) {

                            String data = jObj.getString("data");

                                Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();

                                // On success the share screen closes with no exit animation.
                                activity.finish();
                                activity.overridePendingTransition(0, 0);

                        } else {

                            String data = jObj.getString("data");
                            Toast.makeText(activity,
                                    "" + data,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // invalid_grant returns early so the final hide below does not run. The
                        // loader stays up while the request and its queue tag are passed to
                        // AccessToken.GetAccessToken.
                        if (error_message.equals("invalid_grant")) {
                            loading_Trans_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity,
                                    jsonObjsharelabReq, null, null, "req_sharing_note_lab");
                            return;
                        } else {
                            Toast.makeText(activity,
                                    "" + error_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(
                                activity,
                                "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and control still reaches the hide below.
                    e.printStackTrace();
                }


                // hide the progress view
                loading_Trans_id.setVisibility(View.GONE);
            }



        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i(TAG, "Share Lab Error: " + error.getMessage());
                // An AuthFailureError takes the same path as invalid_grant; any other failure
                // hides the loader without a message.
                if (error instanceof AuthFailureError) {
                    loading_Trans_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity,
                            jsonObjsharelabReq,null, null, "req_sharing_note_lab");
                } else {
                    loading_Trans_id.setVisibility(View.GONE);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The headers are built on each call, so a token changed in Config after queueing
                // is used the next time Volley asks for them.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // The timeout, retry count and backoff multiplier are all Volley's defaults.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;// Volley default
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // The tag req_sharing_note_lab used when queueing matches the tag passed to
        // AccessToken.GetAccessToken.
        jsonObjsharelabReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjsharelabReq, "req_sharing_note_lab");
    }
}
