// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with a list of colours (used in turn, cycling).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E> {
    private final List<E> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    protected DataSet(List<E> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getValues() { return values; }
    public int getEntryCount() { return values.size(); }
    public E getEntryForIndex(int index) { return values.get(index); }
    public String getLabel() { return label; }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... newColors) {
        colors.clear();
        for (int c : newColors) {
            colors.add(c);
        }
    }

    public List<Integer> getColors() { return colors; }
    public int getColor() { return colors.get(0); }
    public int getColor(int index) { return colors.get(index % colors.size()); }
}
