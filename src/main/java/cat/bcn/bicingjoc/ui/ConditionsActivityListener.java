/*
 * Copies only the conditions-accepted flag from a player received from the API onto the session
 * the API already holds, leaving that session's other fields as they are.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Listener that copies the received conditions into the current session
 */
public final class ConditionsActivityListener implements BicingApi.PlayerListener {
    public final ConditionsActivity activity;

    public ConditionsActivityListener(final ConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayer(final UserSession player) {
        final UserSession session = BicingApi.getInstance(this.activity).getPlayer();
        // Without a stored session the received flag is dropped.
        if (session != null) {
            session.setConditionsAccepted(player.isConditionsAccepted());
        }
    }
}
