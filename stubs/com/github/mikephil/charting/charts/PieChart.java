// Stand-in for MPAndroidChart's PieChart: a plain view that keeps its data and settings and draws one slice per entry in the set's colours (cycling), a hole and the value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private boolean drawSliceText = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) { this.usePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public void setHoleColor(int color) { this.holeColor = color; }
    public int getHoleColor() { return holeColor; }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) { this.holeRadius = percent; }
    public float getHoleRadius() { return holeRadius; }

    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) { this.transparentCircleRadius = percent; }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setDrawCenterText(boolean enabled) { this.drawCenterText = enabled; }
    public boolean isDrawCenterTextEnabled() { return drawCenterText; }

    public void setRotationEnabled(boolean enabled) { this.rotationEnabled = enabled; }
    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationAngle(float angle) { this.rotationAngle = angle; }
    public float getRotationAngle() { return rotationAngle; }

    public void setDrawSliceText(boolean enabled) { this.drawSliceText = enabled; }
    public boolean isDrawSliceTextEnabled() { return drawSliceText; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieData data = getData();
        // With no data nothing is drawn here, while MPAndroidChart's Chart draws its no-data text
        // in that case.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getValue();
        }
        if (sum <= 0f) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        // The set's slice space is ignored here, so slices touch; MPAndroidChart's PieChart leaves
        // a gap of that width between slices.
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        paint.setColor(Color.argb(100, Color.red(holeColor), Color.green(holeColor), Color.blue(holeColor)));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);

        boolean values = data.isDrawValuesEnabled();
        if (!values && !drawSliceText) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setColor(data.getValueTextColor());
        float textRadius = radius * (1f + holeRadius / 100f) / 2f;
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            StringBuilder text = new StringBuilder();
            // Entry labels use the value text size and colour and share one line with the value
            // here; MPAndroidChart's PieChart draws entry labels with their own colour and text
            // size.
            if (drawSliceText && set.getEntryForIndex(i).getLabel() != null) {
                text.append(set.getEntryForIndex(i).getLabel()).append(' ');
            }
            if (values) {
                float shown = usePercentValues ? value / sum * 100f : value;
                text.append(data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown));
            }
            canvas.drawText(text.toString().trim(), x, y, paint);
            angle += sweep;
        }
    }
}
