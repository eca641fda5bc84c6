/*
 * Shows one text page, such as about, contact, privacy, terms or help, chosen by the "type" and
 * "title" extras. When the device is online, GetContent fetches the page as JSON, stores it in the
 * local table named by type plus "_db" and renders it. When offline, or when the request fails,
 * the last stored copy is read back from that table instead. Set_Content handles all three paths:
 * it hides the loading, no-data and offline panels, then shows the no-data panel for an empty
 * string or the text parsed as HTML.
 */
package in.healthapp.others;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.DatabaseHandler_Large;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class More_Activity extends AppCompatActivity {
    /**
     * Built from the runtime class name and used as the log tag by the request callbacks.
     */
    String TAG = this.getClass().getSimpleName();
    String title,type;
    TextView heading_Tv;
    TextView desc_Tv;
    RelativeLayout loading_Rl,nodata_Rl,offline_Rl;
    Typeface Font_Regular,Font_Bold;
    /**
     * Local cache of page text per type. It is written only after a successful response and read
     * on the offline and error paths.
     */
    DatabaseHandler_Large dh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        dh = new DatabaseHandler_Large(getApplicationContext());
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");

        RelativeLayout back_rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        heading_Tv = (TextView)findViewById(R.id.head_tv_id);
        desc_Tv = (TextView)findViewById(R.id.desc_tv_id);

        // The heading is the title extra followed by " : ". A missing extra makes it "null : ".
        heading_Tv.setText(title + " : ");

        heading_Tv.setTypeface(Font_Bold);
        desc_Tv.setTypeface(Font_Regular);

        loading_Rl = (RelativeLayout)findViewById(R.id.loading_rl_id);
        nodata_Rl = (RelativeLayout)findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout)findViewById(R.id.offline_rl_id);

        TextView loading_txt = (TextView)findViewById(R.id.loading_tv_id);
        TextView nodata_txt = (TextView)findViewById(R.id.nodata_tv2_id);
        TextView offline_txt = (TextView)findViewById(R.id.offline_tv_id);

        nodata_txt.setText(getResources().getString(R.string.no_data));

        loading_txt.setTypeface(Font_Regular);
        nodata_txt.setTypeface(Font_Regular);
        offline_txt.setTypeface(Font_Regular);

        // Only the online branch shows the loading panel; the offline branch goes straight to
        // Set_Content.
        if (Utils.isNetworkAvailable(More_Activity.this)) {
            GetContent();
        }
        else {
            String content_text = "";
            try {
                List<String> content_list = new ArrayList<>();
                // The loop keeps only the last string in the list, so with several cached rows the
                // last one returned wins. An empty list leaves "" and the no-data panel appears.
                content_list = dh.getData(2, type+"_db");
                for (int i = 0; i < content_list.size(); i++) {
                    content_text = content_list.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Set_Content(content_text);
        }
    }

    /**
     * Hiding all three panels first is also how the loading panel shown by GetContent is
     * dismissed, on both success and error.
     */
    private void Set_Content(String content_text) {
        loading_Rl.setVisibility(View.GONE);
        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);

        if (content_text.equals("")){
            nodata_Rl.setVisibility(View.VISIBLE);
        } else {
            nodata_Rl.setVisibility(View.GONE);
            // From API 24 the overload of Html.fromHtml that takes a mode flag is used; older
            // releases only have the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                desc_Tv.setText(Html.fromHtml(content_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                desc_Tv.setText(Html.fromHtml(content_text));
            }
        }
    }

    private void GetContent() {
        // The type names the Volley request tag, the endpoint and the cache table, so all three
        // stay tied to one page.
        String tag_string_req = "request_" + type;
        String URL = "";

        loading_Rl.setVisibility(View.VISIBLE);
        // Picks the endpoint from type. Any other value leaves URL empty, and the request is still
        // queued.
        if (type.equals("about")){
            URL = AppAPIUrl.URL_ABOUTUS;
        } else if (type.equals("contact")){
            URL = AppAPIUrl.URL_CONTACTUS;
        } else if (type.equals("privacy")){
            URL = AppAPIUrl.URL_PRIVACY;
        } else if (type.equals("terms")){
            URL = AppAPIUrl.URL_TERMS;
        } else if (type.equals("help")){
            URL = AppAPIUrl.URL_HELP;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, " Response: " + response.toString());
                String content_text = "";
                try {
                    // Text comes from the "content" field of the response's "terms" object. If
                    // either is absent, the exception leaves content_text empty and the cache
                    // untouched, so the no-data panel appears.
                    JSONObject jObj = response.getJSONObject("terms");
                    String heading = jObj.getString("content");
                    content_text = jObj.getString("content");

                    // Clearing before adding keeps a single stored copy per type, which the
                    // offline loop then returns.
                    dh.clearall(type+"_db");
                    dh.addfav(1, content_text, "", "", "",
                            "","","", "", "", "", "", "", type+"_db");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Set_Content(content_text);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, " Error: " + error.getMessage());
                // On error the cached copy is shown, or the no-data panel when there is none.
                loading_Rl.setVisibility(View.GONE);
                String content_text = "";
                try {
                    List<String> content_list = dh.getData(2, type+"_db");
                    for (int i = 0; i < content_list.size(); i++) {
                        content_text = content_list.get(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Set_Content(content_text);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only an Accept header is sent with this GET.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish, this turns off the closing animation.
        overridePendingTransition(0, 0);
    }
}
