/*
 * Lets a doctor mark a date range as out of station at one of their locations, and switch to a tab
 * listing existing out-of-station entries. At start and on each tap of the create tab,
 * getLocationData fills two parallel lists that feed the location spinner. The two date listeners
 * keep the from and to dates in order and write them as day/month/year text. Submit posts the
 * chosen location ID and both texts through createOutOfStation, while the cancel tab calls
 * listOutOfStation to fill the list view. Each request sends a bearer token taken from
 * Config.ACCESS_TOKEN and, on an auth failure or an invalid_grant body, hands a request to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.doctor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.R.id;
import in.healthapp.customer.cust_adapter.NoDataAdapter;
import in.healthapp.doctor.doc_adapter.CancelOutOfStationAdapter;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocOutOfStation_Activity extends AppCompatActivity {
    private static final String TAG = DocOutOfStation_Activity.class.getSimpleName();
    Typeface Font_Regular,Font_Bold;

    RelativeLayout calendar_rl,offline_rl,loading_Rl;
    Button btnSubmit;
    TextView txtFromDate,txtToDate,fromhint,tohint;
    /**
     * Created once with the activity and never updated, so each date picker opens on this moment's
     * date, and its minimum date is fixed to this moment as well.
     */
    Calendar calendar = Calendar.getInstance();
    SearchableSpinner outlocation;
    /**
     * Parallel to locationIDList: the name at index i belongs to the ID at index i, so both must
     * always be added to and cleared together.
     */
    ArrayList<String> locationList;
    ArrayList<Integer> locationIDList;
    /**
     * Starts at -1, meaning no location chosen; submit overwrites it from locationIDList before
     * checking it is not negative.
     */
    int locId=-1;
    String from,to;

    private PrefManager_Token prefM_token;

    LinearLayout createLl,cancelLl;
    Button btnCreate,btnCancel;
    ListView listView;

    /**
     * Shared by all three requests; each builder overwrites it. The list and create listeners
     * read this field when they run, not when the request was built, so the object they hand to
     * AccessToken.GetAccessToken is whichever request was built last.
     */
    JsonObjectRequest jsonObjReq;

    /**
     * The last location request, handed to AccessToken.GetAccessToken by its own listeners.
     */
    JsonObjectRequest locationReq;

    /**
     * Each part stays -1 until its listener stores a picked date; month holds the zero-based index
     * the DatePicker reports, so 0 is January and the text shows month + 1.
     */
    int fromDay=-1 ,fromMonth=-1,fromYear=-1;
    int toDay =-1,toMonth=-1,toYear =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docoutofstation_activity);
        // Both typefaces load from assets whose file names come from string resources; they are
        // loaded once here and reused for the footer, the headings and the date fields.
        Font_Regular =  Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold =  Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(getApplicationContext());


        // footer initialization
        ((TextView) findViewById(id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(id.mypof_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(id.cal_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(id.report_txt)).setTypeface(Font_Regular);

        // The back area shares the system back action, which onBackPressed below turns into
        // opening the calendar screen.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each footer item opens its screen with no transition animation and then finishes this
        // activity, so returning from that screen does not come back here.
        RelativeLayout home_rl = (RelativeLayout) findViewById(id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),DocHome_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        calendar_rl = (RelativeLayout) findViewById(id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout appointments_rl = (RelativeLayout) findViewById(id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(),ViewReports_Activity.class);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        txtFromDate = (TextView) findViewById(id.et_fromdate);
        fromhint = (TextView) findViewById(id.fromhint);
        tohint = (TextView) findViewById(id.tohint);
        txtToDate =  (TextView) findViewById(id.et_todate);
        outlocation = (SearchableSpinner) findViewById(id.spinnerlocation);
        btnSubmit = (Button) findViewById(id.btnSubmit);

        createLl = (LinearLayout) findViewById(id.os_create_ll);
        cancelLl = (LinearLayout) findViewById(id.os_cancel_ll);
        listView = (ListView) findViewById(id.os_cancel_lv);
        btnCreate = (Button) findViewById(id.os_btnCreate);
        btnCancel = (Button) findViewById(id.os_btnCancel);
        offline_rl = (RelativeLayout) findViewById(id.offline_rl_id);

        outlocation.setTitle("Choose Location");

        TextView outHead= (TextView) findViewById(id.outofstation_head_id);
        outHead.setTypeface(Font_Bold);

        txtFromDate.setTypeface(Font_Regular);
        txtToDate.setTypeface(Font_Regular);
        fromhint.setTypeface(Font_Regular);
        tohint.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Regular,Typeface.BOLD);

        loading_Rl = (RelativeLayout)findViewById(id.loading_rl_id);
        locationList = new ArrayList<>();
        locationIDList = new ArrayList<>();
        // The create tab starts highlighted because the create form is the panel visible when the
        // screen opens.
        btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);

        // First location load; without a network the spinner stays empty and submit will report
        // that no location is selected.
        if (Utils.isNetworkAvailable(this)) {
            getLocationData();
        }else {
            Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
        }

        // Only attaches the click listeners; fromListener and toListener are field initialisers,
        // so they already exist when the dialogs are built.
        fromDateOnClick();
        toDateOnClick();

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the create tab hides the offline panel unconditionally, even when
                // the network check below then fails.
                offline_rl.setVisibility(View.GONE);
                createLl.setVisibility(View.VISIBLE);
                cancelLl.setVisibility(View.GONE);
                btnCreate.setBackgroundResource(R.drawable.tab_button_clicked);
                btnCancel.setBackgroundResource(R.drawable.tab_button);

                // The lists are cleared before reloading because getLocationData only appends;
                // without this each tab switch would repeat every location in the spinner.
                locationList.clear();
                locationIDList.clear();
                if (Utils.isNetworkAvailable(DocOutOfStation_Activity.this)) {
                    getLocationData();
                }else {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel tab reloads the list from the server on every tap, and shows the
                // offline panel in place of a request when no network is found.
                createLl.setVisibility(View.GONE);
                cancelLl.setVisibility(View.VISIBLE);
                btnCreate.setBackgroundResource(R.drawable.tab_button);
                btnCancel.setBackgroundResource(R.drawable.tab_button_clicked);

                if (Utils.isNetworkAvailable(DocOutOfStation_Activity.this)) {
                    offline_rl.setVisibility(View.GONE);
                    listOutOfStation();
                }else {
                    offline_rl.setVisibility(View.VISIBLE);
                }
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(DocOutOfStation_Activity.this)) {
                    // The range check covers an empty spinner, where the selected position is -1,
                    // and a spinner whose lists were just cleared by the create tab while the
                    // reload is still pending.
                    if (outlocation.getSelectedItemPosition()>=0 && outlocation.getSelectedItemPosition() < locationIDList.size()) {
                        locId = locationIDList.get(outlocation.getSelectedItemPosition());
                        from = txtFromDate.getText().toString().trim();
                        to = txtToDate.getText().toString().trim();

                        // The checks run in order and only the first failure is reported:
                        // location, then from text, then to text, then a second network check just
                        // before posting.
                        if (locId < 0) {
                            Toast.makeText(getApplicationContext(), "Please provide location details", Toast.LENGTH_SHORT).show();
                        } else if (txtFromDate.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please provide from date", Toast.LENGTH_SHORT).show();
                        } else if (txtToDate.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please provide to date", Toast.LENGTH_SHORT).show();
                        } else if (Utils.isNetworkAvailable(DocOutOfStation_Activity.this)) {
                            createOutOfStation(locId, from, to);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Please select location", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Clears the from text and hides its hint at once; the text and hint come back only when
     * fromListener accepts a date.
     */
    public void fromDateOnClick() {
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFromDate.setText("");
                fromhint.setVisibility(View.INVISIBLE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(DocOutOfStation_Activity.this,
                        fromListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Days before the moment `calendar` was made are blocked; the ten seconds taken
                // off keep that same day itself selectable.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 10000);
                datePickerDialog.show();
            }
        });
    }


    /**
     * Mirrors fromDateOnClick for the to field; clearing the text here also lets fromListener
     * accept any from date, since it only compares when the to text is not empty.
     */
    public void toDateOnClick(){
        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtToDate.setText("");
                tohint.setVisibility(View.INVISIBLE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(DocOutOfStation_Activity.this,
                        toListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 10000);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Accepts the picked date outright while the to text is empty; otherwise it compares year,
     * then month, then day against the stored to date and accepts equal dates. Example: to stored
     * as day 10, month index 4, same year; picking day 12 of month index 4 fails the day test and
     * shows the toast.
     */
    DatePickerDialog.OnDateSetListener fromListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            fromDay = day;
            fromMonth = month;
            fromYear = year;
            if (txtToDate.getText().toString().equals("")){
                // Formats as day/month/year with no zero padding: day 5, month index 2, year y
                // gives "5/3/y", and createOutOfStation sends this same text.
                txtFromDate.setText(day + "/" + (month+1) + "/" + year);
                fromhint.setVisibility(View.VISIBLE);
            }else {
                if (toYear == fromYear) {
                    if (toMonth > fromMonth){
                        txtFromDate.setText(day + "/" + (month+1) + "/" + year);
                        fromhint.setVisibility(View.VISIBLE);
                    }else if (toMonth == fromMonth){
                        if (toDay>=fromDay) {
                            txtFromDate.setText(day + "/" + (month+1) + "/" + year);
                            fromhint.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(DocOutOfStation_Activity.this,"From date must be before to date",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(DocOutOfStation_Activity.this,"From date must be before to date",Toast.LENGTH_SHORT).show();
                    }

                } else if (toYear > fromYear) {
                    txtFromDate.setText(day + "/" + (month+1) + "/" + year);
                    fromhint.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(DocOutOfStation_Activity.this,"From date must be before to date",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Needs a from date first, known by the -1 markers; the to parts are stored only when the date
     * is accepted, so a rejected pick leaves the previous to date in place.
     */
    DatePickerDialog.OnDateSetListener toListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            if (fromDay == -1 && fromMonth == -1 && fromYear == -1){
                Toast.makeText(DocOutOfStation_Activity.this,"Select from date",Toast.LENGTH_SHORT).show();
            }else {
                // Same year: a later month is accepted, and the same month needs a day at least
                // the from day. Example: from day 10 of month index 4; to day 9 of that month is
                // rejected, day 10 is accepted.
                if (fromYear == year) {
                    if (month> fromMonth){
                        toDay = day;
                        toMonth = month;
                        toYear = year;
                        txtToDate.setText(day + "/" + (month+1) + "/" + year);
                        tohint.setVisibility(View.VISIBLE);
                    }else if (month==fromMonth){
                        if (day>=fromDay) {
                            toDay = day;
                            toMonth = month;
                            toYear = year;
                            txtToDate.setText(day + "/" + (month+1) + "/" + year);
                            tohint.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(DocOutOfStation_Activity.this,"To date must be after from date",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(DocOutOfStation_Activity.this,"To date must be after from date",Toast.LENGTH_SHORT).show();
                    }

                } else if (year > fromYear) {
                    toDay = day;
                    toMonth = month;
                    toYear = year;
                    txtToDate.setText(day+"/"+(month+1) + "/" +year);
                    tohint.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(DocOutOfStation_Activity.this,"To date must be after from date",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Appends to locationList and locationIDList without clearing them, so callers clear both
     * first when reloading.
     */
    private void getLocationData() {
        jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_DOCTOR_LOCATION, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the full response body at error level under TAG.
                        Log.e(TAG, "Location Response: " + response.toString());
                        try {
                            // The body is parsed again from its text; any missing key or wrong
                            // type drops to the catch, so a partly read array keeps the entries
                            // added before the failure and the spinner is not refilled.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("status").equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element must hold a string "location" and an
                                    // integer "id"; they are appended in the same step to keep the
                                    // two lists aligned.
                                    String loc = ((JSONObject) jsonArray.get(i)).getString("location");
                                    int id = ((JSONObject) jsonArray.get(i)).getInt("id");

                                    locationList.add(loc);
                                    locationIDList.add(id);
                                }
                                fillLocationSpinner();
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A second pass over the same body looks for an "error" key. When that key
                        // is absent, getString throws and the catch only prints the trace;
                        // invalid_grant hands locationReq to AccessToken.GetAccessToken, and any
                        // other value shows the server error toast.
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String error = jsonObject.getString("error");
                            if (error.equals("invalid_grant")) {
                                AccessToken.GetAccessToken(DocOutOfStation_Activity.this, locationReq, null, null, "req_outof_station_loc");
                            } else {
                                Toast.makeText(DocOutOfStation_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "State Error: " + error.getMessage());
                // Only an AuthFailureError goes to the token step; timeouts and other failures are
                // logged and the spinner stays as it was.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocOutOfStation_Activity.this, locationReq, null, null,"req_outof_station_loc");
                }
            }
        }) {

            // Volley calls getHeaders when it sends the request, so the bearer value is whatever
            // Config.ACCESS_TOKEN holds then, not when this request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Kept apart from jsonObjReq so the location listeners still pass this request after
        // createOutOfStation or listOutOfStation has replaced the shared field.
        locationReq = jsonObjReq;
        // The tag string sent with the request is the same one these listeners pass to
        // AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_outof_station_loc");
    }


    /**
     * A new adapter wraps locationList itself each time, so the spinner shows what the lists hold
     * at this call; the selected position then indexes locationIDList on submit.
     */
    private void fillLocationSpinner() {
        outlocation.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, locationList));
    }

    /**
     * Sends a body shaped as
     * {"doctor_outofstation":{"location":7,"date_from":"5/3/y","date_to":"9/3/y"}} for location ID
     * 7, with both dates in the day/month/year text the pickers write.
     */
    private void createOutOfStation(int location,String fromDate, String toDate){
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("location", location);
            deviceJObject.put("date_from", fromDate);
            deviceJObject.put("date_to", toDate);
            returnedJObject.put("doctor_outofstation",deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Unlike the other two requests, this one copies the token from PrefManager_Token into
        // Config.ACCESS_TOKEN first, and getHeaders reads that shared value.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The loading overlay is hidden again in both the response and the error listener, so
        // every finished request clears it.
        loading_Rl.setVisibility(View.VISIBLE);

        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_OUT_OF_STATION, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Out of station location response (onResponse): " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "Out of station details created successfully!", Toast.LENGTH_SHORT).show();
                                // On success the screen leaves through onBackPressed, which opens
                                // the calendar screen and finishes this activity.
                                onBackPressed();
                            }else if (status.equals("error")) {
                                // A status of "error" shows the server's "data" text as the
                                // message; any other status that is not success shows the generic
                                // server error.
                                Toast.makeText(getApplicationContext(), jObj.getString("data"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same second pass as the location response: with no "error" key the
                        // exception is only printed; invalid_grant passes the shared jsonObjReq,
                        // which is whichever request was built last.
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String error = jsonObject.getString("error");
                            if (error.equals("invalid_grant")) {
                                AccessToken.GetAccessToken(DocOutOfStation_Activity.this, jsonObjReq, null, null, "req_create_outof_station");
                            } else {
                                Toast.makeText(DocOutOfStation_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Out of station creation Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocOutOfStation_Activity.this, jsonObjReq, null, null, "req_create_outof_station");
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
        // The retry policy sets an initial timeout of zero milliseconds and keeps Volley's default
        // retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_create_outof_station");
    }


    /**
     * Builds a new result list on every call, so repeated taps on the cancel tab do not pile up
     * rows from earlier loads.
     */
    public void listOutOfStation() {
        final ArrayList<ArrayList<String>> arrayList = new ArrayList<>();
        jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_LIST_OUTOF_STATION, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "List Out Of Station Response: " + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Every element must hold all seven string fields; one missing key
                                // ends the loop in the catch, and the list view then keeps its
                                // previous adapter.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArrayList<String> arrayDetails = new ArrayList<>();
                                    String loc = ((JSONObject) jsonArray.get(i)).getString("loc_name");
                                    String addr = ((JSONObject) jsonArray.get(i)).getString("address");
                                    String cont = ((JSONObject) jsonArray.get(i)).getString("contact_number");
                                    String cty = ((JSONObject) jsonArray.get(i)).getString("city");
                                    String from = ((JSONObject) jsonArray.get(i)).getString("start_date");
                                    String to = ((JSONObject) jsonArray.get(i)).getString("end_date");
                                    String outId = ((JSONObject) jsonArray.get(i)).getString("outofstation_id");

                                    // The add order fixes each row's layout: 0 location name, 1
                                    // address, 2 contact number, 3 city, 4 start date, 5 end date,
                                    // 6 out-of-station ID; changing it changes what each index
                                    // holds.
                                    arrayDetails.add(loc);
                                    arrayDetails.add(addr);
                                    arrayDetails.add(cont);
                                    arrayDetails.add(cty);
                                    arrayDetails.add(from);
                                    arrayDetails.add(to);
                                    arrayDetails.add(outId);

                                    arrayList.add(arrayDetails);
                                }
                                // An empty "data" array shows a single no-data row with a message,
                                // so the list never shows as a blank view.
                                if (arrayList.size()==0){
                                    NoDataAdapter noDataAdapter = new NoDataAdapter(DocOutOfStation_Activity.this,"No Out of Station Created");
                                    listView.setAdapter(noDataAdapter);
                                }else {
                                    CancelOutOfStationAdapter cancelOutOfStationAdapter = new CancelOutOfStationAdapter(DocOutOfStation_Activity.this, arrayList);
                                    listView.setAdapter(cancelOutOfStationAdapter);
                                }

                            } else if (!status.equals("error")) {
                                // A status of "error" is passed over here without a toast; any
                                // status other than success or error shows this retry message.
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same second pass for an "error" key as the other two requests, tagged
                        // with the list request's tag.
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String error = jsonObject.getString("error");
                            if (error.equals("invalid_grant")) {
                                AccessToken.GetAccessToken(DocOutOfStation_Activity.this, jsonObjReq, null, null, "list_outof_station_loc");
                            } else {
                                Toast.makeText(DocOutOfStation_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "List Out of Station Error: " + error.getMessage());
                // As with the other requests, only an auth failure reaches the token step; any
                // other error is just logged.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DocOutOfStation_Activity.this, jsonObjReq, null, null, "list_outof_station_loc");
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

        AppController.getInstance().addToRequestQueue(jsonObjReq, "list_outof_station_loc");
    }


    /**
     * Back never returns to the previous screen here: it clicks the footer calendar item, which
     * opens the calendar screen and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        calendar_rl.performClick();
    }
}
