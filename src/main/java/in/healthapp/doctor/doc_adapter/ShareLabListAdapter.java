/*
 * Shows a list of labs in rows and lets a doctor share the current note, with any selected images,
 * to one of them by a POST request, or phone the lab's number. The adapter gets parallel lists
 * that all share one index: a row at position p reads entry p from each list. Tapping SHARE
 * records the lab's hours in the static fields, builds the JSON body from
 * ShareLabDoctor_Activity.noteid and DoctorNoteRecyclerAdapter.selectedFilePathID, and sends it
 * through the app-wide Volley queue. The loading view on ShareLabDoctor_Activity is shown before
 * sending and hidden or kept visible depending on how the response is handled.
 */
package in.healthapp.doctor.doc_adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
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
import in.healthapp.doctor.ShareLabDoctor_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Backs a list view with parallel string lists. getCount uses arrayName's size, so every other
 * list must hold at least that many entries or getView fails with an index error.
 */
public class ShareLabListAdapter extends BaseAdapter {
    String TAG = getClass().getSimpleName();
    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<String> arrayName, arrayAddr, arrayMobile, arrayContact;
    private ArrayList<String> arrayOpen, arrayClose;
    Typeface Font_Regular, Font_Bold;
    private ArrayList<String> arrayfacility;
    private ArrayList<String> arraycity;
    private ArrayList<String> arrayLabId;
    private PrefManager_Token prefM_token;
    /**
     * Static, so the values are shared by every instance and outlive the adapter. They are reset
     * to empty by each constructor call and filled only when a share is confirmed.
     */
    public static String labStartTime;
    public static String labCloseTime;
    String img_id;
    /**
     * Kept as a field so the response and error listeners can pass this same request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjsharelabReq;

    public ShareLabListAdapter(Activity act, ArrayList<String> arrName, ArrayList<String> arrAddr,
                               ArrayList<String> arrNum, ArrayList<String> arrCont,ArrayList<String> arrLabId,
                               ArrayList<String> arrOpen, ArrayList<String> arrClose, ArrayList<String> facility, ArrayList<String> city) {

        this.activity = act;
        this.arrayName = arrName;
        this.arrayAddr = arrAddr;
        this.arrayMobile = arrNum;
        this.arrayContact = arrCont;
        this.arrayOpen = arrOpen;
        this.arrayClose = arrClose;
        this.arrayfacility = facility;
        this.arraycity = city;
        this.arrayLabId = arrLabId;
        labStartTime = "";
        labCloseTime = "";
        // Inflater taken from the activity so rows use its theme and resources.
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public int getCount() {
        return arrayName.size();
    }

    public Object getItem(int position) {
        return arrayName.get(position);
    }

    /**
     * Every row reports id 0, so the position is the only key that tells rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row is reused as is. Every view in it is rebound below, including its click
        // listeners, so old data or an old position never carries over.
        if (view == null)
            view = inflater.inflate(R.layout.list_share_row_selectedlab, null);

        // Created on each bind because sharenotetolab reads the token from it later.
        prefM_token = new PrefManager_Token(activity);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_bold));

        // Alternates row shading: position 0 gets request_row, 1 gets request_row_alternate, 2
        // gets request_row again, and so on.
        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row_alternate));
        }

        TextView txtName = (TextView) view.findViewById(R.id.hv_list_lab);
        TextView txtDistance = (TextView) view
                .findViewById(R.id.hv_list_distance);
        TextView txtContactNumber = (TextView) view
                .findViewById(R.id.hv_list_contactNum);
        TextView txtContactName = (TextView) view
                .findViewById(R.id.hv_list_contactName);
        TextView txtLabtime = (TextView) view
                .findViewById(R.id.hv_list_labtime);
        final TextView txtFacility = (TextView) view
                .findViewById(R.id.hv_list_facility);
        TextView facilityhint=(TextView)view.findViewById(R.id.facilityhint);
        TextView txtcity = (TextView) view
                .findViewById(R.id.hv_list_city);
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


        // Rows are bound only when the name list has entries. Every list is read at the same
        // position.
        if (arrayName.size() > 0) {
            txtName.setText(arrayName.get(position));
            txtDistance.setText(arrayAddr.get(position));
            txtContactNumber.setText(arrayMobile.get(position));
            txtContactName.setText(arrayContact.get(position));
            txtcity.setText(arraycity.get(position));
            // Opening and closing times are joined into one label, for example "9:00" and "18:00"
            // become "9:00 to 18:00".
            txtLabtime.setText(arrayOpen.get(position) + " to " + arrayClose.get(position));

            // An empty facility string hides both the hint label and the value. Otherwise both are
            // shown and the value is set. A hidden view keeps its old text, which is not shown.
            if("".equals(arrayfacility.get(position))) {
                facilityhint.setVisibility(View.GONE);
                txtFacility.setVisibility(View.GONE);
            }
            else {
                facilityhint.setVisibility(View.VISIBLE);
                txtFacility.setVisibility(View.VISIBLE);
                txtFacility.setText(arrayfacility.get(position));
            }


            // The listener captures this call's final position, so the lab read on click matches
            // the row that was bound.
            btnSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is checked before the confirmation dialog and again when SHARE
                    // is pressed, because the connection can drop while the dialog is open.
                    if (Utils.isNetworkAvailable(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getResources().getString(R.string.share_lab_confirm))
                                .setCancelable(false)
                                .setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The hours are stored before the network check, so they
                                        // are set even when the share is not sent.
                                        labStartTime = arrayOpen.get(position);
                                        labCloseTime = arrayClose.get(position);
                                        if (Utils.isNetworkAvailable(activity)) {
                                            String labid = arrayLabId.get(position);
                                            // The note id comes from a static field on the
                                            // activity. It must be set before the user confirms.
                                            sharenotetolab(labid, ShareLabDoctor_Activity.noteid);
                                        }
                                        else{
                                            Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null){
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else{
                        Toast.makeText(activity, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btnContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On API 23 and up the permission may be requested here. That request is
                    // asynchronous, so the call attempt below runs at once. Without the grant,
                    // startActivity throws SecurityException, which the catch turns into a toast.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkContactPermission();
                    }
                    try {
                        // Surrounding spaces are trimmed from the stored number before it is
                        // turned into a tel: URI.
                        String uri = "tel:" + arrayMobile.get(position).trim();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(uri));
                        activity.startActivity(callIntent);
                    }catch (SecurityException e){
                        Toast.makeText(activity, "Please provide call permission to HealthApp", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Sends a share request for one lab and the current note. With noteid "N", labid "L" and two
     * selected images "a" and "b", the body is
     * {"note":{"notes_id":"N","lab":"L","notes_images_id":{"0":"a","1":"b"}}}.
     */
    private void sharenotetolab(String labid, String noteid) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        try {
            deviceJObject.put("notes_id", noteid);
            deviceJObject.put("lab", labid);
            // The image map is keyed by each image's index in selectedFilePathID as a string. With
            // no selected images, notes_images_id is an empty object.
            for (int j = 0; j < DoctorNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = DoctorNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);

            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The global token is refreshed from preferences before sending. getHeaders reads
        // Config.ACCESS_TOKEN when Volley builds the request, not when this method runs.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading view is shown here, and every response or error path below decides whether
        // it stays visible.
        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);

        jsonObjsharelabReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_LAB_SHARENOTE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.i(TAG, "Share Lab Response: " + response.toString());
                        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);
                        try {
                            // The reply is reparsed from its string form. A missing key makes
                            // getString throw, and that case falls to the catch.
                            JSONObject jObj = new JSONObject(response.toString());
                            // A reply with a "status" key is a normal result. "success" shows the
                            // server's data text, then closes the activity with no transition
                            // animation. Any other status only shows the data text.
                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals(
                                        "success")) {
                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, ""+ data, Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                    activity.overridePendingTransition(0, 0);
                                } else {
                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, ""+ data,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (jObj.has("error")) {
                                    String error_message = jObj.getString("error");
                                    // An invalid_grant error hands this same request to the token
                                    // helper, under the same tag used for the queue. It returns
                                    // early so the loading view stays visible instead of being
                                    // hidden at the end of this method.
                                    if (error_message.equals("invalid_grant")) {
                                        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
                                        AccessToken.GetAccessToken(activity, jsonObjsharelabReq, null,null, "req_sharing_note_lab");
                                        return;
                                    } else {
                                        Toast.makeText(activity, ""+ error_message, Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // A reply with neither "status" nor "error" gets a generic
                                    // message.
                                    Toast.makeText(activity,
                                            "Server Error!! Please Try Again Later",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try as well as after a parse exception, so the loading
                        // view is hidden on every path except the invalid_grant return.
                        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Share Lab Error: " + error.getMessage());
                // An AuthFailureError takes the same token path as invalid_grant and keeps the
                // loading view visible. Other errors hide it without telling the user.
                if (error instanceof AuthFailureError) {
                    ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjsharelabReq,null,null, "req_sharing_note_lab");
                }
                else{
                    ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");

                headers.put("Authorization", "Bearer "
                        + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Volley's stock timeout, retry count and backoff are set explicitly on this request.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;// Volley default
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjsharelabReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjsharelabReq, "req_sharing_note_lab");
    }

    @TargetApi(23)
    public void checkContactPermission() {
        int hasCallPermission_call = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (hasCallPermission_call != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                showMessageOKCancel("You need to allow HealthApp access to Location Service",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        123);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    123);
        }
    }
    /**
     * Uses the framework AlertDialog rather than the support one. Cancel has no listener, so it
     * only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
