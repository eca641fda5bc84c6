/*
 * Shows a month calendar for the location passed in the "loc_id" extra, fetches that month's
 * consult and out-of-station days from the server, colours them, and returns a chosen available
 * day to the caller. Each month change triggers fillCurrentMonthDetails, whose response fills
 * day_list, day_outlist and time_List and then calls setDateColors. Tapping a date reads those
 * same lists: an available day ends the activity with its date and slot text, and any other day
 * only shows a toast. Each request replaces all three lists, and a response whose list is no
 * longer the current day_list is dropped.
 */
package in.healthapp.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorCalendar_Activity extends AppCompatActivity {
    String TAG = this.getClass().getSimpleName();
    PrefManager_Token prefM_token;
    DatabaseHandler_Large cache;

    RelativeLayout loading_Rl;
    CaldroidFragment caldroidFragment;
    /**
     * Holds the most recent request so the token handling can be given it.
     */
    JsonObjectRequest jsonObjReq;

    /**
     * "dd-MM-yyyy" keys of days with at least one consult slot. A new list is assigned per
     * request, so its identity tells which request owns it.
     */
    List<String> day_list = new ArrayList<String>();
    /**
     * Out-of-station day keys; a key is added once per out-of-station entry, so it may repeat.
     */
    List<String> day_outlist = new ArrayList<String>();
    /**
     * Null until the first request; entry i holds the slot text for day_list entry i.
     */
    List<String> time_List;
    String loc_id, doc_id;
    GregorianCalendar pCal;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientcalendar_activity);


        prefM_token = new PrefManager_Token(this);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        cache = new DatabaseHandler_Large(getApplicationContext());

        // getExtras() is null when the intent has no extras, so this activity must be started with
        // the "loc_id" extra.
        loc_id = getIntent().getExtras().getString("loc_id");

        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH runs 0 to 11, while these arguments take the 1 to 12 form that
        // onChangeMonth reports and setDateColors expects; January 0 is passed as 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustomTheme_Small);
        caldroidFragment.setArguments(args);
        Date date = new Date();
        date = cal.getTime();
        // The current moment is the fragment's minimum date.
        caldroidFragment.setMinDate(date);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.cal_fragment, caldroidFragment);
        t.commit();


        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // "dd" and "MM" are zero-padded, matching the keys built in the response parser.
                String day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MM", date);
                String year = (String) DateFormat.format("yyyy", date);
                // day_list and day_outlist stay empty until fillCurrentMonthDetails fills them. Keys
                // are "dd-MM-yyyy", the same form built in the response parser.
                if (day_list.contains(day + "-" + month + "-" + year)) {
                    Intent output = new Intent();
                    output.putExtra("year", year);
                    output.putExtra("month", month);
                    output.putExtra("day", day);
                    String current_time = "";
                    try {
                        // Re-padding already padded parts gives the same strings ("07" becomes 7,
                        // then "07"), so current_date equals the key just found.
                        String s_day = appendZero(Integer.parseInt(day)), s_month = appendZero(Integer.parseInt(month));
                        String current_date = s_day + "-" + s_month + "-" + year;
                        int pos = day_list.indexOf(current_date);
                        // pos is not -1 here because the key passed contains; the checks cover a
                        // missing or shorter time_List.
                        if (time_List != null)
                            if (pos < time_List.size()) {
                                current_time = time_List.get(pos);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Empty when no slot text was found for the day.
                    output.putExtra("time", current_time);
                    // Year, month, day and time are all returned as strings.
                    setResult(RESULT_OK, output);
                    finish();
                    // Zero animations make the exit appear instantly.
                    overridePendingTransition(0, 0);

                } else if (day_outlist.contains(day + "-" + month + "-" + year)) {
                    Toast.makeText(getApplicationContext(), "Out of Station on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "No appointments on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Without a network nothing is requested, and the lists keep the previous month's
                // keys.
                if (Utils.isNetworkAvailable(DoctorCalendar_Activity.this)) {
                    fillCurrentMonthDetails(month, year, loc_id);     // Loading the Calendar for respective location_ID and Year
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        caldroidFragment.setCaldroidListener(listener);


    }


    /******************************
     * It filles all dates Enabled , Disabled , Availablity
     * Get Availablity Dates Using Url and set color for dates
     **********************************/
    public void fillCurrentMonthDetails(final int month, final int year, String loc_id) {
        // The overlay stays up until the response or error listener hides it.
        loading_Rl.setVisibility(View.VISIBLE);
        final List<String> req_day_list = new ArrayList<String>();
        // The caller's list object is captured as req_day_list. If the user moves to one month and
        // then another before the first reply, the first reply finds day_list replaced and returns
        // untouched.
        day_list = req_day_list;
        day_outlist = new ArrayList<String>();
        time_List = new ArrayList<String>();


        // Month is 1 to 12 and unpadded, e.g. "&month=4".
        String URL = AppAPIUrl.URL_DOC_APP_DATES + "location=" + loc_id + "&month=" + month + "&year=" + year;
        Log.e("URL123", "URL123" + URL);
        // Config.ACCESS_TOKEN is shared static state, read by getHeaders when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A newer month has been requested since this one; its lists are not ours.
                        if (day_list != req_day_list) {
                            return;
                        }
                        loading_Rl.setVisibility(View.GONE);
                        MyLog.d(TAG, "Fill Current Month Response: " + response.toString());
                        // The name is built unpadded, e.g. month 4 gives "4_" + year + "_db".
                        cache.clearall(month + "_" + year + "_db");
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // "data" must be keyed by every day of the month, in order, since key
                            // i is built from day i+1. With 30 keys, "01-MM-yyyy" to "30-MM-yyyy"
                            // are read. A missing key throws, ending the loop but keeping days
                            // already parsed.
                            for (int i = 0; i < jsonObject.length(); i++) {
                                String s_day = appendZero(i + 1), s_month = appendZero(month);
                                String current_date = s_day + "-" + s_month + "-" + year;
                                JSONObject jsonObjectDate = jsonObject.getJSONObject(current_date);
                                // Read before consult_details, so a day without this array also
                                // ends parsing.
                                JSONArray jsonArrayOut = jsonObjectDate.getJSONArray("outof_station_details");

                                if (jsonObjectDate.has("consult_details")) {
                                    JSONArray jsonArrayConsult = jsonObjectDate.getJSONArray("consult_details");
                                    String current_time = "";
                                    // An empty consult array leaves the day out of day_list, so it
                                    // is neither green nor selectable.
                                    if (jsonArrayConsult.length() > 0) {
                                        day_list.add(current_date);
                                        for (int j = 0; j < jsonArrayConsult.length(); j++) {
                                            String startTime = ((JSONObject) jsonArrayConsult.get(j)).getString("start_time");
                                            String endTime = ((JSONObject) jsonArrayConsult.get(j)).getString("end_time");

                                            // Each slot is followed by a newline, so two slots
                                            // give "a To b\nc To d\n".
                                            current_time += startTime + " To " + endTime + "\n";
                                        }
                                        // Kept index-aligned with day_list
                                        time_List.add(current_time);
                                    }
                                }

                                if (jsonArrayOut.length() > 0) {
                                    for (int j = 0; j < jsonArrayOut.length(); j++) {
                                        day_outlist.add(current_date);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checked separately from parsing, so an error body is handled even when
                        // "data" is absent.
                        try {
                            JSONObject jsonObject = response;
                            if (jsonObject.has("error")) {
                                String error = jsonObject.getString("error");
                                if (error.equals("invalid_grant")) {
                                    // This request and its queue tag are handed to the token
                                    // handling, and the dates are still coloured afterwards.
                                    AccessToken.GetAccessToken(DoctorCalendar_Activity.this, jsonObjReq, null, null, "req_calendar_doc");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Colours whatever was parsed, including a partial month.
                        setDateColors(month, year);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only AuthFailureError leads to the token call. Other errors leave the lists
                // empty, since they were reset when the request started.
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DoctorCalendar_Activity.this, jsonObjReq, null, null, "req_calendar_doc");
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

        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_calendar_doc");
    }

    /**
     * Pads single digits: 7 gives "07" and 12 gives "12". It is used for the day and month parts
     * of keys.
     */
    private String appendZero(int number) {
        String append_number;
        if (number < 10) {
            append_number = "0" + number;
        } else {
            append_number = String.valueOf(number);
        }
        return append_number;
    }


    /************************************
     * Set Green & Red Colors for Dates As Availablity
     *********************************/
    public void setDateColors(int month, int year) {
        ArrayList<Date> dateArrayList = new ArrayList<Date>();
        pCal = new GregorianCalendar(Locale.getDefault());
        // month is 1-based. January clears December (MONTH 11) of the previous year. Otherwise
        // month - 2 is the previous month zero-based, e.g. month 3 gives MONTH 1, February.
        if (month == 1) {
            // The bound is re-read on each pass, so from the second pass on it is the length of
            // the month just set.
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year - 1);
                pCal.set(Calendar.MONTH, 11);
                pCal.set(Calendar.DAY_OF_MONTH, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        } else {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year);
                pCal.set(Calendar.MONTH, month - 2);
                pCal.set(Calendar.DAY_OF_MONTH, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }
        pCal = new GregorianCalendar(Locale.getDefault());
        // December clears January (MONTH 0) of the next year. Otherwise month is already the next
        // month zero-based, e.g. month 3 gives MONTH 3, April.
        if (month == 12) {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year + 1);
                pCal.set(Calendar.MONTH, 0);
                pCal.set(Calendar.DAY_OF_MONTH, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        } else {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year);
                pCal.set(Calendar.MONTH, month);
                pCal.set(Calendar.DAY_OF_MONTH, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }

        // A fresh calendar gets month - 1 (back to zero-based) and the year, then the day from
        // arr[0]; "07-…" gives day 7.
        pCal = new GregorianCalendar(Locale.getDefault());
        for (int i = 0; i < day_list.size(); i++) {
            pCal.set(Calendar.MONTH, month - 1);
            pCal.set(Calendar.YEAR, year);
            String arr[] = day_list.get(i).split("-");
            Integer.parseInt(arr[0]);
            pCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[0]));
            caldroidFragment.setTextColorForDate(R.color.calendar_text_green, pCal.getTime());

        }

        // Red is applied after green, so a date in both lists is given red last.
        for (int i = 0; i < day_outlist.size(); i++) {
            pCal.set(Calendar.MONTH, month - 1);
            pCal.set(Calendar.YEAR, year);
            String arr[] = day_outlist.get(i).split("-");
            Integer.parseInt(arr[0]);
            pCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[0]));
            caldroidFragment.setTextColorForDate(R.color.calendar_text_red, pCal.getTime());

        }

        // Redraws the grid so the cleared and new colours appear.
        caldroidFragment.refreshView();

    }

}
