/*
 * Lists a doctor's consultation times, one row per inner list of strings, each row with a delete
 * button. The inner list is read by index: 0 location, 1 address, 2 contact, 3 weekday, 4 and 5
 * start and end time, and 6 an id appended to URL_HOSP_CANCEL_CONSULT. Delete asks for
 * confirmation, then sends an authenticated GET through Volley while the static overlay of
 * HospitalDoctorConsultTimeActivity is shown. A success status removes the entry from the shared
 * list and redraws. An invalid_grant body or an AuthFailureError passes the jsonObjReq field to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalCancelConsultAdapter extends BaseAdapter
{
    Activity activity;
    /**
     * Each inner list needs at least six strings for getView and a seventh, the id, for delete.
     */
    ArrayList<ArrayList<String>> arrayConsultLoc;
    /**
     * Each instance holds its own inflater, taken from its own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    Typeface Font_Regular, Font_Bold;

    /**
     * The last cancel request built; both callbacks read this field when passing a request to the
     * token refresh.
     */
    JsonObjectRequest jsonObjReq;
    private PrefManager_Token prefM_token;

    public HospitalCancelConsultAdapter(Activity a, ArrayList<ArrayList<String>> arrOutDetails)
    {
        this.activity = a;
        this.arrayConsultLoc = arrOutDetails;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefM_token = new PrefManager_Token(activity);


        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));


    }

    @Override
    public int getCount()
    {
        // The row count follows the shared list, so it drops after each successful removal and
        // redraw.
        return arrayConsultLoc.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No item object is exposed: getItem always returns null and getItemId always returns 0,
        // so lookups through the adapter yield nothing.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Reuses convertView when one is given and inflates dc_list_row only otherwise. The views
        // are looked up again on every call because no holder is kept.
        View vi=convertView;

        if(convertView==null)
            vi = inflater.inflate(R.layout.dc_list_row, null);

        TextView Location = (TextView)vi.findViewById(R.id.txtLocation);
        TextView Address = (TextView)vi.findViewById(R.id.txtAddress);
        TextView Contact = (TextView)vi.findViewById(R.id.txtContact);
        TextView Weekday = (TextView)vi.findViewById(R.id.txtWeekday);
        TextView Time = (TextView)vi.findViewById(R.id.txtTime);
        ImageButton btnDelete = (ImageButton)vi.findViewById(R.id.calendar_delete_iv);

        Location.setTypeface(Font_Regular);
        Address.setTypeface(Font_Regular);
        Contact.setTypeface(Font_Regular);
        Weekday.setTypeface(Font_Regular);
        Time.setTypeface(Font_Regular);

        // Even positions use request_row and odd ones request_row_alternate, so row 0 gets
        // request_row. Both branches set a colour, so a recycled row loses its old one.
        if(position % 2 == 0)
        {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        }
        else
        {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));
        }

        Location.setText(arrayConsultLoc.get(position).get(0));
        Address.setText(arrayConsultLoc.get(position).get(1));
        Contact.setText(arrayConsultLoc.get(position).get(2));
        Weekday.setText(arrayConsultLoc.get(position).get(3));
        // Start and end times are joined with " to ", so "10:00" and "12:00" show as "10:00 to
        // 12:00".
        Time.setText(arrayConsultLoc.get(position).get(4) + " to " + arrayConsultLoc.get(position).get(5));


        final int finalPosition = position;
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder approveDialog = new AlertDialog.Builder(activity);
                approveDialog.setTitle("Remove consultation time for this weekday at this location?");
                approveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The token is copied into the static Config.ACCESS_TOKEN just before the
                        // request is built, for getHeaders to read.
                        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

                        HospitalDoctorConsultTimeActivity.loading_transrl_id.setVisibility(View.VISIBLE);
                        // Captures the entry object rather than only the index.
                        // ArrayList.remove(Object) matches by equals, so on success it removes the
                        // first inner list holding the same strings.
                        final ArrayList<String> entry = arrayConsultLoc.get(finalPosition);
                        // The cancel URL is the base URL followed directly by entry index 6; no
                        // separator is added here.
                        String URL = AppAPIUrl.URL_HOSP_CANCEL_CONSULT + entry.get(6);

                        // GET with no body; the id travels only in the URL.
                        jsonObjReq = new JsonObjectRequest(JsonObjectRequest.Method.GET, URL, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response)
                                    {
                                        MyLog.d("","Cancel Consult Loc Response (onResponse): " + response.toString());

                                        // The overlay is hidden before parsing and is not shown
                                        // again on the token path below.
                                        HospitalDoctorConsultTimeActivity.loading_transrl_id.setVisibility(View.GONE);

                                        try
                                        {
                                            JSONObject jObj = new JSONObject(response.toString());
                                            // getString throws if status is missing, as in a
                                            // token-error body. The catch prints the exception,
                                            // and the separate error check below still runs.
                                            String status = jObj.getString("status");
                                            if(status.equals("success"))
                                            {
                                                Toast.makeText(activity, "Consultation Time removed successfully", Toast.LENGTH_SHORT).show();
                                                // Removes this row's entry and
                                                // redraws. arrayConsultLoc is the caller's list
                                                // object, so the caller's list shrinks too.
                                                arrayConsultLoc.remove(entry);
                                                notifyDataSetChanged();
                                            }
                                            else if(status.equals("error"))
                                            {
                                                String message = jObj.getString("message");
                                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                // Any status other than success or error shows a
                                                // generic retry message.
                                                Toast.makeText(activity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        //Access Token Handle
                                        try
                                        {
                                            // A second, separate parse, so an invalid_grant error
                                            // key is checked whether or not the status block
                                            // threw.
                                            JSONObject jObj = new JSONObject(response.toString());
                                            if (jObj.has("error"))
                                            {
                                                String error = jObj.getString("error");
                                                if(error.equals("invalid_grant"))
                                                {
                                                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "cancel_consult_loc");
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.e("","Cancel Consult Loc Error (onError): " + error.getMessage());
                                // The overlay is hidden on every failure. An AuthFailureError goes
                                // to the token refresh; anything else shows a retry message.
                                HospitalDoctorConsultTimeActivity.loading_transrl_id.setVisibility(View.GONE);

                                if (error instanceof AuthFailureError) {
                                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "cancel_consult_loc");
                                } else {

                                    Toast.makeText(activity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Headers are rebuilt on each send, so the Authorization value is
                                // "Bearer " plus Config.ACCESS_TOKEN as it stands at that moment.
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Accept", "application/json; charset=utf-8");
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                return headers;
                            }
                        };
                        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, at most
                        // 1 retry and a backoff multiplier of 1.
                        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(jsonObjReq, "cancel_consult_loc");

                        // The confirmation is dismissed right after queuing; the response arrives
                        // later in the callbacks above.
                        dialog.dismiss();
                    }
                });

                // Close only dismisses the dialog; no request is made.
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
