package cat.bcn.bicingjoc.ui.tabs;

import androidx.fragment.app.Fragment;

/**
 * Page of a tabbed pager that animates its content when its tab is selected.
 */
public abstract class BaseTabFragment extends Fragment {

    /**
     * Plays the page's animation; called when the page becomes the selected one.
     */
    public abstract void startAnimation();

    /**
     * Puts the page back in its state before the animation; called when another page is selected.
     */
    public abstract void resetState();
}
