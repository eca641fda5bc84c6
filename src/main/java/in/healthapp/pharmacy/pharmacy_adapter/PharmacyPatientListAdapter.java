/*
 * Adapter for a ListView that shows pharmacy patients, one row per PharmacyMyPatient in the list
 * passed in. getView reuses row views through a ViewHolder stored in the view's tag. It fills in
 * the name, ID, mobile, email and address, hides the rows whose value is blank, and colours rows
 * alternately by position. Each row's view button opens a dialog with the patient's full details,
 * in which every optional field's line is hidden when its value is missing.
 */
package in.healthapp.pharmacy.pharmacy_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.pharmacy.pharmacy_data.PharmacyMyPatient;

import java.util.ArrayList;

/**
 * The adapter reads the list it was given directly, so callers that change that list must call
 * notifyDataSetChanged for the ListView to update.
 */
public class PharmacyPatientListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<PharmacyMyPatient> patientlist;
	JsonObjectRequest jsonObjReq_Reports;
	Typeface Font_Regular,Font_Bold;
	int current_pos=0;
	String TAG = getClass().getSimpleName();
	private PrefManager_Token prefM_token;

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		TextView patientname,mobile,healthappid,email,address;
		Button btnview;
		LinearLayout emaillayout,addresslayout,mobilelayout1;
	}

	public PharmacyPatientListAdapter(Activity activity, ArrayList<PharmacyMyPatient> patientlist) {
		this.activity = activity;
		this.patientlist = patientlist;

		// Both typefaces are loaded from assets once, when the adapter is built, and are reused
		// for every row and dialog.
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
		prefM_token = new PrefManager_Token(activity);


	}

	@Override
	public int getCount() {
		return patientlist.size();
	}

	@Override
	public Object getItem(int location) {
		return patientlist.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The inflater is fetched from the activity the first time getView runs and is kept after
		// that.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means the ListView has no row to recycle, so a new one is inflated
		// and its holder is attached as the tag. Otherwise the holder stored on the recycled view
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pharmacy_patient_list_row, null);

			holder.patientname= (TextView) convertView.findViewById(R.id.patientname);
			holder.mobile= (TextView) convertView.findViewById(R.id.mobile);
			holder.healthappid= (TextView) convertView.findViewById(R.id.healthappid);
			holder.email= (TextView) convertView.findViewById(R.id.email);
			holder.address= (TextView) convertView.findViewById(R.id.address);
			holder.emaillayout= (LinearLayout)convertView.findViewById(R.id.emaillayout);
			holder.addresslayout= (LinearLayout)convertView.findViewById(R.id.addresslayout);
			holder.mobilelayout1= (LinearLayout)convertView.findViewById(R.id.mobilelayout1);

			holder.btnview=(Button)convertView.findViewById(R.id.btnview);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is set on every call because a recycled row keeps the colour from its
		// last position. Positions 1, 3, 5 get list_evencolor, and positions 0, 2, 4 get
		// list_oddcolor.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));
		}

		holder.patientname.setTypeface(Font_Regular);
		holder.mobile.setTypeface(Font_Regular);
		holder.healthappid.setTypeface(Font_Regular);
		holder.email.setTypeface(Font_Regular);
		holder.address.setTypeface(Font_Regular);
		holder.btnview.setTypeface(Font_Regular, Typeface.BOLD);

		// A new listener is attached on every bind, replacing the one left on a recycled button,
		// so the captured position always belongs to the row now shown.
		holder.btnview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The patient is looked up at click time by the bound position. If the list
				// changed after binding, a different entry at that index is shown.
				final PharmacyMyPatient m = patientlist.get(position);

					final Dialog alertDialog = new Dialog(activity);
					// The no-title window feature is requested before setContentView, which
					// Android requires for window features to apply.
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertDialog.setContentView(R.layout.pharmacy_viewpatient_dialog);
					alertDialog.setCancelable(true);

				TextView heading = (TextView) alertDialog.findViewById(R.id.heading);
				TextView patientname1 = (TextView) alertDialog.findViewById(R.id.patientname);
				TextView healthappid1 = (TextView) alertDialog.findViewById(R.id.healthappid);
				TextView mobile1 = (TextView) alertDialog.findViewById(R.id.mobile);
				LinearLayout mobilelayout = (LinearLayout) alertDialog.findViewById(R.id.mobilelayout);

				TextView workphone1 = (TextView) alertDialog.findViewById(R.id.workphone);
				LinearLayout workphonelayout = (LinearLayout) alertDialog.findViewById(R.id.workphonelayout);

				TextView email1 = (TextView) alertDialog.findViewById(R.id.email);
				LinearLayout emaillayout = (LinearLayout) alertDialog.findViewById(R.id.emaillayout);

				TextView address1 = (TextView) alertDialog.findViewById(R.id.address);
				LinearLayout addresslayout = (LinearLayout) alertDialog.findViewById(R.id.addresslayout);

				TextView occupation = (TextView) alertDialog.findViewById(R.id.occupation);
				LinearLayout occupationlayout = (LinearLayout) alertDialog.findViewById(R.id.occupationlayout);

				TextView gender = (TextView) alertDialog.findViewById(R.id.gender);
				LinearLayout genderlayout = (LinearLayout) alertDialog.findViewById(R.id.genderlayout);

				TextView country = (TextView) alertDialog.findViewById(R.id.country);
				LinearLayout countrylayout = (LinearLayout) alertDialog.findViewById(R.id.countrylayout);

				TextView state = (TextView) alertDialog.findViewById(R.id.state);
				LinearLayout statelayout = (LinearLayout) alertDialog.findViewById(R.id.statelayout);

				TextView district = (TextView) alertDialog.findViewById(R.id.district);
				LinearLayout districtlayout = (LinearLayout) alertDialog.findViewById(R.id.districtlayout);

				TextView city = (TextView) alertDialog.findViewById(R.id.city);
				LinearLayout citylayout = (LinearLayout) alertDialog.findViewById(R.id.citylayout);


				heading.setTypeface(Font_Bold);
				patientname1.setTypeface(Font_Regular);
				healthappid1.setTypeface(Font_Regular);
				mobile1.setTypeface(Font_Regular);
				workphone1.setTypeface(Font_Regular);
				email1.setTypeface(Font_Regular);
				address1.setTypeface(Font_Regular);
				country.setTypeface(Font_Regular);
				state.setTypeface(Font_Regular);
				district.setTypeface(Font_Regular);
				occupation.setTypeface(Font_Regular);
				city.setTypeface(Font_Regular);
				gender.setTypeface(Font_Regular);
				// Name and ID are always shown. A null value concatenates to the text ": null".
				patientname1.setText(": " + m.getFirst_Name());
				healthappid1.setText(": " + m.getHID());

				// Each optional line below is shown only when its value passes the check and is
				// hidden otherwise. Address and district accept anything that is non-null and not
				// "". Email, occupation, gender, country, state and city also add an isEmpty
				// check, which rejects the same strings.
				if (m.getAddress1() != null && !m.getAddress1().equals("")) {
					addresslayout.setVisibility(View.VISIBLE);
					address1.setText(": " + m.getAddress1());
				}
				else{
					addresslayout.setVisibility(View.GONE);
				}
				// Work phone and mobile also reject the literal text "null", so a value stored as
				// the string "null" hides the line as well.
				if (m.getLandPhone() != null && !m.getLandPhone().equals("") && !m.getLandPhone().isEmpty()&&
						!m.getLandPhone().equals("null")) {
					workphonelayout.setVisibility(View.VISIBLE);
					workphone1.setText(": " + m.getLandPhone());
				}else{
					workphonelayout.setVisibility(View.GONE);
				}
				if (m.getMobile() != null && !m.getMobile().equals("") && !m.getMobile().isEmpty()&&
						!m.getMobile().equals("null")) {
					mobilelayout.setVisibility(View.VISIBLE);
					mobile1.setText(": " + m.getMobile());
				}
				else{
					mobilelayout.setVisibility(View.GONE);
				}
				if (m.getEmail() != null && !m.getEmail().equals("") && !m.getEmail().isEmpty()) {
					emaillayout.setVisibility(View.VISIBLE);
					email1.setText(": " + m.getEmail());
				}
				else{
					emaillayout.setVisibility(View.GONE);
				}
				if (m.getOccupation() != null && !m.getOccupation().equals("") && !m.getOccupation().isEmpty()) {
					occupationlayout.setVisibility(View.VISIBLE);
					occupation.setText(": " + m.getOccupation());
				}
				else{
					occupationlayout.setVisibility(View.GONE);
				}
				if (m.getGender() != null && !m.getGender().equals("") && !m.getGender().isEmpty()) {
					genderlayout.setVisibility(View.VISIBLE);
					gender.setText(": " + m.getGender());
				}
				else{
					genderlayout.setVisibility(View.GONE);
				}
				if (m.getCountry() != null && !m.getCountry().equals("") && !m.getCountry().isEmpty()){
					countrylayout.setVisibility(View.VISIBLE);
					country.setText(": " + m.getCountry());
				}
				else{
					countrylayout.setVisibility(View.GONE);
				}
				if (m.getState() != null && !m.getState().equals("") && !m.getState().isEmpty()) {
					statelayout.setVisibility(View.VISIBLE);
					state.setText(": " + m.getState());
				}
				else{
					statelayout.setVisibility(View.GONE);
				}
				if (m.getDistrict() != null && !m.getDistrict().equals("")) {
					districtlayout.setVisibility(View.VISIBLE);
					district.setText(": " + m.getDistrict());
				}
				else{
					districtlayout.setVisibility(View.GONE);
				}
				if (m.getCity() != null && !m.getCity().equals("") && !m.getCity().isEmpty()) {
					citylayout.setVisibility(View.VISIBLE);
					city.setText(": " + m.getCity());
				}
				else{
					citylayout.setVisibility(View.GONE);
				}


				alertDialog.show();
				}
		});

		PharmacyMyPatient m = patientlist.get(position);

		// The row shows only name, ID, mobile, email and address. Unlike the dialog, each optional
		// value is prefixed with a space rather than ": ".
		holder.patientname.setText(m.getFirst_Name());
		holder.healthappid.setText(m.getHID());

		// Each optional row is set to VISIBLE or GONE on every bind, so a recycled row never keeps
		// the visibility from a previous patient. Mobile, as in the dialog, also treats the text
		// "null" as missing.
		if (m.getMobile() != null && !m.getMobile().equals("") && !m.getMobile().isEmpty() && !m.getMobile().equals("null")) {
			holder.mobilelayout1.setVisibility(View.VISIBLE);
			holder.mobile.setText(" " + m.getMobile());
		}else{
			holder.mobilelayout1.setVisibility(View.GONE);
		}
		if (m.getEmail() != null && !m.getEmail().equals("") && !m.getEmail().isEmpty()) {
			holder.emaillayout.setVisibility(View.VISIBLE);
			holder.email.setText(" " + m.getEmail());
		}else{
			holder.emaillayout.setVisibility(View.GONE);
		}
		if (m.getAddress1() != null && !m.getAddress1().equals("") && !m.getAddress1().isEmpty()) {
			holder.addresslayout.setVisibility(View.VISIBLE);
			holder.address.setText(" " + m.getAddress1());
		}else{
			holder.addresslayout.setVisibility(View.GONE);
		}


		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
