/*
 * Shows one card per pharmacy, built from parallel string lists that are all read at the same
 * position, with a thumbnail loaded from a hospital image URL. Tapping the card opens a detail
 * screen that receives every field of that row as intent extras, and this screen is then finished.
 * When a network is available, tapping the select button asks for confirmation and then posts the
 * current note and its selected image ids to the pharmacy share endpoint. That request reads
 * static state held by other classes: the note id, the selected image ids, the loading view and
 * the booking extras. On success it opens the booking screen, and on invalid_grant or an auth
 * failure it passes the stored request to AccessToken.GetAccessToken.
 */
package in.healthapp.customer.cust_adapter;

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
import in.healthapp.customer.PatientMyBookingActivity;
import in.healthapp.customer.PatientNoteGallery_Activity;
import in.healthapp.customer.Patient_PharmacyCardClick_Activity;
import in.healthapp.customer.SharePharmacy_Activity;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The name list goes to the superclass, so the row count follows its size; every other list must
 * be at least as long, because getView reads each of them at the same position.
 */
public class SharePharmacyAdapter extends ArrayAdapter<String> {
    String TAG=getClass().getSimpleName();
    /**
     * Holds the last image id copied into the share request; it is written only by the loop in
     * sharenotetopharmacy.
     */
    String img_id;
    /**
     * These view fields are overwritten on each getView call, so they point at the most recently
     * built row only; the click listeners use captured final values instead.
     */
    TextView txtTitle_Name,txtTitle_Address,txtTitle_district;
    Button btnselect,delete;
    private final Activity context;
    private final ArrayList name;
    private final ArrayList address;
    /**
     * mobile and lanline hold the primary numbers, while mobiles and landlines hold the extra
     * numbers, which arrive wrapped in square brackets that getView strips.
     */
    private final ArrayList  mobile,mobiles;
    private final ArrayList  lanline,landlines;
    private final ArrayList district;
    private final ArrayList provider;
    private final ArrayList country;
    private final ArrayList username;
    private final ArrayList  facilitie;
    private final ArrayList  website;
    private final ArrayList  description;
    private final ArrayList  starttime;
    private final ArrayList closetime;
    private final ArrayList state;
    private final ArrayList email;
    private final ArrayList hcpid;
    private final ArrayList image;
    ImageLoader loader;
    DisplayImageOptions options;
    private PrefManager_Token prefM_token;
    /**
     * Kept as a field so both response listeners can hand this same request object to the token
     * refresh.
     */
    JsonObjectRequest jsonObjReq_Reports;

