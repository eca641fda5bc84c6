/*
 * Shows the detail screen for one pharmacy or provider. It lets the user phone the provider or
 * share the currently opened note with it. onCreate reads every detail from the launching Intent's
 * extras, fills the views, hides optional groups whose value is an empty string, and builds an
 * image pager with one indicator dot per page. The contact button opens contactDialog, which lists
 * the phone numbers kept in fields. The select button confirms and then calls sharenotetopharmacy,
 * which posts the provider id, the static HospNoteGallery_Activity.noteId and the ids in
 * HospNoteRecyclerAdapter.selectedFilePathID. When the token is rejected, the request is handed to
 * AccessToken.GetAccessToken for another attempt.
 */
package in.healthapp.hospital;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospHalfScreenImageAdapter;
import in.healthapp.hospital.hosp_adapter.HospNoteRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every value comes from Intent extras, and nothing is restored from savedInstanceState. A
 * recreated activity therefore depends on the same Intent being redelivered.
 */
public class Doctor_PharmacyCardClick_Activity extends AppCompatActivity {
    Typeface Font_Bold, Font_Regular;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch by addBottomDots on every page change, with one entry per element of
     * imagesList.
     */
    private TextView[] dots;
    private TextView name_tv_id;
    private HospHalfScreenImageAdapter imageadapter;
    /**
     * The four phone fields are set once in onCreate and read later by contactDialog; img_id is
     * overwritten on each loop pass in sharenotetopharmacy.
     */
    String mobile, mobilephones, landline, landphones,img_id;
    /**
     * loading_Trans_care_id is the overlay shown while the share request is pending; the other
     * layouts are the bottom navigation entries.
     */
    RelativeLayout loading_Trans_care_id, myHome, edit_rl_id, mydoctor_rl_id, appo_rl_id, settings_rl_id;
    String TAG = getClass().getSimpleName();
    private PrefManager_Token prefM_token;
    /**
     * Kept as a field so the response and error callbacks can pass this same request object to
     * AccessToken.GetAccessToken for another attempt.
     */
    JsonObjectRequest jsonObjReq_Reports;

