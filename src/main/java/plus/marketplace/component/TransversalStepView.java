/*
 * Shows a sideways-scrolling row of step names in which the current step is drawn filled, steps
 * already reached are outlined and the rest are plain. setAllSteps loads the names and makes the
 * first step current. setSelectedTag then moves the current step, adds it to the reached set,
 * rebinds every cell and scrolls to it. Both sets are read by each cell when it is bound. While
 * the view is disabled, it takes no touches and is hidden from accessibility.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataSerializer;

public class TransversalStepView extends RecyclerListView {
    /**
     * Raw name of the current step, or null after clearSteps; each cell compares it to its own
     * name.
     */
    private String currentStep;
    /**
     * Step names in display order; the adapter's count and each bound label come from this list.
     */
    private ArrayList allSteps = new ArrayList<>();
    /**
     * Names marked as reached; once added, a name stays until clearSteps or setAllSteps empties
     * the set.
     */
    private final ArrayList selectedSteps = new ArrayList<>();

    private final LinearLayoutManager layoutManager;

    public TransversalStepView(Context context) {
        super(context);

        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void onInitializeAccessibilityNodeInfo(RecyclerView.Recycler recycler, RecyclerView.State state, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(recycler, state, info);
                // A disabled row reports its node as not visible, which matches the touch handlers
                // below that ignore input while disabled.
                if (!TransversalStepView.this.isEnabled()) {
                    info.setVisibleToUser(false);
                }
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setAdapter(new Adapter());
        addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets an 18dp gap on the left, except the first, which gets 10dp; the
                // last item also gets 10dp on the right. With three items: position 0 gets left
                // 10, position 1 gets left 18, and position 2 gets left 18 and right 10. A single
                // item gets 10 on both sides.
                int position = parent.getChildAdapterPosition(view);
                outRect.left = AndroidUtilities.dp(18);
                if (position == state.getItemCount() - 1) {
                    outRect.right = AndroidUtilities.dp(10);
                }
                if (position == 0) {
                    outRect.left = AndroidUtilities.dp(10);
                }
            }
        });
        setWillNotDraw(false);
        // Keeps the row on screen even after clearSteps leaves it with no items.
        setHideIfEmpty(false);
        setSelectorRadius(AndroidUtilities.dp(8));
        setSelectorDrawableColor(getThemedColor(Theme.key_listSelector));

    }

    private class Adapter extends SelectionAdapter {
        public Adapter() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextItemCell cell = new TextItemCell(parent.getContext());
            ViewHolder holder = new ViewHolder(cell);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(38));
            layoutParams.topMargin = AndroidUtilities.dp(6);
            cell.setLayoutParams(layoutParams);
            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String tagName = (String) allSteps.get(position);
            View view = holder.itemView;
            if (view instanceof TextItemCell) {
                TextItemCell textItemCell = (TextItemCell) view;
                textItemCell.setText(tagName, false, false);
            }
        }

        @Override
        public int getItemCount() {
            return allSteps.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the type gives each position its own type, so a holder is
            // only reused for the same index.
            return position;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextItemCell filterView;

        public ViewHolder(TextItemCell itemView) {
            super(itemView);
            this.filterView = itemView;
        }
    }


    private class TextItemCell extends FrameLayout {


        private TextView textView;

        public TextItemCell(@NonNull Context context) {
            super(context);

            textView = new TextView(context);
            textView.setTextSize(14);
            textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(10), 0);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }


        public void setText(String name, boolean animated, boolean scroll) {
            textView.setText(AndroidUtilities.unslug(name));
            // The current step is checked first. It is also always in selectedSteps, so without
            // this order it would get the outline style instead of the filled one. The label shows
            // the unslugged name, while the comparisons use the raw name.
            if (Objects.equals(currentStep, name)) {
                this.setBackgroundResource(R.drawable.rectangle_filled);
                textView.setTextColor(0xffffffff);
            } else if (selectedSteps.contains(name)) {
                this.setBackgroundResource(R.drawable.rectangle_selected_outline);
                textView.setTextColor(0xff000000);
            } else {
                this.setBackgroundResource(R.drawable.rectangle_unselected);
                textView.setTextColor(0xff000000);
            }
        }

    }

    public void setSelectedIndex(int index) {
    }


    public String getCurrentStep() {
        return currentStep;
    }

    /**
     * If tagName is not in allSteps, it still becomes current and is marked reached, but the row
     * does not scroll.
     */
    public void setSelectedTag(String tagName) {
        this.currentStep = tagName;
        if (!selectedSteps.contains(currentStep)) {
            selectedSteps.add(currentStep);
        }
        getAdapter().notifyDataSetChanged();

        // Only the first matching name is scrolled to, because of the break below.
        for (int i = 0; i < allSteps.size(); i++) {
            String step = (String) allSteps.get(i);
            if (step.equals(tagName)) {
                // The first step is pinned to the start with no offset.
                if (i == 0) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                } else {
                    // The offset is half of what is left after subtracting getItemSize(20) from
                    // the row's width, measured from the start. For example, with a width of 1000
                    // and a size of 200, the step is placed 400 pixels in.
                    int offset = (getMeasuredWidth() - plus.marketplace.cells.TextItemCell.getItemSize(20)) / 2;
                    layoutManager.scrollToPositionWithOffset(i, offset);
                }

                break;
            }
        }

    }


    public void clearSteps() {
        allSteps.clear();
        selectedSteps.clear();
        currentStep = null;
        getAdapter().notifyDataSetChanged();

    }

    /**
     * A null or empty list is ignored and the previous steps are kept. Otherwise the steps' names
     * are shown, the visited set is reset and the first step becomes current.
     */
    public void setAllSteps(ArrayList<ShopDataSerializer.Step> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        selectedSteps.clear();
        // A new list is assigned rather than clearing the old one, so the previous list object is
        // left unchanged.
        allSteps = new ArrayList<>();
        for (ShopDataSerializer.Step step : list) {
            allSteps.add(step.node_name);
        }
        currentStep = (String) allSteps.get(0);
        if (!selectedSteps.contains(currentStep)) {
            selectedSteps.add(currentStep);
        }

        getAdapter().notifyDataSetChanged();

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The width spec is passed through unchanged, but the height is always exactly 60dp,
        // whatever the parent asks for.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60), MeasureSpec.EXACTLY));

    }

    public void update() {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false while disabled stops the list from taking the gesture, so scrolling and
        // taps do nothing here.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(e);
    }


}
