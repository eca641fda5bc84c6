// Stand-in for the ChipView library's OnChipClickListener (not available here): hears taps on
// the chips of a ChipView.
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
