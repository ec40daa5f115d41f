/*
 * Implements BicingApi.StatsListener for the StatsActivity captured at construction and kept in a
 * public final field.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

public final class StatsLoadListener implements BicingApi.StatsListener {
    public final StatsActivity activity;

    public StatsLoadListener(StatsActivity activity) {
        this.activity = activity;
    }
}
