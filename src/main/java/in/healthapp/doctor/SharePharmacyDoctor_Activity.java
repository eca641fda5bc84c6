/*
 * Shows a doctor a searchable list of pharmacies and a bottom bar that leads to other doctor
 * screens. onCreate wires the views and copies the health_app_id and name extras into static
 * fields. It then loads the unfiltered list by calling pharmacydetail with an empty query; the
 * search button, the keyboard search action and clearing the field each call pharmacydetail again.
 * pharmacydetail posts the query to the pharmacy listing endpoint through the shared Volley queue,
 * rebuilds a set of static parallel lists from the reply, one entry per record, and gives them to
 * a new SharePharmacyDoctorAdapter on the list view. Three overlay panels (loading, no data,
 * offline) show the state of each path.
 */
package in.healthapp.doctor;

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
import in.healthapp.doctor.doc_adapter.SharePharmacyDoctorAdapter;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each pharmacydetail call replaces the static lists before its request is sent. A reply that is
 * read without error then sets a new static adapter on the list.
 */
public class SharePharmacyDoctor_Activity extends Activity {
    String TAG = getClass().getSimpleName();
    /**
     * Static, so it is shared across instances of this screen; onDestroy sets it back to null.
     */
    static SharePharmacyDoctorAdapter dataAdapter1;
    private ListView listView;
    private TextView pharmacyhead;
    Button btnSearch;
    EditText searchTxt;
    /**
     * Holds the latest listing request. pharmacydetail cancels it before issuing a new one, and
     * the token-refresh calls are given this same request object.
     */
    JsonObjectRequest jsonObjReq;

    /**
     * Overlay panels. Every path shows or hides them explicitly, so at most one of them is meant
     * to be visible at a time.
     */
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
    /**
     * Public static, so it can be reached without a reference to this Activity; it is reassigned
     * each time onCreate runs.
     */
    public static RelativeLayout loading_Trans_care_id;

    Typeface Font_Regular, Font_Bold;

    private PrefManager_Token prefM_token;

    /**
     * Static with "" as the start value. If the launching Intent carries no extras, these keep
     * whatever an earlier instance in the same process stored.
     */
    public static String nameFamily = "";
    public static String healthapp_id = "";
     /**
      * Scratch fields reused by the response loop. email, website, description, starttime and
      * closetime are set to "" for each record that lacks the key, so no value carries over from
      * the previous record.
      */
     String address2, country, state, district, description, starttime, closetime, username, website, email;
    /**
     * searchText starts empty, so the first load in onCreate requests the unfiltered listing.
     */
    String providerTypeName = "",searchText="";

