/*
 * Serves as the doctor's home screen. onCreate loads fonts and preference helpers and sets up the
 * shared image loader. It then checks the launch extras for a push status and may jump straight to
 * another screen, and it wires each tile so that it checks the network, opens its screen and
 * finishes this one. An overflow dialog offers rate, share, help, feedback and logout, and logout
 * clears every stored session before returning to login. onResume reloads the profile photo from
 * stored doctor details, and onBackPressed needs two presses within two seconds to leave.
 */
package in.healthapp.doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.others.More_Activity;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Home activity for a logged-in doctor; nearly every way out of it replaces it instead of stacking
 * on top, so returning here recreates it through onCreate.
 */
public class DocHome_Activity extends AppCompatActivity{
	/**
	 * Source of the doctor's stored profile, read in onResume to pick the profile photo.
	 */
	private PrefManager_Doctor prefM_doc;
	Typeface Font_Regular,Font_Bold;
	/**
	 * Shared loader instance; it is initialised in onCreate before onResume first calls
	 * displayImage on it.
	 */
	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * gomyprofile is kept as a field because onResume loads the photo into it after onCreate has
	 * found the view.
	 */
	CircularImageView gomyprofile; PrefManager_Token prefM_token;
	/**
	 * Set by the first back press and cleared 2000 ms later; a second press while it is true
	 * leaves the app.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dochome_new_activity);
		Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
		prefM_doc=new PrefManager_Doctor(getApplicationContext());
		prefM_token=new PrefManager_Token(getApplicationContext());
		loader=ImageLoader.getInstance();
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and cacheOnDisc
		// keeps downloaded images on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pro_new) // resource or drawable
		.showImageOnFail(R.drawable.pro_new) // resource or drawable
		.showStubImage(R.drawable.pro_new)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		//Get Push Message From Intent extras
		Bundle bundle=getIntent().getExtras();
		// Extras are present only when this screen was launched with them, such as from a
		// notification; a normal launch skips the redirect.
		if (bundle != null) {
			String push_status=bundle.getString("push_status", "");
			String push_message=bundle.getString("push_message", "");
			// A missing status reads as the empty default and falls through to the normal home
			// setup. An unrecognised status does the same.
			if(!push_status.equals("")){
				// An appointment push forwards its message to the appointment screen. If the
				// device is offline, only a toast appears and the home screen stays.
				if(push_status.equals("doctor_appointment")){
					boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
					if(network_status){
						Intent intent = new Intent(DocHome_Activity.this, DocAppointment_Activity_New.class);
						intent.putExtra("push_message",push_message);
						startActivity(intent);
						// finish only marks the activity to close, so the view setup below still
						// runs after a redirect.
						finish();
						// Passing 0 for both animations makes the switch instant.
						overridePendingTransition(0, 0);
					}else{
						Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					}
				}else if(push_status.equals("provider_addingdoctor")){
					boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
					if(network_status){
						Intent i=new Intent(DocHome_Activity.this,AssociateHospital_Activity.class);
						i.putExtra("push_message",push_message);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
					}else{
						Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					}
				}else if(push_status.equals("provider_declinedoctor")){
					boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
					if(network_status){
						Intent i=new Intent(DocHome_Activity.this,AssociateHospital_Activity.class);
						i.putExtra("push_message",push_message);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
					}else{
						Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
					}
				}
			}}
		gomyprofile=(CircularImageView)findViewById(R.id.gomyprofile);
		ImageView cal_img=(ImageView)findViewById(R.id.cal_iv);
		// SRC_ATOP tints the icon's opaque pixels with the theme icon colour and leaves its
		// transparent areas untouched.
		cal_img.setColorFilter(getResources().getColor(R.color.icon_color),PorterDuff.Mode.SRC_ATOP);
		ImageView app_img=(ImageView)findViewById(R.id.app_iv);
		app_img.setColorFilter(getResources().getColor(R.color.icon_color),PorterDuff.Mode.SRC_ATOP);
		ImageView rep_img=(ImageView)findViewById(R.id.rep_iv);
		rep_img.setColorFilter(getResources().getColor(R.color.icon_color),PorterDuff.Mode.SRC_ATOP);
		ImageView dropdown_iv=(ImageView)findViewById(R.id.drop_iv_id);
		// The arrow opens the overflow dialog built in Show_Dropdown.
		dropdown_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show_Dropdown();
			}
		});
		TextView cal_tv=(TextView)findViewById(R.id.cal_txt);
		cal_tv.setTypeface(Font_Regular, Typeface.BOLD);
		TextView app_tv=(TextView)findViewById(R.id.appo_txt);
		app_tv.setTypeface(Font_Regular, Typeface.BOLD);
		TextView rep_tv=(TextView)findViewById(R.id.rep_txt);
		rep_tv.setTypeface(Font_Regular, Typeface.BOLD);
		TextView home_tv =(TextView)findViewById(R.id.home_txt);
		home_tv.setTypeface(Font_Regular);
		TextView search_tv =(TextView)findViewById(R.id.search_txt);
		search_tv.setTypeface(Font_Regular);
		TextView app_tvs=(TextView)findViewById(R.id.app_txt);
		app_tvs.setTypeface(Font_Regular);
		TextView settings_tv =(TextView)findViewById(R.id.sett_txt);
		settings_tv.setTypeface(Font_Regular);
		// Tinting the home icon and label marks Home as the active tab in the bottom bar.
		ImageView home_iv=(ImageView)findViewById(R.id.home_iv_id);
		home_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		TextView home_txt=(TextView)findViewById(R.id.home_txt);
		home_txt.setTextColor(getResources().getColor(R.color.icon_color));
		// Each tile below follows one pattern: if offline, show a toast and stay; otherwise start
		// the target screen, finish this one and skip the transition animation.
		LinearLayout doc_calendar=(LinearLayout) findViewById(R.id.myCalendar_cv_id);
		doc_calendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent intent = new Intent(DocHome_Activity.this, DocCalendar_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout appointment=(LinearLayout) findViewById(R.id.myAppointment_cv_id);
		appointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent intent = new Intent(DocHome_Activity.this, DocAppointment_Activity_New.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		gomyprofile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent in1=new Intent(DocHome_Activity.this,DocProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout viewreports_ll=(LinearLayout)findViewById(R.id.view_reports_ll_id);
		viewreports_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent in1=new Intent(DocHome_Activity.this,ViewReports_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout editprofile_rl=(RelativeLayout)findViewById(R.id.edit_rl_id);
		editprofile_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent in1=new Intent(DocHome_Activity.this,DocEditProfile_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout search_rl=(RelativeLayout)findViewById(R.id.search_rl_id);
		search_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent in1=new Intent(getApplicationContext(),ViewMyPatient_Activity.class);
					startActivity(in1);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The tile held in feedback_rl opens the hospital association screen, with no push message
		// attached.
		RelativeLayout feedback_rl=(RelativeLayout)findViewById(R.id.appo_rl_id);
		feedback_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent i=new Intent(getApplicationContext(),AssociateHospital_Activity.class);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		RelativeLayout settings_rl=(RelativeLayout)findViewById(R.id.settings_rl_id);
		settings_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(network_status){
					Intent intent=new Intent(getApplicationContext(),DocSettings_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//Show Overflow Dropdown
	private void Show_Dropdown() {
		// A new dialog is built on each call. The transparent background and top-right gravity
		// make it sit like an overflow menu, and WRAP_CONTENT sizes it to its rows.
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_dropdown);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		alertDialog.show();
		TextView rate_tv=(TextView)alertDialog.findViewById(R.id.rate_tv_id);
		TextView share_tv=(TextView)alertDialog.findViewById(R.id.share_tv_id);
		TextView help_tv=(TextView)alertDialog.findViewById(R.id.help_tv_id);
		TextView feedback_tv=(TextView)alertDialog.findViewById(R.id.feedback_tv_id);
		TextView log_tv=(TextView)alertDialog.findViewById(R.id.log_tv_id);
		rate_tv.setTypeface(Font_Regular);
		share_tv.setTypeface(Font_Regular);
		help_tv.setTypeface(Font_Regular);
		feedback_tv.setTypeface(Font_Regular);
		log_tv.setTypeface(Font_Regular);
		// Each row dismisses the menu first, so the dialog is not left showing over the next
		// screen or the logout prompt.
		rate_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				// The market scheme opens an installed store app. If nothing handles it,
				// startActivity throws ActivityNotFoundException and the web store page for the
				// same package name is opened instead.
				final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
				// MULTIPLE_TASK opens it as a separate task.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName())));
				}
			}
		});
		share_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				try
				{
					// Plain-text share through the system chooser, with the store link built from
					// the package name; any exception is swallowed and the menu simply stays
					// closed.
					final Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
					String sAux = "\nLet me recommend you this application\n\n";
					sAux = sAux +"https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, "Choose one option"));
				}
				catch(Exception e)
				{
					e.toString();
				}
			}
		});
		help_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				// Help starts More_Activity with type and title extras but does not finish this
				// screen, so back returns here; feedback, by contrast, finishes it.
				boolean net_connection=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(net_connection){
					Intent i=new Intent(getApplicationContext(),More_Activity.class);
					i.putExtra("type", "help");
					i.putExtra("title", "HELP");
					startActivity(i);
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		feedback_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				boolean net_connection=Utils.isNetworkAvailable(DocHome_Activity.this);
				if(net_connection){
					Intent i=new Intent(getApplicationContext(),DocFeedback_Activity.class);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(DocHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		log_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				// Logout goes through a confirmation instead of acting at once.
				Show_CustomDialog();
			}
		});
	}
	// Show Alert Dialog
	private void Show_CustomDialog() {
		// setCancelable(false) means the prompt can be closed only by one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(DocHome_Activity.this);
		builder.setMessage("Are you sure to Logout ?")
		.setCancelable(false)
		.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				PrefManager_Doctor prefm_doc=new PrefManager_Doctor(DocHome_Activity.this);
				PrefManager_Lab prefm_lab=new PrefManager_Lab(DocHome_Activity.this);
				PrefManager_Patient prefm_pat=new PrefManager_Patient(DocHome_Activity.this);
				PrefManager_Hospital prefm_hosp=new PrefManager_Hospital(DocHome_Activity.this);
				PrefManager_Token prefm_token=new PrefManager_Token(DocHome_Activity.this);
				// The token is kept in Config for the unregister call below, sent after the clear.
				Config.ACCESS_TOKEN=prefm_token.getTOKEN();
				// The sessions of all five roles are cleared, so no role stays logged in on the
				// device after logout.
				prefm_doc.clearSession(); prefm_lab.clearSession(); prefm_pat.clearSession();
				prefm_hosp.clearSession(); prefm_token.clearSession();
				try {
					// The unregister request is sent only when the messaging token is neither null
					// nor empty. Any exception from getting the token is logged, and logout
					// carries on either way.
					String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
					if(FcmDeviceId!=null){
						if(!FcmDeviceId.equals("")){
							RemoveDevicePush(FcmDeviceId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//Remove all notofications from screen
				try {
					// cancelAll removes this app's notifications so no stale doctor alert stays on
					// screen after logout.
					NotificationManager notificationManager =
							(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(DocHome_Activity.this, Login_Activity.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so back from login cannot reach
				// any screen of the logged-out session.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//Remove From Push Notification
	private void RemoveDevicePush(final String device_id) {
		String tag_string_req = "req_removepush";
		String URL_REMOVE_PUSH =  AppAPIUrl.URL_UNREGISTEER_PUSH+device_id;
		Log.d("push notificaion : ", "FCM device Id: " + device_id);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				URL_REMOVE_PUSH,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("aaa", "remove push Response: "
						+ response.toString());
				try {
					// A response without a status key is ignored; any other status text is logged
					// as it stands.
					if(response.has("status")){
						String push_status=response.getString("status");
						if(push_status.equals("success")){
							Log.d("Push remove Status : ", "Successfully remove from Push notification");
						}else{
							Log.d("Push remove Status : ", push_status);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("", "remove push Error: " + error.getMessage());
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
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the foreground, so the stored profile is read
		// again each time the screen is shown.
		final HashMap<String, String> user=prefM_doc.getDoctorUserDetails();
		String name=user.get("name");
		name=name.toUpperCase(Locale.getDefault());
		String qualification=user.get("qualification");
		qualification=qualification.toUpperCase(Locale.getDefault());
		String medical=user.get("medical_department");
		medical=medical.toUpperCase(Locale.getDefault());
		String imagename=user.get("imagename");
		// The photo is loaded only when the stored name is neither the literal text "null" nor
		// empty; otherwise the view keeps what the layout gives it. The URL is Config.image_folder
		// followed by the name.
		if(!imagename.equals("null")){
			if(!imagename.equals("")){
				if(!imagename.isEmpty()){
					String imagedisplay=Config.image_folder+imagename;
					loader.displayImage(imagedisplay, gomyprofile, options, null);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Example: a press at 0 s sets the flag and shows the hint; a second press at 1.5 s
		// finishes and opens the launcher. If the second press comes at 2.5 s instead, the handler
		// has already reset the flag, so the hint shows again.
		if (doubleBackToExitPressedOnce) {
			finish();
			// ACTION_MAIN with CATEGORY_HOME starts the device home screen, sending the user out
			// of the app; NEW_TASK is set on the launch intent.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT).show();
			// The Handler posts to the main thread's queue, so the reset runs on the same thread
			// as onBackPressed.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce=false;
				}
			}, 2000);
		}
	}
}
