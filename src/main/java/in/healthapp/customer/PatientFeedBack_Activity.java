/*
 * Shows a patient feedback screen where a star rating picks a label and, together with a title and
 * description, is posted as JSON to the feedback endpoint. onCreate binds the views, applies
 * fonts, and wires the rating listener, the bottom navigation tabs and the submit button. The
 * submit button checks the input and then calls sendFeedback. sendFeedback builds the body, copies
 * the saved token into Config.ACCESS_TOKEN, shows a loading overlay and queues a Volley POST. On
 * success the screen goes home; on an invalid_grant body or an auth failure the same request
 * object goes to AccessToken.GetAccessToken. The rating is kept in the starRating field, which the
 * listener writes and sendFeedback reads.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class PatientFeedBack_Activity extends Activity {

    private static final String TAG = PatientFeedBack_Activity.class.getSimpleName();

    RatingBar ratingBar;
    /**
     * Kept as a field, not a local, so both response listeners can pass this same request object
     * to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;
    TextView rateText, titleText, descText;
    LinearLayout linearLayout2;
    RelativeLayout loading_Rl, myHome, myBooking, myRequests,
            myAnalytics, mySettings;
    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    /**
     * Latest rating reported by the rating bar; it is written only by the change listener and read
     * by the submit check and by sendFeedback. It starts at 3 to match the initial "It's Good"
     * label until the user moves the bar.
     */
    float starRating = 3;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_feedback);

        // Holds the stored access token, which sendFeedback reads just before each request.
        prefM_token = new PrefManager_Token(this);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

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

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        // The back control is hidden by default in the layout or shared header, so it is made
        // visible here; a tap goes through onBackPressed and therefore ends on the home screen.
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rateText.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text1)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_text2)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_title)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.rate_description)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.btnSubmit)).setTypeface(Font_Regular, Typeface.BOLD);
        ((TextView) findViewById(R.id.rating_star_text)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.feedback_head1_id)).setTypeface(Font_Bold);

        // Keeps the soft keyboard closed when the screen opens, even though the title and
        // description fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rateText.setText("It's Good");
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                starRating = rating;
                // The checks run in order, so each branch covers a range: exactly 1 gives Poor, up
                // to 2 gives Need Improvements (0 and 1.5 land here too), up to 3 gives It's Good,
                // up to 4 gives It's Very Good, and above 4 (for example 4.5 or 5) gives
                // Excellent!.
                if (rating == 1.0)
                    rateText.setText("Poor");
                else if (rating <= 2)
                    rateText.setText("Need Improvements");
                else if (rating <= 3)
                    rateText.setText("It's Good");
                else if (rating <= 4)
                    rateText.setText("It's Very Good");
                else
                    rateText.setText("Excellent!");
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.bookings_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.request_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.analytics_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

        myHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is the only tab that opens without a network check. The zero transition
                // suppresses the animation, and finish drops this screen from the back stack.
                Intent i = new Intent(getApplicationContext(), PatientHome_Activity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        myBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tab except Home checks connectivity first and only shows a toast when
                // offline, so the user stays on this screen.
                if (Utils.isNetworkAvailable(PatientFeedBack_Activity.this)) {

                    Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        myRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientFeedBack_Activity.this)) {

                    Intent intent = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientFeedBack_Activity.this)) {

                    Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(PatientFeedBack_Activity.this)) {

                    // The Settings tab opens PatientLabRequest_Activity.
                    Intent intent = new Intent(PatientFeedBack_Activity.this, PatientLabRequest_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation happens only when the device reports a network connection; otherwise
                // a toast is the only result.
                if (Utils.isNetworkAvailable(PatientFeedBack_Activity.this)) {
                    String title = titleText.getText().toString();
                    String desc = descText.getText().toString();

                    // A rating of 0 is rejected first. After that, only the exact values 1, 2 or 3
                    // need both text fields, and the title is checked before the description. Any
                    // other nonzero rating, for example 4 or 5, is sent even with empty text.
                    if (starRating == 0)
                        Toast.makeText(PatientFeedBack_Activity.this, "Please provide a minimum of 1 star", Toast.LENGTH_SHORT).show();
                    else {
                        // Ratings of 1 to 3 stars require a title and a description
                        if (starRating == 1 || starRating == 2 || starRating == 3) {
                            if (title.length() == 0) {
                                Toast.makeText(PatientFeedBack_Activity.this, "Please enter title", Toast.LENGTH_SHORT).show();
                            } else if (desc.length() == 0) {
                                Toast.makeText(PatientFeedBack_Activity.this, "Please enter a description", Toast.LENGTH_SHORT).show();
                            } else {
                                sendFeedback(title, desc);
                            }
                        } else {
                            sendFeedback(title, desc);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void sendFeedback(String title, String desc) {

        // The body nests the fields under a "feedback" key:
        // {"feedback":{"feedback":desc,"title":title,"rating":starRating}}. The float rating is
        // stored as a double, so 4 becomes 4.0.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();

        try {
            deviceJObject.put("feedback", desc);
            deviceJObject.put("title", title);
            deviceJObject.put("rating", starRating);

            returnedJObject.put("feedback", deviceJObject);
            Log.e("object", "" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The token is copied from preferences into the shared static field right before queuing.
        // getHeaders reads that field each time headers are built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The overlay stays visible until one of the two listeners hides it.
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_FEEDBACK, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Send Feedback Response (onResponse): "
                                + response.toString());

                        loading_Rl.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String success = jsonObject.getString("status");
                            // The match is exact and case-sensitive. Any other status shows the
                            // error toast, and a response without "status" throws into the catch
                            // below.
                            if (success.equals("Success")) {
                                Toast.makeText(getApplicationContext(),
                                        "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PatientFeedBack_Activity.this, PatientHome_Activity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else
                                Toast.makeText(getApplicationContext(),
                                        "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An expired token is refreshed and the request retried
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String error = jsonObject.getString("error");

                            if (error.equals("invalid_grant")) {

                                AccessToken.GetAccessToken(
                                        PatientFeedBack_Activity.this, jsonObjReq, null, null, "send_feedback");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Send Feedback Error (onError): " + error.getMessage());
                loading_Rl.setVisibility(View.GONE);

                // Only an AuthFailureError hands the request to the token refresh. Other Volley
                // errors, such as timeouts or no connection, just hide the overlay and log the
                // message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(
                            PatientFeedBack_Activity.this, jsonObjReq, null, null, "send_feedback");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is rebuilt on every call, so a change to Config.ACCESS_TOKEN made
                // after the request was created is used when headers are next requested.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // The timeout is Volley's default with one retry. A backoff multiplier of 1 means the retry
        // keeps the same timeout.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);

        jsonObjReq.setRetryPolicy(policy);

        // The request is queued under the tag "send_feedback", the same tag passed to
        // AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "send_feedback");
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the Home tab's click handler, so it opens PatientHome_Activity
        // and finishes this screen instead of returning to the previous activity.
        myHome.performClick();
    }
}
