/*
 * A single shared PendingRedemptionsListener with no state, reached through INSTANCE; the private
 * constructor prevents other instances.
 */
package cat.bcn.bicingjoc.network;

/**
 * Shared stateless {@link BicingApi.PendingRedemptionsListener}.
 */
public final class EmptyCallback implements BicingApi.PendingRedemptionsListener {
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    private EmptyCallback() {
    }
}
