// Stand-in for the host's sign-in screen: it only says where the host would ask for the phone.
package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class LoginActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString(R.string.YourPhone));
        FrameLayout layout = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(LocaleController.getString(R.string.YourPhone));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout.addView(text, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        fragmentView = layout;
        return fragmentView;
    }
}
