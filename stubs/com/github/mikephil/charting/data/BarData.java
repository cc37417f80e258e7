// Stand-in for MPAndroidChart's BarData: the bar series a BarChart shows.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) {
        super(Arrays.asList(sets));
    }
}
