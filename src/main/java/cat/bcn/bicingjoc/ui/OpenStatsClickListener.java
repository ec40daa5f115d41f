/*
 * Click listener that opens the statistics screen, using the profile fragment's activity as the
 * launch context.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

public final class OpenStatsClickListener implements View.OnClickListener {
  public final ProfileFragment fragment;

  public OpenStatsClickListener(ProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(fragment.getActivity(), StatsActivity.class);
    fragment.startActivity(intent);
  }
}
