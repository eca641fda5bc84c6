/*
 * Shows a patient's lab test history as a bar or line chart for one chosen test over a chosen date
 * range. onCreate fetches the list of tests into a spinner, and from then on every control funnels
 * into loadChart. That includes picking a test, the chart type buttons, the All and preset range
 * buttons, and the custom from/to date pickers. loadChart reads chartFlag to choose loadBarChart
 * or loadLineChart. Those two swap a fragment into the chart holder, passing the test id, member
 * id and date strings as arguments. The bottom tabs and the back action leave this screen for
 * sibling screens, carrying the family member's id and name along.
 */
package in.healthapp.customer;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.customer.cust_fragment.BarFragment;
import in.healthapp.customer.cust_fragment.LineFragment;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in instance fields shared by the many anonymous listeners below. Each
 * date string passed around uses the d/M/yyyy shape with no zero padding, and an empty string
 * means no bound.
 */
public class PatientAnalytics_Activity extends AppCompatActivity {
    Button reference_bt,btnAll,btn1Y,btn6M,btn3M,btn1M,btn3W,btn1W,btnBar,btnLine;
    SearchableSpinner labTestSpinner;
    RelativeLayout myHome, myBooking, myRequests,myAnalytics, mySettings,offline_rl;
    TextView fromDate,toDate,txtView;
    /**
     * Custom range parts, where -1 marks no date. The All and preset handlers reset all six to -1.
     * The range actually sent to the charts is always taken from the two date text views or from a
     * preset's computed strings.
     */
    int fromDay=-1,fromMonth=-1,fromYear=-1,toDay=-1,toMonth=-1,toYear=-1;
    /**
     * Built once when the activity is created. No preset reads this instance; every preset builds
     * a fresh Calendar on every click.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Test ids from the lab test response, kept in the same order as the spinner's names, so a
     * spinner position is also an index into this list. It stays empty until a successful response
     * arrives. While it is empty, both chart loaders do nothing.
     */
    final ArrayList<String> arrayId = new ArrayList<>();
    ListView noDataList;
    LinearLayout dataLl;
    /**
     * Shared strings shown by the reference dialog. This class only reads them. An empty value
     * hides that row, and if the unit, reference and remark strings are all empty the dialog is
     * replaced by a toast.
     */
    public static String remarkTxt = "";
    public static String referenceTxt = "";
    public static String unitTxt = "";
    public static String nameTxt = "";
    Typeface Font_Bold, Font_Regular;
    private PrefManager_Token prefM_token;
    /**
     * Empty means the signed-in patient's own data. A non-empty id appends to the lab test URL, is
     * passed to the charts, and sends the home and back actions to the family member home screen.
     */
    String healthapp_id = "";
    String familyName = "";
    /**
     * When true, back goes to the upload report screen regardless of the member id.
     */
    boolean isFromReport;
    /**
     * Chart type: 0 shows the bar chart and 1 the line chart. loadChart draws nothing for any
     * other value.
     */
    int chartFlag=0;
    /**
     * Builds the whole screen: reads extras, applies fonts, wires the bottom tabs, loads the test
     * list when online, and attaches handlers for the chart type, range presets and date pickers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_analytics_activity);


        // Without extras, the id and name stay empty and isFromReport stays false, so the screen
        // acts on the patient's own data.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
            isFromReport = extras.getBoolean("is_from_report",false);
        }
        // Font file paths come from string resources and are loaded from the assets folder once,
        // then reused by every view and by the reference dialog.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(getApplicationContext());
        ((TextView)findViewById(R.id.analytics_head_id)).setTypeface(Font_Bold);

        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);
        fromDate = (TextView) findViewById(R.id.tv_fromDate);
        toDate = (TextView) findViewById(R.id.tv_toDate);
        txtView=(TextView)findViewById(R.id.analytics_fl_text) ;
        noDataList = (ListView) findViewById(R.id.analytics_nodata);
        dataLl = (LinearLayout) findViewById(R.id.analytics_data_ll);
        btnAll = (Button) findViewById(R.id.analytics_btn_all);
        btn1Y = (Button) findViewById(R.id.analytics_btn_year);
        btn6M = (Button) findViewById(R.id.analytics_btn_6m);
        btn3M = (Button) findViewById(R.id.analytics_btn_3m);
        btn1M = (Button) findViewById(R.id.analytics_btn_1m);
        btn3W = (Button) findViewById(R.id.analytics_btn_3w);
        btn1W = (Button) findViewById(R.id.analytics_btn_1w);
        btnBar=(Button)findViewById(R.id.analytics_bar_btn);
        btnLine=(Button)findViewById(R.id.analytics_line_btn);
        offline_rl=(RelativeLayout)findViewById(R.id.offline_rl_id);

        fromDate.setTypeface(Font_Regular);
        toDate.setTypeface(Font_Regular);
        txtView.setTypeface(Font_Regular);
        btnAll.setTypeface(Font_Regular, Typeface.BOLD);
        btn1Y.setTypeface(Font_Regular, Typeface.BOLD);
        btn6M.setTypeface(Font_Regular, Typeface.BOLD);
        btn3M.setTypeface(Font_Regular, Typeface.BOLD);
        btn1M.setTypeface(Font_Regular, Typeface.BOLD);
        btn3W.setTypeface(Font_Regular, Typeface.BOLD);
        btn1W.setTypeface(Font_Regular, Typeface.BOLD);



        // The back arrow routes through onBackPressed so that it and the system back key pick the
        // same destination.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

        ((ImageView) findViewById(R.id.home_iv_analytics)).setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.analytics_txt)).setTextColor(getResources().getColor(R.color.icon_color));
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        // The home tab goes to the family member home when an id is set, otherwise to the patient
        // home. It finishes this screen and suppresses the transition animation.
        myHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!healthapp_id.equals("")){
                    Intent intent = new Intent(PatientAnalytics_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id",healthapp_id);
                    intent.putExtra("name",familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }else {
                    Intent intent = new Intent(PatientAnalytics_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
        // The bookings tab always forwards the id and name, even when both are empty.
        myBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                i.putExtra("health_app_id",healthapp_id);
                i.putExtra("name",familyName);
                startActivity(i);
                finish();
                overridePendingTransition(0,0);
            }
        });
        // The requests tab opens the home visit screen with the same id and name extras.
        myRequests.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                intent.putExtra("health_app_id",healthapp_id);
                intent.putExtra("name",familyName);
                finish();
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
        // Left empty because this tab is the current screen.
        myAnalytics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The settings tab opens the lab request screen only while a network is available;
        // otherwise it just shows a toast.
        mySettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientAnalytics_Activity.this)) {
                    Intent intent = new Intent(PatientAnalytics_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();

                }
            }
        });



        labTestSpinner = (SearchableSpinner)findViewById(R.id.spinner_lab_test);
        labTestSpinner.setTitle("Select Lab Test");
        // The test list is fetched only when online. Offline, the banner shows, the spinner gets
        // no adapter and arrayId stays empty, so no chart can load.
        if (Utils.isNetworkAvailable(this)) {
            offline_rl.setVisibility(View.GONE);
            populateSpinner();
        }else {
           offline_rl.setVisibility(View.VISIBLE);

       }
        // Choosing a test redraws the highlights and reloads the chart using the current text
        // range.
        labTestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chart type buttons are re-highlighted from chartFlag, so the selection
                // survives a test change.
                if(chartFlag==0){
                    btnBar.setBackgroundResource(R.drawable.rounded_green_selected);
                    btnBar.setTextColor(getResources().getColor(R.color.green900));
                    btnLine.setBackgroundResource(R.drawable.rounded_boarder_blue);
                    btnLine.setTextColor(getResources().getColor(R.color.blue700));
                }
                else if(chartFlag==1){
                    btnBar.setBackgroundResource(R.drawable.rounded_boarder_blue);
                    btnBar.setTextColor(getResources().getColor(R.color.blue700));
                    btnLine.setBackgroundResource(R.drawable.rounded_green_selected);
                    btnLine.setTextColor(getResources().getColor(R.color.green900));
                }
                // All is highlighted only when both date fields are empty. Presets clear those
                // fields, so after, say, 1M a new test selection highlights All and loads the
                // whole history rather than the last month.
                if(fromDate.getText().length()==0 && toDate.getText().length()==0) {
                    btnAll.setBackgroundResource(R.drawable.rounded_green_selected);
                    btnAll.setTextColor(getResources().getColor(R.color.green900));
                }
                else{
                    btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                    btnAll.setTextColor(getResources().getColor(R.color.blue700));
                }
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                // The spinner position i indexes arrayId inside the loaders.
                loadChart(i,fromDate.getText().toString(),toDate.getText().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        reference_bt = (Button) findViewById(R.id.reference_btn);
        reference_bt.setTypeface(Font_Regular, Typeface.BOLD);
        // Opens a dialog with the unit, reference range and remark strings for the current test,
        // titled with nameTxt.
        reference_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unitTxt.equals("") && referenceTxt.equals("") && remarkTxt.equals("")){
                    Toast.makeText(PatientAnalytics_Activity.this, "Reference details not found..!", Toast.LENGTH_SHORT).show();
                }else {
                    // A plain Dialog with the title bar removed, a transparent window so the
                    // layout's own rounded background shows, and full screen width.
                    final Dialog alertDialog = new Dialog(PatientAnalytics_Activity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_reference);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    alertDialog.show();

                    TextView head_tv = (TextView) alertDialog.findViewById(R.id.head_id);
                    TextView reference_tv = (TextView) alertDialog.findViewById(R.id.reference_tv_id);
                    TextView remark_tv = (TextView) alertDialog.findViewById(R.id.remark_tv_id);
                    TextView unit_tv = (TextView) alertDialog.findViewById(R.id.unit_tv_id);
                    Button ok_bt = (Button) alertDialog.findViewById(R.id.ok_bt_id);
                    LinearLayout unit_ll = (LinearLayout) alertDialog.findViewById(R.id.unit_ll);
                    LinearLayout reference_ll = (LinearLayout) alertDialog.findViewById(R.id.reference_ll);
                    LinearLayout remark_ll = (LinearLayout) alertDialog.findViewById(R.id.remark_ll);

                    head_tv.setTypeface(Font_Regular, Typeface.BOLD);
                    ok_bt.setTypeface(Font_Regular, Typeface.BOLD);
                    reference_tv.setTypeface(Font_Regular);
                    remark_tv.setTypeface(Font_Regular);
                    unit_tv.setTypeface(Font_Regular);
                    ((TextView) alertDialog.findViewById(R.id.unithint)).setTypeface(Font_Regular);
                    ((TextView) alertDialog.findViewById(R.id.referencehint)).setTypeface(Font_Regular);
                    ((TextView) alertDialog.findViewById(R.id.remarkhint)).setTypeface(Font_Regular);

                    // Closes only the dialog; the chart and selections stay as they were.
                    ok_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    // Each row appears only when its string is non-empty, so the dialog shrinks to
                    // whichever details exist.
                    try {
                        if (!unitTxt.equals("")) {
                            unit_ll.setVisibility(View.VISIBLE);
                            unit_tv.setText(unitTxt);
                        } else {
                            unit_ll.setVisibility(View.GONE);
                        }
                        if (!referenceTxt.equals("")) {
                            reference_ll.setVisibility(View.VISIBLE);
                            reference_tv.setText(referenceTxt);
                        } else {
                            reference_ll.setVisibility(View.GONE);
                        }
                        if (!remarkTxt.equals("")) {
                            remark_ll.setVisibility(View.VISIBLE);
                            remark_tv.setText(remarkTxt);
                        } else {
                            remark_ll.setVisibility(View.GONE);
                        }
                        head_tv.setText(nameTxt);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });
        // Switches to the bar chart and reloads with the text range. Any preset highlight is
        // dropped, and a preset's range is not reused because presets leave the text fields empty.
        btnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chartFlag=0;
                btnBar.setBackgroundResource(R.drawable.rounded_green_selected);
                btnBar.setTextColor(getResources().getColor(R.color.green900));
                btnLine.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnLine.setTextColor(getResources().getColor(R.color.blue700));
                if(fromDate.getText().length()==0 && toDate.getText().length()==0){
                    btnAll.setBackgroundResource(R.drawable.rounded_green_selected);
                    btnAll.setTextColor(getResources().getColor(R.color.green900));
                }
                else{
                    btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                    btnAll.setTextColor(getResources().getColor(R.color.blue700));
                }
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                // Calls loadBarChart directly instead of loadChart, since chartFlag was just set
                // to 0.
                loadBarChart(labTestSpinner.getSelectedItemPosition(),fromDate.getText().toString(),toDate.getText().toString());
            }
        });
        // Mirror of the bar handler: it sets chartFlag to 1 and reloads as a line chart with the
        // text range.
        btnLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chartFlag=1;
                btnBar.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnBar.setTextColor(getResources().getColor(R.color.blue700));
                btnLine.setBackgroundResource(R.drawable.rounded_green_selected);
                btnLine.setTextColor(getResources().getColor(R.color.green900));
                if(fromDate.getText().length()==0 && toDate.getText().length()==0) {
                    btnAll.setBackgroundResource(R.drawable.rounded_green_selected);
                    btnAll.setTextColor(getResources().getColor(R.color.green900));
                }
                else{
                    btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                    btnAll.setTextColor(getResources().getColor(R.color.blue700));
                }
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                loadLineChart(labTestSpinner.getSelectedItemPosition(),fromDate.getText().toString(),toDate.getText().toString());
            }
        });
        // Clears every range field and passes two empty strings, which the chart fragments receive
        // as from_date and to_date.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_green_selected);
                btnAll.setTextColor(getResources().getColor(R.color.green900));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                loadChart(labTestSpinner.getSelectedItemPosition(),"","");
            }
        });
        // One year back from today. The range is passed straight to loadChart and is not written
        // into the date fields.
        btn1Y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_green_selected);
                btn1Y.setTextColor(getResources().getColor(R.color.green900));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                // This local Calendar hides the field of the same name. The strings declared below
                // likewise hide the fromDate and toDate TextView fields for the rest of this
                // method.
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH counts from 0, so 1 is added to get the month number used in the
                // d/M/yyyy strings.
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                int preDate = cur_date;
                int preMonth = cur_month;
                // Only the year changes; day and month are copied. For example, today 15/8/Y gives
                // a start of 15/8/(Y-1).
                int preYear = cur_year - 1;
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // Six months back from today, highlighting only 6M.
        btn6M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_green_selected);
                btn6M.setTextColor(getResources().getColor(R.color.green900));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                // Calendar.add moves the year when needed and clamps the day to the target month's
                // length. For example, 15/3/Y gives 15/9/(Y-1), and 31/8 gives 28/2, or 29/2 in a
                // leap year.
                calendar.add(Calendar.MONTH, -6);
                int preDate = calendar.get(Calendar.DAY_OF_MONTH);
                int preMonth = calendar.get(Calendar.MONTH)+1;
                int preYear = calendar.get(Calendar.YEAR);
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // Three months back from today, highlighting only 3M.
        btn3M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_green_selected);
                btn3M.setTextColor(getResources().getColor(R.color.green900));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                // For example, 15/2/Y gives 15/11/(Y-1), and 31/5 clamps to the last day of
                // February.
                calendar.add(Calendar.MONTH, -3);
                int preDate = calendar.get(Calendar.DAY_OF_MONTH);
                int preMonth = calendar.get(Calendar.MONTH)+1;
                int preYear = calendar.get(Calendar.YEAR);
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // One month back from today, highlighting only 1M.
        btn1M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_green_selected);
                btn1M.setTextColor(getResources().getColor(R.color.green900));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                // For example, 31/3 gives 28/2, or 29/2 in a leap year, because the day is
                // clamped. 10/1/Y gives 10/12/(Y-1).
                calendar.add(Calendar.MONTH, -1);
                int preDate = calendar.get(Calendar.DAY_OF_MONTH);
                int preMonth = calendar.get(Calendar.MONTH)+1;
                int preYear = calendar.get(Calendar.YEAR);
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // Twenty-one days back from today, highlighting only 3W.
        btn3W.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_green_selected);
                btn3W.setTextColor(getResources().getColor(R.color.green900));
                btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1W.setTextColor(getResources().getColor(R.color.blue700));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                // The days are counted across month ends. For example, 10/3 gives 17/2, or 18/2 in
                // a leap year.
                calendar.add(Calendar.DATE, -21);
                int preDate = calendar.get(Calendar.DAY_OF_MONTH);
                int preMonth = calendar.get(Calendar.MONTH)+1;
                int preYear = calendar.get(Calendar.YEAR);
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // Seven days back from today, highlighting only 1W.
        btn1W.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btnAll.setTextColor(getResources().getColor(R.color.blue700));
                btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn6M.setTextColor(getResources().getColor(R.color.blue700));
                btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3M.setTextColor(getResources().getColor(R.color.blue700));
                btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn1M.setTextColor(getResources().getColor(R.color.blue700));
                btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                btn3W.setTextColor(getResources().getColor(R.color.blue700));
                btn1W.setBackgroundResource(R.drawable.rounded_green_selected);
                btn1W.setTextColor(getResources().getColor(R.color.green900));
                fromDate.setText("");
                toDate.setText("");
                fromDay=-1;fromMonth=-1;fromYear=-1;toDay=-1;toMonth=-1;toYear=-1;
                Calendar calendar = Calendar.getInstance();
                int cur_date = calendar.get(Calendar.DAY_OF_MONTH);
                int cur_month = calendar.get(Calendar.MONTH)+1;
                int cur_year = calendar.get(Calendar.YEAR);
                String toDate = cur_date + "/" + cur_month + "/" + cur_year;
                // For example, 3/1/Y minus seven days gives 27/12/(Y-1).
                calendar.add(Calendar.DATE, -7);
                int preDate = calendar.get(Calendar.DAY_OF_MONTH);
                int preMonth = calendar.get(Calendar.MONTH)+1;
                int preYear = calendar.get(Calendar.YEAR);
                String fromDate = preDate + "/" + preMonth + "/" + preYear;
                loadChart(labTestSpinner.getSelectedItemPosition(),fromDate,toDate);
            }
        });
        // The custom range pickers are wired last. Each picks one end of the range, and the chart
        // reloads only once both ends hold a valid order.
        fromDateOnClick();
        toDateOnClick();
    }

    /**
     * The from field opens a date picker that starts on today and cannot go past today. Once a
     * date is set, the range is checked and loaded only if the to field already holds a date.
     */
    public void fromDateOnClick() {
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared before the picker opens, so cancelling the picker leaves
                // the from date empty. The to field keeps its value.
                fromDate.setText("");
                final Calendar now = Calendar.getInstance();
                final DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Written as d/M/yyyy with the zero-based picker month plus 1. For
                                // example, day 5 of picker month 2 becomes "5/3/yyyy".
                                fromDate.setText(dayOfMonth + "/" + ((monthOfYear + 1)) + "/" + year);
                                if (toDate.getText().toString().trim().contains("/")) {
                                    Date_Sort_Function();
                                }
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                dpd.setMaxDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
    }

