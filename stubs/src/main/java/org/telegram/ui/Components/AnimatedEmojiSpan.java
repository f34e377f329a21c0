// Stand-in for the host's AnimatedEmojiSpan: only copying a text with its spans.
package org.telegram.ui.Components;

import android.text.SpannableString;
import android.text.Spanned;

public class AnimatedEmojiSpan {

    public static CharSequence cloneSpans(CharSequence text) {
        return text instanceof Spanned ? new SpannableString(text) : text;
    }
}
