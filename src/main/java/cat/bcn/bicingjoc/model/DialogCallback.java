/*
 * Adapts a BicingApi login-success response into a call to LoginManager.saveCredentialsAndLogIn.
 * It carries the context, username, activity and caller's callback captured when the callback was
 * built.
 */
package cat.bcn.bicingjoc.model;

import android.app.Activity;
import android.content.Context;

import cat.bcn.bicingjoc.network.BicingApi;

public final class DialogCallback implements BicingApi.LoginSuccessListener {
	public final LoginManager owner;
	public final Context context;
	public final String username;
	public final Activity activity;
	public final LoginManager.LoginCallback listener;

	public DialogCallback(LoginManager owner, Context context, String username, Activity activity, LoginManager.LoginCallback listener) {
		this.owner = owner;
		this.context = context;
		this.username = username;
		this.activity =  activity;
		this.listener = listener;
	}

	/**
	 * The refresh token from the response is the only value not fixed at construction, and it is
	 * passed as the last argument.
	 */
	@Override public final void onResponse(String refreshToken) {
		owner.saveCredentialsAndLogIn(context, username, activity, listener, refreshToken);
	}
}
