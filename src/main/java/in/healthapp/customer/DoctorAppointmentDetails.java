/*
 * Shows one doctor's booking screen: header details from the launching intent, a strip of upcoming
 * dates, and a grid of that doctor's consultation slots for the chosen date, fetched from the
 * server. onCreate reads the intent extras, builds the date strip and makes the first slot request
 * for today. A tap on a strip cell, or a date returned from PatientCalendar_Activity through
 * onActivityResult, repeats that request through GetAvailabilityTimingGrid. Slot rows land in a
 * static list that is handed to CustomBookingGridAdapter. The location button fetches coordinates
 * and opens a map screen, and the bottom bar replaces the whole task with another patient screen.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_adapter.CustomBookingGridAdapter;
import in.healthapp.customer.cust_data.PatientBookingGrid;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.MyViewProfileSeeLocation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the Volley callbacks and the strip's click handlers run
 * later and reach it through the outer instance. The views are looked up in onCreate before any
 * request starts, since every request callback toggles them.
 */
public class DoctorAppointmentDetails extends FragmentActivity {

    /**
     * Each request is kept in a field so its error path can hand that same request object, with
     * its tag, to AccessToken.GetAccessToken after an auth failure.
     */
    JsonObjectRequest jsonObjReq, jsonObjReq_booking, jsonObjReq_availability;
    PrefManager_Token prefM_token;

    private ImageView heart;
    /**
     * Patient context forwarded by every bottom-bar button. When healthapp_id is empty the Home
     * button opens PatientHome_Activity; otherwise it opens PatientMyFamilyHome_Activity with this
     * id and nameFamily. Being static, these values stay set until the next onCreate reads new
     * extras.
     */
    public static String healthapp_id = "";
    public static String nameFamily = "";
    public static String haId = "";

    /**
     * Doctor id from the "docid" extra. It is sent with every slot request, appended to the
     * location query and passed to the calendar screen. Being static, it keeps its earlier value
     * when the intent carries no extras.
     */
    public static String docid;
    String doctordeptextra, experienceextra, addressextra, providerid = "";
    String genderextra, qualificationextra, descriptionextra, cityextra;
    private String mobileextra, landphoneextra, emailextra;
    private String patientname;
    private LinearLayout settiminglayout;

    String imagename;
    /**
     * Public static, so code outside this class can reach the loading overlay without a reference
     * to the activity. It shows while a slot request is in flight or a token call is pending.
     */
    public static RelativeLayout loading_Rl;
    RelativeLayout nodata_rl_id, offline_Rl;
    /**
     * Static, so one list is shared by all instances of this activity and outlives them. Success,
     * exception and error responses clear it before anything is added, and the grid adapter is
     * built over this same list.
     */
    private static ArrayList<PatientBookingGrid> timingList = new ArrayList<PatientBookingGrid>();

    private CustomBookingGridAdapter adapter;
    private GridView grid_view;
    Typeface Font_Regular, Font_Bold;
    DisplayImageOptions options;
    ImageLoader loader;
    Button locationBt;
    private TextView pickdate;
    /**
     * Public static views. selectedusertime is emptied after a strip tap or a calendar pick loads
     * a new date, so a slot text from the earlier date does not stay under the new grid.
     */
    public static TextView selectedusertime;
    public static TextView consultid;

    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;

    private PrefManager_Patient prefM_pat;

    /* Calender view */
    private TextView viewDate;
    /**
     * Date last chosen, in yyyy-MM-dd order, which is a strip entry's dd-MM-yyyy reversed. It is
     * written by onCreate, by strip taps and by onActivityResult.
     */
    public static String selecteddate;
    Calendar calendar;

    /**
     * Format of the strip entries and of getDates' input and output. The server date and
     * ConvertViewDate's input use the reversed yyyy-MM-dd order instead.
     */
    static String DATE_FORMAT = "dd-MM-yyyy";
    Dates_Adapter mAdapter;
    public static String doctornameextra;
    String flag = "",providernamee="";
    /**
     * Used as the request code when PatientCalendar_Activity is started, and onActivityResult
     * accepts only results carrying this same code.
     */
    int RESULT_CODE = 222;
    /**
     * Position of the highlighted strip cell. It is 0 (Today) at start and the tapped position
     * after a tap. After a calendar pick that matches no strip entry it is -1, which leaves every
     * cell unhighlighted.
     */
    int mSelectedItem = 0;

