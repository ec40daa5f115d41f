/*
 * Click listener that starts MoreOptionsActivity from the login activity passed at construction,
 * and keeps a reference to that activity while it lives.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

public final class OpenMoreOptionsClickListener implements View.OnClickListener {

  @NonNull
  public final LoginActivity activity;

  public OpenMoreOptionsClickListener(@NonNull LoginActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.startActivity(new Intent(activity, MoreOptionsActivity.class));
  }
}
