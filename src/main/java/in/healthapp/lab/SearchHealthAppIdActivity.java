/*
 * Lists HealthApp IDs fetched from the server, filters them locally as the user types, and links
 * to the other lab screens through a bottom bar. onCreate binds views and navigation and, when
 * online, calls searchhealthappid once. That method posts a JSON body with a bearer token taken
 * from Config.ACCESS_TOKEN. It parses the reply into mysearchList and attaches a new
 * ListMySearchHealthAppAdapter, which the text watcher then filters. When the server reports
 * invalid_grant or Volley raises AuthFailureError, the same request object and queue tag are
 * handed to AccessToken.GetAccessToken. Back presses behave like the home tab.
 */
package in.healthapp.lab;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import in.healthapp.lab.lab_adapter.ListMySearchHealthAppAdapter;
import in.healthapp.lab.lab_data.LabHealthAppList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHealthAppIdActivity extends AppCompatActivity {

    private ListMySearchHealthAppAdapter adapter;
    /**
     * Runtime simple class name, used as the log tag.
     */
    String TAG = getClass().getSimpleName();

    Typeface Font_Regular, Font_Bold;

    RelativeLayout home_rl, loading_Rl,offline_Rl ;
    RelativeLayout nodata_rl_id;

    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;

    /**
     * Kept in a field so the response and error listeners can pass this exact request to
     * AccessToken.GetAccessToken.
     */
    private JsonObjectRequest jsonObjReq;

    private Button btnsearch;

    /**
     * Static, so one list is shared by every instance of this activity. Each call to
     * searchhealthappid replaces it with a fresh list.
     */
    private static ArrayList<LabHealthAppList> mysearchList;

    PrefManager_Token prefM_token;

    private ListView listView;

    private EditText searchgeneratetxt;

    private TextView generateheading;
    private Button btngenerate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lab_search_healthappid);

        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        home_txt.setTypeface(Font_Regular);

        TextView generate_txt = (TextView) findViewById(R.id.generate_txt);
        generate_txt.setTypeface(Font_Regular);

        TextView homevisit_txt = (TextView) findViewById(R.id.homevisit_txt);
        homevisit_txt.setTypeface(Font_Regular);

        TextView profile_txt = (TextView) findViewById(R.id.profile_txt);
        profile_txt.setTypeface(Font_Regular);

        TextView reports_txt = (TextView) findViewById(R.id.reports_txt);
        reports_txt.setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchHealthAppIdActivity.this.onBackPressed();

            }
        });

        ImageView generate_iv = (ImageView) findViewById(R.id.generate_iv_id);
        // Tints the generate tab to mark it as the current screen in the bottom bar.
        generate_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView generate_tv = (TextView) findViewById(R.id.generate_txt);
        generate_tv.setTextColor(getResources().getColor(R.color.icon_color));

        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Opens LabHome_Activity and finishes this screen; no network check is made for this tab.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(SearchHealthAppIdActivity.this.getApplicationContext(), LabHome_Activity.class);
                startActivity(in1);
                SearchHealthAppIdActivity.this.finish();
                overridePendingTransition(0, 0);

            }
        });

        RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
        homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home-visit, profile and upload tabs leave only when a network is available;
                // otherwise a toast is shown and the screen stays.
                if (Utils.isNetworkAvailable(SearchHealthAppIdActivity.this)) {

                    Intent in1 = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
                    startActivity(in1);
                    SearchHealthAppIdActivity.this.finish();
                    overridePendingTransition(0, 0);
                } else {

                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
        profile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(SearchHealthAppIdActivity.this)) {

                    Intent i = new Intent(SearchHealthAppIdActivity.this.getApplicationContext(), LabMyProfile.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


        RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);
        upload_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isNetworkAvailable(SearchHealthAppIdActivity.this)) {

                    Intent in1 = new Intent(getApplicationContext(), LabUploadReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {

                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        searchgeneratetxt = (EditText) findViewById(R.id.searchgeneratetxt);

        generateheading = (TextView) findViewById(R.id.generateheading);

        btngenerate = (Button)findViewById(R.id.btngenerate);

        listView = (ListView) findViewById(R.id.list);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_rl_id = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        btnsearch = (Button) findViewById(R.id.btnsearch);

        generateheading.setTypeface(Font_Bold);

        searchgeneratetxt.setTypeface(Font_Regular);

        btngenerate.setTypeface(Font_Regular,Typeface.BOLD);

        // Leaves for GenerateHealthAppIdActivity without a network check.
        btngenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchHealthAppIdActivity.this.getApplicationContext(), GenerateHealthAppIdActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // The list is loaded once, at creation. Offline, the offline panel replaces both the
        // loading and no-data panels, and no request is made.
        if (Utils.isNetworkAvailable(SearchHealthAppIdActivity.this)) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard through the search button's window token before the load
            // starts.
            imm.hideSoftInputFromWindow(btnsearch.getWindowToken(), 0);

            searchhealthappid("");

        } else {

            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            offline_Rl.setVisibility(View.VISIBLE);
            nodata_rl_id.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);

        }


        // Filtering is local and does not re-query the server. The whole field is lowercased with
        // the default locale and passed to adapter.filter, so typing "AB" filters with "ab". Until
        // a non-empty result has created the adapter, every edit shows the "not found" toast
        // instead.
        searchgeneratetxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    String text = searchgeneratetxt.getText().toString().toLowerCase(Locale.getDefault());
                    if (adapter != null) {
                        adapter.filter(text);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Healthapp Id found..!", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }
        });
    }

    private void searchhealthappid(final String searchtxt) {

        // A new list per call, so results from earlier calls do not accumulate.
        mysearchList = new ArrayList<LabHealthAppList>();

        final JSONObject returnedJObject = new JSONObject();
        final JSONObject deviceJObject = new JSONObject();

        try {

            // Request body is {"patient":{"healthapp_id":""}}.
            deviceJObject.put("healthapp_id","");

            returnedJObject.put("patient", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copies the stored token into the shared Config field. getHeaders reads that field
        // whenever Volley asks for headers, rather than capturing the value here.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Only the loading panel is visible while the request is in flight.
        loading_Rl.setVisibility(View.VISIBLE);
        offline_Rl.setVisibility(View.GONE);
        nodata_rl_id.setVisibility(View.GONE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_SEARCH_MYHEALTHAPP_ID, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Search Healthappid Response: " + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(response.toString());
                            // The reply takes one of three shapes: a "status" object with "data",
                            // an "error" string, or neither, which shows a generic server-error
                            // toast.
                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals("success")) {
                                    JSONArray dataArray = jObj.getJSONArray("data");
                                    nodata_rl_id.setVisibility(View.GONE);

                                    for (int i = 0; i < dataArray.length(); i++) {

                                        JSONObject docObj = (JSONObject) dataArray.get(i);

                                        LabHealthAppList mylist = new LabHealthAppList();

                                        // first_name, last_name and healthapp_id are required: a
                                        // missing one throws JSONException. The catch below then
                                        // abandons the whole list and no new adapter is set.
                                        // addressLine1 and email are optional and set only when
                                        // present.
                                        mylist.setPatient_FirstName(docObj.getString("first_name"));
                                        mylist.setPatient_LastName(docObj.getString("last_name"));
                                        mylist.setHealth_AppID(docObj.getString("healthapp_id"));
                                        if (docObj.has("addressLine1")) {
                                            mylist.setAddress_Line1(docObj.getString("addressLine1"));
                                        }
                                        if (docObj.has("email")) {
                                            mylist.setEmail(docObj.getString("email"));
                                        }

                                        mysearchList.add(mylist);
                                    }

                                    // An empty "data" array shows the no-data panel and leaves any
                                    // earlier adapter in place, which is still null on the first
                                    // load.
                                    if (mysearchList.size() != 0) {
                                        adapter = new ListMySearchHealthAppAdapter(SearchHealthAppIdActivity.this, mysearchList);
                                        listView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        nodata_rl_id.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // On a non-success status, "data" carries a message string,
                                    // which is shown as a toast.
                                    String data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                                    mysearchList.clear();
                                    nodata_rl_id.setVisibility(View.VISIBLE);
                                }
                            } else if (jObj.has("error")) {

                                String error_message = jObj.getString("error");

                                // Expired token: refresh it and retry this request
                                if (error_message.equals("invalid_grant")) {
                                    // The loading panel is shown while the token is requested.
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(SearchHealthAppIdActivity.this, jsonObjReq, null, null, "req_search_healthappid");
                                } else {
                                    Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Runs after every branch, including the invalid_grant one, so the loading
                        // panel is hidden whenever onResponse returns.
                        loading_Rl.setVisibility(View.GONE);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "search health app id  Error: " + error.getMessage());

                // Volley raises AuthFailureError for HTTP 401 and 403 replies. These go to the
                // token path, and any other failure hides the loading panel and shows a toast.
                if (error instanceof AuthFailureError) {

                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(SearchHealthAppIdActivity.this, jsonObjReq, null, null, "req_search_healthappid");

                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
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

        // The tag "req_search_healthappid" matches the one handed to AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_search_healthappid");
    }


    @Override
    public void onBackPressed() {
        // Back behaves like tapping the home tab: LabHome_Activity starts and this screen finishes
        // without animation.
        home_rl.performClick();
    }

}
