/*
 * Shows visited appointments as rows of string lists, reading fixed indexes of each row for the
 * text views, the add-note dialog and the patient screen. getView binds a row and wires three
 * buttons. Add note opens a dialog that first clears HospitalAppointment_Activity's static path
 * lists and then collects files into them. Notes and reports both go to openPatient, told apart by
 * a flag. Submitting the dialog checks its input and calls addNote, which sends one multipart
 * request; on success it clears those lists and closes the dialog. addNote shows and hides the
 * activity's static loading overlay, so that overlay has to be set up before a note is sent.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;
import in.healthapp.hospital.HealthCareRegister_Activity;
import in.healthapp.hospital.HospViewReportInner_Activity;
import in.healthapp.hospital.HospitalAppointment_Activity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter for the visited appointments (status 4) of the provider's doctors. Each row can take a
 * note with pictures and PDFs (camera, gallery and PDF buttons go through
 * HospitalAppointment_Activity.ask, whose results land in its path lists and its `list`), and
 * opens the patient's notes or reports for the row's doctor.
 */
public class HospAppointmentVisitedAdapter extends BaseAdapter {

    /**
     * Needed for the inflater, the fonts, toasts, dialogs and the screen switch in openPatient.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * One inner list per appointment. By index: 0 patient name, 1 Health App ID, 2 date, 3
     * description, 4 appointment id, 5 patient id, 6 time, 8 location, 9 doctor id, 10 doctor
     * name.
     */
    ArrayList<ArrayList<String>> arrayLists;
    Typeface Font_Regular, Font_Bold;
    /**
     * Holds the latest note request so that its error listener can hand that same object to
     * AccessToken.GetAccessToken.
     */
    VolleyMultipartRequest multipartRequest;
    /**
     * Log tag taken from the runtime class name.
     */
    String TAG = getClass().getSimpleName();

