/*
 * Adapts a BicingApi login-error callback into a call on the owning LoginManager. It carries the
 * activity and the caller's callback that were captured at construction.
 */
package cat.bcn.bicingjoc.model;

import android.app.Activity;

import com.android.volley.VolleyError;

import cat.bcn.bicingjoc.network.BicingApi;

public final class ActivityCallback implements BicingApi.LoginErrorListener {
	public final LoginManager owner;
	public final Activity activity;
	public final LoginManager.LoginCallback listener;

	public ActivityCallback(LoginManager owner, Activity activity, LoginManager.LoginCallback listener) {
		this.owner = owner;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Forwards the message and Volley error unchanged to owner.onRequestError, together with the
	 * stored activity and listener.
	 */
	@Override public final void onResult(String message, VolleyError error) {
		owner.onRequestError(activity, listener, message, error);
	}
}
