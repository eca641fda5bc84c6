/*
 * Shows a pharmacy user the patient list fetched from the server, with a search box and a bottom
 * tab bar leading to the other pharmacy screens. onCreate binds views, fonts and click handlers,
 * then loads the list with an empty search term when a network is available. The keyboard search
 * action, the search button and clearing the field all go through patientdetail. patientdetail
 * posts the term with a bearer token, rebuilds mypatientList from the reply and binds a new
 * adapter. Loading, no-data and offline layouts are switched by visibility, and auth failures hand
 * the stored request to AccessToken.GetAccessToken under the tag "req_patient_detail".
 */
package in.healthapp.pharmacy;

import android.app.Activity;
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
import in.healthapp.pharmacy.pharmacy_adapter.PharmacyPatientListAdapter;
import in.healthapp.pharmacy.pharmacy_data.PharmacyMyPatient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmacyViewPatient_Activity extends Activity {
    /**
     * Log tag taken from the runtime class name, so subclasses log under their own name.
     */
    String TAG = getClass().getSimpleName();

    Typeface Font_Regular, Font_Bold;
    /**
     * loading_Rl, nodata_Rl and offline_Rl are status layouts; each fetch path hides the ones that
     * do not apply before showing the one that does.
     */
    RelativeLayout home_rl, loading_Rl, nodata_Rl, offline_Rl;
    /**
     * Static so other code can reach it without a reference to this activity; onDestroy clears it
     * only while it still points at this instance's view.
     */
    public static RelativeLayout loading_Trans_care_id;
    EditText searchTxt;
    Button btnSearch;
    private ListView listView;
    private TextView pharmacyhead;
    /**
     * Static and replaced by a new adapter on every successful reply that has at least one
     * patient; onDestroy nulls it only if this activity's list still uses it.
     */
    public static PharmacyPatientListAdapter adapter;
    /**
     * Keeps the most recent request so the token-refresh paths in both response listeners can pass
     * that same request to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjMy_Doc;
    private PrefManager_Token prefM_token;
    /**
     * The same list object is reused for every fetch and handed to each new adapter, so clearing
     * it also empties what the current adapter shows.
     */
    private ArrayList<PharmacyMyPatient> mypatientList = new ArrayList<>();
    /**
     * Last search term; it starts empty, so the first load sends an empty search string.
     */
    String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharmacy_viewpatient_activity);

        // Must be created before patientdetail runs, because patientdetail reads the token from
        // it.
        prefM_token = new PrefManager_Token(getApplicationContext());

        // Font file names come from string resources and are loaded from the app assets.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        listView = (ListView) findViewById(R.id.list);
        pharmacyhead = (TextView) findViewById((R.id.pharmacyhead));
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        searchTxt = (EditText) findViewById(R.id.searchtxt);
        btnSearch = (Button) findViewById(R.id.btnsearch);


        // The text watcher is attached only near the end of onCreate, so clearing the field here
        // does not start a second fetch.
        searchTxt.setText("");
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // Back row is made visible; its click goes through onBackPressed, which behaves like the
        // Home tab.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pharmacyhead.setTypeface(Font_Bold);
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);

        // Initial load of the list; when offline, only the offline layout is left showing.
        if (Utils.isNetworkAvailable(this)) {
            patientdetail(searchText);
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


        //======Click on Home tab====
        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home tab opens the home screen with no transition animation and finishes this
                // one, and unlike the other tabs it does not check the network first.
                Intent in1 = new Intent(PharmacyViewPatient_Activity.this, PharmacyHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //=======Click on eprofile====
        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the remaining tabs starts its screen only when a network is available;
                // otherwise it shows a toast and stays here.
                if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                    Intent in1 = new Intent(PharmacyViewPatient_Activity.this, PharmacyEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyViewPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //======My Profile tab=======
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                    Intent intent = new Intent(PharmacyViewPatient_Activity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyViewPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //======Click on feedback tab=====
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                    Intent intent = new Intent(PharmacyViewPatient_Activity.this, PharmacyFeedBack_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyViewPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //==========Click on settings tab=======
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                    Intent intent = new Intent(PharmacyViewPatient_Activity.this, PharmacySetting_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyViewPatient_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Attached after the initial setText so that clearing the field during setup does not
        // trigger a fetch.
        searchTxt.addTextChangedListener(editsearchWatcher);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning true consumes it, while any
                // other action returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimmed here. The empty check below tests this trimmed copy.
                    searchText = searchTxt.getText().toString().trim();

                    if (searchText.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                            patientdetail(searchText);
                        } else {
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_Rl.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }
                    // The action is consumed whether or not a fetch was started, so an empty query
                    // shows the toast without any other editor behaviour.
                    return true;
                }
                return false;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                // Unlike the keyboard path, this value is not trimmed, so a query of two spaces
                // passes the empty check and is sent with the spaces.
                searchText = searchTxt.getText().toString();

                if (searchText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(PharmacyViewPatient_Activity.this)) {
                        patientdetail(searchText);
                    } else {
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_Rl.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    //====Search EditText Listener.======
    private final TextWatcher editsearchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Fires only when the field becomes empty, for example after the user deletes the last
            // character, and reloads the list with no filter. It calls patientdetail directly,
            // without checking the network first.
            if (s.length() == 0) {
                // The field is empty at this point, so searchText becomes "".
                searchText = searchTxt.getText().toString().trim();
                patientdetail(searchText);
            }
        }
    };

    /**
     * Method for Fetching the List of Patients..!
     */
    private void patientdetail(String search) {
        // Body has the shape {"hcp":{"search":search}}; if building it throws, the error is only
        // printed and the request is still sent.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("search", search);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline and no-data layouts are hidden before the loading layout appears, so a retry
        // from either state starts clean.
        offline_Rl.setVisibility(View.GONE);
        nodata_Rl.setVisibility(View.GONE);
        // getHeaders reads Config.ACCESS_TOKEN when Volley asks for the headers, not when the
        // request is built, so the header uses whatever value the static holds at send time.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);

        String URL = AppAPIUrl.URL_PATIENT_LISTING;
        // POST to the patient listing endpoint; the listeners below run on the main thread, which
        // is why they can change views directly.
        jsonObjMy_Doc = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "MyPatient Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // Three outcomes: status "success" fills the list, any other status shows the
                    // no-data layout, and a reply with no status key is checked for an "error"
                    // key.
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {
                            // Cleared before refilling so repeated searches replace the old rows
                            // instead of appending to them.
                            mypatientList.clear();

                            JSONArray maiArray = jObj.getJSONArray("data");
                            // An empty data array shows the no-data layout instead of binding an
                            // adapter.
                            if (maiArray != null && maiArray.length() > 0) {
                                for (int i = 0; i < maiArray.length(); i++) {
                                    JSONObject Obj = maiArray.getJSONObject(i);
                                    PharmacyMyPatient patientlist = new PharmacyMyPatient();

                                    // These keys are read with getString, which throws when a key
                                    // is absent; one patient missing "city" therefore sends
                                    // control to the catch block, which clears the whole list.
                                    patientlist.setFirst_Name(Obj.getString("firstName"));
                                    patientlist.setMobile(Obj.getString("mobile"));
                                    patientlist.setHID(Obj.getString("patientId"));
                                    patientlist.setLandPhone(Obj.getString("land_phone"));
                                    patientlist.setAddress1(Obj.getString("addressLine1"));
                                    patientlist.setAddress2(Obj.getString("addressLine2"));
                                    patientlist.setCity(Obj.getString("city"));
                                    patientlist.setOccupation(Obj.getString("occupation"));
                                    // Optional keys fall back to an empty string when absent, so a
                                    // patient without them is still added.
                                    if (Obj.has("email")) {
                                        patientlist.setEmail(Obj.getString("email"));
                                    } else {
                                        patientlist.setEmail("");
                                    }
                                    if (Obj.has("country")) {
                                        patientlist.setCountry(Obj.getString("country"));
                                    } else {
                                        patientlist.setCountry("");
                                    }
                                    if (Obj.has("state")) {
                                        patientlist.setState(Obj.getString("state"));
                                    } else {
                                        patientlist.setState("");
                                    }
                                    if (Obj.has("district")) {
                                        patientlist.setDistrict(Obj.getString("district"));
                                    } else {
                                        patientlist.setDistrict("");
                                    }
                                    if (Obj.has("gender")) {
                                        patientlist.setGender(Obj.getString("gender"));
                                    } else {
                                        patientlist.setGender("");
                                    }
                                    mypatientList.add(patientlist);
                                }
                                // A new adapter is built on each success and stored in the static
                                // field that onDestroy checks.
                                adapter = new PharmacyPatientListAdapter(PharmacyViewPatient_Activity.this, mypatientList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                nodata_Rl.setVisibility(View.VISIBLE);
                            }
                        } else {
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (jObj.has("error")) {
                            String error_message = jObj.getString("error");
                            // "invalid_grant" starts a token refresh with the stored request and
                            // tag; the loading layout is shown again because it was hidden at the
                            // top of onResponse.
                            if (error_message.equals("invalid_grant")) {
                                loading_Rl.setVisibility(View.VISIBLE);
                                AccessToken.GetAccessToken(PharmacyViewPatient_Activity.this, jsonObjMy_Doc, null, null, "req_patient_detail");
                            } else {
                                // Any other error text from the server is shown to the user as it
                                // is.
                                Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the partly filled list and notifies the existing adapter, if there is
                    // one, so no stale rows stay on screen next to the no-data layout.
                    mypatientList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    nodata_Rl.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, the invalid_grant one included, so the loading layout
                // made visible there is hidden again when onResponse returns.
                loading_Rl.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "MyPatient Error  :" + error.getMessage());
                // An AuthFailureError starts a token refresh with the same request; any other
                // network error only hides the loading layout and shows no message.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PharmacyViewPatient_Activity.this, jsonObjMy_Doc, null, null, "req_patient_detail");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // JSON content type, plus the bearer token taken from the static Config value.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Queued under the tag "req_patient_detail", the same tag passed to GetAccessToken on the
        // refresh paths.
        AppController.getInstance().addToRequestQueue(jsonObjMy_Doc, "req_patient_detail");
    }

    @Override
    protected void onDestroy() {
        // The static adapter is cleared only if this activity's list is still using it, so an
        // adapter set by a newer instance is kept.
        if (listView.getAdapter() == adapter) {
            adapter = null;
        }
        // Same rule for the static loading view: it is nulled only while it still refers to this
        // activity's own view.
        if (loading_Trans_care_id == findViewById(R.id.loading_Trans_id)) {
            loading_Trans_care_id = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Home tab: it opens the home screen and finishes this activity
        // instead of just closing it.
        home_rl.performClick();
    }
}
