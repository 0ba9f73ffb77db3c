// Stand-in for MPAndroidChart BarLineChartBase: x/y axes and the mapping of values into the plot area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final RectF area = new RectF();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    protected float px(float x) {
        return area.left + (x - xMin) / (xMax - xMin) * area.width();
    }

    protected float py(float y) {
        return area.bottom - (y - yMin) / (yMax - yMin) * area.height();
    }

    /** Fits all entries (and zero) into the plot area, draws the axis labels, then the data. */
    @Override
    protected void drawData(Canvas canvas) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        yMin = 0f;
        yMax = 0f;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                lo = Math.min(lo, e.getX());
                hi = Math.max(hi, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (yMax == yMin) yMax = yMin + 1f;
        // The x range always gets half a unit either side; MPAndroidChart pads only bar charts, by
        // half the bar width, and only with fitBars.
        xMin = lo - 0.5f;
        xMax = hi + 0.5f;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float band = xAxis.isEnabled() ? dp(xAxis.getTextSize()) * 2.5f : 0f;
        // axisRight only reserves 40dp here and no labels are ever drawn for it, while
        // MPAndroidChart labels both enabled y axes.
        area.set(dp(axisLeft.isEnabled() ? 40 : 8), dp(8) + (top ? band : 0f),
                getWidth() - dp(axisRight.isEnabled() ? 40 : 8), getHeight() - dp(8) - (top ? 0f : band));
        int axisColor = Color.DKGRAY;
        // Labels only yMin and yMax, with no grid lines; MPAndroidChart draws several evenly
        // spaced labels and grid lines.
        if (axisLeft.isEnabled()) {
            drawText(canvas, label(axisLeft.getValueFormatter(), yMax), area.left / 2f, py(yMax) + dp(4), axisLeft.getTextSize(), axisColor);
            drawText(canvas, label(axisLeft.getValueFormatter(), yMin), area.left / 2f, py(yMin), axisLeft.getTextSize(), axisColor);
        }
        if (xAxis.isEnabled()) {
            float y = top ? area.top - dp(4) : area.bottom + dp(xAxis.getTextSize()) * 1.5f;
            for (float x = (float) Math.ceil(lo); x <= hi; x += Math.max(xAxis.getGranularity(), 1f)) {
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px(x), y);
                drawText(canvas, label(xAxis.getValueFormatter(), x), px(x), y, xAxis.getTextSize(), axisColor);
                canvas.restore();
            }
        }
        drawValues(canvas);
    }

    private static String label(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
    }

    /** Draws the entries inside the plot area using px/py. */
    protected abstract void drawValues(Canvas canvas);
}
