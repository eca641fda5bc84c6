/*
 * Shows a screen for renaming one family member of the signed-in patient and sends the new name to
 * the server. onCreate reads the member's id and full name from the launching intent, splits the
 * name into first and last parts, and wires up the bottom bar and the update button. EditClick
 * toggles an edit panel that is refilled with those parts each time it opens. The update button
 * validates the fields and calls UpdateFamilyProfile, which posts a JSON body with a bearer token
 * through the shared Volley queue. healthapp_id and familyName are the shared state: every
 * navigation passes them on, and a successful update replaces them with the server's values before
 * returning to the family home screen.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched with the extras health_app_id and name. Every exit, including back, the tabs and a
 * successful update, starts another activity and then calls finish(), so this screen is not kept
 * on the back stack.
 */
public class PatientMyFamilyEditProfile_Activity extends Activity {

    private static final String TAG = PatientMyFamilyEditProfile_Activity.class.getSimpleName();
    Typeface Font_Bold, Font_Regular;
    private PrefManager_Patient prefM_pat;
    private PrefManager_Token prefM_token;
    private LinearLayout editlayout;
    ImageView members;
    Button btn_update;
    private TextView name_tv_id, patientapp_tv_id;
    /**
     * Name parts taken from familyName in onCreate. They refill the edit fields and are the
     * baseline for the unchanged-name check in the update handler.
     */
    String firstsplitname = "", lastsplitname = "";
    /**
     * Member id and full name from the intent extras, both defaulting to "". They are forwarded by
     * every navigation and overwritten after a successful update.
     */
    String healthapp_id = "";
    String familyName = "";
    /**
     * Kept in a field so the response and error callbacks can hand this same request object to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    private EditText firstname, lastname;

    /**
     * Edit panel state used by EditClick: 0 means collapsed and 1 means open.
     */
    int memberClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custmyfamilyedit_activity);

        prefM_pat = new PrefManager_Patient(getApplicationContext());
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        editlayout = (LinearLayout) findViewById(R.id.editlayout);

        members = (ImageView) findViewById(R.id.edit_btn_members);
        btn_update = (Button) findViewById(R.id.btn_update);

        name_tv_id = (TextView) findViewById(R.id.name_tv_id);
        patientapp_tv_id = (TextView) findViewById(R.id.patientapp_tv_id);

        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);

        // Without extras both values stay "", so the home tab falls back to PatientHome_Activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");

        }

        name_tv_id.setTypeface(Font_Bold);
        patientapp_tv_id.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.mf_header2_id)).setTypeface(Font_Regular);
        firstname.setTypeface(Font_Regular);
        lastname.setTypeface(Font_Regular);

        // The header shows the name uppercased and the id lowercased, while the stored fields keep
        // their original case.
        name_tv_id.setText(familyName.toUpperCase());
        patientapp_tv_id.setText(healthapp_id.toLowerCase());

        // Splits on runs of whitespace and keeps only the first two words, e.g. "Alpha Beta Gamma"
        // gives first "Alpha" and last "Beta", and "Gamma" is dropped. An empty name yields [""],
        // so both parts become "". A leading space yields an empty first part.
        String[] namesplit = familyName.split("\\s+");
        firstsplitname = namesplit[0];
        // A member may have no last name
        lastsplitname = namesplit.length > 1 ? namesplit[1] : "";


        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Bottombar Code
        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        RelativeLayout mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        myHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty id means the screen was opened without a member, so home goes to the
                // patient's own home instead of the family home.
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientMyFamilyEditProfile_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    // Calling finish after startActivity removes this screen, and
                    // overridePendingTransition(0, 0) turns off the switch animation; the other
                    // tabs follow the same pattern.
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(PatientMyFamilyEditProfile_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                }

            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab except home checks connectivity first. When offline it only shows a
                // toast, and the screen stays open.
                if (Utils.isNetworkAvailable(PatientMyFamilyEditProfile_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });


        myRequests.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamilyEditProfile_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

          /* Navigation to analytics */
        myAnalytics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamilyEditProfile_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        /* Settings tab opens lab requests */
        mySettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientMyFamilyEditProfile_Activity.this)) {
                    Intent intent = new Intent(PatientMyFamilyEditProfile_Activity.this, PatientLabRequest_Activity.class);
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


        btn_update.setOnClickListener(new View.OnClickListener()

                                      {
                                          public void onClick(View v) {

                                              String firstname_new = firstname.getText().toString().trim();
                                              String lastname_new = lastname.getText().toString().trim();
                                              // Equals firstname_new lowercased with the default
                                              // locale, since trimming after lowercasing gives the
                                              // same text. It is sent as healthapp_name.
                                              String healthappid_name = firstname.getText().toString().toLowerCase(Locale.getDefault()).trim();

                                              // Letters and spaces only, with at least one
                                              // character. Spaces are allowed for the last name,
                                              // so "Van Dyke" passes, while "Lee2" fails.
                                              Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
                                              Matcher fn = ps.matcher(firstname_new);
                                              Matcher ln = ps.matcher(lastname_new);
                                              boolean fname = fn.matches();
                                              boolean lname = ln.matches();

                                              // Checks run in this order: the first name must not
                                              // be empty; it must then match the pattern and
                                              // contain no space ("Ann Marie" matches the pattern
                                              // but is rejected); finally the last name may be
                                              // empty or must match. Each failure shows its own
                                              // toast and nothing is sent.
                                              if (firstname_new.equals("")) {
                                                  Toast.makeText(getApplicationContext(), "Please enter First Name", Toast.LENGTH_SHORT).show();
                                              } else if (fname && !firstname_new.contains(" ")) {

                                                  if ((lastname_new.equals("") || (lastname_new != null && lname))) {


                                                      // Compares the trimmed input with the parts split in
                                                      // onCreate, so re-entering the shown name, even with
                                                      // extra outer spaces, sends nothing.
                                                      if (firstname_new.equals(firstsplitname) && lastname_new.equals(lastsplitname)) {
                                                          Toast.makeText(getApplicationContext(), "Please Update atleast one field", Toast.LENGTH_LONG).show();

                                                      } else {
                                                          if (Utils.isNetworkAvailable(PatientMyFamilyEditProfile_Activity.this)) {
                                                              UpdateFamilyProfile(firstname_new, lastname_new, healthappid_name);

                                                          } else {
                                                              Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                                          }
                                                      }


                                                  } else
                                                      Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in Last Name", Toast.LENGTH_LONG).show();

                                              } else
                                                  Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_name_validation) + " in First Name", Toast.LENGTH_LONG).show();

                                          }
                                      }
        );

    }

