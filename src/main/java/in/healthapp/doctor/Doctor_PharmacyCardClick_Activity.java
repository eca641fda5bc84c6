/*
 * Shows one pharmacy's details from Intent extras and lets the doctor share the current note with
 * that pharmacy. onCreate reads the extras, fills the text rows and hides optional rows whose
 * extra is empty. It also builds a swipeable image pager with one indicator dot per image and
 * wires the bottom navigation bar. contactDialog lists the stored phone numbers and opens the
 * dialer for the one tapped. The share button confirms first, then sharenotetopharmacy POSTs the
 * note id from DoctorNoteGallery_Activity and the image ids in
 * DoctorNoteRecyclerAdapter.selectedFilePathID. An expired token is refreshed through AccessToken,
 * which is handed the same request object to resend.
 */
package in.healthapp.doctor;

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
import in.healthapp.doctor.doc_adapter.DoctorNoteRecyclerAdapter;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospHalfScreenImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Doctor_PharmacyCardClick_Activity extends AppCompatActivity
{
    /**
     * Log tag used by the share request's response and error listeners.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Rebuilt from scratch by addBottomDots on every page selection, with one TextView per entry
     * in imagesList.
     */
    private TextView[] dots;
    private LinearLayout dotsLayout;
    private ViewPager viewPager;
    private HospHalfScreenImageAdapter imageadapter;
    /**
     * Filled once in onCreate and never cleared, so the pager adapter and the dot count always
     * agree. Each entry is Config.HOSPITAL_IMAGE_URL plus one path from the comma-separated image
     * extra, or the single fallback entry when no path was given.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    private PrefManager_Token prefM_token;

    /**
     * Loading overlay, visible while a share request or a token refresh is in flight.
     */
    RelativeLayout loading_Trans_care_id;

    Typeface Font_Regular,Font_Bold;
    private TextView name_tv_id;
    /**
     * Kept as a field rather than a local so both Volley listeners can pass this exact request to
     * AccessToken.GetAccessToken for resending after a refresh.
     */
    JsonObjectRequest jsonObjReq_Reports;

    /**
     * Set in onCreate and read later by contactDialog. mobile and landline hold one number each;
     * mobilephones and landphones hold comma-separated lists.
     */
    String img_id,landphones,landline,mobile,mobilephones;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_pharmacycardclick_activity);

        // Read in sharenotetopharmacy to copy the stored token into Config.ACCESS_TOKEN before
        // each share request.
        prefM_token = new PrefManager_Token(getApplicationContext());

        // Font asset paths come from string resources. Font_Regular is used for labels and values,
        // Font_Bold for the name and the share button.
        Font_Regular = Typeface.createFromAsset(getApplicationContext().getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getApplicationContext().getAssets(),getResources().getString(R.string.font_bold));
        loading_Trans_care_id = (RelativeLayout)findViewById(R.id.loading_Trans_id);

        RelativeLayout back_Rl = (RelativeLayout)findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        // Routed through onBackPressed so the header back button also closes the screen without a
        // transition animation.
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        Intent i = getIntent();

        String name =i.getStringExtra("name_id");
        Log.e("aaaa",name);
        String address = i.getStringExtra("address_id");
        String district = i.getStringExtra("district_id");
        String image = i.getStringExtra("image_id");
        String state = i.getStringExtra("state_id");
        String country = i.getStringExtra("country_id");
        String facilities = i.getStringExtra("facilities");
        // Every "[" and "]" anywhere in the string is removed, so "[Parking, Lab]" shows as
        // "Parking, Lab" and "[]" becomes "", which hides the facilities row below. The facilities
        // extra must therefore be present.
        facilities= facilities.replace("[",  "");
        facilities= facilities.replace("]",  "");
        Log.e("aaa","aaaaaa"+facilities);

        String provider=i.getStringExtra("provider_id");
        String email = i.getStringExtra("email_id");
        String website = i.getStringExtra("website_id");
        String description = i.getStringExtra("description");
        String startime = i.getStringExtra("start_time");
        String closetime = i.getStringExtra("close_time");
        i.getStringExtra("username_id");

        // The opt_ extras are comma-separated lists; contactDialog splits them later.
        mobile = i.getStringExtra("mobile_id");
        mobilephones=i.getStringExtra("opt_mobile_id");

        landline = i.getStringExtra("landline_id");
        landphones=i.getStringExtra("opt_landline_id");
        // Final so the confirm dialog's SHARE listener can capture it; it is sent as hcp_id.
        final String id_provider = i.getStringExtra("id");


        TextView txtTitle_Address = (TextView) findViewById(R.id.address_id);
        TextView txtAll_Address = (TextView) findViewById(R.id.address);
        TextView txtAll_Address1 = (TextView) findViewById(R.id.address1);
        TextView txtTitle_district = (TextView) findViewById(R.id.district_id);
        TextView txtTitle_country = (TextView) findViewById(R.id.country_id);
        TextView txtTitle_provider =(TextView)findViewById(R.id.provider_type_id);
        TextView txtTitle_facilities =(TextView)findViewById(R.id.fecilities_id);
        TextView txtTitle_facilities_hint =(TextView)findViewById(R.id.facility_hint_id);
        TextView bt_ConnectCall =(TextView)findViewById(R.id.connect_call);
        TextView txtTitle_email=(TextView)findViewById(R.id.email_id);
        TextView txtTitle_website=(TextView)findViewById(R.id.website_id);
        TextView txtTitle_description=(TextView)findViewById(R.id.description_id);
        TextView txtTitle_starttime=(TextView)findViewById(R.id.starttime_id);
        TextView txtTitle_closetime=(TextView)findViewById(R.id.closetime_id);

        LinearLayout layout_email =(LinearLayout)findViewById(R.id.email_group_id) ;
        LinearLayout layout_website=(LinearLayout)findViewById(R.id.website_group_id);
        LinearLayout layout_description=(LinearLayout)findViewById(R.id.description_group_id);
        LinearLayout layout_starttime=(LinearLayout)findViewById(R.id.starttime_group_id);
        LinearLayout layout_closetime=(LinearLayout)findViewById(R.id.closetime_group_id);



        final Button select_pharmacy =(Button)findViewById(R.id.select_pharmacy);


        CircularImageView thumbnail=(CircularImageView)findViewById(R.id.thumbnail);
        CardView card_view=(CardView)findViewById(R.id.card_view);

        TextView addresshint=(TextView)findViewById(R.id.addresshint);
        TextView providertypehint=(TextView)findViewById(R.id.providertypehint);
        TextView email_hint=(TextView)findViewById(R.id.email_hint);
        TextView website_hint=(TextView)findViewById(R.id.website_hint);
        TextView description_hint=(TextView)findViewById(R.id.description_hint);
        TextView starttime_hint=(TextView)findViewById(R.id.starttime_hint);
        TextView closetime_hint=(TextView)findViewById(R.id.closetime_hint);
        TextView facility_hint_id=(TextView)findViewById(R.id.facility_hint_id);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        name_tv_id=(TextView) findViewById(R.id.name_tv_id);

        // Applies the regular font to every detail label and value; only the name and the share
        // button get the bold font.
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

        // Bottom navigation labels, whose click targets are wired at the end of onCreate.
        TextView txtTitle_homes = (TextView) findViewById(R.id.home_txt);
        txtTitle_homes.setTypeface(Font_Regular);

        TextView txtTitle_mypofs = (TextView) findViewById(R.id.mypof_txt);
        txtTitle_mypofs.setTypeface(Font_Regular);

        TextView txtTitle_cals = (TextView) findViewById(R.id.cal_txt);
        txtTitle_cals.setTypeface(Font_Regular);

        TextView txtTitle_apps = (TextView) findViewById(R.id.app_txt);
        txtTitle_apps.setTypeface(Font_Regular);

        TextView txtTitle_reports = (TextView) findViewById(R.id.report_txt);
        txtTitle_reports.setTypeface(Font_Regular);


        name_tv_id.setText(name);
        txtTitle_provider.setText(provider);

        txtTitle_Address.setText(address);

        // Short form with no spaces, e.g. "D,S". The full address line below uses " , "
        // separators and appends the country.
        txtTitle_district.setText(district+","+state);
        txtTitle_country.setText(country);

        txtAll_Address.setText(address);
        // Full address line, e.g. district "D", state "S" and country "C" give "D , S , C".
        txtAll_Address1.setText(district + " , " + state + " , " + country);

        Log.e("image","image--"+image);

        // Splits the image extra on commas and trims each piece, e.g. "a.jpg, b.jpg" adds
        // HOSPITAL_IMAGE_URL+"a.jpg" and HOSPITAL_IMAGE_URL+"b.jpg". The image extra must be
        // non-null.
        if ((!image.equals("")) && (!image.isEmpty())) {
            String data = image;
            String[] image_split = data.split(",");
            for (String path : image_split) {
                imagesList.add(Config.HOSPITAL_IMAGE_URL + path.trim());
            }
            Log.e("imagesList", "imagesList--" + imagesList.size());
        }

        try
        {
            // Guarantees at least one page, so addBottomDots(0) below always has a dots[0] to
            // highlight.
            if (imagesList.size()==0)
            {
                // fallback drawable shown when no images are available
                final String imageUri="drawable://2131165366";

                imagesList.add(imageUri);
            }

            // Adapter and dots are built from the same list; the first page starts highlighted.
            imageadapter = new HospHalfScreenImageAdapter(this,imagesList);
            viewPager.setAdapter(imageadapter);
            addBottomDots(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Registered after the adapter is set; from then on each page change redraws the dots.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Each optional row is shown only when its extra is non-empty, and each of these extras
        // must be non-null because equals is called on it directly. Facilities hides both its
        // value and its hint label; the other rows hide their whole group layout.
        if (facilities.equals(""))
        {
            txtTitle_facilities.setVisibility(View.GONE);
            txtTitle_facilities_hint.setVisibility(View.GONE);
        }
        else
        {
            txtTitle_facilities.setVisibility(View.VISIBLE);
            txtTitle_facilities_hint.setVisibility(View.VISIBLE);
            txtTitle_facilities.setText(facilities);
        }

        if (website.equals(""))
        {
            layout_website.setVisibility(View.GONE);
        }
        else {
            layout_website.setVisibility(View.VISIBLE);
            txtTitle_website.setText(website);
        }

        if (description.equals(""))
        {
            layout_description.setVisibility(View.GONE);
        }
        else {
            layout_description.setVisibility(View.VISIBLE);
            txtTitle_description.setText(description);
        }
        if (startime.equals(""))
        {
            layout_starttime.setVisibility(View.GONE);
        }
        else {
            layout_starttime.setVisibility(View.VISIBLE);
            txtTitle_starttime.setText(startime);
        }
        if (closetime.equals(""))
        {
            layout_closetime.setVisibility(View.GONE);
        }
        else {
            layout_closetime.setVisibility(View.VISIBLE);
            txtTitle_closetime.setText(closetime);
        }
        if (email.equals(""))
        {
            layout_email.setVisibility(View.GONE);
        }
        else {
            layout_email.setVisibility(View.VISIBLE);
            txtTitle_email.setText(email);
        }


        // Opens the list of phone numbers built from the fields set above.
        bt_ConnectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                contactDialog();
            }
        });

        // Checks connectivity before asking. The confirm dialog is non-cancelable, so it closes
        // only through SHARE or CANCEL.
        select_pharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Doctor_PharmacyCardClick_Activity.this);
                    builder.setMessage(getResources().getString(R.string.share_pharmacy_confirm)).setCancelable(false)
                            .setPositiveButton("SHARE", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sends this pharmacy's id together with the note id held
                                    // statically by DoctorNoteGallery_Activity; the image ids are
                                    // read inside sharenotetopharmacy.
                                    sharenotetopharmacy(id_provider,DoctorNoteGallery_Activity.noteId);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    if (dialog != null)
                                    {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection!!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Navigation targets replace this screen: each starts its activity, finishes this one and
        // suppresses the transition animation. Home and profile go without a network check;
        // calendar, appointments and reports require a connection first.
        RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(getApplicationContext(), DocHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0,0);
            }
        });

        RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
        calendar_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this))
                {
                    Intent in1 = new Intent(getApplicationContext(), DocCalendar_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0,0);
                }
                else
                {
                    Toast.makeText(Doctor_PharmacyCardClick_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });


        RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        appointments_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this))
                {
                    Intent in1 = new Intent(getApplicationContext(), DocAppointment_Activity_New.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0,0);
                }
                else
                {
                    Toast.makeText(Doctor_PharmacyCardClick_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(getApplicationContext(), DocProfile_Activity.class);
                startActivity(in1);
                overridePendingTransition(0,0);
                finish();
            }
        });

        RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
        reports_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(Doctor_PharmacyCardClick_Activity.this))
                {
                    Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0,0);
                }
                else
                {
                    Toast.makeText(Doctor_PharmacyCardClick_Activity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Builds the dialog's number list in a fixed order: landline first, then mobile, both added
     * unconditionally, then the non-empty pieces of landphones and mobilephones. For example,
     * "0401", "9000", "0402," and "" give ["0401","9000","0402"]: split drops the trailing empty
     * piece, and "" splits to one empty piece, which the check skips.
     */
    public void contactDialog()
    {

        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.hospital_custom_phone);
        ListView list=(ListView)dialog.findViewById(R.id.list_contacts);

        final ArrayList<String> contactlist = new ArrayList<String>();

        contactlist.add(landline);
        contactlist.add(mobile);

        // landphones and mobilephones must be non-null here, since split is called on them
        // directly.
        String landData[] = landphones.split(",");

        for(int i=0;i<landData.length;i++)
        {
            if(!landData[i].equals(""))
            {
                contactlist.add(landData[i]);
            }

        }

        String mobileData[] = mobilephones.split(",");

        for(int i=0;i<mobileData.length;i++)
        {
            if(!mobileData[i].equals(""))
            {
                contactlist.add(mobileData[i]);
            }
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,R.layout.list_text_contact_no,contactlist);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try
                {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + contactlist.get(i)));
                    startActivity(callIntent);
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    Toast.makeText(Doctor_PharmacyCardClick_Activity.this,getResources().getString(R.string.NoSim),Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears dotsLayout and recreates one dot per image, all in the dark color, then recolors the
     * one at currentPage light. For example, with 3 images and page 1, the second of three dots is
     * highlighted. currentPage must be below imagesList.size().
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

        // Guards against an empty list, where dots[currentPage] would be out of bounds.
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_light));
    }

    /**
     * Only onPageSelected does work: it redraws the dots for the new position. The other two
     * callbacks are empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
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
     * Builds the body {"note":{"hcp_id":hcpid,"notes_id":noteid,"notes_images_id":{...}}}, where
     * the image ids are keyed by list position. For example, selected ids ["11","12"] give
     * {"0":"11","1":"12"}. It then POSTs the body with a bearer token and handles success, server
     * errors and token expiry.
     */
    private void sharenotetopharmacy(String hcpid,String noteid)
    {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();


        try
        {
            deviceJObject.put("hcp_id",hcpid);
            deviceJObject.put("notes_id",noteid);

            // Reads the static selection list from DoctorNoteRecyclerAdapter, so the ids sent are
            // whatever that adapter currently holds. img_id ends up holding the last id added.
            for (int j = 0; j < DoctorNoteRecyclerAdapter.selectedFilePathID.size(); j++)
            {
                img_id = DoctorNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }


        // getHeaders reads Config.ACCESS_TOKEN when Volley sends the request, not when the request
        // is built, so the header uses whatever value that static field holds at send time.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Trans_care_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest
                (Request.Method.POST, AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                Log.i(TAG,"Share Pharmacy Response: " + response.toString());
                                // Hides the overlay once a response arrives. The invalid_grant
                                // branch shows it again and returns early, so the final hide below
                                // is skipped and the overlay stays up during the refresh.
                                loading_Trans_care_id.setVisibility(View.GONE);
                                try {
                                    JSONObject jObj = new JSONObject(response.toString());
                                    // Checks "status" before "error". Success shows the server's
                                    // data text and closes the screen. Any other status shows the
                                    // data text and stays. A body with neither key gets a generic
                                    // message.
                                    if (jObj.has("status"))
                                    {
                                        if (jObj.getString("status").equals("success"))
                                        {
                                            String data = jObj.getString("data");
                                            Toast.makeText(getApplicationContext(),""+data,Toast.LENGTH_SHORT).show();
                                            finish();
                                            overridePendingTransition(0,0);
                                        }
                                        else
                                        {
                                            String data = jObj.getString("data");
                                            Toast.makeText(getApplicationContext(),""+data,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else if (jObj.has("error"))
                                    {
                                        String error_message = jObj.getString("error");
                                        // Only invalid_grant triggers a refresh with the same
                                        // request and tag; any other error string is shown as is.
                                        if(error_message.equals("invalid_grant"))
                                        {
                                            // token expired: refresh it and resend this request
                                            loading_Trans_care_id.setVisibility(View.VISIBLE);
                                            AccessToken.GetAccessToken(Doctor_PharmacyCardClick_Activity.this,jsonObjReq_Reports,null,null,"req_sharing_noteCard_pharmacy");
                                            return;
                                        }
                                        else
                                        {
                                            Toast.makeText(getApplicationContext(),""+error_message,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(getApplicationContext(),"Server Error!! Please Try Again Later",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                loading_Trans_care_id.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.i(TAG,"Share Pharmacy Error: " + error.getMessage());
                        // Volley reports HTTP 401/403 as AuthFailureError. That case takes the
                        // same refresh-and-resend path with the overlay kept visible; every other
                        // failure just hides the overlay.
                        if(error instanceof AuthFailureError)
                        {
                            loading_Trans_care_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(Doctor_PharmacyCardClick_Activity.this,jsonObjReq_Reports,null,null,"req_sharing_noteCard_pharmacy");
                        }
                        else
                        {
                            loading_Trans_care_id.setVisibility(View.GONE);
                        }
                    }
                }) {
            // Sends JSON in both directions and authorizes with the bearer token read from
            // Config.ACCESS_TOKEN at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        // Initial timeout argument 0, with Volley's default retry count and backoff multiplier.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same tag that is passed to AccessToken for the resend.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports,"req_sharing_noteCard_pharmacy");
    }


    /**
     * Closes the screen without a transition animation; the header back button also goes through
     * here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
    }
}
