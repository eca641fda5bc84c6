/*
 * Searches for a doctor by mobile number or email and shows the result in a list, and also serves
 * as one tab of the provider's bottom navigation. The Find button validates its inputs and checks
 * the network before findDoctor posts the search with the bearer token. The response rebuilds the
 * list, sets the static approved flag from the first match, and shows a message if that doctor is
 * already linked or already requested. An authorization failure is handed to AccessToken together
 * with the pending request and its tag. The navigation tabs replace this screen through open, and
 * Back, like the home tab, returns to HealthCareHome_Activity.
 */
package in.healthapp.hospital;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospitalAddDoctorAdapter;
import in.healthapp.hospital.hosp_data.HospitalAddDoctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds a doctor by mobile number or email id (HCP/HcpFindDoctor) and lists the match with
 * HospitalAddDoctorAdapter, whose Add button sends the link request. `approved` is the link state
 * of the found doctor: "0" none (Add shown), "1" linked, "2" request already sent.
 */
public class HospitalAddDoctor_Activity extends AppCompatActivity {
    /**
     * Static, so it outlives a single screen; onCreate resets it to "0" so a new search screen
     * does not carry the last doctor's state.
     */
    public static String approved = "0";
    /**
     * Public static views; each onCreate rebinds them to the newest screen's layout.
     */
    public static RelativeLayout loading_Rl;
    public static EditText mobileAdd_Et, email_Et;

    RelativeLayout nodata_Rl, offline_Rl;
    ListView listView;
    ArrayList<HospitalAddDoctor> doctorList = new ArrayList<>();
    JsonObjectRequest jsonObjReq;
    PrefManager_Token prefM_token;
    Typeface Font_Regular, Font_Bold;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_adddoctor_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(this);
        approved = "0";

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        mobileAdd_Et = (EditText) findViewById(R.id.hosp_mobile_et);
        email_Et = (EditText) findViewById(R.id.hosp_email_et);
        listView = (ListView) findViewById(R.id.hosp_found_lv);
        Button find_Bt = (Button) findViewById(R.id.hosp_find_bt);
        ((TextView) findViewById(R.id.hosp_adddoctor_head)).setTypeface(Font_Bold);
        mobileAdd_Et.setTypeface(Font_Regular);
        email_Et.setTypeface(Font_Regular);
        find_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        find_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileAdd_Et.getText().toString().trim();
                String email = email_Et.getText().toString().trim();
                // Either field is enough; both may be filled, and they are then sent together.
                if (mobile.length() == 0 && email.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provide mobile number or email id", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() > 0 && mobile.length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please provide proper mobile number", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isNetworkAvailable(HospitalAddDoctor_Activity.this)) {
                    // Offline shows the offline panel instead of a toast; the panel is hidden
                    // again on the next online search.
                    offline_Rl.setVisibility(View.VISIBLE);
                } else {
                    offline_Rl.setVisibility(View.GONE);
                    findDoctor(mobile, email);
                }
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        findViewById(R.id.home_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.edit_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HospitalAddDoctor_Activity.this)) {
                    // Only the edit-profile tab checks the network before opening.
                    open(HospitalEditProfile_Activity.class);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.mydoctor_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalViewDoctor_Activity.class);
            }
        });
        findViewById(R.id.appo_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalFeedback_Activity.class);
            }
        });
        findViewById(R.id.settings_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalSetting_Activity.class);
            }
        });
    }

    /**
     * Each tab replaces this screen instead of stacking on it, and the zero transition makes the
     * switch instant.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(getApplicationContext(), screen));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Posts {"hcp":{"mobile","email"}} and lists the doctors in `data`; `approved` comes from the
     * first one found.
     */
    private void findDoctor(String mobile, String email) {
        // Both keys are always sent, with an unused one as an empty string.
        JSONObject returnedJObject = new JSONObject();
        try {
            JSONObject deviceJObject = new JSONObject();
            deviceJObject.put("mobile", mobile);
            deviceJObject.put("email", email);
            returnedJObject.put("hcp", deviceJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the saved token into the shared config, which getHeaders reads when the request
        // is sent.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        // Hides any earlier no-data panel while the new search runs.
        nodata_Rl.setVisibility(View.GONE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSPITAL_SEARCH_DOCTOR, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Find Doctor Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    // A non-success status shows the server's data text, or the fallback message
                    // when data is absent, and leaves the previous list in place.
                    if (!response.optString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), response.optString("data", "Server Error!! Please Try Again Later"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Replaces the list instead of appending, so a new search shows only its own
                    // matches.
                    doctorList = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        // approved is taken only from the first element; with an empty array it
                        // keeps its previous value, but the no-data branch below then skips the
                        // status toasts.
                        if (i == 0) {
                            approved = obj.getString("approved");
                        }
                        HospitalAddDoctor doctor = new HospitalAddDoctor();
                        // getString throws on a missing required field, so the catch skips setting
                        // the adapter and the screen keeps its previous rows; the optString fields
                        // below become empty strings when absent.
                        doctor.setDoctor_ID(obj.getString("doc_id"));
                        doctor.setDoctor_FirstName(obj.getString("first_name"));
                        doctor.setDoctor_LastName(obj.getString("last_name"));
                        doctor.setQualification(obj.getString("qualification"));
                        doctor.setExperience(obj.getString("years_of_experience"));
                        doctor.setMedical_Dept(obj.getString("medical_department"));
                        doctor.setPractice(obj.getString("practice"));
                        doctor.setEmail(obj.getString("email"));
                        doctor.setWorkPhone(obj.optString("land_phone"));
                        doctor.setDescription(obj.optString("description"));
                        doctor.setAddress_Line1(obj.optString("address_line1"));
                        doctor.setCity(obj.optString("city"));
                        doctor.setPinCode(obj.optString("pincode"));
                        doctor.setDistrict(obj.optString("district"));
                        doctor.setState(obj.optString("state"));
                        doctor.setCountry(obj.optString("country"));
                        doctorList.add(doctor);
                    }
                    // The adapter is set even for an empty result, which clears rows left from an
                    // earlier search.
                    listView.setAdapter(new HospitalAddDoctorAdapter(HospitalAddDoctor_Activity.this, doctorList));
                    if (doctorList.size() == 0) {
                        nodata_Rl.setVisibility(View.VISIBLE);
                    } else if (approved.equals("1")) {
                        Toast.makeText(getApplicationContext(), "This doctor is already one of your doctors", Toast.LENGTH_SHORT).show();
                    } else if (approved.equals("2")) {
                        Toast.makeText(getApplicationContext(), "A request has already been sent to this doctor", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an authorization failure the loading panel stays up while AccessToken handles
                // the same request object under the same tag.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalAddDoctor_Activity.this, jsonObjReq, null, null, "req_hosp_find_doctor");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The header is built on each send from Config.ACCESS_TOKEN, so a token stored
                // there before a resend is used.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_find_doctor");
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the provider home instead of the previous screen, without animation.
        startActivity(new Intent(getApplicationContext(), HealthCareHome_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
