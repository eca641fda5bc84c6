/*
 * Shows home-visit attachments in a RecyclerView, one row per file path or URL. Each row shows
 * either an image thumbnail or a PDF icon, chosen by the text after the last dot. The constructor
 * takes parallel lists (paths, notes, consult dates, appointment times, creator names) and sets up
 * the shared Universal Image Loader instance with placeholder options. Binding a row loads its
 * image asynchronously into the holder. Tapping a row opens FullScreenHomeVisitImage_Activity with
 * the whole lists plus the tapped position.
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
import in.healthapp.lab.FullScreenHomeVisitImage_Activity;

import java.util.ArrayList;

public class HomeVisitNoteRecyclerAdapter extends RecyclerView.Adapter<HomeVisitNoteRecyclerAdapter.MyViewHolder> {

    private Activity activity;

    DisplayImageOptions options;
    ImageLoader loader;
    Typeface Font_Regular;

    /**
     * All five lists are held by reference. The date, time and creator lists are forwarded
     * unchanged on a tap and must line up index-for-index with filePaths.
     */
    private ArrayList<String> appoTime,consultDate,docname, note,filePaths;
    /**
     * Holds the row's tappable container and its two icons, only one of which is visible at a
     * time. They are looked up once per inflated row, not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_Iv,pdf_Iv;
        public RelativeLayout reportGallery_Rl;


        public MyViewHolder(View view) {

            super(view);

            reportGallery_Rl = (RelativeLayout) view.findViewById(R.id.rg_rl);
            image_Iv = (ImageView) view.findViewById(R.id.rg_iv_id);
            pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);
        }
    }


    public HomeVisitNoteRecyclerAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> note,ArrayList<String> consult,ArrayList<String> appotime,ArrayList<String> docname) {
        activity = mActivity;
        this.filePaths = imageurl;
        this.note=note;
        this.consultDate=consult;
        this.appoTime=appotime;
        this.docname=docname;


        //initialize your options and the builder object.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder).showStubImage(R.drawable.report_placeholder)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The options built above do several things: show report_placeholder while loading, for an
        // empty URI and on failure; clear a recycled view first so an old thumbnail never lingers;
        // cache to disk; and decode as RGB_565, which uses 2 bytes per pixel. ImageLoader is a
        // process-wide singleton and must be initialised before displayImage runs in
        // onBindViewHolder.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(activity));
        Font_Regular = Typeface.createFromAsset(activity.getAssets(),activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, while leaving the attaching to the RecyclerView itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homevisit_imagelist_row, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (filePaths.size() > 0) {
            // The extension is everything after the last '.'; for example, "files/scan_01.pdf"
            // gives "pdf". A path with no dot yields the whole string, because lastIndexOf returns
            // -1 and the substring starts at 0. The match below is case-sensitive.
            String ext = filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length());

            // Both visibilities are set in each branch because holders are recycled between
            // positions.
            if (ext.equals("pdf")) {
                holder.image_Iv.setVisibility(View.GONE);
                holder.pdf_Iv.setVisibility(View.VISIBLE);
            } else {
                loader.displayImage(filePaths.get(position), holder.image_Iv, options, null);
                holder.image_Iv.setVisibility(View.VISIBLE);
                holder.pdf_Iv.setVisibility(View.GONE);
            }
        }
        // The final position is captured when the row is bound, and the click works out the
        // extension again from the same path.
        holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String ext = filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length());

                if (ext.equals("pdf")) {
                    // Only the PDF branch checks connectivity. When offline it shows a toast and
                    // starts nothing.
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity, FullScreenHomeVisitImage_Activity.class);
                        in1.putExtra("position", position);
                        // The receiving screen gets the full lists plus the tapped position. The
                        // "type" extra tells it whether to render a PDF or an image.
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", "");
                        in1.putExtra("consultdate",consultDate);
                        in1.putExtra("appotime",appoTime);
                        in1.putExtra("create",docname);
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);
                    } else {
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent in1 = new Intent(activity, FullScreenHomeVisitImage_Activity.class);
                    in1.putExtra("position", position);
                    in1.putExtra("image_url", filePaths);
                    in1.putExtra("description", "");
                    in1.putExtra("consultdate",consultDate);
                    in1.putExtra("appotime",appoTime);
                    in1.putExtra("create",docname);
                    in1.putExtra("type", "image");
                    activity.startActivity(in1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from filePaths alone.
        return filePaths.size();
    }
}
