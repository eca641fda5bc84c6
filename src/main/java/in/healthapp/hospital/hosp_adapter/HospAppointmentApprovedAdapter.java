/*
 * Drives a list of approved appointments: getView binds each row's strings to the row layout and
 * wires three actions onto it. Adjust opens a dialog whose views are kept in static fields of
 * HospitalAppointment_Activity. From that dialog, the date button starts a calendar activity, the
 * time button uses toListener, and submit validates the choice and then calls adjustTime, which
 * POSTs the new slot and patches the row in place. Cancel and the visited switch each ask for
 * confirmation in an AlertDialog, send a GET built from the row's request id, and remove the row
 * when the server reports success. The field finalPosition carries the row index from the adjust
 * click to adjustTime, and jsonObjReq always holds the most recently built request.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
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
import in.healthapp.hospital.HospitalAppointment_Activity;
import in.healthapp.hospital.HospitalCalender_Activity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the approved-appointment list. Each row is a list of strings read by fixed index: 0
 * patient name, 1 Health App ID, 2 date as dd/MM/yyyy, 3 description, 4 request id, 6 time, 7
 * location id, 8 location, 10 doctor name. Every row must hold at least 11 entries, or getView
 * throws.
 */
public class HospAppointmentApprovedAdapter extends BaseAdapter {

    /**
     * Host activity, used as the context for dialogs, toasts and the network check, and to start
     * the calendar activity.
     */
    private Activity activity;
    /**
     * Inflater of this adapter's activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Holds the request most recently built by cancel, visited or adjust; each new request
     * replaces it, and the cancel and visited error listeners read this field when passing a
     * failed request to AccessToken.
     */
    JsonObjectRequest jsonObjReq;

    /**
     * Row data passed in by the caller and changed in place: a successful cancel or visited call
     * removes a row, and a successful adjust rewrites entries 2 and 6 of one row.
     */
    ArrayList<ArrayList<String>> arrayLists;

    /**
     * Loaded once per adapter from the asset paths named by R.string.font_regular and
     * R.string.font_bold, then reused for every row and for the adjust dialog.
     */
    Typeface Font_Regular, Font_Bold;
    /**
     * One progress dialog shared by the cancel and visited requests; because it is not cancelable,
     * each of their response and error paths dismisses it itself.
     */
    ProgressDialog pDialog;

    /**
     * Row index written by the adjust click and read later by adjustTime and its success handler;
     * an adjust click on another row overwrites it.
     */
    int finalPosition;

    /**
     * Captured when the adapter is built and never advanced, so the time picker opens at that hour
     * and minute, not at the current time or the row's time.
     */
    Calendar calendar = Calendar.getInstance();

    String TAG = getClass().getSimpleName();

    /**
     * Created by the adjust click; adjustTime reads the token from it, so adjustTime depends on an
     * adjust click having run first, which the submit listener ensures.
     */
    private PrefManager_Token prefM_token;

    /**
     * Today's date in dd/MM/yyyy, fixed at construction; getView compares each row's date against
     * this value.
     */
    String today_date = "";

