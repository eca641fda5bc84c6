/*
 * Lets the user find labs by search text, by a country, state and district filter, or by distance
 * from the device, and shows the results in a list. Text and area searches go through
 * populateDetails, which posts one paged request at a time and appends rows to public static
 * lists. The first successful page installs a new ShareSearchLabAdapter and binds Paginate, whose
 * onLoadMore asks for the next page. The filter dialog keeps pending choices in Countryid,
 * Stateid, Districtid and Dist, and copies them into the chip_ fields only on Apply; the chips
 * drawn from those fields can be tapped to drop a level and reload. A distance choice instead goes
 * through askForPermission, the location-settings flow when needed, and getNearestLab, which puts
 * a non-paged adapter on the list.
 */
package in.healthapp.doctor;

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
import in.healthapp.doctor.doc_adapter.ShareLabListAdapter;
import in.healthapp.doctor.doc_adapter.ShareSearchLabAdapter;
import in.healthapp.helper.GPSTracker;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the list can ask for further pages, and
 * AbsListView.OnScrollListener only so this activity can be handed to Paginate as its scroll
 * listener; both scroll callbacks are empty.
 */
public class ShareLabDoctor_Activity extends Activity implements Paginate.Callbacks,AbsListView.OnScrollListener
{

    /**
     * Log tag taken from the runtime class's simple name, used by the Volley request logs below.
     */
    String TAG=getClass().getSimpleName();

    TextView pharmacyhead;
    Typeface Font_Regular,Font_Bold;
    Button btnSearch;
    EditText searchTxt;


    private PrefManager_Token prefM_token;

    ListView listView;

    /**
     * Static, so it keeps its value across instances; onCreate overwrites it only when the
     * launching intent has extras, falling back to "" when the "noteid" key is absent.
     */
    public static String noteid="";
    /**
     * These spinners belong to the filter dialog and are looked up again each time it opens, so
     * the fields always point at the latest dialog; the country, state and district callbacks fill
     * whichever dialog is current.
     */
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict;
    SearchableSpinner nearestLab;
    /**
     * Each name list runs parallel to its id list: index i in both describes one entry, which the
     * spinner listeners rely on to turn a selected position into an id.
     */
    private ArrayList<String> CountryName_List, CountryId_List, StateName_List, StateId_List,DistrictName_List,DistrictId_List;
    /**
     * Pending area ids chosen in the open dialog; "" means no filter at that level. Paging through
     * add also reads these, not the applied chip_ ids.
     */
    public String Countryid = "",Stateid = "",Districtid = "";
    /**
     * Applied area ids, copied from the pending ids only when Apply is pressed; refreshList and
     * the chip handlers read and clear these.
     */
    public String chip_Countryid = "",chip_Stateid = "",chip_Districtid = "";

    /**
     * Applied display names drawn as chips. chip_Distancename holds an applied distance label such
     * as "Nearby 10 Km", and when it is set setChips blanks the area names.
     */
    public String chip_Countryname = "",chip_Statename = "",chip_Distancename="";
    public String  chip_Districtname = "";

    RelativeLayout nodata_rl_id,offline_rl;
    public ChipView mTextChipLayout;
    public List<Chip> mTagList1;

    /**
     * Facility text and city for each nearest-lab row, filled by getNearestLab alongside the other
     * instance lists.
     */
    ArrayList<String>arrayspinfacility,arraydistancecity;
    /**
     * The four distance labels in fixed order; a selected index is stored in pos, and
     * askForPermission maps pos 0 to 3 onto 5, 10, 20 and 50 km.
     */
    ArrayList<String> distance;
    /**
     * Dist holds the distance label picked in the open dialog until Apply copies it into
     * chip_Distancename.
     */
    public String Dist="",Distancename="";

    /**
     * Static overlay view, assigned in onCreate and reachable without an instance.
     */
    public static RelativeLayout loading_Trans_id;

    /**
     * Static lists parallel to each other: every lab in a successful search page adds exactly one
     * entry to each, so index i across them describes one lab. Each new search replaces them with
     * fresh empty lists.
     */
    public static ArrayList<String> arrayName1 ;
    public static ArrayList<String> arrayAddress ;
    public static ArrayList<String> arrayMobile1 ;
    public static ArrayList<String> arrayContactName1 ;
    public static ArrayList<String> arrayLabId1 ;

    public static ArrayList<String> arrayOpenTime1 ;
    public static ArrayList<String> arrayCloseTime1 ;
    public static ArrayList<String> facilityList ;
    public static ArrayList<String> arraycity ;
    /**
     * Server-side count from the last successful search page; hasLoadedAllItems compares the
     * offset against it and a value of 0 shows the no-data panel.
     */
    public static int totalItems;

    ArrayList<String>arrayCloseTime;
    ArrayList<String>arrayOpenTime;
    ArrayList<String>arrayLabId;
    ArrayList<String>arrayDistance;
    ArrayList<String>arrayMobile;
    ArrayList<String>arrayContactName;
    ArrayList<String>arrayName;
    /**
     * 1 marks the next search response as the first page of a new query: the loading panel shows,
     * and on success the adapter and paging are set up afresh, after which it drops back to 0.
     */
    int flag=0;

    /**
     * Request code for the location-settings resolution dialog started in enableLoc;
     * onActivityResult matches on it.
     */
    static final int REQUEST_LOCATION = 199;
    private GoogleApiClient googleApiClient;
    /**
     * Value 1, so the permission result for askForPermission arrives in onRequestPermissionsResult
     * with requestCode 1 and is handled by its case 1.
     */
    static final Integer LOCATION = 0x1;

