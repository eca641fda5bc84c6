package in.healthapp.customer.cust_adapter;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.PatientMyFamilyHome_Activity;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

/**
 * Rows of the family heads list (relation "Head", and the patient's own row with relation "") or
 * of the members list (relation "Member"). A pending head request can be accepted or declined, an
 * approved link can be delinked, and an approved member opens that member's home, where the
 * patient acts for the member. The seven lists are parallel, one entry per row.
 */
public class MyFamilyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> names, healthAppIds, relations, ids, approved, createdBy, mobiles;
    private PrefManager_Token prefM_token;
    private JsonObjectRequest jsonObjReq;
    Typeface Font_Regular, Font_Bold;
    String TAG = getClass().getSimpleName();

    public MyFamilyAdapter(Activity activity, ArrayList<String> names, ArrayList<String> healthAppIds, ArrayList<String> relations,
                           ArrayList<String> ids, ArrayList<String> approved, ArrayList<String> createdBy, ArrayList<String> mobiles) {
        this.activity = activity;
        this.names = names;
        this.healthAppIds = healthAppIds;
        this.relations = relations;
        this.ids = ids;
        this.approved = approved;
        this.createdBy = createdBy;
        this.mobiles = mobiles;
        prefM_token = new PrefManager_Token(activity);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(activity).inflate(R.layout.my_family_row, parent, false);
        TextView name = (TextView) row.findViewById(R.id.fam_name_tv);
        TextView haid = (TextView) row.findViewById(R.id.fam_haid_tv);
        TextView status = (TextView) row.findViewById(R.id.fam_status_tv);
        Button accept = (Button) row.findViewById(R.id.fam_accept_bt);
        Button decline = (Button) row.findViewById(R.id.fam_decline_bt);
        Button delink = (Button) row.findViewById(R.id.fam_delink_bt);
        name.setTypeface(Font_Bold);
        haid.setTypeface(Font_Regular);
        status.setTypeface(Font_Regular);

        final String relation = relations.get(position);
        final String approve = approved.get(position);
        name.setText(names.get(position).toUpperCase(Locale.getDefault()));
        haid.setText(healthAppIds.get(position));
        accept.setVisibility(View.GONE);
        decline.setVisibility(View.GONE);
        delink.setVisibility(View.GONE);

        if (relation.equals("")) {
            // the patient's own row heads the list
            status.setText("You");
        } else if (approve.equals("0")) {
            if (relation.equals("Head")) {
                status.setText("Wants to add you to the family");
                accept.setVisibility(View.VISIBLE);
                decline.setVisibility(View.VISIBLE);
            } else {
                status.setText("Waiting for approval");
                delink.setText("Cancel");
                delink.setVisibility(View.VISIBLE);
            }
        } else {
            status.setText(relation.equals("Head") ? "Family head" : "Family member");
            delink.setVisibility(View.VISIBLE);
        }

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familyAction(AppAPIUrl.URL_ACCEPT_FAMILY, position, "accept");
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("Decline the request of " + names.get(position) + "?", AppAPIUrl.URL_DECLINE_FAMILY, position, "decline");
            }
        });
        delink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("Remove " + names.get(position) + " from your family links?", AppAPIUrl.URL_DELINK_FAMILY, position, "delink");
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only an approved member can be acted for
                if (relation.equals("Member") && approve.equals("1")) {
                    if (Utils.isNetworkAvailable(activity)) {
                        new PrefManager_Patient(activity).createFAMILYCREATEDBY(createdBy.get(position));
                        Intent intent = new Intent(activity, PatientMyFamilyHome_Activity.class);
                        intent.putExtra("health_app_id", healthAppIds.get(position));
                        intent.putExtra("name", names.get(position));
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return row;
    }

    private void confirm(String message, final String url, final int position, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        familyAction(url, position, action);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /** GET url+rowId; on success an accepted row turns approved, a declined or delinked one goes. */
    private void familyAction(String url, final int position, final String action) {
        if (!Utils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        final String tag = "req_family_" + action;
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, url + ids.get(position), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Family " + action + " Response: " + response.toString());
                        try {
                            if (response.has("status")) {
                                Toast.makeText(activity, response.optString("data"), Toast.LENGTH_SHORT).show();
                                if (response.getString("status").equals("success")) {
                                    if (action.equals("accept")) {
                                        approved.set(position, "1");
                                    } else {
                                        names.remove(position);
                                        healthAppIds.remove(position);
                                        relations.remove(position);
                                        ids.remove(position);
                                        approved.remove(position);
                                        // heads pass one list for both of the last two slots
                                        createdBy.remove(position);
                                        if (mobiles != createdBy) mobiles.remove(position);
                                    }
                                    notifyDataSetChanged();
                                }
                            } else if (response.has("error")) {
                                String error_message = response.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, tag);
                                } else {
                                    Toast.makeText(activity, error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Family " + action + " Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, tag);
                } else {
                    Toast.makeText(activity, "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag);
    }
}
