/*
 * Binds lab reports to list rows and lets the user open or delete each one. When the network is
 * available, the view button starts a manual-view or gallery activity depending on the report's
 * manual flag, passing its id as "report_id". Delete first asks for confirmation, then stores the
 * report id and position in fields. deletemyreport then sends a GET to the removal URL carrying a
 * bearer token, and on success removes the item at the stored position and refreshes the list. A
 * loading view held statically by ListMyLabReportActivity is shown while the request runs and
 * hidden when a reply arrives. It is shown again when token refresh is handed to AccessToken with
 * the same request and the tag "req_delete_report".
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.LabReportGallery_Activity;
import in.healthapp.lab.LabViewManually_Activity;
import in.healthapp.lab.ListMyLabReportActivity;
import in.healthapp.lab.lab_data.LabReportList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ListMyLabReportAdapter extends BaseAdapter {
	
	/**
	 * Position of the report being deleted. It is set when deletion is confirmed and read by the
	 * success handler to remove that row, and each confirmation overwrites it.
	 */
	int current_pos = 0;
	
	String TAG = getClass().getSimpleName();
	
	private Activity activity;
	
	private LayoutInflater inflater;
	
	/**
	 * Created only in the delete confirmation handler, so it is null until the first confirmation.
	 * deletemyreport reads it and must run after that handler.
	 */
	private PrefManager_Token prefM_token;
	
	private ArrayList<LabReportList> lablist;
	Typeface Font_Regular,Font_Bold;
	
	/**
	 * Kept as a field so that both response paths can pass this exact request object to
	 * AccessToken.GetAccessToken during token refresh.
	 */
	JsonObjectRequest jsonObjReq;
	
	/**
	 * Id of the report to delete, appended directly to the removal URL.
	 */
	private String reportid;

	
	public ListMyLabReportAdapter(Activity activity, ArrayList<LabReportList> lablist) 
	{
		this.activity = activity;
		this.lablist = lablist;
		
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
	}
	
	@Override
	public int getCount() 
	{
		return lablist.size();
	}

	@Override
	public Object getItem(int location) 
	{
		return lablist.get(location);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// A new row is inflated and looked up once. A recycled row reuses the holder from its
			// tag, so all values and visibilities below are reset for each position.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lab_listmyreport_row, null);
				
				holder.sampleid = (TextView) convertView.findViewById(R.id.sampleid);
				holder.collecteddate = (TextView) convertView.findViewById(R.id.collecteddate);
				holder.reporteddate = (TextView) convertView.findViewById(R.id.reporteddate);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.viewreport = (Button) convertView.findViewById(R.id.viewreport);
				holder.delete_bt = (Button) convertView.findViewById(R.id.deletereport);
				holder.patientid = (TextView) convertView.findViewById(R.id.cusname);
				holder.sample_ll=(LinearLayout) convertView.findViewById(R.id.samplelinear);
				
				convertView.setTag(holder);
			}
			else
			{		
				holder = (ViewHolder) convertView.getTag();
			
			}
		
			// Odd positions get list_evencolor and even ones list_oddcolor. For example, position
			// 0 gets list_oddcolor.
			if (position % 2 == 1)
			{
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
			}
			else
			{
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
			}
		
			holder.sampleid.setTypeface(Font_Regular);
			holder.collecteddate.setTypeface(Font_Regular);
			holder.reporteddate.setTypeface(Font_Regular);
			holder.description.setTypeface(Font_Regular);	
			holder.patientid.setTypeface(Font_Regular);	
			holder.viewreport.setTypeface(Font_Regular, Typeface.BOLD);
			holder.delete_bt.setTypeface(Font_Regular, Typeface.BOLD);
			
			// A listener is attached on each bind and captures this call's position, so a recycled
			// row acts on the report it currently shows.
			holder.viewreport.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// Without a network connection only a toast appears and no activity is
					// started.
					if(Utils.isNetworkAvailable(activity))
					{	
						LabReportList m = lablist.get(position);
						boolean vstatus=m.getIsManual();
							
					 // A manual report opens LabViewManually_Activity; any other opens
					 // LabReportGallery_Activity. Both receive the id, and
					 // overridePendingTransition(0, 0) turns off the switch animation.
					 if(vstatus)
					 {		
						 String id= m.getReportId();
						 Intent i=new Intent(activity, LabViewManually_Activity.class);
						 i.putExtra("report_id",id);		
						 activity.startActivity(i);
						 activity.overridePendingTransition(0, 0);
					 
					 }else{			
				
						 String id= m.getReportId();
						 Intent i=new Intent(activity, LabReportGallery_Activity.class);
						 i.putExtra("report_id",id);		
						 activity.startActivity(i);
						activity.overridePendingTransition(0, 0);
					 }
					}else
					{
						Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		
			
			
	//---while click on delete report button it will shown the dialogue box ---------------	
		
			holder.delete_bt.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View argView) 
				{
					// The dialog cannot be cancelled by back or an outside tap, so it closes only
					// through DELETE or CANCEL.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("Are you sure want to delete this report ?")
					       .setCancelable(false)
					       .setPositiveButton("DELETE", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id) 
					           {
						
					        	prefM_token=new PrefManager_Token(activity);
								
								LabReportList m = lablist.get(position);
							
								reportid = m.getReportId();
								// Stored for the asynchronous response handler, which has no other
								// way to know which row to remove.
								current_pos = position;
							
								deletemyreport();
						
					         }
					       }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	 
					        	 if (dialog != null) 
					        	 {
					        		 dialog.dismiss();
					        	 }
					        
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			
			// The row's data is read after the listeners are set. The listeners read the list
			// again themselves when clicked.
			LabReportList m = lablist.get(position);
			
			// The sample section is hidden when the sample id is null or empty.
			if(m.getSample_id() != null && !m.getSample_id().equals(""))
			 {
				 holder.sample_ll.setVisibility(View.VISIBLE);			 
			 }else{		 
				 holder.sample_ll.setVisibility(View.GONE);		 
			 } 	
			
				
			// A report that has been viewed cannot be deleted from this list, because its delete
			// button is hidden.
			if(m.getIs_viewed())
			{
				holder.delete_bt.setVisibility(View.GONE);
			}else{
				holder.delete_bt.setVisibility(View.VISIBLE);
			}
		
			holder.patientid.setText(m.getPatient_Id());
			holder.sampleid.setText(m.getSample_id());
			holder.collecteddate.setText(Convert_Date(m.getCollection_date()));
			holder.reporteddate.setText(Convert_Date(m.getReport_date()));
			holder.description.setText(m.getDescription());
			
		return convertView;
	}
	
