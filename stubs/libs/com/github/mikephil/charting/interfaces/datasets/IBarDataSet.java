// Stand-in for MPAndroidChart's IBarDataSet (not available here): what a bar chart reads from a
// bar series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    float getValueTextSize();
}
