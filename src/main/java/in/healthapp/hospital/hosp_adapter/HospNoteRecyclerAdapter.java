/*
 * Shows hospital note files in a RecyclerView. Each row shows either an image fetched by the
 * shared ImageLoader or a PDF icon, chosen by the file extension. Tapping a row opens
 * FullScreenHospImage_Activity with every parallel list and the tapped position; a PDF tap first
 * needs a network connection. Check boxes keep three selection lists in step: checked_postitions
 * holds positions, the static HospNoteGallery_Activity.selectedFilePath holds paths and the static
 * selectedFilePathID holds ids. The constructor resets both static lists, so building a new
 * adapter drops any earlier selection.
 */
package in.healthapp.hospital.hosp_adapter;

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
import in.healthapp.helper.Utils;
import in.healthapp.hospital.HospNoteGallery_Activity;
import in.healthapp.others.FullScreenHospImage_Activity;

import java.util.ArrayList;

public class HospNoteRecyclerAdapter extends RecyclerView.Adapter<HospNoteRecyclerAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Parallel lists indexed by adapter position. Only filePaths sets the item count, so the
     * others must be at least as long, because a tap reads index position from each of them and a
     * check reads imageid.
     */
    private ArrayList<String> filePaths, imageid,description,consultDate, appoTime, createdDate;
    /**
     * Static, so other classes can read the selected ids without a reference to the adapter; ids
     * are appended in the order their boxes were checked.
     */
    public static ArrayList<String> selectedFilePathID;
    boolean is_patient;
    /**
     * Positions are stored as decimal strings, for example "3". Because the elements are Strings,
     * remove deletes the matching entry and not the element at that index.
     */
    ArrayList<String> checked_postitions;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout reportGallery_Rl;
        public CheckBox chkShare;
        public ImageView image_Iv, pdf_Iv;
        public RelativeLayout checkbox_rl;

        public MyViewHolder(View view) {
            super(view);
            reportGallery_Rl = (RelativeLayout)view.findViewById(R.id.rg_rl);
            image_Iv = (ImageView)view.findViewById(R.id.rg_iv_id);
            pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);
            checkbox_rl = (RelativeLayout)view.findViewById(R.id.checkbox_rl_id);
            chkShare = (CheckBox) view.findViewById(R.id.selectCheckBox);
        }
    }

    public HospNoteRecyclerAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> imageid,
                                   ArrayList<String> desc, ArrayList<String> consult, ArrayList<String> appotime, ArrayList<String> created,
                                   boolean is_patient, int width) {
        this.activity = mActivity;
        this.filePaths = imageurl;
        this.imageid = imageid;
        this.description = desc;
        this.consultDate = consult;
        this.appoTime = appotime;
        this.createdDate = created;
        this.is_patient = is_patient;
        // Reset here together with selectedFilePathID so that both static selection lists start
        // empty and stay aligned with checked_postitions.
        HospNoteGallery_Activity.selectedFilePath = new ArrayList<>();
        selectedFilePathID = new ArrayList<>();
        checked_postitions = new ArrayList<>();

        // getInstance returns one loader for the whole process. Universal Image Loader ignores a
        // second init while it is already initialised, so later adapters keep the first
        // configuration.
        loader = ImageLoader.getInstance();
        // The placeholder covers an empty URI, a failed load and the wait while loading.
        // resetViewBeforeLoading clears a reused ImageView so it does not show another row's
        // picture, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loader.init(ImageLoaderConfiguration.createDefault(activity));
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_imagelist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A recycled holder's listener belongs to its old position: it is dropped before the
        // check state is restored, so restoring does not unselect that position.
        holder.chkShare.setOnCheckedChangeListener(null);
        // The check box area is always visible in this list, unlike the report gallery adapter,
        // which hides it.
        holder.checkbox_rl.setVisibility(View.VISIBLE);
        if (checked_postitions.contains(String.valueOf(position))) {
            holder.chkShare.setChecked(true);
        } else {
            holder.chkShare.setChecked(false);
        }
        if (checked_postitions.contains(String.valueOf(position))){
            holder.chkShare.setChecked(true);
        }else {
            holder.chkShare.setChecked(false);
        }

        if (filePaths.size()>0) {
            // The type is the text after the last '.', compared with "pdf" ignoring case.
            // "scan.pdf" and "scan.PDF" are both treated as PDFs. A path with no '.'
            // gives lastIndexOf -1, so the whole path is compared.
            if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                holder.image_Iv.setVisibility(View.GONE);
                holder.pdf_Iv.setVisibility(View.VISIBLE);
            } else {
                // displayImage loads asynchronously and sets the bitmap on holder.image_Iv when it
                // is ready; no listener is passed.
                loader.displayImage(filePaths.get(position), holder.image_Iv, options, null);
                holder.image_Iv.setVisibility(View.VISIBLE);
                holder.pdf_Iv.setVisibility(View.GONE);
            }
        }


        holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is tested again at tap time rather than stored, using the same
                // extension rule as when the row is bound.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    // Only PDFs check connectivity; image rows open the viewer without a check.
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity, FullScreenHospImage_Activity.class);
                        // The viewer receives whole lists plus an index, so it can page through
                        // every note; "type" tells it whether to render a PDF or an image.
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
                    Intent in1 = new Intent(activity, FullScreenHospImage_Activity.class);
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


        // Attached only after the check state has been restored above, so those setChecked calls
        // do not fire this listener and change the selection lists.
        holder.chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: checking position 2 with path "a.jpg" and id "17" appends "2", "a.jpg"
                // and "17". Unchecking removes the first equal entry from each list, so if a path
                // or id occurs twice only one copy goes.
                if (isChecked) {
                    checked_postitions.add(String.valueOf(position));
                    HospNoteGallery_Activity.selectedFilePath.add(filePaths.get(position));
                    selectedFilePathID.add(imageid.get(position));
                    Log.d("addd",""+" "+position);
                } else {
                    checked_postitions.remove(String.valueOf(position));
                    HospNoteGallery_Activity.selectedFilePath.remove(filePaths.get(position));
                    selectedFilePathID.remove(imageid.get(position));
                    Log.d("Remove ",""+" "+position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from filePaths alone.
        return filePaths.size();
    }

}
