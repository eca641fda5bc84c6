/*
 * Builds one list row per PatientDoctorSearch record, showing the doctor's name, department,
 * qualification, optional details and photo, and wires four actions on each row. Tapping the
 * calendar icon or the row body opens DoctorAppointmentDetails with the record's fields plus
 * patient and provider values read from static fields of PatientDoctorSearchProvider. The mail and
 * call icons hand off to apps that handle ACTION_SEND or ACTION_DIAL. The plus button stores the
 * row's doctor id and a new token manager in fields, then calls setmydoctor, which sends a GET to
 * link that doctor and opens PatientMyCareTeamActivity on success. PatientDoctorSearchProvider's
 * healthapp_id and loading_Trans_care_add are dereferenced here, so that screen must set them
 * before any click reaches this adapter.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.DoctorAppointmentDetails;
import in.healthapp.customer.PatientDoctorSearchProvider;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomProviderListAdapter extends BaseAdapter {
    String TAG = getClass().getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * The adapter keeps the caller's list reference and indexes it on every call and click, so the
     * list must not shrink under a visible row.
     */
    private ArrayList<PatientDoctorSearch> doctorItems;
    Typeface Font_Regular, Font_Bold;
    ImageLoader loader;
    DisplayImageOptions options;

    /**
     * Holds the last request built by setmydoctor, so both listeners can pass the same request
     * object to AccessToken.GetAccessToken after an auth failure.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Set by the plus click handler just before setmydoctor runs. setmydoctor reads it to build
     * the URL.
     */
    private String doctorid;
    private ProgressDialog pDialog;

    /**
     * Created per plus click from the clicked view's context. setmydoctor reads the token from it,
     * so it must be assigned before that call.
     */
    private PrefManager_Token prefM_token;

    /**
     * Both typefaces are loaded from assets once, named by string resources, so getView reuses
     * them for every row instead of reading the font files again.
     */
    public CustomProviderListAdapter(Activity activity, ArrayList<PatientDoctorSearch> doctorItems, boolean isFragment) {
        this.activity = activity;
        this.doctorItems = doctorItems;

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        loader = ImageLoader.getInstance();
        // Shows the pro drawable while loading, for an empty URI and on failure.
        // resetViewBeforeLoading clears the previous bitmap first. RGB_565 stores 2 bytes per
        // pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pro).showImageOnFail(R.drawable.pro)
                .showStubImage(R.drawable.pro).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Initialises the shared ImageLoader singleton with default settings. The library keeps
        // its first configuration, so later adapters do not replace it.
        loader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getCount() {
        return doctorItems.size();
    }

    @Override
    public Object getItem(int location) {
        return doctorItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list, not a particular
        // doctor.
        return position;
    }

    /**
     * A fresh row is inflated on every call and convertView is not reused, so each row gets new
     * views and listeners. The listeners capture position and read doctorItems only when clicked,
     * so they act on whatever record is at that index at click time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.doctor_searchlist_row, parent, false);

        TextView doctorname = (TextView) rowView.findViewById(R.id.doctorname);
        TextView departmentname = (TextView) rowView.findViewById(R.id.departmentname);
        TextView qualificationname = (TextView) rowView.findViewById(R.id.qualificationname);
        ImageView calender = (ImageView) rowView.findViewById(R.id.calender);

        ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
        TextView description = (TextView) rowView.findViewById(R.id.description);
        TextView experience = (TextView) rowView.findViewById(R.id.experience);
        TextView department = (TextView) rowView.findViewById(R.id.department);
        TextView gender = (TextView) rowView.findViewById(R.id.gender);
        TextView place = (TextView) rowView.findViewById(R.id.place);
        TextView workphone = (TextView) rowView.findViewById(R.id.workphone);
        TextView providername = (TextView) rowView.findViewById(R.id.providername);
        RelativeLayout clickable_rl = (RelativeLayout) rowView.findViewById(R.id.clickable_rl_id);
        Button plus = (Button) rowView.findViewById(R.id.plus);

        ImageView gmail = (ImageView) rowView.findViewById(R.id.gmail);
        ImageView call = (ImageView) rowView.findViewById(R.id.call);

        // Position 0 gets list_careoddcolor and position 1 gets list_careevencolor, alternating
        // from there.
        if (position % 2 == 1) {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careevencolor));
        } else {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careoddcolor));
        }


        doctorname.setTypeface(Font_Bold);
        departmentname.setTypeface(Font_Regular);
        qualificationname.setTypeface(Font_Regular);
        description.setTypeface(Font_Regular);
        gender.setTypeface(Font_Regular);
        place.setTypeface(Font_Regular);
        workphone.setTypeface(Font_Regular);
        providername.setTypeface(Font_Regular);
        experience.setTypeface(Font_Regular);
        department.setTypeface(Font_Regular);
        // Applies the bold style on top of the regular typeface.
        plus.setTypeface(Font_Regular, Typeface.BOLD);

        calender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the record again at click time and builds the display name by the same
                // "Dr" rule used for the row text below.
                PatientDoctorSearch m = doctorItems.get(position);
                String doctornamee = m.getTitle();
                String lastnamee = m.getLastName();
                String doctordept = m.getDepartment();
                String address1 = m.getAddress1();
                String address2 = m.getAddress2();
                String gender = m.getGender();
                String qualification = m.getQualification();
                String description = m.getDescription();
                String city = m.getPlace();
                String email = m.getEmailId();
                String mobile = m.getPhoneId();
                String docid = m.getDoctorId();
                String imagename = m.getImageName();
                String doctorname;

                // The check is case-sensitive and matches only a leading title word, since "Dr"
                // also covers "Dr." and "DR" covers "DR.". A title "Ravi" or "Drishya" with last
                // name "K" gets the prefix, as "dr. Ravi" would too.
                if (doctornamee.matches("(Dr|DR)\\b.*")) {
                    doctorname = doctornamee + " " + lastnamee;
                } else {
                    doctorname = "Dr. " + doctornamee + " " + lastnamee;
                }

                // A null or empty land phone or provider name is sent as an empty string. The
                // other extras are passed as read and can be null.
                String landphone;
                if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
                    landphone = m.getLandPhone();
                } else {
                    landphone = "";
                }

                String providername;
                if (m.getProviderName() != null && !m.getProviderName().equals("")) {
                    providername = m.getProviderName();
                } else {
                    providername = "";
                }

                Intent intent = new Intent(activity, DoctorAppointmentDetails.class);
                intent.putExtra("doctorname", doctorname);
                intent.putExtra("doctordept", doctordept);
                intent.putExtra("address1", address1);
                intent.putExtra("address2", address2);
                intent.putExtra("gender", gender);
                intent.putExtra("qualification", qualification);
                intent.putExtra("description", description);
                intent.putExtra("city", city);
                intent.putExtra("email", email);
                intent.putExtra("mobile", mobile);
                intent.putExtra("landphone", landphone);
                intent.putExtra("docid", docid);
                // These three extras come from static fields of PatientDoctorSearchProvider, not
                // from the row, so every row sends the same patient id, family name and provider
                // id.
                intent.putExtra("health_app_id", PatientDoctorSearchProvider.healthapp_id);
                intent.putExtra("name", PatientDoctorSearchProvider.familyName);
                intent.putExtra("imagename", imagename);
                intent.putExtra("imagename", imagename);
                intent.putExtra("providername", providername);
                intent.putExtra("providerid", PatientDoctorSearchProvider.Providerid);

                activity.startActivity(intent);
                // Passing 0 for both animations suppresses the activity transition.
                activity.overridePendingTransition(0, 0);
            }
        });

        // Clicking the row body runs the calendar icon's handler through performClick, so both
        // paths send identical extras.
        clickable_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {

                    calender.performClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress dialog is created and made non-cancelable, but nothing in this file
                // shows it.
                prefM_token = new PrefManager_Token(v.getContext());
                pDialog = new ProgressDialog(v.getContext());
                pDialog.setCancelable(false);

                PatientDoctorSearch m = doctorItems.get(position);
                doctorid = m.getDoctorId();

                setmydoctor();
            }
        });

        gmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PatientDoctorSearch m = doctorItems.get(position);
                String emailid = m.getEmailId();

                // getEmailId() is dereferenced without a null check. An empty address shows a
                // toast instead of starting an intent.
                if (emailid.length() == 0) {
                    Toast.makeText(v.getContext(), "Email Not Found", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        // Find activities that can show text
                        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);

                        // Look for Gmail
                        ResolveInfo best = null;
                        // The loop keeps overwriting best, so the last matching entry wins. If
                        // nothing matches, the intent stays implicit and the system resolves a
                        // handler.
                        for (final ResolveInfo info : matches)
                            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                                best = info;
                        if (best != null) {
                            // Setting the class name turns the intent into an explicit one aimed
                            // at the matched activity.
                            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                            intent.setAction(Intent.ACTION_SEND);
                        }
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailid});

                        // Start email activity
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Any failure to start an activity, such as no handler being found, ends
                        // here with a toast.
                        Toast.makeText(v.getContext(), "No App To Open Email", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PatientDoctorSearch m = doctorItems.get(position);
                m.getPhoneId();

                // Only the land phone is dialled. The literal string "null" is treated the same as
                // a missing number.
                if (m.getLandPhone() != null && !m.getLandPhone().equals("") && !m.getLandPhone().equals("null")) {

                    String landphone = m.getLandPhone();

                    try {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call, so no call permission is involved.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + landphone));
                        activity.startActivity(callIntent);
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NoMobileNumber), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // getting doctor data for the row
        PatientDoctorSearch m = doctorItems.get(position);

        // getTitle() holds the first name here. It must be non-null, because matches is called on
        // it.
        String fisrtname = m.getTitle();
        String lastname = m.getLastName();

        String docname = fisrtname + " " + lastname;
        String imagename = m.getImageName();

        // Uses the same title test as the calendar click. For example, a title "Asha" with last
        // name "Rao" shows "Dr. Asha Rao", while a title "Dr. Asha" shows "Dr. Asha Rao"
        // unchanged.
        if (fisrtname.matches("(Dr|DR)\\b.*")) {
            doctorname.setText(docname);
        } else {
            doctorname.setText("Dr. " + docname);
        }

        departmentname.setText(m.getDepartment());
        qualificationname.setText(m.getQualification());
        place.setText(m.getPlace());
        department.setText(m.getDepartment());

        // Each optional field is hidden with GONE when it is null, empty or the literal "null", so
        // the row collapses instead of showing a blank line.
        if (m.getDescription() != null && !m.getDescription().equals("null") && !m.getDescription().equals("")) {
            description.setVisibility(View.VISIBLE);
            description.setText(m.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        if (m.getAddress2() != null && !m.getAddress2().equals("null") && !m.getAddress2().equals("")) {
            experience.setVisibility(View.VISIBLE);
            // The value from getAddress2() is shown as years of experience. For example, "5"
            // becomes "5 Years Experience".
            experience.setText(m.getAddress2() + " Years Experience");
        } else {
            experience.setVisibility(View.GONE);
        }


        if (m.getGender() != null && !m.getGender().equals("null") && !m.getGender().equals("")) {
            gender.setVisibility(View.VISIBLE);
            gender.setText(m.getGender());
        } else {
            gender.setVisibility(View.GONE);
        }

        if (m.getLandPhone() != null && !m.getLandPhone().equals("") && !m.getLandPhone().equals("null")) {
            workphone.setVisibility(View.VISIBLE);
            workphone.setText(m.getLandPhone());
        } else {
            workphone.setVisibility(View.GONE);
        }

        if (m.getProviderName() != null && !m.getProviderName().equals("") && !m.getProviderName().equals("null")) {
            providername.setVisibility(View.VISIBLE);
            providername.setText(m.getProviderName());
        } else {
            providername.setVisibility(View.GONE);
        }

        // imagename must be non-null. An empty name sets the placeholder directly. Any other name
        // is appended to Config.image_folder and loaded asynchronously, with the placeholder shown
        // until the load finishes.
        if (imagename.equals("")) {
            thumbnail.setImageResource(R.drawable.pro);
        } else {
            String imagedisplay = Config.image_folder + imagename;
            loader.displayImage(imagedisplay, thumbnail, options, null);
        }

        return rowView;
    }

    // Adding or updating doctor as my doctor for the patient
    private void setmydoctor() {

        // Copies the stored token into the global Config.ACCESS_TOKEN, which getHeaders reads when
        // Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // making fresh volley request and getting json
        PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.VISIBLE);

        // For example, doctor id "42" with healthapp_id "H1" gives URL_PATIENT_SET_MYDOCTOR +
        // "42?healthapp_id=H1". With an empty healthapp_id, the query part is left off.
        String URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid;

        if (!PatientDoctorSearchProvider.healthapp_id.equals("")) {
            URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid + "?healthapp_id=" + PatientDoctorSearchProvider.healthapp_id;
        }

        jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "SetDoctor Response: " + response.toString());

                // The loading view is hidden before parsing, so every branch starts with it
                // hidden. The invalid_grant branch shows it again while the token is refreshed.
                PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.GONE);
                try {
                    // JSON Parsing of data
                    JSONObject jObj = new JSONObject(response.toString());
                    // A body with status "success" opens the care team screen, "error" shows the
                    // data field, and any other status does nothing more. Bodies without a status
                    // are checked for an error field instead.
                    if (jObj.has("status")) {
                        String status = jObj.getString("status");
                        if (status.equals("success")) {
                            Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
                            Intent intent;
                            intent = new Intent(activity,
                                    PatientMyCareTeamActivity.class);
                            intent.putExtra("health_app_id",
                                    PatientDoctorSearchProvider.healthapp_id);
                            intent.putExtra("name",
                                    PatientDoctorSearchProvider.familyName);
                            // The extra name is spelled "prevoiuspage" for both key and value, and
                            // the receiving screen must use the same spelling.
                            intent.putExtra("prevoiuspage", "prevoiuspage");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        } else if (status.equals("error")) {
                            Toast.makeText(activity, "" + jObj.getString("data"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (jObj.has("error")) {
                            String error_message = jObj.getString("error");
                            if (error_message.equals("invalid_grant")) {

                                PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.VISIBLE);
                                // Hands the stored request and its queue tag to
                                // AccessToken.GetAccessToken, matching the tag used when the
                                // request was queued.
                                AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");

                            } else {
                                Toast.makeText(activity, "" + error_message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A body with neither status nor error gets a generic toast.
                            PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.GONE);
                            Toast.makeText(activity,
                                    "Server Error!! Please Try Again Later",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Parsing failures, such as a missing data field in the error branch, are only
                    // printed. The loading view is already hidden at this point.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "SetDoctor Error: " + error.getMessage());

                // Volley raises AuthFailureError for HTTP 401 or 403 responses. Those start the
                // token path, while any other error only hides the loading view without a message.
                if (error instanceof AuthFailureError) {

                    PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");

                } else {
                    PatientDoctorSearchProvider.loading_Trans_care_add.setVisibility(View.GONE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the Authorization header
                // carries whatever Config.ACCESS_TOKEN holds at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Adding request to volley request queue
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued with an initial timeout of 0 and Volley's default retry count and
        // backoff. Its tag is the same one passed to the token refresh path.
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "req_patient_set_mydoctor");
    }
}