//==============================Converting Date Format====================================
	
	private String Convert_Date(String old_date)
	{
		// Parses with dd/MM/yyyy in the English locale and formats back with the same pattern. Any
		// exception, including one from a null input, is printed and leaves the result as an empty
		// string.
		String final_date= "";
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy" ,Locale.ENGLISH);	
		
		try 
		{	
			Date dt = sdf.parse(old_date);
			final_date = sdf.format(dt);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
	    }
		
		return final_date;
	}
	
	
//--------------------------Delete report From Server-------------------------------------------
	
	private void deletemyreport() 
	{
		// The token is copied into the shared Config.ACCESS_TOKEN, which getHeaders reads when
		// Volley builds the request for sending.
		Config.ACCESS_TOKEN=prefM_token.getTOKEN();
	
		ListMyLabReportActivity.loading_Trans_vreport_id.setVisibility(View.VISIBLE);
		// A GET with no body: the report id is appended to the URL, and the reply is parsed as a
		// JSON object.
		jsonObjReq = new JsonObjectRequest(
				Request.Method.GET,
				AppAPIUrl. URL_REMOVE_MYLAB_REPORT+reportid, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						MyLog.d(TAG, "SetDeleteReport Response: " + response.toString());

						ListMyLabReportActivity.loading_Trans_vreport_id.setVisibility(View.GONE);

						try {

							JSONObject jObj = new JSONObject(response.toString());

							// A missing "status" reads as empty, so such replies fall through to
							// the error checks below. The loader is already hidden by then.
							String status = jObj.optString("status");
							
							
							if (status.equals("success")) 
							{

							//-----Successfully Deleted-------
								
								Toast.makeText(activity,"Successfully Deleted" , Toast.LENGTH_SHORT).show();
								// Removes the item at the position stored at confirmation, then
								// redraws the list.
								lablist.remove(current_pos);
								notifyDataSetChanged();
							} 
							else if(status.equals("failure"))
							{
								// getString throws if "data" is missing. That exception is caught
								// below, so no toast is shown.
								String data= jObj.getString("data");
							
								Toast.makeText(activity, ""+data, Toast.LENGTH_SHORT).show();
							
							}
							else if (jObj.has("error")) 
							{
								String error_message=jObj.getString("error");	
							
								// invalid_grant shows the loader again and asks AccessToken to
								// refresh the token for this same request under the delete tag.
								// Any other error text is shown as a toast.
								if(error_message.equals("invalid_grant"))
								{
									ListMyLabReportActivity.loading_Trans_vreport_id.setVisibility(View.VISIBLE);
									AccessToken.GetAccessToken(activity, jsonObjReq, null, null,"req_delete_report");	
								}
								else
								{	
									Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
								}
							} 
							else {
								Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
							}

						 } 
					catch (Exception e) 
					 {
						// JSON errors are only printed. The loader was already hidden at the top
						// of onResponse.
						e.printStackTrace();
					 }

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "SetDeleteReport Error: " + error.getMessage());
						// Auth failures take the same refresh path as an invalid_grant body. Any
						// other error hides the loader and shows a message.
						if (error instanceof AuthFailureError) {
							ListMyLabReportActivity.loading_Trans_vreport_id.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(activity, jsonObjReq, null, null ,"req_delete_report");
						} else {
							ListMyLabReportActivity.loading_Trans_vreport_id.setVisibility(View.GONE);
							Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sends JSON accept and content types plus the bearer token read from
				// Config.ACCESS_TOKEN at header-build time.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		
		

		// Setting retry policy for the request
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue

		AppController.getInstance().addToRequestQueue(jsonObjReq,"req_delete_report");
	
	}
		

		@Override
		public void notifyDataSetChanged() 
		{
			// Only delegates to the base class, so attached views re-query getCount and getView.
			super.notifyDataSetChanged();
		}

		/**
		 * Caches one row's child views. sample_ll wraps the sample id so the whole labelled line
		 * can be hidden together.
		 */
		public class ViewHolder
		{
			Button viewreport;
			TextView sampleid, collecteddate, reporteddate, description, patientid;
			Button delete_bt;
			LinearLayout sample_ll;
		}
}
