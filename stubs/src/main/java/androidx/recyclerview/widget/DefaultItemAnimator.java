// Stand-in for the host's copy of RecyclerView's DefaultItemAnimator (the host ships its own
// RecyclerView, whose animator can be told not to delay additions): rows are added, removed, moved
// and changed at once, without animation, when the list runs its pending animations.
package androidx.recyclerview.widget;

import java.util.ArrayList;

public class DefaultItemAnimator extends SimpleItemAnimator {

    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingHolders = new ArrayList<>();
    private boolean delayAnimations = true;

    public void setDelayAnimations(boolean value) {
        delayAnimations = value;
    }

    private boolean later(RecyclerView.ViewHolder holder, Runnable finish) {
        pendingHolders.add(holder);
        pending.add(finish);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        return later(holder, () -> dispatchRemoveFinished(holder));
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        return later(holder, () -> dispatchAddFinished(holder));
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return later(holder, () -> dispatchMoveFinished(holder));
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return later(oldHolder, () -> {
            dispatchChangeFinished(oldHolder, true);
            if (newHolder != null && newHolder != oldHolder) {
                dispatchChangeFinished(newHolder, false);
            }
        });
    }

    @Override
    public void runPendingAnimations() {
        endAnimations();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        int index = pendingHolders.indexOf(item);
        if (index >= 0) {
            pendingHolders.remove(index);
            pending.remove(index).run();
        }
    }

    @Override
    public void endAnimations() {
        while (!pending.isEmpty()) {
            pendingHolders.remove(0);
            pending.remove(0).run();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pending.isEmpty();
    }

    protected final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingChanges = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> changedNewHolders = new ArrayList<>();

    /** How long additions wait for the removals, moves and changes before them. */
    protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
        return removeDuration + Math.max(moveDuration, changeDuration);
    }

    protected long getMoveAnimationDelay() {
        return getRemoveDuration();
    }

    protected void onAllAnimationsDone() {
    }
}
