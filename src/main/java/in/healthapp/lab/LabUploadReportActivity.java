/*
 * A lab screen that gathers a patient's report details and a set of PDF paths, then posts them as
 * one multipart request. onCreate wires the form: it prefills the Health App ID from the intent,
 * offers auto-complete suggestions, uses two linked date pickers where the collected date bounds
 * the reported one, and sets up the bottom bar. The add-file button requests the storage
 * permission if needed, then opens the picker. Its result replaces the static docPaths and redraws
 * the list. Submit copies the form into fields, checks them in a fixed order, and calls
 * uploadReport, which builds the request from a snapshot of docPaths. A token problem hands that
 * same request to AccessToken.GetAccessToken.
 */
package in.healthapp.lab;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import droidninja.filepicker.FilePickerBuilder;
import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;
import in.healthapp.lab.lab_adapter.LabUserSelectedReportAdapter;
import in.healthapp.lab.lab_adapter.SearchAutoComplete_Adapter;
import in.healthapp.lab.lab_data.LabUserSelectedReport;
import in.healthapp.lab.lab_data.SearchHealthAppId_Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * The lab uploads report files (PDFs) for a patient: Health App ID, sample id, description,
 * collected and reported dates and the chosen files go to create-lab-report as one multipart
 * request. The radio switches to LabManuallyReport_Activity; the bottom bar and Back behave as
 * on that screen.
 */
public class LabUploadReportActivity extends AppCompatActivity {

    /** Paths chosen in the PDF picker; LabUserSelectedReportAdapter removes from it. */
    public static ArrayList<String> docPaths = new ArrayList<>();
    /** The chosen-file list; its adapter resizes it after a removal. */
    public static ListView list;

    /**
     * Request code for the storage permission, checked in onRequestPermissionsResult.
     */
    static final int READ_EXST = 0x4;
    /**
     * Compared with the requestCode in onActivityResult; a picker result arriving under any other
     * code is ignored.
     */
    static final int PICK_FILE = 234;

    Typeface Font_Regular, Font_Bold;
    RelativeLayout loading_Rl, home_rl;
    /**
     * Non-null only when the screen was opened with a healthappid extra. Back and the
     * manual-report radio both depend on it.
     */
    private String healthappid_extra;
    TextView reporteddate_Tv, collecteddate_Tv, reporteddatehint, collecteddatehint;
    EditText sampleId_Et, desc_Et;
    AutoCompleteTextView healthappid_Et;
    PrefManager_Token prefM_token;
    /**
     * Holds the last upload so that both token-failure paths can hand that same object to
     * AccessToken.GetAccessToken.
     */
    VolleyMultipartRequest multipartRequest;
    String TAG = getClass().getSimpleName();

    /** Filled by the upload button and read when the request body is built. */
    String healthapp_id = "", collection_date = "", reported_date = "", sample_id = "", description = "";

