package cat.bcn.bicingjoc.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.ui.tabs.BaseTabFragment;

import java.util.Locale;

/**
 * Page of the last dock's pager that shows one figure of the trip, counting up to it when selected.
 */
public class DockCommonDataFragment extends BaseTabFragment {
    private static final String TAG = DockCommonDataFragment.class.getSimpleName();

    private static final long ANIMATION_DURATION = 1000;

    private float value;
    private String format = "%.0f";
    private TextView valueTextView;
    private ValueAnimator animator;

    /**
     * Creates the page.
     *
     * @param index  Position of the page in the pager
     * @param value  Figure to show (ints widen to float)
     * @param format Format of the figure, such as "%.0f" or "%.2f"
     * @return The new page
     */
    public static DockCommonDataFragment newInstance(final int index, final float value, final String format) {
        DockCommonDataFragment fragment = new DockCommonDataFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putFloat("value", value);
        args.putString("format", format);
        fragment.setArguments(args);
        return fragment;
    }

    // Counts the figure up from 0
    @Override
    public void startAnimation() {
        if (valueTextView == null)
            return;
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, value);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> showValue((Float)animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    public void resetState() {
        cancelAnimation();
        if (valueTextView != null)
            showValue(0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            value = args.getFloat("value");
            format = args.getString("format", format);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dock_common_data_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        valueTextView = (TextView)view.findViewById(R.id.valueTextView);
        showValue(value);
    }

    @Override
    public void onDestroyView() {
        cancelAnimation();
        valueTextView = null;
        super.onDestroyView();
    }

    private void showValue(float shown) {
        valueTextView.setText(String.format(Locale.getDefault(), format, shown));
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