    private Handler handler;
    /**
     * True from onLoadMore until the page's response or error arrives; Paginate reads it through
     * isLoading so it does not ask for the same page twice.
     */
    private boolean loading = false;
    /**
     * Start offset sent with the next search page; reset to 0 for a new query and raised by the
     * page size on each successful response.
     */
    private int items;
    private Paginate paginate;

    RelativeLayout loading_Rl;

    /**
     * addLoadingRow makes Paginate append a loading row; the custom row creator is used only when
     * customLoadingListItem is true, otherwise Paginate gets null.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;

    ShareSearchLabAdapter dataAdapter;

    /**
     * Shared by the nearest-lab and search requests. populateDetails cancels whatever it holds
     * before sending, so a new search also drops a nearest-lab request still in flight, and the
     * token-refresh calls receive the latest request stored here.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Index last picked in the distance spinner; read by askForPermission and
     * onRequestPermissionsResult to choose the radius.
     */
    int pos ;
    /**
     * Inflates the layout, wires the bottom navigation, search and filter controls, and starts the
     * first unfiltered page when the network is up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharelabdoc_activity);

        prefM_token = new PrefManager_Token(getApplicationContext());

        // Both fonts load from asset paths kept in string resources and are applied to the header,
        // buttons and navigation labels below.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        // Extras are optional; with none, noteid keeps whatever value it last held.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            noteid=extras.getString("noteid","");
        }


        pharmacyhead=(TextView)findViewById(R.id.pharmacyhead);
        listView = (ListView) findViewById(R.id.hv_listview);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        btnSearch=(Button)findViewById(R.id.btn_hv_searchLab);
        searchTxt =(EditText)findViewById(R.id.searchlab_et_id);

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.mypof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.cal_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.report_txt)).setTypeface(Font_Regular);

        // The visible back area runs onBackPressed, which here only finishes without a transition.
        final RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        // Home replaces the whole task (NEW_TASK plus CLEAR_TASK) and finishes this screen; unlike
        // calendar, appointments and reports it does not check the network first.
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(getApplicationContext(),DocHome_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                overridePendingTransition(0,0);
            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calendar opens only when Utils reports a network; otherwise only a toast is
                // shown and the user stays here.
                if (Utils.isNetworkAvailable(ShareLabDoctor_Activity.this)) {
                Intent in = new Intent(getApplicationContext(),DocCalendar_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                overridePendingTransition(0,0);
                }
                else{
                    Toast.makeText(ShareLabDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utils.isNetworkAvailable(ShareLabDoctor_Activity.this)) {
                Intent in = new Intent(getApplicationContext(),DocAppointment_Activity_New.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                overridePendingTransition(0,0);
                }
                else{
                    Toast.makeText(ShareLabDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Profile starts its screen with the transition override before finish, the reverse of the
        // other navigation handlers; it also skips the network check.
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(getApplicationContext(),DocProfile_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                overridePendingTransition(0,0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utils.isNetworkAvailable(ShareLabDoctor_Activity.this)) {
                    Intent in = new Intent(getApplicationContext(), ViewReports_Activity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(ShareLabDoctor_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The handler must exist before Paginate can call onLoadMore, which posts apiCallback on
        // it.
        handler = new Handler();
        // Looks up the same loading view already stored above.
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
        distance = new ArrayList<String>();

        // Order here fixes the radius mapping: "Nearby 5 Km" is index 0, "Nearby 20 Km" index 2,
        // and so on.
        distance.add("Nearby 5 Km");
        distance.add("Nearby 10 Km");
        distance.add("Nearby 20 Km");
        distance.add("Nearby 50 Km");


        btnSearch.setTypeface(Font_Regular,Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);
        pharmacyhead.setTypeface(Font_Bold);
        TextView filter = (TextView) findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);

        // With a network, resets paging and result lists and asks for the first page with empty
        // area ids and the current search text; offline, only the offline panel is shown.
        if (Utils.isNetworkAvailable(this)) {
            items = 0;
            // flag 1 makes the first response create the adapter and bind pagination.
            flag=1;

            String search=searchTxt.getText().toString();
            // The static result lists are replaced, not cleared, so every new query starts from
            // empty lists.
            arrayName1= new ArrayList<>();
            arrayAddress = new ArrayList<>();
            arrayMobile1= new ArrayList<>();
            arrayContactName1= new ArrayList<>();
            arrayLabId1= new ArrayList<>();
            arrayCloseTime1= new ArrayList<>();
            arrayOpenTime1= new ArrayList<>();
            facilityList= new ArrayList<>();
            arraycity= new ArrayList<>();

            offline_rl.setVisibility(View.GONE);
            populateDetails(Countryid, Stateid, Districtid, search);

        }
        else{
            offline_rl.setVisibility(View.VISIBLE);
        }
        // A button search restarts paging with the pending area ids and the typed text.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before searching.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                items = 0;
                flag=1;

                arrayName1= new ArrayList<>();
                arrayAddress = new ArrayList<>();
                arrayMobile1= new ArrayList<>();
                arrayContactName1= new ArrayList<>();
                arrayLabId1= new ArrayList<>();
                arrayCloseTime1= new ArrayList<>();
                arrayOpenTime1= new ArrayList<>();
                facilityList= new ArrayList<>();
                arraycity= new ArrayList<>();
                String search = searchTxt.getText().toString();
                // An empty box only shows a toast and sends nothing, though the result lists and
                // offset have already been reset above.
                if (search.length() == 0) {
                    Toast.makeText(getApplicationContext(),"Search text is empty",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    populateDetails(Countryid, Stateid, Districtid, search);
                }
            }
        });

        // The keyboard's search action repeats the button's logic; other editor actions return
        // false and are left to the default handling.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                    items = 0;
                    flag=1;
                    arrayName1= new ArrayList<>();
                    arrayAddress = new ArrayList<>();
                    arrayMobile1= new ArrayList<>();
                    arrayContactName1= new ArrayList<>();
                    arrayLabId1= new ArrayList<>();
                    arrayCloseTime1= new ArrayList<>();
                    arrayOpenTime1= new ArrayList<>();
                    facilityList= new ArrayList<>();
                    arraycity= new ArrayList<>();

                    String search = searchTxt.getText().toString();
                    if (search.length() == 0) {
                        Toast.makeText(getApplicationContext(),"Search text is empty",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        populateDetails(Countryid, Stateid, Districtid, search);
                    }
                    // Returning true consumes the search action.
                    handled = true;
                }
                return handled;
            }
        });

        // Opens the filter dialog. Spinner choices change only the pending fields until Apply
        // copies them to the applied chip_ fields; back restores the previous names.
        filter_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(ShareLabDoctor_Activity.this);
                dialog.setContentView(R.layout.patient_lab_searchspinner_dialog);
                // Not cancelable, so the dialog closes only through Apply, Clear filters or its
                // back area.
                dialog.setCancelable(false);
                // Copies the dialog window's attributes and widens it to the full screen width,
                // with height following the content.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.show();

                Button apply = (Button) dialog.findViewById(R.id.apply_filter_id);		//apply
                TextView clear_Fltr = (TextView) dialog.findViewById(R.id.tv_clear_filters);		//clear filters
                clear_Fltr.setTypeface(Font_Regular, Typeface.BOLD);
                clear_Fltr.setPaintFlags(clear_Fltr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


                // Snapshot of the applied names, taken before any spinner callback can overwrite
                // them, so the back area can put them back.
                final String applied_Countryname = chip_Countryname;
                final String applied_Statename = chip_Statename;
                final String applied_Districtname = chip_Districtname;
                spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                nearestLab=(SearchableSpinner) dialog.findViewById(R.id.hv_nearestLab_spinner);


                // A level with no applied id shows its plain hint in place of a selection.
                if(chip_Countryid.equals("")){
                    spinnercountry.setHint("Country"); }
                if(chip_Stateid.equals("")){
                    spinnerstate.setHint("State"); }
                if(chip_Districtid.equals("")){
                    spinnerdistrict.setHint("District"); }
                if(chip_Distancename.equals("")){
                    nearestLab.setHint("Distance"); }
                setSpinnerTitle();

                // When a country was applied, its list is loaded so getCountryData can reselect it
                // and the states of the pending Countryid are fetched.
                if (!chip_Countryid.equals("")) {
                    getCountryData();
                }
                if (!chip_Countryid.equals("")) {
                    GetStateData();
                }
                // The district list is preloaded only when all three levels were applied;
                // GetDistrictData uses the pending Stateid.
                if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                    GetDistrictData();
                }
                // distance always holds the four labels added in onCreate, so the spinner always
                // gets this adapter.
                if (distance.size() != 0) {
                    nearestLab.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                            android.R.layout.simple_spinner_dropdown_item, distance));
                } else {
                    nearestLab.setAdapter(null);
                }

                // Reselects the applied distance label, for example index 1 for "Nearby 10 Km".
                if (!chip_Distancename.equals("")) {
                    try {
                        if(distance.contains(chip_Distancename)) {
                            int current_index=distance.indexOf(chip_Distancename);
                            nearestLab.setSelection(current_index);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Picking a distance clears the pending area ids and the search text, because a
                // distance search takes no area or text; it also records the index for the radius
                // mapping.
                nearestLab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        pos=position;
                        Dist=distance.get(position);
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        // Built from the label, for example "Within Nearby 5 Km km".
                        Distancename = "Within " + distance.get(position) + " km";
                        searchTxt.setText("");

                        // Spinners that show a selection get their hint reset, as the area choice
                        // is dropped.
                        if(spinnercountry.getSelectedItem()!=null)
                        {
                            spinnercountry.setHint("Country");
                        }
                        if(spinnerstate.getSelectedItem()!=null)
                        {
                            spinnerstate.setHint("State");
                        }
                        if(spinnerdistrict.getSelectedItem()!=null)
                        {
                            spinnerdistrict.setHint("District");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Picking a country sets the pending id from the parallel id list, clears the
                // pending distance, and loads that country's states.
                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // Failing to hide the keyboard is logged and does not stop the
                            // selection.
                            InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Countryid = "";
                        chip_Countryname = "";
                        // Clearing Dist makes Apply treat the choice as an area filter, not a
                        // distance search.
                        Dist="";

                        if(nearestLab.getSelectedItem()!=null)
                        {
                            nearestLab.setHint("Distance");
                        }

                        // Example: position 2 gives Countryid = CountryId_List.get(2) and the name
                        // at the same index.
                        Countryid = CountryId_List.get(i);
                        chip_Countryname = CountryName_List.get(i);

                        GetStateData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // A state pick sets the pending state only when states are loaded, then requests
                // districts for the current Stateid.
                spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try
                        {
                            InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (StateId_List.size() > 0) {
                            Stateid = StateId_List.get(i);
                            chip_Statename = StateName_List.get(i);
                        }
                        GetDistrictData();
                        Log.e("state spinner click", "state spinner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // A district pick sets the pending district; position 0 is the placeholder row
                // added by GetDistrictData, whose id is "".
                spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try
                        {
                            InputMethodManager c = (InputMethodManager) getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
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
                // Fills the country spinner on every opening, after the listeners are attached, so
                // the reselection in getCountryData goes through the country listener.
                getCountryData();
                // Hides Clear filters when nothing is pending and no distance is applied.
                if(Countryid.equals("") && Stateid.equals("") && Districtid.equals("") && chip_Distancename.equals(""))
                {
                    clear_Fltr.setVisibility(View.GONE);
                }

                // Commits the pending choices and decides between an area search, a distance
                // search or nothing.
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Copies the pending distance label and area ids into the applied fields
                        // before the branches test them.
                        chip_Distancename = Dist;   //spinner(lab finder)

                        chip_Countryid = Countryid;
                        chip_Stateid = Stateid;
                        chip_Districtid = Districtid;

                        // Area search: no distance and at least one area id, for example only a
                        // country. Chips are redrawn and the list reloads from offset 0 with the
                        // applied ids.
                        if (chip_Distancename.equals("") && (!chip_Countryid.equals("") || !chip_Stateid.equals("") || !chip_Districtid.equals(""))) {
                            setChips();
                            refreshList();
                            dialog.dismiss();
                        } else if (!chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {
                            Countryid = "";
                            Stateid = "";
                            Districtid = "";
                            chip_Countryid = "";
                            chip_Stateid = "";
                            chip_Districtid = "";
                            chip_Countryname = "";
                            chip_Statename = "";
                            chip_Districtname = "";
                            Log.e("test","test");

                            setChips();
                            askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);

                            dialog.dismiss();
                        }
                        else if (chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {
                            dialog.dismiss();
                        }
                    }
                });
                // Clears every pending and applied filter, redraws the now empty chip row, and
                // reloads the first page with only the search text.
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

                        chip_Distancename="";
                        Dist="";
                        Distancename="";

                        setChips();

                        items = 0;
                        flag=1;

                        arrayName1= new ArrayList<>();
                        arrayAddress = new ArrayList<>();
                        arrayMobile1= new ArrayList<>();
                        arrayContactName1= new ArrayList<>();
                        arrayLabId1= new ArrayList<>();
                        arrayCloseTime1= new ArrayList<>();
                        arrayOpenTime1= new ArrayList<>();
                        facilityList= new ArrayList<>();
                        arraycity= new ArrayList<>();
                        String search=searchTxt.getText().toString();

                        populateDetails(Countryid, Stateid, Districtid, search);

                        dialog.dismiss();
                    }
                });

                // Closing through the back area keeps the applied ids and resets the pending ids
                // to them, so a half-made choice is not used by later paging.
                final RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);
                back_Rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Restore the last applied selection when the dialog is closed without applying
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
        });

    }

    /**
     * Titles shown by the searchable pickers; GetStateData calls this again after it resets the
     * state and district hints.
     */
    private void setSpinnerTitle()
    {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        nearestLab.setTitle("Choose minimum distance (Km)");
    }
    /**
     * Rebuilds the chip row from the applied fields. A distance chip stands alone and blanks the
     * area names; otherwise country, state and district chips are added in that order, skipping
     * empty names.
     */
    private void setChips()
    {
        mTagList1 = new ArrayList<>();
        if(chip_Distancename.equals("")) {
            if (!chip_Countryname.equals("")) {
                mTagList1.add(new Tag(chip_Countryname, 3));
            }
            if (!chip_Statename.equals("")) {
                mTagList1.add(new Tag(chip_Statename, 3));
            }
            if (!chip_Districtname.equals("")) {
                mTagList1.add(new Tag(chip_Districtname, 3));
            }
        }
        else
        {
            // Blanking the area names keeps the chip-click matching from treating a stale area
            // name as present.
            chip_Countryname="";
            chip_Statename="";
            chip_Districtname="";
            mTagList1.add(new Tag(chip_Distancename, 3));
        }

        // A new adapter and style are set on each rebuild before the tag list is handed over.
        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getApplicationContext());
        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);

        // A tap is matched by chip text against the applied names, in the order country, state,
        // district, distance, and removing a level also removes the levels below it.
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip)
            {
            // A country chip alone is just removed. If state chips follow, the list holds country
            // at 0, state at 1 and district at 2, so those indexes are removed from the end first
            // to keep the lower ones valid.
            if (chip.getText().equals(chip_Countryname))
            {
                if(chip_Statename.equals("") && chip_Districtname.equals(""))
                {
                    chip_Countryname = "";
                    chip_Countryid = "";
                    Countryid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
                else
                {
                    if(!chip_Statename.equals("") && !chip_Districtname.equals("")) {
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTagList1.remove(0);
                        mTextChipLayout.refresh();
                    }
                    else if(!chip_Statename.equals("")) {
                        mTagList1.remove(1);
                        mTagList1.remove(0);
                        mTextChipLayout.refresh();
                    }
                    chip_Countryname = "";
                    chip_Countryid = "";
                    Countryid = "";
                    chip_Statename = "";
                    chip_Stateid = "";
                    Stateid = "";
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    // After a country is removed all three area levels are cleared and the list
                    // reloads unfiltered by area.
                    refreshList();
                }
            }
            else if (chip.getText().equals(chip_Statename))
            {
                // A state chip without a district is removed on its own; with a district, indexes
                // 2 and 1 are dropped and the country chip at 0 stays.
                if(chip_Districtname.equals(""))
                {
                    chip_Statename = "";
                    chip_Stateid = "";
                    Stateid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
                else
                {
                    chip_Statename = "";
                    chip_Stateid = "";
                    Stateid = "";
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    Log.e("index0","----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname,3)));
                    Log.e("index1","----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename,3)));
                    Log.e("index2","----" + mTagList1.indexOf(chip_Districtname));
                    mTagList1.remove(2);
                    mTagList1.remove(1);
                    mTextChipLayout.refresh();
                    refreshList();
                }


            } else if (chip.getText().equals(chip_Districtname))
            {
                chip_Districtname = "";
                chip_Districtid = "";
                Districtid = "";
                mTextChipLayout.remove(chip);
                refreshList();
            }
                else if (chip.getText().equals(chip_Distancename))
                {
                    chip_Distancename = "";
                    Dist = "";
                    mTextChipLayout.remove(chip);
                   refreshList();
            }
            }
        });
    }
    /**
     * Starts a new query at offset 0 with the applied chip_ ids and the current search text; flag
     * 1 makes its first response rebuild the adapter and paging.
     */
    public void refreshList()
    {
        items = 0;flag=1;
        arrayName1= new ArrayList<>();
        arrayAddress = new ArrayList<>();
        arrayMobile1= new ArrayList<>();
        arrayContactName1= new ArrayList<>();
        arrayLabId1= new ArrayList<>();
        arrayCloseTime1= new ArrayList<>();
        arrayOpenTime1= new ArrayList<>();
        facilityList= new ArrayList<>();
        arraycity= new ArrayList<>();
        String search = searchTxt.getText().toString();
        populateDetails(chip_Countryid, chip_Stateid, chip_Districtid, search);
    }
    /**
     * Without the permission, asks for it (requestCode 1 here) and continues in
     * onRequestPermissionsResult. With it, loads nearest labs if a location provider is on, else
     * goes through hasEnabled.
     */
    public void askForPermission(String permission, Integer requestCode)
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
        {
            // Both branches make the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                //	This is called if user has denied the permission before
                //	In this case the permission is just asked again
                requestPermissions(new String[]{permission}, requestCode);
            }
            else
            {
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        else
        {
            // A provider check that throws counts as disabled.
            LocationManager lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}
           // When the permission is already held, either the GPS or the network provider must be
           // enabled. Otherwise hasEnabled asks the user to turn location on, and the distance
           // hint is reset.
           if(gps_enabled || network_enabled)
           {
               // GPSTracker supplies the coordinates; getNearestLab takes longitude first.
               GPSTracker gpsTracker = new GPSTracker(getApplicationContext());

               // pos picks the radius: 0 gives 5 km, 1 gives 10, 2 gives 20 and 3 gives 50. Any
               // other value sends no request.
               if(pos==0) {
                   getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 5);
                   Log.e("ggggg","ggggg"+gpsTracker.getLongitude()+"--"+gpsTracker.getLatitude());
               }
               else if(pos==1) {
                   getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 10);
               }
               else if(pos==2) {
                   getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 20);
               }
               else if(pos==3) {
                   getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 50);
               }
               }
            else
            {
                hasEnabled();
                nearestLab.setHint("Distance");
            }
        }
    }

    /**
     * Grant is judged by re-checking permissions[0] with checkSelfPermission, not from
     * grantResults; an empty permissions array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getApplicationContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            // Case 1 matches LOCATION and repeats the provider check and radius mapping from
            // askForPermission.
            switch (requestCode) {
                case 1:
                    LocationManager lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch(Exception ex) {}

                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch(Exception ex) {}
                    if(gps_enabled || network_enabled)

                    {
                        GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
                        if (pos == 0) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 5);
                            Log.e("ggggg", "ggggg" + gpsTracker.getLongitude() + "--" + gpsTracker.getLatitude());
                        } else if (pos == 1) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 10);
                        } else if (pos == 2) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 20);
                        } else if (pos == 3) {
                            getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(), 50);
                        }
                    }
                    else
                    {
                        hasEnabled();
                        nearestLab.setHint("Distance");
                    }
                    break;
            }

            // The granted toast shows for any request code once the first permission is held.
            Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Reports GPS state by toast and, only when the device has a GPS provider that is switched
     * off, starts the settings prompt in enableLoc.
     */
    private void hasEnabled()
    {
        // Lets a tap outside this activity's window finish it when it is shown as a dialog.
        setFinishOnTouchOutside(true);
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE );
        // Checked in order: enabled GPS, missing GPS hardware, then present but disabled GPS.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getApplicationContext()) ) {

            Toast.makeText(getApplicationContext(), "Gps already enabled", Toast.LENGTH_SHORT).show();

        }
        else if(!hasGPSDevice(getApplicationContext()))
        {
            Toast.makeText(getApplicationContext(), "Gps not Supported", Toast.LENGTH_SHORT).show();

        }
        else if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Gps not enabled", Toast.LENGTH_SHORT).show();
            enableLoc();

        }
        else
        {
            Toast.makeText(getApplicationContext(), "Gps already enabled", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * True only when the system lists a GPS provider; a missing manager or provider list gives
     * false.
     */
    private boolean hasGPSDevice(Context context)
    {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds a new Play Services client for each prompt and asks the settings API whether a
     * high-accuracy request can be met; if not, shows the system dialog to turn location on.
     */
    private void enableLoc() {

        // Disconnects any earlier client so only the newest one stays connected; onDestroy
        // disconnects the last.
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
                        // A suspended connection is retried at once.
                        googleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                        Log.d("Location error","Location error " + connectionResult.getErrorCode());
                    }
                }).build();
        googleApiClient.connect();

        // High accuracy with a 30000 ms interval and a 5000 ms fastest interval; used only to
        // describe the needed settings for the check.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Always show the enable-location dialog
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED acts: the system dialog reports to onActivityResult
                // with REQUEST_LOCATION. Every other status code is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(ShareLabDoctor_Activity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts one request for all labs within the radius and shows them with a non-paged
     * ShareLabListAdapter built from instance lists, replacing the list adapter; Paginate stays
     * bound to the list.
     */
    public void getNearestLab(double longitude, double latitude, double distance)
    {
        // All result lists start empty on each call, so rows from an earlier nearest-lab search
        // are not carried over.
        arrayName = new ArrayList<String>();
        arrayMobile = new ArrayList<String>();
        arrayContactName = new ArrayList<String>();
        arrayLabId = new ArrayList<String>();
        arrayDistance = new ArrayList<String>();
        arrayCloseTime = new ArrayList<String>();
        arrayOpenTime = new ArrayList<String>();

        arrayspinfacility = new ArrayList<String>();
        arraydistancecity = new ArrayList<String>();

        // Body shape: {"laboritory": {"longitude": ..., "latitude": ..., "distance": ...}}, with
        // distance sent in km.
        JSONObject returnedJObject=new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("longitude", longitude);
            deviceJObject.put("latitude", latitude);
            deviceJObject.put("distance", distance);

            returnedJObject.put("laboritory", deviceJObject);
            Log.e("object","object"+returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored token is copied into Config before sending; getHeaders reads it when the
        // request is built for the network.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,AppAPIUrl.UR_PATIENT_NEAREST_LAB,returnedJObject,new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d(TAG, "Nearest Lab response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    // On success the pending area ids and the state and district spinner adapters
                    // are cleared, so a distance result never carries an area filter.
                    if(status.equals("success")) {
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        spinnerstate.setAdapter(null);
                        spinnerdistrict.setAdapter(null);

                        JSONArray jsonData = response.getJSONArray("data");
                        // An empty or missing data array shows the no-data panel and leaves the
                        // previous list adapter in place.
                        if (jsonData != null && jsonData.length() > 0) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                String name = ((JSONObject) jsonData.get(i)).getString("lab_name");
                                // arrayDistance below receives the address.
                                String mobile = ((JSONObject) jsonData.get(i)).getString("contact_person_mobile");
                                String personname = ((JSONObject) jsonData.get(i)).getString("contact_person_name");
                                String labid = ((JSONObject) jsonData.get(i)).getString("id");
                                String opentime = ((JSONObject) jsonData.get(i)).getString("start_time");
                                String closetime = ((JSONObject) jsonData.get(i)).getString("close_time");
                                String city = ((JSONObject) jsonData.get(i)).getString("city");

                                // Joins address_line_1 and address_line_2 with a newline; either
                                // may be absent, giving an empty string or a string starting with
                                // a newline.
                                String lab_address = "";
                                if(((JSONObject) jsonData.get(i)).has("address_line_1"))
                                {
                                    lab_address = ((JSONObject) jsonData.get(i)).getString("address_line_1");
                                }
                                if(((JSONObject) jsonData.get(i)).has("address_line_2"))
                                {
                                    lab_address = lab_address + "\n" + ((JSONObject) jsonData.get(i)).getString("address_line_2");
                                }
                                // facilities arrives as a string holding a JSON array; names
                                // become one line, for example two entries named X-ray and ECG
                                // give "X-ray, ECG". A parse failure adds "" so the lists stay
                                // aligned.
                                try {
                                    ArrayList<String> current_facilities = new ArrayList<>();
                                    JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                    for (int ii = 0; ii < facilities.length(); ii++) {
                                        JSONObject facilities_obj = facilities.getJSONObject(ii);
                                        if (facilities_obj.has("name"))
                                            current_facilities.add(facilities_obj.getString("name"));
                                    }
                                    arrayspinfacility.add(TextUtils.join(", ", current_facilities));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    arrayspinfacility.add("");
                                }

                                // Every list receives one entry per lab in the same order;
                                // arrayDistance takes the address.
                                arrayName.add(name);
                                arrayDistance.add(lab_address);
                                arrayMobile.add(mobile);
                                arrayContactName.add(personname);
                                arrayLabId.add(labid);
                                arrayOpenTime.add(opentime);
                                arrayCloseTime.add(closetime);
                                arraydistancecity.add(city);
                            }
                            // The adapter receives the nine parallel lists.
                            ShareLabListAdapter listAdapter = new ShareLabListAdapter(ShareLabDoctor_Activity.this, arrayName, arrayDistance, arrayMobile, arrayContactName, arrayLabId, arrayOpenTime, arrayCloseTime, arrayspinfacility, arraydistancecity);
                            listAdapter.notifyDataSetChanged();
                            listView.setAdapter(listAdapter);
                        }
                        else{
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(status.equals("failure"))
                    {
                        NoDataAdapter noDataAdapter = new NoDataAdapter(ShareLabDoctor_Activity.this, "No Collection Centers Found");
                        noDataAdapter.notifyDataSetChanged();
                        listView.setAdapter(noDataAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checked separately from status, so an error key is handled whatever the status
                // was: invalid_grant hands the request and its queue tag to
                // AccessToken.GetAccessToken; any other error text is toasted.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean check = jObj.has("error");
                    if (check) {
                        String error = jObj.getString("error");
                        if(error.equals("invalid_grant")){

                            AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null,"home_visit_nearest_lab");
                        }
                        else{
                            Toast.makeText(ShareLabDoctor_Activity.this, ""+error, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "Nearest Lab Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                // An auth failure reported by Volley is passed to the same token handler as
                // invalid_grant.
                if(error instanceof AuthFailureError)
                {
                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null,"home_visit_nearest_lab");
                }
            }
        }
        ){@Override
        public Map<String, String> getHeaders() throws AuthFailureError
        {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json; charset=utf-8");
            headers.put("Content-Type","application/json; charset=utf-8");
            headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
            return headers;
        }
        };

        // At most one retry, with backoff multiplier 1.0 and Volley's default initial timeout.
        // populateDetails keeps Volley's default policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        // Queued under the "home_visit_nearest_lab" tag, the same tag passed to the token handler.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }


    /**
     * Intentionally empty; Paginate decides when to load from its own threshold.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    /**
     * Called by Paginate near the end of the list; sets loading before posting the fetch so
     * isLoading reports true at once.
     */
    @Override
    public void onLoadMore()
    {
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    /**
     * Fetches the next page with the text in the search box at the time it runs.
     */
    private Runnable apiCallback = new Runnable()
    {
        @Override
        public void run()
        {

            add(searchTxt.getText().toString());
            // loading stays set until the response or error for this page arrives.
        }
    };

    /**
     * Uses the pending ids, not the applied chip_ ids that refreshList uses.
     */
    public void add(String search)
    {
        populateDetails(Countryid, Stateid, Districtid, search);
    }

    @Override
    public boolean isLoading()
    {
        return loading;
    }

    /**
     * Example: with items 20 and totalItems 23 this is false and another page is fetched; once
     * items reaches 30 it is true.
     */
    @Override
    public boolean hasLoadedAllItems()
    {
        return items >= totalItems;
    }

    /**
     * Rebinds pagination for a new query: unbinds the old Paginate, drops any queued page fetch,
     * clears loading, then binds this activity as callbacks and scroll listener with the
     * configured trigger threshold.
     */
    protected void setupPagination()
    {
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);

        loading = false;

        paginate = Paginate.with(listView, this)
                .setOnScrollListener(this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Sends one page of the text and area search. Rows are appended to the static lists, the first
     * page of a query creates the adapter and binds pagination, and later pages only notify the
     * adapter.
     */
    public void populateDetails(String countryid , String stateid,String districtid,String search)
    {
        // Body shape: {"collection_center": {"start", "limit", "country", "state", "district",
        // "search"}}, with empty strings meaning no filter.
        JSONObject returnedJObject=new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("country", countryid);
            deviceJObject.put("state", stateid);
            deviceJObject.put("district", districtid);
            deviceJObject.put("search", search);
            returnedJObject.put("collection_center", deviceJObject);
            Log.e("object","object"+returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offset is advanced only when a successful response arrives, so a failed page is
        // requested again from the same start. With itemsPerPage 10 and a server count of 23,
        // calls go out with start 0, 10 and 20; after that, items is 30 and hasLoadedAllItems
        // reports true.
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The full-screen loading panel shows only for the first page; later pages rely on
        // Paginate's loading row.
        if(flag==1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }

        // A request still out for an earlier search is dropped, so its reply cannot land in the
        // lists of this one.
        if (jsonObjReq != null) jsonObjReq.cancel();
        // POST to the search URL; the response is handled on the main thread, where the lists and
        // views are changed.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,AppAPIUrl.UR_PATIENT_SEARCH_LAB,returnedJObject,new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                loading_Rl.setVisibility(View.GONE);
                // Cleared first so paging can resume even if parsing below fails.
                loading = false;
                Log.e(TAG, "Search Lab response (onResponse): " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.getString("status").equals("success")) {
                        JSONObject jsonObjectData = response.getJSONObject("data");
                        // A count that is not a number throws into the catch below, leaving
                        // totalItems and items as they were.
                        totalItems = Integer.parseInt(jsonObjectData.getString("count"));
                        // Advances by the full page size, not the number of rows returned.
                        items += Config.itemsPerPage ;
                        JSONArray jsonData = jsonObjectData.getJSONArray("data");

                        for (int i = 0; i < jsonData.length(); i++)
                        {
                            String name = ((JSONObject) jsonData.get(i)).getString("lab_name");
                            String mobile = ((JSONObject) jsonData.get(i)).getString("contact_person_mobile");
                            String personname = ((JSONObject) jsonData.get(i)).getString("contact_person_name");
                            String labid = ((JSONObject) jsonData.get(i)).getString("id");
                            String opentime = ((JSONObject) jsonData.get(i)).getString("start_time");
                            String closetime = ((JSONObject) jsonData.get(i)).getString("close_time");
                            String city = ((JSONObject) jsonData.get(i)).getString("city");

                            String lab_address = "";
                            // This endpoint's address keys are address_line1 and address_line2,
                            // without the underscore before the digit used by the nearest-lab
                            // endpoint.
                            if(((JSONObject) jsonData.get(i)).has("address_line1"))
                            {
                                lab_address = ((JSONObject) jsonData.get(i)).getString("address_line1");
                            }
                            if(((JSONObject) jsonData.get(i)).has("address_line2"))
                            {
                                lab_address = lab_address + "\n" + ((JSONObject) jsonData.get(i)).getString("address_line2");
                            }
                            try
                            {
                                ArrayList<String> current_facilities = new ArrayList<>();
                                JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                for (int ii = 0; ii < facilities.length(); ii++) {
                                    JSONObject facilities_obj = facilities.getJSONObject(ii);
                                    if (facilities_obj.has("name"))
                                        current_facilities.add(facilities_obj.getString("name"));
                                }
                                // A row whose facilities string fails to parse adds an empty entry
                                // to facilityList.
                                facilityList.add(TextUtils.join(", ", current_facilities));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                facilityList.add("");
                            }

                            arrayName1.add(name);
                            arrayAddress.add(lab_address);
                            arrayMobile1.add(mobile);
                            arrayContactName1.add(personname);
                            arrayLabId1.add(labid);
                            arrayOpenTime1.add(opentime);
                            arrayCloseTime1.add(closetime);
                            arraycity.add(city);
                        }

                        // First page of a query: a new adapter goes on the list, pagination is
                        // rebound, and flag returns to 0 so later pages only notify.
                        if(flag==1) {
                            dataAdapter = new ShareSearchLabAdapter(ShareLabDoctor_Activity.this);
                            listView.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();
                            setupPagination();
                            flag=0;
                        }
                        // Later pages reach here with rows already appended to the static lists.
                        dataAdapter.notifyDataSetChanged();
                        loading = false;
                    }
                    else if (flag == 1) {
                        totalItems = 0;
                        dataAdapter = new ShareSearchLabAdapter(ShareLabDoctor_Activity.this);
                        listView.setAdapter(dataAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in getNearestLab, the error key is checked whatever the status: invalid_grant
                // goes to AccessToken.GetAccessToken with the request and tag, other errors are
                // toasted.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean check = jObj.has("error");
                    if (check) {
                        String error = jObj.getString("error");
                        if(error.equals("invalid_grant")){

                            AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null,"home_visit_search_lab");
                        }
                        else{
                            Toast.makeText(ShareLabDoctor_Activity.this, ""+error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every response; a first page without success resets the static count,
                // so the no-data panel shows when this response carries none.
                if(totalItems == 0)
                {
                    nodata_rl_id.setVisibility(View.VISIBLE);
                }
            }
        },new Response.ErrorListener()
        {
            // Clearing loading lets Paginate ask for the same page again, since items was not
            // advanced.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                Log.e(TAG, "Search Lab Error (onError): " + error.getMessage());
                if(error instanceof AuthFailureError)
                {
                    AccessToken.GetAccessToken(ShareLabDoctor_Activity.this, jsonObjReq, null, null,"home_visit_search_lab");
                }
            }
        }
        ){
            // Same JSON and bearer headers as the nearest-lab request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Queued under the "home_visit_search_lab" tag, the one passed to the token handler.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_search_lab");
    }

    /**
     * Loading row for Paginate, used only when customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator
            implements LoadingListItemCreator
    {

        @Override
        public View newView(int position, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.custom_loading_list_item, parent, false);
            // The holder is stored as the view's tag so bindView can reach the text view without
            // another lookup.
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view)
        {
            VH vh = (VH) view.getTag();
            // Shows how many rows dataAdapter currently reports, for example "Total items loaded:
            // 20." followed by "Loading more...".
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", dataAdapter.getCount()));
        }

    } //End of CustomLoadingListItemCreator


    /**
     * Holds the loading text view of one custom loading row.
     */
    static class VH
    {
        TextView tvLoading;

        public VH(View itemView)
        {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }

    } //End of VH


    /**
     * Fetches all countries, refills the parallel country lists and spinner, then reselects the
     * applied country if one exists.
     */
    private void getCountryData() {
        String tag_string_req = "req_country";
        loading_Rl.setVisibility(View.VISIBLE);


        // GET with only an Accept header; no bearer token is sent to the country, state or
        // district URLs.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Country Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                // Cleared before parsing, so a failed parse leaves the spinner with no adapter.
                CountryId_List.clear();
                CountryName_List.clear();
                try
                {
                    JSONArray mainData = new JSONObject(response.toString()).getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject json = mainData.getJSONObject(i);
                        // Country ids arrive as integers and are stored as strings, so they
                        // compare with chip_Countryid.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                } else {
                    spinnercountry.setAdapter(null);
                }
                // Setting the selection fires the country listener, which sets the pending id
                // again and reloads the states.
                if(!chip_Countryid.equals(""))
                {
                    try {
                        int current_index=CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (Exception e)
                    {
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Fetches states for the pending Countryid and refills the state spinner; an empty result also
     * resets the pending and displayed state and district.
     */
    private void GetStateData() {
        String tag_string_req = "req_state";

        // The country id is appended straight to the state URL; with Countryid "" the URL ends at
        // its base.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "State Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                StateId_List.clear();
                StateName_List.clear();
                try {
                    JSONArray mainData = new JSONObject(response.toString()).getJSONArray("state");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        StateName_List.add(obj.getString("name"));
                        StateId_List.add(obj.getString("id"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item, StateName_List));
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

                // Reselects the applied state, which fires the state listener and reloads
                // districts.
                if (!chip_Stateid.equals(""))
                {
                    try {
                        int current_index=StateId_List.indexOf(chip_Stateid);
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Fetches districts for the pending Stateid; a non-empty result is prefixed with a placeholder
     * row whose id is "".
     */
    private void GetDistrictData() {
        String tag_string_req = "req_district";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DISTRICT + Stateid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                DistrictId_List.clear();
                DistrictName_List.clear();

                try {

                    JSONArray mainData = new JSONObject(response.toString()).getJSONArray("district");
                    // Example: two districts give three entries, index 0 the placeholder from the
                    // string resource and indexes 1 and 2 the real ones, so choosing index 0
                    // leaves Districtid as "".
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

                // No districts: pending district and its name are cleared and the spinner shows
                // its hint.
                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(ShareLabDoctor_Activity.this,
                            android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                } else {
                    Districtid = "";
                    chip_Districtname = "";
                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }

                // Reselects the applied district, found by id among the entries after the
                // placeholder.
                if (!chip_Districtid.equals("")) {
                    try {
                        int current_index=DistrictId_List.indexOf(chip_Districtid);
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
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }
    /**
     * When the user turns location on in the settings dialog, the permission and provider check
     * runs again and this time can reach getNearestLab; a declined dialog does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
        }
    }

    /**
     * Disconnects the last Play Services client made by enableLoc before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Finishes with no animation instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(0,0);

    }
}
