package cat.bcn.bicingjoc.ui.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cat.bcn.bicingjoc.model.Sample;

import java.util.ArrayList;

/**
 * Values of one statistic of the samples, drawn as bars or as points joined by a line.
 */
public class ChartData extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Rect chartPadding = new Rect();
    private final float density;
    private ArrayList<Sample> items = new ArrayList<>();
    private int statistic;
    private float maximum;
    private double minimum;
    private boolean bars;
    private float sampleWidth;

    public ChartData(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** Sets the insets of the plotting area inside the view. */
    public void setChartPadding(Rect padding) {
        chartPadding.set(padding);
        invalidate();
    }

    /**
     * Sets what to draw.
     *
     * @param items         Samples, drawn left to right
     * @param statistic     Statistic of each sample to draw (see {@link Sample#getStatistic(int)})
     * @param maximum       Value at the top of the plotting area
     * @param minimum       Value at the bottom of the plotting area
     * @param barWidth      Above 0 the values are bars, else points joined by a line
     * @param verticalSteps Steps of the grid behind; the values are placed on the continuous scale
     * @param sampleWidth   Distance in pixels between two samples
     * @param color         Colour of the bars or the line
     */
    public void setData(ArrayList<Sample> items, int statistic, float maximum, double minimum,
                        float barWidth, int verticalSteps, float sampleWidth, int color) {
        this.items = (items != null) ? items : new ArrayList<>();
        this.statistic = statistic;
        this.maximum = maximum;
        this.minimum = minimum;
        this.bars = barWidth > 0;
        this.sampleWidth = sampleWidth;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = items.size();
        float left = chartPadding.left;
        float top = chartPadding.top;
        float bottom = getHeight() - chartPadding.bottom;
        float spacing = (sampleWidth > 0 || count < 2) ?
                sampleWidth : (getWidth() - chartPadding.right - left) / (count - 1);
        double range = (maximum > minimum) ? (maximum - minimum) : 1.0;

        path.reset();
        for (int i = 0; i < count; i++) {
            double fraction = (items.get(i).getStatistic(statistic) - minimum) / range;
            float x = left + i * spacing;
            float y = bottom - (float)Math.max(0.0, Math.min(1.0, fraction)) * (bottom - top);
            if (bars) {
                paint.setStyle(Paint.Style.FILL);
                float halfBar = Math.abs(spacing) / 6;
                canvas.drawRect(x - halfBar, y, x + halfBar, bottom, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, 3 * density, paint);
                if (i == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
        }
        if (!bars && count > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(path, paint);
        }
    }
}
