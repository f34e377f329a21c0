// Stand-in for the host's chat screen: only its theme delegate, the colours of one chat's theme
// (the app theme here).
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class ChatActivity extends BaseFragment {

    public static class ThemeDelegate implements Theme.ResourcesProvider {
    }
}
