/*
 * Click listener that opens the purchases screen in purchases mode from a shop fragment. It does
 * nothing when the fragment has no context.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class OpenPurchasesClickListener implements View.OnClickListener {
  public final ShopFragment fragment;

  public OpenPurchasesClickListener(ShopFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    Context themedContext = fragment.getContext();
    if (themedContext != null) {
      Intent intent = new Intent(themedContext, PurchasedActivity.class);
      // The flag tells PurchasedActivity to open in purchases mode.
      intent.putExtra("kIsInPurchasesModeParam", true);
      fragment.startActivity(intent);
    }
  }
}
