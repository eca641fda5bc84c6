/*
 * Shows a searchable list of pharmacy providers loaded from the server, plus bottom navigation to
 * other hospital screens. onCreate binds views and listeners and runs a first fetch with an empty
 * search. Later fetches come from the search button, the keyboard search action, or clearing the
 * search field. pharmacydetail POSTs {"hcp":{"search":text}} with a bearer token and parses each
 * element of the response "data" array into parallel public static lists. It then builds a
 * SharePharmacyDoctorAdapter from them. Token failures pass the pending request to
 * AccessToken.GetAccessToken under the tag "req_pharmacy_detail".
 */
package in.healthapp.hospital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.hosp_adapter.SharePharmacyDoctorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePharmacyDoctor_Activity extends Activity {
	/**
	 * Runtime simple class name, used as the tag for the response and error logs.
	 */
	String TAG = getClass().getSimpleName();

	Typeface Font_Regular,Font_Bold;
	/**
	 * loading_Rl, nodata_Rl and offline_Rl are the status panels switched by pharmacydetail, its
	 * callbacks and the offline branches; the other four are bottom navigation items.
	 */
	RelativeLayout myHome,offline_Rl,edit_rl_id,mydoctor_rl_id,appo_rl_id,settings_rl_id,nodata_Rl,loading_Rl;
	/**
	 * Holds the latest request so the next fetch can cancel it, and so the same object can be
	 * handed to AccessToken.GetAccessToken on a token failure.
	 */
	JsonObjectRequest jsonObjReq;
	private ListView listView;
	private PrefManager_Token prefM_token;
	Button btnSearch;
	EditText searchTxt;
	/**
	 * Public static, so other classes can reach it without an instance; this class only assigns it
	 * in onCreate.
	 */
	public static RelativeLayout loading_Trans_care_id;
	/**
	 * searchText starts empty, so the first fetch from onCreate sends an empty search string.
	 */
	String providerTypeName="",searchText="";
	/**
	 * Static, so it outlives a single instance until onDestroy clears it.
	 */
	static SharePharmacyDoctorAdapter dataAdapter1;
	private TextView pharmacyhead;

	/**
	 * Parallel lists: index i in each list describes element i of the last parsed "data" array.
	 * pharmacydetail replaces every one of them with a new empty list before each request.
	 */
	public static ArrayList<String> arrayName1,arrayemail, arrayMobile1, arrayMobilephones, arrayProviderTypeName,
			facilities, arrayimage,arrayusername, arraycountry,  arraywebsite,
			arraydescription, arraystarttime, arrayclosetime, arrayid,arraylandline,
			arraystate, arraydistrict, arrayaddress,arraylandlines,arrayhealth_care_provider_id,arrayhealth_care_provider_name_id;

	/**
	 * Per-element scratch fields, overwritten while each response element is parsed.
	 */
	String email,username,country,state,district,address2,website,starttime,closetime,description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharepharmacyhosp_activity);

		// The token store read at the start of every request to fill Config.ACCESS_TOKEN.
		prefM_token = new PrefManager_Token(getApplicationContext());

		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

		listView = (ListView) findViewById(R.id.list);
		pharmacyhead=(TextView)findViewById(R.id.pharmacyhead);

		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		loading_Trans_care_id = (RelativeLayout) findViewById(R.id.loading_Trans_id);
		nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
		offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
		searchTxt = (EditText) findViewById(R.id.searchtxt);
		btnSearch = (Button) findViewById(R.id.btnsearch);
		// Cleared before the TextWatcher is attached further down, so this assignment cannot
		// trigger a reload through the watcher.
		searchTxt.setText("");

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Initial load with an empty search when online; otherwise only the offline panel is shown
		// and no request is made.
		if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)){
			pharmacydetail(searchText);
		}else{
			offline_Rl.setVisibility(View.VISIBLE);
			nodata_Rl.setVisibility(View.GONE);
			loading_Rl.setVisibility(View.GONE);
		}
		pharmacyhead.setTypeface(Font_Bold);
		btnSearch.setTypeface(Font_Regular, Typeface.BOLD);
		searchTxt.setTypeface(Font_Regular);

		((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.edit_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.doctor_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.app_txt)).setTypeface(Font_Regular);
		((TextView) findViewById(R.id.sett_txt)).setTypeface(Font_Regular);

		myHome = (RelativeLayout) findViewById(R.id.home_rl_id);
		edit_rl_id=(RelativeLayout)findViewById(R.id.edit_rl_id);
		mydoctor_rl_id=(RelativeLayout)findViewById(R.id.mydoctor_rl_id);
		appo_rl_id=(RelativeLayout)findViewById(R.id.appo_rl_id);
		settings_rl_id=(RelativeLayout)findViewById(R.id.settings_rl_id);

		// Each navigation item starts its screen, disables the transition animation with
		// overridePendingTransition(0, 0), and finishes this activity so it is not left on the
		// back stack.
		myHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in1 = new Intent(getApplicationContext(), HealthCareHome_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		// Unlike the other items, opening the profile editor requires a network connection; when
		// offline it shows a toast and stays on this screen.
		edit_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
					Intent in1 = new Intent(SharePharmacyDoctor_Activity.this, HospitalEditProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mydoctor_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in1 = new Intent(getApplicationContext(), HospitalViewDoctor_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		appo_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in1 = new Intent(getApplicationContext(), HospitalFeedback_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});
		settings_rl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HospitalSetting_Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard using the button's window token before searching.
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
				// Stores the untrimmed text in the field. Empty text is rejected with a toast and
				// no request, so this button never reloads the full list; clearing the field does
				// that through the watcher.
				searchText = searchTxt.getText().toString();

				if(searchText.length() ==0){
					Toast.makeText(getApplicationContext(),"Search text is empty",Toast.LENGTH_SHORT).show();
				}else {
					if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
						pharmacydetail(searchText);
					} else {
						offline_Rl.setVisibility(View.VISIBLE);
						nodata_Rl.setVisibility(View.GONE);
						loading_Rl.setVisibility(View.GONE);
					}
				}

			}
		});

		searchTxt.addTextChangedListener(editsearchWatcher);
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_SEARCH is handled and consumed by returning true; any other
				// action returns false so default handling runs. The local searchText here shadows
				// the field, so the field is not updated as it is in the button handler.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
					String searchText = searchTxt.getText().toString();

					if(searchText.length() ==0){
						Toast.makeText(getApplicationContext(),"Search text is empty",Toast.LENGTH_SHORT).show();
					}else {
						if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
							pharmacydetail(searchText);
						} else {
							offline_Rl.setVisibility(View.VISIBLE);
							nodata_Rl.setVisibility(View.GONE);
							loading_Rl.setVisibility(View.GONE);
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Acts only in afterTextChanged, and only when the field becomes empty. For example, typing
	 * "abc" and deleting back to "" calls pharmacydetail("") and reloads the unfiltered list.
	 */
	private final TextWatcher editsearchWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable searchStr) {

			if (searchStr.length() == 0) {
				if (Utils.isNetworkAvailable(SharePharmacyDoctor_Activity.this)) {
					// The field is empty at this point, so the trimmed text is "".
					searchText = searchTxt.getText().toString().trim();
					pharmacydetail(searchText);
				} else {
					offline_Rl.setVisibility(View.VISIBLE);
					nodata_Rl.setVisibility(View.GONE);
					loading_Rl.setVisibility(View.GONE);
				}
			}
		}
	};

	private void pharmacydetail(String srchtext){
		// Cancelling the pending request stops Volley from delivering its response, so an older
		// search cannot fill the lists after a newer one starts.
		if (jsonObjReq != null) jsonObjReq.cancel();
		arrayName1 = new ArrayList<String>();
		arrayemail = new ArrayList<String>();
		arrayMobile1 = new ArrayList<String>();
		arrayMobilephones = new ArrayList<String>();
		arraylandline = new ArrayList<String>();
		arraylandlines = new ArrayList<String>();
		arrayimage  = new ArrayList<String>();
		arrayProviderTypeName  = new ArrayList<String>();
		facilities  = new ArrayList<String>();
		arrayusername = new ArrayList<String>();
		arraycountry = new ArrayList<String>();
		arraystate = new ArrayList<String>();
		arraydistrict = new ArrayList<String>();
		arrayaddress = new ArrayList<String>();
		arraywebsite = new ArrayList<String>();
		arraydescription = new ArrayList<String>();
		arraystarttime = new ArrayList<String>();
		arrayclosetime = new ArrayList<String>();
		arrayid = new ArrayList<String>();
		arrayhealth_care_provider_id = new ArrayList<String>();
		arrayhealth_care_provider_name_id = new ArrayList<String>();

		// Builds the body {"hcp":{"search":srchtext}}. A failure in put is only printed, and the
		// request still goes out with whatever was built.
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {
			deviceJObject.put("search", srchtext);
			returnedJObject.put("hcp",deviceJObject);
			Log.e("object","object"+returnedJObject);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		offline_Rl.setVisibility(View.GONE);
		nodata_Rl.setVisibility(View.GONE);
		// getHeaders reads Config.ACCESS_TOKEN when the request is sent, so it is refreshed from
		// the stored token before queuing.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);

		final String URL = AppAPIUrl.URL_PHARMACY_LISTING;
		jsonObjReq = new JsonObjectRequest(Request.Method.POST,URL, returnedJObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d(TAG, "Share Pharmacy Response :" + response.toString());
						// The loading panel is hidden on any delivered response, before the status
						// is checked.
						loading_Rl.setVisibility(View.GONE);

						try {
							JSONObject jObj = new JSONObject(response.toString());
							String status = jObj.getString("status");

							// Branches on status: "success" parses data, "failure" and "exception"
							// show the server's data text, and anything else is checked for an
							// "error" key.
							if (status .equals("success")){

								JSONArray dataArray = jObj.getJSONArray("data");
								// An empty data array shows the no-data panel; the adapter is not
								// replaced in this case.
								if(dataArray!=null && dataArray.length()>0) {
									for (int i = 0; i < dataArray.length(); i++) {

										// getString and getJSONArray throw when a key is absent.
										// This applies to name, land_phone, mobile, id,
										// health_care_provider_id, ProviderTypeName, facilities,
										// land_phones, mobiles and images. One missing key stops
										// the loop at the outer catch, leaving the lists holding
										// only the earlier elements and no new adapter set.
										String name = dataArray.getJSONObject(i).getString("name");

										// For example, address_line_1 "12 Main St" with
										// address_line_2 "Block B" gives "12 Main St\nBlock B". An
										// empty second line leaves the first unchanged, and a
										// missing first line with "Block B" gives "\nBlock B".
										String lab_address = "";
										if (dataArray.getJSONObject(i).has("address_line_1")) {
											lab_address = dataArray.getJSONObject(i).getString("address_line_1");
										}
										if(dataArray.getJSONObject(i).has("address_line_2")){
											String address2 = dataArray.getJSONObject(i).getString("address_line_2");
											if (!address2.equals("")) {
												lab_address = lab_address + "\n" + address2;
											}
										}
										if (dataArray.getJSONObject(i).has("email")) {
											email = dataArray.getJSONObject(i).getString("email");
										} else {
											email = "";
										}
										Log.e("aaa","eee----"+email);

										String landPhone = dataArray.getJSONObject(i).getString("land_phone");
										String Mobile1 = dataArray.getJSONObject(i).getString("mobile");
										if (dataArray.getJSONObject(i).has("ProviderTypeName")) {
											providerTypeName = dataArray.getJSONObject(i).getString("ProviderTypeName");
										}

										// username, country, state and district are fields that
										// are cleared per element, so an element lacking one
										// of these keys gets an empty value.
										username = ""; country = ""; state = ""; district = "";
										if (dataArray.getJSONObject(i).has("username")) {
											username = dataArray.getJSONObject(i).getString("username");
										}
										if (dataArray.getJSONObject(i).has("country")) {
											country = dataArray.getJSONObject(i).getString("country");
										}
										if (dataArray.getJSONObject(i).has("state")) {
											state = dataArray.getJSONObject(i).getString("state");
										}
										if (dataArray.getJSONObject(i).has("district")) {
											district = dataArray.getJSONObject(i).getString("district");
										}
										if (dataArray.getJSONObject(i).has("website")) {
											website = dataArray.getJSONObject(i).getString("website");
										} else {
											website = "";
										}

										if (dataArray.getJSONObject(i).has("description")) {
											description = dataArray.getJSONObject(i).getString("description");
										} else {
											description = "";
										}

										if (dataArray.getJSONObject(i).has("start_time")) {
											starttime = dataArray.getJSONObject(i).getString("start_time");
										} else {
											starttime = "";
										}
										if (dataArray.getJSONObject(i).has("close_time")) {
											closetime = dataArray.getJSONObject(i).getString("close_time");
										} else {
											closetime = "";
										}
										String id = dataArray.getJSONObject(i).getString("id");
										String health_care_provider_id = dataArray.getJSONObject(i).getString("health_care_provider_id");
										String health_care_provider_name_id = dataArray.getJSONObject(i).getString("ProviderTypeName");


										// Collects each facility's "name" for this element only;
										// the list is rebuilt per element.
										ArrayList<String> arrayfacilties = new ArrayList<String>();
										JSONArray jsonData_fac = dataArray.getJSONObject(i).getJSONArray("facilities");
										for (int n = 0; n < jsonData_fac.length(); n++) {
											String facilities = jsonData_fac.getJSONObject(n).getString("name");
											arrayfacilties.add(facilities);
										}


										ArrayList<String> arraylandphones = new ArrayList<String>();
										JSONArray jsonData_lands = dataArray.getJSONObject(i).getJSONArray("land_phones");
										for (int n = 0; n < jsonData_lands.length(); n++) {
											// Entries lacking land_phone_number or holding an
											// empty number are skipped, so the list may be shorter
											// than the JSON array.
											if (jsonData_lands.getJSONObject(n).has("land_phone_number")){
												String landphones = jsonData_lands.getJSONObject(n).getString("land_phone_number");
												if (!landphones.equals("")) {
													arraylandphones.add(landphones);
												}
											}
										}


										ArrayList<String> arraymobilephones = new ArrayList<String>();
										JSONArray jsonData_mob = dataArray.getJSONObject(i).getJSONArray("mobiles");
										for (int n = 0; n < jsonData_mob.length(); n++) {
											// Same filtering as for land phones: entries without
											// mobile_number or with an empty value are dropped.
											if (jsonData_mob.getJSONObject(n).has("mobile_number")){
												String mobilephones = jsonData_mob.getJSONObject(n).getString("mobile_number");
												if( !mobilephones.equals("")) {
													arraymobilephones.add(mobilephones);
												}
											}
										}


										// Collects each image's file_name; unlike the phone lists,
										// no entry is filtered out.
										ArrayList<String> arraylistimages = new ArrayList<String>();
										JSONArray jsonData_images = dataArray.getJSONObject(i).getJSONArray("images");
										for (int ii = 0; ii < jsonData_images.length(); ii++) {
											String image = jsonData_images.getJSONObject(ii).getString("file_name");
											arraylistimages.add(image);
										}

										Log.e("arraylistimages","arraylistimages--"+arraylistimages.size());

										arrayName1.add(name);
										arrayemail.add(email);
										arrayMobile1.add(Mobile1);
										// Nested lists are stored in their ArrayList.toString
										// form. For example, numbers "111" and "222" become "[111,
										// 222]", and an empty list becomes "[]".
										arrayMobilephones.add(String.valueOf(arraymobilephones));
										arraylandline.add(landPhone);
										arraylandlines.add(String.valueOf(arraylandphones));
										arrayimage.add(String.valueOf(arraylistimages));
										arrayProviderTypeName.add(providerTypeName);
										facilities.add(String.valueOf(arrayfacilties));
										arrayusername.add(username);
										arraycountry.add(country);
										arraystate.add(state);
										arraydistrict.add(district);
										arrayaddress.add(lab_address);
										arraywebsite.add(website);
										arraydescription.add(description);
										arraystarttime.add(starttime);
										arrayclosetime.add(closetime);
										arrayid.add(id);
										arrayhealth_care_provider_id.add(health_care_provider_id);
										arrayhealth_care_provider_name_id.add(health_care_provider_name_id);

									}

									// Built only after the loop finishes, from 19 of the lists.
									// The two provider id lists are not passed and stay readable
									// only through the static fields.
									dataAdapter1 = new SharePharmacyDoctorAdapter(SharePharmacyDoctor_Activity.this, arrayName1,arrayaddress,arrayMobile1,arraylandline, arraydistrict, arrayid, arrayimage,arrayProviderTypeName, facilities,
											arrayemail, arraystate, arraywebsite,arraydescription,arraystarttime,arrayclosetime,arraylandlines,arrayMobilephones,arrayusername,arraycountry);

									dataAdapter1.notifyDataSetChanged();
									listView.setAdapter(dataAdapter1);


								}else{
									nodata_Rl.setVisibility(View.VISIBLE);

								}
							}else if (status .equals("failure")){
								// For failure and exception, the server's "data" text is shown as
								// a toast over the no-data panel.
								String data = jObj.getString("data");
								nodata_Rl.setVisibility(View.VISIBLE);
								Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();

							}else if (status .equals("exception")){

								String data = jObj.getString("data");

								nodata_Rl.setVisibility(View.VISIBLE);
								Toast.makeText(getApplicationContext(), ""+data, Toast.LENGTH_SHORT).show();

							}else {

								// An "invalid_grant" error hands the same request and tag to the
								// token refresh; any other error text is shown as a toast. The
								// loading panel was already hidden above on this path.
								if (jObj.has("error")) {
									String error_message = jObj.getString("error");
									//invalid_grant
									if (error_message.equals("invalid_grant")) {
										AccessToken.GetAccessToken(SharePharmacyDoctor_Activity.this,jsonObjReq,null,null,"req_pharmacy_detail");
									} else {
										Toast.makeText(SharePharmacyDoctor_Activity.this, "" + error_message, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(SharePharmacyDoctor_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Share Pharmacy Error  :" + error.getMessage());
				// On an auth failure the loading panel stays visible while the request is handed
				// to AccessToken.GetAccessToken; any other error hides the panel and shows the
				// no-data panel with a message.
				if (error instanceof AuthFailureError) {
					// Re-shows the loading panel while the token is obtained for the failed
					// request.
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(SharePharmacyDoctor_Activity.this,jsonObjReq,null,null,"req_pharmacy_detail");
				} else {
					loading_Rl.setVisibility(View.GONE);
					nodata_Rl.setVisibility(View.VISIBLE);
					Toast.makeText(SharePharmacyDoctor_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
				}
			}
		}) {
			// Headers are built for each send: JSON accept and content type plus a bearer token
			// taken from Config.ACCESS_TOKEN.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError  {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept","application/json; charset=utf-8");
				headers.put("Content-Type","application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq,"req_pharmacy_detail");
	}

	/**
	 * Finishes without a transition animation; the on-screen back panel calls this too.
	 */
	@Override public void
	onBackPressed(){
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference to the adapter, which was built with this activity as its
		// context.
		dataAdapter1 = null;
	}

}
