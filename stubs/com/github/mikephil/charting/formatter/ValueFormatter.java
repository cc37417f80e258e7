// Stand-in for MPAndroidChart's ValueFormatter: the common base of the formatters, turning a value into label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
