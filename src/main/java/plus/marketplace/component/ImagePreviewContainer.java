/*
 * Shows the product's images as a horizontal row of 56dp thumbnails in a RecyclerListView and
 * outlines the one at selected. A tap moves selected, rebinds only the old and new thumbnails,
 * then calls onItemSelected, which subclasses override to react. setImages swaps in a new list and
 * keeps selected inside it.
 */
package plus.marketplace.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/** A strip of the product's pictures, small; the tapped one is outlined and reported. */
public class ImagePreviewContainer extends FrameLayout {

    private final RecyclerListView listView;
    /**
     * Elements must be ShopDataSerializer.ProductImage because onBindViewHolder casts them. The
     * field is never null, since setImages replaces null with an empty list.
     */
    private ArrayList images = new ArrayList();
    /**
     * Position of the outlined thumbnail; it starts at 0, so the first image is outlined.
     */
    private int selected;

    public ImagePreviewContainer(Context context, BaseFragment fragment) {
        super(context);
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listView.setPadding(AndroidUtilities.dp(13), AndroidUtilities.dp(8), AndroidUtilities.dp(13), AndroidUtilities.dp(8));
        listView.setClipToPadding(false);
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BackupImageView imageView = new BackupImageView(parent.getContext());
                imageView.setRoundRadius(AndroidUtilities.dp(6));
                int padding = AndroidUtilities.dp(2);
                imageView.setPadding(padding, padding, padding, padding);
                // A 56dp square with 4dp margins on each side; the 2dp padding leaves room for the
                // 2dp outline drawn as the background.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
                params.leftMargin = params.rightMargin = AndroidUtilities.dp(4);
                imageView.setLayoutParams(params);
                return new RecyclerListView.Holder(imageView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BackupImageView imageView = (BackupImageView) holder.itemView;
                ShopDataSerializer.ProductImage image = (ShopDataSerializer.ProductImage) images.get(position);
                // Uses the small version when present, otherwise the full photo.
                imageView.setImage(image.small != null ? image.small : image.photo, "56_56", null);
                int color = Theme.getColor(Theme.key_featuredStickers_addButton);
                // The selected thumbnail gets a 2dp accent stroke with a 0 (transparent) fill; the
                // others have no background.
                imageView.setBackground(position == selected ? ShopUtils.createRoundStrokeDrwable(AndroidUtilities.dp(8), AndroidUtilities.dp(2), color, 0) : null);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            int old = selected;
            selected = position;
            // Only the previous and new positions are rebound, because no other outline changes;
            // tapping the already selected thumbnail rebinds it twice.
            listView.getAdapter().notifyItemChanged(old);
            listView.getAdapter().notifyItemChanged(position);
            onItemSelected(position);
        });
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 72));
    }

    public void setImages(ArrayList images) {
        // The caller's list is stored as it is, not copied.
        this.images = images != null ? images : new ArrayList();
        // A selection past the new list's end falls back to 0; for example, selected 4 with 3
        // images becomes 0. It is not reset otherwise, so index 1 stays selected across a new list
        // of 3.
        if (selected >= this.images.size()) {
            selected = 0;
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Empty by default; it is called after the outline has already moved.
     */
    protected void onItemSelected(int position) {
    }
}
