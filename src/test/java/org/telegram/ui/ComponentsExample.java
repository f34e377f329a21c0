/*
 * Builds one scrolling column that places the host-side components the way the host screens do,
 * each fed with hand-made data. From top to bottom: a bonus timer and an in-app notification, an
 * AdMob native ad and a channel ad, the chat shortcut panel and a mini-app chip, then plain text
 * buttons that open sheets and screens. The two ad views are added empty and filled later by
 * callbacks. Everything else is filled before it is added.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.SuggestedFiltersBottomSheet;
import org.telegram.ui.Components.TopicsTabsView;
import org.telegram.ui.Components.TopicsTabsView$$ExternalSyntheticLambda10;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.bots.ChannelAffiliateProgramsFragmentRefClickListener;

import plus.ads.AdmobController;
import plus.ads.AdmobNativeAdCell;
import plus.ads.hulu.HuluAdDataController;
import plus.ads.hulu.HuluAdDataSerializer;
import plus.ads.hulu.NativeChannelHuluAd;
import plus.apps.AppsFragment;
import plus.components.ShortCutCell;
import plus.components.ShortCutPanelLayout;
import plus.external.review.ShareAppBottomSheet;
import plus.net.ServicesDataController;
import plus.notifications.NotificationMessageView;
import plus.notifications.TimerNotificationLayout;
import plus.ui.AirTimeFragment;
import plus.ui.MiniAppsManageFragment;

/**
 * README's example: the views and sheets that the host places (chat list, chat, drawer), placed
 * with data as the host does. Start: -Dscreen=org.telegram.ui.ComponentsExample
 * -Ddata=src/test/resources/backend/ads.json (the Hulu ad comes from the stand-in back end).
 */
public class ComponentsExample extends BaseFragment {

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Chat list: the top-up bonus bar and an in-app notification.
        ServicesDataController.TopUpConfiguration bonus = new ServicesDataController.TopUpConfiguration();
        // The bonus ends two hours from now, stored as the ISO-8601 text that Instant.toString
        // produces, so the timer has time left to count down.
        bonus.bonus_ends_on = Instant.now().plus(2, ChronoUnit.HOURS).toString();
        bonus.bonus_ranges = new ServicesDataController.TopUpConfiguration.BonusRanges();
        // The range list must exist before the single range with bonus 10 is added to it.
        bonus.bonus_ranges.ranges = new ArrayList<>();
        bonus.bonus_ranges.ranges.add(new ServicesDataController.TopUpConfiguration.BonusRange());
        bonus.bonus_ranges.ranges.get(0).bonus = 10;
        TimerNotificationLayout timer = new TimerNotificationLayout(context, this) {
            @Override
            protected void onTimerEnd() {
                // Overridden so the bar removes itself from the column once onTimerEnd is called;
                // GONE also frees its space.
                setVisibility(View.GONE);
            }
        };
        // The timer reads the end time and bonus ranges set just above.
        timer.setBonusTimer(bonus);
        layout.addView(timer);

        // The message itself is empty; only the attached in-app model carries text.
        MessageObject notification = new MessageObject(new TLRPC.Message());
        notification.inAppNotificationModel = new MessageObject.InAppNotificationModel();
        notification.inAppNotificationModel.type = "link";
        notification.inAppNotificationModel.title = "Weekend sale";
        notification.inAppNotificationModel.message = "Half price on shoes";
        notification.inAppNotificationModel.button = "Open";
        NotificationMessageView notificationView = new NotificationMessageView(context);
        notificationView.setMessageObject(notification);
        // The listener hides the view, so acting on the notification removes it from the column.
        notificationView.setListener(message -> notificationView.setVisibility(View.GONE));
        layout.addView(notificationView);

