/*
 * Adapts a list of consultation slots (location, start time, end time) into grid rows and turns a
 * tap on a row into an appointment request. A tap opens a time picker limited to the slot's start
 * and end. If the selected date is today, slots that have already ended are refused, and so are
 * picked times that are not later than the current minute. A picked time opens a confirmation
 * dialog that asks for a reason, and submitting it posts a JSON booking through Volley. The flow
 * reads and writes static fields of DoctorAppointmentDetails and the static time field, so
 * onTimeSet must run before submit reads them.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.DoctorAppointmentDetails;
import in.healthapp.customer.cust_data.PatientBookingGrid;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds PatientBookingGrid items to rows and owns the booking request those rows trigger.
 */
public class CustomBookingGridAdapter extends BaseAdapter {
    /**
     * Log tag taken from the runtime class name, used when logging the booking response.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Used for inflation, system services, dialogs, toasts, the fragment manager for the picker,
     * and finish() after a successful booking.
     */
    private Activity activity;
    /**
     * Kept as a field so the response and error callbacks can hand this exact request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq_booking;
    /**
     * Supplies the bearer token for the request and the flag passed to the picker as its
     * 24-hour-mode argument.
     */
    PrefManager_Token prefM_token;
    /**
     * Supplies the patient id used when DoctorAppointmentDetails.healthapp_id is empty.
     */
    private PrefManager_Patient prefM_pat;
    /**
     * Loaded once in the constructor and reused for every row and dialog, so assets are not
     * reopened on each bind.
     */
    Typeface Font_Regular, Font_Bold;

    /**
     * Created on the first getView call, not in the constructor.
     */
    private LayoutInflater inflater;
    /**
     * The caller's list is stored by reference, so getCount and getItem see later changes to it
     * after the grid is refreshed.
     */
    private List<PatientBookingGrid> timingItems;

    /**
     * Static and shared by every adapter instance; onTimeSet writes it as "HH:mm", and both the
     * dialog text and the submit handler read it later.
     */
    public static String time;

    public CustomBookingGridAdapter(Activity activity,
                                    List<PatientBookingGrid> timingItems) {
        this.activity = activity;
        this.timingItems = timingItems;
        prefM_token = new PrefManager_Token(activity);
        prefM_pat=new PrefManager_Patient(activity);

        // The asset path of each font comes from a string resource; createFromAsset throws if the
        // path does not name a font in assets.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_regular));

        Font_Bold=Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return timingItems.size();
    }

    @Override
    public Object getItem(int location) {
        return timingItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; no stable id comes from the items.
        return position;
    }

