/*
 * Hands the shop items list delivered by the API to the shop fragment's onItemsLoaded, with no
 * filtering or copying here.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.StationInfo;
import cat.bcn.bicingjoc.network.BicingApi;

import java.util.List;

/**
 * Shop callback bound to the shop fragment
 */
public final class ListCallback implements BicingApi.ShopListener {
    public final ShopFragment fragment;

    /**
     * The fragment is fixed for this callback's lifetime.
     */
    public ListCallback(final ShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShopItems(final List<StationInfo> items) {
        this.fragment.onItemsLoaded(items);
    }
}
