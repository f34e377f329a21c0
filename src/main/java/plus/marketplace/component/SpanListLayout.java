/*
 * Shows a horizontally scrolling row of pill-shaped chips, one per product type, and reports which
 * chip the user taps. `setProductTypes` stores the list that the adapter reads and preselects its
 * first entry. The adapter binds each entry to a `TopicView`, marking it active when its key
 * equals the selected product's key. A tap scrolls a partly hidden chip into view. When a delegate
 * is set, the tap also replaces the selection, notifies the delegate and rebinds every row so the
 * old and new chips swap styles.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataSerializer;

public class SpanListLayout extends FrameLayout  {

    private RecyclerListView listView;
    private ActionAdapter actionAdapter;
    /**
     * Shared with the adapter, which reads its size and entries directly, so this list is the
     * single source of rows.
     */
    private ArrayList<ShopDataSerializer.ProductType> productTypes = new ArrayList<>();
    /**
     * Compared by `key` during binding, so an equal-keyed but distinct object still counts as
     * selected.
     */
    private ShopDataSerializer.ProductType selectedProduct;
    private ShopActionDelegate shopActionDelegate;
    private LinearLayoutManager horizontalLayoutManager;
    public SpanListLayout(@NonNull Context context) {
        super(context);

        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        setLayoutAnimation(null);
        // Predictive animations are turned off and the item animator is null, so the full rebind
        // after each tap redraws the chips at once without animating.
        horizontalLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
        setClipToPadding(false);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(horizontalLayoutManager);
        listView.setAdapter(actionAdapter = new ActionAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            // Scrolls just enough to reveal a clipped chip. If left is -30 px, the list scrolls by
            // -30 - dp(8), leaving an 8 dp gap at the start. If right is 400 and the width is 360,
            // it scrolls by 40 so the chip ends at the edge.
            int left = view.getLeft();
            int right = view.getRight();
            if(left < 0) {
                listView.smoothScrollBy(left - AndroidUtilities.dp(8), 0);
            } else if(right > getMeasuredWidth()) {
                listView.smoothScrollBy(right - getMeasuredWidth(), 0);
            }
            // Without a delegate a tap only scrolls, and the selection and highlight stay
            // unchanged.
            if(shopActionDelegate != null) {
                selectedProduct = productTypes.get(position);
                shopActionDelegate.onActionSelected(selectedProduct);
                if(actionAdapter != null) {
                    // A full refresh is used because both the previously selected row and the
                    // tapped row must change style.
                    actionAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A raw 16 pixels, not dp, is placed before every chip, including the first.
                outRect.left = 16;
            }
        });
        addView(listView, LayoutHelper.createFrame(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProductTypes(ArrayList<ShopDataSerializer.ProductType> productTypes) {
        // The list is kept as given, not copied. A null argument would throw at `isEmpty`, and an
        // empty list leaves any earlier selection in place.
        this.productTypes = productTypes;
        if(!productTypes.isEmpty()) {
            selectedProduct = productTypes.get(0);
        }
    }

    public void setShopActionDelegate(ShopActionDelegate shopActionDelegate) {
        this.shopActionDelegate = shopActionDelegate;
    }

    private class ActionAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ActionAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
          return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TopicView view = new TopicView(mContext);
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicView topicView = (TopicView) holder.itemView;
            ShopDataSerializer.ProductType productType = productTypes.get(position);
            // A null entry is not rebound, so the recycled view keeps whatever it showed before.
            boolean isSelected = selectedProduct!= null && productType != null && selectedProduct.key.equals(productType.key);
            if(productType != null) {
                topicView.setData(productType.display_name, productType.icon, isSelected);
            }
        }

        @Override
        public int getItemCount() {
            return productTypes.size();
        }
    }

    /**
     * A chip made of a 16×16 round icon followed by a single-line label 4 dp to its right, drawn
     * over a rounded background whose colours depend on whether it is active.
     */
    public static class TopicView extends LinearLayout {

        private final BackupImageView iconView;
        private final TextView nameTextView;
        private boolean isActive;
        private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TopicView(Context context) {
            super(context);
            setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
            setGravity(Gravity.CENTER);
            // LinearLayout skips `onDraw` by default, and the background below is painted only
            // because this is enabled.
            setWillNotDraw(false);
            setClipToPadding(false);
            iconView = new BackupImageView(context);
            iconView.setRoundRadius(AndroidUtilities.dp(24));
            addView(iconView, LayoutHelper.createLinear(16, 16));
            nameTextView = new TextView(context);
            nameTextView.setGravity(Gravity.CENTER);
            nameTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            if (Build.VERSION.SDK_INT >= 21) {
                nameTextView.setLetterSpacing(0.1f);
            }
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameTextView.setSingleLine(true);
            nameTextView.setIncludeFontPadding(false);
            backgroundPaint.setColor(Theme.getColor(Theme.key_windowBackgroundGray));
            addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 4, 0, 0, 0));
        }
        /**
         * Stores the active flag before `updateColors`, which reads it to choose the colours.
         */
        public void setData(String title, String iconPath, boolean isActive) {
            this.isActive = isActive;
            nameTextView.setText(title);
            iconView.setVisibility(VISIBLE);
            iconView.setImage(iconPath, null, null);
            updateColors();
        }

        public void updateColors() {
            // An active chip is blue with white text, and an inactive one is white with black
            // text. `invalidate` makes `onDraw` repaint with the new paint colour.
            if(isActive) {
                backgroundPaint.setColor(Theme.getColor(Theme.key_dialogTextBlue));
            } else {
                backgroundPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            nameTextView.setTextColor(isActive ? Color.WHITE : Theme.getColor(Theme.key_dialogTextBlack));
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Fills the whole measured area, including the padding, before the children draw on
            // top.
            canvas.drawRoundRect(0,0, getMeasuredWidth(), getMeasuredHeight(), AndroidUtilities.dp(24), AndroidUtilities.dp(24), backgroundPaint);
        }
    }

    /**
     * Called from the list's click handler with the tapped product type, after the selection has
     * been updated.
     */
    public interface ShopActionDelegate {
        void onActionSelected(ShopDataSerializer.ProductType productType);
    }
}
