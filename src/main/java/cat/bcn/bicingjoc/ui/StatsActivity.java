/*
 * Shows fetched statistics for a seven-day range as a six-page chart pager with tabs, plus two
 * cards naming the most-used and most-eco origin and destination stations. onCreate binds every
 * view, sets the localized texts and the date range, then posts refreshStats. refreshStats hides
 * the cards, shows the wait view, cancels any earlier request and starts a new fetch. setStats
 * stores the loaded history and calls updateViews, which pads the samples, rebuilds the pager
 * adapter and fills the cards. currentPage follows the selected page, and the arrow buttons and
 * tab highlighting both read it.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.network.IdentifiedJsonRequest;
import cat.bcn.bicingjoc.model.TipData;
import cat.bcn.bicingjoc.model.StationHistory;
import cat.bcn.bicingjoc.model.Sample;
import cat.bcn.bicingjoc.ui.charts.ChartData;
import cat.bcn.bicingjoc.ui.charts.ChartGrid;
import cat.bcn.bicingjoc.ui.charts.ChartVerticalLegend;
import cat.bcn.bicingjoc.ui.tabs.SlidingTabLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

import static cat.bcn.bicingjoc.utils.Utils.dpToPx;

public class StatsActivity extends FragmentActivity {

    /**
     * Page selected after each adapter rebuild, and the lower bound for the left arrow.
     */
    public static final int DEFAULT_INDEX = 0;
    private static final String TAG = StatsActivity.class.getSimpleName();

    /**
     * Date range sent with every fetch, set once in onCreate before the posted refreshStats runs.
     */
    private DateTime startDate;
    private DateTime endDate;

    /**
     * Last loaded history, null until setStats runs; while it is null, updateViews only hides the
     * two cards.
     */
    private StationHistory stats;

    private TextView mostUsedEmptyTextView;
    private TextView mostEcoEmptyTextView;
    private TextView mostUsedOriginStationTitleTextView;
    private TextView mostUsedDestinationStationTitleTextView;
    private TextView mostEcoOriginStationTitleTextView;
    private TextView mostEcoDestinationStationTitleTextView;
    private TextView mostUsedOriginStationValueTextView;
    private TextView mostUsedDestinationStationValueTextView;
    private TextView mostEcoOriginStationValueTextView;
    private TextView mostEcoDestinationStationValueTextView;
    private ViewGroup mostUsedOriginStationLayout;
    private ViewGroup mostUsedDestinationStationLayout;
    private ViewGroup mostEcoOriginStationLayout;
    private ViewGroup mostEcoDestinationStationLayout;
    private ViewGroup mostUsedLayout;
    private ViewGroup mostEcoLayout;
    private View statsWaitView;

    /**
     * Fetch in flight, kept so that a new refresh or onDestroy can cancel it; setStats and the
     * error callback clear it.
     */
    private IdentifiedJsonRequest pendingRequest;
    private ViewPager viewPager;
    private StatsPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;

    /**
     * Index of the selected pager page, updated by the page-change listener and reset to
     * DEFAULT_INDEX whenever updateViews builds a new adapter.
     */
    private int currentPage;

    /**
     * Takes the activity explicitly and works directly on its fields to put the screen into a
     * loading state and start a fetch.
     */
    public static void refreshStats(final StatsActivity activity) {

        // Every card is hidden and the wait view shown, so no stale station names stay visible
        // while loading.
        activity.mostUsedEmptyTextView.setVisibility(View.GONE);
        activity.mostEcoEmptyTextView.setVisibility(View.GONE);
        activity.mostUsedOriginStationLayout.setVisibility(View.GONE);
        activity.mostUsedDestinationStationLayout.setVisibility(View.GONE);
        activity.mostEcoOriginStationLayout.setVisibility(View.GONE);
        activity.mostEcoDestinationStationLayout.setVisibility(View.GONE);
        activity.mostUsedLayout.setVisibility(View.GONE);
        activity.mostEcoLayout.setVisibility(View.GONE);
        activity.statsWaitView.setVisibility(View.VISIBLE);

        // Only one fetch is kept: a previous one still pending is cancelled before the new one
        // replaces it.
        if (activity.pendingRequest != null) {
            activity.pendingRequest.cancel();
        }

        // Success goes to a StatsLoadListener bound to this activity. Errors go to the lambda
        // below, which ignores the auth flag and the server message and always shows the generic
        // server-error text.
        activity.pendingRequest = BicingApi.getInstance(activity).fetchStats(
                activity,
                activity.startDate,
                activity.endDate,
                0,
                new StatsLoadListener(activity),
                (isAuthError, message, error) -> {
                    // A dialog is not shown on a finishing activity, because that can fail. The
                    // wait view, views and pending request are still reset below.
                    if (!activity.isFinishing()) {
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(
                                        LanguageManager.getInstance()
                                                .getString(activity, "dialog_error")
                                )
                                .setMessage(
                                        LanguageManager.getInstance()
                                                .getString(activity, "error_servererror")
                                )
                                .setPositiveButton(
                                        LanguageManager.getInstance()
                                                .getString(activity, "dialog_ok"), null
                                )
                                .create();
                        dialog.show();
                    }

                    activity.statsWaitView.setVisibility(View.GONE);
                    // Stats are unchanged here, so this either redraws the previously loaded
                    // history or keeps both cards hidden when nothing has loaded yet.
                    activity.updateViews();
                    activity.pendingRequest = null;
                }
        );
        // Runs as soon as the fetch is issued, before any result arrives. It bolds the first tab,
        // and updateViews redraws from whatever history is currently held.
        activity.highlightTab(DEFAULT_INDEX, -1);
        activity.updateViews();
    }

    /**
     * Bolds only the tab at index and resets every other tab, so the previous selection needs no
     * separate handling.
     */
    private void highlightTab(int index, int lastIndex) {
        // An index outside 0..getCount()-1, such as -1, leaves all tabs as they are.
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            ViewGroup parent =  this.slidingTabs.tabStrip;
            for (int i = 0; i < parent.getChildCount(); i ++) {
                // The cast requires each child of the tab strip to be a TextView.
                TextView tab = (TextView)parent.getChildAt(i);
                tab.setTypeface(
                        (i == index)? Typeface.DEFAULT_BOLD : Typeface.DEFAULT
                );
            }
        }
    }

    /**
     * Rebuilds the chart pager from the held history and fills or hides the two station cards.
     * When stats is null, both cards are simply hidden.
     */
    private void updateViews() {
        if (this.stats != null) {
            ArrayList<Sample> samples = this.stats.getSamples();
            // Charts need at least seven points, so missing ones are filled with empty samples at
            // the front and real data stays at the right end. For example, 4 samples get 3 blanks
            // inserted at index 0, giving 7.
            if (samples.size() < 7) {
                int pointCount = 7 - samples.size();
                for (int i = 0; i < pointCount; i ++) {
                    samples.add(0, new Sample());
                }
            }
            // A fresh adapter is needed because StatsPagerAdapter keeps the history it was built
            // with. The tabs are bound to the pager again after the adapter changes.
            this.pagerAdapter = new StatsPagerAdapter(this, this.stats);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.slidingTabs.setViewPager(viewPager);
            // The new adapter starts on the first page
            highlightTab(DEFAULT_INDEX, currentPage);
            this.currentPage = DEFAULT_INDEX;
        }

        this.mostUsedLayout.setVisibility((this.stats != null)? View.VISIBLE : View.GONE);

        if (stats != null) {
            String mostUsedOriginStation = this.stats.getMostUsedOriginStation();
            this.mostUsedOriginStationValueTextView.setText(mostUsedOriginStation);

            String mostUsedDestinationStation = this.stats.getMostUsedDestinationStation();
            this.mostUsedDestinationStationValueTextView.setText(mostUsedDestinationStation);

            // The "no info" note replaces both station rows only when both names are null. If just
            // one is null, its row still shows, with empty text.
            boolean emptyLists = (mostUsedOriginStation == null) &&
                    (mostUsedDestinationStation == null);
            this.mostUsedEmptyTextView.setVisibility(emptyLists? View.VISIBLE : View.GONE);
            this.mostUsedOriginStationLayout.setVisibility(emptyLists? View.GONE : View.VISIBLE);
            this.mostUsedDestinationStationLayout.setVisibility(emptyLists? View.GONE : View.VISIBLE);
        }

        this.mostEcoLayout.setVisibility((stats != null)? View.VISIBLE : View.GONE);

        if (this.stats != null) {
            String mostEcoOriginStation =  this.stats.getMostEcoOriginStation();
            this.mostEcoOriginStationValueTextView.setText(mostEcoOriginStation);

            String mostEcoDestinationStation = this.stats.getMostEcoDestinationStation();
            this.mostEcoDestinationStationValueTextView.setText(mostEcoDestinationStation);

            // Same rule as the most-used card: the note shows only when both eco station names are
            // null.
            boolean emptyLists = (mostEcoOriginStation == null) && (mostEcoDestinationStation == null);
            this.mostEcoEmptyTextView.setVisibility(emptyLists? View.VISIBLE : View.GONE);
            this.mostEcoOriginStationLayout.setVisibility(emptyLists? View.GONE : View.VISIBLE);
            this.mostEcoDestinationStationLayout.setVisibility(emptyLists? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Steps one page left, clamped at DEFAULT_INDEX. currentPage itself changes later, through
     * onPageSelected.
     */
    public void onClickStatsLeft(View v) {
        int index = this.currentPage;
        index = Math.max(DEFAULT_INDEX, index -1);
        this.viewPager.setCurrentItem(index);
    }

    public void onClickStatsRight(View v) {
        int index = this.currentPage;
        // Clamped at getCount()-1, which is 5, so pressing right on the last page does nothing.
        index = Math.min(this.pagerAdapter.getCount() -1, index + 1);
        this.viewPager.setCurrentItem(index);
    }

    /**
     * Receives loaded data. stats is assigned before updateViews so the views read the new
     * history; the request is then marked as finished and the wait view hidden.
     */
    public void setStats(StationHistory stats) {
        this.stats = stats;
        updateViews();
        this.pendingRequest = null;
        this.statsWaitView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats_activity);

        // All views are looked up once here. refreshStats and updateViews use these fields, so
        // onCreate must have run before either is called.
        this.mostUsedEmptyTextView = findViewById(R.id.mostUsedEmptyTextView);
        this.mostEcoEmptyTextView = findViewById(R.id.mostEcoEmptyTextView);

        this.mostUsedOriginStationTitleTextView =
                findViewById(R.id.mostUsedOriginStationTitleTextView);
        this.mostUsedDestinationStationTitleTextView =
                findViewById(R.id.mostUsedDestinationStationTitleTextView);
        this.mostEcoOriginStationTitleTextView =
                findViewById(R.id.mostEcoOriginStationTitleTextView);
        this.mostEcoDestinationStationTitleTextView =
                findViewById(R.id.mostEcoDestinationStationTitleTextView);

        this.mostUsedOriginStationValueTextView =
                findViewById(R.id.mostUsedOriginStationValueTextView);
        this.mostUsedDestinationStationValueTextView =
                findViewById(R.id.mostUsedDestinationStationValueTextView);
        this.mostEcoOriginStationValueTextView =
                findViewById(R.id.mostEcoOriginStationValueTextView);
        this.mostEcoDestinationStationValueTextView =
                findViewById(R.id.mostEcoDestinationStationValueTextView);

        this.mostUsedOriginStationLayout =
                findViewById(R.id.mostUsedOriginStationLayout);
        this.mostUsedDestinationStationLayout =
                findViewById(R.id.mostUsedDestinationStationLayout);
        this.mostEcoOriginStationLayout =
                findViewById(R.id.mostEcoOriginStationLayout);
        this.mostEcoDestinationStationLayout =
                findViewById(R.id.mostEcoDestinationStationLayout);

        this.statsWaitView = findViewById(R.id.statsWaitView);
        this.mostUsedLayout = findViewById(R.id.mostUsedLayout);
        this.mostEcoLayout = findViewById(R.id.mostEcoLayout);

        this.viewPager = findViewById(R.id.viewpager);

        // The first adapter has null stats, so it shows six empty charts until data arrives and
        // updateViews replaces it.
        this.pagerAdapter = new StatsPagerAdapter(this, this.stats);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.slidingTabs = findViewById(R.id.sliding_tabs);
        this.slidingTabs.setDistributeEvenly(false);

        this.slidingTabs.setViewPager(this.viewPager);

        // Records each newly selected page in currentPage after re-highlighting the tabs; the
        // arrow buttons read this value.
        this.slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                // highlightTab receives the old page before currentPage is overwritten.
                highlightTab(i, currentPage);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        this.slidingTabs.setOnTouchListener(OnTouchConsumer.INSTANCE);

        LanguageManager lm = LanguageManager.getInstance();

        TextView headerTextView = findViewById(R.id.headerTextView);
        headerTextView.setText(lm.getString(this, "statistics_title"));

        TextView graphsTitleTextView = findViewById(R.id.graphsTitleTextView);
        graphsTitleTextView.setText(lm.getString(this, "statistics_charts_title"));

        TextView mostUsedTitleTextView = findViewById(R.id.mostUsedTitleTextView);
        mostUsedTitleTextView.setText(lm.getString(this, "statistics_mostused_title"));

        TextView mostEcoTitleTextView = findViewById(R.id.mostEcoTitleTextView);
        mostEcoTitleTextView.setText(lm.getString(this, "statistics_mosteco_title"));

        TextView mostUsedEmptyTextView = findViewById(R.id.mostUsedEmptyTextView);
        mostUsedEmptyTextView.setText(lm.getString(this, "statistics_noinfo"));

        TextView mostEcoEmptyTextView = findViewById(R.id.mostEcoEmptyTextView);
        mostEcoEmptyTextView.setText(lm.getString(this, "statistics_noinfo"));

        mostUsedOriginStationTitleTextView.setText(
                lm.getString(this, "statistics_originstation_title")
        );
        mostUsedDestinationStationTitleTextView.setText(
                lm.getString(this, "statistic_destinationstation_title")
        );
        mostEcoOriginStationTitleTextView.setText(
                lm.getString(this, "statistics_originstation_title")
        );
        mostEcoDestinationStationTitleTextView.setText(
                lm.getString(this, "statistic_destinationstation_title")
        );

        // Stats cover the last seven days, today included
        this.endDate = new DateTime();
        // minusDays keeps the current time of day, so the start is six days before this instant,
        // not midnight.
        this.startDate = this.endDate.minusDays(6);

        // Deferred with post, so the fetch and the first updateViews run after onCreate returns
        // rather than during it.
        Runnable refreshStatsRunnable = () -> StatsActivity.refreshStats(this);
        this.viewPager.post(refreshStatsRunnable);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip is shown once. The preference defaults to true and is set to false before the
        // tip is added, so later launches skip it.
        if (sp.getBoolean("statstip20201209", true)) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("statstip20201209", false);
            spe.apply();

            TipData[] tips = {
                    new TipData(
                            "statstip0_title",
                            "statstip0_description",
                            R.drawable.tip_statistics
                    )
            };

            FragmentManager fm = getSupportFragmentManager();
            // The tag check keeps a second tips fragment from being added if one already exists.
            Fragment fr = fm.findFragmentByTag("tipsFragment");
            if (fr == null) {
                fr = TipsFragment.newInstance(tips);
                // Placed in the activity's root content container, above the inflated layout.
                fm.beginTransaction().add(android.R.id.content, fr, "tipsFragment").commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still pending, so no request outlives the screen.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the checker is handed this activity while it is resumed and null
        // while it is paused.
        VersionChecker.getInstance().checkVersion(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/statistics");
    }

    /**
     * Builds one chart page for each of the six statistic indexes from the history given at
     * construction. A null history gives empty charts spaced for six samples.
     */
    public static class StatsPagerAdapter extends PagerAdapter {

        private final Context context;
        private final StationHistory stats;

        StatsPagerAdapter(Context context, StationHistory stats) {
            this.context = context;
            this.stats = stats;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent and added to the container by hand at the end, because a
            // PagerAdapter's instantiateItem must add its own view.
            View chartView =
                    LayoutInflater.from(this.context).inflate(R.layout.statschart_fragment, null);

            // Width left for the plot after 20dp is taken off the container width.
            int containerWidth = container.getWidth() - dpToPx(context, 20);
            // With no history, spacing is computed for 6 samples; otherwise there are at least 7,
            // because updateViews pads them.
            int sampleCount =
                    (this.stats != null)? this.stats.getSamples().size() : 6;
            // Distance between neighbouring samples: (containerWidth - 70) spread over sampleCount
            // - 1 gaps. For example, 700 px and 7 samples give 630 / 6 = 105 px.
            float sampleWidth = (containerWidth - 40 - 30) / (float) (sampleCount - 1);

            final String[] colorStrings = {
                    "#9b4f9e", "#e57b25", "#1c6eb5", "#ed1d2c", "#6acacf", "#43b749"
            };
            // One fixed colour per page. position must be 0..5, matching getCount(), or the array
            // index fails.
            int chartColor = Color.parseColor(colorStrings[position]);

            // Only page 0 gets a nonzero bar width (1000); every other page gets 0.
            float barWidth = 1000.0f * ((position == 0) ? 1.0f : 0.0f);

            ArrayList<Sample> items =
                    (this.stats != null)? this.stats.getSamples() : new ArrayList<>();

            // Now we get the maximum value and prepare an appropriate scale for the stats on it
            float maximum = 0.0f;
            for (int i = 0; i < items.size(); i ++) {
                Sample sample = items.get(i);
                float sampleStatistic = sample.getStatistic(position);
                if (sampleStatistic > maximum) {
                    maximum = sampleStatistic;
                }
            }

            // A non-empty scale reaches at least 1.5 times the bar width
            final float minimumScale = 1.5f * barWidth;
            // On page 0 the floor is 1500, so a maximum of 800 becomes 1500. On other pages the
            // bar width is 0, so nothing changes. A zero maximum stays zero.
            if ((maximum != 0.0f) && (maximum < minimumScale)) {
                maximum = minimumScale;
            }

            // Round up to one significant digit, so the scale is easier to read
            double rounded = 0.0;
            // Skipped for zero, where log10 would be negative infinity; the scale then stays 0.
            if (maximum != 0.0f) {
                // magnitude is the power of ten of the leading digit. For 1500: log10 is about
                // 3.18, floor is 3, magnitude 1000; 1.5 rounds up to 2, giving 2000. For 37:
                // magnitude 10, ceil of 3.7 is 4, giving 40. A negative value uses floor, so -37
                // gives -40.
                double magnitude = Math.pow(10, (int) Math.floor(Math.log10(Math.abs(maximum))));
                rounded = (maximum < 0.0f)? Math.floor(maximum / magnitude) : Math.ceil(maximum / magnitude);
                rounded *= magnitude;
            }
            maximum = (float) rounded;

            // The minimum value is always set to zero
            double minimum = 0.0;

            // Page 5 gets one step per whole unit of the rounded maximum plus one; for example,
            // maximum 4 gives 5 steps (0..4). Other pages use 11.
            int verticalScaleSteps = (position == 5)? (int) (maximum - minimum + 1) : 11;

            // The same padding (10dp on three sides, 20dp on the right) is passed to the grid,
            // data and legend views.
            Rect chartPadding = new Rect(
                    dpToPx(this.context, 10),
                    dpToPx(this.context, 10),
                    dpToPx(this.context, 20),
                    dpToPx(this.context, 10)
            );

            ChartGrid grid = chartView.findViewById(R.id.gridView);
            grid.setChartPadding(chartPadding);
            // The grid falls back to 11 lines when fewer than 2 steps are requested, for example
            // page 5 with a zero maximum (1 step). The data and legend views still get the raw
            // step count.
            grid.setData(items, (verticalScaleSteps >= 2)? verticalScaleSteps : 11, sampleWidth);

            ChartData data = chartView.findViewById(R.id.dataView);
            data.setChartPadding(chartPadding);
            data.setData(items, position, maximum, minimum, barWidth, verticalScaleSteps, sampleWidth, chartColor);


            ChartVerticalLegend verticalLegend = chartView.findViewById(R.id.legendView);
            verticalLegend.setChartPadding(chartPadding);
            verticalLegend.setScale("", maximum, (float) minimum, verticalScaleSteps);

            container.addView(chartView);

            return chartView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is its own key (see isViewFromObject), so it can be removed directly.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            // Fixed at six statistics, so colorStrings and the statistic_data0..5 title keys must
            // cover every index.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Locale.ENGLISH keeps the number in ASCII digits so the key matches; for example,
            // position 3 gives statistic_data3_title.
            String key = String.format(Locale.ENGLISH, "statistic_data%d_title", position);
            return LanguageManager.getInstance().getString(this.context, key);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {}
    }
}
