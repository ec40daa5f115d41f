/*
 * Adapts a BicingApi profile result into a call to LoginManager.finishLogin. It supplies the
 * enabled flag, the context and the caller's callback that were fixed at construction.
 */
package cat.bcn.bicingjoc.model;

import android.content.Context;

import cat.bcn.bicingjoc.network.BicingApi;

public final class ContextCallback implements BicingApi.ProfileListener {
	public final LoginManager owner;
	public final boolean enabled;
	public final Context context;
	public final LoginManager.LoginCallback listener;

	public ContextCallback(LoginManager owner, boolean enabled, Context context, LoginManager.LoginCallback listener) {
		this.owner = owner;
		this.enabled = enabled;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Passes the received session and refresh token straight through, placing them after the
	 * stored values in finishLogin's argument order.
	 */
	@Override public final void onResult(UserSession session, String refreshToken) {
		owner.finishLogin(enabled, context, listener, session, refreshToken);
	}
}
