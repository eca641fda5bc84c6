/*
 * Finds labs for a home visit in two ways: a paged text search on the server, filtered by country,
 * state and district, or a one-time nearby query built from the device location and a chosen
 * radius. onCreateView wires the search box, the search button, the keyboard search action and a
 * filter dialog. Each of these resets the shared offset, the flag and the public static result
 * lists before calling populateDetails. The first successful page of a search builds a
 * SearchLabAdapter and binds Paginate, which calls onLoadMore for further pages until items
 * reaches totalItems. In the dialog, a region choice becomes removable chips that reload through
 * refreshList, while a distance choice goes through the permission and location checks in
 * askForPermission to getNearestLab, which replaces the list with a LabListAdapter.
 */
package in.healthapp.customer.cust_fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import in.healthapp.customer.cust_data.Tag;
import in.healthapp.helper.GPSTracker;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.LabListAdapter;
import in.healthapp.lab.lab_adapter.SearchLabAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Paginate.Callbacks so the Paginate library can ask isLoading and hasLoadedAllItems
 * and call onLoadMore as the list nears its end. The fragment is also passed to Paginate as its
 * scroll listener, but its two scroll methods do nothing.
 */
public class HomeVisitSelectLabFragment extends Fragment implements Paginate.Callbacks, AbsListView.OnScrollListener {


    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    ListView listView;
    private Handler handler;
    Button btnSearch;
    EditText searchTxt;

    RelativeLayout loading_Rl, offline_rl, nodata_rl_id;

    /**
     * Offset of the next page to request. populateDetails sends it as start and advances it by
     * Config.itemsPerPage. Every new search, clear or filter change sets it back to 0 before
     * calling populateDetails.
     */
    private int items;
    /**
     * Number of matching labs reported by the last successful search reply. It is static, so it
     * keeps its value across instances of this fragment. hasLoadedAllItems compares items against
     * it, and the no-data panel shows when it is 0.
     */
    public static int totalItems;
    SearchableSpinner nearestLab;
    private SearchableSpinner spinnercountry, spinnerdistrict, spinnerstate;
    /**
     * Working filter ids, edited by the dialog spinners. The search box, the search button,
     * onLoadMore and the text watcher send these. They are copied into the chip_ ids only when
     * Apply is pressed, and an empty string means no filter.
     */
    public String Countryid = "", Stateid = "", Districtid = "";
    /**
     * Committed filter ids, set by Apply and shown as chips. refreshList sends these instead of
     * the working ids. The dialog's back control copies them back into the working ids to undo
     * picks that were not applied.
     */
    public String chip_Countryid = "", chip_Stateid = "", chip_Districtid = "";
    /**
     * Chip labels and the distance choice. Dist holds the distance label picked in the dialog
     * until Apply moves it into chip_Distancename. Empty strings here mean that no chip of that
     * kind is shown.
     */
    public String chip_Countryname = "", chip_Statename = "", chip_Distancename = "", chip_Districtname = "", Dist = "", Distancename = "";
    /**
     * Parallel id and name lists behind the three region spinners. Each reply clears and refills
     * its own pair, so the spinner position i maps to the id at index i in the matching id list.
     */
    private ArrayList<String> CountryId_List, CountryName_List, StateId_List, StateName_List, DistrictId_List, DistrictName_List;
    /**
     * Static result lists for the paged search. A new search replaces them with new empty lists,
     * and each reply appends one entry per lab to all nine, so the same index refers to the same
     * lab in every list.
     */
    public static ArrayList<String> arrayName1, arrayAddress, arrayMobile1, arrayContactName1, arrayLabId1, arraycity, arrayOpenTime1, arrayCloseTime1, facilityList;
    /**
     * Per-call lists for the nearby result. getNearestLab creates them afresh on each call and
     * hands them straight to a LabListAdapter. arrayDistance holds the address text, not a
     * distance.
     */
    ArrayList<String> arrayName, arrayDistance, arrayMobile, arrayContactName, arrayLabId, arraydistancecity, arrayspinfacility, arrayOpenTime, arrayCloseTime;
    /**
     * Labels offered by the distance spinner. Their order sets the radius, because the picked
     * position pos maps 0, 1, 2 and 3 to 5, 10, 20 and 50 km in askForPermission and
     * onRequestPermissionsResult.
     */
    ArrayList<String> distance;

