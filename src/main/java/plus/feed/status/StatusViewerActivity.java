/*
 * Shows a paged, full-screen viewer of users' statuses inside a bottom sheet, with one
 * StatusLayout page per user and a cube-rotation transition between pages. showFromBottom hosts an
 * anonymous subclass in an ActionBarLayout, and routes its finish calls to dismissing the sheet.
 * createView builds the pager and the adapter. The adapter creates each StatusLayout lazily and
 * records it in statusLayouts, which the scroll listener and back handling use to map a position
 * to its page. Lifecycle events reach every attached StatusLayout through onResume(boolean,
 * boolean), and a finished progress advances the pager or closes the viewer.
 */
package plus.feed.status;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Abstract, so it is only created as the anonymous subclass built in showFromBottom.
 */
public abstract class StatusViewerActivity extends BaseFragment {

    public boolean playProfile;
    /**
     * Page to open first, read from the "index" argument and reset to 0 on destroy.
     */
    private int index;
    private PresentationViewPager viewPager;
    private int scrollState;
    private ViewPagerAdapter adapter;
    private ArrayList userArrayList = new ArrayList();
    /**
     * onResumeCalled becomes true only after the first onPause, so a resume that comes before any
     * pause leaves the pages alone.
     */
    private boolean onResumeCalled, onresume;

    /**
     * Returns a one-element array so the caller can reach the hosting layout. The element is set
     * to null once the sheet really dismisses, and the method returns null when there is no
     * fragment or activity.
     */
    public static ActionBarLayout[] showFromBottom(BaseFragment fragment, ArrayList userArrayList, int position, boolean playProfile) {

        if (fragment == null || fragment.getParentActivity() == null)
            return null;

        // Held in an array so the anonymous sheet can clear the reference from inside dismiss.
        final ActionBarLayout[] actionBarLayout = {new ActionBarLayout(fragment.getParentActivity(), false)};

        BottomSheet bottomSheet = new BottomSheet(fragment.getParentActivity(), true) {

            final StatusViewerActivity fragment;

            @Override
            public void onBackPressed() {
                // Pops fragments pushed above the viewer before the sheet itself handles back.
                if (actionBarLayout[0] != null && actionBarLayout[0].getFragmentStack().size() > 1)
                    actionBarLayout[0].onBackPressed();
                else super.onBackPressed();
            }

            {

                actionBarLayout[0].setFragmentStack(new ArrayList<BaseFragment>());
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                fullWidth = true;
                // Overrides finishFragment and removeSelfFromStack to dismiss the sheet, so
                // closing from inside the viewer (cancel, or the last progress ending) closes the
                // whole sheet.
                fragment = new StatusViewerActivity(bundle) {
                    @Override
                    public boolean onBackPressed(boolean finish) {
                        return super.onBackPressed(finish);
                    }

                    @Override
                    public void finishFragment() {
                        dismiss();
                    }

                    @Override
                    public void removeSelfFromStack() {
                        dismiss();
                    }
                };

                fragment.playProfile = playProfile;
                // Must come before the layout shows the fragment, because createView sizes the
                // adapter from this list.
                fragment.setUserArrayList(userArrayList);
                actionBarLayout[0].addFragmentToStack(fragment);
                actionBarLayout[0].showLastFragment();

                actionBarLayout[0].setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);
                containerView = actionBarLayout[0];
                setApplyBottomPadding(false);
                setApplyBottomPadding(false);

                // Destroying the fragment also destroys every attached StatusLayout.
                setOnDismissListener(dialog -> fragment.onFragmentDestroy());

            }


            @Override
            public void dismiss() {
                // The sheet closes only when the current page's onBackPressed agrees. Because
                // finishFragment calls dismiss, this gate also applies to closes started inside
                // the viewer.
                if (fragment.onBackPressed(false)) {
                    super.dismiss();
                    actionBarLayout[0] = null;
                }
            }

            @Override
            protected boolean canDismissWithSwipe() {
                // Swipe-to-dismiss is off, so the sheet closes only through dismiss.
                return false;
            }

        };

        bottomSheet.show();

