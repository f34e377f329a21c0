/*
 * Shows the marketplace account of the current Telegram account and offers logging out. The screen
 * first shows the user cached in PlusUserConfig, so it has content at once. It then asks the
 * server for a fresh copy and rebuilds the list when that copy arrives. fillItems builds the rows
 * from whichever user is stored. The log-out row is always present. Tapping it clears the account
 * through PlusUserConfig and closes the screen.
 */
package plus.marketplace;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalRecyclerView;

import plus.PlusUserConfig;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/** The user's marketplace account (name, phone, username) and logging out of it. */
public class UserProfileActivity extends BaseFragment {

    /**
     * The item id of the log-out row. All other rows use id 0, so the click handler ignores taps
     * on them.
     */
    private static final int LOG_OUT = 1;

    private ShopDataSerializer.User user;
    private UniversalRecyclerView listView;

    @Override
    public boolean onFragmentCreate() {
        // The cached user may be null. fillItems then shows a loading line until the server reply
        // arrives.
        user = PlusUserConfig.getInstance(currentAccount).getHulugramUser();
        // A failed reply changes nothing, so the cached user, or the loading line, stays on
        // screen.
        ShopDataController.getInstance(currentAccount).loadUserSelf((response, error) -> {
            if (error == null) {
                user = (ShopDataSerializer.User) response;
                // The reply may come before createView, when there is no list yet. The stored user
                // is then used when the list is first filled.
                if (listView != null) {
                    listView.adapter.update(true);
                }
            }
        });
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketAccount));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = frameLayout;
        listView = new UniversalRecyclerView(this, this::fillItems, (item, view, position, x, y) -> {
            if (item.id == LOG_OUT) {
                // Logs out first and then closes, so the screen is never left showing an account
                // that no longer exists.
                PlusUserConfig.getInstance(currentAccount).logout();
                finishFragment();
            }
        }, null);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (user != null) {
            // An empty last name is left out. For example, "Ann" with no last name gives "Ann",
            // and "Ann" with "Lee" gives "Ann Lee".
            String name = ShopUtils.isEmpty(user.last_name) ? user.first_name : user.first_name + " " + user.last_name;
            items.add(UItem.asHeader(LocaleController.getString(R.string.MarketAccount)));
            items.add(UItem.asButton(0, LocaleController.getString(R.string.MarketAccountName), name));
            items.add(UItem.asButton(0, LocaleController.getString(R.string.MarketAccountPhone), user.phone_number));
            // A username gets an "@" in front. An empty username passes null, so the row shows no
            // value.
            items.add(UItem.asButton(0, LocaleController.getString(R.string.MarketAccountUsername), ShopUtils.isEmpty(user.username) ? null : "@" + user.username));
            items.add(UItem.asShadow(null));
        } else {
            items.add(UItem.asShadow(LocaleController.getString(R.string.MarketLoading)));
        }
        // Added on both branches, so the user can log out even while the account is still loading.
        items.add(UItem.asButton(LOG_OUT, LocaleController.getString(R.string.MarketLogOut), null));
    }
}