    /**
     * Setup runs in a fixed order: views and fonts, the date strip, the intent extras, then the
     * first slot request. That request needs docid and providerid from the extras to be read
     * first. Click listeners are attached after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_doctor_bookappointments);
        prefM_token = new PrefManager_Token(this);
        // Patient preferences are read further down for haId and patientname; the token
        // preferences are read again before each request.
        prefM_pat = new PrefManager_Patient(getApplicationContext());

        // Both fonts are loaded from asset paths kept in string resources. They are reused by the
        // header, the profile dialog, the strip cells and the bottom bar.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        TextView doctordetailheading = (TextView) findViewById(R.id.doctordetailheading);

        // image loader for profile images
        loader = ImageLoader.getInstance();

        // The same pro_new drawable is shown for an empty URI, for a failed load and while
        // loading. RGB_565 stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pro_new).showImageOnFail(R.drawable.pro_new)
                .showStubImage(R.drawable.pro_new).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The loader must be initialised before the displayImage call further down runs; this uses
        // the library's default configuration.
        loader.init(ImageLoaderConfiguration.createDefault(DoctorAppointmentDetails.this));

        TextView doctorname = (TextView) findViewById(R.id.doctorname);
        TextView doctordept = (TextView) findViewById(R.id.doctordept);
        TextView gender = (TextView) findViewById(R.id.gender);
        Button btnview = (Button) findViewById(R.id.btnview);
        consultid = (TextView) findViewById(R.id.consultid);
        pickdate = (TextView) findViewById(R.id.pickdate);
        viewDate = (TextView) findViewById(R.id.view_date_tv);
        settiminglayout = (LinearLayout) findViewById(R.id.settiminglayout);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_rl_id = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        grid_view = (GridView) findViewById(R.id.grid_view);
        locationBt = (Button) findViewById(R.id.location_bt_id);
        heart = (ImageView) findViewById(R.id.heart);
        selectedusertime = (TextView) findViewById(R.id.selectedusertime);
        RecyclerView dates_Rv = (RecyclerView) findViewById(R.id.date_rv_id);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        doctordetailheading.setTypeface(Font_Bold);
        gender.setTypeface(Font_Regular);
        pickdate.setTypeface(Font_Regular);
        locationBt.setTypeface(Font_Regular, Typeface.BOLD);
        viewDate.setTypeface(Font_Regular, Typeface.BOLD);
        selectedusertime.setTypeface(Font_Regular);
        btnview.setTypeface(Font_Regular, Typeface.BOLD);
        TextView availabletiming = (TextView) findViewById(R.id.availabletiming);
        availabletiming.setTypeface(Font_Regular, Typeface.BOLD);

        // on back press
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back area is made visible here and routes to onBackPressed, which finishes without a
        // transition animation.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DoctorAppointmentDetails.this.onBackPressed();
            }});

        calendar = Calendar.getInstance();

        // The slot section stays hidden until a slot response arrives. The heart stays shown
        // unless the caller is identified as DoctorSearch.
        settiminglayout.setVisibility(View.GONE);
        heart.setVisibility(View.VISIBLE);

        // get the date show in recycler
        new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        // The strip ends five days after today.
        cal.add(Calendar.DATE, 5);

        // With getDates' inclusive range this gives six strings, with today first. The sixth
        // position is later drawn as the More cell rather than as a date.
        String start_date = new SimpleDateFormat(DATE_FORMAT).format(Calendar.getInstance().getTime());
        String end_date = new SimpleDateFormat(DATE_FORMAT).format(cal.getTime());

        ArrayList<String> Show_dates = getDates(start_date, end_date);

        mAdapter = new Dates_Adapter(Show_dates);
        // Six columns match the six strip entries, so the strip lays out as a single row.
        int numberOfColumns = 6;
        dates_Rv.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        dates_Rv.setAdapter(mAdapter);

        Bundle extras = getIntent().getExtras();
        // Every extra except qualification and I_CAME_FROM falls back to an empty string when its
        // key is absent. Without any extras these fields keep their defaults, and imagename stays
        // null.
        if (extras != null) {
            try {
                doctornameextra = extras.getString("doctorname", "");
                doctordeptextra = extras.getString("doctordept", "");
                addressextra = extras.getString("address1", "");
                // The "address2" extra is stored as the experience value; the profile dialog shows
                // it with a " Years" suffix.
                experienceextra = extras.getString("address2", "");
                genderextra = extras.getString("gender", "");
                // Read without a fallback, so a missing key leaves qualificationextra null.
                qualificationextra = extras.getString("qualification");
                descriptionextra = extras.getString("description", "");
                cityextra = extras.getString("city", "");
                emailextra = extras.getString("email", "");
                mobileextra = extras.getString("mobile", "");
                landphoneextra = extras.getString("landphone", "");
                docid = extras.getString("docid", "");
                healthapp_id = extras.getString("health_app_id", "");
                nameFamily = extras.getString("name", "");
                imagename = extras.getString("imagename", "");
                providerid = extras.getString("providerid", "");
                providernamee=extras.getString("providername", "");

                doctorname.setText(doctornameextra);
                doctordept.setText(doctordeptextra);
                gender.setText(genderextra);
                try {
                    // With no I_CAME_FROM extra, flag is null and equals throws. The inner catch
                    // swallows it, so the heart stays visible and the extras already read are
                    // kept.
                    flag = extras.getString("I_CAME_FROM");
                    if (flag.equals("DoctorSearch")) {
                        heart.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // start_date is dd-MM-yyyy. Splitting on hyphens and rejoining parts 2, 1 and 0 gives
        // yyyy-MM-dd, the order that the server request and ConvertViewDate expect.
        String[] todaysday = start_date.split("-");
        String currentdateformat = todaysday[2] + "-" + todaysday[1] + "-" + todaysday[0];

        // When offline, no request is made and the offline panel replaces both the loading and
        // no-data panels. pickdate and viewDate then stay unset until a strip cell is tapped.
        if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {

            // selected date
            pickdate.setText(currentdateformat);
            // selecteddate is read back from pickdate, so it holds the same yyyy-MM-dd text that
            // is sent as the request date.
            selecteddate = pickdate.getText().toString().trim();
            viewDate.setText(ConvertViewDate(selecteddate));
            // First slot load, for today, using docid and providerid already read from the extras.
            GetAvailabilityTimingGrid(docid, currentdateformat);
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            offline_Rl.setVisibility(View.VISIBLE);
            nodata_rl_id.setVisibility(View.GONE);
            loading_Rl.setVisibility(View.GONE);
        }

        // Doctor profile details
        btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile dialog is rebuilt on every tap from the extras captured in onCreate.
                // It has no title bar and can be dismissed with back.
                final Dialog alertDialog = new Dialog(DoctorAppointmentDetails.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.doctorprofile_view_dialog);
                alertDialog.setCancelable(true);

                TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
                TextView doctorname = (TextView) alertDialog.findViewById(R.id.doctorname);
                TextView gender = (TextView) alertDialog.findViewById(R.id.gender);
                TextView qualification = (TextView) alertDialog.findViewById(R.id.qualification);
                TextView experience = (TextView) alertDialog.findViewById(R.id.experience);
                TextView department = (TextView) alertDialog.findViewById(R.id.department);
                TextView description = (TextView) alertDialog.findViewById(R.id.description);
                LinearLayout descriptionlayout = (LinearLayout) alertDialog.findViewById(R.id.descriptionlayout);
                TextView workphone = (TextView) alertDialog.findViewById(R.id.workphone);
                LinearLayout workphonelayout = (LinearLayout) alertDialog.findViewById(R.id.workphonelayout);
                TextView providername = (TextView) alertDialog.findViewById(R.id.providername);
                LinearLayout providerlayout = (LinearLayout) alertDialog.findViewById(R.id.providerlayout);
                TextView address = (TextView) alertDialog.findViewById(R.id.address);
                LinearLayout addresslayout = (LinearLayout) alertDialog.findViewById(R.id.addresslayout);
                TextView city = (TextView) alertDialog.findViewById(R.id.city);


                heading.setTypeface(Font_Bold);
                doctorname.setTypeface(Font_Regular);
                gender.setTypeface(Font_Regular);
                qualification.setTypeface(Font_Regular);
                description.setTypeface(Font_Regular);
                workphone.setTypeface(Font_Regular);
                providername.setTypeface(Font_Regular);
                address.setTypeface(Font_Regular);
                experience.setTypeface(Font_Regular);
                department.setTypeface(Font_Regular);
                city.setTypeface(Font_Regular);


                doctorname.setText(": " + doctornameextra);
                gender.setText(": " + genderextra);
                qualification.setText(": " + qualificationextra);
                experience.setText(": " + experienceextra + " Years");
                department.setText(": " + doctordeptextra);
                city.setText(": " + cityextra);


                // The description, work phone, provider name and address rows are optional. Each
                // row is hidden when its value is null or empty, so the dialog lists only the
                // fields that were passed in.
                if (descriptionextra != null && !descriptionextra.equals("")) {
                    descriptionlayout.setVisibility(View.VISIBLE);
                    description.setText(": " + descriptionextra);
                } else {
                    descriptionlayout.setVisibility(View.GONE);
                }

                if (landphoneextra != null && !landphoneextra.equals("")) {
                    workphonelayout.setVisibility(View.VISIBLE);
                    workphone.setText(": " + landphoneextra);
                } else {
                    workphonelayout.setVisibility(View.GONE);
                }
                if (providernamee != null && !providernamee.equals("")) {
                    providerlayout.setVisibility(View.VISIBLE);
                    providername.setText(": " + providernamee);
                } else {
                    providerlayout.setVisibility(View.GONE);
                }
                if (addressextra != null && !addressextra.equals("")) {
                    addresslayout.setVisibility(View.VISIBLE);
                    address.setText(": " + addressextra);
                } else {
                    addresslayout.setVisibility(View.GONE);
                }

                alertDialog.show();
            }
        });

        CircularImageView doc_prov_iv = (CircularImageView) findViewById(R.id.prof_iv_id);

        try {
            // imagename is null when the activity started without extras; equals then throws, and
            // the catch leaves the view with its layout image. Otherwise the name is appended to
            // Config.image_folder to form the URL.
            if (!imagename.equals("")) {
                String imagedisplay = Config.image_folder + imagename;
                loader.displayImage(imagedisplay, doc_prov_iv, options, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The patient id and name come from stored preferences, not from the intent.
        haId = prefM_pat.getPATIENDID();
        patientname = prefM_pat.getNAME();

        locationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locations are requested only when online; offline, a toast is shown and the
                // screen stays put.
                if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                    showLocations();
                } else {
                    Toast.makeText(DoctorAppointmentDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView home = (TextView) findViewById(R.id.home_txt);
        TextView bookings = (TextView) findViewById(R.id.bookings_txt);
        TextView request = (TextView) findViewById(R.id.request_txt);
        TextView analytics = (TextView) findViewById(R.id.analytics_txt);
        TextView setttings = (TextView) findViewById(R.id.sett_txt);

        home.setTypeface(Font_Regular);
        bookings.setTypeface(Font_Regular);
        request.setTypeface(Font_Regular);
        analytics.setTypeface(Font_Regular);
        setttings.setTypeface(Font_Regular);

        // My Home
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is the only bottom-bar button without a connectivity check. A non-empty
                // healthapp_id sends the id and name on to PatientMyFamilyHome_Activity; otherwise
                // PatientHome_Activity opens with no extras.
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(DoctorAppointmentDetails.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    // NEW_TASK together with CLEAR_TASK discards every activity in the current
                    // task, so the target becomes its only activity. finish() and the
                    // zero-duration transition make the swap immediate.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);


                } else {
                    Intent intent = new Intent(DoctorAppointmentDetails.this, PatientHome_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                }
            }
        });

        // My Booking
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookings, requests, analytics and settings follow one pattern: only when online,
                // start the target with the patient id and name, clear the task and finish this
                // screen.
                if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PatientHomeVisit_Activity under the same rules as the bookings button.
                if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PatientAnalytics_Activity under the same rules as the bookings button.
                if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", nameFamily);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                    // Opens PatientLabRequest_Activity with the same extras and task flags as the
                    // other buttons.
                    Intent intent = new Intent(DoctorAppointmentDetails.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", nameFamily);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /***Get consultation grid start time and end time ***/
    private void GetAvailabilityTimingGrid(String doctorid, String datee) {
        // Copies the stored token into the shared Config.ACCESS_TOKEN before queuing. getHeaders
        // reads it when Volley sends the request, not when the request is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // Only the loading panel shows while waiting. The slot, offline and no-data panels are
        // hidden, so the previous date's results disappear at once.
        loading_Rl.setVisibility(View.VISIBLE);
        settiminglayout.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        nodata_rl_id.setVisibility(View.GONE);

        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            // The body is {"appointment": {"doctor", "date", "hcp"}}. date is yyyy-MM-dd, and hcp
            // is providerid, which is empty when that extra was absent.
            deviceJObject.put("doctor", doctorid);
            deviceJObject.put("date", datee);
            deviceJObject.put("hcp", providerid);

            returnedJObject.put("appointment", deviceJObject);

            Log.e("object","object"+returnedJObject);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        jsonObjReq_availability = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PATIENT_GETDOCTOR_AVAILABILITY,
                returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader is hidden first, so every branch below, including a parse failure,
                // ends with it gone unless a token call shows it again.
                loading_Rl.setVisibility(View.GONE);

                try {
                    // A missing "status" key throws and lands in the catch, which only logs,
                    // leaving every panel hidden.
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    /* Parsing json data */

                    if (status.equals("success")) {
                        // The shared list is cleared before refilling, so slots from an earlier
                        // date or an earlier instance never mix with the new ones.
                        timingList.clear();

                        JSONArray dataArray = jObj.getJSONArray("data");

                        // An empty data array shows the slot section with the no-data panel
                        // instead of a grid.
                        if (dataArray != null && dataArray.length() > 0) {
                            settiminglayout.setVisibility(View.VISIBLE);
                            nodata_rl_id.setVisibility(View.GONE);
                            offline_Rl.setVisibility(View.GONE);

                            for (int i = 0; i < dataArray.length(); i++) {



                                // Each entry must have loc_name, start_time, end_time and
                                // consult_id. A missing key throws and ends the loop, leaving the
                                // grid with the entries added before it.
                                JSONObject docObj = (JSONObject) dataArray.get(i);

                                PatientBookingGrid search = new PatientBookingGrid();

                                search.setLocation(docObj.getString("loc_name"));
                                search.setStartTime(docObj.getString("start_time"));
                                search.setEndTime(docObj.getString("end_time"));
                                search.setConsultID(docObj.getString("consult_id"));

                                timingList.add(search);

                                // The adapter is rebuilt and the grid resized on every pass, each
                                // over the same shared timingList. After the last pass the grid
                                // holds the whole list.
                                adapter = new CustomBookingGridAdapter(DoctorAppointmentDetails.this, timingList);
                                grid_view.setAdapter(adapter);

                                setHeightDynamically(grid_view);


                            }
                        } else {
                            // An empty result unbinds the grid, so no old slots remain visible
                            // beside the no-data panel.
                            grid_view.setAdapter(null);
                            settiminglayout.setVisibility(View.VISIBLE);
                            nodata_rl_id.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("exception")) {
                        // The exception and error statuses are handled alike: the list is cleared,
                        // the grid unbound and the no-data panel shown.
                        timingList.clear();
                        grid_view.setAdapter(null);
                        settiminglayout.setVisibility(View.VISIBLE);
                        nodata_rl_id.setVisibility(View.VISIBLE);

                    } else if (status.equals("error")) {
                        timingList.clear();

                        grid_view.setAdapter(null);
                        settiminglayout.setVisibility(View.VISIBLE);
                        nodata_rl_id.setVisibility(View.VISIBLE);

                    } else {
                        // Any other status is treated as an auth-style reply. An "invalid_grant"
                        // error starts a token call with this same request and tag and keeps the
                        // loader showing. Any other error text is toasted as it is, and a reply
                        // with no error field gets a generic message.
                        if (jObj.has("error")) {
                            String error_message = jObj.getString("error");
                            if (error_message.equals("invalid_grant")) {
                                loading_Rl.setVisibility(View.VISIBLE);
                                AccessToken.GetAccessToken(DoctorAppointmentDetails.this,
                                        jsonObjReq_availability, null, null,
                                        "req_patient_booking_timing");

                            } else {
                                Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT)
                                        .show();

                            }
                        } else {

                            Toast.makeText(getApplicationContext(),
                                    "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Doctor Search Error: " + error.getMessage());
                // A Volley AuthFailureError also starts a token call with the same request and
                // tag. Every other network error only hides the loader, with no message and the
                // other panels still hidden.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(DoctorAppointmentDetails.this,
                            jsonObjReq_availability, null, null,
                            "req_patient_booking_timing");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt for each send, so the bearer value is whatever
                // Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_availability, "req_patient_booking_timing");
    }

    /***Resize the grid in scroll view***/
    public static void setHeightDynamically(GridView listView) {
        // With no adapter bound, the grid's height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // The width spec is UNSPECIFIED, so each item reports its natural height whatever
            // width the grid currently has.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            // The index steps by two, so only items 0, 2, 4 and so on are measured, one height per
            // pair. With five slots, items 0, 2 and 4 give three heights. The returned view is
            // passed back into getView for reuse between measurements.
            for (int i = 0; i < listAdapter.getCount(); i += 2) {
                view = listAdapter.getView(i, view, listView);
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += (view.getMeasuredHeight());
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // A fixed 180 pixels is added to the summed heights before the new layout height is
            // applied.
            params.height = totalHeight + 180;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    // getting locations
    public void showLocations() {
        // Latitude and longitude are kept in two parallel lists. Both are filled only from entries
        // that carry both keys, so index i in each refers to the same location.
        final ArrayList<String> arrayLat = new ArrayList<>();
        final ArrayList<String> arrayLong = new ArrayList<>();
        // The doctor id goes in the query string; this is a GET with no body.
        String URL = AppAPIUrl.URL_CONSULT_LOC_ID + "?doctor=" + docid;
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // Users cannot cancel this dialog. It is dismissed on every path below: success, empty
        // result, non-success status, parse failure and network error.
        final ProgressDialog pDialog = new ProgressDialog(DoctorAppointmentDetails.this);
        pDialog.setCancelable(false);
        pDialog.setMessage(getResources().getString(R.string.pleasewait));
        pDialog.show();

        jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("status").equals("success")) {

                                JSONArray jsonLocation = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonLocation.length(); i++) {

                                    // An entry missing either coordinate is skipped rather than
                                    // ending the loop.
                                    if (((JSONObject) jsonLocation.get(i)).has("latitude") && ((JSONObject) jsonLocation.get(i)).has("longitude")) {
                                        String mlatitude = ((JSONObject) jsonLocation.get(i)).getString("latitude");
                                        arrayLat.add(mlatitude);

                                        String mlongitude = ((JSONObject) jsonLocation.get(i)).getString("longitude");
                                        arrayLong.add(mlongitude);


                                    }
                                }

                                // The dialog is dismissed before the next screen starts, so it
                                // does not remain over this activity.
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }

                                // Given the filter above, both lists are non-empty only together.
                                // The map screen receives them as string lists, with I_CAME_FROM
                                // set to "cust".
                                if (arrayLat.size() != 0 && arrayLong.size() != 0) {
                                    Intent intent = new Intent(DoctorAppointmentDetails.this, MyViewProfileSeeLocation.class);
                                    intent.putExtra("latArray", arrayLat);
                                    intent.putExtra("longArray", arrayLong);
                                    intent.putExtra("I_CAME_FROM", "cust");
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else {
                                    // A success with zero usable coordinates shows the no-location
                                    // message instead of opening the map.
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.doctor_no_location), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                pDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing status or data key, dismisses
                            // the dialog and shows the generic server message.
                            e.printStackTrace();
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An auth failure starts a token call with this request and tag "req_locid_doc".
                // The dialog is dismissed either way, and other errors show no message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(DoctorAppointmentDetails.this, jsonObjReq,
                            null, null, "req_locid_doc");
                }
                if (pDialog != null) {
                    pDialog.dismiss();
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

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_locid_doc");
    }

    /***
     * CALENDER dates show
     ***/

    private static ArrayList<String> getDates(String dateString1, String dateString2) {
        // Lists every date from the first string to the second, both ends included, with both in
        // DATE_FORMAT. For example, a start and an end five days later give six strings, and an
        // end before the start returns an empty list.
        ArrayList<String> dates = new ArrayList<String>();
        DateFormat df1 = new SimpleDateFormat(DATE_FORMAT);

        Date date1 = null;
        Date date2 = null;

        try {
            date1 = df1.parse(dateString1);
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        // Calendar.add carries over month and year ends, so each string produced is a real date in
        // DATE_FORMAT.
        while (!cal1.after(cal2)) {
            dates.add(df1.format(cal1.getTime()));
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }


    /**
     * Draws the date strip. Position 0 shows Today, the last position shows More and opens the
     * calendar, and the positions between show the day number and short month.
     */
    private class Dates_Adapter extends RecyclerView.Adapter<Dates_Adapter.MyViewHolder> {

        private ArrayList<String> mDate;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView date_Tv, day_Tv;
            public ImageView more_id_img;
            public LinearLayout clickable_Ll;

            public MyViewHolder(View view) {
                super(view);
                date_Tv = (TextView) view.findViewById(R.id.date_tv_id);
                day_Tv = (TextView) view.findViewById(R.id.day_tv_id);
                more_id_img = (ImageView) view.findViewById(R.id.more_id_img);
                clickable_Ll = (LinearLayout) view.findViewById(R.id.date_ll_id);
            }
        }

        public Dates_Adapter(ArrayList<String> Date) {
            mDate = Date;
        }

        @Override
        public Dates_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_dates, parent, false);
            return new Dates_Adapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Dates_Adapter.MyViewHolder holder, final int position) {
            Log.e("getItemCount", "getItemCount--" + getItemCount());
            // Position 0 is tested first, so a one-entry list still shows Today rather than More.
            if (position == 0) {
                holder.date_Tv.setVisibility(View.VISIBLE);
                holder.more_id_img.setVisibility(View.GONE);
                holder.date_Tv.setText("Today");
                holder.day_Tv.setText(Convert_Day(mDate.get(position)).toUpperCase(Locale.UK));
            } else if (position == getItemCount() - 1) {
                // The last entry's own date is never drawn; its cell becomes the More button.
                holder.date_Tv.setVisibility(View.GONE);
                holder.more_id_img.setVisibility(View.VISIBLE);
                holder.day_Tv.setText("More");
            } else {
                holder.date_Tv.setVisibility(View.VISIBLE);
                holder.more_id_img.setVisibility(View.GONE);
                // Combines the dd part and the short month name taken from the same dd-MM-yyyy
                // entry.
                holder.date_Tv.setText(Seperate_Date(mDate.get(position)) + " " + Convert_Month(mDate.get(position)));
                // The weekday abbreviation comes from the default locale and is then upper-cased
                // with UK rules.
                holder.day_Tv.setText(Convert_Day(mDate.get(position)).toUpperCase(Locale.UK));
            }

            holder.date_Tv.setTypeface(Font_Bold, Typeface.BOLD);
            holder.day_Tv.setTypeface(Font_Bold, Typeface.BOLD);

            // Every bind repaints the cell, so notifyDataSetChanged after a selection change moves
            // the highlight. The selected cell gets white text on colorPrimaryDark, the others
            // black date text on white, and the day label is white in both cases.
            if (mSelectedItem == position) {
                holder.date_Tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                holder.day_Tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                holder.date_Tv.setBackgroundResource(R.color.colorPrimaryDark);
            } else {
                holder.date_Tv.setTextColor(Color.BLACK);
                holder.day_Tv.setTextColor(Color.WHITE);
                holder.date_Tv.setBackgroundResource(R.color.white);
            }

            holder.clickable_Ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the cell was bound. The full refresh redraws
                    // every cell, so the old highlight is cleared.
                    mSelectedItem = position;
                    mAdapter.notifyDataSetChanged();
                    // The More cell opens PatientCalendar_Activity for a result, passing the
                    // doctor and provider ids; the chosen date comes back through
                    // onActivityResult.
                    if (mSelectedItem == getItemCount() - 1) {
                        Intent in1 = new Intent(DoctorAppointmentDetails.this, PatientCalendar_Activity.class);
                        in1.putExtra("doc_id", docid);
                        in1.putExtra("provider_id", providerid);
                        startActivityForResult(in1,RESULT_CODE);
                        overridePendingTransition(0, 0);
                    } else {
                        // Reverses dd-MM-yyyy into yyyy-MM-dd for selecteddate. selecteddate is
                        // updated even when offline, though no request is made then.
                        String[] selectday = mDate.get(position).split("-");
                        selecteddate = selectday[2] + "-" + selectday[1] + "-" + selectday[0];
                        if (Utils.isNetworkAvailable(DoctorAppointmentDetails.this)) {
                            pickdate.setText(selecteddate);
                            viewDate.setText(ConvertViewDate(selecteddate));
                            GetAvailabilityTimingGrid(docid, selecteddate);
                            selectedusertime.setText("");
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                            offline_Rl.setVisibility(View.VISIBLE);
                            nodata_rl_id.setVisibility(View.GONE);
                            loading_Rl.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * Returns the short weekday name of a dd-MM-yyyy string, or an empty string when parsing
         * throws.
         */
        private String Convert_Day(String full_date) {
            String day = "";
            try {
                SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = inFormat.parse(full_date);
                SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
                day = outFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return day;
        }

        /**
         * Returns the short month name of a dd-MM-yyyy string, or an empty string when parsing
         * throws.
         */
        private String Convert_Month(String full_date) {
            String month = "";
            try {
                SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = inFormat.parse(full_date);
                SimpleDateFormat outFormat = new SimpleDateFormat("MMM");
                month = outFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return month;
        }


        /**
         * Returns the text before the first hyphen, which is the day part of a dd-MM-yyyy entry,
         * with any leading zero kept.
         */
        private String Seperate_Date(String full_date) {
            String date = full_date.split("-")[0];
            return date;
        }

        @Override
        public int getItemCount() {
            return mDate.size();
        }

        /**
         * Lets onActivityResult compare the strip entries with the date returned from the
         * calendar.
         */
        public String getItem(int pos) {
            return mDate.get(pos);
        }
    }

    /**
     * Expects yyyy-MM-dd, the order written into pickdate, and formats it as "dd MMM yyyy" for the
     * header. When parsing throws, the header text is empty.
     */
    private String ConvertViewDate(String full_date) {
        String day = "";
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = inFormat.parse(full_date);
            SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy");
            day = outFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly and replaces the default exit animation with the zero-duration
        // transition.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the calendar request code is handled. A cancelled calendar
        // leaves the More cell highlighted and the grid unchanged.
        if(requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                String year = data.getStringExtra("year");
                String month = data.getStringExtra("month");
                String day = data.getStringExtra("day");

                // Rebuilt as day-month-year to match the strip entries. The comparison is plain
                // text, so it matches only when the extras use the same two-digit day and month as
                // DATE_FORMAT.
                String selecteddates = day + "-" + month + "-" + year;

                // On a match the loop stops at that index; otherwise every pass sets -1. A date
                // equal to the sixth entry highlights the More cell, since that is its position.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    String currentDate = mAdapter.getItem(i);
                    if (currentDate.equals(selecteddates)) {
                        mSelectedItem = i;
                        break;
                    } else {
                        mSelectedItem = -1;
                    }
                }
                mAdapter.notifyDataSetChanged();

                // Show Availability time according to date
                pickdate.setText(year + "-" + month + "-" + day);
                // pickdate now holds year-month-day, the yyyy-MM-dd order that ConvertViewDate and
                // the slot request expect.
                selecteddate = pickdate.getText().toString().trim();
                viewDate.setText(ConvertViewDate(selecteddate));
                GetAvailabilityTimingGrid(docid, selecteddate);
                selectedusertime.setText("");
            }
        }
    }
}
