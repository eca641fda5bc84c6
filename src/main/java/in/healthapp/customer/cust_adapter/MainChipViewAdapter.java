/*
 * Gives a chip view each chip's layout and background colour from the type number of its Tag, and
 * draws every chip's text in white. Types 1 and 5 use the closable chip layout and type 3 the
 * location one. Types 2 and 4, and any other type, return 0. Types 1 and 4 get an orange
 * background; all others return 0.
 */
package in.healthapp.customer.cust_adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;

import in.healthapp.R;
import in.healthapp.customer.cust_data.Tag;

public class MainChipViewAdapter extends ChipViewAdapter {
    Context context;

    public MainChipViewAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutRes(int position) {

        // Each chip is cast to Tag, so a chip of any other class throws ClassCastException here.
        Tag tag = (Tag) this.getChip(position);

        int layout = 0;
        switch (tag.getType()) {
            case 1:
                layout = R.layout.chip_close;
                break;
            case 2:
                break;
            case 3:
                layout = R.layout.chip_close_location;
                break;
            case 4:
                break;
            case 5:
                layout = R.layout.chip_close;
                break;
        }
        return layout;
    }


    @Override
    public int getBackgroundColor(int position) {
        Tag tag = (Tag) this.getChip(position);

        int colorResId = 0;
        switch (tag.getType()) {
            case 1:
                colorResId = getColor(R.color.btbg_orange);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                colorResId = getColor(R.color.btbg_orange);
                break;
            case 5:
                break;
        }
        return colorResId;
    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }

    @Override
    public int getBackgroundRes(int position) {
        return 0;
    }

    @Override
    public void onLayout(View view, int position) {

        // Each chip layout must contain a TextView with the id android.R.id.text1.
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTextColor(getColor(R.color.white));
    }

}
