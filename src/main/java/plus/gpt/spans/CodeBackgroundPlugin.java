/*
 * A Markwon plugin that sets code colours and the code block margin from the current theme when
 * Markwon builds its theme.
 */
package plus.gpt.spans;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.MarkwonTheme;

/** Gives code blocks and inline code the theme's grey background, and code blocks a margin. */
public class CodeBackgroundPlugin extends AbstractMarkwonPlugin {

    @Override
    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
        // Colours are read once, when the Markwon instance is built, so a later theme switch shows
        // only in an instance built after it; the margin is 8dp converted to pixels.
        builder.codeBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
                .codeBlockBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
                .codeTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
                .codeBlockMargin(AndroidUtilities.dp(8));
    }
}
