/*
 * Shows the current account's purchased boost packages in a pull-to-refresh list, one row per
 * package that still has boosts left. Each load asks ShopDataController for the purchased packages
 * and keeps only the non-null entries with a positive boost count. It then calls updateRow, which
 * turns that list into adapter positions. When a DiffCallback snapshot of the old rows and
 * packages was taken before the list changed, updateRow also animates the change. The ListAdapter
 * reads only those position fields and the package list, so the fields and the list must always be
 * changed together, followed by updateRow.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Components.AnimatedEmojiDrawable;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumGradient;
import org.telegram.ui.Components.RecyclerListView;

import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

public class PurchasedBoostFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in createView, so it stays null until the view exists; updateRow checks for that and
     * only recomputes positions before then.
     */
    private ListAdapter listAdapter;
    private RecyclerListView listView;
    /**
     * Each int field ending in Row holds an adapter position, or -1 when that row is not shown;
     * updateRow sets them on every call.
     */
    private int myBoostRow;
    private boolean clearOld;
    /**
     * Total adapter item count that getItemCount returns; it is zero when no packages are loaded.
     */
    private int rowCount;
    private int editAccountSectionRow;
    private int editAccountRow;
    private int postProductsRow;
    private int savedProductsRow;
    private int setAvatarSectionRow;
    private int setAvatarRow;
    private int settingSecRow;
    private int settingHeaderRow;
    private int statHeaderRow;
    private int statRow;
    private int statSecRow;
    private int packageHeaderRow;
    private int packageSecRow;
    /**
     * First package row; together with packageEndRow (exclusive) it covers one row per entry in
     * purcahsedPackages, and both are -1 when the list is empty.
     */
    private int packageStarRow;
    /**
     * Set while a request is in flight so loadPurcchasBoost ignores repeated calls until the
     * response arrives.
     */
    private boolean loadingPurchase;
    private int packageEndRow;
    private int helpHeaderRow;
    private int helpSecRow;
    private int askQuationCallRow;
    private int askQuationTelegramRow;
    private int walletCellRow;
    private int walletCellSecRow;
    private int walletCellSecRow2;
    private int packageRow;
    private FrameLayout frameLayout;
    private DefaultItemAnimator itemAnimator;
    private int walletRow;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Packages that back the package rows, in the order the responses returned them; index i is
     * shown at packageStarRow + i.
     */
    private ArrayList<ShopDataSerializer.ShopPackage> purcahsedPackages = new ArrayList<>();

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only contactExport is checked here, and its branch is empty, so no notification changes
        // the list.
        if (id == NotificationCenter.contactExport) {

        }
    }

    /**
     * Rebuilds every row position from the current package list and then refreshes the adapter,
     * either fully or through the diff when a snapshot is given. Example: with three packages, the
     * header gets 0, packageStarRow is 1, rowCount and packageEndRow become 4, and rows 1 to 3 map
     * to list indices 0 to 2.
     */
    private void updateRow(DiffCallback diffCallback) {
        rowCount = 0;
        editAccountSectionRow = -1;
        editAccountRow = -1;
        statSecRow = -1;
        statHeaderRow = -1;
        statRow = -1;
        walletCellRow = -1;
        walletCellSecRow2 = -1;
        walletCellSecRow = -1;
        setAvatarRow = -1;
        setAvatarSectionRow = -1;
        settingSecRow = -1;
        settingHeaderRow = -1;
        postProductsRow = -1;
        savedProductsRow = -1;
        myBoostRow = -1;
        walletRow = -1;
        packageRow = -1;
        // Only the package section depends on data; every other row is fixed at -1 above and
        // below.
        int packages = purcahsedPackages.size();
        if (packages > 0) {
            packageSecRow = -1;
            packageHeaderRow = rowCount++;
            packageStarRow = rowCount;
            rowCount += packages;
            packageEndRow = rowCount;
        } else {
            packageSecRow = -1;
            packageHeaderRow = -1;
            packageStarRow = -1;
            packageEndRow = -1;
        }

        helpSecRow = -1;
        helpHeaderRow = -1;
        askQuationCallRow = -1;
        askQuationTelegramRow = -1;

        // Before createView there is no adapter or list view, so only the fields are updated.
        if (listAdapter != null) {
            if (diffCallback == null) {
                // A full refresh is not animated, so the animator is removed first.
                listView.setItemAnimator(null);
                listAdapter.notifyDataSetChanged();
            } else {
                listView.setItemAnimator(itemAnimator);
                // The new position map must be built after the new row indices above are set, and
                // the old map must already be saved by saveCurrentState.
                diffCallback.fillPositions(diffCallback.newPositionToItem);
                DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listAdapter);
            }
        }
    }

    /**
     * Maps adapter positions to cells by comparing them with the fragment's row fields, so it has
     * no state of its own beyond the context.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            // The -1 row fields never equal a real position, so a branch only matches when
            // updateRow has given its row an index. Types: 2 is a shadow separator, 3 a header, 4
            // the overview cell, 5 the wallet row, 6 a feature cell, 7 a package, and 1 a plain
            // text cell.
            if (position == settingSecRow || position == setAvatarSectionRow || position == editAccountSectionRow || position == packageSecRow || position == statSecRow || position == helpSecRow
                    || position == walletCellSecRow || position == walletCellSecRow2) {
                return 2;
            } else if (position == settingHeaderRow || position == statHeaderRow || position == helpHeaderRow || position == packageHeaderRow) {
                return 3;
            } else if (position == statRow) {
                return 4;
            } else if (position == walletCellRow) {
                return 5;
            } else if (position == postProductsRow || position == savedProductsRow || position == myBoostRow) {
                return 6;
            } else if (position >= packageStarRow && position < packageEndRow) {
                return 7;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 5 has no case of its own and falls to the default text cell.
            View view = null;
            switch (viewType) {
                case 2:
                    view = new ShadowSectionCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    break;
                case 3:
                    view = new HeaderCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 4:
                    view = new HomeActivity.OverviewCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 6:
                    view = new HuluMarketPremiumFeatureCell(mContext);
                    break;
                case 7:
                    // Package rows use a detail cell so the name can sit above the multi-line
                    // boost and category text built in onBindViewHolder.
                    TextDetailCell textDetailCell = new TextDetailCell(mContext, null, true, true);
                    view = textDetailCell;
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    int cl = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_color_yellow), 0.9f);
                    break;
                case 1:
                default:
                    view = new TextCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each branch matches the position against the row fields again, so a cell is only
            // filled when its row field currently holds that position.
            switch (holder.getItemViewType()) {
                case 6:
                    HuluMarketPremiumFeatureCell pc = ((HuluMarketPremiumFeatureCell) holder.itemView);
                    pc.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    // Every feature cell gets a rounded square with a 10dp corner radius behind
                    // its icon; the boost row swaps in a golden one below.
                    ShapeDrawable circle = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor(Theme.key_avatar_background2Green));
                    if (position == postProductsRow) {
                        Drawable premIcon = ContextCompat.getDrawable(getContext(), R.drawable.product);
                        CombinedDrawable combinedDrawable1 = new CombinedDrawable(circle, premIcon);
                        // The 24dp icon is centred on a 34dp background, which leaves a 5dp margin
                        // on each side.
                        combinedDrawable1.setIconSize(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
                        combinedDrawable1.setCustomSize(AndroidUtilities.dp(34), AndroidUtilities.dp(34));
                        pc.setData("My Post", "products posted by you will be here.", combinedDrawable1, true);
                    } else if (position == savedProductsRow) {
                        Drawable premIcon = ContextCompat.getDrawable(getContext(), R.drawable.chats_saved_solar);
                        CombinedDrawable combinedDrawable1 = new CombinedDrawable(circle, premIcon);
                        combinedDrawable1.setIconSize(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
                        combinedDrawable1.setCustomSize(AndroidUtilities.dp(34), AndroidUtilities.dp(34));
                        pc.setData("Saved Products", "All of your saved product", combinedDrawable1, true);
                    } else if(position == myBoostRow){
                        circle = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor(Theme.key_statisticChartLine_golden));
                        Drawable premIcon = ContextCompat.getDrawable(getContext(),R.drawable.boost_for_reddit);
                        CombinedDrawable combinedDrawable1 = new CombinedDrawable(circle, premIcon);
                        combinedDrawable1.setIconSize(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
                        combinedDrawable1.setCustomSize(AndroidUtilities.dp(34), AndroidUtilities.dp(34));
                        pc.setData("My Packages", "All of your purchased packages are here", combinedDrawable1, false);
                    }
                    break;
                case 1:
                    TextCell textCell = (TextCell) holder.itemView;
                    // Default gray icon and black text are set first, because recycled cells may
                    // still hold the blue colours from the edit row.
                    textCell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
                    if (position == editAccountRow) {
                        textCell.setTextAndIcon("Edit Account", R.drawable.msg_edit, false);
                        textCell.setColors(Theme.key_windowBackgroundWhiteBlueIcon, Theme.key_windowBackgroundWhiteBlueButton);
                        textCell.getImageView().setPadding(0, 0, 0, AndroidUtilities.dp(8));
                        textCell.setImageLeft(12);
                    } else if (position == walletRow) {
                        textCell.setTextAndIcon("Wallet", R.drawable.menu_wallet, true);
                    } else if (position == packageRow) {
                        textCell.setTextAndIcon("Packages", R.drawable.msg_input_gift, false);
                    } else if (position == postProductsRow) {
                        textCell.setTextAndIcon("Posts", R.drawable.product, true);
                    } else if (position == savedProductsRow) {
                        textCell.setTextAndIcon("Saved", R.drawable.msg_saved_solar, true);
                    } else if (position == askQuationCallRow) {
                        textCell.setTextAndIcon("Call Help Center", R.drawable.msg_calls, true);
                    } else if (position == askQuationTelegramRow) {
                        textCell.setTextAndIcon("Telegram Help Center", R.drawable.ime_topic_telegram_small, false);
                    } else if(position == myBoostRow){
                        Drawable drawable = new AnimatedEmojiDrawable.WrapSizeDrawable(PremiumGradient.getInstance().premiumStarMenuDrawable, AndroidUtilities.dp(24), AndroidUtilities.dp(24));
                        textCell.setTextAndIcon("Boost", drawable, false);
                        textCell.setImageLeft(23);
                    }

                    break;
                case 7:
                    // The range is checked again, because a position shift between type lookup and
                    // binding would otherwise index outside the list.
                    if (position >= packageStarRow && position < packageEndRow) {
                        ShopDataSerializer.ShopPackage shopPackage = purcahsedPackages.get(position - packageStarRow);
                        TextDetailCell detailCell = (TextDetailCell) holder.itemView;
                        SpannableStringBuilder s = new SpannableStringBuilder();
                        // The plural depends on the exact count. For example, 1 gives "1 boost
                        // left" and 3 gives "3 boosts left", and both end with a newline so a
                        // category can follow on the next line.
                        String a = shopPackage.numberOfPostBoost == 1 ? shopPackage.numberOfPostBoost + " boost left\n" : shopPackage.numberOfPostBoost + " boosts left\n";
                        s.append(a);

                        // The span starts at length minus the appended text's length, so only the
                        // text just appended is coloured.
                        s.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_color_green)), s.length() - a.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        String category = shopPackage.specificCategory;
                        // The category line is added only for a non-null, non-empty category, so
                        // packages without one show only the boost count.
                        if (category != null && !category.isEmpty()) {
                            a = "Category: " + shopPackage.specificCategory;
                            s.append(a);

                            s.setSpan(new StyleSpan(Typeface.BOLD), s.length() - a.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        detailCell.setTextAndValue(shopPackage.name, s, true);
                    }
                    break;
                case 3:
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == settingHeaderRow) {
                        headerCell.setText("Setting");
                    } else if (position == statHeaderRow) {
                        headerCell.setText("Statistics");
                    } else if (position == helpHeaderRow) {
                        headerCell.setText("Help");
                    } else if (position == packageHeaderRow) {
                        headerCell.setText("Purchased Packages");
                    }
                    break;
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only text rows and package rows report as selectable; headers, separators and
            // feature cells do not.
            return holder.getItemViewType() == 1 || holder.getItemViewType() == 7;
        }
    }

    /**
     * Compares a saved row layout with the current one so list changes can be animated.
     */
    private class DiffCallback extends DiffUtil.Callback {
        /**
         * Holds the row count from the saved snapshot; getNewListSize reads the live rowCount
         * instead.
         */
        int oldRowCount;
        /**
         * Map from adapter position to a fixed row id, filled by fillPositions for both the saved
         * and the new layout.
         */
        SparseIntArray oldPositionToItem = new SparseIntArray();
        SparseIntArray newPositionToItem = new SparseIntArray();

        /**
         * Holds the snapshot of the package list, so package rows can be compared by id after the
         * live list has been cleared or appended to.
         */
        private final ArrayList oldPurchasedPackages = new ArrayList();
        private int oldPackageStarRow;
        private int oldPackageEndRow;

        @Override
        public int getOldListSize() {
            return oldRowCount;
        }

        @Override
        public int getNewListSize() {
            return rowCount;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Package rows are compared by package id, so a package that moves position is
            // animated as a move and not as a remove plus an insert.
            if (newItemPosition >= packageStarRow && newItemPosition < packageEndRow && oldItemPosition >= oldPackageStarRow && oldItemPosition < oldPackageEndRow) {
                ShopDataSerializer.ShopPackage oldPackage = (ShopDataSerializer.ShopPackage) oldPurchasedPackages.get(oldItemPosition - oldPackageStarRow);
                ShopDataSerializer.ShopPackage newPackage = purcahsedPackages.get(newItemPosition - packageStarRow);
                return oldPackage.id == newPackage.id;
            }

            // Other rows match only when both positions have the same non-negative id from
            // fillPositions; positions missing from a map give -1 and never match.
            int oldItem = oldPositionToItem.get(oldItemPosition, -1);
            int newItem = newPositionToItem.get(newItemPosition, -1);

            return oldItem == newItem && oldItem >= 0;
        }


        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents are judged equal whenever items match, so a kept package is not rebound by
            // the diff even if its boost count changed.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }

        /**
         * Gives every fixed row a constant id from 1 to 23 keyed by its position, skipping rows
         * that are -1; package rows are not included here because areItemsTheSame handles them.
         */
        public void fillPositions(SparseIntArray sparseIntArray) {
            sparseIntArray.clear();
            put(1, setAvatarRow, sparseIntArray);
            put(2, setAvatarSectionRow, sparseIntArray);
            put(3, editAccountRow, sparseIntArray);
            put(4, editAccountSectionRow, sparseIntArray);
            put(5, settingSecRow, sparseIntArray);
            put(6, settingHeaderRow, sparseIntArray);
            put(7, postProductsRow, sparseIntArray);
            put(8, savedProductsRow, sparseIntArray);
            put(9, myBoostRow, sparseIntArray);
            put(10, walletRow, sparseIntArray);
            put(11, packageRow, sparseIntArray);
            put(12, statSecRow, sparseIntArray);
            put(13, statHeaderRow, sparseIntArray);
            put(14, statRow, sparseIntArray);
            put(15, helpHeaderRow, sparseIntArray);
            put(16, helpSecRow, sparseIntArray);
            put(17, askQuationCallRow, sparseIntArray);
            put(18, askQuationTelegramRow, sparseIntArray);
            put(19, walletCellRow, sparseIntArray);
            put(20, walletCellSecRow, sparseIntArray);
            put(21, walletCellSecRow2, sparseIntArray);
            put(22, packageHeaderRow, sparseIntArray);
            put(23, packageSecRow, sparseIntArray);
        }

        /**
         * Must be called before the package list or row fields change, because it copies rowCount,
         * the package bounds, the list contents and the position map as they are at that moment.
         */
        public void saveCurrentState() {
            oldRowCount = rowCount;
            oldPackageStarRow = packageStarRow;
            oldPackageEndRow = packageEndRow;
            oldPurchasedPackages.clear();
            // Copies the element references into a separate list, so later clear or add calls on
            // purcahsedPackages leave the snapshot unchanged.
            oldPurchasedPackages.addAll(purcahsedPackages);
            fillPositions(oldPositionToItem);
        }

        /**
         * Negative positions are skipped, so absent rows never get an entry and never match in
         * areItemsTheSame.
         */
        private void put(int id, int position, SparseIntArray sparseIntArray) {
            if (position >= 0) {
                sparseIntArray.put(position, id);
            }
        }
    }

    /**
     * Starts a single fetch of purchased packages; it returns at once if one is already running.
     */
    public void loadPurcchasBoost() {
        if (loadingPurchase) return;
        loadingPurchase = true;


        ShopDataController.getInstance(currentAccount).GetPurchasedPackages(new ShopDataController.ResponseDelegate() {
            @Override
            public void run(Object response, APIError error) {
                // The flag is cleared and the spinner stopped before the error check, so a failed
                // request still lets the next refresh start.
                loadingPurchase = false;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                if (error == null) {
                    try {
                        // The snapshot is taken before clearOld empties the list, so the diff can
                        // compare the old rows with the new ones.
                        DiffCallback diffCallback = new DiffCallback();
                        diffCallback.saveCurrentState();

                        // When clearOld is set, the response replaces the list; otherwise the new
                        // packages are appended after the existing ones.
                        if (clearOld) {
                            purcahsedPackages.clear();
                            clearOld = false;
                        }
                        // The response is cast to a package list; a different type throws inside
                        // the try, and the catch below swallows it.
                        ArrayList<ShopDataSerializer.ShopPackage> packages = (ArrayList<ShopDataSerializer.ShopPackage>) response;
                        for (int ii = 0; ii < packages.size(); ii++) {
                            ShopDataSerializer.ShopPackage shopPackage = packages.get(ii);
                            if (shopPackage == null) continue;
                            // Packages with zero or fewer boosts left are dropped, so every row
                            // shows at least one remaining boost.
                            if (shopPackage.numberOfPostBoost > 0) {
                                purcahsedPackages.add(shopPackage);
                            }
                        }
                        updateRow(diffCallback);
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    @Override
    public boolean onFragmentCreate() {
        // Registers for boostProductsDidLoaded; onFragmentDestroy removes the same registration.
        getNotificationCenter().addObserver(this, NotificationCenter.boostProductsDidLoaded);

        // Row positions are set before the first fetch, so the adapter sees a consistent empty
        // layout even while the request is still running.
        updateRow(null);
        loadPurcchasBoost();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.boostProductsDidLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("My Packages");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The id -1 comes from the back button set above and closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        refreshLayout = new SwipeRefreshLayout(context);
        fragmentView = refreshLayout;
        // A pull-to-refresh sets clearOld, so the next response replaces the current packages
        // instead of being appended to them.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearOld = true;
                loadPurcchasBoost();
            }
        });
        refreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));
        // The spinner is placed below the action bar: 52dp plus the action bar height, plus the
        // status bar height when the action bar covers it.
        refreshLayout.setProgressViewOffset(false, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));

        frameLayout = new FrameLayout(context) {
            private Paint paint = new Paint();

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }
        };
        // Drawing is turned on for this container, which a FrameLayout otherwise skips.
        frameLayout.setWillNotDraw(false);

        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        refreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new RecyclerListView(context);
        // No animator is set at first; updateRow sets one only for diff-based updates.
        listView.setItemAnimator(null);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setPadding(0, AndroidUtilities.dp(0), 0, 0);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
        listView.setClipToPadding(false);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling also sets clearOld and asks for a reload, which the loadingPurchase
                // flag limits to one request at a time.
                clearOld = true;
                loadPurcchasBoost();
            }
        });
        // If the fetch started in onFragmentCreate is still running, the spinner shows it as soon
        // as the view appears.
        refreshLayout.setRefreshing(loadingPurchase);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Add animations wait only for removals, not for moves or changes, so new package rows
        // appear sooner during a diff update.
        itemAnimator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                // The add delay is just the removal duration, so moves and changes run alongside
                // the additions.
                return removeDuration;
            }
        };
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows from the current fields on return to the fragment; nothing happens
        // before createView has built the adapter.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
