// Stand-in for the ChipView library's ChipViewAdapter (not available here): tells a ChipView how
// each chip looks. A 0 from getLayoutRes / getBackgroundColor / getBackgroundColorSelected means
// "use the ChipView's default"; a 0 from getBackgroundRes means "no drawable, use the colours".
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class ChipViewAdapter {

    private final Context mContext;
    /** The chip list of the ChipView this adapter is set on. */
    List<Chip> mChipList;

    public ChipViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutRes(int position);

    public abstract int getBackgroundColor(int position);

    public abstract int getBackgroundColorSelected(int position);

    public abstract int getBackgroundRes(int position);

    /** Called with each chip view once its text and background are set. */
    public abstract void onLayout(View view, int position);

    public Chip getChip(int position) {
        return mChipList.get(position);
    }

    /** The colour int of a colour resource. */
    public int getColor(int colorResId) {
        return mContext.getResources().getColor(colorResId);
    }
}
