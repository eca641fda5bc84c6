/*
 * Lists a doctor's consultation times, one row per location and weekday. Each row is a string list
 * indexed 0–6: location, address, contact, weekday, start, end and the id used for cancelling. The
 * delete button opens a confirmation dialog. Choosing "Yes" shows the static progress view on
 * DocConsultationTime_Activity, then sends an authenticated Volley GET to the cancel URL with the
 * row id appended. The response hides the progress view and toasts the outcome; on "success" it
 * also removes the row and refreshes the list. An "invalid_grant" error field or an
 * AuthFailureError hands the request to AccessToken.GetAccessToken under the tag
 * "cancel_consult_loc".
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import in.healthapp.doctor.DocConsultationTime_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelConsultLocAdapter extends BaseAdapter {
	
	private static final String TAG = CancelOutOfStationAdapter.class.getSimpleName();

	/**
	 * The outer list is the caller's object, so rows removed after a successful cancel disappear
	 * from it as well.
	 */
	ArrayList<ArrayList<String>> arrayConsultLoc;
	/**
	 * Only the latest request is kept here. Both callbacks read this field when they run, not the
	 * request they were created with.
	 */
	JsonObjectRequest jsonObjReq;
	Typeface Font_Regular,Font_Bold;
	Activity activity;
	/**
	 * Inflater of this adapter's activity.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Source of the saved token, copied into Config.ACCESS_TOKEN just before each cancel request.
	 */
	private PrefManager_Token prefM_token;


	public CancelConsultLocAdapter(Activity a, ArrayList<ArrayList<String>> arrOutDetails) 
	{
		activity = a;
		arrayConsultLoc = arrOutDetails;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefM_token=new PrefManager_Token(activity);
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(
				  R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(
				  R.string.font_bold));

	}

	@Override
	public int getCount() {
		return arrayConsultLoc.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if(convertView==null)
			view = inflater.inflate(R.layout.dc_list_row, null);
		TextView txtLocation = (TextView)view.findViewById(R.id.txtLocation);
		TextView txtAddress = (TextView)view.findViewById(R.id.txtAddress);
		TextView txtContact = (TextView)view.findViewById(R.id.txtContact);
		TextView txtWeekday = (TextView)view.findViewById(R.id.txtWeekday);

		TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
		ImageButton btnDelete = (ImageButton) view.findViewById(R.id.calendar_delete_iv);


		txtLocation.setTypeface(Font_Regular);
		txtAddress.setTypeface(Font_Regular);
		txtContact.setTypeface(Font_Regular);
		txtWeekday.setTypeface(Font_Regular);
		txtTime.setTypeface(Font_Regular);

		// Backgrounds alternate by position: 0, 2, 4 use request_row and 1, 3, 5 use
		// request_row_alternate.
		if (position % 2 == 0)
			view.setBackgroundColor(view.getResources().getColor(R.color.request_row));
		else
			view.setBackgroundColor(view.getResources().getColor(R.color.request_row_alternate));

		txtLocation.setText(arrayConsultLoc.get(position).get(0));
		txtAddress.setText(arrayConsultLoc.get(position).get(1));
		txtContact.setText(arrayConsultLoc.get(position).get(2));
		txtWeekday.setText(arrayConsultLoc.get(position).get(3));
		// Index 4 is the start and index 5 the end, so "09:00" and "12:00" show "09:00 to 12:00".
		txtTime.setText(arrayConsultLoc.get(position).get(4)+" to "+
				arrayConsultLoc.get(position).get(5));
		
		final int finalPosition = position;
		
		btnDelete.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
			
				AlertDialog.Builder approveDialog = new AlertDialog.Builder(activity);
				approveDialog.setTitle("Remove consultation time for this weekday at this location?");

				approveDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						// getHeaders reads this static value when Volley sends the request, so it
						// must be set before queueing.
						Config.ACCESS_TOKEN = prefM_token.getTOKEN();
						DocConsultationTime_Activity.loading_Trans_booking_id.setVisibility(View.VISIBLE);
						
				    	String URL = "";
				    	// The row is looked up by position when "Yes" is pressed, and the object
				    	// is kept. remove(row) later uses ArrayList equality by content, so it
				    	// removes the first row whose seven strings all match.
				    	final ArrayList<String> row = arrayConsultLoc.get(finalPosition);
				    	// The id at index 6 is appended directly to the base URL without a
				    	// separator or encoding.
				    	URL = AppAPIUrl.URL_CANCEL_CONSULT_LOC+row.get(6);
				    	
						jsonObjReq = new JsonObjectRequest(Request.Method.GET,URL,null, 
								new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								MyLog.d(TAG, "Cancel Consult Loc Response (onResponse): " + response.toString());
								DocConsultationTime_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
								
								try 
								{
									JSONObject jObj = new JSONObject(response.toString());
									// A missing "status" key throws here; the catch prints it, so
									// no toast is shown.
									String status = jObj.getString("status");
									
									if(status.equals("success")){
										Toast.makeText(activity, "Consultation Time removed successfully",Toast.LENGTH_SHORT).show();
										arrayConsultLoc.remove(row);
										notifyDataSetChanged();
									}else if(status.equals("error")){
										Toast.makeText(activity, jObj.getString("message"),Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(activity, "Error!! Please Try Again",Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// This check parses the response again, separately from the status
								// handling above, so a token error is still noticed when "status"
								// is missing or unreadable.
								try {
									JSONObject jObj = new JSONObject(response.toString());
									if (jObj.has("error")) {
										if (jObj.getString("error").equals("invalid_grant")) {
											AccessToken.GetAccessToken(activity,jsonObjReq,null,null,"cancel_consult_loc");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, "Cancel Consult Loc Error (onError): " + error.getMessage());
								DocConsultationTime_Activity.loading_Trans_booking_id.setVisibility(View.GONE);
								
								// Only authentication failures trigger the token routine. Other
								// network errors just hide the progress view.
								if (error instanceof AuthFailureError) {
									AccessToken.GetAccessToken(activity,jsonObjReq,null,null, "cancel_consult_loc");
								}

							}
						}) {
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								// Add headers
								HashMap<String, String> headers = new HashMap<String, String>();
								headers.put("Accept", "application/json; charset=utf-8");
								headers.put("Content-Type","application/json; charset=utf-8");
								headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
								return headers;
							}
						};

						// The initial timeout is 0 ms, with Volley's default retry count and
						// backoff multiplier.
						jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						// The queue tag matches the tag given to GetAccessToken in both callbacks.
						AppController.getInstance().addToRequestQueue(jsonObjReq,"cancel_consult_loc");
						// The dialog closes as soon as the request is queued, while the progress
						// view stays up until a callback hides it.
						dialog.dismiss();
						}
					});
				
				// "Close" only dismisses the dialog; no request is built or sent.
				approveDialog.setNegativeButton("Close",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
					}
				});
				approveDialog.show();

			}
		});
		
		

		return view;
	}

}
