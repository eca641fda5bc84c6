/*
 * Shows a doctor's consultation locations for one date, one row per index of several parallel
 * string lists. Each row shows location, address, contact, city and timing. The same date fills
 * the day, month and weekday boxes of every row. A per-row code string decides the colour of those
 * boxes and whether the timing is shown. Row count comes from the location list, so every other
 * list must have an entry at each of its indexes.
 */
package in.healthapp.doctor.doc_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;

import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter{
	private Activity activity;
	private List<String> locList;
	private List<String> addrList;
	private List<String> contList;
	private List<String> cityList;
	private List<String> startList;
	private List<String> endList;
	/**
	 * These view fields are overwritten on every getView call, so afterwards they point at the
	 * most recently bound row only.
	 */
	TextView txtLocation,txtAddress,txtContact,txtCity,txtMonth,txtDay,txtTime;
	TextView txtDate;
	Typeface Font_Regular,Font_Bold;
	/**
	 * Holds one code string per row, read with contains() to pick the row's colour and content.
	 */
	private List<String> id_color;
	private Date date;
	/**
	 * The inflater belongs to this instance and is set by each constructor.
	 */
	private LayoutInflater inflater=null;

	
	
	/**
	 * The lists, in order, hold location, address, contact, city, start time, end time and, last,
	 * the per-row code. The date d is the single date shown on every row.
	 */
	public CalendarAdapter(Activity a, List<String> 
			arraylist, List<String>  arraylist1, List<String> 
			arraylist2 , List<String> arraylist3,List<String> arraylist4,List<String> arraylist5,Date d,List<String> arraylist6) {
		activity = a;
		locList = arraylist;
		addrList = arraylist1;
		contList = arraylist2;
		cityList = arraylist3;
		startList = arraylist4;
		endList = arraylist5;
		date = d;
		id_color = arraylist6;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(
				  R.string.font_regular));
		Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(
				  R.string.font_bold));
		
	}
	/**
	 * This constructor sets only the activity and the inflater. The lists, date and typefaces stay
	 * null.
	 */
	public CalendarAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
        return locList.size();
	}

	@Override
	public Object getItem(int position) {
		return locList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With no view holder, every bind repeats all eight findViewById lookups, on both fresh
		// and recycled rows.
		if(convertView==null)
			view = inflater.inflate(R.layout.list_row, null);

		
		txtLocation = (TextView)view.findViewById(R.id.txtLocation);
		txtAddress = (TextView)view.findViewById(R.id.txtAddress);
		txtContact = (TextView)view.findViewById(R.id.txtContact);
		txtCity = (TextView)view.findViewById(R.id.txtCity);
		txtMonth = (TextView)view.findViewById(R.id.txtMonth);
		txtDay = (TextView)view.findViewById(R.id.txtDay);
		txtTime = (TextView)view.findViewById(R.id.txtTime);
		txtDate = (TextView)view.findViewById(R.id.txtDate);
		
		
		txtLocation.setTypeface(Font_Regular);
		txtAddress.setTypeface(Font_Regular);
		txtContact.setTypeface(Font_Regular);
		txtCity.setTypeface(Font_Regular);
		txtMonth.setTypeface(Font_Regular);
		txtDay.setTypeface(Font_Regular);
		txtTime.setTypeface(Font_Regular);
		txtDate.setTypeface(Font_Regular);
		
		
		 // The formats depend only on the shared date, so every row gets the same values. For a
		 // Tuesday 5 March, day is "05", month "Mar" and dayOfTheWeek "Tue", following the device
		 // locale.
		 String day         = (String) DateFormat
		                    .format("dd", date); 
		 String month       = (String) DateFormat
		                    .format("MMM", date); 
		 String dayOfTheWeek = (String) DateFormat
                 .format("E", date);
	     
		 // contains() matches any code holding "101", and it is checked before "102". If a code
		 // matches neither, the row keeps the texts and colours it was inflated or recycled with.
		 // The "102" branch clears the timing text.
		 if(id_color.get(position).contains("101") )
		 {
			 txtMonth.setBackgroundColor(activity.getResources().getColor(R.color.green400));
			 txtDay.setBackgroundColor(activity.getResources().getColor(R.color.green400));
			 
			 txtLocation.setText("Location : "+locList.get(position));
				txtAddress.setText("Address: "+addrList.get(position));
				txtContact.setText("Contact: "+contList.get(position));
				txtCity.setText("City: "+cityList.get(position));
				// With start "10:00" and end "13:00" this shows "Timing: 10:00 to 13:00".
				txtTime.setText("Timing: "+startList.get(position) +" to "+ endList.get(position));
				
				txtMonth.setText(month);
				txtDay.setText(dayOfTheWeek);
			    txtDate.setText(day);
		 }

		else if(id_color.get(position).contains("102"))
		 {
			 
			// Code-102 rows use the light red background in place of green.
			txtMonth.setBackgroundColor(activity.getResources().getColor(R.color.caldroid_light_red));
			 txtDay.setBackgroundColor(activity.getResources().getColor(R.color.caldroid_light_red));
			 
			 txtLocation.setText("Location : "+locList.get(position));
				txtAddress.setText("Address: "+addrList.get(position));
				txtContact.setText("Contact: "+contList.get(position));
				txtCity.setText("City: "+cityList.get(position));
				txtTime.setText("");
				
				txtMonth.setText(month);
				txtDay.setText(dayOfTheWeek);
			    txtDate.setText(day);
		 }
		

		return view;
	}

	



}
