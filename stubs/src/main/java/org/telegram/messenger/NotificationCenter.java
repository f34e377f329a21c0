// Stand-in for the host's NotificationCenter: observers per id, notifications delivered on the
// UI thread, one instance per account and one global instance.
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    private static int totalEvents = 1;

    public static final int emojiLoaded = totalEvents++;
    public static final int didConfigrationLoaded = totalEvents++;
    public static final int didRemoteDataLoaded = totalEvents++;
    public static final int productsDidLoaded = totalEvents++;
    public static final int collectionLoaded = totalEvents++;
    public static final int productFullLoaded = totalEvents++;
    public static final int didRelatedProductLoaded = totalEvents++;
    public static final int didProductLiked = totalEvents++;
    public static final int didOfferCreated = totalEvents++;
    public static final int productReviewStateChanged = totalEvents++;
    public static final int didShopsSelfLoaded = totalEvents++;
    public static final int nodesLoaded = totalEvents++;
    public static final int nodesChildrenLoaded = totalEvents++;
    public static final int nodeTransversalLoaded = totalEvents++;
    public static final int didProductListed = totalEvents++;
    public static final int didProductUpdatedV2 = totalEvents++;
    public static final int serviceSuccess = totalEvents++;
    public static final int serviceFailure = totalEvents++;
    public static final int didOTPEndPointReceived = totalEvents++;
    public static final int openWithWebView = totalEvents++;
    public static final int didChatSessionsMessageLoaded = totalEvents++;
    public static final int didPromoBuyCoinLoaded = totalEvents++;
    public static final int regenerateStream = totalEvents++;
    public static final int textStreamLoadFailed = totalEvents++;
    public static final int textMessageStatusUpdated = totalEvents++;
    public static final int didAddLoaded = totalEvents++;
    public static final int dialogFiltersUpdated = totalEvents++;
    public static final int diceStickersDidLoad = totalEvents++;
    public static final int productBoostedSuccessfully = totalEvents++;
    public static final int newLocationAvailable = totalEvents++;
    public static final int newPeopleNearbyAvailable = totalEvents++;
    public static final int needDeleteDialog = totalEvents++;
    /** The project's own id: a top-up result, args (String action, JSONObject {description, header}). */
    public static final int airtimeNotification = totalEvents++;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private static final NotificationCenter[] instances = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    private static volatile NotificationCenter globalInstance;

    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public static synchronized NotificationCenter getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new NotificationCenter(account);
        }
        return instances[account];
    }

    public static synchronized NotificationCenter getGlobalInstance() {
        if (globalInstance == null) {
            globalInstance = new NotificationCenter(-1);
        }
        return globalInstance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * The host delivers a notification at once when it is posted on the UI thread, and holds back
     * ids not allowed while an animation runs. This stub always posts the delivery to the UI
     * thread, so observers run only after the caller returns, and nothing is held back.
     */
    public void postNotificationName(int id, Object... args) {
        AndroidUtilities.runOnUIThread(() -> {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                return;
            }
            for (NotificationCenterDelegate delegate : new ArrayList<>(list)) {
                delegate.didReceivedNotification(id, currentAccount, args);
            }
        });
    }
    public static final int didReceiveNewMessages = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int messagesDeleted = totalEvents++;
    public static final int contactsDidLoad = totalEvents++;
    public static final int updateData = totalEvents++;
    public static final int didFeedLoaded = totalEvents++;
    public static final int didReceivedInAppNotification = totalEvents++;
    public static final int updateUi = totalEvents++;
    public static final int didReceiveInAppNotification = totalEvents++;
    public static final int draftProductsLoaded = totalEvents++;
    public static final int didMyPackagerLoaded = totalEvents++;
    public static final int didAllPackageLoaed = totalEvents++;

    private int lastAnimationIndex;

    /** Marks a list animation as running (the host holds some events back meanwhile); returns its index. */
    public int setAnimationInProgress(int oldIndex, int[] allowedNotifications) {
        // oldIndex and allowedNotifications are ignored here. The index only counts up, and no
        // notification is ever delayed.
        return ++lastAnimationIndex;
    }

    /**
     * Does nothing, as this stub holds nothing back to release.
     */
    public void onAnimationFinish(int index) {
    }

    public static final int contactExport = totalEvents++;
    public static final int boostProductsDidLoaded = totalEvents++;
}
