/*
 * Lists collection labs for a home visit, reading every field from parallel static lists in
 * HomeVisitSelectLabFragment by row position. Each row shows the lab name, address, contact number
 * and name, city, opening hours and, when present, its facility. The select button stores that
 * lab's open and close times in the static fields here, sets PatientHomeVisit_Activity.labId and
 * calls loadSelectLabFragment; the contact button opens the phone dialer with the lab's number.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;
import in.healthapp.customer.cust_fragment.HomeVisitSelectLabFragment;

public class SearchLabAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;

	Typeface Font_Regular, Font_Bold;
	/**
	 * Open and close times of the most recently selected lab; static, so they outlive any one
	 * adapter instance.
	 */
	public static String labStartTime = "";
	public static String labCloseTime = "";

	public SearchLabAdapter(Activity a) {
		activity = a;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_bold));
	}

	@Override
	public int getCount() {
		// arrayName1 sets the row count; every other parallel list read in getView must be at
		// least this long, or binding throws IndexOutOfBoundsException.
		return HomeVisitSelectLabFragment.arrayName1.size();
	}

	@Override
	public Object getItem(int position) {
		return HomeVisitSelectLabFragment.arrayName1.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {
		View view = vi;
		// A recycled row is reused as is; its views are looked up again on each bind.
		if (vi == null)
			view = inflater.inflate(R.layout.list_row_selectlab, null);

		// Position 0 uses request_row, 1 request_row_alternate, 2 request_row again.
		if (position % 2 == 0) {
			view.setBackgroundColor(view.getResources().getColor(
					R.color.request_row));
		}
		else {
			view.setBackgroundColor(view.getResources().getColor(
                    R.color.request_row_alternate));
		}

		TextView txtName = (TextView) view
				.findViewById(R.id.hv_list_lab);
		TextView txtDistance = (TextView) view
				.findViewById(R.id.hv_list_distance);
		TextView txtContactNumber = (TextView) view
				.findViewById(R.id.hv_list_contactNum);
		TextView txtContactName = (TextView) view
				.findViewById(R.id.hv_list_contactName);
		TextView txtLabtime = (TextView) view
				.findViewById(R.id.hv_list_labtime);
		TextView txtFacility = (TextView) view
				.findViewById(R.id.hv_list_facility);
		TextView facilityhint = (TextView) view
				.findViewById(R.id.facilityhint);
		TextView txtcity = (TextView) view
				.findViewById(R.id.hv_list_city);

		Button btnSelect = (Button) view
				.findViewById(R.id.btn_hv_notify);
		Button btnContact = (Button) view
				.findViewById(R.id.btn_hv_contact);

		txtName.setTypeface(Font_Regular);
		txtDistance.setTypeface(Font_Regular);
		txtContactNumber.setTypeface(Font_Regular);
		txtContactName.setTypeface(Font_Regular);
		txtLabtime.setTypeface(Font_Regular);
		txtFacility.setTypeface(Font_Regular);
		txtcity.setTypeface(Font_Regular);
		btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
		btnContact.setTypeface(Font_Regular, Typeface.BOLD);

		if (HomeVisitSelectLabFragment.arrayName1.size() > 0) {
			txtName.setText(HomeVisitSelectLabFragment.arrayName1.get(position));
			// The address is shown in the view named for distance.
			txtDistance.setText(HomeVisitSelectLabFragment.arrayAddress.get(position));
			txtContactNumber.setText(HomeVisitSelectLabFragment.arrayMobile1.get(position));
			txtContactName.setText(HomeVisitSelectLabFragment.arrayContactName1.get(position));
			txtcity.setText(HomeVisitSelectLabFragment.arraycity.get(position));
			// Example: "09:00" and "18:00" display as "09:00 to 18:00".
			txtLabtime.setText(HomeVisitSelectLabFragment.arrayOpenTime1.get(position) + " to "
					+ HomeVisitSelectLabFragment.arrayCloseTime1.get(position));

			// hide the facility row when the lab has no facility
			if ("".equals(HomeVisitSelectLabFragment.facilityList.get(position))) {
				// Both visibilities are set explicitly because a recycled row keeps the previous
				// lab's state; a null facility is not equal to "" and so shows the hint with empty
				// text.
				facilityhint.setVisibility(View.GONE);
				txtFacility.setVisibility(View.GONE);
			}
			else {
				facilityhint.setVisibility(View.VISIBLE);
				txtFacility.setVisibility(View.VISIBLE);
				txtFacility.setText(HomeVisitSelectLabFragment.facilityList.get(position));
			}

			// select notify button on click
			btnSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Values are read at click time from the static lists, using the position
					// captured at bind.
					labStartTime = HomeVisitSelectLabFragment.arrayOpenTime1.get(position);
					labCloseTime = HomeVisitSelectLabFragment.arrayCloseTime1.get(position);

					PatientHomeVisit_Activity.labId = HomeVisitSelectLabFragment.arrayLabId1.get(position);
					PatientHomeVisit_Activity.loadSelectLabFragment(activity);
					Toast.makeText(activity,
							"You've selected " + HomeVisitSelectLabFragment.arrayName1.get(position) + " collection center.",
									Toast.LENGTH_SHORT).show();
				}
			});

			// contact button on click
			btnContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// The stored number is trimmed and prefixed, so " 12345 " becomes
						// "tel:12345".
						String phone_no = "tel:"
								+ HomeVisitSelectLabFragment.arrayMobile1
										.get(position).trim();
						// ACTION_DIAL only opens the dialer with the number filled in; nothing is
						// dialled until the user confirms.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse(phone_no));

						activity.startActivity(callIntent);
					} catch (Exception e) {
						// Any failure to start the dialer, such as no app handling the intent,
						// ends here with a short message.
						Toast.makeText(activity, "No Sim Found To Dial",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return view;
	}

}
