/*
 * Collects a provider's sign-up data through several screen callbacks and posts it in one request.
 * onCreate binds the views and wires each button, and when online it asks the ProviderForm to load
 * its masters. The picture button goes through the storage permission to pickPhotos, and
 * onActivityResult turns the returned paths into rows of the picture list and resizes it, while
 * location results are passed into the form. The register button runs the form's own check, then
 * the username, password, terms and network checks in that order, and only after all of them calls
 * registerProvider. photoPaths is static and is shared by the picker, the list and the upload.
 */
package in.healthapp.hospital;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

import droidninja.filepicker.FilePickerBuilder;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.R;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;
import in.healthapp.hospital.hosp_adapter.HospitalRegisterImage_Adapter;
import in.healthapp.hospital.hosp_data.HospitalRegisterImage;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registration of a health-care provider (hospital, clinic, pharmacy, ...): the provider's record
 * (ProviderForm), pictures picked into `photoPaths` and listed in `list`, username, password and
 * the terms. Posts create-health-care-provider as multipart (no token) with the pictures as
 * file[i]; success opens the login screen with the username.
 */
public class HealthCareRegister_Activity extends AppCompatActivity {
    /**
     * Static, so it outlives a single screen; onCreate and a successful registration both reset
     * it, so each new screen starts with no pictures.
     */
    public static ArrayList<String> photoPaths = new ArrayList<>();
    public static ListView list;

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult compares against
     * it to decide that pickPhotos should run after a grant.
     */
    static final Integer READ_EXST = 0x4;

