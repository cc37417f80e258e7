// Stand-in for MPAndroidChart's XAxis: keeps the x-axis settings (position, labels, text size and colours, label formatter).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private int labelCount = 6;
    private ValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public XAxisPosition getPosition() { return position; }

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }

    /** Text size in dp. */
    public void setTextSize(float size) { this.textSize = size; }
    public float getTextSize() { return textSize; }

    public void setTextColor(int color) { this.textColor = color; }
    public int getTextColor() { return textColor; }

    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    public int getAxisLineColor() { return axisLineColor; }

    /**
     * Any count is kept here; MPAndroidChart's AxisBase clamps the label count to between 2 and
     * 25.
     */
    public void setLabelCount(int count) { this.labelCount = count; }
    public int getLabelCount() { return labelCount; }

    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    /**
     * Gives null until a formatter is set, whereas MPAndroidChart's axis falls back to a default
     * formatter.
     */
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
