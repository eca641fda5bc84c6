/*
 * Shows one provider's details, all passed in as string extras on the launching Intent: name,
 * address, type, facilities, hours, email, website, description, phone numbers and a
 * comma-separated list of image file names. onCreate reads the extras once, fills the views, hides
 * each optional row whose value equals an empty string, and wires the buttons. The phone numbers
 * and the health_app_id/name extras are kept in fields so that contactDialog and the tab listeners
 * can read them later. Image names become URLs shown in a ViewPager, and addBottomDots redraws one
 * dot per page, lighting the current one, whenever the page listener reports a selection.
 */
package in.healthapp.customer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.HospHalfScreenImageAdapter;

import java.util.ArrayList;

public class Patient_HospitalCardClick_Activity extends AppCompatActivity {
    Typeface Font_Regular, Font_Bold;
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    /**
     * healthapp_id and familyName start as "" and are then overwritten from extras; the home tab
     * branches on whether healthapp_id is empty. The four phone fields are read only when
     * contactDialog builds its list.
     */
    String healthapp_id = "", familyName = "", landline, landphones, mobile, mobilephones;
    /**
     * Backs the image pager; its size also sets how many dots addBottomDots draws and which index
     * counts as the last page.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    private TextView name_tv_id;
    private HospHalfScreenImageAdapter imageadapter;
    private ViewPager viewPager;
    /**
     * Rebuilt from scratch on every addBottomDots call, so it always has one entry per current
     * image.
     */
    private TextView[] dots;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_hospitalcardclick_activity);
        // Both fonts are loaded from assets using file names held in string resources. Regular is
        // used for body text; bold is used for the name and the booking button.
        Font_Regular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getResources().getString(R.string.font_bold));


        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back row is hidden by default in the layout, so it is shown here. It routes to
        // onBackPressed, which finishes without animation.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent i = getIntent();
        final String name = i.getStringExtra("name_id");
        Log.e("aaaa", name);
        String address = i.getStringExtra("address_id");
        String district = i.getStringExtra("district_id");
        String image = i.getStringExtra("image_id");
        String state = i.getStringExtra("state_id");
        String country = i.getStringExtra("country_id");
        String facilities = i.getStringExtra("facilities");
        // Only the bracket characters are removed, so "[ICU, Lab]" becomes "ICU, Lab". "[]"
        // becomes "", which hides the facilities row further down.
        facilities = facilities.replace("[", "").replace("]", "");
        Log.e("aaa", "aaaaaa" + facilities);
        String provider = i.getStringExtra("provider_id");
        String email = i.getStringExtra("email_id");
        String website = i.getStringExtra("website_id");
        String description = i.getStringExtra("description");
        String startime =i.getStringExtra("start_time");
        String closetime =i.getStringExtra("close_time");
        i.getStringExtra("username_id");
        mobile = i.getStringExtra("mobile_id");
        mobilephones = i.getStringExtra("opt_mobile_id");
        landline = i.getStringExtra("landline_id");
        landphones = i.getStringExtra("opt_landline_id");
        // health_app_id and name are not shown on this screen; they are only forwarded to the
        // screens launched from the buttons and tabs.
        healthapp_id = i.getStringExtra("health_app_id");
        familyName = i.getStringExtra("name");
        // Declared final so the booking listener can capture it; it is passed on as "id" together
        // with the provider name.
        final String id_provider = i.getStringExtra("id");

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
        TextView bt_BookAppointment = (TextView) findViewById(R.id.book_appointment);
        CircularImageView thumbnail = (CircularImageView) findViewById(R.id.thumbnail);
        CardView card_view = (CardView) findViewById(R.id.card_view);
        TextView addresshint = (TextView) findViewById(R.id.addresshint);
        TextView providertypehint = (TextView) findViewById(R.id.providertypehint);
        TextView email_hint = (TextView) findViewById(R.id.email_hint);
        TextView website_hint = (TextView) findViewById(R.id.website_hint);
        TextView description_hint = (TextView) findViewById(R.id.description_hint);
        TextView starttime_hint = (TextView) findViewById(R.id.starttime_hint);
        TextView closetime_hint = (TextView) findViewById(R.id.closetime_hint);
        TextView facility_hint_id= (TextView) findViewById(R.id.facility_hint_id);

         viewPager = (ViewPager) findViewById(R.id.view_pager);
         dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
         name_tv_id= (TextView) findViewById(R.id.name_tv_id);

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
        bt_BookAppointment.setTypeface(Font_Bold);
        name_tv_id.setText(name);
        txtTitle_provider.setText(provider);
        txtTitle_Address.setText(address);
        // The short line uses "district,state", while the full address line below uses " , "
        // separators and adds the country. For example, "A,B" here becomes "A , B , C" there.
        txtTitle_district.setText(district+"," + state);
        txtTitle_country.setText(country);
        txtAll_Address.setText(address);
         txtAll_Address1.setText(district+" , " + state+" , "+country);
        // This is a case-insensitive substring test, so any type containing "pharmacy" (such as
        // "Pharmacy Store") hides the booking button.
        if (provider.toLowerCase().contains("pharmacy")) {
            bt_BookAppointment.setVisibility(View.GONE);

        } else {
            bt_BookAppointment.setVisibility(View.VISIBLE);
        }
        Log.e("image","image--"+image);
        if(!image.equals("") && !image.isEmpty())
        {
            // Each piece is trimmed, blank pieces are skipped, and the rest are prefixed with
            // Config.HOSPITAL_IMAGE_URL. For example, "a.jpg, ,b.jpg" yields two URLs,
            // base+"a.jpg" and base+"b.jpg".
            String[] imageList=image.split(",");
            for(String item:imageList)
            {
                if(!item.trim().isEmpty())
                    imagesList.add(Config.HOSPITAL_IMAGE_URL+item.trim());
            }
            Log.e("imagesList","imagesList--"+imagesList.size());
        }

            // Any exception from building the adapter or drawing the dots is printed and
            // swallowed, so the rest of onCreate still runs.
            try {
                // When no usable image names survive, one fixed drawable entry is added so the
                // pager shows a single page with one dot instead of none.
                if(imagesList.size()==0)
                {
                    String drawableurl = "drawable://2131165366";
                    imagesList.add(drawableurl);
                }
                imageadapter = new HospHalfScreenImageAdapter(Patient_HospitalCardClick_Activity.this, imagesList);
                viewPager.setAdapter(imageadapter);
                // Must run after imagesList is complete, because the dot count comes from its
                // size. Index 0 matches the pager's initial page.
                addBottomDots(0);
            }catch (Exception e)
            { e.printStackTrace();
            }

        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // The facilities text and its hint are hidden separately because, unlike the rows below,
        // they have no shared group layout.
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

        // The number list is built when the button is tapped, from the fields filled earlier in
        // onCreate.
        bt_ConnectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDialog();

            }
        });
        bt_BookAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the tabs, this launch does not finish the activity, so back returns to
                // this screen.
                Intent i=new Intent(Patient_HospitalCardClick_Activity.this,PatientDoctorSearchProvider.class);
                i.putExtra("health_app_id", healthapp_id);
                i.putExtra("name", familyName);
                i.putExtra("id",id_provider);
                i.putExtra("name_id",name);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty healthapp_id opens the general patient home with no extras. Otherwise
                // the family home gets the id and name. This screen finishes either way.
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(Patient_HospitalCardClick_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(Patient_HospitalCardClick_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        });
        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each remaining tab needs the network. Without it, only a toast is shown and the
                // user stays here; with it, health_app_id and name are forwarded and this screen
                // finishes.
                if (Utils.isNetworkAvailable(Patient_HospitalCardClick_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(Patient_HospitalCardClick_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_HospitalCardClick_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(Patient_HospitalCardClick_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_HospitalCardClick_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(Patient_HospitalCardClick_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Despite the field name, this tab opens the lab request screen, following the same
        // network check and extras as the other tabs.
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(Patient_HospitalCardClick_Activity.this)) {
                    Intent intent = new Intent(Patient_HospitalCardClick_Activity.this, PatientLabRequest_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(Patient_HospitalCardClick_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Lists the landline and mobile extras first, then each non-empty piece of the comma-separated
     * optional landline and mobile extras. Tapping an entry opens the dialer with that number and
     * closes the dialog. If starting the dialer throws, the NoSim message is shown and the dialog
     * stays open.
     */
    public void contactDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.hospital_custom_phone);
        ListView list=(ListView)dialog.findViewById(R.id.list_contacts);

        final ArrayList<String> contactlist=new ArrayList<String>();
        // These two are added unconditionally, so they keep the first two positions even when
        // empty.
        contactlist.add(landline);
        contactlist.add(mobile);
        // String.split keeps interior empty pieces and drops trailing ones. For example,
        // "111,,222" gives ["111","","222"], and the check keeps only "111" and "222". An empty
        // string gives [""], which adds nothing.
        String[] landphnearray=landphones.split(",");
        for(int i=0;i<landphnearray.length;i++) {
            if(!landphnearray[i].equals("")) {
                contactlist.add(landphnearray[i]);
            }
        }
            String[] mobphnearray=mobilephones.split(",");
        for(int i=0;i<mobphnearray.length;i++) {
            if (!mobphnearray[i].equals("")) {
                contactlist.add(mobphnearray[i]);
            }
        }
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,R.layout.list_text_contact_no, contactlist);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                try {
                    // ACTION_DIAL only pre-fills the dialer, and the user must confirm the call.
                    // The list position maps directly to contactlist because the adapter shows
                    // that same list.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + contactlist.get(position)));
                    startActivity(callIntent);
                    dialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(Patient_HospitalCardClick_Activity.this,getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }


    /**
     * Clears the layout first so repeated calls don't stack dots. It draws every dot dark, then
     * lights the one at currentPage, which must be below imagesList.size(). For example, with 3
     * images and page 1, the dots are dark, light, dark.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[imagesList.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getApplicationContext());
            // The HTML entity is turned into a bullet character, so each dot is a text glyph sized
            // and coloured like text.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setTextColor(getResources().getColor(R.color.dot_dark));
            dotsLayout.addView(dots[i]);
        }

        // Guards against an empty list, where dots[currentPage] would be out of range.
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_light));
    }

    /**
     * Only onPageSelected does work: it redraws the dots for the new page. The last-page branch
     * only logs, and the scroll callbacks are empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            if (position == imagesList.size() - 1) {
                // last page
                Log.e("last page", "last page");
            } else {
                // still pages are left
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
     * Finishes with no transition animation, matching the zero transitions used when the other
     * screens are launched.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
