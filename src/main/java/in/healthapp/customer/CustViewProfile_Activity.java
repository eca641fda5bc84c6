/*
 * Shows the signed-in patient's profile as a read-only form. onCreate binds the fields, applies
 * the asset fonts and wires the back, edit and bottom-tab controls. When a network is available it
 * calls ViewProfile, which sends an authenticated GET through the shared Volley queue and writes
 * the returned values into the EditTexts and the image name and id into PrefManager_Patient. When
 * the server answers with invalid_grant, or Volley reports an AuthFailureError, the same stored
 * request object and its queue tag are handed to AccessToken.GetAccessToken. Every navigation path
 * starts another activity and finishes this one.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustViewProfile_Activity extends Activity {

    Typeface Font_Regular, Font_Bold;
    private EditText inputEmail, inputMobile, firstname, lastname, gender, fathername, mothername, spousename, addressline1, addressline2, landphone, city, country, state, district, pincode, occupation, dob;
    private Button btnEditProfile;

    private PrefManager_Token prefM_token;
    PrefManager_Patient prefM_pat;

    private String prefemail;
    /**
     * Hold the values parsed from each element of the response's data array. Each loop pass
     * reassigns them, so after the loop they reflect the last element.
     */
    private String first_name, last_name, gender_str, father_name, mother_name, spouse_name, address_line1, address_line2, prefcitytxt, prefpincodetxt, countryname, statename, districtname, contact_person_mobile, land_phone, occupation_text, dob_text;

    /**
     * Built from the runtime class's simple name and used as the tag for every log line here.
     */
    String TAG = this.getClass().getSimpleName();

    /**
     * Loading overlay: hidden as soon as any response arrives or a non-auth error occurs, and
     * shown again while a token refresh is pending after an AuthFailureError.
     */
    RelativeLayout loading_Rl;
    /**
     * Kept as a field rather than a local so the response and error listeners can both pass this
     * exact request to AccessToken.GetAccessToken along with its tag.
     */
    JsonObjectRequest jsonObjViewReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custviewprofile_activity);
        // Both preference managers use the application context. The token manager supplies the
        // bearer token and receives the login flag; the patient manager receives the image name
        // and id.
        prefM_token = new PrefManager_Token(getApplicationContext());
        prefM_pat = new PrefManager_Patient(getApplicationContext());

        // Font paths come from string resources. Typeface.createFromAsset throws a
        // RuntimeException if the asset is missing, which would stop onCreate here.
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        gender = (EditText) findViewById(R.id.gender);
        fathername = (EditText) findViewById(R.id.fathername);
        mothername = (EditText) findViewById(R.id.mothername);
        spousename = (EditText) findViewById(R.id.spousename);
        addressline1 = (EditText) findViewById(R.id.addressline1);
        addressline2 = (EditText) findViewById(R.id.addressline2);
        landphone = (EditText) findViewById(R.id.landphone);
        city = (EditText) findViewById(R.id.city);
        country = (EditText) findViewById(R.id.country);
        state = (EditText) findViewById(R.id.state);
        district = (EditText) findViewById(R.id.district);
        pincode = (EditText) findViewById(R.id.pincode);
        inputEmail = (EditText) findViewById(R.id.email);
        inputMobile = (EditText) findViewById(R.id.mobile);
        occupation = (EditText) findViewById(R.id.occupation);
        dob = (EditText) findViewById(R.id.dob);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);

        btnEditProfile = (Button) findViewById(R.id.btnEditProfile);

        TextView patientviewheading = (TextView) findViewById(R.id.patientviewheading);
        patientviewheading.setTypeface(Font_Bold);

        firstname.setTypeface(Font_Regular);
        lastname.setTypeface(Font_Regular);
        gender.setTypeface(Font_Regular);
        fathername.setTypeface(Font_Regular);
        mothername.setTypeface(Font_Regular);
        spousename.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        city.setTypeface(Font_Regular);
        country.setTypeface(Font_Regular);
        district.setTypeface(Font_Regular);
        state.setTypeface(Font_Regular);
        pincode.setTypeface(Font_Regular);
        inputEmail.setTypeface(Font_Regular);
        inputMobile.setTypeface(Font_Regular);
        landphone.setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back control is made visible in code. Its click calls onBackPressed, so it behaves
        // exactly like the system back key.
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The profile is requested only when a network is available. Offline, only a toast appears
        // and the fields keep their layout text.
        if (Utils.isNetworkAvailable(this)) {
            ViewProfile();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }


        // Opens the edit screen and finishes this one, so returning from the editor does not land
        // back on this instance. Offline, the user stays here with a toast.
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (Utils.isNetworkAvailable(CustViewProfile_Activity.this)) {

                    Intent intent = new Intent(CustViewProfile_Activity.this, CustEditProfile_Activity.class);
                    startActivity(intent);
                    finish();
                    // Passing 0, 0 right after the switch suppresses the enter and exit
                    // animations; every navigation path in this class does the same.
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(CustViewProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();


                }

            }
        });

        TextView home = (TextView) findViewById(R.id.home_txt);
        home.setTypeface(Font_Regular);

        TextView mybookings = (TextView) findViewById(R.id.bookings_txt);
        mybookings.setTypeface(Font_Regular);

        TextView myRequests = (TextView) findViewById(R.id.request_txt);
        myRequests.setTypeface(Font_Regular);

        TextView myAnalytics = (TextView) findViewById(R.id.analytics_txt);
        myAnalytics.setTypeface(Font_Regular);

        TextView mySettings = (TextView) findViewById(R.id.sett_txt);
        mySettings.setTypeface(Font_Regular);

        RelativeLayout myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        RelativeLayout myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        RelativeLayout myRequest = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        RelativeLayout myAnalytic = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        RelativeLayout mySetting = (RelativeLayout) findViewById(R.id.home_rl_settings);

        // Unlike the other tabs, Home does not check the network before leaving.
        myHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PatientHome_Activity.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(CustViewProfile_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    startActivity(i);

                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        myRequest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(CustViewProfile_Activity.this)) {
                    Intent intent = new Intent(CustViewProfile_Activity.this, PatientHomeVisit_Activity.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(CustViewProfile_Activity.this)) {
                    Intent intent = new Intent(CustViewProfile_Activity.this, PatientAnalytics_Activity.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The settings tab opens PatientLabRequest_Activity, not a settings screen.
        mySetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(CustViewProfile_Activity.this)) {
                    Intent intent = new Intent(CustViewProfile_Activity.this, PatientLabRequest_Activity.class);
                    startActivity(intent);

                    overridePendingTransition(0, 0);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds and queues the profile GET. The response listener fills the form. Both the response
     * listener and the error listener can route the same request object to
     * AccessToken.GetAccessToken under the tag "req_viewprofile".
     */
    private void ViewProfile() {

        // Copies the stored token into the shared static Config.ACCESS_TOKEN. getHeaders reads
        // that static each time Volley builds the headers rather than capturing the value now.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        jsonObjViewReq = new JsonObjectRequest(
                Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "View Profile Response: " + response.toString());

                        // The overlay is hidden before parsing, so it disappears even if the
                        // parsing below throws.
                        loading_Rl.setVisibility(View.GONE);

                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            // If "status" is missing, getString throws and the outer catch skips
                            // all form filling. The error check below is in its own try block, so
                            // it still runs.
                            if (jObj.getString("status").equals("success")) {
                                // Only a success status marks the session as logged in.
                                prefM_token.setLogin(true);
                                JSONArray data = jObj.getJSONArray("data");

                                // Each element overwrites the fields and the views, so with
                                // several elements the last one wins. An empty array leaves the
                                // form unchanged.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject c = data.getJSONObject(i);
                                    // On Android, getString returns the text "null" for a JSON
                                    // null, which is why every value is compared with "null"
                                    // below. A missing key throws instead, which abandons this
                                    // element and all later ones through the outer catch.
                                    first_name = c.getString("first_name");
                                    last_name = c.getString("last_name");
                                    gender_str = c.getString("gender");
                                    father_name = c.getString("father_name");
                                    mother_name = c.getString("mother_name");
                                    spouse_name = c.getString("spouce_name");
                                    address_line1 = c.getString("address_line1");
                                    address_line2 = c.getString("address_line2");
                                    prefcitytxt = c.getString("city");
                                    prefpincodetxt = c.getString("pincode");
                                    prefemail = c.getString("email");
                                    contact_person_mobile = c.getString("mobile");
                                    countryname = c.getString("country");
                                    statename = c.getString("state");
                                    districtname = c.getString("district");
                                    land_phone = c.getString("land_phone");
                                    occupation_text = c.getString("occupation");
                                    dob_text = c.getString("dob");


                                    // image_name and id are optional. A missing key stores an
                                    // empty string, replacing whatever PrefManager_Patient held
                                    // before.
                                    String image_name = "", image_id = "";

                                    // This has its own try so that a failure while saving the
                                    // image data does not stop the fields below from being filled.
                                    try {

                                        if (c.has("image_name")) {
                                            image_name = c.getString("image_name");
                                        } else {
                                            image_name = "";
                                        }

                                        if (c.has("id")) {
                                            image_id = c.getString("id");
                                        } else {
                                            image_id = "";
                                        }

                                        prefM_pat.createIMAGENAME(image_name);
                                        prefM_pat.createID(image_id);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Each field is set only when the value is not the literal
                                    // "null". Otherwise the EditText keeps its earlier text: the
                                    // layout default, or a value from a previous array element.
                                    if (!first_name.equals("null")) {
                                        firstname.setText(first_name);
                                    }

                                    if (!last_name.equals("null")) {
                                        lastname.setText(last_name);
                                    }

                                    if (!gender_str.equals("null")) {
                                        gender.setText(gender_str);
                                    }

                                    if (!father_name.equals("null")) {
                                        fathername.setText(father_name);
                                    }

                                    if (!mother_name.equals("null")) {
                                        mothername.setText(mother_name);
                                    }

                                    if (!spouse_name.equals("null")) {
                                        spousename.setText(spouse_name);
                                    }

                                    if (!address_line1.equals("null")) {
                                        addressline1.setText(address_line1);
                                    }

                                    if (!address_line2.equals("null")) {
                                        addressline2.setText(address_line2);
                                    }

                                    if (!prefcitytxt.equals("null")) {
                                        city.setText(prefcitytxt);
                                    }

                                    if (!countryname.equals("null")) {
                                        country.setText(countryname);
                                    }

                                    if (!statename.equals("null")) {
                                        state.setText(statename);
                                    }

                                    if (!districtname.equals("null")) {
                                        district.setText(districtname);
                                    }

                                    if (!prefpincodetxt.equals("null")) {
                                        pincode.setText(prefpincodetxt);
                                    }

                                    // Email is also skipped when it is empty, so an empty address
                                    // never clears the field.
                                    if (!prefemail.equals("null") && !prefemail.equals("")) {
                                        inputEmail.setText(prefemail);
                                    }


                                    if (!contact_person_mobile.equals("null")) {
                                        inputMobile.setText(contact_person_mobile);
                                    }

                                    if (!land_phone.equals("null")) {
                                        landphone.setText(land_phone);
                                    }

                                    if (!occupation_text.equals("null")) {
                                        occupation.setText(occupation_text);
                                    }

                                    // The guard tests dob_text, but the tokenizer reads "dob" from
                                    // the JSON again; both come from the same key, so the values
                                    // match.
                                    if (!dob_text.equals("null")) {

                                        try {
                                            String date_dob="";

                                            // server sends yyyy-MM-dd, shown as dd/MM/yyyy
                                            StringTokenizer tokens = new StringTokenizer(c.getString("dob"), "-");
                                            // Splitting on "-" gives year, month and day in that
                                            // order. For example, "1990-07-15" becomes
                                            // "15/07/1990". With fewer than three parts, nextToken
                                            // throws NoSuchElementException and the catch leaves
                                            // dob unset. With "1990-07-15 00:00:00", the third
                                            // token is "15 00:00:00", which gives "15
                                            // 00:00:00/07/1990".
                                            String year_dob = tokens.nextToken();
                                            String month_dob = tokens.nextToken();
                                            String date = tokens.nextToken();

                                            date_dob=date+"/"+month_dob+"/"+year_dob;
                                            dob.setText(date_dob);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }


                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The response is parsed again in a separate try, so this error check runs
                        // even when the success branch threw. An error value of "invalid_grant"
                        // starts a token refresh for this request; any other error value shows a
                        // toast.
                        try {

                            JSONObject jObj = new JSONObject(response.toString());

                            if (jObj.has("error")) {
                                if (jObj.getString("error").equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(CustViewProfile_Activity.this, jsonObjViewReq, null, null, "req_viewprofile");
                                } else {
                                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Uses android.util.Log directly, not MyLog, so this line is logged through
                // whatever filtering MyLog.d applies.
                Log.e(TAG, "Profile Error: " + error.getMessage());

                // Volley raises AuthFailureError for HTTP 401 and 403. In that case the overlay
                // stays visible while the token is refreshed. Every other failure hides the
                // overlay and shows no message to the user.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(CustViewProfile_Activity.this, jsonObjViewReq, null, null, "req_viewprofile");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                }
            }
        }) {

            // Headers are built when Volley sends the request, so the bearer value is whatever
            // Config.ACCESS_TOKEN holds at that moment. A Content-Type header is sent even though
            // this GET has no body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // The tag "req_viewprofile" matches the tag passed to AccessToken.GetAccessToken, so both
        // refer to the same queued request.
        AppController.getInstance().addToRequestQueue(jsonObjViewReq, "req_viewprofile");
    }

    /**
     * Back does not return to the previous screen on the stack. It always opens
     * CustMyProfile_Activity and finishes this one, without an animation.
     */
    @Override
    public void onBackPressed() {
        Intent in1 = new Intent(getApplicationContext(), CustMyProfile_Activity.class);
        startActivity(in1);
        finish();
        overridePendingTransition(0, 0);
    }

}
