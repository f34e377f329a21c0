// Stand-in for the host's channel creation screen: only the screen, with its arguments.
package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;

public class ChannelCreateActivity extends BaseFragment {

    public ChannelCreateActivity(Bundle args) {
        super(args);
    }
}
