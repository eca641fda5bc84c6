/*
 * Backs a list of pharmacies that a doctor can share the current note with. The details come in
 * parallel lists, one index per pharmacy. getView builds each row and sets up two clicks: the card
 * opens a detail screen with every field passed as Intent extras, and the select button, after a
 * network check and a confirmation dialog, calls sharenotetopharmacy. That method reads the note
 * id from DoctorNoteGallery_Activity and the selected image ids from DoctorNoteRecyclerAdapter,
 * both static, posts them with the pharmacy id as JSON through Volley, and shows or hides the
 * share screen's static loading view. On an invalid_grant reply or an auth failure, the same
 * request object is handed to AccessToken.GetAccessToken for a token refresh.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import in.healthapp.doctor.DoctorNoteGallery_Activity;
import in.healthapp.doctor.Doctor_PharmacyCardClick_Activity;
import in.healthapp.doctor.SharePharmacyDoctor_Activity;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The row count comes from the name list given to super. Every other list is read at the same
 * position, so each must be at least as long as the name list or getView throws
 * IndexOutOfBoundsException.
 */
public class SharePharmacyDoctorAdapter extends ArrayAdapter<String> {
    /**
     * Log tag taken from the runtime class name.
     */
    String TAG = getClass().getSimpleName();
    private final Activity context;
    /**
     * Raw lists stored as passed; getView casts each entry back to String on read.
     */
    private final ArrayList name;
    private final ArrayList address;
    private final ArrayList mobile;
    /**
     * Entries here and in landlines hold bracketed lists; getView strips the square brackets
     * before passing them on.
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
    private final ArrayList image;

    /**
     * These row views are reassigned on every getView call, so they only point at the most
     * recently built row; the click handlers use their own final locals instead.
     */
    TextView txtTitle_Name, txtTitle_Address, txtTitle_district;
    Button delete,btnselect;

    /**
     * Holds the last image id written while building the share request.
     */
    String img_id;

    ImageLoader loader;
    private PrefManager_Token prefM_token;
    /**
     * Kept as a field so both response listeners can pass this same request to AccessToken for a
     * retry after the token is refreshed.
     */
    JsonObjectRequest jsonObjReq_Reports;
    DisplayImageOptions options;

    /**
     * The parameter order differs from the field order: arrayid is stored as hcpid and
     * arraylandline as lanline, so callers must match positions exactly.
     */
    public SharePharmacyDoctorAdapter(Activity context, ArrayList<String> arrayName, ArrayList<String> arrayaddress, ArrayList<String> arraymobile,
                            ArrayList<String> arraylandline, ArrayList<String> arraydistrict, ArrayList<String> arrayid, ArrayList<String> image,
                            ArrayList<String> providername, ArrayList<String> facilities,ArrayList<String> email,ArrayList<String> state,ArrayList<String> website,
                            ArrayList<String> description,ArrayList<String> starttime,ArrayList<String> closetime,ArrayList<String> landlines,
                            ArrayList<String> mobiles,ArrayList<String> username,ArrayList<String> country) {
        // getView inflates share_pharmacy_row itself, so the layout id given to super is not used
        // to build rows.
        super(context, R.layout.share_pharmacy_doctor_row, arrayName);

        this.context = context;
        this.name = arrayName;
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
        // hospital_icon2 is shown for an empty URI, a failed load and while loading. RGB_565 uses
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2)
                .showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Initialises the shared ImageLoader singleton with its default configuration each time an
        // adapter is constructed.
        loader.init(ImageLoaderConfiguration.createDefault(context));

