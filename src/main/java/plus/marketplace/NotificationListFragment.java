/*
 * Shows the marketplace notifications as a paged list through the shared MarketListFragment hooks.
 * Each page is requested through ShopDataController and handed back to onPageLoaded. Only the
 * latest request id is kept, so it can be cancelled when the screen closes. A tapped notification
 * is routed by its action and ui strings to a category, search, product, posts, profile or
 * new-listing screen.
 */
package plus.marketplace;

import android.os.Bundle;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/**
 * The marketplace notifications from the server, newest first; a tap opens what one points to,
 * as the in-app notice on the home screen does.
 */
public class NotificationListFragment extends MarketListFragment {

    /**
     * Id of the page request last started by loadPage; each new page overwrites it.
     */
    private int reqId;

    @Override
    public void onFragmentDestroy() {
        // Cancels the outstanding page request so its callback does not reach a destroyed
        // fragment.
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    @Override
    protected String getTitle() {
        return LocaleController.getString(R.string.MarketNotifications);
    }

    @Override
    protected void loadPage(String next) {
        // The count from the server is ignored; the next link alone drives paging.
        reqId = ShopDataController.getInstance(currentAccount).loadNotifications(next, (response, error, nextLink, count) ->
                onPageLoaded((ArrayList<?>) response, nextLink, error));
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.Notification notification = (ShopDataSerializer.Notification) item;
        // Subtitle is the description, a middle dot, then the formatted creation date, e.g. "Price
        // dropped · " followed by the date.
        cell.setData(notification.photo, notification.title, notification.desc + " \u00B7 " + ShopUtils.formatShopDate(notification.created_at), divider);
    }

    @Override
    protected void onItemClick(Object item) {
        open((ShopDataSerializer.Notification) item);
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString(R.string.MarketNoNotifications);
    }

    /** What the notification points to: a category, the search, a product, the user's posts, the account or a new listing. */
    private void open(ShopDataSerializer.Notification notification) {
        // Only "open" notifications with a ui target do anything; every other action, or a null
        // ui, is ignored on tap.
        if (!"open".equals(notification.action) || notification.ui == null) {
            return;
        }
        // A "cat_" prefix names a business category: "cat_food" yields type "food", used as both
        // the title and bus_type, with an empty image.
        if (notification.ui.startsWith("cat_")) {
            String type = notification.ui.substring(4);
            Bundle args = new Bundle();
            args.putString("title", type);
            args.putString("bus_type", type);
            args.putString("bus_image", "");
            presentFragment(new BusinessCategoryFragment(args));
            return;
        }
        // A ui value that matches no case, e.g. an unknown screen name, falls through and opens
        // nothing.
        switch (notification.ui) {
            case "search":
                presentFragment(new SearchProductActivity());
                break;
            case "product":
                // A productId of 0 means no product, so the tap does nothing.
                if (notification.productId != 0) {
                    ShopUtils.openProductDetailUi(this, notification.productId, "notification");
                }
                break;
            case "posts":
                presentFragment(new MyProductFragment());
                break;
            case "profile":
                presentFragment(new UserProfileActivity());
                break;
            case "sell":
                presentFragment(new plus.marketplace.listing.ProductListActivity(null));
                break;
        }
    }
}
