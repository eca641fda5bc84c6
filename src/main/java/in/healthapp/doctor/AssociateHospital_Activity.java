/*
 * Shows a doctor two lists fetched from the server, each on its own tab: the hospitals the doctor
 * is associated with, and hospital requests that are still pending. onCreate wires the tab
 * buttons, the bottom navigation bar and the back control, shows any push message passed in the
 * starting intent, and loads the hospital tab first. Each tab click checks connectivity and then
 * builds a new Volley GET request that carries a bearer token copied from preferences into
 * Config.ACCESS_TOKEN. The response is parsed into model objects, a new adapter is bound, and
 * three panels (loading, no data, offline) are switched to match the outcome. An invalid_grant
 * body or an auth failure passes the same request and queue tag to AccessToken.GetAccessToken and
 * leaves the loader visible. onDestroy cancels both requests and clears the static adapters and
 * loading view only if they still belong to this instance.
 */
package in.healthapp.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.doctor.doc_adapter.ListMyAssociateHospitalAdapter;
import in.healthapp.doctor.doc_adapter.ListMyAssociatePendingRequestAdapter;
import in.healthapp.doctor.doc_data.AssociateHospitalPendingRequest;
import in.healthapp.doctor.doc_data.AssociateMyHospital;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociateHospital_Activity extends Activity
{
	String TAG = getClass().getSimpleName();                                                         //TAG containing name of the class
	
	/**
	 * upcoming selects the associated-hospitals tab (upcominglist) and previous selects the
	 * pending-requests tab (previouslist); only one list is visible at a time.
	 */
	private Button upcoming, previous;
	private ListView upcominglist, previouslist;

	PrefManager_Token prefM_token;
	
	/**
	 * Panels shown over the list area. Each loader hides nodata_Rl and offline_Rl before it starts
	 * and sets them again from its result.
	 */
	RelativeLayout loading_Rl,nodata_Rl,offline_Rl,home_rl;
	/**
	 * Public and static, so it can be reached without a reference to this activity. onCreate sets
	 * it and onDestroy clears it.
	 */
	public static RelativeLayout loading_Trans_booking_id;
	
	/**
	 * Filled only by my_Hospitals and pending_Request. Each successful load clears its list before
	 * refilling it.
	 */
	private ArrayList<AssociateMyHospital> hospitalList = new ArrayList<AssociateMyHospital>();
	private ArrayList<AssociateHospitalPendingRequest> pendingrequestList = new ArrayList<AssociateHospitalPendingRequest>();
	/**
	 * Static, so a value outlives the activity that set it. onDestroy nulls each one only if it is
	 * still bound to this instance's ListView.
	 */
	public static ListMyAssociateHospitalAdapter adapter;
	public static ListMyAssociatePendingRequestAdapter adapter1;

	Typeface Font_Regular,Font_Bold;
	
	/**
	 * Holds the last request each loader built, so the error handlers and onDestroy act on the
	 * same object that was queued.
	 */
	JsonObjectRequest jsonObjReq_Reports,jsonObjMy_Doc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associate_hospital_activity);
		
		prefM_token = new PrefManager_Token(this);
		
		Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
		
		TextView mybookinghead=(TextView)findViewById(R.id.mybookinghead);
		
		upcominglist=(ListView)findViewById(R.id.upcominglist);
		previouslist=(ListView)findViewById(R.id.previouslist);

		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		loading_Trans_booking_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
		nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout)findViewById(R.id.offline_rl_id);	
		
		upcoming = (Button)findViewById(R.id.upcoming);
		previous = (Button)findViewById(R.id.previous);

		mybookinghead.setTypeface(Font_Bold);

		try
		{
			// The intent may carry a "push_message" extra. The empty-string default means a
			// missing key shows no dialog, and any failure reading the extras is only logged.
			Bundle push_extras = getIntent().getExtras();
			if (push_extras != null)
			{				
				String push_message = push_extras.getString("push_message", "");
				if (!push_message.equals(""))
				{
					Show_PushMessage(push_message);					
				}
			}
		}
		catch (Exception e)
		{				
			e.printStackTrace();
		}

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				AssociateHospital_Activity.this.onBackPressed();
			}
		});
		
		// The starting state matches a click on the hospitals tab: that tab is highlighted and its
		// list is visible before the first load.
		upcominglist.setVisibility(View.VISIBLE);
		previouslist.setVisibility(View.GONE);
		upcoming.setBackgroundResource(R.drawable.tab_button_clicked);
		upcoming.setTextColor(getResources().getColor(R.color.black));
		previous.setBackgroundResource(R.drawable.tab_button);
		previous.setTextColor(getResources().getColor(R.color.gray800));
		
		nodata_Rl.setVisibility(View.GONE);
		offline_Rl.setVisibility(View.GONE);
		
		// When there is no connection, no request is queued; only the offline panel shows.
		if(Utils.isNetworkAvailable(AssociateHospital_Activity.this))
		{
			my_Hospitals(); //Loading associated hospitals from server
		}
		else
		{
			offline_Rl.setVisibility(View.VISIBLE);
			loading_Rl.setVisibility(View.GONE);
			nodata_Rl.setVisibility(View.GONE);
		}
		
		upcoming.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				upcominglist.setVisibility(View.VISIBLE);
				previouslist.setVisibility(View.GONE);
				upcoming.setBackgroundResource(R.drawable.tab_button_clicked);
				upcoming.setTextColor(getResources().getColor(R.color.black));
				previous.setBackgroundResource(R.drawable.tab_button);
				previous.setTextColor(getResources().getColor(R.color.gray800));
				
				nodata_Rl.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);
				
				// Every click on this tab fetches again, even when the list is already filled.
				if(Utils.isNetworkAvailable(AssociateHospital_Activity.this))
				{
					my_Hospitals();
				}
				else
				{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});
		
		previous.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				previouslist.setVisibility(View.VISIBLE);
				upcominglist.setVisibility(View.GONE);
				upcoming.setBackgroundResource(R.drawable.tab_button);
				previous.setBackgroundResource(R.drawable.tab_button_clicked);
				upcoming.setTextColor(getResources().getColor(R.color.gray800));
				previous.setTextColor(getResources().getColor(R.color.black));
				
				nodata_Rl.setVisibility(View.GONE);
				offline_Rl.setVisibility(View.GONE);
				
				if(Utils.isNetworkAvailable(AssociateHospital_Activity.this))
				{				
					// Pending requests are fetched only when their tab is opened, never in
					// onCreate.
					pending_Request();
				}
				else
				{
					offline_Rl.setVisibility(View.VISIBLE);
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.GONE);
				}
			}
		});
		
		TextView home_txt = (TextView)findViewById(R.id.home_txt);
		home_txt.setTypeface(Font_Regular);
		TextView mypof_txt = (TextView)findViewById(R.id.mypof_txt);
		mypof_txt.setTypeface(Font_Regular);
		TextView cal_txt = (TextView)findViewById(R.id.cal_txt);
		cal_txt.setTypeface(Font_Regular);
		TextView app_txt = (TextView)findViewById(R.id.app_txt);
		app_txt.setTypeface(Font_Regular);
		TextView report_txt = (TextView)findViewById(R.id.report_txt);
		report_txt.setTypeface(Font_Regular);
		
		home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				// Each bottom-bar item starts its screen, turns off the transition animation with
				// (0, 0) and finishes this activity, so it is not kept on the back stack.
				Intent in1 = new Intent(getApplicationContext(),DocHome_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
		calendar_rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				Intent in1 = new Intent(getApplicationContext(),DocCalendar_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
		appointments_rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				Intent in1 = new Intent(getApplicationContext(),DocAppointment_Activity_New.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
		myprofile_rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				Intent in1 = new Intent(getApplicationContext(),DocProfile_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
		reports_rl.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{				
				Intent in1 = new Intent(getApplicationContext(),ViewReports_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});		
	}
	
	// ##########  METHOD TO CREATE JSON OBJECT REQUEST FOR DOCTOR'S ASSOCIATED HOSPITALS  ##########    //
	private void my_Hospitals()
	{
		// The token is copied into the global Config before each request is built. getHeaders
		// reads Config.ACCESS_TOKEN each time it runs, so a token changed later in Config is used
		// by any later send of the same request.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		
		// Shows the loader and clears any earlier no-data or offline panel, so only the outcome of
		// this load is shown.
		loading_Rl.setVisibility(View.VISIBLE);
		nodata_Rl.setVisibility(View.GONE);
		offline_Rl.setVisibility(View.GONE);
		
		jsonObjMy_Doc = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DOCTOR_MY_HOSPITALS, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{				
				Log.i(TAG, "MyHospital Response: " + response.toString());
				// The loader is hidden at once. Only the invalid_grant branch shows it again.
				loading_Rl.setVisibility(View.GONE);
				
				try
				{
					// Parses a fresh copy of the response. A parse error or any JSONException
					// below goes to the catch block.
					JSONObject jObj = new JSONObject(response.toString());
					
					if (jObj.has("status"))     	     // Valid Response after checking Status tag
					{
						if(jObj.getString("status").equals("success"))
						{
							// Clears earlier results before parsing, so a repeated tab click
							// replaces rows instead of appending them. For example, two clicks
							// that each return 3 hospitals leave 3 entries, not 6.
							hospitalList.clear();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
 						  	  
							// getJSONArray throws if "data" is missing or is not an array, so a
							// success response without it ends in the catch block.
							JSONArray maiArray = jObj.getJSONArray("data");
 						  	  
							if(maiArray != null && maiArray.length() > 0)   // details exist
							{									
								for (int i = 0; i < maiArray.length(); i++)
								{													
									JSONObject Obj = maiArray.getJSONObject(i);
									
									AssociateMyHospital hospitallist = new AssociateMyHospital();
									
									// getString throws if a key is missing, so an entry without
									// any of these ten keys aborts the whole loop. The catch below
									// then empties the list, hides the loader and shows an error.
									hospitallist.setHcp_Id(Obj.getString("hcp_id"));
									// The ten keys read with getString are required. The five keys
									// checked with has() below are optional and default to "".
									hospitallist.setHospital_Id(Obj.getString("health_care_provider_id"));
									hospitallist.setHospital_Name(Obj.getString("name"));
									hospitallist.setMobile(Obj.getString("mobile"));
									hospitallist.setLandphone(Obj.getString("land_phone"));
									hospitallist.seProviderTypeName(Obj.getString("ProviderTypeName"));
									hospitallist.setCountry(Obj.getString("country"));
									hospitallist.setState(Obj.getString("state"));
									hospitallist.setDistrict(Obj.getString("district"));
									hospitallist.setAddress1(Obj.getString("address_line_1"));									
									if (Obj.has("locationid"))            // Validating location key
									{
										hospitallist.setLocation_Id(Obj.getString("locationid"));
									}
									else
									{
										hospitallist.setLocation_Id("");
									}
									if (Obj.has("email"))                 // Validating Email key
									{
										hospitallist.setEmail(Obj.getString("email"));
									}
									else
									{
										hospitallist.setEmail("");
									}
									if (Obj.has("website"))               // Validating Website key
									{
										hospitallist.setWebsite(Obj.getString("website"));
									}
									else
									{
										hospitallist.setWebsite("");
									}
									if (Obj.has("address_line_2"))        // Validating address2 key
									{
										hospitallist.setAddress2(Obj.getString("address_line_2"));
									}
									else
									{
										hospitallist.setAddress2("");
									}
									if (Obj.has("description"))           // Validating description key
									{
										hospitallist.setDescription(Obj.getString("description"));
									}
									else
									{
										hospitallist.setDescription("");
									}
									
									hospitalList.add(hospitallist);	
								}	
								
								// A new adapter is created on every successful non-empty load and
								// replaces whatever upcominglist held before.
								adapter = new ListMyAssociateHospitalAdapter(AssociateHospital_Activity.this, hospitalList);
								upcominglist.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							else // If details not exists
							{
								// An empty "data" array leaves the cleared list and shows the
								// no-data panel instead.
								nodata_Rl.setVisibility(View.VISIBLE);
							}
						}
						else  // status failed
						{
							// Any status value other than "success" is treated the same as an
							// empty list.
							nodata_Rl.setVisibility(View.VISIBLE);
						}
					}
					else if(jObj.has("error"))    // If any error occurred
					{
						String error_message = jObj.getString("error");								
						if (error_message.equals("invalid_grant"))
						{
							// The loader is shown again and the return skips the final hide, so
							// the spinner stays up while the token call is handed this same
							// request and tag.
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(AssociateHospital_Activity.this, jsonObjMy_Doc, null, null,"req_hosp_myhospitals");
							return;
						}								
						else
						{
							// Any other server error text is shown as-is in a short toast.
							Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();								
						}	
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Error!! Please Try Again",Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// On a parse failure, entries added before the failing one are dropped, so no
					// partial list is shown.
					hospitalList.clear();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(getApplicationContext(), "Error!! Please Try Again",Toast.LENGTH_SHORT).show();
				}				
				
				// This final hide runs on every path except the invalid_grant return.
				loading_Rl.setVisibility(View.GONE);
			}
		},
		new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.i(TAG,"MyHospital Error: " + error.getMessage());
				
				// Volley reports HTTP 401 and 403 as AuthFailureError. That case takes the same
				// token path as an invalid_grant body; every other network error only hides the
				// loader.
				if (error instanceof AuthFailureError)
				{
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(AssociateHospital_Activity.this, jsonObjMy_Doc, null, null,"req_hosp_myhospitals");
				}
				else
				{
					loading_Rl.setVisibility(View.GONE);
				}
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				// Built on each call from Config.ACCESS_TOKEN. With an empty token the header is
				// just "Bearer ".
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		// The tag "req_hosp_myhospitals" is the same one given to AccessToken.GetAccessToken, so
		// both refer to one queue entry name.
		AppController.getInstance().addToRequestQueue(jsonObjMy_Doc, "req_hosp_myhospitals");
	}
	
	// ##########  METHOD TO CREATE JSON OBJECT REQUEST FOR PENDING HOSPITAL REQUESTS  ##########    //
	private void pending_Request()
	{
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);
		nodata_Rl.setVisibility(View.GONE);
		offline_Rl.setVisibility(View.GONE);
		
		// Follows the same flow as my_Hospitals, with its own request field, list, adapter and
		// queue tag "req_hosp_pendingrequest".
		jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_DOCTOR_PENDING_HOSPITALS, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{				
				Log.i(TAG, "Pending Request Response: " + response.toString());
				loading_Rl.setVisibility(View.GONE);
				
				try
				{
					JSONObject jObj = new JSONObject(response.toString());
					
					if (jObj.has("status"))     	     // Valid Response after checking Status tag
					{
						if(jObj.getString("status").equals("success"))
						{
							// Cleared before parsing, so repeated clicks on the pending tab do not
							// duplicate entries.
							pendingrequestList.clear();
							if (adapter1 != null)
							{
								adapter1.notifyDataSetChanged();
							}
 						  	  
							JSONArray maiArray = jObj.getJSONArray("data");
 						  	  
							if(maiArray != null && maiArray.length() > 0)   // details exist
							{									
								for (int i = 0; i < maiArray.length(); i++)
								{													
									JSONObject Obj = maiArray.getJSONObject(i);
									
									AssociateHospitalPendingRequest pendinglist = new AssociateHospitalPendingRequest();
									
									pendinglist.setHcp_Id(Obj.getString("hcp_id"));
									pendinglist.setHospital_Id(Obj.getString("health_care_provider_id"));
									pendinglist.setHospital_Name(Obj.getString("name"));
									pendinglist.setMobile(Obj.getString("mobile"));
									pendinglist.setLandphone(Obj.getString("land_phone"));
									pendinglist.seProviderTypeName(Obj.getString("ProviderTypeName"));
									pendinglist.setCountry(Obj.getString("country"));
									pendinglist.setState(Obj.getString("state"));
									pendinglist.setDistrict(Obj.getString("district"));
									pendinglist.setAddress1(Obj.getString("address_line_1"));								
									// Unlike the hospital loader, no "locationid" is read here, so
									// pending entries never get a location id set.
									if (Obj.has("email"))                 // Validating Email key
									{
										pendinglist.setEmail(Obj.getString("email"));
									}
									else
									{
										pendinglist.setEmail("");
									}
									if (Obj.has("website"))               // Validating Website key
									{
										pendinglist.setWebsite(Obj.getString("website"));
									}
									else
									{
										pendinglist.setWebsite("");
									}
									if (Obj.has("address_line_2"))        // Validating address2 key
									{
										pendinglist.setAddress2(Obj.getString("address_line_2"));
									}
									else
									{
										pendinglist.setAddress2("");
									}
									if (Obj.has("description"))          // Validating description key
									{
										pendinglist.setDescription(Obj.getString("description"));
									}
									else
									{
										pendinglist.setDescription("");
									}
									
									pendingrequestList.add(pendinglist);	
								}	
								
								// A new adapter replaces the one on previouslist on every
								// successful non-empty load.
								adapter1 = new ListMyAssociatePendingRequestAdapter(AssociateHospital_Activity.this, pendingrequestList);
								previouslist.setAdapter(adapter1);
								adapter1.notifyDataSetChanged();
							}
							else // If details not exists
							{
								nodata_Rl.setVisibility(View.VISIBLE);
							}
						}
						else // status failed
						{
							nodata_Rl.setVisibility(View.VISIBLE);
						}
					}
					else if(jObj.has("error"))    // If any error occurred
					{
						String error_message = jObj.getString("error");								
						if (error_message.equals("invalid_grant"))
						{
							// As in my_Hospitals, the return skips the final hide while the token
							// call runs, so the loader stays visible.
							loading_Rl.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(AssociateHospital_Activity.this, jsonObjReq_Reports, null, null, "req_hosp_pendingrequest");
							return;
						}								
						else
						{
							Toast.makeText(getApplicationContext(), "" + error_message, Toast.LENGTH_SHORT).show();								
						}	
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Error!! Please Try Again",Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Here the catch does not clear the list and shows no toast. Entries parsed
					// before the failure stay in pendingrequestList, and only an adapter from an
					// earlier load is notified.
					if (adapter1 != null)
					{
						adapter1.notifyDataSetChanged();
					}
				}				
				
				loading_Rl.setVisibility(View.GONE);
			}
		},
		new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.i(TAG,"Pending Request Error: " + error.getMessage());
				
				if (error instanceof AuthFailureError)
				{
					loading_Rl.setVisibility(View.VISIBLE);
					// Same token path as the invalid_grant branch, with the pending-request object
					// and tag.
					AccessToken.GetAccessToken(AssociateHospital_Activity.this, jsonObjReq_Reports, null, null,"req_hosp_pendingrequest");
				}
				else
				{
					loading_Rl.setVisibility(View.GONE);
				}
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_hosp_pendingrequest");
	} 
	
	private void Show_PushMessage(String pushmessage)
	{
		// The dialog cannot be cancelled, so it closes only through its OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(AssociateHospital_Activity.this);
		builder.setMessage(pushmessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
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
	
	
	@Override
	protected void onDestroy()
	{
		// Cancelling the queued requests stops Volley from delivering their callbacks, which would
		// otherwise change views of this destroyed activity.
		if (jsonObjMy_Doc != null)
		{
			jsonObjMy_Doc.cancel();
		}
		if (jsonObjReq_Reports != null)
		{
			jsonObjReq_Reports.cancel();
		}
		// The identity check leaves the static adapter alone if another instance of this activity
		// has already bound its own; only an adapter tied to this instance's list is cleared.
		if (adapter != null && upcominglist.getAdapter() == adapter)
		{
			adapter = null;
		}
		if (adapter1 != null && previouslist.getAdapter() == adapter1)
		{
			adapter1 = null;
		}
		// The same identity check applies here: only a view from this instance's layout leads to
		// cancelling the tagged requests and clearing the field.
		if (loading_Trans_booking_id != null && loading_Trans_booking_id == findViewById(R.id.loading_Trans_id))
		{
			// Accepts and declines still pending in the adapters would otherwise reach the cleared view.
			AppController.getInstance().cancelPendingRequests("req_associate_decline");
			AppController.getInstance().cancelPendingRequests("req_hospital_pending_accept");
			AppController.getInstance().cancelPendingRequests("req_hospital_pending_decline");
			loading_Trans_booking_id = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		
		// Back always goes to DocHome_Activity as a new start instead of returning to the previous
		// screen, and it finishes this activity without a transition animation.
		Intent intent = new Intent(this,DocHome_Activity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
