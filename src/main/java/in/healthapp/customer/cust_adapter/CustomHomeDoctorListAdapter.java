/*
 * Fills a list of doctor search results from PatientDoctorSearch items and binds each row's name,
 * details and photo. Each row has click handlers that open an appointment screen, an email app or
 * the dialer, or add the doctor through setmydoctor. The plus handler first sets prefM_token,
 * pDialog and doctorid, and setmydoctor then reads the token and doctorid from those fields, so
 * that order is needed. setmydoctor sends an authorized GET, shows a shared loading overlay, and
 * on success opens PatientMyCareTeamActivity. On invalid_grant or AuthFailureError it hands the
 * same request to AccessToken.GetAccessToken instead.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.DoctorAppointmentDetails;
import in.healthapp.customer.PatientDoctorSearchActivity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.customer.cust_fragment.PatientHomeSearchDoctorsFragment;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list passed to the constructor is kept by reference, not copied, and every position index in
 * the handlers reads straight from it.
 */
public class CustomHomeDoctorListAdapter extends BaseAdapter {

	String TAG = this.getClass().getSimpleName();

	private Activity activity;
	private ArrayList<PatientDoctorSearch> doctorItems;
	private LayoutInflater inflater;

	Typeface Font_Regular;
	Typeface Font_Bold;

	/**
	 * An empty string means no health app id was given; it changes both the request URL and what
	 * happens after a successful add.
	 */
	String healthappid;
	/**
	 * Written by the plus click handler just before setmydoctor builds its URL from it.
	 */
	private String doctorid;
	private ProgressDialog pDialog;
	/**
	 * Created anew on each plus click; setmydoctor reads the token from it, so it must not run
	 * before that handler has set this field.
	 */
	private PrefManager_Token prefM_token;
	/**
	 * Held in a field so the response and error listeners can pass this same request object to
	 * AccessToken.GetAccessToken.
	 */
	JsonObjectRequest jsonObjReq;
	/**
	 * The loading overlay is borrowed from a static field of the activity or fragment that hosts
	 * the list, not created here.
	 */
	RelativeLayout loading_Trans_care_add;

	ImageLoader loader;
	DisplayImageOptions options;
	Animation animBlink;

	/**
	 * Passed on as the "name" extra to the next screens.
	 */
	String familyname;

	/**
	 * The Fragment flag only decides which host's static loading overlay is used; fonts, image
	 * options and the blink animation are loaded once per adapter.
	 */
	public CustomHomeDoctorListAdapter(Activity activity, ArrayList<PatientDoctorSearch> doctorItems, boolean Fragment,
			String healthappid, String familyname) {
		this.activity = activity;
		this.healthappid = healthappid;
		this.familyname = familyname;
		this.doctorItems = doctorItems;
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

		loader = ImageLoader.getInstance();
		// R.drawable.pro stands in while loading, on failure and for an empty URI. RGB_565 uses 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pro).showImageOnFail(R.drawable.pro).showStubImage(R.drawable.pro)
				.resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		loader.init(ImageLoaderConfiguration.createDefault(activity));
		animBlink = AnimationUtils.loadAnimation(activity, R.anim.blink);

		// false picks the search activity's overlay, true the home search fragment's overlay.
		if (!Fragment) {
			loading_Trans_care_add = PatientDoctorSearchActivity.loading_Trans_care_add;
		} else {
			loading_Trans_care_add = PatientHomeSearchDoctorsFragment.loading_Trans_care_add;
		}
	}

	@ Override
	public int getCount() {
		return doctorItems.size();
	}

	@ Override
	public Object getItem(int location) {
		return doctorItems.get(location);
	}

