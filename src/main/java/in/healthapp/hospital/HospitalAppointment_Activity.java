package in.healthapp.hospital;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import droidninja.filepicker.FilePickerBuilder;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.AddHospitalCaptureReportAdapter;
import in.healthapp.hospital.hosp_adapter.HospAppointmentApprovedAdapter;
import in.healthapp.hospital.hosp_adapter.HospAppointmentReqAdapter;
import in.healthapp.hospital.hosp_adapter.HospAppointmentVisitedAdapter;
import in.healthapp.hospital.hosp_data.HospitalSelectedReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as Paginate's callback target. Paginate asks isLoading and hasLoadedAllItems to decide
 * whether to call onLoadMore, which posts apiCallback to fetch the next page through add and
 * getAppointmentDetails.
 */
public class HospitalAppointment_Activity extends AppCompatActivity implements Paginate.Callbacks {

    RelativeLayout myHome;
    Button btnRequest, btnApproved, btnUpcoming;
    /**
     * Static loading overlay. It is shown when a fresh list load or a bulk status change starts,
     * and hidden by their response and error handlers and by the offline branch of
     * getAppointmentDetails.
     */
    public static RelativeLayout loading_Rl;
    private Handler handler;
    RelativeLayout edit_rl_id, mydoctor_rl_id, appo_rl_id, settings_rl_id;
    TextView header;
    /**
     * Log tag taken from the runtime class name; it is used for the response logs of the list and
     * bulk requests.
     */
    String TAG = getClass().getSimpleName();
    JsonObjectRequest jsonObjReq2;
    /**
     * Selected tab index: 0 for requests, 1 for approved, 2 for visited. It is not a server status
     * itself; add and the click handlers translate it, so 2 becomes VISIT_STATUS (4).
     */
    int clickFlag = 0;
    /**
     * Server status codes. They are sent as the status field of the list request and as status and
     * previous_status in the bulk-change URL. CANCEL_STATUS is used here only as a bulk target,
     * never as a list filter.
     */
    int REQ_STATUS = 0;
    int APPROVE_STATUS = 1;
    int CANCEL_STATUS = 2;
    int VISIT_STATUS = 4;

    /**
     * Static report adapter and lists shared through the class. Show_As_List builds a new
     * useradapter from its own local list of reports each time, rather than from the static
     * nselectedfileadapter.
     */
    public static AddHospitalCaptureReportAdapter useradapter;
    public static ArrayList<HospitalSelectedReport> nselectedfileadapter = new ArrayList<HospitalSelectedReport>();
    public static ArrayList<String> nselectedfile=new ArrayList<>();
    /* For Image capture*/
    public static Uri fileUri;
    /**
     * Request code that onActivityResult matches to treat a result as a camera capture whose image
     * was written to fileUri.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Permission request codes. onRequestPermissionsResult switches on their values (6 gallery, 4
     * PDF, 5 camera, 3 storage) to resume the step that was waiting for the grant, so a changed
     * value here must also be changed in those case labels.
     */
    static final Integer READ_EXSTGALL =0x6;
    static final Integer READ_EXST = 0x4;
    public static final Integer CAMERA=0x5;
    public static final Integer WRITE_EXST = 0x3;
    /**
     * The only media type that getOutputMediaFile turns into a file; any other type yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Subfolder of the public Pictures directory where captured images go. It is set from the app
     * name in onCreate and is static so the static capture helpers can read it.
     */
    public static String FOLDERNAME = null;
    /**
     * Static path lists. TakePaths holds camera captures, while photoPaths and docPaths hold the
     * gallery and PDF picks. onBackPressed empties them together with mCompressedFiles and
     * nuploadedfile, and onCreate replaces them with new lists.
     */
    public static ArrayList<String> mCompressedFiles,nuploadedfile;
    public static ArrayList<String> TakePaths, photoPaths,docPaths;

    /**
     * Show_As_List writes into this static ListView, so it must refer to a live view when a
     * capture or pick result comes back.
     */
    public static ListView list;

    /**
     * Static views that the RESULT_CODE_ADJUST branch of onActivityResult updates. btndate gets
     * the returned day/month/year, and availabledialoglayout is shown with the returned time in
     * availabledialogtiming, or hidden when the time is empty.
     */
    public static LinearLayout availabledialoglayout;
    public static TextView availabledialogtiming;
    public static Button btndate;
    public static Button btntime;
    public static String filePath = null;



    /**
     * Adapters for the three tabs. Each is recreated over the current arrayDay on a fresh load and
     * only notified on later pages.
     */
    HospAppointmentReqAdapter request_Adapter;
    HospAppointmentApprovedAdapter approve_Adapter;
    HospAppointmentVisitedAdapter visited_Adapter;



    /**
     * Bulk-action checkboxes. Approve and decline appear on the request tab and cancel appears on
     * the approved tab, and only after a non-empty first page arrives.
     */
    CheckBox cbApprove, cbDecline, cbCancel;
    SearchableSpinner spinnerLoc;
    /**
     * Doctor array from the last successful doctor-list response; getDocId reads ids from it by
     * spinner position.
     */
    JSONArray jsonDoctor;
    /**
     * Doctor ids kept in step with the spinner names. Index 0 is the empty id for All Doctor, and
     * index i+1 is the id of jsonDoctor entry i.
     */
    ArrayList<String> arrayDocId;
    JsonObjectRequest jsonObjReq_Change, jsonObjReq_Location;
    /**
     * Volley tag under which every list-page request is queued. The resets before a new load
     * cancel by this tag, and the list request passes it to AccessToken.GetAccessToken on an auth
     * failure.
     */
    String tag_string_appointment_req;

    public static Button btnClosee,btnSubmitt;

    /**
     * Rows shown by the current tab's adapter, one string list per appointment. It is replaced
     * with an empty list on every reset, so a new filter starts from no rows.
     */
    public static ArrayList<ArrayList<String>> arrayDay;
    EditText search_Et;
    /**
     * Overwritten with each doctor id while the doctor list is parsed; getDocId, the click
     * handlers and statusChangeAll use their own local docId instead.
     */
    String docId = "";
    /**
     * A value of 1 marks a fresh load. The request then shows the overlay, and the next non-empty
     * page installs a new adapter, shows the tab's checkboxes and rebinds pagination. The flag is
     * then set back to 0, so later pages only append.
     */
    int flag = 0;
    Typeface Font_Regular,Font_Bold;
    ListView listView;
    PrefManager_Token prefM_token;

    /**
     * Day, month and year chosen in a bulk-action dialog, kept as unpadded strings with a 1-based
     * month. They are fields because the date picker callback and the Yes button are separate
     * listeners that must share them.
     */
    String sDate = "", sMonth = "", sYear = "", selecteddate = "";

