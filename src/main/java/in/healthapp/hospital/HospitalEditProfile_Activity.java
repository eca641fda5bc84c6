/*
 * Loads the signed-in provider's saved profile into an editable form, checks and posts the user's
 * changes, and manages the provider's pictures. onCreate wires the views and, when online, fetches
 * the profile; its response fills ProviderForm's fields and presets before form.loadMasters runs.
 * Save checks the form and username, then posts form.json() plus the username. Pictures are picked
 * after storage permission is granted, uploaded in one multipart request, and removed one per
 * request; each success replaces the shared pictures array that the list adapter reads. Every
 * request first copies the stored token into the static Config.ACCESS_TOKEN, and an auth failure
 * hands the request to AccessToken.GetAccessToken.
 */
package in.healthapp.hospital;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import droidninja.filepicker.FilePickerBuilder;
import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the provider's record: view-profile fills the form (ProviderForm), Save posts
 * update-health-care-provider {"hcp":{...}}. Pictures are added (HCP/HcpNewImage, multipart) and
 * removed (HCP/HcpRemoveImage) at once; both answer the account's pictures.
 */
public class HospitalEditProfile_Activity extends AppCompatActivity {

    /**
     * Owns the profile fields, the location, and the country, state, district, type and facility
     * presets. getProfile fills it, and Save reads it through check() and json().
     */
    ProviderForm form;
    RelativeLayout loading_Rl;
    EditText username;
    ListView pictures_lv;
    PictureAdapter pictureAdapter;
    /**
     * Holds the picture list most recently returned by the server. showPictures swaps in a new
     * array instead of editing this one, so the adapter must be notified after each swap.
     */
    JSONArray pictures = new JSONArray();
    /**
     * Read once from the launching intent. It decides whether back navigation returns to
     * HospitalMyProfile or to the home screen.
     */
    boolean is_viewprofile = false;
    PrefManager_Token prefM_token;
    PrefManager_Hospital prefM_hosp;
    /**
     * Shared by getProfile, updateProfile and removePicture. Each auth-failure handler passes this
     * field, so it holds whichever JSON request was built most recently.
     */
    JsonObjectRequest jsonObjReq;
    /**
     * Kept as a field so the upload's auth-failure handler can pass the multipart request to
     * AccessToken.GetAccessToken.
     */
    VolleyMultipartRequest multipartRequest;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular, Font_Bold;
    /**
     * Resolves to the runtime class's simple name and is used as the tag for the update-response
     * log line.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Request code for the storage permission request. onRequestPermissionsResult matches it to
     * resume photo picking once permission is granted.
     */
    static final Integer READ_EXST = 0x4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_editprofile_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_token = new PrefManager_Token(this);
        prefM_hosp = new PrefManager_Hospital(this);
        is_viewprofile = getIntent().getBooleanExtra("is_viewprofile", false);
        loader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, and it is initialised here before any
        // picture row asks it to display an image.
        loader.init(ImageLoaderConfiguration.createDefault(this));
        // The same hospital icon stands in while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of four for ARGB_8888, which halves bitmap memory for
        // the thumbnails.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2)
                .showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2)
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        // The form gets the loading overlay so that its own work can use the same overlay this
        // screen uses.
        form = new ProviderForm(this, loading_Rl);
        username = (EditText) findViewById(R.id.hosp_username_et);
        username.setTypeface(Font_Regular);
        pictures_lv = (ListView) findViewById(R.id.hosp_pictures_lv);
        pictureAdapter = new PictureAdapter();
        pictures_lv.setAdapter(pictureAdapter);
        ((TextView) findViewById(R.id.hosp_editprofile_head)).setTypeface(Font_Bold);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.hosp_picture_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos are read from shared storage, so the picker opens only once
                // READ_EXTERNAL_STORAGE is held. Otherwise the request's result comes back through
                // onRequestPermissionsResult with READ_EXST.
                if (ContextCompat.checkSelfPermission(HospitalEditProfile_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HospitalEditProfile_Activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXST);
                } else {
                    pickPhotos();
                }
            }
        });

        Button save = (Button) findViewById(R.id.hosp_save_bt);
        save.setTypeface(Font_Regular, Typeface.BOLD);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing rule is reported. Form errors come first, then an empty
                // username, then a username containing a space: for example, "city care" fails the
                // third rule. The network is checked last, so a request is built only for input
                // that passes every rule.
                String error = form.check();
                String usernametxt = username.getText().toString();
                if (error != null) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } else if (usernametxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (usernametxt.contains(" ")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.username_valid), Toast.LENGTH_LONG).show();
                } else if (!Utils.isNetworkAvailable(HospitalEditProfile_Activity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    updateProfile(usernametxt);
                }
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
        TextView edit_txt = (TextView) findViewById(R.id.edit_txt);
        edit_txt.setTypeface(Font_Regular);
        edit_txt.setTextColor(getResources().getColor(R.color.icon_color));
        ((ImageView) findViewById(R.id.edit_iv_id)).setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.home_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HealthCareHome_Activity.class);
            }
        });
        findViewById(R.id.mydoctor_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalViewDoctor_Activity.class);
            }
        });
        findViewById(R.id.appo_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalFeedback_Activity.class);
            }
        });
        findViewById(R.id.settings_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(HospitalSetting_Activity.class);
            }
        });

        // Without a connection at startup, nothing is fetched, so the form stays blank and
        // form.loadMasters is not called from here.
        if (Utils.isNetworkAvailable(this)) {
            getProfile();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every navigation path leaves through this method. It starts the target, finishes this screen
     * so it is not kept on the back stack, and passes zero animations to suppress the transition.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(getApplicationContext(), screen));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * These are the headers for the JSON requests. Config.ACCESS_TOKEN is read when Volley asks
     * for the headers, so callers must set it before queuing a request.
     */
    private Map<String, String> headers() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json; charset=utf-8");
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
        return headers;
    }

    /**
     * optString already yields an empty string for a missing key. Any value that
     * ProviderForm.isEmpty rejects is also turned into an empty string before it reaches a text
     * field.
     */
    private static String value(JSONObject o, String key) {
        String v = o.optString(key);
        return ProviderForm.isEmpty(v) ? "" : v;
    }

    /** view-profile: the element with health_care_provider_id, its phones, facilities and pictures. */
    private void getProfile() {
        // The static token is refreshed from preferences so that the header built later carries
        // the currently stored token.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_VIEW_PROFILE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                try {
                    // On a non-success status the return skips the rest of the parse and the call
                    // to form.loadMasters at the end of onResponse.
                    if (!response.optString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject p = data.getJSONObject(i);
                        // Only elements that carry health_care_provider_id fill the form. If
                        // several match, each later one overwrites the fields set by an earlier
                        // one.
                        if (!p.has("health_care_provider_id")) continue;
                        form.name.setText(value(p, "name"));
                        form.mobile.setText(value(p, "mobile"));
                        form.land.setText(value(p, "land_phone"));
                        form.email.setText(value(p, "email"));
                        form.address1.setText(value(p, "address_line_1"));
                        form.address2.setText(value(p, "address_line_2"));
                        form.website.setText(value(p, "website"));
                        form.description.setText(value(p, "description"));
                        form.openTime.setText(value(p, "start_time"));
                        form.closeTime.setText(value(p, "close_time"));
                        form.setLocation(value(p, "latitude"), value(p, "longitude"));
                        username.setText(value(p, "username"));
                        // The ids are stored as presets and not applied directly; loadMasters,
                        // which runs after this parse, receives them through the form.
                        form.presetCountry = value(p, "country_id");
                        form.presetState = value(p, "state_id");
                        form.presetDistrict = value(p, "district_id");
                        form.presetType = value(p, "provider_type_id");
                    }
                    JSONArray land = response.optJSONArray("optional_land_phone");
                    JSONArray mob = response.optJSONArray("optional_mobile");
                    // The form has three optional land and three optional mobile fields. Entries
                    // past the third are ignored, and a missing array leaves its fields unchanged.
                    // For example, two land numbers fill lands[0] and lands[1] and leave lands[2]
                    // as it was.
                    for (int i = 0; i < 3; i++) {
                        if (land != null && i < land.length()) form.lands[i].setText(land.getJSONObject(i).optString("land_phone_number"));
                        if (mob != null && i < mob.length()) form.mobiles[i].setText(mob.getJSONObject(i).optString("mobile_number"));
                    }
                    // Facilities are matched by name. The names are added to the form's preset
                    // list for loadMasters to use.
                    JSONArray facilities = response.optJSONArray("facilities");
                    for (int i = 0; facilities != null && i < facilities.length(); i++) {
                        form.presetFacilities.add(facilities.getJSONObject(i).optString("name"));
                    }
                    // A missing image array is passed on as null, and showPictures turns that into
                    // an empty list.
                    showPictures(response.optJSONArray("health_care_provider_images"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try block, so the master lists still load when parsing
                // throws partway through. It is skipped only by the non-success return above.
                form.loadMasters();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                // Only an auth failure is passed on, together with the request and its queue tag.
                // Any other error just hides the loader.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalEditProfile_Activity.this, jsonObjReq, null, null, "req_hosp_edit_profile");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_edit_profile");
    }

    /** The saved pictures; the first one is the picture the home and profile screens show. */
    private void showPictures(JSONArray images) {
        // A null array becomes an empty one, so getCount and the first-picture lookup below never
        // see null.
        pictures = images == null ? new JSONArray() : images;
        // The first picture's file name is saved as the provider's image name. An empty list saves
        // an empty string, so screens that read this preference do not keep showing a deleted
        // picture.
        prefM_hosp.createIMAGENAME(pictures.length() == 0 ? "" : pictures.optJSONObject(0).optString("file_name"));
        pictureAdapter.notifyDataSetChanged();
        // This runs after notifyDataSetChanged so that the list measures the new rows.
        HealthCareRegister_Activity.setListViewHeightBasedOnChildren(pictures_lv);
    }

    private void updateProfile(String usernametxt) {
        JSONObject body = new JSONObject();
        try {
            // The server expects the fields wrapped as {"hcp":{...}}. The username comes from this
            // screen's own field, so it is added after form.json() builds the rest.
            JSONObject hcp = form.json();
            hcp.put("username", usernametxt);
            body.put("hcp", hcp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_UPDATE_HEALTHCARE, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Update Response: " + response);
                loading_Rl.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    // On success, the saved name and provider type name are written back to
                    // preferences before the screen moves to HospitalMyProfile.
                    if (status.equals("success")) {
                        JSONObject data = response.getJSONObject("data");
                        prefM_hosp.createHOSPNAME(data.getString("name"));
                        prefM_hosp.createHOSPPROVIDERTYPE(data.getString("ProviderTypeName"));
                        Toast.makeText(getApplicationContext(), "Profile Updated Successfully!", Toast.LENGTH_LONG).show();
                        open(HospitalMyProfile.class);
                    } else if (status.equals("error")) {
                        JSONObject data = response.getJSONObject("data");
                        // The error keys are tested in a fixed order and only the first match is
                        // shown. For data {"mobile":..,"email":..}, the user sees only the mobile
                        // message.
                        if (data.has("username")) {
                            Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();
                        } else if (data.has("mobile")) {
                            Toast.makeText(getApplicationContext(), "Mobile number already registered for another provider", Toast.LENGTH_SHORT).show();
                        } else if (data.has("email")) {
                            Toast.makeText(getApplicationContext(), "Email id already exist", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HospitalEditProfile_Activity.this, jsonObjReq, null, null, "req_hosp_update");
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_update");
    }

    private void pickPhotos() {
        // Each call starts with an empty selection, allows up to ten photos, and offers the camera
        // but not videos or GIFs. The result arrives in onActivityResult.
        FilePickerBuilder.getInstance().setMaxCount(10)
                .setSelectedFiles(new ArrayList<String>())
                .enableVideoPicker(false)
                .enableCameraSupport(true)
                .showGifs(false)
                .showFolderView(true)
                .enableOrientation(true)
                .pickPhoto(this);
    }

    /** Multipart HCP/HcpNewImage with the picked pictures as file[i]. */
    private void addPictures(final List<String> paths) {
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_UPDATE_PICTURE,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // The multipart listener gets raw bytes, so the body is decoded as
                            // UTF-8 and parsed here. A missing status key throws and is caught
                            // below.
                            JSONObject jObj = new JSONObject(new String(response.data, "UTF-8"));
                            if (jObj.getString("status").equals("success")) {
                                Toast.makeText(getApplicationContext(), "Pictures added", Toast.LENGTH_SHORT).show();
                                showPictures(jObj.getJSONArray("data"));
                            } else {
                                // On a non-success status, the server's data field is shown as the
                                // message.
                                Toast.makeText(getApplicationContext(), jObj.optString("data"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    // The multipart request goes in the fourth argument, and the JSON request slot
                    // is null.
                    AccessToken.GetAccessToken(HospitalEditProfile_Activity.this, null, null, multipartRequest, "req_hosp_add_picture");
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These headers differ from headers() by leaving out the JSON Content-Type, since
                // this body is multipart.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // A LinkedHashMap keeps the picker's order, so two paths become file[0] and
                // file[1] in that order.
                Map<String, DataPart> parts = new LinkedHashMap<>();
                for (int i = 0; i < paths.size(); i++) {
                    File file = new File(paths.get(i));
                    try {
                        // Each file is read fully into memory as the body is built, under its own
                        // file name.
                        parts.put("file[" + i + "]", new DataPart(file.getName(), HealthCareRegister_Activity.readFile(file)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be read aborts building the body, and the exception
                        // names that file.
                        throw new RuntimeException("Cannot read " + file.getName(), e);
                    }
                }
                return parts;
            }
        };
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_hosp_add_picture");
    }

    /** HCP/HcpRemoveImage {"hcp":{"image_id"}}. */
    private void removePicture(String imageId) {
        JSONObject body = new JSONObject();
        try {
            // The body is {"hcp":{"image_id":id}}, with the id taken from the row's picture
            // object.
            body.put("hcp", new JSONObject().put("image_id", imageId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_DELETE_PICTURE, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_Rl.setVisibility(View.GONE);
                try {
                    // The server returns the remaining pictures, which replace the list, so no
                    // local removal is needed.
                    if (response.getString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), "Picture removed", Toast.LENGTH_SHORT).show();
                        showPictures(response.getJSONArray("data"));
                    } else {
                        Toast.makeText(getApplicationContext(), response.optString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                if (error instanceof AuthFailureError) {
                    // Only an auth failure is handled here; other errors just hide the loader.
                    AccessToken.GetAccessToken(HospitalEditProfile_Activity.this, jsonObjReq, null, null, "req_hosp_remove_picture");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_hosp_remove_picture");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location results come from the picker that ProviderForm opens. The result is applied
        // only when both RESULT_OK and data are present; otherwise the existing location is kept
        // and a toast is shown.
        if (requestCode == ProviderForm.REQUEST_LOC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                form.setLocation(data.getStringExtra("lat"), data.getStringExtra("long"));
            } else {
                Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 233 && resultCode == RESULT_OK && data != null) {
            // Request code 233 brings the picked paths under SELECTED_PHOTOS. An empty or missing
            // list sends nothing.
            ArrayList<String> picked = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (picked != null && picked.size() > 0) {
                addPictures(picked);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since each request here asks for a single
        // permission. A denial shows the same toast whichever request it answers.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted location permission resumes the form's location picker, and a granted
            // storage permission resumes photo picking.
            if (requestCode == ProviderForm.LOCATION) {
                form.openLocationPicker();
            } else if (requestCode == READ_EXST) {
                pickPhotos();
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /** Unsaved edits are dropped: back to the profile hub when opened from it, else home. */
    @Override
    public void onBackPressed() {
        open(is_viewprofile ? HospitalMyProfile.class : HealthCareHome_Activity.class);
    }

    /** Rows of the saved pictures, each with a remove button. */
    class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // This reads the activity's current array on every call, so it reflects whatever
            // showPictures last stored.
            return pictures.length();
        }

        @Override
        public Object getItem(int position) {
            return pictures.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound completely below, including the delete listener.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(HospitalEditProfile_Activity.this).inflate(R.layout.hosp_edit_image_row, parent, false);
            // The picture is captured as final so that the delete dialog removes this row's
            // picture and not one from an earlier use of the recycled view.
            final JSONObject picture = pictures.optJSONObject(position);
            String file = picture.optString("file_name");
            TextView name = (TextView) row.findViewById(R.id.hosp_edit_image_tv);
            name.setTypeface(Font_Regular);
            name.setText(file);
            // The image URL is Config.HOSPITAL_IMAGE_URL followed by the file name. For example,
            // file "a.jpg" loads HOSPITAL_IMAGE_URL + "a.jpg", and the hospital icon shows until
            // it loads or if it fails.
            loader.displayImage(Config.HOSPITAL_IMAGE_URL + file, (ImageView) row.findViewById(R.id.hosp_edit_image_iv), options, null);
            row.findViewById(R.id.hosp_edit_image_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HospitalEditProfile_Activity.this);
                    builder.setMessage("Remove this picture?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // A confirmed removal sends this picture's id. The list changes only
                            // once the server's response arrives.
                            removePicture(picture.optString("id"));
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            return row;
        }
    }
}
