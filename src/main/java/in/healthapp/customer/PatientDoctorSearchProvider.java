/*
 * Searches for doctors through a paged POST request and shows them in a list. The text in the
 * search field and up to six filters (country, state, district, practice, department, provider)
 * narrow the results. Filters are picked in a dialog whose searchable spinners are filled by three
 * GET requests: one for the country, department, practice and provider lists, then states by
 * country and districts by state. Two sets of ids are kept: working ids (Countryid and the rest),
 * which the dialog spinners edit, and applied chip_* ids, which Apply copies from them and which
 * appear as removable chips. Each search goes through searchdoctor, which sends the current offset
 * and advances it. The first response of a fresh search builds the adapter and binds Paginate, and
 * Paginate then asks for later pages through onLoadMore, apiCallback and add.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import in.healthapp.customer.cust_adapter.CustomProviderListAdapter;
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
 * Paginate.Callbacks (onLoadMore, isLoading, hasLoadedAllItems) drives page loading for the list.
 * The class-level onItemSelected switches on the spinner's view id, but the dialog spinners are
 * given their own anonymous listeners in onCreate.
 */
public class PatientDoctorSearchProvider extends Activity implements Paginate.Callbacks, AdapterView.OnItemSelectedListener {

    String TAG = getClass().getSimpleName();

    /**
     * These are looked up again from a new dialog each time the filter button is pressed, so they
     * are null until the dialog has been opened once. The async list responses below write
     * adapters and selections into whichever dialog was opened last.
     */
    private SearchableSpinner spinnerdepartment, spinnercountry, spinnerstate, spinnerdistrict, spinnerpractice, spinnerprovider;
    /**
     * Trimmed text taken from the search field on submit, or when the field is cleared. It is sent
     * in the request body under "city".
     */
    private String searchusertxt = "";
    private Button btnsearch;

    private EditText searchtxt;
    private ListView listView;

    private CustomProviderListAdapter adapter1;
    /**
     * Each fresh search replaces this with a new list, and every page appends to it. The adapter
     * created on a fresh search's first response keeps a reference to this same list, so the next
     * pages show up through notifyDataSetChanged.
     */
    public static ArrayList<PatientDoctorSearch> doctorList = new ArrayList<PatientDoctorSearch>();

    /**
     * Working filter ids. The dialog spinners change them. add() sends them for next pages, and so
     * do the text search, the cleared-field reload and the class-level spinner handler. An empty
     * string means no filter at that level.
     */
    public String Countryid = "", Stateid = "", Departmentid = "", Districtid = "", Practiceid = "";
    /**
     * Applied filter ids. Apply copies them from the working ids, and chip clicks and Clear reset
     * them. refreshList searches with these. The dialog uses them for hints and to reselect the
     * spinners.
     */
    public String chip_Countryid = "", chip_Stateid = "", chip_Departmentid = "", chip_Districtid = "", chip_Practiceid = "";
    /**
     * Set in onCreate from the launching intent's "id" extra. When it is not empty, the activity
     * starts with that provider as a chip and sends it in the first search.
     */
    public static String Providerid = "";
    public String chip_providerid = "";

    /**
     * Labels for the chips. The spinner listeners set them as soon as something is picked in the
     * dialog, and setChips adds one chip for each label that is not empty.
     */
    public String chip_Countryname = "", chip_Statename = "", chip_Departmentname = "", chip_Districtname = "", chip_Practicename = "";
    public String chip_Providername = "";

    /**
     * The name and id lists run in parallel: index i of a name list matches index i of its id
     * list, and a spinner position indexes both. The department, practice, provider and district
     * lists start with a placeholder row whose id is empty whenever the server returns any rows.
     * The country and state lists have no placeholder.
     */
    private ArrayList<String> CountryName_List;
    private ArrayList<String> CountryId_List;
    private ArrayList<String> StateName_List;
    private ArrayList<String> StateId_List;
    private ArrayList<String> DeptId_List;
    private ArrayList<String> DeptName_List;
    private ArrayList<String> DistrictName_List;
    private ArrayList<String> DistrictId_List;
    private ArrayList<String> PracticeId_List;
    private ArrayList<String> PracticeName_List;

    private ArrayList<String> ProviderId_List;
    private ArrayList<String> ProviderName_List;

    /**
     * The last doctor-search request. It is kept here so the token-refresh path can be handed the
     * request that failed.
     */
    JsonObjectRequest jsonObjReq;

    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    RelativeLayout loading_Rl, nodata_rl_id, offline_Rl;

    Typeface Font_Regular, Font_Bold;
    TextView mycareteamhead;

    /**
     * nameid holds the intent's "name_id" extra and becomes the provider chip label when a
     * provider id is passed in.
     */
    String id, nameid;

