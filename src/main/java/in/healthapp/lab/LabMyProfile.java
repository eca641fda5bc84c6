/*
 * Shows the lab's profile screen: a bottom tab bar plus profile actions (view details, edit,
 * change password, logout), each of which starts another activity and finishes this one, with all
 * but the home tab and logout gated on Utils.isNetworkAvailable. onCreate only wires views and
 * listeners, while onResume refills the lab name and city from PrefManager_Lab every time the
 * screen comes back. Logout goes through a confirmation dialog that asks the server to drop the
 * current FCM token via RemoveDevicePush, wipes all five preference stores, clears the
 * notification tray and restarts at the login screen in a fresh task.
 */
package in.healthapp.lab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.register.LabUpdatePasswordActivity;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every navigation here finishes this activity, so at most one copy of it is on the back stack and
 * the back key is rerouted to the home tab.
 */
public class LabMyProfile extends Activity 
{
	/**
	 * Kept as a field because onBackPressed fires its click listener rather than leaving the
	 * activity.
	 */
	RelativeLayout home_rl;
	Typeface Font_Regular, Font_Bold;
	
	/**
	 * Filled in onResume, not onCreate, so an edit made on another screen shows up when the user
	 * returns here.
	 */
	private TextView name_tv_id,location_tv_id;
	private PrefManager_Lab pref_lab;
	private PrefManager_Token prefM_token;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.labprofile_activity);
    	
    	// Both preference managers must exist before onResume runs, since onResume and
    	// RemoveDevicePush read them.
    	prefM_token=new PrefManager_Token(getApplicationContext());
		pref_lab=new PrefManager_Lab(getApplicationContext());	
		
    	Font_Regular=Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_regular));
		Font_Bold=Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_bold));
    	
		((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.generate_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.homevisit_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.reports_txt)).setTypeface(Font_Regular);
		
		// Tints the profile tab icon and label with the accent colour to mark it as the current
		// tab.
		ImageView profile_iv=(ImageView)findViewById(R.id.profile_iv_id);
		profile_iv.setColorFilter(getResources().getColor(R.color.icon_color),PorterDuff.Mode.SRC_ATOP);
		TextView profile_tv=(TextView)findViewById(R.id.profile_txt);
		profile_tv.setTextColor(getResources().getColor(R.color.icon_color));
		
		//	Back Button Layout
		 RelativeLayout back_Rl=(RelativeLayout)findViewById(R.id.back_rl_id);
		    // The back bar is hidden by default in the shared layout and is switched on here.
		    back_Rl.setVisibility(View.VISIBLE);
		    
			back_Rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)	{
					onBackPressed();
				}
			});
	
			home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
			home_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					Intent in1 = new Intent(getApplicationContext(), LabHome_Activity.class);
					// Finishing after the switch replaces this screen instead of stacking it, and
					// the zero animations make the tab change instant.
					startActivity(in1);finish();overridePendingTransition(0,0);
				}
			});
			RelativeLayout generate_rl_id = (RelativeLayout) findViewById(R.id.generate_rl_id);
			generate_rl_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// Screens that load data from the server are only opened when a connection is
					// present; otherwise a toast is shown and the user stays here.
					if (Utils.isNetworkAvailable(LabMyProfile.this)) {
					Intent in1 = new Intent(getApplicationContext(), SearchHealthAppIdActivity.class);
					startActivity(in1);finish();overridePendingTransition(0,0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
				}
				}
			});
			RelativeLayout homevisit_rl_id = (RelativeLayout) findViewById(R.id.homevisit_rl_id);
			homevisit_rl_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					if (Utils.isNetworkAvailable(LabMyProfile.this)) {
					Intent in1 = new Intent(getApplicationContext(), HomeVisitRequestActivity.class);
					startActivity(in1);finish();overridePendingTransition(0,0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
				}
			});
			RelativeLayout upload_rl_id = (RelativeLayout) findViewById(R.id.upload_rl_id);
			upload_rl_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if (Utils.isNetworkAvailable(LabMyProfile.this)) {
				Intent in1 = new Intent(getApplicationContext(), LabUploadReportActivity.class);
				startActivity(in1);finish();overridePendingTransition(0,0);
			} else {
				Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
			}
				}
			});
		
			RelativeLayout change_Rl=(RelativeLayout)findViewById(R.id.change_rl_id);
			RelativeLayout change_ed_id = (RelativeLayout)findViewById(R.id.change_ed_id);
			RelativeLayout view_Rl=(RelativeLayout)findViewById(R.id.view_rl_id);
			RelativeLayout logout_Rl=(RelativeLayout)findViewById(R.id.logout_rl_id);
			
			name_tv_id=(TextView)findViewById(R.id.name_tv_id);
			location_tv_id=(TextView)findViewById(R.id.location_tv_id);
			
			TextView change_tv=(TextView)findViewById(R.id.change_tv_id);
			TextView change_edtv_id=(TextView)findViewById(R.id.change_edtv_id);
			TextView view_tv=(TextView)findViewById(R.id.view_tv_id);
			TextView logout_tv=(TextView)findViewById(R.id.logout_tv_id);
			home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
			
			name_tv_id.setTypeface(Font_Bold);
			change_tv.setTypeface(Font_Regular);
			change_edtv_id.setTypeface(Font_Regular);
			view_tv.setTypeface(Font_Regular);
			logout_tv.setTypeface(Font_Regular);
			location_tv_id.setTypeface(Font_Regular);
			
			 logout_Rl.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	// Logout never runs directly; it always passes through the confirmation
			        	// dialog.
			        	Show_CustomDialog();
			        }
			    });
			view_Rl.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                if (Utils.isNetworkAvailable(LabMyProfile.this)) {
		                    Intent i = new Intent(getApplicationContext(), LabViewProfileDetails.class);
		                    startActivity(i);finish();overridePendingTransition(0, 0);
		                } else {
		                    Toast.makeText(LabMyProfile.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
		                }

		            }
		        });
			
		        change_Rl.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                if (Utils.isNetworkAvailable(LabMyProfile.this)) {
		                    Intent i = new Intent(getApplicationContext(), LabUpdatePasswordActivity.class);
		                    startActivity(i);finish();overridePendingTransition(0, 0);
		                } else {
		                    Toast.makeText(LabMyProfile.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
		                }
		            }
		        });
		        change_ed_id.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                if (Utils.isNetworkAvailable(LabMyProfile.this)) {
		                    Intent i = new Intent(getApplicationContext(), LabEditProfile_Activity.class);
		                    // The editor is told it was opened from the profile flow by setting
		                    // is_viewprofile to true.
		                    i.putExtra("is_viewprofile", true);
		                    startActivity(i);finish();overridePendingTransition(0, 0);
		                } else {
		                    Toast.makeText(LabMyProfile.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
		                }
		            }
		        });
    }
    
    /**
     * setCancelable(false) stops a back press or outside tap from closing the dialog, so only
     * LOGOUT or CANCEL can end it.
     */
    private void Show_CustomDialog(){
    	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setMessage("Are you sure to Logout ?")
    				.setCancelable(false).setPositiveButton("LOGOUT", new DialogInterface.OnClickListener()
    		{
    					public void onClick(final DialogInterface dialog, final int id){
    						// A manager is built for each role's store because logout clears every
    						// session, not only the lab's, so no role data survives the switch of
    						// account.
    						final PrefManager_Doctor prefm_doc = new PrefManager_Doctor(LabMyProfile.this);
    						final PrefManager_Lab prefm_lab = new PrefManager_Lab(LabMyProfile.this);
    						final PrefManager_Patient prefm_pat = new PrefManager_Patient(LabMyProfile.this);
    						final PrefManager_Hospital prefm_hosp = new PrefManager_Hospital(LabMyProfile.this);
    						final PrefManager_Token  prefm_token = new  PrefManager_Token(LabMyProfile.this);
    						// Remove Push Notification (before the sessions are cleared: it reads the stored token)
   						 	try {
   							 	// Firebase's getToken returns null until a token has been issued,
   							 	// and the check below skips the server call in that case.
   							 	String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
   		                    	if(FcmDeviceId !=null && !FcmDeviceId.equals("")){
   		                    		RemoveDevicePush(FcmDeviceId);
   		                    	}
   						 	}catch (Exception e) {
   						 		e.printStackTrace();
   						 	}
    						
    						// The five stores are cleared one by one; the token store goes last,
    						// after RemoveDevicePush has already copied its value.
    						prefm_doc.clearSession();
    						prefm_lab.clearSession();
    						prefm_pat.clearSession();
    						prefm_hosp.clearSession();
    						prefm_token.clearSession();
    						
    						// Clear the notification from tray
   						 	try {
   						 		// Removes any notifications still showing for the account that is
   						 		// logging out.
   						 		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
   						 		notificationManager.cancelAll();
   							} catch (Exception e) {
   								e.printStackTrace();
   							}
    						
    						Intent intent = new Intent(LabMyProfile.this, Login_Activity.class);
    						// CLEAR_TASK with NEW_TASK empties the whole back stack, so back from
    						// the login screen cannot reach any signed-in screen.
    						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK	| Intent.FLAG_ACTIVITY_NEW_TASK);
    						startActivity(intent);
    						overridePendingTransition(0,0); 
    						finish();
    					}
    				})
    				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() 
    		{
    					public void onClick(final DialogInterface dialog,final int id) {
    						if (dialog != null) {dialog.dismiss();}
    					}
    		});
    		final AlertDialog alert = builder.create();
    		alert.show();
    }
    
    
    /**
     * Sends a fire-and-forget GET that unregisters one device from push; the result is only logged
     * and nothing waits for it, so logout goes ahead at once.
     */
    private void RemoveDevicePush(String device_id) {
		String tag_string_req = "req_removepush";
		// The id is appended directly to the base URL with no separator added here, so
		// URL_UNREGISTEER_PUSH must already end in the right character.
		String URL_REMOVE_PUSH = AppAPIUrl.URL_UNREGISTEER_PUSH + device_id;

		Log.d("push notificaion : ", "FCM device Id: " + device_id);
		// The bearer token is copied into the shared static now, because getHeaders reads
		// Config.ACCESS_TOKEN only when Volley sends the request, which is after the caller has
		// cleared the token store.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL_REMOVE_PUSH, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						MyLog.d("aaa", "remove push Response: " + response.toString());
						// A response with no status key is ignored; any status other than success
						// is only logged.
						if (response.has("status")) {
							try {
								final String push_status = response.getString("status");
								if (push_status.equals("success")) {
									Log.d("Push remove Status : ", "Successfully remove from Push notification");
								} else {
									Log.d("Push remove Status : ", push_status);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				// Network or HTTP errors are only logged and never reach the user.
				Log.e("", "remove push Error: " + error.getMessage());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each request gets a fresh header map holding JSON content type and the bearer
				// token copied above.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		// The tag lets the shared request queue find or cancel this request by name.
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
	}
    
    
    @Override
    protected  void onResume() {
    	super.onResume();
    	// Runs after onCreate and after each return from another screen, so the header always
    	// shows the latest stored name and city.
    	String pref_labname=pref_lab.getLABNAME();
    	String pref_labcity=pref_lab.getLABCITY();
    	
    	// Upper-cases using the device's default locale, so the displayed text follows that
    	// locale's casing rules.
    	name_tv_id.setText(pref_labname.toUpperCase(Locale.getDefault()));
		location_tv_id.setText(pref_labcity.toUpperCase(Locale.getDefault()));
    }
    @Override
    public void onBackPressed() {
         // Back is treated as a tap on the home tab, which opens LabHome_Activity and finishes
         // this screen instead of popping the stack.
         home_rl.performClick();
    }
}