    /**
     * The list is kept by reference, so changes made to it show up after notifyDataSetChanged.
     * Both typefaces are loaded from assets once here, not once per row.
     */
    public HospAppointmentVisitedAdapter(Activity a, ArrayList<ArrayList<String>> arrayLists) {
        this.activity = a;
        this.arrayLists = arrayLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
        return arrayLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's patient name, not the row itself.
        return arrayLists.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full below, including visibility and background, so no
        // value from an earlier position remains.
        View vi = convertView == null ? inflater.inflate(R.layout.hosp_appo_visited_row, null) : convertView;
        ArrayList<String> row = arrayLists.get(position);

        TextView txtPN = (TextView) vi.findViewById(R.id.hosp_patient_tv);
        TextView txtHA = (TextView) vi.findViewById(R.id.hosp_haid_tv);
        TextView txtDoctor = (TextView) vi.findViewById(R.id.hosp_doctor_tv);
        TextView txtDate = (TextView) vi.findViewById(R.id.hosp_date_tv);
        TextView txtTime = (TextView) vi.findViewById(R.id.hosp_time_tv);
        TextView txtLocation = (TextView) vi.findViewById(R.id.hosp_location_tv);
        TextView txtDesc = (TextView) vi.findViewById(R.id.hosp_desc_tv);
        LinearLayout desclayout = (LinearLayout) vi.findViewById(R.id.hosp_desc_ll);
        Button btnAddNote = (Button) vi.findViewById(R.id.hosp_addnote_bt);
        Button btnNotes = (Button) vi.findViewById(R.id.hosp_viewnotes_bt);
        Button btnReports = (Button) vi.findViewById(R.id.hosp_viewreports_bt);
        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDoctor.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtTime.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        txtDesc.setTypeface(Font_Regular);
        btnAddNote.setTypeface(Font_Regular, Typeface.BOLD);
        btnNotes.setTypeface(Font_Regular, Typeface.BOLD);
        btnReports.setTypeface(Font_Regular, Typeface.BOLD);

        // Rows alternate colours by position, e.g. position 0 uses request_row and position 3 uses
        // request_row_alternate.
        vi.setBackgroundColor(vi.getResources().getColor(position % 2 == 0 ? R.color.request_row : R.color.request_row_alternate));

        txtPN.setText(row.get(0));
        txtHA.setText(row.get(1));
        txtDate.setText(row.get(2));
        txtDesc.setText(row.get(3));
        txtTime.setText(row.get(6));
        txtLocation.setText(row.get(8));
        txtDoctor.setText(row.get(10));
        // An empty description hides its whole block, so no empty label is left showing.
        desclayout.setVisibility(row.get(3).isEmpty() ? View.GONE : View.VISIBLE);

        // The listeners look the row up again by position when clicked, so they act on what the
        // list holds at that moment.
        btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4 is the appointment id, which addNote appends to the URL.
                showAddNote(arrayLists.get(position).get(4));
            }
        });
        btnNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens notes; the reports button passes false.
                openPatient(arrayLists.get(position), true);
            }
        });
        btnReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatient(arrayLists.get(position), false);
            }
        });
        return vi;
    }

    /**
     * The patient's notes or reports as the row's doctor sees them; the appointments screen
     * closes (back from there reopens it).
     */
    private void openPatient(ArrayList<String> row, boolean is_note) {
        // Row index 5 goes out as patient_id and index 9 as doc_id, so the patient's data is shown
        // as the row's doctor sees it.
        Intent in1 = new Intent(activity, HospViewReportInner_Activity.class);
        in1.putExtra("patient_id", row.get(5));
        in1.putExtra("doc_id", row.get(9));
        in1.putExtra("is_note", is_note);
        in1.putExtra("patient_name", row.get(0));
        in1.putExtra("healthapp_id", row.get(1));
        // Tells the next screen which screen opened it.
        in1.putExtra("I_CAME_FROM", "hosp_appointments");
        activity.startActivity(in1);
        // The transition is overridden after finish() so the switch happens without animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Builds and shows the add-note dialog for one appointment. The chosen files live in the
     * activity's static lists, not in the dialog, so they survive the trips to the camera, gallery
     * or PDF picker.
     */
    private void showAddNote(final String appointmentId) {
        // A new note starts with no files chosen.
        HospitalAppointment_Activity.TakePaths.clear();
        HospitalAppointment_Activity.photoPaths.clear();
        HospitalAppointment_Activity.docPaths.clear();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hosp_addnote_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.hosp_addnote_head)).setTypeface(Font_Bold);
        final EditText note_Et = (EditText) dialog.findViewById(R.id.hosp_note_et);
        note_Et.setTypeface(Font_Regular);
        // Points the activity's static list at this dialog's ListView, so files the activity
        // receives are listed inside the open dialog.
        HospitalAppointment_Activity.list = (ListView) dialog.findViewById(R.id.hosp_note_files_lv);

        // One listener serves all three source buttons and passes the clicked view on to ask.
        View.OnClickListener fileSource = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalAppointment_Activity.ask(activity, v);
            }
        };
        dialog.findViewById(R.id.btnCapturePicture).setOnClickListener(fileSource);
        dialog.findViewById(R.id.btnPicture).setOnClickListener(fileSource);
        dialog.findViewById(R.id.btnpdf).setOnClickListener(fileSource);

        dialog.findViewById(R.id.hosp_note_close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.hosp_note_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is trimmed, so a note of only spaces counts as empty.
                String note = note_Et.getText().toString().trim();
                // Merged in a fixed order of camera, then gallery, then PDF, which sets the order
                // of the file[i] parts.
                ArrayList<String> files = new ArrayList<>();
                files.addAll(HospitalAppointment_Activity.TakePaths);
                files.addAll(HospitalAppointment_Activity.photoPaths);
                files.addAll(HospitalAppointment_Activity.docPaths);
                // A note alone, files alone, or both are accepted; only a note that is empty with
                // no files is refused. The dialog stays open on every refusal.
                if (note.length() == 0 && files.size() == 0) {
                    Toast.makeText(activity, "Please write a note or add a file", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is passed along so that only a successful response closes it.
                    addNote(appointmentId, note, files, dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Multipart POST URL_HOSP_ADD_NOTES + appointment id: text field `remark`, file parts
     * `file[i]`.
     */
    private void addNote(String appointmentId, final String note, final ArrayList<String> files, final Dialog dialog) {
        // Reloads the stored token into the shared Config field, which getHeaders reads when the
        // request goes out.
        Config.ACCESS_TOKEN = new PrefManager_Token(activity).getTOKEN();
        // The overlay is hidden again in both the response and the error listener.
        HospitalAppointment_Activity.loading_Rl.setVisibility(View.VISIBLE);
        // The appointment id is appended directly to the URL with no separator added here.
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_HOSP_ADD_NOTES + appointmentId,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        HospitalAppointment_Activity.loading_Rl.setVisibility(View.GONE);
                        try {
                            // The body is decoded as UTF-8. Parsing failures and a missing status
                            // are only printed, with no toast, and the dialog stays open.
                            JSONObject jObj = new JSONObject(new String(response.data, "UTF-8"));
                            MyLog.d(TAG, "Add note Response: " + jObj);
                            // Only status "success" clears the chosen files and closes the dialog.
                            // Any other status keeps both, so the user can send again.
                            if (jObj.getString("status").equals("success")) {
                                Toast.makeText(activity, "Note added", Toast.LENGTH_SHORT).show();
                                HospitalAppointment_Activity.TakePaths.clear();
                                HospitalAppointment_Activity.photoPaths.clear();
                                HospitalAppointment_Activity.docPaths.clear();
                                dialog.dismiss();
                            } else {
                                // Shows the server's data text, or the generic message when data
                                // is missing.
                                Toast.makeText(activity, jObj.optString("data", "Server Error!! Please Try Again Later"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HospitalAppointment_Activity.loading_Rl.setVisibility(View.GONE);
                // An auth failure hands the unchanged request and its queue tag to
                // AccessToken.GetAccessToken; any other error only shows a toast.
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(activity, null, null, multipartRequest, "req_hosp_add_note");
                } else {
                    Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on every call, so a token changed in Config is picked up by a later send.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The note is sent as the remark field even when it is empty.
                Map<String, String> params = new HashMap<>();
                params.put("remark", note);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // LinkedHashMap keeps the insertion order, so parts go out as file[0], file[1] and
                // so on. For example, two photos and one PDF become file[0] and file[1] for the
                // photos and file[2] for the PDF.
                Map<String, DataPart> params = new LinkedHashMap<>();
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(files.get(i));
                    try {
                        // Each part is named after the file's last path segment and holds the
                        // bytes read by HealthCareRegister_Activity.readFile.
                        params.put("file[" + i + "]", new DataPart(file.getName(), HealthCareRegister_Activity.readFile(file)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be read stops the building of the whole body instead
                        // of sending a request that lacks a part.
                        throw new RuntimeException("Cannot read " + file.getName(), e);
                    }
                }
                return params;
            }
        };
        // The tag matches the one given to AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_hosp_add_note");
    }
}
