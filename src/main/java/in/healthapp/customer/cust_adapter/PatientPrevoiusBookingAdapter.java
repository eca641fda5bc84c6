/*
 * Shows each past appointment in a list as a row with its date, time, location, doctor and visit
 * status, and lets the patient open that appointment's notes or rate it. A row's notes button
 * fills the shared appointment fields and calls ViewMyNotes, which fetches the notes, collects
 * their image URLs into static lists and opens the note gallery activity. The feedback button
 * fills the same fields and shows a rating dialog, whose submit calls writeFeedback to post the
 * rating and hide the button once the server reports success. Both requests copy the stored token
 * into Config.ACCESS_TOKEN before sending it as a bearer header, and on invalid_grant or an auth
 * failure they hand the same request to AccessToken.GetAccessToken.
 */
package in.healthapp.customer.cust_adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import in.healthapp.customer.PatientMyBookingActivity;
import in.healthapp.customer.PatientNoteGallery_Activity;
import in.healthapp.customer.cust_data.PatientMyBookingNote;
import in.healthapp.customer.cust_data.PatientPrevoiusBooking;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-click state lives in fields rather than parameters, so writeFeedback and ViewMyNotes read
 * whatever the most recently clicked row wrote into appointment_id, doctor_id, docname and
 * prefM_token.
 */
public class PatientPrevoiusBookingAdapter extends BaseAdapter {
    String TAG = getClass().getSimpleName();
    /**
     * Assigned only when Show_NotesDialog builds its list.
     */
    private PatientBookingNotesAdapter MyBookingadapter;
    /**
     * Shared by the open dialog's rating listener and its submit handler. The feedback click
     * resets it to 3, so a submit that never touches the bar sends 3.
     */
    float starRating = 3;
    /**
     * Created in each click handler before the request methods run, which read it to load the
     * token; a request method called before any click would find it null.
     */
    private PrefManager_Token prefM_token;
    Activity activity;
    /**
     * The caller's list is held as given; getView reads from it by position, and a successful
     * feedback post changes an item's rating count in place.
     */
    private ArrayList<PatientPrevoiusBooking> upprevoiuslist;
    Typeface Font_Regular, Font_Bold;
    LayoutInflater inflater;
    /**
     * Written by the click handlers. appointment_id builds both request bodies or URLs, and
     * docname becomes the gallery's "name" extra.
     */
    private String appointment_id, docname;
    /**
     * Filled while parsing a notes response and reset to empty at the start of each ViewMyNotes
     * call.
     */
    String noteidd = "", notess = "", date = "", appotimee = "";
    /**
     * Kept as fields so the response and error listeners can pass the very request they belong to
     * on to AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq_Reports, jsonObjReq_Feedback;
    /**
     * Added to the feedback URL as a query parameter when non-empty, and passed to the gallery as
     * "health_app_id".
     */
    String healthapp_id;
    /**
     * Static, so every adapter instance shares it; each successful notes response clears it and
     * refills it with one entry per note.
     */
    private static ArrayList<PatientMyBookingNote> myBookinglist = new ArrayList<PatientMyBookingNote>();
    /**
     * Parallel lists: entry i of imageList is the full URL of the image whose id is entry i of
     * imageListID. Each notes click replaces both with fresh lists.
     */
    public static ArrayList<String> imageList, imageListID;
    /**
     * Set only by the feedback click and sent as the "doctor" field.
     */
    private String doctor_id;

    public PatientPrevoiusBookingAdapter(Activity a, ArrayList<PatientPrevoiusBooking> lab_list_array_temp, String healthapp_id) {
        activity = a;
        upprevoiuslist = lab_list_array_temp;
        this.healthapp_id = healthapp_id;
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
    }

    public int getCount() {
        return upprevoiuslist.size();
    }

    public Object getItem(int position) {
        return upprevoiuslist.get(position);
    }