	@ Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they are not stable if the list order changes.
		return position;
	}

	@ Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is not reused, so no view state
		// carries over from one position to another.
		View rowView = inflater.inflate(R.layout.doctor_searchlist_row, parent, false);

		TextView doctorname = (TextView) rowView.findViewById(R.id.doctorname);
		final TextView departmentname = (TextView) rowView.findViewById(R.id.departmentname);
		final TextView qualificationname = (TextView) rowView.findViewById(R.id.qualificationname);
		final ImageView calender = (ImageView) rowView.findViewById(R.id.calender);
		final ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);

		final TextView description = (TextView) rowView.findViewById(R.id.description);
		final TextView experience = (TextView) rowView.findViewById(R.id.experience);
		TextView department = (TextView) rowView.findViewById(R.id.department);
		final TextView gender = (TextView) rowView.findViewById(R.id.gender);
		final TextView place = (TextView) rowView.findViewById(R.id.place);
		final TextView workphone = (TextView) rowView.findViewById(R.id.workphone);
		final TextView providername = (TextView) rowView.findViewById(R.id.providername);

		RelativeLayout clickable_rl = (RelativeLayout) rowView.findViewById(R.id.clickable_rl_id);
		Button plus = (Button) rowView.findViewById(R.id.plus);

		ImageView gmail = (ImageView) rowView.findViewById(R.id.gmail);
		ImageView call = (ImageView) rowView.findViewById(R.id.call);

		RelativeLayout book_appo_Rl = (RelativeLayout) rowView.findViewById(R.id.book_rl_id);

		// Positions alternate colors, e.g. position 1 gets list_careevencolor and positions 0 and
		// 2 get list_careoddcolor.
		if (position % 2 == 1) {
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careevencolor));
		} else {
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.list_careoddcolor));
		}

		doctorname.setTypeface(Font_Bold);
		departmentname.setTypeface(Font_Regular);
		qualificationname.setTypeface(Font_Regular);
		description.setTypeface(Font_Regular);
		gender.setTypeface(Font_Regular);
		place.setTypeface(Font_Regular);
		workphone.setTypeface(Font_Regular);
		providername.setTypeface(Font_Regular);
		experience.setTypeface(Font_Regular);
		department.setTypeface(Font_Regular);
		plus.setTypeface(Font_Regular, Typeface.BOLD);
		((TextView) rowView.findViewById(R.id.book_text)).setTypeface(Font_Regular, Typeface.BOLD);

		// Any failure to start the blink animation is logged and the row is still built.
		try {
			((TextView) rowView.findViewById(R.id.book_text)).startAnimation(animBlink);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reads the item at the captured position when clicked, so it sees the list as it is then,
		// and sends its details to DoctorAppointmentDetails.
		calender.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {

				PatientDoctorSearch m = doctorItems.get(position);

				final String doctornamee = m.getTitle();
				final String lastnamee = m.getLastName();

				String doctordept = m.getDepartment();
				String address1 = m.getAddress1();
				String address2 = m.getAddress2();
				String gender = m.getGender();
				String qualification = m.getQualification();
				String description = m.getDescription();
				String city = m.getPlace();
				String email = m.getEmailId();
				String mobile = m.getPhoneId();

				final String docid = m.getDoctorId();
				String imagename = m.getImageName();

				final String doctorname;

				// Adds "Dr. " only when none of the four forms appears in the first name, with Dr and
				// DR counted only as a whole word.
				// For example, "Asha" + "Rao" gives "Dr. Asha Rao", and "Dr. Asha" + "Rao" gives
				// "Dr. Asha Rao".
				if ((doctornamee.indexOf("Dr.") == -1) && !doctornamee.matches("(?s).*\\b(Dr|DR)\\b.*") && (doctornamee.indexOf("DR.") == -1)) {
					doctorname = "Dr. " + doctornamee + " " + lastnamee;
				} else {
					doctorname = doctornamee + " " + lastnamee;
				}

				// A null or empty land phone is sent as ""; the literal string "null" is passed on
				// unchanged here, unlike in the call handler.
				String landphone = "";
				if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
					landphone = m.getLandPhone();
				}

				// Same rule as the land phone: null or empty becomes "", anything else is sent as
				// is.
				String providername = "";
				if (m.getProviderName() != null && !m.getProviderName().equals("")) {
					providername = m.getProviderName();
				}

				Intent intent = new Intent(activity, DoctorAppointmentDetails.class);
				intent.putExtra("doctorname", doctorname);
				intent.putExtra("doctordept", doctordept);
				intent.putExtra("address1", address1);
				intent.putExtra("address2", address2);
				intent.putExtra("gender", gender);
				intent.putExtra("qualification", qualification);
				intent.putExtra("description", description);
				intent.putExtra("city", city);
				intent.putExtra("email", email);
				intent.putExtra("mobile", mobile);
				intent.putExtra("landphone", landphone);

				intent.putExtra("docid", docid);
				intent.putExtra("health_app_id", healthappid);
				intent.putExtra("name", familyname);
				intent.putExtra("imagename", imagename);
				intent.putExtra("imagename", imagename);
				intent.putExtra("providername", providername);

				// The provider id comes from the fragment's static Providerid, whichever host
				// built this adapter.
				intent.putExtra("providerid", PatientHomeSearchDoctorsFragment.Providerid);

				activity.startActivity(intent);
				// Passing 0 for both animations turns off the screen transition.
				activity.overridePendingTransition(0, 0);

			}
		});

		// The row area and the book button both forward to the calendar icon, so all three open
		// the same appointment screen.
		clickable_rl.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {
				try {
					calender.performClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		book_appo_Rl.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {
				try {
					calender.performClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Sets the token manager, dialog and doctorid for this row before calling setmydoctor,
		// which depends on those fields.
		plus.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {

				prefM_token = new PrefManager_Token(v.getContext());
				pDialog = new ProgressDialog(v.getContext());
				pDialog.setCancelable(false);

				PatientDoctorSearch m = doctorItems.get(position);

				doctorid = m.getDoctorId();

				setmydoctor();

			}
		});

		gmail.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {

				PatientDoctorSearch m = doctorItems.get(position);

				String emailid = m.getEmailId();

				// An empty email shows a toast and no intent is started.
				if (emailid.length() == 0) {
					Toast.makeText(v.getContext(), "Email Not Found", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Lists every activity that can take a plain text ACTION_SEND, which is
						// then searched for a Gmail match.
						List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
						ResolveInfo best = null;
						// If several apps match, the last one wins. Only a matched app gets the
						// explicit class; EXTRA_EMAIL is added either way.
						for (final ResolveInfo info : matches)
							if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
								best = info;
							}
						if (best != null) {
							intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

							intent.setAction(android.content.Intent.ACTION_SEND);
						}
						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailid });
						// If no app can take the intent, the exception is caught and the "No App
						// To Open Email" toast is shown.
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "No App To Open Email", Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		call.setOnClickListener(new OnClickListener() {

			@ Override
			public void onClick(View v) {

				PatientDoctorSearch m = doctorItems.get(position);

				String mobileid = m.getPhoneId();
				// Only the land phone is dialed. A null, empty or literal "null" land phone shows the
				// NoMobileNumber message. ACTION_DIAL only opens the dialer and places no call.
				if (m.getLandPhone() != null && !m.getLandPhone().equals("") && !m.getLandPhone().equals("null")) {
					String landphone = m.getLandPhone();
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + landphone));
						activity.startActivity(callIntent);
					} catch (Exception ActivityNotFoundException) {
						Toast.makeText(activity, activity.getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.NoMobileNumber), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Row binding reads the same item the click handlers read on click.
		PatientDoctorSearch m = doctorItems.get(position);

		final String fisrtname = m.getTitle();
		final String lastname = m.getLastName();

		String docname = fisrtname + " " + lastname;

		final String imagename = m.getImageName();

		// Same "Dr. " rule as the calendar handler, so the row text matches the name sent to the
		// appointment screen.
		if ((fisrtname.indexOf("Dr.") == -1) && !fisrtname.matches("(?s).*\\b(Dr|DR)\\b.*") && (fisrtname.indexOf("DR.") == -1)) {
			doctorname.setText("Dr. " + docname);
		} else {
			doctorname.setText(docname);
		}

		departmentname.setText(m.getDepartment());
		qualificationname.setText(m.getQualification());
		place.setText(m.getPlace());
		department.setText(m.getDepartment());

		// Description, experience, gender, work phone and provider name are hidden when the value
		// is null, empty or the literal string "null".
		if (m.getDescription() == null || m.getDescription().equals("null") || m.getDescription().equals("")) {
			description.setVisibility(View.GONE);
		} else {
			description.setVisibility(View.VISIBLE);
			description.setText(m.getDescription());
		}

		// The second address field is shown as years of experience, e.g. "5" becomes "5 Years
		// Experience".
		if (m.getAddress2() == null || m.getAddress2().equals("null") || m.getAddress2().equals("")) {
			experience.setVisibility(View.GONE);
		} else {
			experience.setVisibility(View.VISIBLE);
			experience.setText(m.getAddress2() + " Years Experience");
		}

		if (m.getGender() == null || m.getGender().equals("null") || m.getGender().equals("")) {
			gender.setVisibility(View.GONE);
		} else {
			gender.setVisibility(View.VISIBLE);
			gender.setText(m.getGender());
		}

		if (m.getLandPhone() == null || m.getLandPhone().equals("") || m.getLandPhone().equals("null")) {
			workphone.setVisibility(View.GONE);
		} else {
			workphone.setVisibility(View.VISIBLE);
			workphone.setText(m.getLandPhone());
		}

		if (m.getProviderName() == null || m.getProviderName().equals("") || m.getProviderName().equals("null")) {
			providername.setVisibility(View.GONE);
		} else {
			providername.setVisibility(View.VISIBLE);
			providername.setText(m.getProviderName());
		}

		// An empty image name shows the default drawable; otherwise the image is loaded from
		// Config.image_folder plus the name, e.g. folder + "a.jpg".
		if (imagename.equals("")) {
			thumbnail.setImageResource(R.drawable.pro);
		} else {

			String imagedisplay = Config.image_folder + imagename;
			loader.displayImage(imagedisplay, thumbnail, options, null);

		}

		return rowView;
	}

	/**
	 * Needs prefM_token and doctorid to be set first, which the plus click handler does;
	 * healthappid and familyname come from the constructor.
	 */
	private void setmydoctor() {

		// Copies the stored token into Config.ACCESS_TOKEN, which getHeaders reads when the
		// request is sent.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		loading_Trans_care_add.setVisibility(View.VISIBLE);

		// For doctorid "42", an empty healthappid gives URL_PATIENT_SET_MYDOCTOR + "42", and
		// healthappid "H7" gives URL_PATIENT_SET_MYDOCTOR + "42?healthapp_id=H7".
		String URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid;
		if (!healthappid.equals("")) {
			URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid + "?healthapp_id=" + healthappid;
		}

		jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

			@ Override
			public void onResponse(JSONObject response) {

				MyLog.d(TAG, "SetDoctor Response: " + response.toString());

				// The overlay is hidden before parsing; the invalid_grant branch shows it again
				// while the token request runs.
				loading_Trans_care_add.setVisibility(View.GONE);

				try {

					JSONObject jObj = new JSONObject(response.toString());

					// A "status" key is checked first; "error" is looked at only when "status" is
					// absent.
					if (jObj.has("status")) {
						String status = jObj.getString("status");

						if (status.equals("success")) {

							Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();

							// With a health app id, the id and name are passed on and the current
							// screen stays on the back stack; without one, the current activity is
							// finished.
							if (!healthappid.equals("")) {

								Intent i = new Intent(activity, PatientMyCareTeamActivity.class);
								i.putExtra("health_app_id", healthappid);
								i.putExtra("name", familyname);
								i.putExtra("prevoiuspage", "");
								activity.startActivity(i);
								activity.overridePendingTransition(0, 0);

							} else {

								Intent intent = new Intent(activity, PatientMyCareTeamActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
								activity.finish();

							}
						} else if (status.equals("error")) {
							// On a status of "error", the server's "data" text is shown as the
							// message.
							Toast.makeText(activity, "" + jObj.getString("data"), Toast.LENGTH_SHORT).show();
						}

					} else if (jObj.has("error")) {
						String error_message = jObj.getString("error");

						// invalid_grant hands this request, under the same tag it was queued with,
						// to AccessToken.GetAccessToken; other error strings are shown as a toast.
						if (error_message.equals("invalid_grant")) {
							loading_Trans_care_add.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");

						} else {
							Toast.makeText(activity, "" + error_message, Toast.LENGTH_SHORT).show();
						}
					} else {
						// A response with neither "status" nor "error" is treated as a server
						// failure.
						loading_Trans_care_add.setVisibility(View.GONE);
						Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Parse errors are only logged; the overlay was already hidden at the top of
					// onResponse.
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@ Override
			public void onErrorResponse(VolleyError error) {

				Log.d(TAG, "SetDoctor Error: " + error.getMessage());

				// An AuthFailureError follows the same token path as invalid_grant; any other
				// network error only hides the overlay, with no message to the user.
				if (error instanceof AuthFailureError) {
					loading_Trans_care_add.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");
				} else {
					loading_Trans_care_add.setVisibility(View.GONE);
				}

			}
		}) {

			@ Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				// The bearer token is read each time the headers are built, not when this request
				// object is created.
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};

		int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;// Volley default
		// The timeout is passed to the HTTP stack. One retry is allowed, and the multiplier of 1.0
		// keeps the retry timeout the same.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		// The policy is set before queuing, so it covers the first attempt as well as the retry.
		jsonObjReq.setRetryPolicy(policy);

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_set_mydoctor");
	}

}
