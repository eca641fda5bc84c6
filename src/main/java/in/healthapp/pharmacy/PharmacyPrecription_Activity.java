/*
 * Shows prescriptions fetched from the prescription listing endpoint, filtered by an optional
 * search term, with a bottom bar that opens the other pharmacy screens. onCreate wires up views
 * and listeners, and when online it loads the list with an empty search. The search button, the
 * keyboard search action and emptying the field all lead into precriptiondetail. That method posts
 * {"hcp":{"search":…}} with a bearer token and, on success, fills myprecriptionList and the static
 * arrayimageid side by side before attaching a new adapter. The static adapter and loading view
 * are shared beyond this instance, so onDestroy releases them only while they still belong to it.
 */
package in.healthapp.pharmacy;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import in.healthapp.pharmacy.pharmacy_adapter.PrecriptionListAdapter;
import in.healthapp.pharmacy.pharmacy_data.Precription_Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmacyPrecription_Activity extends Activity {
    /**
     * Log tag taken from the runtime class name, used when logging responses and errors.
     */
    String TAG = getClass().getSimpleName();
    private ListView listView;
    Typeface Font_Regular, Font_Bold;
    private TextView pharmacyhead;
    RelativeLayout home_rl;
    private PrefManager_Token prefM_token;
    /**
     * Kept as a field so both callbacks can hand this exact request, with its queue tag, to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Status overlays for loading, empty results and no connection. precriptiondetail hides the
     * offline and no-data panels before showing loading, and the response handlers decide which
     * one stays visible.
     */
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    /**
     * Static and public so code outside this activity can reach the transparent loading view.
     * onDestroy nulls it only while it still points at this instance's view.
     */
    public static RelativeLayout loading_Trans_care_id;
    /**
     * Backing list for the adapter. It is emptied with clear() rather than replaced, so an adapter
     * already built on it sees the change after notifyDataSetChanged.
     */
    private ArrayList<Precription_Data> myprecriptionList = new ArrayList<Precription_Data>();
    /**
     * Static, so it can outlive this activity. onDestroy drops it only when this activity's list
     * is still showing it.
     */
    static PrecriptionListAdapter dataAdapter1;
    /**
     * Holds one entry per row, in the same order as myprecriptionList. Each entry is the string
     * form of that row's image id list, for example "[12, 15]". It starts as null and gets a fresh
     * list on each clearRows call, so code holding the previous reference keeps the old ids.
     */
    public static ArrayList<String> arrayimageid;
    public static String noteid = "";
    EditText searchTxt;
    /**
     * Last search term. "" means no filter, and it is what the first load sends.
     */
    String searchText = "";
    Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacyprecription_activity);
        prefM_token = new PrefManager_Token(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        listView = (ListView) findViewById(R.id.list);
        pharmacyhead = (TextView) findViewById(R.id.pharmacyhead);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        searchTxt = (EditText) findViewById(R.id.searchtxt);
        btnSearch = (Button) findViewById(R.id.btnsearch);
        // The text watcher is attached only further down, so emptying the field here does not
        // start a second fetch.
        searchTxt.setText("");
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pharmacyhead.setTypeface(Font_Bold);
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        // The first load uses the empty search term. When offline, only the offline panel is shown
        // and no request is made.
        if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
            precriptiondetail(searchText);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            nodata_Rl.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        searchTxt.setTypeface(Font_Regular);
        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home needs no connectivity check, unlike the other bar entries. Each entry starts its
        // screen, finishes this one and suppresses the transition animation.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacyPrecription_Activity.this, PharmacyHome_Activity.class);
                startActivity(intent);
                finish();//finishing activity
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the tap only shows a toast and this screen stays open.
                if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                    Intent intent = new Intent(PharmacyPrecription_Activity.this, PharmacyEditProfile_Activity.class);
                    startActivity(intent);
                    finish();//finishing activity
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyPrecription_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                    Intent intent = new Intent(PharmacyPrecription_Activity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();//finishing activity
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyPrecription_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                    Intent intent = new Intent(PharmacyPrecription_Activity.this, PharmacyFeedBack_Activity.class);
                    startActivity(intent);
                    finish();//finishing activity
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyPrecription_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                    Intent intent = new Intent(PharmacyPrecription_Activity.this, PharmacySetting_Activity.class);
                    startActivity(intent);
                    finish();//finishing activity
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyPrecription_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The watcher reloads the unfiltered list when the field is emptied. The two listeners
        // below run a filtered search on demand.
        searchTxt.addTextChangedListener(editsearchWatcher);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other editor actions return false so their
                // default handling still applies. Empty text still counts as handled and only
                // shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard path trims the text before the empty check.
                    searchText = searchTxt.getText().toString().trim();
                    if (searchText.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                            precriptiondetail(searchText);
                        } else {
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_Rl.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }
                    handled = true;

                }

                return handled;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                // Trimming means input of only spaces counts as empty and sends no request.
                searchText = searchTxt.getText().toString().trim();
                if (searchText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(PharmacyPrecription_Activity.this)) {
                        precriptiondetail(searchText);
                    } else {
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_Rl.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private final TextWatcher editsearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only when the field becomes fully empty, for example after the last character
            // is deleted. It then reloads with "", which returns the list to its unfiltered state.
            if (s.length() == 0) {
                searchText = searchTxt.getText().toString().trim();
                precriptiondetail(searchText);
            }
        }
    };

    /**
     * Builds the body {"hcp":{"search":search}}, shows the loading panel and queues a POST under
     * the tag "req_precription_detail". The Volley callbacks below then update the rows and
     * panels.
     */
    private void precriptiondetail(String search) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("search", search);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        offline_Rl.setVisibility(View.GONE);
        nodata_Rl.setVisibility(View.GONE);
        // The token is copied from preferences into Config.ACCESS_TOKEN just before queueing.
        // getHeaders reads that field each time headers are built, so a later change to it applies
        // when the same request object is sent again.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_PRECRIPTION_LISTING;
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Share Precription Response :" + response.toString());
                // Loading is hidden before parsing, so it stays hidden on every branch below,
                // including the catch.
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // "status" is required: without it, getString throws into the catch. So the
                    // "error" check further down runs only when status holds some value other than
                    // the three handled here.
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        // Rows and image ids are cleared together on "success", "exception" and
                        // "failure".
                        clearRows();
                        JSONArray dataArray = jObj.getJSONArray("data");
                        // getJSONArray throws rather than returning null when "data" is missing or
                        // is not an array. That case lands in the catch with the rows already
                        // cleared.
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                Precription_Data precriptionlist = new Precription_Data();
                                // These fields are required. Any missing key throws into the catch,
                                // which shows the rows already parsed and a message.
                                // "created_on" and "sharedby" are optional, and "sharedby"
                                // defaults to "".
                                precriptionlist.setId(((JSONObject) dataArray.get(i)).getString("id"));
                                precriptionlist.setName(((JSONObject) dataArray.get(i)).getString("firstName"));
                                precriptionlist.setPatientId(((JSONObject) dataArray.get(i)).getString("patientId"));
                                precriptionlist.setMobile(((JSONObject) dataArray.get(i)).getString("mobile"));
                                precriptionlist.setNoteId(((JSONObject) dataArray.get(i)).getString("notes_id"));
                                ArrayList<String> arraylistimagesid = new ArrayList<String>();
                                JSONArray jsonData_images = ((JSONObject) dataArray.get(i)).getJSONArray("images");
                                // An empty "images" array gives that row the entry "[]".
                                for (int ii = 0; ii < jsonData_images.length(); ii++) {
                                    String imageid = ((JSONObject) jsonData_images.get(ii)).getString("notes_images_id");
                                    arraylistimagesid.add(imageid);
                                }
                                if (((JSONObject) dataArray.get(i)).has("created_on")) {
                                    precriptionlist.setCreated_On(((JSONObject) dataArray.get(i)).getString("created_on"));
                                }
                                if (((JSONObject) dataArray.get(i)).has("sharedby")) {
                                    precriptionlist.setSharedBy(((JSONObject) dataArray.get(i)).getString("sharedby"));
                                } else {
                                    precriptionlist.setSharedBy("");
                                }

                                // Both adds come after every getter that can throw, so index i of
                                // arrayimageid stays matched to row i. A row that fails to parse
                                // is added to neither list.
                                arrayimageid.add(String.valueOf(arraylistimagesid));
                                myprecriptionList.add(precriptionlist);
                            }
                            // A new adapter is built on each successful load rather than reusing
                            // the static one.
                            dataAdapter1 = new PrecriptionListAdapter(PharmacyPrecription_Activity.this, myprecriptionList);
                            dataAdapter1.notifyDataSetChanged();
                            listView.setAdapter(dataAdapter1);
                        } else {
                            // The rows were already cleared above and the adapter notified.
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("exception")) {
                        // For "exception", the "data" value is a message shown as a toast. A
                        // missing "data" key throws into the catch before anything is cleared.
                        String data = jObj.getString("data");
                        clearRows();
                        nodata_Rl.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("failure")) {
                        // The value is read but not used. Its only effect is that a missing "data"
                        // key sends this response to the catch without clearing the rows.
                        jObj.getString("data");
                        clearRows();
                        nodata_Rl.setVisibility(View.VISIBLE);
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            // An "invalid_grant" error hands the stored request and its tag to
                            // AccessToken.GetAccessToken. Any other error text is shown as a
                            // toast.
                            AccessToken.GetAccessToken(PharmacyPrecription_Activity.this, jsonObjReq, null, null, "req_precription_detail");
                        } else {
                            Toast.makeText(PharmacyPrecription_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PharmacyPrecription_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rebuilds the adapter over whatever myprecriptionList holds at this point.
                    // That is the rows parsed before the failure on a success response, or the
                    // previous rows when the failure came before clearRows.
                    dataAdapter1 = new PrecriptionListAdapter(PharmacyPrecription_Activity.this, myprecriptionList);
                    listView.setAdapter(dataAdapter1);
                    Toast.makeText(PharmacyPrecription_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Share Precription Error  :" + error.getMessage());
                // On an auth failure, the loading panel stays visible while the request is handed
                // to AccessToken.GetAccessToken. Other errors only hide loading, leaving no panel
                // or message.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PharmacyPrecription_Activity.this, jsonObjReq, null, null, "req_precription_detail");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The Authorization value is "Bearer " followed by the current
                // Config.ACCESS_TOKEN, read at the moment headers are requested.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_precription_detail");
    }

    /**
     * Empties the rows and their image ids together and refreshes the current adapter.
     */
    private void clearRows() {
        myprecriptionList.clear();
        // Assigns a new list rather than clearing, which also covers the first load, when the
        // field is still null.
        arrayimageid = new ArrayList<String>();
        if (dataAdapter1 != null) {
            dataAdapter1.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only when it is still the one attached to this activity's
        // list, so a newer instance that replaced it keeps its own.
        if (dataAdapter1 != null && listView.getAdapter() == dataAdapter1) {
            dataAdapter1 = null;
        }
        // Applies the same ownership check to the shared loading view. Only while it still refers
        // to this activity's view are pending "req_view_precription" requests cancelled and the
        // reference dropped.
        if (loading_Trans_care_id == findViewById(R.id.loading_Trans_id)) {
            // A note still opening in the adapter would otherwise reach the cleared view.
            AppController.getInstance().cancelPendingRequests("req_view_precription");
            loading_Trans_care_id = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the home entry: it opens the pharmacy home screen and finishes this
        // one, instead of returning to the previous screen in the stack.
        home_rl.performClick();
    }
}
