/*
 * Shows a doctor's monthly schedule in a Caldroid calendar, with a bottom tab bar whose tabs open
 * other screens and close this one. When Caldroid reports a month change, fillCurrentMonthDetails
 * fetches that month from the server with Volley. It empties and refills a local table named from
 * the month and year, then setDateColors marks days green for consultation rows (marker 101) and
 * red for out-of-station rows (marker 102). Tapping a date reads that day's cached rows back one
 * column at a time through the fill helpers and lists them in a dialog via CalendarAdapter.
 * shownMonth and shownYear let a late response tell whether its month is still on screen.
 */
package in.healthapp.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import in.healthapp.doctor.doc_adapter.CalendarAdapter;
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

public class DocCalendar_Activity extends AppCompatActivity {
    /**
     * Log tag for the request and response traces in fillCurrentMonthDetails.
     */
    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    /**
     * Working calendar for setDateColors, which replaces it with a fresh instance three times per
     * call so each phase starts from the device's current date.
     */
    GregorianCalendar pCal;

    /**
     * Rebuilt on every date tap that finds cached rows for the tapped day.
     */
    CalendarAdapter calendarAdapter;

    /**
     * Kept as a field because onBackPressed triggers its click.
     */
    RelativeLayout home_rl;

    /**
     * Loading overlay: made visible when a month request starts and hidden in both the response
     * and the error listener.
     */
    RelativeLayout loading_Rl;

    /**
     * Most recent month request; each month change replaces it.
     */
    JsonObjectRequest jsonObjReq;

    private PrefManager_Token prefM_token;

    /**
     * Local store holding one table per month, named month + "_" + year + "_db" with the month
     * 1-based and unpadded, so March gives a name starting "3_".
     */
    DatabaseHandler_Large cache;

    CaldroidFragment caldroidFragment;

    /**
     * Month (1-based, as Caldroid reports it) and year last shown, updated before any fetch so a
     * response can be compared with what is visible when it arrives.
     */
    int shownMonth, shownYear;

    /**
     * Applies fonts, wires the tab bar and builds the calendar; the month data only arrives
     * through the listener's onChangeMonth.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_calendar_activity);

        /**
         * Setting Font for the Text fields
         */
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView calendar_head = (TextView) findViewById(R.id.calendar_head_id);
        calendar_head.setTypeface(Font_Bold);

        Button btn1 = (Button) findViewById(R.id.button1);
        btn1.setTypeface(Font_Bold, Typeface.BOLD);
        Button btn2 = (Button) findViewById(R.id.button2);
        btn2.setTypeface(Font_Bold, Typeface.BOLD);
        Button btn3 = (Button) findViewById(R.id.button3);
        btn3.setTypeface(Font_Bold, Typeface.BOLD);

        TextView home = (TextView) findViewById(R.id.home_txt);
        home.setTypeface(Font_Regular);

        TextView myprofile = (TextView) findViewById(R.id.mypof_txt);
        myprofile.setTypeface(Font_Regular);

        TextView calendar = (TextView) findViewById(R.id.cal_txt);
        calendar.setTypeface(Font_Regular);

        TextView appointments = (TextView) findViewById(R.id.app_txt);
        appointments.setTypeface(Font_Regular);

        TextView reports = (TextView) findViewById(R.id.report_txt);
        reports.setTypeface(Font_Regular);

