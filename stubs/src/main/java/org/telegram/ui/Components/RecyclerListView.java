// Stand-in for the host's RecyclerListView: a vertical RecyclerView whose rows report taps
// (position and touch point) when their SelectionAdapter allows it.
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemClickListenerExtended {
        void onItemClick(View view, int position, float x, float y);
    }

    public static class Holder extends ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class SelectionAdapter extends Adapter<ViewHolder> {
        public abstract boolean isEnabled(ViewHolder holder);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemClickListenerExtended onItemClickListenerExtended;

    public RecyclerListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A row with a click listener of its own keeps it (the host lets both see the tap).
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(RecyclerListView.this::onChildClick);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void onChildClick(View view) {
        int position = getChildAdapterPosition(view);
        ViewHolder holder = getChildViewHolder(view);
        if (position == NO_POSITION || !(getAdapter() instanceof SelectionAdapter) || !((SelectionAdapter) getAdapter()).isEnabled(holder)) {
            return;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position);
        } else if (onItemClickListenerExtended != null) {
            // x and y are the row's centre, not the touch point that the host's list passes.
            onItemClickListenerExtended.onItemClick(view, position, view.getWidth() / 2f, view.getHeight() / 2f);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListenerExtended listener) {
        onItemClickListenerExtended = listener;
    }

    public void invalidateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    private View emptyView;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    /**
     * This is ignored; the host tints the list's overscroll glow with this colour.
     */
    public void setGlowColor(int color) {
    }

    /** The view shown in the list's place while its adapter has no items. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    /**
     * This is ignored, so the empty view appears and disappears at once.
     */
    public void setAnimateEmptyView(boolean animate, int emptyViewAnimationType) {
    }
    private boolean scrollEnabled = true;

    public void setPinnedSectionOffsetY(int offset) {
    }

    public void setScrollEnabled(boolean value) {
        scrollEnabled = value;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent e) {
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    private boolean animateEmptyView;

    /** The host scrolls a focused child on screen; here the list does as RecyclerView does. */
    protected void requestChildOnScreen(View child, View focused) {
    }

    protected boolean allowSelectChildAtPosition(View child) {
        return true;
    }

    /** Whether a pressed row may be highlighted; every row may here. */

    protected boolean canHighlightChildAt(View child, float x, float y) {
        return true;
    }

    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        // Only rows attached after this call get the long-click listener. Every call adds another
        // attach listener.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(v -> {
                    int position = getChildAdapterPosition(v);
                    return position != NO_POSITION && onItemLongClickListener != null && onItemLongClickListener.onItemClick(v, position);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The host hides an empty list; here the list stays as it is. */
    public void setHideIfEmpty(boolean value) {
    }

    public void setSelectorRadius(int radius) {
    }

    /**
     * This is ignored, like setSelectorRadius; rows get no pressed-state selector from the list
     * here.
     */
    public void setSelectorDrawableColor(int color) {
    }

    public int getThemedColor(int key) {
        return org.telegram.ui.ActionBar.Theme.getColor(key);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        requestChildOnScreen(child, focused);
    }
}
