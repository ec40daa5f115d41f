/*
 * Shows either the player's purchases as an expandable list or the points history as a list under
 * a header, chosen by the kIsInPurchasesModeParam extra, which defaults to purchases. loadData
 * clears the current list, shows the wait view, cancels any request of the same kind still in
 * flight and asks BicingApi for fresh data. The two received methods store the result, feed the
 * matching adapter and recompute visibility, while the error lambdas show a localized dialog. A
 * null list means loading, an empty one shows the empty message, and only the active mode's views
 * are visible.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.PointsEntry;
import cat.bcn.bicingjoc.model.StationSchedule;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.LocalNetworkImageView;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;
import cat.bcn.bicingjoc.utils.VersionChecker;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity which shows shop redemptions which have been performed, or points history
 */
public class PurchasedActivity extends FragmentActivity {

    /**
     * Set once in onCreate from the intent; loadData, updateVisibility and onResume all branch on
     * it.
     */
    private boolean purchasesMode = true;

    private View waitView;
    private TextView emptyTextView;

    private ExpandableListView listView;
    private PurchasedActivity.PurchasesAdapter purchasesAdapter;
    /**
     * Handle of the purchases request in flight, or null when there is none; kept so that a
     * refresh can cancel it before issuing a new one.
     */
    private com.android.volley.toolbox.JsonObjectRequest purchasesRequest;
    /**
     * Null while loading; updateVisibility reads null as loading and an empty list as no
     * purchases.
     */
    private List<StationSchedule> purchases;

    private ViewGroup headerViewGroup;
    private PurchasedActivity.HistoryAdapter historyAdapter;
    private RecyclerView historyRecyclerView;
    /**
     * Same role as purchasesRequest, for the points breakdown request.
     */
    private com.android.volley.toolbox.JsonObjectRequest pointsRequest;
    private List<PointsEntry> pointsHistory;

    /**
     * Stores the history, hands it to the history adapter, refreshes visibility and clears the
     * request handle, so a later loadData has nothing to cancel.
     */
    public void onPointsHistoryReceived(List pointsHistory) {
        this.pointsHistory = pointsHistory;
        this.historyAdapter.setItems(pointsHistory);
        this.updateVisibility();
        this.pointsRequest = null;
    }

    /**
     * Purchases counterpart of onPointsHistoryReceived; the raw List is assigned unchecked to
     * List<StationSchedule>.
     */
    public void onPurchasesReceived(List purchases) {
        this.purchases = purchases;
        this.purchasesAdapter.setPurchases(purchases);
        this.updateVisibility();
        this.purchasesRequest = null;
    }

