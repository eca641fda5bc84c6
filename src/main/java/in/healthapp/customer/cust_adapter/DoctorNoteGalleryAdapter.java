/*
 * Shows doctor-note attachments given as URL strings, one cell per entry. Image entries load a
 * thumbnail through ImageLoader, and PDF entries hide the image view. Tapping any entry opens
 * FullScreenPatientImage_Activity with the whole URL list, the tapped position, the note's
 * description, consult date and time, the created-date list, and a type of "pdf" or "image". PDF
 * entries open only when Utils.isNetworkAvailable reports a connection.
 */
package in.healthapp.customer.cust_adapter;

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
import in.healthapp.others.FullScreenPatientImage_Activity;

import java.util.ArrayList;

public class DoctorNoteGalleryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Holds one URL per attachment. getCount and positions index into it, and the whole list is
     * sent to the viewer on every tap.
     */
    private ArrayList<String> filePaths;

    ImageLoader loader;
    DisplayImageOptions options;
    Typeface Font_Regular;
    String description, consultDate, appoTime;
    /**
     * Passed through to the viewer unchanged and never indexed here.
     */
    private ArrayList<String> createdDate;
    boolean is_patient;

    public DoctorNoteGalleryAdapter(Activity mActivity, ArrayList<String> imageurl, String desc, String consult, String appotime, ArrayList<String> created, boolean is_patient, int width) {
        this.activity = mActivity;
        this.filePaths = imageurl;
        this.description = desc;
        this.consultDate = consult;
        this.appoTime = appotime;
        this.createdDate = created;
        this.is_patient = is_patient;

        loader = ImageLoader.getInstance();
        // Uses the same loading options as a row photo, but with report_placeholder for the stub,
        // empty-URI and failure images.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.report_placeholder).showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Initialises the shared ImageLoader singleton. If it is already configured, the library
        // keeps its existing setup.
        loader.init(ImageLoaderConfiguration.createDefault(activity));

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The ViewHolder stored as the view tag lets recycled cells skip inflation and findViewById. A
     * recycled cell still carries the previous position's state, so both branches below set
     * visibility explicitly.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder view;
        LayoutInflater inflator = activity.getLayoutInflater();

        if (convertView == null) {

            view = new ViewHolder();
            convertView = inflator.inflate(R.layout.doc_imagelist_row, null);

            /****** View Holder Object to contain doc_imagelist_row.xml file elements ******/

            view.reportGallery_Rl = (RelativeLayout) convertView.findViewById(R.id.rg_rl);
            view.image_Iv = (ImageView) convertView.findViewById(R.id.rg_iv_id);

            /************  Set holder as the view tag ************/
            convertView.setTag(view);
        } else
            view = (ViewHolder) convertView.getTag();

        // The extension is the text after the last ".", so "notes/a.pdf" gives "pdf". The match
        // ignores case: "a.PDF" is treated as a PDF too. A path with no dot is compared whole,
        // because lastIndexOf returns -1 and substring starts at 0.
        if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
            view.image_Iv.setVisibility(View.GONE);
        } else {
            // resetViewBeforeLoading clears the recycled cell's old bitmap before the new image
            // loads.
            loader.displayImage(filePaths.get(position), view.image_Iv, options,
                    null);
            view.image_Iv.setVisibility(View.VISIBLE);
        }


        // A new listener is set on every bind and replaces the old one, so a recycled cell opens
        // its current position.
        view.reportGallery_Rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (filePaths.get(position).substring(filePaths.get(position).lastIndexOf(".") + 1, filePaths.get(position).length()).equalsIgnoreCase("pdf")) {
                    // Only PDF entries check the network first. Image entries open without any
                    // check.
                    if (Utils.isNetworkAvailable(activity)) {
                        Intent in1;
                        in1 = new Intent(activity,
                                FullScreenPatientImage_Activity.class);
                        in1.putExtra("position", position);
                        // An ArrayList resolves to the Serializable overload of putExtra, so the
                        // viewer must read both lists back as serializable extras.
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
                    Intent in1;
                    in1 = new Intent(activity,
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

        return convertView;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/

    public static class ViewHolder {
        public RelativeLayout reportGallery_Rl;
        public ImageView image_Iv;
    }

}
