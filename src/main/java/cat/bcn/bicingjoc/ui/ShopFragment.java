/*
 * Shop screen: loads catalogue items and filter tags through BicingApi, shows each item as an
 * expandable group with one detail row, and lets the user buy after a confirmation dialog.
 * onViewCreated resets state, starts two independent requests and fills static texts;
 * onItemsLoaded and onFiltersLoaded store results and refresh the views. applyFilter derives
 * visibleItems from allItems and filterIndex. List cells, dialogs and tap handlers all read
 * visibleItems by the integer index kept in a view's tag. A purchase shows a wait dialog, keeps
 * one request at a time, and on success stores the new balance before refreshing.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.ApiResult;
import cat.bcn.bicingjoc.model.ShopTag;
import cat.bcn.bicingjoc.model.StationInfo;
import cat.bcn.bicingjoc.model.TipData;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;

import java.util.ArrayList;
import java.util.IllegalFormatConversionException;
import java.util.List;

public class ShopFragment extends Fragment
{
    private static final String TAG = ShopFragment.class.getSimpleName();

    private View                          waitView;
    private TextView                      emptyText, pointsText;
    private ExpandableListView            itemsList;
    private ShopAdapter                   adapter;
    private List<ShopTag>                 filters;
    /**
     * allItems is the list as loaded; visibleItems is either that same list or a filtered copy.
     * Null means still loading.
     */
    private List<StationInfo>             allItems, visibleItems;
    /**
     * Index into filters of the active filter; -1 means no filter.
     */
    private int                           filterIndex;
    /**
     * In-flight requests, kept so a newer request can cancel an older one, and set to null when
     * their callbacks finish.
     */
    private com.android.volley.toolbox.JsonObjectRequest  itemsRequest, filtersRequest;
    private com.android.volley.toolbox.JsonObjectRequest  purchaseRequest;

    private Button filterButton;

    /**
     * Adapter over visibleItems: each item is a group with exactly one child, the detail row
     * holding the buy and conditions buttons.
     */
    private class ShopAdapter extends BaseExpandableListAdapter
    {
        /**
         * Zero groups while items are still loading.
         */
        @Override public int getGroupCount() { return visibleItems != null ? visibleItems.size() : 0; }
        @Override public Object getGroup(int groupIndex) { return null; }
        @Override public long getGroupId(int groupIndex) { return 0; }
        @Override public boolean hasStableIds() { return false; }

        @Override
        public View getGroupView(int groupIndex, boolean isExpanded, View cellView, ViewGroup parent)
        {
            // Recycled cells are reused; only a null cellView is inflated.
            if(cellView == null)
            {
                LayoutInflater inflator = getLayoutInflater();
                cellView = inflator.inflate(R.layout.shop_main_cell, parent, false);
            }

            // The group index is stored as the tag so toggleGroup can tell which item was tapped.
            cellView.setTag(Integer.valueOf(groupIndex));
            cellView.setOnClickListener(clickedView -> toggleGroup(ShopFragment.this, clickedView));

            Context context = getContext();
            // Without a context, because the fragment is detached, the cell is returned unbound.
            if(context != null)
            {
                ViewGroup rootView = (ViewGroup) cellView.findViewById(R.id.rootViewLayout);
                TextView  descriptionText  = (TextView)  cellView.findViewById(R.id.descriptionTextView);
                LocalNetworkImageView iconImage = (LocalNetworkImageView) cellView.findViewById(R.id.iconImageView);
                TextView  pointsText = (TextView) cellView.findViewById(R.id.pointsTextView);

                StationInfo item         = visibleItems.get(groupIndex);
                LanguageManager translator = LanguageManager.getInstance();

                descriptionText.setText(item.getName());
                // The localized format receives the item's cost as an Integer, e.g. a %d format
                // and a cost of 150 give 150.
                pointsText.setText(String.format(translator.getString(context, "shopitem_cost_format"), Integer.valueOf(item.getPoints())));

                BicingApi service = BicingApi.getInstance(context);
                com.android.volley.toolbox.ImageLoader imageLoader = service.getImageLoader();
                iconImage.setImageUrl(item.getImageUrl(), imageLoader);

                // Items that are not open are drawn at 60% opacity.
                rootView.setAlpha(item.isOpen() ? 1.0f : 0.6f);
            }

            return cellView;
        }

        @Override public int getChildrenCount(int i) { return 1; }
        @Override public Object getChild(int i, int j) { return null; }
        @Override public long getChildId(int i, int j) { return 0; }
        @Override public boolean isChildSelectable(int i, int j) { return false; }

        @Override
        public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View cellView, ViewGroup parent)
        {
            if(cellView == null)
            {
                LayoutInflater inflator = getLayoutInflater();
                cellView = inflator.inflate(R.layout.shop_detail_cell, parent, false);
            }

            Context context = getContext();
            if(context != null)
            {
                BicingApi service = BicingApi.getInstance(context);
                StationInfo item  = visibleItems.get(groupIndex);
                UserSession player = service.getPlayer();

                // Buying needs the item open and enough points. With 200 points, an item costing
                // 150 leaves 50 and can be bought; one costing 250 leaves -50 and cannot.
                boolean canBuy = item.isOpen() && (player.getPoints() - item.getPoints()) >= 0;

                LanguageManager translator = LanguageManager.getInstance();

                TextView descriptionText = (TextView) cellView.findViewById(R.id.descriptionTextView);
                Button   buyButton       = (Button) cellView.findViewById(R.id.activateButton);
                buyButton.setOnClickListener(button -> onClickActivate(button));

                Button   conditionsButton = (Button) cellView.findViewById(R.id.conditionsButton);
                conditionsButton.setOnClickListener(button -> showConditions(ShopFragment.this, button));

                descriptionText.setText(item.getDescription());

                // Comes after setOnClickListener, which makes the view clickable again, so this
                // call decides whether taps reach onClickActivate.
                buyButton.setClickable(canBuy);
                buyButton.setAlpha(canBuy ? 1.0f : 0.6f);
                // An item that is not open shows the disabled label instead of the activate label.
                buyButton.setText(translator.getString(context, item.isOpen() ? "shopitem_activate" : "shopitem_disabled"));
                // Both buttons carry the group index so their handlers can find the item in
                // visibleItems.
                buyButton.setTag(Integer.valueOf(groupIndex));

                // The conditions button is hidden when the item has no conditions text.
                conditionsButton.setVisibility(item.getConditions() != null ? View.VISIBLE : View.GONE);
                conditionsButton.setText(translator.getString(context, "shopitem_conditions"));
                conditionsButton.setTag(Integer.valueOf(groupIndex));
            }

            return cellView;
        }
    }

    /**
     * Expands the tapped group and collapses every other one, or collapses the tapped group if it
     * is already open, so at most one detail row is open at a time. The index comes from the
     * view's tag.
     */
    static void toggleGroup(ShopFragment self, View view)
    {
        int groupIndex = view != null ? ((Integer) view.getTag()).intValue() : -1;

        if (self.itemsList.isGroupExpanded(groupIndex))
        {
            self.itemsList.collapseGroup(groupIndex);
        }
        else
        {
            int groupCount = self.adapter.getGroupCount();

            for (int i = 0; i < groupCount; i++)
            {
                if (i != groupIndex)
                {
                    self.itemsList.collapseGroup(i);
                }
            }

            if (groupIndex >= 0)
                self.itemsList.expandGroup(groupIndex, true);
        }
    }

    /**
     * Shows the tapped item's conditions text in a dialog. The item is found in visibleItems by
     * the button's tag index. The dialog is passed to Utils.showDialogWithButton with the
     * dialog_ok key and a null listener.
     */
    static void showConditions(ShopFragment self, View view)
    {
        Context context = self.getContext();
        if(context == null)
            return;

        int itemIndex = ((Integer) view.getTag()).intValue();
        StationInfo item = self.visibleItems.get(itemIndex);

        LanguageManager translator = LanguageManager.getInstance();
        String message = item.getConditions();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(translator.getString(context, "shop_itemconditions_title")).setMessage(message);
        Utils.showDialogWithButton(translator, context, "dialog_ok", builder, null);
    }

    /**
     * Asks the user to confirm a purchase, showing the item's cost and the balance left after it.
     * startPurchase runs only if the user presses the activate button.
     */
    private void onClickActivate(View view)
    {
        Context context = getContext();
        if(context == null)
            return;

        int itemIndex = ((Integer) view.getTag()).intValue();
        StationInfo item = visibleItems.get(itemIndex);

        BicingApi service = BicingApi.getInstance(context);
        UserSession sessionData = service.getPlayer();
        // Without a session there is no balance to show, so nothing happens.
        if(sessionData == null)
            return;

        LanguageManager translator = LanguageManager.getInstance();
        String descriptionFormat = translator.getString(context, "shopitem_buydescription_available_format");
        // The second argument is the remaining balance: 200 points and a cost of 150 give 150 and
        // 50.
        String message = String.format(descriptionFormat, Integer.valueOf(item.getPoints()), Integer.valueOf(sessionData.getPoints() - item.getPoints()));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(translator.getString(context, "shop_buyconfirmation_title")).setMessage(message);
        // The item is captured now, so the purchase targets this item even if the list is
        // refiltered before the user confirms.
        DialogInterface.OnClickListener buyListener = (dialog, which) -> startPurchase(item, dialog, which);
        builder.setPositiveButton(translator.getString(context, "shopitem_activate"), buyListener);
        builder.setNegativeButton(translator.getString(context, "dialog_cancel"), null);
        builder.create().show();
    }

    /**
     * Recomputes visibleItems. With no filter or no items, visibleItems is the allItems list
     * itself; a null allItems keeps the list in its loading state. Otherwise it becomes a new list
     * holding, in original order, each item whose tags include the selected filter's id.
     */
    private void applyFilter()
    {
        if(filterIndex < 0 || allItems == null)
        {
            visibleItems = allItems;
            return;
        }

        String filter = filters.get(filterIndex).getId();
        visibleItems = new ArrayList<StationInfo>();

        for(int i=0; i<allItems.size(); i++)
        {
            StationInfo item = allItems.get(i);

            List tags = item.getTags();

            boolean hasTag = false;

            // Stops at the first matching tag; tags are compared with equals, so a match must be
            // exact, including case.
            for(int t=0; !hasTag && t<tags.size(); t++)
            {
                String tag = (String) tags.get(t);
                if(tag.equals(filter))
                    hasTag = true;
            }

            if(hasTag)
                visibleItems.add(item);
        }
    }

    /**
     * Brings the screen in line with current state. The empty text shows only when loading
     * finished with nothing to show. The wait view shows while items or filters are null. The list
     * is notified, and the filter button and points labels are redrawn.
     */
    private void refreshViews()
    {
        Context context = getContext();
        if(context == null)
            return;

        emptyText.setVisibility( visibleItems != null && visibleItems.size() <= 0 ? View.VISIBLE : View.GONE);
        waitView.setVisibility( visibleItems == null || filters == null ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();

        LanguageManager translator = LanguageManager.getInstance();

        // The filterIndex >= 0 test comes first, so filters is not read while it is null and the
        // index is -1. In that case the short no-filter label is used.
        String filterText =
            filterIndex >= 0 && filterIndex < filters.size() ?
            filters.get(filterIndex).getTitle() :
            translator.getString(context, "shop_filters_nofilter_short");

        // If the localized format's placeholder cannot take a string, such as %d, String.format
        // throws IllegalFormatConversionException and the button keeps its previous text.
        try
        {
            filterButton.setText(String.format(translator.getString(context, "shop_filter_title_short_format"), filterText));
        }
        catch(IllegalFormatConversionException e)
        {

        }

        BicingApi service = BicingApi.getInstance(context);
        UserSession player = service.getPlayer();

        // With no player session the points label is cleared.
        pointsText.setText( player != null ? String.format(translator.getString(context, "shop_totalpoints_format"), Integer.valueOf(player.getPoints())) : "");
    }

    /**
     * Lists a no-filter option followed by every filter title; the chosen position goes to
     * onFilterSelected. Does nothing until filters have loaded.
     */
    public static void showFilterDialog(ShopFragment self, View clickedView)
    {
        Context context = self.getContext();
        if(context == null)
            return;

        List<ShopTag> filters = self.filters;
        if(filters == null)
            return;

        // One extra slot for the no-filter entry at position 0, which shifts each filter's
        // position up by one.
        int numOptions = filters.size() + 1;

        LanguageManager translator = LanguageManager.getInstance();
        ArrayList<CharSequence> options = new ArrayList<CharSequence>(numOptions);

        String none = translator.getString(context, "shop_filters_nofilter");
        options.add(none);

        for(int i=0; i<self.filters.size(); i++)
        {
            String option = self.filters.get(i).getTitle();
            options.add(option);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(translator.getString(context, "shop_filters_title")).setItems(options.toArray(new CharSequence[0]), (dialog, which) -> self.onFilterSelected(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps the dialog position back to a filter index: position 0 gives -1 (no filter), position 3
     * gives filter 2. Groups are collapsed first, while the adapter still reports the old count,
     * so no expanded row carries over to the new list.
     */
    public void onFilterSelected(DialogInterface dialog, int which)
    {
        int groupCount = adapter.getGroupCount();

        for(int i=0; i<groupCount; i++)
        {
            itemsList.collapseGroup(i);
        }

        filterIndex = which - 1;
        applyFilter();

        refreshViews();
    }

    /**
     * Stores the loaded catalogue, applies the current filter to it and refreshes. Clearing
     * itemsRequest marks the fetch as finished.
     */
    public void onItemsLoaded(List items)
    {
        allItems = items;
        applyFilter();
        refreshViews();

        itemsRequest = null;
    }

    /**
     * Stores the tags without touching filterIndex, so visibleItems stays as it is until the user
     * picks a filter.
     */
    public void onFiltersLoaded(List filters)
    {
        this.filters = filters;

        refreshViews();

        filtersRequest = null;
    }

    /**
     * Closes the wait dialog and reports the outcome. On success the player's points are set from
     * the result before refreshViews, so the total label and every buy button's enabled state use
     * the new balance. A server message, when present, replaces the default text and the title is
     * dropped.
     */
    public void onPurchaseFinished(AlertDialog waitDialog, FragmentActivity activity, LanguageManager translator, ApiResult result)
    {
        waitDialog.dismiss();

        if(result.isSuccess())
        {
            BicingApi.getInstance(activity).getPlayer().setPoints(result.getPoints());
            refreshViews();

            new AlertDialog.Builder(activity).
                setTitle(result.getMessage() != null ? null : translator.getString(activity, "shop_transaction_success_title")).
                setMessage(result.getMessage() != null ? result.getMessage() : translator.getString(activity, "shop_transaction_success_message")).
                setPositiveButton(translator.getString(activity, "dialog_ok"), null).
                create().show();
        }
        else
        {
            // On failure the server message is shown as given; the default error title appears
            // only when there is no message.
            new AlertDialog.Builder(activity).
                setTitle(result.getMessage() != null ? null : translator.getString(activity, "shop_transaction_error_title")).
                setMessage(result.getMessage()).
                setPositiveButton(translator.getString(activity, "dialog_ok"), null).
                create().show();
        }

        purchaseRequest = null;
    }

    /**
     * Shows a compact wait dialog and sends the buy request for the item. DialogCallback receives
     * the wait dialog, activity and translator for the success path. The error lambda closes the
     * wait dialog, shows a server-error dialog whose OK button runs a LogoutDialogListener, and
     * clears purchaseRequest.
     */
    public void startPurchase(StationInfo item, DialogInterface dialog, int which)
    {
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        LanguageManager translator = LanguageManager.getInstance();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.waitshoptransaction, null);
        TextView text = (TextView) view.findViewById(R.id.waitTransactionText);
        text.setText(translator.getString(activity, "shop_transaction_wait_title"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(null).setView(view);

        AlertDialog newDialog = builder.create();
        Window window    = newDialog.getWindow();
        // The wait dialog is shown only when it has a window, and setLayout comes after show so
        // the 270 by 60 dp size applies to the displayed window. Without a window the request is
        // still sent.
        if(window != null)
        {
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(background);
            newDialog.show();
            window.setLayout(Utils.dpToPx(activity, 270), Utils.dpToPx(activity, 60));
        }

        // Only one purchase request is kept: a pending one is cancelled before the new one takes
        // its place.
        if(purchaseRequest != null)
            purchaseRequest.cancel();

        BicingApi service = BicingApi.getInstance(activity);

        purchaseRequest =
            service.buyShopItem(
                activity,
                item.getId(),
                new DialogCallback(this, newDialog, activity, translator),

                (status, message, error) ->
                {
                    newDialog.dismiss();
                    AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(activity);
                    cancelBuilder.setTitle(translator.getString(activity, "dialog_error")).setMessage(translator.getString(activity, "error_servererror")).
                    setPositiveButton(translator.getString(activity, "dialog_ok"), new LogoutDialogListener(activity));
                    cancelBuilder.create().show();

                    purchaseRequest = null;
                });
    }

    // ============================================================================================
    // Fragment lifecycle
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false); }

    @Override
    public void onResume()
    {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Reports the screen under the /shop path on every resume.
        ScreenTracker.getInstance().trackScreen(activity, "/shop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        if(context == null)
            return;

        // State is reset on each view creation, so the screen always starts unfiltered with a
        // fresh load.
        filterIndex = -1;

        waitView = view.findViewById(R.id.waitView);
        itemsList = (ExpandableListView) view.findViewById(R.id.challengesListView);
        adapter = new ShopAdapter();
        itemsList.setAdapter(adapter);
        // The -10 dp divider height is converted to pixels for the device's density.
        itemsList.setDividerHeight(Utils.dpToPx(context, -10));

        emptyText = (TextView) view.findViewById(R.id.emptyTextView);

        filterButton = (Button) view.findViewById(R.id.filterButton);
        filterButton.setOnClickListener(clickedView -> showFilterDialog(this, clickedView));

        pointsText  = (TextView) view.findViewById(R.id.userPointsTextView);

        allItems      = null;

        // With allItems null this sets visibleItems to null, so refreshViews below shows the wait
        // view.
        applyFilter();

        filters = null;
        filterIndex = -1;
        refreshViews();

        // A fetch left over from an earlier view is cancelled before the new one is stored.
        if(itemsRequest != null)
            itemsRequest.cancel();

        Context requestContext = getContext();
        if(requestContext != null)
        {
            BicingApi service = BicingApi.getInstance(requestContext);

            itemsRequest =
                service.fetchShop
                (
                    requestContext,
                    new ListCallback(this),

                    (status, message, error) ->
                    {
                        // Runs when the item fetch fails: shows the error and hides the wait view,
                        // even if the tag request is still running.
                        LanguageManager translator = LanguageManager.getInstance();

                        new AlertDialog.Builder(requestContext).
                            setTitle(translator.getString(requestContext, "dialog_error")).
                            setMessage(translator.getString(requestContext, "error_servererror")).
                            setPositiveButton(translator.getString(requestContext, "dialog_ok"), CloseDialogListener.INSTANCE).
                            create().show();

                        itemsRequest = null;
                        waitView.setVisibility(View.GONE);
                    }
                );

            if(filtersRequest != null)
                filtersRequest.cancel();

            // Tags are fetched alongside the items. The wait view stays until both have arrived or
            // one of them fails.
            filtersRequest =
                BicingApi.getInstance(requestContext).fetchShopTags
                (
                    requestContext,
                    new TipsCallback(this),

                    (status, message, error) ->
                    {
                        LanguageManager translator = LanguageManager.getInstance();

                        new AlertDialog.Builder(requestContext).
                            setTitle(translator.getString(requestContext, "dialog_error")).
                            setMessage(translator.getString(requestContext, "error_servererror")).
                            setPositiveButton(translator.getString(requestContext, "dialog_ok"), TipsNoopListener.INSTANCE).
                            create().show();

                        filtersRequest = null;
                        waitView.setVisibility(View.GONE);
                    }
                );

        }
        LanguageManager translator = LanguageManager.getInstance();

        TextView headerText = (TextView) view.findViewById(R.id.headerTextView);
        headerText.setText(translator.getString(context, "shop_title"));

        emptyText.setText(translator.getString(context, "shop_empty"));

        Button purchasesButton = (Button) view.findViewById(R.id.purchasedButton);
        purchasesButton.setText(translator.getString(context, "shop_purchased_action"));
        purchasesButton.setOnClickListener(new OpenPurchasesClickListener(this));

        Context tipContext = getContext();
        if(tipContext != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tipContext);
            String tipKey = "shoptip20201209";

            // One-time shop tip, offered only while the preference flag is still true. The flag is
            // cleared before the tip is added.
            if (prefs.getBoolean(tipKey, true))
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(tipKey, false);
                editor.apply();

                FragmentActivity activity = getActivity();

                if(activity != null)
                {
                    TipData[] itemData =
                            {
                                    new TipData("shoptip0_title", "shoptip0_description", R.drawable.tip_shop)
                            };

                    androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment tipsFragment = fragmentManager.findFragmentByTag("tipsFragment");

                    // Skipped if a tips overlay is already attached under the shared tag.
                    if (tipsFragment == null)
                    {
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(android.R.id.content, TipsFragment.newInstance(itemData), "tipsFragment");
                        transaction.commit();
                    }
                }
            }
        }
    }

}