        // Chat list: an AdMob native ad, shown once the controller has loaded it.
        AdmobNativeAdCell adCell = new AdmobNativeAdCell(context);
        layout.addView(adCell);
        // A 54 by 54 bitmap filled with a single colour serves as the ad's icon.
        Bitmap icon = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff1e88e5);
        // The ad is placed in AdLoader's inventory before the controller is set up and asked to
        // load.
        AdLoader.addToInventory(new NativeAd("City Bikes", "Rent a bike for a day", "Install", "Bikes Ltd", new BitmapDrawable(context.getResources(), icon)));
        // The controller is set up with the parent activity and switched to single-ad mode, and
        // only then asked to load.
        AdmobController.getInstance().init(getParentActivity());
        AdmobController.getInstance().setIsSingleNativeAd(true);
        // The observer is registered before the load starts, so a didAddLoaded post sent during
        // loadIsSingleNativeAd is not missed. Each post hands the controller's current single ad
        // to the cell.
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> adCell.setNativeAd(AdmobController.getInstance().getIsSingleGetSingleAd()), NotificationCenter.didAddLoaded);
        AdmobController.getInstance().loadIsSingleNativeAd();

        // Channel: an ad from the app's ad server.
        NativeChannelHuluAd channelAd = new NativeChannelHuluAd(context, getResourceProvider());
        layout.addView(channelAd);
        // The request uses the controller's own app, ad space, platform and limit constants.
        HuluAdDataController.getInstance(currentAccount).fetchAds2(HuluAdDataController.APP_ID, HuluAdDataController.AD_SPACE_ID, HuluAdDataController.PLATFORM, HuluAdDataController.LIMIT, (response, error) -> {
            // Only a non-empty list is used. An error, a null or an empty answer leaves the
            // channel ad view empty.
            if (response instanceof List && !((List<?>) response).isEmpty()) {
                // Posting to the view fills it on the UI thread whichever thread answers. Only the
                // first ad in the list is shown.
                channelAd.post(() -> channelAd.setNativeAd((HuluAdDataSerializer.HuluAdResponse.HuluNativeAd) ((List<?>) response).get(0)));
            }
        });

        // Chat: the shortcut panel over a private chat (a tap names the shortcut) and a mini app's
        // chip, which opens the app.
        TLRPC.User partner = new TLRPC.User();
        // The partner's id is the one updateMute reads below.
        partner.id = 2002;
        partner.first_name = "Sara";
        ShortCutPanelLayout shortcuts = new ShortCutPanelLayout(context, null, partner, new ChatActivity.ThemeDelegate(), new BlurredBackgroundDrawableViewFactory(new org.telegram.ui.Components.blur3.source.BlurredBackgroundSourceColor()));
        // The delegate gets an index into ShortCutsType's values, so ids must follow that enum's
        // order. For example, id 0 shows the first type's title.
        shortcuts.setDelegate(id -> Toast.makeText(context, ShortCutPanelLayout.ShortCutsType.values()[id].title, Toast.LENGTH_SHORT).show());
        // The panel takes the partner's mute state before it is shown.
        shortcuts.updateMute(partner.id);
        // The panel spans the full width at a fixed 64dp height.
        layout.addView(shortcuts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64)));
        MiniAppsManageFragment.MiniApp airtime = new MiniAppsManageFragment.MiniApp();
        airtime.title = "Airtime";
        // drawable is left null, so the chip's icon comes from this resource id.
        airtime.icon = R.drawable.airtime_small;
        ShortCutCell chip = new ShortCutCell(context);
        chip.setData(airtime);
        // A tap opens the airtime screen with null arguments.
        chip.setOnClickListener(v -> presentFragment(new AirTimeFragment(null)));
        layout.addView(chip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(32)));

        // Drawer and menus: share the app, suggested folders, mini apps, and two host listeners.
        layout.addView(button(context, "Share app", v -> ShareAppBottomSheet.checkBottomSheet(this)));
        // The dialog comes from the same create call the folders test uses and is shown through
        // the fragment's showDialog.
        layout.addView(button(context, "Suggested folders", v -> showDialog(SuggestedFiltersBottomSheet.create(this))));
        TLRPC.User bot = new TLRPC.User();
        bot.first_name = "Weather";
        // A bot is added to popularAppBots before the mini apps screen opens, so that list is not
        // empty there.
        getMessagesController().popularAppBots.add(bot);
        layout.addView(button(context, "Mini apps", v -> presentFragment(new AppsFragment())));
        // The host's own listener class serves directly as this button's click listener. It is
        // given an empty connectedBotStarRef, the current account and a new bottom sheet.
        layout.addView(button(context, "Affiliate link", new ChannelAffiliateProgramsFragmentRefClickListener(new TL_payments.connectedBotStarRef(), currentAccount, new BottomSheet(context, false), context, 0, getResourceProvider(), null)));
        // Runs the topic tabs' menu action straight away on a new TopicsTabsView, an ItemOptions
        // and an empty chat.
        layout.addView(button(context, "Topic menu", v -> new TopicsTabsView$$ExternalSyntheticLambda10(new TopicsTabsView(context), new ItemOptions(), 1, new TLRPC.Chat()).run()));

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        // The ScrollView lets the whole column scroll. It is both stored as fragmentView and
        // returned.
        return fragmentView = scrollView;
    }

    private static TextView button(Context context, String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        // Padding is in raw pixels, not dp, so these buttons look smaller on denser screens.
        button.setPadding(48, 36, 48, 36);
        button.setOnClickListener(listener);
        return button;
    }
}
