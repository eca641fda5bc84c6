/*
 * Lists pending appointment requests with alternating row colours and Approve and Decline buttons.
 * A button asks for confirmation, checks the network after "Yes", and then changeStatus sends a
 * GET with the row's request id and the new status. On success the row is removed from the shared
 * list and the list view refreshes. A single non-cancelable progress dialog covers whichever
 * request is running. An authorisation failure passes the stored request to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter for the appointment requests (status 0) of the provider's doctors. Rows are the
 * positional lists built by HospitalAppointment_Activity (0 name, 1 healthapp id, 2 date, 3
 * description, 4 request id, 6 time, 8 location, 10 doctor name). Approve sends status 1 and
 * Decline status 2 for the row's request; on success the row leaves the list.
 */
public class HospAppointmentReqAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so removing a row here also changes the list the
     * activity holds.
     */
    ArrayList<ArrayList<String>> arrayLists;
    Typeface Font_Regular, Font_Bold;
    /**
     * One dialog is shared by all rows and cannot be dismissed by the user; only the response or
     * error callbacks close it.
     */
    ProgressDialog pDialog;
    /**
     * The most recent request is kept so the error listener can pass that same request to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    String TAG = getClass().getSimpleName();

    public HospAppointmentReqAdapter(Activity a, ArrayList<ArrayList<String>> arrayLists) {
        this.activity = a;
        this.arrayLists = arrayLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_bold));
        pDialog = new ProgressDialog(a);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
    }

    @Override
    public int getCount() {
        return arrayLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the patient name string at position 0, not the whole row.
        return arrayLists.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are rebound completely, including colour and description visibility, so
        // no values remain from a previous row.
        View vi = convertView == null ? inflater.inflate(R.layout.hosp_appo_request_row, null) : convertView;
        ArrayList<String> row = arrayLists.get(position);

        TextView txtPN = (TextView) vi.findViewById(R.id.hosp_patient_tv);
        TextView txtHA = (TextView) vi.findViewById(R.id.hosp_haid_tv);
        TextView txtDoctor = (TextView) vi.findViewById(R.id.hosp_doctor_tv);
        TextView txtDate = (TextView) vi.findViewById(R.id.hosp_date_tv);
        TextView txtTime = (TextView) vi.findViewById(R.id.hosp_time_tv);
        TextView txtLocation = (TextView) vi.findViewById(R.id.hosp_location_tv);
        TextView txtDesc = (TextView) vi.findViewById(R.id.hosp_desc_tv);
        LinearLayout desclayout = (LinearLayout) vi.findViewById(R.id.hosp_desc_ll);
        Button btnApprove = (Button) vi.findViewById(R.id.hosp_approve_bt);
        Button btnDecline = (Button) vi.findViewById(R.id.hosp_decline_bt);
        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDoctor.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtTime.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        txtDesc.setTypeface(Font_Regular);
        btnApprove.setTypeface(Font_Regular, Typeface.BOLD);
        btnDecline.setTypeface(Font_Regular, Typeface.BOLD);

        // Even positions use request_row and odd positions use request_row_alternate; after a
        // removal the colours shift with the positions.
        vi.setBackgroundColor(vi.getResources().getColor(position % 2 == 0 ? R.color.request_row : R.color.request_row_alternate));

        txtPN.setText(row.get(0));
        txtHA.setText(row.get(1));
        txtDate.setText(row.get(2));
        txtDesc.setText(row.get(3));
        txtTime.setText(row.get(6));
        txtLocation.setText(row.get(8));
        txtDoctor.setText(row.get(10));
        // The description section is hidden when the text is empty, so rows without one take less
        // space.
        desclayout.setVisibility(row.get(3).isEmpty() ? View.GONE : View.VISIBLE);

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name for the message is read at click time; position is the one captured
                // when the view was bound.
                confirm(position, "Do you want to approve the appointment request from " + arrayLists.get(position).get(0) + " ?", 1);
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(position, "Are you sure you want to decline the appointment request from " + arrayLists.get(position).get(0) + " ?", 2);
            }
        });
        return vi;
    }

    /**
     * The network is checked only after "Yes" is pressed, so the dialog appears even when offline.
     */
    private void confirm(final int position, String message, final int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (Utils.isNetworkAvailable(activity)) {
                    changeStatus(position, status);
                } else {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * GET URL_HOSP_APPROVE_REQUEST + request id + "/" + status (1 approve, 2 decline).
     */
    private void changeStatus(final int position, final int status) {
        // The row object is captured here so the request id and the later removal refer to the
        // same row even if positions shift while the call is running.
        final ArrayList<String> row = arrayLists.get(position);
        // For example, request id "57" with decline gives URL_HOSP_APPROVE_REQUEST + "57/2".
        String URL = AppAPIUrl.URL_HOSP_APPROVE_REQUEST + row.get(4) + "/" + status;
        pDialog.show();
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Request status Response " + response.toString());
                pDialog.dismiss();
                // Only a "status" of exactly "success" removes the row; anything else shows the
                // server's "data" text, or a fallback message when there is none.
                if (response.optString("status").equals("success")) {
                    Toast.makeText(activity, status == 1 ? "Request Approved" : "Request Declined", Toast.LENGTH_SHORT).show();
                    // Removed by identity: the list may have changed while the call was out.
                    arrayLists.remove(row);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, response.optString("data", "Server Error!! Please Try Again Later"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Only authorisation failures are passed on with the same tag; every other error
                // just shows a generic toast and leaves the row.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_hosp_request_status");
                } else {
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer value is read from Config.ACCESS_TOKEN each time the headers are
                // built, not when the request is created.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_request_status");
    }
}
