/*
 * Shows a list of labs read from index-aligned static lists on ShareLabDoctor_Activity, and lets
 * the doctor share the current note with a lab or dial the lab's number. Tapping share checks the
 * network, asks for confirmation, stores the lab's open and close time in static fields, then
 * calls sharenotetolab. That method posts the note id, lab id and the image ids in
 * DoctorNoteRecyclerAdapter.selectedFilePathID as JSON, sending a bearer token taken from
 * Config.ACCESS_TOKEN. The shared loading view stays visible while the request runs. A success
 * response finishes the activity, and an invalid_grant reply or AuthFailureError hands the same
 * request to AccessToken.GetAccessToken.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import in.healthapp.doctor.ShareLabDoctor_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareSearchLabAdapter extends BaseAdapter {

	/**
	 * Keeps the last built request so both response listeners can pass that exact request to
	 * AccessToken.GetAccessToken to be sent again.
	 */
	JsonObjectRequest jsonObjsharelabReq;
	
	String TAG = this.getClass().getSimpleName();
	private LayoutInflater inflater = null;

	private PrefManager_Token prefM_token;

    /**
     * Public and static, so they keep the times of the lab whose share was last confirmed until
     * the next confirmation overwrites them.
     */
    public static String labStartTime = "", labCloseTime = "";
    /**
     * Overwritten on each pass of the image loop in sharenotetolab, so afterwards it holds only
     * the last selected id.
     */
    String img_id;

    private Activity activity;


    Typeface Font_Regular, Font_Bold;;

	public ShareSearchLabAdapter(Activity Ashare_lab) {

		activity = Ashare_lab;

		inflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefM_token = new PrefManager_Token(activity);

		// Both typefaces are loaded once per adapter instead of once per row; the asset names come
		// from string resources.
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
	}

	@Override
	public int getCount() {
		// Row count follows arrayName1 only, so every other parallel list read in getView must
		// hold at least as many entries, or get(position) throws IndexOutOfBoundsException.
		return ShareLabDoctor_Activity.arrayName1.size();
	}

	@Override
	public Object getItem(int position) {
			return ShareLabDoctor_Activity.arrayName1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled row is reused as is; texts, visibility and click listeners are all set again
		// below, so it shows the new position's data.
		if (view == null) {
			view = inflater.inflate(R.layout.list_share_row_selectedlab, null);
		}

		// The colour is set on every bind, so even positions (0, 2, …) get request_row and odd
		// ones get request_row_alternate, even on recycled views.
		if (position % 2 == 0) {
			view.setBackgroundColor(view.getResources().getColor(
					R.color.request_row));
		} else {
			view.setBackgroundColor(view.getResources().getColor(
					R.color.request_row_alternate));
		}

		TextView txt_name = (TextView) view.findViewById(R.id.hv_list_lab);
		TextView txt_distance = (TextView) view.findViewById(R.id.hv_list_distance);
		TextView txt_contact_number = (TextView) view.findViewById(R.id.hv_list_contactNum);
		TextView txt_contact_name = (TextView) view.findViewById(R.id.hv_list_contactName);
		TextView txt_labTime = (TextView) view.findViewById(R.id.hv_list_labtime);
		TextView txt_facility = (TextView) view.findViewById(R.id.hv_list_facility);
		TextView txt_facilityhint = (TextView) view.findViewById(R.id.facilityhint);
		TextView txt_city = (TextView) view.findViewById(R.id.hv_list_city);

		Button btn_share = (Button) view.findViewById(R.id.btn_hv_notify);
		Button btn_call = (Button) view.findViewById(R.id.btn_hv_contact);


		txt_name.setTypeface(Font_Regular);
		txt_distance.setTypeface(Font_Regular);
		txt_contact_number.setTypeface(Font_Regular);
		txt_contact_name.setTypeface(Font_Regular);
		txt_labTime.setTypeface(Font_Regular);
		txt_facility.setTypeface(Font_Regular);
		txt_city.setTypeface(Font_Regular);

		btn_share.setTypeface(Font_Regular,Typeface.BOLD);
		btn_call.setTypeface(Font_Regular,Typeface.BOLD);


		if (ShareLabDoctor_Activity.arrayName1.size() > 0) {

			txt_name.setText(ShareLabDoctor_Activity.arrayName1.get(position));
			txt_distance.setText(ShareLabDoctor_Activity.arrayAddress.get(position));
			txt_contact_number.setText(ShareLabDoctor_Activity.arrayMobile1.get(position));
			txt_contact_name.setText(ShareLabDoctor_Activity.arrayContactName1.get(position));
			txt_city.setText(ShareLabDoctor_Activity.arraycity.get(position));

			// Builds the hours text by joining the two lists, e.g. "09:00" and "18:00" give "09:00
			// to 18:00".
			txt_labTime.setText(ShareLabDoctor_Activity.arrayOpenTime1.get(position)+" to "+ShareLabDoctor_Activity.arrayCloseTime1.get(position));
														
			// Only an exact empty string hides the facility label and value together; any other
			// value shows both, with the value as the facility text.
			if("".equals(ShareLabDoctor_Activity.facilityList.get(position)))
			{
				txt_facilityhint.setVisibility(View.GONE);
				txt_facility.setVisibility(View.GONE);
 			}else{
				txt_facilityhint.setVisibility(View.VISIBLE);
				txt_facility.setVisibility(View.VISIBLE);
                txt_facility.setText(ShareLabDoctor_Activity.facilityList.get(position));

			}
		
			
			// The listener captures this bind's position and replaces any listener a recycled view
			// had, so each tap acts on the row it belongs to.
			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The network is checked before the dialog opens and again when SHARE is
					// tapped, because the connection can drop while the dialog is open.
					if(Utils.isNetworkAvailable(activity)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage( activity.getResources().getString(R.string.share_lab_confirm))
						.setCancelable(false)
						.setPositiveButton("SHARE",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							
								// The times are stored before the request is sent, so they are set
								// even if the share later fails.
								labStartTime = ShareLabDoctor_Activity.arrayOpenTime1.get(position);
								labCloseTime = ShareLabDoctor_Activity.arrayCloseTime1.get(position);

								if (Utils.isNetworkAvailable(activity)) {
									String labid = ShareLabDoctor_Activity.arrayLabId1.get(position);
									// The note id comes from the activity's static field, while
									// the lab id is looked up by this row's position.
									sharenotetolab(labid,ShareLabDoctor_Activity.noteid);
								}else{
									Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
								}
								 if(dialog!=null){
                                     dialog.dismiss();
                                 }
							}
						})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								 if(dialog!=null){
                                     dialog.dismiss();
                                 }
							}
				});
						AlertDialog alert = builder.create();
						alert.show();

				}else{
					Toast.makeText(activity, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
				}
				}
		    });

			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// no call permission is used here.
			btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
                    // If no app can handle the dial intent, startActivity throws; the catch shows
                    // a toast instead of letting the exception reach the list.
                    try {
				    String uri = "tel:"
							+ ShareLabDoctor_Activity.arrayMobile1.get(position).trim();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
                    activity.startActivity(intent);
				    }catch(Exception e){
                        Toast.makeText(activity,"No Sim Found To Dial" , Toast.LENGTH_SHORT).show();
                    }
				}
			});
		}
		return view;
	}



	/**
	 * Builds {"note":{"notes_id":…, "lab":…, "notes_images_id":{…}}}, where the image ids are
	 * keyed by their index as strings. For selected ids "a" and "b", notes_images_id becomes
	 * {"0":"a","1":"b"}, and with no selection it is {}.
	 */
	private void sharenotetolab(String labid,String noteid) {

		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		JSONObject DOBJObject = new JSONObject();

		try {
			deviceJObject.put("notes_id", noteid);
			deviceJObject.put("lab", labid);

			for(int j=0;j<DoctorNoteRecyclerAdapter.selectedFilePathID.size();j++)
			{
				img_id=DoctorNoteRecyclerAdapter.selectedFilePathID.get(j);
				DOBJObject.put(j+"", img_id);
			}

			deviceJObject.put("notes_images_id", DOBJObject);
			returnedJObject.put("note", deviceJObject);
			Log.e("object", "object" + returnedJObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The stored token is copied into the shared static field, which getHeaders reads when
		// Volley asks for the headers, not when the request is built.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		// Every exit of the listeners below hides this view, except the token-refresh paths, which
		// keep it visible while the request is sent again.
		ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);

		jsonObjsharelabReq = new JsonObjectRequest(Request.Method.POST,
				AppAPIUrl.URL_LAB_SHARENOTE, returnedJObject,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.d(TAG, "Share Lab Response: " + response.toString());

				ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);

				try {
					JSONObject jObj = new JSONObject(response.toString());
					if (jObj.has("status")) {
						// On "success" the server's data text is shown and the screen closes with
						// no transition animation; any other status only shows the data text.
						if(jObj.getString("status").equals("success")){
							String data = jObj.getString("data");
							Toast.makeText(activity, ""+data, Toast.LENGTH_SHORT).show();
							activity.finish();
							activity.overridePendingTransition(0,0);
						}
						else{
							String data = jObj.getString("data");
							Toast.makeText(activity, ""+data, Toast.LENGTH_SHORT).show();
						}
					} else if (jObj.has("error")) {
						String error_message = jObj.getString("error");
						// For invalid_grant the request is passed on for a token refresh, and the
						// early return skips the hide below so the loading view stays up.
						if(error_message.equals("invalid_grant")){
							ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(activity,jsonObjsharelabReq, null, null, "req_sharing_note_lab");
							return;
						}else{
							Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
                // Reached after every outcome except invalid_grant, including a parse exception,
                // so the loading view does not stay up.
                ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "Share Lab Error: " + error.getMessage());

				// An AuthFailureError starts the same token refresh as an invalid_grant reply; any
				// other error just hides the loading view without a message.
				if (error instanceof AuthFailureError) {
                    ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(activity,jsonObjsharelabReq, null, null, "req_sharing_note_lab");

				} else {

					ShareLabDoctor_Activity.loading_Trans_id.setVisibility(View.GONE);

				}

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The same JSON content type is sent in both Accept and Content-Type, alongside
				// the bearer token.
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}

		};

		// The initial timeout, retry count and backoff multiplier stay at Volley's defaults.
		jsonObjsharelabReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The request is queued under the same tag that is passed to AccessToken.GetAccessToken on
		// a refresh.
		AppController.getInstance().addToRequestQueue(jsonObjsharelabReq,
				"req_sharing_note_lab");

	}


}
