/*
 * Splash screen that decides where a session goes, whether it was launched directly or opened from
 * a notification. onCreate keeps push extras only when their user id matches the stored current
 * user, then starts LoadViewTask. That task clears the stored version, queues the server-version
 * request and, for doctor, lab and provider roles, the approval-status request, then pauses about
 * two seconds. Both network callbacks write into PrefManager_Token, so only answers that arrive
 * within that pause affect onPostExecute. onPostExecute either shows the blocking update dialog or
 * calls GoHomePage, which routes by stored role, approval flag and provider type.
 */
package in.healthapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.HealthCareHome_Activity;
import in.healthapp.lab.LabHome_Activity;
import in.healthapp.others.WaitingApproval_Activity;
import in.healthapp.pharmacy.PharmacyHome_Activity;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSplash extends Activity {

	private PrefManager_Token prefM_token;
	private PrefManager_Hospital prefM_hosp;
	private LoadViewTask loadViewTask;

	/**
	 * Empty defaults mean the home screens receive empty push extras whenever no matching
	 * notification opened this activity.
	 */
	String user_id = "", push_status = "", push_message = "";
	String push_member_id="",push_member_name="";
	String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		prefM_token = new PrefManager_Token(this);
		prefM_hosp = new PrefManager_Hospital(MainSplash.this);

		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				this.user_id = bundle.getString("push_userid", "");
				if (!this.user_id.equals("")) {
					// Extras are adopted only for the logged-in user; a notification addressed to
					// another account leaves every push field empty, so the home screen opens
					// without acting on it.
					if (this.user_id.equals(this.prefM_token.getCURRENTUSERID())) {
						this.push_status = bundle.getString("push_status", "");
						this.push_message = bundle.getString("push_message", "");
						this.push_member_id = bundle.getString("push_member_id","");
						this.push_member_name = bundle.getString("push_member_name","");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadViewTask = new LoadViewTask();
		loadViewTask.execute();
	}

	/**
	 * Runs on the main thread from onPostExecute. Logged-out users go to login, and logged-in
	 * users whose approval flag is false go to the waiting screen with their role. Approved users
	 * go to the home screen matching the stored direct page, carrying the push status and message;
	 * the patient home also gets the family member id and name.
	 */
	private void GoHomePage() {
		if (this.prefM_token.isLoggedIn()) {
			String directpage = prefM_token.getdirectpage();
			String providertype = this.prefM_hosp.getHOSPPROVIDERTYPE();
			// checkApprovalStatus refreshes this flag only for doctor, lab and provider roles;
			// patients rely on whatever value was stored earlier.
			Boolean approal_status = prefM_token.getApprovalStatus();

			if(approal_status) {

				if (directpage.equals("doctor_id")) {
					Intent intent = new Intent(MainSplash.this, DocHome_Activity.class);

					intent.putExtra("push_status", push_status);
					intent.putExtra("push_message", push_message);

					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else if (directpage.equals("patient")) {
					Intent intent = new Intent(MainSplash.this, PatientHome_Activity.class);

					intent.putExtra("push_status", push_status);
					intent.putExtra("push_message", push_message);
					intent.putExtra("push_member_id", push_member_id);
					intent.putExtra("push_member_name", push_member_name);

					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else if (directpage.equals("lab_id")) {
					Intent intent = new Intent(MainSplash.this, LabHome_Activity.class);

					intent.putExtra("push_status", push_status);
					intent.putExtra("push_message", push_message);

					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else if (directpage.equals("health_care_provider_id")) {
					// Case-insensitive substring test, so a provider type such as "Retail
					// Pharmacy" opens the pharmacy home, while any other type, including empty,
					// opens the general provider home.
					if (providertype.toLowerCase().contains("pharmacy")) {
						Intent intent = new Intent(MainSplash.this, PharmacyHome_Activity.class);

						intent.putExtra("push_status", push_status);
						intent.putExtra("push_message", push_message);

						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					} else {
						Intent intent = new Intent(MainSplash.this, HealthCareHome_Activity.class);

						intent.putExtra("push_status", push_status);
						intent.putExtra("push_message", push_message);

						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				} else {
					// An unrecognised role falls back to login with a cleared task stack, so Back
					// cannot return to the splash.
					Intent intent = new Intent(MainSplash.this, Login_Activity.class);
					intent.putExtra("username", "");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}
			else
			{
				Intent intent = new Intent(MainSplash.this, WaitingApproval_Activity.class);
				intent.putExtra("user_role",directpage);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		} else {
			Intent intent = new Intent(MainSplash.this, Login_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * Maps the stored direct page to the server role name and posts {"user":{"role":...,
	 * "cust_id":current user}}; an unmatched page sends an empty role. The request is only queued
	 * and the method returns at once, so the stored approval flag changes only if the response
	 * arrives.
	 */
	private void checkApprovalStatus(final String direct_page) {
		// Tag used to cancel the request
		String tag_string_req = "req_approvalstatus";

		String user_role="";
		if (direct_page.equals("doctor_id")) {
			user_role = "ROLE_DOCTOR";
		}
		else if (direct_page.equals("lab_id")) {
			user_role = "ROLE_LABORITORY";
		}
		else if (direct_page.equals("health_care_provider_id")) {
			user_role = "ROLE_HEALTHCAREPROVIDER";
		}

		JSONObject returnedJObject = new JSONObject();
		try {
			JSONObject deviceJObject = new JSONObject();
			deviceJObject.put("role", user_role);
			deviceJObject.put("cust_id", this.prefM_token.getCURRENTUSERID());
			returnedJObject.put("user", deviceJObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.POST, AppAPIUrl.URL_USER_APPPROVAL_STATUS, returnedJObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d(TAG, "approval Response: " + response.toString());

							try {
								// Each element's confirm value overwrites the flag, so the last
								// element wins: data [{confirm:false},{confirm:true}] stores true.
								// A response without status, an empty array or a parse failure
								// leaves the previous flag.
								if (response.has("status")) {
									JSONArray dataArray = response.getJSONArray("data");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject dataObj = dataArray.getJSONObject(i);
										boolean approve_status = dataObj.getBoolean("confirm");
										prefM_token.setApprovalStatus(approve_status);
									}
								}
							} catch (Exception e) {
								// JSON error
								e.printStackTrace();
							}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, so GoHomePage then uses the previously stored approval
				// flag.
				Log.d(TAG, "approval error: " + error.getMessage());

			}
		}) {
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(objReq, tag_string_req);
	}

	/**
	 * Drives the splash timing: the background work only queues requests and waits, and the
	 * routing decision happens in onPostExecute on the main thread.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// Clearing the version first means a version answer that fails or comes too late
			// leaves it empty, which onPostExecute treats as no update needed.
			prefM_token.setVersion("");
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.isNetworkAvailable(MainSplash.this)) {
				GetVersion();
			}
			if (prefM_token.isLoggedIn()) {
				try {
					String directpage = prefM_token.getdirectpage();
					if (directpage.equals("doctor_id") || directpage.equals("lab_id") || directpage.equals("health_care_provider_id")) {
						checkApprovalStatus(directpage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// wait requires holding the task's own monitor, and each wait returns at its
				// timeout unless notified. cancel(true) interrupts the thread, and the resulting
				// InterruptedException ends the loop early.
				synchronized (this) {
					int counter = 0;
					// Five timed waits of 400 ms (counter 0 to 4) give roughly two seconds for the
					// queued requests to answer. Progress values 25 to 125 are published, but
					// onProgressUpdate ignores them.
					while (counter <= 4) {
						this.wait(400);
						counter++;
						publishProgress(counter * 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// The update prompt appears only when the server reported a version that differs from
			// the installed versionName by exact string match, e.g. stored "1.3" against installed
			// "1.2". A package lookup failure still routes home, so the splash does not stall.
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String app_version = pInfo.versionName;
				String current_version = prefM_token.getVersion();
				Log.d("app version  ", " " + app_version);
				Log.d("current version  ", " " + current_version);

				if (!current_version.equals("")) {
					if (!current_version.equals(app_version)) {
						ShowUpdate_Dialog();
					}
					else
						GoHomePage();
				}
				else
				{
					GoHomePage();
				}

			} catch (Exception e) {
				e.printStackTrace();
				GoHomePage();
			}
		}
	}

	/**
	 * Non-cancelable dialog: UPDATE opens the app's store listing and closes the splash, and
	 * CANCEL closes the splash and sends the user to the launcher. Neither path reaches
	 * GoHomePage.
	 */
	private void ShowUpdate_Dialog()

	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.update_title));
		builder.setMessage(getResources().getString(R.string.update_message))
				.setCancelable(false)
				.setPositiveButton(
						"UPDATE",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id)
							{

								try
								{
									String appPackageName = getPackageName();
									try {
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										// If no app handles the market scheme, the same listing is
										// opened as a web page instead.
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("https://play.google.com/store/apps/details?id="
														+ appPackageName)));
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								if(dialog!=null)
									dialog.dismiss();

								MainSplash.this.finish();
								MainSplash.this.overridePendingTransition(0, 0);
							}
						})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id) {

								if(dialog!=null)
									dialog.dismiss();

								MainSplash.this.finish();
								MainSplash.this.overridePendingTransition(0, 0);

								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Queues a GET to the version endpoint; on success, the response's content field becomes the
	 * stored version that onPostExecute reads. Parse or network errors leave the stored value
	 * empty.
	 */
	public void GetVersion() {

		String tag_json_req = "request_version";

		StringRequest strReq = new StringRequest(Request.Method.GET,
				AppAPIUrl.URL_VERSION, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyLog.d(TAG, "Version Responce " + response.toString());

				JSONObject jObj;
				try {

					jObj = new JSONObject(response);
					String current_version = jObj.getString("content");
					prefM_token.setVersion(current_version);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Version Error" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				return headers;
			}
		};

		AppController.getInstance().addToRequestQueue(strReq, tag_json_req);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the waiting background thread, and because a cancelled AsyncTask
		// does not call onPostExecute, no navigation or dialog fires after the activity is gone.
		if (loadViewTask != null) {
			loadViewTask.cancel(true);
		}
		finish();
		super.onDestroy();
	}

}
