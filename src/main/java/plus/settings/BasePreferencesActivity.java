/*
 * Fragment base for settings lists: onFragmentCreate resets the row counter through updateRowsId,
 * and createView builds the action bar and a RecyclerListView wired to the subclass's adapter and
 * tap handler. A subclass's updateRowsId numbers its rows with newRow, and its adapter binds each
 * row and chooses the view type, while the base adapter creates the common cells and decides which
 * types can be tapped. A bind caused by notifyItemChanged with a payload reaches the subclass with
 * payload set to true.
 */
package plus.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextCheckCell2;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * A settings screen: an action bar with the screen's title and one list of rows. Subclasses
 * number their rows with newRow() in updateRowsId and handle taps in onItemClick.
 */
public abstract class BasePreferencesActivity extends BaseFragment {

    /** Passed to notifyItemChanged so a row is rebound in place. */
    protected final Object payload = new Object();
    /**
     * Next row number to hand out; once numbering ends, it equals the number of rows.
     */
    protected int rowCount;
    /**
     * Null until createView runs.
     */
    protected RecyclerListView listView;
    /**
     * Assigned in createView, so it is also null before then.
     */
    protected BaseListAdapter listAdapter;

    protected abstract String getTitle();

    protected abstract BaseListAdapter createAdapter(Context context);

    protected abstract void onItemClick(View view, int position, float x, float y);

    /**
     * Post-increment returns the current count, so three calls after a reset give 0, 1 and 2 and
     * leave rowCount at 3.
     */
    protected int newRow() {
        return rowCount++;
    }

    /**
     * Overrides must call this first, or newRow keeps counting from the previous total.
     */
    protected void updateRowsId() {
        rowCount = 0;
    }

    public RecyclerListView getListView() {
        return listView;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Rows are numbered before createView, so the adapter can use the row numbers as soon as
        // it exists.
        updateRowsId();
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; every other menu id is ignored here.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        listView = new RecyclerListView(context);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        // The adapter comes from the subclass and is stored in listAdapter as it is set on the
        // list.
        listView.setAdapter(listAdapter = createAdapter(context));
        // The cast picks the listener overload that passes the tap's x and y, matching
        // onItemClick's signature.
        listView.setOnItemClickListener((RecyclerListView.OnItemClickListenerExtended) this::onItemClick);
        fragmentView = listView;
        return fragmentView;
    }

    /**
     * Creates the shared row types: 1 shadow, 3 header, 5 switch, 7 setting, 8 info text,
     * 18 expandable switch header and 19 check box. Type 2 and others come from the subclass.
     */
    public abstract class BaseListAdapter extends RecyclerListView.SelectionAdapter {

        protected final Context mContext;

        public BaseListAdapter(Context context) {
            mContext = context;
        }

        public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean payload);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Any payload, not just this class's payload object, makes the subclass bind in place
            // instead of doing a full rebind.
            onBindViewHolder(holder, position, !payloads.isEmpty());
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int type = holder.getItemViewType();
            // Shadow (1), header (3) and info (8) rows, and any type not listed, never respond to
            // taps.
            return type == 2 || type == 5 || type == 7 || type == 18 || type == 19;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any unlisted type, 2 and 5 included, falls to the default case and gets a
            // TextCheckCell; a subclass that needs another view for such a type must override this
            // method.
            switch (viewType) {
                case 1:
                    view = new ShadowSectionCell(mContext);
                    break;
                case 3:
                    view = new HeaderCell(mContext);
                    break;
                case 7:
                    view = new TextSettingsCell(mContext);
                    break;
                case 8:
                    view = new TextInfoPrivacyCell(mContext);
                    break;
                case 18:
                    view = new TextCheckCell2(mContext);
                    break;
                case 19:
                    view = new CheckBoxCell(mContext, CheckBoxCell.TYPE_CHECK_BOX_DEFAULT);
                    break;
                default:
                    view = new TextCheckCell(mContext);
                    break;
            }
            // Shadow and info rows keep no background of their own, so the list's gray background
            // from createView shows through, while the other rows are white.
            if (viewType != 1 && viewType != 8) {
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            // Full width with content height, so each cell sizes itself vertically.
            view.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }
    }
}
