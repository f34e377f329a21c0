// Stand-in for the host's premium feature sheet: it names the host premium feature it was opened
// on. It sells nothing: the host's premium stays as UserConfig has it.
package org.telegram.ui.Components.Premium;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class PremiumFeatureBottomSheet extends BottomSheet {

    public final int startType;

    public PremiumFeatureBottomSheet(BaseFragment fragment, int startType, boolean onlySelectedType) {
        this(fragment.getParentActivity(), startType, onlySelectedType, fragment.getResourceProvider());
    }

    /**
     * onlySelectedType is ignored. The sheet only shows the title and the startType number, with
     * no feature previews and no buy button like the host's sheet.
     */
    public PremiumFeatureBottomSheet(Context context, int startType, boolean onlySelectedType, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.startType = startType;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(18), AndroidUtilities.dp(22), AndroidUtilities.dp(24));
        TextView title = new TextView(context);
        title.setText(LocaleController.getString(R.string.TelegramPremium));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTypeface(AndroidUtilities.bold());
        title.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        title.setGravity(Gravity.CENTER);
        layout.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView feature = new TextView(context);
        feature.setText(context.getString(R.string.PremiumFeatureType, startType));
        feature.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        feature.setGravity(Gravity.CENTER);
        layout.addView(feature, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        setCustomView(layout);
    }
}
