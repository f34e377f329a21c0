/*
 * Adds a search field above the shared market list and shows products from the server matching the
 * typed text. Each edit clears the shown results, cancels any pending search and request, and
 * schedules searchRunnable 300 ms later. Fast typing therefore sends only the last text. Results
 * are paged through ShopDataController with the current query; an empty query leaves the list
 * blank with no empty text.
 */
package plus.marketplace;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/** Product search: the products whose title holds the typed text, from the server, paged; an empty query shows nothing. */
public class SearchProductActivity extends MarketListFragment {

    /**
     * Delay in milliseconds between the last edit and the search.
     */
    private static final long SEARCH_DELAY = 300;

    private String query = "";
    private int reqId;
    private EditText searchField;
    /**
     * Held in a field so the same Runnable instance can be cancelled on every edit and on destroy.
     */
    private final Runnable searchRunnable = this::reload;

    @Override
    public boolean onFragmentCreate() {
        // Starts out in the same state setQuery leaves for an empty query, with no more pages to
        // load.
        endReached = true;
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // A search still waiting on its delay must not run after the screen is gone.
        AndroidUtilities.cancelRunOnUIThread(searchRunnable);
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    @Override
    protected View createTopView(Context context) {
        searchField = new EditText(context);
        searchField.setHint(LocaleController.getString("SearchProductHint", R.string.SearchProductHint));
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        searchField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        searchField.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setQuery(s.toString());
            }
        });
        return searchField;
    }

    /** A new query drops the shown results and any search still on its way, then searches after a short pause. */
    private void setQuery(String text) {
        // The query is trimmed, so "  bike " searches "bike" and blank input counts as empty.
        query = text.trim();
        // Cancelling the pending search and in-flight request keeps an older query's results from
        // landing under the new text.
        AndroidUtilities.cancelRunOnUIThread(searchRunnable);
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        items.clear();
        loading = false;
        errorText = null;
        // Marks the list as finished so nothing loads until the delayed search starts again.
        endReached = true;
        updateRows();
        // Only a non-empty query is scheduled; clearing the field just leaves the list empty.
        if (!query.isEmpty()) {
            AndroidUtilities.runOnUIThread(searchRunnable, SEARCH_DELAY);
        }
    }

    @Override
    protected String getTitle() {
        return LocaleController.getString("Search", R.string.Search);
    }

    @Override
    protected void loadPage(String next) {
        // Uses the current query field, so a page always matches the text at the time it was
        // requested.
        reqId = ShopDataController.getInstance(currentAccount).searchProducts(query, next, (response, error, nextLink, count) ->
                onPageLoaded((ArrayList<?>) response, nextLink, error));
    }

    @Override
    protected void bindItem(MarketRowCell cell, Object item, boolean divider) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        cell.setData(productPhoto(product), product.title, productSubtitle(product), divider);
    }

    @Override
    protected void onItemClick(Object item) {
        ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) item;
        // A product without a shop snippet is opened with channel 0.
        ShopUtils.openProductDetailUi(this, product.shopSnip != null ? product.shopSnip.channel : 0, product.id);
    }

    @Override
    protected String getEmptyText() {
        // Null for an empty query, so nothing is shown before the user types; otherwise the
        // not-found text.
        return query.isEmpty() ? null : LocaleController.getString("NoProductsFound", R.string.NoProductsFound);
    }
}
