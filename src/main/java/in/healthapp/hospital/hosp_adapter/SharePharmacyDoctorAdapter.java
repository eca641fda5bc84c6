/*
 * Shows one row per care provider from parallel lists that share an index, and lets the user open
 * that provider's detail screen or share the current note with it. getView reads every list at the
 * row's position, fills the name, address and district/state texts, loads a thumbnail and sets two
 * click handlers. After the user confirms, the select button calls sharenotetopharmacy. That
 * method builds a JSON body from the note id held by HospNoteGallery_Activity and the image ids in
 * HospNoteRecyclerAdapter.selectedFilePathID, then posts it through Volley with a bearer token.
 * Responses toggle the loading view owned by SharePharmacyDoctor_Activity; auth failures pass the
 * stored request to AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.Doctor_PharmacyCardClick_Activity;
import in.healthapp.hospital.HospNoteGallery_Activity;
import in.healthapp.hospital.SharePharmacyDoctor_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The row count comes from the name list alone, so every other list must be at least as long,
 * because getView indexes all of them with the same position.
 */
public class SharePharmacyDoctorAdapter extends ArrayAdapter<String> {
    /**
     * Used as the log tag for both the success and the error messages of the share request.
     */
    String TAG = getClass().getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private final Activity context;
    private final ArrayList name;
    private final ArrayList address;
    private final ArrayList mobile;
    /**
     * Entries in mobiles and landlines can carry square brackets; getView strips them before
     * passing the numbers on, so "[1,2]" becomes "1,2".
     */
    private final ArrayList mobiles;
    private final ArrayList lanline;
    private final ArrayList landlines;
    private final ArrayList district;
    private final ArrayList provider;
    private final ArrayList country;
    private final ArrayList username;
    private final ArrayList facilitie;
    private final ArrayList website;
    private final ArrayList description;
    private final ArrayList starttime;
    private final ArrayList closetime;
    private final ArrayList state;
    private final ArrayList email;
    private final ArrayList hcpid;
    /**
     * Each entry may be a bracketed, comma separated list of file names; only the first name is
     * used for the thumbnail.
     */
    private final ArrayList image;
    ImageLoader loader;
    DisplayImageOptions options;
    /**
     * These view fields are reassigned on every getView call, so they only ever refer to the last
     * row built.
     */
    TextView txtTitle_Name;
    TextView txtTitle_Address;
    TextView txtTitle_district;
    private PrefManager_Token prefM_token;
    /**
     * Holds the last image id copied into the request body; it is overwritten on each loop pass.
     */
    String img_id;
    Button btnselect;
    Button delete;
    /**
     * Stored as a field so that both the response and the error listener can hand this same
     * request to AccessToken.GetAccessToken; each new share replaces it.
     */
    JsonObjectRequest jsonObjReq_Reports;

