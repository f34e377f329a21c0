/*
 * Shows a scrollable list of product categories and reports the one the user taps. The constructor
 * registers for configuration-loaded notifications and then asks for the "product_types" section,
 * tagged with this sheet's own class id. Each matching notification rebuilds the whole list.
 * dismiss() removes the observer, and that should be kept so the sheet does not go on receiving
 * notifications after it closes.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;

/** Picks the category (product type) of a new listing from the "product_types" layout. */
public class ProductCategoryAlert extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    public interface ProductDelegatre {
        void onProductCategoryPicked(ShopDataSerializer.ProductType type);
    }

    /**
     * Unique for each sheet, so notifications from loads started by other screens are ignored
     * here.
     */
    private final int classGuid = ConnectionsManager.generateClassGuid();
    private final LinearLayout typesLayout;
    private ProductDelegatre delegate;

    public ProductCategoryAlert(BaseFragment fragment) {
        super(fragment.getParentActivity(), false);
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setText(LocaleController.getString("ProductCategoryChoose", R.string.ProductCategoryChoose));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21, 16, 21, 8));
        typesLayout = new LinearLayout(context);
        typesLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(typesLayout);
        layout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));
        setCustomView(layout);

        // The observer is added before the load starts, so no reply can arrive before the sheet is
        // listening.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didConfigrationLoaded);
        ShopDataController.getInstance(currentAccount).loadSectionConfiguration("product_types", true, classGuid);
    }

    public void setProductDelegate(ProductDelegatre delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dismiss() {
        // Paired with the addObserver call in the constructor. It runs on every dismissal.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didConfigrationLoaded);
        super.dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only handles notifications whose fourth argument is this sheet's class id and whose
        // first argument is true. The third argument holds the list of types.
        if (id != NotificationCenter.didConfigrationLoaded || (int) args[3] != classGuid || !(boolean) args[0]) {
            return;
        }
        // The saved copy comes first, then the server's: each replaces the list.
        typesLayout.removeAllViews();
        // The list is cast without a check. An empty list leaves the sheet with only its title.
        for (ShopDataSerializer.ProductType type : (ArrayList<ShopDataSerializer.ProductType>) args[2]) {
            TextView typeView = new TextView(getContext());
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            typeView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            typeView.setGravity(Gravity.CENTER_VERTICAL);
            typeView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            typeView.setBackground(Theme.getSelectorDrawable(false));
            typeView.setText(type.display_name);
            // A tap reports the type and leaves closing the sheet to the delegate.
            typeView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onProductCategoryPicked(type);
                }
            });
            // Each category row has a fixed height of 48dp, and the text is centered vertically
            // inside it.
            typesLayout.addView(typeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
    }
}
