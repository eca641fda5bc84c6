/*
 * Shows a searchable list of pharmacies fetched from a POST endpoint, with bottom-bar navigation
 * to other patient screens. onCreate wires the views and runs an empty search. The search button,
 * the keyboard search action and clearing the text box each call pharmacydetail, which cancels any
 * earlier request, resets the shared static lists and queues a new Volley request. The response
 * handler fills those lists index by index and builds a SharePharmacyAdapter over them, while
 * server and network failures toggle the loading, no-data and offline panels. The id and name
 * taken from the intent are kept in static fields and passed to the screens this one opens, except
 * the plain patient home.
 */
package in.healthapp.customer;

import android.app.Activity;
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
import in.healthapp.customer.cust_adapter.SharePharmacyAdapter;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePharmacy_Activity extends Activity {
    /**
     * Holds the saved access token; pharmacydetail copies it into Config.ACCESS_TOKEN right before
     * building each request.
     */
    private PrefManager_Token prefM_token;
    private ListView listView ;
    private TextView pharmacyhead ;
    /**
     * Static, so it outlives this instance; onDestroy clears it only while it is still the adapter
     * on this activity's list.
     */
    static SharePharmacyAdapter dataAdapter1 ;
    /**
     * Public and static, so it outlives this instance; onDestroy nulls it only while it still
     * points at this instance's view.
     */
    public static RelativeLayout loading_Trans_care_id;
    String TAG = getClass().getSimpleName();
    /**
     * Parallel lists with one entry per pharmacy from the last successful response, so index i in
     * every list describes the same pharmacy. pharmacydetail replaces each with a new list on
     * every call, so an adapter built earlier keeps the lists it was given. Nested arrays such as
     * facilities, phones and images are stored as their String.valueOf text, for example "[a, b]",
     * or "[]" when empty.
     */
    public static ArrayList<String> arrayName1,arrayemail,arrayMobile1,arrayMobilephones,arraylandline,arraylandlines,arrayimage,arrayProviderTypeName,facilities,arrayusername,arraycountry,arraystate,arraydistrict,arrayaddress,arraywebsite,arraydescription,arraystarttime,arrayclosetime,arrayid,arrayhealth_care_provider_id,arrayhealth_care_provider_name_id;
    String providerTypeName = "";
    /**
     * Scratch values for the entry being parsed. Every optional key assigns its field on both
     * branches, so no value carries over from the previous pharmacy.
     */
    String email,address2,username,country,state,district,website,description,starttime,closetime;
    /**
     * The request in flight, kept so a new search can cancel it and so the token-refresh call can
     * be handed the same request.
     */
    JsonObjectRequest jsonObjReq ;
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    EditText searchTxt;
    /**
     * Starts empty, so the first load sends an empty search string. The button and the clearing
     * watcher update it; the keyboard action uses its own local copy instead.
     */
    String searchText ="";
    Typeface Font_Bold, Font_Regular;
    Button btnSearch;
    /**
     * Static, so if a later instance starts without extras, the values left by an earlier instance
     * stay in place. An empty id makes the home tab open PatientHome_Activity instead of the
     * family home.
     */
    public static String healthapp_id="",nameFamily="";
    RelativeLayout myHome,myBooking,myRequests,myAnalytics,mySettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharepharmacy_activity);
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
        listView =(ListView)findViewById(R.id.list);
        pharmacyhead =(TextView) findViewById(R.id.pharmacyhead);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        searchTxt = (EditText) findViewById(R.id.searchtxt);
        btnSearch = (Button) findViewById(R.id.btnsearch);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        // Runs before the text watcher is attached at the end of onCreate, so it cannot trigger a
        // second load.
        searchTxt.setText("");

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pharmacyhead.setTypeface(Font_Bold);
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id");
            nameFamily = extras.getString("name");
        }

        // The first load uses the empty searchText. When offline, only the offline panel is shown
        // and no request is queued.
        if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
            pharmacydetail(searchText);
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
            nodata_Rl.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);

        }

        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView bookings_txt = (TextView) findViewById(R.id.bookings_txt);
        TextView request_txt = (TextView) findViewById(R.id.request_txt);
        TextView analytics_txt = (TextView) findViewById(R.id.analytics_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);

        home_txt.setTypeface(Font_Regular);
        bookings_txt.setTypeface(Font_Regular);
        request_txt.setTypeface(Font_Regular);
        analytics_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);
        searchTxt.setTypeface(Font_Regular);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-empty id goes to the family home with the id and name; otherwise the plain
                // patient home opens with no extras. Both paths finish this screen without a
                // transition animation.
                if(!healthapp_id.equals("")){
                    Intent intent = new Intent(SharePharmacy_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }else {
                    Intent intent = new Intent(SharePharmacy_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tab and the three after it check connectivity first. Offline they only show
                // a toast and stay here; online they pass the id and name on and finish this
                // activity.
                if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                    // The settings tab opens PatientLabRequest_Activity, carrying the same two
                    // extras as the other tabs.
                    Intent intent = new Intent(SharePharmacy_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the keyboard before reading the text, so it closes even when the search is
                // then rejected as empty.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                searchText = searchTxt.getText().toString();
                // Only an exactly empty string is rejected. The text is not trimmed here, so "  "
                // passes and is sent to the server as two spaces.
                if (searchText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                        pharmacydetail(searchText);
                    } else {
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_Rl.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);

                    }
                }
            }
        });

        // Attached only after the initial setText and load, so clearing the box later is what
        // triggers its reload.
        searchTxt.addTextChangedListener(editsearchWatcher);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                    // A local variable that shadows the field, so a keyboard search leaves
                    // searchText at its previous value.
                    String searchText = searchTxt.getText().toString();
                    if (searchText.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                            pharmacydetail(searchText);
                        } else {
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_Rl.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }
                    // Returning true consumes the search action; any other action returns false so
                    // the default handling still runs.
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Reloads the unfiltered list when the user empties the search box.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Only the change to an empty box reloads; typing never searches by itself. For
            // example, deleting the last letter of "ab" leaves length 0, resets searchText to ""
            // and sends a request with an empty search.
            if(s.length() == 0){
                if (Utils.isNetworkAvailable(SharePharmacy_Activity.this)) {
                    searchText = searchTxt.getText().toString().trim();
                    pharmacydetail(searchText);
                }else {
                    offline_Rl.setVisibility(View.VISIBLE);
                    nodata_Rl.setVisibility(View.GONE);
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Sends s to the pharmacy listing endpoint and, on success, rebuilds the list adapter from the
     * parsed response.
     */
    private void pharmacydetail(String s ){

        // Cancelling the previous request keeps its response from being delivered, so an older
        // search cannot overwrite the rows of a newer one.
        if (jsonObjReq != null) {
            jsonObjReq.cancel();
        }
        // Fresh lists for every call, so entries from the previous response are never mixed with
        // the new ones.
        arrayName1 = new ArrayList<String>();
        arrayemail = new ArrayList<String>();
        arrayMobile1 = new ArrayList<String>();
        arrayMobilephones = new ArrayList<String>();
        arraylandline = new ArrayList<String>();
        arraylandlines = new ArrayList<String>();
        arrayimage = new ArrayList<String>();
        arrayProviderTypeName = new ArrayList<String>();
        facilities = new ArrayList<String>();
        arrayusername = new ArrayList<String>();
        arraycountry = new ArrayList<String>();
        arraystate = new ArrayList<String>();
        arraydistrict = new ArrayList<String>();
        arrayaddress = new ArrayList<String>();
        arraywebsite = new ArrayList<String>();
        arraydescription = new ArrayList<String>();
        arraystarttime = new ArrayList<String>();
        arrayclosetime = new ArrayList<String>();
        arrayid = new ArrayList<String>();
        arrayhealth_care_provider_id = new ArrayList<String>();
        arrayhealth_care_provider_name_id = new ArrayList<String>();

        // The body has the shape {"hcp":{"search":s}}; with the initial load, s is "".
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("search", s);
            returnedJObject.put("hcp", deviceJObject);
            Log.e("object","object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the offline and no-data panels left by an earlier attempt before the loading
        // panel is shown.
        offline_Rl.setVisibility(View.GONE);
        nodata_Rl.setVisibility(View.GONE);
        // Copied before the request is built, because getHeaders reads Config.ACCESS_TOKEN rather
        // than prefM_token.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        String URL = AppAPIUrl.URL_PHARMACY_LISTING;
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG,"Share Pharmacy Response :"+response.toString());
                // Hidden before parsing, so the loading panel is also gone when parsing throws and
                // the catch below runs.
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // getString throws when "status" is absent. That jumps to the catch, so the
                    // "error" branch below is reached only when a status is present but matches
                    // none of the three values.
                    String status = jObj.getString("status");
                    if(status.equals("success")){
                        JSONArray dataArray = jObj.getJSONArray("data");
                        // A success with an empty array shows the no-data panel instead of
                        // building an adapter.
                        if (dataArray != null && dataArray.length() > 0){
                            for (int i = 0; i < dataArray.length(); i++) {

                                // name, land_phone, mobile, id, health_care_provider_id and
                                // ProviderTypeName are read with getString and are required. Any
                                // one missing aborts the whole loop in the catch, and no adapter
                                // is set.
                                String name = ((JSONObject) dataArray.get(i)).getString("name");
                                String lab_address = "";

                                if (((JSONObject) dataArray.get(i)).has("address_line_1")) {
                                    lab_address = ((JSONObject) dataArray.get(i)).getString("address_line_1");
                                }
                                if (((JSONObject) dataArray.get(i)).has("address_line_2")) {
                                    String address2 = ((JSONObject) dataArray.get(i)).getString("address_line_2");
                                    if (!address2.equals("")) {
                                        lab_address = lab_address + "\n" + address2;
                                    }
                                }
                                // Optional keys fall back to "" so each parallel list still gets
                                // one value for this entry.
                                if (((JSONObject) dataArray.get(i)).has("email")) {
                                    email = ((JSONObject) dataArray.get(i)).getString("email");
                                }else {
                                    email = "";
                                }
                                Log.e("aaa", "eee----" + email);
                                String landPhone = ((JSONObject) dataArray.get(i)).getString("land_phone");
                                String Mobile1 = ((JSONObject) dataArray.get(i)).getString("mobile");
                                if (((JSONObject) dataArray.get(i)).has("ProviderTypeName")) {
                                    providerTypeName = ((JSONObject) dataArray.get(i)).getString("ProviderTypeName");
                                }else {
                                    providerTypeName = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("username")) {
                                    username = ((JSONObject) dataArray.get(i)).getString("username");
                                }else {
                                    username = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("country")) {
                                    country = ((JSONObject) dataArray.get(i)).getString("country");
                                }else {
                                    country = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("state")) {
                                    state = ((JSONObject) dataArray.get(i)).getString("state");
                                }else {
                                    state = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("district")) {
                                    district = ((JSONObject) dataArray.get(i)).getString("district");
                                }else {
                                    district = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("website")) {
                                    website = ((JSONObject) dataArray.get(i)).getString("website");
                                }else {
                                    website = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("description")) {
                                    description = ((JSONObject) dataArray.get(i)).getString("description");
                                }else {
                                    description = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("start_time")) {
                                    starttime = ((JSONObject) dataArray.get(i)).getString("start_time");
                                }else {
                                    starttime = "";
                                }
                                if (((JSONObject) dataArray.get(i)).has("close_time")) {
                                    closetime = ((JSONObject) dataArray.get(i)).getString("close_time");
                                }else {
                                    closetime = "";
                                }


                                String id = ((JSONObject) dataArray.get(i)).getString("id");
                                String health_care_provider_id = ((JSONObject) dataArray.get(i)).getString("health_care_provider_id");
                                String health_care_provider_name_id = ((JSONObject) dataArray.get(i)).getString("ProviderTypeName");

                                ArrayList<String> arrayfacilties = new ArrayList<String>();
                                String facilities1;
                                // The facilities, land_phones, mobiles and images arrays are
                                // required. A missing array ends parsing in the catch, just like a
                                // missing required string.
                                JSONArray jsonData_fac = ((JSONObject) dataArray.get(i)).getJSONArray("facilities");
                                for (int n = 0; n < jsonData_fac.length(); n++) {
                                    facilities1 = ((JSONObject) jsonData_fac.get(n)).getString("name");
                                    arrayfacilties.add(facilities1);
                                }

                                ArrayList<String> arraylandphones = new ArrayList<String>();
                                String landphones1;
                                // Phone entries without a number key, or with an empty number, are
                                // skipped. For example,
                                // [{"land_phone_number":""},{"land_phone_number":"123"}] yields
                                // [123].
                                JSONArray jsonData_lands = ((JSONObject) dataArray.get(i)).getJSONArray("land_phones");
                                for (int n = 0; n < jsonData_lands.length(); n++) {
                                    if (((JSONObject) jsonData_lands.get(n)).has("land_phone_number")) {
                                        landphones1 = ((JSONObject) jsonData_lands.get(n)).getString("land_phone_number");
                                        if (!landphones1.equals("")) {
                                            arraylandphones.add(landphones1);
                                        }
                                    }
                                }

                                ArrayList<String> arraymobilephones = new ArrayList<String>();
                                String mobilephones1;
                                JSONArray jsonData_mob = ((JSONObject) dataArray.get(i)).getJSONArray("mobiles");
                                for (int n = 0; n < jsonData_mob.length(); n++) {
                                    if (((JSONObject) jsonData_mob.get(n)).has("mobile_number")) {
                                        mobilephones1 = ((JSONObject) jsonData_mob.get(n)).getString("mobile_number");
                                        if (!mobilephones1.equals("")) {
                                            arraymobilephones.add(mobilephones1);
                                        }
                                    }
                                }

                                ArrayList<String> arraylistimages = new ArrayList<String>();
                                String image;
                                JSONArray jsonData_images = ((JSONObject) dataArray.get(i)).getJSONArray("images");
                                for (int ii = 0; ii < jsonData_images.length(); ii++) {
                                    image = ((JSONObject) jsonData_images.get(ii)).getString("file_name");
                                    arraylistimages.add(image);
                                }
                                // Only logs the image count for this entry.
                                Log.e("arraylistimages","arraylistimages--"+arraylistimages.size());


                                // Every list gains exactly one value per entry in the same pass,
                                // which keeps index i aligned across all of them.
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

                            // A new adapter is built over the freshly filled lists each time,
                            // instead of updating the previous one.
                            dataAdapter1 = new SharePharmacyAdapter(SharePharmacy_Activity.this, arrayName1,arrayaddress,arrayMobile1,arraylandline,arraydistrict,arrayid,arrayimage,arrayProviderTypeName,facilities,arrayemail,arraystate,arraywebsite,arraydescription,arraystarttime,arrayclosetime,arraylandlines,arrayMobilephones,arrayusername,arraycountry);
                            dataAdapter1.notifyDataSetChanged();
                            listView.setAdapter(dataAdapter1);
                        }else {
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("failure")) {
                        String data = jObj.getString("data");
                        nodata_Rl.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), data + "", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("exception")) {
                        String data = jObj.getString("data");
                        nodata_Rl.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), data + "", Toast.LENGTH_SHORT).show();
                    } else if (jObj.has("error")){
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            // invalid_grant hands this same request and its queue tag to
                            // AccessToken.GetAccessToken. The loading panel stays hidden here,
                            // unlike on the AuthFailureError path below.
                            AccessToken.GetAccessToken(SharePharmacy_Activity.this,jsonObjReq,null,null,"req_pharmacy_detail");
                        } else {
                            Toast.makeText(SharePharmacy_Activity.this, error_message + "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other status with no "error" key gets a generic server-error toast;
                        // the panels are left as they are.
                        Toast.makeText(SharePharmacy_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Parse errors are only printed. The loading panel is already hidden, and
                    // whatever adapter the list had before stays in place.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"Share Pharmacy Error  :"+error.getMessage());
                // On AuthFailureError the loading panel stays visible while AccessToken is given
                // this request and tag. Any other Volley error hides it and shows the no-data
                // panel with a message.
                if ( error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(SharePharmacy_Activity.this,jsonObjReq,null,null,"req_pharmacy_detail");
                }else {
                    loading_Rl.setVisibility(View.GONE);
                    nodata_Rl.setVisibility(View.VISIBLE);
                    Toast.makeText(SharePharmacy_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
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
        // The tag lets this request be cancelled by tag in the queue, and it is the same tag
        // passed to AccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_pharmacy_detail");
    }

    @Override
    protected void onDestroy() {
        // The identity check makes sure the static adapter is cleared only when it is still this
        // instance's adapter. One set by a newer instance of this screen is left alone.
        if (dataAdapter1 != null && listView.getAdapter() == dataAdapter1) {
            dataAdapter1 = null;
        }
        // Clears the static panel and cancels the sharing requests only while the panel still
        // refers to this instance's view.
        if (loading_Trans_care_id == findViewById(R.id.loading_Trans_id)) {
            // A share still pending in the adapter would otherwise reach the cleared view.
            AppController.getInstance().cancelPendingRequests("req_sharing_note_pharmacy");
            loading_Trans_care_id = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back always opens PatientMyBookingActivity with the id and name and finishes this
        // screen, instead of returning to whatever was underneath. The back arrow in the header
        // routes here too.
        Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
        i.putExtra("health_app_id", healthapp_id);
        i.putExtra("name", nameFamily);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
