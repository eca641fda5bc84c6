/*
 * Backs a list or grid of report files and shows each path as either an image thumbnail or a PDF
 * icon. The choice depends on the text after the path's last dot. The constructor keeps five lists
 * that share one index: paths, descriptions, and collection, report and created dates. Tapping a
 * row opens FullScreenImage_Activity with all five lists, the tapped position and a "pdf" or
 * "image" type. A PDF opens only when Utils reports a network connection. Building the adapter
 * also replaces the two static selection lists on PatientReportGallery_Activity with empty ones.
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
import in.healthapp.customer.PatientReportGallery_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.others.FullScreenImage_Activity;

import java.util.ArrayList;

public class ReportGalleryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Sets the row count for getCount and getItem. The other four lists are only forwarded to the
     * viewer, which reads them at the same index as the paths.
     */
    private ArrayList<String> filePaths;
    private ArrayList<String> description, collectionDate, reportDate, createdDate;
    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;

    boolean is_patient;

    public ReportGalleryAdapter(Activity mActivity, ArrayList<String> imageurl, ArrayList<String> desc, ArrayList<String> collection, ArrayList<String> report, ArrayList<String> created) {
        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.collectionDate = collection;
        this.reportDate = report;
        this.createdDate = created;
        this.is_patient = is_patient;
        // Each new adapter starts both static selections as fresh empty lists. Anything selected
        // under an earlier adapter is dropped, and later readers of these fields see empty lists
        // rather than null.
        PatientReportGallery_Activity.selectedFilePath = new ArrayList<String>();
        PatientReportGallery_Activity.selectedFileId = new ArrayList<String>();
        // getInstance returns the one shared loader. init below configures that shared instance
        // with this activity's default configuration.
        loader = ImageLoader.getInstance();
        // An empty URI, a failed load and a load in progress all show report_placeholder. The view
        // is cleared before each load, and results are cached on disk and scaled exactly to the
        // view. RGB_565 decoding uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.report_placeholder).showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        loader.init(ImageLoaderConfiguration.createDefault(mActivity));
        // Font_Regular comes from the asset path held in the font_regular string resource.
        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public int getCount() {
        // The row count follows the path list alone. The other lists are not checked against its
        // size.
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same file only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. attachToRoot is false
        // because the list view adds the returned row itself.
        View rowView = inflater.inflate(R.layout.rg_list_row, parent, false);
        RelativeLayout reportGallery_Rl = (RelativeLayout) rowView.findViewById(R.id.rg_rl);
        ImageView image_Iv = (ImageView) rowView.findViewById(R.id.rg_iv_id);
        RelativeLayout check_Rl = (RelativeLayout) rowView.findViewById(R.id.checkbox_rl_id);
        ImageView pdf_Iv = (ImageView) rowView.findViewById(R.id.pdf_iv_id);

        // The selection checkbox area is hidden on every row in this gallery.
        check_Rl.setVisibility(View.GONE);

        // The type is the text after the last '.', compared ignoring case. For "r1.pdf" or
        // "r1.PDF" that gives a PDF. A path with no '.' is compared whole.
        if (!filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
            // A non-PDF path goes to the loader as the image URI. An empty URI or a failed load
            // leaves the placeholder showing.
            loader.displayImage(filePaths.get(position), image_Iv, options, null);
            image_Iv.setVisibility(View.VISIBLE);
            pdf_Iv.setVisibility(View.GONE);
        } else {
            image_Iv.setVisibility(View.GONE);
            pdf_Iv.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's final position, so a tap refers to the item the row was
        // built for.
        reportGallery_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    // Only the PDF branch checks the network. Images are sent to the viewer with
                    // no check.
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1 = new Intent(activity, FullScreenImage_Activity.class);
                        in1.putExtra("position", position);
                        // The whole lists are sent, not just the tapped item, so the viewer
                        // receives every entry along with the start position.
                        in1.putExtra("image_url", filePaths);
                        in1.putExtra("description", description);
                        in1.putExtra("collection", collectionDate);
                        in1.putExtra("report", reportDate);
                        in1.putExtra("create", createdDate);
                        // type tells the viewer how to render the tapped entry: "pdf" here and
                        // "image" in the other branch.
                        in1.putExtra("type", "pdf");
                        activity.startActivity(in1);
                    } else
                        Toast.makeText(activity, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent in1 = new Intent(activity, FullScreenImage_Activity.class);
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
