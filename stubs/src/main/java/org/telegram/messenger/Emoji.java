// Stand-in for the host's Emoji: no emoji images here, so the text is returned as it is.
package org.telegram.messenger;

import android.graphics.Paint;

public class Emoji {

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, boolean createNew) {
        return cs;
    }
}