    /**
     * The id is the position, so ids change whenever the list is reordered or trimmed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views on the row itself so recycled rows skip findViewById. description
     * is never looked up or bound.
     */
    public class ViewHolder {
        TextView consultdate, requesttime, location, doctorname, status, description;
        Button viewnotes, feedback;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        // Fallback in case the inflater field is null at bind time; the constructor normally sets
        // it.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        if (convertview == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters on the row XML's root are not
            // applied.
            convertview = inflater.inflate(R.layout.patient_prevoius_booking_row, null);
            holder.consultdate = (TextView) convertview.findViewById(R.id.consultdate);
            holder.requesttime = (TextView) convertview.findViewById(R.id.requesttime);
            holder.location = (TextView) convertview.findViewById(R.id.location);
            holder.doctorname = (TextView) convertview.findViewById(R.id.doctorname);
            holder.status = (TextView) convertview.findViewById(R.id.status);
            holder.viewnotes = (Button) convertview.findViewById(R.id.viewnotes);
            holder.feedback = (Button) convertview.findViewById(R.id.btnFeedback);
            convertview.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag, so every field below must be set again
            // on each bind to clear the previous item's values.
            holder = (ViewHolder) convertview.getTag();
        }
        if (position % 2 == 0) {
            convertview.setBackgroundColor(convertview.getResources().getColor(R.color.request_row));
        } else {
            convertview.setBackgroundColor(convertview.getResources().getColor(R.color.request_row));
        }

        final PatientPrevoiusBooking s = upprevoiuslist.get(position);

        // The feedback button shows only when the rating count is exactly "0". A successful post
        // sets it to "1", so the button stays hidden when the row is bound again.
        if (s.getRatingCount().equals("0")) {
            holder.feedback.setVisibility(View.VISIBLE);
        } else {
            holder.feedback.setVisibility(View.GONE);
        }
        holder.consultdate.setTypeface(Font_Regular);
        holder.location.setTypeface(Font_Regular);
        holder.doctorname.setTypeface(Font_Regular);
        holder.status.setTypeface(Font_Regular);
        holder.requesttime.setTypeface(Font_Regular);
        holder.viewnotes.setTypeface(Font_Regular, Typeface.BOLD);
        holder.feedback.setTypeface(Font_Regular, Typeface.BOLD);