    /**
     * For the active mode's list, null shows the wait view and hides the empty text, an empty list
     * shows the empty text, and a non-empty list hides both. The expandable list belongs to
     * purchases mode; the header and the recycler view belong to history mode.
     */
    private void updateVisibility() {
        LanguageManager languageManager = LanguageManager.getInstance();
        boolean purchasesMode = this.purchasesMode;
        if (purchasesMode) {
            // Example: purchases is a non-null list of size 0, so 0 <= 0 holds, the empty text
            // becomes VISIBLE and the wait view GONE.
            this.emptyTextView.setVisibility(((this.purchases != null) && (this.purchases.size() <= 0)) ? View.VISIBLE : View.GONE);
            this.emptyTextView.setText(languageManager.getString(this, "purchased_empty"));
            this.waitView.setVisibility((this.purchases == null) ? View.VISIBLE : View.GONE);
        } else {
            this.emptyTextView.setVisibility(((this.pointsHistory != null) && (this.pointsHistory.size() <= 0)) ? View.VISIBLE : View.GONE);
            this.emptyTextView.setText(languageManager.getString(this, "pointshistory_empty"));
            this.waitView.setVisibility((this.pointsHistory == null) ? View.VISIBLE : View.GONE);
        }
        this.listView.setVisibility(purchasesMode ? View.VISIBLE : View.GONE);
        this.headerViewGroup.setVisibility(purchasesMode ? View.GONE : View.VISIBLE);
        this.historyRecyclerView.setVisibility(purchasesMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The tag holds the group position set in getGroupView, unboxed to int; a tap collapses an
     * expanded group or expands a collapsed one with animation.
     */
    public void onClickPurchasedItem (View buttonView) {
		int index = (int) buttonView.getTag();
		if (this.listView.isGroupExpanded(index)) {
			this.listView.collapseGroup(index);
		} else {
			this.listView.expandGroup(index, true);
		}
	}

	public void onClickPurchasedItemsRefresh (View buttonView) {
		this.loadData();
	}

	/**
	 * Must run only after onCreate has built both adapters and looked up the views, because it
	 * calls the adapter setters and updateVisibility at once.
	 */
	private void loadData() {
		if (this.purchasesMode) {
			// Clearing the list first puts the screen back into its loading state before the
			// request starts.
			this.purchases = null;
			this.purchasesAdapter.setPurchases(null);
			this.updateVisibility();

			// Cancelling the previous request stops an older response from being delivered after a
			// refresh has begun.
			if (this.purchasesRequest != null) {
				this.purchasesRequest.cancel();
			}
			this.purchasesRequest = BicingApi.getInstance(this).getPurchases(this, new PurchasedCallback(this), (flag, text, error) -> {
                // The dialog is skipped while the activity is finishing. Either way the handle is
                // cleared and the wait view hidden, and with purchases still null the empty text
                // stays hidden too.
                if (!isFinishing()) {
                    LanguageManager languageManager = LanguageManager.getInstance();

                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchasedActivity.this);
                    builder.setTitle(languageManager.getString(PurchasedActivity.this, "dialog_error"));
                    builder.setMessage(languageManager.getString(PurchasedActivity.this, "error_servererror"));
                    builder.setPositiveButton(languageManager.getString(PurchasedActivity.this, "dialog_ok"), PurchasedDialogListener.INSTANCE);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                this.purchasesRequest = null;
                this.waitView.setVisibility(View.GONE);
            });
		} else {
			// Same sequence as the purchases branch, for the points breakdown; only the dialog's
			// button listener differs.
			this.pointsHistory = null;
            this.historyAdapter.setItems(null);
            this.updateVisibility();

            if (this.pointsRequest != null) {
                this.pointsRequest.cancel();
            }
            this.pointsRequest = BicingApi.getInstance(this).getPointsBreakdown(this, new PurchasedEventListener(this), (flag, text, error) -> {
                if (!isFinishing()) {
                    LanguageManager languageManager = LanguageManager.getInstance();

                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchasedActivity.this);
                    builder.setTitle(languageManager.getString(PurchasedActivity.this, "dialog_error"));
                    builder.setMessage(languageManager.getString(PurchasedActivity.this, "error_servererror"));
                    builder.setPositiveButton(languageManager.getString(PurchasedActivity.this, "dialog_ok"), PurchasedDismissListener.INSTANCE);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                this.pointsRequest = null;
                this.waitView.setVisibility(View.GONE);
            });
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchased_activity);

        // A missing extra means purchases mode.
        this.purchasesMode = getIntent().getBooleanExtra("kIsInPurchasesModeParam", true);

        this.waitView = this.findViewById(R.id.waitView);
		this.listView = (ExpandableListView) this.findViewById(R.id.purchasedListView);
        // The method reference routes group-header taps to onClickPurchasedItem.
        this.purchasesAdapter = new PurchasedActivity.PurchasesAdapter(this, this::onClickPurchasedItem);
        this.listView.setAdapter(this.purchasesAdapter);
        this.listView.setDividerHeight(Utils.dpToPx(this, -10));
        this.emptyTextView = (TextView) this.findViewById(R.id.emptyTextView);

        this.headerViewGroup = (ViewGroup) this.findViewById(R.id.purchasedHeaderViewGroup);
        this.historyAdapter = new PurchasedActivity.HistoryAdapter();
        this.historyRecyclerView = (RecyclerView) this.findViewById(R.id.pointsHistoryRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (this, RecyclerView.VERTICAL, false);
        this.historyRecyclerView.setLayoutManager(layoutManager);
        Drawable drawable = getDrawable(R.drawable.simpledivideritemdecoration);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);
        this.historyRecyclerView.addItemDecoration(dividerItemDecoration);
        this.historyRecyclerView.setAdapter(this.historyAdapter);

		this.loadData();

        // The header labels are set in both modes, but the history header is only visible in
        // history mode.
        LanguageManager languageManager = LanguageManager.getInstance();

        TextView title = (TextView) this.findViewById(R.id.headerTextView);
        title.setText(languageManager.getString(this, "purchased_title"));
        TextView message = (TextView) this.findViewById(R.id.messageTextView);
        message.setText(languageManager.getString(this, "pointshistory_header_message"));
        TextView amount = (TextView) this.findViewById(R.id.amountTextView);
        amount.setText(languageManager.getString(this, "pointshistory_header_points"));
    }

	@Override
    protected void onResume() {
		super.onResume();

		VersionChecker.getInstance().checkVersion(this);

        // The tracked screen name follows the mode chosen in onCreate.
        ScreenTracker.getInstance().trackScreen(this, this.purchasesMode ? "/purchased" : "/points_breakdown");
    }

	@Override
    protected void onPause() {
		super.onPause();

		VersionChecker.getInstance().checkVersion(null);
	}

	/**
	 * Expandable adapter in which each purchase is one group: its header shows name, dates, points
	 * and image, and its single child shows the description. Items are found by position only;
	 * getGroup and getChild return null, and the ids are 0 and not stable.
	 */
	private static class PurchasesAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final View.OnClickListener clickListener;
        private final DateFormat dateFormat;

	    private List<StationSchedule> purchases;

        PurchasesAdapter(Context context, View.OnClickListener clickListener) {
            // Keeps the application context, not the activity, for inflating views and fetching
            // strings.
            this.context = context.getApplicationContext();
            this.clickListener = clickListener;
            // Short date style in the default locale, captured once when the adapter is built.
            this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }

        /**
         * Accepts null to show no groups; notifyDataSetChanged redraws the list in both cases.
         */
        void setPurchases(List<StationSchedule> purchases) {
            this.purchases = purchases;
			this.notifyDataSetChanged();
        }

		@Override
        public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
                view = layoutInflater.inflate(R.layout.points_cell, parent, false);
            }
            // The child has no data of its own and reuses the purchase at groupPosition; with
            // getChildrenCount fixed at 1, each purchase has exactly one expandable row.
            StationSchedule purchase = this.purchases.get(groupPosition);

            TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
            ViewGroup rootViewLayout = (ViewGroup) view.findViewById(R.id.rootViewLayout);

            // Closed purchases are drawn at 60% opacity and open ones fully opaque, the same as in
            // the group header.
            float alpha = purchase.isOpen() ? 1 : 0.6f;
            rootViewLayout.setAlpha(alpha);
            descriptionTextView.setText(purchase.getDescription());

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
			return null;
        }

