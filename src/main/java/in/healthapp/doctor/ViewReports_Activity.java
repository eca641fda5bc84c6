/*
 * Lists a doctor's patients with their report and note counts, loaded from a server, with a search
 * box, a bottom navigation bar and loading, no-data and offline panels. onCreate wires up the
 * views and listeners, then loads the full list if the network is available. The search button,
 * the keyboard's search action and clearing the field all call GetViewReports. That method cancels
 * the previous request, starts a fresh list and sends an authenticated Volley GET whose callbacks
 * fill the list and pick which panel shows. An expired token hands the same request object to
 * AccessToken.GetAccessToken under the tag "req_reports", and back navigation behaves like tapping
 * Home.
 */
package in.healthapp.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.doc_adapter.ViewReports_Adapter;
import in.healthapp.doctor.doc_data.ViewReports_Data;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewReports_Activity extends AppCompatActivity {
    String TAG = ViewReports_Activity.class.getSimpleName();
    PrefManager_Token prefM_token;
    /**
     * Public and static, so the reference belongs to the class rather than to one instance; each
     * non-empty response gives it a new adapter.
     */
    public static ListView search_Lv;
    Button btnSearch;
    EditText search_Et;
    Typeface Font_Regular, Font_Bold;
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl, home_rl;
    TextView offline_txt;
    /**
     * Keeps the most recent request so the next search can cancel it and the token refresh can be
     * given the same object to resend.
     */
    JsonObjectRequest jsonObjReq_Reports;
    /**
     * GetViewReports replaces this list on each call, and the response callback reads the field
     * rather than a copy, so each response fills whichever list is current when it arrives.
     */
    ArrayList<ViewReports_Data> reports_arraylist;
    /**
     * Builds the screen, then starts the first load or shows the offline panel; the search and
     * navigation listeners only act after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_reports_activity);
        prefM_token = new PrefManager_Token(this);
        // Font asset paths come from string resources; the regular face is applied to most labels
        // and the bold face only to the header.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold    = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        loading_Rl        = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl         = (RelativeLayout) this.findViewById(R.id.nodata_rl_id);
        offline_Rl        = (RelativeLayout) this.findViewById(R.id.offline_rl_id);
        btnSearch         = (Button) findViewById(R.id.vr_btnSearch_id);
        TextView loading_txt = (TextView) findViewById(R.id.loading_tv_id);
        TextView nodata_txt = (TextView) findViewById(R.id.nodata_tv2_id);
        offline_txt = (TextView) findViewById(R.id.offline_tv_id);
        nodata_txt.setText(getResources().getString(R.string.no_data));

        loading_txt.setTypeface(Font_Regular);
        nodata_txt.setTypeface(Font_Regular);
        offline_txt.setTypeface(Font_Regular);
        search_Lv = (ListView) findViewById(R.id.listView_search);
        search_Et = (EditText) findViewById(R.id.search_et_id);
        TextView head = (TextView) findViewById(R.id.head_id);
        head.setTypeface(Font_Bold);
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back control is made visible here, and its click goes through the overridden
        // onBackPressed, so it leads to the home screen.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        //////Home
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);
        //////My profile
        TextView myprof = (TextView) findViewById(R.id.mypof_txt);
        myprof.setTypeface(Font_Regular);
        //////Calendar
        TextView cal_txt = (TextView) findViewById(R.id.cal_txt);
        cal_txt.setTypeface(Font_Regular);
        //////Appointments
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        app_txt.setTypeface(Font_Regular);

        //////Reports (current screen, highlighted)
        TextView view_report = (TextView) findViewById(R.id.report_txt);
        view_report.setTypeface(Font_Regular);
        // Marks Reports as the current tab by tinting both its label and its icon with icon_color;
        // SRC_ATOP keeps the icon's own transparency while recolouring it.
        view_report.setTextColor(getResources().getColor(R.color.icon_color));
        ImageView report_tv = (ImageView) findViewById(R.id.report_iv_id);
        report_tv.setColorFilter(this.getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ///// Home
        home_rl = (RelativeLayout) this.findViewById(R.id.home_rl_id);
        // Each navigation item starts its screen with the transition animation turned off by (0,
        // 0), then finishes this activity so the screens replace one another instead of stacking.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /// Calander
        RelativeLayout calendar_rl =  (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /// Appoinments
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

        ///// My Profile
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My Profile
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The first load sends an empty key, giving "?search_string=" with no value; offline, no
        // request is sent and only the offline panel shows.
        if(Utils.isNetworkAvailable(this))
        {
            GetViewReports("");
        }
        else
        {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }
        // Clearing the field reloads the list with an empty key; see editsearchWatcher.
        search_Et.addTextChangedListener(editsearchWatcher);
        search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is consumed; for any other action this returns
                // false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The query is lowercased with the device locale and trimmed, so "  Ravi "
                    // becomes "ravi" and input made only of spaces counts as empty.
                    String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                    if(search_text.length() == 0)
                    {
                        Toast.makeText(getApplicationContext(),"Please provide  details",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {   if(Utils.isNetworkAvailable(ViewReports_Activity.this))
                    {
                        GetViewReports(search_text);
                    }
                    else
                    {
                        Toast.makeText(ViewReports_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }

                    }
                    handled = true;
                }
                return handled;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hiding the keyboard sits in a try so that any exception here, such as when no
                // view has focus, is only printed and the search still goes ahead.
                try
                {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                if(search_text.length() == 0)
                {
                    Toast.makeText(getApplicationContext(),"Please provide  details",Toast.LENGTH_SHORT).show();
                }
                else
                    {   if(Utils.isNetworkAvailable(ViewReports_Activity.this))
                    {
                        if(search_text.length() == 0)
                        {
                            Toast.makeText(ViewReports_Activity.this,"Enter search text",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            GetViewReports(search_text);
                        }
                    }
                    else
                    {
                        Toast.makeText(ViewReports_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }

                }
            }});
    }
    /**
     * Sends one GET for the given key and shows the result. Loading shows at once; the callbacks
     * either fill the list and choose the list or no-data panel, or show the offline panel, or
     * leave loading visible while a token refresh retries the same request.
     */
    private void GetViewReports(final String search_key) {
        // getHeaders reads Config.ACCESS_TOKEN when Volley builds the headers rather than holding
        // onto this value, so the Authorization header uses whatever the field holds when the
        // request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Uri.encode escapes the key, so "ravi kumar" is sent as "ravi%20kumar".
        String URL = AppAPIUrl.URL_DOC_VIEW_REPORTS + "?search_string=" + Uri.encode(search_key);

        loading_Rl.setVisibility(View.VISIBLE);
        // Volley does not deliver callbacks for a cancelled request, so an older search cannot add
        // its rows to the list created just below.
        if (jsonObjReq_Reports != null) {
            jsonObjReq_Reports.cancel();
        }
        reports_arraylist = new ArrayList<ViewReports_Data>();
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);
                        // Parsing json object response
                        try {
                            // Re-parses the response text into a new object with the same content;
                            // the branches below read only from this copy.
                            JSONObject jObj = new JSONObject(response.toString());
                            // A body with "status" never reaches the error branches; a status
                            // other than "success" adds no rows and ends on the no-data panel.
                            if (jObj.has("status"))
                            {
                                if (jObj.getString("status").equals("success"))
                                {
                                    JSONArray maiArray = jObj.getJSONArray("data");
                                    // first_name, patient_id, an integer id, lr_count and
                                    // note_count are required. A missing one throws, the catch
                                    // below ends the loop, and rows already added stay: if the
                                    // third entry lacks lr_count, the first two are still listed.
                                    for (int i = 0; i < maiArray.length(); i++) {
                                        JSONObject Obj = maiArray.getJSONObject(i);
                                        String firstName = Obj.getString("first_name");
                                        // Optional fields default to "" when absent, so the
                                        // adapter gets no null strings from them.
                                        String lastName = "";
                                        if (Obj.has("last_name")) {
                                            lastName = Obj.getString("last_name");
                                        }
                                        String healthappid =  Obj.getString("patient_id");
                                        // The numeric id is read as an int and stored as text, so
                                        // 42 becomes "42".
                                        String patientid = String.valueOf(Obj.getInt("id"));
                                        String addressLine1 = "";
                                        if (Obj.has("address_line_1")) {
                                            addressLine1 = Obj.getString("address_line_1");
                                        }
                                        String addressLine2 = "";
                                        if (Obj.has("address_line_2")) {
                                            addressLine2 = Obj.getString("address_line_2");
                                        }
                                        String report_count = Obj.getString("lr_count");
                                        String note_count = Obj.getString("note_count");

                                        // The arguments follow the constructor's order: names,
                                        // patient_id, id, both address lines, then the report and
                                        // note counts.
                                        ViewReports_Data reports = new ViewReports_Data(
                                                firstName,lastName,healthappid, patientid,
                                                addressLine1, addressLine2, report_count, note_count
                                        );
                                        reports_arraylist.add(reports);
                                    }

                                }
                            }
                            else if (jObj.has("error"))
                            {
                                String error_message = jObj.getString("error");
                                // invalid_grant keeps the loading panel up and passes this same
                                // request to AccessToken under the queue tag. The return skips the
                                // panel update below, so what shows next depends on the retried
                                // request's callbacks.
                                if (error_message.equals("invalid_grant")) {
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(ViewReports_Activity.this, jsonObjReq_Reports, null, null, "req_reports");
                                    return;
                                } else {
                                    // Any other error text is shown as a toast, then the panel
                                    // update below shows no-data because nothing was added.
                                    Toast.makeText(ViewReports_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(ViewReports_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            // Parsing stops at the first failure; the stack trace is printed and
                            // the rows parsed so far are still shown below.
                            e.printStackTrace();
                        }


                        // This runs after the response is handled, including the error-message
                        // and unknown-body branches but not a pending token retry, so exactly one
                        // panel ends up visible.
                        if(reports_arraylist.size() != 0) // Check data is available or not
                        {
                            // A new adapter is built for each result, so the list shows only the
                            // latest response's rows.
                            ViewReports_Adapter adapter = new ViewReports_Adapter(ViewReports_Activity.this, reports_arraylist);
                            search_Lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.GONE);
                        }
                        else // If Data is not available
                        {
                            nodata_Rl.setVisibility(View.VISIBLE);
                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Profile Error: " + error.getMessage());
                // Volley raises AuthFailureError for 401 and 403 replies; it takes the same
                // refresh path as an invalid_grant body, with loading kept visible.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(ViewReports_Activity.this, jsonObjReq_Reports, null, null, "req_reports");
                } else {
                    // Any other failure, such as no connection or a timeout, shows the offline
                    // panel; a ServerError also changes that panel's text to the server-error
                    // string.
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);
                    if (error instanceof ServerError)
                    {
                        offline_txt.setText(getResources().getString(R.string.sever_error));
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built each time headers are requested, so the bearer value always
                // reflects Config.ACCESS_TOKEN at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_reports");

    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by the interface
     * and left empty.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Acts only when the field becomes empty, for example after the user deletes the last
            // character, to bring back the full list.
            if(s.length() == 0)
            {
                try
                {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The field is empty on this path, so the key is always "" and this matches the
                // first load; unlike the search button, no network check is made first.
                String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                GetViewReports(search_text);
            }
        }
    };
    /**
     * Back does what tapping Home does: it starts the home screen without animation and finishes
     * this one, instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        home_rl.performClick();
    }
}
