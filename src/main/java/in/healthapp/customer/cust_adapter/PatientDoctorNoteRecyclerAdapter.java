/*
 * Binds doctor-note files to RecyclerView rows, using parallel lists of paths, descriptions,
 * consult dates, appointment times and creation dates. Each row shows either a PDF icon or an
 * image loaded by Universal Image Loader, and it has a share checkbox. Tapping a row opens
 * FullScreenDocImage_Activity with every list and the tapped index. Checked rows are tracked here
 * by index, and their paths go into the static PatientDoctorNoteGallery_Activity.selectedFilePath
 * list, which the constructor replaces with a new empty list.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import in.healthapp.customer.PatientDoctorNoteGallery_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenDocImage_Activity;

import java.util.ArrayList;

public class PatientDoctorNoteRecyclerAdapter extends
		RecyclerView.Adapter<PatientDoctorNoteRecyclerAdapter.MyViewHolder> {

	private Activity activity;
	/**
	 * Parallel lists. Only filePaths is read per position here, while all five are passed whole to
	 * the full-screen activity.
	 */
	private ArrayList<String> filePaths, description, consultDate, appoTime,
			createdDate;
	Typeface Font_Regular;
	ImageLoader loader;
	DisplayImageOptions options;
	boolean is_patient;
	/**
	 * Positions of checked rows, kept as decimal strings so that a checkbox's state survives view
	 * recycling. contains and remove compare them by string equality.
	 */
	ArrayList<String> checked_postitions;

	public PatientDoctorNoteRecyclerAdapter(Activity mActivity,
			ArrayList<String> imageurl, ArrayList<String> desc,
			ArrayList<String> consult, ArrayList<String> appotime,
			ArrayList<String> created, boolean is_patient, int width) {
		this.activity = mActivity;
		filePaths = imageurl;
		description = desc;
		consultDate = consult;
		appoTime = appotime;
		createdDate = created;
		this.is_patient = is_patient;

		// Creating the adapter clears any selection left in the gallery activity's static lists.
		PatientDoctorNoteGallery_Activity.selectedFilePath = new ArrayList<>();
		PatientDoctorNoteGallery_Activity.selectedUri = new ArrayList<>();
		checked_postitions = new ArrayList<String>();

		loader = ImageLoader.getInstance();
		// The placeholder shows while loading, for an empty URI and on failure. Images are cached
		// on disk, scaled exactly to the view and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.report_placeholder)
				.showImageOnFail(R.drawable.report_placeholder)
				.showStubImage(R.drawable.report_placeholder)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared loader is initialized with the default configuration before any bind calls
		// displayImage.
		loader.init(ImageLoaderConfiguration.createDefault(activity));

		Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
				.getResources().getString(R.string.font_regular));

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.doc_imagelist_row, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		holder.checkbox_rl.setVisibility(View.VISIBLE);

		// The old listener is removed first so that the setChecked calls below, which restore this
		// position's saved state, do not fire a listener still bound to the holder's previous
		// position. Such a listener would add or remove the wrong path.
		holder.chkShare.setOnCheckedChangeListener(null);
		if (checked_postitions.contains(String.valueOf(position)))
			holder.chkShare.setChecked(true);
		else
			holder.chkShare.setChecked(false);

		if (checked_postitions.contains(String.valueOf(position)))
			holder.chkShare.setChecked(true);
		else
			holder.chkShare.setChecked(false);

		// The type comes from the text after the last dot and ignores case. For example,
		// "x/a.pdf" and "x/a.PDF" are both PDFs. A path with no dot is compared
		// whole.
		if (filePaths.size() > 0) {
			if (filePaths
					.get(position)
					.substring(
							filePaths.get(position).lastIndexOf(".") + 1,
							filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
				// A PDF shows only the PDF icon. Anything else is loaded into image_Iv, and the
				// icon is hidden.
				holder.image_Iv.setVisibility(View.GONE);
				holder.pdf_Iv.setVisibility(View.VISIBLE);
			} else {
				loader.displayImage(filePaths.get(position),
						holder.image_Iv, options, null);
				holder.image_Iv.setVisibility(View.VISIBLE);
				holder.pdf_Iv.setVisibility(View.GONE);
			}
		}

		holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a PDF tap checks the network first, showing a toast when offline, while
				// images open without that check. Both intents pass the tapped index and all five
				// lists and differ only in the type extra.
				if (filePaths
						.get(position)
						.substring(
								filePaths.get(position).lastIndexOf(".") + 1,
								filePaths.get(position).length()).equalsIgnoreCase("pdf")) {

					if (Utils.isNetworkAvailable(activity)) {
						Intent in1 = new Intent(activity,
								FullScreenDocImage_Activity.class);
						in1.putExtra("position", position);
						in1.putExtra("image_url", filePaths);
						in1.putExtra("description", description);
						in1.putExtra("consultdate", consultDate);
						in1.putExtra("appotime", appoTime);
						in1.putExtra("create", createdDate);
						in1.putExtra("type", "pdf");
						activity.startActivity(in1);
					} else {
						Toast.makeText(activity,
								"Please check your Internet connection..!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Intent in1 = new Intent(activity,
							FullScreenDocImage_Activity.class);
					in1.putExtra("position", position);
					in1.putExtra("image_url", filePaths);
					in1.putExtra("description", description);
					in1.putExtra("consultdate", consultDate);
					in1.putExtra("appotime", appoTime);
					in1.putExtra("create", createdDate);
					in1.putExtra("type", "image");
					activity.startActivity(in1);
				}
			}
		});

		holder.chkShare
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {

						// Checking adds the path to the shared selection and the index to
						// checked_postitions. Unchecking removes the first equal path and the
						// index string, so checking row 2 stores "2" and unchecking it removes
						// "2".
						if (isChecked) {
							PatientDoctorNoteGallery_Activity.selectedFilePath
									.add(filePaths.get(position));
							checked_postitions.add(String.valueOf(position));
							Log.d("addd", " " + position);
						} else {
							PatientDoctorNoteGallery_Activity.selectedFilePath
									.remove(filePaths.get(position));
							checked_postitions.remove(String.valueOf(position));
							Log.d("Remove ", " " + position);
						}
					}
				});
	}

	@Override
	public int getItemCount() {
		// The item count comes only from filePaths.
		return filePaths.size();
	}

	/**
	 * Looks up a row's views once per holder: the clickable container, the image and PDF views,
	 * and the checkbox with its container.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout reportGallery_Rl;
		public ImageView image_Iv, pdf_Iv;
		public CheckBox chkShare;
		public RelativeLayout checkbox_rl;

		public MyViewHolder(View view) {
			super(view);

			this.reportGallery_Rl = (RelativeLayout) view
					.findViewById(R.id.rg_rl);
			this.image_Iv = (ImageView) view.findViewById(R.id.rg_iv_id);
			this.chkShare = (CheckBox) view.findViewById(R.id.selectCheckBox);
			this.pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);
			this.checkbox_rl = (RelativeLayout) view
					.findViewById(R.id.checkbox_rl_id);
		}
	}

}
