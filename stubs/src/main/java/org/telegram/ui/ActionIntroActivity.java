// Stand-in for the host's intro screens (e.g. before creating a channel): only the screen type.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class ActionIntroActivity extends BaseFragment {

    public static final int ACTION_TYPE_CHANNEL_CREATE = 0;

    public final int currentType;

    public ActionIntroActivity(int type) {
        currentType = type;
    }
}
