// Stand-in for MPAndroidChart's Description: the chart's description component; only its enabled flag is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
