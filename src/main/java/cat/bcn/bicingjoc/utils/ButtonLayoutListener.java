/*
 * Runs once after the first layout, making the layout's first child non-clickable and
 * non-focusable so that touches and focus go to the enclosing layout.
 */
package cat.bcn.bicingjoc.utils;

import android.view.View;
import android.view.ViewTreeObserver;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BicingButtonRelativeLayout layout;

    ButtonLayoutListener(final BicingButtonRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        View b = layout.getChildAt(BicingButtonRelativeLayout.CHILD_INDEX);
        b.setClickable(false);
        b.setFocusable(false);
        // Removing itself stops the change from repeating on every later layout pass.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
