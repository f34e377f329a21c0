/*
 * Shows the prompts from the AI chat's stored messages as a plain list. On creation the fragment
 * subscribes to didChatSessionsMessageLoaded and asks AICharacterManager to load messages, tagging
 * the request with this fragment's classGuid. The result arrives as a notification: its user
 * entries are appended to prompts and the adapter is refreshed. The observer is removed when the
 * fragment is destroyed.
 */
package plus.gpt;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RecyclerListView;

import plus.ai.AICharacterManager;
import plus.gpt.data.AiModel;

/** The prompts of the AI chat's history, newest first. */
public class AIHistoryFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private final ArrayList<String> prompts = new ArrayList<>();
    private RecyclerListView listView;

    @Override
    public boolean onFragmentCreate() {
        // The observer is registered before the load starts, so a notification sent during
        // loadMessage itself still reaches this fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.didChatSessionsMessageLoaded);
        // The classGuid passed here comes back as args[0] and lets didReceivedNotification ignore
        // loads started by other screens.
        AICharacterManager.getInstance(currentAccount).loadMessage(1, null, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.didChatSessionsMessageLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.AiHistory));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listView = new RecyclerListView(context);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                // No row is selectable, so the rows only display text.
                return false;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                textView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
                return new RecyclerListView.Holder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(prompts.get(position));
            }

            @Override
            public int getItemCount() {
                return prompts.size();
            }
        });
        fragmentView = listView;
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Nothing is added unless args[0] equals this classGuid and args[1] is true. args[2] is
        // then read as the list of loaded items.
        if (id == NotificationCenter.didChatSessionsMessageLoaded && (Integer) args[0] == classGuid && (boolean) args[1]) {
            for (Object item : (ArrayList<?>) args[2]) {
                // Only user chats carry a prompt shown here, and every other entry is skipped.
                if (item instanceof AiModel.UserChat) {
                    // Prompts are appended in the order the list gives them, with no
                    // deduplication.
                    prompts.add(((AiModel.UserChat) item).prompt.content);
                }
            }
            // The notification can arrive before createView has built the list. In that case only
            // prompts is filled, and the adapter reads it once it is created.
            if (listView != null && listView.getAdapter() != null) {
                listView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
