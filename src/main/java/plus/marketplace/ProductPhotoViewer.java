/*
 * Shows a list of product images as a horizontal, full-screen pager on black. A RecyclerView with
 * a horizontal LinearLayoutManager draws one image per page. A PagerSnapHelper settles each swipe
 * on a single page. Scroll events feed the first fully visible position into updateTitle, which
 * keeps the title as a "current / total" count.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;

import plus.marketplace.data.ShopDataSerializer;

/** The given photos full screen, one page each, swiped sideways; the title counts them. */
public class ProductPhotoViewer extends BaseFragment {

    /**
     * The list is kept as given and read by the adapter for both count and binding.
     */
    private final ArrayList<ShopDataSerializer.ProductImage> photos;

    public ProductPhotoViewer(ArrayList<ShopDataSerializer.ProductImage> photos) {
        this.photos = photos;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackgroundColor(Color.BLACK);
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setItemsColor(Color.WHITE, false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        RecyclerView pager = new RecyclerView(context);
        pager.setBackgroundColor(Color.BLACK);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // Snapping makes each swipe settle on one whole page instead of scrolling freely.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                BackupImageView imageView = new BackupImageView(context);
                // Each image fills the pager both ways, so exactly one photo shows per page.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ShopDataSerializer.ProductImage photo = photos.get(position);
                // Prefers the absolute URL and falls back to the photo path. The small copy goes
                // in the thumbnail slot of setImage.
                String path = photo.photo_absoulteurl != null ? photo.photo_absoulteurl : photo.photo;
                ((BackupImageView) holder.itemView).getImageReceiver().setImage(null, null, ImageLocation.getForPath(path), null, ImageLocation.getForPath(photo.small), null, null, 0, null, null, 0);
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // While a swipe is between pages no item is fully visible and the position is
                // negative; updateTitle then leaves the title unchanged.
                updateTitle(layoutManager.findFirstCompletelyVisibleItemPosition());
            }
        });
        // Sets the first title before any scroll happens, e.g. "1 / 3" for three photos.
        updateTitle(0);
        fragmentView = pager;
        return fragmentView;
    }

    private void updateTitle(int position) {
        // Negative positions are skipped; the count is 1-based, so position 2 of 5 reads "3 / 5".
        if (position >= 0) {
            actionBar.setTitle(String.format(Locale.US, "%d / %d", position + 1, photos.size()));
        }
    }
}
