/*
 * Drives one form whose pickers are filled from the server in a chain. onCreate wires the views
 * and listeners and requests countries, departments and practices. Picking a country makes
 * getPlaces load that country's states, and picking a state loads its districts. Each picker has a
 * parallel pair of name and id lists, and its selection listener turns the picked position into
 * one of five id strings, which both the Register check and the posted body read. Every request
 * shows the shared loading overlay and hides it in both its success and error listeners.
 */
package in.healthapp.doctor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.SearchableSpinner;
import in.healthapp.helper.Utils;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;

/**
 * Registration screen for a doctor (started by RegHome_Activity). The form is the edit-profile form
 * plus a password and the terms; it loads countries, departments and practices, then states and
 * districts as the user picks, validates in a fixed order and posts
 * {"doctor":{...}} to the register endpoint without a token. On success the login screen opens
 * with the username filled in; the account then waits for approval.
 */
public class DocRegister_Activity extends AppCompatActivity {

    private static final String TAG = DocRegister_Activity.class.getSimpleName();

    private EditText inputFirstName, inputLastName, inputMobile, landphone, addressline1, addressline2, city, pincode,
            qualification, username, password, discription, inputEmail;
    private RadioButton radiomale, radiofemale, radioother;
    private SearchableSpinner spinnercountry, spinnerstate, spinnerdistrict, spinnerdept, spinnerpractice;
    private CheckBox termbox;
    private TextView reghome_tv, desc_tv_id;
    private RelativeLayout loading_Rl;
    private PrefManager_Doctor prefM_doc;
    private Typeface Font_Regular, Font_Bold;

