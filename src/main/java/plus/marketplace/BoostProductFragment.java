/*
 * Builds a flat row list and shows it in a RecyclerListView that picks each row's cell from the
 * row's class. updateRows runs once on create with a loading line, and again when the
 * purchased-package request answers. A tap on a package row goes to onPackageClick, where the busy
 * flag lets only one request run at a time. A purchased package is applied and the screen closes.
 * Any other package is bought, and its payment_url opens in a web view sheet.
 */
package plus.marketplace;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.ui.WebviewFragment;

/**
 * The boost packages on sale for a product (arguments: title, id, price, photo) and the user's
 * purchased packages that fit it. A package on sale goes to its payment page; a purchased one is
 * applied to the product at once.
 */
public class BoostProductFragment extends BaseFragment {

    /**
     * Filled from the untyped list given to the constructor; each element is cast, so a
     * non-package element throws ClassCastException there.
     */
    private final ArrayList<ShopDataSerializer.ShopPackage> packages = new ArrayList<>();
    /**
     * Only purchased packages with boosts left that also pass fits; refilled from scratch on each
     * answer.
     */
    private final ArrayList<ShopDataSerializer.ShopPackage> purchased = new ArrayList<>();
    private final ShopDataSerializer.Product product;
    /**
     * One entry per list position, so an adapter position indexes it directly.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Turns true when the purchase request answers, with or without an error.
     */
    private boolean purchasedLoaded;
    /**
     * True while an apply or buy request is pending; every tap until its callback is ignored.
     */
    private boolean busy;
    private ListAdapter adapter;

    public BoostProductFragment(ArrayList packages, Bundle args, ShopDataSerializer.Product product) {
        super(args);
        for (Object item : packages) {
            this.packages.add((ShopDataSerializer.ShopPackage) item);
        }
        this.product = product;
    }

    private int getProductId() {
        return getArguments().getInt("id");
    }

    /** A package for every category, or for the product's. */
    private boolean fits(ShopDataSerializer.ShopPackage shopPackage) {
        // A package with an empty specificCategory fits any product; otherwise it needs a product
        // whose business_type equals it, so with a null product only the open packages fit.
        return ShopUtils.isEmpty(shopPackage.specificCategory) || product != null && shopPackage.specificCategory.equals(product.business_type);
    }

    @Override
    public boolean onFragmentCreate() {
        ShopDataController.getInstance(currentAccount).GetPurchasedPackages((response, error) -> {
            // On an error the list stays empty, and updateRows then drops the whole purchased
            // section.
            purchased.clear();
            if (error == null) {
                for (Object item : (ArrayList<?>) response) {
                    ShopDataSerializer.ShopPackage shopPackage = (ShopDataSerializer.ShopPackage) item;
                    // Packages with zero boosts left are left out, since there is nothing to
                    // apply.
                    if (shopPackage.numberOfPostBoost > 0 && fits(shopPackage)) {
                        purchased.add(shopPackage);
                    }
                }
            }
            purchasedLoaded = true;
            updateRows();
        });
        // This first build runs before the request answers and shows the loading line; the adapter
        // is still null, so nothing is notified.
        updateRows();
        return super.onFragmentCreate();
    }

