/*
 * Shows a paged list of doctors from a search endpoint, narrowed by free text and by country,
 * state, district, practice, department and provider filters. Each fresh search resets the offset,
 * sets flag to 1 and passes working ids to searchdoctor; the first reply builds the adapter and
 * binds Paginate, whose onLoadMore later runs apiCallback, then add, then searchdoctor for the
 * next offset. The filter dialog fills its spinners through getCountryDepartmentData, GetStateData
 * and GetDistrictData. Spinner picks change the working ids (Countryid and the rest), and Apply
 * copies them into the chip_ ids that setChips turns into removable chips and refreshList searches
 * with. Several fields are static, so the member id, name, provider id and doctor list are shared
 * beyond one instance.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import in.healthapp.customer.cust_adapter.CustomListAdapter;
import in.healthapp.customer.cust_adapter.MainChipViewAdapter;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.customer.cust_data.Tag;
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
 * Paginate.Callbacks lets the list ask for more pages. The activity's own onItemSelected searches
 * at once on a spinner pick, while the dialog's anonymous listeners only stage a choice until
 * Apply.
 */
public class PatientDoctorSearchActivity extends Activity implements Paginate.Callbacks, AdapterView.OnItemSelectedListener{

    private CustomListAdapter adapter1;
    private ListView listView;
    private Handler handler;
    private EditText searchtxt;
    private Button btnsearch;

    String TAG = getClass().getSimpleName();

    private PrefManager_Token prefM_token;
    private Paginate paginate;

    /**
     * Static, so it outlives this instance; onDestroy nulls it only while it still belongs to this
     * activity.
     */
    public static RelativeLayout loading_Trans_care_add;
    RelativeLayout offline_Rl, loading_Rl, nodata_rl_id;

    TextView mycareteamhead;
    Typeface Font_Regular, Font_Bold;
    /**
     * Looked up anew each time the filter dialog opens and null before the first open; the three
     * data loaders write into whichever dialog was opened last.
     */
    private SearchableSpinner spinnercountry, spinnerdepartment, spinnerstate,spinnerpractice,spinnerdistrict,spinnerprovider;

    /**
     * Each name list runs parallel to its id list, so one spinner position picks the id and the
     * label at the same index. When the server returns rows, the department, practice, provider
     * and district lists start with a placeholder whose id is empty; the country and state lists
     * have none.
     */
    private ArrayList<String> CountryName_List;
    private ArrayList<String> CountryId_List;

    private ArrayList<String> PracticeName_List;
    private ArrayList<String> PracticeId_List;

    private ArrayList<String> ProviderName_List;
    private ArrayList<String> ProviderId_List;

    private ArrayList<String> StateId_List;
    private ArrayList<String> StateName_List;
    private ArrayList<String> DeptId_List;
    private ArrayList<String> DeptName_List;

    private ArrayList<String> DistrictName_List;
    private ArrayList<String> DistrictId_List;

    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;

    /**
     * Backs the list adapter. Each fresh search replaces it before calling searchdoctor, so the
     * adapter built on that search's first page wraps the same object that later pages append to.
     */
    public static ArrayList<PatientDoctorSearch> doctorList = new ArrayList<>();
    /**
     * Trimmed text from the last accepted search; searchdoctor sends it as the city field.
     */
    private String searchusertxt = "";

    /**
     * Committed filter state: the chip_ ids feed refreshList and the dialog's reselection, and the
     * chip_ names are the chip labels. The dialog listeners set a chip name as soon as a spinner
     * choice is made, but the chip_ ids change only on Apply, clear, back or a chip click.
     */
    public String chip_Countryid = "", chip_Stateid = "", chip_Departmentid = "", chip_Districtid = "", chip_Practiceid = "", chip_providerid = "",
            chip_Countryname = "", chip_Statename = "", chip_Departmentname = "", chip_Districtname = "", chip_Practicename = "", chip_Providername = "",
            Countryname = "", Statename = "", Departmentname = "", Districtname = "", Practicename = "", Providername = "";

    /**
     * Working ids set by spinner choices. The text search, the load-more path and the state and
     * district loaders read them. Providerid, their provider counterpart, is the static field
     * declared further down.
     */
    private String Countryid = "", Stateid = "", Departmentid = "", Districtid = "", Practiceid = "";

    SharedPreferences sp;
    SharedPreferences.Editor ed;

    /**
     * Total reported by the server for the current search; hasLoadedAllItems compares items
     * against it.
     */
    private int totalItems;
    /**
     * Start offset of the next page. searchdoctor sends it and then advances it by the page size
     * before the reply, so it already points past the page in flight.
     */
    private int items;
    /**
     * True from onLoadMore until a reply or error clears it; Paginate reads it through isLoading
     * so it does not request the same page twice.
     */
    private boolean loading = false;
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * 1 means the next successful reply starts a new list: it builds the adapter, binds Paginate
     * and resets flag to 0. searchdoctor bumps searchGeneration only while flag is 1, so load-more
     * requests keep the current generation.
     */
    int flag = 0;
    /**
     * Counts fresh searches so responses from an earlier search can be told apart and ignored.
     */
    private int searchGeneration = 0;

