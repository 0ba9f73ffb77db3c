// Stand-in for MPAndroidChart Description: the chart's description label (only switched on or off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
