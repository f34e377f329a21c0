/*
 * Presents the first step of listing a product: a three-column grid of product types from which
 * the user taps one. The constructor registers for didConfigrationLoaded and asks
 * ShopDataController for the product_types section under this view's classGuid. Until a matching
 * reply arrives, the grid is empty and a progress view shows instead. didReceivedNotification
 * swaps in the delivered list, and onShow rebinds the grid. A tap highlights the cell, starts its
 * progress, clears the earlier highlight, stores the type's key in selectedProductType, and then
 * calls both onItemSelected hooks.
 */
package plus.marketplace.listing.comp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.SlideView;

import plus.helpers.LogManager;
import plus.marketplace.cells.TextItemCategoryCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;

/**
 * Subclasses must supply the two-argument onItemSelected; overriding the one-argument form is
 * optional.
 */
public abstract class CategoryView extends SlideView implements NotificationCenter.NotificationCenterDelegate {

    private final BusinessAdapter businessAdapter;
    /**
     * This raw list is replaced wholesale by the loaded product_types result, and each read casts
     * its element to ProductType.
     */
    private ArrayList productTypes = new ArrayList();
    private int classGuid;
    /**
     * Holds the key of the tapped type, or null before any tap. The adapter compares each row's
     * key with it to decide which row is checked.
     */
    public String selectedProductType;
    /**
     * The last highlighted cell; it is reset when a different cell is tapped.
     */
    private TextItemCategoryCell previousCell;

    public CategoryView(Context context, int classGuid) {
        super(context);
        this.classGuid = classGuid;
        setOrientation(LinearLayout.VERTICAL);


        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(-2816);

        TextView title = new TextView(context);
        title.setText("Start Selling");
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        title.setTypeface(AndroidUtilities.getTypeface("fonts/mw_bold.ttf"));
        title.setGravity(Gravity.CENTER);
        frameLayout.addView(title, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));


        TextView leadingTextView = new TextView(context);
        leadingTextView.setTextSize(22.0F);
        leadingTextView.setText("What are you selling?");
        leadingTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        leadingTextView.setGravity(Gravity.LEFT);
        leadingTextView.setTypeface(AndroidUtilities.getTypeface("fonts/WorkSans-Medium.ttf"));
        addView(leadingTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 16, 0, 0));

        RecyclerListView gridView = new RecyclerListView(context);
        // The grid uses three columns.
        gridView.setLayoutManager(new GridLayoutManager(context, 3));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setClipToPadding(false);
        gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 12dp on the left and right and 8dp on the top and bottom.
                // Neighbouring items therefore sit 24dp apart horizontally and 16dp apart
                // vertically.
                outRect.set(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            }
        });

        // Progress starts at once. Through setEmptyView further down, this view is visible only
        // while the adapter reports zero items.
        EmptyTextProgressView emptyLayout = new EmptyTextProgressView(context);
        emptyLayout.showProgress();
        addView(emptyLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        gridView.setOnItemClickListener((view, position) -> {

            if (view instanceof TextItemCategoryCell) {

                TextItemCategoryCell categoryCell = (TextItemCategoryCell) view;
                // The tapped cell is redrawn as checked with the last flag true, and then shows
                // its progress indicator.
                categoryCell.setTextAndIcon(((ShopDataSerializer.ProductType) productTypes.get(position)).display_name, ((ShopDataSerializer.ProductType) productTypes.get(position)).create_listing_image, true, true);
                categoryCell.showProgress(true);

                // Skipping the same view keeps a repeated tap from undoing the highlight that was
                // just applied.
                if (previousCell != null && previousCell != view) {
                    previousCell.setTextAndIcon(previousCell.getDisplayName(), previousCell.getPhoto(), false, true);
                    previousCell.showProgress(false);
                }
                previousCell = categoryCell;
            }

            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            // The position indexes productTypes directly, which matches the order in which the
            // adapter binds rows.
            selectedProductType = ((ShopDataSerializer.ProductType) productTypes.get(position)).key;
            LogManager.d("selectedprodhct type from source is " + selectedProductType);

            // The default hook runs first, then the abstract one. The abstract hook fires only for
            // TextItemCategoryCell views and receives the cell while it is still showing progress.
            onItemSelected(selectedProductType);

            if (view instanceof TextItemCategoryCell)
                onItemSelected(selectedProductType, (TextItemCategoryCell) view);


        });

        // With 8dp of padding plus each item's 12dp offset, the outer items sit 20dp from the
        // grid's left and right edges.
        gridView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        gridView.setGlowColor(Color.BLACK);
        gridView.setOverScrollMode(RecyclerListView.OVER_SCROLL_NEVER);

        businessAdapter = new BusinessAdapter(context);
        gridView.setAdapter(businessAdapter);

        addView(gridView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));


        gridView.setEmptyView(emptyLayout);


        // Registering before the request means the reply tagged with this classGuid reaches
        // didReceivedNotification, where replies for other guids are dropped.
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.didConfigrationLoaded);
        ShopDataController.getInstance(UserConfig.selectedAccount).loadSectionConfiguration("product_types", true, classGuid);

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didConfigrationLoaded) {

            // Payload layout: [0] success, [1] section name, [2] item list, [3] guid. Only
            // loaded "product_types" results for this instance's guid are accepted.
            boolean success = (boolean) args[0];
            int guid = (int) args[3];
            if (guid != classGuid || !success || !"product_types".equals(args[1])) {
                return;
            }

            // The delivered list replaces any earlier one. The cast is unchecked, so its elements
            // must really be ProductType for later reads to work.
            productTypes = (ArrayList<ShopDataSerializer.ProductType>) args[2];

            // Calling onShow here reuses its adapter refresh to display the new items.
            onShow();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        final BusinessAdapter businessAdapter = this.businessAdapter;

        // notifyDataSetChanged rebinds every visible cell, which re-derives each cell's checked
        // state from selectedProductType.
        if (businessAdapter != null)
            businessAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onBackPressed(boolean byCheckbox) {
       return super.onBackPressed(byCheckbox);
    }

    /**
     * Empty by default and called on each tap before the abstract overload; subclasses override it
     * when they don't need the cell.
     */
    protected void onItemSelected(String product) {
    }

    protected abstract void onItemSelected(String productKey, TextItemCategoryCell categoryCell);

    /**
     * Reads productTypes and selectedProductType from the enclosing view on every call, so
     * replacing either one takes effect at the next notify.
     */
    private class BusinessAdapter extends RecyclerListView.SelectionAdapter {


        private final Context context;

        public BusinessAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Returns zero before the list loads, which keeps the empty progress view showing.
            return productTypes.size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All rows share one view type and one cell class.
            return new RecyclerListView.Holder(new TextItemCategoryCell(context));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextItemCategoryCell view = (TextItemCategoryCell) holder.itemView;

            ShopDataSerializer.ProductType productType = (ShopDataSerializer.ProductType) productTypes.get(position);
            // Objects.equals accepts a null selection, so before any tap no row with a non-null
            // key is checked.
            boolean checked = Objects.equals(productType.key, selectedProductType);
            // The checked state is recomputed on every bind, so a recycled cell doesn't keep the
            // highlight of the row it showed before.
            view.setTextAndIcon(productType.display_name, productType.create_listing_image, checked, false);

        }


    }
}
