// Stand-in for the host's ActionBarLayout: a stack of BaseFragments, the top one shown under its
// action bar. presentFragment pushes (onFragmentCreate, createView, onResume), closing pops
// (onPause, onFragmentDestroy) and resumes the one below.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ActionBarLayout extends FrameLayout {

    public final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private final Activity parentActivity;

    public ActionBarLayout(Activity activity) {
        super(activity);
        parentActivity = activity;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    /**
     * The new screen replaces the old one at once, with no open animation and no
     * onTransitionAnimationStart or onTransitionAnimationEnd calls, which the host makes around
     * its animated push and close.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        if (fragment == null) {
            return false;
        }
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        BaseFragment previous = getLastFragment();
        if (previous != null) {
            previous.onPause();
            previous.onBecomeFullyHidden();
            if (removeLast) {
                fragmentsStack.remove(previous);
                previous.onFragmentDestroy();
            }
        }
        fragmentsStack.add(fragment);
        showFragment(fragment);
        return true;
    }

    public void closeFragment(BaseFragment fragment) {
        if (!fragmentsStack.remove(fragment)) {
            return;
        }
        fragment.onPause();
        fragment.onBecomeFullyHidden();
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        BaseFragment last = getLastFragment();
        if (last != null) {
            showFragment(last);
        } else {
            removeAllViews();
            parentActivity.finish();
        }
    }

    public boolean onBackPressed() {
        BaseFragment last = getLastFragment();
        if (last != null && last.onBackPressed(false)) {
            last.finishFragment();
        }
        return !fragmentsStack.isEmpty();
    }

    private void showFragment(BaseFragment fragment) {
        removeAllViews();
        if (fragment.actionBar == null) {
            fragment.actionBar = fragment.createActionBar(getContext());
        }
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(getContext());
            fragment.fragmentView = view;
        }
        LinearLayout screen = new LinearLayout(getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        if (fragment.actionBar.getAddToContainer()) {
            detach(fragment.actionBar);
            screen.addView(fragment.actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (view != null) {
            detach(view);
            screen.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fragment.onResume();
        fragment.onBecomeFullyVisible();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public ActionBarLayout(Activity activity, boolean main) {
        this(activity);
    }

    public ArrayList<BaseFragment> getFragmentStack() {
        return fragmentsStack;
    }

    public void setFragmentStack(ArrayList<BaseFragment> stack) {
        fragmentsStack.clear();
        fragmentsStack.addAll(stack);
    }

    /** Puts the fragment on the stack, created but not shown. */
    public boolean addFragmentToStack(BaseFragment fragment) {
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        fragmentsStack.add(fragment);
        return true;
    }

    public void showLastFragment() {
        BaseFragment last = getLastFragment();
        if (last != null) {
            showFragment(last);
        }
    }

    /** The shadow under the action bar at y: the host draws a 2dp gradient; here a thin line. */
    public void drawHeaderShadow(android.graphics.Canvas canvas, int y) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(0x1a000000);
        canvas.drawRect(0, y, getMeasuredWidth(), y + org.telegram.messenger.AndroidUtilities.dp(1), paint);
    }
}
