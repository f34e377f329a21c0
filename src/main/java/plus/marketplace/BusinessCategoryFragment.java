/*
 * Fills a MarketListFragment with the products of one business type. loadPage asks
 * ShopDataController for the first or next page tagged with this fragment's classGuid, and the
 * answer comes back through NotificationCenter.productsDidLoaded rather than a callback.
 * didReceivedNotification keeps only answers for this guid and business type and hands them to
 * onPageLoaded. The observer lives from onFragmentCreate to onFragmentDestroy.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/** The products of one business type, paged, under its image and title. Bundle{title, bus_type, bus_image}. */
public class BusinessCategoryFragment extends MarketListFragment implements NotificationCenter.NotificationCenterDelegate {

    private String title;
    private String busType;
    private String busImage;

    public BusinessCategoryFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        title = getArguments().getString("title");
        busType = getArguments().getString("bus_type");
        busImage = getArguments().getString("bus_image");
        // Registered before super.onFragmentCreate, so any load that call starts already has its
        // answer observed.
        getNotificationCenter().addObserver(this, NotificationCenter.productsDidLoaded);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.productsDidLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // [0] success, [1] list or APIError, [2] guid, [3] next, [4] business key
        if (id == NotificationCenter.productsDidLoaded && (int) args[2] == classGuid && busType != null && busType.equals(args[4])) {
            boolean ok = (boolean) args[0];
            // On success args[1] is the list and the error is null; on failure the list is null
            // and args[1] is the APIError. The next link is passed in both cases.
            onPageLoaded(ok ? (ArrayList<?>) args[1] : null, (String) args[3], ok ? null : (APIError) args[1]);
        }
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void loadPage(String next) {
        // A null next link means the first page; otherwise the link is used to continue.
        if (next == null) {
            ShopDataController.getInstance(currentAccount).loadProductsForBusType(busType, null, classGuid);
        } else {
            ShopDataController.getInstance(currentAccount).loadMoreProdcutForCategory(next, busType, classGuid);
        }
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        cell.setData(productPhoto(product), product.title, productSubtitle(product), divider);
    }

    @Override
    protected void onItemClick(Object item) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        // A product without shopSnip opens with channel 0.
        ShopUtils.openProductDetailUi(this, product.shopSnip != null ? product.shopSnip.channel : 0, product.id);
    }

    @Override
    protected String getEmptyText() {
        return LocaleController.getString("NoProductsFound", R.string.NoProductsFound);
    }

    @Override
    protected View createHeaderView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        BackupImageView imageView = new BackupImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(8));
        imageView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        imageView.setImage(ImageLocation.getForPath(busImage), null, null, null);
        layout.addView(imageView, LayoutHelper.createFrame(56, 56, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The title starts at 88dp: the image's 16dp margin, plus its 56dp width, plus a 16dp gap.
        layout.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 88, 0, 16, 0));
        // At least 80dp tall, so the 56dp image keeps a margin above and below it.
        layout.setMinimumHeight(AndroidUtilities.dp(80));
        return layout;
    }
}