    /**
     * Adapter for the paged search. It is created only on the first successful page of each
     * search; later pages only call notifyDataSetChanged on it.
     */
    SearchLabAdapter dataAdapter;
    JsonObjectRequest jsonObjReq;


    private PrefManager_Token prefM_token;
    public ChipView mTextChipLayout;
    /**
     * Chip list rebuilt by setChips. The chip click handler removes entries from it by position,
     * which relies on setChips adding country, state and district in that order.
     */
    public List<Chip> mTagList1;

    /**
     * Position last picked in the distance spinner. It stays 0 until a pick is made, so the
     * location flow defaults to the 5 km radius.
     */
    int pos;
    /**
     * Value that isLoading reports to Paginate. While it is true, Paginate does not call
     * onLoadMore again, so two requests for the same offset are not started from scrolling.
     */
    private boolean loading;
    private Paginate paginate;

    /**
     * Options read by setupPagination: whether Paginate adds a loading row, and whether that row
     * comes from CustomLoadingListItemCreator instead of the library default.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Set to 1 whenever a new search starts. populateDetails then shows the full-screen loader,
     * and the first successful reply builds a new adapter, rebinds pagination and sets the flag
     * back to 0, so later pages only append.
     */
    int flag = 0;


    /**
     * Posted by onLoadMore to fetch the next page using the working filters and whatever text the
     * search box holds at that moment.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {

            populateDetails(Countryid, Stateid, Districtid, searchTxt.getText().toString());


            // Stays set while the request is in flight; the response or error clears it.
            loading = true;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, loads the two fonts from assets, finds the views and wires every
        // listener. When the network is up it also requests the first unfiltered page.
        View view = inflater.inflate(R.layout.hv_selectlab_fragment, container, false);

        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));
        listView = (ListView) view.findViewById(R.id.hv_listview);

        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        btnSearch = (Button) view.findViewById(R.id.btn_hv_searchLab);
        searchTxt = (EditText) view.findViewById(R.id.searchlab_et_id);
        searchTxt.setText("");
        prefM_token = new PrefManager_Token(getActivity());
        handler = new Handler();

        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) view.findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout) view.findViewById(R.id.nodata_rl_id);
        LinearLayout filter_ll = (LinearLayout) view.findViewById(R.id.filter_ll_id);
        mTextChipLayout = (ChipView) view.findViewById(R.id.text_chip_layout);
        CountryName_List = new ArrayList<String>();
        CountryId_List = new ArrayList<String>();
        StateName_List = new ArrayList<String>();
        StateId_List = new ArrayList<String>();

        DistrictName_List = new ArrayList<String>();
        DistrictId_List = new ArrayList<String>();

        // The four distance labels are fixed here, so the distance spinner always has these
        // entries in this order.
        distance = new ArrayList<>();
        distance.add("Nearby 5 Km");
        distance.add("Nearby 10 Km");
        distance.add("Nearby 20 Km");
        distance.add("Nearby 50 Km");


        btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
        searchTxt.setTypeface(Font_Regular);
        TextView filter = (TextView) view.findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);
        // The watcher is attached after the text was set to empty above, so that setText does not
        // trigger an extra reload while the fragment is being built.
        searchTxt.addTextChangedListener(editsearchWatcher);

        // The first page goes out with all ids empty and empty search text, so the server is asked
        // for every lab. Without a network only the offline panel is shown and no request is made.
        if (Utils.isNetworkAvailable(getActivity())) {
            items = 0;
            flag = 1;
            String searchText = searchTxt.getText().toString();
            // Fresh lists empty the result before page 0 arrives. The same reset block appears
            // wherever a new search starts: the button, the keyboard action, Clear, refreshList
            // and the text watcher.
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
            populateDetails(Countryid, Stateid, Districtid, searchText);

        } else {
            offline_rl.setVisibility(View.VISIBLE);
        }
        // Runs a new text search. The offset and list reset is the same as in refreshList, but
        // this sends the working Countryid, Stateid and Districtid rather than the committed chip_
        // values.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                String searchText = searchTxt.getText().toString();
                // Empty text is refused with a toast, and the listed labs stay.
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
                    populateDetails(Countryid, Stateid, Districtid, searchText);
                }
            }
        });

        // The keyboard search action repeats the button logic. It returns true only for
        // IME_ACTION_SEARCH, so other editor actions keep their default handling.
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
                        populateDetails(Countryid, Stateid, Districtid, searchText);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Builds a new filter dialog on each tap. The dialog is not cancelable, so it closes only
        // through Apply, Clear or the back control.
        filter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view1) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.patient_lab_searchspinner_dialog);
                dialog.setCancelable(false);

                // Copies the current window attributes, then widens the dialog to the screen width
                // while its height follows its content.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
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

                // Hints are set only for filters that are not committed. Committed ones are
                // reselected once their spinner data arrives from the server.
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

                setSpinnerTitle();


                // With a committed country, states are fetched right away for the working
                // Countryid. Districts are fetched only when a full country, state and district
                // filter is committed, so every saved choice can be reselected.
                if (!chip_Countryid.equals("")) {
                    getCountryData();
                }
                if (!chip_Countryid.equals("")) {
                    GetStateData();
                }
                if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                    GetDistrictData();
                }
                if (distance.size() != 0) {
                    nearestLab.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, distance));

                } else {
                    nearestLab.setAdapter(null);

                }
                // Reselects the committed distance label. indexOf runs only after contains has
                // confirmed the label is present, so setSelection never receives -1.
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

                // Picking a distance clears the working region ids and the search text, which
                // keeps the distance and region filters apart. Setting empty text lets the text
                // watcher start an unfiltered reload with the now-empty ids.
                nearestLab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        pos = position;

                        // Only Dist carries the choice to Apply; pos is kept separately for the
                        // radius mapping in the location flow.
                        Dist = distance.get(position);

                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        Distancename = "Within " + distance.get(position) + " km";
                        searchTxt.setText("");
                        // A spinner that currently has a selection gets its hint back. The
                        // selection itself is not cleared here.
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

                // A country pick drops the distance choice and any earlier country, then loads
                // that country's states. Because Dist is cleared, Apply will later take the region
                // path.
                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Close keyboard
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Countryid = "";
                        chip_Countryname = "";
                        Dist = "";
                        if (nearestLab.getSelectedItem() != null) {

                            nearestLab.setHint("Distance");
                        }
                        // The spinner position indexes the parallel lists that getCountryData
                        // filled in the same order.
                        Countryid = CountryId_List.get(i);
                        chip_Countryname = CountryName_List.get(i);
                        GetStateData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Close keyboard
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The size check keeps get(i) from running against an empty list.
                        // GetDistrictData is called either way and uses whatever Stateid currently
                        // holds.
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

                spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Close keyboard
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same guard as for states. A district pick fetches nothing; it only sets
                        // the working id and the chip name. Index 0 is the placeholder entry that
                        // GetDistrictData adds, so picking it sets Districtid to empty while
                        // chip_Districtname takes the placeholder text.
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
                // Countries are always requested when the dialog opens. The reply fills the
                // spinner and reselects the committed country, if there is one.
                getCountryData();
                // Clear is hidden when no working region id and no committed distance is set,
                // since there is nothing to clear.
                if (Countryid.equals("") && Stateid.equals("") && Districtid.equals("") && chip_Distancename.equals("")) {
                    clear_Fltr.setVisibility(View.GONE);
                }

                // Commits the working values, then takes one of three paths. A region without a
                // distance sets chips and reloads the paged list. A distance without a full region
                // wipes every region value, shows the distance chip and starts the location check.
                // Neither just closes the dialog. For example, country 5 with no distance takes
                // the first path, while Nearby 10 Km with pos 1 takes the second and searches
                // within 10 km.
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chip_Distancename = Dist;

                        chip_Countryid = Countryid;
                        chip_Stateid = Stateid;
                        chip_Districtid = Districtid;


                        if (chip_Distancename.equals("") && (!chip_Countryid.equals("") || !chip_Stateid.equals("") || !chip_Districtid.equals("")))
                        {
                            setChips();
                            refreshList();
                            dialog.dismiss();
                        }

                        else if ((!chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals("")))) {
                            // The distance path empties both the working and the committed region
                            // values, so the chips and any later page loads carry no region.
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
                            // LOCATION is 1, the request code that onRequestPermissionsResult
                            // matches in case 1.
                            askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                            dialog.dismiss();
                        }
                        else if (chip_Distancename.equals("") && (chip_Countryid.equals("") || chip_Stateid.equals("") || chip_Districtid.equals("")))
                        {
                            dialog.dismiss();
                        }
                    }
                });
                // Resets every working, committed and distance value and empties the chips. It
                // then restarts the search from offset 0 with the current text and no filters.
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
                        String searchText = searchTxt.getText().toString();
                        populateDetails(Countryid, Stateid, Districtid, searchText);
                        dialog.dismiss();

                    }
                });


                // Back discards dialog picks by restoring only the three working ids from the
                // committed ones. Names and Dist are not restored here.
                RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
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
     * Sets the dialog titles of the four spinners. It is called when the dialog opens and again
     * when an empty state reply resets the spinners.
     */
    private void setSpinnerTitle() {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        nearestLab.setTitle("Choose minimum distance (Km)");
    }

