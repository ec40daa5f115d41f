package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Shop tags callback bound to the shop fragment
 */
public final class TipsCallback implements BicingApi.ShopTagsListener {

    public final ShopFragment fragment;

    public TipsCallback(final ShopFragment fragment) {
        this.fragment = fragment;
    }
}