        // Back control is routed through onBackPressed, which clicks the home tab, so it always
        // leads to the home screen rather than the previous activity.
        RelativeLayout back_Rl=(RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Tints the calendar tab's icon and label to mark it as the current screen.
        ImageView calendar_iv = (ImageView)findViewById(R.id.cal_iv_id);
        calendar_iv.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView calendar_tv = (TextView)findViewById(R.id.cal_txt);
        calendar_tv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.icon_color));

        // Each tab starts its activity with no transition and finishes this one, so switching tabs
        // does not stack activities.
        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);

        // Token store read at the start of every month fetch.
        prefM_token = new PrefManager_Token(getApplicationContext());

        cache = new DatabaseHandler_Large(getApplicationContext());
        // Caldroid takes a 1-based MONTH argument while Calendar.MONTH is 0-based, hence the +1
        // below.
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();

        Calendar cal = Calendar.getInstance();

        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustomTheme);

        caldroidFragment.setArguments(args);


        // replace rather than add, so the calendar container holds one fragment.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.cal_fragment, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                // Although the schedule is read from the local cache, an offline device only gets
                // the connectivity toast.
                if (Utils.isNetworkAvailable(DocCalendar_Activity.this)) {

                    List<String> locList, AddrList, ConList, CitList, startTime, endTime, dateList;
                    // day keeps its two-digit form from "dd", matching the padded day stored by
                    // fillCurrentMonthDetails; month is parsed to an int so "03" becomes 3,
                    // matching the unpadded table name.
                    String day = (String) DateFormat.format("dd", date);
                    int month = Integer.parseInt((String) DateFormat.format("MM", date));
                    String year = (String) DateFormat.format("yyyy", date);
                    // Column 1 for the tapped day, the same column setDateColors tests for 101 and
                    // 102; it is handed to the adapter with the other lists.
                    List<String> identifier_list = cache.getData_CurrentDate(1, day, month + "_" + year + "_db");

                    // Each of the six lookups reads one column (3 to 8) for the same day and
                    // table, giving parallel lists that go to CalendarAdapter together.
                    locList = fillLocDetails(day, month, year);

                    AddrList = fillAddrDetails(day, month, year);

                    ConList = fillContDetails(day, month, year);

                    CitList = fillCityDetails(day, month, year);

                    startTime = fillStartTimeDetails(day, month, year);

                    endTime = fillEndTimeDetails(day, month, year);

                    // Column 2 (the padded day) for every row in the month, not filtered by day,
                    // so a day with several entries appears several times.
                    dateList = fillDateDetails(month, year);

                    // The loop stops at the first decisive entry. An equal day opens the dialog. A
                    // larger day means the tapped day was passed over, so "no appointments" is
                    // shown. An entry at or above the last entry while that last day is still
                    // below the tapped day also shows the toast. For example, with days
                    // "05","05","12": tapping 8 hits the second branch at "12", and tapping 20
                    // hits the third. These tests assume ascending order, which matches how rows
                    // are inserted day 1 upward. If the month has no rows, the loop never runs and
                    // nothing is shown.
                    for (int j = 0; j < dateList.size(); j++) {
                        if (Integer.parseInt(dateList.get(j)) == Integer.parseInt(day)) {
                            // The adapter receives the tapped Date and all column lists for that
                            // day.
                            calendarAdapter = new CalendarAdapter(DocCalendar_Activity.this, locList, AddrList, ConList, CitList, startTime, endTime, date, identifier_list);
                            AlertDialog.Builder agendaDialog = new AlertDialog.Builder(DocCalendar_Activity.this);
                            agendaDialog.setTitle("Schedule on " + day + "/" + month + "/" + year);
                            agendaDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Item taps do nothing; the list is display only and the dialog closes
                            // through its Close button.
                            agendaDialog.setAdapter(calendarAdapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            agendaDialog.show();
                            // Stops after one dialog even when the day has several matching rows.
                            break;
                        } else if (Integer.parseInt(dateList.get(j)) >= Integer.parseInt(day)) {

                            Toast.makeText(getApplicationContext(), "No appointments on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                            break;

                        } else if (Integer.parseInt(dateList.get(j)) >= Integer.parseInt(dateList.get(dateList.size() - 1)) && Integer.parseInt(dateList.get(dateList.size() - 1)) < Integer.parseInt(day)) {

                            Toast.makeText(getApplicationContext(), "No appointments on " + day + "/" + month + "/" + year, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Stored before the network check, so a response for an older month arriving later
                // will not recolour the visible grid.
                shownMonth = month;
                shownYear = year;

                if (Utils.isNetworkAvailable(DocCalendar_Activity.this)) {
                    // When offline, no fetch happens and setDateColors is not called, so the grid
                    // keeps whatever colours it last had.
                    fillCurrentMonthDetails(month, year);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

            }

        };

        // The listener is attached after the transaction is committed; Caldroid calls
        // onChangeMonth through it.
        caldroidFragment.setCaldroidListener(listener);

    }

    /**
     * fillLocDetails and the five helpers below it differ only in the column index they pass; each
     * builds the same month table name and filters by day.
     */
    public List<String> fillLocDetails(String day, int month, String year) {
        List<String> locList;
        locList = cache.getData_CurrentDate(3, day, month + "_" + year + "_db");
        return locList;
    }


    public List<String> fillAddrDetails(String day, int month, String year) {
        List<String> addrList;
        addrList = cache.getData_CurrentDate(4, day, month + "_" + year + "_db");
        return addrList;
    }

    public List<String> fillContDetails(String day, int month, String year) {
        List<String> contList;
        contList = cache.getData_CurrentDate(5, day, month + "_" + year + "_db");
        return contList;
    }

    public List<String> fillCityDetails(String day, int month, String year) {
        List<String> cityList;
        cityList = cache.getData_CurrentDate(6, day, month + "_" + year + "_db");
        return cityList;
    }

    public List<String> fillStartTimeDetails(String day, int month, String year) {
        List<String> startTimeList;
        startTimeList = cache.getData_CurrentDate(7, day, month + "_" + year + "_db");
        return startTimeList;
    }

    public List<String> fillEndTimeDetails(String day, int month, String year) {
        List<String> endTimeList;
        endTimeList = cache.getData_CurrentDate(8, day, month + "_" + year + "_db");
        return endTimeList;
    }

    /**
     * Reads column 2 for every row of the month table with no day filter; the year only
     * contributes to the table name.
     */
    public List<String> fillDateDetails(int month, String year) {
        java.util.GregorianCalendar g = new java.util.GregorianCalendar();
        g.set(Calendar.MONTH, month - 1);
        List<String> dateList;
        dateList = cache.getData(2, month + "_" + year + "_db");
        return dateList;
    }


    /**
     * Requests the month's schedule, rewrites the month's cache table from it and recolours the
     * grid if that month is still shown. month is 1-based and appended unpadded to the URL after
     * the base path, followed by "/" and the year.
     */
    public void fillCurrentMonthDetails(final int month, final int year) {

        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_CALENDAR_DOC + month + "/" + year;
        // getHeaders reads Config.ACCESS_TOKEN when Volley sends the request, not now, so whatever
        // value is in Config at send time is what goes out, including on a resend.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // One-slot holder letting the listeners, created before the request object exists, reach
        // that same request for a token retry; it is filled right after construction.
        final JsonObjectRequest[] requestRef = new JsonObjectRequest[1];

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                Log.d(TAG, "Fill Current Month Response: " + response.toString());
                // The table is cleared before parsing. If parsing throws, only rows written before
                // the failure remain. An error body with no "data" key leaves the table empty.
                cache.clearall(month + "_" + year + "_db");

                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // "data" is read as one object per day keyed "dd-MM-yyyy". The loop uses its
                    // key count as the number of days and builds keys for day 1 upward, so for
                    // month 3 the first key is "01-03-" plus the year. A missing day key throws
                    // and skips all later days.
                    for (int i = 0; i < jsonObject.length(); i++) {
                        String current_date = appendZero((i + 1)) + "-" + appendZero(month) + "-" + year;
                        JSONObject jsonObjectDate = jsonObject.getJSONObject(current_date);
                        JSONArray jsonArrayOut = jsonObjectDate.getJSONArray("outof_station_details");
                        JSONArray jsonArrayConsult = jsonObjectDate.getJSONArray("consult_details");

                        if (jsonArrayConsult.length() > 0) {
                            for (int j = 0; j < jsonArrayConsult.length(); j++) {
                                String loc = ((JSONObject) jsonArrayConsult.get(j)).getString("loc_name");
                                String addr = ((JSONObject) jsonArrayConsult.get(j)).getString("address");
                                String cont = ((JSONObject) jsonArrayConsult.get(j)).getString("contact_number");
                                String cty = ((JSONObject) jsonArrayConsult.get(j)).getString("city");
                                String startTime = ((JSONObject) jsonArrayConsult.get(j)).getString("start_time");
                                String endTime = ((JSONObject) jsonArrayConsult.get(j)).getString("end_time");
                                // Consultation rows carry marker 101 with the padded day, the
                                // location fields and start/end times; the trailing slots are left
                                // empty.
                                cache.addfav(101, appendZero((i + 1)),
                                        loc, addr, cont, cty, startTime, endTime,
                                        "", "", "", "", "", month + "_" + year +
                                                "_db");
                            }
                        }

                        if (jsonArrayOut.length() > 0) {
                            for (int k = 0; k < jsonArrayOut.length(); k++) {
                                String loc = ((JSONObject) jsonArrayOut.get(k)).getString("loc_name");
                                String addr = ((JSONObject) jsonArrayOut.get(k)).getString("address");
                                String cont = ((JSONObject) jsonArrayOut.get(k)).getString("contact_number");
                                String cty = ((JSONObject) jsonArrayOut.get(k)).getString("city");
                                String outId = ((JSONObject) jsonArrayOut.get(k)).getString("outofstation_id");

                                // Out-of-station rows carry marker 102, empty time slots, and the
                                // out-of-station id in the slot after the times.
                                cache.addfav(102, appendZero((i + 1)), loc, addr, cont, cty, "",
                                        "", outId, "", "", "",
                                        "", month + "_" + year +
                                                "_db");
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checked in its own try so a failed data parse does not prevent it; an
                // "invalid_grant" error hands the same request and queue tag to AccessToken.
                try {
                    JSONObject jsonObject = response;
                    if (jsonObject.has("error")) {
                        String error = jsonObject.getString("error");
                        if (error.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(DocCalendar_Activity.this, requestRef[0], null, null, "req_calendar_doc");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * Adding dates colours with custom colors
                 */

                if (month == shownMonth && year == shownYear) {
                    // Colours only when the response's month is still the one on screen.
                    setDateColors(month,year);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Log.d(TAG, "Fill Calendar Month Error: " + error.getMessage());
                // Volley reports an authorisation rejection as AuthFailureError; the same request
                // is passed to AccessToken, as for invalid_grant.
                if (error instanceof com.android.volley.AuthFailureError) {

                    AccessToken.GetAccessToken(DocCalendar_Activity.this, requestRef[0], null, null, "req_calendar_doc");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Bearer scheme using the token value current at send time.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        requestRef[0] = jsonObjReq;
        // Queued under "req_calendar_doc", the same tag passed to AccessToken on retry.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_calendar_doc");
    }


    /**
     * Pads single digits to two: 7 gives "07", 12 gives "12". This matches the "dd" and "MM" forms
     * used in the server keys and cache rows.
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


    /**
     * Adding Colours to the dates
     */

    public void setDateColors(int month, int year){

        // Collects every day of the months before and after the shown month and clears their text
        // colour. These are the days Caldroid shows in the grid's leading and trailing cells, and
        // they end up disabled.
        ArrayList<Date> dateArrayList = new ArrayList<Date>();
        pCal = new GregorianCalendar(Locale.getDefault());
        // month is 1-based. January's previous month is December (index 11) of year - 1; otherwise
        // the 0-based index is (month - 1) - 1, so March yields 1, February.
        if (month == 1) {
            // The bound is re-read on every pass from pCal itself, which after the first pass
            // already points into the target month.
            for (int i = 1; i <= pCal.getActualMaximum(GregorianCalendar.DATE); i++) {
                pCal.set(Calendar.YEAR, year - 1);
                pCal.set(Calendar.MONTH, 11);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());

                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        } else {
            for (int i = 1; i <= pCal.getActualMaximum(GregorianCalendar.DATE); i++) {
                pCal.set(Calendar.YEAR, year);
                pCal.set(Calendar.MONTH, (month - 1) - 1);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());

                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }

        pCal = new GregorianCalendar(Locale.getDefault());

        // December's next month is January (index 0) of year + 1; otherwise the 1-based month used
        // as a 0-based index is already the following month.
        if (month == 12) {
            for (int i = 1; i <= pCal.getActualMaximum(GregorianCalendar.DATE); i++) {
                pCal.set(Calendar.YEAR, year + 1);
                pCal.set(Calendar.MONTH, 0);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());

                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }

        } else {
            for (int i = 1; i <= pCal.getActualMaximum(GregorianCalendar.DATE); i++) {
                pCal.set(Calendar.YEAR, year);
                pCal.set(Calendar.MONTH, month);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());

                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }

        // Columns 2 and 1 of every row are read as index-aligned lists. A row marked 101 colours
        // its day green and one marked 102 colours it red. When a day has both kinds, the later
        // call for that date replaces the earlier colour.
        pCal = new GregorianCalendar(Locale.getDefault());
        List<String> day_list = cache.getData(2, month + "_" + year + "_db");
        List<String> identifier_list = cache.getData(1, month + "_" + year + "_db");
        for (int i = 0; i < day_list.size(); i++) {

            // Month and year are reapplied on every pass before the day is set.
            pCal.set(Calendar.MONTH, month-1);
            pCal.set(Calendar.YEAR, year);

            if (identifier_list.get(i).contains("101")) {
                String content_text = day_list.get(i);
                pCal.set(Calendar.DATE, Integer.valueOf(content_text));
                caldroidFragment.setTextColorForDate(R.color.calendar_text_green, pCal.getTime());

            } else if (identifier_list.get(i).contains("102")) {
                String content_text = day_list.get(i);

                pCal.set(Calendar.DATE, Integer.valueOf(content_text));
                caldroidFragment.setTextColorForDate(R.color.calendar_text_red, pCal.getTime());
            }
        }

        /**
         * Disabling the dates which are not from this month
         */

        caldroidFragment.setDisableDates(dateArrayList);
        // setDisableDates replaces the disabled set with this call's list, and refreshView redraws
        // so the new colours and disabled cells appear.
        caldroidFragment.refreshView();
    }



    /**
     * consultlocClick and the two handlers below share one pattern: take a View so they can serve
     * as click callbacks, open their screen only when online, then finish this activity with no
     * transition.
     */
    public void consultlocClick(View view) {
        if (Utils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, DocConsultationLoc_Activity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    public void consultTimeClick(View view) {
        if (Utils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, DocConsultationTime_Activity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    public void outofstationClick(View view) {
        if (Utils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, DocOutOfStation_Activity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back is handled as a home tab click, which opens the home screen and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        home_rl.performClick();
    }
}