    /**
     * Shared by the pager adapter, addBottomDots and the page listener, so all three agree on the
     * page count.
     */
    ArrayList<String> imagesList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_pharmacycardclick_activity);
        // Its token is copied into Config.ACCESS_TOKEN right before each share request.
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getApplicationContext().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getApplicationContext().getAssets(), getResources().getString(R.string.font_bold));

        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);

        RelativeLayout back_Rl = (RelativeLayout) this.findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent i = getIntent();
        String name = i.getStringExtra("name_id");
        Log.e("aaaa",name);
        String address = i.getStringExtra("address_id");
        String district = i.getStringExtra("district_id");
        String image = i.getStringExtra("image_id");
        String state = i.getStringExtra("state_id");
        String country = i.getStringExtra("country_id");
        String facilities = i.getStringExtra("facilities");
        // Removes every square bracket, so a list-style extra such as "[Parking, Lab]" is shown as
        // "Parking, Lab".
        facilities = facilities.replace("[", "").replace("]", "");
        Log.e("aaa","aaaaaa"+facilities);
        String provider = i.getStringExtra("provider_id");
        String email = i.getStringExtra("email_id");
        String website = i.getStringExtra("website_id");
        String description = i.getStringExtra("description");
        String startime = i.getStringExtra("start_time");
        String closetime = i.getStringExtra("close_time");
        i.getStringExtra("username_id");

        mobile = i.getStringExtra("mobile_id");
        mobilephones = i.getStringExtra("opt_mobile_id");
        landline = i.getStringExtra("landline_id");
        landphones = i.getStringExtra("opt_landline_id");
        // Declared final so the SHARE button callback can capture it; it is sent as hcp_id.
        final String id_provider = i.getStringExtra("id");

        TextView txtTitle_Address = (TextView) findViewById(R.id.address_id);
        TextView txtAll_Address = (TextView) findViewById(R.id.address);
        TextView txtAll_Address1 = (TextView) findViewById(R.id.address1);
        TextView txtTitle_district = (TextView) findViewById(R.id.district_id);
        TextView txtTitle_country = (TextView) findViewById(R.id.country_id);
        TextView txtTitle_provider = (TextView) findViewById(R.id.provider_type_id);
        TextView txtTitle_facilities = (TextView) findViewById(R.id.fecilities_id);
        TextView txtTitle_facilities_hint = (TextView)findViewById(R.id.facility_hint_id);
        TextView bt_ConnectCall = (TextView)findViewById(R.id.connect_call);
        TextView txtTitle_email = (TextView) findViewById(R.id.email_id);
        TextView txtTitle_website = (TextView) findViewById(R.id.website_id);
        TextView txtTitle_description = (TextView) findViewById(R.id.description_id);
        TextView txtTitle_starttime = (TextView) findViewById(R.id.starttime_id);
        TextView txtTitle_closetime = (TextView) findViewById(R.id.closetime_id);
        LinearLayout layout_email = (LinearLayout) findViewById(R.id.email_group_id);
        LinearLayout layout_website = (LinearLayout) findViewById(R.id.website_group_id);
        LinearLayout layout_description = (LinearLayout) findViewById(R.id.description_group_id);
        LinearLayout layout_starttime = (LinearLayout) findViewById(R.id.starttime_group_id);
        LinearLayout layout_closetime = (LinearLayout) findViewById(R.id.closetime_group_id);
        Button select_pharmacy = (Button)findViewById(R.id.select_pharmacy);

        CircularImageView view1 = (CircularImageView) findViewById(R.id.thumbnail);
        CardView view2 = (CardView) findViewById(R.id.card_view);
        TextView addresshint = (TextView) findViewById(R.id.addresshint);
        TextView providertypehint = (TextView) findViewById(R.id.providertypehint);
        TextView email_hint = (TextView)findViewById(R.id.email_hint);
        TextView website_hint = (TextView)findViewById(R.id.website_hint);
        TextView description_hint = (TextView) findViewById(R.id.description_hint);
        TextView starttime_hint = (TextView) findViewById(R.id.starttime_hint);
        TextView closetime_hint = (TextView) findViewById(R.id.closetime_hint);
        TextView facility_hint_id = (TextView) findViewById(R.id.facility_hint_id);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        name_tv_id = (TextView) findViewById(R.id.name_tv_id);

        txtTitle_Address.setTypeface(Font_Regular);
        txtAll_Address.setTypeface(Font_Regular);
        txtAll_Address1.setTypeface(Font_Regular);
        txtTitle_district.setTypeface(Font_Regular);
        txtTitle_country.setTypeface(Font_Regular);
        txtTitle_provider.setTypeface(Font_Regular);
        txtTitle_facilities.setTypeface(Font_Regular);
        bt_ConnectCall.setTypeface(Font_Regular);
        txtTitle_email.setTypeface(Font_Regular);
        txtTitle_website.setTypeface(Font_Regular);
        txtTitle_description.setTypeface(Font_Regular);
        txtTitle_starttime.setTypeface(Font_Regular);
        txtTitle_closetime.setTypeface(Font_Regular);
        addresshint.setTypeface(Font_Regular);
        providertypehint.setTypeface(Font_Regular);
        email_hint.setTypeface(Font_Regular);
        website_hint.setTypeface(Font_Regular);
        description_hint.setTypeface(Font_Regular);
        starttime_hint.setTypeface(Font_Regular);
        closetime_hint.setTypeface(Font_Regular);
        facility_hint_id.setTypeface(Font_Regular);

        name_tv_id.setTypeface(Font_Bold);
        select_pharmacy.setTypeface(Font_Bold);

        TextView txt_home = (TextView) findViewById(R.id.home_txt);
        TextView txt_edit = (TextView) findViewById(R.id.edit_txt);
        TextView txt_doctor = (TextView) findViewById(R.id.doctor_txt);
        TextView txt_App = (TextView) findViewById(R.id.app_txt);
        TextView txt_sett = (TextView) findViewById(R.id.sett_txt);

        txt_home.setTypeface(Font_Regular);
        txt_edit.setTypeface(Font_Regular);
        txt_doctor.setTypeface(Font_Regular);
        txt_App.setTypeface(Font_Regular);
        txt_sett.setTypeface(Font_Regular);


        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
        mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
        appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
        settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);

        name_tv_id.setText(name);
        txtTitle_provider.setText(provider);
        txtTitle_Address.setText(address);
        // District and state are joined with a bare comma, for example "North" and "Goa" give
        // "North,Goa".
        txtTitle_district.setText(district+","+state);
        txtTitle_country.setText(country);
        txtAll_Address.setText(address);
        // Each part is separated by " , ", so district "X", state "Y" and country "Z" give "X , Y
        // , Z".
        txtAll_Address1.setText(district + " " + ", " + state + " " + ", " + country);


        Log.e("image", "image--" + image);


        // The image extra is a comma-separated list of file names. Each piece is trimmed and
        // prefixed with Config.HOSPITAL_IMAGE_URL, so "a.jpg, b.jpg" yields two full URLs ending
        // in "a.jpg" and "b.jpg".
        if (!image.equals("") && !image.isEmpty()) {
            for (String part : image.split(",")) {

                imagesList.add(Config.HOSPITAL_IMAGE_URL + part.trim());
            }
            Log.e("imagesList", "imagesList--" + imagesList.size());
        }

        try {
            // With no images, a single drawable URI is added so the pager still has one page and
            // one dot.
            if (imagesList.size() == 0) {
                String imageUri = "drawable://2131165366";
                imagesList.add(imageUri);
            }
            imageadapter = new HospHalfScreenImageAdapter(this, imagesList);
            viewPager.setAdapter(imageadapter);
            // Runs after imagesList is complete, because addBottomDots sizes the dot array from it
            // and highlights page 0.
            addBottomDots(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the adapter is set so that swiping re-highlights the matching dot.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Each optional field below follows the same rule: an empty-string extra hides its group,
        // and any other value shows the group and sets the text. Visibility is set in both
        // branches, so the XML default does not matter.
        if (facilities.equals("")) {
            txtTitle_facilities.setVisibility(View.GONE);
            txtTitle_facilities_hint.setVisibility(View.GONE);

        } else {
            txtTitle_facilities.setVisibility(View.VISIBLE);
            txtTitle_facilities_hint.setVisibility(View.VISIBLE);
            txtTitle_facilities.setText(facilities);
        }
        if (website.equals("")) {
            layout_website.setVisibility(View.GONE);
        } else {
            layout_website.setVisibility(View.VISIBLE);
            txtTitle_website.setText(website);
        }
        if (description.equals("")) {
            layout_description.setVisibility(View.GONE);
        } else {
            layout_description.setVisibility(View.VISIBLE);
            txtTitle_description.setText(description);
        }
        if (startime.equals("")) {
            layout_starttime.setVisibility(View.GONE);
        } else {
            layout_starttime.setVisibility(View.VISIBLE);
            txtTitle_starttime.setText(startime);
        }if (closetime.equals("")) {
            layout_closetime.setVisibility(View.GONE);
        } else {
            layout_closetime.setVisibility(View.VISIBLE);
            txtTitle_closetime.setText(closetime);
        }
        if (email.equals("")) {
            layout_email.setVisibility(View.GONE);
        } else {
            layout_email.setVisibility(View.VISIBLE);
            txtTitle_email.setText(email);
        }

        // The dialog's numbers come from the fields filled above.
        bt_ConnectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDialog();
            }
        });
        select_pharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the confirmation appears, so the request is never
                // started while offline.
                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Doctor_PharmacyCardClick_Activity.this);
                    // setCancelable(false) means the dialog is left only through SHARE or CANCEL.
                    builder.setMessage(getResources().getString(R.string.share_pharmacy_confirm)).setCancelable(false)
                            .setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // noteId is a static on HospNoteGallery_Activity, so this shares
                            // whichever note that screen last set.
                            sharenotetopharmacy(id_provider, HospNoteGallery_Activity.noteId);
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each bottom navigation entry starts its screen with CLEAR_TASK and NEW_TASK, making it
        // the only activity in a fresh task. It then finishes this one with no transition
        // animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        edit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation entries, the edit screen opens only when the network
                // is available.
                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this)) {
                    Intent in1 = new Intent(Doctor_PharmacyCardClick_Activity.this, HospitalEditProfile_Activity.class);
                    in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in1);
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
                Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        appo_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in1);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        settings_rl_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HospitalSetting_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }

        });

    }

    /**
     * Builds the contact list and shows it in a dialog. The primary landline and mobile are always
     * the first two rows. After them come the optional numbers from the comma-separated opt_
     * extras, landlines before mobiles. Tapping a row opens the dialer and closes the dialog.
     */
    public void contactDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.hospital_custom_phone);
        final ListView list;
        final ArrayList<String> contactlist = new ArrayList<>();
        list = (ListView) dialog.findViewById(R.id.list_contacts);
        contactlist.add(landline);
        contactlist.add(mobile);
        // Empty pieces are skipped, so "111,,222" adds "111" and "222", and an empty string adds
        // nothing, because split returns one empty piece for it.
        String[] landData = landphones.split(",");
        for (int i = 0; i < landData.length; i++){
            if (!landData[i].equals("")){
                contactlist.add(landData[i]);
            }
        }
        String[] mobileData = mobilephones.split(",");
        for (int i = 0; i < mobileData.length; i++){
            if (!mobileData[i].equals("")){
                contactlist.add(mobileData[i]);
            }
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.list_text_contact_no, contactlist);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {

                    // ACTION_DIAL only opens the dialer with the number filled in; any exception
                    // from starting it is reported with the NoSim toast instead of crashing.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + contactlist.get(position)));
                    startActivity(callIntent);
                    dialog.dismiss();

                } catch (Exception e) {
                    Toast.makeText(Doctor_PharmacyCardClick_Activity.this, getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();

    }
    /**
     * Clears dotsLayout and recreates one dark dot per image. It then recolours the dot at
     * currentPage light, for example page 1 of 3 gives dark, light, dark. currentPage must be
     * below imagesList.size(); the length check only guards the empty case.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[imagesList.size()];
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getApplicationContext());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setTextColor(getResources().getColor(R.color.dot_dark));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_light));
        }
    }
    /**
     * Every selected page rebuilds all the dots instead of recolouring two. With 3 images,
     * position 2 is logged as the last page.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            if (position == imagesList.size() - 1) {

                Log.e("last page","last page");

            } else {

                Log.e("still pages","still pages");

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds a body of the form {"note":{"hcp_id":…, "notes_id":…,
     * "notes_images_id":{"0":id0,"1":id1,…}}}. The image map is keyed by index strings in the
     * order of selectedFilePathID. It then POSTs the body with the bearer token and reacts to the
     * status or error field of the reply.
     */
    private void sharenotetopharmacy(String hcpid, String noteid) {

        JSONObject returnedJObject = new JSONObject();
        final JSONObject deviceJObject = new JSONObject();
        final JSONObject dobJObject = new JSONObject();

        try {

            deviceJObject.put("hcp_id", hcpid);
            deviceJObject.put("notes_id", noteid);

            // Two selected ids produce the keys "0" and "1"; when nothing is selected,
            // notes_images_id is an empty object.
            for (int j = 0; j < HospNoteRecyclerAdapter.selectedFilePathID.size(); j++){
                img_id = HospNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);

            returnedJObject.put("note", deviceJObject);

            Log.e("object","object"+returnedJObject);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // getHeaders reads Config.ACCESS_TOKEN when Volley asks for headers, not a value captured
        // here, so the static must hold the current token.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The overlay stays visible until a callback hides it or passes the request to
        // AccessToken.
        loading_Trans_care_id.setVisibility(View.VISIBLE);

        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.i(TAG, "Share Pharmacy Response: " + response.toString());
                        loading_Trans_care_id.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {
                                // Success shows the server's data text and closes this screen; any
                                // other status shows the text but keeps the screen open.
                                if (jObj.getString("status").equals("success")) {
                                  String  data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(),""+data, Toast.LENGTH_SHORT).show();
                                    finish();
                                    overridePendingTransition(0,0 );
                                } else {
                                    String  data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(),""+data, Toast.LENGTH_SHORT).show();
                                }


                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");

                                // An invalid_grant error hands the same request to
                                // AccessToken.GetAccessToken. It returns early so that the overlay
                                // hide at the end of this method is skipped while the request
                                // waits for another attempt.
                                if (error_message.equals("invalid_grant")) {

                                    loading_Trans_care_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(Doctor_PharmacyCardClick_Activity.this, jsonObjReq_Reports, null, null, "req_sharing_noteCard_pharmacy");
                                    return;

                                } else {
                                    Toast.makeText(getApplicationContext(),""+error_message, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // This branch runs when the reply has neither a status nor an
                                // error field.
                                Toast.makeText(getApplicationContext(),"Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on every path except the invalid_grant early return, including
                        // after a JSON parsing exception.
                        loading_Trans_care_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Share Pharmacy Error: " + error.getMessage());
                // A Volley AuthFailureError takes the same path as invalid_grant; any other
                // network error only hides the overlay, with no message.
                if (error instanceof AuthFailureError) {

                    loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(Doctor_PharmacyCardClick_Activity.this, jsonObjReq_Reports, null, null, "req_sharing_noteCard_pharmacy");

                } else {
                    loading_Trans_care_id.setVisibility(View.GONE);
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
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same tag that is passed to AccessToken.GetAccessToken, so both refer to this
        // request by the same name.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_sharing_noteCard_pharmacy");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
    }
}
