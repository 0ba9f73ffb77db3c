// Stand-in for MPAndroidChart YAxis: a value axis of a bar or line chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
