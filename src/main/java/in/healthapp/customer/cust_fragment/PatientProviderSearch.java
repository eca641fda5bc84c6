/*
 * Shows a paged list of health-care providers of one type, chosen by the id passed to newInstance,
 * and lets the user narrow it by free text, by country, state and district, or by a radius around
 * the device. Filter values live in two sets of fields: the working ids that the dialog spinners
 * edit, and the chip_ values that Apply commits, which setChips turns into removable chips and
 * refreshList sends. populateDetails posts one page and advances items before the reply comes
 * back. On a first page (flag 1) it builds a new adapter and binds Paginate, whose onLoadMore
 * later posts apiCallback to append further pages. A radius choice goes through askForPermission
 * and the location settings checks to getNearestProvider, which unbinds paging and shows one
 * unpaged set of results.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import in.healthapp.customer.cust_adapter.Patient_Tab_Hospital_Adapter;
import in.healthapp.customer.cust_data.Tag;
import in.healthapp.helper.GPSTracker;
import in.healthapp.helper.MyLog;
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
 * Acts as its own Paginate callbacks: isLoading and hasLoadedAllItems tell Paginate whether to ask
 * for more, and onLoadMore schedules the next page. The scroll listener methods are empty;
 * setupPagination hands the fragment to Paginate as its scroll listener.
 */
public class PatientProviderSearch extends Fragment implements Paginate.Callbacks, AbsListView.OnScrollListener {

/**
 * Log tag taken from the runtime class's simple name.
 */
String TAG=getClass().getSimpleName();
    Button btnSearch;
    EditText searchTxt;
    ListView listView;
    ListView list;
    RelativeLayout loading_Rl,offline_rl;
    RelativeLayout nodata_rl_id;
    private GoogleApiClient googleApiClient;

    /**
     * Holds the last request built by populateDetails or getNearestProvider. The listeners read
     * this field when they run and pass the request in it to AccessToken.GetAccessToken on an auth
     * failure or invalid_grant, so it is whichever request was created most recently.
     */
    JsonObjectRequest jsonObjReq;

   /**
    * LOCATION is the request code for the location permission and matches case 1 in
    * onRequestPermissionsResult. REQUEST_LOCATION is passed to startResolutionForResult, so the
    * settings dialog's outcome reaches the host activity under that code.
    */
   static final Integer LOCATION = 0x1; static final int REQUEST_LOCATION = 199;
    /**
     * These four spinners belong to the filter dialog and are looked up again each time it opens.
     * They stay null until the first open, and getNearestProvider's reply writes to two of them.
     */
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict,nearestProvider;
    /**
     * Country, state and district lists come in name/id pairs filled in the same loop, so index i
     * in a name list and index i in its id list describe one entry. The spinner listeners rely on
     * this to map a position to an id.
     */
    private ArrayList<String> StateName_List;
    /**
     * Holds the four distance labels. askForPermission and onRequestPermissionsResult map their
     * positions to a radius: 0 to 5.0, 1 to 10.0, 2 to 20.0 and 3 to 50.0 km.
     */
    ArrayList<String> distance;
    private ArrayList<String> StateId_List;
    private ArrayList<String> DistrictName_List;
    private ArrayList<String> DistrictId_List,CountryName_List,CountryId_List;
    /**
     * setChips builds these chips in the order country, state, district. The chip click handler
     * removes entries by index and depends on that order.
     */
    public List<Chip> mTagList1;
    public List<String> mTagIdList;
    public ChipView mTextChipLayout;
    ArrayList<String> arraydistancecity;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * The fields from here to closetime hold per-row values while a response is parsed. email,
     * website, description, starttime and closetime fall back to an empty string when a row lacks
     * the key. providerTypeName, username, country, state and district are assigned only when
     * present, so a row without one keeps the value of the row before it.
     */
    String providerTypeName = "";
    String district;
    String state;
    String country;
    String website;
    String username;
    String id_url;
    String description,starttime,closetime;

    /**
     * Working ids that the dialog's spinners write. The search button, the keyboard search action,
     * the empty-text watcher and each further page send these.
     */
    public String Countryid="",Stateid="",Districtid="";
    /**
     * Ids committed by Apply. refreshList sends these, and the fetch callbacks use them to
     * reselect spinner items. Back copies them into the working ids so that unapplied choices are
     * dropped.
     */
    public String chip_Countryid="",chip_Stateid="",chip_Districtid="";
    /**
     * Text shown on the chips. The chip click handler finds which filter a chip stands for by
     * comparing its text with these names.
     */
    public String chip_Countryname="",chip_Statename="",chip_Distancename="",chip_Districtname="";
    /**
     * Dist holds the label of the distance item the spinner last reported and becomes
     * chip_Distancename on Apply. The country spinner and the distance chip reset it to empty.
     */
    public String Dist="",Distancename="";
    /**
     * Read from the host activity's intent in onCreate, defaulting to empty, and passed unchanged
     * to each provider adapter.
     */
    String healthapp_id="";
    String familyName="";

    /**
     * Reported to Paginate by isLoading. onLoadMore sets it; a search response and any non-auth
     * error clear it, and setupPagination and getNearestProvider reset it.
     */
    private boolean loading = false;
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Offset of the next page to request. populateDetails sends it as start and adds
     * Config.itemsPerPage at once, before any reply arrives; every new search sets it back to 0.
     */
    private int items;
    private Paginate paginate;
    /**
     * Total match count from the last successful search reply; hasLoadedAllItems compares items
     * against it.
     */
    public int totalItems;
    /**
     * A value of 1 means the next search reply is a first page: it starts new lists, builds a new
     * adapter and binds pagination, then sets this to 0 so later pages append. It also decides
     * whether the full-screen loading view appears.
     */
    int flag = 0;
    String title;
    ArrayList<String> arrayOpenTime,arrayCloseTime;
    ArrayList<String> arrayName,arrayMobile,arrayDistance,arrayContactName,arrayLabId;
    ArrayList<String> arrayspinfacility;

    Typeface Font_Regular,Font_Bold;
    private PrefManager_Token prefM_token;
    /**
     * Each provider tab keeps its own lists and adapter. Every new search replaces them with fresh
     * lists.
     */
    public ArrayList<String> arrayName1,arrayemail,arrayMobile1,arrayProviderTypeName,arraywebsite,arraydescription,arraystarttime,arrayclosetime;
    public ArrayList<String> arrayid,arraycountry,arraystate,arraydistrict,arrayimage,facilities,arraylandline,arrayusername,arrayhealth_care_provider_id;
    public ArrayList<String> arrayMobilephones,arraylandlines,arrayhealth_care_provider_name_id,arrayaddress;

    /**
     * Adapter over the provider lists. It is replaced on each first page and on each radius
     * result, and the custom loading row reads its count.
     */
    Patient_Tab_Hospital_Adapter dataAdapter1;
    /**
     * Position last reported by the distance spinner, used to pick the radius. Values outside 0 to
     * 3 match no branch and start no radius search.
     */
    int pos;
   String address2;
   String email;
    /**
     * Runs apiCallback on the main thread when Paginate asks for more; setupPagination and
     * getNearestProvider remove any pending run.
     */
    private Handler handler;

