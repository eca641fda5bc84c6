/*
 * Binds a list of doctor's notes to rows that show a time and a date, a button that opens the note
 * in DoctorNoteGallery_Activity, and a delete button shown only when the row's date equals
 * today's. noteslist is the caller's own List object, not a copy. A successful delete therefore
 * removes the note from the caller's list, and notifyDataSetChanged then redraws the rows.
 * Deleting goes through a confirmation dialog and then a Volley POST queued under the tag
 * "remove_note", which sends the bearer token from Config.ACCESS_TOKEN. An invalid_grant body or
 * an AuthFailureError passes that same request to AccessToken.GetAccessToken.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.DoctorNoteGallery_Activity;
import in.healthapp.doctor.ViewReportsInner_Activity;
import in.healthapp.doctor.doc_data.ViewNotesInner_Data;
import in.healthapp.helper.LinedEditText;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ViewNotesInner_Adapter extends BaseAdapter {

    private static final String TAG = ViewNotesInner_Adapter.class.getSimpleName();

    JsonObjectRequest jsonObjReq;
    Activity mActivity;
    LayoutInflater inflater;
    /**
     * The caller's list itself. getCount, getItem and getView read it by position, and the delete
     * callback removes from it.
     */
    private List<ViewNotesInner_Data> noteslist = null;
    private ArrayList<ViewNotesInner_Data> arraylist;

    Typeface Font_Regular, Font_Bold;

    PrefManager_Token prefM_token;
    /**
     * Stays empty if formatting throws. In that case only rows whose trimmed appointment date is
     * empty would get the delete button.
     */
    String today_date = "";

    public ViewNotesInner_Adapter(Activity activity, List<ViewNotesInner_Data> noteslist) {
        mActivity = activity;
        this.noteslist = noteslist;
        this.inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<ViewNotesInner_Data>();
        this.arraylist.addAll(noteslist);
        prefM_token = new PrefManager_Token(mActivity);

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        try {
            Calendar c = Calendar.getInstance();
            // Formats today as day/month/year with leading zeros and ASCII digits, as the server
            // sends dates. A row's appointment date must be in the same text form for the delete
            // check to match.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            today_date = df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The count comes from the live list, so after a delete removes an entry and
        // notifyDataSetChanged runs, the list shows one row fewer.
        return this.noteslist.size();
    }

    @Override
    public Object getItem(int position) {
        return noteslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift down by one for every row after a removed
        // note.
        return position;
    }

    public class ViewHolder {
        TextView sample_Tv;
        TextView date_Tv;
        Button notes_Bt;
        ImageButton delete_Bt;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Each row view is inflated once and its ViewHolder is kept as the tag, so recycled views
        // skip findViewById. Every text, visibility and listener below is set again on each bind,
        // because a recycled view keeps whatever the previous row left on it.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_notes, null);

            holder.sample_Tv = (TextView) view.findViewById(R.id.name_tv_id);
            holder.date_Tv = (TextView) view.findViewById(R.id.healthapp_tv_id);
            holder.notes_Bt = (Button) view.findViewById(R.id.notes_bt_id);
            holder.delete_Bt = (ImageButton) view.findViewById(R.id.notes_delete_id);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
            holder.sample_Tv.setText(noteslist.get(position).getApprovetime());
            holder.date_Tv.setText(noteslist.get(position).getAppoDate());

        // Notes can only be deleted on the day they were written
        if (noteslist.get(position).getAppoDate().trim().equals(today_date.trim())) {
            holder.delete_Bt.setVisibility(View.VISIBLE);
        } else {
            holder.delete_Bt.setVisibility(View.GONE);
        }

        holder.sample_Tv.setTypeface(Font_Regular);
        holder.date_Tv.setTypeface(Font_Regular);
        holder.notes_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        // Setting a listener replaces the one left on a recycled row, so this click always acts on
        // the current position.
        holder.notes_Bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The image count is compared as text. A count that prints as "0" means no images,
                // and any other value, such as "3", counts as having images.
                String Count = noteslist.get(position).getImageCount().toString();

                 // There are three cases. Empty text with zero images only shows a toast. Text
                 // with zero images opens the gallery with checkimage "withoutimage". Any nonzero
                 // count opens it with "withimage".
                 if(noteslist.get(position).getNotetext().equals("") && Count.equals("0")) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                } else if(Count.equals("0")) {

                    // Both branches send the same extras and differ only in checkimage. The
                    // patient name comes from a static field on ViewReportsInner_Activity, not
                    // from the note.
                    Intent i = new Intent(mActivity, DoctorNoteGallery_Activity.class);
                    i.putExtra("checkimage","withoutimage");
                    i.putExtra("note_id", noteslist.get(position).getNoteId());
                    i.putExtra("notes", noteslist.get(position).getNotetext());
                    i.putExtra("consultdate",noteslist.get(position).getAppoDate());
                    i.putExtra("appotime",noteslist.get(position).getApprovetime());
                    i.putExtra("name",ViewReportsInner_Activity.patient_name);
                    Log.e("notes","notes"+noteslist.get(position).getNoteId());
                    mActivity.startActivity(i);
                    // Passing 0 for both animations turns off the activity transition.
                    mActivity.overridePendingTransition(0, 0);

                } else{
                     Intent i = new Intent(mActivity, DoctorNoteGallery_Activity.class);
                     i.putExtra("checkimage","withimage");
                     i.putExtra("note_id", noteslist.get(position).getNoteId());
                     i.putExtra("notes", noteslist.get(position).getNotetext());
                     i.putExtra("consultdate",noteslist.get(position).getAppoDate());
                     i.putExtra("appotime",noteslist.get(position).getApprovetime());
                     i.putExtra("name",ViewReportsInner_Activity.patient_name);
                     Log.e("notes","notes"+noteslist.get(position).getNoteId());
                     mActivity.startActivity(i);
                     mActivity.overridePendingTransition(0, 0);
                }

            }
        });

        // Pressing Yes builds and queues the request. Close only dismisses the dialog, and nothing
        // is sent.
        holder.delete_Bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder approveDialog = new AlertDialog.Builder(mActivity);
                approveDialog.setTitle("Are you sure you want to remove this note?");
                approveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The stored token is copied into the shared Config field before the
                        // request is built. getHeaders reads Config.ACCESS_TOKEN at the moment
                        // Volley asks for headers, not when the request is created.
                        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

                        // The note id is appended directly to the delete URL. The POST has a null
                        // body.
                        String URL = AppAPIUrl.URL_DELETE_NOTES+noteslist.get(position).getNoteId();
                        final ViewNotesInner_Data deletedNote = noteslist.get(position);
                        // A one-element array lets the listeners, declared inside the request's
                        // own constructor call, refer to the request being built. They hand it to
                        // AccessToken as thisReq[0].
                        final JsonObjectRequest[] thisReq = new JsonObjectRequest[1];
                        jsonObjReq = thisReq[0] = new JsonObjectRequest(Request.Method.POST, URL, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        MyLog.d(TAG, "Remove Note Response (onResponse): " + response.toString());
                                        try {
                                            JSONObject jObj = new JSONObject(response.toString());
                                            String status = jObj.getString("status");

                                            // On "success" the server's message is toasted and the
                                            // note is removed, and on "error" only the message is
                                            // toasted. Any other status gets a generic toast. A
                                            // missing status or message throws JSONException,
                                            // which is caught below with no toast.
                                            if (status.equals("success")) {
                                                Toast.makeText(mActivity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                // The note captured when delete was confirmed is
                                                // removed. notifyDataSetChanged rebinds the rows so
                                                // their listeners capture fresh positions.
                                                noteslist.remove(deletedNote);
                                                notifyDataSetChanged();
                                            } else if (status.equals("error")) {
                                                Toast.makeText(mActivity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mActivity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // An expired token is reported in the body; refresh it and retry the request
                                        try {
                                            // This second parse does not depend on the first. A
                                            // body without an "error" key throws JSONException
                                            // here, which is caught and printed, so an ordinary
                                            // success response passes through this block quietly.
                                            JSONObject jObjError = new JSONObject(response.toString());
                                            String errorString = jObjError.getString("error");

                                            if (errorString.equals("invalid_grant")) {
                                                AccessToken.GetAccessToken(mActivity, thisReq[0], null, null, "remove_note");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "Remove Note Error (onError): " + error.getMessage());
                                // Only AuthFailureError leads to the token path. Every other
                                // Volley error is only logged, and the note stays in the list.
                                if (error instanceof AuthFailureError) {
                                    AccessToken.GetAccessToken(mActivity, thisReq[0], null, null, "remove_note");
                                }
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // A new header map is built on each call. The Authorization header
                                // therefore reflects whatever Config.ACCESS_TOKEN holds at send
                                // time.
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Accept", "application/json; charset=utf-8");
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                return headers;
                            }
                        };

                        // The retry policy uses an initial timeout of 0 ms, at most one retry, and
                        // a backoff multiplier of 1.0.
                        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                        // The tag "remove_note" matches the tag passed to
                        // AccessToken.GetAccessToken for this request.
                        AppController.getInstance().addToRequestQueue(jsonObjReq, "remove_note");

                        // The dialog closes as soon as the request is queued. The outcome arrives
                        // later through the listeners above.
                        dialog.dismiss();
                    }
                });
                approveDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                approveDialog.show();
            }
        });

        return view;
    }

    private void Show_NotesDialog(String note_text) {
        final Dialog alertDialog = new Dialog(mActivity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_viewnotes);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

        LinedEditText notes_Et = (LinedEditText) alertDialog.findViewById(R.id.notes_tv_id);
        ImageView close_iv = (ImageView) alertDialog.findViewById(R.id.close_iv_id);

        notes_Et.setTypeface(Font_Regular);
        notes_Et.setText(note_text);

        notes_Et.setKeyListener(null);

        notes_Et.setKeyListener(null);
        notes_Et.setEnabled(false);

        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

}
