// Stand-in for MPAndroidChart's Legend: the chart's legend component; keeps its enabled and word-wrap flags.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private boolean wordWrapEnabled;

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
