/*
 * Shows a health-care provider's saved profile as read-only fields and lets the user open its
 * location on a map screen. onCreate binds the views, applies the fonts, wires the bottom menu and
 * the back arrow, and calls ViewProfile once if the network is up. ViewProfile sends an
 * authenticated GET with Volley, and its response listener copies the JSON into string fields and
 * then into the views. The location button checks the fine-location permission and then opens
 * MyViewProfileSeeLocation, passing the latitude and longitude fields when they are known, so a
 * tap before the response arrives opens the screen without coordinates. Auth failures hand the
 * stored request object to AccessToken.GetAccessToken.
 */
package in.healthapp.pharmacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.MyViewProfileSeeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PharmacyViewProfileDetails extends Activity{
    /**
     * Facility names gathered from the response's "facilities" array and later joined into the
     * facility field; this class never clears it, so each successful response appends to what is
     * already there.
     */
    ArrayList<String> alphabetList = new ArrayList<String>();
    ArrayList<String> telenameList = new ArrayList<String>();
    ArrayList<String> mobilenameList = new ArrayList<String>();
    /**
     * Full image URLs built from Config.HOSPITAL_IMAGE_URL plus each "file_name"; in this class
     * they are only added and logged.
     */
    ArrayList<String> imagesList = new ArrayList<String>();

    private static final String TAG = PharmacyViewProfileDetails.class.getSimpleName();
    /**
     * Kept as a field rather than a local so both listeners can pass the very same request object
     * and tag to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjViewReq;

    private PrefManager_Token prefM_token;
    RelativeLayout loading_Rl;
    TextView username,website,provider,mobile,email,telephone,country,state,addressline1,addressline2,facility,description,
            mobileedt1,mobileedt2,mobileedt3,teleedt1,teleedt2,teleedt3,healthcarename,districtet;

    LinearLayout mobilelayout1, mobilelayout2, mobilelayout3,telelayout1,telelayout2,telelayout3,mobilecontainer,telecontainer;
    private TextInputEditText openTime, closeTime;

    /**
     * Filled by the response listener from the profile entry; latitude and longitude are also read
     * by the location handlers and stay null until a response with a "health_care_provider_id"
     * entry has been handled.
     */
    private String usernamestr,hosp_namestr,websitestr,providerstr,emailstr,mobilestr,telephonestr,address_line1str,address_line2str,
            countrynamestr,statenamestr,districtnamestr,descriptionstr, latitude, longitude, imagesname, facilityname,
            optionaltelename,optionalmobilename;


    /* Fonts regular,Bold */
    Typeface Font_Regular;
    Typeface Font_Bold;

    /**
     * Start with "" so the time fields are set blank when the response has no "start_time" or
     * "close_time" key.
     */
    private String prefstart_time = "", prefclose_time = "";
    /**
     * Request code for the location permission; its value 1 is what the case 1 in
     * onRequestPermissionsResult matches.
     */
    final static Integer LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharm_viewprofile);

        // Supplies the bearer token before the request and records the login flag on a successful
        // response.
        prefM_token = new PrefManager_Token(getApplicationContext());

        //Font Style Apply
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        final TextView hospviewheading=(TextView)findViewById(R.id.hospviewheading);
        // These fields are declared as TextView but cast to TextInputEditText, which is a TextView
        // subclass; the layout must hold that type at each id, or the cast throws at startup.
        healthcarename=(TextInputEditText)findViewById(R.id.healthcarename);
        addressline1=(TextInputEditText)findViewById(R.id.addressline1);
        addressline2=(TextInputEditText)findViewById(R.id.addressline2);
        country=(TextInputEditText)findViewById(R.id.country);
        state=(TextInputEditText)findViewById(R.id.state);
        districtet=(TextInputEditText)findViewById(R.id.district);
        telephone=(TextInputEditText)findViewById(R.id.telephone);
        mobile=(TextInputEditText)findViewById(R.id.mobile);
        email=(TextInputEditText)findViewById(R.id.email);
        website=(TextInputEditText)findViewById(R.id.website);
        description=(TextInputEditText)findViewById(R.id.description);
        facility=(TextInputEditText)findViewById(R.id.facility);
        provider=(TextInputEditText)findViewById(R.id.provider);
        username=(TextInputEditText)findViewById(R.id.username);
        openTime = (TextInputEditText) findViewById(R.id.starttime);
        closeTime = (TextInputEditText) findViewById(R.id.closetime);
        Button btnLocation = (Button) findViewById(R.id.btnLocation);

        loading_Rl=(RelativeLayout)findViewById(R.id.loading_rl_id);
        telecontainer=(LinearLayout)findViewById(R.id.telecontainer);
        telelayout1=(LinearLayout)findViewById(R.id.telelayout1);
        teleedt1=(TextInputEditText)findViewById(R.id.teleedt1);
        telelayout2=(LinearLayout)findViewById(R.id.telelayout2);
        teleedt2=(TextInputEditText)findViewById(R.id.teleedt2);
        telelayout3=(LinearLayout)findViewById(R.id.telelayout3);
        teleedt3=(TextInputEditText)findViewById(R.id.teleedt3);

        mobilecontainer=(LinearLayout)findViewById(R.id.mobilecontainer);
        mobilelayout1=(LinearLayout)findViewById(R.id.mobilelayout1);
        mobileedt1=(TextInputEditText)findViewById(R.id.mobileedt1);
        mobilelayout2=(LinearLayout)findViewById(R.id.mobilelayout2);
        mobileedt2=(TextInputEditText)findViewById(R.id.mobileedt2);
        mobilelayout3=(LinearLayout)findViewById(R.id.mobilelayout3);
        mobileedt3=(TextInputEditText)findViewById(R.id.mobileedt3);

        hospviewheading.setTypeface(Font_Bold);
        healthcarename.setTypeface(Font_Regular);
        addressline1.setTypeface(Font_Regular);
        addressline2.setTypeface(Font_Regular);
        country.setTypeface(Font_Regular);
        state.setTypeface(Font_Regular);
        districtet.setTypeface(Font_Regular);
        telephone.setTypeface(Font_Regular);
        mobile.setTypeface(Font_Regular);
        email.setTypeface(Font_Regular);
        website.setTypeface(Font_Regular);
        description.setTypeface(Font_Regular);
        facility.setTypeface(Font_Regular);
        provider.setTypeface(Font_Regular);
        username.setTypeface(Font_Regular);
        openTime.setTypeface(Font_Regular);
        closeTime.setTypeface(Font_Regular);
        teleedt1.setTypeface(Font_Regular);
        teleedt2.setTypeface(Font_Regular);
        teleedt3.setTypeface(Font_Regular);
        mobileedt1.setTypeface(Font_Regular);
        mobileedt2.setTypeface(Font_Regular);
        mobileedt3.setTypeface(Font_Regular);
        btnLocation.setTypeface(Font_Regular, Typeface.BOLD);

        final RelativeLayout myHome,editprofile_rl,myprofile_rl,feedback_rl,settings_rl;
        // Popup Menu Items
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        TextView myhometxt = (TextView)findViewById(R.id.home_txt);
        TextView editprofiletxt = (TextView)findViewById(R.id.edit_txt);
        TextView myprofiletxt = (TextView)findViewById(R.id.profile_txt);
        TextView feedbacktxt = (TextView)findViewById(R.id.app_txt);
        TextView settingstxt = (TextView)findViewById(R.id.sett_txt);

        myhometxt.setTypeface(Font_Regular);
        editprofiletxt.setTypeface(Font_Regular);
        myprofiletxt.setTypeface(Font_Regular);
        feedbacktxt.setTypeface(Font_Regular);
        settingstxt.setTypeface(Font_Regular);


        // Each menu entry starts its target and finishes this screen; overridePendingTransition(0,
        // 0) after finish() turns off the switch animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent prescription = new Intent(PharmacyViewProfileDetails.this, PharmacyHome_Activity.class);
                startActivity(prescription);
                finish();
                overridePendingTransition(0, 0);
            }
        });


        editprofile_rl = (RelativeLayout)findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination is opened only with a network connection; otherwise the user
                // stays here and sees a toast.
                if (Utils.isNetworkAvailable(PharmacyViewProfileDetails.this)) {
                    Intent editIntent = new Intent(PharmacyViewProfileDetails.this, PharmacyEditProfile_Activity.class);
                    startActivity(editIntent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(PharmacyViewProfileDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        myprofile_rl = (RelativeLayout)findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PharmacyViewProfileDetails.this)) {
                    Intent fb = new Intent(PharmacyViewProfileDetails.this, PharmacyMyProfile.class);
                    startActivity(fb);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(PharmacyViewProfileDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        feedback_rl = (RelativeLayout)findViewById(R.id.appo_rl_id);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PharmacyViewProfileDetails.this)) {
                    Intent fb = new Intent(PharmacyViewProfileDetails.this, PharmacyFeedBack_Activity.class);
                    startActivity(fb);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(PharmacyViewProfileDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        settings_rl = (RelativeLayout)findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PharmacyViewProfileDetails.this)) {
                    Intent fb = new Intent(PharmacyViewProfileDetails.this, PharmacySetting_Activity.class);
                    startActivity(fb);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(PharmacyViewProfileDetails.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


        //Back button
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // Routed through onBackPressed so the arrow and the hardware back key both go to
        // PharmacyMyProfile.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask(v);
            }
        });

        // The profile is fetched only here, once per creation; with no network the fields stay
        // empty and nothing retries.
        if (Utils.isNetworkAvailable(this)) {
            ViewProfile();
        }else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * View Profile
     **/
    private void ViewProfile() {
        // The loader is hidden when any response arrives or on a non-auth error, and it stays
        // visible on AuthFailureError.
        loading_Rl.setVisibility(View.VISIBLE);

        // Config.ACCESS_TOKEN is a static shared by the app; it is set before queueing because
        // getHeaders reads it when Volley sends the request.
        Config.ACCESS_TOKEN=prefM_token.getTOKEN();
        jsonObjViewReq = new JsonObjectRequest(Request.Method.GET,
                AppAPIUrl.URL_VIEW_PROFILE, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(TAG, "View Profile Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {

                    // getString("status") throws if the key is missing, which jumps to the outer
                    // catch; the error-handling block further down still runs afterwards.
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    if (status.equals("success")) {

                        prefM_token.setLogin(true);

                        JSONArray data = jObj.getJSONArray("data");
                        // Each entry that has "health_care_provider_id" overwrites the same
                        // fields, so the last such entry wins; a missing key makes getString throw
                        // inside the per-entry try, and fields read before that key keep their new
                        // values.
                        for (int i=0;i<data.length();i++) {
                            JSONObject c = data.getJSONObject(i);
                            try {
                                if (c.has("health_care_provider_id")) {
                                    c.getString("health_care_provider_id");
                                    hosp_namestr = c.getString("name");
                                    address_line1str = c.getString("address_line_1");
                                    address_line2str = c.getString("address_line_2");
                                    countrynamestr = c.getString("country");
                                    statenamestr = c.getString("state");
                                    districtnamestr = c.getString("district");
                                    telephonestr = c.getString("land_phone");
                                    mobilestr = c.getString("mobile");
                                    emailstr = c.getString("email");
                                    websitestr = c.getString("website");
                                    descriptionstr = c.getString("description");
                                    providerstr = c.getString("ProviderTypeName");
                                    usernamestr = c.getString("username");
                                    latitude = c.getString("latitude");
                                    longitude = c.getString("longitude");
                                    if (c.has("start_time")) {
                                        prefstart_time = c.getString("start_time");
                                    }
                                    if (c.has("close_time")) {
                                        prefclose_time = c.getString("close_time");
                                    }
                                }
                                // org.json's getString returns the text "null" for a JSON null, so
                                // both coordinates are blanked and the location handlers treat
                                // them as absent; if no entry set latitude, the equals call throws
                                // and the per-entry catch absorbs it.
                                if(latitude.equals("null") || longitude.equals("null")){
                                    latitude="";
                                    longitude="";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Each optional array has its own try, so a missing "facilities" array
                            // leaves the list empty without stopping the phone, mobile and image
                            // sections.
                            JSONArray facilities = jObj.getJSONArray("facilities");
                            for (int i = 0; i < facilities.length(); i++) {
                                JSONObject facilities_obj = facilities.getJSONObject(i);
                                facilityname = facilities_obj.getString("name");
                                alphabetList.add(facilityname);
                            }
                            Log.e("alphabetList", "alphabetList--" + alphabetList);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            JSONArray optionaltele = jObj.getJSONArray("optional_land_phone");
                            for (int i = 0; i < optionaltele.length(); i++) {
                                JSONObject optionaltele_obj = optionaltele.getJSONObject(i);
                                optionaltelename = optionaltele_obj.getString("land_phone_number");
                                // Only the first three entries are shown, one slot per index, and
                                // a blank number still uses up its index: entries ["", "123"]
                                // leave slot 1 hidden and show "123" in slot 2; the container
                                // becomes visible as soon as one non-blank number is found.
                                if (!optionaltelename.equals("") && !optionaltelename.equals(null) && !optionaltelename.isEmpty()) {
                                    telecontainer.setVisibility(View.VISIBLE);
                                    if (i == 0) {
                                        telelayout1.setVisibility(View.VISIBLE);
                                        teleedt1.setText(optionaltelename);
                                    } else if (i == 1) {
                                        telelayout2.setVisibility(View.VISIBLE);
                                        teleedt2.setText(optionaltelename);
                                    } else if (i == 2) {
                                        telelayout3.setVisibility(View.VISIBLE);
                                        teleedt3.setText(optionaltelename);
                                    }
                                }
                            }
                            Log.e("telenameList", "telenameList--" + telenameList);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                        try {
                            JSONArray optionalmob = jObj.getJSONArray("optional_mobile");
                            for (int i = 0; i < optionalmob.length(); i++) {
                                JSONObject optionalmob_obj = optionalmob.getJSONObject(i);
                                optionalmobilename = optionalmob_obj.getString("mobile_number");
                                // Same slot rule as the optional land phones: index 0 to 2 map to
                                // mobile slots 1 to 3, later entries are ignored, and blanks leave
                                // their slot hidden.
                                if (!optionalmobilename.equals("")&& !optionalmobilename.equals(null) && !optionalmobilename.isEmpty()) {
                                    mobilecontainer.setVisibility(View.VISIBLE);
                                    if (i == 0) {
                                        mobilelayout1.setVisibility(View.VISIBLE);
                                        mobileedt1.setText(optionalmobilename);
                                    } else if (i == 1) {
                                        mobilelayout2.setVisibility(View.VISIBLE);
                                        mobileedt2.setText(optionalmobilename);
                                    } else if (i == 2) {
                                        mobilelayout3.setVisibility(View.VISIBLE);
                                        mobileedt3.setText(optionalmobilename);
                                    }
                                }
                            }
                            Log.e("mobilenameList", "mobilenameList--" + mobilenameList);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            JSONArray facilities = jObj.getJSONArray("health_care_provider_images");
                            for (int i = 0; i < facilities.length(); i++) {
                                JSONObject facilities_obj = facilities.getJSONObject(i);
                                // Each image name is turned into a full URL by prefixing the
                                // configured base.
                                imagesname =Config. HOSPITAL_IMAGE_URL+ facilities_obj.getString("file_name");
                                imagesList.add(imagesname);
                            }
                            Log.e("imagesList", "imagesList--" + imagesList);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // All view updates share one try, so an exception part-way stops the rest:
                        // if no profile entry was read, address_line2str is null, its equals call
                        // throws after the name and first address line are set, and every later
                        // field stays blank.
                        try {

                            healthcarename.setText(hosp_namestr);
                            addressline1.setText(address_line1str);
                            // Server nulls arrive as the text "null" through getString; those
                            // fields are left empty instead of showing the word.
                            if(!address_line2str.equals("null")){
                                addressline2.setText(address_line2str);
                            }
                            country.setText(countrynamestr);
                            state.setText(statenamestr);
                            districtet.setText(districtnamestr);
                            telephone.setText(telephonestr);
                            mobile.setText(mobilestr);
                            if(!emailstr.equals("null")){
                                email.setText(emailstr);
                            }
                            if(!websitestr.equals("null")){
                                website.setText(websitestr);
                            }
                            if(!descriptionstr.equals("null")){
                                description.setText(descriptionstr);
                            }


                            // Joins names with " , " placed only between items, e.g. ["Parking",
                            // "Lab"] gives "Parking , Lab" and an empty list gives "".
                            StringBuilder allfacilityLabels = new StringBuilder();
                            for (String s : alphabetList) {
                                if (allfacilityLabels.length() > 0) {
                                    allfacilityLabels.append(" , ");
                                }
                                allfacilityLabels.append(s);
                            }
                            facility.setText(allfacilityLabels.toString());


                            provider.setText(providerstr);
                            username.setText(usernamestr);

                            // Shows "" when the entry had no time keys, or the last times read if
                            // several entries had them.
                            openTime.setText(prefstart_time);
                            closeTime.setText(prefclose_time);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * Refresh the access token on an invalid grant
                 * */
                try {

                    // Runs after every response, successful or not; a success response without an
                    // "error" key makes getString throw, and the catch below absorbs it, so no
                    // toast appears.
                    JSONObject jObj = new JSONObject(response.toString());
                    String error = jObj.getString("error");
                    if (error.equals("invalid_grant")) {
                        // Passes the stored request and its queue tag to
                        // AccessToken.GetAccessToken when the server reports an invalid grant.
                        AccessToken.GetAccessToken(PharmacyViewProfileDetails.this, jsonObjViewReq, null, null,
                                "req_hospview_viewprofile");

                    } else {

                        // Any other "error" value is shown to the user only as a generic server
                        // message.
                        Toast.makeText(getApplicationContext(),
                                "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Profile Error: " + error.getMessage());
                // Volley raises AuthFailureError for 401 and 403 replies; the loader stays up
                // while the stored request goes to AccessToken.GetAccessToken, whereas other
                // errors only hide the loader and log the message.
                if (error instanceof AuthFailureError) {
                    loading_Rl.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(PharmacyViewProfileDetails.this, jsonObjViewReq, null, null,
                            "req_hospview_viewprofile");

                } else {
                    loading_Rl.setVisibility(View.GONE);

                }
            }

        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The headers are built on each call and read Config.ACCESS_TOKEN at that moment,
                // so the current value of the shared token is the one sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjViewReq, "req_hospview_viewprofile");

    }

    /**
     * Dispatches on the clicked view's id; only the location button is handled, and other ids do
     * nothing.
     */
    public void ask(View v) {
        switch (v.getId()) {
            case R.id.btnLocation:
                askForPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
                break;
        }
    }

    private void askForPermission(String permission, Integer requestCode) {
        // When the permission is missing, both branches make the same request, and the outcome
        // arrives in onRequestPermissionsResult; the map screen opens from here only if the
        // permission is already granted.
        if (ContextCompat.checkSelfPermission(PharmacyViewProfileDetails.this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(PharmacyViewProfileDetails.this, permission)) {
                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(PharmacyViewProfileDetails.this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(PharmacyViewProfileDetails.this, new String[]{permission}, requestCode);
            }
        } else if(latitude != null && longitude != null && !latitude.equals("") && !longitude.equals("")){

            Intent intent = new Intent(PharmacyViewProfileDetails.this,MyViewProfileSeeLocation.class);
            intent.putExtra("lat",latitude);
            intent.putExtra("long",longitude);
            // The origin extra is sent only with coordinates; the branch below opens the map
            // screen with no extras at all.
            intent.putExtra("I_CAME_FROM", "hospital");
            startActivity(intent);

        }else{
            Intent intent = new Intent(PharmacyViewProfileDetails.this,MyViewProfileSeeLocation.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the real permission state with checkSelfPermission instead of grantResults; an
        // empty permissions array, as when the request is interrupted, shows the denied toast.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(PharmacyViewProfileDetails.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                // Matches LOCATION and repeats the coordinate check from askForPermission, because
                // the coordinates may have arrived while the permission dialog was open.
                case 1:
                    if (latitude != null && longitude != null && !latitude.equals("") && !longitude.equals("")) {
                        Intent intent = new Intent(PharmacyViewProfileDetails.this, MyViewProfileSeeLocation.class);
                        intent.putExtra("lat", latitude);
                        intent.putExtra("long", longitude);
                        intent.putExtra("I_CAME_FROM", "hospital");
                        Log.e("latitude", "longitude---" + latitude + longitude);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PharmacyViewProfileDetails.this, MyViewProfileSeeLocation.class);
                        startActivity(intent);
                    }
                    break;
            }
            // Shown after the map screen has been started, so it appears over the new screen.
            Toast.makeText(PharmacyViewProfileDetails.this, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(PharmacyViewProfileDetails.this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens PharmacyMyProfile and finishes this screen, so it does not stay in the
        // back stack and does not return to whichever screen opened it.
        Intent i = new Intent(getApplicationContext(), PharmacyMyProfile.class);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);

    }
}
