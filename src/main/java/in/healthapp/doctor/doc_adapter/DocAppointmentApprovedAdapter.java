/*
 * Shows a list of approved appointments, one row per inner string list, and lets the doctor
 * reschedule, cancel or mark an appointment as visited, or open the patient's reports, from each
 * row. getView binds row fields by fixed index, so each inner list must hold at least nine
 * strings: name, ID, date as dd/MM/yyyy, description, request ID, patient ID, time, location ID
 * and location text. Cancel and visited send a GET to the same approve-request URL with a
 * different suffix and drop the row on success. Rescheduling opens a dialog whose widgets sit in
 * static fields of DocAppointment_Activity_New, then POSTs through adjustTime, which relies on
 * finalPosition and prefM_token set by the Adjust click.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocAppointmentApprovedAdapter extends BaseAdapter {
    /**
     * Host activity, used for dialogs, toasts, launching other screens and the time picker's
     * fragment manager.
     */
    private Activity activity;
    /**
     * Inflater of this adapter's activity.
     */
    private LayoutInflater inflater = null;
    /**
     * The constructor assigns the caller's list itself, so rows removed or edited here change that
     * list too.
     */
    ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
    /**
     * Loaded once from assets in the constructor and reused for every row.
     */
    Typeface Font_Regular, Font_Bold;
    String TAG = getClass().getSimpleName();
    /**
     * Holds the latest cancel, visited or adjust request, and each new request overwrites it. The
     * cancel and visited error handlers pass whatever it holds when their error arrives to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * One non-cancelable spinner shared by the cancel and visited requests, shown on Yes and
     * dismissed by their response or error handlers.
     */
    ProgressDialog pDialog;
    /**
     * Index of the row being adjusted, set when Adjust is tapped and read later by adjustTime and
     * by its response handler.
     */
    int finalPosition;
    /**
     * Created on each Adjust click. The time picker reads the 24-hour setting from it, and
     * adjustTime reads the token from it.
     */
    private PrefManager_Token prefM_token;
    Calendar calendar = Calendar.getInstance();
    /**
     * Computed once in the constructor, so an adapter that outlives midnight keeps treating the
     * earlier day as today.
     */
    String today_date="";

    public DocAppointmentApprovedAdapter(Activity activity, ArrayList<ArrayList<String>> arrayLists) {
        this.activity = activity;
        this.arrayLists = arrayLists;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Asset paths come from string resources, and a missing font asset makes createFromAsset
        // throw here, in the constructor.
        Font_Regular = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getResources().getString(R.string.font_bold));

        // Formatting as dd/MM/yyyy drops the time of day, so when getView parses it back the row
        // comparison works on whole calendar days.
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            today_date = df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pDialog = new ProgressDialog(this.activity);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return arrayLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns only the patient name at index 0, not the whole row.
        return arrayLists.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row and attaches four handlers (adjust, reports, cancel, visited switch) that
     * capture this position and read the row from arrayLists when they fire.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // A recycled view still carries the previous row's text, visibility and listeners, which
        // is why every field and handler below is set again on each call.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_row_approved, null);
        }

        final TextView txtPN = (TextView) vi.findViewById(R.id.txtName_Patient);
        final TextView txtHA = (TextView) vi.findViewById(R.id.txtHApp_Id);
        final TextView txtDate = (TextView) vi.findViewById(R.id.txtDate);
        final TextView txtDesc = (TextView) vi.findViewById(R.id.txtDescription);
        final TextView txtApprove = (TextView) vi.findViewById(R.id.txtApproved);
        final TextView txtLocation = (TextView) vi.findViewById(R.id.txtLocation);
        final Switch toggle = (Switch) vi.findViewById(R.id.swicth_approved_id);

        final Button btnAdjust = (Button) vi.findViewById(R.id.btnAdjust);
        final Button btnviewreport = (Button) vi.findViewById(R.id.btnviewreport);
        final Button btnCancel = (Button) vi.findViewById(R.id.btnCancel);
        final LinearLayout toggle_Ll = (LinearLayout) vi.findViewById(R.id.toggle_ll_id);
        final LinearLayout descriptionlayout = (LinearLayout) vi.findViewById(R.id.descriptionlayout);

        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtApprove.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        txtDesc.setTypeface(Font_Regular);
        btnAdjust.setTypeface(Font_Regular, Typeface.BOLD);
        btnviewreport.setTypeface(Font_Regular, Typeface.BOLD);
        btnCancel.setTypeface(Font_Regular, Typeface.BOLD);

        TextView toggle_on = (TextView) vi.findViewById(R.id.toggle_on_txt);
        toggle_on.setTypeface(Font_Regular);

        TextView toggle_off = (TextView) vi.findViewById(R.id.toggle_off_txt);
        toggle_off.setTypeface(Font_Regular);

        // Even positions get request_row and odd ones request_row_alternate, giving striped rows.
        if (position % 2 == 0) {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        } else {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));
        }

        txtPN.setText(arrayLists.get(position).get(0));
        txtHA.setText(arrayLists.get(position).get(1));
        txtDate.setText(arrayLists.get(position).get(2));
        // Index 6 holds the appointment time, shown in the field named txtApproved, and index 8
        // the location text.
        txtApprove.setText(arrayLists.get(position).get(6));
        txtLocation.setText(arrayLists.get(position).get(8));
        // The reset runs before the new listener is attached, so on a recycled view it reaches the
        // old listener. That listener acts only when isChecked is true, so unchecking here never
        // opens a dialog.
        toggle.setChecked(false);

        // A description equal to the empty string hides the whole description block, and any other
        // text shows it.
        if(arrayLists.get(position).get(3).equals("") || arrayLists.get(position).get(3).isEmpty() || arrayLists.get(position).get(3).equals(null)){
            descriptionlayout.setVisibility(View.GONE);
        }else{
            descriptionlayout.setVisibility(View.VISIBLE);
            txtDesc.setText(arrayLists.get(position).get(3));
        }

        // Both dates are parsed with the same day-only pattern. A row dated after today hides the
        // Visited switch, and today or earlier shows it. INVISIBLE keeps the switch's space so row
        // height stays the same. A date that fails to parse skips both branches, so the recycled
        // view's visibility remains.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date today = sdf.parse(today_date);
            Date gettingdate = sdf.parse(arrayLists.get(position).get(2));
            if (today.before(gettingdate)) {
                Log.e("future", "future--" + today_date);
                toggle_Ll.setVisibility(View.INVISIBLE);
            }else{
                toggle_Ll.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        btnAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records the row for adjustTime, which runs later from the submit click and looks
                // the row up by this index.
                finalPosition = position;
                prefM_token = new PrefManager_Token(v.getContext());
                // Each tap replaces the dialog in the static field, and the date, time, submit and
                // close buttons found in it are stored statically as well.
                DocAppointment_Activity_New.alertDialogAdjust = new Dialog(activity);
                DocAppointment_Activity_New.alertDialogAdjust.requestWindowFeature(Window.FEATURE_NO_TITLE);
                DocAppointment_Activity_New.alertDialogAdjust.setContentView(R.layout.appointment_adjust_dialog);
                DocAppointment_Activity_New.alertDialogAdjust.setCancelable(true);

                TextView heading = (TextView) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.heading);
                DocAppointment_Activity_New.btndate = (Button) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.btndate);
                DocAppointment_Activity_New.btntime = (Button) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.btntime);
                DocAppointment_Activity_New.btnSubmitt = (Button) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.btnSubmit);
                DocAppointment_Activity_New.btnClosee = (Button) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.btnClose);

                DocAppointment_Activity_New.availabledialoglayout = (LinearLayout) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.availablelayout);
                DocAppointment_Activity_New.availabledialogtiming = (TextView) DocAppointment_Activity_New.alertDialogAdjust.findViewById(R.id.availabletiming);

                heading.setTypeface(Font_Bold);
                DocAppointment_Activity_New.btndate.setTypeface(Font_Regular);
                DocAppointment_Activity_New.btntime.setTypeface(Font_Regular);
                DocAppointment_Activity_New.btnSubmitt.setTypeface(Font_Regular);

                // Prefill values from the row, also kept to detect on submit whether anything
                // changed.
                final String date = arrayLists.get(position).get(2);
                final String time = arrayLists.get(position).get(6);
                final String locid = arrayLists.get(position).get(7);

                DocAppointment_Activity_New.btndate.setText(date);
                DocAppointment_Activity_New.btntime.setText(time);

                DocAppointment_Activity_New.btndate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DoctorCalendar_Activity.class);
                        intent.putExtra("loc_id", locid);
                        // Starts the calendar with the location ID for result RESULT_CODE_ADJUST.
                        // Nothing in this listener reads that result or changes the date button
                        // text.
                        activity.startActivityForResult(intent, DocAppointment_Activity_New.RESULT_CODE_ADJUST);
                        activity.overridePendingTransition(0, 0);
                    }
                });


                DocAppointment_Activity_New.btntime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar now = Calendar.getInstance();
                        // The picker opens at the current time of day, not at the appointment's
                        // time, and uses the 24-hour preference.
                        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                String toTime;
                                // Only the minute is zero-padded: 9 h 5 min gives "9:05" and 14 h
                                // 30 min gives "14:30".
                                if (minute < 10) {
                                    toTime = hourOfDay + ":0" + minute;
                                } else {
                                    toTime = hourOfDay + ":" + minute;
                                }
                                DocAppointment_Activity_New.btntime.setText(toTime);
                            }
                        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), prefM_token.getHourStatus());
                        tpd.show(activity.getFragmentManager(), "Timepickerdialog");
                    }
                });

                DocAppointment_Activity_New.btnSubmitt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String dateset = DocAppointment_Activity_New.btndate.getText().toString().trim();
                        final String timeset = DocAppointment_Activity_New.btntime.getText().toString().trim();

                        // Compares trimmed button text with the original row values. If neither
                        // changed, only a toast appears and the dialog stays open.
                        if (date.equals(dateset) && time.equals(timeset)) {
                            Toast.makeText(activity, "Please Adjust atleast one field", Toast.LENGTH_LONG).show();
                        } else {

                            // The network check runs before the past-time check. When offline,
                            // only a toast appears and the dialog stays open.
                            if (Utils.isNetworkAvailable(activity)) {
                              /*compare adjust date and time with current date and time : should not allow to adjust in past*/

                                try{
                                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    DateFormat timeFormat = new SimpleDateFormat("HH:mm");

                                    Calendar calendar = Calendar.getInstance();
                                    Date today = calendar.getTime();

                                    String todayAsString = dateFormat.format(today);
                                    String currentTime = timeFormat.format(today);

                                    // Rebuilds the chosen time on today's calendar and reformats
                                    // it, so "9:05" becomes "09:05" and can be compared as text
                                    // with the zero-padded current time.
                                    String[] separated = timeset.split(":");
                                    Calendar calendar_custom = Calendar.getInstance();
                                    calendar_custom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separated[0]));
                                    calendar_custom.set(Calendar.MINUTE, Integer.parseInt(separated[1]));
                                    calendar_custom.set(Calendar.SECOND, 0);

                                    Date custom = calendar_custom.getTime();
                                    String custom_time = timeFormat.format(custom);

                                    // Refuses only when the chosen date is today and the time is
                                    // earlier. At 14:30, "09:15" compares lower and is refused,
                                    // while "15:00" goes through. Other dates are not checked
                                    // here.
                                    if(dateset.equals(todayAsString) && currentTime.compareTo(custom_time) > 0){
                                      /*show the alert message*/
                                        Toast.makeText(activity, "Appointment cannot adjust to past time..!", Toast.LENGTH_SHORT).show();
                                    }else{
                                        adjustTime(dateset, timeset);
                                        DocAppointment_Activity_New.alertDialogAdjust.dismiss();
                                    }

                                }catch(Exception e){
                                    // If the time text cannot be split and parsed, for example it
                                    // has no colon, the check is skipped and the adjustment is
                                    // still sent.
                                    e.printStackTrace();
                                    adjustTime(dateset, timeset);
                                    DocAppointment_Activity_New.alertDialogAdjust.dismiss();
                                }

                            } else {
                                Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Only dismisses the dialog, leaving the row unchanged.
                DocAppointment_Activity_New.btnClosee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DocAppointment_Activity_New.alertDialogAdjust.dismiss();


                    }
                });

                DocAppointment_Activity_New.alertDialogAdjust.show();

            }

        });


        // Passes patient ID, name and app ID from indices 5, 0 and 1, then finishes the current
        // activity so the report screen replaces it.
        btnviewreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(activity, ViewReportsInner_Activity.class);
                in1.putExtra("patient_id", arrayLists.get(position).get(5));
                in1.putExtra("is_note", false);
                in1.putExtra("patient_name", arrayLists.get(position).get(0));
                in1.putExtra("healthapp_id", arrayLists.get(position).get(1));
                in1.putExtra("I_CAME_FROM", "doc_appointments");
                activity.startActivity(in1);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to cancel the appointment Request from " + arrayLists.get(position).get(0) + " ?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The row is read when Yes is pressed, not when the row was bound.
                                String request = arrayLists.get(position).get(4);
                                // The request ID from index 4 plus "/2" is appended to the
                                // approve-request URL. The visited path uses "/4" on the same URL.
                                String URL = AppAPIUrl.URL_APPROVE_REQUEST + request + "/2";

                                if (pDialog != null) {
                                    pDialog.show();
                                }

                                jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                                        URL, null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                Log.d(TAG, "cancel Responce " + response.toString());

                                                try {
                                                    JSONObject jObj = new JSONObject(response.toString());
                                                    String status = jObj.getString("status");

                                                    // Only a "status" of "success" removes the row, and
                                                    // any other value keeps it and shows a server error.
                                                    // A body without "status" throws into the catch,
                                                    // which only logs, and the spinner is still
                                                    // dismissed below.
                                                    if (status.equals("success")) {
                                                        Toast.makeText(activity, "Request Cancelled", Toast.LENGTH_SHORT).show();
                                                        // Removes the row at the position captured when it
                                                        // was bound. notifyDataSetChanged then re-binds the
                                                        // visible rows with fresh positions.
                                                        arrayLists.remove(position);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (pDialog != null) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();

                                        // On an authorization failure the request and its tag go
                                        // to AccessToken.GetAccessToken. Other errors only show
                                        // the toast.
                                        if (error instanceof AuthFailureError) {
                                            AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_cancel_doc");
                                        }

                                        if (pDialog != null) {
                                            pDialog.dismiss();
                                        }
                                    }
                                }) {

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Accept", "application/json; charset=utf-8");
                                        headers.put("Content-Type", "application/json; charset=utf-8");
                                        // The token is read from Config.ACCESS_TOKEN each time
                                        // headers are built. Unlike adjustTime, this path does not
                                        // reload it from preferences.
                                        headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                        return headers;
                                    }
                                };

                                // Zero initial timeout, one retry and a backoff multiplier of 1.0,
                                // the same policy the other two requests use.
                                int socketTimeout = 0;
                                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                                jsonObjReq.setRetryPolicy(policy);

                                AppController.getInstance().addToRequestQueue(jsonObjReq,
                                        "req_request_cancel_doc");

                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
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

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only switching on acts. Each outcome other than success (Cancel, back press,
                // non-success status, parse failure, network error) switches it back off.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Do you want to change status to Visited?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    String request = arrayLists.get(position).get(4);
                                    String URL = AppAPIUrl.URL_APPROVE_REQUEST + request + "/4";

                                    if (pDialog != null) {
                                        pDialog.show();
                                    }

                                    jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                                            URL, null,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        JSONObject jObj = new JSONObject(response.toString());
                                                        String status = jObj.getString("status");

                                                        // On success the row leaves the list, and the next
                                                        // bind of the recycled view resets the switch.
                                                        if (status.equals("success")) {
                                                            Toast.makeText(activity, "Status Updated", Toast.LENGTH_SHORT).show();

                                                            arrayLists.remove(position);
                                                            notifyDataSetChanged();
                                                        } else {
                                                            Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                                            toggle.setChecked(false);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        toggle.setChecked(false);
                                                    }

                                                    if (pDialog != null) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();

                                            toggle.setChecked(false);

                                            if (error instanceof AuthFailureError) {
                                                AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_approve_doc");
                                            }

                                            if (pDialog != null) {
                                                pDialog.dismiss();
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

                                    int socketTimeout = 0;
                                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                                    jsonObjReq.setRetryPolicy(policy);

                                    AppController.getInstance().addToRequestQueue(jsonObjReq,
                                            "req_request_approve_doc");

                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    toggle.setChecked(false);
                                }
                            });

                    // Back press or an outside tap fires this listener instead of a button, so it
                    // must also uncheck.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            toggle.setChecked(false);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });
        return vi;
    }


    /**
     * Builds {"appointment": {"adjust_date", "adjust_time", "request_id"}} from the row at
     * finalPosition and POSTs it to URL_REQUEST_ADJUST. It is called only from the submit click,
     * which runs after finalPosition and prefM_token are set.
     */
    private void adjustTime(final String toDate, final String toTime) {
        String request = arrayLists.get(finalPosition).get(4);

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("adjust_date", toDate);
            deviceJObject.put("adjust_time", toTime);
            deviceJObject.put("request_id", request);

            returnedJObject.put("appointment", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads the token from preferences so the header built for this request uses the stored
        // value.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // This request shows progress with the activity's static loading_Rl view, not pDialog.
        DocAppointment_Activity_New.loading_Rl.setVisibility(View.VISIBLE);

        // The one-element array lets the error listener, created before the request exists, reach
        // the request. It is filled below before queuing.
        final JsonObjectRequest[] adjustReq = new JsonObjectRequest[1];
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_REQUEST_ADJUST, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                Toast.makeText(activity, "Adjusted Successfully", Toast.LENGTH_SHORT).show();
                                // Removing and re-adding at the same index replaces the value
                                // without shifting other entries. A time sent as "10_30" is stored
                                // as "10:30" at index 6. A dash-separated date is stored
                                // slash-separated at index 2, matching the dd/MM/yyyy pattern
                                // getView parses.
                                arrayLists.get(finalPosition).remove(6);
                                arrayLists.get(finalPosition).add(6, toTime.replace("_", ":"));
                                arrayLists.get(finalPosition).remove(2);
                                arrayLists.get(finalPosition).add(2, toDate.replace("-", "/"));
                                notifyDataSetChanged();

                            } else if (status.equals("error")) {
                                // An "error" status leaves the row's date and time unchanged and
                                // only shows this message.
                                Toast.makeText(activity, "Sorry you have no consultaton available in that day and time", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On auth failure the loading view stays visible while the request goes to
                // AccessToken.GetAccessToken. Any other error hides it and shows no message.
                if (error instanceof AuthFailureError) {
                    DocAppointment_Activity_New.loading_Rl.setVisibility(View.VISIBLE);

                    AccessToken.GetAccessToken(activity, adjustReq[0], null, null, "req_request_adjust_doc");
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
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        // Set before queuing, so the array holds the request by the time any response can arrive.
        adjustReq[0] = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "req_request_adjust_doc");
    }
}
