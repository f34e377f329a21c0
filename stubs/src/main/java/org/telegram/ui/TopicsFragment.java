// Stand-in for the host's forum topics screen: only the type is named here.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class TopicsFragment extends BaseFragment {
}