    /**
     * These are read from the intent extras and default to empty. Home goes to the family home
     * screen only when healthapp_id is not empty. Every bottom-bar button forwards both values.
     */
    public static String healthapp_id = "", familyName = "";
    private PrefManager_Token prefM_token;

    TextView filter;

    /**
     * Runs apiCallback for onLoadMore.
     */
    private Handler handler;
    /**
     * Offset to send as "start" in the next request. A fresh search resets it to 0, and
     * searchdoctor advances it by one page when it sends.
     */
    private int items;
    /**
     * Total result count from the last successful response. hasLoadedAllItems compares items
     * against it.
     */
    private int totalItems;
    /**
     * Set to true by onLoadMore. It stays true until the page response or a network error arrives,
     * and is reset there.
     */
    private boolean loading = false;
    private Paginate paginate;
    /**
     * When true, Paginate adds a loading row to the end of the list.
     */
    protected boolean addLoadingRow = true;
    /**
     * CustomLoadingListItemCreator is only passed to Paginate when this is true. Otherwise null is
     * passed.
     */
    protected boolean customLoadingListItem = false;

    public static RelativeLayout loading_Trans_care_add;
    /**
     * 1 marks a fresh search. searchdoctor then shows the full loading overlay, and the first
     * response with rows creates a new adapter and rebinds pagination before setting this back to
     * 0.
     */
    int flag = 0;

