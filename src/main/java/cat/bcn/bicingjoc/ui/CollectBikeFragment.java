/*
 * Plays an intro in which a van drives in, bikes slide one at a time into it, and the van then
 * moves to the middle of the screen and pulses. onViewCreated scales and centres the scene group
 * to fit its parent, then parks the van to the left. Both steps run in posted callbacks after
 * layout, and the van step reads the scale field that the scene step writes. playIntroAnimation
 * chains view animations through end actions into the recursive slideBikes, then runs the caller's
 * onComplete. The arguments supply the bike count and a profile flag that turns the intro off.
 */
package cat.bcn.bicingjoc.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.Utils;

public class CollectBikeFragment extends Fragment {

    private static final String TAG = CollectBikeFragment.class.getSimpleName();

    /**
     * Bike count from the "numBikes" argument, 0 when no arguments were given; slideBikes caps the
     * number of slides at 10.
     */
    private int numBikes;
    /**
     * Ratio of the scene group's width to its parent's width, set by the first posted callback;
     * the van offset is divided by it.
     */
    private float scale = 1f;

    private ImageView movingBikeImage;
    private ImageView bikeImage;
    private ImageButton vanButton;
    private ViewGroup container;
    private ViewGroup scaleContainer;
    private ViewGroup parentContainer;

    private boolean firstResume = true;

    /**
     * When true, playIntroAnimation returns at once and never runs its onComplete.
     */
    private boolean inProfileMode;

    public CollectBikeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle both fields keep their defaults: profile mode off and zero
        // bikes.
        if (getArguments() != null) {
            inProfileMode = getArguments().getBoolean("isInProfileMode");
            numBikes = getArguments().getInt("numBikes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mystation_collect, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bikeImage = view.findViewById(R.id.bikeImageView);
        movingBikeImage = view.findViewById(R.id.movingBikeImageView);
        container = view.findViewById(R.id.containerViewGroup);
        vanButton = view.findViewById(R.id.vanImageView);
        // The van stays transparent until playIntroAnimation makes it opaque.
        vanButton.setAlpha(0f);
        scaleContainer = view.findViewById(R.id.scaleViewGroup);
        parentContainer = view.findViewById(R.id.parentViewGroup);

        // Posting defers the measurement until after layout, so the widths are real. Example:
        // scene width 540 and parent width 1080 give a scale of 0.5.
        scaleContainer.post(() -> {
            scale = scaleContainer.getWidth() / (float) parentContainer.getWidth();
            // When both widths are still 0, 0/0 gives NaN, and the scene transform is left as it
            // is.
            if (Float.isNaN(scale)) {
                return;
            }

            float scaledWidth = container.getWidth() * scale;
            int offsetX = (int)((parentContainer.getWidth() - scaledWidth) / 2f);
            float scaledHeight = container.getHeight() * scale;
            int offsetY = (int)((parentContainer.getHeight() - scaledHeight) / 2f);

            // The pivot sits at the top-left corner, so scaling shrinks the group toward its
            // origin and the translations then centre it. Example: parent 1080 wide, container 800
            // wide, scale 0.5 give a scaled width of 400 and offsetX = (1080 - 400) / 2 = 340.
            scaleContainer.setPivotX(0f);
            scaleContainer.setPivotY(0f);
            scaleContainer.setScaleX(scale);
            scaleContainer.setScaleY(scale);
            scaleContainer.setTranslationX(offsetX);
            scaleContainer.setTranslationY(offsetY);
        });
        // Moves the van left by its right edge divided by scale. Example: a right edge of 200 with
        // scale 0.5 gives translationX -400. The intro later animates this translation back to 0.
        vanButton.post(() -> {
            float vanRight = vanButton.getX() + vanButton.getWidth();
            vanButton.setTranslationX(-vanRight / scale);
        });
    }

    /**
     * Recursive step that slides the moving bike 110dp to the right over 300 ms; each step's end
     * action starts the next bikeIndex. If the context is gone, the chain stops and onComplete is
     * not run.
     */
    private void slideBikes(final int bikeIndex, final Runnable onComplete) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Example: 25 bikes give 10 slides at indices 0 to 9. With 0 bikes, numToTake is 0, so the
        // single slide goes straight to the else branch and completes.
        final int numToTake = Math.min(numBikes, 10);
        movingBikeImage.setVisibility(View.VISIBLE);
        // The static bike is hidden only during the last slide, so the stand looks empty once the
        // final bike leaves.
        bikeImage.setVisibility(bikeIndex == numToTake - 1 ? View.GONE : View.VISIBLE);
        // The translation is reset for each slide, so every bike starts from the same spot; only
        // the first slide waits the extra 300 ms.
        movingBikeImage.setTranslationX(0f);
        movingBikeImage.animate()
                .setDuration(300)
                .setStartDelay(bikeIndex == 0 ? 300 : 0)
                .translationX(Utils.dpToPx(context, 110))
                .withEndAction(() -> {
                    if (bikeIndex < numToTake - 1) {
                        slideBikes(bikeIndex + 1, onComplete);
                    } else {
                        movingBikeImage.setVisibility(View.GONE);
                        onComplete.run();
                    }
                })
                .start();
    }

    public void playIntroAnimation(Runnable onComplete) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Profile mode shows the scene without the intro, and the callback is not invoked.
        if (inProfileMode) {
            return;
        }

        vanButton.setAlpha(1f);
        // The container drifts 60dp left while the van drives to translation 0; both animations
        // last 1300 ms and run in parallel.
        container.animate()
                .setDuration(1300)
                .translationX(-Utils.dpToPx(context, 60))
                .start();

        vanButton.animate()
            .setDuration(1300)
            .translationX(0)
            .withEndAction(() -> {
                // The bikes start sliding only after the van has arrived.
                slideBikes(0, () -> {

                    // Sends the scene off to the left by its centring offset plus twice its width.
                    container.animate()
                            .setDuration(1000)
                            .translationX(-(scaleContainer.getTranslationX() + scaleContainer.getWidth() * 2))
                            .start();

                    final int centerX = parentContainer.getWidth() / 2;

                    // Distance from the van's centre to the parent's centre, adjusted by half the
                    // scene offset. Example: offset 340, van x 100, van width 200, parent width
                    // 1080 give 170 + (100 + 100 - 540) = -170, so the van moves 170 to the right.
                    float expectedX = scaleContainer.getTranslationX() / 2f + (vanButton.getX() + vanButton.getWidth() / 2 - centerX);
                    vanButton.animate()
                            .setDuration(500)
                            .setInterpolator(new DecelerateInterpolator())
                            .translationXBy(-expectedX)
                            .withEndAction(() -> {
                                // Pulses the van between scale 1.0 and 1.1, 1500 ms each way,
                                // reversing forever.
                                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f);
                                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f);
                                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(vanButton, scaleXHolder, scaleYHolder);
                                scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                                scaleAnimator.setDuration(1500);
                                scaleAnimator.start();

                                // Runs as soon as the pulse starts; an infinite animator has no
                                // end to wait for.
                                onComplete.run();
                            })
                            .start();
                });
            })
            .start();
    }
}