    /**
     * Request code for the result that updates btndate and the availability timing views.
     */
    public static  Integer RESULT_CODE_ADJUST = 200;

    public static Dialog alertDialogAdjust;

    /**
     * Pick limit used when the PDF picker is opened from onRequestPermissionsResult; the other
     * picker calls pass 10 directly.
     */
    int MAX_FILE_COUNT =10;



    /**
     * True from onLoadMore until a page response or a non-auth error arrives. Paginate reads it
     * through isLoading, so it does not ask for another page in the meantime.
     */
    private boolean loading = false;

    /**
     * Start offset for the next page request. It is advanced by Config.itemsPerPage before each
     * request is sent and moved back on a non-auth error, so the same page is asked for again.
     */
    private int items = 0;
    /**
     * Total count the server reported for the current filter; hasLoadedAllItems compares items
     * against it.
     */
    public int totalItems;
    /**
     * Paginate options. A loading row is added at the end of the list, and because
     * customLoadingListItem is false, setupPagination passes no creator and Paginate uses its own
     * row.
     */
    protected boolean addLoadingRow = true;
    protected boolean customLoadingListItem = false;
    private Paginate paginate;

    /**
     * Posted by onLoadMore to run add on the handler's thread; setupPagination removes any pending
     * copy before it rebinds.
     */
    private Runnable apiCallback = new Runnable() {
        @Override public void run() {
            add();
        }
    };

    //List Paging
    public void add() {
        // Loads the next page with the current filters. The spinner position gives the doctor id,
        // and the search box text is trimmed and lowercased the same way the search button does
        // it. clickFlag 0 maps to REQ_STATUS, 1 to APPROVE_STATUS and anything else to
        // VISIT_STATUS. Because the box is read again here, editing it without pressing search
        // changes the filter of later pages.
        int position = spinnerLoc.getSelectedItemPosition();
        String docId = getDocId(position);
        String search_text = search_Et.getText().toString().trim().toLowerCase(Locale.getDefault());
        // Map the selected tab to its appointment status
        int status = clickFlag == 0 ? REQ_STATUS : clickFlag == 1 ? APPROVE_STATUS : VISIT_STATUS;
        getAppointmentDetails(status, docId,search_text);
    }


    // Pagination progress view
    static class VH {
        /**
         * Caches the loading label so bindView can set its text without searching the view tree.
         */
        TextView tvLoading;

        public VH(View itemView) {
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Builds the list's loading row from custom_loading_list_item and stores a VH in the view's
     * tag; bindView reads the tag back and sets the label.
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
            vh.tvLoading.setText(String.format("Loading..."));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, even though the search box is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.hosp_doc_appoint_activity);

        // Both fonts are loaded from asset paths held in string resources. They are applied to the
        // navigation labels, the tab buttons, the header and the bulk-action dialogs.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // Token store that is read before each request to refresh Config.ACCESS_TOKEN.
        prefM_token = new PrefManager_Token(this);
        // Created in onCreate, so it posts to the UI thread's looper; it runs apiCallback for
        // pagination.
        handler = new Handler();

        tag_string_appointment_req = "req_appoint_request_all_doc";

        //File Upload
        FOLDERNAME = getResources().getString(R.string.app_name);

        //Navigation Views
        TextView home_txt = (TextView) findViewById(R.id.home_txt);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        TextView doctor_txt = (TextView) findViewById(R.id.doctor_txt);
        TextView app_txt = (TextView) findViewById(R.id.app_txt);
        TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
        home_txt.setTypeface(Font_Regular);
        edit_txt.setTypeface(Font_Regular);
        doctor_txt.setTypeface(Font_Regular);
        app_txt.setTypeface(Font_Regular);
        sett_txt.setTypeface(Font_Regular);

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        settings_rl_id = (RelativeLayout)findViewById(R.id.settings_rl_id);


        // New path lists for this activity instance; the static pickers pass photoPaths and
        // docPaths as the files already selected.
        TakePaths= new ArrayList<String>();
        photoPaths =new ArrayList<String>();
        mCompressedFiles =new ArrayList<String>();
        nuploadedfile=new ArrayList<String>();
        docPaths=new ArrayList<String>();


