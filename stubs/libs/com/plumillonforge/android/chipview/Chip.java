// Stand-in for the ChipView library's Chip (not available here): an item shown as a chip.
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
