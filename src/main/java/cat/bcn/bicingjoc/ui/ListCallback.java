package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Shop callback bound to the shop fragment
 */
public final class ListCallback implements BicingApi.ShopListener {
    public final ShopFragment fragment;

    public ListCallback(final ShopFragment fragment) {
        this.fragment = fragment;
    }
}
