/*
 * Shows lab note attachments in a RecyclerView, one cell per file URL, drawing images through the
 * Universal Image Loader singleton and a fixed PDF icon for names ending in .pdf. Tapping a cell
 * opens FullScreenLabNoteImage_Activity with the tapped position, the full URL, consult-date,
 * appointment-time and created-date lists, and a type of "pdf" or "image". PDFs open only when a
 * network is available.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.R;
import in.healthapp.helper.Utils;
import in.healthapp.lab.FullScreenLabNoteImage_Activity;

import java.util.ArrayList;

public class LabNoteRecyclerAdapter extends
        RecyclerView.Adapter<LabNoteRecyclerAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<String> filePaths;
    private ArrayList<String> description;
    private ArrayList<String> consultDate;
    private ArrayList<String> appoTime;
    private ArrayList<String> createdDate;

    boolean is_patient;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;

    public LabNoteRecyclerAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> desc, ArrayList<String> consult, ArrayList<String> appotime,
                                  ArrayList<String> created, boolean is_patient, int width) {

        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.consultDate = consult;
        this.appoTime = appotime;
        this.createdDate = created;
        this.is_patient = is_patient;

        loader = ImageLoader.getInstance();

        // Missing, failed and still-loading images all show report_placeholder;
        // resetViewBeforeLoading clears the image a recycled cell still holds, and RGB_565 uses
        // two bytes per pixel instead of four, with no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The shared loader is initialised with default settings here, before any displayImage
        // call in onBindViewHolder needs it.
        loader.init(ImageLoaderConfiguration.createDefault(activity));

        Font_Regular = Typeface.createFromAsset(activity.getAssets(),
                activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lab_imagelist_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LabNoteRecyclerAdapter.MyViewHolder holder, final int position) {



        // The type is the text after the last dot, compared case-sensitively: "reports/a.pdf"
        // gives "pdf", "A.PDF" gives "PDF" and is shown as an image, and a name with no dot is
        // compared whole because lastIndexOf returns -1 and the substring starts at 0.
        if (filePaths.size() > 0) {
            if (filePaths
                    .get(position)
                    .substring(
                            filePaths.get(position).lastIndexOf(".") + 1,
                            filePaths.get(position).length()).equals("pdf")) {
                // Both visibilities are set in each branch so a recycled cell never keeps the
                // other type's view.
                holder.image_Iv.setVisibility(View.GONE);
                holder.pdf_Iv.setVisibility(View.VISIBLE);

            } else {
                loader.displayImage(filePaths.get(position),
                        holder.image_Iv, options, null);
                holder.image_Iv.setVisibility(View.VISIBLE);
                holder.pdf_Iv.setVisibility(View.GONE);
            }
        }

        // A new listener per bind captures this position, so a recycled cell opens the file it now
        // shows.
        holder.reportGallery_Rl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in1;
                        if (filePaths
                                .get(position)
                                .substring(
                                        filePaths.get(position).lastIndexOf(".") + 1,
                                        filePaths.get(position).length()).equals("pdf")) {
                            // Only the PDF branch checks connectivity; images open without the
                            // check.
                            if (Utils.isNetworkAvailable(activity)) {
                                in1 = new Intent(activity,
                                        FullScreenLabNoteImage_Activity.class);
                                in1.putExtra("position", position);
                                // Whole lists are sent with the position rather than one item, so
                                // the receiving activity gets every entry together with the tapped
                                // index.
                                in1.putExtra("image_url", filePaths);
                                in1.putExtra("description", "");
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
                            in1 = new Intent(activity,
                                    FullScreenLabNoteImage_Activity.class);
                            in1.putExtra("position", position);
                            in1.putExtra("image_url", filePaths);
                            in1.putExtra("description", "");
                            in1.putExtra("consultdate", consultDate);
                            in1.putExtra("appotime", appoTime);
                            in1.putExtra("create", createdDate);
                            in1.putExtra("type", "image");
                            activity.startActivity(in1);
                        }

                    }

                }

        );

    }

    /**
     * Holds the clickable cell layout and the two image views, found once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout reportGallery_Rl;
        public ImageView image_Iv, pdf_Iv;

        public MyViewHolder(View view) {
            super(view);

            reportGallery_Rl = (RelativeLayout) view
                    .findViewById(R.id.rg_rl);
            image_Iv = (ImageView) view
                    .findViewById(R.id.rg_iv_id);
            pdf_Iv = (ImageView) view
                    .findViewById(R.id.pdf_iv_id);




        }
    }

    /**
     * The count follows the URL list; the date and time lists are only passed on and never indexed
     * here.
     */
    @Override
    public int getItemCount() {
        return filePaths.size();
    }


}
