/*
 * Horizontal scroll view whose own touch handling is turned off, so dragging does not scroll it
 * and scrolling is left to code.
 */
package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Disables user interaction.
 */

public class NoUserInteractionHorizontalScrollView extends HorizontalScrollView {

    public NoUserInteractionHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoUserInteractionHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false marks every touch event as unhandled, so the view never scrolls from a
        // gesture and the event goes back to its parent.
        return false;
    }
}
