/*
 * Displays labs as rows built from parallel string lists that share one index, so each list must
 * hold at least as many entries as the name list that sets the row count. Each row shows address,
 * contact, city, hours, facilities and collection-center availability, and has two actions.
 * Choosing the lab stores its hours in this class's static fields and its id on
 * PatientHomeVisit_Activity, then asks that activity to load the next fragment. Calling the lab
 * dials its number, first checking the CALL_PHONE permission on API 23 and above.
 */
package in.healthapp.lab.lab_adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;

import java.util.ArrayList;

public class LabListAdapterSearch extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater inflater = null;
	private ArrayList<String> arrayName;
	private ArrayList<String> arrayAddr;
	private ArrayList<String> arrayMobile;
	private ArrayList<String> arrayOpen;
	private ArrayList<String> arrayClose;
	private ArrayList<String> arrayfacility;
	private ArrayList<String> arraycity;
	private ArrayList<String> arraycollectioncenter;
	private ArrayList<String> arrayLabId;

	private ArrayList<String> arrayContact;

	/**
	 * Static, so the values are shared by every instance and outlive the adapter; set when a lab
	 * is chosen and reset to empty by each new adapter.
	 */
	public static String labStartTime;
	public static String labCloseTime;
	Typeface Font_Regular, Font_Bold;


	/**
	 * The lists are kept as given, not copied, so changes the caller makes show up on the next
	 * redraw; the inflater is fetched once here for getView.
	 */
	public LabListAdapterSearch(Activity activity, ArrayList<String> arrName,
			ArrayList<String> arrAddr, ArrayList<String> arrNum,
			ArrayList<String> arrCont, ArrayList<String> arrLabId,ArrayList<String> arrOpen,
			ArrayList<String> arrClose,
			ArrayList<String> facility,
			ArrayList<String> city,
			ArrayList<String> collectioncenter)
	{

		this.activity = activity;
		this.arrayName = arrName;
		this.arrayAddr = arrAddr;
		this.arrayMobile = arrNum;
		this.arrayContact = arrCont;
		this.arrayOpen = arrOpen;
		this.arrayClose = arrClose;
		this.arrayfacility = facility;
		this.arraycity = city;
		this.arraycollectioncenter = collectioncenter;
		this.arrayLabId = arrLabId;

		labStartTime = "";
		labCloseTime = "";

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return arrayName.size();
	}

	public Object getItem(int position)
	{
		return arrayName.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Reuses a recycled row when one is passed in and inflates one otherwise, then refills every
	 * text, visibility and listener for this position, because a recycled row still carries the
	 * lab it last showed.
	 */
	public View getView(final int position, View vi, ViewGroup parent)
	{
		if (vi == null)
			vi = inflater.inflate(R.layout.list_row_selectlab, null);

		Font_Regular = Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_bold));

		// Even positions use request_row and odd ones the alternate; position 3 gives 3 % 2 = 1
		// and takes request_row_alternate.
		if (position % 2 == 0) {
			vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row));
		} else {
			vi.setBackgroundColor(vi.getResources().getColor(R.color.request_row_alternate));
		}

		TextView txtName = (TextView) vi.findViewById(R.id.hv_list_lab);
		TextView txtDistance = (TextView) vi.findViewById(R.id.hv_list_distance);
		TextView txtContactNumber = (TextView) vi.findViewById(R.id.hv_list_contactNum);
		TextView txtContactName = (TextView) vi.findViewById(R.id.hv_list_contactName);
		TextView txtLabtime = (TextView) vi.findViewById(R.id.hv_list_labtime);
		TextView txtFacility = (TextView) vi.findViewById(R.id.hv_list_facility);
		TextView hv_list_collection = (TextView) vi.findViewById(R.id.hv_list_collection);
		TextView facilityhint = (TextView) vi.findViewById(R.id.facilityhint);
		TextView txtcity = (TextView) vi.findViewById(R.id.hv_list_city);
		Button btnSelect = (Button) vi.findViewById(R.id.btn_hv_notify);
		Button btnContact = (Button) vi.findViewById(R.id.btn_hv_contact);
		LinearLayout collectionlinear=(LinearLayout)vi.findViewById(R.id.collectionlinear);

		txtName.setTypeface(Font_Regular);
		txtDistance.setTypeface(Font_Regular);
		txtContactNumber.setTypeface(Font_Regular);
		txtContactName.setTypeface(Font_Regular);
		txtLabtime.setTypeface(Font_Regular);
		txtFacility.setTypeface(Font_Regular);
		txtcity.setTypeface(Font_Regular);
		hv_list_collection.setTypeface(Font_Regular);
		btnSelect.setTypeface(Font_Regular, Typeface.BOLD);
		btnContact.setTypeface(Font_Regular, Typeface.BOLD);

		collectionlinear.setVisibility(View.VISIBLE);

		if(arrayName.size()>0)
		{
			txtName.setText(arrayName.get(position));
			txtDistance.setText(arrayAddr.get(position));
			txtContactNumber.setText(arrayMobile.get(position));
			txtContactName.setText(arrayContact.get(position));
			txtcity.setText(arraycity.get(position));
			txtLabtime.setText(arrayOpen.get(position)+" to "+arrayClose.get(position));

			// Only an exactly empty facility string hides both label and value; any other text,
			// even a single space, shows them.
			if ("".equals(arrayfacility.get(position)))
			{
				facilityhint.setVisibility(View.GONE);
				txtFacility.setVisibility(View.GONE);
			}

			else
			{
				facilityhint.setVisibility(View.VISIBLE);
				txtFacility.setVisibility(View.VISIBLE);
				txtFacility.setText(arrayfacility.get(position));
			}

			// Only the exact string "true" counts as a collection center; "True", null or anything
			// else shows Not Available in red and hides the select button, so that lab cannot be
			// chosen.
			if ("true".equals(arraycollectioncenter.get(position)))
			{
				hv_list_collection.setText("Available");
				hv_list_collection.setTextColor(activity.getResources().getColor(R.color.green900));
				btnSelect.setVisibility(View.VISIBLE);

			}

			else
			{
				hv_list_collection.setText("Not Available");
				hv_list_collection.setTextColor(Color.RED);
				btnSelect.setVisibility(View.GONE);
			}

			// A new listener is set on each bind and captures this position, so a recycled button
			// acts on the lab it now shows.
			btnSelect.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					labStartTime = arrayOpen.get(position);
					labCloseTime = arrayClose.get(position);
					PatientHomeVisit_Activity.labId = arrayLabId.get(position);
					// The static hours and lab id are assigned before loadSelectLabFragment runs,
					// so that call already sees this lab's values.
					PatientHomeVisit_Activity.loadSelectLabFragment(activity);
					Toast.makeText(activity, "You've selected "+arrayName.get(position)+" collection center.", Toast.LENGTH_SHORT).show();
				}
			});

			btnContact.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{

					// The check only starts a permission request and does not wait for the answer,
					// so the call below is tried at once either way; without permission
					// startActivity throws SecurityException, which the catch turns into a toast.
					if (Build.VERSION.SDK_INT >= 23)
					{
						checkContactPermission();
					}

					try {
						// ACTION_CALL places the call directly instead of opening the dialer;
						// trimming keeps stray spaces out of the tel: URI.
						String url = "tel:" + arrayMobile.get(position).trim();
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
					} catch (SecurityException e) {
						Toast.makeText(activity, "Please provide call permission to HealthApp", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		return vi;
	}

	/**
	 * Does nothing once CALL_PHONE is granted. Otherwise, when the platform reports no rationale
	 * is needed it shows an OK/Cancel dialog whose OK sends the request, and in the other case it
	 * requests at once; request code 123 is what the activity's permission-result callback
	 * receives.
	 */
	@TargetApi(23)
	public void checkContactPermission()
	{
		int hasCallPermission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.CALL_PHONE);
		if (hasCallPermission != PackageManager.PERMISSION_GRANTED)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.CALL_PHONE))
			{
				showMessageOKCancel("You need to allow HealthApp access to Location Service",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								ActivityCompat.requestPermissions(activity,
										new String[] { Manifest.permission.CALL_PHONE },
										123);
							}
						});
				return;
			}
			ActivityCompat
					.requestPermissions(activity,
							new String[] { Manifest.permission.CALL_PHONE },
							123);
			return;
		}

	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("Ok", okListener).setNegativeButton("Cancel", null).create().show();
	}
}