    /**
     * Parallel lists: after a reply, index i in each of them describes record i of the data array,
     * because the loop appends exactly once to every list per record. pharmacydetail replaces them
     * with new empty lists instead of clearing the old ones.
     */
    public static ArrayList<String> arrayName1, arrayMobile1,arrayMobilephones,arraylandlines,
            arrayid,arraylandline,arrayimage,arrayProviderTypeName,
            arrayemail,arrayusername,arraycountry,arraystate,arraydistrict,arrayaddress,arraywebsite,arraydescription,arraystarttime,arrayclosetime,facilities,
            arrayhealth_care_provider_id,arrayhealth_care_provider_name_id;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharepharmacydoc_activity);

        // Token store; pharmacydetail reads it before every request.
        prefM_token = new PrefManager_Token(getApplicationContext());
        // The font asset paths come from string resources, and Typeface.createFromAsset throws if
        // an asset cannot be found.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        listView = findViewById(R.id.list);
        pharmacyhead = findViewById(R.id.pharmacyhead);
        loading_Rl = findViewById(R.id.loading_rl_id);
        loading_Trans_care_id = findViewById(R.id.loading_Trans_id);
        nodata_Rl = findViewById(R.id.nodata_rl_id);
        offline_Rl = findViewById(R.id.offline_rl_id);
        searchTxt = findViewById(R.id.searchtxt);
        btnSearch = findViewById(R.id.btnsearch);
        // Runs before the TextWatcher is attached at the end of onCreate, so clearing the field
        // here does not trigger a reload.
        searchTxt.setText("");

        RelativeLayout back_Rl = findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns null for an absent key, so a missing key stores null in the
            // static field instead of keeping the old value.
            healthapp_id = extras.getString("health_app_id");
            nameFamily = extras.getString("name");
        }

        // Initial load with the empty searchText. When offline, only the offline panel is shown,
        // and nothing in this class retries when the connection comes back.
        if (Utils.isNetworkAvailable(this)) {
            pharmacydetail(searchText);
        } else {

            offline_Rl.setVisibility(View.VISIBLE);
            nodata_Rl.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);

        }


        pharmacyhead.setTypeface(Font_Bold);
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.mypof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.cal_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.report_txt)).setTypeface(Font_Regular);


        // Bottom bar. Home and profile open without a network check. Calendar, appointments and
        // reports need a connection and otherwise only show a toast. Each target finishes this
        // screen and suppresses the transition animation with overridePendingTransition(0, 0).
        RelativeLayout home_rl = findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout calendar_rl = findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(SharePharmacyDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();

                }


            }
        });

        RelativeLayout appointments_rl = findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {

                    Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {

                    Toast.makeText(SharePharmacyDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();

                }

            }
        });

        RelativeLayout myprofile_rl = findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(SharePharmacyDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Same flow as the keyboard search action below: hide the keyboard, reject an empty query,
        // then search or show the offline panel.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the request starts, so it does not cover the
                // loading panel or the results.
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);

                // Stored in the field. The empty check uses the untrimmed text, so a query of only
                // spaces passes the check and is sent as typed.
                searchText = searchTxt.getText().toString();

                if (searchText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Search text is empty",
                            Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
                    pharmacydetail(searchText);

                } else {

                    offline_Rl.setVisibility(View.VISIBLE);
                    nodata_Rl.setVisibility(View.GONE);
                    loading_Rl.setVisibility(View.GONE);

                }
            }

        });

        // Attached only after the initial load has started; from here on, clearing the field
        // reloads the full list.
        searchTxt.addTextChangedListener(editsearchWatcher);

        // Handles the search key of the soft keyboard for this field.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {


                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                    // This is a local variable that shadows the field, so a keyboard search leaves
                    // the searchText field unchanged, unlike the button path.
                    String searchText = searchTxt.getText().toString();
                    if (searchText.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Search text is empty",
                                Toast.LENGTH_SHORT).show();
                    } else if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
                        pharmacydetail(searchText);
                    } else {

                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_Rl.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);

                    }
                    // true is returned only for IME_ACTION_SEARCH, so the system keeps its default
                    // handling for every other editor action.
                    handled = true;
                }
                return handled;
            }
        });

    }

    // Reloads the full list once the search field is cleared
    private TextWatcher editsearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only an empty field triggers a request. Typing characters filters nothing until a
            // search is submitted, but deleting the last character reloads the unfiltered list.
            if (s.length() == 0) {

                if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {

                    // Trimming empty text still yields "", so this request is the unfiltered
                    // listing; it also resets the searchText field to "".
                    searchText = searchTxt.getText().toString().trim();
                    pharmacydetail(searchText);
                } else {

                    offline_Rl.setVisibility(View.VISIBLE);
                    nodata_Rl.setVisibility(View.GONE);
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Sends {"hcp":{"search": searchText}} to URL_PHARMACY_LISTING and fills the static lists from
     * the reply. Its callers are onCreate, the button, the keyboard action and the watcher, all of
     * which run on the main thread, where Volley also delivers the response.
     */
    private void pharmacydetail(String searchText) {

        // A cancelled Volley request does not deliver its reply. A slow earlier search therefore
        // cannot append its records after a newer search has replaced the lists.
        if (jsonObjReq != null) {
            jsonObjReq.cancel();
        }

        // New empty lists on every call. The response listener appends to whichever lists these
        // static fields point to when it runs.
        arrayName1 = new ArrayList<>();
        arrayemail = new ArrayList<>();
        arrayMobile1 = new ArrayList<>();
        arrayMobilephones = new ArrayList<>();
        arraylandline = new ArrayList<>();
        arraylandlines = new ArrayList<>();
        arrayimage = new ArrayList<>();
        arrayProviderTypeName = new ArrayList<>();
        facilities = new ArrayList<>();
        arrayusername = new ArrayList<>();
        arraycountry = new ArrayList<>();
        arraystate = new ArrayList<>();
        arraydistrict = new ArrayList<>();
        arrayaddress = new ArrayList<>();
        arraywebsite = new ArrayList<>();
        arraydescription = new ArrayList<>();
        arraystarttime = new ArrayList<>();
        arrayclosetime = new ArrayList<>();
        arrayid = new ArrayList<>();
        arrayhealth_care_provider_id = new ArrayList<>();
        arrayhealth_care_provider_name_id = new ArrayList<>();

        JSONObject hcpObject = new JSONObject();
        JSONObject returnedJObject = new JSONObject();

        // If building the body throws, the trace is only printed and the request is still sent
        // with whatever the objects hold.
        try {

            hcpObject.put("search", searchText);
            returnedJObject.put("hcp", hcpObject);
            Log.e("object", "object" + returnedJObject);


        } catch (Exception e) {
            e.printStackTrace();

        }


       // The previous offline or no-data panel is hidden and the spinner is shown while the
       // request is in flight.
       offline_Rl.setVisibility(View.GONE);
       nodata_Rl.setVisibility(View.GONE);
        // Copies the stored token into the shared Config field, which getHeaders reads when Volley
        // sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

       loading_Rl.setVisibility(View.VISIBLE);

        String URL = AppAPIUrl.URL_PHARMACY_LISTING;

        // POST with a JSON body; the reply is parsed as a JSONObject and routed to one of the two
        // listeners below.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "Share Pharmacy Response :" + response.toString());

               // The spinner is hidden before parsing. If parsing throws, the catch at the end
               // only prints the trace, and no panel is shown.
               loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // Branch order: a status of success fills the list; failure or exception shows
                    // the server text; otherwise an error key is checked for token problems;
                    // anything else gets a generic toast.
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        JSONArray dataArray = jObj.getJSONArray("data");


                        // An empty array shows the no-data panel without calling setAdapter, so
                        // the list view keeps whatever adapter it had before.
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {

                                // name, land_phone, mobile, id, health_care_provider_id and
                                // ProviderTypeName are read with getString, and the facilities,
                                // land_phones, mobiles and images arrays with getJSONArray; all of
                                // these throw when the key is absent. Such a record stops the
                                // loop, and the lists keep only the records read before it, with
                                // no new adapter set.
                                String name = (((JSONObject) dataArray.get(i)).getString("name"));


                                String lab_address = "";

                                if (((JSONObject) dataArray.get(i)).has("address_line_1")) {
                                    lab_address = (((JSONObject) dataArray.get(i)).getString("address_line_1"));
                                }
                                if (((JSONObject) dataArray.get(i)).has("address_line_2")) {
                                    String address2 = (((JSONObject) dataArray.get(i)).getString("address_line_2"));
                                    if (!address2.equals("")) {
                                        lab_address = lab_address + "\n" + address2;
                                    }
                                }

                                if (((JSONObject) dataArray.get(i)).has("email")) {
                                    email = (((JSONObject) dataArray.get(i)).getString("email"));

                                } else {
                                    email = "";
                                }
                                Log.e("aaa", "eee----" + email);
                                // land_phone and mobile are the single top-level numbers; the
                                // land_phones and mobiles arrays below are stored in separate
                                // lists.
                                String landPhone = ((JSONObject) dataArray.get(i)).getString("land_phone");
                                String Mobile1 = (((JSONObject) dataArray.get(i)).getString("mobile"));

                                // providerTypeName is a field that is not reset per record. When
                                // a record lacks the key, it repeats the previous record's value.
                                // For the first record, it starts as "". username, country, state
                                // and district fall back to "" when absent.
                                username = country = state = district = "";
                                if (((JSONObject) dataArray.get(i)).has("ProviderTypeName")) {
                                    providerTypeName = (((JSONObject) dataArray.get(i)).getString("ProviderTypeName"));

                                }
                                if (((JSONObject) dataArray.get(i)).has("username")) {
                                   username = (((JSONObject) dataArray.get(i)).getString("username"));
                                }

                                if (((JSONObject) dataArray.get(i)).has("country")) {
                                    country = (((JSONObject) dataArray.get(i)).getString("country"));

                                }
                                if (((JSONObject) dataArray.get(i)).has("state")) {
                                    state = (((JSONObject) dataArray.get(i)).getString("state"));

                                }
                                if (((JSONObject) dataArray.get(i)).has("district")) {
                                    district = (((JSONObject) dataArray.get(i)).getString("district"));

                                }

                                if (((JSONObject) dataArray.get(i)).has("website")) {
                                    website = (((JSONObject) dataArray.get(i)).getString("website"));

                                } else {
                                    website = "";
                                }

                                if (((JSONObject) dataArray.get(i)).has("description")) {
                                    description = (((JSONObject) dataArray.get(i)).getString("description"));

                                } else {
                                    description = "";
                                }

                                if (((JSONObject) dataArray.get(i)).has("start_time")) {
                                    starttime = (((JSONObject) dataArray.get(i)).getString("start_time"));

                                } else {
                                    starttime = "";
                                }

                                if (((JSONObject) dataArray.get(i)).has("close_time")) {
                                    closetime = (((JSONObject) dataArray.get(i)).getString("close_time"));

                                } else {
                                    closetime = "";
                                }

                                String id = (((JSONObject) dataArray.get(i)).getString("id"));
                                String health_care_provider_id = (((JSONObject) dataArray.get(i)).getString("health_care_provider_id"));
                                // Read again under the same ProviderTypeName key, but with
                                // getString, so a record without that key throws here even though
                                // the check above allowed it.
                                String health_care_provider_name_id =  (((JSONObject) dataArray.get(i)).getString("ProviderTypeName"));


                                // Each nested array is gathered into a local list and stored below
                                // as its String.valueOf text. For facility names "Delivery" and
                                // "24x7" the stored entry is "[Delivery, 24x7]", and an empty
                                // array gives "[]".
                                ArrayList<String> arrayfacilties = new ArrayList<>();
                                JSONArray jsonData_fac = ((JSONObject) dataArray.get(i)).getJSONArray("facilities");
                                for (int n = 0; n < jsonData_fac.length(); n++) {

                                    String facilities1 = (((JSONObject) jsonData_fac.get(n)).getString("name"));

                                    arrayfacilties.add(facilities1);


                                }

                                // Entries without land_phone_number, or with an empty one, are
                                // skipped. Two entries where one number is "" therefore give a
                                // one-element list such as "[2221234]".
                                ArrayList<String> arraylandphones = new ArrayList<>();
                                JSONArray jsonData_lands = ((JSONObject) dataArray.get(i)).getJSONArray("land_phones");
                                for (int n = 0; n < jsonData_lands.length(); n++) {

                                    if (((JSONObject) jsonData_lands.get(n)).has("land_phone_number")) {
                                        String landphones1 = (((JSONObject) jsonData_lands.get(n)).getString("land_phone_number"));
                                        if (!landphones1.equals("")) {
                                            arraylandphones.add(landphones1);
                                        }
                                    }

                                }

                                // Same filtering as the landline loop: only non-empty
                                // mobile_number values are kept.
                                ArrayList<String> arraymobilephones = new ArrayList<>();
                                JSONArray jsonData_mob = ((JSONObject) dataArray.get(i)).getJSONArray("mobiles");
                                for (int n = 0; n < jsonData_mob.length(); n++) {

                                    if (((JSONObject) jsonData_mob.get(n)).has("mobile_number")) {
                                        String mobilephones1 = (((JSONObject) jsonData_mob.get(n)).getString("mobile_number"));
                                        if (!mobilephones1.equals("")) {
                                            arraymobilephones.add(mobilephones1);
                                        }
                                    }

                                }

                                // Unlike the phone loops, every image entry must have file_name,
                                // and an empty name is kept.
                                ArrayList<String> arraylistimages = new ArrayList<>();
                                JSONArray jsonData_images = ((JSONObject) dataArray.get(i)).getJSONArray("images");
                                for (int ii = 0; ii < jsonData_images.length(); ii++) {

                                    String image = (((JSONObject) jsonData_images.get(ii)).getString("file_name"));

                                    arraylistimages.add(image);
                                }

                                Log.e("arraylistimages","arraylistimages--"+arraylistimages.size());
                                // One append per list per record keeps every list the same length
                                // and aligned by index.
                                arrayName1.add(name);
                                arrayemail.add(email);
                                arrayMobile1.add(Mobile1);
                                arrayMobilephones.add(String.valueOf(arraymobilephones));
                                arraylandline.add(landPhone);
                                arraylandlines.add(String.valueOf(arraylandphones));
                                arrayimage.add(String.valueOf(arraylistimages));
                                arrayProviderTypeName.add(providerTypeName);
                                facilities.add(String.valueOf(arrayfacilties));
                                arrayusername.add(username);
                                arraycountry.add(country);
                                arraystate.add(state);
                                arraydistrict.add(district);
                                arrayaddress.add(lab_address);
                                arraywebsite.add(website);
                                arraydescription.add(description);
                                arraystarttime.add(starttime);
                                arrayclosetime.add(closetime);
                                arrayid.add(id);
                                arrayhealth_care_provider_id.add(health_care_provider_id);
                                arrayhealth_care_provider_name_id.add(health_care_provider_name_id);


                            }

                        // The adapter receives 19 of the lists in its own parameter order, which
                        // differs from the order they are filled in here. A change to the
                        // constructor signature has to be matched argument by argument.
                        dataAdapter1 = new SharePharmacyDoctorAdapter(SharePharmacyDoctor_Activity.this, arrayName1,
                                            arrayaddress, arrayMobile1,arraylandline,arraydistrict,arrayid,arrayimage,arrayProviderTypeName,facilities
                                            , arrayemail,arraystate,arraywebsite,arraydescription,
                                arraystarttime,arrayclosetime,arraylandlines,arrayMobilephones,arrayusername,arraycountry);
                                    dataAdapter1.notifyDataSetChanged();
                         listView.setAdapter(dataAdapter1);

                        } else {
                           nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("failure")) {
                            // failure and exception are handled alike: the server's data text is
                            // shown as a toast over the no-data panel.
                            String data = jObj.getString("data");
                            nodata_Rl.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("exception")) {
                            String data = jObj.getString("data");
                            nodata_Rl.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else if (jObj.has("error")) {
                        // The error key is checked only when the status matches none of the three
                        // known values.
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            // Token expired: refresh it and retry the request
                            AccessToken.GetAccessToken(SharePharmacyDoctor_Activity.this, jsonObjReq,
                                    null, null, "req_pharmacy_detail");

                        } else {
                            Toast.makeText(SharePharmacyDoctor_Activity.this, "" + error_message,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Any other status, with no error key, shows a generic message; the
                        // spinner is already hidden and no panel is shown.
                        Toast.makeText(SharePharmacyDoctor_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"Share Pharmacy Error  :" + error.getMessage());
                // On an authentication failure from Volley, the spinner stays visible while
                // GetAccessToken is given the same request and queue tag as the invalid_grant path
                // above.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);

                    AccessToken.GetAccessToken(SharePharmacyDoctor_Activity.this, jsonObjReq,
                            null, null, "req_pharmacy_detail");

                } else {
                    // Other network errors hide the spinner and show the no-data panel with a
                    // message.
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.VISIBLE);
                    Toast.makeText(SharePharmacyDoctor_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Volley calls getHeaders when it sends the request. The Authorization value therefore
            // uses Config.ACCESS_TOKEN as it stands at that moment, not when the request was
            // built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Queued under "req_pharmacy_detail", the same tag passed to both GetAccessToken calls.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_pharmacy_detail");
    }
    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference to the adapter, which was built with this Activity as its
        // first argument, so the static field no longer points at it after the screen is
        // destroyed.
        dataAdapter1 = null;
    }
}
