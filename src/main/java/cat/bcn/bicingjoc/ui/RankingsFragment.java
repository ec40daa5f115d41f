/*
 * Shows the user's monthly rankings as a list, with an explanation row on top, and lets the user
 * open a ranking's detail screen or share a ranked position. onViewCreated builds the adapter with
 * a listener for both row buttons. It fills the adapter from the API client's cached rankings or,
 * when none are cached, starts a request and shows a wait view. The wait view stays until
 * setRankings delivers a list or the error callback shows a dialog. The fragment's rankings field
 * and the adapter's list are set together, and a null list means nothing has loaded yet. On the
 * first visit it also adds a one-time tip overlay, remembered through a preference flag.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.Ranking;
import cat.bcn.bicingjoc.model.TipData;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RankingsFragment extends Fragment {

    private final static String TAG = RankingsFragment.class.getSimpleName();
    private RankingAdapter adapter;

    /**
     * Serves both as the view type of the explanation row and as its adapter position: the header
     * always sits at position 0, and ranking rows use view type 1.
     */
    public final static int HEADER_TYPE = 0;
    /**
     * Null until rankings arrive from the cache or the network; updateEmptyView shows the wait
     * view while it is null.
     */
    private List<Ranking> rankings;
    private View waitView;
    /**
     * Request started in onViewCreated when nothing is cached; it is cancelled before a new one
     * starts and set back to null when results or an error come in.
     */
    private com.android.volley.toolbox.JsonObjectRequest pendingRequest;

    /**
     * One header row followed by one row per ranking, so a ranking's index in the list is its
     * adapter position minus one.
     */
    private static class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Application context, so the adapter keeps no reference to the activity; it is used to
         * look up localized strings and the login session.
         */
        private final Context appContext;
        private List<Ranking> rankings;
        private final RankingActionListener listener;
        /**
         * Reused across binds to read each ranking's month instead of creating a Calendar per row;
         * RecyclerView binds rows one at a time on the main thread.
         */
        private final Calendar calendar = Calendar.getInstance();

        RankingAdapter(final Context context, final RankingActionListener listener) {
            this.appContext = context.getApplicationContext();
            this.listener = listener;
        }

        @Override
        public int getItemViewType(final int position) {
            // Position 0 is the header and every other position gets view type 1, matching the
            // branches in onCreateViewHolder and onBindViewHolder.
            return position == HEADER_TYPE ? HEADER_TYPE : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            if (viewType == HEADER_TYPE) {
                return new ExplanationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.table_explanation_cell, parent, false));
            } else {
                return new RankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rankings_cell, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            LanguageManager languageManager = LanguageManager.getInstance();
            if (getItemViewType(position) == HEADER_TYPE) {
                ((ExplanationViewHolder) holder).message.setText(languageManager.getString(appContext, "rankings_explanation"));
            } else {
                RankingViewHolder rankingHolder = (RankingViewHolder) holder;
                // HEADER_TYPE is 0, so this reads index position - 1: adapter position 1 maps to
                // list index 0, and position 2 to index 1.
                Ranking ranking = rankings.get(position - HEADER_TYPE - 1);

                // A positive player position means the user is ranked; zero or below means there
                // is no place to show, and the row shows the empty text instead of the data group.
                boolean podium = ranking.getPlayerPosition() > 0;

                String monthName = "";
                Date date = ranking.getDate();
                if (date != null) {
                    calendar.setTime(date);
                    // Calendar.MONTH is zero-based, so a March date gives 2 + 1 = 3 and the key
                    // date_month3; without a date the title is the category followed by an empty
                    // month name.
                    int calMonth = calendar.get(Calendar.MONTH) + 1;
                    monthName = languageManager.getString(appContext, String.format(Locale.ENGLISH, "date_month%d", calMonth));
                }

                String category = ranking.getCategory();
                rankingHolder.title.setText(String.format("%s %s", category, monthName));

                rankingHolder.actionButton.setButtonText(languageManager.getString(appContext, "rankings_action"));

                // Open the ranking detail screen
                rankingHolder.actionButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.openRankingDetail(ranking, view);
                    }
                });

                // Share ranking if in podium
                rankingHolder.shareButton.setVisibility(podium ? View.VISIBLE : View.GONE);
                // The share listener is attached only for ranked rows; unranked rows hide the
                // button, so it cannot be clicked there.
                if (podium) {
                    rankingHolder.shareButton.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.shareRanking(ranking, view);
                        }
                    });
                }

                // Checked on every bind, so the empty text follows the current session rather than
                // the one present when the list loaded.
                final boolean loggedIn = LoginManager.getInstance().getSession(appContext) != null;
                String emptyText = languageManager.getString(appContext, loggedIn ? "rankings_empty" : "rankings_loggedout");
                rankingHolder.emptyText.setText(emptyText);

                // Medal icon
                int medalPosition = ranking.getPlayerPosition();
                int iconResId;
                // Positions 1 to 3 get their own medal drawable; every other value, including zero
                // and negative positions, falls back to the generic medal.
                switch (medalPosition) {
                    case 1:
                        iconResId = R.drawable.ranking_medal_1st;
                        break;
                    case 2:
                        iconResId = R.drawable.ranking_medal_2nd;
                        break;
                    case 3:
                        iconResId = R.drawable.ranking_medal_3rd;
                        break;
                    default:
                        iconResId = R.drawable.ranking_medal_any;
                        break;
                }
                rankingHolder.icon.setImageResource(iconResId);
                // The number is drawn over the generic medal only above 3: position 7 shows text
                // 7, position 2 shows empty text with the second-place medal, and position 0 shows
                // the generic medal with no number.
                rankingHolder.medalPosition.setText(medalPosition <= 3 ? "" : "" + medalPosition);

                // If user is in a podium position show the data, otherwise show a text telling him he is not in the podium
                rankingHolder.emptyText.setVisibility(podium ? View.GONE : View.VISIBLE);
                rankingHolder.dataGroup.setVisibility(podium ? View.VISIBLE : View.GONE);

                if (podium) {
                    String title = languageManager.getString(appContext, "rankings_position");
                    rankingHolder.positionTitle.setText(String.format("%s:", title));
                    rankingHolder.positionValue.setText(String.format(Locale.ENGLISH, "%d", ranking.getPlayerPosition()));

                    String unit ="";
                    String amountTitleKey;
                    final String rankingName = ranking.getName();

                    // A switch on a String throws NullPointerException for null, so each ranking
                    // must carry a name. Only CO2 and ALTITUDE_DIFF look up a unit; LAST_DOCK and
                    // unknown names leave the unit empty.
                    switch (rankingName) {
                        case "CO2":
                            amountTitleKey = "rankings_value_co2";
                            unit = languageManager.getString(appContext, amountTitleKey + "_unit");
                            break;
                        case "ALTITUDE_DIFF":
                            amountTitleKey = "rankings_value_altitude";
                            unit = languageManager.getString(appContext, amountTitleKey + "_unit");
                            break;
                        case "LAST_DOCK":
                            amountTitleKey = "rankings_value_docks";
                            break;
                        default:
                            amountTitleKey = "rankings_value_unknown";
                            break;
                    }

                    String amountTitle = languageManager.getString(appContext, amountTitleKey);
                    rankingHolder.amountTitle.setText(amountTitle);

                    // Up to three decimals with no trailing zeros: 12.5 prints 12.5, 3.14159
                    // prints 3.142 and 40.0 prints 40. A non-empty unit follows after a space;
                    // with an empty unit the format has one placeholder and the unit argument is
                    // ignored.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    rankingHolder.amountValue.setText(String.format(unit.isEmpty() ? "%s" : "%s %s", formatter.format(ranking.getPlayerAmount()), unit));
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the explanation header
            return 1 + (rankings == null ? 0 : rankings.size());
        }

        /**
         * Replaces the whole list reference and redraws every row; a null list leaves only the
         * header row, since getItemCount counts it as empty.
         */
        void setData(final List<Ranking> rankings) {
            this.rankings = rankings;

            notifyDataSetChanged();
        }

        private static class ExplanationViewHolder extends RecyclerView.ViewHolder {
            TextView message;

            ExplanationViewHolder(final View itemView) {
                super(itemView);

                message = itemView.findViewById(R.id.messageTextView);
            }
        }

        /**
         * Holds the views of one ranking row, looked up once when the holder is created so that
         * later binds only set their values.
         */
        private static class RankingViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;
            TextView medalPosition;
            TextView emptyText;
            ViewGroup dataGroup;
            TextView positionTitle;
            TextView positionValue;
            TextView amountTitle;
            TextView amountValue;
            BicingButtonRelativeLayout actionButton;
            BicingButtonRelativeLayout shareButton;

            RankingViewHolder(final View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.titleTextView);
                icon = itemView.findViewById(R.id.iconImageView);
                medalPosition = itemView.findViewById(R.id.medalPositionTextView);
                emptyText = itemView.findViewById(R.id.emptyTextView);
                positionTitle = itemView.findViewById(R.id.positionTitleTextView);
                positionValue = itemView.findViewById(R.id.positionValueTextView);
                amountTitle = itemView.findViewById(R.id.amountTitleTextView);
                amountValue = itemView.findViewById(R.id.amountValueTextView);
                actionButton = itemView.findViewById(R.id.actionBicingButton);
                shareButton = itemView.findViewById(R.id.shareButton);
                dataGroup = itemView.findViewById(R.id.dataViewGroup);
            }
        }

        /**
         * Callbacks for a row's two buttons; the fragment implements them in onViewCreated, and
         * the adapter skips the call when no listener was given.
         */
        interface RankingActionListener {
            void openRankingDetail(final Ranking ranking, final View view);
            void shareRanking(final Ranking ranking, final View view);
        }
    }

    /**
     * The wait view stays up only while no list has been set; an empty list still hides it.
     */
    private void updateEmptyView() {
        waitView.setVisibility(rankings == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the list in both the fragment and the adapter, then clears pendingRequest to mark the
     * fetch as finished. The adapter is created in onViewCreated, so this must run only after the
     * view exists.
     */
    public void setRankings(final List<Ranking> rankings) {
        this.rankings = rankings;

        adapter.setData(rankings);
        updateEmptyView();
        pendingRequest = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rankings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reported each time the fragment resumes, not only when it is first created.
        ScreenTracker.getInstance().trackScreen(getActivity(), "/rankings");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning here leaves the adapter and wait view unset, and later calls rely on both.
        Context context = getContext();
        if (context == null) {
            return;
        }

        waitView = view.findViewById(R.id.waitView);

        LanguageManager languageManager = LanguageManager.getInstance();

        // Weak reference, so the row listener held by the adapter does not keep the activity
        // alive; both actions return without effect once it is gone.
        final WeakReference<Activity> activityRef = new WeakReference<>(getActivity());
        adapter = new RankingAdapter(context, new RankingAdapter.RankingActionListener() {
            @Override
            public void openRankingDetail(final Ranking ranking, final View view) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // Only CO2 and ALTITUDE_DIFF carry a unit; LAST_DOCK and any other name send an
                // empty unit to the detail screen, since this switch has no default branch.
                String amountUnit = "";

                final String rankingName = ranking.getName();
                switch (rankingName) {
                    case "CO2":
                        amountUnit = languageManager.getString(activity, "rankings_value_co2_unit");
                        break;
                    case "ALTITUDE_DIFF":
                        amountUnit = languageManager.getString(activity, "rankings_value_altitude_unit");
                        break;
                    case "LAST_DOCK":
                        break;
                }

                Fragment fragment = new RankingFragment();
                final Bundle bundle = new Bundle();
                // Ranking must be Parcelable to be stored here; the detail fragment receives the
                // ranking and the unit under the keys ranking and amountUnit.
                bundle.putParcelable("ranking", ranking);
                bundle.putString("amountUnit", amountUnit);
                fragment.setArguments(bundle);

                // The activity must be a FragmentActivity, or the cast throws. The detail screen
                // replaces the whole content view and goes on the back stack, so Back pops it and
                // plays the second animation pair.
                FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(android.R.id.content, fragment, "Ranking");
                transaction.addToBackStack("Ranking");
                // Lets the transaction go through even after the activity has saved its state, at
                // the cost that it may be lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void shareRanking(final Ranking ranking, final View view) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // Same name-to-key mapping as the row binding, so the shared text names the same
                // measure the row shows.
                String amountTitleKey;
                final String rankingName = ranking.getName();

                switch (rankingName) {
                    case "CO2":
                        amountTitleKey = "rankings_value_co2";
                        break;
                    case "ALTITUDE_DIFF":
                        amountTitleKey = "rankings_value_altitude";
                        break;
                    case "LAST_DOCK":
                        amountTitleKey = "rankings_value_docks";
                        break;
                    default:
                        amountTitleKey = "rankings_value_unknown";
                        break;
                }

                String amountTitle = languageManager.getString(activity, amountTitleKey);

                String formattedShare;
                // Positions 1 to 3 use their own formats that take only the measure title; any
                // other position uses the fallback format, which also takes the number, so
                // position 5 is formatted with 5 and the title.
                switch (ranking.getPlayerPosition()) {
                    case 1:
                        formattedShare = String.format(Locale.ENGLISH, languageManager.getString(activity, "rankings_share2_1st_format"), amountTitle);
                        break;
                    case 2:
                        formattedShare = String.format(Locale.ENGLISH, languageManager.getString(activity, "rankings_share2_2nd_format"), amountTitle);
                        break;
                    case 3:
                        formattedShare = String.format(Locale.ENGLISH, languageManager.getString(activity, "rankings_share2_3rd_format"), amountTitle);
                        break;
                    default:
                        formattedShare = String.format(Locale.ENGLISH, languageManager.getString(activity, "rankings_share2_any_format"), ranking.getPlayerPosition(), amountTitle);
                        break;
                }

                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
                // each time; the chooser title uses the context captured when the view was
                // created.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, formattedShare);

                RankingsFragment.this.startActivity(Intent.createChooser(sendIntent, languageManager.getString(context, "rankings_share_title")));
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Load data from API or cache
        final List<Ranking> cachedRankings = BicingApi.getInstance(context).getCachedRankings();
        // A cached list is shown at once with no request; otherwise the wait view appears and the
        // list is fetched.
        if (cachedRankings != null) {
            rankings = cachedRankings;

            adapter.setData(rankings);
            updateEmptyView();
        } else {
            rankings = null;

            updateEmptyView();

            // No cached rankings - load from API
            if (pendingRequest != null) {
                // A request left from an earlier view of this same fragment instance is cancelled,
                // so only one fetch runs and pendingRequest tracks it.
                pendingRequest.cancel();
            }

            Context ctx = getContext();
            if (ctx != null) {
                // The error callback holds the context only weakly, so a failure that arrives
                // after the screen is gone shows no dialog.
                final WeakReference<Context> contextRef = new WeakReference<>(ctx);
                // Results go to a ListEventListener built on this fragment. Any failure shows the
                // same server-error dialog, then clears the pending request and hides the wait
                // view even though rankings stays null.
                pendingRequest = BicingApi.getInstance(ctx).getRankings(ctx, new ListEventListener(this), (isAuthError, message, error) -> {
                    Context theContext = contextRef.get();
                    if (theContext != null) {
                        LanguageManager languageManager1 = LanguageManager.getInstance();
                        new AlertDialog.Builder(theContext).setTitle(languageManager1.getString(theContext, "dialog_error")).setMessage(languageManager1.getString(theContext, "error_servererror")).setPositiveButton(languageManager1.getString(theContext, "dialog_ok"), RankingsErrorListener.INSTANCE).create().show();
                    }

                    pendingRequest = null;
                    waitView.setVisibility(View.GONE);
                });
            }
        }

        TextView headerText = view.findViewById(R.id.headerTextView);
        headerText.setText(languageManager.getString(context, "rankings_title"));

        // Check if tips have been shown
        Context infoViewContext = getContext();
        if (infoViewContext != null){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(infoViewContext);

            // Show tips screen
            if (preferences.getBoolean("rankingtip_20201209", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("rankingtip_20201209", false);
                editor.apply();

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Show tip
                    TipData[] tipData = new TipData[1];
                    tipData[0] = new TipData("rankingstip0_title", "rankingstip0_description", R.drawable.tip_rankings);

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // The tag check keeps a second tip overlay from stacking on one already
                    // showing; TipsDismissListener removes the overlay by the same tag.
                    Fragment theFragment = fragmentManager.findFragmentByTag("tipsFragment");
                    if (theFragment == null) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // Added on top of android.R.id.content rather than replacing it, so this
                        // screen stays underneath the tip.
                        ft.add(android.R.id.content, TipsFragment.newInstance(tipData), "tipsFragment");
                        ft.commit();
                    }
                }
            }
        }
    }
}
