/*
 * Lets a patient search for doctors by free text plus optional country, state, district, practice,
 * department and provider filters, and shows the results in a paged list. A filter dialog edits
 * working ids (Countryid and its siblings) through spinners filled by chained lookup requests;
 * Apply copies them into the applied chip_ ids, which setChips shows as removable chips. Each
 * fresh search clears the list, starts a new searchGeneration, stores its query in pageQuery and
 * calls searchDoctor. The first non-empty reply installs the adapter and Paginate, and later pages
 * come from onLoadMore, which repeats pageQuery with a growing start offset held in items.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.cust_adapter.CustomHomeDoctorListAdapter;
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

public class PatientHomeSearchDoctorsFragment extends Fragment implements Paginate.Callbacks, AbsListView.OnScrollListener
{
    /**
     * Log tag taken from the runtime class name and used by the lookup and search log lines.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Working filter ids, changed by the dialog's spinners; an empty string means the category is
     * unset. Apply copies them into the chip_ ids and back copies the chip_ ids over them. The
     * search box, the search button and the text watcher send these working ids, while refreshList
     * sends the applied ones.
     */
    public String Countryid = "", Stateid = "", Departmentid = "", Districtid = "", Practiceid = "";
    /**
     * Applied filter ids. refreshList sends them, and the dialog uses them to choose hints and
     * preselect spinners. They change only in onCreateView, on Apply, on Clear filters and on chip
     * clicks, and never directly from a spinner pick.
     */
    public String chip_Countryid = "", chip_Stateid = "", chip_Departmentid = "", chip_Districtid = "", chip_Practiceid = "", chip_providerid = "";
    /**
     * Chip labels. Unlike the ids, spinner picks write these directly while the dialog is open, so
     * the dialog snapshots them when it opens and back restores that snapshot. An empty label
     * means setChips adds no chip for that category.
     */
    public String chip_Countryname = "", chip_Statename = "", chip_Departmentname = "", chip_Districtname = "", chip_Practicename = "", chip_Providername = "";
    Typeface Font_Bold, Font_Regular;
    /**
     * Family member id and name read from the host activity's intent extras. They are passed to
     * the list adapter and, in onBackPressed, sent back to the care-team screen.
     */
    String healthapp_id = "", familyName = "";
    private EditText searchtxt;
    /**
     * Trimmed text of the last submitted search; searchDoctor sends it in the request's city
     * field.
     */
    private String searchusertxt = "";
    private ListView listView;
    /**
     * Static, so every instance of this fragment shares one list. Each fresh search replaces it
     * with a new empty list before the request, and each successful reply appends its page of
     * doctors to it.
     */
    public static ArrayList<PatientDoctorSearch> doctorList = new ArrayList<>();
    /**
     * Created only by the first non-empty reply of a fresh search. The custom loading row also
     * reads it to show how many items are loaded.
     */
    private CustomHomeDoctorListAdapter adapter1;
    private PrefManager_Token prefM_token;
    /**
     * Parallel id and name lists for each category: position i in a name list is the label the
     * spinner shows at position i, and the id list holds its id at the same index, so a spinner
     * position maps straight to an id. When non-empty, the department, practice, provider and
     * district lists start with a placeholder whose id is empty; the country and state lists have
     * none.
     */
    public ArrayList<String> CountryId_List, CountryName_List, StateId_List, StateName_List;
    public ArrayList<String> DistrictId_List, DistrictName_List, DeptId_List, DeptName_List;
    public ArrayList<String> ProviderId_List, ProviderName_List, PracticeId_List, PracticeName_List;
    public SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict, spinnerpractice, spinnerdepartment, spinnerprovider;
    private Button btnsearch;
    /**
     * Holds the doctor search request built most recently. Both token-refresh calls in
     * searchDoctor pass this field, so they receive whichever request was built last, not
     * necessarily the one whose reply triggered them.
     */
    JsonObjectRequest jsonObjReq;
    private Paginate paginate;
    /**
     * True from onLoadMore until a reply or error of the current generation resets it; Paginate
     * reads it through isLoading so it does not ask for another page while one is outstanding.
     */
    private boolean loading = false;
    /**
     * Paginate options read in setupPagination: a loading row is appended, and the custom row
     * creator is used only when customLoadingListItem is true, which this class sets to false.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    /**
     * Created in onCreateView. onLoadMore posts apiCallback to it, and setupPagination removes any
     * callback still queued.
     */
    private Handler handler;
    /**
     * items is the start offset of the next page request; it advances by Config.itemsPerPage as
     * soon as a request is built and steps back after a non-auth error. totalItems is the count
     * from the last successful reply, and hasLoadedAllItems compares the two.
     */
    private int items, totalItems;
    RelativeLayout nodata_rl_id, offline_Rl, loading_Rl;
    /**
     * Static working provider id; onCreateView resets it to empty on every view creation.
     */
    public static String Providerid = "";
    /**
     * 1 marks a fresh search: searchDoctor then shows the loading view, stores pageQuery and
     * starts a new generation, and the first non-empty success reply builds the adapter and
     * Paginate and sets it back to 0. While it stays 0, calls are load-more pages of that same
     * search. An empty first page leaves it at 1.
     */
    int flag = 0;
    // The filters and text of the current fresh search, reused for its later pages.
    private String[] pageQuery = {"", "", "", "", "", "", ""};
    // Counts fresh searches so replies from an earlier search can be told apart and ignored.
    private int searchGeneration = 0;
    /**
     * Static handle to an overlay view from the layout; this class only assigns it.
     */
    public static RelativeLayout loading_Trans_care_add;

    /**
     * Chip row for the applied filters. mTagList1 is the list given to it, and the chip click
     * handler removes entries from that list by index before calling refresh.
     */
    public ChipView mTextChipLayout;
    public List<Chip> mTagList1;

    TextView mycareteamhead;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.patient_homesearch_doctor_activity, container, false);

        prefM_token = new PrefManager_Token(getActivity());

        // Both fonts load from asset paths stored in string resources.
        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));

        listView = (ListView) fragmentView.findViewById(R.id.list);
        searchtxt = (EditText) fragmentView.findViewById(R.id.searchtxt);
        mycareteamhead = (TextView) fragmentView.findViewById(R.id.mycareteamhead);
        btnsearch = (Button) fragmentView.findViewById(R.id.btnsearch);
        LinearLayout filter_ll = (LinearLayout) fragmentView.findViewById(R.id.filter_ll_id);
        loading_Rl = (RelativeLayout) fragmentView.findViewById(R.id.loading_rl_id);
        nodata_rl_id = (RelativeLayout) fragmentView.findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) fragmentView.findViewById(R.id.offline_rl_id);
        loading_Trans_care_add = (RelativeLayout) fragmentView.findViewById(R.id.loading_Trans_id1);
        mTextChipLayout = (ChipView) fragmentView.findViewById(R.id.text_chip_layout);

        // initialize spinner array list
        CountryName_List = new ArrayList<>();
        CountryId_List = new ArrayList<>();

        StateName_List = new ArrayList<>();
        StateId_List = new ArrayList<>();

        DistrictName_List = new ArrayList<>();
        DistrictId_List = new ArrayList<>();

        DeptId_List = new ArrayList<>();
        DeptName_List = new ArrayList<>();

        PracticeId_List = new ArrayList<>();
        PracticeName_List = new ArrayList<>();

        ProviderId_List = new ArrayList<>();
        ProviderName_List = new ArrayList<>();

        TextView filter = (TextView) fragmentView.findViewById(R.id.bt_Filter_id);
        filter.setTypeface(Font_Regular);

        handler = new Handler();
        searchtxt.setTypeface(Font_Regular);

        // Without extras both fields stay empty, and onBackPressed then opens the care-team screen
        // with no extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null)
        {
            healthapp_id = extras.getString("health_app_id");
            familyName = extras.getString("name");
        }

        // Clears applied ids, working ids and labels so a recreated view starts without filters.
        // This includes the static Providerid, which would otherwise keep a value from an earlier
        // instance.
        chip_Countryid = "";
        chip_Stateid = "";
        chip_Districtid = "";
        chip_providerid = "";
        chip_Practiceid = "";
        chip_Departmentid = "";

        Countryid = "";
        Stateid = "";
        Districtid = "";
        Practiceid = "";
        Providerid = "";
        Departmentid = "";

        chip_Countryname = "";
        chip_Statename = "";
        chip_Districtname = "";
        chip_Departmentname = "";
        chip_Practicename = "";
        chip_Providername = "";

        // The first search sends every filter empty with the stored search text at offset 0.
        // Because flag is 1, searchDoctor treats it as fresh and its first non-empty reply
        // installs the adapter.
        if (Utils.isNetworkAvailable(getActivity()))
        {
            items = 0;
            flag = 1;
            nodata_rl_id.setVisibility(View.GONE);
            offline_Rl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            // A new empty list replaces the old one; this request's replies append to it.
            doctorList = new ArrayList<>();
            searchDoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
        }
        else
        {
            // Offline at start: no request is made and only the offline view is shown.
            Toast.makeText(getActivity(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            offline_Rl.setVisibility(View.VISIBLE);
        }

        // Handle search
        searchtxt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                String input = v.getText().toString();
                MyLog.e("searchInput", input + "  string");
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The stored text is trimmed, but the empty check reads the raw field length.
                    // For example, input of two spaces has length 2, passes the check and searches
                    // with empty text.
                    searchusertxt = searchtxt.getText().toString().trim();
                    if (searchtxt.length() == 0)
                    {
                        Toast.makeText(getActivity(), "Please provide  details", Toast.LENGTH_SHORT).show();

                        handled = true;
                    }
                    else if (Utils.isNetworkAvailable(getActivity()))
                    {
                        // Fresh search reset: offset 0, flag 1, status views hidden and the list
                        // hidden until the reply decides between results and the no-data view.
                        items = 0;
                        flag = 1;
                        nodata_rl_id.setVisibility(View.GONE);
                        offline_Rl.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        doctorList = new ArrayList<>();
                        searchDoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                        handled = true;
                    }
                    else
                    {
                        // Offline: only the offline view shows, and the current list and filters
                        // stay as they were.
                        offline_Rl.setVisibility(View.VISIBLE);
                        nodata_rl_id.setVisibility(View.GONE);
                        loading_Rl.setVisibility(View.GONE);
                        handled = true;
                    }

                }
                return handled;
            }
        });

        // On click Search
        btnsearch.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                searchusertxt = searchtxt.getText().toString().trim();
                if (searchtxt.length() == 0)
                {
                    Toast.makeText(getActivity(), "Please provide  details", Toast.LENGTH_SHORT).show();
                }
                else if (Utils.isNetworkAvailable(getActivity()))
                {
                    items = 0;
                    flag = 1;
                    nodata_rl_id.setVisibility(View.GONE);
                    offline_Rl.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    doctorList = new ArrayList<>();
                    searchDoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
                }
                else
                {
                    offline_Rl.setVisibility(View.VISIBLE);
                    nodata_rl_id.setVisibility(View.GONE);
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        });

        // On click Filter
        filter_ll.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.patient_doctor_searchspinner_activity);
                // Not cancelable, so back key and outside touches do nothing. The dialog closes
                // only through Apply, Clear filters or the back row, and each of these settles the
                // working and applied values before dismissing.
                dialog.setCancelable(false);

                // Copies the current window attributes first, then stretches the width to full
                // screen and wraps the height, so the other window settings are kept.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.show();

                // Snapshot of the labels as they are on opening. Spinner picks overwrite the
                // labels right away, and back restores them from here.
                final String open_Countryname = chip_Countryname, open_Statename = chip_Statename, open_Districtname = chip_Districtname;
                final String open_Practicename = chip_Practicename, open_Departmentname = chip_Departmentname, open_Providername = chip_Providername;

                Button apply = (Button) dialog.findViewById(R.id.apply_filter_id);
                TextView clear_Fltr = (TextView) dialog.findViewById(R.id.tv_clear_filters);
                clear_Fltr.setTypeface(Font_Regular, Typeface.BOLD);
                clear_Fltr.setPaintFlags(clear_Fltr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                spinnercountry = (SearchableSpinner) dialog.findViewById(R.id.spinnercountry);
                spinnerstate = (SearchableSpinner) dialog.findViewById(R.id.spinnerstate);
                spinnerdistrict = (SearchableSpinner) dialog.findViewById(R.id.spinnerdistrict);
                spinnerpractice = (SearchableSpinner) dialog.findViewById(R.id.spinnerpractice);
                spinnerdepartment = (SearchableSpinner) dialog.findViewById(R.id.spinnerdepartment);
                spinnerprovider = (SearchableSpinner) dialog.findViewById(R.id.spinnerprovider);

                // Hints are set only for categories with no applied id. Applied categories get
                // their selection later from the lookup replies.
                if (chip_Countryid.equals(""))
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

                // Titles must be set after the spinner fields point at this dialog's views.
                setSpinnerTitle();

                // Get Dept, country
                if (!chip_Countryid.equals(""))
                    getCountryDepartmentData();
                // Get State
                if (!chip_Countryid.equals(""))
                    GetStateData();
                // Get District
                if (!chip_Countryid.equals("") && !chip_Stateid.equals("") && !chip_Districtid.equals(""))
                    GetDistrictData();

                // spinnerCountry On ItemSelected
                spinnercountry.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Countryid = "";
                        chip_Countryname = "";
                        Countryid = CountryId_List.get(position);
                        chip_Countryname = CountryName_List.get(position);

                        // GetStateData reads the Countryid just set. Its reply replaces the state
                        // list, and an empty reply clears the working state and district.
                        GetStateData();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // spinnerState On ItemSelected
                spinnerstate.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Guards the index reads against an empty state list. The district fetch
                        // below still runs with whatever Stateid holds.
                        if (StateId_List.size() > 0)
                        {
                            Stateid = StateId_List.get(position);
                            chip_Statename = StateName_List.get(position);
                        }

                        GetDistrictData();

                        Log.e("state spinner click", "state spinner click");

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // spinnerDistrict On ItemSelected
                spinnerdistrict.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (DistrictId_List.size() > 0)
                        {
                            Districtid = DistrictId_List.get(position);
                            // Picking the placeholder at position 0 gives an empty id and an empty
                            // label, so district stays unset and setChips shows no district chip.
                            chip_Districtname = Districtid.equals("") ? "" : DistrictName_List.get(position);
                        }

                        Log.e("district spiner click", "district spiner click");

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // spinnerPractice On ItemSelected
                spinnerpractice.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        spinnerpractice.setTitle("Select Practice");

                        // Reads the position without a size check, so it depends on the adapter
                        // having been built from PracticeId_List.
                        Practiceid = PracticeId_List.get(position);
                        chip_Practicename = Practiceid.equals("") ? "" : PracticeName_List.get(position);
                        Log.e("aaa", "aaaaaaa" + Practiceid);

                        Log.e("practice spiner click", "practice spiner click");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // spinnerDepartment On ItemSelected
                spinnerdepartment.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        spinnerdepartment.setTitle("Select Department");

                        Departmentid = DeptId_List.get(position);
                        chip_Departmentname = Departmentid.equals("") ? "" : DeptName_List.get(position);

                        Log.e("department spiner click", "department spiner click");

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // spinnerProvider On ItemSelected
                spinnerprovider.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        try
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        spinnerprovider.setTitle("Select Provider");
                        Providerid = ProviderId_List.get(position);
                        chip_Providername = Providerid.equals("") ? "" : ProviderName_List.get(position);

                        Log.e("provider spiner click", "provider spiner click");

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });

                // Get Country, Dept Data
                getCountryDepartmentData();

                // Hide the clear option when no filter is applied
                if (chip_Countryid.equals("") && chip_Stateid.equals("")
                        & chip_Districtid.equals("")
                        && chip_Departmentname.equals("")
                        && chip_Practiceid.equals("")
                        && chip_providerid.equals(""))
                {
                    clear_Fltr.setVisibility(View.GONE);
                }

                // To get the data for search
                apply.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Apply button to search details
                        if (Countryid.equals("") && Stateid.equals("") && Districtid.equals("") && Departmentid.equals("") && Practiceid.equals("") && Providerid.equals(""))
                        {
                            dialog.dismiss();
                        }
                        else
                        {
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

                // To clear Filters
                clear_Fltr.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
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
                        searchDoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);

                        dialog.dismiss();
                    }
                });

                RelativeLayout back_Rl = (RelativeLayout) dialog.findViewById(R.id.back_rl_id);
                back_Rl.setVisibility(View.VISIBLE);
                back_Rl.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Closing with back puts the country, state, district, practice,
                        // department and provider picks back to the applied values.
                        Countryid = chip_Countryid;
                        Stateid = chip_Stateid;
                        Districtid = chip_Districtid;
                        Practiceid = chip_Practiceid;
                        Departmentid = chip_Departmentid;
                        Providerid = chip_providerid;

                        // Restoring the labels from the opening snapshot undoes any label a
                        // spinner pick wrote during this dialog session, so the chips and applied
                        // ids stay in step.
                        chip_Countryname = open_Countryname;
                        chip_Statename = open_Statename;
                        chip_Districtname = open_Districtname;
                        chip_Practicename = open_Practicename;
                        chip_Departmentname = open_Departmentname;
                        chip_Providername = open_Providername;

                        dialog.dismiss();

                    }
                });
            }
        });

        return fragmentView;
    }

    /**
     * Sets the pop-up titles of all six spinners. It needs the spinner fields bound to an opened
     * dialog; GetStateData also calls it when a country has no states.
     */
    private void setSpinnerTitle()
    {
        spinnercountry.setTitle("Select Country");
        spinnerstate.setTitle("Select State");
        spinnerdistrict.setTitle("Select District");
        spinnerdepartment.setTitle("Select Department");
        spinnerpractice.setTitle("Select Practice");
        spinnerprovider.setTitle("Select Provider");
    }

    /**
     * Rebuilds the chip list from the six labels in a fixed order (country, state, district,
     * practice, department, provider), skipping empty ones, and installs a new adapter and click
     * handler. Location chips are built with the value 3 and the other three with 5. With country,
     * state and district all set, they sit at indexes 0, 1 and 2, which the click handler's index
     * removals depend on.
     */
    private void setChips()
    {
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

        ChipViewAdapter adapterLayout = new MainChipViewAdapter(getActivity());

        mTextChipLayout.setAdapter(adapterLayout);
        mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
        mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.btbg1_blue));
        mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.white));
        mTextChipLayout.setChipList(mTagList1);
        // Compares the tapped chip's text with the labels in the order the chips were added, and
        // the first match decides which filter goes. Each branch clears the label, the applied id
        // and the working id, then calls refreshList for a fresh search with the remaining applied
        // ids.
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener()
        {
            @Override
            public void onChipClick(Chip chip)
            {
                // Removing a country also removes the state and district chosen within it. When
                // neither is set, only the tapped chip is removed from the view.
                if (chip.getText().equals(chip_Countryname))
                {
                    if (chip_Statename.equals("") && chip_Districtname.equals(""))
                    {
                        chip_Countryname = "";
                        chip_Countryid = "";
                        Countryid = "";
                        mTextChipLayout.remove(chip);

                        refreshList();
                    }
                    else
                    {
                        // Removes from the highest index down so each removal leaves the lower
                        // indexes in place. With state and district set, indexes 2, 1 and 0 are
                        // district, state and country.
                        if (!chip_Statename.equals("") && !chip_Districtname.equals(""))
                        {
                            mTagList1.remove(2);
                            mTagList1.remove(1);
                            mTagList1.remove(0);
                            mTextChipLayout.refresh();
                        }
                        else
                        {
                            if (!chip_Statename.equals(""))
                            {
                                mTagList1.remove(1);
                                mTagList1.remove(0);
                                mTextChipLayout.refresh();
                            }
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

                }
                else if (chip.getText().equals(chip_Statename))
                {
                    // A state with no district removes just its chip. Otherwise the district goes
                    // with it.
                    if (chip_Districtname.equals(""))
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

                        Log.e("index0", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Countryname, 3)));
                        Log.e("index1", "----" + Arrays.asList(mTagList1).indexOf(new Tag(chip_Statename, 3)));
                        Log.e("index2", "----" + mTagList1.indexOf(chip_Districtname));

                        // With the country chip at index 0, indexes 2 and 1 are the district and
                        // state chips. The higher index is removed first so the lower one does not
                        // shift.
                        mTagList1.remove(2);
                        mTagList1.remove(1);
                        mTextChipLayout.refresh();

                        refreshList();

                    }


                }
                else if (chip.getText().equals(chip_Districtname))
                {
                    chip_Districtname = "";
                    chip_Districtid = "";
                    Districtid = "";
                    mTextChipLayout.remove(chip);

                    refreshList();
                }
                else if (chip.getText().equals(chip_Practicename))
                {
                    chip_Practicename = "";
                    chip_Practiceid = "";
                    Practiceid = "";
                    mTextChipLayout.remove(chip);

                    refreshList();
                }
                else if (chip.getText().equals(chip_Departmentname))
                {
                    chip_Departmentname = "";
                    chip_Departmentid = "";
                    Departmentid = "";
                    mTextChipLayout.remove(chip);

                    refreshList();
                }
                else if (chip.getText().equals(chip_Providername))
                {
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
     * Fresh search built from the applied chip_ ids and the stored search text. It hides the list
     * until the first reply chooses between results and the no-data view.
     */
    private void refreshList()
    {
        items = 0;
        flag = 1;
        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        doctorList = new ArrayList<>();
        searchDoctor(chip_Countryid, chip_Stateid, chip_Districtid, chip_Practiceid, chip_Departmentid, searchusertxt, chip_providerid);
    }

    // Get Country, Department Data From API
    public void getCountryDepartmentData()
    {
        String tag_string_req = "req_country";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY_DEPT_PRACTICE_PROVIDERS, null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "CountryDepartment Response: " + response.toString());

                        // Cleared before parsing, so a reply with missing arrays leaves these
                        // lists empty instead of stale.
                        CountryId_List.clear();
                        CountryName_List.clear();

                        PracticeId_List.clear();
                        PracticeName_List.clear();

                        DeptId_List.clear();
                        DeptName_List.clear();

                        ProviderId_List.clear();
                        ProviderName_List.clear();

                        try
                        {
                            JSONObject mainObj = new JSONObject(response.toString());

                            JSONArray mainData = mainObj.getJSONArray("country");
                            for (int i = 0; i < mainData.length(); i++)
                            {
                                JSONObject json = mainData.getJSONObject(i);

                                // Country ids arrive as integers and are stored as strings, so
                                // indexOf can match them with chip_Countryid.
                                CountryId_List.add(String.valueOf(json.getInt("id")));

                                CountryName_List.add(json.getString("name"));

                            }

                            JSONArray mainDeptData = mainObj.getJSONArray("department");
                            // A non-empty department array gets a placeholder first, with an empty
                            // id and the department label, so position 0 means no department. An
                            // empty array leaves the list empty, and the spinner then gets no
                            // adapter.
                            if (mainDeptData.length() != 0)
                            {
                                DeptId_List.add("");
                                DeptName_List.add(getResources().getString(R.string.department));
                            }
                            for (int i = 0; i < mainDeptData.length(); i++)
                            {
                                JSONObject json = mainDeptData.getJSONObject(i);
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
                                JSONObject json = mainPracticeData.getJSONObject(i);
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
                                JSONObject json = mainProviderData.getJSONObject(i);
                                ProviderId_List.add(String.valueOf(json.getInt("id")));
                                ProviderName_List.add(json.getString("name"));
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // spinnerCountry
                        if (CountryName_List.size() != 0)
                        {
                            spinnercountry.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, CountryName_List));
                        }
                        else
                        {
                            spinnercountry.setAdapter(null);
                        }
                        // Preselects the applied country. indexOf gives -1 when the id is not in
                        // the new list, and any exception from setSelection is caught and printed.
                        if (!chip_Countryid.equals(""))
                        {
                            try
                            {
                                int current_index = CountryId_List.indexOf(chip_Countryid);

                                spinnercountry.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // spinnerDepartment
                        if (DeptName_List.size() != 0)
                        {
                            spinnerdepartment.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, DeptName_List));
                        }
                        else
                        {
                            spinnerdepartment.setAdapter(null);
                        }
                        if (!chip_Departmentid.equals(""))
                        {
                            try
                            {
                                int current_index = DeptId_List.indexOf(chip_Departmentid);

                                spinnerdepartment.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // spinnerPractice
                        if (PracticeName_List.size() != 0)
                        {
                            spinnerpractice.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, PracticeName_List));
                        }
                        else
                        {
                            spinnerpractice.setAdapter(null);
                        }
                        if (!chip_Practiceid.equals(""))
                        {
                            try
                            {
                                int current_index = PracticeId_List.indexOf(chip_Practiceid);

                                spinnerpractice.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // spinnerProvider
                        if (ProviderName_List.size() != 0)
                        {
                            spinnerprovider.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, ProviderName_List));
                        }
                        else
                        {
                            spinnerprovider.setAdapter(null);
                        }
                        if (!chip_providerid.equals(""))
                        {
                            try
                            {
                                int current_index = ProviderId_List.indexOf(chip_providerid);

                                spinnerprovider.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Errors are only logged, and the spinners keep whatever adapters they had.
                Log.d(TAG, "CountryDepartment Error: " + error.getMessage());
            }
        })
        {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    // Get State Data From the API
    public void GetStateData()
    {
        String tag_string_req = "req_state";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_STATE + Countryid, null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {

                        StateId_List.clear();
                        StateName_List.clear();

                        try
                        {
                            JSONObject jObj = new JSONObject(response.toString());
                            JSONArray mainData = jObj.getJSONArray("state");

                            for (int i = 0; i < mainData.length(); i++)
                            {
                                JSONObject obj = mainData.getJSONObject(i);

                                StateName_List.add(obj.getString("name"));

                                // State ids are read as strings, unlike country ids, and indexOf
                                // compares them with chip_Stateid as they stand.
                                StateId_List.add(obj.getString("id"));

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (StateName_List.size() != 0)
                            spinnerstate.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, StateName_List));
                        else
                        {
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

                        // Preselects the applied state after the adapter is replaced. An absent id
                        // gives -1, and any exception is caught.
                        if (!chip_Stateid.equals(""))
                        {
                            try
                            {
                                int current_index = StateId_List.indexOf(chip_Stateid);

                                spinnerstate.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                Log.e("", "State Error: " + error.getMessage());

            }
        })
        {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    // Get District Data From API
    public void GetDistrictData()
    {
        String tag_string_req = "req_district";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DISTRICT + Stateid, null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "District Response: " + response.toString());

                        DistrictId_List.clear();
                        DistrictName_List.clear();

                        try
                        {
                            JSONObject jObj = new JSONObject(response.toString());
                            JSONArray mainData = jObj.getJSONArray("district");
                            if (mainData.length() != 0)
                            {
                                DistrictId_List.add("");
                                DistrictName_List.add(getResources().getString(R.string.district));
                            }

                            for (int i = 0; i < mainData.length(); i++)
                            {
                                JSONObject obj = mainData.getJSONObject(i);

                                DistrictName_List.add(obj.getString("name"));

                                DistrictId_List.add(obj.getString("id"));
                            }


                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (DistrictName_List.size() != 0)
                            spinnerdistrict.setAdapter(new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, DistrictName_List));
                        else
                        {
                            Districtid = "";
                            chip_Districtname = "";
                            spinnerdistrict.setHint("District");
                            spinnerdistrict.setAdapter(null);
                        }

                        // Preselects the applied district. With the placeholder at position 0, a
                        // real district's index is one more than its place in the reply.
                        if (!chip_Districtid.equals(""))
                        {
                            try
                            {
                                int current_index = DistrictId_List.indexOf(chip_Districtid);

                                spinnerdistrict.setSelection(current_index);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                Log.e("", "District Error: " + error.getMessage());

            }
        })
        {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    // Doctor Search API
    private void searchDoctor(final String Countryid, final String Stateid, final String Districtid, final String Practiceid, final String Departmentid, final String searchusertxt, final String Providerid)
    {

        // The token is read from preferences on every call. getHeaders copies Config.ACCESS_TOKEN
        // only when Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        nodata_rl_id.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        if (flag == 1)
            loading_Rl.setVisibility(View.VISIBLE);

        if (flag == 1)
            pageQuery = new String[]{Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid};

        if (flag == 1)
            searchGeneration++;
        // Each reply compares this captured generation with the current one, and load-more pages
        // share the generation of the fresh search they extend. For example, a first search runs
        // as generation 1; the user applies a filter before it answers, making the generation 2,
        // so the late reply for 1 returns without touching the list or status views.
        final int generation = searchGeneration;

        // Body shape is {"doctor": {...}}: the search text goes in city, the provider in hcp,
        // start is the current items offset and limit is the page size.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try
        {
            deviceJObject.put("country", Countryid);
            deviceJObject.put("state", Stateid);
            deviceJObject.put("district", Districtid);
            deviceJObject.put("practice", Practiceid);
            deviceJObject.put("department", Departmentid);
            deviceJObject.put("hcp", Providerid);
            deviceJObject.put("start", items);
            deviceJObject.put("limit", Config.itemsPerPage);
            deviceJObject.put("city", searchusertxt);
            returnedJObject.put("doctor", deviceJObject);
            Log.d("object", "object" + returnedJObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // items moves to the next offset as soon as the request is built. For example, with a page
        // size of 10, a fresh search sends start 0 and leaves items at 10, and the next load-more
        // sends 10 and leaves 20. After a non-auth error the error listener subtracts 10, so the
        // failed page is asked for again.
        items += Config.itemsPerPage;

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PATIENT_DOCTOR_SEARCH, returnedJObject,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        MyLog.d(TAG, "Doctor Search Response: " + response.toString());

                        if (generation != searchGeneration)
                            return;

                        // Only replies of the current generation reach this point. They hide the
                        // loading view and clear loading so Paginate can request again.
                        loading_Rl.setVisibility(View.GONE);
                        loading = false;

                        try
                        {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success"))
                            {
                                JSONObject data = jObj.getJSONObject("data");
                                // The count arrives as a string and is parsed. A non-numeric count
                                // throws into the catch, so totalItems keeps its old value and
                                // this page is not added.
                                totalItems = Integer.parseInt(data.getString("count"));
                                Log.e("totalItems", "totalItems" + totalItems);

                                JSONArray dataArray = data.getJSONArray("data");
                                // A successful reply with an empty array changes nothing here, and
                                // the size check after the try then shows the no-data view if the
                                // list is still empty.
                                if (dataArray != null && dataArray.length() > 0)
                                {
                                    nodata_rl_id.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < dataArray.length(); i++)
                                    {

                                        // Required fields are read with getString, which throws
                                        // when a key is missing. That ends parsing of this reply
                                        // at that doctor, and the doctors already added stay in
                                        // the list. first_name goes to setTitle, and the optional
                                        // keys below default to empty strings.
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

                                        if (docObj.has("land_phone"))
                                            search.setLandPhone(docObj.getString("land_phone"));
                                        else
                                            search.setLandPhone("");

                                        if (docObj.has("gender"))
                                            search.setGender(docObj.getString("gender"));
                                        else
                                            search.setGender("");

                                        if (docObj.has("description"))
                                            search.setDescription(docObj.getString("description"));
                                        else
                                            search.setDescription("");

                                        if (docObj.has("address_line2"))
                                            search.setAddress2(docObj.getString("address_line2"));
                                        else
                                            search.setAddress2("");

                                        if (docObj.has("image_name"))
                                            search.setImageName(docObj.getString("image_name"));
                                        else
                                            search.setImageName("");

                                        doctorList.add(search);
                                    }

                                    // Only the first non-empty reply of a fresh search creates the
                                    // adapter over doctorList and binds Paginate. Later pages just
                                    // notify the existing adapter.
                                    if (flag == 1)
                                    {
                                        adapter1 = new CustomHomeDoctorListAdapter(getActivity(), doctorList, true, healthapp_id, familyName);
                                        listView.setAdapter(adapter1);
                                        setupPagination();
                                        flag = 0;
                                    }
                                    adapter1.notifyDataSetChanged();
                                    loading = false;
                                }
                            }
                            else if (status.equals("exception"))
                            {
                                // Both exception and failure empty the list and detach the
                                // adapter. Exception also shows the server's data text as a toast,
                                // while failure only shows the no-data view.
                                doctorList.clear();
                                listView.setAdapter(null);
                                String data = jObj.getString("data");

                                nodata_rl_id.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), data + "", Toast.LENGTH_SHORT).show();

                            }
                            else if (status.equals("failure"))
                            {
                                doctorList.clear();
                                listView.setAdapter(null);
                                jObj.getString("data");

                                nodata_rl_id.setVisibility(View.VISIBLE);

                            }
                            else if (jObj.has("error"))
                            {
                                String error_message = jObj.getString("error");
                                if (error_message.equals("invalid_grant"))
                                {
                                    // Refresh the access token and retry the request
                                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "req_patient_doctorsearch");
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), error_message + "", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // check doctor list size
                        if (doctorList.size() <= 0)
                        {
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener()
        {
            // Stale errors return early, like stale replies, so an error from an older search
            // neither moves items nor changes the views.
            @Override
            public void onErrorResponse(VolleyError error)
            {

                Log.e(TAG, "Doctor Search Error: " + error.getMessage());

                if (generation != searchGeneration)
                    return;

                // An auth failure keeps items advanced and shows the loading view while the token
                // request is handed off.
                if (error instanceof AuthFailureError)
                {
                    // Refresh the access token and retry the request
                    loading_Rl.setVisibility(View.VISIBLE);

                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "req_patient_doctorsearch");

                }
                else
                {
                    loading_Rl.setVisibility(View.GONE);
                    items -= Config.itemsPerPage;
                    loading = false;

                }
            }
        }
        )
        {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_doctorsearch");
    }

    // Paginate callbacks
    @Override
    public void onLoadMore()
    {
        // Indicate Loading started
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    // Load More
    private Runnable apiCallback = new Runnable()
    {
        // apiCallback is what setupPagination removes from the handler when a new search binds
        // Paginate again.
        @Override
        public void run()
        {
            // A load-more request uses the filters and text of the search that loaded page one.
            add(pageQuery[5]);
        }

    };

    @Override
    public boolean isLoading()
    {
        return loading;
    }

    /**
     * True once the next offset reaches the server's count. For example, with count 25 and page
     * size 10, requests start at 0, 10 and 20, which leaves items at 30; since 30 is at least 25,
     * no further page is asked for.
     */
    @Override
    public boolean hasLoadedAllItems()
    {
        return items >= totalItems;
    }

    /**
     * Unbinds any earlier Paginate, drops a load-more still queued on the handler and resets
     * loading, then binds a new Paginate to the list. Config.threshold sets how close to the end a
     * load is triggered. Only searchDoctor calls it, right after adapter1 is created.
     */
    protected void setupPagination()
    {
        if (paginate != null)
        {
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
     * Registered as Paginate's scroll listener; both callbacks take no action.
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
     * Requests the next page with the filters stored in pageQuery and the given text. apiCallback
     * passes the stored text, so each page matches the fresh search that loaded page one.
     */
    public void add(String s)
    {

        searchDoctor(pageQuery[0], pageQuery[1], pageQuery[2], pageQuery[3], pageQuery[4], s, pageQuery[6]);
    }

    /**
     * Custom loading row: newView inflates the row and stores a VH holder in its tag, and bindView
     * reads that holder. bindView reads adapter1, which exists whenever Paginate is bound, since
     * setupPagination runs only after adapter1 is created.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator
    {

        @Override
        public View newView(int position, ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            VH vh = new VH(view);
            view.setTag(vh);
            return view;
        }

        @Override
        public void bindView(int position, View view)
        {
            VH vh = (VH) view.getTag();
            vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter1.getCount()));
        }
    }

    /**
     * Holder that keeps the loading row's text view, so bindView reads it from the tag instead of
     * looking it up each time.
     */
    static class VH
    {
        TextView tvLoading;

        public VH(View itemView)
        {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Not a Fragment override, so it runs only when the host calls it. Both paths open
     * PatientMyCareTeamActivity with no transition animation and finish the host. With a family
     * member id, the id and name go along with an empty prevoiuspage extra.
     */
    public void onBackPressed()
    {
        if (!healthapp_id.equals(""))
        {
            Intent i = new Intent(getActivity(), PatientMyCareTeamActivity.class);
            i.putExtra("health_app_id", healthapp_id);
            i.putExtra("name", familyName);
            i.putExtra("prevoiuspage", "");
            startActivity(i);
            getActivity().overridePendingTransition(0,0);
            getActivity().finish();
        }
        else
        {
            Intent intent = new Intent(getActivity(), PatientMyCareTeamActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0,0);
            getActivity().finish();
        }
    }

    /**
     * Removes the watcher before adding it, so repeated resumes leave exactly one copy attached to
     * the search box.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            searchtxt.removeTextChangedListener(editsearchWatcher);
            searchtxt.addTextChangedListener(editsearchWatcher);
            Log.e("resume", "resume");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Hides the keyboard as the fragment leaves its activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        hideKeyboard();

    }

    /**
     * getCurrentFocus returns null when no view has focus, and then there is no window token to
     * hide the keyboard from.
     */
    private void hideKeyboard()
    {
        // Hide the keyboard here
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reacts only when the search box becomes empty. It runs a fresh search with the working ids
     * and empty text, so erasing the query brings back results filtered only by the working ids.
     * Unlike the other fresh-search paths it does not hide the list first.
     */
    private final TextWatcher editsearchWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (s.length() == 0)
            {
                searchusertxt = searchtxt.getText().toString().trim();
                items = 0;
                flag = 1;
                nodata_rl_id.setVisibility(View.GONE);
                offline_Rl.setVisibility(View.GONE);
                doctorList = new ArrayList<>();
                searchDoctor(Countryid, Stateid, Districtid, Practiceid, Departmentid, searchusertxt, Providerid);
            }
        }
    };
}
