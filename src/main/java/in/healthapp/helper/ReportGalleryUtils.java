package in.healthapp.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen measurements for sizing the report gallery grid columns.
 */
public class ReportGalleryUtils {

    private final Context context;

    public ReportGalleryUtils(Context context) {
        this.context = context;
    }

    /**
     * Width of the default display in pixels.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
