/*
 * Shows the users saved in near_by_liked_user_table as a tappable list. onFragmentCreate reads
 * their ids on the storage queue, then switches to the UI thread to resolve each id to a known
 * user, fill the shared users list and refresh the adapter. createView builds the list, and its
 * adapter and click handler read that same list by position. The load and createView can finish in
 * either order: the refresh checks that the list and its adapter exist, and an adapter created
 * later reads whatever is already loaded.
 */
package plus.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ManageChatUserCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.ProfileActivity;

import plus.database.DataStorage;

/** The people nearby that the user liked (TinderFragment), newest first; a tap opens the profile. */
public class LikeNearByUsers extends BaseFragment {

    /**
     * Changed and read only on the UI thread. It is filled once by the load in onFragmentCreate,
     * and each index matches a row, so the adapter and the click handler agree on which user a
     * position means.
     */
    private final ArrayList<TLRPC.User> users = new ArrayList<>();
    private RecyclerListView listView;

    @Override
    public boolean onFragmentCreate() {
        // The database query runs off the UI thread on the storage queue. Only the plain id list
        // is handed back.
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            ArrayList<Long> ids = new ArrayList<>();
            // Rows come newest first by cache_time, and try-with-resources closes the cursor even
            // if reading fails. After an error, the ids already read are still passed on.
            try (Cursor cursor = DataStorage.getInstance(currentAccount).getDatabase().getOpenHelper().getReadableDatabase().query("SELECT user_id FROM near_by_liked_user_table ORDER BY cache_time DESC")) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Users are resolved and the shared list is changed on the UI thread, the same thread
            // the adapter reads it on.
            AndroidUtilities.runOnUIThread(() -> {
                for (Long id : ids) {
                    // An id whose user the messages controller does not return is skipped. So 5
                    // saved ids with 2 unknown users give 3 rows.
                    TLRPC.User user = getMessagesController().getUser(id);
                    if (user != null) {
                        users.add(user);
                    }
                }
                // If the view is not built yet, nothing needs refreshing, because the adapter
                // created later reads the filled list directly.
                if (listView != null && listView.getAdapter() != null) {
                    listView.getAdapter().notifyDataSetChanged();
                }
            });
        });
        // Returns at once while the load is still queued, so the screen opens without waiting for
        // the database.
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Saved Users");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button's click arrives as id -1 and closes the screen. Other ids are
                // ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = frameLayout;

        TextView emptyView = new TextView(context);
        emptyView.setText("No saved users yet");
        emptyView.setTextSize(16);
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        emptyView.setGravity(Gravity.CENTER);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new RecyclerListView(context);
        // There is one kind of cell, and every row can be tapped.
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new ManageChatUserCell(context, 6, 2, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Binds the user's name and the phone shown as "+" followed by the stored digits,
                // or blank when there is no phone. The final flag is false only for the last row,
                // so with 3 users rows 0 and 1 get true.
                TLRPC.User user = users.get(position);
                ((ManageChatUserCell) holder.itemView).setData(user, UserObject.getUserName(user), user.phone != null ? "+" + user.phone : "", position != users.size() - 1);
            }

            @Override
            public int getItemCount() {
                return users.size();
            }
        });
        // The empty text was added to the frame first, so the list is stacked above it in the same
        // frame.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((view, position) -> {
            Bundle args = new Bundle();
            // The profile is opened by user id. The position indexes the same list the adapter
            // binds, so the tapped row and the opened profile match.
            args.putLong("user_id", users.get(position).id);
            presentFragment(new ProfileActivity(args));
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }
}
