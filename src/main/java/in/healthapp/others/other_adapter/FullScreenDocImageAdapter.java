/*
 * Pages through document images full screen in a ViewPager, one page per URL in imagePaths. Each
 * page has optional description, collection-date and reported-date captions read from parallel
 * lists at the same index. instantiateItem builds each page and returns the inflated view itself
 * as the page key, which isViewFromObject compares and destroyItem removes. Images load through
 * the Universal Image Loader singleton, configured in the constructor before any page is built.
 * Paths ending in "pdf" get a page with no image loaded and no captions set.
 */
package in.healthapp.others.other_adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.R;
import in.healthapp.helper.TouchImageView;

import java.util.ArrayList;

public class FullScreenDocImageAdapter extends PagerAdapter {
    private Activity mActivity;
    private ArrayList<String> imagePaths, description, consult, appoTime, created;
    private LayoutInflater inflater;

    ImageLoader loader;
    DisplayImageOptions options;

    // constructor
    public FullScreenDocImageAdapter(Activity activity, ArrayList<String> imageurl, ArrayList<String> desc, ArrayList<String> consultDate, ArrayList<String> appotime, ArrayList<String> createdDate) {
        this.mActivity = activity;
        this.imagePaths = imageurl;
        this.description = desc;
        this.consult = consultDate;
        this.appoTime = appotime;
        this.created = createdDate;

        loader = ImageLoader.getInstance();
        // The placeholder shows for empty URIs, for failed loads and while loading. The view is
        // reset before each load, results are cached on disk, and images are scaled exactly to the
        // view and decoded as RGB_565, which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.report_placeholder)
                .showImageOnFail(R.drawable.report_placeholder)
                .showStubImage(R.drawable.report_placeholder)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Configures the shared loader with defaults; it has to be initialised before displayImage
        // runs in instantiateItem.
        loader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getCount() {
        // Only imagePaths sets the page count.
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view as its own key; the cast needs
        // the layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) mActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The view is inflated against the container for layout params but not attached; addView
        // below attaches it.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_doc_image,
                container, false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.fullscreen_image_id);
        TextView desc = (TextView) viewLayout.findViewById(R.id.rg_desc_id);
        TextView collectionDate = (TextView) viewLayout.findViewById(R.id.rg_collection_id);
        TextView reportDate = (TextView) viewLayout.findViewById(R.id.rg_reported_id);
        TextView createdDate = (TextView) viewLayout.findViewById(R.id.rg_created_id);

        // Takes the text after the last dot, so "a/scan.pdf" gives "pdf". With no dot, lastIndexOf
        // returns -1, so the whole path is compared. The test is case-sensitive, so "PDF" is
        // treated as an image.
        String file_ext = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf(".") + 1, imagePaths.get(position).length());

        if (!file_ext.equals("pdf")) {

            loader.displayImage(imagePaths.get(position), imgDisplay, options,
                    null);
            // Any exception, such as a position past the end of description or a null entry, hides
            // this caption instead of failing the page.
            try {
                if (description.get(position).equals("")) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText("Description: " + description.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
                desc.setVisibility(View.GONE);
            }

            // The collection date is shown as stored, with no trimming, and is guarded the same
            // way.
            try {
                if (consult.get(position).equals("")) {
                    collectionDate.setVisibility(View.GONE);
                } else {
                    collectionDate.setVisibility(View.VISIBLE);
                    collectionDate.setText("Collection Date: " + consult.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
                collectionDate.setVisibility(View.GONE);
            }


            try {
                if (appoTime.get(position).equals("") || appoTime.get(position).equals(null) || appoTime.get(position).isEmpty()) {
                    reportDate.setVisibility(View.GONE);
                } else {
                    reportDate.setVisibility(View.VISIBLE);
                    // replaceAll(" .+$", "") drops everything from the first space to the end, so
                    // "x y z" shows as "x".
                    reportDate.setText("Reported Date: " + appoTime.get(position).replaceAll(" .+$", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportDate.setVisibility(View.GONE);
            }

        }
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    /**
     * Removes the same view instantiateItem returned; the cast relies on its RelativeLayout root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