    /**
     * The lists come in pairs: the Name list feeds a spinner and the Id list at the same index
     * holds that entry's server id. Selection listeners rely on this to turn a position into an
     * id. fill adds to both lists of a pair in the same loop step.
     */
    private final ArrayList<String> CountryName_List = new ArrayList<>(), CountryId_List = new ArrayList<>(),
            StateName_List = new ArrayList<>(), StateId_List = new ArrayList<>(),
            DistrictName_List = new ArrayList<>(), DistrictId_List = new ArrayList<>(),
            DeptName_List = new ArrayList<>(), DeptId_List = new ArrayList<>(),
            PracticeName_List = new ArrayList<>(), PracticeId_List = new ArrayList<>();
    /**
     * Ids of the current picks. An empty string means nothing is picked, and the Register check
     * rejects that. The selection listeners set them. getPlaces clears Stateid and Districtid when
     * a list comes back empty, and Districtid is also cleared when the district spinner reports
     * nothing selected.
     */
    private String Countryid = "", Stateid = "", Districtid = "", Departmentid = "", Practiceid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docregister_activity);
        // Used only after a successful registration, to store the chosen country, state and
        // department.
        prefM_doc = new PrefManager_Doctor(getApplicationContext());
        // Both fonts come from asset paths held in string resources. Font_Bold is used only for
        // the screen heading and the terms dialog heading.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        inputFirstName = (EditText) findViewById(R.id.firstname);
        inputLastName = (EditText) findViewById(R.id.lastname);
        inputMobile = (EditText) findViewById(R.id.mobile);
        landphone = (EditText) findViewById(R.id.landphone);
        addressline1 = (EditText) findViewById(R.id.addressline1);
        addressline2 = (EditText) findViewById(R.id.addressline2);
        city = (EditText) findViewById(R.id.city);
        pincode = (EditText) findViewById(R.id.pincode);
        qualification = (EditText) findViewById(R.id.qualification);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        discription = (EditText) findViewById(R.id.discription);
        inputEmail = (EditText) findViewById(R.id.email);
        radiomale = (RadioButton) findViewById(R.id.radiomale);
        radiofemale = (RadioButton) findViewById(R.id.radiofemale);
        radioother = (RadioButton) findViewById(R.id.radioother);
        spinnercountry = (SearchableSpinner) findViewById(R.id.spinnercountry);
        spinnerstate = (SearchableSpinner) findViewById(R.id.spinnerstate);
        spinnerdistrict = (SearchableSpinner) findViewById(R.id.spinnerdistrict);
        spinnerdept = (SearchableSpinner) findViewById(R.id.spinnerdepartment);
        spinnerpractice = (SearchableSpinner) findViewById(R.id.spinnerpractice);
        termbox = (CheckBox) findViewById(R.id.termbox);
        TextView termcondition = (TextView) findViewById(R.id.termcondition);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        // Declared final because the Register click listener uses it as the Snackbar anchor for
        // the username and password messages.
        final LinearLayout toplayout = (LinearLayout) findViewById(R.id.toplayout);

        ((TextView) findViewById(R.id.register_head_id)).setTypeface(Font_Bold);
        // Applies the regular font to all thirteen text fields in one loop.
        for (EditText e : new EditText[]{inputFirstName, inputLastName, inputMobile, landphone, addressline1, addressline2,
                city, pincode, qualification, username, password, discription, inputEmail}) {
            e.setTypeface(Font_Regular);
        }
        termcondition.setTypeface(Font_Regular);
        btnRegister.setTypeface(Font_Regular, Typeface.BOLD);

        spinnercountry.setTitle(getResources().getString(R.string.spinner_country));
        spinnerstate.setTitle(getResources().getString(R.string.spinner_state));
        spinnerdistrict.setTitle(getResources().getString(R.string.spinner_district));
        spinnerdept.setTitle(getResources().getString(R.string.spinner_department));
        spinnerpractice.setTitle(getResources().getString(R.string.spinner_practice));

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // Routes the on-screen back arrow through onBackPressed, so it shows the same "Are you
        // sure?" prompt as the system Back key.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView login_tv = (TextView) findViewById(R.id.login_tv_id);
        login_tv.setTypeface(Font_Regular, Typeface.BOLD);
        login_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(DocRegister_Activity.this, Login_Activity.class);
                // NEW_TASK with CLEAR_TASK starts login as the only activity in a fresh task, so
                // Back from login cannot return to this form.
                in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in1);
                finish();
                // A zero enter and exit animation swaps the screens with no transition.
                overridePendingTransition(0, 0);
            }
        });
        reghome_tv = (TextView) findViewById(R.id.reghome_tv_id);
        reghome_tv.setTypeface(Font_Regular, Typeface.BOLD);
        // Starts the registration home and finishes this screen, with no task flags. The Yes
        // button in onBackPressed reuses this listener through performClick.
        reghome_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DocRegister_Activity.this, RegHome_Activity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // The position indexes CountryId_List. Every country pick requests that country's states,
        // and a state pick then chains on to districts.
        spinnercountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Countryid = CountryId_List.get(position);
                GetStateData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A state pick stores its id and loads that state's districts. Stateid changes only here
        // or when getPlaces receives an empty state list.
        spinnerstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stateid = StateId_List.get(position);
                GetDistrictData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Unlike the other pickers, losing the district selection clears Districtid. Validation
        // then stops at the district check instead of posting a stale id.
        spinnerdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Districtid = DistrictId_List.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Districtid = "";
            }
        });
        spinnerdept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Departmentid = DeptId_List.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerpractice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Practiceid = PracticeId_List.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // getCountryDeptData is called only here. If the network is down when the screen opens,
        // the country, department and practice lists stay empty, and the Register check cannot get
        // past the country test.
        if (Utils.isNetworkAvailable(this)) {
            getCountryDeptData();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Fetches the terms on every tap, so the dialog always shows the server's current text.
        termcondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(DocRegister_Activity.this)) {
                    GetContent();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Username and password are not trimmed, unlike the other fields. A leading or
                // trailing space is therefore kept and caught by the contains(" ") checks below.
                String firstname = inputFirstName.getText().toString().trim();
                String lastname = inputLastName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String mobile = inputMobile.getText().toString().trim();
                String address1 = addressline1.getText().toString().trim();
                // The second address field is read as years of experience. Its text is parsed to
                // an int for the range check and also posted unchanged as address_line_2.
                String experiencetxt = addressline2.getText().toString().trim();
                String qualificationtxt = qualification.getText().toString().trim();
                String usernametxt = username.getText().toString();
                String passwordtxt = password.getText().toString();
                String landphonetxt = landphone.getText().toString().trim();
                String citytxt = city.getText().toString().trim();
                String pincodetxt = pincode.getText().toString().trim();
                String descriptiontxt = discription.getText().toString().trim();
                // The first checked button sets the gender code: male "1", female "2", other "3".
                // If none is checked the code is "", which the check below rejects.
                String gender = radiomale.isChecked() ? "1" : radiofemale.isChecked() ? "2" : radioother.isChecked() ? "3" : "";
                // Stays -1 when the text is not an integer, for example "" or "5.5". The Config
                // range check below then decides on -1.
                int experience = -1;
                try {
                    experience = Integer.parseInt(experiencetxt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The checks run in this fixed order, and only the first one that fails shows a
                // message. For example, a form that is complete except for a 5-digit pincode and
                // an unticked terms box reports only the pincode.
                if (firstname.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide  firstname details", Toast.LENGTH_SHORT).show();
                } else if (lastname.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide lastname details ", Toast.LENGTH_SHORT).show();
                } else if (gender.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select gender", Toast.LENGTH_SHORT).show();
                } else if (address1.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Address details ", Toast.LENGTH_SHORT).show();
                } else if (Countryid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select country ", Toast.LENGTH_LONG).show();
                } else if (Stateid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select state ", Toast.LENGTH_LONG).show();
                } else if (Districtid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select district ", Toast.LENGTH_LONG).show();
                } else if (citytxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide city details", Toast.LENGTH_LONG).show();
                } else if (pincodetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid pincode", Toast.LENGTH_LONG).show();
                } else if (landphonetxt.length() < 6) {
                    Toast.makeText(getApplicationContext(), "Please provide valid work phone number", Toast.LENGTH_LONG).show();
                } else if (qualificationtxt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide Qualification details ", Toast.LENGTH_SHORT).show();
                } else if (Departmentid.equals("") || Practiceid.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select department and practice", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please provide proper email id", Toast.LENGTH_LONG).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper phone number ", Toast.LENGTH_SHORT).show();
                } else if (experience < Config.MIN_EXP || experience > Config.MAX_EXP) {
                    Toast.makeText(getApplicationContext(), "Please enter valid year of experience ", Toast.LENGTH_LONG).show();
                } else if (usernametxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (usernametxt.contains(" ")) {
                    Snackbar.make(toplayout, getString(R.string.username_valid), Snackbar.LENGTH_LONG).show();
                } else if (passwordtxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide password ", Toast.LENGTH_LONG).show();
                } else if (passwordtxt.contains(" ")) {
                    Snackbar.make(toplayout, getString(R.string.password_valid), Snackbar.LENGTH_LONG).show();
                } else if (!termbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition", Toast.LENGTH_LONG).show();
                } else if (!Utils.isNetworkAvailable(DocRegister_Activity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    // Builds the doctor object from the trimmed fields and the five picked ids.
                    // middle_name is always sent empty.
                    JSONObject doctor = new JSONObject();
                    try {
                        doctor.put("first_name", firstname);
                        doctor.put("middle_name", "");
                        doctor.put("last_name", lastname);
                        doctor.put("gender", gender);
                        doctor.put("email", email);
                        doctor.put("mobile", mobile);
                        doctor.put("address_line_1", address1);
                        doctor.put("address_line_2", experiencetxt);
                        doctor.put("qualification", qualificationtxt);
                        doctor.put("username", usernametxt);
                        doctor.put("password", passwordtxt);
                        doctor.put("land_phone", landphonetxt);
                        doctor.put("city", citytxt);
                        doctor.put("pincode", pincodetxt);
                        doctor.put("description", descriptiontxt);
                        doctor.put("country", Countryid);
                        doctor.put("state", Stateid);
                        doctor.put("district", Districtid);
                        doctor.put("practice", Practiceid);
                        doctor.put("medical_department", Departmentid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // registerUser wraps this object as {"doctor": ...}. The username is passed
                    // separately so login can be prefilled.
                    registerUser(doctor, usernametxt);
                }
            }
        });
    }

    /** Countries, departments and practices in one GET. */
    private void getCountryDeptData() {
        // The overlay stays up until this request answers. Both listeners below hide it.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_COUNTRY_DEPT_PRACTICE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // The three fills run in order inside one try. A missing or malformed
                            // array stops the fills after it, while lists filled before it keep
                            // their rows. The lists are not cleared first, because this method
                            // runs once per screen.
                            fill(response.getJSONArray("country"), CountryId_List, CountryName_List);
                            fill(response.getJSONArray("department"), DeptId_List, DeptName_List);
                            fill(response.getJSONArray("practice"), PracticeId_List, PracticeName_List);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not the fills succeeded. An empty list gives its spinner
                        // no adapter and shows its hint instead.
                        setItems(spinnercountry, CountryName_List, R.string.spinner_country);
                        setItems(spinnerdept, DeptName_List, R.string.spinner_department);
                        setItems(spinnerpractice, PracticeName_List, R.string.spinner_practice);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Country Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Each request is queued under a fixed tag in the app-wide queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_country_dept_practice");
    }

    private void GetStateData() {
        // The country id is appended straight onto the endpoint, for example URL_STATE followed by
        // "7" when Countryid is "7".
        getPlaces(AppAPIUrl.URL_STATE + Countryid, "state", StateId_List, StateName_List, spinnerstate, R.string.spinner_state);
    }

    private void GetDistrictData() {
        getPlaces(AppAPIUrl.URL_DISTRICT + Stateid, "district", DistrictId_List, DistrictName_List, spinnerdistrict, R.string.spinner_district);
    }

    /** States of the picked country or districts of the picked state; an empty list clears the choice below it. */
    private void getPlaces(String url, final String key, final ArrayList<String> ids, final ArrayList<String> names,
                           final SearchableSpinner spinner, final int hint) {
        // Each response clears ids and names before filling them, so the pair holds only the
        // latest country's states or the latest state's districts. These are the same list objects
        // the spinner adapters read.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        ids.clear();
                        names.clear();
                        try {
                            fill(response.getJSONArray(key), ids, names);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty result clears the picks beneath it. An empty district list
                        // clears Districtid. An empty state list also clears Stateid and removes
                        // the district spinner's adapter, so the old state's districts no longer
                        // show.
                        if (names.isEmpty()) {
                            Districtid = "";
                            if (key.equals("state")) {
                                Stateid = "";
                                spinnerdistrict.setAdapter(null);
                            }
                        }
                        // For a non-empty list, a new adapter over the refreshed list replaces the
                        // old one. The selection listener then sets the id again.
                        setItems(spinner, names, hint);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, key + " Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Tags are "req_state" or "req_district", taken from the key.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_" + key);
    }

    /**
     * Reads the rows in array order and adds each row's id and name to the ends of the two lists.
     * It never clears them; callers clear first where they need to.
     */
    private static void fill(JSONArray rows, ArrayList<String> ids, ArrayList<String> names) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ids.add(row.getString("id"));
            names.add(row.getString("name"));
        }
    }

    /**
     * An empty list removes the adapter and shows the hint from the given string resource.
     * Otherwise a new ArrayAdapter is built over the given list object.
     */
    private void setItems(SearchableSpinner spinner, ArrayList<String> names, int hint) {
        if (names.isEmpty()) {
            spinner.setAdapter(null);
            spinner.setHint(getResources().getString(hint));
        } else {
            spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
        }
    }

    /**
     * Wraps the fields as {"doctor": {...}}. No token or auth header is added; only the Accept and
     * Content-Type headers are set.
     */
    private void registerUser(JSONObject doctor, final String usernametxt) {
        JSONObject body = new JSONObject();
        try {
            body.put("doctor", doctor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_DOCTOR_REGISTER, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        // optString gives "" when there is no status, which falls through to the
                        // generic error message.
                        String status = response.optString("status");
                        if (status.equals("success")) {
                            // The picked ids are saved to the doctor preferences only on success,
                            // before the screen switches to login.
                            prefM_doc.createCOUNTRY(Countryid);
                            prefM_doc.createSTATE(Stateid);
                            prefM_doc.createDEPT(Departmentid);
                            Toast.makeText(getApplicationContext(), "Registered Successfully. Try login now!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(DocRegister_Activity.this, Login_Activity.class);
                            // Passes the username to the login screen under the extra "username".
                            intent.putExtra("username", usernametxt);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (status.equals("error") && response.optJSONObject("data") != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data.has("username")) {
                                Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();
                            } else if (data.has("mobile")) {
                                Toast.makeText(getApplicationContext(), "Mobile number already registered for another doctor", Toast.LENGTH_SHORT).show();
                            } else if (data.has("email")) {
                                Toast.makeText(getApplicationContext(), "Email id already exist", Toast.LENGTH_SHORT).show();
                            } else if (data.has("pincode")) {
                                Toast.makeText(getApplicationContext(), "Pincode value is not valid", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Doctor Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unexpected Error Occured!! Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Sets a 0 ms initial timeout while keeping Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_doctor_create");
    }

    /** The terms in a dialog; Accept ticks the terms box. */
    private void GetContent() {
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_TERMS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Expects the text at terms.content. If either key is missing, the
                            // catch below swallows the exception and no dialog appears; the
                            // overlay is already hidden above.
                            String content_text = response.getJSONObject("terms").getString("content");
                            final Dialog alertDialog = new Dialog(DocRegister_Activity.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setContentView(R.layout.terms_conditions_dialog);
                            // Stretches the dialog window to fill the screen, over the transparent
                            // background set above.
                            alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            alertDialog.setCancelable(true);
                            ((TextView) alertDialog.findViewById(R.id.head_tv_id)).setTypeface(Font_Bold);
                            desc_tv_id = (TextView) alertDialog.findViewById(R.id.desc_tv_id);
                            desc_tv_id.setTypeface(Font_Regular);
                            // Empty content leaves the layout's own text. Otherwise the content is
                            // rendered as HTML, with the mode argument on API 24 and up and the
                            // older one-argument form below that.
                            if (!content_text.equals("")) {
                                desc_tv_id.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(content_text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content_text));
                            }
                            alertDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Accept ticks the terms box and dismisses the dialog. Close
                                    // dismisses only, leaving the box as it was.
                                    termbox.setChecked(true);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "request_terms");
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /** Back asks first, then goes to the registration home. */
    @Override
    public void onBackPressed() {
        // Yes reuses reghome_tv's click listener, which opens the registration home and finishes
        // this screen. Cancel, or dismissing the prompt, keeps the form and its entries.
        AlertDialog.Builder builder = new AlertDialog.Builder(DocRegister_Activity.this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                reghome_tv.performClick();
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
