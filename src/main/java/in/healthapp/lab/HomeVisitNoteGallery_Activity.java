/*
 * Fetches the note shared for one home visit, whose id arrives as "home_visit_id", and shows the
 * doctor name, date and time plus a two-column grid of the note's images. onCreate sets up fonts,
 * the image loader and the bottom tab bar, then calls loadReports only if the network is
 * available, otherwise it shows the offline panel. loadReports sends one authenticated Volley GET
 * whose listeners fill the views and build HomeVisitNoteRecyclerAdapter. On auth errors,
 * AccessToken.GetAccessToken receives the same request for a retry. Every tab, and the back key,
 * start another screen and finish this one.
 */
package in.healthapp.lab;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.ReportGalleryUtils;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.HomeVisitNoteRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVisitNoteGallery_Activity extends AppCompatActivity{

    private ArrayList<String> empty;
    ReportGalleryUtils reportGalleryUtils;
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    DatabaseHandler_Large dh_large;
    String TAG = getClass().getSimpleName();
    private PrefManager_Token prefM_token;
    ImageLoader loader;

    private int columnWidth;
    TextView note, date, doctorname;
    Typeface Font_Regular, Font_Bold;
    LinearLayout notelinear;
    /**
     * Kept as a field so the listeners, which are created inside this request's own constructor
     * call, can pass the same request to AccessToken.GetAccessToken for a retry.
     */
    JsonObjectRequest jsonObjReq;

    RecyclerView.Adapter mAdapter;
    RecyclerView recylerView;
    RelativeLayout home_rl;

    /**
     * Appended to the note URL; stays empty when the intent has no extras or no "home_visit_id"
     * key, so the request then goes to the base URL alone.
     */
    String homevisit_id ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homevisitnote_gallery);

        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        dh_large = new DatabaseHandler_Large(this);

        empty = new ArrayList<String>();
        empty.add("");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            homevisit_id = extras.getString("home_visit_id","");
        }


        reportGalleryUtils = new ReportGalleryUtils(this);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);

        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recylerView = (RecyclerView)findViewById(R.id.recylerView);
        recylerView.setFocusable(false);
        recylerView.setNestedScrollingEnabled(false);

        date =(TextView)findViewById(R.id.date);
        note =(TextView)findViewById(R.id.note);
        doctorname=(TextView)findViewById(R.id.doctorname);
        notelinear=(LinearLayout)findViewById(R.id.notelinear);

        note.setTypeface(Font_Regular);
        date.setTypeface(Font_Regular);
        doctorname.setTypeface(Font_Regular);




        // onCreate checks the network only once; offline it shows the panel and does not call
        // loadReports later.
        if (Utils.isNetworkAvailable(this)) {
            loadReports();
        } else {
            offline_Rl.setVisibility(View.VISIBLE);
        }

        TextView home_Txt =(TextView)findViewById(R.id.home_txt);
        TextView Generate_Txt =(TextView)findViewById(R.id.generate_txt);
        TextView homevisit_txt =(TextView)findViewById(R.id.homevisit_txt);
        TextView profile_txt =(TextView)findViewById(R.id.profile_txt);
        TextView reports_txt =(TextView)findViewById(R.id.reports_txt);

        home_Txt.setTypeface(Font_Regular);
        Generate_Txt.setTypeface(Font_Regular);
        homevisit_txt.setTypeface(Font_Regular);
        profile_txt.setTypeface(Font_Regular);
        reports_txt.setTypeface(Font_Regular);

        home_rl = (RelativeLayout)findViewById(R.id.home_rl_id);
        // Home is the only tab that opens without a network check. Each tab starts its screen and
        // then finishes this one, with no transition animation.
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in1 = new Intent(HomeVisitNoteGallery_Activity.this.getApplicationContext(), LabHome_Activity.class);
                startActivity(in1);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        RelativeLayout generate_rl_id = (RelativeLayout)findViewById(R.id.generate_rl_id);
        generate_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(HomeVisitNoteGallery_Activity.this)) {

                    Intent in1 = new Intent(HomeVisitNoteGallery_Activity.this.getApplicationContext(), SearchHealthAppIdActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(HomeVisitNoteGallery_Activity.this.getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl_id);
        profile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HomeVisitNoteGallery_Activity.this)) {
                    Intent i = new Intent(HomeVisitNoteGallery_Activity.this.getApplicationContext(), LabMyProfile.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(HomeVisitNoteGallery_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        RelativeLayout upload_rl_id = (RelativeLayout)findViewById(R.id.upload_rl_id);
        upload_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.isNetworkAvailable(HomeVisitNoteGallery_Activity.this)) {

                    Intent in1 = new Intent(HomeVisitNoteGallery_Activity.this.getApplicationContext(), LabUploadReportActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(HomeVisitNoteGallery_Activity.this.getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();

                }
            }
        });

        RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
        homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HomeVisitNoteGallery_Activity.this)) {
                    Intent in1 = new Intent(HomeVisitNoteGallery_Activity.this.getApplicationContext(), HomeVisitRequestActivity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(HomeVisitNoteGallery_Activity.this.getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Requests the shared note for homevisit_id and fills the header views and the image grid from
     * the reply. The lists are local and final so the anonymous listener can fill them, and each
     * call starts from empty lists.
     */
    public  void loadReports() {

        final ArrayList<String> imagePath = new ArrayList<String>();
        final ArrayList<String> arraynote = new ArrayList<String>();
        final ArrayList<String> arrayconsultdate = new ArrayList<String>();
        final ArrayList<String> arrayapprovetime = new ArrayList<String>();
        final ArrayList<String> arraydocname = new ArrayList<String>();
        // Copies the stored token into the shared Config field that getHeaders reads. Volley calls
        // getHeaders when it sends the request, so a retry after a token refresh uses whatever
        // Config.ACCESS_TOKEN holds at that moment.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Rl.setVisibility(View.VISIBLE);

        String URL = AppAPIUrl.URL_VIEW_LAB_SHARENOTE+homevisit_id;

        jsonObjReq = new JsonObjectRequest(Request.Method.GET,

                URL, null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "HomeVisit Gallery response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");

                    // Only the exact status "success" fills the screen; any other status shows the
                    // server's "data" value as a toast.
                    if (status.equals("success")) {
                        JSONObject dataObj = jObj.getJSONObject("data");

                        String notes = dataObj.getString("note");


                        String name = dataObj.getString("doctor_name");
                        String consultDate = dataObj.getString("consultDate");
                        String approveTime = dataObj.getString("approveTime");
                        // The header reads consult date, comma, space, approve time; values "A"
                        // and "B" show as "A, B".
                        date.setText(consultDate+", "+approveTime);
                        doctorname.setText(name);

                        ArrayList stringArrayList = new ArrayList<>();



                        JSONArray jsonData_images = dataObj.getJSONArray("images");
                        for (int ii = 0; ii < jsonData_images.length(); ii++) {
                            // Each image entry's "fileName" becomes a full URL by prefixing
                            // Config.DOC_NOTE_IMAGE_URL.
                            String image = ((JSONObject) jsonData_images.get(ii)).getString("fileName");

                            imagePath.add(Config.DOC_NOTE_IMAGE_URL + image);
                        }

                        // The note, date, time and doctor lists each get exactly one element,
                        // while imagePath gets one per image; with three images the adapter
                        // receives lists of sizes 3, 1, 1, 1 and 1.
                        arraynote.add(notes);
                        arrayconsultdate.add(consultDate);
                        arrayapprovetime.add(approveTime);
                        arraydocname.add(name);

                        // A note without images shows the no-data panel, even though the date and
                        // doctor name have already been set above.
                        if(imagePath.size()!=0) {

                        // A new two-column GridLayoutManager and adapter replace any earlier ones
                        // on each successful load.
                        recylerView
                                .setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

                        HomeVisitNoteRecyclerAdapter reportGalleryAdapter = new HomeVisitNoteRecyclerAdapter(HomeVisitNoteGallery_Activity.this,imagePath,arraynote,arrayconsultdate,arrayapprovetime,arraydocname);
                        recylerView.setItemAnimator(new DefaultItemAnimator());
                        recylerView.setAdapter(reportGalleryAdapter);
                        loading_Rl.setVisibility(View.GONE);
                        nodata_Rl.setVisibility(View.GONE);
                    }
                        else
                        {
                            loading_Rl.setVisibility(View.GONE);
                            nodata_Rl.setVisibility(View.VISIBLE);
                        }



                    } else {
                        String data = jObj.getString("data");
                        Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
                // This second parse runs after every reply, whether or not it succeeded. An
                // "error" of "invalid_grant" starts a token refresh that receives this same
                // request. Any other "error" value shows the generic server-error toast. A reply
                // with no "error" key throws here and is caught silently, which is what happens on
                // a normal success.
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.getString("error").equals("invalid_grant")) {
                        AccessToken.GetAccessToken(HomeVisitNoteGallery_Activity.this, jsonObjReq, null, null, "home_visit_note_gallery_lab");
                    } else {
                        Toast.makeText(HomeVisitNoteGallery_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "HomeVisit Gallery Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only AuthFailureError, which Volley raises for 401 and 403 replies, leads to a
                // token refresh. Other failures are only logged, leaving the screen with no data
                // and no message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HomeVisitNoteGallery_Activity.this, jsonObjReq, null, null, "home_visit_note_gallery_lab");
                }

            }
        }) {
            /**
             * Passing some request headers
             * */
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
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_note_gallery_lab");

    }


    @Override
    public void onBackPressed() {
        // Back always opens HomeVisitRequestActivity as a new screen and finishes this one,
        // instead of returning to whatever launched it.
        Intent intent=new Intent(getApplicationContext(),HomeVisitRequestActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

}
