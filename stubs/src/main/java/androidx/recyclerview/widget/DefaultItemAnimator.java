// Stand-in for the host's copy of RecyclerView's DefaultItemAnimator (the host ships its own
// RecyclerView, whose animator lets subclasses see the pending changes and set the delays): rows
// are removed, added, moved and changed at once, without animation, when the list runs its
// pending animations; then onAllAnimationsDone is called.
package androidx.recyclerview.widget;

import java.util.ArrayList;

public class DefaultItemAnimator extends SimpleItemAnimator {

    protected final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingChanges = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> changedNewHolders = new ArrayList<>();
    private boolean delayAnimations = true;

    public void setDelayAnimations(boolean value) {
        delayAnimations = value;
    }

    /** How long additions wait for the removals, moves and changes before them. */
    protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
        return removeDuration + Math.max(moveDuration, changeDuration);
    }

    protected long getMoveAnimationDelay() {
        return getRemoveDuration();
    }

    protected void onAllAnimationsDone() {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // This stub always queues the move and returns true, even when there is no distance to
        // cover; androidx's DefaultItemAnimator finishes such a move at once and returns false.
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        mPendingChanges.add(oldHolder);
        changedNewHolders.add(newHolder != oldHolder ? newHolder : null);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Every pending change ends at once, with no animation, unlike androidx's
        // DefaultItemAnimator, which runs each change over its duration.
        endAnimations();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (mPendingRemovals.remove(item)) {
            dispatchRemoveFinished(item);
        }
        if (mPendingAdditions.remove(item)) {
            dispatchAddFinished(item);
        }
        if (mPendingMoves.remove(item)) {
            dispatchMoveFinished(item);
        }
        int index = mPendingChanges.indexOf(item);
        if (index >= 0) {
            mPendingChanges.remove(index);
            dispatchChangeFinished(item, true);
            RecyclerView.ViewHolder newHolder = changedNewHolders.remove(index);
            if (newHolder != null) {
                dispatchChangeFinished(newHolder, false);
            }
        }
    }

    @Override
    public void endAnimations() {
        boolean any = isRunning();
        while (!mPendingRemovals.isEmpty()) {
            endAnimation(mPendingRemovals.get(0));
        }
        while (!mPendingMoves.isEmpty()) {
            endAnimation(mPendingMoves.get(0));
        }
        while (!mPendingChanges.isEmpty()) {
            endAnimation(mPendingChanges.get(0));
        }
        while (!mPendingAdditions.isEmpty()) {
            endAnimation(mPendingAdditions.get(0));
        }
        if (any) {
            onAllAnimationsDone();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty() || !mPendingChanges.isEmpty();
    }
}