    // Rows: the product (null), headers (String), packages on sale, the purchased ones, and lines (CharSequence).
    private void updateRows() {
        rows.clear();
        // The null entry stands for the product row, bound from the title and price arguments.
        rows.add(null);
        rows.add(LocaleController.getString(R.string.MarketBoostPackages));
        rows.addAll(packages);
        if (packages.isEmpty()) {
            // A StringBuilder rather than a String, so getItemViewType gives it type 2 (an info
            // line) instead of type 1 (a header).
            rows.add(new StringBuilder(LocaleController.getString(R.string.MarketNoPackages)));
        }
        // Before the answer: header plus loading line. Answered with none: no section. Answered
        // with two: header plus the two packages.
        if (!purchasedLoaded || !purchased.isEmpty()) {
            rows.add(LocaleController.getString(R.string.MarketMyPackages));
            if (purchasedLoaded) {
                rows.addAll(purchased);
            } else {
                rows.add(new StringBuilder(LocaleController.getString(R.string.MarketLoading)));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onPackageClick(ShopDataSerializer.ShopPackage shopPackage) {
        if (busy) {
            return;
        }
        busy = true;
        ShopDataController controller = ShopDataController.getInstance(currentAccount);
        // Membership in purchased, not in packages, chooses applying over buying.
        if (purchased.contains(shopPackage)) {
            controller.applyBoostPackage(shopPackage.id, getProductId(), (response, error) -> {
                // Every callback path clears busy, so one failed request does not block later
                // taps.
                busy = false;
                if (error != null) {
                    showError(error);
                    return;
                }
                // The toast needs an attached activity, but the screen is closed either way once
                // the boost is applied.
                if (getParentActivity() != null) {
                    Toast.makeText(getParentActivity(), LocaleController.getString(R.string.MarketBoosted), Toast.LENGTH_SHORT).show();
                }
                finishFragment();
            });
        } else {
            controller.buyBoostPackage(shopPackage.id, getProductId(), (response, error) -> {
                busy = false;
                if (error != null) {
                    showError(error);
                } else if (getParentActivity() != null) {
                    // The buy response is read as a map, and its payment_url as a string, then
                    // opened in a sheet.
                    showDialog(WebviewFragment.createWebViewBottomSheet(this, (String) ((Map<?, ?>) response).get("payment_url")));
                }
            });
        }
    }

    private void showError(APIError error) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.MarketBoost));
        // Falls back to a generic load-failed text when the error carries no message.
        builder.setMessage(error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed));
        builder.setPositiveButton(LocaleController.getString(R.string.OK), null);
        showDialog(builder.create());
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketBoost));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow reports id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = frameLayout;

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            // Only package rows act on a tap; headers, the product row and info lines are ignored.
            if (rows.get(position) instanceof ShopDataSerializer.ShopPackage) {
                onPackageClick((ShopDataSerializer.ShopPackage) rows.get(position));
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Matches the click rule, so only package rows show the selection highlight.
            return rows.get(holder.getAdapterPosition()) instanceof ShopDataSerializer.ShopPackage;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            // 0 is the product row or a package (detail cell), 1 a String header, 2 anything else,
            // such as the StringBuilder lines.
            return row == null || row instanceof ShopDataSerializer.ShopPackage ? 0 : row instanceof String ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0 ? new TextDetailSettingsCell(context) : viewType == 1 ? new HeaderCell(context) : new TextInfoPrivacyCell(context);
            // Info lines keep the grey screen background; the other cells get white.
            if (viewType != 2) {
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row == null) {
                Bundle args = getArguments();
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(args.getString("title"), ShopUtils.formatCurrency(args.getDouble("price")), false);
            } else if (row instanceof ShopDataSerializer.ShopPackage) {
                ShopDataSerializer.ShopPackage shopPackage = (ShopDataSerializer.ShopPackage) row;
                // A purchased package shows boosts left; one on sale shows its boost count, a
                // middle dot and its price. The product row has no divider, package rows do.
                String value = purchased.contains(shopPackage)
                        ? String.format(LocaleController.getString(R.string.MarketBoostsLeft), shopPackage.numberOfPostBoost)
                        : String.format(LocaleController.getString(R.string.MarketBoostCount), shopPackage.numberOfPostBoost) + " \u00B7 " + ShopUtils.formatCurrency(shopPackage.price);
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(shopPackage.name, value, true);
            } else if (row instanceof String) {
                ((HeaderCell) holder.itemView).setText((String) row);
            } else {
                ((TextInfoPrivacyCell) holder.itemView).setText(row.toString());
            }
        }
    }
}