    /**
     * Static and overwritten only when the intent carries extras, so a launch without extras keeps
     * whatever value it already held. A non-empty value selects the family-member routes in the
     * bottom bar and on back.
     */
    public static String healthapp_id = "";
    public static  String Providerid="";

    /**
     * Rebuilt by setChips in the fixed order country, state, district, practice, department,
     * provider, skipping empty names. The chip click handler relies on that order when it removes
     * chips by index.
     */
    public List<Chip> mTagList1;
    /**
     * Holds the latest doctor search request so the token-refresh calls can be handed it.
     * getCountryDepartmentData declares a local of the same name and leaves this field alone.
     */
    JsonObjectRequest jsonObjReq;
    public ChipView mTextChipLayout;

    public static String familyName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_search);

        // searchdoctor reads the stored access token through this on every request.
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        listView = (ListView) findViewById(R.id.list);
        searchtxt = (EditText) findViewById(R.id.searchtxt);

        mycareteamhead = (TextView) findViewById(R.id.mycareteamhead);
        btnsearch = (Button) findViewById(R.id.btnsearch);

        mTextChipLayout = (ChipView) findViewById(R.id.text_chip_layout);
        LinearLayout filter_ll = (LinearLayout) findViewById(R.id.filter_ll_id);

        sp = PreferenceManager.getDefaultSharedPreferences(PatientDoctorSearchActivity.this);
        ed = sp.edit();

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_rl_id = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        loading_Trans_care_add = (RelativeLayout) findViewById(R.id.loading_Trans_id);
		CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();
        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();
        DeptId_List = new ArrayList<>();
        DeptName_List = new ArrayList<>();
        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        PracticeId_List = new ArrayList<>();
        PracticeName_List = new ArrayList<>();

        ProviderId_List = new ArrayList<>();
        ProviderName_List = new ArrayList<>();

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        handler = new Handler();
        mycareteamhead.setTypeface(Font_Bold);
        searchtxt.setTypeface(Font_Regular);

        TextView filter = (TextView)findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);

        // Only an intent with extras replaces the static id and name used by navigation and back.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            healthapp_id = extras.getString("health_app_id");
            familyName = extras.getString("name");
        }
        // Initial load: resets paging and runs an unfiltered search with empty text. The working
        // ids are still empty here, except Providerid, which is static and may still hold a value.
        if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
            items = 0;
            flag = 1;
            nodata_rl_id.setVisibility(View.GONE);
            offline_Rl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            doctorList = new ArrayList<>();

            searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);
        }else{
            Toast.makeText(PatientDoctorSearchActivity.this,"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
            offline_Rl.setVisibility(View.VISIBLE);
        }


        searchtxt.addTextChangedListener(editsearchWatcher);
        // Handles only the keyboard search action; any other action returns false, so the system
        // keeps its default behaviour for it.
        searchtxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager inputManager = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                	searchusertxt = searchtxt.getText().toString().trim();

                    // Checks the raw field length, so a field holding only spaces passes and
                    // searches with an empty trimmed string.
                    if (searchtxt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();

                    } else {

                        if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
                            // The same reset as every fresh search: offset 0, flag 1 so the reply
                            // rebuilds the adapter, panels hidden and a new doctorList. The
                            // request uses the working ids, not the committed chip_ ids.
                            items = 0;
                            flag = 1;
                            nodata_rl_id.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            doctorList = new ArrayList<>();

                            searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);
                        }else{
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_rl_id.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }

                	handled = true;
                }
                return handled;
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCurrentFocus can return null when no view holds focus; the catch keeps the
                // click going to the search below.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            PatientDoctorSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (Exception e){
                    e.printStackTrace();
                }

                searchusertxt = searchtxt.getText().toString().trim();

                if (searchtxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide  details", Toast.LENGTH_SHORT).show();
                } else {

                    if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
                        items = 0;
                        flag = 1;
                        nodata_rl_id.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        doctorList = new ArrayList<>();
                        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);
                    }else{
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_rl_id.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);
                    }
                }
            }
        });

        filter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and new spinner references are created on each open. Because it is
                // not cancelable, neither a touch outside nor the system back key closes it; only
                // Apply, clear or its own back row do.
                final Dialog dialog = new Dialog(PatientDoctorSearchActivity.this);
                dialog.setContentView(R.layout.patient_doctor_searchspinner_activity);
                dialog.setCancelable(false);

                // Copies the dialog window's attributes and widens it to the full screen width,
                // with height wrapping its content.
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
                spinnerstate 	 = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict        = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                spinnerpractice 	 = (SearchableSpinner) dialog.findViewById(R.id.spinnerpractice);
                spinnerdepartment 	 = (SearchableSpinner) dialog.findViewById(R.id.spinnerdepartment);
                spinnerprovider        = (SearchableSpinner) dialog.findViewById(R.id.spinnerprovider);

                // Hints appear only for filters with no committed id; a committed filter gets its
                // row reselected once the data loaders answer.
                if(chip_Countryid.equals("")){
                    spinnercountry.setHint("Country");
                }
                if(chip_Stateid.equals("")){
                    spinnerstate.setHint("State");
                }
                if(chip_Districtid.equals("")){
                    spinnerdistrict.setHint("District");
                }
                if(chip_Departmentid.equals("")){
                    spinnerdepartment.setHint("Department");
                }

                if(chip_Practiceid.equals("")){
                    spinnerpractice.setHint("Practice");
                }
                if(chip_providerid.equals("")){
                    spinnerprovider.setHint("Provider");
                }
                setSpinnerTitle();

                // With a committed country, its states are fetched so the dialog can reselect
                // them, and districts too when state and district are both committed. Both loaders
                // use the working ids in their URLs.
                if(!chip_Countryid.equals("")) {
                    getCountryDepartmentData();
                }
                if(!chip_Countryid.equals("")) {
                    GetStateData();
                }
                if(!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals("")) {
                    GetDistrictData();
                }

                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Stages the choice only: the working id and chip name change and the
                        // state list reloads for the new Countryid, but no search runs until
                        // Apply. Country rows have no placeholder, so index i is always a real
                        // country.
                        Countryid = "";
                        chip_Countryname = "";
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

                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        // The size check skips the update when no states are loaded; state rows
                        // have no placeholder, so any pick sets a real id.
                        if (StateId_List.size() > 0) {
                            Stateid = StateId_List.get(i);
                            chip_Statename = StateName_List.get(i);
                        }


                        // Every state pick reloads the district list for the new working Stateid.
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
                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Position 0 is the placeholder with an empty id, and the ternary then
                        // clears the chip name too, so choosing it drops the district from the
                        // staged filter.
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

                spinnerpractice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                                spinnerpractice.setTitle("Select Practice");

                        // Picking the placeholder at index 0 gives an empty id and, through the
                        // check below, an empty chip name, which removes the practice from the
                        // staged filter.
                        Practiceid = PracticeId_List.get(i);
                        chip_Practicename = Practiceid.equals("") ? "" : PracticeName_List.get(i);
                        Log.e("aaa","aaaaaaa"+Practiceid);
                        Log.e("practice spiner click", "practice spiner click");	}

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spinnerdepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                            spinnerdepartment.setTitle("Select Department");

                        // As with practice, the placeholder at index 0 stages no department.
                        Departmentid = DeptId_List.get(i);
                        chip_Departmentname = Departmentid.equals("") ? "" : DeptName_List.get(i);
                        Log.e("department spiner click","department spiner click");	}

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                spinnerprovider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            InputMethodManager in = (InputMethodManager) PatientDoctorSearchActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                            spinnerprovider.setTitle("Select Provider");

                        // Providerid is static, so a staged provider is visible to code outside
                        // this instance before Apply.
                        Providerid = ProviderId_List.get(i);
                        chip_Providername = Providerid.equals("") ? "" : ProviderName_List.get(i);
                        Log.e("provider spiner click","provider spiner click");	}

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Runs on every open; it refills the country, department, practice and provider
                // lists and reselects any committed ids.
                getCountryDepartmentData();


                if (chip_Countryid.equals("") && chip_Stateid.equals("") & chip_Districtid.equals("") &&
                        chip_Departmentname.equals("") && chip_Practiceid.equals("") &&
                        chip_providerid.equals("")) {
                    // The clear link is hidden when no filter is committed.
                    clear_Fltr.setVisibility(View.GONE);
                }

                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Captured before the copy below, because once the working ids are
                        // committed the prior committed state is gone.
                        boolean hadFilter = !(chip_Countryid.equals("") && chip_Stateid.equals("") &&
                                chip_Districtid.equals("") && chip_Departmentid.equals("") &&
                                chip_Practiceid.equals("") && chip_providerid.equals(""));
                        // Commit: the working ids become the committed ones that setChips and
                        // refreshList use.
                        chip_Countryid = Countryid;
                        chip_Stateid = Stateid;
                        chip_Districtid = Districtid;
                        chip_Departmentid = Departmentid;
                        chip_Practiceid = Practiceid;
                        chip_providerid = Providerid;
                        setChips();

                        // Names, not ids, decide whether anything was chosen. With no name set,
                        // the list reloads only if a filter was committed before.
                        if (chip_Countryname.equals("") && chip_Statename.equals("") &&
                                chip_Districtname.equals("") && chip_Practicename.equals("") &&
                                chip_Departmentname.equals("") && chip_Providername.equals("")) {
                            // Example: only a department was committed and the user picks its
                            // placeholder row, so every name is empty but hadFilter is true;
                            // refreshList then reloads without the department. With nothing
                            // committed before and nothing chosen, the dialog just closes.
                            if (hadFilter) {
                                refreshList();
                            }
                            dialog.dismiss();
                        } else {
                            refreshList();
                            dialog.dismiss();
                        }
                    }
                });

                clear_Fltr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clears committed and working ids and names together, rebuilds an empty
                        // chip list and searches at once, keeping the current search text.
                        chip_Countryid = "";
                        chip_Stateid = "";
                        chip_Districtid = "";
                        chip_Departmentid = "";
                        chip_Practiceid = "";
                        chip_providerid = "";
                        chip_Countryname = "";
                        Countryid = "";
                        chip_Statename = "";
                        Stateid = "";
                        chip_Districtname = "";
                        Districtid = "";
                        chip_Practicename = "";
                        Practiceid = "";
                        chip_Departmentname = "";
                        Departmentid = "";
                        chip_Providername = "";
                        Providerid = "";
                        setChips();

                        items = 0;
                        flag = 1;
                        nodata_rl_id.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        doctorList = new ArrayList<>();

                        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                        dialog.dismiss();

                    }
                });

                RelativeLayout back_Rl = (RelativeLayout)dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);

                back_Rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chip_Countryname.equals("") && chip_Statename.equals("") &&
                                chip_Districtname.equals("") && chip_Practicename.equals("") &&
                                chip_Departmentname.equals("") && chip_Providername.equals("")) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                        // Whichever branch dismisses, leaving by back restores the country, state
                        // and district working ids to their committed values. The practice,
                        // department and provider working ids and names are restored as well.
                        Countryid = chip_Countryid;
                        Stateid = chip_Stateid;
                        Districtid = chip_Districtid;
                        Practiceid = chip_Practiceid;
                        Departmentid = chip_Departmentid;
                        Providerid = chip_providerid;
                        chip_Practicename = committedName(PracticeId_List, PracticeName_List, chip_Practiceid);
                        chip_Departmentname = committedName(DeptId_List, DeptName_List, chip_Departmentid);
                        chip_Providername = committedName(ProviderId_List, ProviderName_List, chip_providerid);
                        Log.d("aaa","aass"+Countryid+" "+Stateid+" "+Districtid);
                        Log.d("bbbbbbbb","bbbbbb"+chip_Countryid+" "+chip_Stateid+" "+chip_Districtid);

                    }
                });


            }


        });


        // Bottom bar: each item except home checks the network first. Each passes the id and name
        // extras onward, except home when no member id is set, and finishes this activity.
        TextView t1 = (TextView)findViewById(R.id.home_txt);
        TextView t2 = (TextView)findViewById(R.id.bookings_txt);
        TextView t3 = (TextView)findViewById(R.id.request_txt);
        TextView t4 = (TextView)findViewById(R.id.analytics_txt);
        TextView t5 = (TextView)findViewById(R.id.sett_txt);

        t1.setTypeface(Font_Regular);
        t2.setTypeface(Font_Regular);
        t3.setTypeface(Font_Regular);
        t4.setTypeface(Font_Regular);
        t5.setTypeface(Font_Regular);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty member id routes to the plain patient home; otherwise the family-member
                // home gets the id and name.
                if(!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientDoctorSearchActivity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else {
                    Intent intent = new Intent(PatientDoctorSearchActivity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name",familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(PatientDoctorSearchActivity.this)){
                    Intent intent = new Intent(PatientDoctorSearchActivity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Needs the dialog spinners, so it runs only after they are looked up; GetStateData also calls
     * it when the state list comes back empty.
     */
    private void setSpinnerTitle(){
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        spinnerdepartment.setTitle("Select Department");
        spinnerpractice.setTitle("Select Practice");
        spinnerprovider.setTitle("Select Provider");
    }
    /**
     * Maps a committed id back to its label by position in the parallel lists. Example: ids ["",
     * "7", "9"], names [placeholder, "A", "B"], id "9" gives index 2 and "B"; an empty id or one
     * not in the list gives "", so no chip label is kept for it.
     */
    private String committedName(List<String> ids, List<String> names, String id) {
        int index = id.equals("") ? -1 : ids.indexOf(id);
        return index >= 0 ? names.get(index) : "";
    }
    /**
     * Rebuilds the chips from the committed names, installing a new adapter, list and click
     * handler each time. Location names get Tag type 3 and the other three filters type 5.
     */
    private void setChips() {

        mTagList1 = new ArrayList<>();

        if(!chip_Countryname.equals("")) {
            mTagList1.add(new Tag(chip_Countryname, 3));
        }
        if(!chip_Statename.equals("")) {
            mTagList1.add(new Tag(chip_Statename, 3));
        }
        if(!chip_Districtname.equals("")) {
            mTagList1.add(new Tag(chip_Districtname, 3));
        }
        if(!chip_Practicename.equals("")) {
            mTagList1.add(new Tag(chip_Practicename, 5));
        }
        if(!chip_Departmentname.equals("")) {
            mTagList1.add(new Tag(chip_Departmentname, 5));
        }
        if(!chip_Providername.equals("")) {
            mTagList1.add(new Tag(chip_Providername, 5));
        }

        Log.e("list00", "----" + mTagList1);

        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getApplicationContext());
        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // Matches the clicked chip by text against the committed names in the order
                // country, state, district, practice, department, provider, so if two labels are
                // equal the earlier filter is the one removed.
                if (chip.getText().equals(chip_Countryname)) {

                    // A country with no state or district below it is removed alone and the list
                    // reloads.
                    if (chip_Statename.equals("") && chip_Districtname.equals("")) {
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    } else {

                        // Country, state and district sit at indexes 0, 1 and 2, so removing from
                        // the highest index down keeps the lower ones valid. Example: [C, S, D, P]
                        // loses 2, 1 and 0 and leaves [P]; removing 0 first would shift S to 0,
                        // and remove(1) would then take D.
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


                        // State and district depend on the country, so they are cleared in
                        // committed and working form along with it before a single reload.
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
                    // Without a district, only the state chip goes.
                    if (chip_Districtname.equals("")) {
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    } else {
                        // State and district go together. The indexes 2 and 1 assume the country
                        // chip sits at 0 ahead of them, as setChips orders it.
                        chip_Statename = "";
                        chip_Stateid = "";
                        Stateid = "";
                        chip_Districtname = "";
                        chip_Districtid = "";
                        Districtid = "";
                        Log.e("index0", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2", "----" + mTagList1.indexOf(chip_Districtname));
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTextChipLayout.refresh();
                        refreshList();
                    }
                }
                else if (chip.getText().equals(chip_Districtname)) {
                    // A district, practice, department or provider chip clears just that filter,
                    // committed and working, then reloads.
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }

                else if (chip.getText().equals(chip_Practicename)) {
                    chip_Practicename = "";
                    chip_Practiceid = "";
                    Practiceid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                } else if (chip.getText().equals(chip_Departmentname)) {
                    chip_Departmentname = "";
                    chip_Departmentid = "";
                    Departmentid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
                else if (chip.getText().equals(chip_Providername)) {
                    chip_Providername = "";
                    chip_providerid = "";
                    Providerid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();
                }
            }
        });
    }

    /**
     * Unlike the text-search paths, this searches with the committed chip_ ids. It resets offset,
     * flag and list first so the reply starts a new adapter.
     */
    private void refreshList() {
        items = 0;
        flag = 1;
        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        doctorList = new ArrayList<>();
        searchdoctor(chip_Countryid, chip_Stateid, chip_Districtid, chip_Practiceid, chip_Departmentid, searchusertxt,chip_providerid);
    }

    /**
     * Reacts only when the field becomes empty, rerunning the search with no text and the working
     * filters. Unlike the other fresh-search paths it checks no network and leaves the list
     * visible while loading.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {

                searchusertxt = searchtxt.getText().toString().trim();

                items = 0;
                flag = 1;
                nodata_rl_id.setVisibility(View.GONE);
                offline_Rl.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);
            }
        }
    };

    /**
     * Paginate calls this near the end of the list. Setting loading first makes isLoading block
     * repeat calls, and the zero-delay post runs the request on a later turn of the main thread's
     * queue.
     */
    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0l);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * items already counts the page in flight. Example with a page size of 10 and a count of 25:
     * offsets 0, 10 and 20 are requested, items reaches 30, and 30 >= 25 stops paging.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }

    /**
     * Called from the first page's reply of each search. It unbinds any earlier Paginate, drops a
     * pending apiCallback so an old load-more does not fire, and clears loading before binding
     * anew.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);

        loading = false;
        // The custom loading row is used only when customLoadingListItem is true; otherwise null
        // is passed for the creator.
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }


    /**
     * Fetches countries, departments, practices and providers in one GET and refills the four
     * matching dialog spinners. It touches those spinners, so it runs only after the dialog has
     * looked them up.
     */
    public void getCountryDepartmentData() {

        String tag_string_req = "req_country";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY_DEPT_PRACTICE_PROVIDERS
                , null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG,"CountryDepartment Response: " + response.toString());

                // All eight lists are cleared before parsing, so a parse error midway leaves only
                // the rows read so far.
                CountryId_List.clear();
                CountryName_List.clear();
                PracticeId_List.clear();
                PracticeName_List.clear();
                DeptId_List.clear();
                DeptName_List.clear();
                ProviderId_List.clear();
                ProviderName_List.clear();
                try{

                    JSONObject mainObj = new JSONObject(response.toString());
                    JSONArray mainData = mainObj.getJSONArray("country");

                    for(int i = 0; i < mainData.length(); i++)
                    {
                        JSONObject json = mainData.getJSONObject(i);

                        // Country and department ids come in as integers and are stored as strings
                        // so they compare with the string ids held in the filter fields.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }

                    JSONArray mainDeptData = mainObj.getJSONArray("department");
                    // A non-empty array gets a leading row with an empty id and a label from
                    // resources. The listeners read that empty id as nothing chosen, and real rows
                    // start at index 1.
                    if(mainDeptData.length() != 0){
                        DeptId_List.add("");
                        DeptName_List.add(getResources().getString(R.string.department));
                    }
                    for(int i = 0; i < mainDeptData.length(); i++)
                    {
                        JSONObject json = mainDeptData.getJSONObject(i);

                        DeptId_List.add(String.valueOf(json.getInt("id")));
                        DeptName_List.add(json.getString("name"));
                    }

                    JSONArray mainPracticeData = mainObj.getJSONArray("practice");

                    if(mainPracticeData.length() != 0){
                        PracticeId_List.add("");
                        PracticeName_List.add(getResources().getString(R.string.practice));
                    }

                    for(int i = 0; i < mainPracticeData.length(); i++)
                    {
                        JSONObject json = mainPracticeData.getJSONObject(i);

                        PracticeId_List.add(String.valueOf(json.getInt("id")));
                        PracticeName_List.add(json.getString("name"));
                    }

                    JSONArray mainProviderData = mainObj.getJSONArray("providers");

                    if(mainProviderData.length() != 0){
                        ProviderId_List.add("");
                        ProviderName_List.add(getResources().getString(R.string.provider));
                    }

                    for(int i = 0; i < mainProviderData.length(); i++)
                    {
                        JSONObject json = mainProviderData.getJSONObject(i);

                        ProviderId_List.add(String.valueOf(json.getInt("id")));
                        ProviderName_List.add(json.getString("name"));
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                if (CountryName_List.size() != 0) {
                    spinnercountry.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                }else {
                    spinnercountry.setAdapter(null);
                }
                // Reselects the committed country by its index. indexOf gives -1 for an id missing
                // from the new list, and any exception from the spinner is caught and logged.
                if(!chip_Countryid.equals("")) {
                    try {
                        int current_index = CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (DeptName_List.size() != 0) {
                    spinnerdepartment.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, DeptName_List));
                }else {
                    spinnerdepartment.setAdapter(null);
                }
                if(!chip_Departmentid.equals("")) {
                    try {
                        int current_index = DeptId_List.indexOf(chip_Departmentid);
                        spinnerdepartment.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (PracticeName_List.size() != 0) {
                    spinnerpractice.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, PracticeName_List));
                }else {
                    spinnerpractice.setAdapter(null);
                }
                if(!chip_Practiceid.equals("")) {
                    try {
                        int current_index = PracticeId_List.indexOf(chip_Practiceid);
                        spinnerpractice.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ProviderName_List.size() != 0) {
                    spinnerprovider.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, ProviderName_List));
                }else {
                    spinnerprovider.setAdapter(null);
                }
                if(!chip_providerid.equals("")) {
                    try {
                        int current_index = ProviderId_List.indexOf(chip_providerid);
                        spinnerprovider.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only logged; the lists keep their previous contents because they are cleared
                // only in onResponse.
                Log.d(TAG,"CountryDepartment Error: " + error.getMessage());
            }
        }) {

            // Sends only an Accept header; unlike the doctor search, this request carries no
            // Authorization token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }};
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Loads states for the working Countryid, not the committed one, and reselects the committed
     * state.
     */
    public void GetStateData() {

        String tag_string_req = "req_state";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE + Countryid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        StateId_List.clear();
                        StateName_List.clear();

                        try {

                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData = mainObj.getJSONArray("state");

                            for (int i = 0; i < mainData.length(); i++) {

                                JSONObject obj = mainData.getJSONObject(i);

                                StateName_List.add(obj.getString("name"));
                                // State ids are read as strings here, while country and department
                                // ids go through getInt.
                                StateId_List.add(obj.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StateName_List.size() != 0) {
                            spinnerstate.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, StateName_List));
                        }else {
                            // An empty or failed state list clears the working state and district
                            // ids and their chip names and empties both spinners, since districts
                            // depend on the state.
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
                        if(!chip_Stateid.equals("")) {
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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }};
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Loads districts for the working Stateid, puts a placeholder row first when any come back,
     * and reselects the committed district. An empty result clears only the district.
     */
    public void GetDistrictData() {

        String tag_string_req = "req_district";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DISTRICT + Stateid, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG, "District Response: " + response.toString());

                        DistrictId_List.clear();
                        DistrictName_List.clear();

                        try {

                            JSONObject mainObj = new JSONObject(response.toString());
                            JSONArray mainData = mainObj.getJSONArray("district");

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
                            spinnerdistrict.setAdapter(new ArrayAdapter(PatientDoctorSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        }else {
                            Districtid = "";
                            chip_Districtname = "";
                            spinnerdistrict.setHint("District");
                            spinnerdistrict.setAdapter(null);
                        }
                        if(!chip_Districtid.equals("")) {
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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }};
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }


    /**
     * Posts one page of the doctor search; the city argument carries the search text. A fresh
     * search (flag 1) shows the loader and bumps searchGeneration, while load-more calls keep it
     * so their replies still count.
     */
    private void searchdoctor(String countryid, String stateid, String districtid, String practiceid, String deptid, String city, final String providerid) {

        // Reread from preferences on each call so getHeaders sends the current stored token.
        Config.ACCESS_TOKEN=prefM_token.getTOKEN();

        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        if(flag == 1){
            loading_Rl.setVisibility(View.VISIBLE);
            searchGeneration++;
        }
        // Captured per request; a reply whose generation no longer matches belongs to a search
        // replaced since then, and the handlers drop it.
        final int generation = searchGeneration;


        // Body shape: {"doctor": {"country", "state", "district", "practice", "department", "hcp",
        // "start": items, "limit": page size, "city": text}}, with empty strings for unset
        // filters.
        JSONObject returnedJObject = new JSONObject();

        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("country", countryid);
            deviceJObject.put("state", stateid);
            deviceJObject.put("district", districtid);
            deviceJObject.put("practice", practiceid);
            deviceJObject.put("department", deptid);
            deviceJObject.put("hcp",providerid);
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("city", city);

            returnedJObject.put("doctor", deviceJObject);

            Log.e("object","object"+returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Advanced before sending so hasLoadedAllItems and the next load-more see the new offset;
        // the error handler rolls it back.
        items += Config.itemsPerPage;

        // Stored in the field so the token-refresh calls in both handlers can be handed this same
        // request.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PATIENT_DOCTOR_SEARCH, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        MyLog.d(TAG,"Doctor Search Response: " + response.toString());

                        if (generation != searchGeneration) {
                            return;
                        }

                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");

                            if (status.equals("success")) {
                                JSONObject data = jObj.getJSONObject("data");

                                // count arrives as a string; a non-numeric value throws and the
                                // catch below ends handling of this reply.
                                totalItems = Integer.parseInt(data.getString("count"));
                                Log.e("totalItems","totalItems" + totalItems);

                                JSONArray dataArray = data.getJSONArray("data");
                                // An empty page adds nothing and leaves flag unchanged; the size
                                // check after the try then shows the no-data panel if the list is
                                // still empty.
                                if (dataArray != null && dataArray.length() > 0) {
                                    nodata_rl_id.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < dataArray.length(); i++) {

                                        // first_name through address_line1 are read with
                                        // getString, which throws on a missing key and ends the
                                        // loop; doctors already added stay. The remaining fields
                                        // fall back to an empty string.
                                        JSONObject docObj = (JSONObject) dataArray.get(i);
                                        PatientDoctorSearch search = new PatientDoctorSearch();

                                        search.setTitle(docObj.getString("first_name"));
                                        search.setLastName(docObj.getString("last_name"));
                                        search.setDepartment(docObj.getString("medical_department"));
                                        search.setQualification(docObj.getString("qualification"));
                                        search.setDoctorid(docObj.getString("id"));
                                        search.setEmailId(docObj.getString("email"));
                                        search.setPhoneId(docObj.getString("mobile"));
                                        search.setPlace(docObj.getString("city"));
                                        search.setAddress1(docObj.getString("address_line1"));
                                        if(docObj.has("providername")) {

                                            // Provider names are joined with a comma and a space:
                                            // [{"name":"A"},{"name":"B"}] becomes "A, B". A
                                            // malformed array leaves the provider name unset.
                                            ArrayList<String> providerName = new ArrayList<String>();


                                            try {
                                                JSONArray providerArray = docObj.getJSONArray("providername");
                                                for (int ii = 0; ii < providerArray.length(); ii++) {
                                                    JSONObject providerObj = (JSONObject) providerArray.get(ii);

                                                    String providername = providerObj.getString("name");
                                                    providerName.add(providername);


                                                }
                                                search.setProviderName(TextUtils.join(", ",providerName));
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }else{
                                            search.setProviderName("");
                                        }
                                        if(docObj.has("land_phone")) {
                                            search.setLandPhone(docObj.getString("land_phone"));
                                        }else{
                                            search.setLandPhone("");
                                        }
                                        if(docObj.has("gender")) {
                                            search.setGender(docObj.getString("gender"));
                                        }else{
                                            search.setGender("");
                                        }
                                        if(docObj.has("description")) {
                                            search.setDescription(docObj.getString("description"));
                                        }else{
                                            search.setDescription("");
                                        }
                                        if(docObj.has("address_line2")) {
                                            search.setAddress2(docObj.getString("address_line2"));
                                        }else{
                                            search.setAddress2("");
                                        }
                                        if(docObj.has("image_name")) {
                                            search.setImageName(docObj.getString("image_name"));
                                        }else{
                                            search.setImageName("");
                                        }

                                        doctorList.add(search);
                                    }

                                    // First page of a search: a new adapter over the current
                                    // doctorList and a fresh Paginate. Later pages only append and
                                    // notify.
                                    if (flag == 1) {
                                        adapter1 = new CustomListAdapter(PatientDoctorSearchActivity.this, doctorList, false);
                                        listView.setAdapter(adapter1);
                                        setupPagination();
                                        flag = 0;
                                    }

                                    adapter1.notifyDataSetChanged();
                                    loading = false;

                                }
                            } else if (status.equals("exception")) {
                                // Drops the results and the adapter and shows the server's data
                                // text as a toast.
                                doctorList.clear();
                                listView.setAdapter(null);
                                String data = jObj.getString("data");
                                nodata_rl_id.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), data+"", Toast.LENGTH_SHORT).show();

                            } else if (status.equals("failure")) {
                                // Drops the results and the adapter and shows the no-data panel
                                // without a message.
                                doctorList.clear();
                                listView.setAdapter(null);
                                jObj.getString("data");
                                nodata_rl_id.setVisibility(View.VISIBLE);

                            }  else if(jObj.has("error")){
                                String error_message = jObj.getString("error");
                                if(error_message.equals("invalid_grant")){
                                    AccessToken.GetAccessToken(PatientDoctorSearchActivity.this, jsonObjReq, null, null, "req_patient_doctorsearch");
                                }else{
                                    Toast.makeText(PatientDoctorSearchActivity.this,error_message+"",Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                Toast.makeText(PatientDoctorSearchActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after every non-stale reply, including parse errors, so an empty
                        // list ends with the no-data panel shown and loading cleared.
                        if(doctorList.size() <=0 ){
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }
                        loading = false;

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG,"Doctor Search Error: " + error.getMessage());

                if (generation != searchGeneration) {
                    return;
                }
                // An auth failure keeps the loader shown and passes the request to
                // AccessToken.GetAccessToken; items is not rolled back on this path.
                if(error instanceof AuthFailureError){
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientDoctorSearchActivity.this, jsonObjReq, null, null, "req_patient_doctorsearch");
                }else{
                    loading_Rl.setVisibility(View.GONE);
                    // Other errors undo the offset advance so the next load-more asks for the same
                    // page: start 10 was sent and items reached 20, so the error resets it to 10.
                    items -= Config.itemsPerPage;
                    loading = false;
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Read from the shared Config field when Volley asks for the headers.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_doctorsearch");
    }

    /**
     * Selection handler keyed by spinner id. Unlike the dialog listeners, each choice sets the
     * working id and searches at once with a reset offset; country and state picks also reload the
     * dependent list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {

            case R.id.spinnercountry:

                InputMethodManager c = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                Countryid = CountryId_List.get(position);
                GetStateData();
                Log.e("country spinner click", "country spinner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;
            case R.id.spinnerdepartment:

                InputMethodManager dep = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                dep.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


                Departmentid = DeptId_List.get(position);
                Log.e("department spiner click", "department spiner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;
            case R.id.spinnerdistrict:

                InputMethodManager dis = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                dis.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                Districtid = DistrictId_List.get(position);
                Log.e("district spiner click", "district spiner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;
            case R.id.spinnerprovider:

                InputMethodManager prv = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                prv.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


                Providerid = ProviderId_List.get(position);
                Log.e("provider spiner click", "provider spiner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;
            case R.id.spinnerpractice:

                InputMethodManager pr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                pr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                Practiceid = PracticeId_List.get(position);

                Log.e("practice spiner click", "practice spiner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;
            case R.id.spinnerstate:

                InputMethodManager s = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                s.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


                Stateid = StateId_List.get(position);
                GetDistrictData();
                Log.e("state spinner click","state spinner click");

                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid);

                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Holds the loading row's text view so bindView can reach it without a lookup.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }
    /**
     * Reads the live field text rather than searchusertxt, so text typed but not yet submitted
     * goes into later pages.
     */
    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            add(searchtxt.getText().toString().trim());

            // loading stays set until the request answers; the response and error handlers
            // clear it.
        }
    };
    /**
     * Inflates the custom loading row and shows how many doctors the adapter holds; used only when
     * customLoadingListItem is true.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public View newView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view) {
            VH vh = (VH) view.getTag();
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter1.getCount()));
        }
    }
    /**
     * Fetches the next page with the working ids; flag is 0 after the first page, so
     * searchGeneration is not bumped and the reply is accepted.
     */
    public void add(String s) {

        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, s,Providerid);
    }
    @Override
    protected void onDestroy() {
        // The context check keeps this from clearing a reference that a newer instance has already
        // stored in the static field.
        if (loading_Trans_care_add != null && loading_Trans_care_add.getContext() == this) {
            loading_Trans_care_add = null;
        }
        super.onDestroy();
    }
    /**
     * Replaces the default back behaviour: opens the care team screen, with the id, name and an
     * empty prevoiuspage extra when healthapp_id is set, then finishes this activity.
     */
    @Override
    public void onBackPressed()
    {
        if(!healthapp_id.equals("")) {
            Intent i = new Intent(getApplicationContext(), PatientMyCareTeamActivity.class);
            i.putExtra("health_app_id", healthapp_id);
            i.putExtra("name", familyName);
            i.putExtra("prevoiuspage","");
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }else{
            Intent intent = new Intent(PatientDoctorSearchActivity.this, PatientMyCareTeamActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    }

}
