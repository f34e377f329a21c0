/*
 * Shows the user's liked products in the shared paged list. Pages come from
 * ShopDataController.loadLikedProducts, whose callback goes straight to onPageLoaded. Each row
 * carries a heart: tapping it asks the server to unlike the product, and the row goes only after
 * the server agrees. Tapping the row itself opens the product's detail screen.
 */
package plus.marketplace;

import android.graphics.Color;
import android.widget.Toast;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/** The products the user liked, from the server, paged; the heart unlikes one and takes it off the list. */
public class LikeProductActivity extends MarketListFragment {

    @Override
    protected String getTitle() {
        return LocaleController.getString("SavedProducts", R.string.SavedProducts);
    }

    @Override
    protected void loadPage(String next) {
        // The reply's count is not used, and a null next asks for the first page.
        ShopDataController.getInstance(currentAccount).loadLikedProducts(next, (response, error, nextLink, count) ->
                onPageLoaded((ArrayList<?>) response, nextLink, error));
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        cell.setData(productPhoto(product), product.title, productSubtitle(product), divider);
        // The heart is set on every bind because setData hides the action view on reused rows.
        cell.setAction(R.drawable.like_hart_1, Color.parseColor("#ff2636"), v -> unlike(product));
    }

    private void unlike(ShopDataSerializer.FeaturedProduct product) {
        // Without a shop snippet, the channel is sent as 0.
        long channel = product.shopSnip != null ? product.shopSnip.channel : 0;
        ShopDataController.getInstance(currentAccount).addProductToLikedList(channel, product.id, false, (success, message) -> {
            // The row is removed only after success, so a failed unlike leaves it in the list.
            if (success) {
                items.remove(product);
                updateRows();
            } else if (getParentActivity() != null) {
                Toast.makeText(getParentActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onItemClick(Object item) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        ShopUtils.openProductDetailUi(this, product.shopSnip != null ? product.shopSnip.channel : 0, product.id);
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString("NoSavedProducts", R.string.NoSavedProducts);
    }
}
