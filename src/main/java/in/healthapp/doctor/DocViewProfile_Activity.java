/*
 * Displays a doctor's profile as read-only fields, with a bottom navigation bar and back button
 * that lead to other doctor screens. On creation it binds the views and, if the network is up,
 * sends one authenticated GET for the profile. The response listener copies each data object that
 * has a doctor_id into the matching EditText, so a later object overwrites an earlier one. When
 * the server replies invalid_grant or Volley reports an AuthFailureError, the stored request and
 * its queue tag are passed to AccessToken.GetAccessToken. Every navigation path starts the next
 * screen and then finishes this one.
 */
package in.healthapp.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocViewProfile_Activity extends AppCompatActivity {
	private static final String TAG = DocViewProfile_Activity.class.getSimpleName();
	/**
	 * Profile widgets filled by the response listener. Only the ones listed in onCreate get the
	 * regular font; addressline1, addressline2, countryEt and stateet keep the layout's typeface.
	 */
	private EditText inputFirstName, inputLastName, inputEmail,inputMobile, landphone,
			addressline1,addressline2,city,pincode,qualification,discription,username, gender,countryEt,stateet
			,districtet,DepartmentEt,practiceEt;

	private Button edit_btn;
	private PrefManager_Token prefM_token;

	/**
	 * Raw strings from the last parsed data object. They are written only in onResponse and can
	 * hold the text "null" when the server sent a JSON null.
	 */
	private String first_name, last_name, gender_str, mobile, land_phone, address_line1, address_line2,
			prefcitytxt, prefpincodetxt, prefqualification, prefdescription, prefusername,prefemail,country,
			state,district,practice,specialization;
	/**
	 * Loading overlay. It is shown when a request or token refresh starts and hidden when a reply
	 * or error arrives.
	 */
	RelativeLayout loading_Rl;
	Typeface Font_Bold, Font_Regular;

	/**
	 * Kept as a field so both listeners can hand this same request to AccessToken.GetAccessToken
	 * for a resend after a token refresh.
	 */
	JsonObjectRequest jsonObjReq_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docviewprofile_activity);
		// Typefaces are built from asset paths stored as string resources. They must exist before
		// any of the setTypeface calls below.
		Font_Regular = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));

		// Supplies the stored token read in ViewProfile and records the logged-in flag after a
		// successful load.
		prefM_token = new PrefManager_Token(getApplicationContext());

		TextView home_txt = (TextView)findViewById(R.id.home_txt);
		home_txt.setTypeface(Font_Regular);
		TextView myprofile_txt = (TextView)findViewById(R.id.mypof_txt);
		myprofile_txt.setTypeface(Font_Regular);
		TextView calendar_tv = (TextView)findViewById(R.id.cal_txt);
		calendar_tv.setTypeface(Font_Regular);
		TextView app_txt = (TextView)findViewById(R.id.app_txt);
		app_txt.setTypeface(Font_Regular);
		TextView reports_txt = (TextView)findViewById(R.id.report_txt);
		reports_txt.setTypeface(Font_Regular);

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		// The back button goes through onBackPressed, so it opens DocProfile_Activity rather than
		// whatever screen came before this one.
		back_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each navigation item follows the same pattern: start the target with no
				// transition animation, then finish this screen so screens do not pile up on the
				// back stack.
				Intent in1 = new Intent(getApplicationContext(),
						DocHome_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
		calendar_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(),
						DocCalendar_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
		appointments_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(),
						DocAppointment_Activity_New.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
		myprofile_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(),
						DocProfile_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
		reports_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(),
						ViewReports_Activity.class);
				startActivity(in1);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		inputFirstName = (EditText) findViewById(R.id.firstname);
		inputLastName = (EditText) findViewById(R.id.lastname);
		inputMobile = (EditText) findViewById(R.id.mobile);
		landphone = (EditText) findViewById(R.id.landphone);
		addressline1 = (EditText) findViewById(R.id.addressline1);
		addressline2 = (EditText) findViewById(R.id.addressline2);
		city = (EditText) findViewById(R.id.city);
		pincode = (EditText) findViewById(R.id.pincode);
		qualification = (EditText) findViewById(R.id.qualification);
		username = (EditText) findViewById(R.id.username);
		discription = (EditText) findViewById(R.id.discription);
		inputEmail = (EditText) findViewById(R.id.email);
		countryEt=(EditText)findViewById(R.id.country_et);
		stateet = (EditText) findViewById(R.id.state_et);
		districtet = (EditText) findViewById(R.id.district);
		DepartmentEt = (EditText) findViewById(R.id.department_et);
		practiceEt = (EditText) findViewById(R.id.practice_et);
		edit_btn = (Button) findViewById(R.id.edit_bt_id);
		gender = (EditText) findViewById(R.id.gender);

		inputFirstName.setTypeface(Font_Regular);
		inputLastName.setTypeface(Font_Regular);
		gender.setTypeface(Font_Regular);
		inputMobile.setTypeface(Font_Regular);
		landphone.setTypeface(Font_Regular);
		city.setTypeface(Font_Regular);
		pincode.setTypeface(Font_Regular);
		qualification.setTypeface(Font_Regular);
		username.setTypeface(Font_Regular);
		discription.setTypeface(Font_Regular);
		inputEmail.setTypeface(Font_Regular);
		districtet.setTypeface(Font_Regular);
		DepartmentEt.setTypeface(Font_Regular);
		practiceEt.setTypeface(Font_Regular);

		edit_btn.setTypeface(Font_Regular,Typeface.BOLD);

		TextView update_head_txt = (TextView)findViewById(R.id.update_head_id);
		update_head_txt.setTypeface(Font_Bold);

		loading_Rl =(RelativeLayout)findViewById(R.id.loading_rl_id);

		// The profile is requested only once, at creation. When offline, only a toast appears, the
		// fields stay empty, and there is no later retry.
		if (Utils.isNetworkAvailable(this)) {
			ViewProfile();
		} else {
			Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
		}

		// Editing also needs the network. The edit screen is started first, then this one is
		// finished.
		edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// check for network connection
				if (Utils.isNetworkAvailable(DocViewProfile_Activity.this)) {
					Intent in1 = new Intent(DocViewProfile_Activity.this,
							DocEditProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(DocViewProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds and queues the profile GET. Both the success and error paths can trigger a token
	 * refresh that reuses jsonObjReq_View and tag_string_req.
	 */
	private void ViewProfile() {
		// The queue tag is derived from the URL, so it is the same for every call. GetAccessToken
		// receives this tag when resending.
		String tag_string_req = "req_" + AppAPIUrl.URL_VIEW_PROFILE;
		loading_Rl.setVisibility(View.VISIBLE);
		// Copies the stored token into the shared static Config.ACCESS_TOKEN. getHeaders reads
		// that static each time it runs, not when the request is built.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		jsonObjReq_View = new JsonObjectRequest(Request.Method.GET,
				AppAPIUrl.URL_VIEW_PROFILE, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "View Profile Response: " + response.toString());
						loading_Rl.setVisibility(View.GONE);
						try {
							// Re-parses the response into a separate JSONObject, and every lookup
							// below works on that copy.
							JSONObject jObj = new JSONObject(response.toString());
							// getString throws if status is absent. The outer catch only prints
							// the trace, so the overlay is already hidden and the user sees
							// nothing.
							String status = jObj.getString("status");
							if (status.equals("success")) {
								// The login flag is set only on a success status, before any data
								// is parsed.
								prefM_token.setLogin(true);
								JSONArray data = jObj.getJSONArray("data");
								// Every array element is visited. An element without doctor_id is
								// skipped, and an empty array leaves all fields untouched.
								for (int i = 0; i < data.length(); i++) {
									JSONObject c = data.getJSONObject(i);
									try {
										if (c.has("doctor_id")) {
											// All eighteen reads happen before any setText. If one
											// key is missing, getString throws into the inner
											// catch and that element changes no field, while later
											// elements are still processed.
											String doctor_id = c.getString("doctor_id");
											first_name = c.getString("first_name");
											last_name = c.getString("last_name");
											gender_str = c.getString("gender");
											mobile = c.getString("mobile");
											land_phone = c.getString("land_phone");
											address_line1 = c.getString("address_line1");
											address_line2 = c.getString("address_line2");
											prefcitytxt = c.getString("city");
											prefpincodetxt = c.getString("pincode");
											prefqualification = c.getString("qualification");
											prefdescription = c.getString("description");
											prefusername = c.getString("username");
											prefemail=c.getString("email");
											country=c.getString("country");
											state=c.getString("state");
											district=c.getString("district");
											practice=c.getString("practice_name");
											specialization=c.getString("medical_department");

											// org.json's getString turns a JSON null into the text
											// "null". For example, "land_phone": null yields
											// "null", so that widget keeps whatever it already
											// showed instead of displaying the word.
											if(!first_name.equals("null")){
												inputFirstName.setText(first_name);
											}
											if(!last_name.equals("null")){
												inputLastName.setText(last_name);
											}
											if(!gender_str.equals("null")){
												gender.setText(gender_str);
											}
											if(!prefemail.equals("null")){
												inputEmail.setText(prefemail);
											}

											if(!mobile.equals("null")){
												inputMobile.setText(mobile);
											}
											if(!land_phone.equals("null")){
												landphone.setText(land_phone);
											}
											if(!address_line1.equals("null")){
												addressline1.setText(address_line1);
											}
											if(!address_line2.equals("null")){
												addressline2.setText(address_line2);
											}
											if(!prefcitytxt.equals("null")){
												city.setText(prefcitytxt);
											}
											if(!prefpincodetxt.equals("null")){
												pincode.setText(prefpincodetxt);
											}
											if(!prefqualification.equals("null")){
												qualification.setText(prefqualification);
											}
											if(!prefdescription.equals("null")){
												discription.setText(prefdescription);
											}
											if(!prefusername.equals("null")){
												username.setText(prefusername);
											}
											if(!country.equals("null")){
												countryEt.setText(country);
											}
											if(!state.equals("null")){
												stateet.setText(state);
											}
											if(!district.equals("null")){
												districtet.setText(district);
											}
											if(!specialization.equals("null")){
												DepartmentEt.setText(specialization);
											}
											if(!practice.equals("null")){
												practiceEt.setText(practice);
											}
										}

									} catch(Exception e){
										e.printStackTrace();
									}

								}

							} else if (status.equals("error")) {
								Toast.makeText(DocViewProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();

							} else {
								// Any other status is checked for an error key. Its absence also
								// falls back to the fixed server-error toast.
								if (jObj.has("error")) {
									String error_message = jObj.getString("error");
									// An expired or invalid token is reported as invalid_grant.
									// The overlay is shown again while GetAccessToken refreshes
									// the token and the same request is resent under the same tag.
									if(error_message.equals("invalid_grant")){
										loading_Rl.setVisibility(View.VISIBLE);
										AccessToken.GetAccessToken(DocViewProfile_Activity.this,jsonObjReq_View, null,
												null,tag_string_req);
									}else{
										// Any other error text from the server is shown as-is.
										Toast.makeText(DocViewProfile_Activity.this, ""+error_message, Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(DocViewProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Runs for transport and HTTP failures, where no JSON status reached onResponse.
				Log.i(TAG, "Profile Error: " + error.getMessage());
				loading_Rl.setVisibility(View.GONE);
				// An AuthFailureError takes the same refresh-and-resend path as invalid_grant, so
				// the overlay is re-shown immediately after being hidden above.
				if (error instanceof AuthFailureError) {
					loading_Rl.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(DocViewProfile_Activity.this,jsonObjReq_View,null,
							null,tag_string_req);
				} else {
					// Only a ServerError produces a toast. Timeouts, no-connection and parse
					// errors just hide the overlay silently.
					loading_Rl.setVisibility(View.GONE);
					if (error instanceof ServerError) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.sever_error), Toast.LENGTH_SHORT).show();
					}

				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}

		};
		// Queued under the URL-based tag on the application-wide queue held by AppController.
		AppController.getInstance().addToRequestQueue(jsonObjReq_View, tag_string_req);
	}

	@Override
	public void onBackPressed() {
		Intent in1 = new Intent(getApplicationContext(),
				DocProfile_Activity.class);
		startActivity(in1);
		overridePendingTransition(0, 0);
		finish();
	}
}
