/*
 * Lists every shop from a remote listing in MarketListFragment's paged list. loadPage asks
 * ShopDataController for a page. The reply comes back as a didRemoteDataLoaded notification, which
 * is matched to this screen by classGuid and TYPE before it goes to onPageLoaded. Each row shows
 * the shop's picture, its title with a check mark when verified, and its product count, prefixed
 * by the rating when the shop has ratings.
 */
package plus.marketplace;

import android.os.Bundle;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/** All the shops behind the marketplace's shop strip, paged from its remote; a shop opens its profile. */
public class InstaShopFragment extends MarketListFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Tag sent with every request and checked on every reply, so replies for other remote lists
     * are ignored.
     */
    private static final String TYPE = "ui_shop_horizontal";

    /**
     * Address of the first page; later pages use the next link from each reply.
     */
    private final String remote;
    /**
     * Passed unchanged with every page request.
     */
    private final String extra;

    public InstaShopFragment(String remote, String extra) {
        this.remote = remote;
        this.extra = extra;
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered before super.onFragmentCreate, which requests the first page, so that page's
        // reply finds the observer in place.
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
            // On failure args[2] holds the APIError instead of a list, so exactly one of page and
            // error is non-null.
            onPageLoaded(ok ? (ArrayList<?>) args[2] : null, (String) args[4], ok ? null : (APIError) args[2]);
        }
    }

    @Override
    protected String getTitle() {
        return LocaleController.getString("MarketShops", R.string.MarketShops);
    }

    @Override
    protected void loadPage(String next) {
        // next is null only for the first page, which then comes from remote.
        ShopDataController.getInstance(currentAccount).loadRemoteData(next != null ? next : remote, TYPE, extra, classGuid);
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.ShopSnip shop = (ShopDataSerializer.ShopSnip) item;
        String info = LocaleController.formatString("ShopProductCount", R.string.ShopProductCount, shop.count);
        // The rating prefix appears only when at least one rating exists, e.g. average 4.5 from 12
        // ratings, then a middle dot, then the product count.
        if (shop.rating_count > 0) {
            info = LocaleController.formatString("ShopRating", R.string.ShopRating, String.valueOf(shop.rating_average), shop.rating_count) + " \u00B7 " + info;
        }
        // A shop with no profile picture passes null as the photo path.
        cell.setData(shop.profile_picture != null ? shop.profile_picture.photo : null, shop.is_verified ? shop.title + " \u2714" : shop.title, info, divider);
    }

    @Override
    protected void onItemClick(Object item) {
        Bundle bundle = new Bundle();
        // The shop's channel is converted to the client's chat id with ShopUtils.toClientChannelId
        // before its profile opens.
        bundle.putLong("chat_id", ShopUtils.toClientChannelId(((ShopDataSerializer.ShopSnip) item).channel));
        presentFragment(new BusinessProfileActivity(bundle));
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString("MarketNoShops", R.string.MarketNoShops);
    }
}
