/*
 * Forwards the last-dock trip delivered by the API straight to the dock fragment given at
 * construction.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.Trip;
import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Last dock callback bound to the dock fragment
 */
public final class DockCallback implements BicingApi.LastDockListener {

    public final DockFragment fragment;

    public DockCallback(final DockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLastDock(final Trip trip) {
        // The trip is passed on unchanged, null included.
        this.fragment.onDockLoaded(trip);
    }
}
