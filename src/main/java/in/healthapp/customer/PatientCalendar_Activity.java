/*
 * Lets the user pick an appointment date for one doctor from a month calendar and returns the
 * chosen day to the caller as a result. A CaldroidFragment starting at the current month shows the
 * dates, and each month change fetches the doctor's available days for that month from the server.
 * fillCurrentMonthDetails stores the loaded month, year and day list in fields that the
 * date-selection callback checks. setDateColors then paints those days green. A tap on a green day
 * returns year, month and day strings with RESULT_OK and closes the screen.
 */
package in.healthapp.customer;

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
import org.json.JSONException;
import org.json.JSONObject;

public class PatientCalendar_Activity extends AppCompatActivity {
    /**
     * Both ids come from the launching intent's extras; providerid is added as an extra URL path
     * segment only when it is non-empty and not the text "null".
     */
    String doc_id,providerid;
    PrefManager_Token prefM_token;
    RelativeLayout loading_Rl;
    List<String> day_list;
    /**
     * Record which month and year day_list belongs to, so a tapped date only counts if it falls in
     * the month whose days were actually requested.
     */
    int list_month, list_year;
    CaldroidFragment caldroidFragment;
    /**
     * Scratch calendar that setDateColors replaces before each of its passes.
     */
    GregorianCalendar pCal;
    DatabaseHandler_Large cache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientcalendar_activity);

        prefM_token     = new PrefManager_Token(this);
        loading_Rl      = (RelativeLayout) findViewById(R.id.loading_rl_id);
        cache           = new DatabaseHandler_Large(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        doc_id = extras.getString("doc_id");
        providerid = extras.getString("provider_id");
        caldroidFragment = new CaldroidFragment();
        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Caldroid takes a 1-based month while Calendar.MONTH is 0-based, so the current month
        // index 0 becomes 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustomTheme_Small);
        caldroidFragment.setArguments(args);
        Date date = new Date();
        date = cal.getTime();
        // Sets today as the minimum date on the calendar.
        caldroidFragment.setMinDate(date);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.cal_fragment, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // The "dd" pattern gives a two-digit, zero-padded day, and day_list.contains
                // compares exact strings, so "05" matches only a server entry written as "05".
                String day = (String) android.text.format.DateFormat.format("dd", date);
                String month = (String) android.text.format.DateFormat.format("MM", date);
                String year = (String) android.text.format.DateFormat.format("yyyy", date);

                // day_list is assigned in fillCurrentMonthDetails, which runs from
                // onChangeMonth, and is null until a month loads or after a load fails.
                if (day_list == null)
                {
                    Toast.makeText(getApplicationContext(), "Could not load appointment dates", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: with March loaded, a tap on a day in April fails the month check and
                // shows the "No appointments" toast even if that day number is in day_list.
                if (list_month == Integer.parseInt(month) && list_year == Integer.parseInt(year) && day_list.contains(day))
                {
                    Intent output = new Intent();
                    output.putExtra("year", year);
                    output.putExtra("month", month);
                    output.putExtra("day", day);
                    // The date goes back as three separate strings under the keys "year", "month"
                    // and "day".
                    setResult(RESULT_OK, output);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No appointments on "+day+"/"+month+"/"+year, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // When offline, day_list and list_month still describe the previously loaded
                // month, so taps in the newly shown month fall through to the "No appointments"
                // toast.
                if(Utils.isNetworkAvailable(PatientCalendar_Activity.this)) {
                    fillCurrentMonthDetails(month, year);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }

        };
        caldroidFragment.setCaldroidListener(listener);
    }

    public void fillCurrentMonthDetails(int month, int year)
    {
        loading_Rl.setVisibility(View.VISIBLE);
        // A fresh list is published before the request is sent, so taps made while loading see an
        // empty list, and this instance identifies which request is current.
        final List<String> days = new ArrayList<>();
        day_list = days;
        list_month = month;
        list_year = year;
        String URL;
        // For month 3 with a provider id the path ends in 3/<year>/<doc_id>/<providerid>, and
        // without one it ends at <doc_id>.
        if(!providerid.equals("")&& !providerid.isEmpty() && !providerid.equals("null")) {
            URL = AppAPIUrl.URL_DOC_DATES+ month + "/" + year+"/"+doc_id + "/" + providerid;
        }
        else
        {
            URL = AppAPIUrl.URL_DOC_DATES+ month + "/" + year + "/" + doc_id ;
        }
        Log.e("URL123","URL123"+URL);
        // The headers override reads this shared token when the request is sent, so it is
        // refreshed from preferences before queuing.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,URL,null,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                // If another month was requested after this one, or a failure cleared day_list,
                // this late response is dropped so it cannot mix in another month's days.
                if (days != day_list) return;
                loading_Rl.setVisibility(View.GONE);
                MyLog.d("DocCalendar_Activity", "Fill Current Month Response: " + response.toString());
                try {
                    String status = response.getString("status");
                    // Any status other than "success" leaves the list empty, so the month is still
                    // redrawn with no green days.
                    if(status.equals("success"))
                    {
                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            String current_data = dataArray.getString(i);
                            day_list.add(current_data);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so colours from neighbouring months are still
                // cleared.
                setDateColors(month,year);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (days != day_list) return;
                loading_Rl.setVisibility(View.GONE);
                // A null list makes onSelectDate show "Could not load appointment dates" until a
                // later month load succeeds.
                day_list = null;
                Toast.makeText(getApplicationContext(), "Could not load appointment dates", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };AppController.getInstance().addToRequestQueue(jsonObjReq, "req_calendar_doc");
    }

    /**
     * Clears text colours for the months on either side of the given 1-based month and year, then
     * colours each day in day_list green. month 1 and month 12 wrap to the previous or next year.
     */
    public void setDateColors(int month, int year)
    {
        ArrayList<Date> dateArrayList = new ArrayList<>();
        // Clear colours of the previous month
        pCal = new GregorianCalendar(Locale.getDefault());
        // For January the previous month is December (Calendar index 11) of year - 1.
        if(month == 1)
        {
            for (int i = 1; i <= pCal.getActualMaximum(pCal.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year - 1);
                pCal.set(Calendar.MONTH, 11);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }
        else {
            for (int i = 1; i <= pCal.getActualMaximum(pCal.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year);
                // Converts the 1-based month to the previous month's 0-based index, e.g. month 5
                // gives index 3, which is April.
                pCal.set(Calendar.MONTH, month - 2);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }
        // Clear colours of the next month
        pCal = new GregorianCalendar(Locale.getDefault());
        // For December the next month is January (index 0) of year + 1.
        if(month == 12) {
            for (int i = 1; i <= pCal.getActualMaximum(pCal.DAY_OF_MONTH); i++) {
                pCal.set(Calendar.YEAR, year + 1);
                pCal.set(Calendar.MONTH, 0);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }
        else {
            for (int i = 1; i <= pCal.getActualMaximum(pCal.DAY_OF_MONTH); i++) {

                pCal.set(Calendar.YEAR, year);
                // The 1-based current month equals the 0-based index of the next month, e.g. month
                // 5 gives index 5, which is June.
                pCal.set(Calendar.MONTH, month);
                pCal.set(Calendar.DATE, i);
                dateArrayList.add(pCal.getTime());
                caldroidFragment.clearTextColorForDate(pCal.getTime());
            }
        }
        pCal = new GregorianCalendar(Locale.getDefault());
        for (int i = 0; i < day_list.size(); i++) {
            // Back to the 0-based index of the loaded month itself.
            pCal.set(Calendar.MONTH, month - 1);
            pCal.set(Calendar.YEAR, year);
            String content_text = day_list.get(i);
            // Parses server day strings such as "07" to 7. A non-numeric entry throws
            // NumberFormatException here.
            pCal.set(Calendar.DATE, Integer.valueOf(content_text));
            caldroidFragment.setTextColorForDate(R.color.calendar_text_green, pCal.getTime());
        }
        // Colour changes take effect only after the fragment redraws.
        caldroidFragment.refreshView();
    }
}
