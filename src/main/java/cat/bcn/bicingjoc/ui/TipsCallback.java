/*
 * Passes the shop tags received from the API to the shop fragment's onFiltersLoaded, so the tags
 * arrive there as filters.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.ShopTag;
import cat.bcn.bicingjoc.network.BicingApi;

import java.util.List;

/**
 * Shop tags callback bound to the shop fragment
 */
public final class TipsCallback implements BicingApi.ShopTagsListener {

    public final ShopFragment fragment;

    /**
     * Binds to one fragment for its lifetime.
     */
    public TipsCallback(final ShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShopTags(final List<ShopTag> tags) {
        this.fragment.onFiltersLoaded(tags);
    }
}