    /**
     * Parameter order differs from field order: arrayid becomes hcpid, arraylandline becomes
     * lanline, and the later landlines and mobiles lists hold the extra numbers. The lists are
     * stored as references, so changes the caller makes later show up in the rows.
     */
    public SharePharmacyAdapter(Activity context, ArrayList<String> arrayName1, ArrayList<String> arrayaddress, ArrayList<String> arraymobile,
                             ArrayList<String> arraylandline, ArrayList<String> arraydistrict, ArrayList<String> arrayid,
                                ArrayList<String> image, ArrayList<String> providername, ArrayList<String> facilities, ArrayList<String> email,
                             ArrayList<String> state, ArrayList<String> website, ArrayList<String> description, ArrayList<String> starttime,
                             ArrayList<String> closetime, ArrayList<String> landlines, ArrayList<String> mobiles, ArrayList<String> username,
                             ArrayList<String> country) {
        super(context, R.layout.share_pharmacy_row, arrayName1);
        this.context = context;
        this.name = arrayName1;
        this.address = arrayaddress;
        this.mobile = arraymobile;
        this.mobiles=mobiles;
        this.lanline = arraylandline;
       this.landlines=landlines;
        this.district  = arraydistrict;
        this.provider=providername;
        this.country=country;
        this.username=username;
        this.facilitie=facilities;
        this.website=website;
        this.description=description;
        this.starttime=starttime;
        this.closetime=closetime;
        this.state=state;
        this.email=email;
        this.hcpid=arrayid;
        this.image=image;

        loader = ImageLoader.getInstance();
        // The same hospital icon is used for an empty URI, a failed load and while loading;
        // resetViewBeforeLoading clears the view first, and RGB_565 stores two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2).showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader is initialised with the default configuration each time an adapter is
        // constructed.
        loader.init(ImageLoaderConfiguration.createDefault(context));

        // Used to read the stored access token just before each share request.
        prefM_token=new PrefManager_Token(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // scroll rebuilds the row and its listeners.
        View rowView = inflater.inflate(R.layout.share_pharmacy_row, null, true);

        txtTitle_Name = (TextView) rowView.findViewById(R.id.name_id);
        txtTitle_Address = (TextView) rowView.findViewById(R.id.address_id);
        btnselect = (Button) rowView.findViewById(R.id.btnselect);
        txtTitle_district=(TextView)rowView.findViewById(R.id.district_id);
        CircularImageView image_view = (CircularImageView) rowView.findViewById(R.id.thumbnail);
        CardView card_View = (CardView) rowView.findViewById(R.id.card_view);
        // Every field is read at this position up front; a list shorter than the name list throws
        // IndexOutOfBoundsException here. The finals are captured by the click listeners below.
        final String name_Text = (String) name.get(position);
        final String address_Text = (String) address.get(position);
        final String district_Text = (String) district.get(position);
        final String state_Text = (String) state.get(position);
        final String country_text = (String) country.get(position);
        final String mobile_Text = (String) mobile.get(position);
        final String landline_Text= (String) lanline.get(position);
        final String image_Text= (String) image.get(position);
        // The image field may hold a bracketed list: for example, "[a.jpg,b.jpg]" becomes
        // "a.jpg,b.jpg".
        final String final_imageText=image_Text.replace("[","").replace("]","");
        final String provider_Text=(String) provider.get(position);
        final String speciality_text=(String) facilitie.get(position);
        // The extra phone lists are stripped of brackets in the same way before being passed to
        // the detail screen.
        final String landphones=((String) landlines.get(position)).replace("[","").replace("]","");
        final String mobilephones=((String) mobiles.get(position)).replace("[","").replace("]","");
        final String email_text= (String) email.get(position);
        final String website_text=(String) website.get(position);
        final String description_text=(String) description.get(position);
        final String starttime_text=(String) starttime.get(position);
        final String closetime_text=(String) closetime.get(position);
        final String username_text=(String) username.get(position);
        final String hcp_id=(String) hcpid.get(position);

        txtTitle_Name.setText((CharSequence) name.get(position));
        txtTitle_Address.setText((CharSequence) address.get(position));
        // District and state are joined by a comma with no space.
        txtTitle_district.setText(district.get(position)+","+state.get(position));

        // An empty image field after stripping shows the default icon without going through the
        // loader.
        if(final_imageText.equals("")){
            image_view.setImageResource(R.drawable.hospital_icon2);
        }else {
            try {
                // only the first of several comma-separated images is shown
                if(final_imageText.contains(",")){
                    // For example, "a.jpg,b.jpg" loads Config.HOSPITAL_IMAGE_URL followed by
                    // "a.jpg".
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL+final_imageText.substring(0, final_imageText.indexOf(","));
                    loader.displayImage(imagedisplay, image_view, options, null);
                } else{
                    String imagedisplay = Config.HOSPITAL_IMAGE_URL+final_imageText;
                    loader.displayImage(imagedisplay, image_view, options, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Network availability is checked at the moment of the tap; the card tap below does no
        // such check.
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.share_pharmacy_confirm))
                            .setCancelable(false)
                            .setPositiveButton("SHARE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The note id is read from the gallery's static field when
                                    // SHARE is pressed, not when the row is built.
                                    sharenotetopharmacy(hcp_id, PatientNoteGallery_Activity.noteid);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    Toast.makeText(context, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        card_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, Patient_PharmacyCardClick_Activity.class);
                i.putExtra("name_id",name_Text);
                i.putExtra("address_id",address_Text);
                i.putExtra("district_id",district_Text);
                i.putExtra("state_id",state_Text);
                i.putExtra("country_id",country_text);
                i.putExtra("mobile_id",mobile_Text);
                i.putExtra("opt_mobile_id",mobilephones);
                i.putExtra("landline_id",landline_Text);
                i.putExtra("opt_landline_id",landphones);
                i.putExtra("image_id",final_imageText);
                i.putExtra("facilities",speciality_text);
                i.putExtra("provider_id",provider_Text);
                i.putExtra("username_id",username_text);
                i.putExtra("email_id",email_text);
                i.putExtra("website_id",website_text);
                i.putExtra("description",description_text);
                i.putExtra("start_time",starttime_text);
                i.putExtra("close_time",closetime_text);
                // String concatenation turns a null id into the text "null" instead of a null
                // extra.
                i.putExtra("id",hcpid.get(position)+"");
                context.startActivity(i);
                context.overridePendingTransition(0, 0);
                // Finishing removes this list, so the detail screen replaces it rather than
                // stacking on top of it.
                context.finish();
            }
        });
        return rowView;
    }

    /**
     * Builds {"note": {"hcp_id": ..., "notes_id": ..., "notes_images_id": {...}}} and posts it.
     * Two selected images with ids 7 and 9 give notes_images_id {"0": "7", "1": "9"}.
     */
    private void sharenotetopharmacy(String hcpid, String noteid){
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        JSONObject dobJObject = new JSONObject();

        try {
            deviceJObject.put("hcp_id", hcpid);
            deviceJObject.put("notes_id", noteid);

            // Keys are the index as a string; an empty selection leaves notes_images_id as an
            // empty object.
            for (int j = 0; j < PatientNoteRecyclerAdapter.selectedFilePathID.size(); j++) {
                img_id = PatientNoteRecyclerAdapter.selectedFilePathID.get(j);
                dobJObject.put(j + "", img_id);
            }

            deviceJObject.put("notes_images_id", dobJObject);
            returnedJObject.put("note", deviceJObject);
            Log.e("object", "object" + returnedJObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The token goes into the shared static Config field, and getHeaders reads that field each
        // time it is called instead of capturing it here.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        // The loading view is shown here; each response path hides it again except the token
        // refresh paths, which keep it visible.
        SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_PHARMACY_SHARENOTE, returnedJObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.d(TAG, "Share Pharmacy Response: " + response.toString());
                        SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("status")) {
                                // On "success" the server's data text is shown as a toast, and the
                                // booking screen opens with the id and name taken from
                                // SharePharmacy_Activity's static fields.
                                if (jObj.getString("status").equals("success")) {
                                  String data= jObj.getString("data");
                                    Toast.makeText(context, ""+data, Toast.LENGTH_SHORT).show();
                                    Intent i=new Intent(context, PatientMyBookingActivity.class);
                                    i.putExtra("health_app_id", SharePharmacy_Activity.healthapp_id);
                                    i.putExtra("name", SharePharmacy_Activity.nameFamily);
                                    context.startActivity(i);
                                    context.overridePendingTransition(0, 0);
                                    context.finish();
                                } else {
                                    String data= jObj.getString("data");
                                    Toast.makeText(context, ""+data, Toast.LENGTH_SHORT).show();
                                }
                            } else if(jObj.has("error")){
                                String error_message = jObj.getString("error");
                                // The early return skips the final hide below, so the loading view
                                // stays visible while the refresh runs.
                                if (error_message.equals("invalid_grant")) {
                                    SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                                    AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");
                                    return;
                                } else {
                                    Toast.makeText(context, ""+error_message, Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                Toast.makeText(context, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Hides the loading view for every other branch, including parse
                        // exceptions.
                        SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Share Pharmacy Error: " + error.getMessage());
                // Volley raises AuthFailureError for HTTP 401 or 403 responses, which triggers the
                // same token refresh as invalid_grant.
                if (error instanceof AuthFailureError) {
                    SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.VISIBLE);
                    AccessToken.GetAccessToken(context, jsonObjReq_Reports, null, null, "req_sharing_note_pharmacy");
                } else {
                    // Other network errors only hide the loading view, so the user gets no
                    // message.
                    SharePharmacy_Activity.loading_Trans_care_id.setVisibility(View.GONE);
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

        // Initial timeout 0 ms, at most one retry, and Volley's default backoff multiplier.
        jsonObjReq_Reports.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The tag matches the one given to AccessToken.GetAccessToken, so both refer to the same
        // request tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_sharing_note_pharmacy");
    }
}
