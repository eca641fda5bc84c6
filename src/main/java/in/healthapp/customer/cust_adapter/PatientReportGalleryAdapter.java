/*
 * Fills a list of patient report files. Each row shows a thumbnail loaded from its path, or a
 * fixed PDF icon when the path ends in "pdf", plus a share checkbox. Tapping a row opens
 * FullScreenImage_Activity with every parallel list and the tapped index; a PDF opens only when a
 * network is available. Checking a box adds that row's path and id to the static selection lists
 * on PatientReportGallery_Activity, which the constructor replaces with empty lists. Unchecking
 * removes them again.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.R;
import in.healthapp.customer.PatientReportGallery_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenImage_Activity;

import java.util.ArrayList;

public class PatientReportGalleryAdapter extends BaseAdapter {
	ImageLoader loader;
	private Activity activity;
	DisplayImageOptions options;
	/**
	 * Positions whose checkbox is ticked, stored as strings such as "3". getView reads it to
	 * restore each row's tick, because rows are rebuilt on every call.
	 */
	ArrayList<String> checked_postitions;

	Typeface Font_Regular;
	/**
	 * filePaths, Id and the four detail lists are parallel and indexed by row position. getCount
	 * uses only filePaths, so Id must be at least as long, or ticking a row fails on Id.get.
	 */
	private ArrayList<String> filePaths;
	private ArrayList<String> Id;
	private ArrayList<String> collectionDate;
	private ArrayList<String> reportDate;
	private ArrayList<String> createdDate;
	private ArrayList<String> description;
	boolean is_patient;
	public PatientReportGalleryAdapter(Activity mActivity,
			ArrayList<String> id, ArrayList<String> imageurl,
			ArrayList<String> desc, ArrayList<String> collection, ArrayList<String> report, ArrayList<String> created){
		this.activity = mActivity;
		this.Id = id;
		this.filePaths = imageurl;
		this.description=desc;
		this.collectionDate=collection;
		this.reportDate=report;
		this.createdDate=created;
		this.is_patient=is_patient;
		// Creating an adapter discards any earlier selection, because both static lists on the
		// activity start empty here.
		PatientReportGallery_Activity.selectedFilePath = new ArrayList<String>();
		PatientReportGallery_Activity.selectedFileId = new ArrayList<String>();

		loader = ImageLoader.getInstance();
		// The report placeholder is shown while loading, for an empty URI and on failure. RGB_565
		// stores two bytes per pixel instead of four, and EXACTLY scales the decoded image to the
		// target view's size.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.report_placeholder)
				.showImageOnFail(R.drawable.report_placeholder)
				.showStubImage(R.drawable.report_placeholder)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Configures the shared ImageLoader singleton with defaults before getView calls
		// displayImage on it.
		loader.init(ImageLoaderConfiguration.createDefault(this.activity));
		Font_Regular = Typeface.createFromAsset(mActivity.getAssets(),
				mActivity.getResources().getString(R.string.font_regular));
		checked_postitions=new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since rows have no separate key.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is ignored. For that reason the tick
		// state must come from checked_postitions and not from a reused view.
		final View rowView = mInflater.inflate(R.layout.rg_list_row, parent,false);

		RelativeLayout reportGallery_Rl = (RelativeLayout)rowView.findViewById(R.id.rg_rl);
		final ImageView image_Iv = (ImageView) rowView
				.findViewById(R.id.rg_iv_id);

		final CheckBox chkShare = (CheckBox) rowView.findViewById(R.id.selectCheckBox);

		ImageView pdf_Iv = (ImageView)rowView.findViewById(R.id.pdf_iv_id);

		// The tick is set before the listener below is attached. This setChecked therefore fires
		// no callback and adds no duplicate entries to the selection lists.
		if (checked_postitions.contains(String.valueOf(position))){
			chkShare.setChecked(true);
		}else{
			chkShare.setChecked(false);
		}

		// PDF files show a placeholder icon instead of a loaded thumbnail
		String getUrl=filePaths.get(position);
		// Text after the last dot, e.g. "scan.pdf" gives "pdf". With no dot, lastIndexOf returns
		// -1 and the whole path is compared. The match ignores case, so "PDF" also takes the PDF
		// branch.
		String getSubUrl=getUrl.substring(getUrl.lastIndexOf(".") + 1,getUrl.length());
		if (getSubUrl.equalsIgnoreCase("pdf")) {
			image_Iv.setVisibility(View.GONE);
			pdf_Iv.setVisibility(View.VISIBLE);
		}
		else {
			// Loading runs asynchronously, and the stub placeholder fills the view until the image
			// arrives.
			loader.displayImage(filePaths.get(position), image_Iv, options,
					null);
			image_Iv.setVisibility(View.VISIBLE);
			pdf_Iv.setVisibility(View.GONE);
		}

		reportGallery_Rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Repeats the extension test at tap time. Only the PDF branch checks the network
                // first; the image branch always starts the activity.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".")+1, filePaths.get(position).length()).equalsIgnoreCase
						("pdf"))
                 {
                     if (Utils.isNetworkAvailable(activity))
                     {
						Intent in1 = new Intent(activity, FullScreenImage_Activity.class);
						// Both branches send the tapped index and the whole lists rather than a
						// single entry. They differ only in the "type" extra, which is "pdf" or
						// "image".
						in1.putExtra("position",position);
						in1.putExtra("image_url",filePaths);
						in1.putExtra("description", description);
						in1.putExtra("collection",collectionDate);
						in1.putExtra("report",reportDate);
						in1.putExtra("create",createdDate);
						in1.putExtra("type","pdf");
						activity.startActivity(in1);
					}
                     else
                     {
				    	// With no network a PDF tap shows only this toast and nothing opens.
				    	Toast.makeText(activity,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
					}
				}
				 else
                 {
					Intent in1 = new Intent(activity, FullScreenImage_Activity.class);
					in1.putExtra("position",position);
					in1.putExtra("image_url",filePaths);
					in1.putExtra("description", description);
					in1.putExtra("collection",collectionDate);
		             in1.putExtra("report",reportDate);
		             in1.putExtra("create",createdDate);
					in1.putExtra("type","image");
					activity.startActivity(in1);
				}
			}
		});

		chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) {
					// Path and id are added as a pair, so both selection lists stay aligned as
					// long as entries are unique.
					PatientReportGallery_Activity.selectedFilePath.add(filePaths.get(position));
					PatientReportGallery_Activity.selectedFileId.add(Id.get(position));
					checked_postitions.add(String.valueOf(position));
				}else {
					// remove(Object) deletes only the first equal entry. If two rows share a path
					// or id, unticking one removes the earliest match.
					PatientReportGallery_Activity.selectedFilePath.remove(filePaths.get(position));
					PatientReportGallery_Activity.selectedFileId.remove(Id.get(position));
					checked_postitions.remove(String.valueOf(position));
				}
			}
		});

		return rowView;
	}
}
