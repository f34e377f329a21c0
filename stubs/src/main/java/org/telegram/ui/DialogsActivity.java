// Stand-in for the host's chat list screen: only the type, which views check to know where they
// are shown.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class DialogsActivity extends BaseFragment {
}
