/*
 * Binds a list of doctor search results to rows that show each doctor's name, details and photo,
 * and wires per-row taps. Tapping the calendar icon, the row body or the booking area opens the
 * appointment details screen, the mail icon opens a send intent and the phone icon opens the
 * dialer. The plus button stores the row's doctor id and a token helper in fields and then calls
 * setmydoctor, which sends an authorised GET request through the shared Volley queue. While that
 * request runs, a loading overlay is shown; it is read at construction from a static field of the
 * search activity or of the home search fragment. On success the care team screen opens; on an
 * expired token the same request object is handed to AccessToken.GetAccessToken.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import in.healthapp.customer.PatientDoctorSearchActivity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.customer.cust_fragment.PatientHomeSearchDoctorsFragment;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomListAdapter extends BaseAdapter {
    /**
     * Log tag taken from the runtime class name, used by both request callbacks.
     */
    String TAG = getClass().getSimpleName();

    private Activity activity;

    /**
     * The caller's list, held by reference, so getCount, getItem and every click handler read its
     * current contents at the time they run.
     */
    private ArrayList<PatientDoctorSearch> doctorItems;

    Typeface Font_Regular, Font_Bold;
    private ProgressDialog pDialog;

    private LayoutInflater inflater;
    ImageLoader loader;
    DisplayImageOptions options;
    Animation animBlink;
    /**
     * Doctor id of the last row whose plus button was tapped; setmydoctor builds its URL from it,
     * so a second tap before the request is queued would replace it.
     */
    private String doctorid;
    /**
     * Overlay owned by the host screen; setmydoctor shows it while the request is pending and
     * hides it when a response or non-auth error arrives.
     */
    RelativeLayout loading_Trans_care_add;
    private PrefManager_Token prefM_token;
    /**
     * Kept in a field rather than a local so both response callbacks can pass the very same
     * request object to the token refresh call.
     */
    JsonObjectRequest jsonObjReq;

    public CustomListAdapter(Activity activity, ArrayList<PatientDoctorSearch> doctorItems, boolean isFragment) {
        this.activity = activity;
        this.doctorItems = doctorItems;
        Font_Regular = Typeface
                .createFromAsset(activity.getAssets(), activity.getResources()
                        .getString(R.string.font_regular));
        Font_Bold = Typeface
                .createFromAsset(activity.getAssets(), activity.getResources()
                        .getString(R.string.font_bold));


        // Display options show R.drawable.pro while loading, for an empty URI and on failure;
        // images are cached on disc and decoded as RGB_565.
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pro)
                .showImageOnFail(R.drawable.pro)
                .showStubImage(R.drawable.pro).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        loader.init(ImageLoaderConfiguration.createDefault(activity));
        animBlink = AnimationUtils.loadAnimation(activity,
                R.anim.blink);

        // The overlay is read from a static field once, here, so the host activity or fragment
        // must have assigned it before building this adapter.
        if (!isFragment) {
            loading_Trans_care_add = PatientDoctorSearchActivity.loading_Trans_care_add;
        } else {
            loading_Trans_care_add = PatientHomeSearchDoctorsFragment.loading_Trans_care_add;
        }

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
        // Row ids are simply positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so each row's views
        // and listeners belong to this call's position alone.
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.doctor_searchlist_row, parent,
                false);
        TextView doctorname = (TextView) rowView
                .findViewById(R.id.doctorname);
        TextView departmentname = (TextView) rowView
                .findViewById(R.id.departmentname);
        TextView qualificationname = (TextView) rowView
                .findViewById(R.id.qualificationname);
        final ImageView calender = (ImageView) rowView
                .findViewById(R.id.calender);
        ImageView thumbnail = (ImageView) rowView
                .findViewById(R.id.thumbnail);

        final TextView description = (TextView) rowView.findViewById(R.id.description);
        final TextView experience = (TextView) rowView.findViewById(R.id.experience);
        TextView department = (TextView) rowView.findViewById(R.id.department);
        final TextView gender = (TextView) rowView.findViewById(R.id.gender);
        final TextView place = (TextView) rowView.findViewById(R.id.place);
        final TextView workphone = (TextView) rowView
                .findViewById(R.id.workphone);
        final TextView providername = (TextView) rowView.findViewById(R.id.providername);
        final RelativeLayout clickable_rl = (RelativeLayout) rowView.findViewById(R.id.clickable_rl_id);
        final TextView book_text = (TextView) rowView.findViewById(R.id.book_text);

        final Button plus = (Button) rowView.findViewById(R.id.plus);
        final ImageView gmail = (ImageView) rowView
                .findViewById(R.id.gmail);
        final ImageView call = (ImageView) rowView
                .findViewById(R.id.call);

        final RelativeLayout book_appo_Rl = (RelativeLayout) rowView.findViewById(R.id.book_rl_id);


        // Alternating backgrounds: positions 1, 3, 5 get list_careevencolor and positions 0, 2, 4
        // get list_careoddcolor.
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
        book_text.setTypeface(Font_Regular, Typeface.BOLD);
        plus.setTypeface(Font_Regular, Typeface.BOLD);
        // One shared blink animation instance is started on the booking label of every row.
        try {
            book_text.startAnimation(animBlink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the item again at click time from doctorItems, then copies its fields into extras
        // for DoctorAppointmentDetails.
        calender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

                String doctorname = "";
                // "Dr. " is prefixed only when the title does not start with the word "Dr" or
                // "DR" (which also covers "Dr." and "DR."), so a title with those letters mid-word
                // still gets the prefix. getTitle must not be null.
                if (!doctornamee.matches("(Dr|DR)\\b.*")) {
                    doctorname = "Dr. " + doctornamee + " " + lastnamee;
                } else {
                    doctorname = doctornamee + " " + lastnamee;
                }
                // Land phone and provider name fall back to an empty string, so those two extras
                // are never null even when the item lacks them.
                String landphone = "";
                if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
                    landphone = m.getLandPhone();
                }

                String providername = "";
                if (m.getProviderName() != null && !m.getProviderName().equals("")) {
                    providername = m.getProviderName();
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
                // Family id, family name and provider id come from static fields of
                // PatientDoctorSearchActivity, whichever host built this adapter.
                intent.putExtra("health_app_id", PatientDoctorSearchActivity.healthapp_id);
                intent.putExtra("name", PatientDoctorSearchActivity.familyName);
                intent.putExtra("imagename", imagename);
                intent.putExtra("imagename", imagename);
                intent.putExtra("providername", providername);
                intent.putExtra("providerid", PatientDoctorSearchActivity.Providerid);

                activity.startActivity(intent);
                // Passing 0, 0 turns off the enter and exit transition animation.
                activity.overridePendingTransition(0, 0);
            }
        });

        // The whole row and the booking area both funnel into the calendar icon's handler through
        // performClick, so there is only one path that opens the details screen.
        clickable_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    calender.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        book_appo_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    calender.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The token helper and dialog are built from the tapped view's context and stored
                // in fields, because setmydoctor takes no arguments and reads prefM_token and
                // doctorid directly.
                prefM_token = new PrefManager_Token(v.getContext());
                pDialog = new ProgressDialog(v.getContext());
                pDialog.setCancelable(false);

                PatientDoctorSearch m = doctorItems.get(position);
                doctorid = m.getDoctorId();

                setmydoctor();
            }
        });

        gmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PatientDoctorSearch m = doctorItems.get(position);
                final String emailid = m.getEmailId();
                // getEmailId must not be null here; an empty address only shows a toast and starts
                // nothing.
                if (emailid.length() == 0) {
                    Toast.makeText(v.getContext(), "Email Not Found",
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(
                                emailIntent, 0);
                        // Prefer a Gmail activity when one is installed
                        ResolveInfo best = null;
                        // The last matching Gmail activity wins. The recipient address is added
                        // either way; without such a match the generic send intent opens with it.
                        for (final ResolveInfo info : matches)
                            if (info.activityInfo.packageName
                                    .endsWith(".gm")
                                    || info.activityInfo.name.toLowerCase()
                                    .contains("gmail"))
                                best = info;
                        if (best != null) {
                            emailIntent.setClassName(
                                    best.activityInfo.packageName,
                                    best.activityInfo.name);
                            // ACTION_SEND is set again after targeting the Gmail class, so the
                            // explicit intent keeps the send action.
                            emailIntent.setAction(Intent.ACTION_SEND);
                        }
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{emailid});

                        // If no activity can take the intent, startActivity throws and the catch
                        // block shows a toast instead of crashing.
                        activity.startActivity(emailIntent);
                    } catch (Exception e) {
                        Toast.makeText(v.getContext(),
                                "No App To Open Email",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PatientDoctorSearch m = doctorItems.get(position);
                m.getPhoneId();
                // Only the land phone number is dialled; a null or empty land phone shows the
                // NoMobileNumber toast. ACTION_DIAL opens the dialer with the number filled in but
                // does not place the call.
                if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
                    final String landphoneno = m.getLandPhone();
                    try {
                        Intent callIntent = new Intent(
                                Intent.ACTION_DIAL);

                        callIntent.setData(Uri.parse("tel:"
                                + landphoneno));
                        activity.startActivity(callIntent);
                    } catch (Exception e) {
                        Toast.makeText(activity,
                                activity.getResources().getString(
                                        R.string.NoSim),
                                Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(
                                    R.string.NoMobileNumber),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Binds the item's data to the row; getTitle and getImageName must not be null, as matches
        // and equals are called on them directly.
        PatientDoctorSearch m = doctorItems.get(position);
        String fisrtname = m.getTitle();
        String lastname = m.getLastName();
        String docname = fisrtname + " " + lastname;
        String imagename = m.getImageName();

        // Same title rule as the details intent: title "Dr. K" with last name "Lee" shows "Dr. K
        // Lee", while title "K" shows "Dr. K Lee".
        if (!fisrtname.matches("(Dr|DR)\\b.*")) {
            doctorname.setText("Dr. " + docname);
        } else {
            doctorname.setText(docname);
        }

        departmentname.setText(m.getDepartment());
        qualificationname.setText(m.getQualification());
        place.setText(m.getPlace());
        department.setText(m.getDepartment());

        // Each optional field is hidden when it is null, empty or the literal text "null", which a
        // JSON null converted to a string would produce.
        if (m.getDescription() == null || m.getDescription().equals("null") || m.getDescription().equals("")) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(m.getDescription());
        }

        if (m.getAddress2() == null || m.getAddress2().equals("null") || m.getAddress2().equals("")) {
            experience.setVisibility(View.GONE);
        } else {
            experience.setVisibility(View.VISIBLE);
            // Address2 is displayed as years of experience, for example "5" becomes "5 Years
            // Experience".
            experience.setText(m.getAddress2() + " Years Experience");
        }

        if (m.getGender() == null || m.getGender().equals("null") || m.getGender().equals("")) {
            gender.setVisibility(View.GONE);
        } else {
            gender.setVisibility(View.VISIBLE);
            gender.setText(m.getGender());
        }

        if (m.getLandPhone() == null || m.getLandPhone().equals("") || m.getLandPhone().equals("null")) {
            workphone.setVisibility(View.GONE);
        } else {
            workphone.setVisibility(View.VISIBLE);
            workphone.setText(m.getLandPhone());
        }

        if (m.getProviderName() == null || m.getProviderName().equals("") || m.getProviderName().equals("null")) {
            providername.setVisibility(View.GONE);
        } else {
            providername.setVisibility(View.VISIBLE);
            providername.setText(m.getProviderName());
        }

        // An empty image name shows the default picture straight away; otherwise the name is
        // appended to Config.image_folder and loaded asynchronously with the options above.
        if (imagename.equals("")) {

            thumbnail.setImageResource(R.drawable.pro);
        } else {
            String imagedisplay = Config.image_folder + imagename;
            loader.displayImage(imagedisplay, thumbnail,
                    options, null);
        }

        return rowView;
    }

    private void setmydoctor() {
        // Copies the stored token into the global Config.ACCESS_TOKEN, which getHeaders reads
        // below.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        loading_Trans_care_add.setVisibility(View.VISIBLE);

        // Example: doctorid "42" with healthapp_id "7" gives URL_PATIENT_SET_MYDOCTOR +
        // "42?healthapp_id=7"; with an empty healthapp_id the query part is left off.
        String URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid;
        if (!PatientDoctorSearchActivity.healthapp_id.equals("")) {
            URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid + "?healthapp_id=" + PatientDoctorSearchActivity.healthapp_id;
        }

        jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "SetDoctor Response: " + response.toString());
                        // The overlay is hidden as soon as any response arrives; the invalid_grant
                        // branch below shows it again.
                        loading_Trans_care_add.setVisibility(View.GONE);
                        try {
                            // The body is parsed into a new JSONObject from its string form, and
                            // JSON errors fall through to the catch at the end.
                            JSONObject jObj = new JSONObject(response.toString());

                            // Three response shapes are handled: one with "status", one with
                            // "error", and any other body, which shows a generic server error
                            // toast.
                            if (jObj.has("status")) {
                                String status = jObj.getString("status");
                                // On success the care team screen opens with the family id and
                                // name, and the current activity is finished so the search screen
                                // is not left underneath.
                                if (status.equals("success")) {
                                    Toast.makeText(activity,
                                            "Successfully Added", Toast.LENGTH_SHORT)
                                            .show();

                                    Intent intent = new Intent(activity, PatientMyCareTeamActivity.class);
                                    intent.putExtra("health_app_id", PatientDoctorSearchActivity.healthapp_id);
                                    intent.putExtra("name",
                                            PatientDoctorSearchActivity.familyName);
                                    intent.putExtra("prevoiuspage", "");
                                    activity.startActivity(intent);
                                    activity.finish();
                                    activity.overridePendingTransition(0, 0);

                                } else if (status.equals("error")) {
                                    // An "error" status carries its message in "data", shown as a
                                    // toast; any other status value does nothing visible.
                                    String data = jObj.getString("data");
                                    Toast.makeText(activity, data + "",
                                            Toast.LENGTH_SHORT).show();

                                }
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                // An expired token keeps the overlay up and passes this request
                                // object with its queue tag to AccessToken.GetAccessToken; other
                                // error strings are shown as a toast.
                                if (error_message.equals("invalid_grant")) {
                                    loading_Trans_care_add.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");
                                } else {
                                    Toast.makeText(activity, error_message + "",
                                            Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                loading_Trans_care_add.setVisibility(View.GONE);
                                Toast.makeText(activity,
                                        "Server Error!! Please Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "SetDoctor Error: " + error.getMessage());
                // An HTTP-level auth failure goes down the same token refresh path; every other
                // Volley error just hides the overlay.
                if (error instanceof AuthFailureError) {
                    loading_Trans_care_add.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");
                } else {
                    loading_Trans_care_add.setVisibility(View.GONE);
                }


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put(
                        "Authorization",
                        "Bearer "
                                + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Initial timeout of 0 ms, Volley's default retry count and a backoff multiplier of 1.0,
        // so the timeout does not grow between attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        // Queued under the tag "req_patient_set_mydoctor", the same tag passed with the request to
        // the token refresh call.
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "req_patient_set_mydoctor");
    }

}
