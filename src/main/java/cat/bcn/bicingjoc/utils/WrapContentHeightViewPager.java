/*
 * ViewPager whose height follows its tallest attached page, unless the parent fixes the height
 * exactly.
 */
package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager which uses the largest view to calculate its height.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass sets the measured width that is reused below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int maxPos = 0;
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // Each page is measured with the pager's incoming specs to find its natural
                // height.
                child.measure(widthMeasureSpec, heightMeasureSpec);
                int h = child.getMeasuredHeight();
                if (h > height) {
                    maxPos = i;
                    height = h;
                }
            }
        }
        // With no children maxPos stays 0 and getChildAt returns null, so the desired height
        // becomes 0.
        View child = getChildAt(maxPos);
        int widthSize = getMeasuredWidth();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the parent's size. With a 300px tallest page, AT_MOST 250 gives 250 and
        // UNSPECIFIED gives 300.
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = (child != null) ? child.getMeasuredHeight() : 0;
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(desiredHeight, heightSize);
            } else {
                heightSize = desiredHeight;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
