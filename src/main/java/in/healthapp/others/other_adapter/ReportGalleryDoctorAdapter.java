/*
 * Drives a second report gallery that works like ReportGalleryAdapter. Each path shows as an image
 * thumbnail or a PDF icon, depending on the text after its last dot. A tap sends all five lists,
 * the tapped position and a "pdf" or "image" type to FullScreenDocImage_Activity. Unlike
 * ReportGalleryAdapter, it leaves the static selection lists alone, and its PDF test is
 * case-sensitive. The constructor sets up the shared image loader and its display options before
 * any row is drawn.
 */
package in.healthapp.others.other_adapter;

import android.app.Activity;
import android.content.Context;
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
import in.healthapp.others.FullScreenDocImage_Activity;

import java.util.ArrayList;

public class ReportGalleryDoctorAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> filePaths;
    /**
     * getView never reads these four lists. They are forwarded whole to the viewer, which indexes
     * them alongside the paths.
     */
    private ArrayList<String> description, collectionDate, reportDate, createdDate;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;

    boolean is_patient;

    public ReportGalleryDoctorAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> desc, ArrayList<String> collection, ArrayList<String> report, ArrayList<String> created) {
        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.collectionDate = collection;
        this.reportDate = report;
        this.createdDate = created;
        this.is_patient = is_patient;
        // getInstance returns the same loader that ReportGalleryAdapter initialises, so both
        // adapters display through one instance.
        loader = ImageLoader.getInstance();
        // Uses the same placeholder, disk caching, exact scaling and RGB_565 decoding as
        // ReportGalleryAdapter.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.report_placeholder).showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        loader.init(ImageLoaderConfiguration.createDefault(mActivity));
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public int getCount() {
        // The row count follows the path list alone.
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is tied to the current list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.rg_list_row, parent, false);
        RelativeLayout reportGallery_Rl = (RelativeLayout) rowView.findViewById(R.id.rg_rl);
        ImageView image_Iv = (ImageView) rowView.findViewById(R.id.rg_iv_id);
        RelativeLayout check_Rl = (RelativeLayout) rowView.findViewById(R.id.checkbox_rl_id);
        ImageView pdf_Iv = (ImageView) rowView.findViewById(R.id.pdf_iv_id);

        // The checkbox area is hidden on every row.
        check_Rl.setVisibility(View.GONE);

        // The suffix match is case-sensitive. "r1.pdf" shows the PDF icon, but "r1.PDF" yields
        // "PDF", fails equals, and is loaded as an image. A path with no dot gives lastIndexOf -1,
        // so the whole path is compared.
        if (!filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equals("pdf")) {
            loader.displayImage(filePaths.get(position), image_Iv, options, null);
            image_Iv.setVisibility(View.VISIBLE);
            pdf_Iv.setVisibility(View.GONE);
        } else {
            image_Iv.setVisibility(View.GONE);
            pdf_Iv.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's final position for the tap.
        reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same case-sensitive test as the row display, so a row drawn as an image
                // also opens as an image.
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equals("pdf")) {
                    // Only PDFs need a connection. Image taps skip this check.
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity, FullScreenDocImage_Activity.class);
                        in1.putExtra("position", position);
                        // The full lists are forwarded so the viewer can index every entry from
                        // the tapped position.
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", description);
                        in1.putExtra("collection", collectionDate);
                        in1.putExtra("report", reportDate);
                        in1.putExtra("create", createdDate);
                        // The type string selects the viewer's rendering: "pdf" here and "image"
                        // below.
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);
                    } else
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent in1 = new Intent(activity, FullScreenDocImage_Activity.class);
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
