/*
 * Binds a note's attachments into a grid. Each cell shows the image through Universal Image
 * Loader, or a PDF icon when the path ends in "pdf", plus a checkbox for selection. filePaths,
 * imageid and createdDate are parallel lists indexed by adapter position. Selection is held in
 * three lists kept in step: checked_postitions, the static
 * PatientNoteGallery_Activity.selectedFilePath and the static selectedFilePathID. The constructor
 * replaces all three, so building a new adapter clears any earlier selection. Tapping a cell opens
 * FullScreenPatientImage_Activity with the whole list and the tapped position; a PDF opens only
 * when the network is available.
 */
package in.healthapp.customer.cust_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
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
import in.healthapp.customer.PatientNoteGallery_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenPatientImage_Activity;

import java.util.ArrayList;

public class PatientNoteRecyclerAdapter extends RecyclerView.Adapter<PatientNoteRecyclerAdapter.MyViewHolder> {

    private Activity activity;
    /**
     * Parallel to imageid and createdDate. The checkbox indexes imageid by the same position, so
     * imageid must have at least as many entries as this list.
     */
    private ArrayList<String> filePaths;
    private ArrayList<String> createdDate;
    private ArrayList<String> imageid;
    boolean is_patient = false;
    ImageLoader loader;
    DisplayImageOptions options;
    /**
     * Static, so it is shared by every instance and is replaced with an empty list each time an
     * adapter is constructed.
     */
    public static ArrayList<String> selectedFilePathID;
    /**
     * Positions are stored as strings, so remove(String.valueOf(3)) removes the element "3" by
     * value rather than the entry at index 3.
     */
    ArrayList<String> checked_postitions;
    Typeface Font_Regular;
    String description, consultDate, appoTime;

    public PatientNoteRecyclerAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> imageid, String desc, String consult, String appotime,
                                      ArrayList<String> created, boolean is_patient, final int width) {
        this.activity = mActivity;
        filePaths = imageurl;
        this.imageid = imageid;
        this.description = desc;
        this.consultDate = consult;
        this.appoTime = appotime;
        this.createdDate = created;
        this.is_patient = is_patient;
        // Resets the gallery activity's shared selection lists so that paths picked in an earlier
        // gallery do not carry over.
        PatientNoteGallery_Activity.selectedFilePath = new ArrayList<String>();
        PatientNoteGallery_Activity.selectedUri = new ArrayList<Uri>();
        checked_postitions = new ArrayList<String>();
        selectedFilePathID = new ArrayList<String>();
        loader = ImageLoader.getInstance();
        // The placeholder appears for an empty URI, on failure and while loading.
        // resetViewBeforeLoading clears a recycled ImageView so it does not briefly show another
        // cell's bitmap. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the
        // cost of alpha.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Runs on every construction. Universal Image Loader keeps its first configuration and
        // ignores later init calls, so only the first default configuration takes effect.
        loader.init(ImageLoaderConfiguration.createDefault(activity));
        Font_Regular = Typeface.createFromAsset(mActivity.getAssets(), mActivity.getResources().getString(R.string.font_regular));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout reportGallery_Rl;
        public ImageView image_Iv;
        public CheckBox chkShare;
        public ImageView pdf_Iv;
        public RelativeLayout checkbox_rl;

        public MyViewHolder(final View view) {
            super(view);
            reportGallery_Rl = (RelativeLayout) view.findViewById(R.id.rg_rl);
            image_Iv = (ImageView) view.findViewById(R.id.rg_iv_id);
            chkShare = (CheckBox) view.findViewById(R.id.selectCheckBox);
            pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);
            checkbox_rl = (RelativeLayout) view.findViewById(R.id.checkbox_rl_id);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doc_imagelist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.checkbox_rl.setVisibility(View.VISIBLE);

        // detach the recycled holder's listener so restoring the state does not touch another item's selection
        holder.chkShare.setOnCheckedChangeListener(null);
        // Restores the tick from checked_postitions, because a recycled holder still shows the
        // state of whichever item it last displayed.
        if (checked_postitions.contains(String.valueOf(position))) {
            holder.chkShare.setChecked(true);
        } else {
            holder.chkShare.setChecked(false);
        }
        if (checked_postitions.contains(String.valueOf(position))) {
            holder.chkShare.setChecked(true);
        } else {
            holder.chkShare.setChecked(false);
        }

        // Type comes from the text after the last '.', and "pdf" in any case counts as a PDF. For
        // example, "a.PDF" is treated as a PDF too. A path with no dot gives -1 + 1 = 0,
        // so the whole path is compared.
        if (filePaths.size() > 0) {

            if (!filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {

                // Loads asynchronously with the options above, so the placeholder shows until the
                // bitmap arrives or the load fails.
                loader.displayImage(filePaths.get(position), holder.image_Iv, options, null);
                holder.image_Iv.setVisibility(View.VISIBLE);
                holder.pdf_Iv.setVisibility(View.GONE);

            } else {
                // PDFs get only the static icon; no preview is loaded for them.
                holder.image_Iv.setVisibility(View.GONE);
                holder.pdf_Iv.setVisibility(View.VISIBLE);


            }

        }

        holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the extension test from binding, so the cell's icon and the way it opens
                // always agree. Images open even when the network check fails.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity,
                                FullScreenPatientImage_Activity.class);
                        // The whole path and date lists are passed with the tapped position, so
                        // the full-screen screen receives every attachment and can start at this
                        // one; "type" tells it whether to treat the file as a PDF or an image.
                        in1.putExtra("position", position);
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", description);
                        in1.putExtra("consultdate", consultDate);
                        in1.putExtra("appotime", appoTime);
                        in1.putExtra("create", createdDate);
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);
                    } else {
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent in1 = new Intent(activity,
                            FullScreenPatientImage_Activity.class);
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

        // Attached only after the checkbox state is restored, so the setChecked calls above do not
        // fire it and add the same entries again.
        holder.chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // The three selection lists are updated together so that a path and its image
                    // id stay paired for whatever reads the selection.
                    checked_postitions.add(String.valueOf(position));
                    PatientNoteGallery_Activity.selectedFilePath.add(filePaths
                            .get(position));

                    selectedFilePathID.add(imageid
                            .get(position));
                    Log.d("addd", " " + position);
                } else {
                    // Each remove is by value and drops the first equal entry. If two attachments
                    // share a path or id, unticking one removes whichever of the two was added
                    // first.
                    checked_postitions.remove(String.valueOf(position));
                    PatientNoteGallery_Activity.selectedFilePath.remove(filePaths
                            .get(position));

                    selectedFilePathID.remove(imageid
                            .get(position));

                    Log.d("Remove ", " " + position);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from filePaths alone, so imageid and createdDate must be at least this
        // long for clicks and ticks not to go out of range.
        return filePaths.size();

    }

}
