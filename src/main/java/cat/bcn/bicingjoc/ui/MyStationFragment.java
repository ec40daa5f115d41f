/*
 * Shows a user's station as a bike slider, a dock of bikes and a hidden minivan, then walks
 * through docking, collecting and redeeming it. The station and the explanation flag arrive as
 * newInstance arguments, are read in onCreate, and onViewCreated builds the views and two child
 * fragments from them. When the base class signals that its card animation ended, the dock child
 * animates docking and the slider jumps to base plus earned bikes. The done button then acts in
 * stages kept by collectDone: a station at or over capacity first plays the collect animation, a
 * second press sends redeemStation, and a station below capacity just leaves.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;

public class MyStationFragment extends CardAnimationFragment implements RedeemPointsFragment.InteractionListener {
    private static final String TAG = MyStationFragment.class.getSimpleName();

    /**
     * Leaves the screen once a redeem step reports done. Explanation mode ends the whole activity.
     * Otherwise popBackStack with a null name and the inclusive flag removes every back stack
     * entry, unlike the done button's single-entry pop. A detached fragment does nothing.
     */
    @Override
    public void onDoneClicked() {
        if (explanationMode) {
            // In explanation mode, close the whole activity.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            // Added to a back stack, so return to the parent fragment.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Runs when the base class signals that its card animation ended. The dock child plays its
     * docking animation first. Only in its completion callback does the slider move to base plus
     * earned bikes (e.g. from 12 to 15 of 20 when 3 were earned) and the done button fade in and
     * become clickable, so it can't be pressed mid-animation.
     */
    @Override
    protected void onAnimationEnd() {
        // Dock the bikes, then update the slider and reveal the done button.
        dockFragment.animateDocking(() -> {
            updateSlider(myStation.getBikes() + myStation.getEarnedBikes(), myStation.getCapacity(), true);
            doneButton.animate().setDuration(300).alpha(1.0f).start();
            doneButton.setEnabled(true);
        });
    }

    /**
     * Packs the station and explanation flag into arguments so they survive fragment recreation;
     * isInExplanationMode is unboxed here, so it must not be null.
     */
    public static MyStationFragment newInstance(MyStation myStation, Boolean isInExplanationMode) {
        MyStationFragment fragment = new MyStationFragment();

        Bundle args = new Bundle();
        args.putParcelable("myStation", myStation);
        args.putBoolean("isInExplanationMode", isInExplanationMode.booleanValue());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Without arguments myStation stays null while onViewCreated and the click handlers
     * dereference it, so instances must come from newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            myStation = getArguments().getParcelable("myStation");
            explanationMode = getArguments().getBoolean("isInExplanationMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mystation, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // trackScreen runs on every resume, including returns from screens pushed on top of this
        // one, not only on first display.
        ScreenTracker.getInstance().trackScreen(getActivity(), "/my_station");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        FragmentActivity activity = getActivity();
        // If the fragment is already detached, setup stops here and every view field stays null.
        if (context == null || activity == null) {
            return;
        }

        waitProgressBar = view.findViewById(R.id.waitProgressBar);
        waitProgressBar.setVisibility(View.GONE);

        bikeSeekBar = view.findViewById(R.id.bikesSeekBar);
        bikeSeekBar.setEnabled(false);

        // Create the dock so we can dock the bikes there.
        int numBikes = myStation.getBikes() + myStation.getEarnedBikes();
        // The dock is given the total including earned bikes, while the slider starts at base
        // bikes only, so the slider only catches up with the dock's count after animateDocking
        // finishes.
        int capacity = myStation.getCapacity();
        dockFragment = new DockBikesFragment();
        Bundle args = new Bundle();
        args.putInt("numBikes", numBikes);
        args.putInt("capacity", capacity);
        dockFragment.setArguments(args);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction dockFragmentTransaction = fragmentManager.beginTransaction();
        dockFragmentTransaction.replace(R.id.dockContainerViewGroup, dockFragment, "Dock");
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of it not being restored; replace removes any fragment already in the container, so
        // rebuilding the view doesn't stack a second dock.
        dockFragmentTransaction.commitAllowingStateLoss();
        dockContainer = view.findViewById(R.id.dockContainerViewGroup);

        // Next, add the minivan.
        numBikes = myStation.getCapacity();
        // numBikes is reused here as the capacity, so the van child gets a full load, e.g. 20
        // bikes for a 20-slot station.
        collectFragment = new CollectBikeFragment();
        args = new Bundle();
        args.putBoolean("isInProfileMode", false);
        args.putInt("numBikes", numBikes);
        collectFragment.setArguments(args);
        FragmentTransaction collectFragmentTransaction = fragmentManager.beginTransaction();
        collectFragmentTransaction.replace(R.id.collectContainerViewGroup, collectFragment, "Collect");
        collectFragmentTransaction.commitAllowingStateLoss();
        collectContainer = view.findViewById(R.id.collectContainerViewGroup);
        // INVISIBLE keeps the container's layout space, so revealing it later doesn't shift the
        // other views.
        collectContainer.setVisibility(View.INVISIBLE); // Hidden until the bikes are collected.

        doneButton = view.findViewById(R.id.doneButton);
        // One handler serves every stage; collectDone and the bike total decide in
        // onDoneButtonClicked what a press does.
        doneButton.setOnClickListener(this::onDoneButtonClicked);

        minivanImage = view.findViewById(R.id.minivanImageViewFull);
        bikeSliderTextView = view.findViewById(R.id.bikeSliderTextView);

        // Don't show the button until the docking animation completes.
        doneButton.setAlpha(0);
        doneButton.setEnabled(false);

        messageContainer = view.findViewById(R.id.messageViewGroup);
        messageTextView = view.findViewById(R.id.messageTextView);
        messageExtraTextView = view.findViewById(R.id.messageExtraTextView);

        LanguageManager languageManager = LanguageManager.getInstance();
        // Explanation mode quotes base bikes only. Otherwise the total decides the text: 18 + 3
        // earned with capacity 20 gives 21 ≥ 20, the collect message, while 15 + 3 gives 18 < 20,
        // the new-dock message with its capacity phrase passed to Utils.boldText as the highlight.
        if (explanationMode) {
            messageTextView.setText(String.format(languageManager.getString(context, "mystation_explanation_format"), myStation.getBikes(), myStation.getCapacity()));
            messageExtraTextView.setText(languageManager.getString(context, "mystation_explanation_extra"));
        } else {
            if ((myStation.getBikes() + myStation.getEarnedBikes()) >= myStation.getCapacity()) {
                messageTextView.setText(languageManager.getString(context, "mystation_collect"));
                messageExtraTextView.setText(languageManager.getString(context, "mystation_collect_extra"));
            } else {
                messageTextView.setText(languageManager.getString(context, "mystation_newdock"));

                String extraNewDock = String.format(languageManager.getString(context, "redeempoints_newdock_extra_format"), myStation.getCapacity());
                String highlight = String.format(languageManager.getString(context, "mystation_newdock_extra_bold_format"), myStation.getCapacity());
                messageExtraTextView.setText(Utils.boldText(extraNewDock, highlight));
            }
        }

        // Set initial slider state.
        updateSlider(myStation.getBikes(), myStation.getCapacity(), false);

        minivanImage.setAlpha(0f);

        titleView.setText(languageManager.getString(context, explanationMode ? "mystation_explanation_title" : "mystation_title"));

        // Same total-versus-capacity test as the message: a full station shows the redeem label
        // even in explanation mode, and that press then runs the collect routine instead of
        // closing.
        doneButton.setButtonText(languageManager.getString(context,
                (myStation.getBikes() + myStation.getEarnedBikes()) >= myStation.getCapacity()
                        ? "mystation_redeem" : (explanationMode ? "mystation_back" : "mystation_done")));
    }

    /**
     * Writes the count text and moves the seek bar to bikes/capacity of its max, e.g. 15 of 20
     * with a max of 100 gives (15 / 20) × 100 = 75, truncated by the int cast. Capacity 0 divides
     * by 1 instead, avoiding a division by zero. Animated progress needs API 24; older versions
     * jump straight to the value.
     */
    private void updateSlider(int bikes, int capacity, boolean animated) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        LanguageManager languageManager = LanguageManager.getInstance();
        String format = languageManager.getString(context, "mystation_slider_format");
        bikeSliderTextView.setText(String.format(format, bikes, capacity));

        int progress = (int)(((float)bikes / (float)(capacity == 0 ? 1 : capacity)) * (float)bikeSeekBar.getMax());
        if (Build.VERSION.SDK_INT >= 24) {
            bikeSeekBar.setProgress(progress, animated);
        } else {
            bikeSeekBar.setProgress(progress);
        }

        // At or over capacity the thumb switches to the full drawable and the minivan fades in,
        // instantly when not animated; nothing here reverts either for a lower count.
        if (bikes >= capacity) {
            Drawable full = context.getDrawable(R.drawable.mystation_slider_thumb_full);
            bikeSeekBar.setThumb(full);

            minivanImage.animate().alpha(1.0f).setDuration(animated ? 200 : 0).start();
        }
    }

    /**
     * Acts by stage. After the collect routine (collectDone) it submits the station. With bikes
     * plus earned at or above capacity it starts that routine. Otherwise it leaves, finishing the
     * activity in explanation mode or popping only the top back stack entry.
     */
    public void onDoneButtonClicked(View view) {
        if (collectDone) {
            // User has confirmed the collected bikes, submit them to the server.
            int stationNumber = myStation.getStationNumber();

            Context context = getContext();
            if (context == null) {
                return;
            }

            // The button is disabled and its content hidden behind the spinner, so the station
            // can't be sent twice while the request runs.
            doneButton.setEnabled(false);
            doneButton.setChildAlpha(0f);
            waitProgressBar.setVisibility(View.VISIBLE);
            // Any earlier request still held is cancelled, so at most one redeem is in flight.
            com.android.volley.Request request = pendingRequest;
            if (request != null) {
                request.cancel();
            }
            // Success goes to RedeemNavigationListener. The error callback re-reads the context
            // because the fragment may have detached during the request, then restores the button
            // and hides the spinner so the user can retry; the dialog's abort button pops back
            // through PopBackStackClickListener.
            pendingRequest = BicingApi.getInstance(context).redeemStation(context, stationNumber, new RedeemNavigationListener(this), (flag, message, error) -> {
                Context context1 = getContext();
                if (context1 == null) {
                    return;
                }

                LanguageManager languageManager = LanguageManager.getInstance();
                new AlertDialog.Builder(context1)
                        .setTitle(languageManager.getString(context1, "dialog_error"))
                        .setMessage(languageManager.getString(context1, "error_servererror"))
                        .setPositiveButton(languageManager.getString(context1, "dialog_ok"), DismissDialogListener.INSTANCE)
                        .setNegativeButton(languageManager.getString(context1, "dialog_abort"), new PopBackStackClickListener(this))
                        .create()
                        .show();

                doneButton.setChildAlpha(1.0f);
                doneButton.setEnabled(true);
                waitProgressBar.setVisibility(View.GONE);
                pendingRequest = null;
            });
            return;
        }

        if ((myStation.getBikes() + myStation.getEarnedBikes()) >= myStation.getCapacity()) {
            // Start the collecting bikes routine.
            doneButton.setAlpha(0);
            doneButton.setEnabled(false);

            Context context = getContext();
            if (context == null) {
                return;
            }

            // collectDone is set only after the context check, so a detached fragment stays in the
            // first stage; the next press, once the button reappears, submits the station.
            collectDone = true;

            LanguageManager languageManager = LanguageManager.getInstance();
            // The label changes while the button is invisible and disabled, so it already reads
            // done when it reappears.
            doneButton.setButtonText(languageManager.getString(context, "mystation_done"));

            // First thing we do, we fade the text out and change it, fading it back in.
            messageContainer.animate()
                    .setDuration(200)
                    .alpha(0)
                    .translationY(Utils.dpToPx(context, 100))
                    .withEndAction(() -> {
                        Context context1 = getContext();
                        if (context1 == null) {
                            return;
                        }

                        LanguageManager languageManager1 = LanguageManager.getInstance();
                        messageTextView.setText(languageManager1.getString(context1, "mystation_van"));
                        messageExtraTextView.setText(languageManager1.getString(context1, "mystation_van_extra"));

                        // The old text left sliding down by 100 dp; jumping to 100 dp above and
                        // animating back to 0 makes the new text drop in from the top as it fades
                        // in.
                        messageContainer.setTranslationY(-Utils.dpToPx(context, 100));
                        messageContainer.animate().setDuration(300).alpha(1.0f).translationY(0).start();
                    })
                    .start();
            // Fade the dock out and reveal the minivan.
            dockContainer.animate()
                    .setDuration(300)
                    .alpha(0)
                    .withEndAction(() -> {
                        // The dock leaves the layout once faded, and the van container starts at
                        // zero scale so the springs grow it to full size.
                        dockContainer.setVisibility(View.GONE);
                        collectContainer.setVisibility(View.VISIBLE);
                        collectContainer.setScaleX(0);
                        collectContainer.setScaleY(0);

                        // Make the reveal animation using spring physics.
                        SpringAnimation animX = new SpringAnimation(collectContainer, DynamicAnimation.SCALE_X, 1.0f);
                        animX.getSpring().setStiffness(200f);
                        SpringAnimation animY = new SpringAnimation(collectContainer, DynamicAnimation.SCALE_Y, 1.0f);
                        animY.getSpring().setStiffness(200f);
                        // Only the Y spring's end drives the next step; a cancelled spring skips
                        // it, leaving the button hidden and disabled.
                        animY.addEndListener((animation, canceled, value, velocity) -> {
                            if (!canceled) {
                                // After the bounce, animate the minivan, then make the button appear.
                                collectFragment.playIntroAnimation(() -> {
                                    doneButton.animate().setDuration(300).alpha(1.0f).start();
                                    doneButton.setEnabled(true);
                                });
                            }
                        });

                        animX.start();
                        animY.start();
                    })
                    .start();
        } else {
            // In explanation mode, this button closes the activity.
            if (explanationMode) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // Added to a back stack, so return to the parent fragment.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    private SeekBar bikeSeekBar;
    private TextView bikeSliderTextView;
    private ImageView minivanImage;

    private ViewGroup dockContainer;
    private ViewGroup collectContainer;
    private ViewGroup messageContainer;

    private TextView messageTextView;
    private TextView messageExtraTextView;
    private BicingButtonRelativeLayout doneButton;
    private ProgressBar waitProgressBar;

    private DockBikesFragment dockFragment;
    private CollectBikeFragment collectFragment;

    /**
     * Set once in onCreate from the arguments; base bikes plus earned bikes against capacity
     * drives every branch in this class.
     */
    private MyStation myStation;

    /**
     * Stage flag for the done button: false runs the collect routine for a full station, true
     * submits it; nothing here ever resets it.
     */
    private boolean collectDone = false;
    private boolean explanationMode;
    /**
     * The redeemStation request in flight, cancelled before a new one starts and cleared by the
     * error callback.
     */
    private com.android.volley.Request pendingRequest;
}
