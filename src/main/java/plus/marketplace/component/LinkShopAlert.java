/*
 * Bottom sheet that lists the user's shops as tappable rows under a title, a status line and a
 * Create New Shop row. The constructor registers for didShopsSelfLoaded and asks
 * ShopDataController to load, tagging the request with classGuid. didReceivedNotification accepts
 * only responses carrying that guid, appends their shops to admins and to the rows, and asks again
 * while a continuation string comes back. Taps go to the Delegate, and dismiss unregisters the
 * observer.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.net.APIError;

/**
 * Picks one of the shops the user runs (FOR_LISTING: to list a product in it), or asks for a new
 * one. The shops load when the sheet opens.
 */
public class LinkShopAlert extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Any other type value gets the generic LinkShopTitle title.
     */
    public static final int FOR_LISTING = 1;

    /**
     * onShopClicked receives the shop's channel id together with its admin record; onAddClicked
     * receives the admins list gathered so far.
     */
    public interface Delegate {
        void onShopClicked(long chatId, ShopDataSerializer.ShopAdmin admin);

        void onAddClicked(ArrayList<ShopDataSerializer.ShopAdmin> admins);
    }

    /**
     * Unique tag sent with every load, so didShopsSelfLoaded responses for other requesters are
     * ignored.
     */
    private final int classGuid = ConnectionsManager.generateClassGuid();
    private final LinearLayout shopsLayout;
    private final TextView infoTextView;
    /**
     * Grows with each loaded batch and is never cleared, so it holds every shop loaded since the
     * sheet opened.
     */
    private final ArrayList<ShopDataSerializer.ShopAdmin> admins = new ArrayList<>();
    private Delegate delegate;

    public LinkShopAlert(BaseFragment fragment, int type) {
        super(fragment.getParentActivity(), false);
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setText(LocaleController.getString(type == FOR_LISTING ? "LinkShopForListing" : "LinkShopTitle", type == FOR_LISTING ? R.string.LinkShopForListing : R.string.LinkShopTitle));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21, 16, 21, 8));

        infoTextView = new TextView(context);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        infoTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        // Shows Loading until the first response replaces it with an error or a choose/none
        // message.
        infoTextView.setText(LocaleController.getString("Loading", R.string.Loading));
        layout.addView(infoTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21, 0, 21, 8));

        shopsLayout = new LinearLayout(context);
        shopsLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(shopsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView addView = row(context, LocaleController.getString("CreateNewShop", R.string.CreateNewShop));
        addView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
        addView.setOnClickListener(v -> {
            if (delegate != null) {
                // Passes the list itself, which can still grow if more batches arrive later.
                delegate.onAddClicked(admins);
            }
        });
        layout.addView(addView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 0, 0, 8));
        setCustomView(layout);

        // The observer is added before the load is requested so its notification is received;
        // dismiss removes it again.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didShopsSelfLoaded);
        ShopDataController.getInstance(currentAccount).loadShopSelf(null, classGuid);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private static TextView row(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
        textView.setBackground(Theme.getSelectorDrawable(false));
        textView.setText(text);
        return textView;
    }

    @Override
    public void dismiss() {
        // Removes the observer added in the constructor, so a dismissed sheet gets no further shop
        // notifications.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didShopsSelfLoaded);
        super.dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The args carry the success flag at 0, the shop list at 1, a continuation string at 2,
        // the APIError at 3 and the request's guid at 4. A different guid belongs to another load
        // and is ignored.
        if (id != NotificationCenter.didShopsSelfLoaded || (int) args[4] != classGuid) {
            return;
        }
        if (!(boolean) args[0]) {
            // On failure the status line shows the error's message, and no further batch is
            // requested.
            infoTextView.setText(((APIError) args[3]).message());
            return;
        }
        admins.addAll((ArrayList<ShopDataSerializer.ShopAdmin>) args[1]);
        for (ShopDataSerializer.ShopAdmin admin : (ArrayList<ShopDataSerializer.ShopAdmin>) args[1]) {
            TextView shopView = row(getContext(), admin.title);
            shopView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onShopClicked(admin.channel, admin);
                }
            });
            shopsLayout.addView(shopView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        // Rewritten after every batch: LinkShopNone while no shop has loaded, LinkShopChoose once
        // any shop exists.
        infoTextView.setText(LocaleController.getString(admins.isEmpty() ? "LinkShopNone" : "LinkShopChoose", admins.isEmpty() ? R.string.LinkShopNone : R.string.LinkShopChoose));
        if (args[2] != null) {
            // A non-null args[2] requests the next batch with the same guid. Its shops are
            // appended the same way, so loading continues until args[2] comes back null.
            ShopDataController.getInstance(currentAccount).loadShopSelf((String) args[2], classGuid);
        }
    }
}
