/*
 * Fed by two requests: loadShopPublic, started on create, fetches the shop, and the base class's
 * paging calls loadPage for its products. createHeaderView builds the header views and updateShop
 * fills them. updateShop runs both when the shop arrives and when the header is built, and does
 * nothing until both exist, so they may come in either order. The shop request is cancelled on
 * destroy.
 */
package plus.marketplace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/**
 * A shop's public profile: photo, name, rating, description, address and phone numbers, then its
 * products, paged. Opened with Bundle{chat_id: the shop's channel, client form}.
 */
public class BusinessProfileActivity extends MarketListFragment {

    /**
     * The shop's channel, from arguments; it keys the shop request, the product pages and the
     * product detail screen.
     */
    private long chatId;
    private ShopDataSerializer.Shop shop;
    /**
     * Kept so onFragmentDestroy can cancel a shop request that has not answered yet.
     */
    private int shopReqId;

    private BackupImageView avatarView;
    private TextView nameView;
    private TextView infoView;
    private TextView descriptionView;
    private TextView addressView;
    private LinearLayout contactsLayout;

    public BusinessProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = getArguments().getLong("chat_id");
        shopReqId = ShopDataController.getInstance(currentAccount).loadShopPublic(chatId, (response, error) -> {
            if (error != null) {
                // The error text goes into the base list, and a row rebuild shows it.
                errorText = error.message();
                updateRows();
            } else {
                shop = (ShopDataSerializer.Shop) response;
                // The answer may come before the header exists; updateShop then returns early, and
                // createHeaderView calls it again later.
                updateShop();
            }
        });
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(shopReqId);
        super.onFragmentDestroy();
    }

    @Override
    protected String getTitle() {
        // The generic title is used until the shop has loaded.
        return shop != null ? shop.title : LocaleController.getString("ShopProfile", R.string.ShopProfile);
    }

    @Override
    protected void loadPage(String next) {
        ShopDataController.getInstance(currentAccount).loadShopProducts(chatId, next, (response, error, nextLink, count) ->
                onPageLoaded((ArrayList<?>) response, nextLink, error));
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        cell.setData(productPhoto(product), product.title, ShopUtils.formatCurrency(product.price), divider);
    }

    @Override
    protected void onItemClick(Object item) {
        ShopUtils.openProductDetailUi(this, chatId, ((ShopDataSerializer.FeaturedProduct) item).id);
    }

    @Override
    protected String getEmptyText() {
        // A closed shop shows its own empty text instead of the no-products text.
        return shop != null && shop.closed ? LocaleController.getString("ShopClosed", R.string.ShopClosed) : LocaleController.getString("ShopNoProducts", R.string.ShopNoProducts);
    }

    @Override
    protected View createHeaderView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        FrameLayout top = new FrameLayout(context);
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(32));
        avatarView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        // Avatar 64dp at 16dp from the left and top; name and info start at 96dp, which is 16 + 64
        // + 16.
        top.addView(avatarView, LayoutHelper.createFrame(64, 64, Gravity.LEFT | Gravity.TOP, 16, 16, 0, 0));
        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        top.addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 20, 16, 0));
        infoView = new TextView(context);
        infoView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        top.addView(infoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 50, 16, 0));
        // The top block is a fixed 92dp: the 16dp top margin, the 64dp avatar, and 12dp below it.
        layout.addView(top, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 92));

        descriptionView = addText(context, layout, Theme.key_windowBackgroundWhiteBlackText);
        addressView = addText(context, layout, Theme.key_windowBackgroundWhiteGrayText);
        contactsLayout = new LinearLayout(context);
        contactsLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contactsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        HeaderCell headerCell = new HeaderCell(context);
        headerCell.setText(LocaleController.getString("ShopProducts", R.string.ShopProducts));
        layout.addView(headerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        updateShop();
        return layout;
    }

    private static TextView addText(Context context, LinearLayout layout, int colorKey) {
        TextView textView = new TextView(context);
        textView.setTextColor(Theme.getColor(colorKey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setVisibility(View.GONE);
        // No weight, 16dp left and right margins, 8dp bottom margin; the view starts hidden until
        // setText gets non-empty text.
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 16, 8));
        return textView;
    }

    private void updateShop() {
        // A null nameView means createHeaderView has not run yet.
        if (shop == null || nameView == null) {
            return;
        }
        actionBar.setTitle(shop.title);
        avatarView.setImage(ImageLocation.getForPath(shop.profilePic != null ? shop.profilePic.photo : null), null, null, null);
        // A verified shop gets a check mark after its name.
        nameView.setText(shop.verified ? shop.title + " \u2714" : shop.title);
        // With no ratings a fixed no-rating text replaces the average and count.
        String rating = shop.rating_count > 0
                ? LocaleController.formatString("ShopRating", R.string.ShopRating, String.valueOf(shop.rating_average), shop.rating_count)
                : LocaleController.getString("ShopNoRating", R.string.ShopNoRating);
        infoView.setText(rating + " \u00B7 " + LocaleController.formatString("ShopProductCount", R.string.ShopProductCount, shop.count));
        setText(descriptionView, shop.description);
        setText(addressView, shop.address);

        // Cleared first, so calling updateShop again does not duplicate the contact rows.
        contactsLayout.removeAllViews();
        ArrayList<String> contacts = new ArrayList<>();
        if (shop.phoneNumbers != null) {
            for (ShopDataSerializer.TelephoneContact contact : shop.phoneNumbers) {
                contacts.add(contact.phonenumber);
            }
        }
        // The leading @ marks a username, and later decides how a tap opens it.
        if (!ShopUtils.isEmpty(shop.contact_username)) {
            contacts.add("@" + shop.contact_username);
        }
        for (String contact : contacts) {
            TextView textView = addText(contactsLayout.getContext(), contactsLayout, Theme.key_windowBackgroundWhiteBlueHeader);
            textView.setText(contact);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(v -> {
                // "@name" opens the name as a Telegram link with ACTION_VIEW; a phone number such
                // as "+123" becomes tel:+123 with ACTION_DIAL.
                Uri uri = contact.startsWith("@") ? Uri.parse("https://t.me/" + contact.substring(1)) : Uri.parse("tel:" + contact);
                getParentActivity().startActivity(new Intent(contact.startsWith("@") ? Intent.ACTION_VIEW : Intent.ACTION_DIAL, uri));
            });
        }
        // Rows are rebuilt so the empty text, such as the closed-shop text, reflects the loaded
        // shop.
        updateRows();
    }

    private static void setText(TextView textView, String text) {
        textView.setText(text);
        // Empty text hides the view, so a missing description or address leaves no gap.
        textView.setVisibility(ShopUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
