package cat.bcn.bicingjoc.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.TipData;
import cat.bcn.bicingjoc.ui.tabs.SlidingTabLayout;

/**
 * Fragment to show tips that can be accessed by the user.
 */
public class TipsFragment extends Fragment {

    private static final String TAG = TipsFragment.class.getSimpleName();
    // Position of the first page
    public static final int PAGE_SELECTED = 0;

    // Current selected page
    private int currentPage;

    /**
     * Factory method to create a new instance of the fragment
     *
     * @param tips List of tips expected to be presented
     * @return The new instance
     */
    public static TipsFragment newInstance(final TipData[] tips) {
        TipsFragment frag = new TipsFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable array; onCreateView casts each entry back to TipData.
        args.putParcelableArray("tips", tips);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Adapter used for the tips pager.
     * <p>
     * This class is subclassed to store the {@link #primaryFragment} on it.
     */
    public static class TipPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        // List of tips to show, each one for each page
        private final TipData[] tips;
        // Current primary fragment in the pager
        private Fragment primaryFragment;

        /**
         * Builds one page per tip, in array order.
         */
        TipPagerAdapter(final androidx.fragment.app.FragmentManager fm, final TipData[] tips) {
            super(fm);
            this.tips = tips;
        }

        @Override
        public int getCount() {
            // tips must not be null, because its length is the page count.
            return this.tips.length;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            // Only the reference is recorded here; the superclass call still runs on every
            // invocation.
            if (primaryFragment != object) {
                primaryFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(final int position) {
            // Each call builds a fresh TipFragment. The argument keys must match what
            // TipFragment.onCreate reads.
            final TipData tipData = tips[position];
            final String title = tipData.title;
            final String description = tipData.description;
            final int imageRes = tipData.image;
            // Create the tip fragment
            Fragment fragment = new TipFragment();
            // Pass the detail to the fragment using arguments
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("description", description);
            args.putInt("image", imageRes);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Get the tips
        if (getArguments() != null) {
            // The tips are rebuilt from the arguments each time the view is created.
            final Parcelable[] ptips = getArguments().getParcelableArray("tips");
            if (ptips != null) {
                // A Parcelable[] cannot be cast to TipData[] as a whole, so the entries are copied
                // into a new array and cast one at a time.
                tips = new TipData[ptips.length];
                for (int i = 0; i < ptips.length; i++) {
                    tips[i] = (TipData) ptips[i];
                }
            }
        }
        // Inflate the layout
        return inflater.inflate(R.layout.tip_fragment, container, false);
    }

    /**
     * Updates the indicator that shows the current page.
     *
     * @param current  Current selected page
     * @param previous Previously selected page. Can be -1 if no page was selected
     */
    private void updateIndicator(final int current, final int previous) {
        // Iterate trough the pages in the sliding layout (from indicator, not pager)
        if (slidingTabs != null) {
            // Get the view group that contains the tabs
            final ViewGroup vg = slidingTabs.tabStrip;
            // Tab i lines up with page i, so only the tab at the current position gets the
            // selected drawable.
            for (int i = 0; i < vg.getChildCount(); i++) {
                // Get the image view from the current page
                final View view = vg.getChildAt(i);
                final ImageView imageView = view.findViewById(R.id.imageView);
                if (current == i) {
                    imageView.setImageResource(R.drawable.tippagecontrol_selected);
                } else {
                    imageView.setImageResource(R.drawable.tippagecontrol_default);
                }
            }
        }

        // The close button is only visible on the last tip
        final int size = tips.length;
        // With 3 tips, pages 0 and 1 hide the button and page 2 shows it. With a single tip, the
        // button is visible from the start.
        closeButton.setVisibility(current < size - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // tips must already be set by onCreateView, since the adapter and tips.length below use it
        // without a null check.
        if (view != null) {
            final ViewPager pager = view.findViewById(R.id.viewpager);
            // Create the pager adapter used to show the list of tips
            final TipPagerAdapter pagerAdapter = new TipPagerAdapter(getChildFragmentManager(), tips);
            pager.setAdapter(pagerAdapter);
            closeButton = view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new TipsDismissListener(this));

            // The page indicator is only shown when there is more than one tip
            if (tips.length > 1) {
                // With a single tip slidingTabs stays null, and updateIndicator checks for that.
                slidingTabs = view.findViewById(R.id.sliding_tabs);
                slidingTabs.setDistributeEvenly(true);
                slidingTabs.setCustomTabView(R.layout.tippagecontrol_layout, 0);
                slidingTabs.setViewPager(pager);
                // Add listener to update the pager indicators
                slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {
                        // The indicator is updated before currentPage changes, so the old page is
                        // what gets passed as previous.
                        updateIndicator(position, currentPage);
                        // Assign new position
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrolled(final int i, final float v, final int i1) {

                    }

                    @Override
                    public void onPageScrollStateChanged(final int i) {

                    }
                });
                slidingTabs.setOnTouchListener(OnTouchSwallower.INSTANCE);
            }
        }
        // Force an update of the indicator for the first page
        updateIndicator(PAGE_SELECTED, -1);
    }

    // The tip list this fragment will display
    private TipData[] tips;
    // Button used to close the tips
    private View closeButton;

    // Page indicator
    private SlidingTabLayout slidingTabs;
}
