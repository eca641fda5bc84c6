/*
 * Shows one pharmacy's details, taken entirely from Intent extras, and lets the patient call it or
 * share a note with it. onCreate fills the text fields and builds an image pager with dot
 * indicators, which addBottomDots keeps in step through the page listener. It hides each optional
 * section whose extra is empty and wires the call, share and bottom-bar buttons. The static
 * healthapp_id and familyName are copied from SharePharmacy_Activity on creation and forwarded as
 * extras by every navigation. Sharing posts the note id from PatientNoteGallery_Activity and the
 * image ids selected in PatientNoteRecyclerAdapter, resending through AccessToken when
 * authorisation fails.
 */
package in.healthapp.customer;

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
import in.healthapp.customer.cust_adapter.PatientNoteRecyclerAdapter;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospHalfScreenImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen state lives in fields set up in onCreate, so contactDialog, addBottomDots and
 * sharenotetopharmacy all depend on onCreate having run first.
 */
public class Patient_PharmacyCardClick_Activity extends AppCompatActivity{
    Typeface Font_Regular, Font_Bold;
    private TextView name_tv_id;
    RelativeLayout myBooking;
    RelativeLayout myRequests;
    RelativeLayout myAnalytics;
    RelativeLayout mySettings;
    RelativeLayout myHome;
    /**
     * Built from the runtime class's simple name and used as the log tag for the share request's
     * response and error messages.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Static, so every instance of this screen shares it; onCreate overwrites it from
     * SharePharmacy_Activity, and an empty value makes the home button open PatientHome_Activity
     * instead of the family home.
     */
    public static String healthapp_id = "";
    public static String familyName = "";
    RelativeLayout loading_Trans_care_id;
    /**
     * Held in a field so the token-refresh paths can hand the very same request object to
     * AccessToken.GetAccessToken for resending.
     */
    JsonObjectRequest jsonObjReq_Reports;
    private PrefManager_Token prefM_token;
    private HospHalfScreenImageAdapter imageadapter;
    private ViewPager viewPager;
    /**
     * Holds full image URLs built from the comma-separated image extra, or a single placeholder
     * drawable entry when there are none; its size sets the number of pager pages and dots.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    private TextView[] dots;
    private LinearLayout dotsLayout;

    /**
     * Overwritten on each pass of the image-id loop in sharenotetopharmacy, so afterwards it holds
     * the last selected id.
     */
    String img_id;
    /**
     * Redraws the dot row on every page selection so the highlighted dot follows the visible
     * image.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // The last index is size minus one, so with three images only position 2 logs "last
            // page".
            if (position == imagesList.size() - 1) {
                Log.e("last page", "last page");
            } else {
                Log.e("still pages", "still pages");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Filled from extras in onCreate and read later by contactDialog; the opt_ variants are
     * comma-separated lists of extra numbers.
     */
    String landline, landphones, mobile, mobilephones;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_pharmacycardclick_activity);

        // Read again in sharenotetopharmacy, which copies the stored token into
        // Config.ACCESS_TOKEN before each share request.
        prefM_token = new PrefManager_Token(getApplicationContext());
        // Both font asset paths come from string resources, so the file names are set in resources
        // rather than here.
        Font_Regular = Typeface.createFromAsset(getApplicationContext().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getApplicationContext().getAssets(), getResources().getString(R.string.font_bold));

        loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Later code calls equals, replace or split on facilities, image, website, description,
        // start_time, close_time, email and the phone extras, so the launching screen is expected
        // to supply each of them.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name_id");
        Log.e("aaaa", name);
        String address = intent.getStringExtra("address_id");
        String district = intent.getStringExtra("district_id");
        String image = intent.getStringExtra("image_id");
        String state = intent.getStringExtra("state_id");
        String country = intent.getStringExtra("country_id");
        String facilities = intent.getStringExtra("facilities");
        // Strips list brackets while keeping the separators, so "[Delivery, Parking]" is shown as
        // "Delivery, Parking".
        facilities = facilities.replace("[", "").replace("]", "");
        Log.e("aaa", "aaaaaa" + facilities);
        String provider = intent.getStringExtra("provider_id");
        String email = intent.getStringExtra("email_id");
        String website = intent.getStringExtra("website_id");
        String description = intent.getStringExtra("description");
        String startime = intent.getStringExtra("start_time");
        String closetime = intent.getStringExtra("close_time");
        intent.getStringExtra("username_id");
        mobile = intent.getStringExtra("mobile_id");
        mobilephones = intent.getStringExtra("opt_mobile_id");
        landline = intent.getStringExtra("landline_id");
        landphones = intent.getStringExtra("opt_landline_id");
        // Declared final so the share dialog's button listener can capture it as the hcp_id sent
        // to the server.
        final String id_provider = intent.getStringExtra("id");


        TextView txtTitle_Address = (TextView) findViewById(R.id.address_id);
        TextView txtAll_Address = (TextView) findViewById(R.id.address);
        TextView txtAll_Address1 = (TextView) findViewById(R.id.address1);
        TextView txtTitle_district = (TextView) findViewById(R.id.district_id);
        TextView txtTitle_country = (TextView) findViewById(R.id.country_id);
        TextView txtTitle_provider = (TextView) findViewById(R.id.provider_type_id);
        TextView txtTitle_facilities = (TextView) findViewById(R.id.fecilities_id);
        TextView txtTitle_facilities_hint = (TextView) findViewById(R.id.facility_hint_id);
        TextView bt_ConnectCall = (TextView) findViewById(R.id.connect_call);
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

        Button select_pharmacy = (Button) findViewById(R.id.select_pharmacy);
        CircularImageView thumbnailView = (CircularImageView) findViewById(R.id.thumbnail);
        CardView cardView = (CardView) findViewById(R.id.card_view);
        TextView addresshint = (TextView) findViewById(R.id.addresshint);
        TextView providertypehint = (TextView) findViewById(R.id.providertypehint);
        TextView email_hint = (TextView) findViewById(R.id.email_hint);
        TextView website_hint = (TextView) findViewById(R.id.website_hint);
        TextView description_hint = (TextView) findViewById(R.id.description_hint);
        TextView starttime_hint = (TextView) findViewById(R.id.starttime_hint);
        TextView closetime_hint = (TextView) findViewById(R.id.closetime_hint);
        TextView facility_hint_id = (TextView) findViewById(R.id.facility_hint_id);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        name_tv_id = (TextView) findViewById(R.id.name_tv_id);

        //Fonts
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
        //Set Text
        name_tv_id.setText(name);
        txtTitle_provider.setText(provider);
        txtTitle_Address.setText(address);
        // The header line shows district and state joined by a bare comma, while the full address
        // line below also adds the country, using spaced commas.
        txtTitle_district.setText(district + "," + state);
        txtTitle_country.setText(country);
        txtAll_Address.setText(address);
        txtAll_Address1.setText(district + " , " + state + " , " + country);

        // Copies the family-member context set on the pharmacy list screen, so navigation from
        // here keeps acting for the same person.
        healthapp_id = SharePharmacy_Activity.healthapp_id;
        familyName = SharePharmacy_Activity.nameFamily;
        //Split the String of Image Split By ","
        Log.e("image", "image--" + image);

        // An empty image extra adds no URLs. Otherwise each comma-separated name is trimmed and
        // prefixed with Config.HOSPITAL_IMAGE_URL, so "a.jpg, b.jpg" becomes two pages, the base
        // URL plus "a.jpg" and the base URL plus "b.jpg".
        if (image.equals("") || image.isEmpty())
        {
        }
        else {
            String[] childList = image.split(",");
            for (String item : childList) {
                imagesList.add(Config.HOSPITAL_IMAGE_URL + item.trim());

            }
            Log.e("imagesList", "imagesList--" + imagesList.size());
        }
        try {

            // Without images, one placeholder drawable entry is added so the pager still shows a
            // page and addBottomDots(0) has a dot to highlight.
            if (imagesList.size() == 0){
                String img = "drawable://2131165366";
                imagesList.add(img);
            }
            imageadapter = new HospHalfScreenImageAdapter(this, imagesList);
            viewPager.setAdapter(imageadapter);
            // Draws the dots with the first one highlighted, matching the pager's initial page 0.
            addBottomDots(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Attached after the adapter is set; from here on, each page change redraws the dots.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Each optional section follows the same rule: hidden when its extra is an empty string,
        // otherwise shown and filled with that value.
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
        }

        if (closetime.equals("")) {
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

        //////////////////Connect Call Click/////////////////////////
        bt_ConnectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDialog();
            }
        });

        ////Select Pharmacy
        select_pharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a connection; the confirm dialog is not cancelable, so the user
                // must choose SHARE or CANCEL, and SHARE sends the captured provider id with the
                // note id held statically by PatientNoteGallery_Activity.
                if (Utils.isNetworkAvailable(Patient_PharmacyCardClick_Activity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Patient_PharmacyCardClick_Activity.this);
                    builder.setMessage(getResources().getString(R.string.share_pharmacy_confirm)).setCancelable(false).setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                        //set what would happen when positive button is clicked
                        public void onClick(DialogInterface dialog, int id) {
                            sharenotetopharmacy(id_provider, PatientNoteGallery_Activity.noteid);
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Home goes to the family member's home when a family id is set, otherwise to the
        // patient's own home; finish removes this screen, and overridePendingTransition(0, 0)
        // turns off the switch animation.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(Patient_PharmacyCardClick_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(Patient_PharmacyCardClick_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Unlike home, each remaining bottom-bar button first checks the network and toasts
        // instead of navigating when offline; each forwards the family id and name.
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_PharmacyCardClick_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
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

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_PharmacyCardClick_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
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

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_PharmacyCardClick_Activity.this)) {
                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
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

        // The settings button opens PatientLabRequest_Activity.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_PharmacyCardClick_Activity.this)) {
                    Intent intent = new Intent(Patient_PharmacyCardClick_Activity.this, PatientLabRequest_Activity.class);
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

    }

    /**
     * Builds the dialog's number list in a fixed order: landline, mobile, then non-empty entries
     * of the optional landline list, then of the optional mobile list. For example, landline
     * "0401", mobile "98" and landphones "0402,,0403" give 0401, 98, 0402, 0403; landline and
     * mobile are added even when empty.
     */
    public void contactDialog() {
        //Contacts
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.hospital_custom_phone);

        ListView list = (ListView) dialog.findViewById(R.id.list_contacts);
        ArrayList<String> contactlist = new ArrayList<>();
        contactlist.add(landline);
        contactlist.add(mobile);

        // split drops trailing empty strings but keeps inner ones, which is why the loop below
        // still skips blank entries such as the middle of "a,,b".
        String[] landData = landphones.split(",");

        for (int i = 0; i < landData.length; i++) {
            if (!landData[i].equals("")) {
                contactlist.add(landData[i]);
            }
        }

        String[] mobileData = mobilephones.split(",");

        for (int i = 0; i < mobileData.length; i++) {
            if (!mobileData[i].equals("")) {
                contactlist.add(mobileData[i]);
            }
        }

        // The adapter is given contactlist itself, so a tapped row's position indexes the same
        // number in contactlist.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.list_text_contact_no, contactlist);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call. If no app can handle it, startActivity throws, the NoSim
                    // toast is shown and the dialog stays open.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + contactlist.get(position)));
                    startActivity(callIntent);
                    dialog.dismiss();
                } catch (Exception ex) {
                    Toast.makeText(Patient_PharmacyCardClick_Activity.this, getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the whole dot row on each call: one bullet glyph per entry in imagesList, all dark,
     * then the current page's dot turned light. With three images and page 1, the second of three
     * dots is light.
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

        // Skips highlighting when there are no images; currentPage must be below imagesList.size()
        // or the array index fails.
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_light));
    }

    /**
     * Posts a body shaped as {"note": {"hcp_id", "notes_id", "notes_images_id"}}, where the image
     * ids are keyed by their position as strings. Two selected ids "11" and "12" give
     * {"0":"11","1":"12"}. A JSON error is only printed, and the request is still sent with
     * whatever was built.
     */
    private void sharenotetopharmacy(String hcpid, String noteid) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("hcp_id", hcpid);
            deviceJObject.put("notes_id", noteid);
            for (int j = 0; j < PatientNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = PatientNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);

            Log.e("object", "object" + returnedJObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // getHeaders reads Config.ACCESS_TOKEN each time it builds the headers, so the bearer
        // token sent is whatever Config holds at that moment, starting from the stored token.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading overlay stays visible until a response or error listener hides it, or until
        // the refresh path takes over.
        loading_Trans_care_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Share Pharmacy Response: " + response.toString());
                        // Hidden as soon as any response arrives; the invalid_grant branch shows
                        // it again while the token refresh runs.
                        loading_Trans_care_id.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // A "status" key is handled first: "success" toasts the data and moves
                            // to the bookings screen, and any other status only toasts the data.
                            // An "error" key is checked only when there is no status, and a body
                            // with neither gets a generic server-error toast.
                            if (jObj.has("status")) {
                                if (jObj.getString("status").equals("success")) {
                                    String data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(Patient_PharmacyCardClick_Activity.this, PatientMyBookingActivity.class);
                                    intent.putExtra("health_app_id", healthapp_id);
                                    intent.putExtra("name", familyName);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);

                                } else {
                                    String data = jObj.getString("data");
                                    Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();

                                }
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");

                                // On invalid_grant the same request object and tag go to
                                // AccessToken.GetAccessToken, and the early return skips the final
                                // overlay hide so the overlay stays up during the refresh.
                                if (error_message.equals("invalid_grant")) {
                                    loading_Trans_care_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(Patient_PharmacyCardClick_Activity.this, jsonObjReq_Reports, null, null, "req_sharing_noteCard_pharmacy");
                                    return;
                                } else
                                    Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs after every branch above except the refresh branch.
                        loading_Trans_care_id.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "Share Pharmacy Error: " + error.getMessage());
                        // An authentication failure takes the same refresh-and-resend path as
                        // invalid_grant; every other network error just hides the overlay without
                        // telling the user.
                        if (error instanceof AuthFailureError) {
                            loading_Trans_care_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(Patient_PharmacyCardClick_Activity.this, jsonObjReq_Reports, null, null, "req_sharing_noteCard_pharmacy");
                        } else {
                            loading_Trans_care_id.setVisibility(View.GONE);
                        }
                    }
                }) {
            // Sends JSON accept and content-type headers plus the bearer token, rebuilt from
            // Config on each call.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        // Sets an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.0.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // The tag passed here is also the one given to AccessToken.GetAccessToken, so the original
        // and any resent request share one queue tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_sharing_noteCard_pharmacy");
    }


    /**
     * Back does not pop the back stack; it always opens SharePharmacy_Activity with the family id
     * and name, then finishes this screen so it is not left behind.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Patient_PharmacyCardClick_Activity.this, SharePharmacy_Activity.class);
        intent.putExtra("health_app_id", healthapp_id);
        intent.putExtra("name", familyName);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
