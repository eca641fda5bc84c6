/*
 * Shows doctor note files, images and PDFs, as RecyclerView items, each with a checkbox for
 * selecting it. The constructor takes parallel lists that share positions: filePaths sets the
 * count and the thumbnail, imageid supplies the id recorded on selection, and description,
 * consultDate, appoTime and createdDate are forwarded to FullScreenDocImage_Activity when an item
 * is tapped. Checking a box adds the item's position, path and id to three lists kept in step, two
 * of them static so other classes can read the selection. The constructor replaces all three, so
 * each new adapter starts with nothing selected.
 */
package in.healthapp.doctor.doc_adapter;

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
import in.healthapp.doctor.DoctorNoteGallery_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenDocImage_Activity;

import java.util.ArrayList;

public class DoctorNoteRecyclerAdapter extends RecyclerView.Adapter<DoctorNoteRecyclerAdapter.MyViewHolder> {

    /**
     * filePaths and imageid are read at the same position, so imageid must hold at least as many
     * entries as filePaths.
     */
    private ArrayList<String> filePaths,imageid,description,consultDate, appoTime, createdDate;
    Typeface Font_Regular;
    private Activity activity;
    boolean is_patient;
    /**
     * Checked positions are stored as strings, so remove below uses the remove(Object) overload
     * and deletes the value rather than an index.
     */
    ArrayList<String> checked_postitions;
    ImageLoader loader;
    DisplayImageOptions options;

    /**
     * Ids of the checked items, in checking order, matching
     * DoctorNoteGallery_Activity.selectedFilePath entry for entry; being static, it is replaced
     * whenever a new adapter is built.
     */
    public static ArrayList<String> selectedFilePathID;

    public DoctorNoteRecyclerAdapter(Activity a, ArrayList<String> filePaths,ArrayList<String> imageid,ArrayList<String> desc,
                                     ArrayList<String> consult, ArrayList<String> appo,
                                     ArrayList<String> created,boolean isPatient, int max) {
        activity = a;
        this.filePaths = filePaths;
        this.imageid=imageid;
        this.description=desc;
        consultDate = consult;
        appoTime = appo;
        createdDate = created;

        is_patient=isPatient;

        // Fresh lists here discard any selection left by an earlier adapter.
        DoctorNoteGallery_Activity.selectedFilePath =new ArrayList<String>();
        selectedFilePathID=new ArrayList<String>();
        checked_postitions=new ArrayList<String>();
        loader=ImageLoader.getInstance();

        // The placeholder is shown for an empty uri, on failure and while loading;
        // resetViewBeforeLoading clears a recycled view so no old thumbnail shows, and RGB_565
        // uses 2 bytes per pixel instead of the 4 of ARGB_8888.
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
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doc_imagelist_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.checkbox_rl.setVisibility(View.VISIBLE);

        // Detach the listener of a recycled row so restoring the check state does not change the selection
        holder.chkShare.setOnCheckedChangeListener(null);
        // The check state comes from checked_postitions, not from the recycled view, so a row
        // moved to a new position shows that position's state.
        if(checked_postitions.contains(String.valueOf(position))){
            holder.chkShare.setChecked(true);
        }else{
            holder.chkShare.setChecked(false);
        }
        if(checked_postitions.contains(String.valueOf(position))){
            holder.chkShare.setChecked(true);
        }else{
            holder.chkShare.setChecked(false);
        }

            // For "scan.PDF", lastIndexOf gives 4 and the substring from index 5 is "PDF", which
            // matches, so the static pdf_Iv icon replaces the thumbnail.
            if ( filePaths.size() > 0) {

                // The text after the last dot is compared ignoring case, so "a.pdf" and "a.PDF"
                // both show the PDF icon. A path with no dot compares the
                // whole string.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    holder.image_Iv.setVisibility(View.GONE);
                    holder.pdf_Iv.setVisibility(View.VISIBLE);

                } else {
                    // Non-PDF paths load asynchronously into image_Iv with the options built in
                    // the constructor.
                    loader.displayImage(filePaths.get(position), holder.image_Iv, options, null);
                    holder.image_Iv.setVisibility(View.VISIBLE);
                    holder.pdf_Iv.setVisibility(View.GONE);

                }
            }


        holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the same extension test as in binding; only the PDF branch checks the
                // network, and an image opens without it.
                if (filePaths .get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent intent = new Intent(activity, FullScreenDocImage_Activity.class);
                        // The whole lists go along with the tapped position, so the full-screen
                        // screen receives every item, not just this one.
                        intent.putExtra("position", position);
                        intent.putExtra("image_url",  filePaths);
                        intent.putExtra("description",  description);
                        intent.putExtra("consultdate", consultDate);
                        intent.putExtra("appotime", appoTime);
                        intent.putExtra("create", createdDate);
                        intent.putExtra("type", "pdf");

                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(activity, FullScreenDocImage_Activity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_url",  filePaths);
                    intent.putExtra("description",  description);
                    intent.putExtra("consultdate", consultDate);
                    intent.putExtra("appotime", appoTime);
                    intent.putExtra("create", createdDate);
                    intent.putExtra("type", "image");

                    activity.startActivity(intent);
                }
            }
        });


        // Attached after the check state is restored, so the restoring setChecked calls above
        // never reach it.
        holder.chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    // Each check appends to all three lists in step, keeping their entries in the
                    // same order.
                    checked_postitions.add(String.valueOf(position));
                    DoctorNoteGallery_Activity.selectedFilePath.add(filePaths.get(position));
                    selectedFilePathID.add(imageid.get(position));
                    Log.d("addd"," "+position);
                } else {
                    // remove deletes the first equal value from each list, so if two items share a
                    // path or an id, unchecking one removes the earliest matching entry.
                    checked_postitions.remove(String.valueOf(position));
                    DoctorNoteGallery_Activity.selectedFilePath.remove(filePaths.get(position));
                    selectedFilePathID.remove(imageid.get(position));
                    Log.d("Remove "," "+position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Only filePaths sets the item count.
        return filePaths.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding never searches the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_Iv,pdf_Iv;
        public RelativeLayout reportGallery_Rl,checkbox_rl;
        public CheckBox chkShare;

        public MyViewHolder(View view) {
            super(view);
            reportGallery_Rl = (RelativeLayout) view.findViewById(R.id.rg_rl);
            image_Iv = (ImageView) view.findViewById(R.id.rg_iv_id);
            pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);

            checkbox_rl=(RelativeLayout) view.findViewById(R.id.checkbox_rl_id);
            chkShare =(CheckBox) view.findViewById(R.id.selectCheckBox);

        }
    }


}
