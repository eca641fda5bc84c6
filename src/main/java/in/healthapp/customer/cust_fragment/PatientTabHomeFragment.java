/*
 * Shows a grid of provider categories: two fixed entries, "Doctors" and "Labs", followed by the
 * names passed to newInstance. onCreateView loads the fonts, reads the names from the argument
 * bundle, builds the HomeMenuItem list and calls setUpRecyclerView. That method installs a
 * three-column GridLayoutManager and a new HomeDataAdapter, and it runs again on every
 * configuration change. The adapter picks an icon from keywords in each title, and a tap moves
 * PatientHomeSearch_Activity's ViewPager to the page after the tapped position.
 */
package in.healthapp.customer.cust_fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeSearch_Activity;
import in.healthapp.customer.cust_data.HomeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientTabHomeFragment extends Fragment {

    RelativeLayout loading_Rl,nodata_rl_id,offline_rl;
    /**
     * Loaded in onCreateView and loaded again by the adapter's constructor, which writes to these
     * same outer fields.
     */
    Typeface Font_Regular,Font_Bold;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    ArrayList<String> provider_Names;
    private List<HomeMenuItem> homeMenuItemsList = new ArrayList<>();

    /**
     * Fixed column count passed to GridLayoutManager on every setup.
     */
    int numberOfColumns = 3;

    /**
     * Screen width in dp divided by 120 and truncated: 1080 px at density 3 is 360 dp, giving 3
     * columns.
     */
    public static int calculateNoOfColumns(Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = 120;
        return (int) (dpWidth / scalingFactor);

    }

    /**
     * Stores the names under "namelist"; onCreateView reads them back, and getMenuItems loops over
     * them, so the list must not be null.
     */
    public static PatientTabHomeFragment newInstance(ArrayList<String> namelist) {
        PatientTabHomeFragment fragmentFirst = new PatientTabHomeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("namelist", namelist);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.patient_tab_home, container, false);

        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) view.findViewById(R.id.loading_rl_id);
        offline_rl = (RelativeLayout) view.findViewById(R.id.offline_rl_id);
        nodata_rl_id = (RelativeLayout) view.findViewById(R.id.nodata_rl_id);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        provider_Names = getArguments().getStringArrayList("namelist");
        // Has to run after provider_Names is read, since getMenuItems loops over it.
        homeMenuItemsList = getMenuItems();

        setUpRecyclerView();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Builds a new layout manager and adapter over the same item list; the column count stays
        // at 3.
        setUpRecyclerView();
        super.onConfigurationChanged(config);
    }
    private void setUpRecyclerView(){

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));

        mAdapter = new HomeDataAdapter(homeMenuItemsList, getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Order matters for navigation: "Doctors" is at position 0, "Labs" at 1, and the passed names
     * start at 2.
     */
    public List<HomeMenuItem> getMenuItems() {
        List<HomeMenuItem> data = new ArrayList<>();

        data.add(new HomeMenuItem("Doctors"));
        data.add(new HomeMenuItem("Labs"));

        for(int i=0;i<provider_Names.size();i++){
            data.add(new HomeMenuItem(provider_Names.get(i)));
        }

        return data;
    }

    public class HomeDataAdapter extends   RecyclerView.Adapter<HomeDataAdapter.MyViewHolder>{

        /**
         * Shadows the fragment's list of the same name; it starts as an empty list and is replaced
         * by the constructor argument.
         */
        List<HomeMenuItem> homeMenuItemsList = Collections.emptyList();
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtview;
            ImageView imageView;

            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.thumbnail);
                txtview = (TextView) view.findViewById(R.id.textViewTitle);

            }
        }
        public HomeDataAdapter(List<HomeMenuItem> homeMenuItemsList, Context context) {
            this.homeMenuItemsList = homeMenuItemsList;
            this.context = context;
            // Reassigns the outer fragment's Font_Regular and Font_Bold, not fields of the
            // adapter.
            Font_Regular = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_regular));
            Font_Bold = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_bold));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_grid, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.txtview.setTypeface(Font_Bold);
            HomeMenuItem obj = homeMenuItemsList.get(position);
            holder.txtview.setText(obj.title);
            // The regular face, set last, is the one that stays on the title.
            holder.txtview.setTypeface(Font_Regular);


            // The checks run in order and the first match wins, so "Blood Lab" gets the lab icon;
            // a title that matches none gets the general healthcare icon.
            String provider_type = obj.title;

            // Pick the icon from the provider type named in the title
            if(provider_type.toLowerCase().contains("doctor")){
                holder.imageView.setImageResource(R.drawable.prov_doc);
            }else if(provider_type.toLowerCase().contains("lab")){
                holder.imageView.setImageResource(R.drawable.prov_lab);
            }
            else if(provider_type.toLowerCase().contains("pharmacy")){
                holder.imageView.setImageResource(R.drawable.prov_phar);
            }
            else if(provider_type.toLowerCase().contains("ayur")){
                holder.imageView.setImageResource(R.drawable.prov_ayur);
            }
            else if(provider_type.toLowerCase().contains("blood")){
                holder.imageView.setImageResource(R.drawable.prov_blood);
            }
            else if(provider_type.toLowerCase().contains("dental")){
                holder.imageView.setImageResource(R.drawable.prov_dental);
            }
            else if(provider_type.toLowerCase().contains("ambulance")){
                holder.imageView.setImageResource(R.drawable.prov_amb);
            }
            else if(provider_type.toLowerCase().contains("homeo")){
                holder.imageView.setImageResource(R.drawable.prov_homeo);
            }
            else if(provider_type.toLowerCase().contains("eye")){
                holder.imageView.setImageResource(R.drawable.prov_eye);
            }
            else if(provider_type.toLowerCase().contains("hospital")){
                holder.imageView.setImageResource(R.drawable.prov_hos);
            }
            else{
                holder.imageView.setImageResource(R.drawable.prov_healthcare);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grid position p opens ViewPager page p + 1, so "Doctors" opens page 1 and
                    // "Labs" opens page 2.
                    PatientHomeSearch_Activity.viewPager.setCurrentItem(position+1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One grid cell per menu item, which is two plus the number of passed names.
            return homeMenuItemsList.size();
        }

    }

}