    /**
     * Stores the type id and the title under key_id and key_title, which onCreate reads back
     * through getArguments. onCreate needs these arguments, so create the fragment through this
     * method.
     */
    public static PatientProviderSearch newInstance(String id, String title) {

        PatientProviderSearch fragmentFirst = new PatientProviderSearch();
        Bundle args = new Bundle();
        args.putString("key_id", id);
        args.putString("key_title", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // id_url goes into every request body as id and selects the provider type. title fills the
        // no-result text of a radius search.
        id_url = getArguments().getString("key_id");
        title = getArguments().getString("key_title");
        Log.e("aaa", "aaa" + id_url);
        // The host activity's intent may carry health_app_id and name. Missing keys become empty
        // strings, and with no extras at all both fields stay empty.
        Bundle extras=getActivity().getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");

        }
    }

    /**
     * Inflates the layout, loads the fonts and prepares the location lists and distance labels. It
     * then calls getInfo, which starts the first search at once when the network is up. The filter
     * dialog is built only when the filter row is tapped.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.patienhomeprovider_search, container, false);
        // Both typefaces come from asset paths kept in string resources. They are needed before
        // getInfo, which applies them to the search button and field.
        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.font_bold));
        listView = (ListView)view.findViewById(R.id.hv_listview);
        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        btnSearch = (Button) view.findViewById(R.id.btnsearch);
        LinearLayout filter_ll=(LinearLayout)view.findViewById(R.id.filter_ll_id);
        mTextChipLayout = (ChipView)view.findViewById(R.id.text_chip_layout);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ed = sp.edit();
        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();
        // The label order here is the radius order used with pos. Adding or moving a label also
        // means changing the km mapping in askForPermission and onRequestPermissionsResult.
        distance=new ArrayList<>();
        distance.add("Nearby 5 Km");
        distance.add("Nearby 10 Km");
        distance.add("Nearby 20 Km");
        distance.add("Nearby 50 Km");


        searchTxt = (EditText)view.findViewById(R.id.searchtxt);
        searchTxt.setText("");
        TextView filter=(TextView)view.findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);

        prefM_token=new PrefManager_Token(getActivity());

        handler = new Handler();

        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        offline_rl=(RelativeLayout)view.findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout) view.findViewById(R.id.nodata_rl_id);



       // getInfo must come after every view, prefM_token and handler above are assigned, since it
       // touches the search views, the overlay layouts and the token while it starts the first
       // request.
       getInfo();

        //Spinners
        filter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new dialog. It is not cancelable, so it closes only through
                // Apply, Clear filters or Back.
                final Dialog dialog=new Dialog(getActivity());
                dialog.setContentView(R.layout.patient_lab_searchspinner_dialog);
                dialog.setCancelable(false);
                // The spinner listeners overwrite chip_Countryname and the other names while the
                // dialog is open. These copies let Back put the applied names back.
                final String applied_Countryname=chip_Countryname,applied_Statename=chip_Statename,applied_Districtname=chip_Districtname;


                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                // Stretches the dialog to the screen's width, while its height follows the
                // content.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                dialog.getWindow().setAttributes(lp);
                dialog.show();

                Button apply=(Button)dialog.findViewById(R.id.apply_filter_id);
                final TextView clear_Fltr=(TextView)dialog.findViewById(R.id.tv_clear_filters);
                clear_Fltr.setTypeface(Font_Regular, Typeface.BOLD);
                clear_Fltr.setPaintFlags(clear_Fltr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                nearestProvider=(SearchableSpinner)dialog.findViewById(R.id.hv_nearestLab_spinner);





                //Spinner Hint
                if(chip_Countryid.equals("")) {
                    // A hint appears only where no value is applied; otherwise the fetch callbacks
                    // below reselect the applied item.
                    spinnercountry.setHint("Country");
                }
                if(chip_Stateid.equals("")) {
                    spinnerstate.setHint("State");
                }
                if(chip_Districtid.equals("")) {
                    spinnerdistrict.setHint("District");
                }
                if (chip_Distancename.equals("")){
                    nearestProvider.setHint("Distance");
                }



                // This call must follow the lookups above, since until then the fields still point
                // at the previous dialog's spinners.
                setSpinnerTitle();

                //Country---------------------------------------------------
                if(!chip_Countryid.equals("")){
                    // With a country applied, its country, state and district lists are fetched so
                    // the spinners can show the applied values; the callbacks select them by id.
                    getCountryData();
                }


                if(!chip_Countryid.equals("")){
                    // GetStateData builds its URL from the working Countryid, not from
                    // chip_Countryid.
                    GetStateData();
                }



                // District data is fetched only when all three applied ids are present;
                // GetDistrictData uses the working Stateid.
                if(!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                    GetDistrictData();
                }


                if (distance.size() != 0) {
                    nearestProvider.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, distance));
                } else {
                    nearestProvider.setAdapter(null);
                }

                if (!chip_Distancename.equals("")){


                    try {
                        // The contains check keeps setSelection from receiving the -1 that indexOf
                        // returns for an unknown label.
                        if (distance.contains(chip_Distancename))
                        {
                            int current_index = 0;
                            current_index = distance.indexOf(chip_Distancename);
                            nearestProvider.setSelection(current_index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }



                nearestProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // This flag belongs to the listener instance, so each new dialog skips its own
                    // first report.
                    boolean initialReport = true;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // pos and Dist are recorded before the first-report check, so the position
                        // in that first report also counts for the radius and for what Apply
                        // commits.
                        pos = position;
                        Dist = distance.get(position);
                        // The spinner's own first report is not a user choice, so the working
                        // region and the list are kept.
                        if (initialReport) {
                            initialReport = false;
                            return;
                        }
                        // A real distance choice clears the working region ids. Apply then sees a
                        // distance with empty region ids and takes the radius branch.
                        Countryid="";
                        Stateid="";
                        Districtid="";
                        Distancename="Within "+distance.get(position)+" km";

                        // The free-text query is emptied too, because the radius search sends no
                        // text.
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



                // A country choice hides the keyboard, stores that country as the working one,
                // clears any distance chosen in this dialog and loads the country's states.
                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The keyboard may still be up from the spinner's search popup. Hiding it
                        // is attempted, and any failure is only logged.
                        try{
                            InputMethodManager c=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }



                            Countryid = "";
                            chip_Countryname="";
                        // Clearing Dist means that Apply after a country pick takes the region
                        // branch rather than the radius branch.
                        Dist="";

                        //Distance Spinner Hint
                        if (nearestProvider.getSelectedItem() != null) {
                            nearestProvider.setHint("Distance");
                        }

                            // Position i maps to an id through the parallel lists that
                            // getCountryData fills.
                            Countryid = CountryId_List.get(i);


                            chip_Countryname = CountryName_List.get(i);



                        // This call must follow the assignment above, since GetStateData reads
                        // Countryid to build its URL.
                        GetStateData();
                     }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // A state choice sets the working state and then loads that state's districts.
                spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        //Hide Keyboard
                        try{
                            InputMethodManager c=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // With an empty state list the ids are left as they were, and the district
                        // fetch below still runs with the previous Stateid.
                        if(StateId_List.size() > 0) {


                                Stateid = StateId_List.get(i);

                                chip_Statename = StateName_List.get(i);


                        }
                        GetDistrictData();
                        Log.e("state spinner click","state spinner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // A district choice sets only the working district; no further fetch follows.
                spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try{
                            InputMethodManager c=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(DistrictId_List.size() > 0) {


                                Districtid = DistrictId_List.get(i);

                                // Position 0 is the placeholder that GetDistrictData inserts with
                                // an empty id. Picking it means no district: Districtid becomes
                                // empty and no district name is kept for a chip.
                                chip_Districtname = Districtid.equals("") ? "" : DistrictName_List.get(i);


                        }
                        Log.e("district spiner click","district spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Countries are fetched on every open; the callback reselects chip_Countryid when
                // one is applied.
                getCountryData();

                // Clear filters is hidden only when the working ids and the applied distance are
                // all empty.
                if((Countryid.equals("")) && (Stateid.equals("")) && (Districtid.equals("")) && (chip_Distancename.equals(""))){
                    clear_Fltr.setVisibility(View.GONE);
                }

                //Apply Filter
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Apply first commits the working values, then picks one of three cases
                        // from the distance and the region ids.
                        chip_Distancename=Dist;
                        chip_Countryid=Countryid;
                        chip_Stateid=Stateid;
                        chip_Districtid=Districtid;

                        // Region case: no distance and at least one region id. For example,
                        // country 5 with an empty state and district shows one country chip and
                        // reloads page 0 filtered by country 5.
                        if(chip_Distancename.equals("") && (!chip_Countryid.equals("") || !chip_Stateid.equals("") || !chip_Districtid.equals(""))){

                            setChips();
                            refreshList();
                            dialog.dismiss();



                        } else if (!chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))){

                            // Radius case: a distance with at least one region id empty. All
                            // region values are dropped, the single distance chip is shown, and
                            // the radius search starts after the permission and location checks.
                            // With a distance and all three region ids set, no case matches and
                            // the dialog stays open.
                            Countryid="";
                            Stateid="";
                            Districtid="";

                            chip_Countryid="";
                            chip_Stateid="";
                            chip_Districtid="";

                            chip_Countryname="";
                            chip_Statename="";
                            chip_Districtname="";

                            Log.e("test","test");

                            setChips();


                            // askForPermission reads pos to pick the radius, so the distance
                            // spinner's last position decides the km value.
                            askForPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);

                            dialog.dismiss();
                        }

                        else if(chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {

                            // Neither a distance nor any region id: the dialog closes without a
                            // new search, and the chips are left as they were.
                            dialog.dismiss();
                        }




                    }
                });


                // Resets every filter value, empties the chips and reloads from offset 0, filtered
                // only by the current search text.
                clear_Fltr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        chip_Countryid="";
                        chip_Stateid="";
                        chip_Districtid="";
                        chip_Countryname="";
                        Countryid="";
                        chip_Statename="";
                        Stateid="";
                        chip_Districtname="";
                        Districtid="";
                        chip_Distancename="";
                        Dist="";
                        Distancename="";


                        setChips();


                        // Setting items to 0 and flag to 1 makes the reply a first page, which
                        // replaces the adapter and binds pagination again.
                        items = 0;
                        flag = 1;
                        arrayName1 = new ArrayList<String>();
                        arrayemail = new ArrayList<String>();
                        arrayMobile1 = new ArrayList<String>();
                        arrayMobilephones=new ArrayList<String>();
                        arraylandline = new ArrayList<String>();
                        arraylandlines=new ArrayList<String>();
                        arrayimage = new ArrayList<String>();
                        arrayProviderTypeName = new ArrayList<String>();
                        facilities = new ArrayList<String>();
                        arrayusername = new ArrayList<String>();
                        arraycountry = new ArrayList<String>();
                        arraystate = new ArrayList<String>();
                        arraydistrict = new ArrayList<String>();
                        arrayaddress=new ArrayList<String>();
                        arraywebsite=new ArrayList<>();
                        arraydescription=new ArrayList<>();
                        arraystarttime=new ArrayList<>();
                        arrayclosetime=new ArrayList<>();
                        arrayid = new ArrayList<String>();
                        arrayhealth_care_provider_id = new ArrayList<String>();
                        arrayhealth_care_provider_name_id = new ArrayList<String>();


                        String searchText = searchTxt.getText().toString();
                        populateDetails(Countryid,Stateid, Districtid, searchText);
                        dialog.dismiss();
                    }
                });
                // Back drops the dialog's choices: the working ids return to the applied ones, and
                // the chip names return to the copies taken when the dialog opened.
                RelativeLayout back_Rl = (RelativeLayout)dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);
                back_Rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Countryid=chip_Countryid;
                        Stateid=chip_Stateid;
                        Districtid=chip_Districtid;
                        chip_Countryname=applied_Countryname;
                        chip_Statename=applied_Statename;
                        chip_Districtname=applied_Districtname;

                        dialog.dismiss();
                    }
                });
                Log.d("aaa","aass"+Countryid+" "+Stateid+" "+Districtid);
                Log.d("bbbbbbbb","bbbbbb"+chip_Countryid+" "+chip_Stateid+" "+chip_Districtid);
            }
        });


        return view;
    }

    //Spinner Title
    private void setSpinnerTitle(){
        // These are the titles shown on each spinner's search popup. GetStateData calls this again
        // after it empties the state and district spinners.
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        nearestProvider.setTitle("Choose minimum distance (Km)");
    }

    /**
     * Clears every filter value, starts an unfiltered first search if the network is up, and
     * attaches the search button and keyboard search handlers. onCreateView runs it once.
     */
    public void getInfo(){


        //Font
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);



