/*
 * Shows a doctor's consultation locations as list rows and lets the user edit or delete each one.
 * getView fills a recycled row from the item at its position, hides the edit and delete controls
 * for status "0", and wires both buttons. Edit starts EditDoctorLocation for a result, with the
 * location's fields as extras. Delete asks for confirmation, stores the id and row index in the
 * shared fields locid and current_pos, then calls RemoveMyLocation, which sends a GET to the
 * delete URL and, on a success status, removes that row and refreshes the list. The hosting
 * activity's static loading_Rl overlay is shown while the request is pending and hidden when it
 * settles.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import in.healthapp.doctor.DocConsultationLoc_Activity;
import in.healthapp.doctor.EditDoctorLocation;
import in.healthapp.doctor.doc_data.DocConsultLocation;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list is kept by reference, so a successful delete removes the row from the caller's own
 * ArrayList too.
 */
public class DocConsultLocationAdapter extends BaseAdapter {


    Activity activity;
    LayoutInflater inflater;

    /**
     * Both fonts are loaded once in the constructor from the asset paths held in string resources,
     * then reused for every row instead of being read from assets on each bind.
     */
    Typeface Font_Regular, Font_Bold;
    private ArrayList<DocConsultLocation> locationlist;

    /**
     * Index of the row whose deletion is in flight; the confirm dialog writes it just before
     * RemoveMyLocation, and the response reads it when it arrives, so it names whichever row was
     * confirmed last.
     */
    int current_pos = 0;
    String TAG = getClass().getSimpleName();
    private PrefManager_Token prefM_token;
    /**
     * Server id of the location being deleted, appended to the delete URL; it is set together with
     * current_pos.
     */
    private String locid;

    public DocConsultLocationAdapter(Activity mActivity, ArrayList<DocConsultLocation> locationlist)
    {
        activity = mActivity;

        this.locationlist = locationlist;
        prefM_token = new PrefManager_Token(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_regular));

        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int
    getCount() {
        return locationlist.size();
    }

