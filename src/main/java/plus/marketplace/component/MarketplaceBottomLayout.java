/*
 * Builds a horizontal bar of six equal-width buttons, each an icon above a one-line title. The
 * items are created once in the constructor. Every button click passes its item to the delegate,
 * and the screen then acts on the item's id. The delegate can be set or replaced at any time after
 * construction.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The marketplace's bottom bar. Each screen decides what an item opens by its id: 0 saved
 * products, 1 notifications, 2 sell, 3 purchases, 4 the seller's market, 5 the user's account.
 */
public class MarketplaceBottomLayout extends LinearLayout {

    /**
     * The one callback the bar has. It receives the tapped item itself, so a receiver can switch
     * on its id or read its title and icon.
     */
    public interface Delegate {
        void itemSelected(MarkteMenuItem item);

        /**
         * Immutable description of one button: its numeric id, its shown title and a drawable
         * resource id for its icon.
         */
        class MarkteMenuItem {
            public final int id;
            public final String title;
            public final int icon;

            public MarkteMenuItem(int id, String title, int icon) {
                this.id = id;
                this.title = title;
                this.icon = icon;
            }
        }
    }

    /**
     * Read when a click happens, not when the button is built. A delegate set after construction
     * therefore still receives clicks, and while it is null a click does nothing.
     */
    private Delegate delegate;

    public MarketplaceBottomLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The array order is the left-to-right order on screen. The ids are what a receiver
        // switches on, so changing an id changes what a button opens.
        Delegate.MarkteMenuItem[] items = {
                new Delegate.MarkteMenuItem(0, LocaleController.getString("MarketTabSaved", R.string.MarketTabSaved), R.drawable.ime_filter_icon_heart),
                new Delegate.MarkteMenuItem(1, LocaleController.getString("Notifications", R.string.Notifications), R.drawable.ime_filter_icon_bell_filled),
                new Delegate.MarkteMenuItem(2, LocaleController.getString("MarketTabSell", R.string.MarketTabSell), R.drawable.msg_sendphoto),
                new Delegate.MarkteMenuItem(3, LocaleController.getString("MarketTabPurchases", R.string.MarketTabPurchases), R.drawable.ic_purchases),
                new Delegate.MarkteMenuItem(4, LocaleController.getString("MarketTabSeller", R.string.MarketTabSeller), R.drawable.ic_store),
                new Delegate.MarkteMenuItem(5, LocaleController.getString("MarketTabAccount", R.string.MarketTabAccount), R.drawable.msg_contacts),
        };
        for (Delegate.MarkteMenuItem item : items) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(Theme.getSelectorDrawable(false));
            // The lambda captures this loop's item, so each button always reports its own entry
            // and never the last one.
            itemView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.itemSelected(item);
                }
            });
            ImageView iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            iconView.setImageResource(item.icon);
            // Multiplying by the theme's gray icon color tints every icon the same way, whatever
            // colors the drawable holds.
            iconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.MULTIPLY));
            itemView.addView(iconView, LayoutHelper.createLinear(24, 24));
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
            titleView.setSingleLine(true);
            titleView.setText(item.title);
            itemView.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 2, 0, 0));
            // A width of 0 with a weight of 1 makes the six buttons share the bar's width equally.
            // A 360dp bar gives each button 60dp.
            addView(itemView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        // Leaves a small gap under the titles at the bottom edge of the bar.
        setPadding(0, 0, 0, AndroidUtilities.dp(2));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
}
