/*
 * Displays a list of out-of-station entries and lets the user cancel any of them through a server
 * call. Each entry is a list of strings. getView fills a row from one entry and attaches a delete
 * button. Confirming the dialog posts a cancel request whose URL ends with the entry's seventh
 * string. On success the entry is removed from the same list the caller passed in and the list
 * redraws. An invalid_grant body or an AuthFailureError passes that same request to
 * AccessToken.GetAccessToken under the tag "cancel_outof_station".
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelOutOfStationAdapter extends BaseAdapter {
    private static final String TAG = CancelOutOfStationAdapter.class.getSimpleName();

    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Each inner list is read by index: 0 location, 1 address, 2 contact, 3 city, 4 and 5 the
     * start and end of the date range, 6 the id appended to the cancel URL. Every entry needs at
     * least seven strings, or getView or the delete handler throws IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<String>> arrayOutStationDetails;

    private PrefManager_Token prefM_token;
    /**
     * This field is overwritten on every confirmed delete, so it holds only the most recently
     * built request.
     */
    JsonObjectRequest jsonObjReq;
    Typeface Font_Regular, Font_Bold;

    public CancelOutOfStationAdapter(Activity a, ArrayList<ArrayList<String>> arrOutDetails){
        activity = a;
        // The caller's list is stored by reference, not copied. Removing an entry after a
        // successful cancel therefore also changes the caller's list.
        arrayOutStationDetails = arrOutDetails;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prefM_token = new PrefManager_Token(activity);
        // Both typefaces are loaded from assets once here rather than on every getView call. Only
        // Font_Regular is applied to the row.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }
    @Override
    public int getCount() {
        // The row count comes straight from the backing list, so a removal followed by
        // notifyDataSetChanged shrinks the list.
        return arrayOutStationDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled convertView is reused as-is. Every field below is reset on each call so no
        // text or colour from an earlier row carries over.
        if(convertView==null)
            vi = inflater.inflate(R.layout.os_list_row, null);

        final TextView txtLocation = (TextView) vi.findViewById(R.id.txtLocation);
        final TextView txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
        final TextView txtContact = (TextView) vi.findViewById(R.id.txtContact);
        final TextView txtCity = (TextView) vi.findViewById(R.id.txtCity);
        final TextView txtDate = (TextView) vi.findViewById(R.id.txtDate);
        final ImageButton btnDelete = (ImageButton) vi.findViewById(R.id.calendar_delete_iv);

        txtLocation.setTypeface(Font_Regular);txtAddress.setTypeface(Font_Regular);
        txtContact.setTypeface(Font_Regular);txtCity.setTypeface(Font_Regular);txtDate.setTypeface(Font_Regular);

        // Rows alternate backgrounds by index. For example, positions 0 and 2 get request_row and
        // position 1 gets request_row_alternate.
        if(position%2==0)
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        else
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));

        txtLocation.setText(arrayOutStationDetails.get(position).get(0));
        txtAddress.setText(arrayOutStationDetails.get(position).get(1));
        txtContact.setText(arrayOutStationDetails.get(position).get(2));
        txtCity.setText(arrayOutStationDetails.get(position).get(3));
        // The two date strings are joined into one line. For example, entries "01-05" and "03-05"
        // display as "01-05 to 03-05".
        txtDate.setText((arrayOutStationDetails.get(position).get(4)) + " to " + (arrayOutStationDetails.get(position).get(5)));

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder approveDialog = new AlertDialog.Builder(activity);
                approveDialog.setTitle("Are you sure you want to remove 'out of station' status for this location?");
                approveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored token is copied into the shared Config field before the
                        // request is built. getHeaders reads Config.ACCESS_TOKEN when Volley asks
                        // for headers, not when the request is constructed.
                        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

                        // The entry object is captured now because position may no longer point at
                        // this entry when the response arrives. remove(row) deletes the first list
                        // element equal to it.
                        final ArrayList<String> row = arrayOutStationDetails.get(position);
                        String URL = AppAPIUrl.URL_CANCEL_OUT_OF_STATION + arrayOutStationDetails.get(position).get(6);

                        // The request is also kept in a local holder so both listeners can hand this same
                        // request object to AccessToken.GetAccessToken for the refresh path.
                        final JsonObjectRequest[] request = new JsonObjectRequest[1];
                        jsonObjReq = request[0] = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.d(TAG, "Cancel Out Of Station Response (onResponse): " + response.toString());
                                try {
                                    JSONObject jObj = new JSONObject(response.toString());
                                    String status = jObj.getString("status");

                                    // Only "success" removes the entry. "error" shows the server's
                                    // message. Any other status shows a generic retry toast, and
                                    // the list stays unchanged.
                                    if (status.equals("success")) {
                                        Toast.makeText(activity, jObj.getString("message"), Toast.LENGTH_SHORT).show();

                                        arrayOutStationDetails.remove(row);
                                        notifyDataSetChanged();
                                    } else if (status.equals("error")) {
                                        Toast.makeText(activity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // This check runs after the status handling for every response. If
                                // the body has no "error" key, getString throws, the exception is
                                // caught and printed, and no token refresh happens.
                                try {
                                    JSONObject jObj = new JSONObject(response.toString());
                                    String jsonStr = jObj.getString("error");
                                    if (jsonStr.equals("invalid_grant"))
                                        AccessToken.GetAccessToken(activity, request[0], null, null, "cancel_outof_station");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "Cancel Out Of Station Error (onError): " + error.getMessage());
                                // Only an AuthFailureError triggers the refresh path. Other Volley
                                // errors are logged, and the entry stays in the list.
                                if (error instanceof AuthFailureError)
                                    AccessToken.GetAccessToken(activity, request[0], null, null, "cancel_outof_station");
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Accept", "application/json; charset=utf-8");
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                // The bearer value is whatever Config.ACCESS_TOKEN holds when the
                                // headers are built.
                                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                return headers;
                            }
                        };
                        int socketTimeout = 0;
                        // The timeout comes from socketTimeout, while the retry count and backoff
                        // multiplier keep Volley's defaults.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        jsonObjReq.setRetryPolicy(policy);
                        // The tag matches the one passed to AccessToken.GetAccessToken, so the
                        // request can be identified in the queue under that name.
                        AppController.getInstance().addToRequestQueue(jsonObjReq, "cancel_outof_station");

                        // The dialog closes as soon as the request is queued; the outcome is
                        // reported later by toast.
                        dialog.dismiss();
                    }
                });
                // Choosing Close only dismisses the dialog; no request is built and the entry is
                // untouched.
                approveDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                approveDialog.show();
            }
        });

        return vi;
    }
}
