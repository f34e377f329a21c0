/*
 * A horizontal strip of product types, each a round icon above its name, with an optional 40dp
 * header whose link lists every type. The constructor registers for didConfigrationLoaded and
 * calls update. That asks ShopDataController for the "product_types" section, tagged with this
 * view's own guid. The notification is accepted only when its guid and section match. It replaces
 * the list and refreshes the adapter. Taps and the More link go to the Delegate. onDestroy must be
 * called to remove the observer.
 */
package plus.marketplace.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;

/**
 * The category strip: the product types of the "product_types" layout, each an icon above its
 * name. It loads them itself (the saved copy first); a header, when set, links to all of them.
 */
@SuppressLint("ViewConstructor")
public class BusinessContainer extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate {

    public interface Delegate {
        void didBusSelected(ShopDataSerializer.ProductType type);

        void didMorePressed(ArrayList<ShopDataSerializer.ProductType> types);
    }

    /**
     * Tags this container's requests. Replies meant for other requesters of the same section are
     * ignored in didReceivedNotification.
     */
    private final int classGuid = ConnectionsManager.generateClassGuid();
    private final HeaderMoreCell headerCell;
    private final RecyclerListView listView;
    /**
     * Starts empty, so the adapter shows nothing until the first successful reply replaces the
     * whole list.
     */
    private ArrayList<ShopDataSerializer.ProductType> types = new ArrayList<>();
    private Delegate delegate;
    /**
     * loading and loaded together stop update from sending a second request while one is pending
     * or after a success.
     */
    private boolean loading;
    private boolean loaded;

    public BusinessContainer(Context context, BaseFragment fragment) {
        super(context);
        // Reads types when tapped, so the More link always passes the current list.
        headerCell = new HeaderMoreCell(context) {
            @Override
            protected void onMorePressed() {
                if (delegate != null) {
                    delegate.didMorePressed(types);
                }
            }
        };
        headerCell.setVisibility(GONE);
        addView(headerCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP | Gravity.LEFT));

        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // With no item animator, notifyDataSetChanged redraws the tiles at once.
        listView.setItemAnimator(null);
        // Nested scrolling is turned off so the strip's horizontal scrolling does not feed into a
        // parent's nested scroll.
        listView.setNestedScrollingEnabled(false);
        // With clipping off, the 6dp side padding is only an inset, and tiles can scroll through
        // it.
        listView.setClipToPadding(false);
        listView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each tile gets 4dp on both sides. That makes 8dp between tiles and 10dp at the
                // strip's ends, together with the 6dp padding.
                outRect.left = outRect.right = AndroidUtilities.dp(4);
            }
        });
        listView.setAdapter(new Adapter());
        listView.setOnItemClickListener((view, position) -> {
            // Checks the bounds because a click can report a position the current list does not
            // have.
            if (delegate != null && position >= 0 && position < types.size()) {
                delegate.didBusSelected(types.get(position));
            }
        });
        // The strip is 96dp tall. setHeader moves it down when the header is shown.
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 96, Gravity.TOP | Gravity.LEFT));

        // Registered before update sends the request, so the reply to this view's request is not
        // missed.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didConfigrationLoaded);
        update();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** A title above the strip, with a "More" link to all the types; empty hides it. */
    public void setHeader(String header) {
        boolean show = !TextUtils.isEmpty(header);
        headerCell.setVisibility(show ? VISIBLE : GONE);
        // The header text and link are set even when the header is hidden. The link always reads
        // the uppercased "More" with the arrow icon.
        headerCell.setHeaderTextAndIcon(header, "More".toUpperCase(), R.drawable.message_arrow);
        ((LayoutParams) listView.getLayoutParams()).topMargin = show ? AndroidUtilities.dp(40) : 0;
        listView.requestLayout();
    }

    /** Loads the types unless they are loaded or loading. */
    public void update() {
        // After a failure, loading is reset and loaded stays false, so a later call tries again.
        if (loading || loaded) {
            return;
        }
        loading = true;
        ShopDataController.getInstance(currentAccount).loadSectionConfiguration("product_types", true, classGuid);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // As read here: args[0] is the success flag, args[1] the section name, args[2] the loaded
        // list, and args[3] the guid of the requester.
        if (id == NotificationCenter.didConfigrationLoaded && (int) args[3] == classGuid && "product_types".equals(args[1])) {
            loading = false;
            // On failure the previous types are kept, and only the loading flag is cleared.
            if ((boolean) args[0]) {
                loaded = true;
                types = (ArrayList<ShopDataSerializer.ProductType>) args[2];
                listView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didConfigrationLoaded);
    }

    private class Adapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerListView.Holder(new TypeCell(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TypeCell) holder.itemView).setType(types.get(position));
        }

        @Override
        public int getItemCount() {
            return types.size();
        }
    }

    private static class TypeCell extends LinearLayout {

        private final BackupImageView imageView;
        private final TextView nameTextView;

        TypeCell(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            imageView = new BackupImageView(context);
            // A 28dp radius on the 56dp view, over a white circle background, makes a round icon.
            imageView.setRoundRadius(AndroidUtilities.dp(28));
            imageView.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(56), Theme.getColor(Theme.key_windowBackgroundWhite)));
            addView(imageView, LayoutHelper.createLinear(56, 56, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
            nameTextView = new TextView(context);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nameTextView.setSingleLine(true);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setGravity(Gravity.CENTER);
            // The name row is 72dp wide, wider than the icon, and is cut to one line with an
            // ellipsis.
            addView(nameTextView, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 6, 0, 0));
        }

        void setType(ShopDataSerializer.ProductType type) {
            nameTextView.setText(type.display_name);
            // The icon is requested with the "56_56" filter, matching its 56dp view.
            imageView.setImage(type.icon, "56_56", null);
        }
    }
}