    public SharePharmacyDoctorAdapter(Activity context, ArrayList<String> arrayName1, ArrayList<String> arrayaddress,
                                      ArrayList<String> arraymobile, ArrayList<String> arraylandline, ArrayList<String> arraydistrict,
                                      ArrayList<String> arrayid, ArrayList<String> image, ArrayList<String> providername,
                                      ArrayList<String> facilities, ArrayList<String> email, ArrayList<String> state, ArrayList<String> website,
                                      ArrayList<String> description, ArrayList<String> starttime, ArrayList<String> closetime,
                                      ArrayList<String> landlines,ArrayList<String> mobiles, ArrayList<String> username, ArrayList<String> country) {
        // The base ArrayAdapter counts its items from arrayName1, which sets how many rows getView
        // is asked for.
        super(context, R.layout.share_pharmacy_doctor_row, arrayName1);
        this.context = context;
        this.name = arrayName1;
        this.address = arrayaddress;
        this.mobile = arraymobile;
        this.mobiles = mobiles;
        this.lanline = arraylandline;
        this.landlines = landlines;
        this.district = arraydistrict;
        this.provider = providername;
        this.country = country;
        this.username = username;
        this.facilitie = facilities;
        this.website = website;
        this.description = description;
        this.starttime = starttime;
        this.closetime = closetime;
        this.state = state;
        this.email = email;
        this.hcpid = arrayid;
        this.image = image;
        loader = ImageLoader.getInstance();
        // hospital_icon2 is shown while an image loads, when the URI is empty and when loading
        // fails. Images are cached on disk and decoded as RGB_565, which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2).showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        // Read only when a share starts, to copy the saved token into Config.ACCESS_TOKEN.
        prefM_token = new PrefManager_Token(context);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint({"InflateParams", "ViewHolder"})
        View rowView = inflater.inflate(R.layout.share_pharmacy_row, null, true);
        txtTitle_Name = (TextView) rowView.findViewById(R.id.name_id);
        txtTitle_Address = (TextView) rowView.findViewById(R.id.address_id);
        btnselect = (Button) rowView.findViewById(R.id.btnselect);
        txtTitle_district = (TextView) rowView.findViewById(R.id.district_id);
        CircularImageView image_view = (CircularImageView) rowView.findViewById(R.id.thumbnail);
        CardView card_View = (CardView) rowView.findViewById(R.id.card_view);

        // Row values are copied into final locals so that the click listeners keep this row's data
        // and not the shared view fields, which later getView calls reassign.
        final String name1 = (String) name.get(position);
        final String address1 = (String) address.get(position);
        final String district1 = (String) district.get(position);
        final String state1 = (String) state.get(position);
        final String country1 = (String) country.get(position);
        final String mobile1 = (String) mobile.get(position);
        final String landline1 = (String) lanline.get(position);
        // Brackets are removed, so "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg", and "[]" becomes an
        // empty string.
        final String image1 = ((String) image.get(position)).replace("[","").replace("]","");
        final String provider1 = (String) provider.get(position);
        final String facility = (String) facilitie.get(position);
        final String landphones = ((String) landlines.get(position)).replace("[", "").replace("]", "");
        final String mobilephones = ((String) mobiles.get(position)).replace("[","").replace("]","");
        final String email1 = (String) email.get(position);
        final String website1 = (String) website.get(position);
        final String description1 = (String) description.get(position);
        final String starttime1 = (String) starttime.get(position);
        final String closetime1 = (String) closetime.get(position);
        final String username1 = (String) username.get(position);
        final String hcp_id = (String) hcpid.get(position);

        txtTitle_Name.setText((String) name.get(position));
        txtTitle_Address.setText((String) address.get(position));
        // District and state are joined with a bare comma, so "A" and "B" show as "A,B".
        txtTitle_district.setText(district.get(position) + "," + state.get(position));

        // An empty name, including one left after stripping "[]", shows the default icon directly
        // without going through the loader.
        if (image1.equals("")) {
            image_view.setImageResource(R.drawable.hospital_icon2);
        } else {
            try {
                // Only the first file is shown: for "a.jpg,b.jpg", indexOf(",") is 5, so substring
                // gives "a.jpg", which is appended to Config.HOSPITAL_IMAGE_URL.
                if (image1.contains(",")) {
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1.substring(0, image1.indexOf(","));
                    loader.displayImage(imagedisplay, image_view, options, null);
                } else {
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1;
                    loader.displayImage(imagedisplay, image_view, options, null);
                }

            } catch (Exception e) {
                // Any failure while building the URL or starting the load is only printed, and the
                // row is still returned with its text filled in.
                e.printStackTrace();
            }
        }

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check runs before the dialog, so offline users get a toast and no request is
                // built.
                if (Utils.isNetworkAvailable(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Making the dialog non-cancelable means it closes only through SHARE or
                    // CANCEL.
                    builder.setMessage(context.getResources().getString(R.string.share_pharmacy_confirm))
                            .setCancelable(false)
                            .setPositiveButton("SHARE",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                                            // Shares with this row's provider id and the note id
                                            // read from HospNoteGallery_Activity at the moment of
                                            // the click.
                                            sharenotetopharmacy(hcp_id,HospNoteGallery_Activity.noteId);
                                        }
                                    })
                            .setNegativeButton("CANCEL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            // CANCEL only closes the dialog; nothing is sent.
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(context, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every value captured for this row is sent as a string extra, with the optional
                // phone lists already stripped of brackets.
                Intent i = new Intent(context, Doctor_PharmacyCardClick_Activity.class);
                i.putExtra("name_id", name1);
                i.putExtra("address_id", address1);
                i.putExtra("district_id", district1);
                i.putExtra("state_id", state1);
                i.putExtra("country_id", country1);
                i.putExtra("mobile_id", mobile1);
                i.putExtra("opt_mobile_id", mobilephones);
                i.putExtra("landline_id", landline1);
                i.putExtra("opt_landline_id", landphones);
                i.putExtra("image_id", image1);
                i.putExtra("facilities", facility);
                i.putExtra("provider_id", provider1);
                i.putExtra("username_id", username1);
                i.putExtra("email_id", email1);
                i.putExtra("website_id", website1);
                i.putExtra("description", description1);
                i.putExtra("start_time", starttime1);
                i.putExtra("close_time", closetime1);
                // The id is read again from the list; String.valueOf turns a null entry into the
                // text "null".
                i.putExtra("id", String.valueOf(hcpid.get(position)));
                context.startActivity(i);
                // Passing zero for both animations makes the detail screen open without a
                // transition.
                context.overridePendingTransition(0, 0);
            }
        });

