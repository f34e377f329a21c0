/*
 * Checks whether a Telegram user has a public username and builds the fixed Ethiopic-script alert
 * shown when the chosen user lacks one.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.text.TextUtils;

import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;

abstract class PremiumUsernameRequirement {
    static boolean hasPublicUsername(TLRPC.User user) {
        // False for a null user or an empty public username.
        return user != null && !TextUtils.isEmpty(UserObject.getPublicUsername(user));
    }

    static AlertDialog createDialog(Context context) {
        return new AlertDialog.Builder(context)
            .setTitle("የተጠቃሚ ስም ያስፈልጋል")
            .setMessage("የተመረጠው የTelegram ተጠቃሚ username የለውም። እባክዎ መጀመሪያ username እንዲያዘጋጅ ይንገሩት፣ ከዚያ እንደገና ይሞክሩ።")
            .setPositiveButton("OK", null)
            .create();
    }
}
