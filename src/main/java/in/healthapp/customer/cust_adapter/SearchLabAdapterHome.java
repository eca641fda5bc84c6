/*
 * Fills each row of a lab search list from parallel static lists on PatienHomeSearchLabFragment,
 * all read by the same row position. arrayName1 alone decides the row count. Each row shows the
 * lab's name, address, contact, city, hours, facilities and whether collection is available. The
 * Select button appears only where collection is available. Tapping it stores that lab's open and
 * close times and id in this class's static fields, then starts DirectRequestHomeVisitActivity
 * with them plus the id and family name given to the constructor. The Contact button opens the
 * phone dialer with the lab's number.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.DirectRequestHomeVisitActivity;
import in.healthapp.customer.cust_fragment.PatienHomeSearchLabFragment;

public class SearchLabAdapterHome extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	Typeface Font_Regular, Font_Bold;
	String healthapp_id, familyName;
	/**
	 * These are static, so each Select tap overwrites them and they can be read without an adapter
	 * instance; they stay empty strings until the first tap.
	 */
	public static String labStartTime = "";
	public static String labCloseTime = "";
	public static String labId = "";

	/**
	 * Both typefaces are loaded from assets once here, by names held in string resources, so
	 * getView does not reread asset files for every row.
	 */
	public SearchLabAdapterHome(Activity activity, String healthapp_id,
			String familyName) {
		this.activity = activity;
		this.healthapp_id = healthapp_id;
		this.familyName = familyName;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.Font_Regular = Typeface.createFromAsset(this.activity.getAssets(),
				this.activity.getResources()
						.getString(R.string.font_regular));
		this.Font_Bold = Typeface.createFromAsset(this.activity.getAssets(),
				this.activity.getResources().getString(R.string.font_bold));
	}

	@Override
	public int getCount() {
		// Only arrayName1 is counted, so every other parallel list read in getView must hold at
		// least this many entries, or get(position) throws IndexOutOfBoundsException.
		return PatienHomeSearchLabFragment.arrayName1.size();
	}

	@Override
	public Object getItem(int position) {
		return PatienHomeSearchLabFragment.arrayName1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as is; with no cached holder, every child view is looked up
		// again on each call.
		if (vi == null) {
			vi = inflater.inflate(R.layout.list_row_selectlab, null);
		}

		// Even positions (0, 2, 4) get request_row and odd ones get request_row_alternate. The
		// colour is set on every call because a recycled row still carries the colour of its
		// previous position.
		if (position % 2 == 0) {
			vi.setBackgroundColor(vi.getResources().getColor(
					R.color.request_row));
		} else {
			vi.setBackgroundColor(vi.getResources().getColor(
					R.color.request_row_alternate));
		}

		TextView txtName = (TextView) vi.findViewById(R.id.hv_list_lab);
		TextView txtDistance = (TextView) vi.findViewById(R.id.hv_list_distance);
		TextView txtContactNumber = (TextView) vi
				.findViewById(R.id.hv_list_contactNum);
		TextView txtContactName = (TextView) vi
				.findViewById(R.id.hv_list_contactName);
		TextView txtLabtime = (TextView) vi.findViewById(R.id.hv_list_labtime);
		final TextView txtFacility = (TextView) vi
				.findViewById(R.id.hv_list_facility);
		final TextView hv_list_collection = (TextView) vi
				.findViewById(R.id.hv_list_collection);
		final TextView facilityhint = (TextView) vi
				.findViewById(R.id.facilityhint);
		final TextView txtcity = (TextView) vi.findViewById(R.id.hv_list_city);
		Button btnSelect = (Button) vi.findViewById(R.id.btn_hv_notify);
		Button btnContact = (Button) vi.findViewById(R.id.btn_hv_contact);
		final LinearLayout collectionlinear = (LinearLayout) vi
				.findViewById(R.id.collectionlinear);

		txtName.setTypeface(Font_Regular);
		txtDistance.setTypeface(Font_Regular);
		txtContactNumber.setTypeface(Font_Regular);
		txtContactName.setTypeface(Font_Regular);
		txtLabtime.setTypeface(Font_Regular);
		txtFacility.setTypeface(Font_Regular);
		hv_list_collection.setTypeface(Font_Regular);
		txtcity.setTypeface(Font_Regular);
		btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
		btnContact.setTypeface(Font_Regular, Typeface.BOLD);
		collectionlinear.setVisibility(View.VISIBLE);

		// getCount is 0 when arrayName1 is empty, so getView is normally not reached then; if it
		// is, the row is returned without text or listeners.
		if (PatienHomeSearchLabFragment.arrayName1.size() > 0) {

			txtName.setText(PatienHomeSearchLabFragment.arrayName1
					.get(position));
			txtDistance.setText(PatienHomeSearchLabFragment.arrayAddress
					.get(position));
			txtContactNumber.setText(PatienHomeSearchLabFragment.arrayMobile1
					.get(position));
			txtContactName
					.setText(PatienHomeSearchLabFragment.arrayContactName1
							.get(position));
			txtcity.setText(PatienHomeSearchLabFragment.arraycity
					.get(position));

			// Opening "09:00" and closing "18:00" display as "09:00 to 18:00".
			txtLabtime.setText(PatienHomeSearchLabFragment.arrayOpenTime1
					.get(position)
					+ " to "
					+ PatienHomeSearchLabFragment.arrayCloseTime1.get(position));
			// An empty facility string hides both the label and the value. Both branches set
			// visibility because a recycled row may have been hidden for an earlier lab.
			if (PatienHomeSearchLabFragment.facilityList.get(position).equals("")) {
				facilityhint.setVisibility(View.GONE);
				txtFacility.setVisibility(View.GONE);
			} else {
				facilityhint.setVisibility(View.VISIBLE);
				txtFacility.setVisibility(View.VISIBLE);
				txtFacility
						.setText(PatienHomeSearchLabFragment.facilityList
								.get(position));
			}
			// The flag is compared as the exact, case-sensitive string "true". Any other value,
			// "True" included, shows Not Available in red and hides Select.
			if (PatienHomeSearchLabFragment.arraycollectioncenter.get(position).equals("true")) {
				hv_list_collection.setText("Available");
				hv_list_collection.setTextColor(activity.getResources()
						.getColor(R.color.green900));
				btnSelect.setVisibility(View.VISIBLE);
			} else {
				hv_list_collection.setText("Not Available");
				hv_list_collection.setTextColor(Color.RED);
				btnSelect.setVisibility(View.GONE);
			}

			// Listeners are replaced on each bind, so a recycled row's buttons act on the current
			// position, not the one it was first built for.
			btnSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					labStartTime = PatienHomeSearchLabFragment.arrayOpenTime1
							.get(position);
					labCloseTime = PatienHomeSearchLabFragment.arrayCloseTime1
							.get(position);
					labId = PatienHomeSearchLabFragment.arrayLabId1
							.get(position);
					Toast.makeText(
							activity,
							"You've selected "
									+ PatienHomeSearchLabFragment.arrayName1
											.get(position) + " collection center.",
							Toast.LENGTH_SHORT).show();
					// The static values just assigned are copied into extras, so the started
					// activity gets them through the intent as well.
					Intent i = new Intent(activity,
							DirectRequestHomeVisitActivity.class);
					i.putExtra("starttime", labStartTime);
					i.putExtra("closetime", labCloseTime);
					i.putExtra("health_app_id", healthapp_id);
					i.putExtra("name", familyName);
					i.putExtra("labId", labId);
					activity.startActivity(i);
					// Passing 0 for both animations turns off the transition between the
					// activities.
					activity.overridePendingTransition(0, 0);
				}
			});
			btnContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Spaces around the number are trimmed before it forms a tel: URI.
						// ACTION_DIAL only opens the dialer with the number filled in, so no call
						// starts by itself. Any exception, such as no app handling the intent,
						// shows a toast instead.
						String uri = "tel:"
								+ PatienHomeSearchLabFragment.arrayMobile1.get(
										position).trim();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(uri));
						activity.startActivity(intent);

					} catch (Exception e) {
						Toast.makeText(activity, "No Sim Found To Dial",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return vi;
	}
}
