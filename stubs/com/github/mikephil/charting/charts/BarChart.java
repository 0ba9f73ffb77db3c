// Stand-in for MPAndroidChart BarChart: one bar per entry, coloured by the data set, value on top.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The x range always spans half a slot either side of the outer bars, so bars always fit. */
    public void setFitBars(boolean fitBars) {
        // fitBars is ignored; MPAndroidChart pads the x range by half a bar width only when it is
        // true.
        invalidate();
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), py(Math.max(e.getY(), 0f)),
                        px(e.getX() + half), py(Math.min(e.getY(), 0f)), paint);
                drawText(canvas, set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()),
                        py(Math.max(e.getY(), 0f)) - dp(2), set.getValueTextSize(), set.getValueTextColor());
            }
        }
    }
}
