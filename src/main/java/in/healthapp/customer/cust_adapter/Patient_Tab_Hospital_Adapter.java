/*
 * Shows hospitals in a list. Each row reads one index from many parallel raw lists to show the
 * name, address, "district,state" and a thumbnail built from the first image name. The phone icon
 * opens a dialog of the row's numbers, and picking one opens the dialler with that number. Tapping
 * the card opens Patient_HospitalCardClick_Activity with every field of that row. It also passes
 * healthappid and familyname, which are the same for all rows.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.Patient_HospitalCardClick_Activity;
import in.healthapp.helper.CircularImageView;

import java.util.ArrayList;

public class Patient_Tab_Hospital_Adapter extends ArrayAdapter<String> {

	private final Activity context;

	/**
	 * Raw parallel lists, one entry per hospital at the same index as name. getView casts each
	 * entry to String, so each list must hold strings and be at least as long as name.
	 */
	private final ArrayList name;
	private final ArrayList address;
	private final ArrayList mobile;
	private final ArrayList mobiles;
	private final ArrayList lanline;
	private final ArrayList landlines;
	private final ArrayList district;
	private final ArrayList provider;
	private final ArrayList country;
	private final ArrayList username;
	private final ArrayList facilitie;
	private final ArrayList website;
	private final ArrayList description;
	private final ArrayList starttime;
	private final ArrayList closetime;
	private final ArrayList state;
	private final ArrayList email;
	private final ArrayList id;
	private final ArrayList image;
	/**
	 * healthappid and familyname are single values, so every card tap sends the same two values.
	 */
	private final String healthappid;
	private final String familyname;
	ImageLoader loader;
	DisplayImageOptions options;

	public Patient_Tab_Hospital_Adapter(Activity context,ArrayList<String> arrayName1,
							  ArrayList<String> arrayaddress,
							  ArrayList<String> arraymobile,
							  ArrayList<String> arraylandline,
							  ArrayList<String> arraydistrict,
							  ArrayList<String> arrayid,
							  ArrayList<String> image,
							  ArrayList<String> providername,
							  ArrayList<String> facilities,
							  ArrayList<String> email,
							  ArrayList<String> state,
							  ArrayList<String> website,
							  ArrayList<String> description,
							  ArrayList<String> starttime,
							  ArrayList<String> closetime,
							  ArrayList<String> landlines,
							  ArrayList<String> mobiles,
							  ArrayList<String> username,
							  ArrayList<String> country,
							  String healthappid,
							  String familyname) {

		// Passing arrayName1 to the superclass makes the row count equal the number of names.
		super(context, R.layout.patient_tab_hospital_layout, arrayName1);

		this.context = context;
		this.name = arrayName1;
		this.address = arrayaddress; 
		this.mobile = arraymobile;
		this.mobiles = mobiles;
		this.lanline = arraylandline;
		this.landlines = landlines;
		this.district = arraydistrict;
		this.provider=providername;
		this.country=country;
		this.username=username;
		this.facilitie=facilities; 
		this.website=website;
		this.description=description;
		this.starttime=starttime;
		this.closetime=closetime;
		this.state=state;
		this.email=email;
		this.id = arrayid; 
		this.image=image;
		this.healthappid = healthappid;
		this.familyname=familyname;

		loader = ImageLoader.getInstance();
		// hospital_icon2 is the stub while loading and the image for an empty URI or a failed
		// load. RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hospital_icon2)
				.showImageOnFail(R.drawable.hospital_icon2)
				.showStubImage(R.drawable.hospital_icon2).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Sets up the shared ImageLoader singleton with defaults before any row calls
		// displayImage.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();

		// A fresh row is inflated on every call. With a null root the third argument has no
		// effect, and the row is returned unattached.
		View rowView = inflater.inflate(R.layout.patient_tab_hospital_layout,null, true);

		// These are instance fields, but each call reassigns them and uses them only for the row
		// being built.
		txtTitle_Name = (TextView)rowView.findViewById(R.id.name_id);
		txtTitle_Address = (TextView) rowView.findViewById(R.id.address_id);
		img_Moblie = (ImageView)rowView.findViewById(R.id.call);

		txtTitle_Name.setText((CharSequence) name.get(position));
		txtTitle_Address.setText((CharSequence) address.get(position));

		txtTitle_district = (TextView) rowView.findViewById(R.id.district_id);
		CircularImageView image_view = (CircularImageView) rowView.findViewById(R.id.thumbnail);
		CardView cardView = (CardView)rowView.findViewById(R.id.card_view);

		// Values are copied into final locals so the click listeners below capture this row's
		// data, not whatever later calls leave in the fields.
		final String name1=(String) name.get(position);
		final String address1=(String) address.get(position);
		final String district1=(String) district.get(position);
		final String state1=(String) state.get(position);
		final String country1=(String) country.get(position);
		final String mobile1=(String) mobile.get(position);
		final String landline1=(String) lanline.get(position);
		// Every "[" and "]" is removed, so "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg". The same
		// stripping is applied to the extra landline and mobile lists.
		final String image1=((String) image.get(position)).replace("[", "").replace("]","");
		final String provider1=(String) provider.get(position);
		final String facility=(String) facilitie.get(position);
		final String landphones=((String)landlines.get(position)).replace("[", "").replace("]","");
		final String mobilephones=((String) mobiles.get(position)).replace("[", "").replace("]","");
		final String email1=(String) email.get(position);
		final String website1=(String) website.get(position);
		final String description1=(String) description.get(position);
		final String starttime1=(String) starttime.get(position);
		final String closetime1=(String) closetime.get(position);
		final String username1=(String) username.get(position);


		// Shown as district, a comma, then state, with no space after the comma.
		txtTitle_district.setText(district.get(position) + "," + state.get(position));

		// Only the first of several comma-separated images is shown as thumbnail
		if(image1.equals(""))
		{
			image_view.setImageResource(R.drawable.hospital_icon2);
		}
		else
		{
			try {
				if (image1.contains(",")) {
					// Takes the text before the first comma and appends it to
					// Config.HOSPITAL_IMAGE_URL, so "a.jpg,b.jpg" loads only "a.jpg".
					String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1.substring(0, image1.indexOf(","));
					loader.displayImage(imagedisplay, image_view, options, null);
				} else {
					String imagedisplay = Config.HOSPITAL_IMAGE_URL + image1;
					loader.displayImage(imagedisplay, image_view, options, null);
				}
			}catch (Exception e){
				// Any exception while building or requesting the image URL is only logged, and the
				// row is still returned.
				e.printStackTrace();
			}
		}

		img_Moblie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new dialog and contact list are built on each tap, so the numbers always match
				// this row.
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.hospital_custom_phone);

				ListView list =(ListView) dialog.findViewById(R.id.list_contacts);

				// Order is primary landline, primary mobile, then the extra landlines, then the
				// extra mobiles. The two primary numbers are added even when empty.
				final ArrayList<String> contactlist = new ArrayList<String>();
				contactlist.add(landline1);
				contactlist.add(mobile1);
				// Empty parts are skipped, so "111,,222" adds "111" and "222". An empty string
				// splits to one empty part, which adds nothing.
				String[] landData = landphones.split(",");
				for(int i=0;i<landData.length;i++)
				{
					if(!landData[i].equals(""))
					{
						contactlist.add(landData[i]);
					}
				}

				String[] mobileData = mobilephones.split(",");
				for(int i=0;i<mobileData.length;i++)
				{
					if(!mobileData[i].equals(""))
					{
						contactlist.add(mobileData[i]);
					}
				}

				// The list shows the collected numbers, and a tapped index maps straight back into
				// contactlist.
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getContext(),R.layout.list_text_contact_no,contactlist);
				list.setAdapter(listAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long itemId)
					{
						try {
							// ACTION_DIAL opens the dialler with the number filled in rather than
							// placing the call.
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:" + contactlist.get(pos)));
							getContext().startActivity(callIntent);
							// The dialog closes only after startActivity succeeds. If it throws,
							// the NoSim toast is shown and the dialog stays open.
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(getContext(),getContext().getResources().getString(R.string.NoSim),Toast.LENGTH_SHORT).show();
						}

					}
				});
				dialog.show();
			}
		});

		
		cardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the bracket-stripped image and extra phone strings rather than the raw
				// list entries. The hospital id is converted with String.valueOf before it is
				// sent.
				Intent i = new Intent(context, Patient_HospitalCardClick_Activity.class);
				i.putExtra("name_id", name1);
				i.putExtra("address_id",address1);
				i.putExtra("district_id",district1);
				i.putExtra("state_id",state1);
				i.putExtra("country_id",country1);
				i.putExtra("mobile_id",mobile1);
				i.putExtra("opt_mobile_id",mobilephones);
				i.putExtra("landline_id",landline1);
				i.putExtra("opt_landline_id",landphones);
				i.putExtra("image_id", image1);
				i.putExtra("facilities", facility);
				i.putExtra("provider_id", provider1);
				i.putExtra("username_id", username1);
				i.putExtra("email_id", email1);
				i.putExtra("website_id", website1);
				i.putExtra("description", description1);
				i.putExtra("start_time", starttime1);
				i.putExtra("close_time", closetime1);
				i.putExtra("health_app_id",healthappid);
				i.putExtra("name",familyname);
				i.putExtra("id",String.valueOf(id.get(position)));
				context.startActivity(i);
				// Passing zero for both animations makes the new activity appear without a
				// transition.
				context.overridePendingTransition(0, 0);
				
			}
		});
		
		return rowView;
	}

	Button delete;

	/**
	 * Row views kept as fields and reassigned in each getView call.
	 */
	TextView txtTitle_Name;
	TextView txtTitle_Address;
	ImageView img_Moblie;
	TextView txtTitle_district;

}
