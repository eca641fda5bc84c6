/*
 * Runs a patient-facing lab search with two modes: a paged search by text and optional country,
 * state and district, and a one-shot radius search around the device location. Every new paged
 * search replaces the public static parallel lists with new empty ones, resets the offset `items`
 * to 0 and sets `flag` to 1, then calls `populateDetails`. That first response installs a new
 * `SearchLabAdapterHome` and binds `Paginate`, which then asks for more pages through
 * `onLoadMore`, `apiCallback`, `add` and `populateDetails` until `hasLoadedAllItems`. A filter
 * dialog edits working ids (`Countryid`, `Stateid`, `Districtid`, `Dist`). Apply copies them into
 * the applied `chip_` fields, and Back restores them from those fields. Chips show the applied
 * filter, and tapping one clears that level and reloads through `refreshList`.
 */
package in.healthapp.customer.cust_fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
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
import in.healthapp.customer.cust_adapter.SearchLabAdapterHome;
import in.healthapp.customer.cust_data.Tag;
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
 * Implements the `Paginate` callbacks (`onLoadMore`, `isLoading`, `hasLoadedAllItems`) to drive
 * paging. The two scroll-listener methods are empty and are only handed to `Paginate` as its
 * scroll listener.
 */
public class PatienHomeSearchLabFragment extends Fragment implements Paginate.Callbacks, AbsListView.OnScrollListener{

    String TAG = getClass().getSimpleName();
    Button btnSearch;
    EditText searchTxt;
    RelativeLayout loading_Rl;
    Typeface Font_Regular, Font_Bold;
    ListView listView;
    /**
     * Parallel result lists: index i in each list belongs to the same lab. `populateDetails` adds
     * exactly one entry per lab to all ten, using "" for missing facilities, so the lists stay the
     * same length. They are public and static, and each new search replaces them with fresh lists
     * rather than clearing the old ones.
     */
    public static ArrayList<String> arrayName1, arrayAddress, arrayMobile1, arrayContactName1, arrayLabId1,
                                    arrayOpenTime1, arrayCloseTime1, facilityList, arraycity, arraycollectioncenter;

    /**
     * Separate, non-static lists for the nearest-lab results. They are recreated on each location
     * search and then shown through the static lists above with paging unbound.
     */
    ArrayList<String> arrayName, arrayMobile, arrayContactName, arrayLabId, arrayOpenTime, arrayCloseTime,
            arrayDistance, arrayspinfacility, arraydistancecity, arraydistancecollectioncenter;
    /**
     * Name and id lists for the three region spinners, kept index-aligned. A spinner position is
     * used directly as an index into the matching id list.
     */
    public ArrayList<String> StateName_List, StateId_List, CountryName_List, CountryId_List, DistrictName_List, DistrictId_List;
    /**
     * Distance labels for the distance spinner. `askForPermission` and `CurrentLocation` map their
     * positions 0, 1, 2 and 3 to radii of 5, 10, 20 and 50.
     */
    ArrayList<String> distance;
    /**
     * Reassigned from the dialog layout every time the filter dialog opens, so they are null until
     * the dialog has been shown once.
     */
    public SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict, nearestLab;
    /**
     * Static so that the static `CustomLoadingListItemCreator` can read its row count.
     */
    static SearchLabAdapterHome dataAdapter;

    /**
     * Read from the host activity's intent extras and passed to every `SearchLabAdapterHome` this
     * class creates.
     */
    String healthapp_id = "", familyName = "";
    /**
     * Working region selection, written by the dialog's spinner listeners and used by the search
     * button, the keyboard search action, the text watcher and the paging callback.
     */
    public String Countryid = "", Stateid = "", Districtid = "";
    /**
     * Applied region selection, committed by Apply. `refreshList` and the chip handlers use these
     * values.
     */
    public String chip_Countryid = "", chip_Stateid = "", chip_Districtid = "";
    /**
     * Chip labels. `chip_Distancename` also acts as the applied distance: when it is non-empty,
     * `setChips` shows only a distance chip.
     */
    public String chip_Countryname = "", chip_Statename = "", chip_Distancename = "";
    public String chip_Districtname = "";
    /**
     * `Dist` is the working distance label from the distance spinner. Apply copies it into
     * `chip_Distancename`.
     */
    public String Dist = "", Distancename = "";
    private PrefManager_Token prefM_token;
    RelativeLayout offline_rl,nodata_rl_id;
    /**
     * Latest search or radius request. It is kept so `populateDetails` can cancel it, and so the
     * token-refresh path receives the exact request that failed.
     */
    JsonObjectRequest jsonObjReq;

    public ChipView mTextChipLayout;
    /**
     * Chip list built by `setChips` in the order country, state, district. The chip click handler
     * removes chips by index 0, 1 and 2, so it depends on that order.
     */
    public List<Chip> mTagList1;

