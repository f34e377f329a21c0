// Stand-in for the host's chat list screen: only the type is named here.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class DialogsActivity extends BaseFragment {
}