    @Override
    public Object getItem(int position) {
        return locationlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: after a removal, every later row
        // shifts up by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Only a null convertView inflates doc_loc_row; a recycled row is reused, and every view
        // below is reset so nothing from its previous item carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.doc_loc_row, null);
        }
        // Stripes alternate by index: positions 0, 2 and 4 get request_row, while 1, 3 and 5 get
        // request_row_alternate. This is recomputed on each bind because a recycled row can land
        // at a new position.
        if (position % 2 == 0) {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row));
        } else {
            view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row_alternate));
        }

        TextView txt_loc = (TextView) view.findViewById(R.id.txt_loc);

        TextView txt_phone = (TextView) view
                .findViewById(R.id.txt_phone);
        TextView txt_address = (TextView) view
                .findViewById(R.id.txt_address);
        TextView txt_city = (TextView) view.findViewById(R.id.txt_city);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        final Button editlocation = (Button) view.findViewById(R.id.editlocation);

        txt_loc.setTypeface(Font_Regular);
        txt_phone.setTypeface(Font_Regular);
        txt_address.setTypeface(Font_Regular);
        txt_city.setTypeface(Font_Regular);
        editlocation.setTypeface(Font_Regular);

        // The status is compared as a string, and it decides whether the edit and delete controls
        // appear.
        final DocConsultLocation mm = locationlist.get(position);

        //Not editable or deletable while location status is 0
        if(mm.getStatus().equals("0"))
        {
            delete.setVisibility(View.GONE);
            editlocation.setVisibility(View.GONE);
        }else
        {
            delete.setVisibility(View.VISIBLE);
            editlocation.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so the captured position always matches the
        // row's current item.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage("Are you sure you want to delete Location?");
                alert.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The network check runs when Yes is tapped, not when the dialog
                                // opens; without a connection only a toast appears and nothing is
                                // deleted.
                                if (Utils.isNetworkAvailable(activity)) {
                                    // The item is read again at click time, and its id and
                                    // position go into fields because RemoveMyLocation takes no
                                    // arguments.
                                    DocConsultLocation m = locationlist.get(position);
                                    locid = m.getID();
                                    current_pos = position;
                                    RemoveMyLocation();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        });


        editlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing also needs the network; without it only a toast is shown and no screen
                // opens.
                if (Utils.isNetworkAvailable(activity)) {
                    DocConsultLocation m = locationlist.get(position);
                        // Every location field is sent as an extra under the keys below, including
                        // the id.
                        Intent intent = new Intent(activity, EditDoctorLocation.class);
                        intent.putExtra("location", m.getLocation());
                        intent.putExtra("phone", m.getPhone());
                        intent.putExtra("address", m.getAddress());
                        intent.putExtra("country_id", m.getCountryId());
                        intent.putExtra("state_id", m.getStateId());
                        intent.putExtra("district_id", m.getDistrictId());
                        intent.putExtra("city", m.getCity());
                        intent.putExtra("pincode", m.getPincode());
                        intent.putExtra("lat", m.getLatitude());
                        intent.putExtra("lng", m.getLongitude());
                        intent.putExtra("id", m.getID());
                        // The hosting activity's onActivityResult matches
                        // REQUEST_EDIT_CONSULT_LOC to pick up the edited location.
                        activity.startActivityForResult(intent, DocConsultationLoc_Activity.REQUEST_EDIT_CONSULT_LOC);
                        // Passing 0 for both animations switches to the edit screen with no
                        // transition.
                        activity.overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // This is the same item as mm; the four texts are set and colored on every bind so a
        // recycled row never shows an earlier item's values.
        final DocConsultLocation m = locationlist.get(position);
        txt_loc.setText(m.getLocation());
        txt_phone.setText(m.getPhone());
        txt_address.setText(m.getAddress());
        txt_city.setText(m.getCity());

        txt_loc.setTextColor(view.getResources().getColor(
                R.color.color_textblue));
        txt_phone.setTextColor(view.getResources().getColor(
                R.color.color_textblue));
        txt_address.setTextColor(view.getResources().getColor(
                R.color.color_textblue));
        txt_city.setTextColor(view.getResources().getColor(
                R.color.color_textblue));
        return view;
    }

    //Remove Location
    JsonObjectRequest jsonObjReq_Reports;

    /**
     * Deletes the location named by locid. The request is kept in jsonObjReq_Reports so that both
     * callbacks can hand this very request object to AccessToken.GetAccessToken under the tag
     * req_remove_location when the token is rejected.
     */
    private void RemoveMyLocation()
    {
        // Creating volley request obj
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // loading_Rl is a static field of the hosting activity, so it must already be set when a
        // delete is confirmed.
        DocConsultationLoc_Activity.loading_Rl.setVisibility(View.VISIBLE);

        // A GET with the id appended to the URL and no body; the headers come from getHeaders
        // below.
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DELETE_LOCATION + locid, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Location Remove Response: " + response.toString());
                        DocConsultationLoc_Activity.loading_Rl.setVisibility(View.GONE);

                        try {
                            // The parsed response is parsed again from its string form; a missing
                            // key or wrong type throws JSONException, which the catch below only
                            // prints.
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {
                                // Only the exact status "success" removes the row; any other
                                // status shows the server's data text as a toast.
                                if (jObj.getString("status").equals("success")) {

                                    Toast.makeText(activity, "Successfully Deleted", Toast.LENGTH_SHORT).show();
                                    // Removes by index from the shared list, then
                                    // notifyDataSetChanged redraws it with the later rows shifted
                                    // up and restriped.
                                    locationlist.remove(current_pos);
                                    notifyDataSetChanged();
                                } else {
                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (jObj.has("error")) {
                                    String error_message = jObj.getString("error");
                                    // An invalid_grant error keeps the overlay up and passes the
                                    // same request on; the return skips the final hide below.
                                    if (error_message.equals("invalid_grant")) {
                                        DocConsultationLoc_Activity.loading_Rl.setVisibility(View.VISIBLE);
                                        AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_remove_location");
                                        return;

                                    } else {
                                        Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A body with neither status nor error is reported as a server
                                    // error.
                                    DocConsultationLoc_Activity.loading_Rl.setVisibility(View.GONE);
                                    Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // After a caught exception no message is shown, but the overlay is
                            // still hidden below.
                            e.printStackTrace();
                        }

                        // Runs after every branch above except the one that shows the overlay
                        // for token renewal.
                        DocConsultationLoc_Activity.loading_Rl.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("", "Doctor Remove Error: " + error.getMessage());
                // Only an AuthFailureError is handed to AccessToken; any other network error just
                // hides the overlay and shows no message.
                if (error instanceof AuthFailureError) {
                    DocConsultationLoc_Activity.loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_remove_location");
                } else {
                    DocConsultationLoc_Activity.loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent, so the header carries whatever
                // Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // The timeout is handed to the connection as is, and the backoff multiplier scales it
        // for each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Default timeout, retry count and backoff multiplier, all taken from Volley's
        // DefaultRetryPolicy.
        jsonObjReq_Reports.setRetryPolicy(policy);
        // Queued under req_remove_location, the same tag passed to AccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_remove_location");
    }


}
