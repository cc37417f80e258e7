// Stand-in for MPAndroidChart's YAxis: a left or right value axis; only its enabled flag is kept (the stand-in draws no y axis).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