/*===============================Edit Profile===============================*/

    public void EditClick(View view) {


        // Opening always refills the fields from the original split name, so text typed before
        // collapsing is replaced. The arrow icon is turned to 270 degrees when open and 90 when
        // closed.
        if (memberClick == 0) {


            memberClick = 1;
            editlayout.setVisibility(View.VISIBLE);
            firstname.setText(firstsplitname);
            lastname.setText(lastsplitname);
            members.setRotation(270);
        } else if (memberClick == 1) {

            memberClick = 0;
            editlayout.setVisibility(View.GONE);
            members.setRotation(90);


        }


    }

/*===============================PateintService-UpdateFamilyProfile===============================*/


    private void UpdateFamilyProfile(String fstname, String lstname, String healthappid_name) {
        // Body shape is {"patient": {old_healthapp_id, healthapp_name, first_name, last_name}}.
        // old_healthapp_id is the current id, which the patient_id of a success reply replaces.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {

            deviceJObject.put("old_healthapp_id", healthapp_id);
            deviceJObject.put("healthapp_name", healthappid_name);
            deviceJObject.put("first_name", fstname);
            deviceJObject.put("last_name", lstname);

            returnedJObject.put("patient", deviceJObject);
            Log.e("object", "object" + returnedJObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the stored token into the static Config.ACCESS_TOKEN, which getHeaders reads when
        // Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The dialog is dismissed in onResponse and in onErrorResponse for errors other than
        // AuthFailureError.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.pleasewait));
        pDialog.show();


        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_UPDATE_PATIENT_FAMILYPROFILE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String status;
                        MyLog.d(TAG, "Patient Update Response: " + response.toString());
                        if (pDialog != null) {
                            pDialog.dismiss();

                        }
                        try {
                            // A reply without status throws at getString and is only logged by the
                            // catch below. The later branches therefore run only when status is
                            // present.
                            JSONObject jObj = new JSONObject(response.toString());
                            status = jObj.getString("status");
                            if (status.equals("success")) {

                                Toast.makeText(getApplicationContext(), "Profile Updated Successfully!", Toast.LENGTH_SHORT).show();

                                // familyName is rebuilt from the reply, so an empty last_name
                                // leaves a trailing space, e.g. "Alpha ". created_by must be an
                                // object; otherwise getJSONObject throws after the success toast,
                                // and the screen is not left.
                                JSONObject data = jObj.getJSONObject("data");
                                healthapp_id = data.getString("patient_id");
                                String first_name = data.getString("first_name");
                                String last_name = data.getString("last_name");
                                familyName = first_name + " " + last_name;
                                JSONObject createdBy = data.getJSONObject("created_by");
                                String userName = createdBy.getString("username");


                                Intent intent = new Intent(PatientMyFamilyEditProfile_Activity.this, PatientMyFamilyHome_Activity.class);
                                intent.putExtra("health_app_id", healthapp_id);
                                intent.putExtra("name", familyName);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);


                            } else if (status.equals("error")) {
                                try {
                                    if (jObj.has("data")) {
                                        // The data value is shown as the message whatever its JSON
                                        // type, string or object.
                                        Toast.makeText(getApplicationContext(), "" + jObj.get("data"), Toast.LENGTH_SHORT).show();

                                    } else {
                                        JSONObject data = jObj.getJSONObject("data");
                                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (jObj.has("error")) {

                                // Reached only when status is present but is neither success nor
                                // error.
                                String error_message = jObj.getString("error");
                                // invalid_grant passes the same request and its queue tag to
                                // AccessToken.GetAccessToken instead of showing an error.
                                if (error_message.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(PatientMyFamilyEditProfile_Activity.this, jsonObjReq, null, null, "req_patient_family_update");

                                } else {
                                    Toast.makeText(PatientMyFamilyEditProfile_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();

                                }

                            } else {

                                Toast.makeText(PatientMyFamilyEditProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Patient Error: " + error.getMessage());
                // An auth failure goes the same way as invalid_grant, with the same request and
                // tag; only other errors dismiss the dialog here.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PatientMyFamilyEditProfile_Activity.this, jsonObjReq, null, null, "req_patient_family_update");

                } else if (pDialog != null) {
                    pDialog.dismiss();
                }


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on each call from Config.ACCESS_TOKEN, so a token stored there before the
                // request is sent again is the one used.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same tag that is passed to AccessToken in both callbacks.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_family_update");

    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Does not call super. Back always starts the family home screen with the current id and name
     * and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PatientMyFamilyEditProfile_Activity.this, PatientMyFamilyHome_Activity.class);
        intent.putExtra("health_app_id", healthapp_id);
        intent.putExtra("name", familyName);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);


    }
}
