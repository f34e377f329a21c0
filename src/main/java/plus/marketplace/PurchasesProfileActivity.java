/*
 * Shows the user's escrow purchases through the MarketListFragment hooks, loading pages from
 * ServicesDataController. Each response is an array holding the page's items and its next link.
 * Each row shows the item, the amount, the payment and escrow statuses, and the date; a tap opens
 * the order by its uuid.
 */
package plus.marketplace;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import plus.marketplace.escrow.OrderModel;
import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesDataController;

/** The escrow orders the user bought, newest first, with their status; a tap opens the order. */
public class PurchasesProfileActivity extends MarketListFragment {

    private int reqId;

    @Override
    public void onFragmentDestroy() {
        ServicesDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    @Override
    protected String getTitle() {
        return LocaleController.getString(R.string.MarketPurchases);
    }

    @Override
    protected void loadPage(String next) {
        reqId = ServicesDataController.getInstance(currentAccount).getEscrowPurchases(next, (response, error) -> {
            // A successful response is a two-element array of items and next link. On error a pair
            // of nulls is passed, so onPageLoaded sees no items and no link, together with the
            // error.
            Object[] page = error == null ? (Object[]) response : new Object[]{null, null};
            onPageLoaded((ArrayList<?>) page[0], (String) page[1], error);
        });
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        OrderModel order = (OrderModel) item;
        // Without an item the order's uuid stands in as the title, and no photo is shown.
        String title = order.item != null ? order.item.title : order.uuid;
        String photo = order.item != null && order.item.picture != null ? order.item.picture.photo : null;
        String status = order.escrow_status_text;
        // A payment status, when present, goes in front: "Paid" and "Held" give "Paid · Held".
        if (!ShopUtils.isEmpty(order.payment_status_text)) {
            status = order.payment_status_text + " \u00B7 " + status;
        }
        // Final subtitle: amount, status, then date, each separated by a middle dot.
        cell.setData(photo, title, ShopUtils.formatCurrency(order.amount) + " \u00B7 " + status + " \u00B7 " + ShopUtils.formatShopDate(order.created_at), divider);
    }

    @Override
    protected void onItemClick(Object item) {
        presentFragment(new plus.marketplace.escrow.EscrowDetailFragment(((OrderModel) item).uuid, "source"));
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString(R.string.MarketNoPurchases);
    }
}