        return actionBarLayout;

    }

    public StatusViewerActivity(Bundle args) {
        super(args);
    }

    public void setUserArrayList(ArrayList list) {
        // Copies the list, so later changes to the caller's list do not change the page count.
        userArrayList = new ArrayList(list);
    }

    @Override
    public boolean onFragmentCreate() {
        Bundle bundle = getArguments();
        // A missing key gives 0, which opens the first page.
        if (bundle != null) index = bundle.getInt("index");
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Destroys the attached pages first, then empties the data.
        onResume(false, true);
        userArrayList.clear();
        index = 0;
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {

        // The action bar is not added to the view and occupies the status bar, so the pager is
        // padded by the status bar height below.
        actionBar.setAddToContainer(false);
        actionBar.setOccupyStatusBar(true);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Color.BLACK);

        hasOwnBackground = true;

        viewPager = new PresentationViewPager(context) {

        };
        // Keeps up to two pages attached on each side of the current one, so lifecycle fan-out can
        // reach up to five layouts.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter = new ViewPagerAdapter(context));
        viewPager.setPageTransformer(false, new CubePageTransformer());
        viewPager.setPadding(0, actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0, 0, 0);
        // The pager's child order is not page order, so this listener maps children back to
        // positions through statusLayouts.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            final ArrayList statusLayouts = adapter.statusLayouts;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of zero means the pager rests exactly on a page. That page starts its
                // progress and every other attached page pauses.
                if (positionOffsetPixels == 0) {
                    for (int i = 0, N = viewPager.getChildCount(); i < N; i++) {
                        View view = viewPager.getChildAt(i);
                        if (view instanceof StatusLayout) {
                            StatusLayout statusLayout = ((StatusLayout) view);
                            // A layout not in the list gives -1, which never equals position, so
                            // it is paused.
                            if (statusLayouts.indexOf(statusLayout) == position)
                                statusLayout.maybeStartProgress();
                            else statusLayout.onPause();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Any drag or settle pauses every page. Progress restarts only when onPageScrolled
                // reports a zero offset again.
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    for (int i = 0, N = viewPager.getChildCount(); i < N; i++) {
                        View view = viewPager.getChildAt(i);
                        if (view instanceof StatusLayout) {
                            ((StatusLayout) view).onPause();
                        }
                    }
                }
            }
        });

        frameLayout.addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Fills the items from userArrayList before setCurrentItem. With a count of 0 the pager
        // would clamp the index to 0.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index, false);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onresume = true;
        // The adapter check skips calls before createView has run.
        if (adapter != null && onResumeCalled) {
            onResume(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onResumeCalled = true;
        if (adapter != null) {
            onResume(false, false);
        }
    }

    /**
     * onDestroy takes precedence over resume. Only children that are StatusLayouts are touched.
     */
    public void onResume(boolean resume, boolean onDestroy) {
        for (int i = 0, N = viewPager.getChildCount(); i < N; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof StatusLayout) {
                if (onDestroy) {
                    ((StatusLayout) view).onFragmentDestroy();
                } else if (resume) ((StatusLayout) view).maybeStartProgress();
                else ((StatusLayout) view).onPause();
            }
        }
    }

    @Override
    public boolean onBackPressed(boolean finish) {
        // With no view or no pages, returns true, which lets the sheet close.
        int position = 0;
        if (viewPager != null) {
            position = viewPager.getCurrentItem();
            if (adapter.statusLayouts.size() > 0) {
                StatusLayout statusLayout = (StatusLayout) adapter.statusLayouts.get(position);
                return statusLayout.onBackPressed();
            }
        }
        return true;
    }

    /**
     * Key object the adapter hands to the pager. Its layout is filled in the first time its
     * position is instantiated.
     */
    public static class StatusItem {

        public StatusLayout statusLayout;

    }

    /**
     * At position -0.5 the left page pivots on its right edge at half height and turns to -22.5
     * degrees. At 0.5 the right page pivots on its left edge and turns to 22.5 degrees. At 0 the
     * rotation is none.
     */
    public static class CubePageTransformer extends BasePageTransformer {
        private float mMaxRotation = 45.0f;
        private float turn = 0.5f;


        /**
         * Pages beyond one width away keep the transform they last had.
         */
        @Override
        public void handleInvisiblePage(View view, float position) {

        }

        @Override
        public void handleLeftPage(View view, float position) {
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * turn);
            view.setRotationY(mMaxRotation * position);
        }

        @Override
        public void handleRightPage(View view, float position) {
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * turn);
            view.setRotationY(mMaxRotation * position);
        }
    }

    public static abstract class BasePageTransformer implements ViewPager.PageTransformer {

        public abstract void handleInvisiblePage(View view, float position);

        public abstract void handleLeftPage(View view, float position);

        public abstract void handleRightPage(View view, float position);

        @Override
        public void transformPage(View view, float position) {
            // position is the page offset from the centre in page widths: -1 is fully left, 0 is
            // centred and 1 is fully right. Exactly 0 goes to the left handler.
            if (position < -1) {
                handleInvisiblePage(view, position);
            } else if (position <= 0) {
                handleLeftPage(view, position);
            } else if (position <= 1) {
                handleRightPage(view, position);
            } else {
                handleInvisiblePage(view, position);
            }
        }
    }

    /**
     * Keeps objects and statusLayouts the same length as userArrayList by rebuilding both in
     * notifyDataSetChanged.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private final Context context;
        private final ArrayList objects = new ArrayList();
        private final ArrayList statusLayouts = new ArrayList();

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((StatusItem) object).statusLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = objects.indexOf((StatusItem) object);
            // Items dropped by a rebuild return POSITION_NONE, so the pager destroys their views.
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public StatusItem instantiateItem(ViewGroup container, int position) {
            StatusItem item = (StatusItem) objects.get(position);
            // userArrayList must hold TLRPC.User values in page order, one per item.
            TLRPC.User currentUser = (TLRPC.User) userArrayList.get(position);
            // A layout is built once per item and reused when the page comes back into range.
            if (item.statusLayout == null) {
                item.statusLayout = new StatusLayout(context, viewPager, currentUser, position, StatusViewerActivity.this);
                item.statusLayout.setDelegate(new StatusLayout.Delegate() {
                    @Override
                    public void onCancelPressed() {
                        finishFragment();
                    }

                    @Override
                    public void onProgressFinished(int position) {
                        int count = objects.size();
                        // Advances from the pager's current item, not the reported position. With
                        // 3 pages, current 1 moves to 2. At current 2, next is 3, which is not
                        // below 3, so the viewer finishes.
                        int nextPosition = viewPager.getCurrentItem() + 1;
                        if (nextPosition < count) {
                            viewPager.setCurrentItem(nextPosition, true);
                        } else {
                            finishFragment();
                        }
                    }
                });
                // set works here because notifyDataSetChanged pre-fills one null per position.
                statusLayouts.set(position, item.statusLayout);
            }
            // Skips the add when the layout is still attached, which avoids a second addView.
            if (item.statusLayout.getParent() == null) {
                container.addView(item.statusLayout);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            StatusLayout statusLayout = ((StatusItem) object).statusLayout;
            container.removeView(statusLayout);
            statusLayout.onDestroy();
        }

        @Override
        public void notifyDataSetChanged() {
            // Destroys every layout built so far, then replaces all items. The pager therefore
            // rebuilds its pages from fresh StatusItems.
            for (int a = 0; a < statusLayouts.size(); a++) {
                if (statusLayouts.get(a) != null) {
                    ((StatusLayout) statusLayouts.get(a)).onDestroy();
                }
            }
            objects.clear();
            statusLayouts.clear();
            for (int a = 0, N = userArrayList.size(); a < N; a++) {
                objects.add(new StatusItem());
                statusLayouts.add(null);
            }
            super.notifyDataSetChanged();
        }

    }

    /**
     * setDurationScroll uses reflection to replace ViewPager's private mScroller with an
     * OwnScroller that has a fixed duration. If that fails, the trace is printed and the default
     * scroller stays.
     */
    public static abstract class PresentationViewPager extends ViewPager {

        public PresentationViewPager(Context context) {
            super(context);
        }

        public void setDurationScroll(int millis) {
            try {
                Field mScroller;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                // OwnScroller is an inner class of this pager, so it is created against this
                // instance.
                mScroller.set(this, new OwnScroller(getContext(), millis));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class OwnScroller extends Scroller {

            private int durationScrollMillis;

            public OwnScroller(Context context, int durationScrollMillis) {
                super(context, new DecelerateInterpolator());
                this.durationScrollMillis = durationScrollMillis;
            }

            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                // Ignores the requested duration, so every scroll, animated page changes included,
                // takes durationScrollMillis.
                super.startScroll(startX, startY, dx, dy, durationScrollMillis);
            }
        }

    }

}
