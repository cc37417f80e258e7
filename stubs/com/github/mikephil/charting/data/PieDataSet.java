// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, with label, colours, slice space and selection shift.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) { this.sliceSpace = space; }
    public float getSliceSpace() { return sliceSpace; }

    public void setSelectionShift(float shift) { this.selectionShift = shift; }
    public float getSelectionShift() { return selectionShift; }
}
