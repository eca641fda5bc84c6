/*
 * Shows the signed-in doctor's name, qualification, department and photo from the stored doctor
 * details, lets the doctor choose, upload or remove a profile picture, links to the other doctor
 * screens, and logs out. Tapping the header photo opens a dialog whose preview asks for storage
 * permission and then an image chooser; onActivityResult stores the picked path in
 * originalFilepath and draws it into the dialog's imgView, and submit hands that path to
 * uploadallfile. A successful upload or removal updates the stored image name and restarts the
 * activity, so onResume reloads the header from preferences. Every server call copies the saved
 * token into Config.ACCESS_TOKEN first, because the header builders read it from there at send
 * time. The remove and upload requests are kept in fields so their listeners can pass the same
 * request to AccessToken.GetAccessToken for a retry.
 */
package in.healthapp.doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import id.zelory.compressor.Compressor;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.CircularImageView;
import in.healthapp.helper.FilePicker;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.helper.VolleyMultipartRequest;
import in.healthapp.register.DocUpdatePasswordActivity;
import in.healthapp.register.Login_Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocProfile_Activity extends AppCompatActivity {
	
	/**
	 * Log tag, the simple class name; only the upload response logging uses it.
	 */
	String TAG = getClass().getSimpleName();
	
	/**
	 * Source of the doctor's details: read on every resume and each time the photo dialog opens,
	 * and written with the new image name after an upload or removal.
	 */
	private PrefManager_Doctor prefM_doc;  
	/**
	 * Token store; its value is copied into Config.ACCESS_TOKEN right before the remove and upload
	 * requests are built.
	 */
	private PrefManager_Token prefM_token;  
	Typeface Font_Regular,Font_Bold;
	
	private TextView doc_name,doc_quali,doc_department;
	CircularImageView gomyprofile;

	/**
	 * Shared image loader, used for both the header photo and the dialog preview.
	 */
	ImageLoader loader;
	/**
	 * Display options shared by both photo views; pro_new is shown for an empty URI, while loading
	 * and on failure.
	 */
	DisplayImageOptions options;
	
	/**
	 * Doctor id, filled in onResume before the screen takes taps; it is sent as "user" in the
	 * removal body and as the "id" form field in the upload.
	 */
	private String prefdoctorid;

	/**
	 * Preview inside the photo dialog; reassigned each time the dialog opens, so onActivityResult
	 * draws the chosen file into the dialog currently shown.
	 */
	CircularImageView imgView;
	ImageView iv_gallery;
	
	/**
	 * Request code for the storage permission; its value 6 is what the case label in
	 * onRequestPermissionsResult matches.
	 */
	static final Integer READ_EXSTGALL = 0x6;
    /**
     * Request code for the image chooser; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_PICK_FILE = 7;
    /**
     * Local path of the chosen image. Submit refuses to upload while it is null, and uploadallfile
     * replaces it with the compressed copy's path before the request body reads it.
     */
    private String originalFilepath;

    /**
     * Kept in a field so the response and error listeners can hand this exact request to
     * AccessToken.GetAccessToken after a token failure.
     */
    VolleyMultipartRequest multipartRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docprofile_activity);
		
		prefM_doc = new PrefManager_Doctor(this);
		prefM_token = new PrefManager_Token(getApplicationContext());
		
		Font_Regular=Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_regular));
		Font_Bold=Typeface.createFromAsset(getAssets(),getResources().getString(R.string.font_bold));
				
		loader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory for these
		// photos; EXACTLY scales each image to its target view's size.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pro_new)
		.showImageOnFail(R.drawable.pro_new)
		.showStubImage(R.drawable.pro_new)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Configures the loader singleton with default settings before any displayImage call made
		// by this activity.
		loader.init(ImageLoaderConfiguration.createDefault(this));

		RelativeLayout view_Rl= (RelativeLayout)findViewById(R.id.view_rl_id);
		RelativeLayout edit_Rl= (RelativeLayout)findViewById(R.id.edit_rl_id);
		RelativeLayout change_Rl= (RelativeLayout)findViewById(R.id.change_rl_id);
		RelativeLayout logout_Rl= (RelativeLayout)findViewById(R.id.logout_rl_id);

		TextView view_tv = (TextView)findViewById(R.id.view_tv_id);
		TextView edit_tv = (TextView)findViewById(R.id.edit_tv_id);
		TextView change_tv = (TextView)findViewById(R.id.change_tv_id);
		TextView logout_tv = (TextView)findViewById(R.id.logout_tv_id);

		RelativeLayout back_Rl = (RelativeLayout) this.findViewById(R.id.back_rl_id);
		// The shared header hides the back control unless a screen shows it; here it leads to
		// onBackPressed, which opens the doctor home screen.
		back_Rl.setVisibility(View.VISIBLE);
		back_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		doc_name=(TextView)findViewById(R.id.name_tv_id);
		doc_quali=(TextView)findViewById(R.id.quali_tv_id);
		doc_department=(TextView)findViewById(R.id.dep_tv_id);
		gomyprofile=(CircularImageView)findViewById(R.id.gomyprofile);
		iv_gallery = (ImageView)findViewById(R.id.iv_gallery);
		
		doc_name.setTypeface(Font_Bold);
		doc_quali.setTypeface(Font_Regular, Typeface.BOLD);
		doc_department.setTypeface(Font_Regular, Typeface.BOLD);
		view_tv.setTypeface(Font_Regular);
		edit_tv.setTypeface(Font_Regular);
		change_tv.setTypeface(Font_Regular);
		logout_tv.setTypeface(Font_Regular);
		((TextView)findViewById(R.id.home_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.mypof_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.cal_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.app_txt)).setTypeface(Font_Regular);
		((TextView)findViewById(R.id.report_txt)).setTypeface(Font_Regular);
		// Tints the profile icon and label in the bottom bar to mark this as the current tab.
		ImageView profile_iv = (ImageView)findViewById(R.id.prof_iv_id);
		profile_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
		TextView profile_tv = (TextView)findViewById(R.id.mypof_txt);
		profile_tv.setTextColor(getResources().getColor(R.color.icon_color));

		// The photo dialog is built fresh on every tap, so its buttons, preview and remove
		// visibility always reflect the stored image name at that moment.
		gomyprofile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog_Search1 = new Dialog(DocProfile_Activity.this);
				dialog_Search1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_Search1.setContentView(R.layout.choose_editpicture_dialog);
				// Not cancelable, so the dialog closes only through cancel, remove or a successful
				// submit.
				dialog_Search1.setCancelable(false);

				final TextView button_submit = (TextView) dialog_Search1.findViewById(R.id.button_submit);
				final TextView button_cancel = (TextView) dialog_Search1.findViewById(R.id.button_cancel);
				final TextView button_remove = (TextView) dialog_Search1.findViewById(R.id.button_remove);
				imgView = (CircularImageView)dialog_Search1.findViewById(R.id.imgView);
				TextView subjectTextView = (TextView) dialog_Search1.findViewById(R.id.subjectTextView);

				String imagename = prefM_doc.getDoctorUserDetails().get("imagename");
				// Remove is offered only when a stored image name exists; the literal text "null"
				// counts as no image, the same as an empty name.
				if (!imagename.equals("null") && !imagename.equals("") && !imagename.isEmpty()) {
					// The full image URL is the shared image folder with the stored file name
					// appended.
					String imagedisplay = Config.image_folder + (imagename);
					loader.displayImage(imagedisplay, imgView, options, null);
					button_remove.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE rather than GONE keeps the button's space, so the dialog layout
					// does not shift.
					button_remove.setVisibility(View.INVISIBLE);
				}

				subjectTextView.setTypeface(Font_Bold);
				button_submit.setTypeface(Font_Regular, Typeface.BOLD);
				button_cancel.setTypeface(Font_Regular, Typeface.BOLD);
				button_remove.setTypeface(Font_Regular, Typeface.BOLD);

				button_remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog is closed before the removal request is queued; the result
						// arrives later in removeprofilepicture's listeners.
						dialog_Search1.dismiss();
						removeprofilepicture();
					}
				});
				
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping the preview starts picking: with permission the chooser opens at
						// once, otherwise it opens from onRequestPermissionsResult once the
						// permission is granted.
						askForPermissiongallery(android.Manifest.permission.READ_EXTERNAL_STORAGE,READ_EXSTGALL);
					}
				});
				
				button_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog_Search1.dismiss();
					}
				});

				button_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
                        // Network is checked before the file; the dialog closes only after the
                        // upload is queued. originalFilepath is not cleared when the dialog
                        // closes, so a later dialog can submit an image chosen earlier.
                        if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
                            if (originalFilepath != null) {
                                uploadallfile();
                                dialog_Search1.dismiss();
                            } else {
                                // Shown when submit is pressed before any image was chosen and
                                // returned.
                                Toast.makeText(getApplicationContext(), "Please Choose Image", Toast.LENGTH_SHORT).show();
                            }
						}else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog_Search1.show();
			}
		});
		
		// Each bottom-bar link starts its screen and finishes this one with no transition, so back
		// from the target does not return here; home needs no network check, while the other links
		// require one.
		RelativeLayout home_rl= (RelativeLayout)findViewById(R.id.home_rl_id);
		home_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in1 = new Intent(getApplicationContext(),DocHome_Activity.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
				
			}
		});
		
		RelativeLayout calendar_rl= (RelativeLayout)findViewById(R.id.cal_rl_id);
		calendar_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				Intent in1 = new Intent(getApplicationContext(),DocCalendar_Activity.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		RelativeLayout appointments_rl= (RelativeLayout)findViewById(R.id.appo_rl_id);
		appointments_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				Intent in1 = new Intent(getApplicationContext(),DocAppointment_Activity_New.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		RelativeLayout reports_rl= (RelativeLayout)findViewById(R.id.reports_rl_id);
		reports_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				Intent in1 = new Intent(getApplicationContext(), ViewReports_Activity.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0, 0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		view_Rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				// View and edit profile, and change password, follow the same pattern: they need a
				// network connection and finish this screen after starting the target.
				Intent in1 = new Intent(DocProfile_Activity.this, DocViewProfile_Activity.class);
				startActivity(in1);
				finish();
				overridePendingTransition(0,0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		edit_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				Intent in1=new Intent(DocProfile_Activity.this,DocEditProfile_Activity.class);
				// Tells the edit screen it was reached from the profile screen.
				in1.putExtra("is_viewprofile", true);
				startActivity(in1);
				finish();
				overridePendingTransition(0,0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		change_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(DocProfile_Activity.this)) {
				Intent i = new Intent(getApplicationContext(), DocUpdatePasswordActivity.class);
	            startActivity(i);
	            finish();
				overridePendingTransition(0,0);
				}else {
					Toast.makeText(DocProfile_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		logout_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout always asks for confirmation first; nothing is cleared until LOGOUT is
				// pressed.
				Show_CustomDialog();	
			}
		});

	}
	
	/**
	 * Builds the non-cancelable logout confirmation. LOGOUT clears all five preference stores,
	 * doctor, lab, patient, hospital and token, then unregisters push, cancels notifications and
	 * opens login in a fresh task; CANCEL only dismisses.
	 */
	private void Show_CustomDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Logout ?")
		.setCancelable(false)
		.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
	
				// All role stores are cleared, not just the doctor's, so no earlier session of any
				// role survives logout.
				PrefManager_Doctor prefm_doc = new PrefManager_Doctor(DocProfile_Activity.this);
				PrefManager_Lab prefm_lab = new PrefManager_Lab(DocProfile_Activity.this);
				PrefManager_Patient prefm_pat = new PrefManager_Patient(DocProfile_Activity.this);
				PrefManager_Hospital prefm_hosp = new PrefManager_Hospital(DocProfile_Activity.this);
				PrefManager_Token prefm_token = new PrefManager_Token(DocProfile_Activity.this);

				// The token is kept in Config for the unregister call below, sent after the clear.
				Config.ACCESS_TOKEN = prefm_token.getTOKEN();
				prefm_doc.clearSession();
				prefm_lab.clearSession();
				prefm_pat.clearSession();
				prefm_hosp.clearSession();
				prefm_token.clearSession();

				try {
					// getToken can return null before Firebase has issued a token; the unregister
					// call is then skipped, and any exception is only logged so logout still
					// finishes.
					String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();
					if (FcmDeviceId != null && !FcmDeviceId.equals("")){
						RemoveDevicePush(FcmDeviceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Removes every notification this app has posted, so none from the ended
					// session stay on screen.
					notificationManager.cancelAll();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(DocProfile_Activity.this, Login_Activity.class);
				// NEW_TASK with CLEAR_TASK drops every activity in the task, so back from the
				// login screen cannot return to doctor screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0,0);
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// Runs after onCreate and after every restart made by an upload or removal, so the header
		// always shows the values currently stored.
		HashMap<String, String> user = prefM_doc.getDoctorUserDetails();
		// Name, qualification and department are shown upper-cased in the device's default locale.
		String namestr = user.get("name").toUpperCase(Locale.getDefault());

		String qualificationstr = user.get("qualification").toUpperCase(Locale.getDefault());
		String medical_departmentstr = user.get("medical_department").toUpperCase(Locale.getDefault());
		String imagename = user.get("imagename");
		// Reads the id here so the remove and upload requests, built later, use the current stored
		// id.
		prefdoctorid = user.get("id");

		// The name is upper-cased before this test, so "Dr. " is added only when it does not start
		// with the title word "DR". For example, "SMITH" and "ANDREW" get "Dr. ", while "DR SMITH"
		// is left as is.
		if (!namestr.matches("(Dr|DR)\\b.*")){
			doc_name.setText("Dr. " + namestr);
		}else {
			doc_name.setText(namestr);
		}
		doc_quali.setText(qualificationstr);
		doc_department.setText(medical_departmentstr);
		// The header photo is loaded only for a real image name; otherwise the view keeps the
		// image it already has.
		if (!imagename.equals("null") && !imagename.equals("") && !imagename.isEmpty()) {
			String imagedisplay = Config.image_folder + (imagename);
			loader.displayImage(imagedisplay, gomyprofile, options, null);
		}
	}

	/**
	 * Held in a field so both listeners can pass this same request to AccessToken.GetAccessToken
	 * under the tag req_doctor_removepicture.
	 */
	JsonObjectRequest jsonObjReq_Remove;
	/**
	 * Sends a GET with the FCM token appended to the unregister URL. The result is only logged;
	 * logout has already moved on and does not wait for it.
	 */
	private void RemoveDevicePush(String device_id) {
		String tag_string_req = "req_removepush";
		String URL_REMOVE_PUSH = AppAPIUrl.URL_UNREGISTEER_PUSH+device_id;

		Log.d("push notificaion : ", "FCM device Id: " + device_id);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
	            URL_REMOVE_PUSH, null,
	            new Response.Listener<JSONObject>() {

	                @Override
	                public void onResponse(JSONObject response) {
	                    Log.d("aaa", "remove push Response: " + response.toString());

						// A response without "status" is ignored; "success" and any other value
						// are only written to the log.
						if (response.has("status")) {
							try {
								String push_status = response.getString("status");
								if (push_status.equals("success")) {
									Log.d("Push remove Status : ", "Successfully remove from Push notification");
								} else {
									Log.d("Push remove Status : ", "" + push_status);
								}
							}catch (Exception ex){
								ex.printStackTrace();
							}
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
        
        // Queued on the app-wide request queue under the tag req_removepush.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
	}

	/**
	 * Posts {"delete_pic":{"user":<doctor id>,"role":"ROLE_DOCTOR"}}. If building the JSON throws,
	 * the exception is logged and whatever was already added is still sent.
	 */
	private void removeprofilepicture(){
		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject=new JSONObject();
		try {

			
			deviceJObject.put("user", prefdoctorid);
			deviceJObject.put("role", "ROLE_DOCTOR");
			returnedJObject.put("delete_pic",deviceJObject);
			Log.i("object", "object"+returnedJObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Refreshes Config.ACCESS_TOKEN from preferences, since getHeaders reads it there when the
		// request is sent.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		jsonObjReq_Remove = new JsonObjectRequest(Request.Method.POST,
	            AppAPIUrl.URL_REMOVE_PROFILEPICTURE, returnedJObject,
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                    Log.i("", "Remove picture Response: " + response.toString());
						try {

							// Copies the response through its string form; a missing "status" key
							// throws and lands in the catch, which only logs.
							JSONObject jObj = new JSONObject(response.toString());
							String status = jObj.getString("status");
							if (status.equals("success"))
							{
								// Clears the stored image name so the restarted screen and the
								// next photo dialog both treat the doctor as having no picture.
								prefM_doc.createIMAGENAME("");
								String data = jObj.getString("data");
								Toast makeText = Toast.makeText(getApplicationContext(),
										"" + data, Toast.LENGTH_SHORT);
								makeText.show();

								// Restarts with the same intent: finish, then startActivity, so
								// onResume runs again on the new instance with the cleared name.
								Intent intent = getIntent();
								finish();
								overridePendingTransition(0 , 0);
								startActivity(intent);
							}else {

								// A failed status with error "invalid_grant" passes this request
								// to AccessToken.GetAccessToken; any other error text is shown as
								// is, and no error field gives a generic message.
								if (jObj.has("error")) {
									String error_message = jObj.getString("error");
									if (error_message.equals("invalid_grant")) {
										AccessToken.GetAccessToken(DocProfile_Activity.this, jsonObjReq_Remove, null,null,"req_doctor_removepicture");
									}else {
										Toast.makeText(DocProfile_Activity.this, ""+error_message, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(DocProfile_Activity.this, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Log.i("", "Remove Error: " + error.getMessage());
	                	// Volley raises AuthFailureError for HTTP 401 or 403, which triggers the
	                	// same token refresh; every other failure is only logged.
	                	if(error instanceof AuthFailureError) {
		                    AccessToken.GetAccessToken(DocProfile_Activity.this, jsonObjReq_Remove, null, null, "req_doctor_removepicture");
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
        
        // Uses the same tag that is passed to AccessToken.GetAccessToken.
        AppController.getInstance().addToRequestQueue(jsonObjReq_Remove, "req_doctor_removepicture");
	}

	/**
	 * Both branches ask for the missing permission, whether or not a rationale would be shown; the
	 * chooser then opens from onRequestPermissionsResult. With the permission already granted it
	 * opens straight away.
	 */
	private void askForPermissiongallery(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(DocProfile_Activity.this, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(DocProfile_Activity.this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);


			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}

		} else {

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_FILE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant is checked again with checkSelfPermission for the first permission instead of
		// reading grantResults; an empty permissions array, as from a cancelled request, falls to
		// the denied toast.
		if (permissions.length > 0 && ActivityCompat.checkSelfPermission(DocProfile_Activity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				// 6 is READ_EXSTGALL, the code used by askForPermissiongallery; other codes are
				// ignored even when granted.
				case 6:

					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_FILE);

					break;
				default:
					break;
			}
		} else
		{

			Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
		}
	}
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a chooser result returned with RESULT_OK is used; a cancelled pick leaves
		// originalFilepath unchanged.
		if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// FilePicker turns the returned content Uri into a local file path, which the upload
			// later reads from disk.
			originalFilepath = FilePicker.getPath(getApplicationContext(), selectedImage);
			loader.displayImage("file://" + originalFilepath, imgView);
		}
	}

    /**
     * Compresses the chosen image, then posts it as multipart with the doctor id and role. If
     * compression throws, originalFilepath keeps the uncompressed file and that file is uploaded
     * instead.
     */
    private void uploadallfile() {
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		try {
			File file1 = new File(originalFilepath);
			File compressedImageFile = new Compressor(DocProfile_Activity.this).compressToFile(file1);

			// From here on originalFilepath points at the compressed copy, which getByteData reads
			// when the request is sent.
			originalFilepath = compressedImageFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                AppAPIUrl.URL_SETIMAGE_PATIENT,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
						// The response bytes are decoded with the platform's default charset
						// before JSON parsing.
						String resultResponse = new String(response.data);
						Log.d(TAG, "Set Image Response: " + resultResponse);

						try {

							JSONObject result = new JSONObject(resultResponse);
							String status = result.getString("status");

							// On "success" the returned "filename" is stored as the new image name
							// and the activity restarts, so onResume shows the new photo.
							if (status.equals("success")) {

								Toast.makeText(DocProfile_Activity.this.getApplicationContext(), "image updated successfully", Toast.LENGTH_SHORT).show();
								String filename = result.getString("filename");
								
								prefM_doc.createIMAGENAME(filename);

								Intent intent = getIntent();
								finish();
								overridePendingTransition(0 , 0);
								startActivity(intent);

							}else if (status.equals("error")){

								// An "error" status shows the server's "data" text; any other
								// status shows a generic message.
								String data = result.getString("data");
								Toast makeText = Toast.makeText(DocProfile_Activity.this.getApplicationContext(),
										""+data, Toast.LENGTH_SHORT);
								makeText.show();
							}else {
								Toast.makeText(DocProfile_Activity.this.getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// A second, independent parse that looks only for an "error" key. Both
						// blocks run, so {"error":"invalid_grant"} fails the first block for lack
						// of "status" and still triggers a token refresh here, while
						// {"status":"error","data":"x","error":"y"} shows "x" and then the generic
						// message.
						try {
							JSONObject result = new JSONObject(resultResponse);
							if (result.has("error")) {
								String error_message = result.getString("error");
								if (error_message.equals("invalid_grant")) {
									AccessToken.GetAccessToken(DocProfile_Activity.this, null, null,multipartRequest ,"req_doctor_editimage");
								}else {
									Toast.makeText(DocProfile_Activity.this.getApplicationContext(), "Server Error Please Try Again Later!!", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays "Unknown error" unless a case below replaces it; the final message is only
                // logged, never shown.
                String errorMessage = "Unknown error";
                Log.e("", "Set Image Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    // With no HTTP response, timeouts and connection failures are told apart by
                    // exact class, so subclasses of either keep the default message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        // The body must hold both "status" and "message"; if either is missing the
                        // JSONException skips the status-code checks, including the 401 refresh.
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            // A 401 passes multipartRequest to AccessToken.GetAccessToken for a
                            // retry and leaves errorMessage at its default.
                            AccessToken.GetAccessToken(DocProfile_Activity.this, null, null,multipartRequest ,"req_doctor_editimage");
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", prefdoctorid);
                params.put("role", "ROLE_DOCTOR");

                return params;
            }

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Asks for a JSON response; the bearer token comes from Config, set at the start
				// of uploadallfile.
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

				return headers;
			}

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                try {
					String filename = originalFilepath.substring(originalFilepath.lastIndexOf("/") + 1);

					params.put("file", new DataPart(filename, FiletoByte(originalFilepath)));

				} catch (Exception e) {
					e.printStackTrace();

					// If deriving the short name throws, the whole path is used as the part name.
					params.put("file", new DataPart(originalFilepath, FiletoByte(originalFilepath)));
				}

                return params;
            }

        };

        //Adding request to the queue
        AppController.getInstance().addToRequestQueue(multipartRequest, "req_doctor_editimage");
    }

	/**
	 * Reads the whole file into an array sized from File.length(), cast to int. A missing file has
	 * length 0 and yields an empty array; a read error returns the array as it stands after
	 * printing a message.
	 */
	private byte[] FiletoByte(String filePath) {

		File file = new File(filePath);
		byte[] bytes = new byte[(int) file.length()];

		FileInputStream fileInputStream = null;
		try {
			//convert file into byte array
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(bytes);
			for (int i = 0; i < bytes.length; i++) {
			}
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found.");
			e.printStackTrace();
		} catch (IOException e1) {
			System.out.println("Error Reading The File.");
			e1.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not the read succeeded; a failing close
			// is only logged.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * Back always opens the doctor home screen and finishes this one, rather than returning to
	 * whatever screen came before.
	 */
	@Override
	public void onBackPressed() {
		Intent in1 = new Intent(getApplicationContext(),DocHome_Activity.class);
		startActivity(in1);
		overridePendingTransition(0, 0);
		finish();
	}

}
