package in.healthapp.hospital.hosp_adapter;

// SKELETON: to be written for real
public class HospHalfScreenImageAdapter extends android.support.v4.view.PagerAdapter {
    public HospHalfScreenImageAdapter(android.app.Activity a, java.util.ArrayList<String> images) {
    }

    public int getCount() { return 0; }
    public boolean isViewFromObject(android.view.View view, Object object) { return view == object; }
}
