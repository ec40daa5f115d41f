package cat.bcn.bicingjoc.ui.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cat.bcn.bicingjoc.model.Sample;

import java.util.ArrayList;

/**
 * Background of a chart: one horizontal line per scale step and one vertical line per sample.
 */
public class ChartGrid extends View {
    private final Paint linePaint = new Paint();
    private final Rect chartPadding = new Rect();
    private int sampleCount;
    private int verticalSteps;
    private float sampleWidth;

    public ChartGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#D8D8D8"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /** Sets the insets of the plotting area inside the view. */
    public void setChartPadding(Rect padding) {
        chartPadding.set(padding);
        invalidate();
    }

    /**
     * Sets what the grid covers.
     *
     * @param items         Samples, one vertical line each
     * @param verticalSteps Number of horizontal lines, top and bottom included
     * @param sampleWidth   Distance in pixels between two samples
     */
    public void setData(ArrayList<Sample> items, int verticalSteps, float sampleWidth) {
        this.sampleCount = (items != null) ? items.size() : 0;
        this.verticalSteps = verticalSteps;
        this.sampleWidth = sampleWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = chartPadding.left;
        float top = chartPadding.top;
        float right = getWidth() - chartPadding.right;
        float bottom = getHeight() - chartPadding.bottom;

        if (verticalSteps >= 2) {
            float stepHeight = (bottom - top) / (verticalSteps - 1);
            for (int i = 0; i < verticalSteps; i++) {
                float y = top + i * stepHeight;
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }

        // Before the pager is laid out the caller's spacing can be unusable: spread the samples instead
        float spacing = (sampleWidth > 0 || sampleCount < 2) ? sampleWidth : (right - left) / (sampleCount - 1);
        for (int i = 0; i < sampleCount; i++) {
            float x = left + i * spacing;
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
    }
}