        //Variables
        chip_Countryid="";
        chip_Stateid="";
        chip_Districtid="";
        Countryid="";
        Stateid="";
        Districtid="";
        Dist="";
        chip_Countryname="";
        chip_Statename="";
        chip_Districtname="";
        chip_Distancename="";

        // When offline, only the offline view is shown and no request is sent; the search handlers
        // below are still attached.
        if (Utils.isNetworkAvailable(getActivity())) {
            items = 0;
            flag = 1;


            // onCreateView set the text to empty, so the first request carries an empty search.
            String searchText = searchTxt.getText().toString();

            arrayName1 = new ArrayList<String>();
            arrayemail = new ArrayList<String>();
            arrayMobile1 = new ArrayList<String>();
            arrayMobilephones=new ArrayList<String>();
            arraylandline = new ArrayList<String>();
            arraylandlines=new ArrayList<String>();
            arrayimage = new ArrayList<String>();
            facilities = new ArrayList<String>();
            arrayProviderTypeName = new ArrayList<String>();
            arrayusername = new ArrayList<String>();
            arraycountry = new ArrayList<String>();
            arraystate = new ArrayList<String>();
            arraydistrict = new ArrayList<String>();
            arrayaddress=new ArrayList<String>();
            arraywebsite=new ArrayList<>();
            arraydescription=new ArrayList<>();
            arraystarttime=new ArrayList<>();
            arrayclosetime=new ArrayList<>();
            arrayid = new ArrayList<String>();
            arrayhealth_care_provider_id = new ArrayList<String>();
            arrayhealth_care_provider_name_id = new ArrayList<String>();

            offline_rl.setVisibility(View.GONE);
            populateDetails(Countryid,Stateid, Districtid, searchText);


        } else {
            offline_rl.setVisibility(View.VISIBLE);
        }

        // A search runs with the working region ids and the typed text. Paging is reset before the
        // empty check, so with no text only the toast appears and no request is sent.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);

