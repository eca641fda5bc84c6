/*
 * Shows the files of one prescription note as a RecyclerView list, one item per entry in
 * filePaths. Paths ending in "pdf" show a PDF icon; any other path is loaded into an ImageView
 * through Universal Image Loader. Tapping an item opens FullScreenPrecriptionImage_Activity with
 * the item's position, the whole path list and the date lists, with the type marked as pdf or
 * image. Only the pdf branch checks the network first. The constructor initialises the shared
 * ImageLoader singleton before any item is bound.
 */
package in.healthapp.pharmacy.pharmacy_adapter;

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
import in.healthapp.pharmacy.FullScreenPrecriptionImage_Activity;

import java.util.ArrayList;

public class PrecriptionNoteRecyclerAdapter extends RecyclerView.Adapter<PrecriptionNoteRecyclerAdapter.MyViewHolder> {

    private Activity activity;
    /**
     * The path list and the three date lists are passed whole to the full-screen screen, which
     * receives the tapped index as "position".
     */
    private ArrayList<String> filePaths;
    private ArrayList<String> description;
    private ArrayList<String> consultDate;
    private ArrayList<String> appoTime;
    private ArrayList<String> createdDate;

    boolean is_patient;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;

    public PrecriptionNoteRecyclerAdapter(Activity mActivity, ArrayList<String> imageurl,
                                          ArrayList<String> desc, ArrayList<String> consult,
                                          ArrayList<String> appotime, ArrayList<String> created, boolean is_patient, int width) {


        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.consultDate = consult;
        this.appoTime = appotime;
        this.createdDate = created;
        this.is_patient = is_patient;

        loader = ImageLoader.getInstance();
        // The placeholder is shown for an empty URI, on failure and while loading.
        // resetViewBeforeLoading clears a recycled ImageView so it doesn't briefly show the
        // previous item. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The singleton must be initialised before displayImage is called in onBindViewHolder.
        loader.init(ImageLoaderConfiguration.createDefault(activity));

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image_Iv, pdf_Iv;
        public RelativeLayout reportGallery_Rl;

        public MyViewHolder(View view) {
            super(view);
            reportGallery_Rl = (RelativeLayout) view.findViewById(R.id.rg_rl);
            image_Iv = (ImageView) view.findViewById(R.id.rg_iv_id);
            pdf_Iv = (ImageView) view.findViewById(R.id.pdf_iv_id);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.precription_imagelist_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        if(filePaths.size() > 0) {

            // The extension is the text after the last '.', so ".../note_1.pdf" gives "pdf". With
            // no dot, lastIndexOf returns -1 and the whole path is compared instead. The test is
            // case-sensitive, so a path ending in "PDF" is treated as an image.
            if (!filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equals("pdf")) {
                // displayImage loads the image asynchronously and applies the shared options.
                loader.displayImage(filePaths.get(position), holder.image_Iv, options, null);

                holder.image_Iv.setVisibility(View.VISIBLE);
                holder.pdf_Iv.setVisibility(View.GONE);

            } else {
                holder.image_Iv.setVisibility(View.GONE);
                holder.pdf_Iv.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set again on every bind, so the final position it captures always
        // matches the item being shown.
        holder.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equals("pdf")) {

                    if (Utils.isNetworkAvailable(activity)) {

                        Intent in1 = new Intent(activity, FullScreenPrecriptionImage_Activity.class);
                        // The whole lists are sent rather than one entry, so the full-screen
                        // screen can pick its item by index.
                        in1.putExtra("position", position);
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", "");
                        in1.putExtra("consultdate", consultDate);
                        in1.putExtra("appotime", appoTime);
                        in1.putExtra("create", createdDate);
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);

                    } else {
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Intent in1 = new Intent(activity, FullScreenPrecriptionImage_Activity.class);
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
        });
    }

    @Override
    public int getItemCount() {
        // The item count comes only from filePaths, so the date lists need at least as many
        // entries for each index the full-screen screen reads.
        return filePaths.size();
    }
}
