/*
 * Shows a tabbed search screen whose tabs are partly a fixed set and partly a list of provider
 * types fetched from the server. onCreate reads the optional person extras, wires the back view
 * and footer navigation, then calls setupViewPager. setupViewPager sends an authenticated GET and,
 * on success, fills the parallel id and namelist lists and builds the adapter. ViewPagerAdapter
 * reads those same lists in getItem, so they must be filled before the pager is given the adapter.
 * Every navigation path finishes this activity and passes healthapp_id and familyName on, so the
 * next screen keeps the same person context.
 */
package in.healthapp.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.cust_fragment.PatienHomeSearchLabFragment;
import in.healthapp.customer.cust_fragment.PatientHomeSearchDoctorsFragment;
import in.healthapp.customer.cust_fragment.PatientProviderSearch;
import in.healthapp.customer.cust_fragment.PatientTabHomeFragment;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientHomeSearch_Activity extends AppCompatActivity {

    String TAG = this.getClass().getSimpleName();
    /**
     * Static, so it is shared across instances and reachable from other classes; each onCreate
     * overwrites it with the pager from the current layout.
     */
    public static ViewPager viewPager;
    ViewPagerAdapter adapter;
    Typeface Font_Regular, Font_Bold;
    PrefManager_Token pref;
    RelativeLayout loading_Rl;
    /*Footer*/
    RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
    /**
     * Both stay empty unless the launching intent carries them. An empty healthapp_id makes
     * PatientHome_Activity the home and back target instead of the family screen.
     */
    String healthapp_id = "", familyName = "";
    private TabLayout tabLayout;
    /**
     * Parallel to namelist: index i of each list holds the id and name of the same provider type,
     * in response order. Both lists only grow, and setupViewPager fills them from the server
     * response.
     */
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> namelist = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.patient_home_search_scrollable_activity);
        pref = new PrefManager_Token(this);

        // getExtras returns null when the intent has no extras, so the empty defaults above are
        // kept.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthapp_id = extras.getString("health_app_id", "");
            familyName = extras.getString("name", "");
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        // Hidden at first; setupViewPager shows it when the request starts, and both the response
        // and error callbacks hide it again.
        loading_Rl.setVisibility(View.GONE);

        // The same mode is applied again in onResume, so the keyboard stays hidden when the user
        // comes back to this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // getCurrentFocus can be null right after setContentView, so the keyboard is only
        // dismissed when some view already has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*footer*/
        {
            myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
            myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
            myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
            myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
            mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

            TextView home_txt = (TextView) findViewById(R.id.home_txt);
            home_txt.setTypeface(Font_Regular);
            TextView bookings_txt = (TextView) findViewById(R.id.bookings_txt);
            bookings_txt.setTypeface(Font_Regular);
            TextView request_txt = (TextView) findViewById(R.id.request_txt);
            request_txt.setTypeface(Font_Regular);
            TextView analytics_txt = (TextView) findViewById(R.id.analytics_txt);
            analytics_txt.setTypeface(Font_Regular);
            TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
            sett_txt.setTypeface(Font_Regular);
        }
        // Goes to the family screen with the same extras when a health_app_id was supplied,
        // otherwise to the plain patient home. Unlike the other footer items, it does not check
        // the network first.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!healthapp_id.equals("")) {
                    Intent intent = new Intent(PatientHomeSearch_Activity.this, PatientMyFamilyHome_Activity.class);
                    intent.putExtra("health_app_id", healthapp_id);
                    intent.putExtra("name", familyName);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(PatientHomeSearch_Activity.this, PatientHome_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each remaining footer item checks connectivity first. When offline it only shows
                // a toast and leaves this screen open; when online it opens its target with the
                // current extras and finishes this one.
                if (Utils.isNetworkAvailable(PatientHomeSearch_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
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
                if (Utils.isNetworkAvailable(PatientHomeSearch_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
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
                if (Utils.isNetworkAvailable(PatientHomeSearch_Activity.this)) {
                    Intent i = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    i.putExtra("health_app_id", healthapp_id);
                    i.putExtra("name", familyName);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(PatientHomeSearch_Activity.this)) {
                    Intent intent = new Intent(PatientHomeSearch_Activity.this, PatientLabRequest_Activity.class);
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
        // Called last, so loading_Rl, tabLayout and viewPager are already bound when the response
        // callback uses them.
        setupViewPager();


    }


    /**
     * Keeps one title and one stored fragment per tab, and its page count comes from the stored
     * list. Only positions 1 and 2 are served from the stored fragments; position 0 and positions
     * 3 onward are built fresh from namelist and id.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                // The all-providers tab receives the full list of provider names.
                case 0:
                    fragment = PatientTabHomeFragment.newInstance(namelist);
                    break;
                case 1:
                    fragment = mFragmentList.get(position);
                    break;
                case 2:
                    fragment = mFragmentList.get(position);
                    break;
                // Example: with two provider types, getCount is 5 and position 4 maps to index 1
                // of both id and namelist. So id and namelist must hold at least getCount minus 3
                // entries.
                default:
                    // provider tabs follow the three fixed tabs
                    fragment = PatientProviderSearch.newInstance(id.get(position - 3), namelist.get(position - 3));

                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals 3 plus the number of provider names, since setupViewPager adds three fixed
            // tabs and then one tab per name.
            return mFragmentList.size();
        }

        /**
         * The fragment and title lists grow together, so position i always has its title at index
         * i.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupViewPager() {
        // The overlay covers the screen while provider types load; no tabs exist until the
        // response arrives.
        loading_Rl.setVisibility(View.VISIBLE);
        String tag_string_req = "req_providers";

        // The token is copied into the static Config field, which getHeaders reads when Volley
        // builds the request.
        Config.ACCESS_TOKEN = pref.getTOKEN();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_TYPE_PROVIDER_SEARCH, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "ProviderType Response: " + response.toString());
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Parses the response again into a new object. json is then reused to
                            // hold each array element in turn.
                            JSONObject json = new JSONObject(response.toString());
                            JSONArray mainData = json.getJSONArray("data");
                            for (int i = 0; i < mainData.length(); i++) {
                                json = mainData.getJSONObject(i);


                                // Both name and id are read before either list changes. A missing
                                // key therefore throws before any add, and the two lists stay the
                                // same length.
                                String name = json.getString("name");
                                id.add(json.getString("id"));
                                namelist.add(name);


                            }
                        } catch (Exception e) {

                            // A parse failure is only logged. The tabs below are still built from
                            // the entries added before the failure, or from just the three fixed
                            // tabs if none were added.
                            e.printStackTrace();

                        }
                        // The adapter is built only inside the success callback, so after an error
                        // response the pager gets no adapter and no tabs appear.
                        adapter = new ViewPagerAdapter(getSupportFragmentManager());
                        adapter.addFragment(new PatientTabHomeFragment().newInstance(namelist), "ALL PROVIDERS");
                        adapter.addFragment(new PatientHomeSearchDoctorsFragment(), "DOCTORS");
                        adapter.addFragment(new PatienHomeSearchLabFragment(), "LABS");
                        // Adds one titled tab per provider name, in server order; getItem builds
                        // these pages from id and namelist rather than returning the fragments
                        // stored here.
                        for (int i = 0; i < namelist.size(); i++) {
                            adapter.addFragment(new PatientProviderSearch(), namelist.get(i));
                            adapter.notifyDataSetChanged();
                        }

                        tabLayout.setupWithViewPager(viewPager);

                        viewPager.setAdapter(adapter);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only logs and hides the overlay. The user sees no message, and the
                // screen stays without tabs.
                Log.d(TAG, "ProviderType Error: " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends JSON accept and content-type headers with a bearer token from
                // Config.ACCESS_TOKEN, as set at the start of setupViewPager.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");

                headers.put("Authorization",
                        "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }


        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        // Handles both the system back button and the header back view, using the same rule as the
        // Home footer item. Without a health_app_id it goes to the patient home; otherwise it goes
        // to the family screen with the id and name. This activity is finished either way.
        if (healthapp_id.equals("")) {
            Intent i = new Intent(getApplicationContext(), PatientHome_Activity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), PatientMyFamilyHome_Activity.class);
            intent.putExtra("health_app_id", healthapp_id);
            intent.putExtra("name", familyName);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }


}
