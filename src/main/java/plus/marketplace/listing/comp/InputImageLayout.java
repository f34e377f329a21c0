/*
 * Shows a listing's photos as a horizontal, 136dp-high list fed by the shared imageInputs list.
 * Positions below the list's size are image cells (type 0); the one after is the add cell (type
 * 1), present only when the row is editable and holds fewer than ten images. Taps go to two
 * overridable hooks: openImage for the add slot and replaceImage for a tile. A tile's delete
 * action removes its entry here and renumbers the rest. Callers replace the contents with
 * setImageInputs or clearImages.
 */
package plus.marketplace.listing.comp;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.component.ProductImageLayout;
import plus.marketplace.listing.cells.ImageAddCell;
import plus.marketplace.listing.cells.ImageInputCell;

/**
 * The listing's photo row: one tile per image, then an add slot while fewer than 10 are set.
 * A read-only row (review) shows the images only.
 */
public class InputImageLayout extends FrameLayout {

    /**
     * Cap on tiles. Once imageInputs holds 10 entries, getItemCount drops the add slot.
     */
    private static final int MAX_IMAGE = 10;

    private final boolean readOnly;
    /**
     * Backing list the adapter reads directly. getImageInputs hands out this same list, so changes
     * made through it show only after the next notifyDataSetChanged (from setImageInputs or
     * removeImage).
     */
    private final ArrayList<ProductImageLayout.ImageInput> imageInputs = new ArrayList<>();
    private final RecyclerListView listView;
    private final RecyclerListView.SelectionAdapter adapter;

    public InputImageLayout(Context context) {
        this(context, false);
    }

    public InputImageLayout(Context context, boolean readOnly) {
        super(context);
        this.readOnly = readOnly;
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // An 8dp gap after every item, the last one included, which together with the 8dp
                // right padding ends the row with 16dp of space.
                outRect.right = AndroidUtilities.dp(8);
            }
        });
        listView.setAdapter(adapter = new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                // In read-only mode every item reports itself disabled.
                return !readOnly;
            }

            @Override
            public int getItemViewType(int position) {
                // Example: with 3 images, positions 0–2 are image cells (type 0) and position 3 is
                // the add cell (type 1).
                return position < imageInputs.size() ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                if (viewType == 0) {
                    // The anonymous subclass routes the tile's delete action to removeImage. The
                    // readOnly flag is passed on to the cell.
                    view = new ImageInputCell(context, readOnly) {
                        @Override
                        protected void onDelete(ProductImageLayout.ImageInput image) {
                            removeImage(image);
                        }
                    };
                } else {
                    view = new ImageAddCell(context);
                }
                return new RecyclerListView.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The add cell needs no binding. An image cell gets its entry and its position.
                if (holder.getItemViewType() == 0) {
                    ((ImageInputCell) holder.itemView).setImage(imageInputs.get(position), position);
                }
            }

            @Override
            public int getItemCount() {
                // Examples: 4 images while editable gives 5 items; 10 images gives 10; in
                // read-only mode the count is just the number of images.
                return imageInputs.size() + (readOnly || imageInputs.size() >= MAX_IMAGE ? 0 : 1);
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            // A position equal to imageInputs.size() can only be the add slot, so openImage
            // receives the current image count.
            if (position < imageInputs.size()) {
                replaceImage(position);
            } else {
                openImage(position);
            }
        });
        // Padding of 16dp on the left and 8dp on the right, with clipToPadding off, lets tiles
        // scroll through the padded area instead of being cut at it.
        listView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(8), 0);
        listView.setClipToPadding(false);
        // The list fills the width, is 136dp high, and has 8dp margins above and below.
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 136, 0, 0, 8, 0, 8));
    }

    /** The add slot (position = the number of images set) was tapped. */
    protected void openImage(int pos) {
    }

    /** An image tile was tapped. */
    protected void replaceImage(int pos) {
    }

    public void setImageInputs(ArrayList<ProductImageLayout.ImageInput> inputs) {
        // The caller's entries are copied into the own list, so later changes to the caller's list
        // don't affect the row. Null simply leaves the row empty.
        imageInputs.clear();
        if (inputs != null) {
            imageInputs.addAll(inputs);
        }
        adapter.notifyDataSetChanged();
    }

    public ArrayList<ProductImageLayout.ImageInput> getImageInputs() {
        return imageInputs;
    }

    /**
     * Counts only entries that hold an image: one with a productImage, or one with a non-empty
     * fileLocation (&& binds tighter than ||). Placeholder entries with neither are not counted,
     * so the result can be lower than getImageInputs().size().
     */
    public int getSetImageCount() {
        int count = 0;
        for (ProductImageLayout.ImageInput input : imageInputs) {
            if (input.productImage != null || input.fileLocation != null && !input.fileLocation.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public void clearImages() {
        setImageInputs(null);
    }

    private void removeImage(ProductImageLayout.ImageInput image) {
        // Null, or an entry no longer in the list (for example, deleted twice), is ignored.
        // remove(Object) matches the entry with equals.
        if (image == null || !imageInputs.remove(image)) {
            return;
        }
        // Renumbers pos so it equals each entry's index again. For example, removing index 1 of 4
        // turns the former indexes 2 and 3 into pos 1 and 2.
        for (int i = 0; i < imageInputs.size(); i++) {
            imageInputs.get(i).pos = i;
        }
        // A full rebind, because every position after the removed one has changed, and so may the
        // presence of the add slot.
        adapter.notifyDataSetChanged();
    }
}
