/*
 * Loads the shop figures once when the fragment is created and shows them as a list of labelled
 * numbers. The request starts in onFragmentCreate, before any view exists. Its callback fills
 * either data or errorText and then rebuilds the list if the list has been built. fillItems reads
 * those two fields every time the list is rebuilt. While neither is set it shows only a loading
 * line. The request id is kept so that closing the screen cancels a reply that is still pending.
 */
package plus.marketplace;

import android.content.Context;
import android.os.Bundle;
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

import plus.marketplace.data.ShopDataController;

/**
 * The figures the server holds for the user's shops (or for the shop "chat_id" of the arguments):
 * views, contact requests, likes and listings.
 */
public class ShopStatisticFragment extends BaseFragment {

    /**
     * Stays null until a successful reply arrives. fillItems treats null as "not ready" and shows
     * errorText or the loading text instead of the figures.
     */
    private ShopDataController.OverviewData data;
    private String errorText;
    private UniversalRecyclerView listView;
    /**
     * The id of the statistics request, kept only so onFragmentDestroy can cancel it.
     */
    private int reqId;

    public ShopStatisticFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Without arguments, 0 is passed as the chat id.
        long chatId = getArguments() != null ? getArguments().getLong("chat_id") : 0;
        reqId = ShopDataController.getInstance(currentAccount).loadShopStatistics(chatId, (response, error) -> {
            if (error == null) {
                data = (ShopDataController.OverviewData) response;
            } else {
                // Falls back to the generic load-failed text when the error carries no message.
                errorText = error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed);
            }
            // The reply can arrive before createView has built the list. In that case nothing is
            // updated here, and fillItems picks up the stored result when the list is first
            // filled.
            if (listView != null) {
                listView.adapter.update(true);
            }
        });
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketStatistics));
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
        // The list's rows come only from fillItems. No click handler is passed, so the figure rows
        // do nothing when tapped.
        listView = new UniversalRecyclerView(this, this::fillItems, null, null);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (data == null) {
            items.add(UItem.asShadow(errorText != null ? errorText : LocaleController.getString(R.string.MarketLoading)));
            return;
        }
        items.add(UItem.asHeader(LocaleController.getString(R.string.MarketStatistics)));
        items.add(figure(R.string.MarketStatViews, data.totalViews));
        items.add(figure(R.string.MarketStatContacts, data.totalLeads));
        items.add(figure(R.string.MarketStatLikes, data.totalLikes));
        // A missing listedProducts block shows as 0 rather than failing. The same rule applies to
        // the declined count below.
        items.add(figure(R.string.MarketStatListings, data.listedProducts != null ? data.listedProducts.active : 0));
        items.add(figure(R.string.MarketStatInReview, data.verification));
        items.add(figure(R.string.MarketStatDeclined, data.listedProducts != null ? data.listedProducts.declinedForReReview : 0));
        items.add(UItem.asShadow(null));
    }

    private static UItem figure(int name, int value) {
        // Every figure is a button row with id 0, with its value printed as plain decimal text.
        return UItem.asButton(0, LocaleController.getString(name), String.valueOf(value));
    }
}
