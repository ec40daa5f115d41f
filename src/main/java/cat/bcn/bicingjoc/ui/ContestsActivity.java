/*
 * Lists the contests in a ListView, with an explanation row on top and one row per contest,
 * fetching pages of PAGE_SIZE through BicingApi.getContests. Each response hands back the API's
 * accumulated list, so the activity only swaps in that reference and refreshes the views. The
 * scroll listener asks for the next page when the last row is visible, no load is running, the
 * previous load did not fail and the list is not on its last page. A failed load shows an error
 * dialog and blocks further paging until the user scrolls away from the end and back again.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.JsonObjectRequest;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.Contest;
import cat.bcn.bicingjoc.model.PagedList;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which lists the contests, loading the next page when the end of the list is reached
 */
public class ContestsActivity extends FragmentActivity {

    private static final int PAGE_SIZE = 10;

    private View waitView;
    private TextView emptyTextView;
    private ContestListAdapter adapter;

    /**
     * Null until the first page arrives. After that it is the same object as the API's contest
     * cache.
     */
    private PagedList<Contest> contests;
    /**
     * Non-null while a page is loading. It prevents duplicate fetches, drives the wait view and is
     * cancelled in onDestroy.
     */
    private JsonObjectRequest loadRequest;
    /**
     * Set by a failed load and cleared by the scroll listener once the end of the list is no
     * longer visible.
     */
    private boolean loadFailed;

    private void fetchPage(int page) {
        waitView.setVisibility(View.VISIBLE);

        // The error callback ignores its arguments and always shows the generic server error,
        // whether or not the failure was an auth error.
        loadRequest = BicingApi.getInstance(this).getContests(this, page, PAGE_SIZE, list -> {
                    contests = list;
                    loadRequest = null;
                    refreshViews();
                },
                (flags, message, networkResponse) -> {
                    // No dialog is built while the activity is finishing, because its window may
                    // already be gone.
                    if (!isFinishing()) {
                        LanguageManager lm = LanguageManager.getInstance();

                        new AlertDialog.Builder(this)
                                .setTitle(lm.getString(this, "dialog_error"))
                                .setMessage(lm.getString(this, "error_servererror"))
                                .setPositiveButton(lm.getString(this, "dialog_ok"), null)
                                .create().show();
                    }
                    loadRequest = null;
                    loadFailed = true;
                    refreshViews();
                });
    }

    private void refreshViews() {
        // The empty text shows only after a successful load that returned no contests. While
        // contests is still null, for example when the first load failed, neither the empty text
        // nor any contest rows appear.
        waitView.setVisibility(loadRequest != null ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(contests != null && contests.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contests_activity);

        LanguageManager lm = LanguageManager.getInstance();
        ((TextView) findViewById(R.id.headerTextView)).setText(lm.getString(this, "contests_title"));
        emptyTextView = findViewById(R.id.emptyTextView);
        emptyTextView.setText(lm.getString(this, "contests_empty"));
        waitView = findViewById(R.id.waitView);

        ListView listView = findViewById(R.id.contestsListView);
        adapter = new ContestListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header row. For example, first 3, visible 8 and
                // total 11 gives 3 + 8 = 11 >= 11, so the end has been reached.
                boolean endReached = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (!endReached) {
                    loadFailed = false; // a failed page loads again once the end is scrolled to again
                }
                if (endReached && !loadFailed && loadRequest == null && contests != null && !contests.isLastPage()) {
                    // The next page index comes from the list itself, so pages continue from
                    // wherever the shared cache left off.
                    fetchPage(contests.getPageIndex() + 1);
                }
            }
        });

        fetchPage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver responses for a cancelled request, so the callbacks cannot touch
        // this destroyed activity's views.
        if (loadRequest != null) {
            loadRequest.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VersionChecker.getInstance().checkVersion(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/contests");
    }

    class ContestListAdapter extends BaseAdapter {

        private final Context context;

        ContestListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra 1 is the explanation row at position 0. Contest rows therefore sit at
            // position - 1 in the list.
            return (contests != null ? contests.getItems().size() : 0) + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep Android from handing a header view to a contest row, or the
            // reverse, when it recycles views.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LanguageManager lm = LanguageManager.getInstance();

            if (position == 0) {
                View headerView = (view != null) ? view : getLayoutInflater().inflate(R.layout.table_explanation_cell, parent, false);
                ((TextView) headerView.findViewById(R.id.messageTextView)).setText(lm.getString(context, "contests_explanation"));
                return headerView;
            }

            // A recycled view keeps its old contents, so every field below is set again for the
            // current contest.
            View cellView = (view != null) ? view : getLayoutInflater().inflate(R.layout.contests_cell, parent, false);
            Contest contest = contests.getItems().get(position - 1);

            ((TextView) cellView.findViewById(R.id.titleTextView)).setText(contest.getName());
            ((TextView) cellView.findViewById(R.id.descriptionTextView)).setText(contest.getDescription());
            ((ProgressBar) cellView.findViewById(R.id.progressBar)).setProgress(Math.round(contest.getProgress()));
            ((TextView) cellView.findViewById(R.id.goalTextView)).setText(
                    String.format(lm.getString(context, "contest_points_format"), contest.getPointsReward()));

            LocalNetworkImageView iconImageView = cellView.findViewById(R.id.iconImageView);
            // Completed contests show the local completed icon instead of loading the remote
            // image.
            if (contest.isComplete()) {
                iconImageView.setResourceId(R.drawable.challenge_completed);
            } else {
                iconImageView.setImageUrl(contest.getImageUrl(), BicingApi.getInstance(context).getImageLoader());
            }

            return cellView;
        }
    }
}
