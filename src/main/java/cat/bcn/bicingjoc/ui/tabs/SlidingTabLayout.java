package cat.bcn.bicingjoc.ui.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontally scrolling strip with one tab per page of a {@link ViewPager}, kept in step with it.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /** Holds the tab views, one per page, in page order. */
    public final LinearLayout tabStrip;

    private final int titleOffset;
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final ViewPager.OnPageChangeListener pagerListener = new PagerListener();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titleOffset = dpToPx(TITLE_OFFSET_DIPS);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Makes the tabs share the width of the layout equally. Takes effect on the next {@link #setViewPager}. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Inflates each tab from a layout; the title goes in the TextView with the given id,
     * or in the root itself when the id is 0 and the root is a TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** Receives every page event of the pager, after the layout has handled it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Follows the given pager and rebuilds the tabs from its current adapter. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(pagerListener);
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerListener);
            populateTabStrip();
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null)
            scrollToTab(viewPager.getCurrentItem(), 0);
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null)
            return;

        final OnClickListener tabClickListener = v -> viewPager.setCurrentItem(tabStrip.indexOfChild(v));
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
                if (tabViewTextViewId != 0)
                    titleView = tabView.findViewById(tabViewTextViewId);
                else
                    titleView = (tabView instanceof TextView) ? (TextView)tabView : null;
            } else {
                titleView = createDefaultTabView();
                tabView = titleView;
            }
            if (titleView != null)
                titleView.setText(adapter.getPageTitle(i));

            LinearLayout.LayoutParams lp = (tabView.getLayoutParams() instanceof LinearLayout.LayoutParams) ?
                    (LinearLayout.LayoutParams)tabView.getLayoutParams() :
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (distributeEvenly) {
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView, lp);
        }
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        int padding = dpToPx(TAB_VIEW_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    // Scrolls so that the given tab, moved on by offset pixels, shows near the left edge
    private void scrollToTab(int tabIndex, int offset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + offset;
            if (tabIndex > 0 || offset > 0)
                targetScrollX -= titleOffset;
            scrollTo(targetScrollX, 0);
        }
    }

    private int dpToPx(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Keeps the strip scrolled to the pager's page and forwards the events. */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View child = tabStrip.getChildAt(position);
            if (child != null)
                scrollToTab(position, (int)(positionOffset * child.getWidth()));
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE)
                scrollToTab(position, 0);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
