/*
 * Binds a list of declined home-visit requests to list rows and reuses each row's child views
 * through a holder stored as the row's tag. Each row shows the patient name, patient id, visit
 * date, city and description, plus the mobile number when there is one. Controls in the shared row
 * layout that do not apply to declined requests are hidden on every bind. The view button opens a
 * dialog with no title bar that lists the request's full details. Its description, address,
 * pincode and area sections are hidden when those values are null or empty. Both typefaces are
 * loaded once in the constructor from asset paths named in string resources, then applied to the
 * row and dialog views.
 */
package in.healthapp.lab.lab_adapter;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.lab.lab_data.LabHomeVisitDeclinedRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListMyHomeVisitDeclinedAdapter extends BaseAdapter {

	private Activity activity;
	
	private LayoutInflater inflater;	
		/**
		 * Backing data for getCount, getItem and getView, also read when a view click fires. The
		 * adapter keeps the caller's list reference, so changes made to that list show once
		 * notifyDataSetChanged is called.
		 */
		private ArrayList<LabHomeVisitDeclinedRequest> declinedhmevisitlist;
		
		
		/**
		 * Created once per adapter, so asset loading does not repeat for every row or dialog.
		 */
		Typeface Font_Regular,Font_Bold;

		public ListMyHomeVisitDeclinedAdapter(Activity activity,
				ArrayList<LabHomeVisitDeclinedRequest> hmevisightlist) {
			this.activity = activity;
			this.declinedhmevisitlist = hmevisightlist;

			Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
			Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));
		}

		@Override
		public int getCount() {
			return declinedhmevisitlist.size();
		}

		@Override
		public Object getItem(int location) {
			return declinedhmevisitlist.get(location);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so an item's id shifts whenever an item before it is
			// added or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		    // The inflater is fetched on the first getView call and kept for every later row.
		    if (inflater == null)
		        inflater = (LayoutInflater) activity
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		    // A new row is inflated and its children looked up once. A recycled row reuses the
		    // holder from its tag, so every value below must be set for each position or a
		    // recycled row would keep an earlier item's text or visibility.
		    if (convertView == null) {
		    	holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lab_homevisit_completed_row, null);
							
				holder.patientname=(TextView) convertView.findViewById(R.id.patientname);
				holder.patientid=(TextView) convertView.findViewById(R.id.patientid);
				holder.visitddate=(TextView) convertView.findViewById(R.id.visitddate);
				holder.city=(TextView) convertView.findViewById(R.id.city);
				holder.mobile=(TextView) convertView.findViewById(R.id.mobile);
				holder.mobilehint=(TextView) convertView.findViewById(R.id.mobilehint);
				holder.description=(TextView) convertView.findViewById(R.id.description);
				holder.collected_Cb=(CheckBox) convertView.findViewById(R.id.collected_cb);
				holder.addremark=(Button) convertView.findViewById(R.id.addremark);
				holder.btnview=(Button) convertView.findViewById(R.id.btnview);
				holder.btndecline=(Button) convertView.findViewById(R.id.btndecline);
				holder.btnAdjust=(Button) convertView.findViewById(R.id.btnAdjust);
				
				holder.btnviewnotes=(Button) convertView.findViewById(R.id.btnviewnotes);
				
				convertView.setTag(holder);
			}
		    else
		    {
		    	holder = (ViewHolder) convertView.getTag();	
		    }
			
			// Alternates row colours by position: position 0 gets list_oddcolor, position 1 gets
			// list_evencolor, position 2 gets list_oddcolor again.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_evencolor));
			} else {
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_oddcolor));				
			}	
			
	  	   	       
			holder.patientname.setTypeface(Font_Regular);
			holder.patientid.setTypeface(Font_Regular);		
			holder.visitddate.setTypeface(Font_Regular);
			holder.city.setTypeface(Font_Regular);	
			holder.mobile.setTypeface(Font_Regular);	
			holder.mobilehint.setTypeface(Font_Regular);	
			holder.description.setTypeface(Font_Regular);			
					
			holder.addremark.setTypeface(Font_Regular, Typeface.BOLD);
			holder.btnview.setTypeface(Font_Regular, Typeface.BOLD);
			
			holder.btnviewnotes.setTypeface(Font_Regular, Typeface.BOLD);
	
			// The check box and the remark, decline, adjust and notes buttons are hidden on every
			// bind, leaving only the view button active for declined requests.
			holder.collected_Cb.setVisibility(View.GONE);
			holder.addremark.setVisibility(View.GONE);
			holder.btndecline.setVisibility(View.GONE);
			holder.btnAdjust.setVisibility(View.GONE);
			holder.btnviewnotes.setVisibility(View.GONE);
			
	       // A new listener is attached on each bind and captures this call's position, so a
	       // recycled row opens the item it currently shows.
	       holder.btnview.setOnClickListener(new View.OnClickListener() 
 	       { 
	             public void onClick(View argView) 
	             {
	            	 
	            	 // The item is read from the list at click time, so the dialog shows whatever
	            	 // is at that index when the button is pressed.
	            	 LabHomeVisitDeclinedRequest m = declinedhmevisitlist.get(position);
	            	 Dialog alertDialog=new Dialog(activity);
	            	 alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            	 alertDialog.setContentView(R.layout.homevisit_view_dialog);
	            	 alertDialog.setCancelable(true);
	            	 
	            	 TextView heading=(TextView) alertDialog.findViewById(R.id.heading);
	            	 
	            	 TextView patientname=(TextView) alertDialog.findViewById(R.id.patientname);
					 TextView patientid=(TextView) alertDialog.findViewById(R.id.patientid);
					 TextView visitddate=(TextView) alertDialog.findViewById(R.id.visitddate);
					 TextView description=(TextView) alertDialog.findViewById(R.id.description);
					 LinearLayout descriptionlayout=(LinearLayout) alertDialog.findViewById(R.id.descriptionlayout);
					 TextView address=(TextView) alertDialog.findViewById(R.id.address);
					 LinearLayout addresslayout=(LinearLayout) alertDialog.findViewById(R.id.addresslayout);
					 
					 
					 LinearLayout pincodelayout=(LinearLayout) alertDialog.findViewById(R.id.pincodelayout);
				     TextView country=(TextView) alertDialog.findViewById(R.id.country);
					 TextView state=(TextView) alertDialog.findViewById(R.id.state);
					 TextView district=(TextView) alertDialog.findViewById(R.id.district);
					 TextView city=(TextView) alertDialog.findViewById(R.id.city);
					 TextView area=(TextView) alertDialog.findViewById(R.id.area);	
					 TextView pincode=(TextView) alertDialog.findViewById(R.id.pincode);	
					 LinearLayout arealayout=(LinearLayout) alertDialog.findViewById(R.id.arealayout);
	            	 
					 
					 	heading.setTypeface(Font_Bold);
	        	 
	            	 patientname.setTypeface(Font_Regular);
	            	 patientid.setTypeface(Font_Regular);
		    		 visitddate.setTypeface(Font_Regular);
		    		 description.setTypeface(Font_Regular);
		    		 address.setTypeface(Font_Regular);	   
		    		 
		    		 country.setTypeface(Font_Regular);
		    		 state.setTypeface(Font_Regular);
		    		 district.setTypeface(Font_Regular);
		    		 city.setTypeface(Font_Regular);
		    		 area.setTypeface(Font_Regular);
		    		 pincode.setTypeface(Font_Regular);
		    			
		    		 
		    		 patientname.setText(": "+m.getPatient_Name());
		    		 patientid.setText(": "+m.getPatient_id());
		    		 visitddate.setText(": "+m.getVisit_date());
		    		 
		    		// Each optional section is shown only when its value is non-null and
		    		// non-empty. Otherwise the whole labelled layout is hidden rather than showing
		    		// an empty value.
		    		if(m.getDescription() != null && !m.getDescription().equals("")){
		    			descriptionlayout.setVisibility(View.VISIBLE);
		    			description.setText(": "+m.getDescription());
		    		}else{
		    			descriptionlayout.setVisibility(View.GONE);
		    		}
		    		
		    		if(m.getAddress() != null && !m.getAddress().equals("")){
		    			addresslayout.setVisibility(View.VISIBLE);
		    			address.setText(": "+m.getAddress());		    			
		    		}else{
		    			addresslayout.setVisibility(View.GONE);
		    		}
		    		
		    		if(m.getPincode() != null && !m.getPincode().equals("")){
		    			pincodelayout.setVisibility(View.VISIBLE);
		    			pincode.setText(": "+m.getPincode());		    			
		    		}else{
		    			pincodelayout.setVisibility(View.GONE);
		    		}
		    		
		    		if(m.getArea() != null && !m.getArea().equals("") && !m.getArea().isEmpty()){
		    			arealayout.setVisibility(View.VISIBLE);
		    			area.setText(": "+m.getArea());		    			
		    		}else{
		    			arealayout.setVisibility(View.GONE);
		    		}
		    		   		 
		    		 // These four fields are always shown. A null value becomes the text ": null"
		    		 // through string concatenation.
		    		 country.setText(": "+m.getCountry());
					 state.setText(": "+m.getState());
					 district.setText(": "+m.getDistrict());
					 city.setText(": "+m.getCity());
			   		    		 
			    	alertDialog.show();
	            
	             }
 	       });

	       	LabHomeVisitDeclinedRequest m = declinedhmevisitlist.get(position);
	       	
	       	// The visit date is parsed and formatted back with dd/MM/yyyy. If parsing throws,
	       	// including on a null date, the stack trace is printed and the row shows an empty
	       	// date.
	       	String visiteddd = "";
	       	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");			
			try {	
				Date dt = sdf.parse(m.getVisit_date());
				visiteddd = sdf.format(dt);	
							
			} catch (Exception e) {
				e.printStackTrace();
		     }	
			
			
			
			// The mobile text and its hint label are shown or hidden together, and only when the
			// number is non-null and non-empty.
			if(m.getMobile() != null && !m.getMobile().equals("")){
				holder.mobile.setVisibility(View.VISIBLE);
				holder.mobilehint.setVisibility(View.VISIBLE);
				holder.mobile.setText(m.getMobile());
			}else{
				holder.mobile.setVisibility(View.GONE);
				holder.mobilehint.setVisibility(View.GONE);
			}
			
			holder.patientname.setText(m.getPatient_Name());
			holder.patientid.setText(m.getPatient_id());
			holder.visitddate.setText(visiteddd);
			holder.city.setText(m.getCity());
			holder.description.setText(m.getDescription());
		
		return convertView;
	}		


	/**
	 * Only delegates to the base class, which tells attached views to re-query the list.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated. Fields
	 * are package-visible and are filled and read only by getView.
	 */
	public class ViewHolder
	{
		 TextView	patientname,patientid,visitddate,city,mobile,mobilehint,description;
		 
		 Button	addremark,btnview,btndecline,btnAdjust;
		 
		 Button btnviewnotes;
		 
	     CheckBox collected_Cb;

	}



}
