/*
 * Binds a list of note records to list rows that show each note's time and date, open the note in
 * a gallery screen, and offer deletion only for notes dated today. The constructor formats today's
 * date as dd/MM/yyyy, and getView compares it with each row's date string to decide whether the
 * delete button shows. Deleting asks for confirmation, then sends a Volley POST to the delete
 * endpoint with a bearer token copied from preferences into Config.ACCESS_TOKEN. On a "success"
 * status the note is removed from the list and the rows are rebound. When the body reports
 * invalid_grant or Volley reports an auth failure, the same request is passed to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import in.healthapp.helper.LinedEditText;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.hospital.HospNoteGallery_Activity;
import in.healthapp.hospital.HospViewReportInner_Activity;
import in.healthapp.hospital.hosp_data.HospViewNotesInner_Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HospViewNotesInner_Adapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater inflater;
    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    private static final String TAG = HospViewNotesInner_Adapter.class.getSimpleName();
    JsonObjectRequest jsonObjReq;

    /**
     * Holds the caller's list by reference, not a copy, so a removal after a successful delete
     * also changes the caller's list; getCount, getItem and getView all read it.
     */
    private List<HospViewNotesInner_Data> noteslist = null;
    /**
     * Copy of the notes as they were when the adapter was built; later removals from noteslist do
     * not change it.
     */
    private ArrayList<HospViewNotesInner_Data> arraylist;
    /**
     * Set once in the constructor, so an adapter kept across midnight still compares rows against
     * the day it was created.
     */
    String today_date = "";

    public HospViewNotesInner_Adapter(Activity activity, List<HospViewNotesInner_Data> noteslist) {
        this.mActivity = activity;
        this.noteslist = noteslist;
        inflater = LayoutInflater.from(mActivity);
        this.arraylist = new ArrayList<HospViewNotesInner_Data>();
        this.arraylist.addAll(noteslist);
        prefM_token = new PrefManager_Token(mActivity);

        // Each adapter instance loads its own typefaces from the asset paths named in the string
        // resources.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        try {
            // Today's date, used to decide which notes may still be deleted
            Calendar c = Calendar.getInstance();
            // Locale.US keeps the digits ASCII whatever the device locale is, so the result is a
            // two-digit day, a two-digit month and a four-digit year separated by slashes.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            today_date = df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return noteslist.size();
    }

    @Override
    public Object getItem(int i) {
        return noteslist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift after a note is removed.
        return i;
    }

    public class ViewHolder {
        TextView sample_Tv, date_Tv;
        Button notes_Bt;
        ImageButton delete_Bt;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // A recycled row already carries its holder in its tag, so the views are looked up only
        // when a row is first inflated.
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

        // An exact string match after trimming, so a date written in any other form (for example
        // without leading zeros) never shows the delete button. Visibility is set in both branches
        // because a recycled row keeps whatever state it had before.
        if (noteslist.get(position).getAppoDate().trim().equals(today_date.trim())) {
            holder.delete_Bt.setVisibility(View.VISIBLE);
        } else {
            holder.delete_Bt.setVisibility(View.GONE);
        }

        // set custom fonts
        holder.sample_Tv.setTypeface(Font_Regular);
        holder.date_Tv.setTypeface(Font_Regular);
        holder.notes_Bt.setTypeface(Font_Regular, Typeface.BOLD);

        holder.notes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;

                // The image count is compared as text, so only a count whose string form is
                // exactly "0" counts as no images.
                String Count = noteslist.get(position).getImageCount().toString();

                // Three cases: empty text with count "0" shows a toast; non-empty text with count
                // "0" opens the gallery with checkimage "withoutimage"; any other count opens it
                // with "withimage". Apart from that flag, both intents carry the same extras.
                if (noteslist.get(position).getNotetext().equals("") && Count.equals("0")) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                } else if (Count.equals("0")) {
                    i = new Intent(mActivity, HospNoteGallery_Activity.class);
                    i.putExtra("checkimage", "withoutimage");
                    i.putExtra("note_id", noteslist.get(position).getNoteId());
                    i.putExtra("notes", noteslist.get(position).getNotetext());
                    i.putExtra("consultdate", noteslist.get(position).getAppoDate());
                    i.putExtra("appotime", noteslist.get(position).getApprovetime());
                    // The patient name comes from a static field on HospViewReportInner_Activity,
                    // so that activity must have set it before a note is opened.
                    i.putExtra("name", HospViewReportInner_Activity.patient_name);
                    Log.e("notes", "notes" + noteslist.get(position).getNoteId());
                    mActivity.startActivity(i);
                    // Passing 0 for both animations turns off the transition between screens.
                    mActivity.overridePendingTransition(0, 0);

                } else {
                    i = new Intent(mActivity, HospNoteGallery_Activity.class);
                    i.putExtra("checkimage", "withimage");
                    i.putExtra("note_id", noteslist.get(position).getNoteId());
                    i.putExtra("notes", noteslist.get(position).getNotetext());
                    i.putExtra("consultdate", noteslist.get(position).getAppoDate());
                    i.putExtra("appotime", noteslist.get(position).getApprovetime());
                    i.putExtra("name", HospViewReportInner_Activity.patient_name);
                    Log.e("notes", "notes" + noteslist.get(position).getNoteId());
                    mActivity.startActivity(i);
                    mActivity.overridePendingTransition(0, 0);
                }

            }
        });

        // Delete Notes
        holder.delete_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete Dialog
                AlertDialog.Builder approveDialog = new AlertDialog.Builder(mActivity);
                approveDialog.setTitle("Are you sure you want to remove this note?");
                approveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The token is copied into the static Config field before the request is
                        // built, because getHeaders reads that field when Volley sends the
                        // request.
                        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
                        // The note is captured when the delete is confirmed, so the success
                        // handler removes this object rather than whatever sits at the position
                        // when the response arrives.
                        final HospViewNotesInner_Data note = noteslist.get(position);
                        // The note id is appended directly to the delete URL.
                        String method = AppAPIUrl.URL_HOSP_DELETE_NOTES + noteslist.get(position).getNoteId();


                        // Kept in a local holder so this request object can be handed to
                        // AccessToken.GetAccessToken when the token is rejected.
                        final JsonObjectRequest[] thisReq = new JsonObjectRequest[1];
                        // The one-element array lets the anonymous listeners refer to the request
                        // being built in the same statement; the field receives the same object
                        // for the retry setup and the enqueue below.
                        thisReq[0] = jsonObjReq = new JsonObjectRequest(Request.Method.POST, method, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        MyLog.d(TAG, "Remove Note Response (onResponse): " + response.toString());

                                        try {
                                            JSONObject jObj = new JSONObject(response.toString());

                                            // If "status" is missing, getString throws, the
                                            // exception is printed, and no toast is shown.
                                            String status = jObj.getString("status");

                                            if (status.equals("success")) {
                                                Toast.makeText(mActivity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                                // Removes the note captured when the delete was
                                                // confirmed; notifyDataSetChanged then rebinds the rows,
                                                // so later rows shift up by one.
                                                noteslist.remove(note);
                                                notifyDataSetChanged();
                                            } else if (status.equals("error")) {
                                                Toast.makeText(mActivity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mActivity, "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        //-----------------------------------------------------------
                                        // Refresh ACCESS TOKEN
                                        try {
                                            JSONObject obj = new JSONObject(response.toString());

                                            // A second parse looks for an "error" key. In a normal
                                            // response that key is absent, getString throws, and
                                            // the catch below ends the handler quietly.
                                            String error = obj.getString("error");

                                            if (error.equals("invalid_grant")) {
                                                // The "remove_note" tag matches the tag used when
                                                // the request was queued.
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
                                // Refresh ACCESS TOKEN
                                if (error instanceof AuthFailureError) {
                                    AccessToken.GetAccessToken(mActivity, thisReq[0], null, null, "remove_note");
                                }

                            }
                        }) {

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.put("Accept", "application/json; charset=utf-8");
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                // The header is built each time Volley asks for headers, so it
                                // uses the value Config.ACCESS_TOKEN holds at send time, not at
                                // construction.
                                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                                return headers;
                            }
                        };


                        // Initial timeout of 0 ms, with Volley's default retry count and backoff
                        // multiplier.
                        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                                0,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(jsonObjReq, "remove_note");
                        // The dialog closes as soon as the request is queued; the response arrives
                        // later on the main thread through the listeners above.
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

    /**
     * Shows a note's text in a dialog with no title bar, with editing blocked by removing the key
     * listener and disabling the field; tapping the close image dismisses it.
     */
    private void Show_NotesDialog(String note_text) {
        final Dialog alertDialog = new Dialog(mActivity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_viewnotes);
        // A transparent window background lets the dialog layout's own background show through.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
