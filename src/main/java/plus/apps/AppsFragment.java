/*
 * Shows a screen whose vertical list is filled by a DialogsBotsAdapter subclass, under an action
 * bar titled with the localized apps string. Tapping a row whose object is a TLRPC.User opens it
 * through MessagesController.openApp. Starting a drag hides the keyboard, and every scroll calls
 * the adapter's checkBottom through MyCheckBottom. A two-tab view is also created, and its click
 * handler moves the tab indicator to the chosen tab.
 */
package plus.apps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BottomPagerTabs;
import org.telegram.ui.Components.DialogsBotsAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class AppsFragment extends BaseFragment {

    private AppsTabsView tabsView;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AppsTab", R.string.AppsTab));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the action bar's back button, shown by the icon set above; it closes
                // this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout fragmentView = new FrameLayout(context);
        // The root is stored in the inherited field as well as returned.
        this.fragmentView = fragmentView;
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        tabsView = new AppsTabsView(context, getResourceProvider());
        // Scrolling is turned off before the progress jumps straight to the tapped tab's index as
        // a float, for example tab 1 gives 1.0.
        tabsView.setOnTabClick(tab -> {
            tabsView.setScrolling(false);
            tabsView.setProgress((float) tab);
        });

        listView = new RecyclerListView(context);
        // Type 0 and flag false are passed through unchanged to DialogsBotsAdapter.
        listAdapter = new ListAdapter(listView, context, currentAccount, 0, false, resourceProvider);
        listView.setAdapter(listAdapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Only the start of a drag hides the keyboard; settling or idle states leave
                    // it alone.
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll movement in either direction, so checkBottom is called
                // often.
                listAdapter.MyCheckBottom();
            }
        });
        fragmentView.addView(listView, LayoutHelper.createFrame(RecyclerView.LayoutParams.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 0));

        listView.setOnItemClickListener((view, position) -> {

            // Rows whose object is not a TLRPC.User are ignored on tap.
            Object object = listAdapter.getObject(position);
            if (object instanceof TLRPC.User) {
                getMessagesController().openApp((TLRPC.User) object, getClassGuid());
            }
        });

        return fragmentView;
    }

    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // update(false) runs only when an adapter already exists, so the guard prevents a null
        // dereference.
        if (listAdapter != null) listAdapter.update(false);
        return true;
    }

    private class ListAdapter extends DialogsBotsAdapter {

        public ListAdapter(RecyclerListView recyclerListView, Context context, int account, int type, boolean flag, Theme.ResourcesProvider resourcesProvider) {
            super(recyclerListView, context, account, type, flag, resourcesProvider);
        }

        // Exposes the adapter's checkBottom to the scroll listener
        public void MyCheckBottom() {
            checkBottom();
        }

    }

    private class AppsTabsView extends BottomPagerTabs {
        public AppsTabsView(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context, resourcesProvider);
        }

        @Override
        public Tab[] createTabs() {
            // The first tab uses the localized apps string and the second the fixed label
            // "Favorite", with ids 0 and 1, which are also the progress values the tab click sets.
            return new Tab[] {
                    new Tab(0, R.raw.msg_stories_saved, 20, 40, LocaleController.getString("AppsTab", R.string.AppsTab)),
                    new Tab(1, R.raw.msg_stories_archive, 0, 0, "Favorite")
            };
        }
    }

}
