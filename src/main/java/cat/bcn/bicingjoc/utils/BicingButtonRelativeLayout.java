/*
 * Turns the view at child index 0 into the visual part of a button whose clicks the enclosing
 * layout itself receives. The layout is made clickable and, on API 23 and later, shows the theme's
 * selectable-item feedback as its foreground. A ButtonLayoutListener registered in the constructor
 * later makes the child non-clickable and non-focusable. Text, alpha and tag calls are forwarded
 * to that child.
 */
package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Bicing button as a RelativeLayout.
 * Its first child is the button to render.
 */

public class BicingButtonRelativeLayout extends RelativeLayout {

    public static final int CHILD_INDEX = 0;

    public BicingButtonRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BicingButtonRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Enable click events
        super.setClickable(true);

        // setForeground on a plain View exists only from API 23; resolving the attribute with
        // references followed yields the drawable's resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            setForeground(context.getDrawable(outValue.resourceId));
        }

        ViewTreeObserver vto = getViewTreeObserver();
        // Children are not yet attached while the constructor runs, so changes to the child wait
        // for the first layout.
        vto.addOnGlobalLayoutListener(new ButtonLayoutListener(this));
    }

    public final void setButtonText(CharSequence text) {
        View v = getChildAt(CHILD_INDEX);
        // Any child at index 0 that is not a Button is left untouched.
        Button button = v instanceof Button ? (Button) v : null;
        if (button != null) {
            button.setText(text);
        }
    }

    /**
     * Sets the alpha of the child button.
     */
    public void setChildAlpha(final float alpha) {
        // Requires a child at index 0; otherwise getChildAt returns null.
        getChildAt(CHILD_INDEX).setAlpha(alpha);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The same tag is put on both views, so a lookup by tag gets the same value from the
        // layout and from its child.
        getChildAt(CHILD_INDEX).setTag(tag);
    }
}
