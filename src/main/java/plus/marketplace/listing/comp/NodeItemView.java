/*
 * Shows the values of one node as a three-column grid with a search field pinned above it, and
 * reports a tapped value through the abstract onItemSelected. Typing in the field swaps the grid's
 * adapter: an empty query shows the full node list, and any other text shows search results.
 * Results are first filtered locally by prefix on a background queue, then a server search for the
 * same node is scheduled 400 ms later and its results are merged in. Both adapters read the shared
 * nodeValues and selectedNodeValue. setNode must run before onShow or any tap, because those paths
 * dereference node.
 */
package plus.marketplace.listing.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CloseProgressDrawable2;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.TextItemCategoryCell;
import plus.marketplace.cells.TextItemCell;
import plus.marketplace.component.TransversalStepView;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.listing.ProductListActivity;
import plus.net.APIError;

public abstract class NodeItemView extends FrameLayout {
    /**
     * Local copy of the current node's values, refilled by setNode; NodeAdapter indexes into it
     * and processSearch filters it.
     */
    private final ArrayList<ShopDataSerializer.NodeValue> nodeValues = new ArrayList<>();
    private ShopDataSerializer.Node node;
    boolean animate  = false;
    /**
     * Cell currently showing a progress indicator after a tap, kept so stopCurrentProgress can
     * turn that indicator off later.
     */
    private View currnetProgressView;

    @SuppressLint("NotifyDataSetChanged")
    public void onShow() {
        // Clearing the text fires the search watcher with an empty query, which puts the full-list
        // adapter back on the grid before both adapters are refreshed.
        stopCurrentProgress();
        if (searchView != null) {
            searchView.getSearchEditText().setText("");
        }
        if (nodeAdapter != null) {
            nodeAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (listActivity != null) {
            TransversalStepView stepView = listActivity.getTransversalStepView();
            if (stepView != null) {
                // Highlights this node's name in the step view, so node must already be set
                // whenever the activity exposes one.
                stepView.setSelectedTag(node.node_name);
            }
        }
    }

    /**
     * Rounded search bar made of a background, a search icon, an animated clear button and a
     * single-line edit text; its watcher drives the adapter swap and the search.
     */
    private class SearchField extends FrameLayout {

        private final View searchBackground;
        private final ImageView searchIconImageView;
        private final ImageView clearSearchImageView;
        private EditTextBoldCursor searchEditText;
        private final CloseProgressDrawable2 progressDrawable;

        public EditTextBoldCursor getSearchEditText() {
            return searchEditText;
        }

        public SearchField(Context context) {
            super(context);

            searchBackground = new View(context);
            searchBackground.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(18), getThemedColor(Theme.key_dialogSearchBackground)));
            addView(searchBackground, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.LEFT | Gravity.TOP, 14, 11, 14, 0));

