/*
 * A pharmacy feedback screen: the user picks a star rating, enters a title and description, and
 * the screen POSTs them as JSON with a bearer token to the feedback endpoint. onCreate binds the
 * views, keeps a text label in step with the rating bar, wires the bottom tab bar, and guards the
 * submit button with a network check and rating-based validation before it calls sendFeedback.
 * sendFeedback builds the request body, shows a loading overlay and queues a Volley request. That
 * request is kept in a field so its listeners can pass it to AccessToken.GetAccessToken and
 * onDestroy can cancel it. Back presses go through the Home tab's click handler, so that handler
 * must be set before any back press.
 */
package in.healthapp.pharmacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PharmacyFeedBack_Activity extends Activity {

    private static final String TAG = PharmacyFeedBack_Activity.class.getSimpleName();

    RelativeLayout loading_Rl, myHome, myRequests, myBooking,myAnalytics, mySettings;
    TextView rateText, titleText, descText;
    RatingBar ratingBar;

    /**
     * Starts at 3 so that a submit without touching the bar sends 3. That value falls in the
     * branch that demands a title and a description, and it matches the "It's Good" label set in
     * onCreate.
     */
    float starRating = (float) 3.0;
    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    Button btnSubmit;
    /**
     * Holds the most recent request. Each sendFeedback call overwrites it, and both the response
     * and error listeners hand this same object to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    LinearLayout linearLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phar_feedback_activity);

        // Must exist before any submit, because sendFeedback reads the stored token from it.
        prefM_token = new PrefManager_Token(this);
        // Font path
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        //getting identification objects
        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        linearLayout2 = (LinearLayout) findViewById(R.id.rate_ll_id);
        rateText = (TextView) findViewById(R.id.rating_star_text);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        titleText = (TextView) findViewById(R.id.rate_title);
        descText = (TextView) findViewById(R.id.rate_description);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
        myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
        myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
        mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

        //default label for the initial 3-star rating
        rateText.setText("It's Good");

        // The header back control is shown here and sends taps to onBackPressed, which in turn
        // clicks the Home tab.
        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // applying Font style to all text views
        rateText.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text1)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text2)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_title)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_description)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.btnSubmit)).setTypeface(Font_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.rating_star_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.feedback_head1_id)).setTypeface(Font_Bold);

        // Keeps the soft keyboard closed when the screen opens, even though it has text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The label comes from ordered thresholds. For example, 1 gives Poor, 1.5 gives
                // Need Improvements, 2.5 gives It's Good, 3.5 gives It's Very Good, and 4.5 or 5
                // gives Excellent. A rating of 0 is not equal to 1 but is at most 2, so it shows
                // Need Improvements while submit still rejects it.
                starRating = rating;
                if (rating == 1) rateText.setText("Poor");
                else if (rating <= 2) rateText.setText("Need Improvements");
                else if (rating <= 3) rateText.setText("It's Good");
                else if (rating <= 4) rateText.setText("It's Very Good");
                else rateText.setText("Excellent!");
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        //Change icon color for Feedback
        ImageView home_iv = (ImageView) findViewById(R.id.feed_iv_id);
        // Tints the feedback tab's icon and label with icon_color so the tab bar marks this screen
        // as the current one.
        home_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        TextView home_tv = (TextView) findViewById(R.id.app_txt);
        home_tv.setTextColor(getResources().getColor(R.color.icon_color));

        //Home functionality
        myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
        // Home opens PharmacyHome_Activity without a connectivity check, unlike the other tabs. It
        // finishes this screen so it is not left on the back stack.
        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PharmacyFeedBack_Activity.this, PharmacyHome_Activity.class);
                startActivity(intent);
                finish();
                // Passing 0 for both animations makes the tab switch appear in place, with no
                // slide.
                overridePendingTransition(0, 0);
            }
        });
        // edit profile functionality
        RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
        editprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Navigation happens only when Utils.isNetworkAvailable reports a connection.
                // Otherwise the user gets a toast and stays on this screen.
                if (Utils.isNetworkAvailable(PharmacyFeedBack_Activity.this)) {
                    Intent in1 = new Intent(PharmacyFeedBack_Activity.this, PharmacyEditProfile_Activity.class);
                    startActivity(in1);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyFeedBack_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //my profile functionality
        RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprofile_rl_id);
        myprofile_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(PharmacyFeedBack_Activity.this)) {
                    Intent intent = new Intent(PharmacyFeedBack_Activity.this, PharmacyMyProfile.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyFeedBack_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // feedback tab (current screen, nothing to do)
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
        // This tab is the current screen, so the empty handler simply takes the tap and nothing
        // changes.
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // settings functionality
        RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
        settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isNetworkAvailable(PharmacyFeedBack_Activity.this)) {
                    Intent intent = new Intent(PharmacyFeedBack_Activity.this, PharmacySetting_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(PharmacyFeedBack_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first: with no network, no field is read or
                // validated and only a toast is shown.
                if (Utils.isNetworkAvailable(PharmacyFeedBack_Activity.this)) {
                    String title = titleText.getText().toString();
                    String desc = descText.getText().toString();
                    // A title and a description are enforced for ratings from 1 up to 3 stars.
                    // Ratings above 3 go straight to sendFeedback, even with empty strings.
                    if (starRating < 1) Toast.makeText(PharmacyFeedBack_Activity.this, "Please provide a minimum of 1 star", Toast.LENGTH_SHORT).show();
                    else if (starRating <= 3) {
                        // low ratings require a title and description
                        if (title.length() == 0) Toast.makeText(PharmacyFeedBack_Activity.this, "Please enter title", Toast.LENGTH_SHORT).show();
                        else {
                            // Worked case: with 2 stars, title "Late" and an empty description,
                            // this toast appears and no request is sent. With 4 stars the same
                            // input would skip these checks.
                            if (desc.length() == 0) Toast.makeText(PharmacyFeedBack_Activity.this, "Please enter a description", Toast.LENGTH_SHORT).show();
                            else {
                                sendFeedback(title, desc);
                            }
                        }
                    } else {
                        sendFeedback(title, desc);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // Http call to send feedback
    public void sendFeedback(String title, String desc) {

        //creating json object
        JSONObject returnedJObject = new JSONObject();
        // The body nests the fields under one key:
        // {"feedback":{"feedback":desc,"title":title,"rating":starRating}}, where rating is a
        // float such as 4.0. If a put throws, the exception is printed and the request still goes
        // out with whatever was added.
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("feedback", desc);
            deviceJObject.put("title", title);
            deviceJObject.put("rating", starRating);
            returnedJObject.put("feedback", deviceJObject);
            // Logs the whole request body, title and description included, at error level.
            Log.e("object", "" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // getting access token
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        //Tag used to cancel the request
        String cancel_req_tag = "send_feedback";
        // The overlay is shown before the request is queued. onResponse hides it at once, and
        // onErrorResponse hides it before branching.
        loading_Rl.setVisibility(View.VISIBLE);

        //Making json object request
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_FEEDBACK, returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Send Feedback Response (onResponse): " + response.toString());
                loading_Rl.setVisibility(View.GONE);

                try {
                    // The response is parsed again from its string form. A status of "Success"
                    // shows a toast, opens the home screen and finishes this one. Any other status
                    // shows an error toast. If there is no status key, getString throws, the
                    // exception is only printed and the user sees nothing.
                    if ((new JSONObject(response.toString())).getString("status").equals("Success")) {
                        Toast.makeText(getApplicationContext(), "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PharmacyFeedBack_Activity.this, PharmacyHome_Activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // This check runs separately from the status check. A reply with no status but
                    // with error "invalid_grant" triggers only the token path. A reply with no
                    // error key throws here, and the exception is printed and ignored.
                    if ((new JSONObject(response.toString())).getString("error").equals("invalid_grant")) {
                        // Passes the stored request and the tag "send_feedback", the same tag used
                        // when it was queued, to the token helper.
                        AccessToken.GetAccessToken(PharmacyFeedBack_Activity.this, jsonObjReq, null, null, "send_feedback");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Send Feedback Error (onError): " + error.getMessage());
                // Only AuthFailureError starts the token path. Other failures hide the
                // overlay and tell the user.
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(PharmacyFeedBack_Activity.this, jsonObjReq, null, null, "send_feedback");
                } else {
                    Toast.makeText(getApplicationContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are built when Volley asks for them, not when sendFeedback runs. The
                // Authorization value therefore reflects whatever Config.ACCESS_TOKEN holds at
                // that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        //Volley's default time out
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, cancel_req_tag);
    }

    @Override
    public void onBackPressed() {
        // Back always behaves like the Home tab: it opens the home screen with no animation and
        // finishes this screen, and does not return to the previous activity.
        myHome.performClick();
    }

    @Override
    protected void onDestroy() {
        // Cancels the last queued request so that its listeners do not touch views or start
        // activities after this screen is destroyed. Only the request held in the field is
        // cancelled.
        if (jsonObjReq != null) {
            jsonObjReq.cancel();
        }
        super.onDestroy();
    }

}
