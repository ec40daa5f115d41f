package cat.bcn.bicingjoc.ui.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Labels of a chart's vertical scale, from the maximum at the top to the minimum at the bottom.
 */
public class ChartVerticalLegend extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect chartPadding = new Rect();
    private String unit = "";
    private float maximum;
    private float minimum;
    private int steps;

    public ChartVerticalLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /** Sets the insets of the plotting area, so the labels line up with the grid. */
    public void setChartPadding(Rect padding) {
        chartPadding.set(padding);
        invalidate();
    }

    /**
     * Sets the scale.
     *
     * @param unit    Text after each value
     * @param maximum Value of the top label
     * @param minimum Value of the bottom label
     * @param steps   Number of labels, top and bottom included
     */
    public void setScale(String unit, float maximum, float minimum, int steps) {
        this.unit = (unit != null) ? unit : "";
        this.maximum = maximum;
        this.minimum = minimum;
        this.steps = steps;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = chartPadding.top;
        float bottom = getHeight() - chartPadding.bottom;
        float x = getWidth() - 2 * getResources().getDisplayMetrics().density;
        // Vertical shift that centres a label on its grid line
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;

        if (steps < 2 || maximum == minimum) {
            canvas.drawText(label(minimum, "%.0f"), x, bottom + baseline, textPaint);
            return;
        }

        float step = (maximum - minimum) / (steps - 1);
        // As many decimals as the step needs (0.09 -> 2), so that no two labels read the same
        int decimals = 0;
        while (decimals < 3 && Math.abs(step * Math.pow(10, decimals) - Math.rint(step * Math.pow(10, decimals))) > 0.01)
            decimals++;
        String format = "%." + decimals + "f";
        float stepHeight = (bottom - top) / (steps - 1);
        // With many steps, label only every few lines so the labels don't overlap
        int every = Math.max(1, (int)Math.ceil(textPaint.getTextSize() / Math.max(1f, stepHeight)));
        for (int i = 0; i < steps; i += every) {
            float value = (i == steps - 1) ? minimum : maximum - i * step;
            canvas.drawText(label(value, format), x, top + i * stepHeight + baseline, textPaint);
        }
    }

    private String label(float value, String format) {
        return String.format(Locale.getDefault(), format, value) + unit;
    }
}
