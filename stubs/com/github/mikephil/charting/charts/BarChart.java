// Stand-in for MPAndroidChart's BarChart: a plain view that keeps its data and draws one bar per entry, scaled to the max, with x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean fitBars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    /**
     * Scale and pinch-zoom flags are only stored in this stub, which handles no touch gestures,
     * while MPAndroidChart zooms by them.
     */
    public void setScaleEnabled(boolean enabled) { this.scaleEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }

    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }
    public boolean isPinchZoomEnabled() { return pinchZoom; }

    /**
     * Only stored here; in the library fit-bars widens the x range by half a bar width on each
     * side.
     */
    public void setFitBars(boolean enabled) { this.fitBars = enabled; }
    public boolean isFitBars() { return fitBars; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        int slots = 0;
        float max = 0f;
        for (BarDataSet set : data.getDataSets()) {
            slots = Math.max(slots, set.getEntryCount());
            for (BarEntry e : set.getValues()) {
                max = Math.max(max, e.getY());
            }
        }
        if (slots == 0) {
            return;
        }
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getValueFormatter() != null;
        float textSize = dp(xAxis.getTextSize());
        float labelSpace = labels ? textSize * 1.6f : 0f;
        float chartHeight = getHeight() - labelSpace;
        float slotWidth = (float) getWidth() / slots;
        float barWidth = slotWidth * 0.8f / data.getDataSetCount();

        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                // A negative y gives a zero-height bar, where the library draws it below the zero
                // line; the left and right axes are never read by this drawing.
                float h = max > 0f ? Math.max(y, 0f) / max * chartHeight : 0f;
                float left = i * slotWidth + slotWidth * 0.1f + s * barWidth;
                canvas.drawRect(left, chartHeight - h, left + barWidth, chartHeight, paint);
            }
        }

        if (labels) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            BarDataSet first = data.getDataSetByIndex(0);
            for (int i = 0; i < first.getEntryCount(); i++) {
                String label = xAxis.getValueFormatter().getFormattedValue(first.getEntryForIndex(i).getX());
                canvas.drawText(label, i * slotWidth + slotWidth / 2f, getHeight() - textSize * 0.4f, paint);
            }
        }
    }
}
