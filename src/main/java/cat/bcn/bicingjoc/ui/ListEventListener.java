package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Rankings listener bound to the rankings fragment
 */
public final class ListEventListener implements BicingApi.RankingsListener {
    public final RankingsFragment fragment;

    public ListEventListener(final RankingsFragment fragment) {
        this.fragment = fragment;
    }
}
