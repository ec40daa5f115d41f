/*
 * Profile screen showing the signed-in user's data, home station, active challenge and active
 * contest. onViewCreated binds views, wires click listeners and localized labels, then takes
 * challenge and contest from BicingApi's cache or starts a network request for each. Request
 * callbacks store their result in fields and call refreshContent on the UI thread, and
 * refreshContent redraws every section from the session, the cache and those fields. Each section
 * shows its data, a wait view while its request is pending, or an empty view. Progress bar widths
 * come from global layout listeners that redraw once a positive width is known.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.Challenge;
import cat.bcn.bicingjoc.model.Contest;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.PagedList;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends Fragment {

  private static final String TAG = ProfileFragment.class.getSimpleName();

  /**
   * Pending challenge fetch. It is non-null only while a request is in flight, and refreshContent
   * reads that to choose the wait view over the empty view.
   */
  private com.android.volley.toolbox.JsonObjectRequest challengeRequest;

  /**
   * Pending contest fetch, with the same meaning for the contest section as challengeRequest.
   */
  private com.android.volley.toolbox.JsonObjectRequest contestRequest;
  private ProgressBar progressBar;
  private ViewGroup contentViewGroup;
  private TextView userDataTitleTextView;
  private TextView aliasTextView;
  private TextView weightTextView;
  private TextView pointsTextView;
  private ViewGroup myStationViewGroup;
  private TextView myStationTitleTextView;
  private TextView myStationCurrentBikesTextView;

  /**
   * Active challenge from the cache or the last fetch. Null means none is known yet or none is
   * active.
   */
  private Challenge challenge;
  private TextView challengeTitleTextView;
  private ViewGroup challengeDataView;
  private ViewGroup challengeWaitView;
  private ViewGroup challengeEmptyView;
  private Button challengeEditButton;
  private ViewGroup challengeProgressBarLayout;
  private ImageView challengeProgressFilledBarView;
  private LocalNetworkImageView challengeIconImageView;
  /**
   * Pixel width of the filled challenge bar's bitmap, handed to Utils.progressBarWidth.
   */
  private int challengeBarImageWidth;
  /**
   * Pixel width that a 100% challenge bar fills, set by the layout listener. While it is still 0,
   * every progress value draws a zero-width bar.
   */
  private int challengeFilledWidth;

  /**
   * Active contest from the cache or the last fetch, or null when none is known.
   */
  private Contest contest;
  private ViewGroup contestDataView;
  private ViewGroup contestWaitView;
  private ViewGroup contestEmptyView;
  private Button contestEditButton;
  private TextView contestTitleTextView;
  private ViewGroup contestProgressBarLayout;
  private ImageView contestProgressFilledBarView;
  private LocalNetworkImageView contestIconImageView;
  private int contestBarImageWidth;
  /**
   * Full-bar width for the contest, filled in by its layout listener the same way as
   * challengeFilledWidth.
   */
  private int contestFilledWidth;

  /**
   * Scans in list order and stops at the first contest whose isPlaying() is true. For example,
   * [finished, playing A, playing B] gives A. An empty list, or one with no playing contest, gives
   * null.
   */
  @Nullable
  private Contest findActiveContest(List<Contest> contests) {
    Contest contest = null;
    int index = 0;
    while(index < contests.size() && contest == null) {
      final Contest testContest = contests.get(index);
      if(testContest.isPlaying()) {
        contest = testContest;
      }
      index++;
    }

    return contest;
  }

  /**
   * Cancels any pending challenge fetch so that only the newest response updates the fragment,
   * then fetches challenges again. Both the success and the error path clear challengeRequest
   * before redrawing, which moves the section out of its wait state. Without a context, only the
   * cancel happens.
   */
  private void requestChallenge() {
    if(challengeRequest != null) {
      challengeRequest.cancel();
      challengeRequest = null;
    }

    final Context context = getContext();
    if(context == null) {
      return;
    }

    challengeRequest = BicingApi.getInstance(context).fetchChallenges(context, challenges -> {
      // The active challenge is chosen from the fetched list. If the fragment has meanwhile lost
      // its activity, the redraw is skipped, but the stored challenge is used by the next
      // refreshContent.
      ProfileFragment.this.challenge = Challenge.findActive(challenges);
      challengeRequest = null;
      final Activity activity = getActivity();
      if(activity != null) {
        activity.runOnUiThread(ProfileFragment.this::refreshContent);
      }
    }, (isAuthError, message, error) -> {
      challengeRequest = null;
      final Activity activity = getActivity();
      if(activity != null) {
        // The error dialog and the redraw run on the UI thread. Since the request field is already
        // cleared, the section shows the empty view unless a challenge was already known.
        activity.runOnUiThread(() -> {
          final LanguageManager lang = LanguageManager.getInstance();
          new AlertDialog.Builder(activity)
              .setTitle(lang.getString(activity, "dialog_error"))
              .setMessage(lang.getString(activity, "error_servererror"))
              .setPositiveButton(lang.getString(activity, "dialog_ok"),
                  NoOpConfirmClickListener.INSTANCE)
              .create()
              .show();

          refreshContent();
        });
      }
    });
  }

  /**
   * Runs the same cancel-then-fetch cycle as requestChallenge, for contests. The two numeric
   * arguments are passed to getContests as given, and on success the first playing contest among
   * the returned items is kept.
   */
  private void requestContest() {
    if(contestRequest != null) {
      contestRequest.cancel();
      contestRequest = null;
    }

    final Context context = getContext();
    if(context == null) {
      return;
    }

    contestRequest = BicingApi.getInstance(context).getContests(context, 0, 1,
        response -> {
          ProfileFragment.this.contest = findActiveContest(response.getItems());
          contestRequest = null;
          final Activity activity = getActivity();
          if(activity != null) {
            activity.runOnUiThread(ProfileFragment.this::refreshContent);
          }
        }, (isAuthError, message, error) -> {
          contestRequest = null;
          final Activity activity = getActivity();
          if(activity != null) {
            // Shows a localized server error dialog, then redraws. The contest section falls back
            // to empty, or to a contest that was already known.
            activity.runOnUiThread(() -> {
              final LanguageManager lang = LanguageManager.getInstance();
              new AlertDialog.Builder(activity)
                  .setTitle(lang.getString(activity, "dialog_error"))
                  .setMessage(lang.getString(activity, "error_servererror"))
                  .setPositiveButton(lang.getString(activity, "dialog_ok"),
                      NoOpClickListener.INSTANCE)
                  .create()
                  .show();

              refreshContent();
            });
          }
        });
  }

  /**
   * Exactly one of the spinner and the content group is visible. This is called with true while a
   * refresh login runs, and with false when it ends.
   */
  final void showLoading(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    contentViewGroup.setVisibility(loading ? View.GONE : View.VISIBLE);
  }

  /**
   * Redraws every section from current state and is safe to call repeatedly: onResume,
   * onViewCreated, request callbacks, the login callback and both layout listeners call it. It
   * returns at once when the fragment is detached. The user block changes only when a session
   * exists; otherwise the previous texts remain.
   */
  final void refreshContent() {
    final FragmentActivity activity = getActivity();
    if(activity == null) {
      return;
    }

    final LoginManager auth = LoginManager.getInstance();
    final UserSession session = auth.getSession(activity);
    if(session != null) {
      final LanguageManager lang = LanguageManager.getInstance();
      userDataTitleTextView.setText(String.format(lang.getString(
          getActivity(), "profile_userdatatitle_template"), session.getFullName()));
      aliasTextView.setText(session.getAlias() != null ? session.getAlias() : "");
      // Formatted with an English locale so the number uses plain ASCII digits; for example, 34
      // shows as "34".
      weightTextView.setText(String.format(Locale.ENGLISH, "%d", session.getAge()));
      // Points follow the device's default number grouping, so 12345 shows as "12,345" or "12.345"
      // depending on locale.
      final String points = NumberFormat.getNumberInstance().format(session.getPoints());
      pointsTextView.setText(points);

      // Shows bikes over capacity; for example, 7 bikes at a 20-dock station gives "7/20". Without
      // a home station it shows "--".
      final String currentBikes = session.getHomeStation() != null
          ? String.format(Locale.ENGLISH, "%d/%d", session.getHomeStation().getBikes(),
              session.getHomeStation().getCapacity())
          : "--"
      ;
      myStationCurrentBikesTextView.setText(currentBikes);
      myStationViewGroup.setVisibility(session.isPlaying() ? View.VISIBLE : View.GONE);
      // The station-specific title template is used only when both the station and its name exist.
      // Otherwise the generic title is shown.
      if(session.getHomeStation() != null && session.getHomeStation().getStationName() != null) {
        myStationTitleTextView.setText(String.format(
            lang.getString(activity, "profile_mystation_title_format"),
            session.getHomeStation().getStationName()));
      }
      else {
        myStationTitleTextView.setText(lang.getString(activity, "profile_mystation_title"));
      }
    }

    // When challenges are cached, the active one is recomputed from the cache on every refresh and
    // replaces the field. When the cache is null, the field from the last fetch is kept.
    final List<Challenge> challenges = BicingApi.getInstance(getActivity()).getCachedChallenges();
    if(challenges != null) {
      this.challenge = Challenge.findActive(challenges);
    }
    // The section has three exclusive states: data, wait and empty. A known challenge outranks a
    // pending request, so old data stays visible while a refresh reloads it.
    if(challenge != null) {
      challengeDataView.setVisibility(View.VISIBLE);
      challengeEmptyView.setVisibility(View.GONE);
      challengeWaitView.setVisibility(View.GONE);

      challengeTitleTextView.setText(challenge.getTitle());
      // Progress is read as a percentage. At 100 or more, the local completed drawable replaces
      // the remote image.
      final boolean isSolved = challenge.getProgress() >= 100;
      if(isSolved) {
        challengeIconImageView.setResourceId(R.drawable.challenge_completed);
      }
      else {
        final ImageLoader imageLoader = BicingApi.getInstance(getActivity()).getImageLoader();
        challengeIconImageView.setImageUrl(challenge.getImageUrl(), imageLoader);
      }
      // Progress counts as 0 when the challenge awards no points. For example, progress 40 with a
      // filled width of 300 px gives a bar of round(300 * 0.4) = 120 px.
      final float progress = challenge.getPoints() > 0 ? challenge.getProgress() / 100f : 0f;
      final RelativeLayout.LayoutParams progressBarParams
          = new RelativeLayout.LayoutParams(Math.round(challengeFilledWidth * progress),
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      challengeProgressFilledBarView.setLayoutParams(progressBarParams);
    }
    else if(challengeRequest != null) {
      challengeDataView.setVisibility(View.GONE);
      challengeEmptyView.setVisibility(View.GONE);
      challengeWaitView.setVisibility(View.VISIBLE);
    }
    else {
      challengeDataView.setVisibility(View.GONE);
      challengeEmptyView.setVisibility(View.VISIBLE);
      challengeWaitView.setVisibility(View.GONE);
    }
    // The edit button is visible under the same condition as the data view.
    challengeEditButton.setVisibility(challenge != null ? View.VISIBLE : View.GONE);

    if(contest != null) {
      contestDataView.setVisibility(View.VISIBLE);
      contestEmptyView.setVisibility(View.GONE);
      contestWaitView.setVisibility(View.GONE);

      contestTitleTextView.setText(contest.getName());
      // The same 100 threshold selects the completed icon for contests.
      final boolean isSolved = contest.getProgress() >= 100;
      if(isSolved) {
        contestIconImageView.setResourceId(R.drawable.challenge_completed);
      }
      else {
        final ImageLoader imageLoader = BicingApi.getInstance(getActivity()).getImageLoader();
        contestIconImageView.setImageUrl(contest.getImageUrl(), imageLoader);
      }
      // Unlike the challenge bar, contest progress does not depend on points. For example, 75 with
      // a 200 px width gives 150 px.
      final float progress = contest.getProgress() / 100f;
      final RelativeLayout.LayoutParams progressBarParams
          = new RelativeLayout.LayoutParams(Math.round(contestFilledWidth * progress),
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      contestProgressFilledBarView.setLayoutParams(progressBarParams);
    }
    else if(contestRequest != null) {
      contestDataView.setVisibility(View.GONE);
      contestEmptyView.setVisibility(View.GONE);
      contestWaitView.setVisibility(View.VISIBLE);
    }
    else {
      contestDataView.setVisibility(View.GONE);
      contestEmptyView.setVisibility(View.VISIBLE);
      contestWaitView.setVisibility(View.GONE);
    }
    contestEditButton.setVisibility(contest != null ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.profile_fragment, container, false);
  }

  /**
   * Redraws on every resume so that session changes made while away are shown, then records the
   * screen under "/profile".
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshContent();
    ScreenTracker.getInstance().trackScreen(getActivity(), "/profile");
  }

  /**
   * Binds views and measures the bar bitmaps. It then loads challenge and contest from the cache
   * or the network, draws once, and posts the profile tip.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    progressBar = view.findViewById(R.id.waitProgressBar);
    contentViewGroup = view.findViewById(R.id.contentViewGroup);
    // Content starts visible; the spinner appears only during a manual refresh.
    showLoading(false);

    final ImageButton refreshButton = view.findViewById(R.id.refreshButton);
    refreshButton.setOnClickListener(this::onRefreshClick);

    userDataTitleTextView = view.findViewById(R.id.userDataTitleTextView);
    aliasTextView = view.findViewById(R.id.aliasTextView);
    weightTextView = view.findViewById(R.id.weightTextView);
    pointsTextView = view.findViewById(R.id.pointsTextView);
    final ViewGroup pointsViewGroup = view.findViewById(R.id.pointsViewGroup);
    pointsViewGroup.setOnClickListener(new PurchasesButtonClickListener(this));

    myStationViewGroup = view.findViewById(R.id.myStationViewGroup);
    myStationCurrentBikesTextView = view.findViewById(R.id.myStationCurrentBikesTextView);
    challengeDataView = view.findViewById(R.id.challengeDataView);
    challengeWaitView = view.findViewById(R.id.challengeWaitView);
    challengeEmptyView = view.findViewById(R.id.challengeEmptyView);
    challengeProgressBarLayout = view.findViewById(R.id.challengeProgressBarLayout);
    challengeProgressFilledBarView = view.findViewById(R.id.challengeProgressFilledBarView);
    challengeTitleTextView = view.findViewById(R.id.challengeTitleTextView);
    challengeIconImageView = view.findViewById(R.id.challengeIconImageView);

    // The filled bar's background has to be a BitmapDrawable, or this cast throws. Its bitmap
    // width is an input to the bar width calculation.
    final BitmapDrawable progressBarDrawable
        = (BitmapDrawable) challengeProgressFilledBarView.getBackground();
    challengeBarImageWidth = progressBarDrawable.getBitmap().getWidth();

    // The layout listeners reach the fragment through a weak reference, so the view tree observer
    // does not keep the fragment alive. Once the fragment has been collected, they do nothing.
    final WeakReference<ProfileFragment> fragmentRef = new WeakReference<>(this);
    // Runs on global layout passes. The full width is recomputed each time, and a redraw happens
    // only when it is positive, so the bar gets sized once layout has given its container a width.
    challengeProgressBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ProfileFragment fragment = fragmentRef.get();
        if (fragment != null) {
          fragment.challengeFilledWidth = Utils.progressBarWidth(fragment.challengeProgressBarLayout, fragment.challengeBarImageWidth, this);
          if(fragment.challengeFilledWidth > 0) {
            fragment.refreshContent();
          }
        }
      }
    });

    contestDataView = view.findViewById(R.id.contestDataView);
    contestWaitView = view.findViewById(R.id.contestWaitView);
    contestEmptyView = view.findViewById(R.id.contestEmptyView);
    contestProgressBarLayout = view.findViewById(R.id.contestProgressBarLayout);
    contestProgressFilledBarView = view.findViewById(R.id.contestProgressFilledBarView);
    contestTitleTextView = view.findViewById(R.id.contestTitleTextView);
    contestIconImageView = view.findViewById(R.id.contestIconImageView);

    final BitmapDrawable contestProgressBarDrawable
        = (BitmapDrawable) contestProgressFilledBarView.getBackground();
    contestBarImageWidth = contestProgressBarDrawable.getBitmap().getWidth();

    // The same measure-then-redraw step, for the contest bar.
    contestProgressBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ProfileFragment fragment = fragmentRef.get();
        if (fragment != null) {
          fragment.contestFilledWidth = Utils.progressBarWidth(fragment.contestProgressBarLayout, fragment.contestBarImageWidth, this);
          if(fragment.contestFilledWidth > 0) {
            fragment.refreshContent();
          }
        }
      }
    });

    // Listeners, labels and the initial data load all need a context. Several views that
    // refreshContent uses are bound only inside this block, among them the station title and both
    // edit buttons.
    final Context context = getContext();
    if(context != null) {
      final Button editUserDataButton = view.findViewById(R.id.editButton);
      editUserDataButton.setOnClickListener(new UserDataClickListener(this));
      final BicingButtonRelativeLayout statsButton = view.findViewById(R.id.statsButton);
      statsButton.setOnClickListener(new OpenStatsClickListener(this));

      myStationTitleTextView = view.findViewById(R.id.myStationTitleTextView);
      final BicingButtonRelativeLayout myStationButton = view.findViewById(R.id.myStationButton);
      // The station listener gets the context captured here as well as the fragment.
      myStationButton.setOnClickListener(new MyStationClickListener(this, context));

      final ViewGroup challengePanelView = view.findViewById(R.id.challengePanel);
      // One listener instance serves the panel, its edit button and the section button, so all
      // three react the same way.
      final ChallengesClickListener challengesClickListener = new ChallengesClickListener(this);
      challengePanelView.setOnClickListener(challengesClickListener);
      challengeEditButton = view.findViewById(R.id.challengeEditButton);
      challengeEditButton.setOnClickListener(challengesClickListener);
      final BicingButtonRelativeLayout challengesButton = view.findViewById(R.id.challengeButton);
      challengesButton.setOnClickListener(challengesClickListener);

      final ViewGroup contestPanelView = view.findViewById(R.id.contestPanel);
      final ContestsClickListener contestsClickListener = new ContestsClickListener(this);
      contestPanelView.setOnClickListener(contestsClickListener);
      contestEditButton = view.findViewById(R.id.contestEditButton);
      contestEditButton.setOnClickListener(contestsClickListener);
      final BicingButtonRelativeLayout contestsButton = view.findViewById(R.id.contestButton);
      contestsButton.setOnClickListener(contestsClickListener);

      final LanguageManager lang = LanguageManager.getInstance();
      editUserDataButton.setText(lang.getString(context, "profile_edit"));
      statsButton.setButtonText(lang.getString(context, "profile_statistics_button"));
      myStationButton.setButtonText(lang.getString(context, "profile_station_button"));

      final TextView aliasTitleTextView = view.findViewById(R.id.aliasTitleTextView);
      final TextView ageTitleTextView = view.findViewById(R.id.ageTitleTextView);
      aliasTitleTextView.setText(lang.getString(context, "profile_alias"));
      ageTitleTextView.setText(lang.getString(context, "profile_age"));
      final TextView pointsTitleTextView = view.findViewById(R.id.pointsTitleTextView);
      final TextView bikeTypeTitleTextView = view.findViewById(R.id.levelTitleTextView);
      pointsTitleTextView.setText(lang.getString(context, "profile_points"));
      bikeTypeTitleTextView.setText(lang.getString(context, "profile_personalbikes"));

      final TextView challengeSectionTitleTextView
          = view.findViewById(R.id.challengeSectionTitleTextView);
      challengeSectionTitleTextView.setText(lang.getString(context,
          "profile_currentchallenge_title"));
      final TextView challengeEmptyTextView = view.findViewById(R.id.challengeEmptyTextView);
      challengeEmptyTextView.setText(lang.getString(context, "profile_emptychallenge"));
      challengeEditButton.setText(lang.getString(context, "profile_challenges_edit"));
      challengesButton.setButtonText(lang.getString(context, "profile_challenges_button"));

      final TextView contestSectionTitleTextView
          = view.findViewById(R.id.contestSectionTitleTextView);
      contestSectionTitleTextView.setText(lang.getString(context,
          "profile_currentcontest_title"));
      final TextView contestEmptyTextView = view.findViewById(R.id.contestEmptyTextView);
      contestEmptyTextView.setText(lang.getString(context, "profile_emptycontest"));
      contestEditButton.setText(lang.getString(context, "profile_contests_edit"));
      contestsButton.setButtonText(lang.getString(context, "profile_contests_button"));

      final TextView headerTextView = view.findViewById(R.id.headerTextView);
      headerTextView.setText(lang.getString(context, "profile_title"));

      // Cached challenges are used when present. Only a cache miss starts a request, and its
      // pending state makes refreshContent show the wait view.
      final List<Challenge> cachedChallenges = BicingApi.getInstance(context)
          .getCachedChallenges();
      if(cachedChallenges != null) {
        this.challenge = Challenge.findActive(cachedChallenges);
      }
      else {
        requestChallenge();
      }

      // Contests follow the same rule. The cache is a paged list, and only its items are searched.
      final PagedList<Contest> cachedContests = BicingApi.getInstance(context)
          .getCachedContests();
      if(cachedContests != null) {
        this.contest = findActiveContest(cachedContests.getItems());
      }
      else {
        requestContest();
      }
    }

    // Draws once with whatever is known now; the request callbacks redraw later.
    refreshContent();
    // Posting runs the tip on the UI thread after this method returns, once the view is attached.
    view.post(new ProfileTipRunnable(this));
  }

  /**
   * Manual refresh. With an activity, it shows the spinner and runs login again with the flags as
   * given; ProfileUpdateCallback hides the spinner and redraws. Challenge and contest are
   * requested again even without an activity, and each request method cancels its pending request
   * and returns if there is no context.
   */
  public void onRefreshClick(View view) {
    final FragmentActivity activity = getActivity();
    if(activity != null) {
      showLoading(true);
      LoginManager.getInstance().logIn(activity, new ProfileUpdateCallback(this), true, true, false,
          false);
    }
    requestChallenge();
    requestContest();
  }
}