    /**
     * Rebuilds the chip row from the committed names. When chip_Distancename is set, only a
     * distance chip is shown and the region names are cleared. Otherwise there is one chip for
     * each non-empty name, in the order country, state, district. Clicking a chip removes that
     * filter and any finer filter under it, then reloads through refreshList.
     */
    private void setChips() {
        mTagList1 = new ArrayList<>();

        if (chip_Distancename.equals("")) {
            if (!chip_Countryname.equals("")) {
                mTagList1.add(new Tag(chip_Countryname, 3));
            }
            if (!chip_Statename.equals("")) {
                mTagList1.add(new Tag(chip_Statename, 3));
            }
            if (!chip_Districtname.equals("")) {
                mTagList1.add(new Tag(chip_Districtname, 3));
            }
        } else {
            chip_Countryname = "";
            chip_Statename = "";
            chip_Districtname = "";

            mTagList1.add(new Tag(chip_Distancename, 3));
        }


        // A new adapter and chip layout are set on each rebuild, so the row always shows exactly
        // mTagList1.
        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getActivity());
        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // Chips are matched by their text and tested in the order country, state,
                // district, distance. If two filters share a name, the first matching branch
                // handles the click.
                if (chip.getText().equals(chip_Countryname)) {
                    // Removing the country also removes the state and district, because they
                    // belong to it. With only a country chip, that single chip is removed.
                    if (chip_Statename.equals("") && chip_Districtname.equals("")) {
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    } else {
                        // Indexes 2, 1 and 0 are removed from the end first, so the earlier
                        // indexes do not shift. With chips [country, state, district] this empties
                        // the list.
                        if (!chip_Statename.equals("") && !chip_Districtname.equals("")) {
                            mTagList1.remove(2);
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        } else if (!chip_Statename.equals("")) {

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
                        refreshList();
                    }

                } else if (chip.getText().equals(chip_Statename)) {
                    // A state chip without a district is simply removed. Otherwise the district
                    // goes with it.
                    if (chip_Districtname.equals("")) {
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    } else {
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        chip_Districtname = "";
                        chip_Districtid = "";
                        Districtid = "";
                        Log.e("index0", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2", "----" + mTagList1.indexOf(chip_Districtname));
                        // With country, state and district chips present, removing index 2 and
                        // then index 1 leaves only the country chip.
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTextChipLayout.refresh();
                        refreshList();
                    }

                } else if (chip.getText().equals(chip_Districtname)) {
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();

                } else if (chip.getText().equals(chip_Distancename)) {

                    // Clears the distance and reloads the paged search with the committed region
                    // ids. Those were emptied when the distance was applied, so the full list
                    // returns.
                    chip_Distancename = "";
                    Dist = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
            }
        });
    }

    /**
     * Starts a new paged search from offset 0 using the committed chip_ ids rather than the
     * working ones, so dialog picks that were not applied have no effect.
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
        String searchText = searchTxt.getText().toString();
        populateDetails(chip_Countryid, chip_Stateid, chip_Districtid, searchText);
    }

    /**
     * LOCATION is the permission request code handled in case 1 below. REQUEST_LOCATION is passed
     * to startResolutionForResult when the settings dialog is shown.
     */
    final static Integer LOCATION = 1;
    static final int REQUEST_LOCATION = 199;

    /**
     * Without the permission, it asks for it and the flow continues in onRequestPermissionsResult;
     * both rationale branches make the same request. With the permission, it checks that the GPS
     * or the network provider is on, then maps pos to a radius and calls getNearestLab with the
     * tracker's coordinates. If neither provider is on, it goes to hasEnabled and puts the
     * distance hint back.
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

            // Each provider check is wrapped so that an exception leaves its flag false, meaning
            // the provider is treated as off.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (gps_enabled || network_enabled) {
                // GPS enabled
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // pos values 0 to 3 map to 5, 10, 20 and 50 km. Any other value sends no request.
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
            } else {
                hasEnabled();
                nearestLab.setHint("Distance");
            }

        }
    }

    /**
     * Once the user answers, runs the same provider check and radius mapping as askForPermission.
     * The result is read back with checkSelfPermission on the first requested permission rather
     * than from grantResults, and a toast reports granted or denied either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            // Only request code 1 leads to a search. Other codes still show the granted toast when
            // the check passes.
            switch (requestCode) {


                // LOCATION request
                case 1:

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

                    if (gps_enabled || network_enabled) {
                        GPSTracker gpsTracker = new GPSTracker(getActivity());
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
                    } else {
                        hasEnabled();
                        nearestLab.setHint("Distance");
                    }
                    break;
            }
            Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    private GoogleApiClient googleApiClient;

    /**
     * Disconnects the client created by enableLoc, if one was made, before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Shows toasts about the GPS state. When the device has a GPS provider that is turned off, it
     * calls enableLoc to ask the user to turn location on.
     */
    private void hasEnabled() {
        getActivity().setFinishOnTouchOutside(true);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getActivity())) {

            Toast.makeText(getActivity(), "Gps already enabled", Toast.LENGTH_SHORT).show();
        }

        if (!hasGPSDevice(getActivity())) {
            Toast.makeText(getActivity(), "Gps not Supported", Toast.LENGTH_SHORT).show();
        }

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(getActivity())) {
            Toast.makeText(getActivity(), "Gps not enabled", Toast.LENGTH_SHORT).show();
            enableLoc();
        } else {
            Toast.makeText(getActivity(), "Gps already enabled", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when the location service exists and a GPS provider appears among all
     * providers, whether or not that provider is enabled.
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
     * Disconnects any earlier client, builds a new GoogleApiClient, then asks the Settings API
     * whether a high-accuracy request can be met. When the reply needs a resolution, it shows the
     * system dialog with REQUEST_LOCATION. Success and SETTINGS_CHANGE_UNAVAILABLE do nothing.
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
                        // A suspended connection is reconnected at once.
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

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 30 s interval and 5 s fastest interval only shape the settings check; no location
        // updates are requested in this method.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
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

    /**
     * Posts the location and radius as {"laboritory": {longitude, latitude, distance}} to the
     * nearest-lab endpoint. On success it replaces the list with a LabListAdapter built from fresh
     * per-call lists. It does not reset the paged-search offset, the static lists or Paginate.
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

        // Pass your arguments here
        JSONObject returnedJObject = new JSONObject();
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

        // Copies the stored token into the shared Config field, which getHeaders reads when Volley
        // sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);
        // The request is kept in the shared field, so the token refresh below can hand it on under
        // the home_visit_nearest_lab tag.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.UR_PATIENT_NEAREST_LAB, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Nearest Lab response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    // Success also clears the working ids and empties the state and district
                    // spinners, so no region stays selected beside the distance result.
                    if (status.equals("success")) {
                        Countryid = "";
                        Stateid = "";
                        Districtid = "";
                        spinnerstate.setAdapter(null);
                        spinnerdistrict.setAdapter(null);
                        JSONArray jsonData = response.getJSONArray("data");
                        // An empty data array shows the no-data panel, and the list keeps whatever
                        // adapter it had before.
                        if (jsonData != null && jsonData.length() > 0) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                String labName = jsonData.getJSONObject(i).getString("lab_name");
                                String contactMobile = jsonData.getJSONObject(i).getString("contact_person_mobile");
                                String contactName = jsonData.getJSONObject(i).getString("contact_person_name");
                                String labId = jsonData.getJSONObject(i).getString("id");
                                String openTime = jsonData.getJSONObject(i).getString("start_time");
                                String closeTime = jsonData.getJSONObject(i).getString("close_time");
                                String city = jsonData.getJSONObject(i).getString("city");

                                String  lab_address = "";
                                if(jsonData.getJSONObject(i).has("address_line_1")){
                                    lab_address =jsonData.getJSONObject(i).getString("address_line_1");
                                }

                                if(jsonData.getJSONObject(i).has("address_line_2")){
                                    lab_address = lab_address + "\n" + jsonData.getJSONObject(i).getString("address_line_2");
                                }
                                // Getting JSON Array node
                                try {
                                    ArrayList<String> current_facilities = new ArrayList<String>();
                                    // Facilities are parsed as in populateDetails. A failure adds
                                    // an empty entry, so arrayspinfacility stays aligned with the
                                    // other lists.
                                    JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                    for(int ii = 0; ii < facilities.length(); ii++){
                                        JSONObject facilities_obj = facilities.getJSONObject(ii);
                                        if(facilities_obj.has("name")){
                                            current_facilities.add(facilities_obj.getString("name"));
                                        }
                                    }
                                    arrayspinfacility.add(TextUtils.join(", ", current_facilities));
                                }catch(Exception e){e.printStackTrace(); arrayspinfacility.add("");}

                                arrayName.add(labName);
                                arrayDistance.add( lab_address);
                                arrayMobile.add(contactMobile);
                                arrayContactName.add(contactName);
                                arrayLabId.add(labId);
                                arrayOpenTime.add(openTime);
                                arrayCloseTime.add(closeTime);
                                arraydistancecity.add(city);

                            }
                            // Adding child data
                            // The order step reads SearchLabAdapter's hours first: drop those of an
                            // earlier pick from the paged list, so a nearby pick gets its own hours.
                            SearchLabAdapter.labStartTime = "";
                            SearchLabAdapter.labCloseTime = "";
                            // The nine lists are passed in the same order they were filled, one
                            // entry per lab at each index.
                            LabListAdapter listAdapter = new LabListAdapter(getActivity(), arrayName, arrayDistance, arrayMobile, arrayContactName, arrayLabId, arrayOpenTime, arrayCloseTime, arrayspinfacility, arraydistancecity);
                            listAdapter.notifyDataSetChanged();
                            listView.setAdapter(listAdapter);
                        } else {
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("failure")) {

                        // A failure status shows a single no-data row through NoDataAdapter rather
                        // than the no-data panel.
                        NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(), "No Collection Centers Found");
                        noDataAdapter.notifyDataSetChanged();
                        listView.setAdapter(noDataAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The reply is parsed again for an error key, whatever its status. invalid_grant
                // passes the stored request to AccessToken.GetAccessToken, and any other error
                // text is shown in a toast.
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
                // Only an authentication failure starts a token refresh. Other network errors only
                // hide the loader.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_nearest_lab");
                }
            }
        }) {

            // Headers are built when Volley sends the request, so the bearer token is whatever
            // Config.ACCESS_TOKEN holds at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // add headers <key,value>
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        // Adding request to volley request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sets an initial timeout of 0 ms, at most one retry and the default backoff multiplier,
        // then queues the request under the home_visit_nearest_lab tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_nearest_lab");
    }

    /**
     * Required by AbsListView.OnScrollListener. The fragment is registered as Paginate's scroll
     * listener, but it handles no scroll state changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Left empty for the same reason: Paginate does its own end-of-list detection and calls
     * onLoadMore.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Called by Paginate near the end of the list. It marks loading first and then posts
     * apiCallback with no delay, so the request is built on the handler's thread after the current
     * scroll callback returns.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    /**
     * Requests the next page for the given text with the working filters. It does not reset the
     * offset or the lists, so the results are appended.
     */
    public void add(String s) {
        populateDetails(Countryid, Stateid, Districtid, s);
    }

    /**
     * Builds the optional loading row used when customLoadingListItem is true. Its text shows the
     * current row count of dataAdapter; an adapter with 20 rows shows Total items loaded: 20.
     * followed by Loading more....
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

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
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", dataAdapter.getCount()));
        }
    }

    /**
     * Keeps the loading row's text view in the view tag, so bindView can reach it without looking
     * it up again.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * True once the offset reaches the server count. items advances when a request is built, so
     * this turns true as soon as the last page is requested. For example, with a count of 25 and
     * pages of 10, the third request leaves items at 30 and no fourth load starts.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }

    /**
     * Rebinds Paginate to the list for a new search. It unbinds the old instance, removes any
     * pending apiCallback and clears loading, so the new binding starts idle. Config.threshold
     * sets how close to the end of the list onLoadMore fires.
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
     * Posts one page request, {"collection_center": {start, limit, country, state, district,
     * search}}, to the search endpoint and appends the returned labs to the static lists. To start
     * a new search, the caller must first reset items, flag and the lists; if it leaves them as
     * they are, the next page is appended.
     */
    public void populateDetails(String countryid, String stateid, String districtid, final String s) {
        // Pass your arguments here
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("country", countryid);
            deviceJObject.put("state", stateid);
            deviceJObject.put("district", districtid);
            deviceJObject.put("search", s);
            returnedJObject.put("collection_center", deviceJObject);
            Log.e("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offset moves forward as soon as the request is built, before any reply arrives. The
        // next page therefore starts after this one even while this one is still in flight. With
        // itemsPerPage of 10, the first call sends start 0 and leaves items at 10; the next sends
        // start 10 and leaves 20. A network error gives the offset back so the page is requested
        // again.
        final int pageStart = items;
        items = items + Config.itemsPerPage;
        nodata_rl_id.setVisibility(View.GONE);
        offline_rl.setVisibility(View.GONE);

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Only the first page of a search shows the full-screen loader. Later pages rely on
        // Paginate's loading row.
        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
        // jsonObjReq is a field shared with getNearestLab. The callbacks below read it when they
        // run, so they pass whichever request was assigned last. A request still out for an
        // earlier search is dropped, so its reply cannot land in the lists of this one.
        if (jsonObjReq != null) jsonObjReq.cancel();
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.UR_PATIENT_SEARCH_LAB, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                Log.e(TAG, "Search Lab response (onResponse): " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // On success, totalItems takes the server count, which must parse as an
                    // integer. A bad count throws before any rows are added and is caught and
                    // logged below.
                    if (jObj.getString("status").equals("success")) {
                        JSONObject jsonObjectData = response.getJSONObject("data");
                        totalItems = Integer.parseInt(jsonObjectData.getString("count"));
                        JSONArray jsonData = jsonObjectData.getJSONArray("data");

                        for (int i = 0; i < jsonData.length(); i++) {
                            String labName = jsonData.getJSONObject(i).getString("lab_name");
                            String contactMobile = jsonData.getJSONObject(i).getString("contact_person_mobile");
                            String contactName = jsonData.getJSONObject(i).getString("contact_person_name");
                            String labId = jsonData.getJSONObject(i).getString("id");
                            String openTime = jsonData.getJSONObject(i).getString("start_time");
                            String closeTime = jsonData.getJSONObject(i).getString("close_time");
                            String city = jsonData.getJSONObject(i).getString("city");
                            String  lab_address = "";
                            if(jsonData.getJSONObject(i).has("address_line1")){
                                lab_address =jsonData.getJSONObject(i).getString("address_line1");
                            }

                            if(jsonData.getJSONObject(i).has("address_line2")){
                                lab_address = lab_address + "\n" + jsonData.getJSONObject(i).getString("address_line2");
                            }


                            // Getting JSON Array node
                            try {
                                ArrayList<String> current_facilities = new ArrayList<String>();
                                // "facilities" arrives as a string holding a JSON array, so it is
                                // parsed a second time. Entries without "name" are skipped; for
                                // example [{"name":"X"},{"id":3},{"name":"Y"}] gives "X, Y". If
                                // this throws, the lab gets an empty facility entry, so it stays
                                // aligned with the other lists below.
                                JSONArray facilities = new JSONArray(jsonData.getJSONObject(i).getString("facilities"));
                                for(int ii = 0; ii < facilities.length(); ii++){
                                    JSONObject facilities_obj = facilities.getJSONObject(ii);
                                    if(facilities_obj.has("name")){
                                        current_facilities.add(facilities_obj.getString("name"));
                                    }
                                }

                                facilityList.add(TextUtils.join(", ", current_facilities));
                            }catch(Exception e){e.printStackTrace(); facilityList.add("");}

                            arrayName1.add(labName);
                            arrayAddress.add(lab_address);
                            arrayMobile1.add(contactMobile);
                            arrayContactName1.add(contactName);
                            arrayLabId1.add(labId);
                            arrayOpenTime1.add(openTime);
                            arrayCloseTime1.add(closeTime);
                            arraycity.add(city);

                        }
                        // Adding child data
                        if (flag == 1) {
                            dataAdapter = new SearchLabAdapter(getActivity());
                            listView.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();

                            setupPagination();
                            flag = 0;

                        }
                        dataAdapter.notifyDataSetChanged();
                        loading = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply is checked for an error key whatever its status, with the same
                // invalid_grant handling as the nearby request, using the home_visit_search_lab
                // tag.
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
                // totalItems is checked even after a reply that was not a success, so the no-data
                // panel follows the last count received; a first page with count 0 shows it.
                if (totalItems == 0) {
                    nodata_rl_id.setVisibility(View.VISIBLE);
                }
                // Cleared here as well, so Paginate can ask for a page again after a reply that
                // was not a success.
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                loading = false;
                Log.e(TAG, "Search Lab Error (onError): " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "home_visit_search_lab");
                } else if (items == pageStart + Config.itemsPerPage) {
                    items = pageStart;
                }
            }
        }) {

            // Same headers as the nearby request, with the bearer token read from Config when the
            // request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // add headers <key,value>
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_search_lab");
    }

    // SearchableSpinner Country
    private void getCountryData() {
        // Loads every country with a GET that sends only an Accept header, refills the country
        // lists and the spinner, and reselects the committed country by id. The full-screen loader
        // stays visible until the reply or the error arrives.
        String tag_string_req = "req_country";
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Country Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                CountryId_List.clear();
                CountryName_List.clear();
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject json = mainData.getJSONObject(i);
                        // Ids are read as integers and stored as strings, so they compare equal to
                        // the string ids kept in Countryid and chip_Countryid.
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

                if (!chip_Countryid.equals("")) {
                    try {
                        // indexOf returns -1 when the committed country is missing from the reply.
                        // The call sits inside the try, so any exception from setSelection is only
                        // logged.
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

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };


        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    // SearchableSpinner State
    private void GetStateData() {

        // Fetches the states of the working Countryid, which is appended to the state URL. An
        // empty reply clears the working state and district values and empties both spinners.
        // Otherwise the committed state is reselected by id.
        String tag_string_req = "req_state";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {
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
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, StateName_List));

                } else {
                    // With no states, any district choice is dropped as well, because districts
                    // are looked up by state.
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
                    } catch (Exception e1) {
                        e1.printStackTrace();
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

    // SearchableSpinner District
    private void GetDistrictData() {
        // Fetches the districts of the working Stateid. A non-empty reply gets a leading
        // placeholder entry with an empty id. For a reply of two districts, the lists become an
        // empty id, id1, id2 and the placeholder, name1, name2, so spinner position 1 is the first
        // real district.
        String tag_string_req = "req_district";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "District Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                DistrictId_List.clear();
                DistrictName_List.clear();
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    JSONArray mainData = jObj.getJSONArray("district");
                    // The placeholder is added only when the server returned districts, so an
                    // empty reply leaves both lists empty and takes the reset branch below.
                    if (mainData.length() != 0) {
                        DistrictId_List.add("");
                        DistrictName_List.add(getResources().getString(R.string.district));
                    }

                    for (int i = 0; i < mainData.length(); i++) {
                        JSONObject obj = mainData.getJSONObject(i);
                        DistrictName_List.add(obj.getString("name"));
                        DistrictId_List.add(obj.getString("id"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DistrictName_List));

                } else {
                    Districtid = "";
                    chip_Districtname = "";
                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }
                if (!chip_Districtid.equals("")) {
                    try {
                        // The placeholder shifts both lists by one together, so indexOf on the id
                        // list still gives the matching spinner position.
                        int current_index = DistrictId_List.indexOf(chip_Districtid);
                        spinnerdistrict.setSelection(current_index);
                    } catch (Exception e1) {
                        e1.printStackTrace();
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


        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Only afterTextChanged acts. It reloads when the box becomes empty, which happens both when
     * the user deletes the text and when code sets it to empty, such as the distance listener.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cleared search text reloads the unfiltered list
            if (editable.length() == 0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
                // Starts a new search from offset 0 with the working ids and the empty text, so
                // the unfiltered list comes back.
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
                String searchText = searchTxt.getText().toString();
                populateDetails(Countryid, Stateid, Districtid, searchText);
            }
        }
    };
}
