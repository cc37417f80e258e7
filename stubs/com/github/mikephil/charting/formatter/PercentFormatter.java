// Stand-in for MPAndroidChart's PercentFormatter: formats a share as one decimal, a space and "%", e.g. "37.5 %".
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
