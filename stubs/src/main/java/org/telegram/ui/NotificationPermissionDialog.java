// Stand-in for the host's NotificationPermissionDialog: a sheet that asks the user to let the app
// post notifications; the answer goes to the callback (true: ask the system for the permission).
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class NotificationPermissionDialog extends BottomSheet {

    private final Utilities.Callback<Boolean> whenGranted;
    private boolean answered;

    /**
     * settings is ignored here; in the host it makes the button lead to the system's notification
     * settings instead of the permission request.
     */
    public NotificationPermissionDialog(Context context, boolean settings, Utilities.Callback<Boolean> whenGranted) {
        super(context, false);
        this.whenGranted = whenGranted;
        context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit().putBoolean("notification_permission_asked", true).apply();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setGravity(Gravity.CENTER);
        textView.setText(LocaleController.getString(R.string.NotificationsPermissionAlert));
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 16));
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        button.setBackground(Theme.createRoundRectDrawable(16, Theme.getColor(Theme.key_featuredStickers_addButton)));
        button.setGravity(Gravity.CENTER);
        button.setText(LocaleController.getString(R.string.NotificationsPermissionContinue));
        button.setOnClickListener(v -> answer(true));
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24, 0, 24, 24));
        setCustomView(layout);
    }

    private void answer(boolean granted) {
        if (!answered) {
            answered = true;
            whenGranted.run(granted);
        }
        super.dismiss();
    }

    @Override
    public void dismiss() {
        answer(false);
    }

    /** Asks once: false after the sheet was shown to the user. */
    public static boolean shouldAsk(Activity activity) {
        return !activity.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getBoolean("notification_permission_asked", false);
    }
}
