package cat.bcn.bicingjoc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.Utils;

/**
 * Base class for animated cards.
 */
public class CardAnimationFragment extends Fragment {

    // TAG associated to the cards
    private static final String TAG = CardAnimationFragment.class.getSimpleName();

    // Animates the card, title and banner into view
    public static void animateIn(final CardAnimationFragment self) {
        // Show the card
        self.cardGroup.animate().setDuration(700).translationY(0).alpha(1).start();

        // Show the title
        self.titleView.animate().setStartDelay(400).setDuration(500).alpha(1).scaleX(1).start();
        // Show the banner
        self.bannerView.animate().setStartDelay(400).setDuration(500).alpha(1).scaleX(1).withEndAction(self::onAnimationEnd).start();
    }

    /**
     * Runs the entry animation only on the first resume after the view is created; later resumes
     * leave the card as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only animate the first time the fragment resumes after its view is created
        if (animationPending) {
            // Cleared before posting so that a second resume before the posted task runs cannot
            // queue the animation twice.
            animationPending = false;
            // Posting delays the start until the card's message queue runs this task, after
            // onResume has returned.
            cardGroup.post(() -> CardAnimationFragment.animateIn(CardAnimationFragment.this));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Check if the context is valid
        final Context context = getContext();

        // dpToPx needs a context, so without one the views are neither bound nor hidden.
        if (context == null) {
            return;
        }

        // Get the elements that will be animated
        cardGroup = view.findViewById(R.id.cardViewGroup);
        // Subclass layouts must contain cardViewGroup, bannerImageView and titleTextView, because
        // the results are used without null checks.
        bannerView = view.findViewById(R.id.bannerImageView);
        titleView = view.findViewById(R.id.titleTextView);

        // Set the view as invisible, to be animated in on the next resume
        animationPending = true;
        // These starting values are what animateIn reverses: alpha 0 to 1, scaleX 0 to 1, and a
        // 400dp drop back to 0.
        cardGroup.setAlpha(0f);
        // Scale the banner view to 0 size
        bannerView.setScaleX(0);
        // Scale the title view to 0 size
        titleView.setScaleX(0);
        // Only the title also starts transparent; the banner is hidden by its zero width scale
        // alone.
        titleView.setAlpha(0f);
        // Move the card down
        cardGroup.setTranslationY(Utils.dpToPx(context, 400));
    }

    // Whether the animation should be launched when resuming the fragment - happens on the first resume after the view is created
    private boolean animationPending = true;

    // Card group
    private ViewGroup cardGroup;
    // Header image
    private ImageView bannerView;
    // Title to show in the card
    protected TextView titleView;

    // This will be called after animating the view
    protected void onAnimationEnd() {
        // Do nothing by default
    }

}
