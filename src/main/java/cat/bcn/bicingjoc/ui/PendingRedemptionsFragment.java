/*
 * Lists what a user can still redeem (challenges, then contests, then at most one station row) in
 * a single RecyclerView and drives each redemption. A row's redeem button goes through the
 * adapter's RedemptionListener to static helpers: challenges and contests cancel any request in
 * flight, call BicingApi and on success push RedeemPointsFragment, while the station row opens
 * MyStationFragment directly. Each path removes the item from pendingRedemptions on the main
 * thread. The adapter's selectedPosition marks the row awaiting the server and shows its spinner
 * until success or error resets it. onDoneClicked then returns to this list while items remain, or
 * closes the activity.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.Challenge;
import cat.bcn.bicingjoc.model.Contest;
import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.model.PendingRedemptions;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;

import java.util.Locale;

public class PendingRedemptionsFragment extends CardAnimationFragment implements RedeemPointsFragment.InteractionListener {
    private static final String TAG = PendingRedemptionsFragment.class.getSimpleName();

    /**
     * InteractionListener callback. By the time it runs the redeemed item has been removed, so a
     * positive getTotalCount means rows remain and the inclusive null-name pop clears the back
     * stack to show this list again; a null or empty list finishes the activity.
     */
    @Override
    public void onDoneClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (pendingRedemptions != null && pendingRedemptions.getTotalCount() > 0) {
                // Added to a back stack, so return to the parent fragment.
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Takes the fragment explicitly and reaches its state through that reference in the callbacks.
     * Challenges and contests share pendingRequest, so starting one cancels any other redeem still
     * in flight; the tapped row stays selected until the success or error callback resets it.
     */
    static void redeemChallenge(PendingRedemptionsFragment fragment, Context context, Challenge challenge) {
        com.android.volley.Request request = fragment.pendingRequest;
        if (request != null) {
            request.cancel();
        }
        // On success the points screen replaces the whole content view, gets this fragment as its
        // target and goes on the back stack under RedeemPoints, so the inclusive pop in
        // onDoneClicked can come back here.
        fragment.pendingRequest = BicingApi.getInstance(context).redeemChallenge(context, challenge.getId(), points -> {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                Fragment redeemFragment = RedeemPointsFragment.newInstance(points);
                redeemFragment.setTargetFragment(fragment, 0);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(android.R.id.content, redeemFragment, "RedeemPoints");
                transaction.addToBackStack("RedeemPoints");
                transaction.commitAllowingStateLoss();
            }
            // Remove the redeemed challenge from the list.
            new Handler(context.getMainLooper()).post(() -> {
                // Posted to the main looper so the list change and adapter refresh run on the UI
                // thread; remove(Object) drops the first equal challenge and does nothing if none
                // matches, and setData clears the selection, hiding the spinner.
                fragment.pendingRedemptions.getChallenges().remove(challenge);
                fragment.adapter.setData(fragment.pendingRedemptions, true);
            });
            fragment.pendingRequest = null;
        }, (flag, message, error) -> {
            // Only an attached fragment shows the dialog and clears the selection, re-enabling the
            // row for a retry; the OK button has no listener, so it just dismisses.
            Context errorContext = fragment.getContext();
            if (errorContext != null) {
                LanguageManager languageManager = LanguageManager.getInstance();
                new AlertDialog.Builder(errorContext)
                        .setTitle(languageManager.getString(errorContext, "dialog_error"))
                        .setMessage(languageManager.getString(errorContext, "error_servererror"))
                        .setPositiveButton(languageManager.getString(errorContext, "dialog_ok"), null)
                        .create()
                        .show();
                fragment.adapter.setSelectedPosition(-1);
                fragment.pendingRequest = null;
            }
        });
    }

    /**
     * Mirrors redeemChallenge for contests, keyed by contest number instead of id. Because
     * positions are shared, the selected position for a contest is its overall row index, not its
     * index in getContests().
     */
    static void redeemContest(PendingRedemptionsFragment fragment, Context context, Contest contest) {
        com.android.volley.Request request = fragment.pendingRequest;
        if (request != null) {
            request.cancel();
        }
        fragment.pendingRequest = BicingApi.getInstance(context).redeemContest(context, contest.getNumber(), points -> {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                Fragment redeemFragment = RedeemPointsFragment.newInstance(points);
                redeemFragment.setTargetFragment(fragment, 0);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(android.R.id.content, redeemFragment, "RedeemPoints");
                transaction.addToBackStack("RedeemPoints");
                transaction.commitAllowingStateLoss();
            }
            // Remove the redeemed contest from the list.
            new Handler(context.getMainLooper()).post(() -> {
                // Removing a contest moves the station row up by one on the refresh.
                fragment.pendingRedemptions.getContests().remove(contest);
                fragment.adapter.setData(fragment.pendingRedemptions, true);
            });
            fragment.pendingRequest = null;
        }, (flag, message, error) -> {
            Context errorContext = fragment.getContext();
            if (errorContext != null) {
                LanguageManager languageManager = LanguageManager.getInstance();
                new AlertDialog.Builder(errorContext)
                        .setTitle(languageManager.getString(errorContext, "dialog_error"))
                        .setMessage(languageManager.getString(errorContext, "error_servererror"))
                        .setPositiveButton(languageManager.getString(errorContext, "dialog_ok"), null)
                        .create()
                        .show();
                fragment.adapter.setSelectedPosition(-1);
                fragment.pendingRequest = null;
            }
        });
    }

    /**
     * Opens the station screen without any server call, with explanation mode off so its done
     * button can collect and redeem. The station is cleared from the list right away, before
     * anything is redeemed, so returning here shows the list without it.
     */
    static void openMyStation(PendingRedemptionsFragment fragment, Context context) {
        FragmentActivity activity = fragment.getActivity();
        MyStation myStation = fragment.pendingRedemptions.getStation();
        // Does nothing if detached or if the station was already cleared by an earlier open.
        if (activity != null && myStation != null) {
            Fragment myStationFragment = MyStationFragment.newInstance(myStation, Boolean.FALSE);
            myStationFragment.setTargetFragment(fragment, 0);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(android.R.id.content, myStationFragment, "MyStation");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            // Remove the station entry from the list.
            new Handler(context.getMainLooper()).post(() -> {
                fragment.pendingRedemptions.clearStation();
                fragment.adapter.setData(fragment.pendingRedemptions, true);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments pendingRedemptions stays null; the adapter then shows no rows, but the
        // static helpers assume it is set.
        if (getArguments() != null) {
            pendingRedemptions = getArguments().getParcelable("pendingRedemptions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pendingredemptions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        BicingButtonRelativeLayout skipButton = view.findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new FinishActivityListener(this));

        // Create list.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The listener marks the tapped row selected before starting the request, so the rebind
        // shows its spinner and keeps its button disabled; a detached fragment ignores the tap.
        adapter = new RedemptionsAdapter(context, new RedemptionsAdapter.RedemptionListener() {
            @Override
            public void onRedeemChallengeClicked(int position, Challenge challenge) {
                // Send confirmation to the server.
                Context currentContext = getContext();
                if (currentContext == null) {
                    return;
                }

                adapter.setSelectedPosition(position);
                redeemChallenge(PendingRedemptionsFragment.this, currentContext, challenge);
            }

            @Override
            public void onRedeemContestClicked(int position, Contest contest) {
                // Send confirmation to the server.
                Context currentContext = getContext();
                if (currentContext == null) {
                    return;
                }

                adapter.setSelectedPosition(position);
                redeemContest(PendingRedemptionsFragment.this, currentContext, contest);
            }

            @Override
            public void onOpenMyStationClicked(MyStation myStation) {
                Context currentContext = getContext();
                if (currentContext == null) {
                    return;
                }

                openMyStation(PendingRedemptionsFragment.this, currentContext);
            }
        });

        // resetPosition true starts with no row selected.
        adapter.setData(pendingRedemptions, true);

        recyclerView.setAdapter(adapter);
    }

    /**
     * One view type and one cell layout serve every row; onBindViewHolder maps a flat position
     * onto challenges, contests and the station, in that order. selectedPosition is -1 when no row
     * is waiting on the server.
     */
    private static class RedemptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private PendingRedemptions redemptions;
        private final RedemptionListener listener;
        private int selectedPosition;

        interface RedemptionListener {
            void onRedeemChallengeClicked(int position, Challenge challenge);

            void onRedeemContestClicked(int position, Contest contest);

            void onOpenMyStationClicked(MyStation myStation);
        }

        RedemptionsAdapter(Context context, RedemptionListener listener) {
            this.selectedPosition = -1;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.pendingredemptions_challenge_cell, parent, false);

            return new RedemptionViewHolder(contactView);
        }

        /**
         * Worked mapping: with 2 challenges and 1 contest, positions 0 and 1 are challenges, 2 is
         * contest index 2 − 2 = 0, and 3 fails both index tests and falls to the station branch.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RedemptionViewHolder holder = (RedemptionViewHolder) viewHolder;
            // Every row, station included, is disabled while it is the selected one.
            holder.redeemButton.setEnabled(selectedPosition != position);

            if (position < redemptions.getChallenges().size()) {
                Challenge challenge = redemptions.getChallenges().get(position);

                final LanguageManager languageManager = LanguageManager.getInstance();
                holder.titleView.setText(languageManager.getString(context, "pendingredemptions_challenge_title"));
                holder.iconView.setResourceId(R.drawable.challenge_icon_placeholder);
                ImageLoader imageLoader = BicingApi.getInstance(context).getImageLoader();
                if (challenge.getImageUrl() != null) {
                    holder.iconView.setImageUrl(null, imageLoader); // Force reload.
                    holder.iconView.setImageUrl(challenge.getImageUrl(), imageLoader);
                }
                holder.messageView.setText(challenge.getTitle());
                // Locale.ENGLISH keeps the points digits the same on every device locale.
                holder.prizeView.setText(String.format(Locale.ENGLISH, languageManager.getString(context, "pendingredemptions_challenge_points_format"), challenge.getPoints()));
                holder.progressBar.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
                holder.redeemButton.setChildAlpha(selectedPosition == position ? 0f : 1f);
                holder.redeemButton.setButtonText(languageManager.getString(context, "pendingredemptions_challenge_redeem"));

                // position is captured at bind time; every data or selection change rebinds all
                // rows, so it matches the current list.
                holder.redeemButton.setOnClickListener(view -> onChallengeRedeemClicked(holder, challenge, position, view));
            } else if (position - redemptions.getChallenges().size() < redemptions.getContests().size()) {
                Contest contest = redemptions.getContests().get(position - redemptions.getChallenges().size());
                final LanguageManager languageManager = LanguageManager.getInstance();
                holder.titleView.setText(languageManager.getString(context, "pendingredemptions_contest_title"));
                holder.iconView.setResourceId(R.drawable.challenge_icon_placeholder);
                ImageLoader imageLoader = BicingApi.getInstance(context).getImageLoader();
                if (contest.getImageUrl() != null) {
                    holder.iconView.setImageUrl(contest.getImageUrl(), imageLoader);
                }
                holder.messageView.setText(contest.getName());
                holder.prizeView.setText(String.format(Locale.ENGLISH, languageManager.getString(context, "pendingredemptions_challenge_points_format"), contest.getPointsReward()));
                holder.progressBar.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
                holder.redeemButton.setChildAlpha(selectedPosition == position ? 0f : 1f);
                holder.redeemButton.setButtonText(languageManager.getString(context, "pendingredemptions_challenge_redeem"));

                holder.redeemButton.setOnClickListener(view -> onContestRedeemClicked(holder, contest, position, view));
            } else if (redemptions.getStation() != null) {
                MyStation myStation = redemptions.getStation();
                if (myStation != null) {
                    final LanguageManager languageManager = LanguageManager.getInstance();
                    holder.titleView.setText(languageManager.getString(context, "pendingredemptions_mystation_title"));
                    holder.iconView.setResourceId(R.drawable.mystation_icon);
                    holder.messageView.setText(String.format(Locale.ENGLISH, languageManager.getString(context, "pendingredemptions_mystation_bikes_format"), myStation.getBikes() + myStation.getEarnedBikes()));

                    holder.prizeView.setText(String.format(Locale.ENGLISH, languageManager.getString(context, "pendingredemptions_mystation_slots_format"), myStation.getCapacity()));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.redeemButton.setChildAlpha(1f);
                    holder.redeemButton.setButtonText(languageManager.getString(context, "pendingredemptions_mystation_redeem"));

                    holder.redeemButton.setOnClickListener(view -> onStationRedeemClicked(holder, myStation, view));
                }
            }
        }

        /**
         * Disables the button before notifying, so a second tap can't start a duplicate request
         * before the rebind; with no listener nothing happens and the button stays enabled.
         */
        public void onChallengeRedeemClicked(RedemptionViewHolder holder, Challenge challenge, int adapterPosition, View view) {
            if (listener != null) {
                // Disable the "redeem" button at once on manual redeem.
                holder.redeemButton.setEnabled(false);
                listener.onRedeemChallengeClicked(adapterPosition, challenge);
            }
        }

        /**
         * Same guard as for challenges, forwarding the contest and its overall row position.
         */
        public void onContestRedeemClicked(RedemptionViewHolder holder, Contest contest, int adapterPosition, View view) {
            if (listener != null) {
                // Disable the "redeem" button at once on manual redeem.
                holder.redeemButton.setEnabled(false);
                listener.onRedeemContestClicked(adapterPosition, contest);
            }
        }

        /**
         * Same guard; the station needs no position because it is never marked selected.
         */
        public void onStationRedeemClicked(RedemptionViewHolder holder, MyStation myStation, View view) {
            if (listener != null) {
                // Disable the "redeem" button at once on manual redeem.
                holder.redeemButton.setEnabled(false);
                listener.onOpenMyStationClicked(myStation);
            }
        }

        @Override
        public int getItemCount() {
            // Null data shows an empty list, so binding never runs without redemptions.
            return redemptions == null ? 0 : redemptions.getTotalCount();
        }

        /**
         * Replaces the data and redraws all rows; pass resetPosition true after a removal, since
         * indexes shift and the old selection would point at another row.
         */
        void setData(PendingRedemptions redemptions, boolean resetPosition) {
            this.redemptions = redemptions;
            if (resetPosition) {
                this.selectedPosition = -1;
            }
            notifyDataSetChanged();
        }

        /**
         * Redraws every row rather than one item, so the previously selected row also drops its
         * spinner.
         */
        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        /**
         * Looks up each cell's views once so recycled rows only rebind their content.
         */
        private static class RedemptionViewHolder extends RecyclerView.ViewHolder {
            LocalNetworkImageView iconView;
            TextView titleView;
            TextView messageView;
            TextView prizeView;
            BicingButtonRelativeLayout redeemButton;
            ProgressBar progressBar;

            RedemptionViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.titleTextView);
                messageView = itemView.findViewById(R.id.messageTextView);
                prizeView = itemView.findViewById(R.id.prizeTextView);
                iconView = itemView.findViewById(R.id.iconImageView);
                progressBar = itemView.findViewById(R.id.waitProgressBar);
                redeemButton = itemView.findViewById(R.id.redeemBicingButton);
            }
        }
    }

    /**
     * Created in onViewCreated; the static helpers and their callbacks use it, so they run only
     * after the view exists.
     */
    private RedemptionsAdapter adapter;

    private PendingRedemptions pendingRedemptions;
    /**
     * The single redeem request in flight for challenges and contests, set to null when a callback
     * finishes it.
     */
    private com.android.volley.Request pendingRequest;
}
