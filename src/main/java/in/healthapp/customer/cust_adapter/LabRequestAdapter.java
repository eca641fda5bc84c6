/*
 * Builds the list rows for a patient's lab home-visit requests from parallel static lists held by
 * PatientLabRequest_Activity, all read at the same position. The constructor's status fixes which
 * row layout is inflated and whether rows get feedback handling. In the completed list, a visited
 * and not yet rated row shows a feedback button that opens a rating dialog. The dialog's stars are
 * kept in the shared starRating field, and submitting calls labFeedback, which posts the rating as
 * JSON with a bearer token. On success the button is hidden and the row's rating count becomes
 * "1", so a redrawn row keeps the button hidden.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import in.healthapp.customer.PatientLabRequest_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LabRequestAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;
    Typeface Font_Bold, Font_Regular;
    /**
     * Created again on every getView call and read by labFeedback, which is only reached from a
     * dialog opened in a row that getView has built.
     */
    private PrefManager_Token prefM_token;
    /**
     * Holds the latest request so the response and error listeners can pass it to
     * AccessToken.GetAccessToken. Each labFeedback call replaces it.
     */
    JsonObjectRequest jsonObjReq;
    String TAG = getClass().getSimpleName();
    /**
     * 0, 1 and 2 select the pending, completed and declined row layouts; only 1 gets feedback
     * handling.
     */
    int status;
    /**
     * One value is shared by every row's dialog. It is set to 3 to match the "It's good" label the
     * dialog shows when opened, and then keeps the rating chosen in that dialog.
     */
    float starRating = 3;

    public LabRequestAdapter(Activity a, int status_) {
        activity = a;
        this.status = status_;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from arrayName alone, so arrayLab, arrayDesc, arraytime,
        // arrayStatus, arrayRatingCount and arrayHvID need at least as many entries, or reads at
        // the same position fail.
        return PatientLabRequest_Activity.arrayName.size();
    }

    @Override
    public Object getItem(int position) {
        return PatientLabRequest_Activity.arrayName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused as is; because status is fixed for the adapter, it already has
        // the right layout.
        if (convertView == null) {
            if (status == 0) {
                vi = inflater.inflate(R.layout.lr_row_pending, null);
            } else if (status == 1) {
                vi = inflater.inflate(R.layout.lr_row_completed, null);
            } else if (status == 2) {
                vi = inflater.inflate(R.layout.lr_row_declined, null);
            }
        }
        prefM_token = new PrefManager_Token(activity);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
        TextView txtName = (TextView) vi.findViewById(R.id.lr_list_patient);
        TextView txtLab = (TextView) vi.findViewById(R.id.lr_list_lab);
        TextView txtDetails = (TextView) vi.findViewById(R.id.lr_list_testdetails);
        LinearLayout textdetaillayout = (LinearLayout) vi.findViewById(R.id.textdetaillayout);
        TextView txtTime = (TextView) vi.findViewById(R.id.lr_list_time);
        TextView txtStatus = (TextView) vi.findViewById(R.id.lr_list_status);
        final Button btnFeedback = (Button) vi.findViewById(R.id.btn_lr_feedback);
        txtName.setTypeface(Font_Regular);
        txtLab.setTypeface(Font_Regular);
        txtDetails.setTypeface(Font_Regular);
        txtTime.setTypeface(Font_Regular);

        // A missing list entry or a non-numeric status throws here and is only printed, leaving
        // the rest of the row with whatever the recycled view last showed. The click listener
        // below is still attached.
        try {
            txtName.setText(PatientLabRequest_Activity.arrayName.get(position));
            txtLab.setText(PatientLabRequest_Activity.arrayLab.get(position));
            // Visibility is set in both branches because a recycled row may still carry the state
            // of another entry.
            if (PatientLabRequest_Activity.arrayDesc.get(position).equals("")) {
                textdetaillayout.setVisibility(View.GONE);
            } else {
                textdetaillayout.setVisibility(View.VISIBLE);
                txtDetails.setText(PatientLabRequest_Activity.arrayDesc.get(position));
            }
            txtTime.setText(PatientLabRequest_Activity.arraytime.get(position));
            if (status == 1) {
                // The button shows only for entry "3" with rating count "0". Entry "1" hides it,
                // and other values leave the recycled row's visibility unchanged.
                if (PatientLabRequest_Activity.arrayStatus.get(position).equals("3")) {
                    if (PatientLabRequest_Activity.arrayRatingCount.get(position).equals("0")) {
                        btnFeedback.setVisibility(View.VISIBLE);
                    } else {
                        btnFeedback.setVisibility(View.GONE);
                    }
                } else if (PatientLabRequest_Activity.arrayStatus.get(position).equals("1")) {
                    btnFeedback.setVisibility(View.GONE);
                }
            }

            // Codes outside 0 to 3 match no case and leave the status text as it was.
            switch (Integer.parseInt(PatientLabRequest_Activity.arrayStatus.get(position))) {
                case 0:
                    txtStatus.setText("Pending Approval");
                    break;
                case 1:
                    txtStatus.setText("Approved");
                    break;
                case 2:
                    txtStatus.setText("Declined");
                    break;
                case 3:
                    txtStatus.setText("Visited");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the completed list wires the feedback button; for other statuses the button is
        // neither read nor used.
        if (status == 1) {
            btnFeedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog feedbackDialog = new Dialog(activity);
                    feedbackDialog.setContentView(R.layout.lr_feedback);
                    feedbackDialog.setTitle("Please rate your home visit");
                    feedbackDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    feedbackDialog.show();
                    final RatingBar ratingBar = (RatingBar) feedbackDialog.findViewById(R.id.ratingBar);
                    final TextView starText = (TextView) feedbackDialog.findViewById(R.id.rating_star_text);
                    final EditText etTitle = (EditText) feedbackDialog.findViewById(R.id.rate_title);
                    final EditText etDesc = (EditText) feedbackDialog.findViewById(R.id.rate_description);
                    Button btnSubmit = (Button) feedbackDialog.findViewById(R.id.lr_btn_submit);
                    Button btnCancel = (Button) feedbackDialog.findViewById(R.id.lr_btn_cancel);
                    starText.setText("It's good");
                    // Reset on each opening so a rating picked in an earlier dialog, for this or
                    // another row, does not carry over into a dialog that shows "It's good".
                    starRating = 3;
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            starRating = rating;
                            // Checked in order. 1 gives "Poor", 1.5 gives "Need improvements", 2.5
                            // gives "It's good", 3.5 gives "Its very good" and 4.5 gives
                            // "Excellent!". A cleared rating of 0 also gives "Need improvements",
                            // since it is below 2.
                            if (rating == 1) {
                                starText.setText("Poor");
                            } else if (rating <= 2) {
                                starText.setText("Need improvements");
                            } else if (rating <= 3) {
                                starText.setText("It's good");
                            } else if (rating <= 4) {
                                starText.setText("Its very good");
                            } else {
                                starText.setText("Excellent!");
                            }
                        }
                    });
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = etTitle.getText().toString();
                            String desc = etDesc.getText().toString();
                            // Any value from above 0 up to 3, fractional ones included, reaches the
                            // title and description checks. Anything above 3 submits without them.
                            if (starRating == 0) {
                                Toast.makeText(activity, "Please provide a minimum rating of atleast 1!", Toast.LENGTH_SHORT).show();
                            } else if (starRating <= 3) {
                                // Ratings of 3 or lower need a title and a description
                                if (title.length() == 0) {
                                    Toast.makeText(activity, "Please enter a title for the feedback!", Toast.LENGTH_SHORT).show();
                                } else if (desc.length() == 0) {
                                    Toast.makeText(activity, "Please enter a description for the feedback!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // labFeedback reads starRating when it builds the body, and
                                    // the dialog closes at once without waiting for the reply. The
                                    // button stays visible until the server reports success.
                                    labFeedback(title, desc, position, btnFeedback);
                                    feedbackDialog.dismiss();
                                }
                            } else {
                                labFeedback(title, desc, position, btnFeedback);
                                feedbackDialog.dismiss();
                            }
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            feedbackDialog.dismiss();
                        }
                    });
                }
            });
        }
        return vi;
    }

    public void labFeedback(String title, String desc, final int position, final Button btnFeedback) {
        // The body is shaped as {"rate": {lab, home_visit, rating, feedback, title}}. lab is the
        // lab text shown in the row, and home_visit is the entry from arrayHvID. If a put fails,
        // the exception is only printed and whatever was filled so far is still sent.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("lab", PatientLabRequest_Activity.arrayLab.get(position));
            deviceJObject.put("home_visit", PatientLabRequest_Activity.arrayHvID.get(position));
            deviceJObject.put("rating", starRating);
            deviceJObject.put("feedback", desc);
            deviceJObject.put("title", title);
            returnedJObject.put("rate", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // getHeaders builds the Authorization value from Config.ACCESS_TOKEN when Volley sends the
        // request, so the header carries whatever that field holds at that moment.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_HOME_VISIT_FEEDBACK, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Lab Request Feedback response (onResponse): " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // Setting the rating count to "1" makes getView hide this row's button
                            // on later redraws, in step with the direct setVisibility call.
                            if (jObj.getString("status").equals("success")) {
                                Toast.makeText(activity, "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                                btnFeedback.setVisibility(View.GONE);
                                PatientLabRequest_Activity.arrayRatingCount.set(position,"1");
                            } else {
                                if (jObj.has("error")) {
                                    String error_message = jObj.getString("error");
                                    // "invalid_grant" is handled like an auth failure: the stored
                                    // request goes to AccessToken.GetAccessToken under the
                                    // "home_visit_req" tag. Any other error text is shown as is,
                                    // and a reply with neither success nor error gets a generic
                                    // message.
                                    if (error_message.equals("invalid_grant")) {
                                        AccessToken.GetAccessToken(activity, jsonObjReq, null,
                                            null, "home_visit_req");
                                    } else {
                                        Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Lab Request feedback (onError): " + error.getMessage());
                // Only auth failures lead to a token request; other network errors are just
                // logged, and the user sees no message.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq, null,
                            null, "home_visit_req");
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
        // The initial timeout is set to 0 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same "home_visit_req" tag that is passed to AccessToken.GetAccessToken
        // above.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "home_visit_req");
    }
}
