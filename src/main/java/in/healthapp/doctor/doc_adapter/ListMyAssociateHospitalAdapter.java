/*
 * Shows the doctor's associated hospitals as list rows with name, address, mobile and provider
 * type, and gives each row three buttons: view opens a details dialog, consult time opens
 * DocConsultationTime_Activity for the row's location id, and decline asks for confirmation and
 * then POSTs a decline request. When the server reports success, the row with the declined hcp id
 * is removed and the list redrawn. The request flow shares static state with other classes:
 * Config.ACCESS_TOKEN, loaded from PrefManager_Token just before sending, and the loading view on
 * AssociateHospital_Activity, shown while a call is pending. It also keeps the built request in a
 * field so both listeners can hand it to AccessToken when the token is rejected.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import in.healthapp.doctor.AssociateHospital_Activity;
import in.healthapp.doctor.DocConsultationTime_Activity;
import in.healthapp.doctor.doc_data.AssociateMyHospital;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter works directly on the caller's list, so rows removed after a decline are also gone
 * from the list the activity holds.
 */
public class ListMyAssociateHospitalAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<AssociateMyHospital> hospitallist;
    /**
     * Holds the most recently built decline request; the response and error listeners read this
     * field when they run, not a local copy.
     */
    JsonObjectRequest jsonObjReq_Reports;
    int current_pos = 0;
    private PrefManager_Token prefM_token;
    String TAG = getClass().getSimpleName();
    /**
     * Both typefaces are loaded once in the constructor and reused for every row and dialog
     * instead of being read from assets per view.
     */
    Typeface Font_Regular,Font_Bold;

    public ListMyAssociateHospitalAdapter(Activity activity,
                                ArrayList<AssociateMyHospital> hospitallist) {
        this.activity = activity;
        this.hospitallist = hospitallist;
        // The string resources hold the asset paths of the font files, so changing the font only
        // needs a resource edit.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(activity);
    }

    @Override
    public int getCount() {
        return hospitallist.size();
    }

    @Override
    public Object getItem(int location) {
        return hospitallist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across removals: after row 2 is
        // deleted, the old row 3 reports id 2.
        return position;
    }

    /**
     * Rows are recycled through ViewHolder, but all three click listeners are reassigned on every
     * call, so a reused row's buttons act on the position it now shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflater is fetched lazily on the first getView and then kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.associate_hospital_row, null);
            holder.hospitalname = (TextView) convertView.findViewById(R.id.hospitalname);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.provider = (TextView) convertView.findViewById(R.id.provider);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.btnconsulttime = (Button) convertView.findViewById(R.id.btnconsulttime);
            holder.btnview=(Button)convertView.findViewById(R.id.btnview);
            holder.decline=(Button)convertView.findViewById(R.id.btndelete);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows alternate colours by position: position 0 gets list_oddcolor, position 1
        // list_evencolor, position 2 list_oddcolor again.
        if (position % 2 == 1)
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
        else
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));

        // Fonts are set on every bind, not only at inflation; the buttons use the regular font
        // with a synthetic bold style.
        holder.hospitalname.setTypeface(Font_Regular);
        holder.address.setTypeface(Font_Regular);
        holder.provider.setTypeface(Font_Regular);
        holder.mobile.setTypeface(Font_Regular);
        holder.btnview.setTypeface(Font_Regular,Typeface.BOLD);
        holder.decline.setTypeface(Font_Regular,Typeface.BOLD);
        holder.btnconsulttime.setTypeface(Font_Regular,Typeface.BOLD);

        holder.btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read when the button is tapped, using the position captured at bind
                // time.
                final AssociateMyHospital m = hospitallist.get(position);
                final Dialog alertDialog = new Dialog(activity);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.doc_hosp_searchview_dialog);
                // Cancelable means back or an outside tap closes the dialog; it has no close
                // button wired here.
                alertDialog.setCancelable(true);
                TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
                TextView hcpname = (TextView) alertDialog.findViewById(R.id.hcpname);
                TextView mobile = (TextView) alertDialog.findViewById(R.id.mobile);
                TextView landphone = (TextView) alertDialog.findViewById(R.id.landphone);
                TextView email = (TextView) alertDialog.findViewById(R.id.email);
                TextView provider = (TextView) alertDialog.findViewById(R.id.provider);
                TextView address = (TextView) alertDialog.findViewById(R.id.address);
                LinearLayout addresslayout = (LinearLayout) alertDialog.findViewById(R.id.addresslayout);
                TextView country = (TextView) alertDialog.findViewById(R.id.country);
                TextView state = (TextView) alertDialog.findViewById(R.id.state);
                TextView district = (TextView) alertDialog.findViewById(R.id.district);
                LinearLayout websitelayout = (LinearLayout) alertDialog.findViewById(R.id.websitelayout);
                LinearLayout desclayout = (LinearLayout) alertDialog.findViewById(R.id.desclayout);
                LinearLayout districtlayout = (LinearLayout) alertDialog.findViewById(R.id.districtlayout);

                TextView website = (TextView) alertDialog.findViewById(R.id.website);
                TextView description = (TextView) alertDialog.findViewById(R.id.description);
                heading.setTypeface(Font_Bold);
                hcpname.setTypeface(Font_Regular);
                landphone.setTypeface(Font_Regular);
                mobile.setTypeface(Font_Regular);
                provider.setTypeface(Font_Regular);
                address.setTypeface(Font_Regular);
                country.setTypeface(Font_Regular);
                state.setTypeface(Font_Regular);
                district.setTypeface(Font_Regular);
                email.setTypeface(Font_Regular);
                website.setTypeface(Font_Regular);
                description.setTypeface(Font_Regular);
                hcpname.setText(": "+m.getHospital_Name());
                mobile.setText(": "+m.getMobile());
                landphone.setText(": "+m.getLandphone());
                provider.setText(": "+m.getProviderTypeName());

                // Address, website, district and description each hide their whole layout when the
                // value is null or empty, so no bare ": " label is left behind.
                if(m.getAddress1()!=null&&!m.getAddress1().equals("")){
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": "+m.getAddress1());
                }
                else
                    addresslayout.setVisibility(View.GONE);
                if(m.getWebsite()!=null&&!m.getWebsite().equals("")){
                    websitelayout.setVisibility(View.VISIBLE);
                    website.setText(": "+m.getWebsite());
                }
                else
                    websitelayout.setVisibility(View.GONE);
                if(m.getDistrict()!=null&&!m.getDistrict().equals("")){
                    districtlayout.setVisibility(View.VISIBLE);
                    district.setText(": "+m.getDistrict());
                }
                else
                    districtlayout.setVisibility(View.GONE);

                if(m.getDescription()!=null&&!m.getDescription().equals("")){
                    desclayout.setVisibility(View.VISIBLE);
                    description.setText(": "+m.getDescription());
                }
                else
                    desclayout.setVisibility(View.GONE);
                // Country, state and email have no visibility check and are always shown with the
                // ": " prefix.
                country.setText(": "+m.getCountry());
                state.setText(": "+m.getState());
                email.setText(": "+m.getEmail());
                alertDialog.show();
            }
        });
        holder.btnconsulttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AssociateMyHospital m = hospitallist.get(position);
                // Records this row as the last one acted on.
                current_pos = position;
                Intent login = new Intent(activity, DocConsultationTime_Activity.class);
                // DocConsultationTime_Activity receives only the location id under the key
                // "locationid"; the rest of the row is not passed.
                login.putExtra("locationid", m.getLocation_Id());
                activity.startActivity(login);
                // Passing 0 for both animations switches off the activity transition.
                activity.overridePendingTransition(0,0);
            }
        });
        holder.decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hcp id is read now, when the decline button is tapped. The row with that
                // hcp id is removed when the reply arrives.
                final AssociateMyHospital m = hospitallist.get(position);
                // Nothing is sent until the user confirms with Yes; No just dismisses the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to decline the hospital?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                current_pos = position;

                                // The hcp id captured when the decline button was tapped is what
                                // gets sent.
                                MyHospitalDecline(m.getHcp_Id());
                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
        AssociateMyHospital m = hospitallist.get(position);
        holder.hospitalname.setText(m.getHospital_Name());
        holder.address.setText(m.getAddress1());
        holder.mobile.setText(m.getMobile());
        holder.provider.setText(m.getProviderTypeName());
        return convertView;
    }

    public class ViewHolder {
        TextView hospitalname,address,provider,mobile;
        Button btnview,btnconsulttime,decline;
    }
    /**
     * Sends the decline for one hcp id and handles the reply, including removing the row,
     * refreshing, and the token-rejection path.
     */
    private void MyHospitalDecline(final String hcpid) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            // The body is nested as {"hcp": {"hcp_id": id}}; a failure while building it is only
            // printed, and the request is still sent.
            deviceJObject.put("hcp_id",hcpid);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The token is copied into the static Config field here, and getHeaders reads that field
        // when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading view stays visible until a reply branch hides it; the token path keeps it
        // shown.
        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(
                Request.Method.POST, AppAPIUrl.URL_DOCTOR_MYHOSPITAL_DECLINE, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Associate Decline Response: "+response.toString());
                AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                try {
                    // The reply is re-parsed from its string form into a fresh JSONObject before
                    // its keys are checked.
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {
                            // The value is discarded, but getString throws when "data" is missing,
                            // which jumps to the catch and skips the toast, the removal and the
                            // refresh.
                            jObj.getString("data");
                            Toast.makeText(activity, "Successfully Delete", Toast.LENGTH_SHORT).show();
                            // Removes the row whose hcp id was declined.
                            for (int i = 0; i < hospitallist.size(); i++) {
                                String rowHcpId = hospitallist.get(i).getHcp_Id();
                                // The comparison treats two nulls as equal, and the break removes
                                // only the first matching row; if no row matches, the list is left
                                // as it was but still refreshed.
                                if (hcpid == null ? rowHcpId == null : hcpid.equals(rowHcpId)) {
                                    hospitallist.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        } else {
                            // Any status other than "success" shows the server's "data" text as
                            // the toast.
                            String data = jObj.getString("data");
                            Toast.makeText(activity, ""+data, Toast.LENGTH_SHORT).show();
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        // Only "invalid_grant" goes down the token path; any other error string is
                        // shown to the user as is.
                        if (error_message.equals("invalid_grant")) {
                            AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                            // The same request object and tag are passed on, and the early return
                            // skips the line below so the loading view stays visible.
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_associate_decline");
                            return;
                        } else {
                            Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A reply with neither "status" nor "error" gets a generic message.
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached by every branch except the invalid_grant return, including after a
                // caught exception, so the loading view is hidden there too.
                AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Associate Decline Error: " + error.getMessage());
                // An AuthFailureError from Volley is handled like invalid_grant: the pending
                // request goes to AccessToken with the loading view left visible.
                if (error instanceof AuthFailureError) {
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_associate_decline");

                } else {
                    // Other network errors only hide the loading view; the user gets no toast and
                    // the row stays in the list.
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                }
            }
        }) {
            // The bearer header is built from Config.ACCESS_TOKEN each time Volley asks for
            // headers, not when the request is constructed.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The arguments are an initial timeout of 0 ms, at most 1 retry, and a backoff multiplier
        // of 1.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));
        // The tag "req_associate_decline" matches the tag passed to AccessToken in both listeners.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_associate_decline");
    }


    /**
     * Only delegates to the base class, which tells the attached ListView to rebind its rows after
     * a removal.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
