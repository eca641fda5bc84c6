/*
 * Lists labs from parallel string lists, one row per lab, and lets the user share the current note
 * with a lab or phone it. Share asks for confirmation, then posts the note id from
 * ShareLabDoctor_Activity, the lab id and the image ids selected in HospNoteRecyclerAdapter to the
 * lab-share endpoint with Volley. A success response closes the activity. An expired token or an
 * auth failure hands the same request to AccessToken.GetAccessToken under the tag
 * "req_sharing_note_lab". State is shared through statics: the lab times here, the note id and
 * loading view in ShareLabDoctor_Activity, and Config.ACCESS_TOKEN.
 */
package in.healthapp.hospital.hosp_adapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each row binds index i of every list, so all lists must describe the same lab at the same index.
 */
public class ShareLabListAdapter extends BaseAdapter {

    String TAG = getClass().getSimpleName();
    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * getCount uses arrayName's size, so each other list must be at least that long or
     * get(position) throws IndexOutOfBoundsException.
     */
    private ArrayList<String> arrayName, arrayAddr, arrayMobile, arrayContact, arrayOpen, arrayClose, arrayfacility,
            arraycity, arrayLabId;
    /**
     * Static and shared by all instances; reset to empty in the constructor and set to the chosen
     * lab's open and close times when SHARE is confirmed.
     */
    public static String labStartTime, labCloseTime;
    private PrefManager_Token prefM_token;
    Typeface Font_Regular, Font_Bold;
    String img_id;
    /**
     * Kept in a field so the response and error callbacks can pass this same request to the token
     * refresh.
     */
    JsonObjectRequest jsonObjsharelabReq;


    /**
     * Argument order matters: the lab id list is the fifth argument, after the contact list and
     * before the opening times.
     */
    public ShareLabListAdapter(Activity a, ArrayList<String> arrName,
                               ArrayList<String> arrAddr, ArrayList<String> arrNum, ArrayList<String> arrCont, ArrayList<String> arrLabId,
                               ArrayList<String> arrOpen, ArrayList<String> arrClose, ArrayList<String> facility, ArrayList<String> city) {
        activity = a;
        arrayName = arrName;
        arrayAddr = arrAddr;
        arrayMobile = arrNum;
        arrayContact = arrCont;
        arrayOpen = arrOpen;
        arrayClose = arrClose;
        arrayfacility = facility;
        arraycity = city;
        arrayLabId = arrLabId;


        labStartTime = "";
        labCloseTime = "";
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayName.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null)
            view = inflater.inflate(R.layout.list_share_row_selectedlab, null);

