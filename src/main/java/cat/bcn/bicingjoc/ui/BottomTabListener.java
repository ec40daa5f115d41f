package cat.bcn.bicingjoc.ui;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomTabListener implements BottomNavigationView.b_2 {
    public final MainTabActivity activity;

    public BottomTabListener(final MainTabActivity activity) {
        super();
        this.activity = activity;
    }
}