                items = 0;
                flag = 1;
                arrayName1 = new ArrayList<String>();
                arrayemail = new ArrayList<String>();
                arrayMobile1 = new ArrayList<String>();
                arrayMobilephones=new ArrayList<String>();
                arraylandline = new ArrayList<String>();
                arraylandlines=new ArrayList<String>();
                arrayimage = new ArrayList<String>();
                arrayProviderTypeName = new ArrayList<String>();
                facilities = new ArrayList<String>();
                arrayusername = new ArrayList<String>();
                arraycountry = new ArrayList<String>();
                arraystate = new ArrayList<String>();
                arraydistrict = new ArrayList<String>();
                arrayaddress=new ArrayList<String>();
                arraywebsite=new ArrayList<>();
                arraydescription=new ArrayList<>();
                arraystarttime=new ArrayList<>();
                arrayclosetime=new ArrayList<>();
                arrayid = new ArrayList<String>();
                arrayhealth_care_provider_id = new ArrayList<String>();
                arrayhealth_care_provider_name_id = new ArrayList<String>();

                String searchText = searchTxt.getText().toString();
                if (searchText.length() == 0) {
                    Toast.makeText(getActivity(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {

                    populateDetails(Countryid,Stateid, Districtid, searchText);
                }
            }
        });

        // The keyboard's search action behaves like the button. Returning true consumes that
        // action; any other action returns false and goes to the default handling.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);

                    items = 0;
                    flag = 1;
                    arrayName1 = new ArrayList<String>();
                    arrayemail = new ArrayList<String>();
                    arrayMobile1 = new ArrayList<String>();
                    arrayMobilephones=new ArrayList<String>();
                    arraylandline = new ArrayList<String>();
                    arraylandlines=new ArrayList<String>();
                    arrayimage = new ArrayList<String>();
                    arrayProviderTypeName = new ArrayList<String>();
                    facilities = new ArrayList<String>();
                    arrayusername = new ArrayList<String>();
                    arraycountry = new ArrayList<String>();
                    arraystate = new ArrayList<String>();
                    arraydistrict = new ArrayList<String>();
                    arrayaddress=new ArrayList<String>();
                    arraywebsite=new ArrayList<>();
                    arraydescription=new ArrayList<>();
                    arraystarttime=new ArrayList<>();
                    arrayclosetime=new ArrayList<>();
                    arrayid = new ArrayList<String>();
                    arrayhealth_care_provider_id = new ArrayList<String>();
                    arrayhealth_care_provider_name_id = new ArrayList<String>();

                    String searchText = searchTxt.getText().toString();
                    if (searchText.length() == 0) {
                        Toast.makeText(getActivity(), "Search text is empty", Toast.LENGTH_SHORT).show();
                    } else {

                        populateDetails(Countryid,Stateid, Districtid, searchText);
                    }


                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Rebuilds the chip row from the applied names. With a distance applied, only the distance
     * chip is shown and the region names are cleared. Otherwise there is one chip for each
     * non-empty region name, in the order country, state, district.
     */
    private void setChips(){



        //Set Text Chip Layout
        mTagList1=new ArrayList<Chip>();

        if (chip_Distancename.equals("")) {

            if(!chip_Countryname.equals("")) {
                mTagList1.add(new Tag(chip_Countryname, 3));
            }

            if(!chip_Statename.equals("")) {
                mTagList1.add(new Tag(chip_Statename, 3));
            }




            if(!chip_Districtname.equals("")) {
                mTagList1.add(new Tag(chip_Districtname, 3));
            }

        } else {
            chip_Countryname="";
            chip_Statename="";
            chip_Districtname="";

            mTagList1.add(new Tag(chip_Distancename, 3));

        }

        // A new adapter, chip layout and colours are set on each call, before the list itself.
        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getActivity());
        mTextChipLayout.setAdapter(adapterLayout);