        // The token manager and fonts are recreated on every bind; sharenotetolab reads
        // prefM_token, which is always set by the time a row's button can be pressed.
        prefM_token = new PrefManager_Token(activity);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        //zebra strip
        if (position % 2 == 0) {
            // Even positions use request_row and odd ones request_row_alternate; for example rows
            // 0 and 2 share one color and row 1 uses the other.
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
        // The BOLD style is applied to the regular typeface, so Android may draw a synthetic bold.
        btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
        btnContact.setTypeface(Font_Regular, Typeface.BOLD);


        // This always holds when getView runs, because the list only asks for positions below
        // getCount, which is arrayName's size.
        if (arrayName.size() > 0) {
            txtName.setText(arrayName.get(position));
            txtDistance.setText(arrayAddr.get(position));
            txtContactNumber.setText(arrayMobile.get(position));
            txtContactName.setText(arrayContact.get(position));
            txtcity.setText(arraycity.get(position));
            // Opening and closing times are joined as "<open> to <close>", for example "09:00" and
            // "18:00" give "09:00 to 18:00".
            txtLabtime.setText(arrayOpen.get(position) + " to " + arrayClose.get(position));


            // Only an exactly empty facility string hides both the hint and the value; any other
            // value is shown.
            if ("".equals(arrayfacility.get(position))) {
                facilityhint.setVisibility(View.GONE);
                txtFacility.setVisibility(View.GONE);
            } else {
                facilityhint.setVisibility(View.VISIBLE);
                txtFacility.setVisibility(View.VISIBLE);
                txtFacility.setText(arrayfacility.get(position));
            }

                /*
                 *   Select Button Onclicklistener
                 */
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The network is checked here before the dialog opens and again on SHARE,
                    // because the connection can drop while the dialog is open.
                    if (Utils.isNetworkAvailable(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getResources().getString(R.string.share_lab_confirm))
                                .setCancelable(false)
                                .setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The lab times are stored before the second network
                                        // check, so they hold the last confirmed lab even when the
                                        // share is not sent.
                                        labStartTime = arrayOpen.get(position);
                                        labCloseTime = arrayClose.get(position);

                                        if (Utils.isNetworkAvailable(activity)) {
                                            // The lab id comes from this list's own ids, aligned
                                            // with arrayName.
                                            String labid = arrayLabId.get(position);
                                            // The note id is read from the activity's static field
                                            // at the moment SHARE is pressed.
                                            sharenotetolab(labid, ShareLabDoctor_Activity.noteid);
                                        } else {
                                            Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                })
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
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


                /*
                 *   Lab Contact Number Onclicklistener
                 */
            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On API 23 and later the permission check runs first. A permission request
                    // does not block, so the call below is tried at once; without the grant,
                    // startActivity throws SecurityException and the toast is shown instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        checkContactPermission();
                    }

                    try {
                        // The number is trimmed before use, so " 12345 " dials as "tel:12345".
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
     * Builds a body of the form
     * {"note":{"notes_id":..,"lab":..,"notes_images_id":{"0":..,"1":..}}} and posts it, showing
     * the activity's loading view while the request runs.
     */
    private void sharenotetolab(final String labid, String noteid) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("notes_id", noteid);
            deviceJObject.put("lab", labid);

            for (int j = 0; j < HospNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = HospNoteRecyclerAdapter.selectedFilePathID.get(j);
                // Image ids are keyed by their index as text; two selected ids give
                // {"0":first,"1":second}, and no selection gives an empty object.
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is copied into the global Config field, which getHeaders reads each time the
        // request is sent, including a resend after a refresh.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading view stays visible on the token refresh paths and is hidden on every other
        // outcome.
        ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);

        jsonObjsharelabReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_LAB_SHARENOTE, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Share Lab Response: " + response.toString());

                ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);


                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        // On success the server's "data" text is shown, then the activity is
                        // closed with no transition animation.
                        if (jObj.getString("status").equals("success")) {

                            String data = jObj.getString("data");
                            Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        } else {

                            String data = jObj.getString("data");
                            Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                        }

                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // For invalid_grant the loading view stays up and the request is handed to
                        // the token refresh; the return skips the final hide below.
                        if (error_message.equals("invalid_grant")) {
                            ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjsharelabReq, null, null, "req_sharing_note_lab");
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

                // Reached after success, other errors, a missing status, and parse exceptions, so
                // the loading view is hidden in each of those cases.
                ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Share Lab Error: " + error.getMessage());
                // Volley reports HTTP 401 and 403 as AuthFailureError; those go to the token
                // refresh with the same request and tag.
                if (error instanceof AuthFailureError) {

                    ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjsharelabReq, null, null, "req_sharing_note_lab");
                } else {
                    // Other network errors only hide the loading view; the user gets no message.
                    ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);

                }


            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Volley's default timeout, one retry, backoff multiplier 1.
        jsonObjsharelabReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // The tag given here matches the one passed to AccessToken.GetAccessToken for the resend.
        AppController.getInstance().addToRequestQueue(jsonObjsharelabReq, "req_sharing_note_lab");
    }

    /**
     * When CALL_PHONE is not granted and Android gives no rationale to show, an explanation dialog
     * is shown first and its Ok button requests the permission. Otherwise the permission is
     * requested directly with request code 123, and the result goes to the activity.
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
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 123);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 123);
        }
    }

    /**
     * Shows a two-button dialog; Cancel has no listener, so it only closes the dialog.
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
