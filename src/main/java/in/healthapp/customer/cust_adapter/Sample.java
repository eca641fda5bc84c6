/*
 * Fills a list of doctor search results and handles the actions on each row. Every row shows the
 * doctor's name, department, optional details and a photo loaded with Universal Image Loader.
 * Tapping the row or its calendar icon opens DoctorAppointmentDetails with the doctor's fields as
 * extras, and the mail and call icons start send and dial intents. The plus button stores the
 * chosen doctor ID in a field and calls setmydoctor, which sends an authorized GET to add that
 * doctor. On an invalid_grant reply or an auth failure, setmydoctor hands the same request to
 * AccessToken. healthapp_id, familyName and the loading overlay come from static fields of other
 * screens.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Sample extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private PrefManager_Token prefM_token;
	private ArrayList<PatientDoctorSearch> doctorItems;
	/**
	 * Set by the plus handler just before setmydoctor reads it to build the URL.
	 */
	private String doctorid;
	/**
	 * Kept in a field so both response callbacks can pass this same request to AccessToken for a
	 * token refresh.
	 */
	JsonObjectRequest jsonObjReq;
	ImageLoader loader;
	String TAG = getClass().getSimpleName();
	private ProgressDialog pDialog;
	RelativeLayout loading_Trans_care_add;
	DisplayImageOptions options;

	Typeface Font_Regular, Font_Bold;

	public Sample(Activity activity, ArrayList<PatientDoctorSearch> doctorItems, boolean isFragment) {
		this.activity = activity;
		this.doctorItems = doctorItems;
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
		loader = ImageLoader.getInstance();
		// The pro drawable stands in for a missing URL, for a failed load and while loading.
		// RGB_565 uses two bytes per pixel instead of four and has no alpha.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pro).showImageOnFail(R.drawable.pro)
				.showStubImage(R.drawable.pro).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		loader.init(ImageLoaderConfiguration.createDefault(activity));

		if (false) {
			loading_Trans_care_add = PatientDoctorSearchActivity.loading_Trans_care_add;
		} else {
			loading_Trans_care_add = PatientHomeSearchDoctorsFragment.loading_Trans_care_add;
		}
	}

	public int getCount() {
		return doctorItems.size();
	}

	public Object getItem(int location) {
		return doctorItems.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so every listener
		// below is created anew for each row.
		View rowView = inflater.inflate(R.layout.doctor_searchlist_row, parent, false);
		final TextView doctorname = (TextView) rowView.findViewById(R.id.doctorname);
		final TextView departmentname = (TextView) rowView.findViewById(R.id.departmentname);
		final TextView qualificationname = (TextView) rowView.findViewById(R.id.qualificationname);

		final ImageView calender = (ImageView) rowView.findViewById(R.id.calender);
		final ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);

		final TextView description = (TextView) rowView.findViewById(R.id.description);
		final TextView experience = (TextView) rowView.findViewById(R.id.experience);
		final TextView department = (TextView) rowView.findViewById(R.id.department);
		final TextView gender = (TextView) rowView.findViewById(R.id.gender);
		final TextView place = (TextView) rowView.findViewById(R.id.place);
		final TextView workphone = (TextView) rowView.findViewById(R.id.workphone);
		final TextView providername = (TextView) rowView.findViewById(R.id.providername);

		RelativeLayout clickable_rl = (RelativeLayout) rowView.findViewById(R.id.clickable_rl_id);
		Button plus = (Button) rowView.findViewById(R.id.plus);
		ImageView gmail = (ImageView) rowView.findViewById(R.id.gmail);
		ImageView call = (ImageView) rowView.findViewById(R.id.call);

		// Odd positions take list_careevencolor and even ones take list_careoddcolor.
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

		calender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is read from doctorItems at click time, so the extras reflect the
				// list as it is when tapped.
				PatientDoctorSearch m = doctorItems.get(position);
				String doctornamee = m.getTitle();
				String lastnamee = m.getLastName();
				String doctordept = m.getDepartment();
				String address1 = m.getAddress1();
				String address2 = m.getAddress2();
				String gender = m.getGender();
				String qualification = m.getQualification();
				String description = m.getDescription();
				String city = m.getPlace();
				String email = m.getEmailId();
				String mobile = m.getPhoneId();
				String docid = m.getDoctorId();
				String imagename = m.getImageName();
				String doctorname;
				// The Dr test is case-sensitive and matches only a leading title word. A title "A"
				// with last name "B" becomes "Dr. A B", and "Dr. A" also gives "Dr. A B". Keep
				// this in step with the same test in getView below.
				if (!doctornamee.matches("(Dr|DR)\\b.*")) {
					doctorname = "Dr. " + doctornamee + " " + lastnamee;
				} else {
					doctorname = doctornamee + " " + lastnamee;
				}

				String landphone;
				// A null or empty land phone is sent as an empty string, so this extra is never
				// null.
				if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
					landphone = m.getLandPhone();
				} else {
					landphone = "";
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
				// healthapp_id and familyName come from static fields of
				// PatientDoctorSearchActivity, not from the row.
				intent.putExtra("health_app_id", PatientDoctorSearchActivity.healthapp_id);
				intent.putExtra("name", PatientDoctorSearchActivity.familyName);
				intent.putExtra("imagename", imagename);
				intent.putExtra("I_CAME_FROM", "DoctorSearch");
				activity.startActivity(intent);
				// Passing 0 for both animations turns off the screen transition.
				activity.overridePendingTransition(0, 0);
			}
		});

		// Delegating to the calendar's click handler keeps one code path for opening the
		// appointment screen, from the row and from the icon.
		clickable_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					calender.performClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token store and dialog are built from the tapped view's context, and
				// doctorid is set before setmydoctor runs, because setmydoctor reads these fields.
				// Calling it before they are set would use values from an earlier tap, or null.
				prefM_token = new PrefManager_Token(v.getContext());
				pDialog = new ProgressDialog(v.getContext());
				pDialog.setCancelable(false);
				PatientDoctorSearch m = doctorItems.get(position);
				doctorid = m.getDoctorId();
				setmydoctor();
			}
		});

		gmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatientDoctorSearch m = doctorItems.get(position);
				final String emailid = m.getEmailId();
				// An empty address only shows a toast, and no mail intent is built.
				if (emailid.length() == 0) {
					Toast.makeText(v.getContext(), "Email Not Found", Toast.LENGTH_SHORT).show();
				} else {
					try {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						final PackageManager pm = activity.getPackageManager();
						final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

						// Prefer the Gmail app when it is installed
						ResolveInfo best = null;
						// When several handlers match, the last one in the list wins, since best
						// is overwritten on each hit. With no match, the plain ACTION_SEND intent
						// is left for the system to resolve.
						for (final ResolveInfo info : matches)
							if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
								best = info;
						if (best != null) {
							emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
							emailIntent.setAction(android.content.Intent.ACTION_SEND);
						}
						// The recipient goes in as a one-element array, as EXTRA_EMAIL expects.
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailid});
						activity.startActivity(emailIntent);
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "No App To Open Email", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatientDoctorSearch m = doctorItems.get(position);
				String phonenumm = m.getPhoneId();
				String landphone;
				// Only the land phone is dialled, so a row with just a mobile number gets the
				// NoMobileNumber toast.
				if (m.getLandPhone() != null && !m.getLandPhone().equals("")) {
					landphone = m.getLandPhone();
					try {
						String number = landphone;
						// ACTION_DIAL opens the dialer with the number filled in, e.g. tel:12345.
						// It places no call itself, so no call permission is needed.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + number));
						activity.startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.NoSim), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.NoMobileNumber), Toast.LENGTH_SHORT).show();
				}
			}
		});

		PatientDoctorSearch m = doctorItems.get(position);
		String fisrtname = m.getTitle();
		String lastname = m.getLastName();
		String docname = fisrtname + " " + lastname;

		String imagename = m.getImageName();
		// matches needs the whole name to fit, and \b needs a non-word character or the end of the
		// name after the title. "DR.A" and "Dr" keep their title, while "Drake" fails the test and
		// is shown as "Dr. Drake" followed by the last name.
		if (!fisrtname.matches("(Dr|DR)\\b.*")) {
			doctorname.setText("Dr. " + docname);
		} else {
			doctorname.setText(docname);
		}
		departmentname.setText(m.getDepartment());
		qualificationname.setText(m.getQualification());
		place.setText(m.getPlace());
		department.setText(m.getDepartment());
		// The literal text "null" counts as missing, as do null and empty strings; the same
		// three-way test guards the other optional fields below.
		if (m.getDescription() != null && !m.getDescription().equals("null") && !m.getDescription().equals("")) {
			description.setVisibility(View.VISIBLE);
			description.setText(m.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}

		if (m.getAddress2() != null && !m.getAddress2().equals("null") && !m.getAddress2().equals("")) {
			experience.setVisibility(View.VISIBLE);
			// Address2 is shown as years of experience, so "5" becomes "5 Years Experience".
			experience.setText(m.getAddress2() + " Years Experience");
		} else {
			experience.setVisibility(View.GONE);
		}

		if (m.getGender() != null && !m.getGender().equals("null") && !m.getGender().equals("")) {
			gender.setVisibility(View.VISIBLE);
			gender.setText(m.getGender());
		} else {
			gender.setVisibility(View.GONE);
		}

		if (m.getLandPhone() != null && !m.getLandPhone().equals("") && !m.getLandPhone().equals("null")) {
			workphone.setVisibility(View.VISIBLE);
			workphone.setText(m.getLandPhone());
		} else {
			workphone.setVisibility(View.GONE);
		}

		if (m.getProviderName() != null && !m.getProviderName().equals("") && !m.getProviderName().equals("null")) {
			providername.setVisibility(View.VISIBLE);
			providername.setText(m.getProviderName());
		} else {
			providername.setVisibility(View.GONE);
		}

		// An empty image name uses the bundled pro drawable. Otherwise the name is appended to
		// Config.image_folder and loaded with the shared options.
		if (imagename.equals("")) {
			thumbnail.setImageResource(R.drawable.pro);
		} else {
			String imagedisplay = Config.image_folder + imagename;
			loader.displayImage(imagedisplay, thumbnail, options, null);
		}
		return rowView;
	}

	private void setmydoctor() {
		// The token is copied into Config.ACCESS_TOKEN. getHeaders reads that field when Volley
		// asks for headers, not when the request object is built.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();
		loading_Trans_care_add.setVisibility(View.VISIBLE);
		String URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid;
		// The healthapp_id query is added only when that ID is non-empty. With doctor ID "42" and
		// healthapp_id "7", the URL ends in "42?healthapp_id=7".
		if (!PatientDoctorSearchActivity.healthapp_id.equals("")) {
			URL = AppAPIUrl.URL_PATIENT_SET_MYDOCTOR + doctorid + "?healthapp_id="
					+ PatientDoctorSearchActivity.healthapp_id;
		}

		jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				MyLog.d(TAG, "SetDoctor Response: " + response.toString());
				// The overlay is hidden on any reply and shown again only when a token refresh
				// starts.
				loading_Trans_care_add.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response.toString());
					// A status key is checked before an error key, and a body with neither is
					// treated as a server error.
					if(jObj.has("status"))
					{
						String status = jObj.getString("status");
						if (status.equals("success")) {
							Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(activity, PatientMyCareTeamActivity.class);
							intent.putExtra("health_app_id", PatientDoctorSearchActivity.healthapp_id);
							intent.putExtra("name", PatientDoctorSearchActivity.familyName);
							activity.startActivity(intent);
							// After a successful add, the care team screen opens and the current
							// activity finishes, so pressing back does not return to the search.
							activity.finish();
							activity.overridePendingTransition(0, 0);
						} else if (status.equals("error")) {
							Toast.makeText(activity, "" + jObj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					}else if(jObj.has("error"))
					{
						String error_message = jObj.getString("error");
						// invalid_grant starts a refresh through AccessToken with the same request
						// and tag, and keeps the overlay up. Any other error text is shown as a
						// toast.
						if(error_message.equals("invalid_grant"))
						{
							loading_Trans_care_add.setVisibility(View.VISIBLE);
							AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");
						}
						else
						{
							Toast.makeText(activity, ""+error_message, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						loading_Trans_care_add.setVisibility(View.GONE);
						Toast.makeText(activity, "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "SetDoctor Error: " + error.getMessage());
				// Volley reports 401 and 403 replies as AuthFailureError, which starts the same
				// token refresh. Other failures only hide the overlay, with no message.
				if (error instanceof AuthFailureError) {
					loading_Trans_care_add.setVisibility(View.VISIBLE);
					AccessToken.GetAccessToken(activity, jsonObjReq, null, null, "req_patient_set_mydoctor");
				} else {
					loading_Trans_care_add.setVisibility(View.GONE);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each attempt sends JSON accept and content types plus the bearer token.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
				return headers;
			}
		};

		// The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag is the same string that both callbacks pass to AccessToken.GetAccessToken.
		AppController.getInstance().addToRequestQueue(jsonObjReq, "req_patient_set_mydoctor");
	}
}
