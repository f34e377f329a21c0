/*
 * Shows every channel dialog of the account as a switch row and writes each toggle straight to
 * FeedConfig. The channel list is taken once from FeedController when the view is built. Each
 * row's checked state is read from FeedConfig when the row is bound, so the switch and the stored
 * setting agree. A toggle only changes FeedConfig and its generation, and nothing here reloads the
 * feed.
 */
package plus.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/** The feed's settings: every channel with a switch that takes it into the feed or out of it. */
public class FeedChannelsActivity extends BaseFragment {

    private final ArrayList<TLRPC.Dialog> channels = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.FeedSettings));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow reports id -1, and any other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Clearing first keeps the list from doubling if createView runs again for the same
        // fragment.
        channels.clear();
        channels.addAll(FeedController.getInstance(currentAccount).getChannelDialogs());

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = frameLayout;
        RecyclerListView listView = new RecyclerListView(context);
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextCheckCell cell = new TextCheckCell(context);
                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.Holder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TLRPC.Dialog dialog = channels.get(position);
                // Channel dialog ids are negative, so the chat is looked up by the negated id. A
                // chat missing from the cache gets an empty title instead of a crash.
                TLRPC.Chat chat = getMessagesController().getChat(-dialog.id);
                // A channel counts as included unless FeedConfig lists it. The divider flag is
                // true for every row except the last.
                boolean included = !FeedConfig.getInstance(currentAccount).isExcluded(dialog.id);
                ((TextCheckCell) holder.itemView).setTextAndCheck(chat != null ? chat.title : "", included, position < channels.size() - 1);
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            long dialogId = channels.get(position).id;
            FeedConfig config = FeedConfig.getInstance(currentAccount);
            // The new state is the opposite of the stored one, read fresh rather than from the
            // cell, so the switch can't drift from FeedConfig. For example, an included channel
            // gets exclude true and its switch turns off.
            boolean exclude = !config.isExcluded(dialogId);
            config.setExcluded(dialogId, exclude);
            ((TextCheckCell) view).setChecked(!exclude);
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }
}