        return rowView;

    }


    // Sharing Note To Pharmacy...........
    private void sharenotetopharmacy(String hcpid, String noteid) {
        // The body has the shape
        // {"note":{"hcp_id":..,"notes_id":..,"notes_images_id":{"0":id0,"1":id1}}}.
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        try {
            deviceJObject.put("hcp_id", hcpid);
            deviceJObject.put("notes_id", noteid);
            // Selected image ids become keys "0", "1" and so on in list order; an empty selection
            // sends an empty object.
            for (int j = 0; j < HospNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = HospNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put("" + j, img_id);
            }
            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);

            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            // A JSON failure is only printed, and the request is still sent with whatever fields
            // were set before it.
            e1.printStackTrace();
        }

        // The token is copied into the global Config field, and getHeaders reads that field each
        // time headers are built, not when the request is created.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        // The loading view is a static field of SharePharmacyDoctor_Activity, so that activity
        // must have set it before a share runs.
        SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST,
                AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Share Pharmacy Response: " + response.toString());
                        SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {
                                // On success the server's data text is shown and this activity
                                // finishes without an exit animation.
                                if (jObj.getString("status").equals("success")) {
                                    String data = jObj.getString("data");
                                    Toast.makeText(context, "" + data, Toast.LENGTH_SHORT).show();
                                    context.overridePendingTransition(0, 0);
                                    context.finish();

                                } else {
                                    String data = jObj.getString("data");
                                    Toast.makeText(context, "" + data, Toast.LENGTH_SHORT).show();
                                }
                            } else if (jObj.has("error")) {
                                String error_message = jObj.getString("error");
                                // For invalid_grant the loader stays visible and the return skips
                                // the final hide, leaving the request with
                                // AccessToken.GetAccessToken.
                                if (error_message.equals("invalid_grant")) {
                                    SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");
                                    return;
                                } else {
                                    Toast.makeText(context, ""+error_message, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Reached when the reply has neither a status nor an error key.
                                Toast.makeText(context, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs on every path except the invalid_grant return, including after a
                        // parse exception.
                        SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Share Pharmacy Error: " + error.getMessage());
                // An AuthFailureError takes the same token path as invalid_grant; any other error
                // only hides the loader, with no message to the user.
                if (error instanceof AuthFailureError) {
                    SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");

                } else {
                    SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                }
            }
        }
        ) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<>();
                // The JSON headers match the JSONObject body, and the bearer value is taken from
                // Config.ACCESS_TOKEN.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Volley's default timeout, so a stalled share fails rather than waiting without limit.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // Uses Volley's default timeout, retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq_Reports.setRetryPolicy(policy);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports,"req_sharing_note_pharmacy");


    }

}