        // The listener is replaced on every bind, so a recycled button acts on its current
        // position. The item is read again at click time.
        holder.viewnotes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is written to the shared fields when the network is down; the toast is
                // the only effect.
                if (Utils.isNetworkAvailable(activity)) {
                    prefM_token = new PrefManager_Token(view.getContext());
                    final PatientPrevoiusBooking m = upprevoiuslist.get(position);
                    appointment_id = m.getAppointmentId();
                    docname = m.getFirstName() + " " + m.getLastName();
                    // Fresh lists on each click. Any code still holding the previous lists keeps
                    // the old contents.
                    imageList = new ArrayList<>();
                    imageListID = new ArrayList<>();
                    ViewMyNotes();
                } else {
                    Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                prefM_token = new PrefManager_Token(view.getContext());
                final PatientPrevoiusBooking m = upprevoiuslist.get(position);
                appointment_id = m.getAppointmentId();
                doctor_id = m.getDocId();

                // A new dialog is built on every click, and its views are looked up after show()
                // so the content view is in place.
                final Dialog feedbackDialog = new Dialog(activity);
                feedbackDialog.setContentView(R.layout.lr_feedback);
                feedbackDialog.setTitle("Please rate your appointment");
                feedbackDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                feedbackDialog.show();

                RatingBar ratingBar = (RatingBar) feedbackDialog.findViewById(R.id.ratingBar);
                final TextView starText = (TextView) feedbackDialog.findViewById(R.id.rating_star_text);
                final EditText etTitle = (EditText) feedbackDialog.findViewById(R.id.rate_title);
                final EditText etDesc = (EditText) feedbackDialog.findViewById(R.id.rate_description);
                Button btnSubmit = (Button) feedbackDialog.findViewById(R.id.lr_btn_submit);
                Button btnCancel = (Button) feedbackDialog.findViewById(R.id.lr_btn_cancel);
                starText.setText("It's good");
                // Matches the "It's good" text set just above, so the label and the value sent
                // agree until the bar changes.
                starRating = 3;

                //adding a listener to the rating bar.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Label thresholds: exactly 1 gives "Poor", anything else up to 2
                        // (including 0 or 1.5) gives "Need improvements", up to 3 "It's good", up
                        // to 4 "Its very good", and higher values "Excellent!". For example, 3.5
                        // gives "Its very good".
                        starRating = rating;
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

                btnSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = etTitle.getText().toString();
                        String desc = etDesc.getText().toString();

                        // A zero rating is rejected and the dialog stays open.
                        if (starRating == 0) {
                            Toast.makeText(activity, "Please provide a minimum rating of atleast 1!", Toast.LENGTH_SHORT).show();
                        } else if (starRating == 1 || starRating == 2 || starRating == 3) {
                            if (title.length() == 0) {
                                Toast.makeText(activity, "Please enter a title for the feedback!", Toast.LENGTH_SHORT).show();
                            } else if (desc.length() == 0) {
                                Toast.makeText(activity, "Please enter a description for the feedback!", Toast.LENGTH_SHORT).show();
                            } else {
                                if (Utils.isNetworkAvailable(activity)) {
                                    PatientPrevoiusBooking booking_data = upprevoiuslist.get(position);
                                    // The dialog closes as soon as the request is queued, before
                                    // any reply; the result is reported later by a toast.
                                    writeFeedback(desc, title, booking_data, holder.feedback);
                                    feedbackDialog.dismiss();
                                } else {
                                    Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Any other non-zero rating, such as 4, 5 or 3.5, is posted even when
                            // the title and description are empty.
                            if (Utils.isNetworkAvailable(activity)) {
                                PatientPrevoiusBooking booking_data = upprevoiuslist.get(position);
                                writeFeedback(desc, title, booking_data, holder.feedback);
                                feedbackDialog.dismiss();
                            } else {
                                Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without posting. starRating keeps the last value chosen until the
                        // next feedback click resets it.
                        feedbackDialog.dismiss();
                    }
                });
            }
        });

        final PatientPrevoiusBooking m = upprevoiuslist.get(position);
        String collecteddd = "";
        // Parsing and formatting with the same pattern normalises the text, because lenient
        // parsing accepts single-digit day or month fields and formatting pads them with a zero. A
        // value that fails to parse leaves collecteddd empty, so the date text is cleared.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dt = sdf.parse(m.getConsultDate());
            collecteddd = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.consultdate.setText(collecteddd);
        // approveTime must contain a space, with the time as the second token; only that token is
        // shown. A value without a space throws here.
        String[] approvetiming = m.getApproveTime().split(" ");
        holder.requesttime.setText(approvetiming[1]);
        holder.location.setText(m.getLocation());
        // This local variable hides the docname field and is used only for the title check below.
        String docname = m.getFirstName();
        // The check is case-sensitive and matches only a leading title word, so "Drishya" or
        // "ANDREW" still get the prefix. "Dr" already covers "Dr.", and "DR" covers "DR.". Names
        // without either get a "Dr. " prefix.
        if (docname.matches("(Dr|DR)\\b.*")) {
            holder.doctorname.setText(m.getFirstName() + " " + m.getLastName());
        } else {
            holder.doctorname.setText("Dr. " + m.getFirstName() + " " + m.getLastName());
        }

        // Only codes "1" and "4" have a status text. Any other code clears the text.
        if (m.getStatus().equals("1")) {
            holder.status.setText("Not Visited");
        } else if (m.getStatus().equals("4")) {
            holder.status.setText("Visited");
        } else {
            holder.status.setText("");
        }

        // The notes button is hidden when the note count is exactly "0", so ViewMyNotes only runs
        // for rows that report notes.
        if (m.getNote_count().equals("0")) {
            holder.viewnotes.setVisibility(View.GONE);
        } else {
            holder.viewnotes.setVisibility(View.VISIBLE);
        }
        holder.consultdate.setTextColor(convertview.getResources().getColor(R.color.color_textblue));
        holder.location.setTextColor(convertview.getResources().getColor(R.color.color_textblue));
        holder.doctorname.setTextColor(convertview.getResources().getColor(R.color.color_textblue));
        holder.status.setTextColor(convertview.getResources().getColor(R.color.color_textblue));
        holder.requesttime.setTextColor(convertview.getResources().getColor(R.color.color_textblue));

        return convertview;
    }

    /**
     * The body is {"appointment": {...}} built from the appointment_id, doctor_id and starRating
     * fields, not from booking_data, so the feedback click must have set them. booking_data is
     * used only to mark the item rated on success.
     */
    private void writeFeedback(final String desc, final String title, final PatientPrevoiusBooking booking_data, final Button currentFeedback) {
        JSONObject rtrn_rqst_Jobj = new JSONObject();

        JSONObject appointment_Object = new JSONObject();
        try {
            appointment_Object.put("appointment_id", appointment_id);
            appointment_Object.put("doctor", doctor_id);
            appointment_Object.put("feedback", desc);
            appointment_Object.put("rating", starRating);
            appointment_Object.put("title", title);

            rtrn_rqst_Jobj.put("appointment", appointment_Object);
            Log.e("object", "object" + rtrn_rqst_Jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into the shared static before the request is built, because getHeaders reads
        // Config.ACCESS_TOKEN when Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        String URL = AppAPIUrl.URL_RATE_APPOINTMENT;
        // With an empty id the bare URL is used; otherwise, for an id of 42, it becomes
        // URL_RATE_APPOINTMENT + "?healthappid=42".
        if (!healthapp_id.equals("")) {
            URL = AppAPIUrl.URL_RATE_APPOINTMENT + "?healthappid=" + healthapp_id;
        }
        jsonObjReq_Feedback = new JsonObjectRequest(Request.Method.POST, URL, rtrn_rqst_Jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "Doc Appointment Feedback response (onResponse): " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // getString throws when there is no "status" key. The catch below then only
                    // prints the error, and the user sees no toast.
                    if (jObj.getString("status").equals("success")) {
                        Toast.makeText(activity, "Feedback sent successfully!", Toast.LENGTH_SHORT).show();
                        currentFeedback.setVisibility(View.GONE);
                        booking_data.setRatingCount("1");

                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            // An expired grant hands this same request to
                            // AccessToken.GetAccessToken under the "appointment_feedback" tag
                            // instead of showing an error.
                            AccessToken.GetAccessToken(activity, jsonObjReq_Feedback, null, null, "appointment_feedback");
                        } else {
                            Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Doc Appointment feedback (onError): " + error.getMessage());
                // Only auth failures get token handling. Timeouts and other network errors are
                // only logged, and the user is not told.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, jsonObjReq_Feedback, null, null, "appointment_feedback");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time the request is sent, so it picks up whatever token
                // Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };


        // Volley's default timeout, one retry, and a backoff multiplier of 1.
        jsonObjReq_Feedback.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // The tag matches the one passed to AccessToken.GetAccessToken above, so both refer to the
        // same request.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Feedback, "appointment_feedback");

    }

    /**
     * Requires the notes click to have set appointment_id, docname, prefM_token and fresh image
     * lists first.
     */
    private void ViewMyNotes() {

        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The hosting activity's static loading view is shown here and hidden in every reply path
        // except the token refresh path.
        PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
        noteidd = "";
        notess = "";
        date = "";
        appotimee = "";
        // The appointment id is appended straight onto the base URL with no separator added here.
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_MYBOOKING_VIEWMYNOTES + appointment_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                MyLog.d(TAG, "My View Notes Response: " + response.toString());
                PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {

                            // Clearing here rather than at request time means a failed or
                            // non-success reply leaves the previous results in place.
                            myBookinglist.clear();
                            imageList.clear();
                            imageListID.clear();

                            JSONArray data = jObj.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject c = data.getJSONObject(i);
                                PatientMyBookingNote mybookinglist = new PatientMyBookingNote();
                                // noteidd, date and appotimee are overwritten for each note, so
                                // the gallery receives the last note's values.
                                noteidd = c.getString("note_id");
                                // Notes are joined with a trailing separator: notes "A" and "B"
                                // give "A, B, ".
                                notess = notess + c.getString("note") + ", ";
                                date = c.getString("consultDate");
                                appotimee = c.getString("approveTime");
                                mybookinglist.setId(c.getString("note_id"));
                                mybookinglist.setNote(c.getString("note"));

                                // Each note must have an "images" array. Without one, getJSONArray
                                // throws, the catch stops the loop, and no gallery opens.
                                JSONArray images = c.getJSONArray("images");

                                for (int j = 0; j < images.length(); j++) {
                                    JSONObject img = images.getJSONObject(j);
                                    String id = img.getString("id");
                                    String filename = img.getString("fileName");

                                    // Only the file name comes from the server;
                                    // Config.DOC_NOTE_IMAGE_URL supplies the rest of the URL.
                                    imageList.add(Config.DOC_NOTE_IMAGE_URL + filename);
                                    imageListID.add(id);
                                }
                                myBookinglist.add(mybookinglist);
                            }

                            // Both branches open the same gallery with the same extras; only
                            // "checkimage" differs, "withimage" or "withoutimage". The images
                            // themselves travel through the static lists, not the intent.
                            if (imageList.size() > 0) {
                                Intent intent = new Intent(activity, PatientNoteGallery_Activity.class);
                                intent.putExtra("health_app_id", healthapp_id);
                                intent.putExtra("checkimage", "withimage");
                                intent.putExtra("noteid", noteidd);
                                intent.putExtra("notes", notess);
                                intent.putExtra("consultdate", date);
                                intent.putExtra("appotime", appotimee);
                                intent.putExtra("name", docname);
                                // Forwards the "name" extra that started the hosting activity.
                                intent.putExtra("family_name", activity.getIntent().getStringExtra("name"));

                                activity.startActivity(intent);
                                // Passing 0 for both animations opens the gallery with no
                                // transition.
                                activity.overridePendingTransition(0, 0);
                            } else {
                                Intent intent = new Intent(activity, PatientNoteGallery_Activity.class);
                                intent.putExtra("health_app_id", healthapp_id);
                                intent.putExtra("checkimage", "withoutimage");
                                intent.putExtra("noteid", noteidd);
                                intent.putExtra("notes", notess);
                                intent.putExtra("consultdate", date);
                                intent.putExtra("appotime", appotimee);
                                intent.putExtra("name", docname);
                                intent.putExtra("family_name", activity.getIntent().getStringExtra("name"));

                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                            }
                        } else {
                            try {
                                // A non-success status carries its message in "data". When "data"
                                // is missing, the exception is printed and nothing is shown.
                                String error_message = jObj.getString("data");
                                Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                            // The loader is shown again while the token is refreshed, and the
                            // return skips the hide at the end of this method.
                            PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_mybooking_viewnotes");
                            return;
                        } else {
                            Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the loader again on every path that did not return early, including a
                // caught parse failure.
                PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "My View Notes Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    // An auth failure keeps the loader visible and passes this request to the
                    // token refresh; any other error just hides the loader.
                    PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq_Reports, null, null, "req_mybooking_viewnotes");
                } else {
                    PatientMyBookingActivity.loading_Trans_booking_id.setVisibility(View.GONE);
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
        // No retry policy is set, so this request uses Volley's default, unlike the feedback
        // request.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_mybooking_viewnotes");
    }

    /**
     * Lists the notes parsed by the last successful notes reply. setCancelable(false) means only
     * the close icon dismisses the dialog.
     */
    private void Show_NotesDialog() {
        final Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_booking_viewnotes);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.setCancelable(false);
        alertDialog.show();

        ListView notelistview = (ListView) alertDialog.findViewById(R.id.notelistview);
        ImageView close_iv = (ImageView) alertDialog.findViewById(R.id.close_iv_id);

        // Built over the shared static note list, so it shows whatever the last notes reply left
        // there.
        MyBookingadapter = new PatientBookingNotesAdapter(activity, myBookinglist);
        notelistview.setAdapter(MyBookingadapter);
        MyBookingadapter.notifyDataSetChanged();

        close_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
    }
}
