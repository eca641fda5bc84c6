/*
 * Backs a list of pending hospital association requests: each row shows the hospital's name,
 * address, mobile number and provider type, with buttons to view details, accept or decline.
 * Accept and decline post the same JSON shape to one endpoint, differing only in the status code
 * (1 or 2), the field that holds the request and the queue tag. A click handler first stores its
 * row in current_pos, then calls the send method, which captures that row's item when it builds
 * the request; a success response removes that item from the shared list and refreshes the view.
 * While a request is in flight the static loading view on AssociateHospital_Activity is shown, and
 * token failures hand the stored request to AccessToken.GetAccessToken.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import in.healthapp.doctor.doc_data.AssociateHospitalPendingRequest;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rows are bound from the caller's list by reference, so items removed here also disappear from
 * the list the activity holds.
 */
public class ListMyAssociatePendingRequestAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Same list object the constructor received; accept and decline successes remove from it in
     * place, and getCount, getItem and getView all read it directly.
     */
    private ArrayList<AssociateHospitalPendingRequest> pendinglist;

    Typeface Font_Regular,Font_Bold;
    /**
     * Hold the latest decline and accept requests so the response and error listeners can pass
     * that same request object to AccessToken.GetAccessToken; each new send overwrites the field.
     */
    JsonObjectRequest jsonObjReq_Reports,jsonObjReq_Reports_accept;
    private PrefManager_Token prefM_token;
    /**
     * Set to the clicked row's position just before an accept or decline request is sent. The
     * accept and decline calls capture that row when they are sent, and their success handlers
     * remove that row.
     */
    int current_pos=0;

    /**
     * Simple class name used as the log tag in both response and error handlers.
     */
    String TAG=this.getClass().getSimpleName();

    public ListMyAssociatePendingRequestAdapter(Activity activity, ArrayList<AssociateHospitalPendingRequest> pendinglist) {
        this.activity = activity;
        this.pendinglist = pendinglist;

        // Both typefaces are loaded once per adapter from asset paths named in string resources,
        // then reused for every row and every detail dialog.
        Font_Regular=Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold=Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_bold));
        prefM_token=new PrefManager_Token(activity);

    }

    @Override
    public int getCount() {
        return pendinglist.size();
    }

    @Override
    public Object getItem(int location) {
        return pendinglist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a removal the ids of all later rows shift down by
        // one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // The inflater is looked up on the first getView call and then kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its child views cached in a ViewHolder stored as the tag; a
        // recycled row reuses them. Because a recycled row still carries the previous row's state,
        // the background, fonts, listeners and texts below are all set again on every call.
        if (convertView == null) {
            holder=new ViewHolder();

            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.associate_pending_row, null);

            holder.hospitalname=(TextView)convertView.findViewById(R.id.hospitalname);
            holder.address=(TextView)convertView.findViewById(R.id.address);
            holder.provider=(TextView)convertView.findViewById(R.id.provider);
            holder.mobile=(TextView)convertView.findViewById(R.id.mobile);
            holder.accept=(Button)convertView.findViewById(R.id.btnaccept);
            holder.decline=(Button)convertView.findViewById(R.id.btndelete);
            holder.btnview=(Button)convertView.findViewById(R.id.btnview);


            convertView.setTag(holder);
        }

        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions 1, 3, 5 get list_evencolor and positions 0, 2, 4 get list_oddcolor; setting it
        // every time keeps recycled rows from keeping the wrong shade.
        if (position % 2 == 1)
            convertView.setBackgroundColor(activity.getResources().getColor(
                    R.color.list_evencolor));
        else
            convertView.setBackgroundColor(activity.getResources().getColor(
                    R.color.list_oddcolor));

        holder.hospitalname.setTypeface(Font_Regular);
        holder.address.setTypeface(Font_Regular);
        holder.provider.setTypeface(Font_Regular);
        holder.mobile.setTypeface(Font_Regular);

        holder.accept.setTypeface(Font_Regular, Typeface.BOLD);
        holder.btnview.setTypeface(Font_Regular, Typeface.BOLD);
        holder.decline.setTypeface(Font_Regular, Typeface.BOLD);

        // Listeners are replaced on each bind so the captured position matches the item currently
        // shown in this row.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // When offline, nothing is sent and current_pos is left unchanged; only a toast is
                // shown.
                if (Utils.isNetworkAvailable(activity)) {
                    AssociateHospitalPendingRequest m = pendinglist.get(position);
                    // current_pos must be set before the call, because MyRequestAccept reads the
                    // item to remove through current_pos rather than through its argument.
                    current_pos=position;
                    MyRequestAccept(m.getHcp_Id());
                } else {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens a detail dialog for the tapped row, built fresh on every click and cancelable by
        // back or outside touch.
        holder.btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AssociateHospitalPendingRequest m = pendinglist.get(position);

                final Dialog alertDialog =new Dialog(activity);
                // this is set the view from XML inside AlertDialog
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.doc_hosp_searchview_dialog);

                alertDialog.setCancelable(true);

                // All of these views come from doc_hosp_searchview_dialog, so that layout must
                // contain each id looked up below.
                TextView heading,hcpname,mobile,landphone,email,provider,address,country,state,district,website,description;
                LinearLayout addresslayout,websitelayout,desclayout,districtlayout;

                heading=(TextView)alertDialog.findViewById(R.id.heading);
                hcpname=(TextView)alertDialog.findViewById(R.id.hcpname);
                mobile=(TextView)alertDialog.findViewById(R.id.mobile);
                landphone=(TextView)alertDialog.findViewById(R.id.landphone);
                email=(TextView)alertDialog.findViewById(R.id.email);
                provider=(TextView)alertDialog.findViewById(R.id.provider);
                address=(TextView)alertDialog.findViewById(R.id.address);
                addresslayout=(LinearLayout) alertDialog.findViewById(R.id.addresslayout);
                country=(TextView)alertDialog.findViewById(R.id.country);
                state=(TextView)alertDialog.findViewById(R.id.state);
                district=(TextView)alertDialog.findViewById(R.id.district);

                websitelayout=(LinearLayout)alertDialog.findViewById(R.id.websitelayout);
                desclayout=(LinearLayout)alertDialog.findViewById(R.id.desclayout);
                districtlayout=(LinearLayout)alertDialog.findViewById(R.id.districtlayout);

                website=(TextView)alertDialog.findViewById(R.id.website);
                description=(TextView)alertDialog.findViewById(R.id.description);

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

                // Each value is prefixed with ": " as a label separator; by Java string
                // concatenation a null getter result shows as ": null".
                hcpname.setText(": " + m.getHospital_Name());
                mobile.setText(": " + m.getMobile());
                landphone.setText(": " + m.getLandphone());
                provider.setText(": " + m.getProviderTypeName());

                // The address, website, district and description sections are optional: each whole
                // layout is shown only when its value is non-null and non-empty, otherwise it is
                // hidden so no empty label line appears.
                if(m.getAddress1()!=null && !m.getAddress1().equals("")) {
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": "+m.getAddress1());
                }
                else {
                    addresslayout.setVisibility(View.GONE);
                }

                if(m.getWebsite()!=null && !m.getWebsite().equals("")) {
                    websitelayout.setVisibility(View.VISIBLE);
                    website.setText(": "+m.getWebsite());
                }
                else {
                    websitelayout.setVisibility(View.GONE);
                }

                if(m.getDistrict()!=null && !m.getDistrict().equals("")) {
                    districtlayout.setVisibility(View.VISIBLE);
                    district.setText(": "+m.getDistrict());
                }
                else {
                    districtlayout.setVisibility(View.GONE);
                }

                if(m.getDescription()!=null && !m.getDescription().equals("")) {
                    desclayout.setVisibility(View.VISIBLE);
                    description.setText(": "+m.getDescription());
                }
                else {
                    desclayout.setVisibility(View.GONE);
                }

                // Country, state and email have no such check and are always shown.
                country.setText(": " + m.getCountry());
                state.setText(": " + m.getState());
                email.setText(": " + m.getEmail());

                alertDialog.show();

            }
        });

        // Decline asks for confirmation first; nothing is sent unless the user picks Yes.
        holder.decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AssociateHospitalPendingRequest request = pendinglist.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to decline the request?");
                builder.setCancelable(true);

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                if(Utils.isNetworkAvailable(activity))
                                {
                                    // The item is read again by position inside the Yes handler,
                                    // and current_pos is set just before MyRequestDecline, which
                                    // captures its item through that field.
                                    AssociateHospitalPendingRequest m = pendinglist.get(position);
                                    current_pos=position;
                                    MyRequestDecline(m.getHcp_Id());
                                }
                                else {
                                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                // No only closes the dialog; no state changes.
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Row texts are bound last, from the item at this position.
        AssociateHospitalPendingRequest m = pendinglist.get(position);

        holder.hospitalname.setText(m.getHospital_Name());
        holder.address.setText(m.getAddress1());
        holder.mobile.setText(m.getMobile());
        holder.provider.setText(m.getProviderTypeName());

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    public class ViewHolder{
        TextView hospitalname,address,provider,mobile;
        Button accept,decline,btnview;
    }

    /**
     * Sends an accept for the given hcp_id as {"hcp":{"hcp_id":id,"status":1}}.
     */
    private void MyRequestAccept(String hcp_id) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        // A JSON error is only printed; the request is still built and sent with whatever body was
        // filled in.
        try {
            deviceJObject.put("hcp_id", hcp_id);
            deviceJObject.put("status",1);
            returnedJObject.put("hcp", deviceJObject);
            Log.i("object","object"+returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copies the stored token into the shared Config field, which getHeaders reads when Volley
        // builds the headers.
        Config.ACCESS_TOKEN=prefM_token.getTOKEN();

        // The item is captured at send time, so success removes that object even if positions
        // change before the response arrives; ArrayList.remove(Object) drops the first element
        // equal to it.
        final AssociateHospitalPendingRequest accepted = pendinglist.get(current_pos);

        // The loading view is a static field on AssociateHospital_Activity, shared with the
        // decline path.
        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);

        jsonObjReq_Reports_accept = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_DOCTOR_PENDING_ACCEPTCANCEL,returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Accept Response: " + response.toString());

                        // Hidden on every response; the invalid_grant branch shows it again before
                        // handing off the request.
                        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            // Response shapes: status "success" removes the row; any other status
                            // shows the data text; an error field with "invalid_grant" hands the
                            // request to the token helper and returns early, skipping the final
                            // hide so the loading view stays visible; any other error is shown as
                            // a toast; a reply with neither field gets a generic message.
                            if (jObj.has("status")){
                                if(jObj.getString("status").equals("success")){

                                    // The value is discarded, but getString throws if "data" is
                                    // missing, which jumps to the catch before the toast and
                                    // removal, so the row stays.
                                    jObj.getString("data");

                                    Toast.makeText(activity,"Successfully Accept", Toast.LENGTH_SHORT).show();
                                    pendinglist.remove(accepted);
                                    // Triggers a rebind, so the remaining rows get new positions
                                    // and fresh click listeners.
                                    notifyDataSetChanged();

                                } else {
                                    String data=jObj.getString("data");
                                    Toast.makeText(activity,""+data, Toast.LENGTH_SHORT).show();
                                }

                            } else if (jObj.has("error")){
                                String error_message=jObj.getString("error");
                                if(error_message.equals("invalid_grant")) {
                                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(activity,jsonObjReq_Reports_accept,null,null,"req_hospital_pending_accept");
                                    return;
                                }
                                else {
                                    Toast.makeText(activity,""+error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Accept Error: " + error.getMessage());

                // Only an AuthFailureError passes the request and its tag to
                // AccessToken.GetAccessToken with the loading view kept on; any other error just
                // hides it without telling the user.
                if (error instanceof AuthFailureError) {
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity,jsonObjReq_Reports_accept,null,null,"req_hospital_pending_accept");
                }
                else {
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                }

            }
        }) {

            // Builds the headers from Config.ACCESS_TOKEN at the moment Volley asks for them, not
            // when the request was created.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Timeout of 0 ms, one retry and the default backoff multiplier.
        jsonObjReq_Reports_accept.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue tag given here is the same one passed to AccessToken.GetAccessToken in the
        // handlers above.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports_accept,"req_hospital_pending_accept");

    }

    /**
     * Mirrors MyRequestAccept but sends status 2, keeps the request in jsonObjReq_Reports and uses
     * the tag req_hospital_pending_decline.
     */
    private void MyRequestDecline(String hcp_id) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("hcp_id", hcp_id);
            deviceJObject.put("status",2);
            returnedJObject.put("hcp", deviceJObject);
            Log.i("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Config.ACCESS_TOKEN=prefM_token.getTOKEN();

        // Captured while current_pos still points at the confirmed row; the success handler
        // removes this object.
        final AssociateHospitalPendingRequest declined = pendinglist.get(current_pos);

        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_DOCTOR_PENDING_ACCEPTCANCEL,returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Decline Response: " + response.toString());

                        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            // Same response handling as accept: success removes the captured item,
                            // invalid_grant returns early leaving the loading view visible, and a
                            // missing "data" field lands in the catch without removing the row.
                            if (jObj.has("status")){
                                if(jObj.getString("status").equals("success")){

                                    jObj.getString("data");

                                    Toast.makeText(activity,"Successfully Decline", Toast.LENGTH_SHORT).show();
                                    pendinglist.remove(declined);
                                    notifyDataSetChanged();

                                } else {
                                    String data=jObj.getString("data");
                                    Toast.makeText(activity,""+data, Toast.LENGTH_SHORT).show();
                                }

                            } else if (jObj.has("error")){
                                String error_message=jObj.getString("error");
                                if(error_message.equals("invalid_grant")) {
                                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(activity,jsonObjReq_Reports,null,null,"req_hospital_pending_decline");
                                    return;
                                }
                                else {
                                    Toast.makeText(activity,""+error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Decline Error: " + error.getMessage());

                // AuthFailureError hands the decline request to the token helper; every other
                // network error only hides the loading view.
                if (error instanceof AuthFailureError) {
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity,jsonObjReq_Reports,null,null,"req_hospital_pending_decline");
                }
                else {
                    AssociateHospital_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Same retry policy as accept: 0 ms timeout, one retry.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports,"req_hospital_pending_decline");

    }

    /**
     * Only delegates to BaseAdapter, which tells the attached list view to rebind its rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
