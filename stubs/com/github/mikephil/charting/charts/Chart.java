// Stand-in for MPAndroidChart's Chart: the base view that keeps the chart's data, description and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() { return data; }

    public void notifyDataSetChanged() {
        // Only redraws here; MPAndroidChart's notifyDataSetChanged recomputes the chart's layout
        // from the data and does not redraw, so callers there follow it with invalidate().
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public boolean isTouchEnabled() { return touchEnabled; }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
