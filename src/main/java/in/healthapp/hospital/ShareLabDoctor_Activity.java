/*
 * Searches labs by free text, by a country, state and district filter, or by distance from the
 * device, and lists the results. Text and region searches go through populateDetails, which posts
 * one page at a time and appends each row to public static lists that every new search replaces.
 * Paginate calls onLoadMore, which posts apiCallback, which calls add and so requests the next
 * page. The filter dialog edits the working ids; Apply copies them into the chip_ fields, which
 * setChips shows as chips and refreshList sends. A distance choice goes through askForPermission
 * and the provider checks to getNearestLab, which shows a single unpaged list.
 */
package in.healthapp.hospital;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.plumillonforge.android.chipview.OnChipClickListener;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.MainChipViewAdapter;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.customer.cust_data.Tag;
import in.healthapp.helper.GPSTracker;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.ShareLabListAdapter;
import in.healthapp.hospital.hosp_adapter.ShareSearchLabAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareLabDoctor_Activity extends Activity implements Paginate.Callbacks, AbsListView.OnScrollListener {

    /**
     * Log tag built from the runtime class's simple name. The search and nearest-lab callbacks log
     * under it.
     */
    String TAG = ShareLabDoctor_Activity.this.getClass().getSimpleName();
    /**
     * Request code for the fine-location permission request. Apply and onActivityResult pass it to
     * askForPermission, and it comes back in onRequestPermissionsResult.
     */
    static final Integer LOCATION = 0x1;
    /**
     * Request code for the location-settings resolution started in enableLoc. onActivityResult
     * retries the location path only for this code together with RESULT_OK.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Set from the "noteid" extra in onCreate. An intent that has extras but no such key sets it
     * to "". An intent with no extras at all leaves the previous value of this static field in
     * place.
     */
    public static String noteid = "";
    /**
     * Two region sets are kept. Countryid, Stateid and Districtid are working ids: the dialog
     * spinners change them and paging sends them. The chip_ ids are committed only by Apply, and
     * refreshList sends them. The chip_ names are the chip texts. Dist holds the chosen distance
     * label until Apply copies it into chip_Distancename.
     */
    public String Countryid = "", Stateid = "", Districtid = "",chip_Countryid = "", chip_Stateid = "", chip_Districtid = "", chip_Countryname = "", chip_Statename = "", chip_Distancename = "", chip_Districtname = "", Dist = "",  Distancename = "";
    EditText searchTxt;
    TextView pharmacyhead;
    SearchableSpinner nearestLab;
    RelativeLayout loading_Rl, offline_rl, nodata_rl_id,myHome,edit_rl_id,mydoctor_rl_id,appo_rl_id,settings_rl_id;
    public static RelativeLayout loading_Trans_id;
    private Handler handler;
    ListView listView;
    Typeface Font_Bold, Font_Regular;
    ShareSearchLabAdapter dataAdapter;
    Button btnSearch;
    /**
     * distance holds the four option labels. The unnamed lists hold one nearest-lab result, and
     * getNearestLab allocates them again on every call, so results never pile up across calls.
     */
    ArrayList<String> distance, arrayName, arrayDistance, arrayMobile, arrayContactName, arrayLabId, arrayOpenTime, arrayCloseTime, arrayspinfacility, arraydistancecity;
    /**
     * Accumulated search results. Each parsed row adds exactly one entry to every list, with
     * facilityList getting "" when its facilities fail to parse, so index i means the same lab in
     * all of them. Every new search puts fresh empty lists here before its first request.
     */
    public static ArrayList<String> arrayName1, arrayAddress, arrayMobile1, arrayContactName1, arrayLabId1, arrayCloseTime1, arrayOpenTime1, arraycity, facilityList;
    /**
     * Holds the most recent search or nearest-lab request. populateDetails cancels whatever is
     * held here, so a new search also drops a nearest-lab request still in flight. Auth-failure
     * handling passes this field to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Server-side count for the current search. It is read from "count" on each successful page,
     * and a first page that does not succeed resets it to 0. hasLoadedAllItems compares it with
     * items.
     */
    public static int totalItems;
    /**
     * Country names and ids filled in the same loop, so spinner position i maps to
     * CountryId_List.get(i). The state and district pairs below follow the same rule.
     */
    private ArrayList<String> CountryName_List = new ArrayList<>();
    private ArrayList<String> CountryId_List = new ArrayList<>();
    private ArrayList<String> StateName_List = new ArrayList<>();
    private ArrayList<String> StateId_List = new ArrayList<>();
    private ArrayList<String> DistrictName_List = new ArrayList<>();
    private ArrayList<String> DistrictId_List = new ArrayList<>();
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict;
    /**
     * Chip list rebuilt by setChips in country, state, district order. The chip click handler
     * removes entries by index and depends on that order.
     */
    public List<Chip> mTagList1;
    public ChipView mTextChipLayout;
    private PrefManager_Token prefM_token;
    private GoogleApiClient googleApiClient;
    /**
     * Reported to Paginate through isLoading. onLoadMore sets it, and the search response, the
     * search error and setupPagination clear it. While it is set, Paginate has a page pending.
     */
    private boolean loading = false;
    protected boolean addLoadingRow = true;
    private Paginate paginate;
    /**
     * When false, the Paginate builder is given null in place of CustomLoadingListItemCreator.
     */
    protected boolean customLoadingListItem = false;
    /**
     * flag is 1 when the next search response is the first page of a new search. That page shows
     * the loading panel, builds a new adapter and new paging, and then resets flag to 0. pos is
     * the chosen distance position that askForPermission maps to a radius.
     */
    int flag = 0, pos;
    /**
     * Offset for the next search page, sent as "start". It grows by Config.itemsPerPage on each
     * successful populateDetails response and is set to 0 wherever a new search begins.
     */
    private int items;
    /**
     * Fetches the next page with the current search text and the working ids, not the chip_ ids.
     * loading stays set until the response or error for this page arrives.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
                    add(searchTxt.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wiring order matters: the views and lists are set up before the initial search request,
        // because its response writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharelabhosp_activity);
        prefM_token = new PrefManager_Token(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(ShareLabDoctor_Activity.this.getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(ShareLabDoctor_Activity.this.getAssets(), getResources().getString(R.string.font_bold));

        // Extras are optional, so the null check keeps a plain launch from failing.
        Bundle b1 = getIntent().getExtras();
        if (b1 != null) {
            noteid = b1.getString("noteid", "");
        }


        pharmacyhead = (TextView) findViewById(R.id.pharmacyhead);
        listView = (ListView) findViewById(R.id.hv_listview);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        btnSearch = (Button) findViewById(R.id.btn_hv_searchLab);
        searchTxt = (EditText) findViewById(R.id.searchlab_et_id);
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        TextView doctor_txt = (TextView) findViewById(R.id.doctor_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);


        // The bottom-bar labels all use the regular font loaded from assets above.
        home_txt.setTypeface(Font_Regular);
        edit_txt.setTypeface(Font_Regular);
        doctor_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        // The header back arrow uses the same no-animation finish as the system back key.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each bottom-bar tile starts its screen with NEW_TASK and CLEAR_TASK, which empties the
        // task first, and then finishes this activity without a transition.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        Intent in1 = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
                        in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in1);
                        overridePendingTransition(0, 0);
                        finish();
            }
        });

        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the edit-profile tile checks connectivity first. Without a network it shows
                // a toast and stays on this screen.
                if (Utils.isNetworkAvailable(ShareLabDoctor_Activity.this)) {
                    Intent in = new Intent(ShareLabDoctor_Activity.this,HospitalEditProfile_Activity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        Intent in1 = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
                        in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in1);
                        overridePendingTransition(0, 0);
                        finish();
            }
        });

        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HospitalSetting_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);
            }
        });



        // Created on the main thread. onLoadMore posts apiCallback through it, so the next page
        // request runs on the UI thread.
        handler = new Handler();
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        LinearLayout filter_ll = (LinearLayout) findViewById(R.id.filter_ll_id);
        mTextChipLayout = (ChipView) findViewById(R.id.text_chip_layout);
        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        // The order of these labels is a contract. askForPermission and onRequestPermissionsResult
        // map position 0, 1, 2 and 3 to 5, 10, 20 and 50 km, so inserting or reordering a label
        // changes the radius that is sent.
        distance = new ArrayList<>();

        distance.add("Nearby 5 Km");
        distance.add("Nearby 10 Km");
        distance.add("Nearby 20 Km");
        distance.add("Nearby 50 Km");


        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);
        pharmacyhead.setTypeface(Font_Bold);

        final TextView filter = (TextView) findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);
        // The first load happens only when the device is online. It sends whatever text the field
        // holds (usually empty) with empty region ids, so it does not go through the empty-text
        // check the search button applies. When offline, only the offline panel shows.
        if (Utils.isNetworkAvailable(ShareLabDoctor_Activity.this)) {
            // items at 0 and flag at 1 make the response treat this as a first page, which builds
            // the adapter and paging.
            items = 0;
            flag = 1;
            String s = searchTxt.getText().toString();
            arrayName1 = new ArrayList<>();
            arrayAddress = new ArrayList<>();
            arrayMobile1 = new ArrayList<>();
            arrayContactName1 = new ArrayList<>();
            arrayLabId1 = new ArrayList<>();
            arrayCloseTime1 = new ArrayList<>();
            arrayOpenTime1 = new ArrayList<>();
            facilityList = new ArrayList<>();
            arraycity = new ArrayList<>();

            offline_rl.setVisibility(View.GONE);
            populateDetails(Countryid,Stateid,Districtid,s);
        } else {
            offline_rl.setVisibility(View.VISIBLE);
        }

        // Typed searches send the working ids, so the current dialog choices apply even when Apply
        // was not pressed; refreshList sends the chip_ ids instead.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Close Key board on Search */
                Context context = getApplicationContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);

                // Paging state is reset before the empty-text check, so it is already reset when
                // the toast shows.
                items = 0;
                flag =1;
                arrayName1 = new ArrayList<>();
                arrayAddress = new ArrayList<>();
                arrayMobile1 = new ArrayList<>();
                arrayContactName1 = new ArrayList<>();
                arrayLabId1 = new ArrayList<>();
                arrayCloseTime1 = new ArrayList<>();
                arrayOpenTime1 = new ArrayList<>();
                facilityList = new ArrayList<>();
                arraycity = new ArrayList<>();
                String s = searchTxt.getText().toString();

                if (s.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {
                    populateDetails(Countryid,Stateid,Districtid,s);
                }
            }
        });
        // The keyboard's search action runs the same steps as the button. It returns true only for
        // IME_ACTION_SEARCH, so other editor actions keep their default handling.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Context context1 = getApplicationContext();
                    InputMethodManager imm = (InputMethodManager) context1.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                    items = 0;
                    flag =1;
                    arrayName1 = new ArrayList<>();
                    arrayAddress = new ArrayList<>();
                    arrayMobile1 = new ArrayList<>();
                    arrayContactName1 = new ArrayList<>();
                    arrayLabId1 = new ArrayList<>();
                    arrayCloseTime1 = new ArrayList<>();
                    arrayOpenTime1 = new ArrayList<>();
                    facilityList = new ArrayList<>();
                    arraycity = new ArrayList<>();
                    String s = searchTxt.getText().toString();
                    if (s.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Search text is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        populateDetails(Countryid,Stateid,Districtid,s);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        filter_ll.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // A new dialog is built on every filter tap and
                                             // replaces the spinner fields. Callbacks that touch
                                             // those fields therefore act on the most recently
                                             // opened dialog.
                                             final Dialog dialog = new Dialog(ShareLabDoctor_Activity.this);
                                             dialog.setContentView(R.layout.patient_lab_searchspinner_dialog);
                                             // Not cancelable, so the back key and outside touches
                                             // do not close it. Only Apply, clear and the dialog's
                                             // back arrow dismiss it.
                                             dialog.setCancelable(false);
                                             WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                             lp.copyFrom(dialog.getWindow().getAttributes());
                                             lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                             lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                             dialog.getWindow().setAttributes(lp);
                                             dialog.show();

                                             Button apply=(Button)dialog.findViewById(R.id.apply_filter_id);
                                             TextView clear_Fltr=(TextView)dialog.findViewById(R.id.tv_clear_filters);
                                             clear_Fltr.setTypeface(Font_Regular, Typeface.BOLD);
                                             clear_Fltr.setPaintFlags(clear_Fltr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                                             // Snapshots of the committed names. The spinner
                                             // handlers overwrite the chip_ names as soon as an
                                             // item is picked, so the dialog's back arrow needs
                                             // these to restore them.
                                             final String applied_Countryname = chip_Countryname;
                                             final String applied_Statename = chip_Statename;
                                             final String applied_Districtname = chip_Districtname;
                                             spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                                             spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                                             spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                                             nearestLab = (SearchableSpinner) dialog.findViewById(R.id.hv_nearestLab_spinner);
                                             // Hints only show while nothing is committed for that
                                             // level.
                                             if (chip_Countryid.equals("")) {
                                                 spinnercountry.setHint("Country");
                                             }
                                             if (chip_Stateid.equals("")) {

                                                 spinnerstate.setHint("State");

                                             }
                                             if (chip_Districtid.equals("")) {
                                                 spinnerdistrict.setHint("District");


                                             }
                                             if (chip_Distancename.equals("")) {
                                                 nearestLab.setHint("Distance");
                                             }
                                             // Must run after the four spinner fields point at
                                             // this dialog's views, because it calls each of them.
                                             setSpinnerTitle();

                                             // These extra fetches run only when a country is
                                             // committed. GetStateData and GetDistrictData build
                                             // their URLs from the working Countryid and Stateid,
                                             // not from the chip_ ids.
                                             if (!chip_Countryid.equals("")) {
                                                 getCountryData();
                                             }
                                             if (!chip_Countryid.equals("")) {
                                                 GetStateData();
                                             }
                                             // The district list is fetched only when all three
                                             // levels are committed. Otherwise the state spinner's
                                             // own selection triggers the fetch.
                                             if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                                                 GetDistrictData();
                                             }

                                             if (distance.size() != 0) {
                                                 nearestLab.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, distance));
                                             } else {
                                                 nearestLab.setAdapter(null);

                                             }
                                             // The committed distance is restored by looking up
                                             // its label, so the label must still appear in
                                             // distance.
                                             if (!chip_Distancename.equals("")) {
                                                 try {
                                                     if (distance.contains(chip_Distancename)) {
                                                         int current_index = distance.indexOf(chip_Distancename);
                                                         nearestLab.setSelection(current_index);
                                                     }
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             // Choosing a distance clears the working region ids
                                             // and the search text, so a distance search and a
                                             // region search are never combined.
                                             nearestLab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                     // pos is read later by askForPermission to pick the
                                                     // radius. Dist is what Apply commits.
                                                     pos = position;
                                                     Dist = distance.get(position);
                                                     Countryid = "";
                                                     Stateid = "";
                                                     Districtid = "";
                                                     Distancename = "Within " + distance.get(position) + " km";
                                                     searchTxt.setText("");
                                                     if (spinnercountry.getSelectedItem() != null) {
                                                         spinnercountry.setHint("Country");
                                                     }
                                                     if (spinnerstate.getSelectedItem() != null) {
                                                         spinnerstate.setHint("State");
                                                     }
                                                     if (spinnerdistrict.getSelectedItem() != null) {
                                                         spinnerdistrict.setHint("District");
                                                     }

                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> parent) {

                                                 }
                                             });
                                             // Picking a country clears Dist, so a region choice
                                             // cancels a pending distance choice.
                                             spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                     try {
                                                         InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                                                         c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                     // chip_Countryname is set at once, before Apply,
                                                     // which is why the dialog's back arrow must restore
                                                     // it from the snapshot.
                                                     Countryid = "";
                                                     chip_Countryname = "";
                                                     Dist = "";
                                                     if (nearestLab.getSelectedItem() != null) {
                                                         nearestLab.setHint("Distance");
                                                     }

                                                     // Works only while the spinner adapter is the
                                                     // CountryName_List adapter, because i is read
                                                     // straight from the parallel id list.
                                                     Countryid = CountryId_List.get(i);
                                                     chip_Countryname = CountryName_List.get(i);
                                                     // Reads the Countryid field for its URL, so the
                                                     // assignment above must come first.
                                                     GetStateData();
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> adapterView) {

                                                 }
                                             });
                                             spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                     try {
                                                         InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                                                         c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                     // The size check protects against a selection while
                                                     // the state lists are empty.
                                                     if (StateId_List.size() > 0) {
                                                         Stateid = StateId_List.get(i);
                                                         chip_Statename = StateName_List.get(i);
                                                     }
                                                     // Fetches districts for whatever Stateid now holds.
                                                     GetDistrictData();
                                                     Log.e("state spinner click", "state spinner click");
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> adapterView) {

                                                 }
                                             });
                                             // District position 0 is the placeholder that
                                             // GetDistrictData inserts with an empty id. Picking
                                             // it sets Districtid to "", meaning no district.
                                             spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                 @Override
                                                 public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                     try {
                                                         InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                                                         c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                     // Example: with three districts the lists hold four
                                                     // entries. Position 2 selects the second real
                                                     // district, and position 0 selects "".
                                                     if (DistrictId_List.size() > 0) {
                                                         Districtid = DistrictId_List.get(i);
                                                         chip_Districtname = DistrictName_List.get(i);
                                                     }


                                                     Log.e("district spiner click", "district spiner click");
                                                 }

                                                 @Override
                                                 public void onNothingSelected(AdapterView<?> adapterView) {

                                                 }
                                             });
                                             // Runs on every dialog open. Its response re-selects
                                             // the committed country, which fires the country
                                             // listener and from there the state fetch.
                                             getCountryData();
                                             // The clear link is hidden when nothing is chosen or
                                             // committed. The working ids and chip_Distancename
                                             // are checked.
                                             if (Countryid.equals("") && Stateid.equals("") && Districtid.equals("") && chip_Distancename.equals("")) {
                                                 clear_Fltr.setVisibility(View.GONE);
                                             }


                                             apply.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {

                                                     // Commits the dialog's choice. From here the chip_
                                                     // fields describe the filter that setChips shows and
                                                     // refreshList sends.
                                                     chip_Distancename = Dist;
                                                     chip_Countryid = Countryid;
                                                     chip_Stateid = Stateid;
                                                     chip_Districtid = Districtid;

                                                     // Region only: at least one id is committed and no
                                                     // distance is chosen. Example: a country and a state
                                                     // with no district take this branch, and refreshList
                                                     // sends both ids with an empty district.
                                                     if (chip_Distancename.equals("") &&
                                                             (!chip_Countryid.equals("") || !chip_Stateid.equals("") || !chip_Districtid.equals(""))) {
                                                         setChips();
                                                         refreshList();
                                                         dialog.dismiss();

                                                     } else if (!chip_Distancename.equals("") &&
                                                             (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {

                                                         Countryid = "";
                                                         Stateid = "";
                                                         Districtid = "";
                                                         chip_Countryid = "";
                                                         chip_Stateid = "";
                                                         chip_Districtid = "";
                                                         chip_Countryname = "";
                                                         chip_Statename = "";
                                                         chip_Districtname = "";
                                                         Log.e("test", "test");
                                                         setChips();
                                                         askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);

                                                         dialog.dismiss();

                                                     } else if (chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {

                                                         dialog.dismiss();

                                                     }

                                                 }
                                             });
                                             // Clear resets every filter value, working and
                                             // committed, and starts a fresh first-page search
                                             // with empty ids. The search text is kept.
                                             clear_Fltr.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     chip_Countryid = "";
                                                     chip_Stateid = "";
                                                     chip_Districtid = "";
                                                     chip_Countryname = "";
                                                     Countryid = "";
                                                     chip_Statename = "";
                                                     Stateid = "";
                                                     chip_Districtname = "";
                                                     Districtid = "";
                                                     chip_Distancename = "";
                                                     Dist = "";
                                                     Distancename = "";
                                                     setChips();
                                                     // The same first-page reset as a new search, so the
                                                     // response rebuilds the adapter.
                                                     items = 0;
                                                     flag = 1;
                                                     arrayName1 = new ArrayList<>();
                                                     arrayAddress = new ArrayList<>();
                                                     arrayMobile1 = new ArrayList<>();
                                                     arrayContactName1 = new ArrayList<>();
                                                     arrayLabId1 = new ArrayList<>();
                                                     arrayCloseTime1 = new ArrayList<>();
                                                     arrayOpenTime1 = new ArrayList<>();
                                                     facilityList = new ArrayList<>();
                                                     arraycity = new ArrayList<>();
                                                     String s = searchTxt.getText().toString();
                                                     populateDetails(Countryid,Stateid,Districtid,s);
                                                     dialog.dismiss();
                                                 }
                                             });
                                             RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
                                             back_Rl.setVisibility(View.VISIBLE);

                                             // Discards dialog edits to the region by restoring
                                             // the committed ids and region names. Dist is not
                                             // restored.
                                             back_Rl.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     chip_Countryname = applied_Countryname;
                                                     chip_Statename = applied_Statename;
                                                     chip_Districtname = applied_Districtname;
                                                     Countryid = chip_Countryid;
                                                     Stateid = chip_Stateid;
                                                     Districtid = chip_Districtid;

                                                     dialog.dismiss();
                                                 }
                                             });
                                             Log.d("aaa", "aass" + Countryid + " " + Stateid + " " + Districtid);
                                             Log.d("bbbbbbbb", "bbbbbb" + chip_Countryid + " " + chip_Stateid + " " + chip_Districtid);

                                         }
                                     }
        );
    }


    /**
     * Sets the picker titles. The spinner fields must already point at the open dialog's views, so
     * this is only valid after a filter dialog has been built.
     */
    private void setSpinnerTitle() {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        nearestLab.setTitle("Choose minimum distance (Km)");
    }


    /**
     * Builds the chips from the committed values. A distance label excludes the region names and
     * clears them. Without a distance, only the non-empty names are added, in country, state,
     * district order.
     */
    private void setChips() {
        mTagList1 = new ArrayList<>();
        if(chip_Distancename.equals("")) {
            if(!chip_Countryname.equals("")) {
                mTagList1.add(new Tag(chip_Countryname, 3));
            }if(!chip_Statename.equals("")) {
                mTagList1.add(new Tag(chip_Statename, 3));
            }if(!chip_Districtname.equals("")) {
                mTagList1.add(new Tag(chip_Districtname, 3));
            }
        }else {
            chip_Countryname = "";
            chip_Statename = "";
            chip_Districtname = "";
            mTagList1.add(new Tag(chip_Distancename, 3));
        }

        // A new adapter and chip list are installed each time, so chips from an earlier call do
        // not remain.
        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getApplicationContext());
        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);

        // Chips are matched by text against the current names, and the first matching branch wins.
        // A state named the same as its country is treated as the country chip.
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // A country chip alone is simply removed. Otherwise removing the country drops the
                // whole region, because a state or district cannot stand without it.
                if(chip.getText().equals(chip_Countryname)){
                    if(chip_Statename.equals("") && chip_Districtname.equals("")){
                        chip_Countryname="";
                        chip_Countryid="";
                        Countryid="";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    }else{
                        // Removes the highest index first, so each removal leaves the lower
                        // indices in place. Example: [country, state, district] loses index 2,
                        // then 1, then 0.
                        if(!chip_Statename.equals("") && !chip_Districtname.equals("")) {
                            mTagList1.remove(2);
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        }else if (!chip_Statename.equals("")){
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        }
                        chip_Countryname="";
                        chip_Countryid="";
                        Countryid="";
                        chip_Statename="";
                        chip_Stateid="";
                        Stateid="";
                        chip_Districtname="";
                        chip_Districtid="";
                        Districtid="";
                        refreshList();
                    }
                }else if(chip.getText().equals(chip_Statename)){
                    // Removing the state also drops its district. Index 2 and then index 1 are
                    // removed, the district and state positions when a country chip leads the
                    // list.
                    if(chip_Districtname.equals("")){
                        chip_Statename="";
                        chip_Stateid="";
                        Stateid="";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    }else{
                        chip_Statename="";
                        chip_Stateid="";
                        Stateid="";
                        chip_Districtname="";
                        chip_Districtid="";
                        Districtid="";
                        Log.e("index0","----"+Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1","----"+Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2","----"+mTagList1.indexOf(chip_Districtname));
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTextChipLayout.refresh();
                        refreshList();
                    }
                }else if(chip.getText().equals(chip_Districtname)){
                    chip_Districtname="";
                    chip_Districtid="";
                    Districtid="";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }else if(chip.getText().equals(chip_Distancename)){
                    chip_Distancename="";
                    Dist="";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }

            }
        });

    }

    /**
     * Starts a fresh first-page search with the committed chip_ ids and the current text. Apply
     * and chip removal call it, so results always match what the chips show.
     */
    public void refreshList() {
        items = 0;
        flag=1;
        arrayName1 = new ArrayList<>();
        arrayAddress = new ArrayList<>();
        arrayMobile1 = new ArrayList<>();
        arrayContactName1 = new ArrayList<>();
        arrayLabId1 = new ArrayList<>();
        arrayCloseTime1 = new ArrayList<>();
        arrayOpenTime1 = new ArrayList<>();
        facilityList = new ArrayList<>();
        arraycity = new ArrayList<>();
        String s = searchTxt.getText().toString();

        populateDetails(chip_Countryid,chip_Stateid,chip_Districtid,s);
    }


    /**
     * Both branches request the permission, so a rationale is never shown. When the permission is
     * already held, either the GPS or the network provider must be enabled before a lab search
     * runs; otherwise the user is prompted to enable location.
     */
    public void askForPermission(final String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(ShareLabDoctor_Activity.this, permission)) {

                requestPermissions(new String[]{permission}, requestCode.intValue());

            } else {

                requestPermissions(new String[]{permission}, requestCode.intValue());
            }
        } else {

            // Each provider check sits in its own try block, so a provider that throws only counts
            // as disabled.
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            // One enabled provider is enough to go on.
            if (gps_enabled || network_enabled) {
                GPSTracker gpsTracker = new GPSTracker(getApplicationContext());

                // pos comes from the distance spinner. Example: pos 2 sends a radius of 20.0.
                // Longitude goes first, matching getNearestLab's parameter order. A pos outside 0
                // to 3 sends nothing.
                if (pos == 0) {
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 5.0);
                    Log.e("ggggg", "ggggg" + gpsTracker.getLongitude() + "--" + gpsTracker.getLatitude());
                } else if (pos == 1) {
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 10.0);
                } else if (pos == 2) {
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 20.0);
                } else if (pos ==3) {
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 50.0);
                }
            } else {
                // With no provider enabled, hasEnabled may prompt to turn location on, and the
                // distance hint is reset. A RESULT_OK from that prompt comes back through
                // onActivityResult into this method.
                hasEnabled();
                nearestLab.setHint("Distance");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The outcome is decided by re-checking the first requested permission, not by reading
        // grantResults. Case 1 matches LOCATION. Here, as in askForPermission, one enabled
        // provider is enough.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getApplicationContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }

                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                    }
                    if (!gps_enabled && !network_enabled) {
                        hasEnabled();
                        nearestLab.setHint("Distance");
                    } else {
                        GPSTracker gpsTracker = new GPSTracker(getApplicationContext());

                        if (pos == 0) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 5.0);
                            Log.e("ggggg", "ggggg" + gpsTracker.getLongitude() + "--" + gpsTracker.getLatitude());
                        } else if (pos == 1) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 10.0);
                        } else if (pos == 2) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 20.0);
                        } else if (pos ==3) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 50.0);
                        }
                    }

                    break;
            }
            // The toast reflects only the first requested permission. It shows for any request
            // code, including codes other than 1.
            Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides between a message and the settings prompt. Device with GPS that is enabled: "already
     * enabled". No GPS provider on the device: "not supported". GPS present but off: a toast, then
     * enableLoc.
     */
    private void hasEnabled() {

        // Lets a touch outside the window finish this activity when it is shown as a floating
        // window.
        setFinishOnTouchOutside(true);
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Gps already enabled", Toast.LENGTH_SHORT).show();
        }

        else if (!hasGPSDevice(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Gps not Supported", Toast.LENGTH_SHORT).show();
        }

        else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Gps not enabled", Toast.LENGTH_SHORT).show();
            enableLoc();
        } else {
            Toast.makeText(getApplicationContext(), "Gps already enabled", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when LocationManager lists the GPS provider among all providers. A missing
     * manager or provider list returns false.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }


    /**
     * Only used to prompt for location settings; no location updates are requested here.
     */
    private void enableLoc() {

        // A client left over from an earlier prompt is disconnected first, so repeated prompts do
        // not leave extra connections open.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // After a suspension, the client reconnects.
                        googleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                        Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                    }
                }).build();
        googleApiClient.connect();

        // High accuracy with a 30 s interval and a 5 s fastest interval is the setting the check
        // below is run against.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());


        // Only RESOLUTION_REQUIRED is acted on. It opens the system settings prompt with
        // REQUEST_LOCATION, and onActivityResult picks up the answer. Any other status does
        // nothing, and a failure to start the prompt is ignored.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {

                            status.startResolutionForResult(ShareLabDoctor_Activity.this, REQUEST_LOCATION);


                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * Posts {"laboritory": {longitude, latitude, distance}} and shows every returned lab at once.
     * The list gets its own adapter over instance lists and uses no paging.
     */
    public void getNearestLab(double longitude, double latitude, double distance) {
        arrayName = new ArrayList<>();
        arrayMobile = new ArrayList<>();
        arrayContactName = new ArrayList<>();
        arrayLabId = new ArrayList<>();
        arrayDistance = new ArrayList<>();
        arrayCloseTime = new ArrayList<>();
        arrayOpenTime = new ArrayList<>();
        arrayspinfacility = new ArrayList<>();
        arraydistancecity = new ArrayList<>();


        // A JSONException while building the body is only logged, and whatever was put before it
        // is still sent.
        final JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("longitude", longitude);
            deviceJObject.put("latitude", latitude);
            deviceJObject.put("distance", distance);

            returnedJObject.put("laboritory", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The stored token is copied into Config just before queuing. getHeaders reads
        // Config.ACCESS_TOKEN when Volley asks for headers.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading panel stays visible until the response or the error arrives.
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.UR_PATIENT_NEAREST_LAB, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Nearest Lab response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            // A successful distance search clears the working region ids and
                            // empties the state and district spinners, so the region filter is
                            // dropped in the UI.
                            if (status.equals("success")) {
                                Countryid = "";
                                Stateid = "";
                                Districtid = "";
                                spinnerstate.setAdapter(null);
                                spinnerdistrict.setAdapter(null);
                                JSONArray jsonData = response.getJSONArray("data");
                                // An empty or missing data array shows the no-data panel in place
                                // of a list.
                                if (jsonData != null && jsonData.length() > 0) {
                                    for (int i = 0; i < jsonData.length(); i++) {
                                    String labName = jsonData.getJSONObject(i).getString("lab_name");
                                    String contactMobile = jsonData.getJSONObject(i).getString("contact_person_mobile");
                                    String contactName = jsonData.getJSONObject(i).getString("contact_person_name");
                                    String labId = jsonData.getJSONObject(i).getString("id");
                                    String openTime = jsonData.getJSONObject(i).getString("start_time");
                                    String closeTime = jsonData.getJSONObject(i).getString("close_time");
                                    String city = jsonData.getJSONObject(i).getString("city");
                                        // This response uses the keys address_line_1 and
                                        // address_line_2, with no newline before an absent second
                                        // line. Example: "A" and "B" become "A\nB"; only "B"
                                        // becomes "\nB"; neither gives "".
                                        String lab_address = "";
                                        if (jsonData.getJSONObject(i).has("address_line_1")) {
                                            lab_address = jsonData.getJSONObject(i).getString("address_line_1");
                                        }
                                        if (jsonData.getJSONObject(i).has("address_line_2")) {
                                            lab_address = lab_address + "\n" + jsonData.getJSONObject(i).getString("address_line_2");
                                        }

                                        // facilities arrives as a JSON array inside a string and
                                        // is parsed separately. A failure there is caught for this
                                        // row only, which gets an empty facility entry; the lab
                                        // fields after it are still added.
                                        try {
                                            ArrayList<String> current_facilities = new ArrayList<>();
                                            JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                            for (int ii = 0; ii < facilities.length(); ii++) {
                                                JSONObject facilities_obj = facilities.getJSONObject(ii);
                                                if (facilities_obj.has("name")) {
                                                    current_facilities.add(facilities_obj.getString("name"));
                                                }
                                            }
                                            arrayspinfacility.add(TextUtils.join(", ", current_facilities));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            arrayspinfacility.add("");
                                        }
                                    // The address goes into arrayDistance, which is the second
                                    // list the adapter receives. Every list gets one entry per
                                    // row, so indices stay aligned.
                                    arrayName.add(labName);
                                    arrayDistance.add(lab_address);
                                    arrayMobile.add(contactMobile);
                                    arrayContactName.add(contactName);
                                    arrayLabId.add(labId);
                                    arrayOpenTime.add(openTime);
                                    arrayCloseTime.add(closeTime);
                                    arraydistancecity.add(city);

                                }

                                    // The adapter receives the nine lists in this fixed order, and
                                    // each one is indexed by row.
                                    ShareLabListAdapter adapter = new ShareLabListAdapter(ShareLabDoctor_Activity.this, arrayName, arrayDistance, arrayMobile, arrayContactName, arrayLabId, arrayOpenTime, arrayCloseTime, arrayspinfacility, arraydistancecity);
                                    adapter.notifyDataSetChanged();
                                    listView.setAdapter(adapter);
                                } else {
                                    nodata_rl_id.setVisibility(View.VISIBLE);
                                }
                            } else if (status.equals("failure")) {
                                NoDataAdapter msg = new NoDataAdapter(ShareLabDoctor_Activity.this, "No Collection Centers Found");
                                msg.notifyDataSetChanged();
                                listView.setAdapter(msg);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Parsed again on its own, so an "error" key is handled whatever the
                        // status was. invalid_grant hands this request to
                        // AccessToken.GetAccessToken under the nearest-lab tag, and any other
                        // error text is shown as a toast.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("error")) {
                                String error = jObj.getString("error");
                                if (error.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null, "home_visit_nearest_lab");
                                } else {
                                    Toast.makeText(ShareLabDoctor_Activity.this, "" + error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Nearest Lab Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // Only AuthFailureError leads to the token call. Other failures just hide the
                // loading panel and show nothing further.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null, "home_visit_nearest_lab");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Volley's default initial timeout, one retry, backoff multiplier 1. The search request sets
        // no policy and keeps Volley's default.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                1,
                1f));
        // The tag matches the one passed to AccessToken.GetAccessToken for this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }


    /**
     * Paginate calls this when the list nears its end. loading is set first so Paginate does not
     * ask again, and the zero-delay post runs the request on a later turn of the main loop instead
     * of inside the scroll callback.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0L);

    }

    @Override
    public boolean isLoading() {
        // Paginate reads this to decide whether another page may be requested.
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Paging stops once the offset reaches the server's total. "items" grows by a full page
        // for each page received, not by the rows in it. With a page size of 10 and a count of 23,
        // requests go out at start 0, 10 and 20; items then reads 30, which is at least 23, so no
        // fourth page is requested.
        return items>=totalItems;
    }

    /**
     * Called once per new search, from the first successful page. It unbinds the old paging and
     * drops any queued apiCallback, so a page from the previous search cannot run against the new
     * lists.
     */
    protected void setupPagination() {

        if(paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading=false;
        // In populateDetails the adapter is set on listView before this runs. The threshold from
        // Config decides how close to the end onLoadMore fires.
        paginate = Paginate.with(listView, this)
                .setOnScrollListener(this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }
    /**
     * Posts {"collection_center": {start, limit, country, state, district, search}}. start is
     * items and limit is Config.itemsPerPage. Successful rows are appended to the static lists, so
     * every page after the first only grows them.
     */
    public void populateDetails(String countryid,String stateid,String districtid,String s) {

        final JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start",items);
            deviceJObject.put("limit",Config.itemsPerPage);
            deviceJObject.put("country",countryid);
            deviceJObject.put("state",stateid);
            deviceJObject.put("district",districtid);
            deviceJObject.put("search",s);

            returnedJObject.put("collection_center", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offset is advanced only when a successful response arrives, so a failed page is
        // requested again from the same start. Callers that start a fresh search must set items
        // back to 0 first.
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Only a first page shows the full loading panel. Later pages rely on the loading row that
        // Paginate adds.
        if(flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        // A request still out for an earlier search is dropped, so its reply cannot land in the
        // lists of this one.
        if (jsonObjReq != null) jsonObjReq.cancel();
        // The region ids go out as given, so refreshList and add can send different sets.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.UR_PATIENT_SEARCH_LAB, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // loading is cleared before any parsing, so even a malformed response lets
                        // Paginate ask again.
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;
                        MyLog.d(TAG, "Search Lab response (onResponse): " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                JSONObject jsonObjectData = response.getJSONObject("data");
                                // count arrives as a string. A non-numeric value throws, which
                                // skips the offset step and every row, and the catch below absorbs
                                // it.
                                totalItems = Integer.parseInt(jsonObjectData.getString("count"));
                                // The offset grows by a full page as soon as the count parses,
                                // before the rows are read. Example: start 0 with a page size of
                                // 10 gives items 10, whatever the number of rows.
                                items += Config.itemsPerPage;

                                JSONArray jsonData = jsonObjectData.getJSONArray("data");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    String labName = jsonData.getJSONObject(i).getString("lab_name");
                                    String contactMobile = jsonData.getJSONObject(i).getString("contact_person_mobile");
                                    String contactName = jsonData.getJSONObject(i).getString("contact_person_name");
                                    String labId = jsonData.getJSONObject(i).getString("id");
                                    String openTime = jsonData.getJSONObject(i).getString("start_time");
                                    String closeTime = jsonData.getJSONObject(i).getString("close_time");
                                    String city = jsonData.getJSONObject(i).getString("city");
                                    String lab_address = "";
                                    // This response uses the keys address_line1 and address_line2,
                                    // unlike the nearest-lab parser. The joining works the same: a
                                    // newline is added only when the second line exists.
                                    if (jsonData.getJSONObject(i).has("address_line1")) {
                                        lab_address = jsonData.getJSONObject(i).getString("address_line1");
                                    }
                                    if (jsonData.getJSONObject(i).has("address_line2")) {
                                        lab_address = lab_address + "\n" + jsonData.getJSONObject(i).getString("address_line2");
                                    }

                                    // The facilities string is parsed on its own. Only "name"
                                    // fields are kept, joined with ", ". Example:
                                    // [{"name":"X"},{"id":1},{"name":"Y"}] gives "X, Y".
                                    try {
                                        ArrayList<String> current_facilities = new ArrayList<>();
                                        JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                        for (int ii = 0; ii < facilities.length(); ii++) {
                                            JSONObject facilities_obj = facilities.getJSONObject(ii);
                                            if (facilities_obj.has("name")) {
                                                current_facilities.add(facilities_obj.getString("name"));
                                            }
                                        }
                                        facilityList.add(TextUtils.join(", ", current_facilities));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        facilityList.add("");
                                    }
                                    arrayName1.add(labName);
                                    arrayAddress.add(lab_address);
                                    arrayMobile1.add(contactMobile);
                                    arrayContactName1.add(contactName);
                                    arrayLabId1.add(labId);
                                    arrayOpenTime1.add(openTime);
                                    arrayCloseTime1.add(closeTime);
                                    arraycity.add(city);

                                }
                                // A first page builds a new adapter and new paging, then clears
                                // flag. Later pages only notify the existing adapter, which must
                                // already have been created by a first page.
                                if (flag == 1) {
                                    dataAdapter = new ShareSearchLabAdapter(ShareLabDoctor_Activity.this);
                                    listView.setAdapter(dataAdapter);
                                    dataAdapter.notifyDataSetChanged();
                                    setupPagination();
                                    flag = 0;
                                }
                                dataAdapter.notifyDataSetChanged();
                                loading = false;
                            } else if (flag == 1) {
                                totalItems = 0;
                                dataAdapter = new ShareSearchLabAdapter(ShareLabDoctor_Activity.this);
                                listView.setAdapter(dataAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As in getNearestLab, an "error" key is checked apart from the status.
                        // invalid_grant resends through AccessToken.GetAccessToken under the
                        // search tag.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("error")) {
                                String error = jObj.getString("error");
                                if (error.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null, "home_visit_search_lab");
                                } else {
                                    Toast.makeText(ShareLabDoctor_Activity.this, "" + error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Also runs when the status is not success; a first page without success
                        // resets the static count, so the no-data panel shows.
                        if (totalItems == 0) {
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                // Clearing loading lets Paginate request again, and because items was not
                // advanced, the retry uses the same start.
                loading = false;
                Log.e(TAG, "Search Lab Error (onError): " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq,null, null, "home_visit_search_lab");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // The search tag matches the one used for token refresh on this request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_search_lab");
    }


    /**
     * Loads all countries without an Authorization header. The loading panel shows for this call
     * only; the state and district calls only hide it.
     */
    private void getCountryData() {
        String tag_string_req = "req_country";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response ) {
                MyLog.d(TAG, "Country Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                // Both lists are cleared before parsing. A failed parse therefore leaves them
                // empty, and the spinner gets a null adapter rather than stale entries.
                CountryId_List.clear();
                CountryName_List.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray mainData = jsonObject.getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject json = mainData.getJSONObject(i);
                        // The country id is read as an int and stored as text, while state and
                        // district ids are read as strings. indexOf on chip_Countryid compares
                        // these strings.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                } else {
                    spinnercountry.setAdapter(null);
                }
                // Re-selects the committed country by id. A selection fires the country listener,
                // which loads its states.
                if (!chip_Countryid.equals("")) {
                    try {
                        int current_index = CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (
                            Exception e
                            ) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Country Error: " + error.getMessage());
                 loading_Rl.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    private void GetStateData() {
        String tag_string_req = "req_state";
        // The URL is URL_STATE with Countryid appended, so the working id at call time decides
        // which states load.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    MyLog.e(TAG, "State Response: " + response.toString());
                    loading_Rl.setVisibility(View.GONE);
                    StateId_List.clear();
                    StateName_List.clear();
                    try {

                        JSONObject jsonObject = new JSONObject(response.toString());

                        JSONArray mainData = jsonObject.getJSONArray("state");
                        for (int i = 0; i < mainData.length(); i++) {

                            JSONObject obj = mainData.getJSONObject(i);

                            StateName_List.add(obj.getString("name"));
                            StateId_List.add(obj.getString("id"));


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // An empty state list resets the working state and district ids and their
                    // names, empties both spinners and resets their titles. Any district from a
                    // previous country is dropped.
                    if (StateName_List.size() != 0) {
                        spinnerstate.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));
                    } else {
                        Stateid = "";
                        Districtid = "";
                        chip_Statename = "";
                        chip_Districtname = "";
                        spinnerstate.setHint("State");
                        spinnerstate.setAdapter(null);
                        spinnerdistrict.setHint("District");
                        spinnerdistrict.setAdapter(null);
                        setSpinnerTitle();
                    }
                    // Re-selects the committed state by id once the list has loaded.
                    if (!chip_Stateid.equals("")) {

                        try {
                            int current_index = StateId_List.indexOf(chip_Stateid);
                            spinnerstate.setSelection(current_index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "State Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
               return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    private void GetDistrictData() {
        String tag_string_req = "req_district";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, AppAPIUrl.URL_DISTRICT + Stateid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                DistrictId_List.clear();
                DistrictName_List.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    JSONArray mainData = jsonObject.getJSONArray("district");

                    // The placeholder with an empty id is inserted only when at least one district
                    // came back. An empty response leaves both lists empty, which leads to the
                    // reset branch below.
                    if (mainData.length() != 0) {
                        DistrictId_List.add("");
                        DistrictName_List.add(getResources().getString(R.string.district));
                    }

                    for (int i = 0; i < mainData.length(); i++) {

                        JSONObject obj = mainData.getJSONObject(i);

                        DistrictName_List.add(obj.getString("name"));
                        DistrictId_List.add(obj.getString("id"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: two districts give three spinner entries, the placeholder first and
                // then the two names.
                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                } else {

                        Districtid = "";
                        chip_Districtname = "";

                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }

                // Re-selects the committed district by id. Its position already counts the
                // placeholder at index 0.
                if (!chip_Districtid.equals("")) {

                    try {
                        int current_index = DistrictId_List.indexOf(chip_Districtid);
                        spinnerdistrict.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "District Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * This activity is passed to Paginate as its scroll listener. Both callbacks do nothing of
     * their own.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Used by apiCallback for each further page. The offset comes from items and the region from
     * the working ids.
     */
    public void add(String searchkey) {
        populateDetails(Countryid,Stateid,Districtid,searchkey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the settings prompt runs the permission and provider path again,
        // which can then issue getNearestLab.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client enableLoc may have left connected.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes without an animation; no other screen is started.
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Makes the paging row show the number of rows loaded so far. It is used only when
     * customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {


        @Override
        public View newView(int position, ViewGroup parent) {
            // The view holder is kept in the view's tag, so bindView can reach the text view
            // without looking it up again.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();
            // dataAdapter.getCount() is read at bind time, so the text follows the rows loaded so
            // far.
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...",
                    dataAdapter.getCount()));
        }
    }
    /**
     * Caches the loading row's text view for CustomLoadingListItemCreator.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

}
