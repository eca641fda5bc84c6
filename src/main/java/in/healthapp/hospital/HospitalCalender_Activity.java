/*
 * Shows a month calendar for one location and lets the user pick a day that has consultation
 * slots, returning that day and its slot times to the calling screen. onCreate sets up a
 * CaldroidFragment starting at the current month, with earlier days blocked. A listener reacts to
 * month changes by calling fillCurrentMonthDetails. That method fetches the month's schedule over
 * Volley and fills three shared lists: consultation days, their slot text and out-of-station days.
 * setDateColors then paints those days on the calendar, and onSelectDate checks each tap against
 * the same lists.
 */
package in.healthapp.hospital;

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

public class HospitalCalender_Activity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();

    /**
     * Created once in onCreate; the listener, the response handler and setDateColors all color and
     * refresh this same instance.
     */
    CaldroidFragment caldroidFragment;
    GregorianCalendar pCal;
    String doc_id,loc_id;
    /**
     * day_list and time_List are parallel: entry n of time_List holds the slot text for the date
     * at entry n of day_list, and all dates are "dd-MM-yyyy" strings. fillCurrentMonthDetails
     * swaps in new lists per request, and the identity of day_list marks which request is current.
     */
    List<String> day_list = new ArrayList<>(), time_List = new ArrayList<>(), day_outlist = new ArrayList<>();
    DatabaseHandler_Large cache;
    RelativeLayout loading_Rl;
    /**
     * Held in a field so onResponse can hand this same request to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    PrefManager_Token prefM_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospitalcalender_activity);
        prefM_token = new PrefManager_Token(this);
        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
        cache = new DatabaseHandler_Large(getApplicationContext());
        // getExtras() is null when the intent carries no extras, so callers must supply "loc_id";
        // it becomes the location query parameter.
        loc_id = getIntent().getExtras().getString("loc_id");
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based while Caldroid takes 1 to 12, hence the +1; March gives 2
        // and is passed as 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustomTheme_Small);
        caldroidFragment.setArguments(args);

        Date date=new Date();
        date=cal.getTime();
        // The minimum is the current moment, so Caldroid disables every earlier day.
        caldroidFragment.setMinDate(date);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.cal_fragment, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Two-digit day and month keep the concatenated key in the same "dd-MM-yyyy" form
                // that fillCurrentMonthDetails builds with appendZero; 5 March becomes "05-03-"
                // plus the year.
                String day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MM", date);
                String year = (String) DateFormat.format("yyyy", date);
                // Consultation days are checked first, so a day in both lists is still accepted
                // for booking.
                if (day_list.contains(day + "-" + month + "-" + year)) {
                    Intent output = new Intent();
                    output.putExtra("year", year);
                    output.putExtra("month", month);
                    output.putExtra("day", day);
                    String current_time = "";
                    try {
                        // time_List holds the consultation times at the same index as day_list
                        String current_date = appendZero(Integer.parseInt(day)) + "-" + appendZero(Integer.parseInt(month)) + "-" + year;
                        // contains() already matched, so pos is at least 0; the size check guards
                        // against time_List being shorter than day_list.
                        int pos = day_list.indexOf(current_date);
                        if (time_List != null && pos < time_List.size())
                            current_time = time_List.get(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    output.putExtra("time", current_time);
                    // The caller gets year, month, day and time as strings in onActivityResult;
                    // time is "" when the lookup fails.
                    setResult(RESULT_OK, output);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (day_outlist.contains(day + "-" + month + "-" + year)) {
                    Toast.makeText(getApplicationContext(), "Out of Station on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "No appointments on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onChangeMonth(int month, int year) {
                if (Utils.isNetworkAvailable(HospitalCalender_Activity.this)) {
                    fillCurrentMonthDetails(month, year, loc_id);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Loads one month's schedule; month is 1-based, as delivered by Caldroid.
     */
    public void fillCurrentMonthDetails(final int month,final int year, String loc_id) {
        loading_Rl.setVisibility(View.VISIBLE);
        // New lists are created rather than cleared so a response can tell it is stale: its
        // captured list no longer equals day_list once a newer call has run.
        day_list = new ArrayList<>();
        day_outlist = new ArrayList<>();
        time_List = new ArrayList<>();
        final List<String> req_day_list = day_list;
        String URL = AppAPIUrl.URL_DOC_APP_DATES + "location=" + loc_id + "&month=" + month + "&year=" + year;
        Log.e("URL123", "URL123" + URL);
        // Copies the stored token into the shared Config.ACCESS_TOKEN that getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A superseded response returns early and leaves the loading overlay for
                        // the newer request to hide.
                        if (req_day_list != day_list) {
                            return;
                        }
                        loading_Rl.setVisibility(View.GONE);
                        Log.d(TAG, "Fill Current Month Response: " + response.toString());
                        // The key is the 1-based month, the year and "_db"; for month 3 it is "3_"
                        // + year + "_db".
                        cache.clearall(month + "_" + year + "_db");
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // Expects "data" to hold one key per day starting at day 1, so i = 0
                            // builds "01-MM-yyyy". A missing day key or missing
                            // "outof_station_details" array throws, and the catch ends the loop
                            // while keeping the days already added.
                            for (int i = 0; i < jsonObject.length(); i++) {
                                String current_date = appendZero(i + 1) + "-" + appendZero(month) + "-" + year;
                                JSONObject jsonObjectDate = jsonObject.getJSONObject(current_date);
                                JSONArray jsonArrayOut = jsonObjectDate.getJSONArray("outof_station_details");
                                // "consult_details" may be absent; such a day can still be marked
                                // out of station.
                                if(jsonObjectDate.has("consult_details")) {
                                    JSONArray jsonArrayConsult = jsonObjectDate.getJSONArray("consult_details");
                                    String current_time = "";
                                    if (jsonArrayConsult.length() > 0) {
                                        // The date and its slot text are added under the same
                                        // condition, keeping both lists index-aligned; days with
                                        // an empty array are skipped.
                                        day_list.add(current_date);
                                        for (int j = 0; j < jsonArrayConsult.length(); j++) {
                                            String startTime = ((JSONObject) jsonArrayConsult.get(j)).getString("start_time");
                                            String endTime = ((JSONObject) jsonArrayConsult.get(j)).getString("end_time");
                                            // Two slots yield "09:00 To 12:00\n14:00 To 17:00\n".
                                            current_time += startTime + " To " + endTime + "\n";
                                        }
                                        time_List.add(current_time);
                                    }
                                }
                                if (jsonArrayOut.length() > 0) {
                                    // The date is added once per entry, so it can repeat;
                                    // contains() and the red coloring give the same result either
                                    // way.
                                    for(int k=0;k<jsonArrayOut.length();k++){
                                        day_outlist.add(current_date);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = response;
                            // The error check runs after parsing. "invalid_grant" passes this
                            // request and its queue tag to AccessToken.GetAccessToken.
                            if(jsonObject.has("error")) {
                                String error = jsonObject.getString("error");
                                if (error.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(HospitalCalender_Activity.this, jsonObjReq, null, null, "req_calendar_doc");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed part way, painting whatever was collected.
                        setDateColors(month, year);
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The lists stay as the empty ones made at the start of the call, so every tap
                // then shows "No appointments" and the colors are not updated.
                loading_Rl.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read each time headers are built, not when the request is created.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The tag "req_calendar_doc" is the same one handed to AccessToken for this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_calendar_doc");
    }

    /**
     * Pads to two digits for date keys: 7 gives "07", 12 gives "12".
     */
    private String appendZero(int number) {
        String append_number;
        if (number < 10)
            append_number = "0" + number;
        else
            append_number = String.valueOf(number);
        return append_number;
    }

    /**
     * Clears text colors for the days of the months on either side of the 1-based month, paints
     * consultation days green and out-of-station days red, then redraws.
     */
    public void setDateColors(int month,int year) {
        ArrayList<java.util.Date> dateArrayList = new ArrayList<Date>();
        pCal = new GregorianCalendar(Locale.getDefault());

        // For January the previous month is December (index 11) of the prior year.
        if(month == 1) {
            // The bound is re-evaluated on pCal each pass; the first pass uses the current month's
            // length, and later passes use the target month's length once it has been set.
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year - 1);
                pCal.set(Calendar.MONTH, 11);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }else {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year);
                // month - 2 turns the 1-based month into the zero-based previous month; month 5
                // gives index 3, April.
                pCal.set(Calendar.MONTH, month - 2);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }

        pCal = new GregorianCalendar(Locale.getDefault());

        // For December the next month is January (index 0) of the following year.
        if(month == 12) {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year + 1);
                pCal.set(Calendar.MONTH, 0);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }

        }else {
            for (int i = 1; i <= pCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year);
                // The 1-based month equals the zero-based index of the next month; month 5 gives
                // index 5, June.
                pCal.set(Calendar.MONTH, month);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }

        pCal = new GregorianCalendar(Locale.getDefault());
        // month - 1 is the zero-based shown month; the day number is the first part of each
        // "dd-MM-yyyy" entry.
        for(int i=0;i<day_list.size();i++) {
            pCal.set(Calendar.MONTH, month - 1);
            pCal.set(Calendar.YEAR, year);
            String[] separated = day_list.get(i).split("-");
            Integer.parseInt(separated[0]);

            pCal.set(Calendar.DATE,Integer.parseInt(separated[0]));
            caldroidFragment.setTextColorForDate(R.color.calendar_text_green, pCal.getTime());
        }
        // Red is applied after green, so a day in both lists ends up red.
        for(int i=0;i<day_outlist.size();i++) {
            pCal.set(Calendar.MONTH, month - 1);
            pCal.set(Calendar.YEAR, year);
            String[] separated = day_outlist.get(i).split("-");
            Integer.parseInt(separated[0]);
            pCal.set(Calendar.DATE, Integer.parseInt(separated[0]));
            caldroidFragment.setTextColorForDate(R.color.calendar_text_red, pCal.getTime());
        }
        caldroidFragment.refreshView();
    }
}