    /**
     * Uses the ViewHolder pattern, so the inflated row and its looked-up views are reused when the
     * grid passes a recycled convertView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with a null parent, so layout params on the row's root element are not
            // applied against the grid.
            convertView = inflater.inflate(R.layout.patient_booking_grid_row, null);

            holder.locationname = (TextView) convertView.findViewById(R.id.locationname);
            holder.total_single_grid = (LinearLayout) convertView.findViewById(R.id.total_single_grid);
            holder.startime = (TextView) convertView.findViewById(R.id.startime);
            holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
            // The holder is stored on the row so the next recycle of this view skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Draws the regular font with synthetic bold rather than loading the bold font.
        holder.locationname.setTypeface(Font_Regular,Typeface.BOLD);
        holder.startime.setTypeface(Font_Regular,Typeface.BOLD);
        holder.endtime.setTypeface(Font_Regular,Typeface.BOLD);

        // The listener is replaced on every bind, so a recycled row always captures the position
        // it is showing now.
        holder.total_single_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern yields a date and a zero-padded 24-hour time separated by one space;
                // splitting on whitespace gives the date at index 0 and "HH:mm" at index 1.
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                String todayAsString = dateFormat.format(today);
                String[] splited = todayAsString.split("\\s+");
                String todaydate = splited[0];
                String currenttime = splited[1];
                // This comparison only matches when selecteddate uses the same yyyy-MM-dd pattern;
                // any other date takes the else branch, which skips every current-time check.
                if(DoctorAppointmentDetails.selecteddate.equals(todaydate)){
                    // The item is read at click time, so it is whatever sits at this position in
                    // the list when the tap happens.
                    final PatientBookingGrid m =timingItems.get(position);
                    String starttime=m.getStartTime();
                    String endtime=m.getEndTime();
                    final String consult_id=m.getConsultID();
                    // Plain string comparison works here because both sides are zero-padded
                    // "HH:mm": at "16:59" the slot ending "17:00" is still open, and at "17:00"
                    // the result is 0 and the slot counts as passed.
                    if(currenttime.compareTo(endtime)<0){
                        // Start and end must begin with numeric hour and minute parts separated by
                        // colons; a trailing seconds part is ignored, and any other shape makes
                        // Integer.valueOf throw outside the try below.
                        String[] namepass = starttime.split(":");
                        final Integer strthr= Integer.valueOf(namepass[0]);
                        final Integer strtmin= Integer.valueOf(namepass[1]);
                        String[] namepass1 = endtime.split(":");
                        final Integer endhr= Integer.valueOf(namepass1[0]);
                        final Integer endmin= Integer.valueOf(namepass1[1]);
                        final Calendar now = Calendar.getInstance();
                        // The picker starts at the current hour and minute; the last argument is
                        // the library's 24-hour-mode flag, taken from the token preferences.
                        TimePickerDialog tpd = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int
                                            hourOfDay, int minute, int second) {
                                        // Padding to two digits keeps the string comparable with
                                        // currenttime: hour 9 and minute 5 become "09:05", which
                                        // sorts before "14:05".
                                        time = String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                                        // The picked time must be strictly after now: with
                                        // currenttime "14:05", "14:06" is accepted, while "14:05"
                                        // compares as 0 and falls to the "Time is Passed" branch.
                                        if(currenttime.compareTo(time)<0) {
                                            // The chosen time and consult id are stored in
                                            // DoctorAppointmentDetails' views; the submit handler
                                            // reads the consult id back from there.
                                            DoctorAppointmentDetails.selectedusertime.setText(time);
                                            DoctorAppointmentDetails.consultid.setText(consult_id);
                                            final Dialog alertDialog = new Dialog(activity);
                                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            alertDialog.setContentView(R.layout.appo_details_dialog);
                                            // Not cancelable, so back presses and outside taps do
                                            // not close it; only the cancel and submit buttons
                                            // dismiss it.
                                            alertDialog.setCancelable(false);

                                            TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
                                            TextView appoinfo = (TextView) alertDialog.findViewById(R.id.appoinfo);
                                            TextView reasonhead = (TextView) alertDialog.findViewById(R.id.reasonhead);
                                            final EditText edt_reason = (EditText) alertDialog.findViewById(R.id.edt_reason);
                                            TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel);
                                            TextView submit = (TextView) alertDialog.findViewById(R.id.submit);

                                            heading.setTypeface(Font_Bold);
                                            appoinfo.setTypeface(Font_Regular);
                                            reasonhead.setTypeface(Font_Regular);
                                            edt_reason.setTypeface(Font_Regular);
                                            cancel.setTypeface(Font_Regular, Typeface.BOLD);
                                            submit.setTypeface(Font_Regular, Typeface.BOLD);

                                            // Reads the static time set just above, for example
                                            // "<doctor> at 09:05, <selected date>".
                                            appoinfo.setText(DoctorAppointmentDetails.doctornameextra+ " at "+time+", "+DoctorAppointmentDetails.selecteddate);

                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // The keyboard opened by the reason field is hidden
                                                        // before the dialog closes; any failure is only
                                                        // printed, so dismissal still happens.
                                                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            submit. setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The reason is read before the network check but is
                                                    // used only if a connection is available.
                                                    String problemtxt=edt_reason.getText().toString().trim();
                                                    if (Utils.isNetworkAvailable(activity)) {
                                                    // This consult id is the one onTimeSet wrote into
                                                    // DoctorAppointmentDetails.consultid, not the one
                                                    // captured from the item.
                                                    String consult_id=DoctorAppointmentDetails.consultid.getText().toString().trim();
                                                    // Appending ":00" gives a full "HH:mm:ss" value:
                                                    // "09:05" becomes "09:05:00". The parse and format
                                                    // round trip keeps that shape, and if parsing
                                                    // throws, the empty string is sent as the request
                                                    // time.
                                                    String selectedusertiming=time+":00";
                                                    String twodigit_time="";
                                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                                    try {
                                                        Date dt = sdf.parse(selectedusertiming);
                                                         twodigit_time = sdf.format(dt);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Sends the booking for the doctor, the date and
                                                    // time, and the trimmed reason, then closes the
                                                    // dialog without waiting for the response; the
                                                    // loading view set inside DoctorBooking covers the
                                                    // wait.
                                                    DoctorBooking(DoctorAppointmentDetails.docid,consult_id,DoctorAppointmentDetails.selecteddate,twodigit_time,problemtxt);
                                                    alertDialog.dismiss();
                                                    } else {
                                                        // Without a connection the dialog stays open, so the
                                                        // user can retry without picking the time again.
                                                        Toast.makeText(activity,"Please check your internet connection!!",Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                        else {
                                            Toast.makeText(activity, "Sorry Time is Passed",Toast.LENGTH_SHORT).show();
                                            // Clears any earlier chosen time so no stale value
                                            // stays shown after a rejected pick.
                                            DoctorAppointmentDetails.selectedusertime.setText("");
                                        }

                                    }
                                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),prefM_token.getHourStatus());

                        tpd.vibrate(true);
                        try {
                            // The library limits selection to the slot's range, for example 09:30
                            // to 12:00; the seconds limit is 0 on both ends.
                            tpd.setMinTime(strthr, strtmin, 0);
                            tpd.setMaxTime(endhr, endmin, 0);
                            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            });
                            tpd.show(activity.getFragmentManager(), "Timepickerdialog");
                        }catch (Exception e){
                            // Any exception from setting the limits or showing the picker is
                            // reported with this one message; the dialog is then not shown.
                            Toast.makeText(activity, "Maximum time must be greater than the minimum time",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // Reached when the slot's end time is not after the current time on
                        // today's date.
                        Toast.makeText(activity, "Sorry Time is Passed",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // For any date other than today, this path repeats the steps above without
                    // comparing slot end or picked time to the current time; only the picker's
                    // slot limits apply.
                    final PatientBookingGrid m =timingItems.get(position);
                    String starttime=m.getStartTime();
                    String endtime=m.getEndTime();
                    final String consult_id=m.getConsultID();
                    String[] namepass = starttime.split(":");
                    final Integer strthr= Integer.valueOf(namepass[0]);
                    final Integer strtmin= Integer.valueOf(namepass[1]);
                    String[] namepass1 = endtime.split(":");
                    final Integer endhr= Integer.valueOf(namepass1[0]);
                    final Integer endmin= Integer.valueOf(namepass1[1]);
                    final Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int
                                        hourOfDay, int minute, int second) {
                                    // Same two-digit "HH:mm" format as the today path, stored in
                                    // the shared static field.
                                    time = String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);

                                    DoctorAppointmentDetails.selectedusertime.setText(time);
                                    DoctorAppointmentDetails.consultid.setText(consult_id);
                                    final Dialog alertDialog = new Dialog(activity);
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.setContentView(R.layout.appo_details_dialog);
                                    alertDialog.setCancelable(false);

                                    TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
                                    TextView appoinfo = (TextView) alertDialog.findViewById(R.id.appoinfo);
                                    TextView reasonhead = (TextView) alertDialog.findViewById(R.id.reasonhead);
                                    final EditText edt_reason = (EditText) alertDialog.findViewById(R.id.edt_reason);
                                    TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel);
                                    TextView submit = (TextView) alertDialog.findViewById(R.id.submit);

                                    heading.setTypeface(Font_Bold);
                                    appoinfo.setTypeface(Font_Regular);
                                    reasonhead.setTypeface(Font_Regular);
                                    edt_reason.setTypeface(Font_Regular);
                                    // Unlike the today path, the buttons here use the regular font
                                    // without synthetic bold.
                                    cancel.setTypeface(Font_Regular);
                                    submit.setTypeface(Font_Regular);

                                    appoinfo.setText(DoctorAppointmentDetails.doctornameextra+ " at "+time+", "+DoctorAppointmentDetails.selecteddate);

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            alertDialog.dismiss();
                                        }
                                    });
                                    submit. setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String problemtxt=edt_reason.getText().toString().trim();
                                            if (Utils.isNetworkAvailable(activity)) {
                                                String consult_id=DoctorAppointmentDetails.consultid.getText().toString().trim();
                                                // Same conversion as the today path: "14:30" becomes
                                                // "14:30:00", and a parse failure leaves the request
                                                // time empty.
                                                String selectedusertiming=time+":00";
                                                String twodigit_time="";
                                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                                try {
                                                    Date dt = sdf.parse(selectedusertiming);
                                                     twodigit_time = sdf.format(dt);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Same request as the today path; the dialog closes
                                                // at once, and the outcome is shown later by the
                                                // response callback.
                                                DoctorBooking(DoctorAppointmentDetails.docid,consult_id,DoctorAppointmentDetails.selecteddate,twodigit_time,problemtxt);
                                                alertDialog.dismiss();
                                            } else {
                                                Toast.makeText(activity,"Please check your internet connection!!",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    alertDialog.show();

                                }
                            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),prefM_token.getHourStatus());

                    tpd.vibrate(true);
                    try {
                        tpd.setMinTime(strthr, strtmin, 0);
                        tpd.setMaxTime(endhr, endmin, 0);
                        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                        tpd.show(activity.getFragmentManager(), "Timepickerdialog");
                    }catch (Exception e){
                        Toast.makeText(activity, "Maximum time must be greater than the minimum time",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // The row's text is filled after the listener is attached, from the item at the current
        // position.
        final PatientBookingGrid m =
                timingItems.get(position);
        holder.locationname.setText(m.getLocation());
        holder.startime.setText(m.getStartTime());
        holder.endtime.setText(m.getEndTime());
        return convertView;
    }

    /**
     * Caches the row's three text views and the tappable container for reuse on recycled views.
     */
    public class ViewHolder {
         TextView locationname;
         TextView startime;
         TextView endtime;
         LinearLayout total_single_grid;
    }