    /**
     * The to field needs a from date first. Its picker is bounded below by that from date and
     * above by today, so the picker itself stops a to date earlier than the from date.
     */
    public void toDateOnClick() {
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String min = fromDate.getText().toString().trim();
                // A from field without "/" is treated as unset and only produces a toast. The to
                // field keeps its old text in that case.
                if (min.contains("/")) {
                    toDate.setText("");
                    try {
                        // Splits "d/M/yyyy" into three integers. Text that does not yield three
                        // numbers throws, which is caught below and reported with a generic error
                        // toast.
                        StringTokenizer tokens = new StringTokenizer(min, "/");
                        int min_date = Integer.parseInt(tokens.nextToken());
                        int min_month = Integer.parseInt(tokens.nextToken());
                        int min_year = Integer.parseInt(tokens.nextToken());

                        final Calendar now = Calendar.getInstance();
                        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        toDate.setText(dayOfMonth + "/" + ((monthOfYear + 1)) + "/" + year);
                                        if (min.contains("/")) {
                                            Date_Sort_Function();
                                        }
                                    }
                                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        // Starts from the current moment and overwrites only the date parts. The
                        // month is converted back to zero-based, so "5/3/yyyy" sets MONTH to 2.
                        Calendar min_cal = Calendar.getInstance();
                        min_cal.set(Calendar.YEAR, min_year);
                        min_cal.set(Calendar.MONTH, min_month - 1);
                        min_cal.set(Calendar.DAY_OF_MONTH, min_date);

                        dpd.setMinDate(min_cal);
                        dpd.setMaxDate(now);

                        // The range is checked again once a date is set, which loads the chart
                        // when the order is valid.
                        dpd.show(getFragmentManager(), "Datepickerdialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error, Please try again..!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests the test list for the patient, or for the family member when an id is set. It fills
     * arrayId and the spinner names in parallel, or shows a no-data list when the list is empty.
     * It is called once from onCreate and appends without clearing.
     */
    public void populateSpinner() {
        String tag_string_req = "req_state_data";
        // The token is copied into the shared Config field here. getHeaders reads that field when
        // Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        String URL = AppAPIUrl.URL_LABTEST;
        // A member id is appended as an extra path segment, for example URL_LABTEST + "/" + id.
        if (!healthapp_id.equals("")) {
            URL = AppAPIUrl.URL_LABTEST + "/" + healthapp_id;
        }
        // The names live only in this request's scope, while the ids go into the arrayId field
        // because the chart loaders need them later.
        final ArrayList<String> arrayName = new ArrayList<>();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Analytics", "Lab Test Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    // Any status other than "success" changes nothing, leaving the spinner without
                    // an adapter.
                    if (status.equals("success")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // Each element adds one id and one name at the same index, which keeps
                            // spinner positions and arrayId aligned.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = ((JSONObject) jsonArray.get(i)).getString("test_id");
                                String testName = ((JSONObject) jsonArray.get(i)).getString("test_name");
                                arrayId.add(id);
                                arrayName.add(testName);
                            }

                            // With at least one test, the data layout is shown and the no-data
                            // list hidden.
                            noDataList.setVisibility(View.GONE);
                            dataLl.setVisibility(View.VISIBLE);

                            // Setting the adapter is what lets the spinner report selections,
                            // which in turn trigger loadChart.
                            labTestSpinner.setAdapter(new ArrayAdapter<String>(PatientAnalytics_Activity.this, android.R.layout.simple_spinner_dropdown_item, arrayName));
                        } else {
                            noDataList.setVisibility(View.VISIBLE);
                            dataLl.setVisibility(View.GONE);
                            NoDataAdapter noDataAdapter = new NoDataAdapter(PatientAnalytics_Activity.this, "You've no lab test reports");
                            noDataList.setAdapter(noDataAdapter);
                        }
                    }
                } catch (Exception e) {
                    // A missing key or a non-object element throws here. Ids added before the
                    // failure remain in arrayId, while the spinner gets no adapter.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and server errors are only logged, so the screen keeps an empty spinner
                // and no chart.
                Log.e("Analytics", "Lab Test Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Single dispatch point for reloads. chartFlag 1 draws a line chart and 0 a bar chart; any
     * other value draws nothing.
     */
    public void loadChart(int labtest, String from, String to){
        if(chartFlag==1){
            loadLineChart(labtest,from,to);
        }
        else if(chartFlag==0){
            loadBarChart(labtest,from,to);
        }
    }

    /**
     * Replaces the chart holder's content with a new LineFragment for the test at position. Its
     * arguments hold the test id, member id and the two date strings, where an empty string means
     * unbounded.
     */
    public void loadLineChart(int position, String from, String to) {
        // The placeholder text is hidden on every call, even when no chart is added because
        // arrayId is empty.
        txtView.setVisibility(View.GONE);
        if (!arrayId.isEmpty()) {
            Bundle bundle=new Bundle();
            bundle.putString("lab_test_id", arrayId.get(position));
            bundle.putString("health_app_id",healthapp_id);
            bundle.putString("from_date", from);
            bundle.putString("to_date", to);
            LineFragment lineFragment = new LineFragment();
            lineFragment.setArguments(bundle);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes the fragment currently in the holder, so only one chart exists at a
            // time. Switching between bar and line simply swaps fragments.
            ft.replace(R.id.chart_holder, lineFragment);
            ft.commit();
        }
    }

    /**
     * Same as loadLineChart but builds a BarFragment with the same four argument keys.
     */
    public void loadBarChart(int position, String from, String to) {
        txtView.setVisibility(View.GONE);
        if (!arrayId.isEmpty()) {
            Bundle bundle=new Bundle();
            bundle.putString("lab_test_id", arrayId.get(position));
            bundle.putString("health_app_id",healthapp_id);
            bundle.putString("from_date", from);
            bundle.putString("to_date", to);
            BarFragment barFragment= new BarFragment();
            barFragment.setArguments(bundle);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.chart_holder, barFragment);
            ft.commit();
        }
    }
    /**
     * Validates the custom range and reloads the chart with it. Both fields must contain "/", the
     * from date must not be after the to date, and a network must be available. Each failed check
     * shows a toast and loads nothing.
     */
    private void Date_Sort_Function() {

        String to = toDate.getText().toString().trim();
        String fromm = fromDate.getText().toString().trim();
        if (!to.contains("/")) {
            Toast.makeText(getApplicationContext(), "Please provide To Date ", Toast.LENGTH_LONG).show();
        } else if (!fromm.contains("/")) {
            Toast.makeText(getApplicationContext(), "Please provide From Date ", Toast.LENGTH_LONG).show();
        } else {

            try {
                // When parsing, SimpleDateFormat ignores the count of pattern letters for numbers
                // that are not adjacent to other numeric fields. That lets "dd" accept the
                // unpadded days written by the pickers, such as "5/3/yyyy".
                String myFormatString = "dd/M/yyyy";
                SimpleDateFormat df = new SimpleDateFormat(myFormatString);
                Date date1 = df.parse(fromm);
                Date date2 = df.parse(to);

                // after() is strict, so equal dates pass. For example, from 20/5 with to 10/5
                // shows the restriction toast, while 10/5 to 10/5 loads a one-day range.
                if (date1.after(date2)) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.lab_date_restriction), Toast.LENGTH_SHORT).show();

                } else {
                    if (Utils.isNetworkAvailable(this)) {
                        String fromDate1 = fromDate.getText().toString().trim();
                        String toDate1 = toDate.getText().toString().trim();
                        if (Utils.isNetworkAvailable(this)) {
                            // A custom range is not a preset, so every range button, including
                            // All, is shown unselected before the reload.
                            btnAll.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btnAll.setTextColor(getResources().getColor(R.color.blue700));
                            btn1Y.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn1Y.setTextColor(getResources().getColor(R.color.blue700));
                            btn6M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn6M.setTextColor(getResources().getColor(R.color.blue700));
                            btn3M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn3M.setTextColor(getResources().getColor(R.color.blue700));
                            btn1M.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn1M.setTextColor(getResources().getColor(R.color.blue700));
                            btn3W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn3W.setTextColor(getResources().getColor(R.color.blue700));
                            btn1W.setBackgroundResource(R.drawable.rounded_boarder_blue);
                            btn1W.setTextColor(getResources().getColor(R.color.blue700));
                            // The chart gets the raw text of both fields, in the same d/M/yyyy
                            // form the pickers wrote.
                            loadChart(labTestSpinner.getSelectedItemPosition(),fromDate.getText().toString(),toDate.getText().toString());
                        } else {
                            Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Chooses the back destination. A screen opened from a report returns to the upload report
     * screen; otherwise it returns to the family member home when an id is set, or to the patient
     * home. Each branch starts the target, suppresses the animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        // The report flag takes priority over the member id. Both branches below still forward the
        // id and name so the next screen keeps the same person.
        if (isFromReport == false){
            if (healthapp_id.equals("")) {
                Intent intent = new Intent(getApplicationContext(), PatientHome_Activity.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);
                intent.putExtra("health_app_id", healthapp_id);
                intent.putExtra("name", familyName);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        }else {
            Intent i = new Intent(getApplicationContext(), PatientUploadReportActivity.class);
            i.putExtra("health_app_id",healthapp_id);
            i.putExtra("name",familyName);
            startActivity(i);
            overridePendingTransition(0,0);
            finish();
        }
    }
}
