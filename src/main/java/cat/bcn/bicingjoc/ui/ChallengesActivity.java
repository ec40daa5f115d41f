/*
 * Lists challenges in an expandable list where group 0 is an explanation header and each later
 * group n shows challenges.get(n - 1), with one detail child per challenge. The list comes from
 * the API cache on creation or from fetchChallenges, and joinChallenge and the redeem flow reload
 * it. Every load first sets challenges to null, so refreshViews shows the wait view until a
 * response arrives. Only one load is tracked in loadRequest, and starting a new one cancels the
 * previous one. Clicks find their row through view tags holding the group position, and a
 * successful redeem pushes a RedeemPointsFragment that onDoneClicked pops.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.Challenge;
import cat.bcn.bicingjoc.model.TipData;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;
import cat.bcn.bicingjoc.utils.VersionChecker;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChallengesActivity extends FragmentActivity implements RedeemPointsFragment.InteractionListener {

    static final String TAG = ChallengesActivity.class.getSimpleName();

    /**
     * Group position of the explanation header. Challenge rows are offset by one from it, so group
     * 3 maps to challenges.get(2).
     */
    public static final int HEADER_GROUP = 0;

    /**
     * Loading overlay, shown while challenges is null (see refreshViews) and while a redemption is
     * pending.
     */
    private View waitView;
    private ExpandableListView listView;
    private ChallengeListAdapter adapter;

    /**
     * Null means the list is not loaded yet or a reload is in progress, and the adapter then
     * reports only the header group.
     */
    private List<Challenge> challenges;
    /**
     * Pending fetch or join request. It is cancelled before another load starts and cleared when
     * one completes.
     */
    private com.android.volley.toolbox.JsonObjectRequest loadRequest;
    /**
     * Pending redemption, which is cancelled when a new redemption starts.
     */
    private com.android.volley.toolbox.JsonObjectRequest redeemRequest;

    /**
     * The callbacks reach the activity only through a WeakReference and ignore the response when
     * the activity is gone or finishing. On success they show the points fragment and reload the
     * list. On error they show a server-error alert whose OK button also reloads.
     */
    static void redeemChallenge(final ChallengesActivity context, final Challenge challenge) {

        // On success the overlay stays up until fetchChallenges completes and refreshViews hides
        // it; the error path hides it directly.
        context.waitView.setVisibility(View.VISIBLE);

        if (context.redeemRequest != null) {
            context.redeemRequest.cancel();
            context.redeemRequest = null;
        }

        final WeakReference<ChallengesActivity> wr = new WeakReference<>(context);

        context.redeemRequest = BicingApi.getInstance(context).redeemChallenge(context, challenge.getId(),
                points -> {
                    ChallengesActivity activity = wr.get();

                    if ((activity != null) && (!activity.isFinishing())) {
                        // Show redeem dialog
                        RedeemPointsFragment redeemFragment = RedeemPointsFragment.newInstance(points);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(android.R.id.content, redeemFragment, "RedeemPoints");
                        transaction.addToBackStack(null);
                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // state has been saved, at the cost of losing it on restore.
                        transaction.commitAllowingStateLoss();
                        // Reload so the redeemed challenge shows its new state.
                        activity.fetchChallenges();
                    }
                },
                (flags, message, networkResponse) -> {
                    ChallengesActivity activity = wr.get();

                    if ((activity != null) && (!activity.isFinishing())) {
                        LanguageManager lm = LanguageManager.getInstance();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                .setTitle(lm.getString(activity, "dialog_error"))
                                .setMessage(lm.getString(activity, "error_servererror"))
                                .setPositiveButton(lm.getString(activity, "dialog_ok"),
                                        (dialog1, which) -> activity.fetchChallenges()
                                );
                        dialog.create().show();

                        // The reference is cleared and the overlay hidden while the alert is still
                        // showing; tapping OK then starts a fresh load.
                        activity.redeemRequest = null;
                        activity.waitView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Clears the list so the wait view shows, cancels any pending load and asks the server to join
     * challengeId. The response carries the full updated list, which replaces challenges. On
     * failure the alert's OK button gets a FinishOnClickListener built with this activity.
     */
    private void joinChallenge(final int challengeId) {

        this.challenges = null;
        this.refreshViews();

        if (this.loadRequest != null) {
            this.loadRequest.cancel();
        }

        this.loadRequest = BicingApi.getInstance(this).joinChallenge(this, challengeId, list -> {
                    this.challenges = list;

                    // Passing null gives index -1, so onClickChallenge collapses every group and
                    // expands none, and no group stays open over the replaced list.
                    onClickChallenge(null); // Collapse all the challenges

                    this.refreshViews();

                    this.loadRequest = null;
                },
                (flags, message, networkResponse) -> {
                    // The alert is shown only while the activity is not finishing, but loadRequest
                    // is cleared either way.
                    if (!isFinishing()) {
                        LanguageManager lm = LanguageManager.getInstance();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(ChallengesActivity.this)
                                .setTitle(lm.getString(this, "dialog_error"))
                                .setMessage(lm.getString(this, "error_servererror"))
                                .setPositiveButton(lm.getString(this, "dialog_ok"),
                                        new FinishOnClickListener(this));
                        dialog.create().show();
                    }

                    this.loadRequest = null;
                }
        );
    }

    /**
     * Reloads the whole list with the same cancel-then-replace pattern as joinChallenge. An error
     * shows a dismiss-only alert and hides the wait view. challenges then stays null, so only the
     * header row is listed.
     */
    private void fetchChallenges() {

        this.challenges = null;
        this.refreshViews();

        if (this.loadRequest != null) {
            this.loadRequest.cancel();
        }

        this.loadRequest = BicingApi.getInstance(this).fetchChallenges(this, list -> {

                    this.challenges = list;
                    this.refreshViews();

                    this.loadRequest = null;
                },
                (flags, message, networkResponse) -> {
                    if (!ChallengesActivity.this.isFinishing()) {
                        LanguageManager lm = LanguageManager.getInstance();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(ChallengesActivity.this)
                                .setTitle(lm.getString(this, "dialog_error"))
                                .setMessage(lm.getString(this, "error_servererror"))
                                .setPositiveButton(lm.getString(this, "dialog_ok"),
                                        NoOpDialogClickListener.INSTANCE);
                        dialog.create().show();
                    }

                    this.loadRequest = null;
                    this.waitView.setVisibility(View.GONE);
                }
        );
    }

    private void refreshViews() {

        // The wait view depends only on challenges being null. notifyDataSetChanged makes the list
        // query getGroupCount again and rebind its rows.
        this.waitView.setVisibility(this.challenges == null ? View.VISIBLE : View.GONE);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDoneClicked() {

        // Pops the RedeemPointsFragment that redeemChallenge added to the back stack.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Called with the detail cell's action button, whose tag getChildView set to the group
     * position. Subtracting one gives the list index, so tag 2 selects challenges.get(1). If
     * Challenge.findActive returns a challenge, the user must confirm the switch first, and Cancel
     * does nothing.
     */
    public void onClickActivate(View v) {

        int index = (int) v.getTag();
        Challenge challenge = this.challenges.get(index - 1);
        int challengeId = challenge.getId();
        Challenge active = Challenge.findActive(this.challenges);

        if (active != null) {
            LanguageManager lm = LanguageManager.getInstance();

            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(lm.getString(this, "dialog_notice"))
                    .setMessage(lm.getString(this, "challenge_changenotice"))
                    .setPositiveButton(lm.getString(this, "dialog_ok"),
                            (dialog1, which) -> joinChallenge(challengeId)
                    )
                    .setNegativeButton(lm.getString(this, "dialog_cancel"),
                            null
                    );
            dialog.create().show();
        } else {
            joinChallenge(challengeId);
        }
    }

    /**
     * Works the groups as an accordion. Tapping an expanded row collapses it, and tapping a
     * collapsed one collapses all other groups, then expands it with animation. A null view gives
     * index -1, which matches no group, so every group is collapsed and the index >= 0 check skips
     * the expand.
     */
    public void onClickChallenge(View v) {

        int index = (v != null) ? (int) v.getTag() : -1;
        boolean isExpanded = this.listView.isGroupExpanded(index);

        if (isExpanded) {
            this.listView.collapseGroup(index);
        } else {
            int count = this.adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                if (i != index) {
                    this.listView.collapseGroup(i);
                }
            }

            if (index >= 0) {
                this.listView.expandGroup(index, true);
            }
        }
    }

    public void onClickChallengesRefresh(View v) {

        fetchChallenges();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // refreshViews needs both waitView and adapter, so they are set up before the cache check
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenges_activity);

        this.waitView = findViewById(R.id.waitView);

        this.listView = (ExpandableListView) findViewById(R.id.challengesListView);
        this.adapter = new ChallengeListAdapter(this);

        this.listView.setAdapter(this.adapter);
        this.listView.setDividerHeight(Utils.dpToPx(this, -10));

        BicingApi api = BicingApi.getInstance(this);

        // Cached challenges are shown at once without a network request; otherwise a fetch starts
        // with the wait view up.
        List<Challenge> cache = api.getCachedChallenges();
        if (cache != null) {
            this.challenges = cache;
            this.refreshViews();
        } else {
            this.fetchChallenges();
        }

        LanguageManager lm = LanguageManager.getInstance();
        ((TextView) findViewById(R.id.headerTextView)).setText(lm.getString(this, "challenge_title"));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so the tip shows the first time. The flag is set to
        // false and applied before the fragment is added, so later launches skip it.
        if (sp.getBoolean("challengetip_20201209", true)) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("challengetip_20201209", false);
            spe.apply();

            TipData[] tipsData = new TipData[]{
                    new TipData("challengestip0_title", "challengestip0_description", R.drawable.tip_challenges)
            };

            FragmentManager sfm = getSupportFragmentManager();
            // The tag lookup keeps a second tips fragment from being added if one is already
            // attached.
            if (sfm.findFragmentByTag("tipsFragment") == null) {
                FragmentTransaction transaction = sfm.beginTransaction();
                transaction.add(android.R.id.content, TipsFragment.newInstance(tipsData), "tipsFragment");
                transaction.commit();
            }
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
        // While in the foreground the activity passes itself to the version checker; onPause
        // passes null instead.
        VersionChecker.getInstance().checkVersion(this);

        ScreenTracker.getInstance().trackScreen(this, "/challenges");
    }

    /**
     * Shows either the progress bar, for an active challenge under 100 percent, or the goal text
     * otherwise. The filled part's width is progress/100 of maxWidth; for example, progress 40
     * with maxWidth 300 px gives 120 px. A challenge with zero or negative points gets an empty
     * bar. The completed label is upper-cased, and otherwise the goal format receives the point
     * count.
     */
    private void bindProgressBar(Challenge challenge, View view, int maxWidth) {

        TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
        ViewGroup challengeProgressBarLayout = (ViewGroup) view.findViewById(R.id.challengeProgressBarLayout);
        ImageView challengeProgressFilledBarView = (ImageView) view.findViewById(R.id.challengeProgressFilledBarView);

        boolean completed = challenge.getProgress() >= 100f;
        boolean showProgressBar = challenge.isActive() && !completed;

        LanguageManager lm = LanguageManager.getInstance();

        challengeProgressBarLayout.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps each hidden view's space in the layout.
        goalTextView.setVisibility(showProgressBar ? View.INVISIBLE : View.VISIBLE);

        if (showProgressBar) {
            float p = challenge.getPoints() > 0 ? (challenge.getProgress() / 100f) : 0f;
            int offset = Math.round(p * maxWidth);

            // New RelativeLayout params carry no layout rules, so only the computed width and a
            // wrap-content height apply to the filled bar.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(offset, ViewGroup.LayoutParams.WRAP_CONTENT);
            challengeProgressFilledBarView.setLayoutParams(lp);
        } else {
            goalTextView.setText(completed ? lm.getString(this.adapter.context, "challenge_completed").toUpperCase() : String.format(lm.getString(this.adapter.context, "challenge_goal_format"), challenge.getPoints()));
        }

        // requestLayout makes the new width take effect, and invalidate redraws the bar container.
        challengeProgressBarLayout.invalidate();
        challengeProgressBarLayout.requestLayout();
    }

    /**
     * Maps group 0 to the header cell and group n to challenges.get(n - 1). Each challenge group
     * has one child holding its description and activate button. Item and id getters return
     * placeholders, so click handlers identify rows through view tags instead.
     */
    class ChallengeListAdapter extends BaseExpandableListAdapter {

        final ChallengesActivity activity = ChallengesActivity.this;

        private final Context context;

        ChallengeListAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getGroupCount() {

            // One extra group for the header, so a null list still shows the explanation row; for
            // example, 4 challenges give 5 groups.
            return ((ChallengesActivity.this.challenges != null) ? ChallengesActivity.this.challenges.size() : 0) + 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // The header has no children, and every challenge group has one detail child.
            return !(groupPosition == HEADER_GROUP) ? 1 : 0;
        }

        @Override
        public int getGroupTypeCount() {
            // Two group view types let the list recycle header and challenge cells separately, so
            // a recycled view passed to getGroupView has the matching layout.
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return groupPosition == HEADER_GROUP ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

            if (groupPosition == HEADER_GROUP) {
                View headerView = (view != null) ? view : ChallengesActivity.this.getLayoutInflater().inflate(R.layout.table_explanation_cell, parent, false);
                ((TextView) headerView.findViewById(R.id.messageTextView)).setText(LanguageManager.getInstance().getString(this.context, "challenge_explanation"));

                return headerView;
            }

            View cellView = (view != null) ? view : ChallengesActivity.this.getLayoutInflater().inflate(R.layout.challenges_main_cell, parent, false);

            // onClickChallenge reads a clicked view's tag as the group position to toggle.
            cellView.setTag(groupPosition);

            ViewGroup rootViewLayout = (ViewGroup) cellView.findViewById(R.id.rootViewLayout);
            TextView titleTextView = (TextView) cellView.findViewById(R.id.titleTextView);
            LocalNetworkImageView iconImageView = (LocalNetworkImageView) cellView.findViewById(R.id.iconImageView);
            ViewGroup challengeProgressBarLayout = (ViewGroup) cellView.findViewById(R.id.challengeProgressBarLayout);
            ImageView challengeProgressFilledBarView = (ImageView) cellView.findViewById(R.id.challengeProgressFilledBarView);
            BicingButtonRelativeLayout redeemBicingButton = (BicingButtonRelativeLayout) cellView.findViewById(R.id.redeemBicingButton);

            // Width of the filled bar's background bitmap, or 0 when the cell has no such view. It
            // is handed to Utils.progressBarWidth as the default width.
            int defWidth = (challengeProgressFilledBarView != null ? ((BitmapDrawable) (challengeProgressFilledBarView.getBackground())).getBitmap().getWidth() : 0);

            final Challenge challenge = ChallengesActivity.this.challenges.get(groupPosition - 1);

            if (challengeProgressBarLayout != null) {
                // Bind the progress bar once the layout has a usable width
                challengeProgressBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener passes itself to Utils.progressBarWidth, and the
                                // bar is bound only when a positive width comes back.
                                int w = Utils.progressBarWidth(challengeProgressBarLayout, defWidth, this);
                                if (w > 0) {
                                    bindProgressBar(challenge, cellView, w);
                                }
                            }
                        }
                );
            }

            LanguageManager lm = LanguageManager.getInstance();

            boolean completed = challenge.getProgress() >= 100f;
            // A challenge is dimmed only when it is not available, not active and already
            // redeemed.
            boolean normalChallenge = challenge.isAvailable() || challenge.isActive() || !challenge.isRedeemed();

            titleTextView.setText(challenge.getTitle());
            redeemBicingButton.setVisibility(challenge.isRedeemable() ? View.VISIBLE : View.INVISIBLE);
            if (challenge.isRedeemable()) {
                redeemBicingButton.setButtonText(lm.getString(this.context, "challenge_redeem"));
            }
            // The listener is rebuilt with this row's challenge on each bind, since a recycled
            // cell may have shown another challenge.
            redeemBicingButton.setOnClickListener(new ChallengeRedeemClickListener(this, challenge));

            if (completed) {
                iconImageView.setResourceId(R.drawable.challenge_completed);
            } else {
                ImageLoader imageQueue = BicingApi.getInstance(this.context).getImageLoader();

                // Clearing the URL resets a recycled view first. The explicit get call then shows
                // the placeholder both while loading and on error before the new URL is set.
                iconImageView.setImageUrl(null, imageQueue);
                imageQueue.get(challenge.getImageUrl(), ImageLoader.getImageListener(iconImageView, R.drawable.challenge_icon_placeholder, R.drawable.challenge_icon_placeholder), 0, 0, ImageView.ScaleType.CENTER_INSIDE);
                iconImageView.setImageUrl(challenge.getImageUrl(), imageQueue);
            }

            // Dimmed challenges are drawn at 60 percent opacity.
            rootViewLayout.setAlpha(normalChallenge ? 1.0f : 0.6f);
            // Only active challenges get the stroked border.
            rootViewLayout.setBackgroundResource(!challenge.isActive() ? R.drawable.roundedborders_alphawhite : R.drawable.roundedborders_alphawhite_stroke);

            return cellView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

            View cellView = (view != null) ? view : ChallengesActivity.this.getLayoutInflater().inflate(R.layout.challenges_detail_cell, parent, false);

            final Challenge challenge = ChallengesActivity.this.challenges.get(groupPosition - 1);
            boolean normalChallenge = challenge.isAvailable() || challenge.isActive() || !challenge.isRedeemed();
            // Activation is offered only for an available challenge that is not already active.
            boolean canActivate = challenge.isAvailable() && !challenge.isActive();

            LanguageManager lm = LanguageManager.getInstance();

            TextView descriptionTextView = (TextView) cellView.findViewById(R.id.descriptionTextView);
            BicingButtonRelativeLayout activateButton = (BicingButtonRelativeLayout) cellView.findViewById(R.id.actionButton);
            ViewGroup rootViewLayout = (ViewGroup) cellView.findViewById(R.id.rootViewLayout);

            rootViewLayout.setAlpha(normalChallenge ? 1.0f : 0.6f);

            descriptionTextView.setText(challenge.getDescription());

            activateButton.setClickable(canActivate);
            activateButton.setEnabled(canActivate);
            activateButton.setBackground(this.context.getDrawable(canActivate ? R.drawable.bicingbutton_red : R.drawable.bicingbutton_disabled));
            // When activation is unavailable, the label reads "not available" if the challenge is
            // dimmed or its progress is full, otherwise "already active".
            activateButton.setButtonText(
                    lm.getString(this.context,
                            canActivate ? "challenge_activate" : ((!normalChallenge || challenge.isProgressFull()) ? "challenge_notavailable" : "challenge_alreadyactive")
                    )
            );
            // onClickActivate reads this tag and subtracts one to get the list index.
            activateButton.setTag(groupPosition);

            return cellView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return false;
        }
    }
}