    public HospAppointmentApprovedAdapter(Activity a, ArrayList<ArrayList<String>> arrayLists) {
        this.activity = a;
        this.arrayLists = arrayLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_bold));

        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            today_date = df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // Built once with cancel turned off, so the user cannot dismiss it while a cancel or
            // visited request is running.
            pDialog = new ProgressDialog(a);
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
        // Returns only the patient name, entry 0, not the whole row.
        return arrayLists.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        // A recycled row keeps the listeners and switch state of the row it last showed, so every
        // value and listener is set again below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.hosp_appo_approve_row, null);
        } else {
            vi = convertView;
        }

        TextView txtDoctorName, txtPN, txtHA, txtDate, txtApprove, txtLocation, txtDesc;
        final Switch toggle;
        Button btnAdjust, btnCancel;

        LinearLayout toggle_Ll, desclayout;

        txtDoctorName = (TextView) vi.findViewById(R.id.txtDoctor);
        txtPN = (TextView) vi.findViewById(R.id.txtName_Patient);
        txtHA = (TextView) vi.findViewById(R.id.txtHApp_Id);
        txtDate = (TextView) vi.findViewById(R.id.txtDate);
        txtDesc = (TextView) vi.findViewById(R.id.txtDescription);
        txtApprove = (TextView) vi.findViewById(R.id.txtApproved);
        txtLocation = (TextView) vi.findViewById(R.id.txtLocation);
        toggle = (Switch) vi.findViewById(R.id.swicth_approved_id);
        btnAdjust = (Button) vi.findViewById(R.id.btnAdjust);
        btnCancel = (Button) vi.findViewById(R.id.btnCancel);

        toggle_Ll = (LinearLayout) vi.findViewById(R.id.toggle_ll_id);
        desclayout = (LinearLayout) vi.findViewById(R.id.desclayout);

        txtDoctorName.setTypeface(Font_Regular);
        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtApprove.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        txtDesc.setTypeface(Font_Regular);
        btnAdjust.setTypeface(Font_Regular, Typeface.BOLD);
        btnCancel.setTypeface(Font_Regular, Typeface.BOLD);

        TextView toggle_on_txt = (TextView) vi.findViewById(R.id.toggle_on_txt);
        TextView toggle_off_txt = (TextView) vi.findViewById(R.id.toggle_off_txt);
        toggle_on_txt.setTypeface(Font_Regular);
        toggle_off_txt.setTypeface(Font_Regular);

        /*Alternate row colors*/
        if (position % 2 == 0) {
            // Even positions get request_row and odd positions get request_row_alternate; for
            // example, position 3 is drawn with the alternate colour.
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
        } else {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));
        }

        txtPN.setText(arrayLists.get(position).get(0));
        txtHA.setText(arrayLists.get(position).get(1));
        txtDate.setText(arrayLists.get(position).get(2));
        txtDesc.setText(arrayLists.get(position).get(3));
        // Entry 6 is the appointment time, so txtApprove shows the time and not an approval label.
        txtApprove.setText(arrayLists.get(position).get(6));
        txtLocation.setText(arrayLists.get(position).get(8));
        txtDoctorName.setText(arrayLists.get(position).get(10));

        // Runs before the new listener is attached, so on a recycled row the old listener sees an
        // unchecked state and opens no dialog.
        toggle.setChecked(false);

        // Both tests check the same thing; an empty description sets the block to GONE, so it
        // takes no space in the row.
        if (arrayLists.get(position).get(3).equals("") || arrayLists.get(position).get(3).isEmpty()) {
            desclayout.setVisibility(View.GONE);
        } else {
            desclayout.setVisibility(View.VISIBLE);
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Both dates go through the same format, so each falls at midnight and an appointment
            // dated today does not count as before.
            Date today = sdf.parse(today_date);
            Date gettingdate = sdf.parse(arrayLists.get(position).get(2));

            // Only appointments strictly after today hide the visited switch; INVISIBLE keeps its
            // space so the row layout stays the same. A row dated tomorrow is hidden and a row
            // dated today stays visible.
            if (today.before(gettingdate)) {
                Log.e("future", "future--" + today_date);
                toggle_Ll.setVisibility(View.INVISIBLE);
            } else {
                toggle_Ll.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // If either date fails to parse, the switch keeps whatever visibility the recycled
            // view last had.
            e.printStackTrace();

        }


        btnAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the row index for adjustTime, which runs later from the submit listener
                // and receives no position of its own.
                finalPosition = position;
                prefM_token = new PrefManager_Token(v.getContext());
                //   Adjust Dialog //

                HospitalAppointment_Activity.alertDialogAdjust = new Dialog(activity);

                // The title bar must be removed before setContentView, which Android requires for
                // window features.
                HospitalAppointment_Activity.alertDialogAdjust.requestWindowFeature(Window.FEATURE_NO_TITLE);


                HospitalAppointment_Activity.alertDialogAdjust.setContentView(R.layout.appointment_adjust_dialog);

                HospitalAppointment_Activity.alertDialogAdjust.setCancelable(true);

                TextView heading;
                heading = (TextView) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.heading);

                // The dialog views are kept in static activity fields, which toListener and the
                // submit listener read back instead of local variables.
                HospitalAppointment_Activity.btndate = (Button) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.btndate);
                HospitalAppointment_Activity.btntime = (Button) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.btntime);
                HospitalAppointment_Activity.btnSubmitt = (Button) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.btnSubmit);
                HospitalAppointment_Activity.btnClosee = (Button) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.btnClose);

                HospitalAppointment_Activity.availabledialoglayout = (LinearLayout) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.availablelayout);
                HospitalAppointment_Activity.availabledialogtiming = (TextView) HospitalAppointment_Activity.alertDialogAdjust.findViewById(R.id.availabletiming);


                heading.setTypeface(Font_Bold);
                HospitalAppointment_Activity.btndate.setTypeface(Font_Regular);
                HospitalAppointment_Activity.btntime.setTypeface(Font_Regular);
                HospitalAppointment_Activity.btnSubmitt.setTypeface(Font_Regular);

                // These original values let the submit listener detect whether the user actually
                // changed the date or the time.
                final String date = arrayLists.get(position).get(2);
                final String time = arrayLists.get(position).get(6);
                final String locid = arrayLists.get(position).get(7);

                HospitalAppointment_Activity.btndate.setText(date);
                HospitalAppointment_Activity.btntime.setText(time);


                // Adjust Dialog Button Date Listener
                HospitalAppointment_Activity.btndate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes the row's location id to the calendar screen; because of
                        // startActivityForResult, Android delivers the result to the host
                        // activity, not to this adapter.
                        Intent intent = new Intent(activity, HospitalCalender_Activity.class);
                        intent.putExtra("loc_id", locid);
                        HospAppointmentApprovedAdapter.this.activity.startActivityForResult(intent, HospitalAppointment_Activity.RESULT_CODE_ADJUST);
                        // Zero for both animations turns off the transition between the two
                        // screens.
                        HospAppointmentApprovedAdapter.this.activity.overridePendingTransition(0, 0);


                    }
                });

                // Adjust Dialog Button Time Listener
                HospitalAppointment_Activity.btntime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Opens a 24-hour picker; toListener writes the chosen time back into
                        // btntime.
                        new TimePickerDialog(activity, toListener,
                                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                true).show();


                    }
                });


                // Submit Button Listener
                HospitalAppointment_Activity.btnSubmitt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Reads the current button text, which the calendar result or toListener
                        // may have changed since the dialog opened.
                        String dateset = HospitalAppointment_Activity.btndate.getText().toString().trim();
                        String timeset = HospitalAppointment_Activity.btntime.getText().toString().trim();


                        // Both values must differ from the row's originals for at least one field;
                        // if both are unchanged, nothing is sent.
                        if (date.equals(dateset) && time.equals(timeset)) {
                            Toast.makeText(activity, "Please Adjust atleast one field", Toast.LENGTH_LONG).show();

                        } else {
                            if (Utils.isNetworkAvailable(activity)) {
                                try {
                                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    DateFormat timeFormat = new SimpleDateFormat("HH:mm");

                                    Calendar calendar = Calendar.getInstance();
                                    Date today = calendar.getTime();
                                    String todayAsString = dateFormat.format(today);

                                    String currentTime = timeFormat.format(today);


                                    // The chosen time is normalised through Calendar and HH:mm, so
                                    // a picker value of "9:05" becomes "09:05" before the
                                    // comparison.
                                    String[] separated = timeset.split(":");
                                    Calendar calendar_custom = Calendar.getInstance();
                                    calendar_custom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separated[0]));
                                    calendar_custom.set(Calendar.MINUTE, Integer.parseInt(separated[1]));
                                    calendar_custom.set(Calendar.SECOND, 0);
                                    Date custom = calendar_custom.getTime();

                                    String custom_time = timeFormat.format(custom);

                                    // A string comparison works here because both sides are
                                    // zero-padded HH:mm. At 14:30 today, "14:30" compared with
                                    // "09:05" is greater than 0, so the request is rejected. The
                                    // check only applies when the chosen date is today.
                                    if (dateset.equals(todayAsString) && currentTime.compareTo(custom_time) > 0) {
                                        Toast.makeText(activity, "Appointment cannot adjust to past time..!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // adjustTime reads the row from finalPosition, so the
                                        // dialog can be dismissed right after the request is
                                        // queued.
                                        adjustTime(dateset, timeset);

                                        HospitalAppointment_Activity.alertDialogAdjust.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception in the check, for example a time without a
                                    // colon, still sends the adjustment and closes the dialog.
                                    adjustTime(dateset, timeset);

                                    HospitalAppointment_Activity.alertDialogAdjust.dismiss();
                                }
                            } else {
                                Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

                // Close Button Listener
                HospitalAppointment_Activity.btnClosee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Closing only dismisses the dialog; no request is sent.
                        HospitalAppointment_Activity.alertDialogAdjust.dismiss();
                    }
                });

                HospitalAppointment_Activity.alertDialogAdjust.show();
                //   Adjust Dialog //
            }
        });

        /**
         * Cancel Appointment Request
         * */

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to cancel the appointment Request from " + arrayLists.get(position).get(0) + " ?");
                builder.setCancelable(true);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (dialog != null) {
                            dialog.dismiss();//dismiss the alert dialog
                        }

                        // The URL is the shared base, then the request id, then the fixed segment
                        // "/2"; the visited switch uses the same base with "/4".
                        String request = arrayLists.get(position).get(4);
                        String URL = AppAPIUrl.URL_HOSP_APPROVE_REQUEST + request + "/2";


                        if (pDialog != null) {
                            pDialog.show();
                        }

                        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.d(TAG, "cancel Responce " + response.toString());
                                try {

                                    // Copies the response into a new JSONObject; getString throws
                                    // JSONException when "status" is missing, which the catch only
                                    // logs.
                                    JSONObject jObj = new JSONObject(response.toString());
                                    String status = jObj.getString("status");

                                    if (status.equals("success")) {
                                        Toast.makeText(activity, "Request Cancelled", Toast.LENGTH_SHORT).show();
                                        // Removes the row by the position captured when the row
                                        // was bound; notifyDataSetChanged rebinds the list, so
                                        // later rows move up one index.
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
                                // This toast appears for every error, including an auth failure.
                                Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();

                                if (error instanceof AuthFailureError) {
                                    // Passes the jsonObjReq field and this request's queue tag to
                                    // AccessToken.GetAccessToken.
                                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_cancel_doc");
                                }
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }

                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Volley calls getHeaders when it sends the request, so the bearer
                                // token is whatever Config.ACCESS_TOKEN holds at that moment.
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Accept", "application/json; charset=utf-8");
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                return headers;
                            }
                        };

                        // Sets an initial timeout of 0 ms, one retry and a backoff multiplier of
                        // 1.0.
                        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                                0,
                                1,
                                1.0f));
                        // The request is queued under the same tag that the error listener passes
                        // to AccessToken.
                        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_request_cancel_doc");

                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();//dismiss the alertbox
                        }

                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Only a change to checked opens the confirmation; a change to unchecked, including the
        // resets below, does nothing.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Do you want to change status to Visited?");
                    // Dismissing the dialog with back or an outside touch unchecks the switch, so
                    // it shows checked only while the dialog is open or a request is running.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            toggle.setChecked(false);
                        }
                    });


                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String request = arrayLists.get(position).get(4);
                            // Same URL pattern as cancel, with "/4" as the last segment.
                            String URL = AppAPIUrl.URL_HOSP_APPROVE_REQUEST + request + "/4";

                            if (pDialog != null) {
                                pDialog.show();
                            }
                            jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    MyLog.d(TAG, "Toggle response (onResponse): " + response.toString());
                                    try {
                                        JSONObject jObj = new JSONObject(response.toString());
                                        String status = jObj.getString("status");

                                        if (status.equals("success")) {
                                            Toast.makeText(activity, "Status Updated", Toast.LENGTH_SHORT).show();
                                            // On success the row leaves this list, so the checked
                                            // switch is never shown for it again.
                                            arrayLists.remove(position);
                                            notifyDataSetChanged();

                                        } else {

                                            Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                            // A non-success status unchecks the switch; a response
                                            // without "status" is caught in the catch below and
                                            // leaves the switch checked.
                                            toggle.setChecked(false);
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

                                    if (error instanceof AuthFailureError) {
                                        AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_request_approve_doc");
                                    }
                                    // Every network error unchecks the switch, whether or not a
                                    // token refresh was started.
                                    toggle.setChecked(false);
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

                            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                                    0,
                                    1,
                                    1.0f));
                            AppController.getInstance().addToRequestQueue(jsonObjReq, "req_request_approve_doc");
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();//dismiss the alertbox
                            // The Cancel button unchecks the switch the same way the cancel
                            // listener does.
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
     * One listener shared by every row's adjust dialog. The minute is padded and the hour is not:
     * hour 9, minute 5 gives "9:05", and hour 14, minute 30 gives "14:30".
     */
    TimePickerDialog.OnTimeSetListener toListener = new TimePickerDialog.OnTimeSetListener() {


        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            String toTime;
            if (minute < 10) {
                toTime = hourOfDay + ":0" + minute;
            } else {
                toTime = hourOfDay + ":" + minute;
            }


            // Writes into the static btntime, the time button of the most recently opened adjust
            // dialog.
            HospitalAppointment_Activity.btntime.setText(toTime);


        }
    };

    /**
     * Builds {"appointment":{"adjust_date","adjust_time","request_id"}} and POSTs it to
     * URL_HOSP_REQUEST_ADJUST, showing the activity's loading overlay while it runs; on success it
     * patches the row at finalPosition and refreshes the list.
     */
    private void adjustTime(final String toDate, final String toTime) {
        // The request id comes from the row recorded by the last adjust click, not from any
        // argument.
        String request = arrayLists.get(finalPosition).get(4);

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("adjust_date", toDate);
            deviceJObject.put("adjust_time", toTime);
            deviceJObject.put("request_id", request);

            returnedJObject.put("appointment", deviceJObject);
            Log.e("object", "object" + returnedJObject);


        } catch (JSONException e1) {
            // If building the JSON fails, the request is still sent with whatever fields were
            // added.
            e1.printStackTrace();
        }


        // Copies the stored token into Config before queuing, because the headers below read it
        // from there.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        HospitalAppointment_Activity.loading_Rl.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous error listener refer to this request; the array
        // is filled just before the request is queued, so it is set by the time any error arrives.
        final JsonObjectRequest[] adjustReq = new JsonObjectRequest[1];
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_REQUEST_ADJUST, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                HospitalAppointment_Activity.loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");


                    // The response has three outcomes: "success" patches the row, "error" means no
                    // consultation is free in that slot, and any other status shows a generic
                    // server message.
                    if (status.equals("success")) {
                        Toast.makeText(activity, "Adjusted Successfully", Toast.LENGTH_SHORT).show();


                        // Removing and re-adding at the same index replaces entry 6 and leaves the
                        // other indexes in place; "10_30" would become "10:30", and a time already
                        // using colons stays as it is.
                        arrayLists.get(finalPosition).remove(6);
                        arrayLists.get(finalPosition).add(6, toTime.replace("_", ":"));

                        arrayLists.get(finalPosition).remove(2);
                        // The date is stored with slashes, so "dd-MM-yyyy" becomes "dd/MM/yyyy"
                        // and matches the format getView parses.
                        arrayLists.get(finalPosition).add(2, toDate.replace("-", "/"));

                        notifyDataSetChanged();
                    } else if (status.equals("error")) {
                        Toast.makeText(activity, "Sorry you have no consultaton available in that day and time", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The overlay is hidden again after a parse failure as well as after a handled
                // status.
                HospitalAppointment_Activity.loading_Rl.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an auth failure the overlay stays visible while the request is passed to
                // AccessToken; any other error hides the overlay and shows no message.
                if (error instanceof AuthFailureError) {
                    HospitalAppointment_Activity.loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, adjustReq[0], null, null, "req_request_adjust_doc");
                } else {
                    HospitalAppointment_Activity.loading_Rl.setVisibility(View.GONE);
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
        // Uses the same retry settings as cancel and visited: an initial timeout of 0 ms, one
        // retry and a backoff multiplier of 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
        adjustReq[0] = jsonObjReq;
        // Queued under "req_request_adjust_doc", the same tag the error listener passes to
        // AccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_request_adjust_doc");


    }


}
