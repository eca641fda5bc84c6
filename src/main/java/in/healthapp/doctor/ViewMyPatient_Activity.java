/*
 * Shows a doctor's patients in a searchable list fetched from a server. onCreate wires the views
 * and the navigation, then loads the whole list by calling GetViewReports with an empty search.
 * The keyboard search action, the search button and clearing the search field each call it again.
 * Each call issues one authenticated Volley GET, and its listeners parse the JSON rows, build an
 * adapter for the list view and switch between the loading, no-data and offline panels. Each call
 * gets a fresh row list held in a field, so replies to superseded searches can be ignored, and
 * auth failures hand the same request to AccessToken for a token refresh.
 */
package in.healthapp.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import in.healthapp.doctor.doc_adapter.ViewPatients_Adapter;
import in.healthapp.doctor.doc_data.ViewPatients_Data;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each bottom-bar handler finishes this activity after starting the next screen, so these screens
 * replace each other rather than stacking.
 */
public class ViewMyPatient_Activity extends AppCompatActivity {

    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl, home_rl;
    TextView offline_txt;
    /**
     * Kept in a field so both the success and error listeners can pass this same request object to
     * the token refresh.
     */
    JsonObjectRequest jsonObjReq_Reports;
    String TAG = ViewReports_Activity.class.getSimpleName();
    /**
     * Row list of the most recent GetViewReports call. Responses compare their own list against it
     * to tell whether they are still current.
     */
    ArrayList<ViewPatients_Data> reports_arraylist;
    /**
     * Because it is static, it holds the list view of the most recently created instance of this
     * activity. The response listener sets adapters on it.
     */
    public static ListView search_Lv;
    EditText search_Et;
    Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_patient_activity);

        prefM_token = new PrefManager_Token(this);

        // Font file paths come from string resources and are loaded from the app's assets. These
        // typefaces are applied to the panel and navigation labels below.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        btnSearch = (Button) findViewById(R.id.vr_btnSearch_id);

        TextView loading_txt = (TextView) findViewById(R.id.loading_tv_id);
        TextView nodata_txt = (TextView) findViewById(R.id.nodata_tv2_id);
        offline_txt = (TextView) findViewById(R.id.offline_tv_id);

        nodata_txt.setText(getResources().getString(R.string.no_data));

        loading_txt.setTypeface(Font_Regular);
        nodata_txt.setTypeface(Font_Regular);
        offline_txt.setTypeface(Font_Regular);

        search_Lv = (ListView) findViewById(R.id.listView_search);
        search_Et = (EditText) findViewById(R.id.search_et_id);

        //top bar
        TextView head = (TextView) findViewById(R.id.head_id);
        head.setTypeface(Font_Bold);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // The back arrow goes through onBackPressed, which leads to the home screen rather than
        // the previous one.
        back_Rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //bottom navbar
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView mypof_txt = (TextView) findViewById(R.id.mypof_txt);
        TextView cal_txt = (TextView) findViewById(R.id.cal_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView report_txt = (TextView) findViewById(R.id.report_txt);

        home_txt.setTypeface(Font_Regular);
        mypof_txt.setTypeface(Font_Regular);
        cal_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        report_txt.setTypeface(Font_Regular);

        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Starts home with no transition animation and finishes this screen, so pressing back on
        // home does not return here. The other bottom-bar items below follow the same pattern.
        home_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ViewReports_Activity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

       // The first load uses an empty search key, which requests the unfiltered list. Without a
       // connection, no request is made and only the offline panel is shown.
       if (Utils.isNetworkAvailable(this)) {
            GetViewReports("");
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            loading_Rl.setVisibility(View.GONE);
            nodata_Rl.setVisibility(View.GONE);
        }

        search_Et.addTextChangedListener(editsearchWatcher);
        // Only the IME search action is consumed. Other editor actions return false, so their
        // default handling still applies.
        search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Text is lowercased with the device locale and trimmed, so "  Ab " is sent as
                    // "ab". Input made only of spaces trims to empty and gets the prompt toast.
                    String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();

                    if (search_text.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(ViewMyPatient_Activity.this)) {
                            GetViewReports(search_text);
                        } else {
                            Toast.makeText(ViewMyPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the keyboard is wrapped because getCurrentFocus can return null when no
                // view has focus, and getWindowToken would then throw.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();

                if (search_text.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(ViewMyPatient_Activity.this)) {

                        if (search_text.length() == 0) {
                            Toast.makeText(ViewMyPatient_Activity.this, "Enter search text", Toast.LENGTH_SHORT).show();
                        } else {
                            GetViewReports(search_text);
                        }

                    } else {
                        Toast.makeText(ViewMyPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Fetches patients matching search_key, where an empty key means all patients, and updates the
     * list and panels when the reply arrives. It can be called again before an earlier call has
     * returned.
     */
    private void GetViewReports(final String search_key) {

        // Stores the saved token where getHeaders reads it when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Uri.encode escapes the key for the query string, so "a b" becomes "a%20b".
        String URL = AppAPIUrl.URL_DOC_VIEW_PATIENTS + "?search=" + Uri.encode(search_key);

        // Only the loading panel is raised here. The list keeps its previous adapter until a
        // current reply replaces it.
        loading_Rl.setVisibility(View.VISIBLE);
        // A new list is made for each call and published through reports_arraylist. A later call
        // replaces the field, so an earlier reply finds rows != reports_arraylist and returns
        // before touching any view. For example, if "ab" is searched and then "abc", and the "ab"
        // reply arrives last, it is dropped and the "abc" rows stay.
        final ArrayList<ViewPatients_Data> rows = new ArrayList<>();
        reports_arraylist = rows;

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Response: " + response.toString());
                        // A stale reply returns before hiding the loading panel, which the newer
                        // request still controls.
                        if (rows != reports_arraylist) {
                            return;
                        }
                        // Loading is hidden as soon as a current reply arrives, before parsing
                        // starts.
                        loading_Rl.setVisibility(View.GONE);

                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            // A body with "status" is a normal reply. One with "error" and no
                            // "status" is a token-style error. Anything else gets a generic toast.
                            if (jObj.has("status")) {

                                String status = jObj.getString("status");
                                if (status.equals("success")) {

                                    // getJSONArray throws if "data" is missing or is not an array.
                                    // The catch below then leaves the list empty, and the no-data
                                    // panel shows.
                                    JSONArray maiArray = jObj.getJSONArray("data");

                                    for (int i = 0; i < maiArray.length(); i++) {

                                        JSONObject Obj = maiArray.getJSONObject(i);

                                        // Each missing field falls back to an empty string instead
                                        // of failing the whole row.
                                        String firstName = "";
                                        if (Obj.has("first_name")) {
                                            firstName = Obj.getString("first_name");
                                        }

                                        String lastName = "";
                                        if (Obj.has("last_name")) {
                                            lastName = Obj.getString("last_name");
                                        }

                                        String patientid = "";
                                        if (Obj.has("patient_id")) {
                                            patientid = Obj.getString("patient_id");
                                        }

                                        String mobile = "";
                                        if (Obj.has("mobile")) {
                                            mobile = Obj.getString("mobile");
                                        }

                                        ViewPatients_Data reports = new ViewPatients_Data(firstName, lastName, patientid, mobile);
                                        // Rows go into the current list. If a later item throws,
                                        // the rows added before it are still displayed by the
                                        // block below.
                                        reports_arraylist.add(reports);

                                    }
                                } else if (status.equals("error")) {

                                }

                            } else if (jObj.has("error")) {

                                String error_message = jObj.getString("error");
                                // invalid_grant means the stored token was rejected. Loading stays
                                // visible, and the request goes to AccessToken under the same tag
                                // used when it was queued. The return skips the panel update
                                // below, so the panels stay as they are.
                                if (error_message.equals("invalid_grant")) {
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(ViewMyPatient_Activity.this, jsonObjReq_Reports, null, null, "req_patients");
                                    return;

                                } else {
                                    // Any other error string is shown as it is. The block below
                                    // then shows the no-data panel, because no rows were added.
                                    Toast.makeText(ViewMyPatient_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            // Parse failures are only logged. Control continues to the panel
                            // update below with whatever rows were collected.
                            ex.printStackTrace();
                        }

                        // This runs after every branch above except a token refresh, so any
                        // response that adds no rows ends with the no-data panel shown and the
                        // loading panel hidden.
                        if (reports_arraylist.size() != 0) {

                            ViewPatients_Adapter adapter = new ViewPatients_Adapter(ViewMyPatient_Activity.this, reports_arraylist);
                            search_Lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.GONE);

                        } else {
                            nodata_Rl.setVisibility(View.VISIBLE);
                            loading_Rl.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Profile Error: " + error.getMessage());

                // An HTTP auth failure takes the same token-refresh path as an invalid_grant body.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(ViewMyPatient_Activity.this, jsonObjReq_Reports, null, null, "req_patients");

                } else {
                    // Any other failure, such as no connection or a timeout, shows the offline
                    // panel. A ServerError additionally changes its text to the server-error
                    // message.
                    offline_Rl.setVisibility(View.VISIBLE);
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.GONE);

                    if (error instanceof ServerError) {
                        offline_txt.setText(getResources().getString(R.string.sever_error));
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Config.ACCESS_TOKEN is read when Volley builds the headers, not when the request
                // object is created.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Queued under the "req_patients" tag, the same tag handed to AccessToken on a refresh.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_patients");
    }

    /**
     * Back always leads to the home screen by reusing the home button's handler, which also
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        home_rl.performClick();
    }

    /**
     * Only the change to empty text acts. Clearing the search field reloads the full, unfiltered
     * list.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {

                // Guarded for the same reason as in the search button handler, since
                // getCurrentFocus may return null.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The text is empty here, so this passes "" and reloads every patient. No network
                // check is made first, so an offline device ends up in the error listener, which
                // shows the offline panel.
                String search_text = search_Et.getText().toString().toLowerCase(Locale.getDefault()).trim();
                GetViewReports(search_text);
            }
        }
    };

}
