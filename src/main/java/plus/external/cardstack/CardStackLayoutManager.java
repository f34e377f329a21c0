/*
 * Keeps the whole drag in two floats, dx and dy, and derives the top card's place, tilt and
 * overlays, and the other cards' scale and shift, from them in update(). RecyclerView's scroll
 * calls add the finger's moves to dx and dy. CardStackView calls onRelease() when the finger
 * lifts. swipe() and rewind() start animations that go through animateTo(), and a non-null
 * animator locks out dragging and other animations until it ends. When a card leaves, topPosition
 * moves past it and a new layout follows. appearPending then makes onLayoutCompleted report the
 * new top card once.
 */
package plus.external.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays the adapter's items out as a stack: the card at the top position fills the view, up to
 * visibleCount cards lie under it, smaller. A drag moves and tilts the top card and fades in its
 * overlay views (children tagged "left_overlay", "right_overlay", "top_overlay", "bottom_overlay");
 * past the swipe threshold the card leaves, otherwise it goes back. swipe() and rewind() do the
 * same with their animation settings.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private final Context context;
    private final CardStackListener listener;

    private StackFrom stackFrom = StackFrom.None;
    /**
     * The number of cards laid out, the top one included; with 3, the top card and two under it
     * are shown.
     */
    private int visibleCount = 3;
    /**
     * In dp; update() multiplies it by the screen density for each step down the stack.
     */
    private float translationInterval = 8.0f;
    /**
     * Each step down the stack takes off (1 - scaleInterval) of the size: with 0.95, the first
     * card under the top is at 0.95 and the next at 0.90.
     */
    private float scaleInterval = 0.95f;
    /**
     * Compared with ratio() on release: 0.3 means the card must have moved 30% of its width or
     * height.
     */
    private float swipeThreshold = 0.3f;
    /**
     * The rotation when dx equals the full width; at half a width it is half of this.
     */
    private float maxDegree = 20.0f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindAnimationSetting = new RewindAnimationSetting.Builder().build();

    /**
     * Adapter position of the card on top; positions before it have already left the stack.
     */
    private int topPosition;
    // How far the top card is moved from its place, in pixels.
    private float dx;
    private float dy;
    /**
     * Non-null only while an animation runs; it is cleared in onAnimationEnd.
     */
    private ValueAnimator animator;
    /**
     * True until onLayoutCompleted has reported the current top card.
     */
    private boolean appearPending = true;

    public CardStackLayoutManager(Context context) {
        this(context, null);
    }

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If items were removed, this keeps topPosition no larger than the count; when it equals
        // the count, the loop below adds nothing.
        topPosition = Math.min(topPosition, state.getItemCount());
        // All views are dropped and added again, so a change in topPosition always gives a fresh
        // stack.
        detachAndScrapAttachedViews(recycler);
        int last = Math.min(topPosition + visibleCount, state.getItemCount());
        // The lowest card is added first, so the top card is drawn over the others.
        for (int i = last - 1; i >= topPosition; i--) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            // Every card fills the same padded bounds; the stacked look comes only from the
            // transforms set in update().
            layoutDecoratedWithMargins(child, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        // The new views get their transforms for the current dx and dy at once, before they are
        // drawn.
        update();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // Reports the top card once per change of top: at the first layout, after a swipe and
        // after a rewind.
        View top = findViewByPosition(topPosition);
        if (appearPending && top != null && listener != null) {
            appearPending = false;
            listener.onCardAppeared(top, topPosition);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && canDrag();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && canDrag();
    }

    private boolean canDrag() {
        // No drag while an animation runs or when every card has already left.
        return swipeableMethod.canSwipeManually() && animator == null && topPosition < getItemCount();
    }

    // RecyclerView passes the finger's move reversed (old minus new), as for a scroll.
    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A finger moving 10 px to the right gives delta -10, so dx grows by 10 and the card
        // follows the finger; returning all of delta marks the scroll as fully used.
        dx -= delta;
        onDragged();
        return delta;
    }

    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dy -= delta;
        onDragged();
        return delta;
    }

    private void onDragged() {
        update();
        if (listener != null) {
            listener.onCardDragging(direction(), ratio());
        }
    }

    /** The drag ended: the top card leaves past the threshold in an allowed direction, else goes back. */
    void onRelease() {
        // A touch that never moved the card, or a release during an animation, does nothing, and
        // no cancel is reported.
        if (animator != null || (dx == 0 && dy == 0)) {
            return;
        }
        Direction direction = direction();
        // Example with a width of 1000: dx = -350 gives ratio 0.35 and Left, so with the default
        // HORIZONTAL list the card leaves; dy = 350 gives Bottom, which is not in that list, so
        // the card goes back.
        if (ratio() >= swipeThreshold && directions.contains(direction)) {
            // A released card uses the Normal length but takes its easing from the swipe setting.
            swipeOut(direction, Duration.Normal.duration, swipeAnimationSetting.getInterpolator());
        } else {
            animateTo(0, 0, Duration.Normal.duration, new LinearInterpolator(), () -> {
                if (listener != null) {
                    listener.onCardCanceled();
                }
            });
        }
    }

    void swipe() {
        // The swipe setting's direction is used as it stands; the directions list governs only
        // drags.
        if (animator == null && swipeableMethod.canSwipeAutomatically() && topPosition < getItemCount()) {
            swipeOut(swipeAnimationSetting.getDirection(), swipeAnimationSetting.getDuration(), swipeAnimationSetting.getInterpolator());
        }
    }

    void rewind() {
        if (animator != null || !swipeableMethod.canSwipeAutomatically() || topPosition == 0) {
            return;
        }
        // The previous card becomes the top again before layout, and dx and dy are set offscreen
        // first, so it is laid out already outside the view and then animated to its place.
        topPosition--;
        Direction from = rewindAnimationSetting.getDirection();
        dx = offscreenX(from);
        dy = offscreenY(from);
        // Makes onLayoutCompleted report the returned card.
        appearPending = true;
        requestLayout();
        animateTo(0, 0, rewindAnimationSetting.getDuration(), rewindAnimationSetting.getInterpolator(), () -> {
            if (listener != null) {
                listener.onCardRewound();
            }
        });
    }

    private void swipeOut(Direction direction, int duration, Interpolator interpolator) {
        // Reported as the animation starts, while topPosition still points at the leaving card.
        View top = findViewByPosition(topPosition);
        if (listener != null && top != null) {
            listener.onCardDisappeared(top, topPosition);
        }
        // The end steps run in order: topPosition moves on, then dx and dy are reset so the next
        // card is laid out at its place, and the listener hears of the swipe last, with the top
        // position already advanced.
        animateTo(offscreenX(direction), offscreenY(direction), duration, interpolator, () -> {
            topPosition++;
            dx = 0;
            dy = 0;
            appearPending = true;
            requestLayout();
            if (listener != null) {
                listener.onCardSwiped(direction);
            }
        });
    }

    private float offscreenX(Direction direction) {
        // One and a half widths beyond its place: with a width of 1000, a Left swipe ends at dx =
        // -1500; Top and Bottom leave x at 0.
        return direction == Direction.Left ? -getWidth() * 1.5f : direction == Direction.Right ? getWidth() * 1.5f : 0;
    }

    private float offscreenY(Direction direction) {
        return direction == Direction.Top ? -getHeight() * 1.5f : direction == Direction.Bottom ? getHeight() * 1.5f : 0;
    }

    private void animateTo(float toX, float toY, int duration, Interpolator interpolator, Runnable onEnd) {
        // Captured at the start, so the animation runs from wherever the card is now: from dx 300
        // to 0, the halfway frame gives 150.
        float fromX = dx;
        float fromY = dy;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            dx = fromX + (toX - fromX) * f;
            dy = fromY + (toY - fromY) * f;
            update();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onEnd runs, so a callback that calls swipe() or rewind() can
                // start the next animation.
                animator = null;
                onEnd.run();
            }
        });
        animator.start();
    }

    /** How far the top card is moved, 0 to 1 of the card's size along the larger move. */
    private float ratio() {
        // With zero sizes before the first measure, the ratio is 0 rather than a division by zero;
        // with 1000 by 1500, dx 300 and dy -600 give 0.3 and 0.4, so the result is 0.4.
        float rx = getWidth() == 0 ? 0 : Math.abs(dx) / getWidth();
        float ry = getHeight() == 0 ? 0 : Math.abs(dy) / getHeight();
        return Math.min(Math.max(rx, ry), 1f);
    }

    private Direction direction() {
        // Ties go to the horizontal axis, so a card at rest (0, 0) reads as Right.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Direction.Left : Direction.Right;
        }
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private void update() {
        float ratio = ratio();
        Direction direction = direction();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 0 for the top card, 1 for the one just under it, and so on.
            int index = getPosition(child) - topPosition;
            if (index == 0) {
                child.setTranslationX(dx);
                child.setTranslationY(dy);
                // With maxDegree 20 and a width of 1000, dx = 500 tilts the card by 10 degrees.
                child.setRotation(getWidth() == 0 ? 0 : maxDegree * dx / getWidth());
                child.setScaleX(1f);
                child.setScaleY(1f);
            } else {
                // A card under the top one grows toward the next place up as the top card moves.
                float step = Math.max(index - ratio, 0);
                // Example: index 1 with ratio 0.5 gives step 0.5, scale 0.975 and a shift of 4 dp;
                // at ratio 1 it reaches step 0, the top card's size; the max keeps step from going
                // negative.
                float scale = 1f - (1f - scaleInterval) * step;
                float shift = translationInterval * context.getResources().getDisplayMetrics().density * step;
                child.setTranslationX(0);
                // Top moves lower cards up so they peek above the top card, Bottom moves them
                // down, and None leaves them centred.
                child.setTranslationY(stackFrom == StackFrom.Top ? -shift : stackFrom == StackFrom.Bottom ? shift : 0);
                child.setRotation(0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            // Only the top card's overlay for the current direction shows; every other overlay is
            // set to 0, so a reused view never keeps an old alpha.
            setOverlay(child, "left_overlay", index == 0 && direction == Direction.Left ? ratio : 0);
            setOverlay(child, "right_overlay", index == 0 && direction == Direction.Right ? ratio : 0);
            setOverlay(child, "top_overlay", index == 0 && direction == Direction.Top ? ratio : 0);
            setOverlay(child, "bottom_overlay", index == 0 && direction == Direction.Bottom ? ratio : 0);
        }
    }

    private void setOverlay(View card, String tag, float ratio) {
        View overlay = card.findViewWithTag(tag);
        if (overlay != null) {
            // The interpolator maps the ratio to alpha; with the default linear one, a ratio of
            // 0.4 gives alpha 0.4.
            overlay.setAlpha(overlayInterpolator.getInterpolation(ratio));
        }
    }

    public int getTopPosition() {
        return topPosition;
    }

    /**
     * The setters only store their value; the stack shows a change at the next layout, drag or
     * animation frame.
     */
    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        // At least one card is always laid out.
        this.visibleCount = Math.max(visibleCount, 1);
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting rewindAnimationSetting) {
        this.rewindAnimationSetting = rewindAnimationSetting;
    }
}
