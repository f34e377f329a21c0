/*
 * Builds a horizontal bar of equal-width icon buttons for a chat screen, one per shortcut that
 * getEnumSForType picks from the PlusConfig flags and the kind of chat or user. Each button
 * carries its shortcut's ordinal as a tag, and a click hands that ordinal to the Delegate, which
 * does the actual work. updateColors reapplies theme colours to the blurred background and every
 * button, and updateMute swaps the notification icon to match the dialog's mute state.
 */
package plus.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.utils.ViewOutlineProviderImpl;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl;

import plus.PlusConfig;

public class ShortCutPanelLayout extends FrameLayout {

    private final BlurredBackgroundDrawable backgroundDrawable;
    /**
     * Parallel lists filled in shortcut order in the constructor; updateColors walks both.
     */
    private final ArrayList<FrameLayout> itemViews = new ArrayList<>();
    private final ArrayList<ImageView> iconViews = new ArrayList<>();
    /**
     * Icon of the NOTIFICATION button, or null when that shortcut is off, which is why updateMute
     * checks it.
     */
    private ImageView muteImageView;
    private TLRPC.Chat currentChat;
    private TLRPC.User currentUser;
    private ChatActivity.ThemeDelegate themeDelegate;
    private Delegate delegate;

    public ShortCutPanelLayout(Context context, TLRPC.Chat chat, TLRPC.User user, ChatActivity.ThemeDelegate themeDelegate, BlurredBackgroundDrawableViewFactory blurredBackgroundDrawableViewFactory) {
        super(context);
        this.themeDelegate = themeDelegate;

        currentChat = chat;
        currentUser = user;

        // The 18dp radius and 7dp padding match the row's 18dp clip outline and 7dp side margins,
        // so the buttons stay inside the drawn shape.
        backgroundDrawable = blurredBackgroundDrawableViewFactory
                .create(this)
                .setColorProvider(BlurredBackgroundProviderImpl.topPanelChatActivity(themeDelegate))
                .setRadius(AndroidUtilities.dp(18))
                .setPadding(AndroidUtilities.dp(7));
        setBackground(backgroundDrawable);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setClipToOutline(true);
        linearLayout.setOutlineProvider(ViewOutlineProviderImpl.boundsWithPaddingRoundRect(
                0,
                AndroidUtilities.dp(18)
        ));

        ArrayList<ShortCutsType> enums = getEnumSForType(currentChat, currentUser);
        // The weight sum equals the shortcut count and each button has weight 1, so with six
        // shortcuts each button gets one sixth of the row's width.
        linearLayout.setWeightSum(enums.size());

        for (ShortCutsType type : enums) {
            ImageView iconImage = new ImageView(context);
            FrameLayout itemView = new FrameLayout(context);
            itemView.setContentDescription(type.title);
            itemViews.add(itemView);
            iconViews.add(iconImage);
            // The ordinal is what the delegate receives, so reordering the enum constants changes
            // the ids callers see, even though the bar order comes from getEnumSForType.
            int key = type.ordinal();
            if (key == ShortCutsType.NOTIFICATION.ordinal()) muteImageView = iconImage;
            itemView.setTag(key);
            iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImage.setImageResource(type.icon);
            iconImage.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_chat_topPanelClose), PorterDuff.Mode.MULTIPLY));
            itemView.addView(iconImage, LayoutHelper.createFrame(24, 24, Gravity.CENTER));
            linearLayout.addView(itemView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1, Gravity.CENTER));

            // The delegate field is read at click time, so setDelegate may come after
            // construction; clicks before that are dropped.
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                if (delegate != null) {
                    delegate.onItemClicked(position);
                }
            });
        }
        // Gives each button its selector background, which the loop does not set.
        updateColors();

        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50f, Gravity.CENTER, 7, 0, 7, 0));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void updateColors() {
        backgroundDrawable.updateColors();
        for (FrameLayout itemView : itemViews) {
            itemView.setBackground(Theme.createSelectorDrawable(getThemedColor(Theme.key_listSelector), 2));
        }

        int iconColor = getThemedColor(Theme.key_chat_topPanelClose);
        for (ImageView imageView : iconViews) {
            // MULTIPLY scales the icon's own colours by the theme colour rather than flattening
            // them to one colour.
            imageView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
        }
        invalidate();
    }

    /**
     * Uses the selected account and topic 0, so it reflects the mute setting of the whole dialog.
     */
    public void updateMute(long uid) {
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        final boolean muted = controller.isDialogMuted(uid, 0);
        if (muteImageView != null)
            muteImageView.setImageResource(muted ? R.drawable.msg_mute : R.drawable.msg_unmute);
    }

    /**
     * Order is fixed: NOTIFICATION, SHARED_MEDIA and CACHE, then the chat-specific items, then
     * GO_TO_FIRST and SEARCH, each only if its PlusConfig flag is set. For a private non-self user
     * with every flag on the result is NOTIFICATION, SHARED_MEDIA, CACHE, CALL, GO_TO_FIRST,
     * SEARCH.
     */
    public static ArrayList<ShortCutsType> getEnumSForType(TLRPC.Chat chat, TLRPC.User user) {
        ArrayList<ShortCutsType> enums = new ArrayList<>();
        // Only a chat without a user that is neither a megagroup nor has a negative id counts as a channel
        final boolean isChannel = user == null && chat != null && !chat.megagroup && chat.id >= 0;
        // Because && binds before ||, this is true when the chat exists with its creator flag set,
        // or when hasAdminRights reports admin rights.
        final boolean isAdmin = (chat != null && chat.creator || ChatObject.hasAdminRights(chat));
        final boolean isMe = user != null && user.self;
        boolean isPrivate = user != null && !user.bot;
        boolean isBot = user != null && user.bot;

        if (PlusConfig.notificationShortcut) enums.add(ShortCutsType.NOTIFICATION);
        if (PlusConfig.shareMediaShortcut) enums.add(ShortCutsType.SHARED_MEDIA);
        if (PlusConfig.cacheShortcut) enums.add(ShortCutsType.CACHE);

        // Only one branch runs. Anything unmatched falls to the last else, so a chat with oneself,
        // a private user with callShortCut off, a bot with stopBotShortCut off, or a megagroup
        // gets SUBSCRIBERS when that flag is set; a channel without admin rights gets nothing
        // here.
        if (isPrivate && !isMe && PlusConfig.callShortCut) enums.add(ShortCutsType.CALL);
        else if (isBot && PlusConfig.stopBotShortCut) enums.add(ShortCutsType.STOP_BOT);
        else if (isChannel)  {
            if (isAdmin) {
                if (PlusConfig.subscribersShortCut) enums.add(ShortCutsType.SUBSCRIBERS);
                if (PlusConfig.recentActionShortCut) enums.add(ShortCutsType.RECENT_ACTION);
            }
        } else {
            if (PlusConfig.subscribersShortCut) enums.add(ShortCutsType.SUBSCRIBERS);
        }

        if (PlusConfig.goToFirstShortcut) enums.add(ShortCutsType.GO_TO_FIRST);
        if (PlusConfig.searchShortCut) enums.add(ShortCutsType.SEARCH);
        return enums;
    }

    public int getThemedColor(int key) {
        // Prefers the chat's theme delegate, falling back to the global theme when there is no
        // delegate or it has no value for the key.
        Integer color = themeDelegate != null ? themeDelegate.getColor(key) : null;
        return color != null ? color : Theme.getColor(key);
    }

    public interface Delegate {
        void onItemClicked(int id);
    }

    public enum ShortCutsType {

        /**
         * Titles are looked up once, when the enum class is first initialized, so they keep the
         * language active at that moment.
         */
        NOTIFICATION(LocaleController.getString("Notifications", R.string.Notifications), R.drawable.msg_mute, true),
        CACHE(LocaleController.getString("ClearCache", R.string.ClearCache), R.drawable.msg_clear, true),
        SHARED_MEDIA(LocaleController.getString("SharedMedia", R.string.SharedMedia), R.drawable.msg_photos, true),
        GO_TO_FIRST(LocaleController.getString("GoToFirstMessage", R.string.GoToFirstMessage), R.drawable.msg_go_up, true),
        SEARCH(LocaleController.getString("Search", R.string.Search), R.drawable.msg_search, true),
        CALL(LocaleController.getString("Call", R.string.Call), R.drawable.msg_calls, true),
        SUBSCRIBERS(LocaleController.getString("ChannelSubscribers", R.string.ChannelSubscribers), R.drawable.msg_openprofile, true),
        RECENT_ACTION(LocaleController.getString("EventLog", R.string.EventLog), R.drawable.msg_log, true),
        STOP_BOT(LocaleController.getString("BotStop", R.string.BotStop), R.drawable.msg_block, true);

        public final String title;
        public final int icon;
        /**
         * Every constant starts with enabled true; the field is mutable and shared by all users of
         * the constant.
         */
        public boolean enabled;

        ShortCutsType(String title, int icon, boolean enabled) {
            this.title = title;
            this.icon = icon;
            this.enabled = enabled;
        }
    }
}