    ProviderForm form;
    RelativeLayout loading_Rl;
    EditText username, password;
    CheckBox termbox;
    TextView desc_tv_id;
    VolleyMultipartRequest multipartRequest;
    Typeface Font_Regular, Font_Bold;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosp_register_activity);
        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        form = new ProviderForm(this, loading_Rl);
        username = (EditText) findViewById(R.id.hosp_username_et);
        password = (EditText) findViewById(R.id.hosp_password_et);
        termbox = (CheckBox) findViewById(R.id.hosp_terms_cb);
        list = (ListView) findViewById(R.id.hosp_pictures_lv);
        // Drops any paths left in the static list by an earlier instance of this screen.
        photoPaths = new ArrayList<>();
        ((TextView) findViewById(R.id.hosp_register_head)).setTypeface(Font_Bold);
        username.setTypeface(Font_Regular);
        password.setTypeface(Font_Regular);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.hosp_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthCareRegister_Activity.this, Login_Activity.class));
                finish();
            }
        });
        findViewById(R.id.hosp_terms_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HealthCareRegister_Activity.this)) {
                    GetContent();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.hosp_picture_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read access the picker is not opened here; the grant arrives in
                // onRequestPermissionsResult, which then calls pickPhotos.
                if (ContextCompat.checkSelfPermission(HealthCareRegister_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HealthCareRegister_Activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXST);
                } else {
                    pickPhotos();
                }
            }
        });

        Button btnRegister = (Button) findViewById(R.id.hosp_register_bt);
        btnRegister.setTypeface(Font_Regular, Typeface.BOLD);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form's check runs first, so its message takes precedence over any username
                // or password message; null means the form passed.
                String error = form.check();
                // The username is not trimmed, so leading or trailing spaces fail the space check.
                String usernametxt = username.getText().toString();
                String passwordtxt = password.getText().toString().trim();
                if (error != null) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } else if (usernametxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide username details", Toast.LENGTH_LONG).show();
                } else if (usernametxt.contains(" ")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.username_valid), Toast.LENGTH_LONG).show();
                } else if (passwordtxt.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please provide password ", Toast.LENGTH_LONG).show();
                } else if (passwordtxt.contains(" ")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.password_valid), Toast.LENGTH_LONG).show();
                } else if (!termbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition", Toast.LENGTH_LONG).show();
                } else if (!Utils.isNetworkAvailable(HealthCareRegister_Activity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    registerProvider(usernametxt, passwordtxt);
                }
            }
        });

        // Masters are requested only when online; offline, the toast is shown and the form is not
        // asked to load.
        if (Utils.isNetworkAvailable(this)) {
            form.loadMasters();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void pickPhotos() {
        // Passes the current paths as preselected, so reopening the picker shows earlier choices;
        // the result then holds the whole selection, capped at ten pictures.
        FilePickerBuilder.getInstance().setMaxCount(10)
                .setSelectedFiles(photoPaths)
                .enableVideoPicker(false)
                .enableCameraSupport(true)
                .showGifs(false)
                .showFolderView(true)
                .enableOrientation(true)
                .pickPhoto(this);
    }

    private void registerProvider(final String usernametxt, final String passwordtxt) {
        // Starts from the form's field map and adds the credentials, so these two keys overwrite
        // any same-named entries the form returned.
        final Map<String, String> params = form.fields();
        params.put("username", usernametxt);
        params.put("password", passwordtxt);
        // Snapshot of the selection at submit time; pictures picked while the upload is pending do
        // not change what is sent.
        final ArrayList<String> pictures = new ArrayList<>(photoPaths);
        loading_Rl.setVisibility(View.VISIBLE);
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_CREATE_HEALTHCARE,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // The body is decoded as UTF-8 before parsing; a missing status or an
                            // unparsable body falls through to the catch and the generic retry
                            // toast.
                            JSONObject jObj = new JSONObject(new String(response.data, "UTF-8"));
                            Log.d(TAG, "Register Response: " + jObj);
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(getApplicationContext(), "Registered Successfully. Try login now!", Toast.LENGTH_SHORT).show();
                                // Clears the static selection so the next registration screen does
                                // not inherit these pictures.
                                photoPaths.clear();
                                Intent intent = new Intent(HealthCareRegister_Activity.this, Login_Activity.class);
                                intent.putExtra("username", usernametxt);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back on the login screen cannot return to this form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (status.equals("error")) {
                                // Keys are tested in the order username, mobile, email, and only
                                // the first one present is reported; if none of the three is
                                // present, no toast is shown.
                                JSONObject data = jObj.getJSONObject("data");
                                if (data.has("username")) {
                                    Toast.makeText(getApplicationContext(), "Username already exist", Toast.LENGTH_SHORT).show();
                                } else if (data.has("mobile")) {
                                    Toast.makeText(getApplicationContext(), "Mobile number already registered for another provider", Toast.LENGTH_SHORT).show();
                                } else if (data.has("email")) {
                                    Toast.makeText(getApplicationContext(), "Email id already exist", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the loading panel so the form can be used again for a retry.
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unexpected Error Occured!! Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns the map built before the request, which holds both the form fields and
                // the credentials.
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // LinkedHashMap keeps the parts in selection order, so the first picked picture is
                // file[0], the second file[1], and so on; with no pictures the map is empty.
                Map<String, DataPart> parts = new LinkedHashMap<>();
                for (int i = 0; i < pictures.size(); i++) {
                    File file = new File(pictures.get(i));
                    try {
                        parts.put("file[" + i + "]", new DataPart(file.getName(), readFile(file)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Wraps the read failure in an unchecked exception so this override needs
                        // no throws clause.
                        throw new RuntimeException("Cannot read " + file.getName(), e);
                    }
                }
                return parts;
            }
        };
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_hosp_create");
    }

    public static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length at the time of reading; the loop below fills it
        // in chunks because a single read may return fewer bytes than requested.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // Stops when the buffer is full or read returns 0 or less; for a 5000-byte file read
            // as 4096 and then 904 bytes, off goes 0, 4096, 5000 and the loop ends.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location picks return lat and long as string extras; a cancelled pick or missing data
        // only shows a toast and leaves the form's location as it was.
        if (requestCode == ProviderForm.REQUEST_LOC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                form.setLocation(data.getStringExtra("lat"), data.getStringExtra("long"));
            } else {
                Toast.makeText(getApplicationContext(), "Location Not Set", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 233 && resultCode == RESULT_OK && data != null) {
            // The picker returns the whole selection, so the list is replaced.
            photoPaths = new ArrayList<>();
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            ArrayList<HospitalRegisterImage> images = new ArrayList<>();
            for (String path : photoPaths) {
                HospitalRegisterImage image = new HospitalRegisterImage();
                // The row name is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives
                // "a.jpg"; a path with no slash keeps its full text because lastIndexOf returns
                // -1.
                image.setReport_Name(path.substring(path.lastIndexOf("/") + 1));
                image.setReportpath(path);
                images.add(image);
            }
            list.setAdapter(new HospitalRegisterImage_Adapter(this, images));
            // Resizes the list after each new adapter so every picked picture is shown.
            setListViewHeightBasedOnChildren(list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since each prompt here asks for a single permission; a
        // denial of either prompt shows the same toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ProviderForm.LOCATION resumes the location picker, and READ_EXST resumes the photo
            // picker.
            if (requestCode == ProviderForm.LOCATION) {
                form.openLocationPicker();
            } else if (requestCode == READ_EXST) {
                pickPhotos();
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /** Terms of service (URL_TERMS) in a dialog; Accept ticks the terms box. */
    private void GetContent() {
        // The loading panel stays visible until the terms response or an error arrives.
        loading_Rl.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_TERMS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_Rl.setVisibility(View.GONE);
                        try {
                            // Expects the HTML text under terms.content; if it is missing, the
                            // exception is only logged and no dialog appears.
                            String content_text = response.getJSONObject("terms").getString("content");
                            final Dialog alertDialog = new Dialog(HealthCareRegister_Activity.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            alertDialog.setContentView(R.layout.terms_conditions_dialog);
                            alertDialog.setCancelable(true);
                            ((TextView) alertDialog.findViewById(R.id.head_tv_id)).setTypeface(Font_Bold);
                            desc_tv_id = (TextView) alertDialog.findViewById(R.id.desc_tv_id);
                            desc_tv_id.setTypeface(Font_Regular);
                            // API 24 added the flag-taking fromHtml and deprecated the
                            // one-argument form, so the version check picks the overload that
                            // exists.
                            if (Build.VERSION.SDK_INT >= 24) {
                                desc_tv_id.setText(Html.fromHtml(content_text, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                desc_tv_id.setText(Html.fromHtml(content_text));
                            }
                            ((Button) alertDialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            ((Button) alertDialog.findViewById(R.id.accept)).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Accepting only ticks the box; the user can still untick it
                                    // before registering.
                                    termbox.setChecked(true);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_Rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "request_terms");
    }

    /**
     * Sets the list's height to the sum of its rows, so all of them show at once instead of
     * scrolling inside the list.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The width is passed with UNSPECIFIED mode, so rows measure to their natural size rather
        // than being held to the list's width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row as the recycled view, so the adapter may reuse one view for
            // every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; three rows of 80 px with a 2 px divider give
        // 240 + 2 × 2 = 244 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /** Back asks first, then returns to the registration choice. */
    @Override
    public void onBackPressed() {
        // Choosing Yes finishes this screen and opens the registration choice; Cancel or
        // dismissing the dialog keeps the form as filled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(HealthCareRegister_Activity.this, RegHome_Activity.class));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