    /**
     * Sets up the views and all listeners; nothing is sent until submit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_uploadreport_activity);
        // The token store is read again in uploadReport before every send.
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        // A new screen starts with no chosen files.
        docPaths = new ArrayList<>();

        sampleId_Et = (EditText) findViewById(R.id.sample_et_id);
        healthappid_Et = (AutoCompleteTextView) findViewById(R.id.healthappid_et_id);
        desc_Et = (EditText) findViewById(R.id.desc_et_id);
        Button submit_Bt = (Button) findViewById(R.id.submi_bt_id);
        Button addfile_Bt = (Button) findViewById(R.id.addfile_bt_id);
        collecteddate_Tv = (TextView) findViewById(R.id.collected_tv_id);
        reporteddate_Tv = (TextView) findViewById(R.id.reported_tv_id);
        collecteddatehint = (TextView) findViewById(R.id.collecteddatehint);
        reporteddatehint = (TextView) findViewById(R.id.reporteddatehint);
        // Shared through the static field, so another class can reach the list to redraw it.
        list = (ListView) findViewById(R.id.listView_selected);
        // Shown while an upload or token refresh is running.
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        sampleId_Et.setTypeface(Font_Regular);
        healthappid_Et.setTypeface(Font_Regular);
        desc_Et.setTypeface(Font_Regular);
        collecteddate_Tv.setTypeface(Font_Regular);
        reporteddate_Tv.setTypeface(Font_Regular);
        collecteddatehint.setTypeface(Font_Regular);
        reporteddatehint.setTypeface(Font_Regular);
        submit_Bt.setTypeface(Font_Regular, Typeface.BOLD);
        addfile_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back arrow goes through onBackPressed, so it asks for the same confirmation as the
        // device Back key.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opened for a patient (search row or the manual screen's radio): the id is prefilled and
        // Back returns to the opener.
        Bundle extras = getIntent().getExtras();
        // Without extras, healthappid_extra stays null and the field starts empty.
        if (extras != null) {
            healthappid_extra = extras.getString("healthappid");
            healthappid_Et.setText(healthappid_extra);
        }

        // A threshold of 0 acts as 1, so suggestions appear from the first typed character.
        healthappid_Et.setThreshold(0);
        healthappid_Et.setAdapter(new SearchAutoComplete_Adapter(this));
        // Choosing a suggestion replaces the typed text with that row's Health App ID.
        healthappid_Et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SearchHealthAppId_Data str = (SearchHealthAppId_Data) adapterView.getItemAtPosition(position);
                healthappid_Et.setText(str.getHealthappid());
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.generate_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.homevisit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.reports_txt)).setTypeface(Font_Regular);

        // Tints the upload tab's icon and label to mark it as the current tab.
        ImageView upload_iv = (ImageView) findViewById(R.id.upload_iv_id);
        upload_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView upload_tv = (TextView) findViewById(R.id.reports_txt);
        upload_tv.setTextColor(getResources().getColor(R.color.icon_color));

        // Home clears the task and opens the lab home without a network check, unlike the tabs set
        // by barTab.
        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), LabHome_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        barTab(R.id.generate_rl_id, SearchHealthAppIdActivity.class);
        barTab(R.id.homevisit_rl_id, HomeVisitRequestActivity.class);
        barTab(R.id.profile_rl_id, LabMyProfile.class);

        // Only the manual option reacts; the screen is replaced, not stacked, and the prefilled id
        // goes along, which is null when none was given.
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.manuallyradioreports) {
                    Intent in1 = new Intent(getApplicationContext(), LabManuallyReport_Activity.class);
                    in1.putExtra("healthappid", healthappid_extra);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // The collected date cannot be later than today.
        collecteddate_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is 0-based, hence the +1. No zero padding is
                                // added, so the fifth day of the third month is written as
                                // year-3-5.
                                collecteddate_Tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                collecteddatehint.setVisibility(View.VISIBLE);
                                // A new collected date clears the reported date chosen against
                                // the old minimum.
                                reporteddate_Tv.setText("");
                                reporteddatehint.setVisibility(View.INVISIBLE);
                            }
                        },
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // The upper bound is the current moment.
                dpd.setMaxDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // Needs a collected date first; the reported date must then fall between that date and
        // today.
        reporteddate_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min = collecteddate_Tv.getText().toString().trim();
                // Text without a dash means no collected date has been picked, or it was cleared.
                if (!min.contains("-")) {
                    Toast.makeText(getApplicationContext(), "Please select Collected Date", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Splits the collected text into year, month and day. The month is reduced by one
                // for Calendar, e.g. "-3-" becomes index 2.
                StringTokenizer tokens = new StringTokenizer(min, "-");
                Calendar min_cal = Calendar.getInstance();
                min_cal.set(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()) - 1, Integer.parseInt(tokens.nextToken()));
                final Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                reporteddate_Tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                reporteddatehint.setVisibility(View.VISIBLE);
                            }
                        },
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Setting the minimum here enforces collected <= reported in the picker; submit
                // checks the order again.
                dpd.setMinDate(min_cal);
                dpd.setMaxDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        addfile_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On first use, the permission request comes first; the picker opens from
                // onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(LabUploadReportActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LabUploadReportActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXST);
                } else {
                    pickPdf();
                }
            }
        });

        // Reads every field into the shared strings, then checks them in order: sample id, Health
        // App ID, description, both dates, files, network, date order. Only the first failure is
        // shown.
        submit_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values are trimmed, so input of only spaces counts as missing.
                sample_id = sampleId_Et.getText().toString().trim();
                healthapp_id = healthappid_Et.getText().toString().trim();
                description = desc_Et.getText().toString().trim();
                collection_date = collecteddate_Tv.getText().toString().trim();
                reported_date = reporteddate_Tv.getText().toString().trim();

                if (sample_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Sample Id", Toast.LENGTH_SHORT).show();
                } else if (healthapp_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Health App Id", Toast.LENGTH_SHORT).show();
                } else if (description.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Description", Toast.LENGTH_SHORT).show();
                } else if (!collection_date.contains("-")) {
                    Toast.makeText(getApplicationContext(), "Please Select Collected Date", Toast.LENGTH_SHORT).show();
                } else if (!reported_date.contains("-")) {
                    Toast.makeText(getApplicationContext(), "Please Select Reported Date", Toast.LENGTH_SHORT).show();
                } else if (docPaths.size() == 0) {
                    Toast.makeText(getApplicationContext(), "File Not Selected", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isNetworkAvailable(LabUploadReportActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // For parsing, SimpleDateFormat ignores the count of pattern letters here,
                        // so the unpadded "year-3-5" made by the pickers parses under this
                        // pattern.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd");
                        Date date1 = df.parse(collection_date);
                        Date date2 = df.parse(reported_date);
                        // Equal dates pass; only a collected date after the reported one is
                        // refused.
                        if (date1.after(date2)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lab_date_restriction), Toast.LENGTH_SHORT).show();
                        } else {
                            uploadReport();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** A bottom-bar tab that needs the network: opens its screen as the task's root. */
    private void barTab(int id, final Class<?> target) {
        // Each tab checks the network when clicked, not when it is set up.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LabUploadReportActivity.this)) {
                    Intent in1 = new Intent(getApplicationContext(), target);
                    // The target becomes the root of a new task, so Back from it does not return
                    // here.
                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void pickPdf() {
        String[] pdfs = {".pdf"};
        // Allows up to 10 files with the .pdf extension only. It is seeded with docPaths, so files
        // picked before show as already chosen.
        FilePickerBuilder.getInstance().setMaxCount(10).setSelectedFiles(docPaths).setActivityTheme(R.style.FilePickerTheme)
                .addFileSupport("PDF", pdfs, R.drawable.pdf_blue).enableDocSupport(false).pickFile(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker only when the first result is a grant. An empty result array, which
        // occurs when the request is interrupted, falls to the denied toast.
        if (requestCode == READ_EXST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPdf();
        } else if (requestCode == READ_EXST) {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker was seeded with docPaths, so its result is the whole selection.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null) {
            // A new list replaces the old one, so the result holds exactly the picker's selection
            // with no duplicates added.
            docPaths = new ArrayList<>();
            docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
            Show_As_List();
        }
    }

    /** Shows docPaths as rows named after the last path segment. */
    void Show_As_List() {
        // Rebuilds the rows from docPaths each time instead of changing the existing adapter.
        ArrayList<LabUserSelectedReport> selected = new ArrayList<>();
        for (String path : docPaths) {
            LabUserSelectedReport report = new LabUserSelectedReport();
            report.setReportpath(path);
            // The name is the text after the last slash, e.g. /sdcard/lab/blood.pdf gives
            // blood.pdf; a path with no slash is used whole, since -1 + 1 is 0.
            report.setReport_Name(path.substring(path.lastIndexOf("/") + 1));
            selected.add(report);
        }
        list.setAdapter(new LabUserSelectedReportAdapter(this, selected));
        // Called after setting the adapter so that the new rows are measured.
        setListViewHeightBasedOnChildren(list);
    }

    /**
     * Sends the form fields and the chosen PDFs as one multipart POST.
     */
    private void uploadReport() {
        // Stops at the first file that cannot be read and names it, before any request is built.
        for (String path : docPaths) {
            if (!new File(path).canRead()) {
                Toast.makeText(getApplicationContext(), "Unable to read " + path.substring(path.lastIndexOf("/") + 1), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reloads the token into the shared Config field that getHeaders reads.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // A snapshot of the paths: the body is built at send time, and success replaces docPaths,
        // so the request keeps the files it was made with.
        final ArrayList<String> files = new ArrayList<>(docPaths);
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_LAB_UPLOADREPORT,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        loading_Rl.setVisibility(View.GONE);
                        // Decoded with the platform's default charset.
                        String resultResponse = new String(response.data);
                        MyLog.d(TAG, "Lab upload Response: " + resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            // An error key is handled before status. invalid_grant shows the
                            // overlay again and hands the same request to GetAccessToken; any
                            // other error text is shown as is. Either way the form is kept.
                            if (result.has("error")) {
                                if (result.getString("error").equals("invalid_grant")) {
                                    loading_Rl.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(LabUploadReportActivity.this, null, null, multipartRequest, "req_lab_reportupload");
                                } else {
                                    Toast.makeText(getApplicationContext(), result.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            // A missing status or data key throws into the catch below, which
                            // shows the generic message.
                            String status = result.getString("status");
                            // The server's data text is shown whether the status is success or
                            // not.
                            Toast.makeText(getApplicationContext(), "" + result.getString("data"), Toast.LENGTH_SHORT).show();
                            if (status.equals("success")) {
                                // The form is cleared for the next report.
                                sampleId_Et.setText("");
                                // The Health App ID is not cleared, so it stays filled for the
                                // next report.
                                desc_Et.setText("");
                                collecteddate_Tv.setText("");
                                reporteddate_Tv.setText("");
                                collecteddatehint.setVisibility(View.INVISIBLE);
                                reporteddatehint.setVisibility(View.INVISIBLE);
                                // A new empty list, then Show_As_List, which shrinks the list view
                                // to zero height.
                                docPaths = new ArrayList<>();
                                Show_As_List();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 401 with a network response goes to the token refresh; timeouts and other
                // errors have no networkResponse and get the generic toast.
                Log.e(TAG, "Lab upload Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(LabUploadReportActivity.this, null, null, multipartRequest, "req_lab_reportupload");
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Read when the request is sent, from the fields that submit filled in; the Health App
            // ID goes out as patient.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sample_id", sample_id);
                params.put("description", description);
                params.put("patient", healthapp_id);
                params.put("collection_date", collection_date);
                params.put("report_date", reported_date);
                return params;
            }

            // Uses whatever token Config holds when the request goes out.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // A HashMap, so the parts can go out in any order; the i in file[i] still matches
                // the snapshot's order.
                Map<String, DataPart> params = new HashMap<>();
                for (int i = 0; i < files.size(); i++) {
                    String path = files.get(i);
                    // Each part is named after the last path segment and holds the bytes from
                    // FiletoByte.
                    params.put("file[" + i + "]", new DataPart(path.substring(path.lastIndexOf("/") + 1), FiletoByte(path)));
                }
                return params;
            }
        };
        // Initial timeout 0 ms, one retry, backoff multiplier 1; because 0 times the multiplier is
        // still 0, the retry uses the same timeout.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // This tag is the one passed with the request to GetAccessToken.
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_lab_reportupload");
    }

    /**
     * Reads the file with one read call into an array sized to the file's length; on an
     * IOException the trace is printed and the array is still returned.
     */
    private byte[] FiletoByte(String path) {
        File file = new File(path);
        // The length is cast to int, which sets the array size.
        byte[] b = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(b);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /** Sizes a ListView inside the form's ScrollView to show all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A list with no adapter keeps its height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        // The measure spec uses the list's current width in UNSPECIFIED mode, so row width is not
        // limited during measuring.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // One row view is reused as convertView for every position, so only the adapter's
        // recycling creates views.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit layout params; later rows reuse the same view.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the dividers between rows, e.g. 3 rows of 60 px with 2 px dividers give 180 + 2 × 2
        // = 184. An empty adapter gives 0 through the max guard.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Asks for confirmation and, on Yes, either returns to the opener or goes home; Cancel and an
     * outside tap leave the screen as it is.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LabUploadReportActivity.this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        // The home branch reuses the home tab's click handler, which starts a new task.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opened for a patient: back to the opener; else to the lab home.
                if (healthappid_extra != null)
                    finish();
                else
                    home_rl.performClick();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
