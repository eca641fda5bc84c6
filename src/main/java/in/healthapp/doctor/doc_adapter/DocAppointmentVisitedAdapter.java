/*
 * Shows visited appointments, one row per list of strings read by fixed position, and lets the
 * doctor open a patient's notes or reports or attach a note with files. getView binds each row and
 * wires its buttons. Add note opens showAddNote, whose Submit gathers the picked paths and calls
 * addNote, which loads every file into memory and queues one multipart POST. The path lists and
 * the loading view are static fields of DocAppointment_Activity_New, used in this order: cleared
 * when a dialog opens, filled by the pickers, read on Submit, and cleared again only after a
 * successful upload.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.Dialog;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import id.zelory.compressor.Compressor;
import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.DocAppointment_Activity_New;
import in.healthapp.doctor.ViewReportsInner_Activity;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;

/**
 * Rows of the visited tab (status 4), laid out as in DocAppointmentReqAdapter. "Add note" opens a
 * dialog whose camera, gallery and PDF buttons go through DocAppointment_Activity_New.ask; the
 * picked paths land in that activity's static lists and show in its static `list`. Submit sends
 * the text as `remark` and the files (pictures compressed) as parts file[0], file[1], ... to
 * URL_ADD_NOTES + request id.
 */
public class DocAppointmentVisitedAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Rows by position; each inner list needs at least nine entries because getView reads index 8.
     */
    private final ArrayList<ArrayList<String>> arrayLists;
    private final LayoutInflater inflater;
    /**
     * Source of the bearer token that addNote copies into Config.ACCESS_TOKEN before each upload.
     */
    private final PrefManager_Token prefM_token;
    private final Typeface Font_Regular, Font_Bold;
    /**
     * Kept as a field because the response and error listeners are built before the request is
     * assigned and must hand it to the token refresh; they read the field when they run, so they
     * see the request this adapter built most recently.
     */
    private VolleyMultipartRequest multipartRequest;

    public DocAppointmentVisitedAdapter(Activity a, ArrayList<ArrayList<String>> l) {
        activity = a;
        arrayLists = l;
        inflater = LayoutInflater.from(a);
        prefM_token = new PrefManager_Token(a);
        Font_Regular = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(a.getAssets(), a.getResources().getString(R.string.font_bold));
    }

    public int getCount() {
        return arrayLists.size();
    }

    /**
     * Returns only the patient name at index 0, not the whole row list.
     */
    public Object getItem(int position) {
        return arrayLists.get(position).get(0);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row view is reused as it is, so every view state below (visibility, colour,
        // listeners) is set again on each call rather than only at inflation.
        if (vi == null) {
            vi = inflater.inflate(R.layout.doc_appo_visited_row, null);
        }
        final ArrayList<String> row = arrayLists.get(position);

        TextView txtPN = (TextView) vi.findViewById(R.id.txtName_Patient);
        TextView txtHA = (TextView) vi.findViewById(R.id.txtHApp_Id);
        TextView txtDate = (TextView) vi.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) vi.findViewById(R.id.txtApproved);
        TextView txtLocation = (TextView) vi.findViewById(R.id.txtLocation);
        TextView txtDesc = (TextView) vi.findViewById(R.id.txtDescription);
        LinearLayout descriptionlayout = (LinearLayout) vi.findViewById(R.id.descriptionlayout);
        Button btnAddNote = (Button) vi.findViewById(R.id.btnAddNote);
        Button btnviewnotes = (Button) vi.findViewById(R.id.btnviewnotes);
        Button btnviewreport = (Button) vi.findViewById(R.id.btnviewreport);

        txtPN.setTypeface(Font_Regular);
        txtHA.setTypeface(Font_Regular);
        txtDesc.setTypeface(Font_Regular);
        txtDate.setTypeface(Font_Regular, Typeface.BOLD);
        txtTime.setTypeface(Font_Regular, Typeface.BOLD);
        txtLocation.setTypeface(Font_Regular, Typeface.BOLD);
        btnAddNote.setTypeface(Font_Regular, Typeface.BOLD);
        btnviewnotes.setTypeface(Font_Regular, Typeface.BOLD);
        btnviewreport.setTypeface(Font_Regular, Typeface.BOLD);

        // Even positions get request_row and odd ones request_row_alternate, so rows 0, 2 and 4
        // share one colour.
        vi.setBackgroundColor(vi.getResources().getColor(position % 2 == 0 ? R.color.request_row : R.color.request_row_alternate));

        // Row layout by index: 0 patient name, 1 the id shown in txtHA, 2 date, 3 description, 4
        // request id, 5 patient id, 6 time, 8 location.
        txtPN.setText(row.get(0));
        txtHA.setText(row.get(1));
        txtDate.setText(row.get(2));
        txtTime.setText(row.get(6));
        txtLocation.setText(row.get(8));
        // The description block is hidden for an empty description and shown explicitly otherwise,
        // since a recycled view may still be GONE from an earlier row.
        if (row.get(3).isEmpty()) {
            descriptionlayout.setVisibility(View.GONE);
        } else {
            descriptionlayout.setVisibility(View.VISIBLE);
            txtDesc.setText(row.get(3));
        }

        btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNote(row.get(4));
            }
        });
        btnviewnotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecords(row, true);
            }
        });
        btnviewreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecords(row, false);
            }
        });
        return vi;
    }

    /**
     * Opens ViewReportsInner_Activity for the row's patient, with is_note choosing notes (true) or
     * reports (false), then finishes the current screen with no transition animation.
     */
    private void openRecords(ArrayList<String> row, boolean notes) {
        Intent in1 = new Intent(activity, ViewReportsInner_Activity.class);
        in1.putExtra("patient_id", row.get(5));
        in1.putExtra("is_note", notes);
        in1.putExtra("patient_name", row.get(0));
        in1.putExtra("healthapp_id", row.get(1));
        in1.putExtra("I_CAME_FROM", "doc_appointments");
        activity.startActivity(in1);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private void showAddNote(final String requestId) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.doc_add_note_dialog);
        dialog.setCancelable(true);

        final EditText remark = (EditText) dialog.findViewById(R.id.remark);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        remark.setTypeface(Font_Regular);
        btnSubmit.setTypeface(Font_Bold);

        // The picked files of the last dialog are dropped, and the activity's picker results are
        // listed in this dialog.
        DocAppointment_Activity_New.TakePaths.clear();
        DocAppointment_Activity_New.photoPaths.clear();
        DocAppointment_Activity_New.docPaths.clear();
        DocAppointment_Activity_New.list = (ListView) dialog.findViewById(R.id.files_lv);

        // One listener serves all three buttons; the clicked view is the only argument that
        // differs between camera, gallery and PDF.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocAppointment_Activity_New.ask(activity, v);
            }
        };
        for (int id : new int[]{R.id.btnCapturePicture, R.id.btnPicture, R.id.btnpdf}) {
            Button b = (Button) dialog.findViewById(id);
            b.setTypeface(Font_Regular);
            b.setOnClickListener(pick);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a note of only spaces counts as empty.
                String note = remark.getText().toString().trim();
                // Submit goes ahead when the text or any of the three path lists is non-empty; for
                // example, an empty note with one PDF is accepted.
                if (note.isEmpty() && DocAppointment_Activity_New.TakePaths.isEmpty()
                        && DocAppointment_Activity_New.photoPaths.isEmpty() && DocAppointment_Activity_New.docPaths.isEmpty()) {
                    Toast.makeText(activity, "Please write a note or add a file", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    // Pictures are sent compressed (the original when compressing fails), PDFs as they are.
                    DocAppointment_Activity_New.mCompressedFiles.clear();
                    // Both output lists are rebuilt from scratch so that a submit retried after a
                    // failure does not send the same file twice.
                    DocAppointment_Activity_New.nuploadedfile.clear();
                    // Order of parts: PDFs first, then camera shots, then gallery pictures. For
                    // example, docPaths [a.pdf] and TakePaths [x.jpg] give file[0] = a.pdf and
                    // file[1] = the compressed copy of x.jpg.
                    DocAppointment_Activity_New.nuploadedfile.addAll(DocAppointment_Activity_New.docPaths);
                    ArrayList<String> pictures = new ArrayList<>(DocAppointment_Activity_New.TakePaths);
                    pictures.addAll(DocAppointment_Activity_New.photoPaths);
                    for (String path : pictures) {
                        try {
                            DocAppointment_Activity_New.mCompressedFiles.add(new Compressor(activity).compressToFile(new File(path)).getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            DocAppointment_Activity_New.mCompressedFiles.add(path);
                        }
                    }
                    DocAppointment_Activity_New.nuploadedfile.addAll(DocAppointment_Activity_New.mCompressedFiles);
                    addNote(requestId, note, dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads every file before queuing anything; if any one cannot be read, the whole note is
     * abandoned with a toast and nothing is sent.
     */
    private void addNote(String requestId, final String note, final Dialog dialog) {
        // The static token is refreshed from preferences here, and getHeaders reads it again when
        // Volley sends the request.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        DocAppointment_Activity_New.loading_Rl.setVisibility(View.VISIBLE);
        // A private copy of the path list, so later clearing of the shared list cannot shift part
        // indexes; files.get(i) and data.get(i) always describe the same part.
        final ArrayList<String> files = new ArrayList<>(DocAppointment_Activity_New.nuploadedfile);
        final ArrayList<byte[]> data = new ArrayList<>();
        for (String path : files) {
            byte[] b = fileBytes(path);
            if (b == null) {
                DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                // The toast shows only the name after the last slash, so /sdcard/DCIM/x.jpg shows
                // x.jpg.
                Toast.makeText(activity, "Could not read " + path.substring(path.lastIndexOf("/") + 1), Toast.LENGTH_SHORT).show();
                return;
            }
            data.add(b);
        }
        multipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppAPIUrl.URL_ADD_NOTES + requestId,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                        try {
                            // The body of a successful response is parsed as JSON; a body that is
                            // not a JSON object ends in the catch below with the generic message.
                            JSONObject result = new JSONObject(new String(response.data));
                            String status = result.optString("status");
                            // On success the shared path lists are emptied and the dialog is
                            // closed; on any other outcome they are kept so the doctor can submit
                            // again.
                            if (status.equals("success")) {
                                Toast.makeText(activity, result.optString("data"), Toast.LENGTH_SHORT).show();
                                DocAppointment_Activity_New.TakePaths.clear();
                                DocAppointment_Activity_New.photoPaths.clear();
                                DocAppointment_Activity_New.docPaths.clear();
                                DocAppointment_Activity_New.mCompressedFiles.clear();
                                DocAppointment_Activity_New.nuploadedfile.clear();
                                dialog.dismiss();
                            } else if (result.optString("error").equals("invalid_grant")) {
                                DocAppointment_Activity_New.loading_Rl.setVisibility(View.VISIBLE);
                                AccessToken.GetAccessToken(activity, null, null, multipartRequest, "req_add_note_doc");
                            } else {
                                Toast.makeText(activity, result.optString("data", "Server Error Please Try Again Later!!"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP 401 takes the same token path as invalid_grant and leaves the loader
                // showing; every other failure hides it.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AccessToken.GetAccessToken(activity, null, null, multipartRequest, "req_add_note_doc");
                } else {
                    DocAppointment_Activity_New.loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("remark", note);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json; charset=utf-8");
                // Reads Config.ACCESS_TOKEN when called rather than when the request was built, so
                // a token stored later is the one sent.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                for (int i = 0; i < files.size(); i++) {
                    String path = files.get(i);
                    params.put("file[" + i + "]", new DataPart(path.substring(path.lastIndexOf("/") + 1), data.get(i)));
                }
                return params;
            }
        };
        // Initial timeout 0 ms, one retry, backoff multiplier 1.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_add_note_doc");
    }

    /**
     * Loads a whole file into one array sized from File.length(). It returns null when the file
     * cannot be opened (a missing file has length 0 and then fails to open) or when it yields
     * fewer bytes than that length. An existing empty file gives an empty array.
     */
    private static byte[] fileBytes(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            // read may return fewer bytes than asked, so the loop runs until the array is full or
            // read returns -1 at end of file.
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) off += n;
            in.close();
            if (off < bytes.length) return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }
}
