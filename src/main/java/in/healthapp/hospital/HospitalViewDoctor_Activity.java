/*
 * Shows a hospital's doctors in two tabs, one for doctors already linked and one for pending
 * requests, each filled by its own authenticated GET to the app's API. onCreate wires up the
 * views, shows any push message passed in the launching intent, selects the doctor tab and fetches
 * it. Each tab tap then switches the visible ListView and fetches that tab again. my_Doctors and
 * pending_Request follow the same steps: copy the bearer token into the shared Config field, show
 * the loading overlay and queue a tagged Volley request. On reply they rebuild the list and a
 * fresh adapter, show the no-data panel, or pass the request to AccessToken on an auth failure.
 * The adapters and one overlay sit in static fields, which onDestroy clears only while they still
 * belong to this instance.
 */
package in.healthapp.hospital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.ListMyHospitalDoctorAdapter;
import in.healthapp.hospital.hosp_adapter.ListMyPendingRequestAdapter;
import in.healthapp.hospital.hosp_data.HospitalMyDoctor;
import in.healthapp.hospital.hosp_data.HospitalPendingRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalViewDoctor_Activity extends Activity{
	
	/**
	 * Resolves at runtime to the simple name of the actual class and serves as the log tag for
	 * both fetches.
	 */
	String TAG = getClass().getSimpleName();
	/**
	 * The requests are kept in fields so the auth-failure paths can hand the very same object to
	 * AccessToken and onDestroy can cancel whichever is still queued.
	 */
	JsonObjectRequest jsonObjMy_Doc, jsonObjReq_Reports;
	/**
	 * The backing lists are reused across fetches; each successful reply clears and refills its
	 * list instead of allocating a new one.
	 */
	private ArrayList<HospitalMyDoctor> mydoctorList = new ArrayList<HospitalMyDoctor>();
	private ArrayList<HospitalPendingRequest> pendingrequestList = new ArrayList<HospitalPendingRequest>();
	/**
	 * These are static, so they outlive this instance; onDestroy nulls each one only if it is
	 * still attached to this instance's ListView.
	 */
	public static ListMyHospitalDoctorAdapter adapter;
	public static ListMyPendingRequestAdapter adapter1;
	RelativeLayout myHome, edit_rl_id, settings_rl_id, mydoctor_rl_id, appo_rl_id;
	Typeface Font_Regular, Font_Bold;
	PrefManager_Token prefM_token;
	/**
	 * Static like the adapters; onDestroy clears it only when it still points at this instance's
	 * own view.
	 */
	public static RelativeLayout loading_Trans_booking_id;
    /**
     * Status panels over the lists: a fetch shows loading and hides the other two, a reply hides
     * loading and may show no-data, and the offline branches show only the offline panel.
     */
    RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
	private Button doctor, pending;
    private ListView doctorlist, pendinglist;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.hosp_viewdoctor_activity);
    	prefM_token = new PrefManager_Token(this);
    	Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
    	Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
    	TextView mybookinghead = (TextView) findViewById(R.id.mybookinghead);
    	doctorlist = (ListView) findViewById(R.id.doctorlist);
    	pendinglist = (ListView) findViewById(R.id.pendinglist);
    	loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		loading_Trans_booking_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
    	nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
    	doctor = (Button) findViewById(R.id.doctor);
    	pending = (Button) findViewById(R.id.pending);
    	ImageView search_iv_id = (ImageView)findViewById(R.id.search_iv_id);
    	myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
		edit_rl_id = (RelativeLayout) findViewById(R.id.edit_rl_id);
		mydoctor_rl_id = (RelativeLayout) findViewById(R.id.mydoctor_rl_id);
		appo_rl_id = (RelativeLayout) findViewById(R.id.appo_rl_id);
		settings_rl_id = (RelativeLayout) findViewById(R.id.settings_rl_id);
    	
    	mybookinghead.setTypeface(Font_Bold);
		search_iv_id.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		// The push text is an optional intent extra; the empty-string default makes a missing
		// extra and an empty one both skip the dialog, and any exception is printed so onCreate
		// still finishes.
		try {
			Bundle push_extras = getIntent().getExtras();
			if (push_extras != null) {
			    String push_message = push_extras.getString("push_message", "");
			    if (!push_message.equals("")) {
			    	Show_PushMessage(push_message);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
	     // The on-screen back control runs the same override as the system back key, so both lead
	     // to the home screen.
	     back_Rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
	    });
	     
	     // The starting state is the same as a tap on the doctor tab: doctor list visible, doctor
	     // tab highlighted, panels reset, then a fetch or the offline panel.
	     doctorlist.setVisibility(View.VISIBLE);
  		 pendinglist.setVisibility(View.GONE);
  		 
  		 doctor.setBackgroundResource(R.drawable.tab_button_clicked);
  		 doctor.setTextColor(getResources().getColor(R.color.green900));
  		 pending.setBackgroundResource(R.drawable.tab_button);
  		 pending.setTextColor(getResources().getColor(R.color.gray800));
  		 nodata_Rl.setVisibility(View.GONE);
  		offline_Rl.setVisibility(View.GONE);
  		 // With no network no request is queued; the offline panel is the only one shown, and on
  		 // first launch the list has no adapter yet.
  		 if (Utils.isNetworkAvailable(HospitalViewDoctor_Activity.this)) {
  				my_Doctors();
  			} else {
  				offline_Rl.setVisibility(View.VISIBLE);
				loading_Rl.setVisibility(View.GONE);
				nodata_Rl.setVisibility(View.GONE);
  			}
  		 
  		// Every tap refetches the linked doctors; nothing is cached between taps, so switching
  		// tabs back and forth sends a new request each time.
  		doctor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doctorlist.setVisibility(View.VISIBLE);
	    		 pendinglist.setVisibility(View.GONE);
	    		 
	    		 doctor.setBackgroundResource(R.drawable.tab_button_clicked);
	    		 doctor.setTextColor(getResources().getColor(R.color.green900));
	    		 pending.setBackgroundResource(R.drawable.tab_button);
	    		 pending.setTextColor(getResources().getColor(R.color.gray800));
	    		 nodata_Rl.setVisibility(View.GONE);
	    		offline_Rl.setVisibility(View.GONE);
	    		 if (Utils.isNetworkAvailable(HospitalViewDoctor_Activity.this)) {
	    				my_Doctors();
	    			} else {
	    				offline_Rl.setVisibility(View.VISIBLE);
						loading_Rl.setVisibility(View.GONE);
						nodata_Rl.setVisibility(View.GONE);
	    			}
			}
		});
  		 
  		// Mirror of the doctor tab with the colours swapped, fetching pending requests on every
  		// tap.
  		pending.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pendinglist.setVisibility(View.VISIBLE);
	    		 doctorlist.setVisibility(View.GONE);
	    		 
	    		 doctor.setBackgroundResource(R.drawable.tab_button);
	    		 pending.setBackgroundResource(R.drawable.tab_button_clicked);
	    		 doctor.setTextColor(getResources().getColor(R.color.gray800));
	    		 pending.setTextColor(getResources().getColor(R.color.green900));
	    		 nodata_Rl.setVisibility(View.GONE);
	    		offline_Rl.setVisibility(View.GONE);
	    		 if (Utils.isNetworkAvailable(HospitalViewDoctor_Activity.this)) {
	    				pending_Request();
	    			} else {
	    				offline_Rl.setVisibility(View.VISIBLE);
						loading_Rl.setVisibility(View.GONE);
						nodata_Rl.setVisibility(View.GONE);
	    			}
			}
		});
  		 
		ImageView search = (ImageView)findViewById(R.id.search_iv_id);
		search.setColorFilter(getResources().getColor(R.color.icon_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		// Marks this screen's bottom-bar entry in the icon colour; the same view also gets the
		// regular typeface further down.
		TextView doctortxt = (TextView)findViewById(R.id.doctor_txt);
		doctortxt.setTextColor(getResources().getColor(R.color.icon_color));
		
		TextView hometxt = (TextView) findViewById(R.id.home_txt);
		hometxt.setTypeface(Font_Regular);
		
		TextView edittxt = (TextView) findViewById(R.id.edit_txt);
		edittxt.setTypeface(Font_Regular);
		
		TextView doctxt = (TextView) findViewById(R.id.doctor_txt);
		doctxt.setTypeface(Font_Regular);
		
		TextView apptxt = (TextView) findViewById(R.id.app_txt);
		apptxt.setTypeface(Font_Regular);
		
		TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
		sett_txt.setTypeface(Font_Regular);
		
		
		// Home needs no network check; like every bottom-bar target it finishes this activity and
		// disables the transition animation.
		myHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalViewDoctor_Activity.this, HealthCareHome_Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// Editing the profile is gated on connectivity; offline, a toast is shown and the user
		// stays here.
		edit_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(HospitalViewDoctor_Activity.this)) {
					Intent in1 = new Intent(HospitalViewDoctor_Activity.this, HospitalEditProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}else {
					Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Already on this screen, so the tab does nothing
		mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// This entry opens the feedback screen and, like edit, needs a network connection.
		appo_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(HospitalViewDoctor_Activity.this)) {
					Intent intent = new Intent(HospitalViewDoctor_Activity.this, HospitalFeedback_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}else {
					Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Settings opens without a connectivity check.
		settings_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalViewDoctor_Activity.this, HospitalSetting_Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
    }
    
    /**
     * Fetches the hospital's linked doctors, fills mydoctorList and shows it in doctorlist through
     * a new adapter; all result handling happens in the Volley callbacks.
     */
    private void my_Doctors() {
        // The token is copied from preferences into the shared static on each call. getHeaders
        // reads that static when Volley builds the headers, so the header carries whatever
        // Config.ACCESS_TOKEN holds at send time.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_Rl.setVisibility(View.GONE);
    	offline_Rl.setVisibility(View.GONE);
        // A plain GET with a null body; only the headers below carry the credentials.
        jsonObjMy_Doc = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_HOSPITAL_MY_DOCTORS, null, new Response.Listener<JSONObject>() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	        Log.i(TAG, "MyDoctor Response: " + response.toString());
    	        // Hidden here and again at the end; only the invalid_grant branch returns before
    	        // the final hide and so leaves the spinner visible.
    	        loading_Rl.setVisibility(View.GONE);
                
                try {
                    // Parse failures and any missing required key below throw into the catch block
                    // instead of reaching the UI.
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        // A status other than "success" shows the no-data panel and leaves the
                        // list and adapter as they were.
                        if (jObj.getString("status").equals("success")) {
                            // Emptying the list and notifying the old adapter before parsing means
                            // every success starts from zero rows, so repeated taps never pile up
                            // duplicates.
                            mydoctorList.clear();
                            if (adapter != null) {
                            	adapter.notifyDataSetChanged();
                            }
                            JSONArray maiArray = jObj.getJSONArray("data");
                            // An empty data array reaches the no-data panel with the list already
                            // cleared.
                            if (maiArray!=null && maiArray.length() > 0) {
                        	   for (int i = 0; i < maiArray.length(); i++) {
                                   JSONObject Obj = maiArray.getJSONObject(i);
                                   // This loop variable shadows the ListView field of the same
                                   // name only inside the loop body; after the loop, doctorlist
                                   // means the ListView again.
                                   HospitalMyDoctor doctorlist = new HospitalMyDoctor();
                                   // getString throws when a key is absent. One doctor without,
                                   // say, "email" aborts the whole loop, keeping the rows parsed
                                   // so far, and no new adapter is built.
                                   doctorlist.setFirst_Name(Obj.getString("first_name"));
                                   doctorlist.setLast_Name(Obj.getString("last_name"));
                                   doctorlist.setDoc_Id(Obj.getString("doc_id"));
                                   doctorlist.setHCP_ID(Obj.getString("hcp_id"));
                                   doctorlist.setGender(Obj.getString("gender"));
                                   doctorlist.setMobile(Obj.getString("mobile"));
                                   doctorlist.setEmail(Obj.getString("email"));
                                   doctorlist.setQualification(Obj.getString("qualification"));
                                   doctorlist.setExperience(Obj.getString("years_of_experience"));
                                   doctorlist.setMedical_dept(Obj.getString("medical_department"));
                                   doctorlist.setPractice(Obj.getString("practice"));
                                   // description and district are optional; when absent their
                                   // setters are simply not called.
                                   if (Obj.has("description"))
                                   doctorlist.setDescription(Obj.getString("description"));
                                   doctorlist.setCountry(Obj.getString("country"));
                                   doctorlist.setState(Obj.getString("state"));
                                   if (Obj.has("district"))
                                   doctorlist.setDistrict(Obj.getString("district"));
                                   doctorlist.setCity(Obj.getString("city"));
                                   doctorlist.setPincode(Obj.getString("pincode"));
                                   doctorlist.setAddress(Obj.getString("address_line1"));
                                   // An absent land_phone is stored as an empty string, so every
                                   // doctor built here gets a non-null work phone.
                                   if (Obj.has("land_phone")) {
                                	   doctorlist.setWorkphone(Obj.getString("land_phone"));
                                   } else {
                                	   doctorlist.setWorkphone("");
                                   }
                                   
                                   mydoctorList.add(doctorlist);
                               }
                        	   
                        	   // A fresh adapter is created on every successful non-empty reply
                        	   // and replaces the static one.
                        	   adapter = new ListMyHospitalDoctorAdapter(HospitalViewDoctor_Activity.this, mydoctorList);
                        	   doctorlist.setAdapter(adapter);
                        	   adapter.notifyDataSetChanged();
                        	   
                           } else {
                        	   nodata_Rl.setVisibility(View.VISIBLE);
                           }
                        } else {
                        	nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                        	// The spinner is switched back on and the return skips the final hide,
                        	// so it stays up while AccessToken handles the request.
                        	loading_Rl.setVisibility(View.VISIBLE);
                        	// The same request object and its queue tag are handed over, together
                        	// with two null arguments.
                        	AccessToken.GetAccessToken(HospitalViewDoctor_Activity.this, jsonObjMy_Doc, null, null, "req_hosp_mydoctor");
                        	return;
                        } else {
                        	Toast.makeText(getApplicationContext(), ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                    	// A reply with neither key only gets a generic toast; no status panel is
                    	// changed.
                    	Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	// On an exception only an existing adapter is notified; no new adapter or
                	// panel is set.
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
                }
                loading_Rl.setVisibility(View.GONE);
    	    }
    	}, new Response.ErrorListener() {
    	    @Override
    	    public void onErrorResponse(VolleyError error) {
    	        Log.i(TAG, "MyDoctor Error: " + error.getMessage());
                // An AuthFailureError takes the same route as invalid_grant. Any other Volley
                // error only hides the spinner, with no toast or panel, so the list keeps its
                // previous content.
                if ( error instanceof AuthFailureError ) {
                	loading_Rl.setVisibility(View.VISIBLE);
                	AccessToken.GetAccessToken(HospitalViewDoctor_Activity.this, jsonObjMy_Doc, null, null, "req_hosp_mydoctor");
                } else {
                	loading_Rl.setVisibility(View.GONE);
                }
    	    }
    	}) {
    	    @Override
    	    public Map<String, String> getHeaders() throws AuthFailureError {
    	        HashMap<String, String> headers = new HashMap<String, String>();
    	        headers.put("Accept", "application/json; charset=utf-8");
    	        headers.put("Content-Type", "application/json; charset=utf-8");
    	        headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
    	        return headers;
    	    }
    	};
    	// Adding request to request queue
    	AppController.getInstance().addToRequestQueue(jsonObjMy_Doc, "req_hosp_mydoctor");
    }
    
    /**
     * Same flow as my_Doctors with its own URL, tag, list and adapter. It reads no hcp_id, and an
     * absent land_phone leaves the work phone at whatever HospitalPendingRequest holds by default.
     */
    private void pending_Request() {
        // Refreshed from preferences here too, because both fetches share the static token field.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        nodata_Rl.setVisibility(View.GONE);
    	offline_Rl.setVisibility(View.GONE);
        jsonObjReq_Reports = new JsonObjectRequest(Request.Method.GET, AppAPIUrl.URL_HOSPITAL_PENDING_REQUEST, null, new Response.Listener<JSONObject>() {
    	    @Override
    	    public void onResponse(JSONObject response) {
    	        Log.i(TAG, "Pending Request Response: " + response.toString());
    	        loading_Rl.setVisibility(View.GONE);
                
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    if (jObj.has("status")) {
                        if (jObj.getString("status").equals("success")) {
                            // Cleared and notified before parsing, as in my_Doctors, so pending
                            // rows are never duplicated across taps.
                            pendingrequestList.clear();
                            if (adapter1 != null) {
                            	adapter1.notifyDataSetChanged();
                            }
                            JSONArray maiArray = jObj.getJSONArray("data");
                            if (maiArray!=null && maiArray.length() > 0) {
                        	   for (int i = 0; i < maiArray.length(); i++) {
                                   JSONObject Obj = maiArray.getJSONObject(i);
                                   // Shadows the pendinglist ListView field inside the loop only;
                                   // the setAdapter call after the loop targets the ListView.
                                   HospitalPendingRequest pendinglist = new HospitalPendingRequest();
                                   // Any absent required key throws into the catch, ending the
                                   // loop with a partly filled list and no new adapter.
                                   pendinglist.setFirst_Name(Obj.getString("first_name"));
                                   pendinglist.setLast_Name(Obj.getString("last_name"));
                                   pendinglist.setDoc_Id(Obj.getString("doc_id"));
                                   pendinglist.setGender(Obj.getString("gender"));
                                   pendinglist.setMobile(Obj.getString("mobile"));
                                   pendinglist.setEmail(Obj.getString("email"));
                                   pendinglist.setQualification(Obj.getString("qualification"));
                                   pendinglist.setExperience(Obj.getString("years_of_experience"));
                                   pendinglist.setMedical_dept(Obj.getString("medical_department"));
                                   pendinglist.setPractice(Obj.getString("practice"));
                                   if (Obj.has("description"))
                                   pendinglist.setDescription(Obj.getString("description"));
                                   pendinglist.setCountry(Obj.getString("country"));
                                   pendinglist.setState(Obj.getString("state"));
                                   if (Obj.has("district"))
                                   pendinglist.setDistrict(Obj.getString("district"));
                                   pendinglist.setCity(Obj.getString("city"));
                                   pendinglist.setPincode(Obj.getString("pincode"));
                                   pendinglist.setAddress(Obj.getString("address_line1"));
                                   // There is no else branch here, unlike the linked-doctor parse.
                                   if (Obj.has("land_phone")) {
                                	   pendinglist.setWorkphone(Obj.getString("land_phone"));
                                   }
                                   pendingrequestList.add(pendinglist);
                               }
                        	   
                        	   // Replaces the static pending adapter with one built over the
                        	   // refilled list.
                        	   adapter1 = new ListMyPendingRequestAdapter(HospitalViewDoctor_Activity.this, pendingrequestList);
                        	   pendinglist.setAdapter(adapter1);
                        	   adapter1.notifyDataSetChanged();
                        	   
                           } else {
                        	   nodata_Rl.setVisibility(View.VISIBLE);
                           }
                        } else {
                        	nodata_Rl.setVisibility(View.VISIBLE);
                        }
                    } else if (jObj.has("error")) {
                        String error_message = jObj.getString("error");
                        if (error_message.equals("invalid_grant")) {
                        	// Keeps the spinner up and returns before the final hide, matching the
                        	// doctor fetch.
                        	loading_Rl.setVisibility(View.VISIBLE);
                        	// Uses this request's own tag, req_hosp_pendingrequest, not the doctor
                        	// tag.
                        	AccessToken.GetAccessToken(HospitalViewDoctor_Activity.this, jsonObjReq_Reports, null, null, "req_hosp_pendingrequest");
                        	return;
                        } else {
                        	Toast.makeText(getApplicationContext(), ""+error_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                    	Toast.makeText(getApplicationContext(), "Error!! Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	if (adapter1 != null) {
                		adapter1.notifyDataSetChanged();
                	}
                }
                loading_Rl.setVisibility(View.GONE);
    	    }
    	}, new Response.ErrorListener() {
    	    @Override
    	    public void onErrorResponse(VolleyError error) {
    	        Log.i(TAG, "Pending Request Error: " + error.getMessage());
                // Auth failures go to AccessToken with this request; other errors only hide the
                // spinner.
                if ( error instanceof AuthFailureError ) {
                	loading_Rl.setVisibility(View.VISIBLE);
                	AccessToken.GetAccessToken(HospitalViewDoctor_Activity.this, jsonObjReq_Reports, null, null, "req_hosp_pendingrequest");
                } else {
                	loading_Rl.setVisibility(View.GONE);
                }
    	    }
    	}) {
    	    @Override
    	    public Map<String, String> getHeaders() throws AuthFailureError {
    	        HashMap<String, String> headers = new HashMap<String, String>();
    	        headers.put("Accept", "application/json; charset=utf-8");
    	        headers.put("Content-Type", "application/json; charset=utf-8");
    	        headers.put("Authorization", "Bearer "+ Config.ACCESS_TOKEN);
    	        return headers;
    	    }
    	};
    	// Adding request to request queue
    	AppController.getInstance().addToRequestQueue(jsonObjReq_Reports, "req_hosp_pendingrequest");
    }
    
    /**
     * Shows the push text in a dialog that cannot be cancelled by tapping outside or back; only OK
     * closes it. It runs during onCreate, so the first fetch proceeds underneath.
     */
    private void Show_PushMessage(String pushmessage) {
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage(pushmessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int id) {
  				if (dialog != null) {
  					dialog.dismiss();
  				}
  			}
  		});
  		AlertDialog alert = builder.create();
  		alert.show();
  	}
    
    @Override
    protected void onDestroy() {
    	// Cancelling in Volley stops delivery to the listeners, so no callback touches this
    	// activity's views after it is destroyed.
    	if (jsonObjMy_Doc != null) {
    		jsonObjMy_Doc.cancel();
    	}
    	if (jsonObjReq_Reports != null) {
    		jsonObjReq_Reports.cancel();
    	}
    	// The identity check against this instance's ListView keeps a newer instance's adapter
    	// from being wiped when an older instance is destroyed after it.
    	if (adapter != null && doctorlist.getAdapter() == adapter) {
    		adapter = null;
    	}
    	if (adapter1 != null && pendinglist.getAdapter() == adapter1) {
    		adapter1 = null;
    	}
    	// Compared by identity with this instance's own overlay view, so a static reference set by
    	// another instance is left alone.
    	if (loading_Trans_booking_id != null && loading_Trans_booking_id == findViewById(R.id.loading_Trans_id)) {
    		// A decline still pending in the adapter would otherwise reach the cleared view.
    		AppController.getInstance().cancelPendingRequests("req_hospital_decline_doctor");
    		loading_Trans_booking_id = null;
    	}
    	super.onDestroy();
    }
    
    @Override
  	public void onBackPressed(){

  		// Back always opens the home screen and finishes this one with no animation, instead of
  		// returning to whatever screen came before.
  		Intent intent = new Intent(HospitalViewDoctor_Activity.this, HealthCareHome_Activity.class);
  		startActivity(intent);
  		finish();
  		overridePendingTransition(0, 0);
}
}