    private GoogleApiClient googleApiClient;
    /**
     * Permission request code. `onRequestPermissionsResult` matches it as `case 1`.
     */
    static final Integer LOCATION = 0x1;
    /**
     * Request code passed to the location-settings resolution dialog in `enableLoc`.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Position last picked in the distance spinner. It selects the radius when the location search
     * runs.
     */
    int pos;
    /**
     * Server-reported total match count from the latest successful paged response.
     * `hasLoadedAllItems` compares `items` against it.
     */
    public static int totalItems;
    /**
     * Offset of the next page to request. `populateDetails` advances it when the request is sent.
     */
    private int items;
    private Handler handler;
    /**
     * True from `onLoadMore` until the page's response or error arrives. Paginate reads it through
     * `isLoading` so that it does not ask twice.
     */
    private boolean loading = false;
    private Paginate paginate;
    protected boolean addLoadingRow = true;
    /**
     * When false, `setupPagination` passes null as the loading-row creator, so
     * `CustomLoadingListItemCreator` is not used.
     */
    protected boolean customLoadingListItem = false;
    /**
     * 1 means the next paged response is the first page of a new search: it installs a new
     * adapter, sets up pagination and shows the full-screen loading overlay. The response sets it
     * back to 0.
     */
    int flag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_homesearch_lab, container, false);

        // Both typefaces come from asset paths stored as string resources.
        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));

        listView = (ListView) view.findViewById(R.id.hv_listview);

        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        btnSearch = (Button) view.findViewById(R.id.btnsearch);
        searchTxt = (EditText) view.findViewById(R.id.searchtxt);
        // The text watcher is not attached yet (`onResume` attaches it), so this clearing does not
        // trigger a reload.
        searchTxt.setText("");
        prefM_token = new PrefManager_Token(getActivity());

        handler = new Handler();
        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) view.findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout) view.findViewById(R.id.nodata_rl_id);

        LinearLayout filter_ll = (LinearLayout) view.findViewById(R.id.filter_ll_id);

        mTextChipLayout = (ChipView)view.findViewById(R.id.text_chip_layout);

        // The region lists are created once per view. The data requests clear them before
        // refilling, so the spinner adapters built on them keep the same list objects.
        CountryName_List = new ArrayList<String>();
        CountryId_List = new ArrayList<String>();
        StateName_List = new ArrayList<String>();
        StateId_List = new ArrayList<String>();
        DistrictName_List = new ArrayList<String>();
        DistrictId_List = new ArrayList<>();
        // The spinner shows these four labels in this order, and the radius chosen in
        // `askForPermission` depends on that order.
        distance = new ArrayList<>();
        distance.add("Nearby 5 Km");
        distance.add("Nearby 10 Km");
        distance.add("Nearby 20 Km");
        distance.add("Nearby 50 Km");

        TextView filter = (TextView) view.findViewById(R.id.bt_Filter_id);

        filter.setTypeface(Font_Regular);
        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);

        // Every view creation starts with no working or applied filter.
        chip_Countryid = "";
        chip_Stateid = "";
        chip_Districtid = "";
        Countryid = "";
        Stateid = "";
        Districtid = "";
        Dist = "";

        chip_Countryname = "";
        chip_Statename = "";
        chip_Districtname = "";
        chip_Distancename = "";

        // Either extra may be absent. `getString` then returns null, which is passed on to the
        // adapter unchanged.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id");
            familyName = extras.getString("name");
        }

        // Initial load: offset 0, first-page mode and fresh lists, then a request with no region
        // and empty search text. Offline, only the offline layout is shown and no request is made.
        if (Utils.isNetworkAvailable(getActivity())) {
            items = 0;
            flag = 1;
            String searchText = searchTxt.getText().toString();
            arrayName1 = new ArrayList<>();
            arrayAddress = new ArrayList<>();
            arrayMobile1 = new ArrayList<>();
            arrayContactName1 = new ArrayList<>();
            arrayLabId1 = new ArrayList<>();
            arrayCloseTime1 = new ArrayList<>();
            arrayOpenTime1 = new ArrayList<>();
            facilityList = new ArrayList<>();
            arraycity = new ArrayList<>();
            arraycollectioncenter = new ArrayList<>();
            offline_rl.setVisibility(View.GONE);
            populateDetails(Countryid, Stateid, Districtid, searchText);
        } else {
            offline_rl.setVisibility(View.VISIBLE);

        }

        // Hides the keyboard first, then starts a new search from offset 0 with the working region
        // ids. Once the dialog is closed, Apply, Back, Clear and the chip handlers leave these ids
        // equal to the applied ones.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                String searchText = searchTxt.getText().toString();
                // Empty text is not sent from here, and the listed labs stay. Clearing the box
                // goes through editsearchWatcher, which reloads with empty text.
                if (searchText.length() == 0) {
                    Toast.makeText(getActivity(), "Search text is empty", Toast.LENGTH_SHORT).show();
                } else {
                    // A new search needs all three resets: `items` 0 so the request starts at
                    // offset 0, `flag` 1 so the response builds a new adapter and `Paginate`, and
                    // new lists so old rows are not kept.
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
                    arraycollectioncenter = new ArrayList<>();
                    populateDetails(Countryid, Stateid, Districtid, searchText);
                }
            }
        });

        // Handles only the keyboard's search action, using the same rules as the button. Returning
        // false for other actions lets the default handling run.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                    String searchText = searchTxt.getText().toString();
                    if (searchText.length() == 0) {
                        Toast.makeText(getActivity(), "Search text is empty", Toast.LENGTH_SHORT).show();
                    } else {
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
                        arraycollectioncenter = new ArrayList<>();
                        populateDetails(Countryid, Stateid, Districtid, searchText);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        filter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and rebinds the four spinner fields to its views.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.patient_lab_searchspinner_dialog);
                // The dialog is not cancelable, so it closes only through the Apply, Clear and
                // Back handlers below.
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // Stretches the dialog to the full screen width, with its height fitting its
                // content.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                Button apply = (Button) dialog.findViewById(R.id.apply_filter_id);

                TextView clear_Fltr = (TextView) dialog.findViewById(R.id.tv_clear_filters);
                clear_Fltr.setTypeface(Font_Regular, Typeface.BOLD);
                clear_Fltr.setPaintFlags(clear_Fltr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                nearestLab = (SearchableSpinner) dialog.findViewById(R.id.hv_nearestLab_spinner);

                // A hint is set only for a level with no applied value. Levels with a value get
                // their selection restored once their data arrives.
                if (chip_Countryid.equals("")) {
                    spinnercountry.setHint("Country");
                }
                if (chip_Stateid.equals("")) {
                    spinnerstate.setHint("State");
                }
                if (chip_Districtid.equals("")) {
                    spinnerdistrict.setHint("District");
                }
                if(chip_Distancename.equals("")){
                    nearestLab.setHint("Distance");
                }

                setSpinnerTitle();

                // With an applied country, the country list and the states for the working
                // `Countryid` are requested. The response handlers reselect the applied entries by
                // looking up `chip_Countryid` and `chip_Stateid` in the id lists.
                if (!chip_Countryid.equals("")) {
                    getCountryData();
                }
                if (!chip_Countryid.equals("")) {
                    GetStateData();
                }
                // Districts are requested only when all three applied levels are set. The request
                // uses the working `Stateid`.
                if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                    GetDistrictData();
                }
                // `distance` always holds the four labels added in `onCreateView`, so the adapter
                // branch is the one that runs.
                if(distance.size()!=0) {
                    nearestLab.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, distance));
                }else{
                    nearestLab.setAdapter(null);
                }
                // Restores the applied distance. For example, an applied "Nearby 20 Km" is found
                // at index 2, so the spinner shows that label.
                if(!chip_Distancename.equals("")){
                    try {
                        if(distance.contains(chip_Distancename)) {
                            int current_index = distance.indexOf(chip_Distancename);
                            nearestLab.setSelection(current_index);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Picking a distance switches the dialog to radius mode. It clears the working
                // region and the search text, and an empty text fires `editsearchWatcher`, whose
                // empty branch reloads the list.
                nearestLab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // `pos` is read later by `askForPermission` or `CurrentLocation` to choose
                        // the radius.
                        pos = position;
                        Dist = distance.get(position);
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        Distancename = "Within " + distance.get(position) + " km";
                        searchTxt.setText("");
                        // The region spinners keep their adapters; only their hints are reset
                        // here.
                        if(spinnercountry.getSelectedItem()!=null) {
                            spinnercountry.setHint("Country");
                        }
                        if(spinnerstate.getSelectedItem() !=null) {
                            spinnerstate.setHint("State");
                        }
                        if(spinnerdistrict.getSelectedItem()!=null) {
                            spinnerdistrict.setHint("District");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Picking a country switches the dialog back to region mode: it clears `Dist` and
                // loads the states for the new country id.
                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        Countryid = "";
                        chip_Countryname = "";
                        Dist = "";
                        if(nearestLab.getSelectedItem()!=null) {
                            nearestLab.setHint("Distance");
                        }
                        // `i` indexes both lists because `getCountryData` fills them together, one
                        // entry per JSON item.
                        Countryid = CountryId_List.get(i);
                        chip_Countryname = CountryName_List.get(i);
                        GetStateData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Picking a state stores its id when the state list is non-empty, then always
                // requests districts for the working `Stateid`.
                spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e) {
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

                // Index 0 of the district lists is the placeholder added by `GetDistrictData`,
                // with id "". Picking it leaves `Districtid` and `chip_Districtname` empty, which
                // means no district filter.
                spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                           InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                           inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (DistrictId_List.size() > 0) {
                            Districtid = DistrictId_List.get(i);
                            chip_Districtname = Districtid.equals("") ? "" : DistrictName_List.get(i);
                        }
                        Log.e("district spiner click", "district spiner click");
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // Requests the country list every time the dialog opens. The response fills the
                // spinner and reselects `chip_Countryid` if one is applied.
                getCountryData();

                // The clear link stays visible when any working id or an applied distance exists.
                if (Countryid.equals("") && Stateid.equals("") && Districtid.equals("") && chip_Distancename.equals("")){
                    clear_Fltr.setVisibility(View.GONE);
                }

                // Commits the working values to the applied ones, then picks a branch. No distance
                // with at least one id applies the region filter. A distance with any empty id
                // drops the region and starts the location search. No distance with no ids only
                // closes. For example, a country alone with no distance takes the first branch,
                // because that branch is checked first.
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    chip_Distancename = Dist;
                    chip_Countryid = Countryid;
                    chip_Stateid = Stateid;
                    chip_Districtid = Districtid;
                    // Region branch: the chips are rebuilt and `refreshList` requests page 0 with
                    // the applied ids.
                    if(chip_Distancename.equals("") && (!chip_Countryid.equals("") || !chip_Stateid.equals("") || !chip_Districtid.equals(""))){
                        setChips();
                        refreshList();
                        dialog.dismiss();
                    }else if (!chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))){
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        chip_Countryid = "";
                        chip_Stateid= "";
                        chip_Districtid = "";
                        chip_Countryname = "";
                        chip_Statename = "";
                        chip_Districtname = "";
                        setChips();
                        askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                        dialog.dismiss();
                    }else if(chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals(""))) {
                        dialog.dismiss();
                    }
                    }
                });

                // Clears every working and applied value, empties the chip row, and reloads page 0
                // with the current search text and no region.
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
                        Dist ="";
                        Distancename = "";
                        setChips();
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
                        arraycollectioncenter = new ArrayList<>();
                        String searchText = searchTxt.getText().toString();
                        populateDetails(Countryid, Stateid, Districtid, searchText);
                        dialog.dismiss();
                    }
                });

                // Discards edits made in the dialog by restoring the working ids from the applied
                // ones. Only the ids are restored.
                final RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);
                back_Rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        return view;
    }


    /**
     * Titles for the searchable spinners. `GetStateData` also calls this when a country has no
     * states.
     */
    private void setSpinnerTitle() {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        nearestLab.setTitle("Choose minimum distance (Km)");
    }

    /**
     * Rebuilds the chip row from the applied names. Distance and region are exclusive here: with a
     * distance, the three region names are cleared and a single distance chip is shown. For
     * example, with country, state and district names and no distance, the list is `[country,
     * state, district]` at indices 0, 1 and 2.
     */
    private void setChips() {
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
        }else{
            chip_Countryname = "";
            chip_Statename = "";
            chip_Districtname = "";
            mTagList1.add(new Tag(chip_Distancename, 3));
        }
        // A new adapter and style settings are applied on every call, then the new list is handed
        // over.
        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getActivity());
        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));

        mTextChipLayout.setChipList(mTagList1);
        // Matches the tapped chip by its text against the current names, in the order country,
        // state, district, distance. If two levels share the same text, the first match wins.
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip){
                if(chip.getText().equals(chip_Countryname)){
                    // The country chip alone is removed directly. When lower levels exist they are
                    // cleared too, because a state or district filter is not kept without its
                    // country.
                    if(chip_Statename.equals("") && chip_Districtname.equals("")) {
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid ="";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    }else{
                        // Removes from the highest index down so the lower indices stay valid.
                        // With three chips, removing 2, then 1, then 0 empties the list. With two
                        // chips, removing 1 and then 0 does the same.
                        if(!chip_Statename.equals("") && !chip_Districtname.equals("")){
                            mTagList1.remove(2);
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        }else if(!chip_Statename.equals("")){
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        }
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid ="";
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        chip_Districtname = "";
                        chip_Districtid = "";
                        Districtid = "";
                        refreshList();
                    }
                }else
                if(chip.getText().equals(chip_Statename)){
                    // Removing a state also removes its district. Indices 2 and 1 are dropped,
                    // leaving the country chip at index 0.
                    if(chip_Districtname.equals("")) {
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    }else{
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        chip_Districtname = "";
                        chip_Districtid = "";
                        Districtid = "";
                        Log.e("index0","----"+ Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1","----"+ Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2","----"+ mTagList1.indexOf(chip_Districtname));
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTextChipLayout.refresh();
                        refreshList();
                    }
                }else if(chip.getText().equals(chip_Districtname)){
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();

                }else if(chip.getText().equals(chip_Distancename)){
                    chip_Distancename = "";
                    Dist = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
            }
        });
    }

    /**
     * Starts a new paged search from offset 0 with the applied `chip_` ids, while other reset
     * paths pass the working ids. Later pages from `add` use the working ids, which match these
     * once the dialog is closed.
     */
    public void refreshList() {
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
        arraycollectioncenter = new ArrayList<>();
        String searchText = searchTxt.getText().toString();
        populateDetails(chip_Countryid, chip_Stateid, chip_Districtid, searchText);
    }

    /**
     * Hides the keyboard for the view that currently has focus. The boolean parameter is never
     * read.
     */
    protected void showSoftwareKeyboard(boolean showKeyboard) {
        Activity activity = getActivity();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Without the permission, a request is made (both rationale branches make the same call), and
     * the search continues in `onRequestPermissionsResult`. With it, the search runs now when the
     * GPS or network provider is enabled.
     */
    public void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            // A provider check that throws counts as disabled.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            // One enabled provider, GPS or network, is enough to search by distance
            if (gps_enabled || network_enabled) {
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // Maps the distance spinner position to a radius in km: 0 is 5, 1 is 10, 2 is 20
                // and 3 is 50. Any other `pos` sends no request.
                if(pos == 0) {
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),5.00);
                    Log.e("ggggg","ggggg"+ gpsTracker.getLongitude()+ "--"+ gpsTracker.getLatitude());
                }else if(pos == 1){
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),10.00);
                }else if(pos == 2){
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),20.00);
                }else if(pos == 3){
                    getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),50.00);
                }
            } else {
                // With both providers off, no search is sent. The user is prompted to turn on
                // location and must apply the distance again.
                hasEnabled();
                nearestLab.setHint("Distance");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission state again instead of reading `grantResults`. A denial, or any
        // code other than 1 (`LOCATION`), does nothing.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
             switch (requestCode) {
                case 1:
                     CurrentLocation();
                     break;
            }
        }
    }

    /**
     * Same provider check and radius mapping as the granted branch of `askForPermission`. It runs
     * after the permission is granted.
     */
    private void CurrentLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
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
        }else {
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            if(pos == 0) {
                getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),5.00);
                Log.e("ggggg","ggggg"+ gpsTracker.getLongitude()+ "--"+ gpsTracker.getLatitude());
            }else if(pos == 1){
                getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),10.00);
            }else if(pos == 2){
                getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),20.00);
            }else if(pos == 3){
                getNearestLab(gpsTracker.getLongitude(), gpsTracker.getLatitude(),50.00);
            }
        }
    }

    /**
     * Sets the host activity to finish on touches outside its window, then picks a toast or the
     * settings prompt by GPS hardware presence and GPS state.
     */
    private void hasEnabled() {
        getActivity().setFinishOnTouchOutside(true);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE );
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && hasGPSDevice(getActivity()) ) {
            Toast.makeText(getActivity(),"Gps already enabled",Toast.LENGTH_SHORT).show();
        } else if(!hasGPSDevice(getActivity()) ) {
            Toast.makeText(getActivity(),"Gps not Supported",Toast.LENGTH_SHORT).show();
        }
        // Only a device that has GPS switched off gets the settings prompt; the cases above get
        // their own toast.
        else if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getActivity()) ){
            enableLoc();
        }
        else {
            Toast.makeText(getActivity(),"Gps already enabled",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tests whether a GPS provider exists, not whether it is enabled. A null manager or provider
     * list counts as no GPS.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ( mgr == null )
            return false;
        final List<String> providers = mgr.getAllProviders();
        if ( providers == null )
            return false;
        return providers.contains( LocationManager.GPS_PROVIDER );
    }

    /**
     * Builds and connects a Play services client only to run a location-settings check for a
     * high-accuracy request. The intervals describe that request; no location updates are
     * requested here.
     */
    private void enableLoc() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Reconnects when the connection is suspended.
                        googleApiClient.connect();
                    }

                    @Override
                    public void onConnected(Bundle bundle) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.d("Location error", "Location error " + result.getErrorCode());
                    }
                }).build();
        googleApiClient.connect();
        final GoogleApiClient client = googleApiClient;

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Asks the settings API to show the enable-location dialog when resolution is required.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client is used only for this one check, so it is disconnected as soon as the
                // result arrives.
                client.disconnect();
                // Only `RESOLUTION_REQUIRED` is handled. Other status codes produce no UI.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Radius search: a single request with no paging. Note the argument order, longitude then
     * latitude. Results go into their own lists, shown by SearchLabAdapterHome like the paged rows.
     */
    public void getNearestLab(double longitude, double latitude, double distance) {
        // New lists on every call, so the lists currently shown stay untouched while this request
        // is pending.
        arrayName = new ArrayList<>();
        arrayMobile = new ArrayList<>();
        arrayContactName = new ArrayList<>();
        arrayLabId = new ArrayList<>();
        arrayDistance = new ArrayList<>();
        arrayCloseTime = new ArrayList<>();
        arrayOpenTime = new ArrayList<>();
        arrayspinfacility = new ArrayList<>();
        arraydistancecity = new ArrayList<>();
        arraydistancecollectioncenter = new ArrayList<>();

        // The body is `{"laboritory": {longitude, latitude, distance, get_all_confirmed_labs:
        // "1"}}`, with the key spelled as the server reads it here.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("longitude", longitude);
            deviceJObject.put("latitude", latitude);
            deviceJObject.put("distance",distance);
            deviceJObject.put("get_all_confirmed_labs", "1");
            returnedJObject.put("laboritory", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reloads the saved token into `Config.ACCESS_TOKEN`, which `getHeaders` reads when the
        // request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.UR_PATIENT_NEAREST_LAB, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Nearest Lab response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    // A successful reply also clears the working region and empties the state and
                    // district spinners. Those spinners exist because this path starts from the
                    // dialog's Apply.
                    if(status.equals("success")){
                        Countryid="";
                        Stateid="";
                        Districtid = "";
                        spinnerstate.setAdapter(null);
                        spinnerdistrict.setAdapter(null);
                        JSONArray jsonData = response.getJSONArray("data");
                        // An empty result shows the no-data layout and leaves the list's current
                        // adapter in place.
                        if(jsonData==null || jsonData.length()<=0) {
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }else{
                            for (int i = 0; i < jsonData.length(); i++) {
                                // `getString` throws on a missing key, which ends the loop in the
                                // outer catch. For example, if row 3 lacks "city", rows 0 to 2 sit
                                // in the local lists but are never shown, because the lists are
                                // published only after the loop.
                                String labName = ((JSONObject) jsonData.get(i)).getString("lab_name");
                                String contactMobile = ((JSONObject) jsonData.get(i)).getString("contact_person_mobile");
                                String contactName = ((JSONObject) jsonData.get(i)).getString("contact_person_name");
                                String labId = ((JSONObject) jsonData.get(i)).getString("id");
                                String openTime = ((JSONObject) jsonData.get(i)).getString("start_time");
                                String closeTime = ((JSONObject) jsonData.get(i)).getString("close_time");
                                String city = ((JSONObject) jsonData.get(i)).getString("city");
                                String collection_center = ((JSONObject) jsonData.get(i)).getString("collection_center");
                                String lab_address = "";
                                if (((JSONObject) jsonData.get(i)).has("address_line_1")) {
                                    lab_address = ((JSONObject) jsonData.get(i)).getString("address_line_1");
                                }
                                if (((JSONObject) jsonData.get(i)).has("address_line_2")) {
                                    lab_address = lab_address + "\n" + ((JSONObject) jsonData.get(i)).getString("address_line_2");
                                }
                                try {
                                    ArrayList<String> current_facilities = new ArrayList<>();
                                    // "facilities" is read as a string and parsed as a JSON array
                                    // of objects. Only their "name" values are kept, joined with
                                    // ", ". On failure "" is added, so the ten lists stay aligned.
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
                                arrayName.add(labName);
                                // The address is stored in `arrayDistance`, which is then
                                // published as `arrayAddress`.
                                arrayDistance.add(lab_address);
                                arrayMobile.add(contactMobile);
                                arrayContactName.add(contactName);
                                arrayLabId.add(labId);
                                arrayOpenTime.add(openTime);
                                arrayCloseTime.add(closeTime);
                                arraydistancecity.add(city);
                                arraydistancecollectioncenter.add(collection_center);
                            }

                            // Shown by the paged rows' adapter, so Select opens the direct home-visit
                            // request here too; no later pages are asked for these rows.
                            arrayName1 = arrayName; arrayAddress = arrayDistance; arrayMobile1 = arrayMobile; arrayContactName1 = arrayContactName; arrayLabId1 = arrayLabId;
                            arrayOpenTime1 = arrayOpenTime; arrayCloseTime1 = arrayCloseTime; facilityList = arrayspinfacility; arraycity = arraydistancecity; arraycollectioncenter = arraydistancecollectioncenter;
                            // Unbinding stops `Paginate` from calling `onLoadMore`, which would
                            // otherwise append region-search pages onto these radius results.
                            if (paginate != null) paginate.unbind();
                            dataAdapter = new SearchLabAdapterHome(getActivity(), healthapp_id, familyName);
                            listView.setAdapter(dataAdapter);
                        }
                    }else if(status.equals("failure")){
                        NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(), "No Collection Centers Found");
                        noDataAdapter.notifyDataSetChanged();
                        listView.setAdapter(noDataAdapter);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Parses the reply a second time for an "error" key, whatever the status.
                // "invalid_grant" hands this request to the token refresh under its queue tag; any
                // other error text is shown as a toast.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("error")) {
                        String error = jObj.getString("error");
                        if (error.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_nearest_lab");
                        } else {
                            Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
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

                // A Volley authentication failure takes the same token-refresh path.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_nearest_lab");
                }
            }
        }) {
            // Built at send time, so the bearer token is whatever `Config.ACCESS_TOKEN` holds
            // then.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Volley retry policy: initial timeout 0 ms, one retry, backoff multiplier 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Queued under the tag that the token-refresh call also receives.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }


    /**
     * Requests one page of the region or text search at offset `items`, with page size
     * `Config.itemsPerPage`, and appends its rows to the static lists. Empty strings mean no
     * filter for that level. `flag` decides whether the reply starts a new list or extends the
     * current one.
     */
    public void populateDetails(String countryid, String stateid, String districtid, String s) {

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("country", countryid);
            deviceJObject.put("state", stateid);
            deviceJObject.put("district", districtid);
            deviceJObject.put("search", s);
            deviceJObject.put("get_all_confirmed_labs","1");
            // Body shape: `{"collection_center": {start, limit, country, state, district, search,
            // get_all_confirmed_labs: "1"}}`.
            returnedJObject.put("collection_center", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offset advances as soon as the request is built, not when the response arrives, so
        // hasLoadedAllItems() already counts the page in flight. With itemsPerPage 10, the first
        // call sends start 0 and leaves items at 10; the next call sends start 10. A network error
        // gives the offset back so the page is requested again.
        final int pageStart = items;
        items += Config.itemsPerPage;
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The full-screen overlay is shown only for a first page. Later pages rely on `Paginate`'s
        // loading row.
        if(flag==1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        // A request still out for an earlier search is dropped, so its reply cannot land in the
        // lists of this one.
        if (jsonObjReq != null) jsonObjReq.cancel();
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.UR_PATIENT_SEARCH_LAB, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Clearing `loading` here, before parsing, lets `Paginate` ask for the next page
                // once the list is refreshed.
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                Log.e(TAG, "Search Lab response (onResponse): " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    // `count` is parsed from a string. A non-numeric value throws into the catch,
                    // so no rows are added and `totalItems` keeps its old value.
                    if(status.equals("success")) {
                        JSONObject jsonObjectData = response.getJSONObject("data");
                        totalItems = Integer.parseInt(jsonObjectData.getString("count"));
                        // Rows are nested as `data.data`, next to the `count` field.
                        JSONArray jsonData = jsonObjectData.getJSONArray("data");
                     for(int i = 0 ; i<jsonData.length();i++){
                        // Each row reads all its fields before adding anything. A row missing a
                        // key therefore adds nothing and ends the loop, leaving the earlier rows
                        // added and the lists aligned.
                        String labName = ((JSONObject) jsonData.get(i)).getString("lab_name");
                        String contactMobile = ((JSONObject) jsonData.get(i)).getString("contact_person_mobile");
                        String contactName = ((JSONObject) jsonData.get(i)).getString("contact_person_name");
                        String labId = ((JSONObject) jsonData.get(i)).getString("id");
                        String openTime = ((JSONObject) jsonData.get(i)).getString("start_time");
                        String closeTime = ((JSONObject) jsonData.get(i)).getString("close_time");
                        String city = ((JSONObject) jsonData.get(i)).getString("city");
                        String collection_center = ((JSONObject) jsonData.get(i)).getString("collection_center");
                        String lab_address = "";
                        if (((JSONObject) jsonData.get(i)).has("address_line1")) {
                            lab_address = ((JSONObject) jsonData.get(i)).getString("address_line1");
                        }
                        if (((JSONObject) jsonData.get(i)).has("address_line2")) {
                            lab_address = lab_address + "\n" + ((JSONObject) jsonData.get(i)).getString("address_line2");
                        }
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
                        arraycollectioncenter.add(collection_center);
                    }
                        // First page of a search: a new adapter is set on the list and `Paginate`
                        // is rebound to it. `flag` then drops to 0, so later pages only notify.
                        if (flag==1) {
                            dataAdapter = new SearchLabAdapterHome(getActivity(), healthapp_id, familyName);
                            listView.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();
                            setupPagination();
                            flag = 0;
                        }
                    // Later pages only notify, since their rows were appended to the same static
                    // lists.
                    dataAdapter.notifyDataSetChanged();
                    loading = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The error check runs whatever the status was. "invalid_grant" triggers a token
                // refresh with this request; other error text is shown as a toast.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("error")) {
                        String error = jObj.getString("error");
                        if (error.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_search_lab");
                        } else {
                            Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A zero server count shows the no-data layout. `totalItems` holds the count from
                // the latest successful parse.
                if(totalItems==0){
                    nodata_rl_id.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing `loading` lets `Paginate` try again on the next scroll.
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                Log.e(TAG, "Search Lab Error (onError): " + error.getMessage());

                // An auth failure keeps the advanced offset and hands this request to the token
                // refresh.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_search_lab");
                } else if (items == pageStart + Config.itemsPerPage) {
                    items = pageStart;
                }
            }
        }) {
            // These headers are built when the request is sent, so they carry the token loaded
            // just before queuing.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_search_lab");

    }
    @Override
    public void onLoadMore() {
        // Sets `loading` before posting, so `isLoading` reports true until the page's reply or
        // error arrives. The post with no delay runs `apiCallback` on a later turn of the main
        // thread.
        loading = true;
        handler.postDelayed(apiCallback, 0L);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Counts the page in flight, because `items` advances when a request is sent. With 25
        // matches and a page size of 10, `items` is 10, 20 and then 30 after three pages, and 30 ≥
        // 25 stops paging.
        return items >= totalItems;
    }
    /**
     * Fetches the next page with the box's current text at the present offset.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run(){
            add(searchTxt.getText().toString());
        }
    };

    /**
     * Unbinding first leaves one `Paginate` attached to the list. Removing a queued `apiCallback`
     * keeps a page from an earlier search from being sent after the new first page. `loading` is
     * reset so the new binding can ask for pages.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }
        handler.removeCallbacks(apiCallback);
        loading = false;
        // Paging starts when the list is within `Config.threshold` rows of its end, and a loading
        // row is appended while a page is pending.
        paginate = Paginate.with(listView, this)
                .setOnScrollListener(this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Fetches countries without an `Authorization` header. The local `jsonObjReq` hides the field,
     * so `populateDetails` never cancels this request.
     */
    private void getCountryData() {

        String tag_string_req = "req_country";
        // The overlay shown here is hidden by this request's response or error.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "Country Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                // Both lists are cleared before parsing. A parse error partway leaves only the
                // entries read before it.
                CountryId_List.clear();
                CountryName_List.clear();
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject json = mainData.getJSONObject(i);
                        // The id is read as a number and stored as a string, so `indexOf` can
                        // compare it with `chip_Countryid`.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                } else {
                    spinnercountry.setAdapter(null);
                }
                // `indexOf` returns -1 for an applied country that is absent from the reply. The
                // catch covers a `setSelection` call that throws on it.
                if (!chip_Countryid.equals("")) {
                    try {
                        int current_index = CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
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
     * Fetches states for the working `Countryid`, appended directly to the state URL.
     */
    private void GetStateData() {

        String tag_string_req = "req_state";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("", "State Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                StateId_List.clear();
                StateName_List.clear();
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("state");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        StateName_List.add(obj.getString("name"));
                        StateId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no states for the country, the state and district working values and names
                // are cleared and both spinners are emptied, so no stale lower level survives.
                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, StateName_List));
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
                // Reselects the applied state. `indexOf` gives -1 when the state is not in this
                // country's list.
                if (!chip_Stateid.equals("")) {
                    try {
                        int current_index = StateId_List.indexOf(chip_Stateid);
                        spinnerstate.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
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
     * Fetches districts for the working `Stateid`, appended directly to the district URL.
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
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("district");
                    // For a non-empty reply, index 0 is a placeholder with id "" and the district
                    // string resource as its label. For example, 3 districts give 4 entries, and
                    // real ones start at index 1.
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
                // The lists are empty only when the reply had no districts or failed before the
                // placeholder was added. The working district and its name are then cleared.
                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                } else {
                    Districtid = "";
                    chip_Districtname = "";
                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }

                // Reselects the applied district by id. The placeholder shift is handled because
                // the id list includes it.
                if (!chip_Districtid.equals("")) {
                    try {
                        int current_index = DistrictId_List.indexOf(chip_Districtid);
                        spinnerdistrict.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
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
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }


    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Holds the text view of the custom loading row so `bindView` can update it without another
     * lookup.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

        /**
         * Requests the next page with the working ids and the given text. The offset comes from
         * `items`, not from the arguments.
         */
        public void add(String s){
            populateDetails(Countryid, Stateid, Districtid, s);
        }

    /**
     * Used only when `customLoadingListItem` is true. It reads the static `dataAdapter`, so it can
     * only report the rows of the most recently created adapter.
     */
    static class CustomLoadingListItemCreator implements LoadingListItemCreator {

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
            // Shows the adapter's current row count above the loading text.
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", dataAdapter.getCount()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The watcher is detached while the text is cleared, so this clearing does not reload.
            // Removing it before adding keeps repeated resumes from attaching it twice.
            searchTxt.removeTextChangedListener(editsearchWatcher);
            searchTxt.setText("");
            searchTxt.addTextChangedListener(editsearchWatcher);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Typing non-empty text does nothing here; only an edit that leaves the box empty acts. That
     * includes `setText("")` from the distance spinner.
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
            // Reload the unfiltered list once the search text is cleared
            if(s.length()==0){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                // Same reset as a new search, then page 0 with empty text and the working region
                // ids.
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
                arraycollectioncenter= new ArrayList<>();
                String searchText = searchTxt.getText().toString();
                populateDetails(Countryid, Stateid, Districtid, searchText);
            }
        }
    };


    @Override
    public void onDetach(){
        super.onDetach();
        hideKeyboard();
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
