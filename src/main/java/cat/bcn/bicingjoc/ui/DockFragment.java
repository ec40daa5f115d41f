/*
 * Shows the user's latest trip, held in the field `dock`, with its route, times and scores.
 * onViewCreated binds the views and calls requestDockData, which asks BicingApi for the last trip.
 * On success a DockCallback built with this fragment is used, and onDockLoaded stores the trip and
 * posts showDock to the UI thread; on failure showError runs instead. showDock switches between
 * the wait, data, empty and no-points panels and fills a six-page pager and a per-metric list.
 * Both views read the shared `dock` field, and selectedPage tracks the pager so refreshPage can
 * reset the old tab and animate the new one.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.Metric;
import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.model.Trip;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.ui.tabs.BaseTabFragment;
import cat.bcn.bicingjoc.ui.tabs.SlidingTabLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.Utils;

import java.util.Locale;

import org.joda.time.base.BaseDateTime;

public class DockFragment extends Fragment {
    private static final String TAG = DockFragment.class.getSimpleName();

    /**
     * Page that showDock refreshes after each load, with no previous page to reset.
     */
    public static final int INITIAL_PAGE = 0;

    /**
     * Trip shown by the screen; null until onDockLoaded sets it, and read by showDock,
     * PointsAdapter and each new DockPagerAdapter.
     */
    private Trip dock;

    private ViewGroup waitView;
    private ViewGroup infoDataView;
    private ViewGroup progressView;
    private ViewGroup emptyView;
    private ViewGroup noPointsView;
    private ViewGroup pointDetailsView;
    private TextView infoOriginTimeTextView;
    private TextView infoDestinationTimeTextView;
    private TextView infoOriginStationTextView;
    private TextView infoDestinationStationTextView;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    private PointsAdapter pointsAdapter;
    private TextView pointDetailsMessageTextView;

    /**
     * Index of the pager's current page, starting at 0; kept in sync by onPageSelected and used by
     * the arrow buttons as the base for stepping.
     */
    private int selectedPage;

    /**
     * Request still in flight; it is cancelled before a new one starts and on detach, and set to
     * null when a result or an error arrives.
     */
    private com.android.volley.toolbox.JsonObjectRequest stationRequest;

    private DockPagerAdapter dockPagerAdapter;
    private TextView noPointsTextView;

    // Tag under which the pager adapter registers the fragment of a page
    private String makeFragmentTag(int viewId, int index) {
        // For example, page 2 of a pager whose id is 42 gets the tag "android:switcher:42:2",
        // which FragmentPagerAdapter uses for the fragments it creates.
        return "android:switcher:" + viewId + ":" + index;
    }

    // Resets the previously selected tab and animates the newly selected one
    private void refreshPage(int newPage, int previousPage) {
        // This runs from posted runnables that may fire after the fragment is gone, and
        // getChildFragmentManager cannot be used then.
        if (!isAdded())
            return;

        // A previousPage of -1, as passed by showDock, fails this check, so no tab is reset.
        if ((previousPage >= 0) && (previousPage < dockPagerAdapter.getCount())) {
            String tag = makeFragmentTag(viewPager.getId(), previousPage);
            BaseTabFragment f = (BaseTabFragment)getChildFragmentManager().findFragmentByTag(tag);
            // The page fragment may not have been created yet, so a missing fragment is skipped.
            if (f != null)
                f.resetState();
        }

        if ((newPage >= 0) && (newPage < dockPagerAdapter.getCount())) {
            String tag = makeFragmentTag(viewPager.getId(), newPage);
            BaseTabFragment f = (BaseTabFragment)getChildFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                View view = f.getView();
                // Posting delays the animation until the page view has been laid out.
                if (view != null)
                    view.post(() -> f.startAnimation());
            }

            // Makes only the selected tab title bold; each child of the tab strip is cast to
            // TextView.
            ViewGroup vg = slidingTabs.tabStrip;
            for (int i = 0; i < vg.getChildCount(); i++)
                ((TextView)vg.getChildAt(i)).setTypeface((i == newPage) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Shows only the wait panel, drops any earlier request so just one is pending, then asks for
     * the last trip; the error handler moves showError onto the UI thread only while the activity
     * is still alive.
     */
    private void requestDockData() {
        waitView.setVisibility(View.VISIBLE);
        infoDataView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        noPointsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        pointDetailsView.setVisibility(View.GONE);

        if (stationRequest != null) {
            stationRequest.cancel();
            stationRequest = null;
        }

        Context context = getContext();
        // Without a context no request is sent, and the wait panel stays visible.
        if (context == null)
            return;

        stationRequest = BicingApi.getInstance(getActivity()).getLastDock(
                context, new DockCallback(this), (error, messageCode, message) -> {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing())
                        activity.runOnUiThread(() -> showError());
                    // Clearing the field lets a later retry or onDetach skip the cancel.
                    stationRequest = null;
                });
    }

    /**
     * A null trip shows only the empty panel. Otherwise the data panel is shown; hasPoints is
     * always true when not playing, so only a playing session on an active trip with all six
     * metrics at zero shows the no-points panel. For example, playing with points 0, distance 0
     * and so on gives hasPoints false, so the progress and detail panels are hidden and the trip
     * message, or the "dock_nopoints" text, is shown.
     */
    public void showDock(Trip trip) {
        if (trip != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                waitView.setVisibility(View.GONE);
                infoDataView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                UserSession session = LoginManager.getInstance().getSession(activity);
                boolean playing = session != null && session.isPlaying() && dock.isActive();
                boolean hasPoints = !playing ||
                        (dock.getPoints() != 0 || dock.getCalories() != 0 || dock.getCo2() != 0 ||
                         dock.getHappiness() != 0 || dock.getDistance() != 0 || dock.getHeight() != 0);
                progressView.setVisibility((playing && hasPoints) ? View.VISIBLE : View.GONE);
                pointDetailsView.setVisibility(progressView.getVisibility());
                noPointsView.setVisibility((playing && !hasPoints) ? View.VISIBLE : View.GONE);
                if (!hasPoints) {
                    String message = dock.getMessage();
                    noPointsTextView.setText((message != null) ?
                            message : LanguageManager.getInstance().getString(getActivity(), "dock_nopoints"));
                }
            }

            MyStation station = trip.getStation();
            // When the trip earned bikes, a MyStationFragment replaces the whole content and is
            // added to the back stack; commitAllowingStateLoss lets the commit go through even if
            // it runs after the activity saved its state.
            if (station != null && station.getEarnedBikes() > 0) {
                FragmentActivity hostActivity = getActivity();
                if (hostActivity != null) {
                    MyStationFragment msf = MyStationFragment.newInstance(station, false);
                    FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(android.R.id.content, msf, "MyStation");
                    transaction.addToBackStack("MyStation");
                    transaction.commitAllowingStateLoss();
                }
            }
        } else {
            waitView.setVisibility(View.GONE);
            infoDataView.setVisibility(View.GONE);
            noPointsView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            pointDetailsView.setVisibility(View.GONE);
        }

        // Times are given to Utils.formatDateTime in seconds: 1700000000123 ms becomes 1700000000.
        Context context = getContext();
        if (context != null && dock != null) {
            BaseDateTime time = dock.getStartTime();
            String s = (time != null) ?
                    Utils.formatDateTime(context, (time.getMillis() / 1000)) : "";
            infoOriginTimeTextView.setText(s);
            time = dock.getEndTime();
            s = (time != null) ?
                    Utils.formatDateTime(context, (time.getMillis() / 1000)) : "";
            infoDestinationTimeTextView.setText(s);

            LanguageManager lm = LanguageManager.getInstance();

            String code = dock.getStartStationName();
            infoOriginStationTextView.setText((code != null) ?
                    String.format(lm.getString(context, "dock_originstation_format"), code) : "");

            String name = dock.getEndStationName();
            infoDestinationStationTextView.setText(
                    (name != null) ?
                            String.format(lm.getString(context, "dock_destinationstation_format"), name) : "");

            // Only an active trip gets the adapter rebuilt in onDockLoaded; otherwise the pager
            // keeps the one made in onViewCreated.
            if (dock.isActive()) {
                viewPager.setAdapter(dockPagerAdapter);
                viewPager.invalidate();
            }

            // Makes the list read the row count again from the new trip.
            pointsAdapter.notifyDataSetChanged();

            pointDetailsMessageTextView.setText(dock.getMessage());
        }

        // Posted so the refresh runs after the pager has laid out its pages; -1 means no earlier
        // page to reset.
        viewPager.post(() -> refreshPage(INITIAL_PAGE, -1));
    }

    /**
     * Shows a localized error dialog and hides every panel, the wait panel included.
     */
    public void showError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(LanguageManager.getInstance().getString(getActivity(), "dialog_error"))
                .setMessage(LanguageManager.getInstance().getString(getActivity(), "error_servererror"))
                .setPositiveButton(LanguageManager.getInstance().getString(getActivity(), "dialog_ok"), null)
                .create().show();
        waitView.setVisibility(View.GONE);
        infoDataView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noPointsView.setVisibility(View.GONE);
        pointDetailsView.setVisibility(View.GONE);
    }

    /**
     * Stores the trip first, because showDock and the new pager adapter both read `dock`; the
     * adapter keeps its own reference, so it must be rebuilt for each trip.
     */
    public void onDockLoaded(Trip trip) {
        dock = trip;
        dockPagerAdapter = new DockPagerAdapter(getChildFragmentManager(), getActivity(), dock);
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> showDock(trip));
        stationRequest = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dock_fragment, container, false);
    }

    /**
     * Cancels any pending request so its callbacks do not reach a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (stationRequest != null) {
            stationRequest.cancel();
            stationRequest = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // Returning here leaves every view field null.
        if (context == null) {
            return;
        }

        waitView = (ViewGroup)
                view.findViewById(R.id.waitView);

        infoDataView = (ViewGroup)
                view.findViewById(R.id.infoDataView);

        progressView = (ViewGroup)
                view.findViewById(R.id.progressView);

        emptyView = (ViewGroup)
                view.findViewById(R.id.emptyView);

        noPointsView = (ViewGroup)
                view.findViewById(R.id.noPointsView);

        pointDetailsView = (ViewGroup)
                view.findViewById(R.id.pointDetailsView);

        infoOriginTimeTextView = (TextView)
                view.findViewById(R.id.infoOriginTimeTextView);
        infoDestinationTimeTextView = (TextView)
                view.findViewById(R.id.infoDestinationTimeTextView);
        infoOriginStationTextView = (TextView)
                view.findViewById(R.id.infoOriginStationTextView);
        infoDestinationStationTextView = (TextView)
                view.findViewById(R.id.infoDestinationStationTextView);

        viewPager = (ViewPager)
                view.findViewById(R.id.viewpager);
        // This first adapter gets whatever `dock` holds at this point, which may be null before a
        // load; pages read it only when getItem builds them.
        dockPagerAdapter = new DockPagerAdapter(
                getChildFragmentManager(), getActivity(), dock);
        viewPager.setAdapter(dockPagerAdapter);

        slidingTabs = (SlidingTabLayout)
                view.findViewById(R.id.sliding_tabs);
        slidingTabs.setDistributeEvenly(false);
        slidingTabs.setViewPager(viewPager);
        // refreshPage is called before selectedPage is updated, so it still receives the old page
        // to reset.
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
            @Override
            public void onPageSelected(int newPage) {
                refreshPage(newPage, selectedPage);
                selectedPage = newPage;
            }
        });
        slidingTabs.setOnTouchListener(ConsumeTouchListener.INSTANCE);

        ListView listView = (ListView)
                view.findViewById(R.id.pointDetailsListView);
        // The adapter is kept so showDock can tell it the data changed.
        listView.setAdapter(pointsAdapter = new PointsAdapter());

        pointDetailsMessageTextView = (TextView)
                view.findViewById(R.id.pointDetailsMessageTextView);

        Button infoTryButton = (Button)
                view.findViewById(R.id.infoTryButton);
        infoTryButton.setOnClickListener(v -> requestDockData());

        Button emptyButton = (Button)
                view.findViewById(R.id.emptyButton);
        emptyButton.setOnClickListener(v -> requestDockData());

        ImageButton leftImageButton = (ImageButton)
                view.findViewById(R.id.progressLeftImageButton);
        leftImageButton.setOnClickListener(v -> {
            // The index is clamped at the first page: from page 0 it stays 0.
            int p = Math.max(0, selectedPage - 1);
            viewPager.setCurrentItem(p);
        });

        ImageButton rightImageButton = (ImageButton)
                view.findViewById(R.id.progressRightImageButton);
        rightImageButton.setOnClickListener(v -> {
            int c = dockPagerAdapter.getCount();
            // The index is clamped at the last page: with 6 pages and selectedPage 5, min(5, 6)
            // stays 5.
            int p = Math.min(c - 1, selectedPage + 1);
            viewPager.setCurrentItem(p);
        });

        LanguageManager lm = LanguageManager.getInstance();

        TextView textView = (TextView)
                view.findViewById(R.id.headerTextView);
        textView.setText(lm.getString(context, "dock_title"));

        textView = (TextView)
                view.findViewById(R.id.dockRouteTitleTextView);
        textView.setText(lm.getString(context, "dock_route_title"));

        textView = (TextView)
                view.findViewById(R.id.waitTextView);
        textView.setText(lm.getString(context, "dock_wait"));

        infoTryButton.setText(lm.getString(context, "dock_tryagain_button"));
        emptyButton.setText(lm.getString(context, "dock_tryagain_button"));

        textView = (TextView)
                view.findViewById(R.id.emptyTextView);
        textView.setText(lm.getString(context, "dock_nodata"));

        textView = (TextView)
                view.findViewById(R.id.dockDataTitleTextView);
        textView.setText(lm.getString(context, "dock_data_title"));

        textView = (TextView)
                view.findViewById(R.id.noPointsTitleTextView);
        // The no-points panel reuses the same title key as the data panel.
        textView.setText(lm.getString(context, "dock_data_title"));

        noPointsTextView = (TextView)
                view.findViewById(R.id.noPointsTextView);

        textView = (TextView)
                view.findViewById(R.id.pointDetailsTitleTextView);
        textView.setText(lm.getString(context, "dock_pointdetails"));

        // Loading starts only after every view it touches is bound.
        requestDockData();
    }

    /**
     * One row per Metric entry of the trip, then a final total row.
     */
    class PointsAdapter extends BaseAdapter {
        final DockFragment dockFragment = DockFragment.this;

        /**
         * A missing trip or entry list gives zero rows, so the list stays empty before loading; 3
         * entries give 4 rows, with position 3 as the total.
         */
        @Override
        public int getCount() {
            // One extra row for the total
            return (dock == null || dock.getEntries() == null) ?
                    0 : (dock.getEntries().size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below the entry count; the total row has no entry.
            return dock.getEntries().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, so every field below is set again for each position.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.dock_points_item, parent, false);

            Context context = getContext();
            if (context == null) {
                return view;
            }

            TextView titleTextView = (TextView)
                    view.findViewById(R.id.titleTextView);
            ImageButton infoButton = (ImageButton)
                    view.findViewById(R.id.infoButton);
            TextView pointsTextView = (TextView)
                    view.findViewById(R.id.pointsTextView);

            int color;
            int typeface;

            // Positions inside the entry list show a metric; the one past its end shows the trip's
            // total points.
            if (position < dock.getEntries().size()) {
                Metric metric = (Metric)getItem(position);
                int points = metric.getValue();
                titleTextView.setText(metric.getLabel());
                pointsTextView.setText(String.valueOf(points));
                // Negative values are drawn in red, zero and positive in black.
                pointsTextView.setTextColor(
                        (points >= 0) ? Color.BLACK : Color.parseColor("#DA2429"));
                infoButton.setVisibility((metric.getDescription() != null) ? View.VISIBLE : View.GONE);
                // The listener is set only when there is a description; the visibility above hides
                // the button on recycled rows that have none.
                if (metric.getDescription() != null)
                    infoButton.setOnClickListener(new DockPointClickListener(this, context, metric));
                typeface = Typeface.NORMAL;
                color = Color.TRANSPARENT;
            } else {
                titleTextView.setText(
                        LanguageManager.getInstance().getString(context, "dock_pointdetails_total"));
                infoButton.setVisibility(View.GONE);
                pointsTextView.setText(String.valueOf(dock.getPoints()));
                typeface = Typeface.BOLD;
                // The total row is bold on grey, while metric rows reset to a transparent
                // background so recycled rows lose the grey.
                color = Color.parseColor("#B8B8B8");
            }

            titleTextView.setTypeface(null, typeface);
            pointsTextView.setTypeface(null, typeface);
            view.setBackgroundColor(color);

            return view;
        }
    }

    /**
     * Six fixed pages, each built from the trip given at construction.
     */
    public static class DockPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final Context context;
        private final Trip dock;
        private Fragment currentFragment;

        DockPagerAdapter(FragmentManager fragmentManager, Context context, Trip dock) {
            super(fragmentManager);
            this.context = context;
            this.dock = dock;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title key comes from the position: page 3 uses "dock_data3_title".
            String code = String.format(Locale.ENGLISH, "dock_data%d_title", position);
            return LanguageManager.getInstance().getString(context, code);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // Pages 0 to 4 show one number each, and only CO2 uses two decimals; any other index
            // builds the happiness page, whose value travels as the "value" argument.
            switch (i) {
                case 0:
                    fragment = DockCommonDataFragment.newInstance(i, dock.getPoints(), "%.0f");
                    break;
                case 1:
                    fragment = DockCommonDataFragment.newInstance(i, dock.getDistance(), "%.0f");
                    break;
                case 2:
                    fragment = DockCommonDataFragment.newInstance(i, dock.getHeight(), "%.0f");
                    break;
                case 3:
                    fragment = DockCommonDataFragment.newInstance(i, dock.getCalories(), "%.0f");
                    break;
                case 4:
                    fragment = DockCommonDataFragment.newInstance(i, dock.getCo2(), "%.2f");
                    break;
                default:
                    fragment = new DockHappinessFragment();
                    Bundle args = new Bundle();
                    args.putDouble("value", dock.getHappiness());
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases of getItem; the right arrow and refreshPage use this count as
            // their upper bound.
            return 6;
        }

        @Override
        public void setPrimaryItem(ViewGroup viewPager, int position, Object object) {
            // Records the page fragment the pager now treats as primary.
            if (currentFragment != object)
                currentFragment = (Fragment)object;
            super.setPrimaryItem(viewPager, position, object);
        }
    }
}
