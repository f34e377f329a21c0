/*
 * Shows all collections in the shared paged list. It starts from the collections and the next link
 * that the constructor receives, already loaded elsewhere. Later pages are requested by next link
 * through ShopDataController and arrive as didRemoteDataLoaded notifications, matched to this
 * screen by classGuid and TYPE. Each row shows the collection's photo, title and item count, with
 * the description appended when there is one.
 */
package plus.marketplace;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/** All collections: those the grid already holds, then the next pages; one opens CollectionFragment. */
public class MoreCollectionFragment extends MarketListFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Tag sent with every request and checked on every reply.
     */
    private static final String TYPE = "ui_collection_list";

    public MoreCollectionFragment(ArrayList<ShopDataSerializer.Collection> collections, String next) {
        // A null list leaves items empty, so the first load in onFragmentCreate runs.
        if (collections != null) {
            items.addAll(collections);
        }
        nextLink = next;
        // Without a next link the seeded list is final: loadMore does nothing, and if the list is
        // empty the empty text shows.
        endReached = next == null;
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered before super.onFragmentCreate, which may request a page.
        getNotificationCenter().addObserver(this, NotificationCenter.didRemoteDataLoaded);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.didRemoteDataLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // [0] success, [1] type, [2] list or APIError, [3] guid, [4] next, [5] count, [6] key
        if (id == NotificationCenter.didRemoteDataLoaded && (int) args[3] == classGuid && TYPE.equals(args[1])) {
            boolean ok = (boolean) args[0];
            // On failure args[2] carries the APIError instead of the list.
            onPageLoaded(ok ? (ArrayList<?>) args[2] : null, (String) args[4], ok ? null : (APIError) args[2]);
        }
    }

    @Override
    protected String getTitle() {
        return LocaleController.getString("MarketCollections", R.string.MarketCollections);
    }

    @Override
    protected void loadPage(String next) {
        // No first-page address is passed, so pages come only from the seeded next link and the
        // links that follow it.
        ShopDataController.getInstance(currentAccount).loadRemoteData(next, TYPE, null, classGuid);
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.Collection collection = (ShopDataSerializer.Collection) item;
        // Example: 8 items and the description "Summer" give the count text, a middle dot, then
        // "Summer".
        String info = LocaleController.formatString("CollectionItemCount", R.string.CollectionItemCount, collection.item_count);
        if (!ShopUtils.isEmpty(collection.description)) {
            info += " \u00B7 " + collection.description;
        }
        // A collection with no photo passes null as the path.
        cell.setData(collection.photo != null ? collection.photo.photo : null, collection.title, info, divider);
    }

    @Override
    protected void onItemClick(Object item) {
        presentFragment(new CollectionFragment((ShopDataSerializer.Collection) item));
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString("MarketNoCollections", R.string.MarketNoCollections);
    }
}