    /**
     * mTagList1 is rebuilt by setChips in a fixed order: country, state, district, practice,
     * department, provider. The chip click handler removes location chips by index and depends on
     * that order.
     */
    public ChipView mTextChipLayout;
    public List<Chip> mTagList1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search);

        Intent i = getIntent();
        // The intent must carry an "id" extra, because it is compared with "" below. An empty
        // value means no provider filter.
        Providerid = i.getStringExtra("id");
        nameid = i.getStringExtra("name_id");

        prefM_token = new PrefManager_Token(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        listView = (ListView) findViewById(R.id.list);
        searchtxt = (EditText) findViewById(R.id.searchtxt);

        mycareteamhead = (TextView) findViewById(R.id.mycareteamhead);
        btnsearch = (Button) findViewById(R.id.btnsearch);

        mTextChipLayout = (ChipView) findViewById(R.id.text_chip_layout);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_rl_id = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);

        loading_Trans_care_add = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        filter = (TextView) findViewById(R.id.bt_Filter_id);

        // When a provider was passed in, it is staged as applied and shown as a chip before the
        // first search, so clearing the chip or the filters removes it like any other filter.
        if (!Providerid.equals("")) {
            chip_providerid = Providerid;
            chip_Providername = nameid;
            setChips();
        }

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);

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

        // Extras are read with "" defaults, so both statics stay empty strings rather than null
        // when the keys are absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");

            Log.e("health_app_id", "--------" + healthapp_id);
            Log.e("family_name_id", "--------" + familyName);
        }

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

        // This is the first search. All location, practice and department working ids are still
        // empty, the text is empty, and Providerid is whatever the intent passed.
        if (Utils.isNetworkAvailable(this)) {
            items = 0;
            flag = 1;
            nodata_rl_id.setVisibility(View.GONE);
            offline_Rl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            // A new list is created because the adapter built on the next fresh response must
            // start from an empty list.
            doctorList = new ArrayList<>();

            searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
        } else {
            Toast.makeText(this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            offline_Rl.setVisibility(View.VISIBLE);
        }

        // This watcher starts a fresh search only when the field becomes empty (see
        // editsearchWatcher).
        searchtxt.addTextChangedListener(editsearchWatcher);
        searchtxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action runs the same steps as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The text is trimmed before it is stored, but the check below uses the
                    // untrimmed field length. A field holding only spaces therefore passes and
                    // searches with empty text.
                    searchusertxt = searchtxt.getText().toString().trim();

                    if(searchtxt.length() == 0)
                    {
                        Toast.makeText(getApplicationContext(),"Please provide  details",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this)) {
                            items = 0;
                            flag = 1;
                            nodata_rl_id.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            doctorList = new ArrayList<>();

                            searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                        } else {
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_rl_id.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }
                    // Returning true marks the search action as handled. Any other action returns
                    // false, so the editor's default handling continues.
                    return true;
                }
                return handled;
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding the keyboard is wrapped in try here. When it throws, the search still
                // runs.
                try
                {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                searchusertxt = searchtxt.getText().toString().trim();
                if(searchtxt.length() == 0)
                {
                    Toast.makeText(getApplicationContext(),"Please provide  details",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this)) {
                        items = 0;
                        flag = 1;
                        nodata_rl_id.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        doctorList = new ArrayList<>();

                        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                    } else {
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_rl_id.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);
                    }
                }
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog is built each time the button is pressed. Because it is not
                // cancelable, it closes only through Apply, Clear or its back row.
                final Dialog dialog = new Dialog(PatientDoctorSearchProvider.this);
                dialog.setContentView(R.layout.patient_doctor_searchspinner_provider);
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.show();

                Button apply = (Button) dialog.findViewById(R.id.apply_filter_id);
                TextView clear_Fltr = (TextView) dialog.findViewById(R.id.tv_clear_filters);

                spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                spinnerpractice = (SearchableSpinner) dialog.findViewById(R.id.spinnerpractice);
                spinnerdepartment = (SearchableSpinner) dialog.findViewById(R.id.spinnerdepartment);
                spinnerprovider = (SearchableSpinner) dialog.findViewById(R.id.spinnerprovider);

                // A hint is set only for levels with no applied id. Levels with an applied id get
                // reselected once their list arrives.
                if ((chip_Countryid.equals("")))
                    spinnercountry.setHint("Country");
                if (chip_Stateid.equals(""))
                    spinnerstate.setHint("State");
                if (chip_Districtid.equals(""))
                    spinnerdistrict.setHint("District");
                if (chip_Departmentid.equals(""))
                    spinnerdepartment.setHint("Department");
                if (chip_Practiceid.equals(""))
                    spinnerpractice.setHint("Practice");
                if (chip_providerid.equals(""))
                    spinnerprovider.setHint("Provider");

                setSpinnerTitle();

                // With a country applied, the country-level lists and states are requested here.
                // The unconditional call further down requests the same lists again. Each response
                // clears its lists before refilling, so the entries are not duplicated.
                if(!chip_Countryid.equals(""))
                    getCountryDepartmentData();

                if (!chip_Countryid.equals(""))
                {
                    GetStateData();
                }

                // Districts are fetched with the working Stateid. When the dialog is left by back,
                // that id is rolled back to the applied one, so this reloads the applied state's
                // districts.
                if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals(""))
                {
                    GetDistrictData();
                }

                spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try
                        {
                            view.getContext();
                            // The keyboard is hidden on each selection. Any failure is only
                            // printed, and the selection is still recorded.
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Countryid = "";
                        chip_Countryname = "";

                        // Country has no placeholder row, so position 0 is a real country. States
                        // are then requested for the new working Countryid.
                        Countryid = CountryId_List.get(position);
                        chip_Countryname = CountryName_List.get(position);
                        GetStateData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        try
                        {
                            view.getContext();
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The id and name are read only when states have loaded. Otherwise Stateid
                        // keeps its previous value. Districts are requested in both cases.
                        if (StateId_List.size()>0)
                        {
                            Stateid = StateId_List.get(position);
                            chip_Statename = StateName_List.get(position);
                        }

                        GetDistrictData();

                        Log.e("state spinner click", "state spinner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            view.getContext();
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Choosing the placeholder row at index 0 gives an empty id, so the chip
                        // name is set to empty too and no chip appears for that level.
                        if (DistrictId_List.size() > 0) {
                            Districtid = DistrictId_List.get(position);
                            chip_Districtname = Districtid.equals("") ? "" : DistrictName_List.get(position);
                        }
                        Log.e("district spiner click", "district spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinnerpractice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            view.getContext();
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike state and district, there is no size check here. The read relies
                        // on the practice list holding the selected position.
                        spinnerpractice.setTitle("Select Practice");
                        Practiceid = PracticeId_List.get(position);
                        chip_Practicename = Practiceid.equals("") ? "" : PracticeName_List.get(position);
                        Log.e("aaa", "aaaaaaa" + Practiceid);
                        Log.e("practice spiner click", "practice spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinnerdepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            view.getContext();
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        spinnerdepartment.setTitle("Select Department");
                        // The placeholder row gives an empty Departmentid and so an empty chip
                        // name, which leaves the department unfiltered.
                        Departmentid = DeptId_List.get(position);
                        chip_Departmentname = Departmentid.equals("") ? "" : DeptName_List.get(position);
                        Log.e("department spiner click", "department spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                spinnerprovider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            view.getContext();
                            InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        spinnerprovider.setTitle("Select Provider");
                        // Providerid is static, so this selection also changes the value that
                        // onCreate took from the intent.
                        Providerid = ProviderId_List.get(position);
                        chip_Providername = Providerid.equals("") ? "" : ProviderName_List.get(position);
                        Log.e("provider spiner click", "provider spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The country, department, practice and provider spinners are filled, and those
                // with an applied id are reselected, when this response arrives.
                getCountryDepartmentData();

                // The Clear link is hidden when no applied id is set and no department name is
                // staged. The mix of & and && here evaluates every operand as a boolean, so the
                // result is the same as with && alone.
                if ((chip_Countryid.equals("")) & (chip_Stateid.equals("") & (chip_Districtid.equals("")) && (chip_Departmentname.equals("")) && (chip_Practiceid.equals("")) && (chip_providerid.equals(""))))
                {
                    clear_Fltr.setVisibility(View.GONE);
                }

                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When every working id is empty, Apply only closes the dialog. The
                        // applied ids, the chips and the list stay unchanged.
                        if((Countryid.equals("")) && (Stateid.equals("")) && (Districtid.equals("")) && (Departmentid.equals("")) && (Practiceid.equals("")) && (Providerid.equals("")))
                        {
                            dialog.dismiss();
                        }
                        else
                        {
                            // Apply copies the working ids to the applied ones. The chip names
                            // were already set by the spinner listeners. setChips then shows them
                            // and refreshList searches with the applied ids.
                            chip_Countryid = Countryid;
                            chip_Stateid = Stateid;
                            chip_Districtid = Districtid;
                            chip_Departmentid = Departmentid;
                            chip_Practiceid = Practiceid;
                            chip_providerid = Providerid;

                            setChips();
                            refreshList();
                            dialog.dismiss();
                        }
                    }
                });

                clear_Fltr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clear empties both the working and the applied values, starting with the
                        // applied ids here.
                        chip_Countryid = "";
                        chip_Stateid = "";
                        chip_Districtid = "";
                        chip_Departmentid = "";
                        chip_Practiceid = "";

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

                        // Provider values are cleared too, including one staged or passed in.
                        chip_providerid = "";
                        chip_Providername = "";
                        Providerid = "";

                        // setChips now finds every name empty and shows no chips. The list is
                        // reset and searched at once instead of going through refreshList.
                        setChips();
                        items = 0;
                        flag = 1;
                        nodata_rl_id.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        doctorList = new ArrayList<>();

                        // Searches with the working ids, which are now all empty.
                        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                        dialog.dismiss();
                    }
                });

                // This is the back row inside the dialog layout, separate from the activity's own
                // back row. Both branches of the check below close the dialog.
                RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);
                back_Rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chip_Countryname.equals("") && chip_Statename.equals("") && chip_Districtname.equals("") && chip_Practicename.equals("") && chip_Departmentname.equals("") && chip_Providername.equals("")) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                        // All six working ids roll back to the applied ones. The staged chip names
                        // keep whatever was picked in the dialog.
                        Countryid = chip_Countryid;
                        Stateid = chip_Stateid;
                        Districtid = chip_Districtid;
                        Practiceid = chip_Practiceid;
                        Departmentid = chip_Departmentid;
                        Providerid = chip_providerid;

                        Log.d("aaa", "aass" + Countryid + " " + Stateid + " " + Districtid);
                        Log.d("bbbbbbbb", "bbbbbb" + chip_Countryid + " " + chip_Stateid + " " + chip_Districtid);
                    }
                });

            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        // Home goes to the family home screen with the same member's id and name when one was
        // passed in, and to the patient home screen otherwise. This activity then finishes without
        // a transition animation.
        myHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!healthapp_id.equals(""))
                {
                    Intent intent = new Intent(PatientDoctorSearchProvider.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else
                {
                    Intent intent = new Intent(PatientDoctorSearchProvider.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Each bottom-bar destination is opened only when the network is available. The current
        // member's id and name are passed on, and this activity finishes.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this))
                {
                    Intent i = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientDoctorSearchProvider.this)) {
                    Intent intent = new Intent(PatientDoctorSearchProvider.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Sets the title shown on each spinner's search popup. It runs when the dialog opens, and
     * again when a country returns no states so that the state and district spinners are reset.
     */
    private void setSpinnerTitle() {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        spinnerdepartment.setTitle("Select Department");
        spinnerpractice.setTitle("Select Practice");
        spinnerprovider.setTitle("Select Provider");
    }

    /**
     * Builds a new chip list from the non-empty names in a fixed order, then sets a new adapter,
     * layout, colours and click listener each time it is called.
     */
    private void setChips() {
        mTagList1 = new ArrayList<>();
        if (!chip_Countryname.equals(""))
            mTagList1.add(new Tag(chip_Countryname, 3));
        if (!chip_Statename.equals(""))
            mTagList1.add(new Tag(chip_Statename, 3));
        if (!chip_Districtname.equals(""))
            mTagList1.add(new Tag(chip_Districtname, 3));
        if (!chip_Practicename.equals(""))
            mTagList1.add(new Tag(chip_Practicename, 5));
        if (!chip_Departmentname.equals(""))
            mTagList1.add(new Tag(chip_Departmentname, 5));
        if (!chip_Providername.equals(""))
            mTagList1.add(new Tag(chip_Providername, 5));

        Log.e("list00", "----" + mTagList1);

        ChipViewAdapter adapterLayout = new MainChipViewAdapter(this);
        mTextChipLayout.setAdapter(adapterLayout);

        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);

        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // A chip is matched by comparing its text with the current names, in the same
                // order as the branches. If two names share the same text, the earlier branch
                // wins.
                if (chip.getText().equals(chip_Countryname)) {
                    // Removing the country also clears the state and district, because both belong
                    // to that country. When neither is set, only the country chip is removed.
                    if (chip_Statename.equals("") && chip_Districtname.equals("")) {
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid = "";
                        mTextChipLayout.remove(chip);
                        refreshList();
                    } else {
                        // With country, state and district at indices 0, 1 and 2, they are removed
                        // from the highest index down so the lower indices do not shift. For
                        // example, [India, Kerala, Ernakulam, Cardiology] becomes [Cardiology].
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
                    // Removing the state also clears its district. With chips [country, state,
                    // district, ...], removing 2 and then 1 leaves the country chip at 0.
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
                        mTagList1.remove(2);

                        mTagList1.remove(1);

                        mTextChipLayout.refresh();
                        refreshList();
                    }
                } else if (chip.getText().equals(chip_Districtname)) {
                    // District, practice, department and provider each clear only their own
                    // applied and working values, remove their chip and search again.
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    mTextChipLayout.remove(chip);
                    refreshList();

                } else if (chip.getText().equals(chip_Practicename)) {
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

                } else if (chip.getText().equals(chip_Providername)) {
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
     * Starts a fresh search with the applied chip_* ids. add() uses the working ids for later
     * pages instead.
     */
    private void refreshList() {
        items = 0;
        flag = 1;
        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        doctorList = new ArrayList<>();

        searchdoctor(chip_Countryid, chip_Stateid, chip_Districtid, chip_Practiceid, chip_Departmentid, searchusertxt, chip_providerid);

    }

    @Override
    public void onLoadMore()
    {
        // Marking loading before the post stops Paginate from calling again while this page is
        // pending. The post with zero delay sends the request on a later turn of the main loop
        // instead of inside Paginate's callback.
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading()
    {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // items is advanced when a request is sent. With totalItems 23 and 10 per page, the pages
        // at 0, 10 and 20 bring items to 30, and 30 >= 23 stops paging. Pagination is bound only
        // after a response has set totalItems.
        return items >= totalItems;
    }

    protected void setupPagination() {
        // The previous Paginate is unbound so the list never has two of them. A pending
        // apiCallback is removed so that a page queued for the old search cannot run against the
        // new offset.
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);

        loading = false;
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }

    /**
     * Builds the custom loading row. The VH holder is stored as the view's tag so bindView can
     * update the text without looking the view up again. The text shows adapter1's count, so it
     * needs the adapter from the first page.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator
    {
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
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter1.getCount()));
        }
    }

    /**
     * Reads the search field directly, not searchusertxt, so text that was typed but not yet
     * submitted is sent with the next page.
     */
    private Runnable apiCallback = new Runnable()
    {
        @Override
        public void run()
        {
            add(searchtxt.getText().toString().trim());
        }
    };

    /**
     * Sends the working ids, not the chip_* ones. Leaving the filter dialog by back rolls them
     * back to the applied ones, so the next page keeps the applied filters.
     */
    public void add(String s)
    {
        searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, s, Providerid);
    }

    // Reloads the full list once the search field is cleared
    private final TextWatcher editsearchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Only an emptied field triggers a reload. Unlike the other fresh searches, this one
        // leaves the list visible until the response arrives. The reload uses the working ids.
        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {
                searchusertxt = searchtxt.getText().toString().trim();
                items = 0;
                flag = 1;
                nodata_rl_id.setVisibility(View.GONE);
                offline_Rl.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
            }
        }
    };

    /**
     * The GET request carries only an Accept header. The response holds "country", "department",
     * "practice" and "providers" arrays. All eight lists are cleared first. If parsing fails
     * partway through, the lists already filled keep their rows and the later lists stay empty.
     */
    public void getCountryDepartmentData()
    {
        String tag_string_req = "req_country";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_COUNTRY_DEPT_PRACTICE_PROVIDERS, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "CountryDepartment Response: " + response.toString());

                CountryId_List.clear();
                CountryName_List.clear();
                PracticeId_List.clear();
                PracticeName_List.clear();
                DeptId_List.clear();
                DeptName_List.clear();

                ProviderId_List.clear();
                ProviderName_List.clear();

                JSONObject json;
                try
                {
                    JSONObject mainObj = new JSONObject(response.toString());
                    JSONArray mainData = mainObj.getJSONArray("country");
                    for (int i = 0; i < mainData.length(); i++)
                    {
                        json = mainData.getJSONObject(i);
                        // The id is read as an int and stored as its decimal string, so it can be
                        // compared with the applied chip_* ids by indexOf.
                        CountryId_List.add(String.valueOf(json.getInt("id")));
                        CountryName_List.add(json.getString("name"));
                    }

                    JSONArray mainDeptData = mainObj.getJSONArray("department");

                    // A placeholder row with an empty id and a label from resources is added at
                    // index 0 only when the server sent at least one department. Position 0 then
                    // means no department filter.
                    if (mainDeptData.length() != 0)
                    {
                        DeptId_List.add("");
                        DeptName_List.add(getResources().getString(R.string.department));
                    }
                    for (int i = 0; i < mainDeptData.length(); i++)
                    {
                        json = mainDeptData.getJSONObject(i);
                        DeptId_List.add(String.valueOf(json.getInt("id")));
                        DeptName_List.add(json.getString("name"));
                    }

                    JSONArray mainPracticeData = mainObj.getJSONArray("practice");

                    if (mainPracticeData.length() != 0)
                    {
                        PracticeId_List.add("");
                        PracticeName_List.add(getResources().getString(R.string.practice));
                    }

                    for (int i = 0; i < mainPracticeData.length(); i++)
                    {
                        json = mainPracticeData.getJSONObject(i);
                        PracticeId_List.add(String.valueOf(json.getInt("id")));
                        PracticeName_List.add(json.getString("name"));
                    }

                    JSONArray mainProviderData = mainObj.getJSONArray("providers");

                    if (mainProviderData.length() != 0)
                    {
                        ProviderId_List.add("");
                        ProviderName_List.add(getResources().getString(R.string.provider));
                    }

                    for (int i = 0; i < mainProviderData.length(); i++)
                    {
                        json = mainProviderData.getJSONObject(i);
                        ProviderId_List.add(String.valueOf(json.getInt("id")));
                        ProviderName_List.add(json.getString("name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With an empty country list, the spinner's adapter is set to null.
                if (CountryName_List.size() != 0)
                    spinnercountry.setAdapter(
                            new ArrayAdapter(PatientDoctorSearchProvider.this,
                                    android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                else
                    spinnercountry.setAdapter(null);

                // indexOf gives -1 when the applied id is not in the new list. Any exception from
                // that selection is printed, and the spinner keeps its default position.
                if (!chip_Countryid.equals(""))
                {
                    try {
                        int current_index;
                        current_index = CountryId_List.indexOf(chip_Countryid);
                        spinnercountry.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (DeptName_List.size() != 0)
                    spinnerdepartment.setAdapter(new ArrayAdapter(
                            PatientDoctorSearchProvider.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            DeptName_List));
                else
                    spinnerdepartment.setAdapter(null);

                if (!chip_Departmentid.equals(""))
                {
                    try {
                        int current_index;
                        current_index = DeptId_List.indexOf(chip_Departmentid);
                        spinnerdepartment.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (PracticeName_List.size() != 0)
                    spinnerpractice.setAdapter(new ArrayAdapter(
                            PatientDoctorSearchProvider.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            PracticeName_List));
                else
                    spinnerpractice.setAdapter(null);

                if (!chip_Practiceid.equals(""))
                {
                    try {
                        int current_index;
                        current_index = PracticeId_List.indexOf(chip_Practiceid);
                        spinnerpractice.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ProviderName_List.size() != 0)
                    spinnerprovider.setAdapter(new ArrayAdapter(PatientDoctorSearchProvider.this, android.R.layout.simple_spinner_dropdown_item, ProviderName_List));
                else
                    spinnerprovider.setAdapter(null);

                if (!chip_providerid.equals(""))
                {
                    try {
                        int current_index;
                        current_index = ProviderId_List.indexOf(chip_providerid);
                        spinnerprovider.setSelection(current_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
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

    public void GetStateData()
    {
        String tag_string_req = "req_state";
        // States are requested for the working Countryid, which the country spinner has just set
        // or the back row has rolled back.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_STATE + Countryid, null, new Response.Listener<JSONObject>() {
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
                        // State ids are read as strings, not as ints like the country-level ids,
                        // and no placeholder row is added.
                        StateId_List.add(obj.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StateName_List.size() != 0) {
                    spinnerstate.setAdapter(new ArrayAdapter(
                            PatientDoctorSearchProvider.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            StateName_List));

                } else {
                    // A country with no states clears the working state and district ids and
                    // names. Both spinners are reset to their hints with no adapter, so no stale
                    // state or district is applied.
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

                // When there is an applied state, it is reselected in the new list. indexOf gives
                // -1 when it is missing, and any exception from the selection is printed.
                if (!chip_Stateid.equals(""))
                {
                    try {
                        int current_index;
                        current_index = StateId_List.indexOf(chip_Stateid);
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
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    public void GetDistrictData()
    {
        String tag_string_req = "req_district";
        // Districts are requested for the working Stateid.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DISTRICT + Stateid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "District Response: " + response.toString());
                DistrictId_List.clear();
                DistrictName_List.clear();
                try {
                    JSONObject mainObj = new JSONObject(response.toString());
                    JSONArray mainData = mainObj.getJSONArray("district");

                    // As with departments, an empty-id placeholder is inserted at index 0 when any
                    // districts come back.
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

                if (DistrictName_List.size() != 0) {
                    spinnerdistrict.setAdapter(new ArrayAdapter(
                            PatientDoctorSearchProvider.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            DistrictName_List));
                } else {
                    // A state with no districts clears the working district id and name, and the
                    // spinner is shown empty with its hint.
                    Districtid = "";
                    chip_Districtname = "";
                    spinnerdistrict.setHint("District");
                    spinnerdistrict.setAdapter(null);
                }

                if (!chip_Districtid.equals("")) {
                    try {
                        int current_index;
                        current_index = DistrictId_List.indexOf(chip_Districtid);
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
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    private void searchdoctor(String countryid, String stateid, String districtid, String practiceid, String deptid, String city, String providerid) {
        // The token is copied from preferences into Config.ACCESS_TOKEN on each search, and
        // getHeaders reads it when the request is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        // Only a fresh search shows the full loading overlay. Next pages rely on Paginate's
        // loading row instead.
        if (flag == 1) {
            loading_Rl.setVisibility(View.VISIBLE);
        }

        final String CountryId = countryid;
        final String StateId = stateid;
        final String DistrictId = districtid;
        final String DepartmentId = deptid;
        final String PracticeId = practiceid;
        final String SearchCity = city;
        final String ProviderId = providerid;

        JSONObject returnedJObject = new JSONObject();

        JSONObject deviceJObject = new JSONObject();

        try {
            // The body has the form {"doctor":{country, state, district, practice, department,
            // hcp, start, limit, city}}. An empty string in a filter field means that level is not
            // filtered.
            deviceJObject.put("country", CountryId);
            deviceJObject.put("state", StateId);
            deviceJObject.put("district", DistrictId);
            deviceJObject.put("practice", PracticeId);
            deviceJObject.put("department", DepartmentId);
            deviceJObject.put("hcp", ProviderId);
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("city", SearchCity);

            returnedJObject.put("doctor", deviceJObject);

            Log.e("object", "object" + returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Advanced before the response arrives. With itemsPerPage 10, a fresh search sends start 0
        // and leaves items at 10, and the next page sends start 10. A network error gives the
        // offset back so the page is requested again.
        final int pageStart = items;
        items = items + Config.itemsPerPage;

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_PATIENT_DOCTOR_SEARCH, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Doctor Search Response: " + response.toString());

                loading_Rl.setVisibility(View.GONE);
                // loading is cleared as soon as any response arrives, so Paginate may ask for the
                // next page again.
                loading = false;

                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");

                    if (status.equals("success")) {
                        JSONObject data = jObj.getJSONObject("data");

                        // count arrives as a string in data and is parsed. If it is not a number,
                        // the exception jumps to the outer catch and none of this page's rows are
                        // added.
                        totalItems = Integer.parseInt(data.getString("count"));
                        Log.e("totalItems", "totalItems" + totalItems);

                        JSONArray dataArray = data.getJSONArray("data");
                        // A success response with no rows changes neither the list nor the
                        // adapter. The check after the try still shows the no-data view if nothing
                        // has been loaded so far.
                        if (dataArray != null && dataArray.length() > 0) {
                            nodata_rl_id.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject docObj = (JSONObject) dataArray.get(i);

                                PatientDoctorSearch search = new PatientDoctorSearch();
                                // The fields read with getString must be present. A missing one
                                // throws to the outer catch and drops the rest of the page. The
                                // optional fields below are checked with has() and default to "".
                                search.setTitle(docObj.getString("first_name"));
                                search.setLastName(docObj.getString("last_name"));
                                search.setDepartment(docObj.getString("medical_department"));
                                search.setQualification(docObj.getString("qualification"));
                                search.setDoctorid(docObj.getString("id"));
                                search.setEmailId(docObj.getString("email"));
                                search.setPhoneId(docObj.getString("mobile"));
                                search.setPlace(docObj.getString("city"));
                                search.setAddress1(docObj.getString("address_line1"));

                                if (docObj.has("land_phone")) {
                                    search.setLandPhone(docObj.getString("land_phone"));
                                } else {
                                    search.setLandPhone("");
                                }

                                if (docObj.has("gender")) {
                                    search.setGender(docObj.getString("gender"));
                                } else {
                                    search.setGender("");
                                }


                                if (docObj.has("description")) {
                                    search.setDescription(docObj.getString("description"));
                                } else {
                                    search.setDescription("");
                                }

                                if (docObj.has("address_line2")) {
                                    search.setAddress2(docObj.getString("address_line2"));
                                } else {
                                    search.setAddress2("");
                                }

                                if (docObj.has("image_name")) {
                                    search.setImageName(docObj.getString("image_name"));
                                } else {
                                    search.setImageName("");
                                }

                                // The provider names are joined as "A, B". If this array fails to
                                // parse, the error is only printed, the provider name stays unset
                                // and the doctor is still added.
                                if (docObj.has("providername")) {
                                    ArrayList<String> providerName = new ArrayList<>();

                                    try {
                                        JSONArray providerArray = docObj.getJSONArray("providername");

                                        for (int ii = 0; ii < providerArray.length(); ii++) {
                                            JSONObject providerObj = (JSONObject) providerArray.get(ii);

                                            String providername = providerObj.getString("name");

                                            providerName.add(providername);
                                        }

                                        search.setProviderName(TextUtils.join(", ", providerName));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    search.setProviderName("");
                                }

                                doctorList.add(search);
                            }

                            // On a fresh search, a new adapter is wrapped around doctorList and
                            // pagination is bound. Later pages only append to the same list and
                            // call notifyDataSetChanged.
                            if (flag == 1) {
                                boolean p = false;
                                adapter1 = new CustomProviderListAdapter(PatientDoctorSearchProvider.this, doctorList, p);
                                adapter1.notifyDataSetChanged();
                                listView.setAdapter(adapter1);

                                setupPagination();
                                flag = 0;
                            }
                            adapter1.notifyDataSetChanged();

                            loading = false;
                        }
                    } else if (status.equals("exception")) {
                        // An "exception" status empties the list, removes the adapter and shows
                        // the no-data view, with the server's data message as a toast.
                        doctorList.clear();
                        listView.setAdapter(null);

                        String data = jObj.getString("data");

                        nodata_rl_id.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("failure")) {

                        doctorList.clear();
                        listView.setAdapter(null);

                        jObj.getString("data");

                        nodata_rl_id.setVisibility(View.VISIBLE);
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");

                        // invalid_grant hands this same request and its queue tag to
                        // AccessToken.GetAccessToken. Any other error text is shown as a toast.
                        if (error_message.equals("invalid_grant")) {
                            AccessToken.GetAccessToken(PatientDoctorSearchProvider.this, jsonObjReq, null, null, "req_patient_doctorsearch");
                        } else {
                            Toast.makeText(PatientDoctorSearchProvider.this, "" + error_message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(PatientDoctorSearchProvider.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs after every branch, including parse failures, so an empty list always
                // ends with the no-data view showing.
                if (doctorList.size() <= 0) {
                    nodata_rl_id.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Doctor Search Error: " + error.getMessage());

                // On an auth failure, the overlay stays visible and the request goes to the token
                // refresh. The offset is not rolled back here.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PatientDoctorSearchProvider.this, jsonObjReq, null, null, "req_patient_doctorsearch");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    // The offset is rolled back only if no other search has moved it since this
                    // one was sent. If a fresh search sent start 0 in the meantime, items is 10
                    // while pageStart + 10 is 20, so the new offset is kept.
                    if (items == pageStart + Config.itemsPerPage) {
                        items = pageStart;
                    }
                    loading = false;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the search request sends JSON with a bearer token. The list requests above
                // send just an Accept header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Under this tag the request is queued, and the same tag is passed on when the token is
        // refreshed.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_doctorsearch");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Each case sets one working id and starts a fresh search with all working ids at once.
        // The country and state cases also reload the next level's list. No chip names are changed
        // here.
        switch (parent.getId())
        {
            case R.id.spinnercountry:
                view.getContext();
                InputMethodManager c = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                c.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Countryid = CountryId_List.get(position);

                GetStateData();
                Log.e("country spinner click", "country spinner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                break;

            case R.id.spinnerdepartment:
                view.getContext();
                InputMethodManager dep = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                dep.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Departmentid = DeptId_List.get(position);

                Log.e("department spiner click", "department spiner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                break;

            case R.id.spinnerdistrict:
                view.getContext();
                InputMethodManager dis = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                dis.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Districtid = DistrictId_List.get(position);

                Log.e("district spiner click", "district spiner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt,Providerid );
                break;

            case R.id.spinnerpractice:
                view.getContext();
                InputMethodManager pr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                pr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Practiceid= PracticeId_List.get(position);

                Log.e("practice spiner click", "practice spiner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                break;

            case R.id.spinnerprovider:
                view.getContext();
                InputMethodManager prv = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                prv.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Providerid = ProviderId_List.get(position);

                Log.e("provider spiner click", "provider spiner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                break;

            case R.id.spinnerstate:
                view.getContext();
                InputMethodManager s = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                s.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                Stateid = StateId_List.get(position);
                GetDistrictData();

                Log.e("state spinner click", "state spinner click");
                items = 0;
                flag = 1;
                listView.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchdoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * VH holds the loading row's text view so that bindView can update it through the view's tag.
     */
    static class VH {
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    @Override
    public void onBackPressed() {
        // This activity finishes with no transition animation, and the back row in onCreate uses
        // the same path.
        finish();
        overridePendingTransition(0, 0);
    }
}