        // Token store, read in sharenotetopharmacy just before each request is built.
        prefM_token = new PrefManager_Token(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view argument is not used.
        View rowView = inflater.inflate(R.layout.share_pharmacy_row, null, true);

        txtTitle_Name = (TextView) rowView.findViewById(R.id.name_id);
        txtTitle_Address = (TextView) rowView.findViewById(R.id.address_id);
        btnselect = (Button) rowView.findViewById(R.id.btnselect);
        txtTitle_district = (TextView) rowView.findViewById(R.id.district_id);
        CircularImageView image_view = (CircularImageView) rowView.findViewById(R.id.thumbnail);
        CardView card_View = (CardView) rowView.findViewById(R.id.card_view);

        // Copied into final locals so the anonymous click listeners below can capture this row's
        // values.
        final String name1 = (String) name.get(position);
        final String address1 = (String) address.get(position);
        final String district1 = (String) district.get(position);
        final String state1 = (String) state.get(position);
        final String country1 = (String) country.get(position);

        final String mobile1 = (String) mobile.get(position);
        final String landline1 = (String) lanline.get(position);
        // Strips the brackets, so "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg" and "[]" becomes "".
        final String image1 = ((String) image.get(position)).replace("[", "").replace("]", "");

        final String provider1 = (String) provider.get(position);
        final String facility = (String) facilitie.get(position);

        final String landphones = (String) landlines.get(position);
        final String landphones_final = landphones.replace("[", "").replace("]", "");

        final String mobilephones = (String) mobiles.get(position);
        final String mobilephones_final = mobilephones.replace("[", "").replace("]", "");

        final String email1 = (String) email.get(position);
        final String website1 = (String) website.get(position);
        final String description1 = (String) description.get(position);
        final String starttime1 = (String) starttime.get(position);
        final String closetime1 = (String) closetime.get(position);

        final String username1 = (String) username.get(position);
        final String hcp_id = (String) hcpid.get(position);

        txtTitle_Name.setText((CharSequence) name.get(position));
        txtTitle_Address.setText((CharSequence) address.get(position));
        // Shows district and state joined by a comma, for example "Pune,Maharashtra".
        txtTitle_district.setText(district.get(position) + "," + state.get(position));

        // Empty after stripping, for example from "[]", so the placeholder is set directly without
        // a network load.
        if (image1.equals("")) {
            image_view.setImageResource(R.drawable.hospital_icon2);
        } else {
            try {
                if (image1.contains(",")) {
                    // With "a.jpg,b.jpg", indexOf(",") is 5 and substring(0,5) gives "a.jpg",
                    // which is appended to Config.HOSPITAL_IMAGE_URL.
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1.substring(0,image1.indexOf(","));  //shows the first image if more than one.
                    loader.displayImage(imagedisplay, image_view, options, null);
                } else {
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1;
                    loader.displayImage(imagedisplay, image_view, options, null);
                }
            }
            catch (Exception e) {
                // A failure while building or starting the image load is only printed, so the row
                // still returns without an image.
                e.printStackTrace();
            }
        }


        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, no dialog is shown and only a toast appears.
                if (Utils.isNetworkAvailable(context)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // The dialog cannot be cancelled by touching outside it; the user must choose
                    // SHARE or CANCEL.
                    alertDialogBuilder.setMessage(context.getResources().getString(R.string.share_pharmacy_confirm))
                            .setCancelable(false)
                            .setPositiveButton("SHARE",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The note id is read from the static field at the
                                            // moment of confirmation, not when the row was built.
                                            sharenotetopharmacy(hcp_id, DoctorNoteGallery_Activity.noteId);
                                        }
                                    })
                            .setNegativeButton("CANCEL",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }else {
                    Toast.makeText(context, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        card_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every field of this row is sent as a String extra, so the receiving activity
                // reads them by these keys.
                Intent i = new Intent(context, Doctor_PharmacyCardClick_Activity.class);
                i.putExtra("name_id", name1);
                i.putExtra("address_id", address1);
                i.putExtra("district_id", district1);
                i.putExtra("state_id", state1);
                i.putExtra("country_id", country1);

                i.putExtra("mobile_id", mobile1);
                // The optional mobile and landline lists are sent without brackets, while
                // mobile_id and landline_id are sent as stored.
                i.putExtra("opt_mobile_id", mobilephones_final);

                i.putExtra("landline_id", landline1);
                i.putExtra("opt_landline_id", landphones_final);

                i.putExtra("image_id", image1);
                i.putExtra("facilities", facility);
                i.putExtra("provider_id", provider1);
                i.putExtra("username_id", username1);

                i.putExtra("email_id", email1);
                i.putExtra("website_id", website1);
                i.putExtra("description", description1);
                i.putExtra("start_time", starttime1);
                i.putExtra("close_time", closetime1);
                // Sends the same pharmacy id again by reading the list at this position.
                i.putExtra("id", String.valueOf(hcpid.get(position)));
                context.startActivity(i);
                // Passing 0 for both animations turns off the transition.
                context.overridePendingTransition(0, 0);
            }
        });

        return rowView;
    }
    /**
     * Builds {"note":{"hcp_id":…,"notes_id":…,"notes_images_id":{"0":id0,"1":id1,…}}} and posts it
     * with the stored bearer token.
     */
    private void sharenotetopharmacy(String hcpid, String noteid) {
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();
        int j;

        try {
            deviceJObject.put("hcp_id",hcpid);
            deviceJObject.put("notes_id", noteid);

            //Getting the ImageId's here
            for (j = 0; j < DoctorNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = DoctorNoteRecyclerAdapter.selectedFilePathID.get(j);
                // Each selected image id is keyed by its index as a string, so two selections give
                // {"0":first,"1":second}.
                dobJObject.put(j + "", img_id);
            }

            deviceJObject.put("notes_images_id",dobJObject);
            returnedJObject.put("note", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        // getHeaders reads Config.ACCESS_TOKEN when Volley sends the request, so the stored token
        // is copied there first.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.i(TAG, "Share Pharmacy Response: " + response.toString());

                SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                try {
                    // Parses the response again from its string form before checking keys. The
                    // checks run in this order: status, then error, then a generic server error.
                    JSONObject jObj = new JSONObject(response.toString());

                    if (jObj.has("status")) {

                        String status = jObj.getString("status");
                        // On success, the server's data text is shown and the hosting activity is
                        // closed. Any other status shows the data text and keeps the screen open.
                        if (status.equals("success")) {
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
                        // invalid_grant starts a token refresh with the same request and tag. The
                        // return skips the hide below, so the loading view stays visible during
                        // the refresh.
                        if (error_message.equals("invalid_grant")) {
                            SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");
                            return;
                        } else {
                            Toast.makeText(context, "" + error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Covers a reply that has neither a status key nor an error key.
                        Toast.makeText(context, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the loading view again after any handled reply, including a parse
                // exception, except the invalid_grant path that returned early.
                SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i(TAG, "Share Pharmacy Error: " + error.getMessage());
                // An auth failure gets the same refresh-and-retry path as invalid_grant; any other
                // error only hides the loading view, with no message to the user.
                if (error instanceof AuthFailureError) {
                    SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");
                } else {
                    SharePharmacyDoctor_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                }

            }
        }) {

            /**
             * Passing Header Parameters here
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer value is read from Config.ACCESS_TOKEN each time headers are built,
                // so a retry after a refresh picks up the new token.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };

        // Setting timeout for volley request.
        int MY_SOCKET_TIMEOUT_MS = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

        // Uses Volley's default timeout, retry count and backoff multiplier.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_sharing_note_pharmacy");
    }
}
