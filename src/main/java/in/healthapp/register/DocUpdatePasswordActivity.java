/*
 * Changes the signed-in user's password. The button handler trims and checks the three fields,
 * then UpdatePassword posts {"user":{"old_password","password"}} with a bearer token that is
 * copied from PrefManager_Token into the shared Config.ACCESS_TOKEN. A "success" status clears the
 * stored session and restarts the task at Login_Activity. An "error" status shows the server's
 * "data" text, while an auth failure or any other status hands the same request to
 * AccessToken.GetAccessToken. Tapping a bottom-bar item opens another screen and finishes this
 * one; every item except home first checks that the network is available.
 */
package in.healthapp.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import in.healthapp.doctor.DocAppointment_Activity_New;
import in.healthapp.doctor.DocCalendar_Activity;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.doctor.DocProfile_Activity;
import in.healthapp.doctor.ViewReports_Activity;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DocUpdatePasswordActivity extends Activity{

	private static final String TAG = LabUpdatePasswordActivity.class.getSimpleName();
	/**
	 * Kept as a field so that both response callbacks can pass this same request object to
	 * AccessToken.GetAccessToken.
	 */
	JsonObjectRequest jsonObjReq ;

	Typeface Font_Regular,Font_Bold;
	private Button btnRegister;
	private EditText confirm;
	private EditText password;
	private EditText old;
	RelativeLayout loading_Rl;
	/**
	 * Trimmed field values from the latest button press; the old and new values are the ones
	 * handed to UpdatePassword.
	 */
	private String password_,confirmpassword_,old_password;
	private PrefManager_Token prefM_token;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_update_password_activity);

		// Font path
		Font_Regular  = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold  = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
		// Importing all assets like buttons, text fields
		old = (EditText) findViewById(R.id.oldpassword);
		password = (EditText) findViewById(R.id.password);
		confirm = (EditText) findViewById(R.id.confirmpassword);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
		// Must be created before any click can reach UpdatePassword, which reads the token from
		// it.
		prefM_token = new PrefManager_Token(getApplicationContext());

		//Set fonts to text views and edit text
		old.setTypeface(Font_Regular);
		password.setTypeface(Font_Regular);
		confirm.setTypeface(Font_Regular);
		confirm.setTypeface(Font_Regular,Typeface.BOLD);
		TextView head = (TextView)findViewById(R.id.change_head_id);
		head.setTypeface(Font_Bold);

		RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		//Button_navigation for home
		RelativeLayout home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
		// Unlike the other bar items, home opens without a network check.
		home_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in1 = new Intent(getApplicationContext(),
						DocHome_Activity.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		//Button_navigation for calendar
		RelativeLayout calendar_rl = (RelativeLayout) findViewById(R.id.cal_rl_id);
		calendar_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isNetworkAvailable(DocUpdatePasswordActivity.this)) {
					Intent in1 = new Intent(getApplicationContext(),
							DocCalendar_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}
				else {

					Toast.makeText(DocUpdatePasswordActivity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});

		//Button_navigation for appointments
		RelativeLayout appointments_rl = (RelativeLayout) findViewById(R.id.appo_rl_id);
		appointments_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isNetworkAvailable(DocUpdatePasswordActivity.this)) {
					Intent in1 = new Intent(getApplicationContext(),
							DocAppointment_Activity_New.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {

					Toast.makeText(DocUpdatePasswordActivity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});

		//Button_navigation for profile
		RelativeLayout myprofile_rl = (RelativeLayout) findViewById(R.id.myprof_rl_id);
		myprofile_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isNetworkAvailable(DocUpdatePasswordActivity.this)) {
					Intent in1 = new Intent(getApplicationContext(),
							DocProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {

					Toast.makeText(DocUpdatePasswordActivity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});


		//Button_navigation for reports
		RelativeLayout reports_rl = (RelativeLayout) findViewById(R.id.reports_rl_id);
		reports_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Utils.isNetworkAvailable(DocUpdatePasswordActivity.this)) {
					Intent in1 = new Intent(getApplicationContext(),
							ViewReports_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				} else {

					Toast.makeText(DocUpdatePasswordActivity.this,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});


		// Checks run in order, and only the first failure shows a toast. For example, old "abc",
		// new " x " and confirm "x" pass, because trimming turns " x " into "x", so "x" is what
		// gets sent.
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				old_password = old.getText().toString().trim();
				password_ = password.getText().toString().trim();
				confirmpassword_ = confirm.getText().toString().trim();


				if(old_password.length()==0){
					Toast.makeText(getApplicationContext(), "Please provide old password ", Toast.LENGTH_SHORT).show();
				}
				else if(password_.length()==0){
					Toast.makeText(getApplicationContext(), "Please provide new password ", Toast.LENGTH_SHORT).show();

				}
				else if (confirmpassword_.length()==0){

					Toast.makeText(getApplicationContext(), "Please re enter new " +
							" password ", Toast.LENGTH_SHORT).show();
				}
				else if (!password_.equals(confirmpassword_)){

					Toast.makeText(getApplicationContext(), "New Password not matching ", Toast.LENGTH_SHORT).show();
				}

				else {

					// The request is queued only when the network is available; otherwise nothing
					// is sent and no overlay appears.
					if(Utils.isNetworkAvailable(DocUpdatePasswordActivity.this)) {
						UpdatePassword(old_password, password_);
					}  else {

						Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
					}


				}

			}
		});


	}


	/**
	 * Builds the nested JSON body, shows the loading overlay, and queues a POST. The overlay stays
	 * visible until a callback either hides it or takes the token path, which shows it again.
	 */
	private void UpdatePassword(String oldpass,String pass ) {

		final JSONObject returnedJObject = new JSONObject();
		final JSONObject deviceJObject = new JSONObject();


		try {
			deviceJObject.put("old_password", oldpass);
			deviceJObject.put("password", pass);
			returnedJObject.put("user", deviceJObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Copies the stored token into the shared static field that getHeaders reads when Volley
		// builds the headers.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Rl.setVisibility(View.VISIBLE);
		jsonObjReq = new 	JsonObjectRequest(Request.Method.POST,
				AppAPIUrl.URL_UPDATE_PASSWORD,returnedJObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.d(TAG, "Update Password Response: " + response.toString());
				// The overlay is hidden before the status is checked; only the branch that retries
				// with a token shows it again.
				loading_Rl.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(
							response.toString());
					// If "status" is missing, getString throws and the catch below shows the
					// failure toast.
					String status = jObj.getString("status");

					if (status.equals("success")){
						Toast.makeText(getApplicationContext(), "Update Password Successful. Please login again.", Toast.LENGTH_SHORT).show();
						// Clearing the session before Login_Activity opens means the old token is
						// not reused after the change.
						prefM_token.clearSession();
						Intent intent = new Intent(DocUpdatePasswordActivity.this,
								Login_Activity.class);

						// CLEAR_TASK with NEW_TASK removes every screen in the current task, so
						// Back from the login screen cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						finish();
						overridePendingTransition(0,0);

					}

					else if (status.equals("error")){
						// The server's "data" field is shown as the message; if it is absent
						// getString throws and the failure message below appears.
						String data = jObj.getString("data");
						Toast.makeText(getApplicationContext(), ""+ data, Toast.LENGTH_SHORT).show();

					}
					else {
						// Any status other than "success" or "error" is treated as a token problem
						// and goes to the token path.
						loading_Rl.setVisibility(View.VISIBLE);
						AccessToken.GetAccessToken(DocUpdatePasswordActivity.this, jsonObjReq, null, null,"req_update_password");
					}
				} catch (Exception e) {
					// JSON error
					e.printStackTrace();
					// Reached on a JSON parse failure, a missing "status" field, or an "error"
					// response that has no "data" field.
					Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Update Password Error: " + error.getMessage());

				if(error instanceof AuthFailureError)
				{
					loading_Rl.setVisibility(View.VISIBLE);
					// Only AuthFailureError goes down the token path; every other Volley error
					// hides the overlay and shows a failure message.
					AccessToken.GetAccessToken(DocUpdatePasswordActivity.this, jsonObjReq, null, null, "req_update_password");
				}
				else {
					loading_Rl.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Could not update password. Please try again.", Toast.LENGTH_SHORT).show();
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			};
		};

		// Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, then the maximum
		// retry count, then the backoff multiplier.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "req_update_password");
	}


	@Override
	public void onBackPressed() {
		Intent in1 = new Intent(getApplicationContext(),
				DocProfile_Activity.class);
		startActivity(in1);
		finish();
		overridePendingTransition(0, 0);

	}




}
