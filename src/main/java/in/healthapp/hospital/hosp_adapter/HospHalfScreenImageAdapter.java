/*
 * A ViewPager adapter that gives each picture string its own ImageView page and loads it
 * asynchronously through the shared ImageLoader singleton. The constructor sets up that singleton
 * and the display options once. instantiateItem adds a page's view to the pager and returns that
 * view as the page key, isViewFromObject matches keys by identity, and destroyItem removes the
 * view again.
 */
package in.healthapp.hospital.hosp_adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.healthapp.R;

import java.util.ArrayList;

/**
 * Picture pager of a provider's card: one page per picture, either a server URL
 * (Config.HOSPITAL_IMAGE_URL + file name) or a "drawable://<id>" placeholder, loaded through
 * Universal Image Loader.
 */
public class HospHalfScreenImageAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> images;
    ImageLoader loader;
    /**
     * The same options are used for every page.
     */
    DisplayImageOptions options;

    public HospHalfScreenImageAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
        loader = ImageLoader.getInstance();
        // hospital_icon2 is shown for an empty URI, for a failed load and while loading. RGB_565
        // uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory;
        // EXACTLY scales the decoded image to the view's size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hospital_icon2)
                .showImageOnFail(R.drawable.hospital_icon2)
                .showStubImage(R.drawable.hospital_icon2)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Sets up the process-wide loader with the default configuration each time an adapter is
        // built.
        loader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so the page key and the page view are the
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with the pager as parent but not attached, so the layout's params apply; the
        // view is then added explicitly.
        ImageView image = (ImageView) inflater.inflate(R.layout.hosp_halfscreen_image, container, false);
        // Runs asynchronously; resetViewBeforeLoading shows the stub first.
        loader.displayImage(images.get(position), image, options, null);
        ((ViewPager) container).addView(image);
        // This view is also the key that destroyItem later removes.
        return image;
    }

    /**
     * Removes only the view that instantiateItem added for this page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
