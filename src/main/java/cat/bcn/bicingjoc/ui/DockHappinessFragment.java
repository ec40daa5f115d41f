/*
 * Shows the trip's happiness as a row of smile images that light up one after another. The value
 * comes in as the "value" argument and is read in onCreate; DockFragment.refreshPage calls
 * startAnimation when this tab is selected and resetState when it is left. Images are found in the
 * layout by the string tags "0", "1" and so on, and each one grows while grey, then switches to
 * yellow and bounces back.
 */
package cat.bcn.bicingjoc.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.ui.tabs.BaseTabFragment;

public class DockHappinessFragment extends BaseTabFragment {
    private static final String TAG = DockHappinessFragment.class.getSimpleName();

    /**
     * Happiness from the arguments, 0 if none; startAnimation treats 100 as all smiles lit.
     */
    private float happiness;

    // Lights up one smile per step of the happiness value, out of 9
    @Override
    public void startAnimation() {
        // The count scales happiness to 9 smiles and the delay spreads the starts over 4 seconds:
        // happiness 50 gives round(4.5) = 5 smiles starting 800 ms apart, at 0, 800, 1600, 2400
        // and 3200 ms. Happiness 5 gives round(0.45) = 0, so nothing is animated.
        int count = Math.round(happiness / 100 * 9);
        if (count > 0) {
            int delay = (int)(4000f / count);
            View view = getView();
            if (view != null) {
                for (int i = 0; i < count; i++) {
                    // Tags are strings, so the index is turned into text such as "4".
                    ImageView imageView = view.findViewWithTag("" + i);
                    if (imageView != null) {
                        int resId;
                        // Smiles come in three groups: indices 0 to 2, 3 to 5, and 6 and above
                        // each get their own grey image.
                        if (i < 3)
                            resId = R.drawable.dock_smile_gris_1;
                        else {
                            if (i < 6)
                                resId = R.drawable.dock_smile_gris_2;
                            else
                                resId = R.drawable.dock_smile_gris_3;
                        }
                        imageView.setImageResource(resId);
                        // Scale is reset first so a repeated run starts from normal size.
                        imageView.setScaleX(1.0F);
                        imageView.setScaleY(1.0F);
                        final int index = i;
                        // The first stage grows the smile to 1.4 times its size over 500 ms; the
                        // listener then starts the second stage.
                        imageView.animate()
                                .setStartDelay(delay * i)
                                .scaleX(1.4F).scaleY(1.4F)
                                .setDuration(500)
                                .setInterpolator(new LinearInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        int resId;
                                        if (index < 3)
                                            resId = R.drawable.dock_smile_amarillo_1;
                                        else {
                                            if (index < 6)
                                                resId = R.drawable.dock_smile_amarillo_2;
                                            else
                                                resId = R.drawable.dock_smile_amarillo_3;
                                        }
                                        // The lit image uses the same grouping by index as the
                                        // grey one.
                                        imageView.setImageResource(resId);
                                        imageView.animate()
                                                .setStartDelay(0)
                                                .scaleX(1.0F).scaleY(1.0F)
                                                .setDuration(500)
                                                .setInterpolator(new BounceInterpolator())
                                                .setListener(null);
                                    }

                                    @Override
                                    public void onAnimationStart(Animator animation) { }

                                    @Override
                                    public void onAnimationCancel(Animator animation) { }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) { }
                                })
                                .start();
                    }
                }
            }
        }
    }

    @Override
    public void resetState() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments happiness stays 0 and startAnimation lights nothing.
        if (getArguments() != null)
            happiness = (float)getArguments().getDouble("value");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dock_happiness_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
