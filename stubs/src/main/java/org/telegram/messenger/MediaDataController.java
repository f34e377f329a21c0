// Stand-in for the host's MediaDataController: the messages here carry no text entities, so there
// are no style runs to add.
package org.telegram.messenger;

import android.text.Spannable;

public class MediaDataController {

    public static void addTextStyleRuns(MessageObject msg, Spannable text, int allowedFlags) {
    }
}