        @Override
        public int getGroupCount() {
			return (this.purchases != null) ? this.purchases.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
				view = layoutInflater.inflate(R.layout.purchased_main_cell, parent, false);
			}
			// Storing the position in the tag lets one shared click listener tell which group was
			// tapped, recycled views included.
			view.setTag(groupPosition);
			view.setOnClickListener(this.clickListener);

			ViewGroup rootViewLayout = (ViewGroup) view.findViewById(R.id.rootViewLayout);
			TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
			LocalNetworkImageView iconImageView = (LocalNetworkImageView) view.findViewById(R.id.iconImageView);
            TextView purchasedDateTextView = (TextView) view.findViewById(R.id.purchasedDateTextView);
            TextView usedDateTextView = (TextView) view.findViewById(R.id.usedDateTextView);
            TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);

			StationSchedule purchase = this.purchases.get(groupPosition);
			titleTextView.setText(purchase.getName());
            LanguageManager languageManager = LanguageManager.getInstance();
            // The bought line is always shown; with no start time the format receives an empty
            // string.
            String purchasedText = String.format(languageManager.getString(this.context, "purchaseditem_bought_format"),
                    (purchase.getStartTime() != null) ? this.dateFormat.format(new Date(purchase.getStartTime().getMillis())) : "");
            purchasedDateTextView.setText(purchasedText);
            // With an end time the row shows the used date; without one it shows the redemption
            // code instead.
            String usedText = ((purchase.getEndTime() != null) ?
                    String.format(languageManager.getString(this.context, "purchaseditem_used_format"), this.dateFormat.format(new Date(purchase.getEndTime().getMillis()))) :
                    String.format(languageManager.getString(this.context, "purchaseditem_code_format"), purchase.getRedemptionCode()));
            usedDateTextView.setText(usedText);
            goalTextView.setText(String.valueOf(purchase.getPoints()));
            BicingApi bicingApi = BicingApi.getInstance(this.context);
			com.android.volley.toolbox.ImageLoader imageLoader = bicingApi.getImageLoader();
			iconImageView.setImageUrl(purchase.getImageUrl(), imageLoader);

			float alpha = purchase.isOpen() ? 1 : 0.6f;
			rootViewLayout.setAlpha(alpha);

			return view;
		}

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

	/**
	 * RecyclerView adapter for points entries; a null list counts as zero items.
	 */
	private static class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PointsEntry> items;

        HistoryAdapter() {
        }

		@Override
		public int getItemCount() {
			return (this.items == null) ? 0 : this.items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	        PointsViewHolder viewHolder = (PointsViewHolder) holder;

	        PointsEntry pointsEntry = this.items.get(position);
            int amount = pointsEntry.getAmount();
			viewHolder.messageTextView.setText(pointsEntry.getDescription());
            // Only non-negative amounts get a leading plus, and %d supplies the minus, so 15 gives
            // "+15", 0 gives "+0" and -20 gives "-20".
            String text = ((amount >= 0) ? "+" : "") + "%d";
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            String amountText = String.format(Locale.ENGLISH, text, amount);
            viewHolder.amountTextView.setText(amountText);
            // Non-negative and negative amounts get two different colours, chosen by the same
            // amount >= 0 test as the sign.
            int color = Color.parseColor((amount >= 0) ? "#414141" : "#DA2429");
            viewHolder.amountTextView.setTextColor(color);
		}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.points_cell, parent, false);
            return new PointsViewHolder(view);
        }

		void setItems(List<PointsEntry> items) {
	        this.items = items;
	        this.notifyDataSetChanged();
		}

		/**
		 * Caches the two text views of a points_cell, so that binding does not search the view
		 * tree each time.
		 */
		private class PointsViewHolder extends RecyclerView.ViewHolder {
	        TextView messageTextView;
	        TextView amountTextView;

	        PointsViewHolder(View itemView) {
	            super(itemView);
	            this.messageTextView = (TextView)itemView.findViewById(R.id.messageTextView);
	            this.amountTextView = (TextView)itemView.findViewById(R.id.amountTextView);
	        }
	    }
	}
}
