// Stand-in for MPAndroidChart's BarDataSet (not available here): one series of bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** The bars take these colours in turn. */
    public void setColors(int... colors) {
        setColorList(colors);
    }
}
