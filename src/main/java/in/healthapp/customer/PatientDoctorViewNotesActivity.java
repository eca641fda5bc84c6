/*
 * Shows one doctor's care-team notes for the patient or a family member and offers a bottom
 * navigation bar to other patient screens. onCreate reads the ids from the intent and, when
 * online, starts MyCareTeamNotes. That method sends an authorised GET, fills mycareNoteList from
 * the JSON response and binds it to the ListView through PatientMycareTeamNoteAdapter. Loading,
 * no-data and offline panels are toggled along the way. A token failure hands the same stored
 * request to AccessToken.GetAccessToken for a retry. The nav buttons and Back forward
 * health_app_id and name so the next screen stays on the same family member.
 */
package in.healthapp.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import in.healthapp.customer.cust_adapter.PatientMycareTeamNoteAdapter;
import in.healthapp.customer.cust_data.PatientMyCareTeamNotes;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientDoctorViewNotesActivity extends Activity {
	/**
	 * Log tag built from the runtime class name.
	 */
	String TAG = getClass().getSimpleName();
	private ListView listView;
	PrefManager_Token prefM_token;
	/**
	 * Kept as a field so the token-refresh path can pass this exact request back for resubmission.
	 */
	JsonObjectRequest jsonObjReq;
	private PrefManager_Patient prefM_patient;
	/**
	 * Stays "" when no extras arrive, and the navigation code treats "" as the case with no family
	 * member.
	 */
	private String healthapp_id = "";
	private String familyName = "";
	private String doc_id= "";
	/**
	 * Static, so the doctor name from the last launch is readable from other classes without an
	 * instance.
	 */
	public static String name;
	/**
	 * Static overlay reference shared outside this activity, and onDestroy clears it.
	 */
	public static RelativeLayout loading_Trans_care_id;
	RelativeLayout loading_Rl, nodata_Rl, offline_Rl;
	private PatientMycareTeamNoteAdapter adapter;
	/**
	 * Reused across responses and cleared before each refill so the rows are not duplicated.
	 */
	private ArrayList<PatientMyCareTeamNotes> mycareNoteList = new ArrayList<PatientMyCareTeamNotes>();
	RelativeLayout myHome, myBooking, myRequests, myAnalytics, mySettings;
	Typeface Font_Regular, Font_Bold;
	private TextView mycareteamnoteshead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_mycare_viewnotes_activity);
		prefM_token = new PrefManager_Token(getApplicationContext());
		prefM_patient = new PrefManager_Patient(getApplicationContext());
		Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
		listView = (ListView) findViewById(R.id.list);
		mycareteamnoteshead = (TextView) findViewById(R.id.mycareteamnoteshead);
		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
		nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
		myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
		myBooking = (RelativeLayout) findViewById(R.id.home_rl_mybookings);
		myRequests = (RelativeLayout) findViewById(R.id.home_rl_myrequests);
		myAnalytics = (RelativeLayout) findViewById(R.id.home_rl_analytics);
		mySettings = (RelativeLayout) findViewById(R.id.home_rl_settings);

		RelativeLayout back_Rl =(RelativeLayout)findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mycareteamnoteshead.setTypeface(Font_Bold);
		Bundle extras = getIntent().getExtras();
		// Only healthapp_id is read through the Bundle, while the other three values come straight
		// from the intent.
		if (extras != null) {
			healthapp_id = extras.getString("health_app_id");
			familyName = getIntent().getStringExtra("name");
			doc_id = getIntent().getStringExtra("docid");
			name = getIntent().getStringExtra("docname");
		}
		// Offline, no request is made, and only the offline panel is shown.
		if (Utils.isNetworkAvailable(PatientDoctorViewNotesActivity.this)) {
			MyCareTeamNotes();
		} else {
			offline_Rl.setVisibility(View.VISIBLE);
			nodata_Rl.setVisibility(View.GONE);
			loading_Rl.setVisibility(View.GONE);
		}
		TextView home_txt = (TextView) findViewById(R.id.home_txt);
		TextView bookings_txt = (TextView) findViewById(R.id.bookings_txt);
		TextView request_txt = (TextView) findViewById(R.id.request_txt);
		TextView analytics_txt = (TextView) findViewById(R.id.analytics_txt);
		TextView sett_txt = (TextView) findViewById(R.id.sett_txt);
		home_txt.setTypeface(Font_Regular);
		bookings_txt.setTypeface(Font_Regular);
		request_txt.setTypeface(Font_Regular);
		analytics_txt.setTypeface(Font_Regular);
		sett_txt.setTypeface(Font_Regular);

		/** redirect user to home page */

		myHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty id returns to the family member's home with id and name. Otherwise
				// it opens the plain patient home.
				if (!healthapp_id.equals("")) {
					Intent intent = new Intent(PatientDoctorViewNotesActivity.this, PatientMyFamilyHome_Activity.class);
					intent.putExtra("health_app_id", healthapp_id);
					intent.putExtra("name", familyName);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

				} else {
					Intent intent = new Intent(PatientDoctorViewNotesActivity.this, PatientHome_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});

		/** redirect user to my bookings page */

		myBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This and the following nav handlers check connectivity first. If offline they
				// only toast, and otherwise they open the target and finish this screen.
				if (Utils.isNetworkAvailable(PatientDoctorViewNotesActivity.this)) {
					Intent i = new Intent(getApplicationContext(), PatientMyBookingActivity.class);
					i.putExtra("health_app_id", healthapp_id);
					i.putExtra("name", familyName);
					startActivity(i);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		/** redirect user to home visit requests page */

		myRequests.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(PatientDoctorViewNotesActivity.this)) {
					Intent i = new Intent(getApplicationContext(), PatientHomeVisit_Activity.class);
					i.putExtra("health_app_id", healthapp_id);
					i.putExtra("name", familyName);
					startActivity(i);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		/** redirect user to analytics page */

		myAnalytics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Utils.isNetworkAvailable(PatientDoctorViewNotesActivity.this)) {
					Intent intent = new Intent(getApplicationContext(), PatientAnalytics_Activity.class);
					intent.putExtra("health_app_id", healthapp_id);
					intent.putExtra("name", familyName);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		/** redirect user to lab requests page */

		mySettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(PatientDoctorViewNotesActivity.this)) {
					Intent intent = new Intent(PatientDoctorViewNotesActivity.this, PatientLabRequest_Activity.class);
					intent.putExtra("health_app_id", healthapp_id);
					intent.putExtra("name", familyName);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Fetches and displays the notes, routing each response status to list, no-data panel, toast
	 * or token refresh.
	 */
	private void MyCareTeamNotes() {
		offline_Rl.setVisibility(View.GONE);
		nodata_Rl.setVisibility(View.GONE);
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);
		// The URL is the notes base plus doc_id, and a query parameter "?healthapp_id=..." is
		// added only when a family member id is set.
		jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				AppAPIUrl.URL_PATIENT_MYCARE_TEAM_NOTES+doc_id+(healthapp_id.equals("") ? "" : "?healthapp_id="+healthapp_id),
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, "MyCareTeam Notes Response: " + response.toString());
				loading_Rl.setVisibility(View.GONE);
				try {
					// Re-parses the response text into a separate JSONObject before reading
					// fields.
					JSONObject jObj = new JSONObject(response.toString());
					String status = jObj.getString("status");
					if (status.equals("success")) {
						mycareNoteList.clear();
						JSONArray dataArray = jObj.getJSONArray("data");
						// A success with an empty data array shows the no-data panel instead of an
						// empty list.
						if(dataArray != null && dataArray.length() >0)
						{
							for (int i = 0; i < dataArray.length(); i++) {

								JSONObject docObj = (JSONObject) dataArray.get(i);
								// Each entry has its own try, so an entry missing a required key
								// is skipped and the rest still load.
								try {
									PatientMyCareTeamNotes mycarenotes = new PatientMyCareTeamNotes();
									mycarenotes.setAppointmentID(docObj.getString("appointment_id"));
									mycarenotes.settNote_ID(docObj.getString("note_id"));
									mycarenotes.setConsultDate(docObj.getString("consultDate"));
									mycarenotes.setApproveTime(docObj.getString("approveTime"));
									mycarenotes.setImageCount(docObj.getString("image_count"));
									// "note" is optional and defaults to an empty string, and the
									// other five keys are required.
									if (docObj.has("note")) {
										mycarenotes.setNotes(docObj.getString("note"));
									} else {
										mycarenotes.setNotes("");
									}
									mycareNoteList.add(mycarenotes);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// A new adapter is bound on each successful load.
							adapter = new PatientMycareTeamNoteAdapter(PatientDoctorViewNotesActivity.this, mycareNoteList);

							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						else {
							nodata_Rl.setVisibility(View.VISIBLE);
						}
					}

					else if (status.equals("error")) {
						// For "error" and "exception", the server's data text is shown as the
						// toast message.
						String data = jObj.getString("data");
						mycareNoteList.clear();
						nodata_Rl.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
					}
					else if (status.equals("exception")) {
						String data = jObj.getString("data");
						mycareNoteList.clear();
						nodata_Rl.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();
					}
					else {
						// Other statuses are checked for an OAuth-style "error" key, and only
						// "invalid_grant" triggers a token refresh.
						if (jObj.has("error")) {
							String error_message = jObj.getString("error");
							if (error_message.equals("invalid_grant")) {
								loading_Rl.setVisibility(View.VISIBLE);
								// Keeps the spinner visible while the token is renewed with the
								// stored request and the same queue tag.
								AccessToken.GetAccessToken(PatientDoctorViewNotesActivity.this, jsonObjReq, null, null, "req_patient_mycareteam_notes");
							} else {
								Toast.makeText(PatientDoctorViewNotesActivity.this, ""+error_message, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(PatientDoctorViewNotesActivity.this, "Server Error!! Please Try Again Later",	Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// Any parse failure not caught per entry, e.g. a missing "status" or "data",
					// ends in the no-data panel plus a toast.
					e.printStackTrace();
					nodata_Rl.setVisibility(View.VISIBLE);
					Toast.makeText(PatientDoctorViewNotesActivity.this, "Server Error!! Please Try Again Later",	Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "MyCareTeam Notes Error: " + error.getMessage());

				// An HTTP auth failure also goes to a token refresh with the same request.
				if (error instanceof AuthFailureError) {
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(PatientDoctorViewNotesActivity.this, jsonObjReq, null, null, "req_patient_mycareteam_notes");
				} else {
					// Other network errors only hide the spinner, so no panel explains the empty
					// screen.
					loading_Rl.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Read at send time, so a resubmitted request picks up whatever token Config holds
				// then.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type",
						"application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}

		};
		// The tag matches the one passed to the token refresh.
		AppController.getInstance().addToRequestQueue(jsonObjReq,
				"req_patient_mycareteam_notes");
	}

	@Override
	protected void onDestroy() {
		// Clears the static overlay only if it belongs to this instance, so a destroyed activity
		// is not kept reachable and a newer instance's view is left alone.
		if (loading_Trans_care_id != null && loading_Trans_care_id.getContext() == this) {
			loading_Trans_care_id = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back always opens PatientMyCareTeamActivity and finishes. It passes the family member's
		// id, name and an empty "prevoiuspage" extra only when an id is set.
		if (!healthapp_id.equals("")) {
			Intent i = new Intent(getApplicationContext(),
					PatientMyCareTeamActivity.class);

			i.putExtra("health_app_id", healthapp_id);
			i.putExtra("name", familyName);
			i.putExtra("prevoiuspage", "");

			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(),
					PatientMyCareTeamActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();

		}

	}

}
