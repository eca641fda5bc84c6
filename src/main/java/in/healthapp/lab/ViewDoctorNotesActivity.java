/*
 * Shows a lab user the doctor notes fetched from the server, with an optional search term, plus a
 * bottom bar that moves to the other lab screens. The onCreate method wires the views and
 * listeners and makes a first load with an empty search. The search button, the keyboard search
 * action and clearing the box all call precriptiondetail, which POSTs the term and rebuilds the
 * list from the reply. A reply or Volley error signalling an invalid token hands the same request
 * to AccessToken.GetAccessToken. The static adapter, image-id list and overlay view are shared
 * beyond this instance, and onDestroy clears them only while they still belong to it.
 */
package in.healthapp.lab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import in.healthapp.lab.lab_adapter.ViewNotesDoctor_Adapter;
import in.healthapp.lab.lab_data.ViewNotesDoctor_Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDoctorNotesActivity extends Activity {
 String TAG = getClass().getSimpleName();
	private ListView listView;
	private TextView pharmacyhead;
	Typeface Font_Regular, Font_Bold;
	RelativeLayout loading_Rl, nodata_Rl, offline_Rl,home_rl;
	/**
	 * Static, so it outlives the activity; replaced with a new adapter on every reply and nulled
	 * in onDestroy only if it is still this instance's adapter.
	 */
	static ViewNotesDoctor_Adapter dataAdapter1;
	public static RelativeLayout loading_Trans_care_id;
	private ArrayList<ViewNotesDoctor_Data> myviewdocnotesList = new ArrayList<ViewNotesDoctor_Data>();
	PrefManager_Token prefM_token;
	/**
	 * Parallel to the list rows: entry i is the toString of row i's image ids, e.g. ids "12" and
	 * "15" give "[12, 15]", and a note with no images gives "[]".
	 */
	public static ArrayList<String> arrayimageid;
	JsonObjectRequest jsonObjReq;
	EditText  searchTxt;
	Button btnSearch;
	/**
	 * Starts empty, so the first load in onCreate sends an empty search term.
	 */
	String searchText="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewdoctornotes_activity);

		prefM_token=new PrefManager_Token(this);
		Font_Regular = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_bold));
		listView= (ListView) findViewById(R.id.list);
		pharmacyhead=(TextView)findViewById(R.id.pharmacyhead);
		loading_Rl=(RelativeLayout)findViewById(R.id.loading_rl_id);
		loading_Trans_care_id=(RelativeLayout)findViewById(R.id.loading_Trans_id);
		nodata_Rl=(RelativeLayout)findViewById(R.id.nodata_rl_id);
		offline_Rl=(RelativeLayout)findViewById(R.id.offline_rl_id);
		searchTxt=(EditText)findViewById(R.id.searchtxt);
		btnSearch=(Button)findViewById(R.id.btnsearch);
		// Runs before the text watcher is attached further down, so clearing the box here cannot
		// start a second load.
		searchTxt.setText("");

		pharmacyhead.setTypeface(Font_Bold);
		btnSearch.setTypeface(Font_Regular, Typeface.BOLD);

        ImageView feedback_iv=(ImageView)findViewById(R.id.feed_iv_id);
		feedback_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		TextView feed_tv = (TextView) findViewById(R.id.app_txt);
		feed_tv.setTextColor(getResources().getColor(R.color.icon_color));

		// Without a connection the first load is skipped and only the offline panel shows; the
		// list stays empty until a search or a cleared box triggers a load.
		if (Utils.isNetworkAvailable(ViewDoctorNotesActivity.this)) {
			precriptiondetail(searchText);
		} else {
			offline_Rl.setVisibility(View.VISIBLE);
			nodata_Rl.setVisibility(View.GONE);
			loading_Rl.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.prof_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.search_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);
		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		RelativeLayout editprofile_rl = (RelativeLayout) findViewById(R.id.edit_rl_id);
		editprofile_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit profile and reports need a connection before leaving; home and settings
				// below open without that check.
				if (Utils.isNetworkAvailable(ViewDoctorNotesActivity.this)) {
					Intent in1 = new Intent(ViewDoctorNotesActivity.this,
							LabEditProfile_Activity.class);
					startActivity(in1);
					// Each bar target finishes this screen, so the screens replace each other
					// instead of stacking, and the zero transitions switch without animation.
					finish();
					overridePendingTransition(0, 0);

				} else {
					Toast.makeText(ViewDoctorNotesActivity.this,
							"Please check your Internet connection..!",
							Toast.LENGTH_SHORT).show();

				}

			}
		});
		RelativeLayout viewreport_rl = (RelativeLayout) findViewById(R.id.view_rl_id);
		viewreport_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(ViewDoctorNotesActivity.this)) {
					Intent in1 = new Intent(ViewDoctorNotesActivity.this,
							ListMyLabReportActivity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);

				} else {
					Toast.makeText(ViewDoctorNotesActivity.this,
							"Please check your Internet connection..!",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		home_rl = (RelativeLayout)findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent in1 = new Intent(ViewDoctorNotesActivity.this,
							LabHome_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);

			}
		});
		RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl_id);
		settings_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					Intent in1 = new Intent(ViewDoctorNotesActivity.this,
							LabSettings_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);

			}
		});
		searchTxt.addTextChangedListener(editsearchWatcher);
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so other editor actions keep their
				// default handling.
				boolean handled = false;
				if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchText= searchTxt.getText().toString().trim();
					// An empty query only shows a message here; an empty search is sent only
					// through the text watcher when the box is cleared.
					if (searchText.length() != 0) {
						if (Utils.isNetworkAvailable(ViewDoctorNotesActivity.this)) {
							precriptiondetail(searchText);
						} else {
							offline_Rl.setVisibility(View.VISIBLE);
							nodata_Rl.setVisibility(View.GONE);
							loading_Rl.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(getApplicationContext(),"Please provide  details", Toast.LENGTH_SHORT).show();
					}

					handled = true;
				}

				return handled;
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
				searchText= searchTxt.getText().toString().trim();
				if (searchText.length() != 0) {
					if (Utils.isNetworkAvailable(ViewDoctorNotesActivity.this)) {
						precriptiondetail(searchText);
					} else {
						offline_Rl.setVisibility(View.VISIBLE);
						nodata_Rl.setVisibility(View.GONE);
						loading_Rl.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getApplicationContext(),"Search text is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Only afterTextChanged acts; the other two callbacks are required by the interface.
	 */
	private final TextWatcher editsearchWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		public void afterTextChanged(Editable s) {
			// Clearing the search box reloads the full list
			if (s.length() == 0) {
				// The field is empty at this point, so searchText is reset to "" and the reload
				// sends an empty search, with no network check on this path.
				searchText= searchTxt.getText().toString().trim();

				precriptiondetail(searchText);
			}
		}
	};

	/**
	 * Builds the body {"notes":{"search":search}}, hides the offline and no-data panels, shows the
	 * loader and queues a POST whose reply replaces the whole list.
	 */
	private void precriptiondetail(String search) {
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {
			deviceJObject.put("search", search);
			returnedJObject.put("notes", deviceJObject);
			Log.e("object","object"+returnedJObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		offline_Rl.setVisibility(View.GONE);
		nodata_Rl.setVisibility(View.GONE);
		// The token is copied from preferences before sending; getHeaders below reads
		// Config.ACCESS_TOKEN when Volley builds the headers, not when the request object is
		// created.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);

		String URL = AppAPIUrl.URL_LISTING_NOTES_BY_DOCTOR;
		jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				URL, returnedJObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e(TAG, "Listing Notes Response :"
								+ response.toString());
						// The loader is hidden before parsing, so every branch below, including
						// the catch, leaves it hidden.
						loading_Rl.setVisibility(View.GONE);
						try {

							JSONObject jObj = new JSONObject(response.toString());
							String status = jObj.getString("status");

							if (status.equals("success")) {

								// Cleared only on success, so a failure, exception or error status
								// keeps the rows already held in memory.
								myviewdocnotesList.clear();
								// Reset with the rows, so that entry i always matches row i.
								arrayimageid = new ArrayList<String>();

								JSONArray dataArray = jObj.getJSONArray("data");
								// The null test never matters, since getJSONArray throws when
								// "data" is missing; a zero-length array takes the else branch.
								if (dataArray != null && dataArray.length() > 0) {
									// A missing required key throws out of the loop into the catch
									// below, which shows the rows already parsed and a message.
									for (int i = 0; i < dataArray.length(); i++) {
										ViewNotesDoctor_Data viewdocnotelist = new ViewNotesDoctor_Data();
										viewdocnotelist.setId(((JSONObject) dataArray.get(i)).getString("id"));
										viewdocnotelist.setNoteId(((JSONObject) dataArray.get(i)).getString("notes_id"));
										viewdocnotelist.setPatientId(((JSONObject) dataArray.get(i)).getString("patientId"));
										viewdocnotelist.setName(((JSONObject) dataArray.get(i)).getString("firstName"));
										viewdocnotelist.setMobile(((JSONObject) dataArray.get(i)).getString("mobile"));
										ArrayList<String> arraylistimagesid = new ArrayList<String>();
										JSONArray jsonData_images = (((JSONObject) dataArray.get(i)).getJSONArray("images"));
										for (int ii = 0; ii < jsonData_images.length(); ii++) {

											String imageid =((JSONObject) jsonData_images.get(ii)).getString("notes_images_id");
											arraylistimagesid.add(imageid);
										}
										// A note without created_on keeps whatever default the
										// data object has, while a missing sharedby is set to "".
										if (((JSONObject) dataArray.get(i)).has("created_on")) {
											viewdocnotelist.setCreated_On(((JSONObject) dataArray.get(i)).getString("created_on"));
										}
										if (((JSONObject) dataArray.get(i)).has("sharedby")) {
											viewdocnotelist.setSharedBy(((JSONObject) dataArray.get(i)).getString("sharedby"));
										} else {
											viewdocnotelist.setSharedBy("");
										}
										arrayimageid.add(arraylistimagesid+"");
										myviewdocnotesList.add(viewdocnotelist);
									}
									// A new adapter is built over the same list on every reply,
									// and it replaces the adapter the list view held before.
									dataAdapter1 = new ViewNotesDoctor_Adapter(ViewDoctorNotesActivity.this,myviewdocnotesList);
									dataAdapter1.notifyDataSetChanged();
									listView.setAdapter(dataAdapter1);
								} else {
									// Setting an adapter over the emptied list removes rows from
									// an earlier search before the no-data panel shows.
									dataAdapter1 = new ViewNotesDoctor_Adapter(ViewDoctorNotesActivity.this,myviewdocnotesList);
									listView.setAdapter(dataAdapter1);
									nodata_Rl.setVisibility(View.VISIBLE);
								}
							}else if (status.equals("exception")) {
								// For the exception status the server's data text is shown as the
								// message.
								String data = jObj.getString("data");
								nodata_Rl.setVisibility(View.VISIBLE);
								Toast.makeText(getApplicationContext(), ""+ data, Toast.LENGTH_SHORT).show();

							}else if (status.equals("failure")) {
								// Only checks that "data" exists; when it is missing the throw
								// lands in the catch and the generic server error message shows.
								jObj.getString("data");
								nodata_Rl.setVisibility(View.VISIBLE);

							}
                           else if(jObj.has("error")){
							   // Checked only when status matched none of the three values above.
							   String error_message = jObj.getString("error");
								if (error_message.equals("invalid_grant")) {
									// An invalid_grant reply passes this same request and its
									// queue tag to AccessToken.GetAccessToken instead of showing a
									// message.
									AccessToken.GetAccessToken(ViewDoctorNotesActivity.this,jsonObjReq, null,null, "req_list_notes_by_doctor");
								} else {
									Toast.makeText(ViewDoctorNotesActivity.this,""+error_message, Toast.LENGTH_SHORT).show();
								}

						   }else {
								// Any other status, or none of these keys, ends here with a
								// generic message and no panel change.
								Toast.makeText(ViewDoctorNotesActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// If parsing failed before the clear, for instance a missing status,
							// the adapter is rebuilt over the previous rows.
							dataAdapter1 = new ViewNotesDoctor_Adapter(ViewDoctorNotesActivity.this,myviewdocnotesList);
							listView.setAdapter(dataAdapter1);
							Toast.makeText(ViewDoctorNotesActivity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Listing Notes Error  :" + error.getMessage());
				// An auth failure keeps the loader up while the token request runs; other errors
				// just hide it, with no message and no panel.
				if (error instanceof AuthFailureError) {
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(ViewDoctorNotesActivity.this,jsonObjReq,null, null, "req_list_notes_by_doctor");
				} else {
					loading_Rl.setVisibility(View.GONE);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept",
						"application/json; charset=utf-8");
				headers.put("Content-Type",
						"application/json; charset=utf-8");
				headers.put("Authorization", "Bearer "
						+ Config.ACCESS_TOKEN);
				return headers;
			}
		};
		// Queued under the same tag passed to AccessToken.GetAccessToken, so both refer to this
		// request by one tag.
		AppController.getInstance().addToRequestQueue(jsonObjReq,"req_list_notes_by_doctor");
	}
	@Override
	public void onBackPressed() {
		// Back behaves like the home tab: it opens the lab home screen and finishes this one.
		home_rl.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static adapter only while it is still the one on this activity's list, so a
		// newer instance's adapter is kept.
		if (dataAdapter1 == listView.getAdapter()) {
			dataAdapter1 = null;
		}
		// The static view is compared with this instance's own overlay, so a newer instance that
		// already replaced it keeps its reference and its pending requests.
		if (loading_Trans_care_id == findViewById(R.id.loading_Trans_id)) {
			// A note still opening in the adapter would otherwise reach the cleared view.
			AppController.getInstance().cancelPendingRequests("req_view_precription");
			loading_Trans_care_id = null;
		}
	}
}
