/*
 * Shows health packages in a list, one row each with name, description and details. A row is
 * reused when convertView is supplied, but its child views are looked up again on every call. The
 * View labs button only shows an "Under Construction" toast.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.cust_data.PatientHealthPackage;

import java.util.ArrayList;

public class PatientHealthPackageAdapter extends BaseAdapter {
	Activity activity;
	private ArrayList<PatientHealthPackage> packagelist;
	LayoutInflater inflater;
	Typeface Font_Regular, Font_Bold;

	public PatientHealthPackageAdapter(Activity a,
			ArrayList<PatientHealthPackage> packagelist) {
		activity = a;
		this.packagelist = packagelist;
		// The inflater is fetched once here, so getView can inflate without looking it up.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_bold));
	}

	public int getCount() {
		return packagelist.size();
	}

	public Object getItem(int position) {
		return packagelist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.patient_healthpackage_row, null);
		// Both branches use request_row, so every row gets the same background whatever its
		// position.
		if (position % 2 == 0) {
			vi.setBackgroundColor(vi.getResources().getColor(
					R.color.request_row));
		} else {
			vi.setBackgroundColor(vi.getResources().getColor(
					R.color.request_row));
		}
		TextView packagename = (TextView) vi.findViewById(R.id.packagename);
		TextView packagedesc = (TextView) vi.findViewById(R.id.packagedesc);
		TextView packagedetails = (TextView) vi
				.findViewById(R.id.packagedetails);
		Button viewlabs = (Button) vi.findViewById(R.id.viewlabs);

		// The name uses the regular font in bold style, and the details keep the layout's own
		// font.
		packagename.setTypeface(Font_Regular, Typeface.BOLD);
		packagedesc.setTypeface(Font_Regular);
		viewlabs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(activity, "Under Construction",
						Toast.LENGTH_SHORT).show();
			}
		});
		// Text is set last, from the item at this position, which replaces whatever a recycled row
		// showed before.
		PatientHealthPackage m = packagelist.get(position);
		packagename.setText(m.getPackageName());
		packagedesc.setText(m.getPackageDesc());
		packagedetails.setText(m.getPackagedetails());
		return vi;
	}
}
