/*
 * Picks at most one feed card whose video should autoplay: the card with the largest visible video
 * share inside the list's on-screen area, after the top and bottom overlay bands are cut away,
 * that also accepts autoplay at that share. Selection runs only while resumed and the list is
 * idle. It is posted on resume, on data change and when a child attaches during idle, and it runs
 * directly when scrolling settles. While scrolling, the active card is only stopped, never
 * swapped. activeCell is the single shared playback state, and destroy detaches both listeners.
 */
package plus.feed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.RecyclerListView;

final class FeedVideoAutoplayController extends RecyclerView.OnScrollListener
        implements RecyclerView.OnChildAttachStateChangeListener {

    private final RecyclerListView listView;
    private final int topOverlayHeight;
    private final int bottomOverlayHeight;
    private final Rect viewport = new Rect();
    private final int[] listLocation = new int[2];
    private final Runnable evaluateRunnable = this::evaluate;
    private FeedNewsCardCell activeCell;
    private boolean resumed;

    FeedVideoAutoplayController(RecyclerListView listView, int topOverlayHeight, int bottomOverlayHeight) {
        this.listView = listView;
        this.topOverlayHeight = topOverlayHeight;
        // The bottom height arrives in dp and is converted to pixels here, while topOverlayHeight
        // is used exactly as passed.
        this.bottomOverlayHeight = AndroidUtilities.dp(bottomOverlayHeight);
        listView.addOnScrollListener(this);
        listView.addOnChildAttachStateChangeListener(this);
    }

    void onResume() {
        resumed = true;
        scheduleEvaluation();
    }

    void onPause() {
        resumed = false;
        stopActive();
    }

    void onDataChanged() {
        scheduleEvaluation();
    }

    void destroy() {
        resumed = false;
        // Drops a pending posted evaluation so it cannot run after teardown.
        listView.removeCallbacks(evaluateRunnable);
        stopActive();
        listView.removeOnScrollListener(this);
        listView.removeOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            evaluate();
        } else {
            // Scrolling never starts a new video; it can only stop the current one.
            stopIfNoLongerVisible();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        stopIfNoLongerVisible();
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleEvaluation();
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (view instanceof FeedNewsCardCell) {
            FeedNewsCardCell cell = (FeedNewsCardCell) view;
            // Every detached card is stopped, not just the active one, so a recycled view cannot
            // keep playing offscreen.
            cell.stopVideoAutoplay();
            if (cell == activeCell) {
                activeCell = null;
            }
        }
    }

    private void scheduleEvaluation() {
        // Removing first keeps at most one evaluation queued, so several attaches in one frame
        // cause a single pass.
        listView.removeCallbacks(evaluateRunnable);
        listView.post(evaluateRunnable);
    }

    private void evaluate() {
        if (!resumed || listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || !updateViewport()) {
            stopActive();
            return;
        }

        FeedNewsCardCell bestCell = null;
        float bestRatio = 0f;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (!(child instanceof FeedNewsCardCell)) {
                continue;
            }

            FeedNewsCardCell cell = (FeedNewsCardCell) child;
            float visibleRatio = cell.getVideoVisibleRatio(viewport);
            // Strict comparison with bestRatio starting at 0 means a fully hidden video never wins
            // and ties keep the earlier child; with ratios 0.7 and 0.9 the second card wins if it
            // accepts autoplay.
            if (visibleRatio > bestRatio && cell.canAutoplayVideo(visibleRatio)) {
                bestRatio = visibleRatio;
                bestCell = cell;
            }
        }

        if (bestCell == activeCell) {
            // The same cell stays chosen, so it is only restarted when it is not already playing,
            // avoiding an interrupted video.
            if (bestCell != null && !bestCell.isVideoAutoplaying()) {
                bestCell.startVideoAutoplay(bestRatio);
            }
            return;
        }

        stopActive();
        // activeCell is set only when the start succeeds, so a refused start leaves no active
        // cell.
        if (bestCell != null && bestCell.startVideoAutoplay(bestRatio)) {
            activeCell = bestCell;
        }
    }

    private void stopIfNoLongerVisible() {
        if (activeCell == null) {
            return;
        }

        // During scrolling a card is stopped once less than 60% of its video lies inside the
        // trimmed viewport.
        if (!resumed || !updateViewport() || activeCell.getVideoVisibleRatio(viewport) < 0.6f) {
            stopActive();
        }
    }

    private boolean updateViewport() {
        if (!listView.isShown() || !listView.getGlobalVisibleRect(viewport)) {
            viewport.setEmpty();
            return false;
        }

        // Exclude the areas covered by the top and bottom overlays.
        listView.getLocationOnScreen(listLocation);
        viewport.top = Math.max(viewport.top, listLocation[1] + topOverlayHeight);
        // Example: a list at screen y=100 with height 1000, a 50px top overlay and a 56px bottom
        // overlay gives a viewport from 150 to 1044.
        viewport.bottom = Math.min(viewport.bottom, listLocation[1] + listView.getHeight() - bottomOverlayHeight);
        // Returns false when the overlays cover the whole visible area, which makes callers stop
        // playback.
        return viewport.width() > 0 && viewport.height() > 0;
    }

    private void stopActive() {
        if (activeCell != null) {
            activeCell.stopVideoAutoplay();
            activeCell = null;
        }
    }
}