    /**
     * Builds an {"appointment": {...}} body, shows the activity's loading view, and queues an
     * authenticated POST. The response clears the chosen time and either closes the activity on
     * success or shows the server's message.
     */
    private void DoctorBooking(final String docid, final String consultid, final String consultdate, final String requesttime, final String problem) {
        // The token is copied into the static Config.ACCESS_TOKEN, which getHeaders reads when
        // Volley builds the headers, not when the request object is created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        DoctorAppointmentDetails.loading_Rl.setVisibility(View.VISIBLE);
        JSONObject returnedJObject = new JSONObject();

        JSONObject deviceJObject = new JSONObject();
        try {
            // healthapp_id must not be null, since equals is called on it; when it is empty, the
            // patient id from preferences is sent instead.
            if(DoctorAppointmentDetails.healthapp_id.equals("")){
                deviceJObject.put("healthapp_id", prefM_pat.getPATIENDID());
            }
            else {
                deviceJObject.put("healthapp_id", DoctorAppointmentDetails.healthapp_id);
            }
            deviceJObject.put("doctor", docid);
            deviceJObject.put("consult_id",consultid);
            deviceJObject.put("consult_date",consultdate);
            deviceJObject.put("request_time",requesttime);
            deviceJObject.put("health_problem",problem);
            // Wraps the fields under the "appointment" key. If any put throws, the exception is
            // printed and the body sent is whatever was built before it.
            returnedJObject.put("appointment", deviceJObject);

            Log.d("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous subclass below only overrides getHeaders; the body, URL, method and
        // listeners are set here.
        jsonObjReq_booking = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_PATIENT_BOOKING_APPOINTMENT, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Booking Appointment Response: " + response.toString());
                        // The loading view is hidden before the status is examined, including on
                        // the invalid_grant path.
                        DoctorAppointmentDetails.loading_Rl.setVisibility(View.GONE);
                        try {
                            // Re-parses the response text into a separate object; a parse failure,
                            // or a missing "data" or "error" value in the branches below, is
                            // caught at the end and only printed.
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.optString("status");
                            // Statuses are matched exactly and in this order: "success", then
                            // "exception", then "error". Only when none match is a top-level
                            // "error" key checked.
                            if (status.equals("success")) {
                                Toast.makeText(activity, "Appointment request sent successfully", Toast.LENGTH_SHORT).show();
                                DoctorAppointmentDetails.selectedusertime.setText("");
                                    // On success the chosen time is cleared and the hosting
                                    // activity closes, so the user leaves the booking screen.
                                    activity.finish();

                            }
                            else if (status.equals("exception")) {
                                DoctorAppointmentDetails.selectedusertime.setText("");
                                // Shows the server's "data" text as the message; getString throws
                                // if the key is missing, which skips the toast.
                                String data = jObj.getString("data");
                                Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                            }
                            else if (status.equals("error")) {
                                DoctorAppointmentDetails.selectedusertime.setText("");
                                String data = jObj.getString("data");
                                Toast.makeText(activity, "" + data, Toast.LENGTH_SHORT).show();
                            }
                            else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant")) {
                                    // Hands the same request object and queue tag to
                                    // AccessToken.GetAccessToken.
                                    AccessToken.GetAccessToken(activity, jsonObjReq_booking,
                                            null, null, "req_patient_book_appointment");
                                }
                                else {
                                    Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                // Shown when the status is not recognised and there is no "error"
                                // key.
                                Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any exception in handling is only printed, and the loading view
                            // stays hidden.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an auth failure the loading view stays visible because the token refresh
                // continues the flow. Other network errors hide it and show a message.
                if (error instanceof AuthFailureError) {
                    DoctorAppointmentDetails.loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_booking,
                            null, null, "req_patient_book_appointment");
                } else {
                    // Any non-auth Volley failure, such as a timeout, no connection or a server
                    // error code, ends the wait with a generic message.
                    DoctorAppointmentDetails.loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Sent as a bearer token built from the static value set at the start of
                // DoctorBooking.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // No timeout and a single retry
        jsonObjReq_booking.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0f));
        // The tag matches the one passed to AccessToken.GetAccessToken, so the request and its
        // token-refresh follow-up share one queue tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq_booking,
                "req_patient_book_appointment");
    }
}
