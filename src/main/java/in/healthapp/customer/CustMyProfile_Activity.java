/*
 * The patient's profile screen: it shows the stored name, ID and picture, and changes or removes
 * the picture through the server. onCreate sets fonts, the image loader and click handlers, and
 * onResume fills the views from PrefManager_Patient each time the screen comes back. Tapping the
 * picture opens a dialog. Tapping its preview asks for storage permission if needed, then
 * pickImage runs, and onActivityResult stores the chosen path in originalFilepath. Submit calls
 * uploadPicture and Remove calls removeProfilePicture; on success each writes the new image name
 * to the preferences and reload restarts the activity. An auth failure hands the same request
 * object, kept in a field, to AccessToken.GetAccessToken.
 */
package in.healthapp.customer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import id.zelory.compressor.Compressor;
import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.FilePicker;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;

/**
 * The patient's profile hub: picture, name and Health App ID; view and edit the profile; change
 * or remove the picture (tap it); log out. Home and back return to the patient's home.
 */
public class CustMyProfile_Activity extends AppCompatActivity {
    /**
     * REQUEST_PICK_FILE is matched in onActivityResult and READ_EXSTGALL in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PICK_FILE = 1, READ_EXSTGALL = 6;

    String TAG = getClass().getSimpleName();
    Typeface Font_Regular, Font_Bold;
    PrefManager_Patient prefM_patient;
    PrefManager_Token prefM_token;
    ImageLoader loader;
    DisplayImageOptions options;
    /**
     * imgView is the dialog's preview. It is replaced each time the dialog opens and stays null
     * until the first opening; onActivityResult checks it for null before drawing.
     */
    CircularImageView gomyprofile, imgView;
    TextView name_Tv, haid_Tv;
    /**
     * Path of the picked image. Null means nothing has been chosen yet, and the dialog resets it
     * on every opening.
     */
    String originalFilepath;
    /**
     * Both requests are fields so their own listeners can pass the same object to
     * AccessToken.GetAccessToken for re-queuing.
     */
    JsonObjectRequest jsonObjReq_Remove;
    VolleyMultipartRequest multipartRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custmyprofile_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        prefM_patient = new PrefManager_Patient(getApplicationContext());
        prefM_token = new PrefManager_Token(getApplicationContext());
        loader = ImageLoader.getInstance();
        // pro_new stands in for an empty URL, a failed load and the wait while loading. RGB_565
        // uses 2 bytes per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pro_new)
                .showImageOnFail(R.drawable.pro_new)
                .showStubImage(R.drawable.pro_new)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The shared loader is initialised here, before onResume first calls displayImage.
        loader.init(ImageLoaderConfiguration.createDefault(this));

