package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.DocAppointment_Activity_New;
import in.healthapp.doctor.DoctorCalendar_Activity;
import in.healthapp.doctor.ViewReportsInner_Activity;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

/**
 * Rows of the request tab (status 0). A row is [0 name, 1 healthapp id, 2 date dd/MM/yyyy,
 * 3 description, 4 request id, 5 patient id, 6 time, 7 location id, 8 location name]. Approve and
 * decline send the request's new status; adjust works as in DocAppointmentApprovedAdapter, with
 * the dialog fields kept in DocAppointment_Activity_New.
 */
public class DocAppointmentReqAdapter extends BaseAdapter {

    private static final int APPROVE_STATUS = 1;
    private static final int DECLINE_STATUS = 2;

    private final Activity activity;
    private final ArrayList<ArrayList<String>> arrayLists;
    private final LayoutInflater inflater;
    private final PrefManager_Token prefM_token;
    private final Typeface Font_Regular, Font_Bold;
    private ProgressDialog pDialog;
    private JsonObjectRequest jsonObjReq;

    public DocAppointmentReqAdapter(Activity a, ArrayList<ArrayList<String>> l) {
        activity = a;
        arrayLists = l;
        inflater = LayoutInflater.from(a);
        prefM_token = new PrefManager_Token(a);
        Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_bold));
        pDialog = new ProgressDialog(a);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
    }

    public int getCount() {
        return arrayLists.size();
    }

    public Object getItem(int position) {
        return arrayLists.get(position).get(0);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.doc_appo_request_row, null);
        }
        final ArrayList<String> row = arrayLists.get(position);

        TextView txtPN = (TextView) vi.findViewById(R.id.txtName_Patient);
        TextView txtHA = (TextView) vi.findViewById(R.id.txtHApp_Id);
        TextView txtDate = (TextView) vi.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) vi.findViewById(R.id.txtApproved);
        TextView txtLocation = (TextView) vi.findViewById(R.id.txtLocation);
        TextView txtDesc = (TextView) vi.findViewById(R.id.txtDescription);
        LinearLayout descriptionlayout = (LinearLayout) vi.findViewById(R.id.descriptionlayout);
        Button btnApprove = (Button) vi.findViewById(R.id.btnApprove);
        Button btnDecline = (Button) vi.findViewById(R.id.btnDecline);
        Button btnAdjust = (Button) vi.findViewById(R.id.btnAdjust);
        Button btnviewreport = (Button) vi.findViewById(R.id.btnviewreport);

        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDesc.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtTime.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        btnApprove.setTypeface(Font_Regular, Typeface.BOLD);
        btnDecline.setTypeface(Font_Regular, Typeface.BOLD);
        btnAdjust.setTypeface(Font_Regular, Typeface.BOLD);
        btnviewreport.setTypeface(Font_Regular, Typeface.BOLD);

        vi.setBackgroundColor(vi.getResources().getColor(position % 2 == 0 ? R.color.request_row : R.color.request_row_alternate));

        txtPN.setText(row.get(0));
        txtHA.setText(row.get(1));
        txtDate.setText(row.get(2));
        txtTime.setText(row.get(6));
        txtLocation.setText(row.get(8));
        if (row.get(3).isEmpty()) {
            descriptionlayout.setVisibility(View.GONE);
        } else {
            descriptionlayout.setVisibility(View.VISIBLE);
            txtDesc.setText(row.get(3));
        }

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStatus(row, APPROVE_STATUS, "Do you want to approve the appointment request from " + row.get(0) + " ?", "Request Approved");
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStatus(row, DECLINE_STATUS, "Are you sure you want to decline the appointment request from " + row.get(0) + " ?", "Request Declined");
            }
        });
        btnAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjust(row);
            }
        });
        btnviewreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(activity, ViewReportsInner_Activity.class);
                in1.putExtra("patient_id", row.get(5));
                in1.putExtra("is_note", false);
                in1.putExtra("patient_name", row.get(0));
                in1.putExtra("healthapp_id", row.get(1));
                in1.putExtra("I_CAME_FROM", "doc_appointments");
                activity.startActivity(in1);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        return vi;
    }

    /** Asks, then sends URL_APPROVE_REQUEST + request id + "/" + status; success removes the row. */
    private void confirmStatus(final ArrayList<String> row, final int status, String question, final String done) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(question);
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (Utils.isNetworkAvailable(activity)) {
                    changeStatus(row, status, done);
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

    private void changeStatus(final ArrayList<String> row, int status, final String done) {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        pDialog.show();
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_APPROVE_REQUEST + row.get(4) + "/" + status, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        if (response.optString("status").equals("success")) {
                            Toast.makeText(activity, done, Toast.LENGTH_SHORT).show();
                            arrayLists.remove(row);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_status_doc");
                } else {
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();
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
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_request_status_doc");
    }

    /** The adjust dialog of DocAppointmentApprovedAdapter, for a request. */
    private void showAdjust(final ArrayList<String> row) {
        final Dialog dialog = new Dialog(activity);
        DocAppointment_Activity_New.alertDialogAdjust = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appointment_adjust_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.heading)).setTypeface(Font_Bold);
        DocAppointment_Activity_New.btndate = (Button) dialog.findViewById(R.id.btndate);
        DocAppointment_Activity_New.btntime = (Button) dialog.findViewById(R.id.btntime);
        DocAppointment_Activity_New.btnSubmitt = (Button) dialog.findViewById(R.id.btnSubmit);
        DocAppointment_Activity_New.btnClosee = (Button) dialog.findViewById(R.id.btnClose);
        DocAppointment_Activity_New.availabledialoglayout = (LinearLayout) dialog.findViewById(R.id.availablelayout);
        DocAppointment_Activity_New.availabledialogtiming = (TextView) dialog.findViewById(R.id.availabletiming);
        final Button btndate = DocAppointment_Activity_New.btndate, btntime = DocAppointment_Activity_New.btntime;

        final String date = row.get(2);
        final String time = row.get(6);
        btndate.setText(date);
        btntime.setText(time);

        btndate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, DoctorCalendar_Activity.class);
                intent.putExtra("loc_id", row.get(7));
                activity.startActivityForResult(intent, DocAppointment_Activity_New.RESULT_CODE_ADJUST);
                activity.overridePendingTransition(0, 0);
            }
        });
        btntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        btntime.setText(hourOfDay + (minute < 10 ? ":0" : ":") + minute);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus());
                tpd.show(activity.getFragmentManager(), "Timepickerdialog");
            }
        });
        DocAppointment_Activity_New.btnSubmitt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateset = btndate.getText().toString().trim();
                String timeset = btntime.getText().toString().trim();
                if (date.equals(dateset) && time.equals(timeset)) {
                    Toast.makeText(activity, "Please Adjust atleast one field", Toast.LENGTH_LONG).show();
                } else if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    // Same-day adjustments must not go back in time; "HH:mm" texts compare in time order.
                    Calendar now = Calendar.getInstance();
                    String today = new SimpleDateFormat("dd/MM/yyyy").format(now.getTime());
                    String current = new SimpleDateFormat("HH:mm").format(now.getTime());
                    String[] hm = timeset.split(":");
                    String picked = hm.length == 2 ? String.format("%02d:%s", Integer.parseInt(hm[0]), hm[1]) : timeset;
                    if (dateset.equals(today) && current.compareTo(picked) > 0) {
                        Toast.makeText(activity, "Appointment cannot adjust to past time..!", Toast.LENGTH_SHORT).show();
                    } else {
                        adjustTime(row, dateset, timeset);
                        dialog.dismiss();
                    }
                }
            }
        });
        DocAppointment_Activity_New.btnClosee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Posts {"appointment":{"adjust_date","adjust_time","request_id"}}; success updates the row's date and time. */
    private void adjustTime(final ArrayList<String> row, final String toDate, final String toTime) {
        JSONObject body = new JSONObject();
        try {
            JSONObject appointment = new JSONObject();
            appointment.put("adjust_date", toDate);
            appointment.put("adjust_time", toTime);
            appointment.put("request_id", row.get(4));
            body.put("appointment", appointment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        DocAppointment_Activity_New.loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_REQUEST_ADJUST, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                        String status = response.optString("status");
                        if (status.equals("success")) {
                            Toast.makeText(activity, "Adjusted Successfully", Toast.LENGTH_SHORT).show();
                            row.set(6, toTime);
                            row.set(2, toDate);
                            notifyDataSetChanged();
                        } else if (status.equals("error")) {
                            Toast.makeText(activity, "Sorry you have no consultaton available in that day and time", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_adjust_doc");
                } else {
                    DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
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
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_request_adjust_doc");
    }
}
