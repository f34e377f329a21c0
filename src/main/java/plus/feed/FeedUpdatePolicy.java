/*
 * Pure rules for the new-items counter and auto-scroll: following the top clears pending items,
 * otherwise foreground additions accumulate, saturating at Integer.MAX_VALUE.
 */
package plus.feed;

abstract class FeedUpdatePolicy {
    private FeedUpdatePolicy() {}

    static int pendingCountAfterUpdate(int currentPending, int foregroundAdded, boolean followingTop) {
        if (followingTop) return 0;
        if (foregroundAdded <= 0) return currentPending;
        return (int) Math.min(Integer.MAX_VALUE, (long) currentPending + foregroundAdded);
    }

    static boolean shouldFollowLatest(int itemCount, boolean topVisible, boolean userScrolling) {
        // An empty feed always follows the latest items.
        return itemCount == 0 || (topVisible && !userScrolling);
    }
}
