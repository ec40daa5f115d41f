/*
 * Dialog button listener that pops the top entry of the support fragment back stack in the
 * activity hosting the given station fragment. If the fragment has no activity when the button is
 * pressed, the click does nothing.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public final class PopBackStackClickListener implements DialogInterface.OnClickListener {

  @NonNull
  public final MyStationFragment fragment;

  public PopBackStackClickListener(@NonNull MyStationFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    final FragmentActivity activity = fragment.getActivity();
    if(activity != null) {
      activity.getSupportFragmentManager().popBackStack();
    }
  }
}
