/*
 * Backs a ListView or GridView of hospital report files through BaseAdapter. Each row shows an
 * image loaded by the shared ImageLoader or a PDF icon, chosen by the file extension, and its
 * check box area is hidden, so rows cannot be selected. A tap opens FullScreenHospImage_Activity
 * with all the lists and the tapped position, sending collection and report dates where the note
 * adapter sends consult date and appointment time. PDFs open only when a network connection is
 * available.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.R;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenHospImage_Activity;

import java.util.ArrayList;

public class HospReportGalleryHospAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Parallel lists indexed by position; filePaths sets the count, and a tap reads the same index
     * from every list.
     */
    private ArrayList<String> filePaths;
    private ArrayList<String> description;
    private ArrayList<String> collectionDate,reportDate, createdDate;
    boolean is_patient;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;
    public HospReportGalleryHospAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> desc,
                                        ArrayList<String> collection, ArrayList<String> report, ArrayList<String> created) {
        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.collectionDate = collection;
        this.reportDate = report;
        this.createdDate = created;
        this.is_patient = is_patient;

        // Same process-wide loader and display options as the note adapter: placeholder images,
        // reset before loading, disk cache and RGB_565 bitmaps.
        loader = ImageLoader.getInstance();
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
    public int getCount() {
        // One row per file path.
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never used: a new row is inflated on every call, so no view state carries
        // over from a previous position, at the cost of one inflation per row shown.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rg_list_row, parent, false);

        final RelativeLayout reportGallery_Rl = (RelativeLayout)rowView.findViewById(R.id.rg_rl);
        final ImageView image_Iv = (ImageView)rowView.findViewById(R.id.rg_iv_id);
        RelativeLayout check_Rl = (RelativeLayout)rowView.findViewById(R.id.checkbox_rl_id);
        final ImageView pdf_Iv = (ImageView)rowView.findViewById(R.id.pdf_iv_id);
        // Hidden because this gallery only views reports and never selects them.
        check_Rl.setVisibility(View.GONE);

        // Type test: the text after the last '.' must equal "pdf", ignoring case. "lab.pdf" and
        // "lab.Pdf" both count as a PDF.
        if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".")+1,filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
            image_Iv.setVisibility(View.GONE);
            pdf_Iv.setVisibility(View.VISIBLE);
        } else {
            // Loads asynchronously into image_Iv; the placeholder shows until the bitmap arrives
            // or the load fails.
            loader.displayImage(filePaths.get(position), image_Iv, options, null);
            image_Iv.setVisibility(View.VISIBLE);
            pdf_Iv.setVisibility(View.GONE);
        }

        reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked again at tap time with the same extension rule; only the PDF branch asks
                // whether the network is available.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".")+1,filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity, FullScreenHospImage_Activity.class);
                        // The viewer gets whole lists plus an index, under the keys "collection"
                        // and "report" for the dates; "type" selects PDF or image rendering.
                        in1.putExtra("position", position);
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", description);
                        in1.putExtra("collection", collectionDate);
                        in1.putExtra("report", reportDate);
                        in1.putExtra("create", createdDate);
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);
                    } else {
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Intent in1 = new Intent(activity, FullScreenHospImage_Activity.class);
                    in1.putExtra("position", position);
                    in1.putExtra("image_url", filePaths);
                    in1.putExtra("description", description);
                    in1.putExtra("collection", collectionDate);
                    in1.putExtra("report", reportDate);
                    in1.putExtra("create", createdDate);
                    in1.putExtra("type", "image");
                    activity.startActivity(in1);
                }
            }
        });
        return rowView;
    }
}