        gomyprofile = (CircularImageView) findViewById(R.id.gomyprofile);
        name_Tv = (TextView) findViewById(R.id.name_tv_id);
        haid_Tv = (TextView) findViewById(R.id.health_app_id);
        name_Tv.setTypeface(Font_Bold);
        haid_Tv.setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.custa_title)).setTypeface(Font_Bold);
        int[] rows = {R.id.view_tv_id, R.id.edit_tv_id, R.id.logout_tv_id};
        for (int r : rows) ((TextView) findViewById(r)).setTypeface(Font_Regular);

        View back_Rl = findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        open(R.id.view_rl_id, CustViewProfile_Activity.class);
        open(R.id.edit_rl_id, CustEditProfile_Activity.class);
        findViewById(R.id.logout_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout uses the dialog from PatientHome_Activity, which is given this activity
                // as its context.
                PatientHome_Activity.Show_LogoutDialog(CustMyProfile_Activity.this);
            }
        });
        gomyprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_PictureDialog();
            }
        });

        // bottom bar: the profile belongs to the patient's own account
        int[] tabTexts = {R.id.home_txt, R.id.bookings_txt, R.id.request_txt, R.id.analytics_txt, R.id.sett_txt};
        for (int t : tabTexts) ((TextView) findViewById(t)).setTypeface(Font_Regular);
        // The home tab reuses onBackPressed, which opens PatientHome_Activity.
        findViewById(R.id.home_rl_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        open(R.id.home_rl_mybookings, PatientMyBookingActivity.class);
        open(R.id.home_rl_myrequests, PatientHomeVisit_Activity.class);
        open(R.id.home_rl_analytics, PatientAnalytics_Activity.class);
        // The settings slot of the bar opens PatientLabRequest_Activity.
        open(R.id.home_rl_settings, PatientLabRequest_Activity.class);
    }

    /**
     * Each target opens only when a network is available. This screen is then finished, so back
     * from the target does not return here, and the transition animation is turned off.
     */
    private void open(int viewId, final Class<?> target) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(CustMyProfile_Activity.this)) {
                    startActivity(new Intent(CustMyProfile_Activity.this, target));
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume picks up edits made on other screens as well as the picture name
        // that reload saved.
        HashMap<String, String> user = prefM_patient.getUserDetails();
        String last = user.get("lastname");
        // An empty last name or the literal "null" leaves only the first name; for example, "x"
        // with "null" shows "X", and "x" with "y" shows "X Y".
        String name = user.get("firstname") + (last.equals("") || last.equals("null") ? "" : " " + last);
        name_Tv.setText(name.toUpperCase(Locale.getDefault()));
        haid_Tv.setText(user.get("user_id"));
        String imagename = user.get("imagename");
        // The stored name "null" or "" means no picture, so the layout's own image stays;
        // otherwise the URL is Config.image_folder plus the name.
        if (!imagename.equals("null") && !imagename.equals("")) {
            loader.displayImage(Config.image_folder + imagename, gomyprofile, options, null);
        }
    }

    /** Pick a new picture (tap the preview) and upload it, or remove the current one. */
    private void Show_PictureDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_editpicture_dialog);
        // With cancel disabled, only the dialog's buttons close it.
        dialog.setCancelable(false);
        TextView button_submit = (TextView) dialog.findViewById(R.id.button_submit);
        TextView button_cancel = (TextView) dialog.findViewById(R.id.button_cancel);
        TextView button_remove = (TextView) dialog.findViewById(R.id.button_remove);
        imgView = (CircularImageView) dialog.findViewById(R.id.imgView);
        ((TextView) dialog.findViewById(R.id.subjectTextView)).setTypeface(Font_Bold);
        button_submit.setTypeface(Font_Regular, Typeface.BOLD);
        button_cancel.setTypeface(Font_Regular, Typeface.BOLD);
        button_remove.setTypeface(Font_Regular, Typeface.BOLD);
        // Clearing the path here stops an image picked during an earlier opening from being
        // uploaded.
        originalFilepath = null;

        String imagename = prefM_patient.getUserDetails().get("imagename");
        if (!imagename.equals("null") && !imagename.equals("")) {
            loader.displayImage(Config.image_folder + imagename, imgView, options, null);
            button_remove.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the buttons keep their positions when there is no
            // picture to remove.
            button_remove.setVisibility(View.INVISIBLE);
        }
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(CustMyProfile_Activity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // If permission is missing, the pick waits for onRequestPermissionsResult to
                    // grant it.
                    ActivityCompat.requestPermissions(CustMyProfile_Activity.this, new String[]{permission}, READ_EXSTGALL);
                } else {
                    pickImage();
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeProfilePicture();
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkAvailable(CustMyProfile_Activity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else if (originalFilepath == null) {
                    Toast.makeText(getApplicationContext(), "Please Choose Image", Toast.LENGTH_SHORT).show();
                } else {
                    uploadPicture();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, an empty result or any other request code shows "Permission denied".
        if (requestCode == READ_EXSTGALL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            originalFilepath = FilePicker.getPath(getApplicationContext(), selectedImage);
            if (imgView != null) loader.displayImage("file://" + originalFilepath, imgView);
        }
    }

    /** Rebuilds the screen from the preferences after the picture changed. */
    private void reload() {
        // Restarting the same intent without animation reruns onCreate and onResume, so the views
        // are rebuilt from the updated preferences.
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /** upload-profile-picture: multipart "file" with the account "id" and role; answers the stored file name. */
    private void uploadPicture() {
        // getHeaders reads the static Config.ACCESS_TOKEN when the request is sent, so it is
        // loaded from the stored token first.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        try {
            // On success the path points to the compressed copy; if compression throws, the
            // original file is uploaded.
            originalFilepath = new Compressor(this).compressToFile(new File(originalFilepath)).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String path = originalFilepath;
        final byte[] fileData = fileBytes(path);
        // fileBytes returns null for a file that can't be opened or can't be read in full, and the
        // upload is then not queued.
        if (fileData == null) {
            Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_SHORT).show();
            return;
        }
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_SETIMAGE_PATIENT,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.d(TAG, "Set Image Response: " + resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            String status = result.optString("status");
                            // "success" saves the returned file name and reloads, and "error"
                            // shows the server's data text. Otherwise an "error" of
                            // "invalid_grant" refreshes the token, and anything else shows a
                            // generic message.
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "image updated successfully", Toast.LENGTH_SHORT).show();
                                prefM_patient.createIMAGENAME(result.getString("filename"));
                                reload();
                            } else if (status.equals("error")) {
                                Toast.makeText(getApplicationContext(), result.getString("data"), Toast.LENGTH_SHORT).show();
                            } else if (result.optString("error").equals("invalid_grant")) {
                                // The same multipart request is passed so it can be queued again
                                // under the same tag after the refresh.
                                AccessToken.GetAccessToken(CustMyProfile_Activity.this, null, null, multipartRequest, "req_patient_editimage");
                            } else {
                                Toast.makeText(getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Set Image Error: " + error.getMessage());
                // Only an AuthFailureError leads to a token refresh; other errors are only logged.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(CustMyProfile_Activity.this, null, null, multipartRequest, "req_patient_editimage");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", prefM_patient.getUserDetails().get("id"));
                params.put("role", "ROLE_PATIENT");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named "file" and its filename is the last path segment, so
                // ".../Pictures/a.jpg" is sent as "a.jpg".
                params.put("file", new DataPart(path.substring(path.lastIndexOf("/") + 1), fileData));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_patient_editimage");
    }

    private static byte[] fileBytes(String path) {
        File file = new File(path);
        // The buffer is sized from the file length. A missing file makes the FileInputStream
        // constructor throw, which returns null.
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            // Reads until the buffer is full or read returns -1 or 0; for example, a 1000-byte
            // file read as 600 then 400 bytes ends with off at 1000.
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) off += n;
            in.close();
            if (off < bytes.length) return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    /** delete-profile-picture {"delete_pic":{"user":id,"role":"ROLE_PATIENT"}}. */
    private void removeProfilePicture() {
        // A failed put leaves the body with fewer fields, and the request is still sent.
        JSONObject body = new JSONObject();
        try {
            JSONObject pic = new JSONObject();
            pic.put("user", prefM_patient.getUserDetails().get("id"));
            pic.put("role", "ROLE_PATIENT");
            body.put("delete_pic", pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        jsonObjReq_Remove = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_REMOVE_PROFILEPICTURE, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Remove picture Response: " + response.toString());
                        String status = response.optString("status");
                        if (status.equals("success")) {
                            // Storing "" makes onResume and the dialog treat the account as having
                            // no picture.
                            prefM_patient.createIMAGENAME("");
                            Toast.makeText(getApplicationContext(), response.optString("data"), Toast.LENGTH_SHORT).show();
                            reload();
                        } else if (status.equals("error")) {
                            Toast.makeText(getApplicationContext(), response.optString("data"), Toast.LENGTH_SHORT).show();
                        } else if (response.optString("error").equals("invalid_grant")) {
                            // This request goes in the second argument, where the upload passes
                            // its request in the fourth.
                            AccessToken.GetAccessToken(CustMyProfile_Activity.this, jsonObjReq_Remove, null, null, "req_patient_removepicture");
                        } else {
                            Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove picture Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(CustMyProfile_Activity.this, jsonObjReq_Remove, null, null, "req_patient_removepicture");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq_Remove, "req_patient_removepicture");
    }

    @Override
    public void onBackPressed() {
        // Always opens PatientHome_Activity and finishes this screen, whatever is below it in the
        // back stack; the back arrow and the home tab both end here.
        startActivity(new Intent(getApplicationContext(), PatientHome_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
