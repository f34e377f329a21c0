// Stand-in for the host's DialogsBotsAdapter: the list of popular mini apps, one row per bot. The
// server's list is the one MessagesController holds (a run or test puts it in); it is loaded a
// page at a time, the next page when checkBottom finds the list scrolled near its end.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class DialogsBotsAdapter extends RecyclerListView.SelectionAdapter {

    public static final int PAGE_SIZE = 20;

    private final RecyclerListView listView;
    private final Context context;
    private final int currentAccount;
    private final ArrayList<TLRPC.User> bots = new ArrayList<>();
    private int loaded;

    public DialogsBotsAdapter(RecyclerListView listView, Context context, int currentAccount, int folderId, boolean showOnlyPopular, Theme.ResourcesProvider resourcesProvider) {
        this.listView = listView;
        this.context = context;
        this.currentAccount = currentAccount;
        loadMore();
    }

    private void loadMore() {
        ArrayList<TLRPC.User> all = MessagesController.getInstance(currentAccount).popularAppBots;
        loaded = Math.min(all.size(), loaded + PAGE_SIZE);
        update(false);
    }

    public void update(boolean animated) {
        bots.clear();
        bots.addAll(MessagesController.getInstance(currentAccount).popularAppBots.subList(0, loaded));
        notifyDataSetChanged();
    }

    /** Loads the next page when the last loaded row is on screen. */
    public void checkBottom() {
        if (!(listView.getLayoutManager() instanceof LinearLayoutManager) || loaded >= MessagesController.getInstance(currentAccount).popularAppBots.size()) {
            return;
        }
        if (((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() >= getItemCount() - 1) {
            loadMore();
        }
    }

    public Object getObject(int position) {
        return position >= 0 && position < bots.size() ? bots.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return bots.size();
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(AndroidUtilities.leftBaseline), 0, AndroidUtilities.dp(16), 0);
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(58)));
        return new RecyclerListView.Holder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TLRPC.User bot = bots.get(position);
        ((TextView) holder.itemView).setText(bot.first_name);
    }
}