            searchIconImageView = new ImageView(context);
            searchIconImageView.setScaleType(ImageView.ScaleType.CENTER);
            searchIconImageView.setImageResource(R.drawable.smiles_inputsearch);
            searchIconImageView.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_dialogSearchIcon), PorterDuff.Mode.MULTIPLY));
            addView(searchIconImageView, LayoutHelper.createFrame(36, 36, Gravity.LEFT | Gravity.TOP, 16, 11, 0, 0));

            clearSearchImageView = new ImageView(context);
            clearSearchImageView.setScaleType(ImageView.ScaleType.CENTER);
            progressDrawable = new CloseProgressDrawable2() {
                @Override
                protected int getCurrentColor() {
                    return getThemedColor(Theme.key_dialogSearchIcon);
                }
            };
            progressDrawable.setSide(AndroidUtilities.dp(7));
            // The clear button starts shrunk to 0.1 and fully transparent; the text watcher treats
            // any nonzero alpha as the shown state.
            clearSearchImageView.setScaleX(0.1f);
            clearSearchImageView.setScaleY(0.1f);
            clearSearchImageView.setAlpha(0.0f);
            clearSearchImageView.setImageDrawable(progressDrawable);
            addView(clearSearchImageView, LayoutHelper.createFrame(36, 36, Gravity.TOP | Gravity.RIGHT, 14, 11, 14, 0));
            // Emptying the text also returns the grid to the full list through the watcher, and
            // the keyboard is reopened so the user can type again at once.
            clearSearchImageView.setOnClickListener(v -> {
                searchEditText.setText("");
                AndroidUtilities.showKeyboard(searchEditText);
            });

            searchEditText = new EditTextBoldCursor(context);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            searchEditText.setHintTextColor(getThemedColor(Theme.key_dialogSearchHint));
            searchEditText.setTextColor(getThemedColor(Theme.key_dialogSearchText));
            searchEditText.setBackgroundDrawable(null);
            searchEditText.setPadding(0, 0, 0, 0);
            searchEditText.setMaxLines(1);
            searchEditText.setLines(1);
            searchEditText.setSingleLine(true);
            searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            searchEditText.setCursorColor(getThemedColor(Theme.key_featuredStickers_addedIcon));
            searchEditText.setCursorSize(AndroidUtilities.dp(20));
            searchEditText.setCursorWidth(1.5f);
            // This flag is only ever set true here; while it is false, text changes would animate
            // the clear button but skip the adapter swap and the search.
            updateSearchAdapter = true;
            addView(searchEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.LEFT | Gravity.TOP, 54, 9, 46, 0));

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean show = searchEditText.length() > 0;
                    boolean showed = clearSearchImageView.getAlpha() != 0;
                    // Animates only when visibility has to change, so typing a second character
                    // does not restart the animation. For example, going from "a" to "" gives show
                    // false while showed is true, so the button fades and shrinks over 150 ms.
                    if (show != showed) {
                        clearSearchImageView.animate()
                                .alpha(show ? 1.0f : 0.0f)
                                .setDuration(150)
                                .scaleX(show ? 1.0f : 0.1f)
                                .scaleY(show ? 1.0f : 0.1f)
                                .start();
                    }

                    if (!updateSearchAdapter) {
                        return;
                    }
                    String query = searchEditText.getText().toString();
                    // Positions in the grid mean different lists under the two adapters, so the
                    // swap happens only when the adapter really changes, followed by a full
                    // refresh.
                    if (query.length() != 0) {
                        if (gridListView.getAdapter() != searchAdapter) {
                            gridListView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (gridListView.getAdapter() != nodeAdapter) {
                            gridListView.setAdapter(nodeAdapter);
                            nodeAdapter.notifyDataSetChanged();
                        }
                    }
                    if (searchAdapter != null) {
                        // Runs for an empty query too; processSearch then posts an empty result
                        // list, which clears the old results.
                        searchAdapter.processSearch(query);
                    }
                }
            });

            searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                // Hides the keyboard when the search key is released (action 1 is ACTION_UP) or
                // Enter is pressed. The listener returns false so the edit text still does its
                // default handling.
                if (event != null && (event.getAction() == 1 && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AndroidUtilities.hideKeyboard(searchEditText);
                }
                return false;
            });
        }
    }

    private final NodeSearchAdapter searchAdapter;
    private final NodeAdapter nodeAdapter;
    /**
     * Builds the grid with the full-list adapter attached and the search field in a container
     * pinned to the top; the search adapter is created first because the click listener and
     * watcher compare against it.
     */
    public NodeItemView(Context context, ProductListActivity listActivity) {
        super(context);
        this.listActivity = listActivity;
        searchAdapter = new NodeSearchAdapter(context);

        FrameLayout searchContainer = new FrameLayout(context);
        searchContainer.setBackgroundColor(getThemedColor(Theme.key_dialogBackground));

        gridListView = new RecyclerListView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        gridListView.setLayoutManager(layoutManager);
        gridListView.setVerticalScrollBarEnabled(false);
        gridListView.setClipToPadding(false);
        // Gives every cell 12 dp of side spacing and 8 dp above and below, so neighbouring cells
        // are 24 dp apart horizontally and 16 dp vertically.
        gridListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = AndroidUtilities.dp(12);
                outRect.right = AndroidUtilities.dp(12);
                outRect.top = AndroidUtilities.dp(8);
                outRect.bottom = AndroidUtilities.dp(8);
            }
        });
        gridListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull View view, int position) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // The branch follows the adapter that is currently attached, because the same
                // position points into searchResult in one case and into nodeValues in the other.
                if (gridListView.getAdapter() == searchAdapter) {
                    ShopDataSerializer.NodeValue item = searchAdapter.getItem(position);
                    // getItem returns null for a position outside the current results, so such a
                    // tap is ignored.
                    if (item == null) return;

                    // Shows the tapped cell as checked with a progress indicator and remembers it
                    // so the indicator can be stopped later.
                    if (view instanceof TextItemCell) {
                        ((TextItemCell) view).setText(AndroidUtilities.unslug(item.node_value), true, true);
                        ((TextItemCell) view).showProgress(true);
                        currnetProgressView = view;
                    }

                    // Resets the previously tapped cell to its plain, unchecked name and stops its
                    // progress and animation, so only one cell at a time looks selected.
                    if (previousCell != null && previousCell != view) {
                        if (previousCell instanceof TextItemCell) {
                            TextItemCell cell = previousCell;
                            cell.setText(cell.getDisplayName(), false, true);
                            cell.showProgress(false);
                            cell.cancelAnimation();
                        }
                    }
                    selectedNodeValue = item;
                    if (view instanceof TextItemCell) {
                        previousCell = (TextItemCell) view;
                    }
                    if (view instanceof TextItemCell) {
                        // Always passes 0 as the parent id; the subclass decides what selecting
                        // this value does.
                        onItemSelected(node.node_name, selectedNodeValue.node_value, 0, selectedNodeValue, (TextItemCell) view);
                    }

                } else {
                    if (view instanceof TextItemCell) {
                        TextItemCell cell = (TextItemCell) view;
                        // In the full-list branch the position indexes nodeValues directly, with
                        // no bounds check like the one in getItem.
                        cell.setText(AndroidUtilities.unslug(nodeValues.get(position).node_value), true, true);
                        cell.showProgress(true);
                        currnetProgressView = view;
                    }

                    if (previousCell != null && previousCell != view) {
                        TextItemCell cell = previousCell;
                        cell.setText(cell.getDisplayName(), false, true);
                        cell.showProgress(false);
                        cell.cancelAnimation();
                    }
                    selectedNodeValue = nodeValues.get(position);
                    if (view instanceof TextItemCell) {
                        previousCell = (TextItemCell) view;
                    }
                    if (view instanceof TextItemCell) {
                        onItemSelected(node.node_name, selectedNodeValue.node_value, 0, selectedNodeValue, (TextItemCell) view);
                    }
                }
            }
        });

        // The 48 dp top padding and clipToPadding false let rows scroll underneath the 48 dp
        // search container while the first row starts below it.
        gridListView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(48), AndroidUtilities.dp(8), 0);
        gridListView.setGlowColor(Color.BLACK);
        gridListView.setOverScrollMode(RecyclerListView.OVER_SCROLL_NEVER);
        nodeAdapter = new NodeAdapter(context);
        gridListView.setAdapter(nodeAdapter);
        addView(gridListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));
        searchView = new SearchField(context);
        searchContainer.addView(searchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.BOTTOM));
        addView(searchContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }
    private static int getThemedColor(int key) {
        return Theme.getColor(key);
    }

    /**
     * Binds every entry of nodeValues to a TextItemCell, showing the unslugged value and a checked
     * state for the selected one.
     */
    private class NodeAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;
        public NodeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerListView.Holder(new TextItemCell(context));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextItemCell textItemCell = (TextItemCell) holder.itemView;
            ShopDataSerializer.NodeValue cell = nodeValues.get(position);
            // A row is checked when its node_value equals the selected value's node_value; with
            // nothing selected, no row is checked.
            textItemCell.setText(AndroidUtilities.unslug(cell.node_value),
                    selectedNodeValue != null && Objects.equals(cell.node_value, selectedNodeValue.node_value),
                    false);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return nodeValues.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow the order of nodeValues rather than the
            // values themselves.
            return position;
        }
    }

    /**
     * Holds search results for the current query. It combines a local prefix filter over
     * nodeValues with a delayed server search whose results are appended without duplicates.
     */
    private class NodeSearchAdapter extends RecyclerListView.SelectionAdapter {
        private ArrayList<ShopDataSerializer.NodeValue> searchResult = new ArrayList<>();
        private String lastFoundQuery;
        private String lastSearchQuery;
        protected boolean searchInProgress;
        private Runnable searchRunnable;
        protected boolean searching;
        protected boolean searched = false;
        private int currentRequestNum;
        /**
         * Account index captured when the adapter is built; all server requests and cancellations
         * use this same ShopDataController instance.
         */
        private int currentAccount = UserConfig.selectedAccount;

        private Context context;

        public NodeSearchAdapter(Context context) {
            this.context = context;
        }

        /**
         * Search rows report themselves as enabled, so taps on them are handled by the list's
         * item click listener.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerListView.Holder(new TextItemCell(context));
        }

        /**
         * Bounds-checked lookup used by the click listener; it returns null instead of throwing
         * for a position outside the list.
         */
        public ShopDataSerializer.NodeValue getItem(int i) {
            if (i < 0 || i >= searchResult.size()) {
                return null;
            }
            return searchResult.get(i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextItemCell textItemCell = (TextItemCell) holder.itemView;
            ShopDataSerializer.NodeValue cell = searchResult.get(position);
            boolean toCheck = selectedNodeValue != null && Integer.valueOf(cell.id).equals(selectedNodeValue.id);

            if (selectedNodeValue != null) {
                // When a value is selected, the match by node_value decides the checked state,
                // replacing the id-based result computed just above.
                toCheck = Objects.equals(cell.node_value, selectedNodeValue.node_value);
            }
            textItemCell.setText(AndroidUtilities.unslug(cell.node_value), toCheck, false);
        }

        @Override
        public int getItemCount() {
            return searchResult.size();
        }

        /**
         * Debounces the server search. Each call cancels the pending task and posts a new one 400
         * ms later, so typing "a" then "ab" quickly sends only "ab". The task hops to the UI
         * thread before it calls searchWithQuery.
         */
        public void searchDelayed(final String query) {
            // An empty or null query clears the results at once and schedules nothing.
            if (query == null || query.length() == 0) {
                searchResult.clear();
                searchInProgress = false;
                notifyDataSetChanged();
                return;
            }

            if (searchRunnable != null) {
                Utilities.searchQueue.cancelRunnable(searchRunnable);
                searchRunnable = null;
            }
            searchInProgress = true;
            Utilities.searchQueue.postRunnable(searchRunnable = () -> AndroidUtilities.runOnUIThread(() -> {
                searchRunnable = null;
                searchWithQuery(query, true);
            }), 400);
        }

        /**
         * Always publishes on the UI thread and replaces the whole result list, so it can be
         * called from the search queue.
         */
        private void updateSearchResults(final ArrayList<ShopDataSerializer.NodeValue> arrCounties) {
            AndroidUtilities.runOnUIThread(() -> {
                searchResult = arrCounties;
                searchAdapter.notifyDataSetChanged();
            });
        }

        /**
         * Records the query as the latest one, then filters off the UI thread and publishes the
         * matches before the server search is scheduled.
         */
        private void processSearch(final String query) {
            lastSearchQuery = query;
            Utilities.searchQueue.postRunnable(() -> {
                // A query made only of whitespace publishes an empty list and returns before any
                // server search is scheduled.
                if (query.trim().toLowerCase().length() == 0) {
                    updateSearchResults(new ArrayList<>());
                    return;
                }
                long time = System.currentTimeMillis();
                String lowerQuery = query.toLowerCase();
                ArrayList<ShopDataSerializer.NodeValue> resultArray = new ArrayList<>();
                int size = nodeValues.size();
                for (int i = 0; i < size; i++) {
                    ShopDataSerializer.NodeValue country = nodeValues.get(i);
                    // Case-insensitive prefix match on the raw value. For values "red", "Rose" and
                    // "blue", the query "Re" becomes "re" and matches only "red", since "rose"
                    // starts with "ro".
                    if (country.node_value.toLowerCase().startsWith(lowerQuery) || country.node_value.toLowerCase().startsWith(lowerQuery)) {
                        resultArray.add(country);
                    }
                }
                updateSearchResults(resultArray);
                searchDelayed(query);
            });
        }

        /**
         * Starts a server search for the current node. Any request still in flight is cancelled
         * first, so at most one request id is tracked at a time.
         */
        public void searchWithQuery(String query, boolean clear) {
            lastSearchQuery = query;
            if (searching) {
                searching = false;
                if (currentRequestNum != 0) {
                    ShopDataController.getInstance(currentAccount).cancelRequest(currentRequestNum);
                    currentRequestNum = 0;
                }
            }
            int count = getItemCount();
            searching = true;
            searched = true;
            currentRequestNum = ShopDataController.getInstance(currentAccount).searchNode(query, node.node_id, new ShopDataController.ResponseDelegate() {
                @Override
                public void run(@Nullable Object response, APIError error) {
                    if (response != null) {
                        currentRequestNum = 0;
                        searching = false;
                        searchInProgress = false;
                        lastFoundQuery = query;
                        ArrayList<ShopDataSerializer.NodeValue> incomingData = (ArrayList<ShopDataSerializer.NodeValue>) response;
                        // A response for a query that is no longer the latest one is dropped after
                        // the flags are reset, so slow replies cannot overwrite newer results.
                        if (!query.equals(lastSearchQuery)) {
                            return;
                        }
                        // Appends only values not already in the list, judged by NodeValue's
                        // equals, so local prefix matches and server matches appear once each.
                        for (int i = 0; i < incomingData.size(); i++) {
                            ShopDataSerializer.NodeValue data = incomingData.get(i);
                            if (!searchResult.contains(data)) {
                                searchResult.add(data);
                            }
                        }
                        updateSearchResults(searchResult);
                    }
                }
            });
        }
    }

    public int getIndex() {
        return nodeIndex;
    }

    private ProductListActivity listActivity;
    private int nodeIndex;
    private final RecyclerListView gridListView;
    private TextItemCell previousCell;
    private SearchField searchView;
    private ShopDataSerializer.NodeValue selectedNodeValue;
    private boolean updateSearchAdapter;

    protected abstract void onItemSelected(String node_name, String node_value, int parentID, ShopDataSerializer.NodeValue product, TextItemCell textItemCell);
    /**
     * Replaces the shown values with a copy of the node's list and sets the search hint from the
     * unslugged node name. Changing nodes does not clear selectedNodeValue or the search text.
     */
    public void setNode(ShopDataSerializer.Node mc) {
        node = mc;
        nodeValues.clear();
        nodeValues.addAll(mc.node_values);
        searchView.searchEditText.setHint("Search for " + AndroidUtilities.unslug(node.node_name));
        if (nodeAdapter != null) {
            nodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself rather than a copy, so changes made by callers appear in the
     * grid after the next refresh.
     */
    public ArrayList<ShopDataSerializer.NodeValue> getNodeValues() {
        return nodeValues;
    }

    /**
     * Only turns off the indicator on the remembered cell and keeps the reference, so calling it
     * again is harmless. Any other kind of view is ignored.
     */
    public void stopCurrentProgress() {
        if (currnetProgressView instanceof TextItemCell) {
            ((TextItemCell) currnetProgressView).showProgress(false);
        } else if (currnetProgressView instanceof TextItemCategoryCell) {
            ((TextItemCategoryCell) currnetProgressView).showProgress(false);
        }
    }
}