        // The back arrow goes through onBackPressed, so it also clears the file lists and goes
        // home.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);


        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Each navigation button starts its screen without a transition animation and finishes
        // this one, so this screen is not kept underneath.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // The profile editor opens only when a network is reported; otherwise a toast is shown and
        // this screen stays.
        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(HospitalAppointment_Activity.this)) {
                    Intent in = new Intent(HospitalAppointment_Activity.this, HospitalEditProfile_Activity.class);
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
                Intent in = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        appo_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        settings_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),HospitalSetting_Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);
            }
        });

        //Button Views
        btnRequest = (Button)findViewById(R.id.btnRequest);
        btnApproved = (Button)findViewById(R.id.btnApproved);
        btnUpcoming = (Button)findViewById(R.id.btnVisited);

        // offline_rl is declared further down the class. getAppointmentDetails shows it instead of
        // sending a request when there is no network.
        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout)findViewById(R.id.offline_rl_id);

        listView = (ListView)findViewById(R.id.lv_id);
        header = (TextView) findViewById(R.id.appointment_head_id);
        spinnerLoc = (SearchableSpinner) findViewById(R.id.spinnerLoc);

        cbApprove = (CheckBox)findViewById(R.id.checkBoxApprove);
        cbDecline = (CheckBox)findViewById(R.id.checkBoxDecline);
        cbCancel = (CheckBox)findViewById(R.id.checkBoxCancel);

        search_Et = (EditText) findViewById(R.id.editsearch);
        final Button search_Bt = (Button) findViewById(R.id.btnsearch);

        btnApproved.setTypeface(Font_Regular, Typeface.BOLD);
        btnRequest.setTypeface(Font_Regular, Typeface.BOLD);
        btnUpcoming.setTypeface(Font_Regular, Typeface.BOLD);
        search_Bt.setTypeface(Font_Regular);


        header.setTypeface(Font_Bold);

        // The request tab is drawn as selected from the start; btnRequest.performClick further
        // down loads its data.
        btnRequest.setBackgroundResource(R.drawable.tab_button_clicked);
        spinnerLoc.setTitle("Select Doctor");

        //SetAdapter for Spinner Doctor
        arrayDocId = new ArrayList<String>();
        // Starts the asynchronous doctor-list fetch; the spinner gets its adapter only when that
        // response succeeds.
        setSpinnerDoctorId();
        // A doctor change resets paging and rows, then reloads the current tab with an empty
        // search. clickFlag is compared with REQ_STATUS and APPROVE_STATUS, whose values 0 and 1
        // equal the tab indexes, so tab 2 falls through to VISIT_STATUS.
        spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String spinnerdocId = getDocId(i);
                try{
                    // Reset sequence shared by every reload: the page offset goes back to 0,
                    // fresh-load mode is switched on, an empty row list is made, and requests
                    // still queued under the list tag are cancelled.
                    items = 0;
                    flag = 1;
                    arrayDay = new ArrayList<>();
                    AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (clickFlag == REQ_STATUS) {
                    getAppointmentDetails(REQ_STATUS, spinnerdocId,"");
                } else if(clickFlag == APPROVE_STATUS){
                    getAppointmentDetails(APPROVE_STATUS, spinnerdocId,"");
                }else {
                    getAppointmentDetails(VISIT_STATUS, spinnerdocId, "");
                }
                // Clearing the box keeps it in step with the empty search sent above and with what
                // add sends for later pages.
                Clear_Search();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Each tab button resets paging, clears the search, records its tab index and hides all
        // bulk checkboxes until data shows which ones apply. It then highlights itself and loads
        // page one for the selected doctor.
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear result
                try{
                    items = 0;
                    flag = 1;
                    arrayDay = new ArrayList<>();
                    AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Clear_Search();
                clickFlag = 0;

                header.setText(R.string.my_appointment_request);
                // The checkboxes are shown again only by a non-empty first page, so an empty tab
                // offers no bulk action.
                cbCancel.setVisibility(View.GONE);
                cbApprove.setVisibility(View.GONE);
                cbDecline.setVisibility(View.GONE);

                btnRequest.setBackgroundResource(R.drawable.tab_button_clicked);
                btnRequest.setTextColor(getResources().getColor(R.color.black));
                btnApproved.setBackgroundResource(R.drawable.tab_button);
                btnApproved.setTextColor(getResources().getColor(R.color.gray800));
                btnUpcoming.setBackgroundResource(R.drawable.tab_button);
                btnUpcoming.setTextColor(getResources().getColor(R.color.gray800));

                // Before the doctor list loads, getDocId catches the failed lookup and returns the
                // empty id, which means all doctors.
                int position = spinnerLoc.getSelectedItemPosition();
                String docId = getDocId(position);
                getAppointmentDetails(REQ_STATUS, docId,"");

            }
        });

        btnApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear result
                try{
                    items = 0;
                    flag = 1;
                    arrayDay = new ArrayList<>();
                    AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Clear_Search();
                clickFlag = 1;

                header.setText(R.string.my_appointment_upcoming);
                cbCancel.setVisibility(View.GONE);
                cbApprove.setVisibility(View.GONE);
                cbDecline.setVisibility(View.GONE);


                btnApproved.setBackgroundResource(R.drawable.tab_button_clicked);
                btnApproved.setTextColor(getResources().getColor(R.color.black));
                btnRequest.setBackgroundResource(R.drawable.tab_button);
                btnRequest.setTextColor(getResources().getColor(R.color.gray800));
                btnUpcoming.setBackgroundResource(R.drawable.tab_button);
                btnUpcoming.setTextColor(getResources().getColor(R.color.gray800));

                int position = spinnerLoc.getSelectedItemPosition();
                String docId = getDocId(position);
                getAppointmentDetails(APPROVE_STATUS, docId, "");
            }
        });

        btnUpcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clear result
                try{
                    items = 0;
                    flag = 1;
                    arrayDay = new ArrayList<>();
                    AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Clear_Search();
                // The visited tab uses index 2 but requests VISIT_STATUS (4).
                clickFlag = 2;

                header.setText(R.string.my_appointment_completed);
                cbCancel.setVisibility(View.GONE);
                cbApprove.setVisibility(View.GONE);
                cbDecline.setVisibility(View.GONE);

                btnUpcoming.setBackgroundResource(R.drawable.tab_button_clicked);
                btnUpcoming.setTextColor(getResources().getColor(R.color.black));
                btnRequest.setBackgroundResource(R.drawable.tab_button);
                btnRequest.setTextColor(getResources().getColor(R.color.gray800));
                btnApproved.setBackgroundResource(R.drawable.tab_button);
                btnApproved.setTextColor(getResources().getColor(R.color.gray800));

                int position = spinnerLoc.getSelectedItemPosition();
                String docId = getDocId(position);
                getAppointmentDetails(VISIT_STATUS, docId, "");
            }
        });

        // Triggers the first load of the request tab through the same path as a user tap.
        btnRequest.performClick();

        //Search button Click
        search_Bt.setOnClickListener(new View.OnClickListener() {
            // Search resets paging and reloads the current tab with the trimmed, lowercased text.
            // When offline, it leaves the list as it is and only shows a warning. The keyboard is
            // hidden in both cases.
            @Override
            public void onClick( View view) {

                String search_text = search_Et.getText().toString().trim().toLowerCase(Locale.getDefault());

                if (Utils.isNetworkAvailable(HospitalAppointment_Activity.this)) {
                    int position = spinnerLoc.getSelectedItemPosition();
                    String docId = getDocId(position);

                    try{
                        items = 0;
                        flag = 1;
                        arrayDay = new ArrayList<>();
                        AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (clickFlag == 0) {
                        getAppointmentDetails(REQ_STATUS, docId,search_text);
                    } else if (clickFlag == 1) {
                        getAppointmentDetails(APPROVE_STATUS, docId,search_text);
                    } else{
                        getAppointmentDetails(VISIT_STATUS, docId,search_text);
                    }

                }else{
                    Toast.makeText(HospitalAppointment_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
                try{
                    //For hide key board
                    View view1 = HospitalAppointment_Activity.this.getCurrentFocus();
                    // getCurrentFocus returns null when no view has focus, so the window token is
                    // used only when there is one.
                    if (view1 != null)
                    {
                        InputMethodManager imm = (InputMethodManager) HospitalAppointment_Activity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //Key Board Search button
        search_Et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the keyboard's search action, which marks the event as
                // consumed; other actions fall through to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        search_Bt.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Checking the box opens a confirmation dialog for a bulk approve of pending requests on
        // one day, starting with today. Yes, No, back and an outside tap each uncheck the box, so
        // the next tap fires this listener again. The unchecking call passes b as false, which
        // does nothing.
        cbApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b) {

                    sDate = ""; sMonth = "";sYear = "";
                    final Dialog dialog_approve = new Dialog(HospitalAppointment_Activity.this);
                    dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_approve.setContentView(R.layout.dialog_appointments);
                    dialog_approve.setCancelable(true);
                    dialog_approve.setCanceledOnTouchOutside(true);
                    dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cbApprove.setChecked(false);
                        }
                    });
                    final TextView message_tv = (TextView) dialog_approve.findViewById(R.id.des_tv_id);
                    Button yes_bt = (Button) dialog_approve.findViewById(R.id.btn_yes_id);
                    Button no_bt = (Button) dialog_approve.findViewById(R.id.btn_no_id);
                    final Button date_bt = (Button) dialog_approve.findViewById(R.id.date_bt_id);
                    message_tv.setTypeface(Font_Regular);
                    yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    no_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    date_bt.setTypeface(Font_Regular, Typeface.BOLD);

                    // Sets the chosen date to today. Calendar.MONTH is 0-based, hence the +1, so
                    // the stored month runs from 1 to 12 without zero padding.
                    Calendar now = Calendar.getInstance();
                    sDate = String.valueOf(now.get(Calendar.DATE));
                    sMonth = String.valueOf((now.get(Calendar.MONTH) + 1));
                    sYear = String.valueOf(now.get(Calendar.YEAR));
                    date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                    message_tv.setText("Are you sure you want to approve all Appointment requests on "+date_bt.getText().toString()+ "?");

                    dialog_approve.show();

                    yes_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = spinnerLoc.getSelectedItemPosition();
                            // Moves the day's appointments from REQ_STATUS to APPROVE_STATUS for
                            // the selected doctor, or for all doctors when All Doctor is selected.
                            // The date used is whatever sDate, sMonth and sYear hold at the moment
                            // of the tap.
                            statusChangeAll(sDate, sMonth, sYear, position, APPROVE_STATUS, REQ_STATUS);
                            cbApprove.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    no_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            cbApprove.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    // Lets the user pick another date. onDateSet overwrites the shared date fields
                    // and rewrites the button and message, so the Yes button acts on the day
                    // shown.
                    date_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Calendar now = Calendar.getInstance();
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            sDate = String.valueOf(dayOfMonth);
                                            sMonth = String.valueOf(monthOfYear + 1);
                                            sYear = String.valueOf(year);
                                            date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                                            message_tv.setText("Are you sure you want to approve all Appointment Requests on "+date_bt.getText().toString()+ "?");
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                            // Dates before today cannot be chosen in the picker.
                            dpd.setMinDate(now);
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                }
            }
        });

        // Same dialog flow as approve, but Yes moves the day's pending requests from REQ_STATUS to
        // CANCEL_STATUS.
        cbDecline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b) {
                    sDate = ""; sMonth = "";sYear = "";

                    final Dialog dialog_approve = new Dialog(HospitalAppointment_Activity.this);
                    dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_approve.setContentView(R.layout.dialog_appointments);
                    dialog_approve.setCancelable(true);
                    dialog_approve.setCanceledOnTouchOutside(true);
                    dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cbDecline.setChecked(false);
                        }
                    });
                    final TextView message_tv = (TextView) dialog_approve.findViewById(R.id.des_tv_id);
                    Button yes_bt = (Button) dialog_approve.findViewById(R.id.btn_yes_id);
                    Button no_bt = (Button) dialog_approve.findViewById(R.id.btn_no_id);
                    final Button date_bt = (Button) dialog_approve.findViewById(R.id.date_bt_id);
                    message_tv.setTypeface(Font_Regular);
                    yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    no_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    date_bt.setTypeface(Font_Regular, Typeface.BOLD);


                    Calendar now = Calendar.getInstance();
                    sDate = String.valueOf(now.get(Calendar.DATE));
                    sMonth = String.valueOf((now.get(Calendar.MONTH) + 1));
                    sYear = String.valueOf(now.get(Calendar.YEAR));
                    date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                    message_tv.setText("Are you sure you want to decline all Appointment Requests on "+date_bt.getText().toString()+ "?");
                    dialog_approve.show();

                    yes_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = spinnerLoc.getSelectedItemPosition();
                            statusChangeAll(sDate, sMonth, sYear, position, CANCEL_STATUS, REQ_STATUS);
                            cbDecline.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    no_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            cbDecline.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    date_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Calendar now = Calendar.getInstance();
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            sDate = String.valueOf(dayOfMonth);
                                            sMonth = String.valueOf(monthOfYear + 1);
                                            sYear = String.valueOf(year);
                                            date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                                            message_tv.setText("Are you sure you want to decline all Appointment Requests on "+date_bt.getText().toString()+ "?");
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                            dpd.setMinDate(now);
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                }
            }
        });

        // Same dialog flow for the approved tab; Yes moves the day's approved appointments from
        // APPROVE_STATUS to CANCEL_STATUS.
        cbCancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b) {
                    sDate = ""; sMonth = "";sYear = "";
                    final Dialog dialog_approve = new Dialog(HospitalAppointment_Activity.this);
                    dialog_approve.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_approve.setContentView(R.layout.dialog_appointments);
                    dialog_approve.setCancelable(true);
                    dialog_approve.setCanceledOnTouchOutside(true);
                    dialog_approve.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cbCancel.setChecked(false);
                        }
                    });
                    final TextView message_tv = (TextView) dialog_approve.findViewById(R.id.des_tv_id);
                    Button yes_bt = (Button) dialog_approve.findViewById(R.id.btn_yes_id);
                    Button no_bt = (Button) dialog_approve.findViewById(R.id.btn_no_id);
                    final Button date_bt = (Button) dialog_approve.findViewById(R.id.date_bt_id);
                    message_tv.setTypeface(Font_Regular);
                    yes_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    no_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    date_bt.setTypeface(Font_Regular, Typeface.BOLD);

                    Calendar now = Calendar.getInstance();
                    sDate = String.valueOf(now.get(Calendar.DATE));
                    sMonth = String.valueOf((now.get(Calendar.MONTH) + 1));
                    sYear = String.valueOf(now.get(Calendar.YEAR));
                    date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                    message_tv.setText("Are you sure you want to cancel all Appointment Requests on "+date_bt.getText().toString()+ "?");
                    dialog_approve.show();

                    yes_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int position = spinnerLoc.getSelectedItemPosition();
                            statusChangeAll(sDate, sMonth, sYear, position, CANCEL_STATUS, APPROVE_STATUS);

                            cbCancel.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    no_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            cbCancel.setChecked(false);
                            dialog_approve.dismiss();
                        }
                    });

                    date_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Calendar now = Calendar.getInstance();
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            sDate = String.valueOf(dayOfMonth);
                                            sMonth = String.valueOf(monthOfYear + 1);
                                            sYear = String.valueOf(year);
                                            date_bt.setText(sDate + "/" + sMonth + "/" + sYear);
                                            message_tv.setText("Are you sure you want to cancel all Appointment Requests on "+date_bt.getText().toString()+ "?");
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                            dpd.setMinDate(now);
                            dpd.show(getFragmentManager(), "Datepickerdialog");
                        }
                    });
                }
            }
        });

    }



    /**
     * Empties the search box and resets its hint. It is called on tab and doctor changes, so an
     * old term is not shown next to an unfiltered list.
     */
    private void Clear_Search() {
        search_Et.setText("");
        search_Et.setHint("Search");
    }

    /**
     * Fetches the hospital's doctors and fills the spinner. The name list starts with All Doctor
     * and an empty id, and each doctor adds a name and an id at the same index, so spinner
     * position p maps to jsonDoctor entry p - 1.
     */
    public void setSpinnerDoctorId(){
        final ArrayList<String> arrayDocName = new ArrayList<>();

        String URL = AppAPIUrl.URL_HOSP_DOCTOR_LIST;
        // Copies the stored token into the shared Config value that getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        jsonObjReq_Location = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // Added before the status check, so these entries sit at index 0 even if
                        // parsing fails, though the spinner gets an adapter only on success.
                        arrayDocName.add("All Doctor");
                        arrayDocId.add("");

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                jsonDoctor = jsonObject.getJSONArray("data");


                                for(int i=0; i<jsonDoctor.length(); i++){

                                    // getString throws if a doctor has no id or first_name; the
                                    // catch below then ends the loop before setAdapter runs.
                                    docId = ((JSONObject)jsonDoctor.get(i)).getString("id");
                                    String DoctorName = ((JSONObject)jsonDoctor.get(i)).getString("first_name");
                                    arrayDocId.add(docId);
                                    arrayDocName.add(DoctorName);
                                }

                                spinnerLoc.setAdapter(new ArrayAdapter<String>(HospitalAppointment_Activity.this, android.R.layout.simple_spinner_dropdown_item, arrayDocName));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On an auth failure, the request and its tag are handed to
                // AccessToken.GetAccessToken; other errors leave the spinner without doctors.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalAppointment_Activity.this, jsonObjReq_Location, null, null, "req_hosp_doc_list");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq_Location, "req_hosp_doc_list");

    }

    /**
     * Turns a spinner position into a doctor id. Position 0 (All Doctor) gives an empty id, and
     * position 3 reads jsonDoctor entry 2. If the doctor list has not loaded or the index is out
     * of range, the exception is caught and the empty id is returned.
     */
    public String getDocId(int position){

        String docId="";

        if(position == 0){

            docId = "";
        }else{
            try{
                docId = ((JSONObject)jsonDoctor.get(position - 1)).getString("id");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return docId;
    }

    //Get Appointment Details
    public void getAppointmentDetails(final int status, String docid, String search_key){

        // When offline, no request is sent: the overlay and the loading flag are cleared and the
        // offline view is shown, with items left unchanged.
        if (Utils.isNetworkAvailable(HospitalAppointment_Activity.this)) {
            offline_rl.setVisibility(View.GONE);

            // The request body is an appointment object holding start, limit, doctor, status and
            // search. An empty doctor id or search string is sent as it is.
            JSONObject returnedJObject = new JSONObject();
            JSONObject deviceJObject = new JSONObject();
            try {
                deviceJObject.put("start", items);
                deviceJObject.put("limit", Config.itemsPerPage);
                deviceJObject.put("doctor", docid);
                deviceJObject.put("status", status);
                deviceJObject.put("search", search_key);
                returnedJObject.put("appointment",deviceJObject);
                Log.e("object","object"+returnedJObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The offset advances before the response arrives. For example, with a page size of 10
            // the first call sends start 0 and leaves items at 10, and the next call sends 10.
            items = items + Config.itemsPerPage;

            // The overlay is shown only on a fresh load; later pages rely on Paginate's loading
            // row.
            if (flag == 1){
                listView.setVisibility(View.VISIBLE);
                loading_Rl.setVisibility(View.VISIBLE);
            }
            Config.ACCESS_TOKEN = prefM_token.getTOKEN();

            // All three tabs use one endpoint; the status field picks which appointments come
            // back.
            jsonObjReq2 = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_APPOINTMENT_REQUEST_ALL, returnedJObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "Details" + response.toString());
                    // Any successful response ends the load, so the overlay hides and Paginate may
                    // ask again.
                    loading_Rl.setVisibility(View.GONE);
                    loading = false;
                    try {

                        listView.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String api_status = jsonObject.getString("status");
                        if (api_status.equals("success")) {
                            JSONObject jObj = jsonObject.getJSONObject("data");
                            JSONArray jsonData = jObj.getJSONArray("data");

                            // The total arrives as a string and is parsed; a non-numeric value
                            // throws into the catch below, and no rows from this page are added.
                            totalItems = Integer.parseInt(jObj.getString("total"));
                            // No data
                            if (totalItems ==0){
                                // With nothing to show, a NoDataAdapter message replaces the list
                                // and the checkboxes stay hidden. flag stays 1 and pagination is
                                // not rebound.
                                if (status == REQ_STATUS){
                                    cbCancel.setVisibility(View.GONE);
                                    cbApprove.setVisibility(View.GONE);
                                    cbDecline.setVisibility(View.GONE);
                                    NoDataAdapter request_Adapter;
                                    request_Adapter = new NoDataAdapter(HospitalAppointment_Activity.this,"No appointments");
                                    listView.setAdapter(request_Adapter);
                                }else if(status == APPROVE_STATUS){
                                    cbCancel.setVisibility(View.GONE);
                                    cbApprove.setVisibility(View.GONE);
                                    cbDecline.setVisibility(View.GONE);
                                    NoDataAdapter approve_Adapter;
                                    approve_Adapter = new NoDataAdapter(HospitalAppointment_Activity.this,"No appointments");
                                    listView.setAdapter(approve_Adapter);
                                }else if(status == VISIT_STATUS){
                                    cbCancel.setVisibility(View.GONE);
                                    cbApprove.setVisibility(View.GONE);
                                    cbDecline.setVisibility(View.GONE);
                                    NoDataAdapter visited_Adapter;
                                    visited_Adapter = new NoDataAdapter(HospitalAppointment_Activity.this,"No appointments");
                                    listView.setAdapter(visited_Adapter);
                                }
                            }else {
                                // Each appointment becomes a list of eleven strings in a fixed
                                // order: name, healthapp_id, consultDate, description, request_id,
                                // patient_id, time, location_id, location_name, doctor id and
                                // doctor name. The adapters receive these rows, so this order
                                // defines what each index holds.
                                for (int i = 0; i < jsonData.length(); i++) {

                                    String time = "", docID = "", doctorname= "";
                                    ArrayList<String> arrayList = new ArrayList<String>();
                                    String patientId = ((JSONObject) jsonData.get(i)).getString("patient_id");
                                    String requestID = ((JSONObject) jsonData.get(i)).getString("request_id");
                                    // The name is the first name plus the last name when lastName
                                    // exists, and only the first name otherwise; firstName itself
                                    // must be present.
                                    if (((JSONObject) jsonData.get(i)).has("lastName")) {
                                        String name = ((JSONObject) jsonData.get(i)).getString("firstName")+" "+((JSONObject) jsonData.get(i)).getString("lastName");
                                        arrayList.add(name); //add name
                                    } else {
                                        String name = ((JSONObject) jsonData.get(i)).getString("firstName");
                                        arrayList.add(name); //add name
                                    }

                                    String haID = ((JSONObject) jsonData.get(i)).getString("healthapp_id");
                                    String date = ((JSONObject) jsonData.get(i)).getString("consultDate");
                                    String desc = ((JSONObject) jsonData.get(i)).getString("description");
                                    String loc_id = ((JSONObject) jsonData.get(i)).getString("location_id");
                                    String loc_name = ((JSONObject) jsonData.get(i)).getString("location_name");

                                    // approveTime takes precedence over requestTime, and with
                                    // neither the time entry is an empty string; doctorname is
                                    // optional in the same way. The other fields must be present:
                                    // an absent one throws into the catch, but rows added before
                                    // it stay in arrayDay.
                                    if (((JSONObject) jsonData.get(i)).has("approveTime")) {
                                        time = ((JSONObject) jsonData.get(i)).getString("approveTime");
                                    } else if (((JSONObject) jsonData.get(i)).has("requestTime")) {
                                        time = ((JSONObject) jsonData.get(i)).getString("requestTime");
                                    }

                                    docID = ((JSONObject) jsonData.get(i)).getString("doctor");

                                    if (((JSONObject) jsonData.get(i)).has("doctorname")) {
                                        doctorname = ((JSONObject) jsonData.get(i)).getString("doctorname");
                                    }
                                    Log.e("rrrr","rrrr"+docID);

                                    arrayList.add(haID);//add HA ID
                                    arrayList.add(date);    //add date
                                    arrayList.add(desc); //add decs
                                    arrayList.add(requestID); //add requestID
                                    arrayList.add(patientId); //add patient id
                                    arrayList.add(time); //add time
                                    arrayList.add(loc_id);
                                    arrayList.add(loc_name);
                                    arrayList.add(docID);//add DOCTOR ID
                                    arrayList.add(doctorname); //add doctor name
                                    // Rows are appended to the shared arrayDay, the list the
                                    // current adapter was built over; notifyDataSetChanged below
                                    // is what later pages rely on to show them.
                                    arrayDay.add(arrayList);
                                }

                                // The status decides which adapter type and which bulk checkboxes
                                // this tab uses.
                                if (status == REQ_STATUS){

                                    // Initial load
                                    if(flag == 1){
                                        cbCancel.setVisibility(View.GONE);
                                        cbApprove.setVisibility(View.VISIBLE);
                                        cbDecline.setVisibility(View.VISIBLE);

                                        // On a fresh load a new adapter is built over arrayDay,
                                        // setupPagination rebinds Paginate to it, and flag drops
                                        // to 0 so the next page only notifies.
                                        request_Adapter = new HospAppointmentReqAdapter(HospitalAppointment_Activity.this, arrayDay);
                                        request_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(request_Adapter);
                                        setupPagination();
                                        flag = 0;
                                    }

                                    // Runs for every page, including the first, to refresh the
                                    // list with the rows just appended.
                                    request_Adapter.notifyDataSetChanged();
                                    loading = false;


                                }else if(status == APPROVE_STATUS){

                                    // Initial load
                                    if(flag == 1) {
                                        // The approved tab offers only the cancel-all checkbox.
                                        cbCancel.setVisibility(View.VISIBLE);
                                        cbApprove.setVisibility(View.GONE);
                                        cbDecline.setVisibility(View.GONE);

                                        approve_Adapter = new HospAppointmentApprovedAdapter(HospitalAppointment_Activity.this, arrayDay);
                                        approve_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(approve_Adapter);
                                        setupPagination();
                                        flag = 0;
                                    }

                                    approve_Adapter.notifyDataSetChanged();
                                    loading = false;

                                }else if(status == VISIT_STATUS){

                                    // Initial load
                                    if(flag == 1) {
                                        // The visited tab has no bulk action, so all three
                                        // checkboxes stay hidden.
                                        cbCancel.setVisibility(View.GONE);
                                        cbApprove.setVisibility(View.GONE);
                                        cbDecline.setVisibility(View.GONE);

                                        visited_Adapter = new HospAppointmentVisitedAdapter(HospitalAppointment_Activity.this, arrayDay);
                                        visited_Adapter.notifyDataSetChanged();
                                        listView.setAdapter(visited_Adapter);

                                        setupPagination();
                                        flag = 0;
                                    }

                                    visited_Adapter.notifyDataSetChanged();
                                    loading = false;

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors hide the overlay. An auth failure hands the request and the list tag
                    // to AccessToken.GetAccessToken and leaves items advanced and loading
                    // unchanged. Any other error rolls items back one page and clears loading, so
                    // Paginate can ask for the same offset again.
                    Log.d("Appointment Details", "Error");
                    loading_Rl.setVisibility(View.GONE);
                    if (error instanceof AuthFailureError) {
                        AccessToken.GetAccessToken(HospitalAppointment_Activity.this, jsonObjReq2, null, null, tag_string_appointment_req);

                    } else {
                        items -= Config.itemsPerPage;
                        loading = false;
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json; charset=utf-8");
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                    return headers;
                }
            };
            // Queued under the list tag so the next reset can cancel it by that tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq2, tag_string_appointment_req);
        }else{
            loading_Rl.setVisibility(View.GONE);
            loading = false;
            offline_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Offline notice, shown in place of a request when no network is available.
     */
    RelativeLayout offline_rl;


    // Changes the status of all appointments on the given date
    public void statusChangeAll(String day, String month, String year, int position, final int status, final int pStatus){

        // Builds a GET URL from the base URL plus day-month-year and the status pair; the doctor
        // parameter is added only when a specific doctor is selected. For example, day 5, month 3,
        // year y, status 1 and previous status 0 with All Doctor give the base followed by
        // 5-3-y?status=1&previous_status=0.
        String docId = getDocId(position);

        String URL ;
        if(docId.equals("")){
            URL = AppAPIUrl.URL_HOSP_APPROVE_ALL+day+"-"+month+"-"+year+"?status="+status+"&previous_status="+pStatus;
        }else {
            URL = AppAPIUrl.URL_HOSP_APPROVE_ALL+day+"-"+month+"-"+year+"?status="+status+"&doctor="+docId+"&previous_status="+pStatus;
        }
        Log.e("fffff","ffff"+URL);
        // The overlay stays up until this request's response or error handler hides it.
        loading_Rl.setVisibility(View.VISIBLE);


        jsonObjReq_Change = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Status Change" + response.toString());


                        try{
                            JSONObject jObj = new JSONObject(response.toString());
                            String status1 = jObj.getString("status");

                            // On success, the toast shows the date returned in data; decline and
                            // cancel both use the cancelled text because both send CANCEL_STATUS.
                            // The tab that held those appointments (pStatus) is then reset and
                            // reloaded.
                            if(status1.equals("success")){
                                JSONObject dataObj = jObj.getJSONObject("data");
                                String date = dataObj.getString("date");

                                if (status == APPROVE_STATUS){
                                    Toast.makeText(HospitalAppointment_Activity.this, "All appointment requests on " +date + " approved!", Toast.LENGTH_SHORT).show();
                                } else if (status == CANCEL_STATUS){
                                    Toast.makeText(HospitalAppointment_Activity.this, "All appointment requests on " +date + " cancelled!", Toast.LENGTH_SHORT).show();

                                }

                                // Reload the list after the status change
                                try {

                                    // Same reset as a tab switch, so the reload starts at offset 0
                                    // with a new adapter.
                                    items =0;
                                    flag = 1;
                                    arrayDay =new ArrayList<>();

                                    AppController.getInstance().cancelPendingRequests(tag_string_appointment_req);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reloads with pStatus, which is REQ_STATUS for approve and
                                // decline and APPROVE_STATUS for cancel, matching the tab each
                                // checkbox appears on. It reuses the doctor id captured above and
                                // sends no search.
                                getAppointmentDetails(pStatus, docId, "");

                            }else if(status1.equals("error")){
                                // An error status carries its message in data, which is shown as
                                // it is.
                                String error = jObj.getString("data");
                                Toast.makeText(HospitalAppointment_Activity.this, ""+error, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(HospitalAppointment_Activity.this, "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Reached after a success, an error status and a parse failure alike, so
                        // the overlay hides whenever a response arrives.
                        loading_Rl.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network error shows a generic toast; auth failures also hand this request
                // and its tag to AccessToken.GetAccessToken.
                Toast.makeText(HospitalAppointment_Activity.this, "Error occured", Toast.LENGTH_SHORT).show();
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalAppointment_Activity.this, jsonObjReq_Change, null, null, "req_request_approve_all_doc");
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

        // Retry policy with a 0 ms initial timeout and Volley's default retry count and backoff
        // multiplier.
        int MY_SOCKET_TIMEOUT_MS= 0;
        jsonObjReq_Change.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq_Change, "req_request_approve_all_doc");


    }

    // Pagination callbacks
    @Override
    public void onLoadMore() {

        // Paginate calls this near the end of the list. loading is set at once, so isLoading
        // reports true before the posted apiCallback runs and a second trigger is held off.
        loading = true;
        // fire off the loading...
        handler.postDelayed(apiCallback, 0);
    }


    /**
     * Paginate reads this to avoid overlapping page requests.
     */
    @Override
    public boolean isLoading() {

        return loading;
    }

    /**
     * Compares the requested offset, not the rows received. With a total of 25 and pages of 10,
     * requests at 0, 10 and 20 raise items to 30 and end paging.
     */
    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }


    /**
     * Rebinds Paginate to the list after each fresh adapter. The old binding is released, a page
     * load still waiting in the handler is removed and loading is cleared, so nothing queued for
     * the previous adapter runs.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        handler.removeCallbacks(apiCallback);
        loading = false;

        // Config.threshold sets how close to the end scrolling must come before Paginate calls
        // onLoadMore.
        paginate = Paginate.with(listView, this)
                .setLoadingTriggerThreshold(Config.threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
                .build();
    }


    // Shows a message with an OK button
    private void Show_PushMessage(String pushmessage) {
        // Shows a non-cancelable alert with a single OK button that dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushmessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Back clears all five static file-path lists and then acts like the home button, which opens
     * the home screen and finishes this one.
     */
    @Override
    public void onBackPressed() {
        TakePaths.clear();
        photoPaths.clear();
        nuploadedfile.clear();
        mCompressedFiles.clear();
        docPaths.clear();
        myHome.performClick();

    }



    // Requests the permission for the clicked file source
    public static void ask(Activity activity, View view) {
        // Dispatches a tapped view by id to its permission chain: the capture button starts the
        // camera chain, the picture button the gallery picker and the pdf button the PDF picker.
        // Other ids do nothing.
        switch (view.getId()) {
            case R.id.btnCapturePicture:
                askForPermissioncamera(activity,Manifest.permission.CAMERA, CAMERA);
                break;
            case R.id.btnPicture:
                askForPermissiongallery(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXSTGALL);
                break;
            case R.id.btnpdf:
                askForPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXST);
                break;
        }
    }
    //Camera Permission
    public static void askForPermissioncamera(final Activity activity, String permission, Integer requestCode) {
        // First step of the camera chain. Without the CAMERA permission, it is requested with the
        // CAMERA code the same way whether or not a rationale applies, and
        // onRequestPermissionsResult resumes at case 5. With the permission, a device with no
        // camera gets a toast; otherwise the storage step follows.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {

            if (!isDeviceSupportCamera(activity)) {
                Toast.makeText(activity, "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();

            } else {
                askForPermissionstorage(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
            }
        }
    }
    //gallery
    public static void askForPermissiongallery(final Activity activity, String permission, Integer requestCode) {
        // Gallery: read storage is requested with code 6 and resumed at case 6. Once granted, the
        // photo picker opens for up to 10 photos with photoPaths preselected, the camera tile on,
        // and video and GIFs off.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {

            FilePickerBuilder.getInstance().setMaxCount(10)
                    .setSelectedFiles(photoPaths)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableOrientation(true)
                    .pickPhoto(activity);
        }
    }
    //pdf
    public static void askForPermission(final Activity activity, String permission, Integer requestCode) {
        // PDF: read storage is requested with code 4 and resumed at case 4. Once granted, the file
        // picker opens for .pdf files with docPaths preselected and its general document support
        // off; an exception from the picker is reported as there being no app for PDF files.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            try {
                String[] pdfs = new String[]{".pdf"};
                FilePickerBuilder.getInstance().setMaxCount(10)
                        .setSelectedFiles(docPaths)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .addFileSupport("PDF", pdfs, R.drawable.pdf_blue)
                        .enableDocSupport(false)
                        .pickFile(activity);
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(activity,"There is no app to open pdf file",Toast.LENGTH_LONG).show();

            }
        }
    }

    /* handle after permission result*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is judged by rechecking the current state of the first requested permission
        // rather than by reading grantResults. A result with no permissions falls through to the
        // denied toast. Each case continues the chain started by the matching static helper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Case 6 is READ_EXSTGALL: it opens the photo picker as askForPermissiongallery
                // would.
                case 6:
                    FilePickerBuilder.getInstance().setMaxCount(10)
                            .setSelectedFiles(photoPaths)
                            .enableVideoPicker(false)
                            .enableCameraSupport(true)
                            .showGifs(false)
                            .showFolderView(true)
                            .enableOrientation(true)
                            .pickPhoto(this);
                    break;
                // Case 4 is READ_EXST: it opens the PDF picker, here with MAX_FILE_COUNT as the
                // limit.
                case 4:
                    try {
                        String[] pdfs = new String[]{".pdf"};
                        FilePickerBuilder.getInstance().setMaxCount(MAX_FILE_COUNT)
                                .setSelectedFiles(docPaths)
                                .setActivityTheme(R.style.FilePickerTheme)
                                .addFileSupport("PDF", pdfs, R.drawable.pdf_blue)
                                .enableDocSupport(false)
                                .pickFile(this);
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"There is no app to open pdf file",Toast.LENGTH_LONG).show();

                    }
                    break;
                // Case 5 is CAMERA: it checks for camera hardware, then moves on to the storage
                // step.
                case 5:
                    if (!isDeviceSupportCamera(this)) {
                        Toast.makeText(this, "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();

                    } else {
                        askForPermissionstorage(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
                    }
                    break;
                // Case 3 is WRITE_EXST: storage is granted, so the picture is taken.
                case 3:
                    captureImage(this);
                    break;
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    // Method checking device supports camera or not
    public static boolean isDeviceSupportCamera(Activity activity) {
        if (activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    // Storage permission, then capture image
    public static void askForPermissionstorage(final Activity activity, String permission, Integer requestCode) {
        // Second step of the camera chain: write storage must be granted before an image file can
        // be created. A request made here resumes at case 3; otherwise the capture starts at once.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            captureImage(activity);

        }
    }
    // Capture image from camera
    public static void captureImage(Activity activity) {
        // Creates the target file first and stores its URI in the static fileUri, because
        // onActivityResult needs the path the camera app was told to write to.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // A null URI means the folder could not be created or the type is not an image, so the
        // capture is abandoned with a toast.
        if (fileUri == null) {
            Toast.makeText(activity, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        activity.startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }
    // Get the output media file uri to store the image
    public static Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }
    // Returns the output media file
    private static File getOutputMediaFile(int type) {

        // External sdcard location to save file
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDERNAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If mkdirs fails there is no folder to write into, so null is returned up to
            // captureImage.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("", "Oops! Failed create Android File Upload directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile =null;
        // The file name is IMG_ plus a yyyyMMdd_HHmmss timestamp and .jpg, so two captures made
        // within the same second get the same name.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        return mediaFile;
    }
    /**
     * Routes results by request code. Camera captures, photo picks, PDF picks and the adjust
     * result each update their own state, and the three file cases rebuild the selected-files
     * list.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                try {
                    // fileUri is the static value set by captureImage. Its path is appended to
                    // TakePaths, so captures accumulate over successive calls.
                    String filePath = fileUri.getPath();
                    if (filePath != null) {
                        TakePaths.add(filePath);
                        Show_As_List();
                    } else {
                        Toast.makeText(this,"Sorry, file path is missing!", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this,"Error, Please try again..!", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this,"Cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this,"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();

            }
        }else  if (requestCode == 233) {
            // Photo picks replace photoPaths entirely with the picker's SELECTED_PHOTOS list,
            // since the picker was opened with the earlier selection already chosen.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    photoPaths =new ArrayList<>();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    Show_As_List();
                } catch (Exception e) {
                    Toast.makeText(this,"Something went wrong",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 234){
            if (resultCode == RESULT_OK ) {
                try {
                    // PDF picks replace docPaths the same way from SELECTED_DOCS. A null data here
                    // throws into the catch and shows the PDF error toast.
                    docPaths = new ArrayList<>();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    Show_As_List();

                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Not Supported Pdf File",Toast.LENGTH_SHORT).show();

                }
            }
        }
        else if (requestCode == RESULT_CODE_ADJUST) {
            // Adjust result: the date is shown as day/month/year from the returned extras, and the
            // timing block is shown only when a non-empty time came back.
            if (resultCode == RESULT_OK && data!=null) {
                String year=data.getStringExtra("year");
                String month=data.getStringExtra("month");
                String day=data.getStringExtra("day");
                String time=data.getStringExtra("time");
                btndate.setText(day+"/"+month+"/"+year);
                if(time.equals("") || time.equals(null) || time.isEmpty()){
                    availabledialoglayout.setVisibility(View.GONE);
                }
                else {
                    availabledialoglayout.setVisibility(View.VISIBLE);
                    availabledialogtiming.setText(time);
                }
            }
        }
    }

    //set list view for capture and gallery
    void Show_As_List(){
        // Rebuilds the whole selected-files list from scratch each time: captures first, then
        // photos, then PDFs. Each path is wrapped in a HospitalSelectedReport named after its last
        // path segment, so a path ending /IMG_a.jpg becomes IMG_a.jpg. A path without a slash
        // keeps its full text, because lastIndexOf gives -1.
        final  ArrayList<HospitalSelectedReport> nselectedfileadapter=new ArrayList<>();
        ArrayList<String> Selected_Files=new ArrayList<>();
        Selected_Files.addAll(TakePaths);
        Selected_Files.addAll(photoPaths);
        Selected_Files.addAll(docPaths);
        for (int i = 0; i < Selected_Files.size(); i++) {
            String file_path =Selected_Files.get(i);
            String filename = file_path.substring(file_path.lastIndexOf("/")+1);
            HospitalSelectedReport userlist=new HospitalSelectedReport();
            userlist.setReport_Name(filename);
            userlist.setReportpath(file_path);
            nselectedfileadapter.add(userlist);
        }
        // A new adapter is set on the static list and the list is made visible; invalidateViews
        // forces its rows to redraw.
        useradapter = new AddHospitalCaptureReportAdapter(HospitalAppointment_Activity.this,nselectedfileadapter);
        list.setAdapter(useradapter);
        useradapter.notifyDataSetChanged();
        list.setVisibility(View.VISIBLE);
        list.invalidateViews();
    }


    /**
     * Sizes a ListView to show all its rows at once by measuring each adapter row and summing the
     * heights plus the dividers. For example, three rows of 40 px with a 2 px divider give 120 + 2
     * × 2 = 124 px. Does nothing when there is no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter can reuse it for
            // measuring.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit layout params; when the adapter reuses that view,
            // the params come with it.
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count - 1 of them. An empty adapter gives -1 and so
        // subtracts one divider height from a total of 0.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
