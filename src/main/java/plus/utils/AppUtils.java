/*
 * Gathers stateless helpers the host screens call: the drawer icon order, a round themed image
 * button, an alpha-scaling passthrough and a one-call text send. Theme colours are read when each
 * helper runs, so views built before a theme change keep the old colours.
 */
package plus.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.Theme;

public class AppUtils {

    /**
     * The drawer's icons in menu order: new group, new secret chat, new channel, contacts, calls,
     * saved messages.
     */
    public static int[] getDrawerIconPack() {
        // A new array is built on every call, so callers may change it freely. Its order must
        // match the drawer's item order.
        return new int[]{R.drawable.msg_groups, R.drawable.msg_secret, R.drawable.msg_channel, R.drawable.msg_contacts, R.drawable.msg_calls, R.drawable.msg_saved};
    }

    /** A round floating button with the icon, e.g. the list's scroll-up button. */
    public static ImageView createImageButtonForLocations(Context context, int res, View.OnClickListener listener) {
        ImageView button = new ImageView(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // The outline width of 1 is in raw pixels, not dp, so it stays one pixel thin on dense
        // screens.
        background.setStroke(1, Theme.getColor(Theme.key_windowBackgroundGrayShadow));
        button.setBackground(background);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(res);
        // MULTIPLY tints the icon by the grey icon colour while keeping the icon's own
        // transparency.
        button.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.MULTIPLY));
        button.setOnClickListener(listener);
        return button;
    }

    public static int getTransparentColor(int color, float factor) {
        // Delegates to HulugramUtils so that both helper classes scale alpha the same way.
        return HulugramUtils.getTransparentColor(color, factor);
    }

    /** Sends the text as a message to the dialog (a user's id). */
    public static void sendMessage(SendMessagesHelper helper, String message, long dialogId) {
        // The text goes out through the given helper, so the message is sent from that helper's
        // account.
        helper.sendMessage(SendMessagesHelper.SendMessageParams.of(message, dialogId));
    }
}
