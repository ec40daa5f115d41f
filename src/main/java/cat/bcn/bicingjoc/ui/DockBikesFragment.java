/*
 * Shows a station as a horizontal row of docked bikes and animates the last bike arriving.
 * onViewCreated adds one image per bike and keeps the last one as the moving bike. animateDocking
 * sizes the station bar from the capacity and scrolls the row to centre that bike. It then fades
 * the bike in below and slides it up. Through StationScrollRunnable it calls animateBarOffset,
 * which lowers the row before the caller's callback runs. animateDocking relies on the views found
 * in onViewCreated.
 */
package cat.bcn.bicingjoc.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.Utils;

public class DockBikesFragment extends Fragment {

    private static final String TAG = DockBikesFragment.class.getSimpleName();

    private ImageView movingBikeImage;
    private HorizontalScrollView scrollView;
    private int numBikes;
    private int capacity;
    private View stationBar;
    private ViewGroup bikesContainer;

    public DockBikesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            numBikes = getArguments().getInt("numBikes");
            capacity = getArguments().getInt("capacity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mystation_dock, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (context == null) {
            return;
        }
        scrollView = view.findViewById(R.id.stationScrollView);
        // Hidden until animateDocking has set padding and scroll, so the unpositioned row is never
        // shown.
        scrollView.setVisibility(View.INVISIBLE);
        stationBar = view.findViewById(R.id.stationBarView);
        bikesContainer = view.findViewById(R.id.bikesViewGroup);
        for (int i = 0; i < numBikes; i++) {
            final ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.mystation_docking_bike);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every bike after the first gets a 20dp start gap, the same gap animateDocking
            // assumes.
            if (i != 0) {
                params.setMarginStart(Utils.dpToPx(context, 20));
            }
            bikesContainer.addView(imageView, params);
        }
        // Last bike image. With an empty container, getChildAt(-1) returns null, and
        // animateDocking then skips the bike animation.
        movingBikeImage = (ImageView) bikesContainer.getChildAt(bikesContainer.getChildCount() - 1);

        TextView emptyTextView = view.findViewById(R.id.emptyTextView);
        // The empty-station message shows only when the count is 0 or below.
        emptyTextView.setVisibility(numBikes > 0 ? View.GONE : View.VISIBLE);

        LanguageManager languageManager = LanguageManager.getInstance();
        emptyTextView.setText(languageManager.getString(context, "mystation_emptystation"));
    }

    public void animateBarOffset(int offsetY, final Runnable onComplete) {
        // Lowers the row by 15% of offsetY over 500 ms. Example: an offset of 1000 gives 150 px.
        scrollView.animate()
                .translationY(offsetY * 0.15f)
                .setDuration(500)
                .withEndAction(onComplete)
                .start();
    }

    protected void animateDocking(Runnable onComplete) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Scroll time: 0 with no bikes, and 400 ms for one bike or more, since 500 already exceeds
        // the cap.
        int duration = Math.min(numBikes * 500, 400);

        // Without a view, both sizes fall back to 0.
        int width = getView() == null ? 0 : getView().getWidth();
        int height = getView() == null ? 0 : getView().getHeight();

        int scrollToX = 0;

        if (bikesContainer.getChildCount() > 0) {
            int bikeWidth = bikesContainer.getChildAt(0).getWidth();
            int space = Utils.dpToPx(context, 20);
            // Centre of the last bike. Example: 3 bikes 100 wide with a 60 gap give 300 + 120 - 50
            // = 370.
            scrollToX = numBikes * bikeWidth + (numBikes-1) * space - bikeWidth / 2;
        }

        // Padding one screen width on each side lets either end of the row scroll to the centre.
        scrollView.setPadding(width, 0, width, 0);

        // A 53dp width is used only when no bike image exists to measure.
        int bikeWidth = Utils.dpToPx(context, 53);
        int bikeHeight = 0;
        if (bikesContainer.getChildCount() > 0) {
            View bikeImageView = bikesContainer.getChildAt(0);
            bikeWidth = bikeImageView.getWidth();
            bikeHeight = bikeImageView.getHeight();
        }

        int bikeSpace = Utils.dpToPx(context, 20);
        // The bar spans capacity + 1 bike slots. Example: capacity 20, bike 100, gap 60 give 160 ×
        // 21 = 3360 px.
        FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams((bikeWidth + bikeSpace) * (capacity + 1), Utils.dpToPx(context, 8));
        barLayoutParams.setMargins(0, Utils.dpToPx(context, 5), 0, 0);
        stationBar.setLayoutParams(barLayoutParams);

        // The target adds the left padding and subtracts half the width, which centres the last
        // bike. Example: width 1080 and scrollToX 370 give 910, placing content x 1450 at screen x
        // 540.
        ObjectAnimator.ofInt(scrollView, "scrollX", scrollToX - width / 2 + width)
            .setDuration(duration)
            .start();

        Runnable runnable = new StationScrollRunnable(this, height, onComplete);

        if (movingBikeImage != null) {
            movingBikeImage.animate()
                    .alpha(0f)
                    .setDuration(0)
                    .start();
            // Starts the bike a full view height lower, less its own height, so it rises into its
            // dock. The alpha is cleared just before this so the move is not seen.
            movingBikeImage.setTranslationY(height - bikeHeight);
            // The fade-in waits for the scroll to finish; 300 ms later the bike slides up over 600
            // ms, then the row is lowered.
            movingBikeImage.animate()
                    .setStartDelay(duration)
                    .alpha(1f)
                    .setDuration(400)
                    .withEndAction(() -> {
                        movingBikeImage.animate()
                                .translationY(0)
                                .setStartDelay(300)
                                .setDuration(600)
                                .withEndAction(runnable)
                                .start();
                    }).start();
        } else {
            runnable.run();
        }

        // Shown after the padding, scroll and bike start state are set.
        scrollView.setVisibility(View.VISIBLE);
    }
}
