/*
 * Builds a vertical list inside a ScrollView as the sheet's custom view. The list holds a header
 * and one tappable row per mode from AIManager.getMenus, followed by a second section only when
 * the selected account has at least one character. Each row's click closes the sheet first and
 * then reads the delegate field.
 */
package plus.gpt.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.ai.AICharacterManager;
import plus.ai.AIManager;

/**
 * Picks the chat's mode: the modes AIManager offers, then the account's AI characters. A tap hands
 * the choice to the delegate and closes the sheet.
 */
public class PromptBottomSheet extends BottomSheet {

    public interface AiMenuDelgate {
        void onItemSelected(AIManager.AIMChatMenu aimMenu);
    }

    private AiMenuDelgate aiMenuDelgate;

    public PromptBottomSheet(Context context, boolean needFocus) {
        super(context, needFocus);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addSection(linearLayout, LocaleController.getString(R.string.AiModes), new ArrayList<>(AIManager.getMenus()));
        // The characters go into a list typed as AIMChatMenu, which compiles only because
        // AICharacter is a subtype, so both sections share the same row code.
        ArrayList<AICharacterManager.AICharacter> characters = AICharacterManager.getInstance(UserConfig.selectedAccount).getAICharacters();
        if (!characters.isEmpty()) {
            addSection(linearLayout, LocaleController.getString(R.string.AiCharacters), new ArrayList<>(characters));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(linearLayout);
        setCustomView(scrollView);
    }

    /**
     * The delegate is read when a row is tapped, not when the row is built, so setting it after
     * construction still works; with none set, a tap only closes the sheet.
     */
    public void setAiMenuDelgate(AiMenuDelgate delegate) {
        aiMenuDelgate = delegate;
    }

    private void addSection(LinearLayout linearLayout, String title, ArrayList<AIManager.AIMChatMenu> menus) {
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
        header.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(4));
        linearLayout.addView(header);
        for (AIManager.AIMChatMenu menu : menus) {
            TextView row = new TextView(getContext());
            // Row text is the item's emoji, two spaces, then its longDescription.
            row.setText(menu.emoji + "  " + menu.longDescription);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            row.setBackground(Theme.getSelectorDrawable(false));
            row.setOnClickListener(v -> {
                // Closing comes before the callback, so a delegate that opens another screen does
                // so with the sheet already gone.
                dismiss();
                if (aiMenuDelgate != null) {
                    aiMenuDelgate.onItemSelected(menu);
                }
            });
            // Every row is full width and a fixed 48dp tall; long descriptions are not given extra
            // height.
            linearLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
    }
}
