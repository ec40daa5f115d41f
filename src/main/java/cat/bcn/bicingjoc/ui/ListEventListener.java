/*
 * Passes the rankings list received from the API directly to the rankings fragment via
 * setRankings, unchanged.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.Ranking;
import cat.bcn.bicingjoc.network.BicingApi;

import java.util.List;

/**
 * Rankings listener bound to the rankings fragment
 */
public final class ListEventListener implements BicingApi.RankingsListener {
    public final RankingsFragment fragment;

    /**
     * One listener serves one fragment; it cannot be rebound.
     */
    public ListEventListener(final RankingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRankings(final List<Ranking> rankings) {
        this.fragment.setRankings(rankings);
    }
}
