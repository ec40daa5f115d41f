/*
 * Clips all child drawing to the largest circle that fits centered in the view. The path is
 * rebuilt on each draw, so changes in size are picked up.
 */
package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Masks its children into a circle.
 */
public class CircleMaskFrameLayout extends FrameLayout {

    /**
     * Reused for every draw and reset each time, so no Path is allocated per frame.
     */
    private final Path clipPath = new Path();

    public CircleMaskFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMaskFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Mask into a circle
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // For a 200x100 view the center is (100, 50) and the radius is 50, so the circle touches
        // the top and bottom edges.
        float radius = Math.min(centerX, centerY);

        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);

        // The clip must be set before the children draw, or it would not affect them.
        canvas.clipPath(clipPath);

        // Draw the children inside the mask
        super.dispatchDraw(canvas);
    }
}