        //set layout resource
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));



        mTextChipLayout.setChipList(mTagList1);


        // A click is matched to a filter by comparing the chip's text with the current names in a
        // fixed order, so when two names share the same text the first branch wins. For example, a
        // state named like its country is handled as the country chip.
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {

                if (chip.getText().equals(chip_Countryname)){

                    // Country chip alone: only the country is dropped, and page 0 reloads with the
                    // remaining applied ids.
                    if (chip_Statename.equals("") && chip_Districtname.equals("")){

                        chip_Countryname="";
                        chip_Countryid="";
                        Countryid="";
                        mTextChipLayout.remove(chip);
                        refreshList();

                    } else {

                        // Removing the country also removes the state and district below it.
                        // Indices are removed from highest to lowest so each stays valid: with
                        // [country, state, district], removing 2, then 1, then 0 empties the list.
                        if (!chip_Statename.equals("") && !chip_Districtname.equals("")){

                            mTagList1.remove(2);
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();

                        } else if (!chip_Statename.equals("")){

                            // Country and state but no district: removing index 1 and then index 0
                            // empties the list.
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();

                        }

                        // All region values are cleared before refreshList, which then sends empty
                        // ids.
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

                } else if (chip.getText().equals(chip_Statename)) {

                    // State chip with no district: only the state is dropped, and the country
                    // filter stays.
                    if (chip_Districtname.equals("")){

                        chip_Statename="";
                        chip_Stateid="";
                        Stateid="";

                        mTextChipLayout.remove(chip);
                        refreshList();

                    }

                    else {

                        // The district depends on the state, so both are dropped. The names are
                        // cleared before the log lines, which therefore look up empty text.
                        chip_Statename="";
                        chip_Stateid="";
                        Stateid="";
                        chip_Districtname="";
                        chip_Districtid="";
                        Districtid="";

                        Log.e("index0","----"+Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1","----"+Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2","----"+mTagList1.indexOf(chip_Districtname));






                        // With [country, state, district], removing index 2 and then index 1
                        // leaves the country chip at index 0.
                        mTagList1.remove(2);
                        mTagList1.remove(1);

                        mTextChipLayout.refresh();
                        refreshList();

                    }
                } else if (chip.getText().equals(chip_Districtname)){
                    chip_Districtname="";
                    chip_Districtid="";
                    Districtid="";

                    mTextChipLayout.remove(chip);
                    refreshList();

                } else if (chip.getText().equals(chip_Distancename)){
                    // Dropping the distance chip reloads the paged search with the applied region
                    // ids. The radius case of Apply had emptied those ids, so only the search text
                    // filters the result.
                    chip_Distancename="";
                    Dist="";

                    mTextChipLayout.remove(chip);
                    refreshList();


                }


            }

        });

    }

    /**
     * Reloads from offset 0 with the applied chip ids. The search handlers, paging and the text
     * watcher send the working ids instead.
     */
    public void refreshList() {
        items = 0;
        flag = 1;
        arrayName1 = new ArrayList<String>();
        arrayemail = new ArrayList<String>();
        arrayMobile1 = new ArrayList<String>();
        arrayMobilephones=new ArrayList<String>();
        arraylandline = new ArrayList<String>();
        arraylandlines=new ArrayList<String>();
        arrayimage = new ArrayList<String>();
        arrayProviderTypeName = new ArrayList<String>();
        facilities = new ArrayList<String>();
        arrayusername = new ArrayList<String>();
        arraycountry = new ArrayList<String>();
        arraystate = new ArrayList<String>();
        arraydistrict = new ArrayList<String>();
        arrayaddress=new ArrayList<String>();
        arraywebsite=new ArrayList<>();
        arraydescription=new ArrayList<>();
        arraystarttime=new ArrayList<>();
        arrayclosetime=new ArrayList<>();
        arrayid = new ArrayList<String>();
        arrayhealth_care_provider_id = new ArrayList<String>();
        arrayhealth_care_provider_name_id = new ArrayList<String>();


        String searchText = searchTxt.getText().toString();
        populateDetails(chip_Countryid,chip_Stateid, chip_Districtid, searchText);


    }

    /**
     * Asks for the permission if it is not granted; both branches ask the same way, and the answer
     * arrives in onRequestPermissionsResult. If the permission is already granted, the radius
     * search runs here when GPS or network location is on.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {

                //This is called if user has denied the permission before
                //In this case the permission is just asked again
                requestPermissions(new String[]{permission}, requestCode);

            } else {

                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {


            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}



            // One enabled provider, GPS or network, is enough. With both off, the user is asked to
            // turn location on and no search is made. An exception from isProviderEnabled counts
            // as disabled.
            if(gps_enabled || network_enabled) {

                // GPSTracker supplies the longitude and latitude passed to getNearestProvider,
                // longitude first as that method expects.
                GPSTracker gpsTracker = new GPSTracker(getActivity());


                // Maps the spinner position to a radius: pos 2, for example, gives a 20.0 km
                // search.
                if (pos == 0) {
                    getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),5.0);
                    Log.e("ggggg","ggggg"+gpsTracker.getLongitude()+"--"+gpsTracker.getLatitude());
                } else if (pos == 1) {
                    getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),10.0);
                } else if (pos == 2) {
                    getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),20.0);
                } else if (pos == 3) {
                    getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),50.0);
                }


            } else {

               // The user is asked to turn location on, the distance hint is reset and no search
               // is made.
               hasEnaled();

                nearestProvider.setHint("Distance");


            }




        }
    }

    /**
     * Rechecks the first requested permission with checkSelfPermission instead of reading
     * grantResults. A cancelled request that returns no permissions, or a refusal, only shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getActivity(),permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Matches LOCATION, the code askForPermission passes; other request codes do
                // nothing even when granted.
                case 1: {


                    LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch(Exception ex) {}

                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch(Exception ex) {}

                    // Here one enabled provider is enough, as in askForPermission.
                    if(!gps_enabled && !network_enabled) {

                        hasEnaled();

                        nearestProvider.setHint("Distance");

                    } else {

                        // Uses the same mapping from position to radius as askForPermission.
                        GPSTracker gpsTracker = new GPSTracker(getActivity());


                        if (pos == 0) {
                            getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),5.0);
                            Log.e("ggggg","ggggg"+gpsTracker.getLongitude()+"--"+gpsTracker.getLatitude());

                        } else if (pos == 1) {
                            getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),10.0);

                        } else if (pos == 2) {
                            getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),20.0);

                        } else if (pos == 3) {
                            getNearestProvider(gpsTracker.getLongitude(),gpsTracker.getLatitude(),50.0);

                        }

                    }








                    break;
                }
            }
        } else {
            Toast.makeText(getActivity(), "Permission denied" , Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Prompts for location when it is off. It shows a toast if the device lists no GPS provider,
     * and calls enableLoc only when a GPS provider exists but is disabled. It also lets the host
     * activity finish when the user touches outside its window.
     */
    private void hasEnaled() {

        getActivity().setFinishOnTouchOutside(true);

        final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );



        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && hasGPSDevice(getActivity()))
        {
        }

        if(hasGPSDevice(getActivity()))
        {

        }
        else

        {
            Toast.makeText(getActivity(),"Gps not Supported",Toast.LENGTH_SHORT).show();
        }

        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && hasGPSDevice(getActivity()))
        {
            enableLoc();

        } else

        {

        }

    }


    /**
     * Returns true only when the location service exists and lists a GPS provider; a null service
     * or a null provider list gives false.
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
     * Replaces any earlier client with a new one and connects it. It then asks whether the
     * device's settings meet a high-accuracy request, and the system dialog is shown when the user
     * can change them.
     */
    private void enableLoc() {

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is reconnected; a failed one is only logged.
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

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 30 * 1000 gives a 30000 ms interval and 5 * 1000 a 5000 ms fastest interval. They
        // describe the request checked against the settings; no updates are requested here.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    //NearestProviderOnSpinnerDistanceAPI
    public void getNearestProvider(double longitude, double latitude, double distance) {


        // One-shot search by radius around the device's position. The lists are replaced, and
        // items and flag are left unchanged.
        // The paged search is unbound so scrolling cannot append its pages to these lists.
        if (paginate != null) {
            paginate.unbind();
            paginate = null;
        }
        // Removes any page load that onLoadMore queued and clears loading, so a queued run cannot
        // send a paged search after this one.
        handler.removeCallbacks(apiCallback);
        loading = false;
        arrayName1 = new ArrayList<String>();
        arrayemail = new ArrayList<String>();
        arrayMobile1 = new ArrayList<String>();
        arrayMobilephones=new ArrayList<String>();
        arraylandline = new ArrayList<String>();
        arraylandlines=new ArrayList<String>();
        arrayimage = new ArrayList<String>();
        arrayProviderTypeName = new ArrayList<String>();
        facilities = new ArrayList<String>();
        arrayusername = new ArrayList<String>();
        arraycountry = new ArrayList<String>();
        arraystate = new ArrayList<String>();
        arraydistrict = new ArrayList<String>();
        arrayaddress=new ArrayList<String>();
        arraywebsite=new ArrayList<>();
        arraydescription=new ArrayList<>();
        arraystarttime=new ArrayList<>();
        arrayclosetime=new ArrayList<>();
        arrayid = new ArrayList<String>();
        arrayhealth_care_provider_id = new ArrayList<String>();
        arrayhealth_care_provider_name_id = new ArrayList<String>();

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {

            // Here distance is the radius parameter in km, not the label list field. The body has
            // the form {"hcp": {longitude, latitude, distance, id}}.
            deviceJObject.put("longitude", longitude);
            deviceJObject.put("latitude", latitude);
            deviceJObject.put("distance", distance);
            deviceJObject.put("id", id_url);

            returnedJObject.put("hcp", deviceJObject);

            Log.e("object", "object"+returnedJObject);

        } catch(Exception e) {
            e.printStackTrace();
        }


        // getHeaders reads Config.ACCESS_TOKEN when Volley sends the request, so the stored token
        // is copied there first.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();



        loading_Rl.setVisibility(View.VISIBLE);
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.UR_PATIENT_NEAREST_PROVIDER, returnedJObject, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG,"Nearest Provider response (onResponse): " + response.toString());

                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    if(status.equals("success")){

                        // On success the working region ids are cleared and the state and district
                        // spinners are emptied, since these results do not come from a region.
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";

                        spinnerstate.setAdapter(null);
                        spinnerdistrict.setAdapter(null);

                        JSONArray jsonData=response.getJSONArray("data");
                        // An empty data array shows the no-data view and leaves the list's current
                        // adapter in place.
                        if(jsonData != null && jsonData.length() > 0) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                // name, land_phone, mobile, id, health_care_provider_id and
                                // ProviderTypeName are required, as are the facilities,
                                // land_phones, mobiles and images arrays. If one is missing, a
                                // JSONException ends parsing, the catch below logs it, and no
                                // adapter is set for this reply.
                                String name = (((JSONObject) jsonData.get(i)).getString("name"));

                                String address1 = "";
                                String lab_address = "";

                                // The two address lines are joined with a newline, and an empty
                                // second line is skipped: 12 Main St and Block B give "12 Main
                                // St\nBlock B".
                                if (((JSONObject) jsonData.get(i)).has("address_line_1")) {
                                    address1 = (((JSONObject) jsonData.get(i)).getString("address_line_1"));
                                    lab_address = address1;
                                }
                                if (((JSONObject) jsonData.get(i)).has("address_line_2")) {
                                    String address2 = (((JSONObject) jsonData.get(i)).getString("address_line_2"));
                                    if (!address2.equals("")){
                                        lab_address = lab_address + "\n" + address2;
                                    }

                                }

                                if (((JSONObject) jsonData.get(i)).has("email")) {
                                    email = (((JSONObject) jsonData.get(i)).getString("email"));
                                } else
                                    email = "";
                                Log.e("aaa", "eee" + "----" + email);

                                String landPhone = (((JSONObject) jsonData.get(i)).getString("land_phone"));
                                String Mobile1 = (((JSONObject) jsonData.get(i)).getString("mobile"));

                                if (((JSONObject) jsonData.get(i)).has("ProviderTypeName")) {
                                    providerTypeName = (((JSONObject) jsonData.get(i)).getString("ProviderTypeName"));
                                }
                                if (((JSONObject) jsonData.get(i)).has("username")) {
                                    username = (((JSONObject) jsonData.get(i)).getString("username"));
                                }
                                if (((JSONObject) jsonData.get(i)).has("country")) {
                                    country = (((JSONObject) jsonData.get(i)).getString("country"));
                                }
                                if (((JSONObject) jsonData.get(i)).has("state")) {
                                    state = (((JSONObject) jsonData.get(i)).getString("state"));
                                }
                                if (((JSONObject) jsonData.get(i)).has("district")) {
                                    district = (((JSONObject) jsonData.get(i)).getString("district"));
                                }
                                if (((JSONObject) jsonData.get(i)).has("website")) {
                                    website = (((JSONObject) jsonData.get(i)).getString("website"));
                                } else
                                    website = "";
                                if (((JSONObject) jsonData.get(i)).has("description")) {
                                    description = (((JSONObject) jsonData.get(i)).getString("description"));
                                } else
                                    description = "";
                                if (((JSONObject) jsonData.get(i)).has("start_time")) {
                                    starttime = (((JSONObject) jsonData.get(i)).getString("start_time"));
                                } else
                                    starttime = "";
                                if (((JSONObject) jsonData.get(i)).has("close_time")) {
                                    closetime = (((JSONObject) jsonData.get(i)).getString("close_time"));
                                } else
                                    closetime = "";


                                String id = (((JSONObject) jsonData.get(i)).getString("id"));

                                String health_care_provider_id = (((JSONObject) jsonData.get(i)).getString("health_care_provider_id"));
                                String health_care_provider_name_id = (((JSONObject) jsonData.get(i)).getString("ProviderTypeName"));


                                ArrayList<String> arrayfacilties=new ArrayList<String>();
                                // Each facility entry must carry a name, or parsing stops here.
                                JSONArray jsonData_fac=((JSONObject) jsonData.get(i)).getJSONArray("facilities");
                                for(int n=0;n<jsonData_fac.length();n++) {
                                    String facilities = (((JSONObject) jsonData_fac.get(n)).getString("name"));
                                    arrayfacilties.add(facilities);

                                }

                                // Only entries with a non-empty land_phone_number are kept, and
                                // entries without that key are skipped.
                                ArrayList<String> arraylandphones=new ArrayList<String>();
                                JSONArray jsonData_lands=((JSONObject) jsonData.get(i)).getJSONArray("land_phones");
                                for(int n=0;n<jsonData_lands.length();n++) {
                                    if (((JSONObject) jsonData_lands.get(n)).has("land_phone_number")) {

                                        String landphones = (((JSONObject) jsonData_lands.get(n)).getString("land_phone_number"));
                                        if (!landphones.equals("")) {
                                            arraylandphones.add(landphones);
                                        }
                                    }
                                }



                                ArrayList<String> arraymobilephones=new ArrayList<String>();
                                JSONArray jsonData_mob=((JSONObject) jsonData.get(i)).getJSONArray("mobiles");
                                for(int n=0;n<jsonData_mob.length();n++) {

                                    if( ((JSONObject) jsonData_mob.get(n)).has("mobile_number")){
                                        String mobilephones = (((JSONObject) jsonData_mob.get(n)).getString("mobile_number"));
                                        if (!mobilephones.equals("")) {
                                            arraymobilephones.add(mobilephones);
                                        }
                                    }

                                }


                                ArrayList<String> arraylistimages=new ArrayList<String>();
                                // Each image entry must carry file_name.
                                JSONArray jsonData_images=((JSONObject) jsonData.get(i)).getJSONArray("images");
                                for(int ii=0; ii<jsonData_images.length(); ii++) {
                                    String image = (((JSONObject) jsonData_images.get(ii)).getString("file_name"));
                                    arraylistimages.add(image);
                                }
                                Log.e("arraylistimages","arraylistimages--"+arraylistimages.size());

                                arrayName1.add(name);
                                arrayemail.add(email);
                                arrayMobile1.add(Mobile1);
                                // Nested lists are stored as their text form: mobiles 111 and 222
                                // give "[111, 222]", and no mobiles give "[]". The adapter
                                // receives these strings.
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
                            // There is no setupPagination here, because radius results form one
                            // unpaged set.
                            dataAdapter1 = new Patient_Tab_Hospital_Adapter(getActivity(), arrayName1, arrayaddress,arrayMobile1, arraylandline, arraydistrict, arrayid,
                                    arrayimage, arrayProviderTypeName, facilities,arrayemail,arraystate,arraywebsite,arraydescription,arraystarttime,arrayclosetime,arraylandlines,arrayMobilephones,
                                    arrayusername, arraycountry, healthapp_id, familyName);
                            dataAdapter1.notifyDataSetChanged();
                            listView.setAdapter(dataAdapter1);
                        }
                        else {
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }



                    } else if(status.equals("failure")){

                        // A failure status shows a single row reading No, then the title from the
                        // arguments, then Found.
                        NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(), "No " + title + " Found");
                        noDataAdapter.notifyDataSetChanged();
                        listView.setAdapter(noDataAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This check runs on every reply, whatever the status. invalid_grant passes the
                // last built request to AccessToken.GetAccessToken under the nearest-provider tag;
                // any other error text is shown in a toast.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if(jObj.has("error")){
                        String error = jObj.getString("error");
                        if (error.equals("invalid_grant")) {

                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null,"home_visit_nearest_provider");
                        }
                        else {
                            Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                        }}
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        },


                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(TAG, "Nearest Provider Error (onError): " + error.getMessage());

                        loading_Rl.setVisibility(View.GONE);

                        // Only an auth failure leads to a token call; any other error only hides
                        // the loading view.
                        if (error instanceof AuthFailureError) {

                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null,"home_visit_nearest_provider");
                        }

                    }
                })
        {

            // Headers are built when Volley sends the request, and the bearer value is read from
            // Config.ACCESS_TOKEN at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // DefaultRetryPolicy takes an initial timeout of 0 ms, one retry and a backoff multiplier
        // of 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(

                0,
                1,
                1.0f));

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_provider");
    }
    /**
     * Paginate calls this near the end of the list while isLoading and hasLoadedAllItems are both
     * false. loading is set first so Paginate does not ask again, and the fetch is posted to the
     * handler instead of running inside the scroll callback.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * items counts requested offsets, not rows received. With totalItems 25 and 10 per page, pages
     * start at 0, 10 and 20; items is then 30, which is at least 25, so loading stops.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }

    /**
     * Binds Paginate to the list view, with this fragment as callbacks and scroll listener. Any
     * earlier binding and any pending page load are dropped first. customLoadingListItem is false
     * as declared, so no custom row creator is passed.
     */
    protected void setupPagination() {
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
     * Loads the next page with the text currently in the search field.
     */
    private Runnable apiCallback = new Runnable() {
        public void run() {

            add(searchTxt.getText().toString());
        }
    };

    /**
     * Later pages use the working ids, not the chip_ ids.
     */
    public void add(String s) {
            populateDetails(Countryid,Stateid,Districtid,s);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    //For Search Provider
    public void populateDetails(String cid,String sid,String did,String s) {

        // The body has the form {"hcp": {start, limit, country, state, id, district, search}};
        // empty ids and empty text are sent as empty strings.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("start",items);
            deviceJObject.put("limit",Config.itemsPerPage);
            deviceJObject.put("country", cid);
            deviceJObject.put("state", sid);
            deviceJObject.put("id", id_url);
            deviceJObject.put("district", did);
            Log.e("districtaction","--"+did);

            deviceJObject.put("search", s);

            returnedJObject.put("hcp", deviceJObject);

            Log.e("object", "object"+returnedJObject);

        } catch(Exception e) {
            e.printStackTrace();
        }

       // pageStart keeps this page's offset for the error listener. items moves on before the
       // reply: with items 20 and 10 per page, start is 20 and items becomes 30.
       final int pageStart = items;
       items = items + Config.itemsPerPage;


        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The full-screen loading view appears only for a first page; later pages show Paginate's
        // loading row.
        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.UR_PATIENT_SEARCH_PROVIDER, returnedJObject, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response) {

                loading_Rl.setVisibility(View.GONE);
                loading = false;

                MyLog.d(TAG,"Search Provider response (onResponse)123: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    if(status.equals("success")){
                        JSONObject jsonObjectData=response.getJSONObject("data");
                        // count arrives as a string and is parsed. A non-numeric value throws, is
                        // caught below, and leaves the lists untouched.
                        totalItems = Integer.parseInt((jsonObjectData.getString("count")));
                        JSONArray jsonData=jsonObjectData.getJSONArray("data");
                        // Only the first page of a search starts new lists; later pages append
                        // to the lists the adapter already holds.
                        if (flag == 1) {
                        arrayName1 = new ArrayList<String>();
                        arrayemail = new ArrayList<String>();
                        arrayMobile1 = new ArrayList<>();
                        arrayMobilephones = new ArrayList<String>();
                        arraylandline = new ArrayList<String>();
                        arraylandlines = new ArrayList<String>();
                        arrayimage = new ArrayList<String>();
                        facilities = new ArrayList<String>();
                        arrayProviderTypeName = new ArrayList<String>();
                        arrayusername = new ArrayList<String>();
                        arraycountry = new ArrayList<String>();
                        arraystate = new ArrayList<String>();
                        arraydistrict = new ArrayList<String>();
                        arrayaddress = new ArrayList<String>();
                        arraywebsite = new ArrayList<>();
                        arraydescription = new ArrayList<>();
                        arraystarttime = new ArrayList<>();
                        arrayclosetime = new ArrayList<>();
                        arrayid = new ArrayList<String>();
                        arrayhealth_care_provider_id = new ArrayList<String>();
                        arrayhealth_care_provider_name_id = new ArrayList<String>();
                        }
                        // Row parsing matches getNearestProvider and needs the same keys. A
                        // missing key ends parsing for the rest of the page, and the rows parsed
                        // so far stay in the lists without a notify.
                        for (int i = 0; i < jsonData.length(); i++) {
                            String name = (((JSONObject) jsonData.get(i)).getString("name"));

                            String address1 = "";
                            String lab_address = "";

                            if (((JSONObject) jsonData.get(i)).has("address_line_1")) {
                                address1 = (((JSONObject) jsonData.get(i)).getString("address_line_1"));
                                lab_address = address1;
                            }
                            if (((JSONObject) jsonData.get(i)).has("address_line_2")) {
                                String address2 = (((JSONObject) jsonData.get(i)).getString("address_line_2"));
                                if (!address2.equals("")) {
                                    lab_address = lab_address + "\n" + address2;
                                }

                            }

                            if (((JSONObject) jsonData.get(i)).has("email")) {
                                email = (((JSONObject) jsonData.get(i)).getString("email"));
                            } else
                                email = "";
                            Log.e("aaa", "eee" + "----" + email);

                            String landPhone = (((JSONObject) jsonData.get(i)).getString("land_phone"));
                            String Mobile1 = (((JSONObject) jsonData.get(i)).getString("mobile"));

                            if (((JSONObject) jsonData.get(i)).has("ProviderTypeName")) {
                                providerTypeName = (((JSONObject) jsonData.get(i)).getString("ProviderTypeName"));
                            }
                            if (((JSONObject) jsonData.get(i)).has("username")) {
                                username = (((JSONObject) jsonData.get(i)).getString("username"));
                            }
                            if (((JSONObject) jsonData.get(i)).has("country")) {
                                country = (((JSONObject) jsonData.get(i)).getString("country"));
                            }
                            if (((JSONObject) jsonData.get(i)).has("state")) {
                                state = (((JSONObject) jsonData.get(i)).getString("state"));
                            }
                            if (((JSONObject) jsonData.get(i)).has("district")) {
                                district = (((JSONObject) jsonData.get(i)).getString("district"));
                            }
                            if (((JSONObject) jsonData.get(i)).has("website")) {
                                website = (((JSONObject) jsonData.get(i)).getString("website"));
                            } else
                                website = "";
                            if (((JSONObject) jsonData.get(i)).has("description")) {
                                description = (((JSONObject) jsonData.get(i)).getString("description"));
                            } else
                                description = "";
                            if (((JSONObject) jsonData.get(i)).has("start_time")) {
                                starttime = (((JSONObject) jsonData.get(i)).getString("start_time"));
                            } else
                                starttime = "";
                            if (((JSONObject) jsonData.get(i)).has("close_time")) {
                                closetime = (((JSONObject) jsonData.get(i)).getString("close_time"));
                            } else
                                closetime = "";


                            String id = (((JSONObject) jsonData.get(i)).getString("id"));

                            String health_care_provider_id = (((JSONObject) jsonData.get(i)).getString("health_care_provider_id"));
                            String health_care_provider_name_id = (((JSONObject) jsonData.get(i)).getString("ProviderTypeName"));


                            ArrayList<String> arrayfacilties = new ArrayList<String>();
                            JSONArray jsonData_fac = ((JSONObject) jsonData.get(i)).getJSONArray("facilities");
                            for (int n = 0; n < jsonData_fac.length(); n++) {
                                String facilities = (((JSONObject) jsonData_fac.get(n)).getString("name"));
                                arrayfacilties.add(facilities);

                            }

                            ArrayList<String> arraylandphones = new ArrayList<String>();
                            JSONArray jsonData_lands = ((JSONObject) jsonData.get(i)).getJSONArray("land_phones");
                            for (int l = 0; l < jsonData_lands.length(); l++) {
                                if (((JSONObject) jsonData_lands.get(l)).has("land_phone_number")) {
                                    String landphones = (((JSONObject) jsonData_lands.get(l)).getString("land_phone_number"));
                                    if (!landphones.equals("")) {
                                        arraylandphones.add(landphones);
                                    }
                                }
                            }


                            ArrayList<String> arraymobilephones = new ArrayList<String>();
                            JSONArray jsonData_mob = ((JSONObject) jsonData.get(i)).getJSONArray("mobiles");
                            for (int m = 0; m < jsonData_mob.length(); m++) {

                                if (((JSONObject) jsonData_mob.get(m)).has("mobile_number")) {
                                    String mobilephones = (((JSONObject) jsonData_mob.get(m)).getString("mobile_number"));
                                    if (!mobilephones.equals("")) {
                                        arraymobilephones.add(mobilephones);
                                        Log.e("asss", "noo" + "--" + arraymobilephones);
                                    }
                                }

                            }


                            ArrayList<String> arraylistimages = new ArrayList<String>();
                            JSONArray jsonData_images = ((JSONObject) jsonData.get(i)).getJSONArray("images");
                            for (int ii = 0; ii < jsonData_images.length(); ii++) {
                                String image = (((JSONObject) jsonData_images.get(ii)).getString("file_name"));
                                arraylistimages.add(image);
                            }
                            Log.e("arraylistimages", "arraylistimages--" + arraylistimages.size());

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

                            // Paginate works on the list's adapter, so the new adapter is set
                            // before setupPagination binds it.
                            if (flag == 1) {
                                dataAdapter1 = new Patient_Tab_Hospital_Adapter(getActivity(), arrayName1, arrayaddress, arrayMobile1, arraylandline, arraydistrict, arrayid,
                                        arrayimage, arrayProviderTypeName, facilities,arrayemail,arraystate,arraywebsite,arraydescription,arraystarttime,arrayclosetime,arraylandlines,arrayMobilephones,arrayusername,arraycountry,healthapp_id,familyName);
                                dataAdapter1.notifyDataSetChanged();
                                listView.setAdapter(dataAdapter1);
                                setupPagination();

                                // Replies after this one append to the lists.
                                flag = 0;
                            }

                        // On later pages the rows went into the same list objects that were given
                        // to the adapter on the first page; this asks the list to redraw them.
                        dataAdapter1.notifyDataSetChanged();


                        loading = false;
                        loading_Rl.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if(jObj.has("error")){
                        String error = jObj.getString("error");
                        if (error.equals("invalid_grant")) {

                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null,"home_visit_search_provider");
                        }
                        else {
                            Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                        }}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // totalItems keeps its last value if this reply was not a success.
                if(totalItems == 0) {
                    nodata_rl_id.setVisibility(View.VISIBLE);
                }
            }
        },


                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        loading_Rl.setVisibility(View.GONE);
                        Log.e(TAG, "Search Provider Error (onError): " + error.getMessage());
                        // Only an auth failure leads to a token call. Any other error hides the
                        // loading view and gives back this page's offset so it can be requested
                        // again.
                        if (error instanceof AuthFailureError) {
                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null,"home_visit_search_provider");
                        } else {
                            // Rolls back only when items still ends at this page. With pageStart
                            // 20 and 10 per page, items 30 goes back to 20; if a new search has
                            // meanwhile set it to 10, it stays 10.
                            if (items == pageStart + Config.itemsPerPage) {
                                items = pageStart;
                            }
                            loading = false;
                        }

                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_search_provider");
    }

    /**
     * Loads all countries into the parallel lists and the country spinner, then reselects the
     * applied country. The request carries no Authorization header.
     */
    private void getCountryData() {

        String tag_string_req = "req_country";

        // Both listeners hide this view again.
        loading_Rl.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Country Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                // The lists are cleared in the reply, so two overlapping fetches leave only the
                // entries of the last reply.
                CountryId_List.clear();
                CountryName_List.clear();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray mainData = jsonObject.getJSONArray("country");

                    for (int i = 0; i < mainData.length(); i++) {

                        JSONObject json = mainData.getJSONObject(i);

                        // Ids are read as integers and stored as decimal text so they compare with
                        // chip_Countryid.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, CountryName_List));

                } else {
                    spinnercountry.setAdapter(null);
                }

                // indexOf gives -1 for an id that is no longer in the list; any exception from
                // setSelection is caught and logged.
                if (!chip_Countryid.equals("")) {
                    try {
                        int current_index = CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (Exception e) {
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

            // The country, state and district lookups send only an Accept header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }

    /**
     * Loads the states of the working Countryid, which is appended directly to URL_STATE; an empty
     * Countryid still sends the request.
     */
    private void GetStateData() {

        String tag_string_req = "req_state";


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "State Response: " + response.toString());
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



                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, StateName_List));
                } else {
                    // No states: the working state and district and their names are cleared and
                    // both spinners are emptied, so Apply keeps only the country. The titles are
                    // then set again.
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Loads the districts of the working Stateid, which is appended to URL_DISTRICT.
     */
    private void GetDistrictData() {

        String tag_string_req = "req_district";


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                DistrictName_List.clear();
                DistrictId_List.clear();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    JSONArray mainData = jsonObject.getJSONArray("district");
                    // A non-empty list gets a placeholder at index 0 with an empty id, which keeps
                    // names and ids aligned: 2 districts give 3 entries, with the real ones at 1
                    // and 2.
                    if(mainData.length() != 0){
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

                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                } else {

                    Districtid = "";
                    chip_Districtname="";
                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }
                // The placeholder's empty id sits at index 0, so indexOf for a real applied id
                // lands on 1 or above.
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Holds the loading text view. newView stores it as the view's tag, and bindView reads it back
     * without a second lookup.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Builds the loading row when customLoadingListItem is true.
     */
    class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();
            // Reads this tab's dataAdapter1. With 20 rows it shows "Total items loaded: 20."
            // followed by "Loading more...".
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", dataAdapter1.getCount()));
        }
    }

    /**
     * Clears the search field on each resume. The watcher is removed first so the clearing starts
     * no search, and it is added back afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            searchTxt.removeTextChangedListener(editsearchWatcher);
            searchTxt.setText("");
            searchTxt.addTextChangedListener(editsearchWatcher);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Reacts only when the field becomes empty, for example when the user deletes the last letter:
     * paging resets and page 0 loads with the working ids and no text. Other edits wait for the
     * button or the search key.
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

            if (s.length() == 0) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);

                items = 0;
                flag = 1;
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
                arraywebsite = new ArrayList<>();
                arraydescription = new ArrayList<>();
                arraystarttime = new ArrayList<>();
                arrayclosetime = new ArrayList<>();
                arrayid = new ArrayList<String>();
                arrayhealth_care_provider_id = new ArrayList<String>();
                arrayhealth_care_provider_name_id = new ArrayList<String>();

                String searchText = searchTxt.getText().toString();

                    populateDetails(Countryid,Stateid, Districtid, searchText);


            }

        }
    };


}
