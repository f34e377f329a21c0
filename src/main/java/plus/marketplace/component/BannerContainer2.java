/*
 * A horizontally paged banner carousel: it asks ShopDataController to load remote collections for
 * a field set and shows a shimmering placeholder until the matching didRemoteDataLoaded
 * notification arrives. It then fades in a ViewPager2 of image cards with a dot indicator. Control
 * runs setField → loadRemoteData → didReceivedNotification, which filters by guid, object name and
 * field key → setCollections, which updates the indicator and adapter and hides the placeholder.
 * The loading and dataLoaded flags gate repeat requests. The observer is registered in the
 * constructor, and the owner must call onDestroy to unregister it.
 */
package plus.marketplace.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.voip.CellFlickerDrawable;

import plus.helpers.LogManager;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;

@SuppressLint("ViewConstructor")
public class BannerContainer2 extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate{
    /**
     * Passed to loadRemoteData and compared with args[3] in notifications, so only responses
     * requested by this owner are taken.
     */
    private final int parentClassGuid;
    private ViewPager2 viewPager2;
    private PagerAdapter adapter;
    private BottomPagesView bottomPagesView;
    /**
     * loading blocks a new request while one is outstanding; dataLoaded blocks further requests
     * unless setField is called with hack set to true.
     */
    private boolean loading, dataLoaded;
    private LoadingView loadingView;
    private FlickerBannerCell flickerBannerCell;
    /**
     * Last requested field set; its key must equal the client key in a response for the data to be
     * used.
     */
    private ShopDataSerializer.FieldSet field;
    /**
     * Captured once, so the same account's NotificationCenter is used both to add and to remove
     * the observer.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Backing list read live by PagerAdapter; setCollections replaces this reference rather than
     * copying into it.
     */
    private ArrayList<plus.marketplace.data.ShopDataSerializer.Collection> collections = new ArrayList<>();;
    public BannerContainer2(@NonNull Context context, int guid) {
        super(context);
        parentClassGuid = guid;

        adapter = new PagerAdapter(context);

        viewPager2 = new ViewPager2(context);
        // Keeps up to two pages on each side bound, so neighbouring cards are ready when they show
        // inside the padding.
        viewPager2.setOffscreenPageLimit(2);
        viewPager2.setPageTransformer(new MarginPageTransformer(AndroidUtilities.dp(10)));
        viewPager2.setAdapter(adapter);
        // With clipping off and 30dp right padding against 16dp left, the next card peeks in at
        // the right edge.
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        viewPager2.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(30), AndroidUtilities.dp(8));
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the fractional offset to the indicator, which stretches the selected dot
                // while a swipe is in progress.
                bottomPagesView.setPageOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes true only once scrolling settles to idle, and false while dragging or
                // settling; the hook is empty here and subclasses decide what it does.
                toggleRefreshing(state == ViewPager2.SCROLL_STATE_IDLE);
            }
        });
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // 192dp matches the fixed height that onMeasure forces on this container.
        addView(viewPager2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 192, Gravity.TOP|Gravity.CENTER, 6, 0,6,0));

        // Starts with a page count of 0, so no dots are drawn until setCollections supplies a
        // count above one.
        bottomPagesView = new BottomPagesView(context, viewPager2, 0);
        bottomPagesView.setColor(Theme.key_chats_unreadCounterMuted, Theme.key_chats_actionBackground);
        // Placed 150dp from the top, over the lower part of the cards, whose images are drawn
        // 160dp tall.
        addView(bottomPagesView, LayoutHelper.createFrame(1000, 5, Gravity.LEFT|Gravity.TOP, 30,150, 0,0));

        loadingView = new LoadingView(context){
            @Override
            public int getColumnsCount() {
                return 1;
            }
        };
        loadingView.setViewType(7);

        flickerBannerCell = new FlickerBannerCell(context);
        // Added after the pager, so it draws on top of the pager until hideProgressView fades it
        // out.
        addView(flickerBannerCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored, so the container is always exactly 192dp tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(192), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // keep the parent from stealing swipes while the pager can still scroll
        if (getParent() != null && viewPager2 != null) {
            LogManager.d("getParent = " + getParent().toString());
            // Disallows parent interception while the pager can move either way. For example, on
            // the first of three pages canScrollHorizontally(1) is true, so the parent keeps out;
            // with a single page both checks are false, and the parent may take the gesture.
            getParent().requestDisallowInterceptTouchEvent(viewPager2.canScrollHorizontally(-1) || viewPager2.canScrollHorizontally(1));
        }
        return super.onInterceptHoverEvent(ev);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also redraws the indicator, which keeps its own invalidation.
        bottomPagesView.invalidate();
    }

    /**
     * The list must be non-null because size() is called on it. With 0 or 1 entries the indicator
     * is hidden, since a lone dot conveys nothing; for example, 4 collections call
     * setPageCount(4).
     */
    public void setCollections(ArrayList<ShopDataSerializer.Collection> collections) {
        this.collections = collections;
        if (collections.size() <= 1) {
            bottomPagesView.setVisibility(View.GONE);
        } else {
            bottomPagesView.setVisibility(View.VISIBLE);
            bottomPagesView.setPageCount(collections.size());
            bottomPagesView.invalidate();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        hideProgressView();
    }

    /**
     * Crossfades from the placeholder to the pager over 230 ms.
     */
    private void hideProgressView(){
        // Acts only while the placeholder is visible; once its fade ends and it is set to GONE,
        // later calls do nothing.
        if (flickerBannerCell != null && flickerBannerCell.getVisibility() == View.VISIBLE) {
            flickerBannerCell.animate().alpha(0f).setDuration(230).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flickerBannerCell.setVisibility(View.GONE);
                }
            });
            viewPager2.setVisibility(View.VISIBLE);
            // The pager starts fully transparent and reaches alpha 1 over the same 230 ms as the
            // placeholder fades, giving a crossfade.
            viewPager2.setAlpha(0);
            viewPager2.animate().alpha(1).setDuration(230).start();
        }
    }

    /**
     * Returns early for a null field or while a request is pending. After a successful load,
     * setField(f, false) is ignored and setField(f, true) reloads.
     */
    public void setField(ShopDataSerializer.FieldSet field, boolean hack) {
        if (field == null || loading)
            return;
        if (!hack && dataLoaded)
            return;
        this.field = field;
        loading = true;
        dataLoaded = false;
        // No result is returned here; it arrives later through the didRemoteDataLoaded
        // notification.
        ShopDataController.getInstance(currentAccount).loadRemoteData(field.remote, field.type, field.key, parentClassGuid);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didRemoteDataLoaded) {
            // Expected argument layout: [0] success flag, [1] object name, [2] payload list, [3]
            // requester guid, [4] key, [6] client key.
            boolean ok = (boolean) args[0];
            String object = (String) args[1];
            int guid = (int) args[3];
            if (ok) {
                String key = (String) args[4];
                String clientKey = (String) args[6];
                // Requires the same guid, the ui_collection_banner object and the current field's
                // key, so responses for other screens or for an earlier field are ignored.
                if (guid == parentClassGuid && object.equals("ui_collection_banner") && field != null && field.key.equals(clientKey)) {
                    setCollections((ArrayList<ShopDataSerializer.Collection>) args[2]);
                    dataLoaded = true;
                    loading = false;
                }
            } else {
                // On failure only loading is cleared; dataLoaded and the placeholder are left as
                // they were, so a later setField can retry.
                if (object.equals("ui_collection_banner") && guid == parentClassGuid) {
                    loading = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Must be called by the owner; otherwise this view stays registered with the
        // NotificationCenter.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    /**
     * Tap hook for subclasses, reached through PagerAdapter's card subclass; empty here.
     */
    protected void onCollPressed(plus.marketplace.data.ShopDataSerializer.Collection collection) {

    }

    /**
     * A single card that draws its collection photo with 16dp rounded corners through
     * ImageReceiver, plus dark edge gradients when no image drawable is present.
     */
    private static class InnerCardCell extends FrameLayout {
        private ImageReceiver imageReceiver;
        private GradientDrawable[] pressedOverlayGradient = new GradientDrawable[2];
        private float[] pressedOverlayAlpha = new float[2];

        private ShopDataSerializer.Collection collection;

        public InnerCardCell(Context context) {
            super(context);
            setWillNotDraw(false);
            pressedOverlayAlpha[0] = 1f;
            pressedOverlayAlpha[1] = 1f;
            for (int a = 0; a < 2; a++) {
                // Each gradient runs from translucent black to transparent; index 0 darkens the
                // left edge fading rightward, and index 1 darkens the right edge fading leftward.
                pressedOverlayGradient[a] = new GradientDrawable(a == 0 ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x32000000, 0});
                pressedOverlayGradient[a].setCornerRadius(AndroidUtilities.dp(16));
                pressedOverlayGradient[a].setShape(GradientDrawable.RECTANGLE);
            }
            imageReceiver = new ImageReceiver(this);
            imageReceiver.setCrossfadeWithOldImage(true);
            imageReceiver.setDelegate(new ImageReceiver.ImageReceiverDelegate() {
                @Override
                public void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {

                }
            });
            imageReceiver.setAspectFit(false);
            imageReceiver.setCrossfadeAlpha((byte) 2);
            imageReceiver.setRoundRadius(AndroidUtilities.dp(16));
            // Taps are forwarded only after setCol has supplied a collection.
            setOnClickListener(v -> {
                if (collection != null)
                    onItemClicked(collection);
            });
        }

        protected void onItemClicked(ShopDataSerializer.Collection collection){

        }

        public void setCol(ShopDataSerializer.Collection trending) {
            this.collection = trending;
            // When the collection or its photo is null, no image request is made.
            if (this.collection != null && this.collection.photo != null) {
                String l = collection.photo.photo;
                // Loads from collection.photo.photo, with nophotos3 as the placeholder drawable.
                imageReceiver.setImage(l, null, getContext().getDrawable(R.drawable.nophotos3), null, 0);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Attach and detach are forwarded so the ImageReceiver follows the cell's window
            // lifecycle.
            imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The image is always 160dp tall at full cell width, regardless of the cell's measured
            // height.
            imageReceiver.setImageCoords(0,0, getWidth(), AndroidUtilities.dp(160));
            imageReceiver.draw(canvas);
            Drawable drawable = imageReceiver.getDrawable();
            boolean emptyPhoto = drawable == null;
            // Each edge gradient spans one fifth of the width; for a width of 500px, the left one
            // covers 0–100 and the right one 400–500.
            if (emptyPhoto) {
                pressedOverlayGradient[0].setBounds(0, 0, getWidth() / 5, AndroidUtilities.dp(160));
                pressedOverlayGradient[1].setBounds(getWidth() - getWidth() / 5, 0, getWidth(), AndroidUtilities.dp(160));
                for (int a = 0; a < 2; a++) {
                    // An alpha of 1f maps to 255, fully opaque.
                    pressedOverlayGradient[a].setAlpha((int) (255 * pressedOverlayAlpha[a]));
                    pressedOverlayGradient[a].draw(canvas);
                }
            }
        }
    }

    /**
     * Binds the outer collections list to InnerCardCell pages; because it reads the field live,
     * setCollections must call notifyDataSetChanged after swapping the list.
     */
    private class PagerAdapter extends RecyclerListView.SelectionAdapter
    {
        public Context mContext;
        public PagerAdapter(Context context)
        {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder)
        {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // An anonymous subclass routes each card tap to the outer onCollPressed.
            FrameLayout view = new InnerCardCell(mContext){
                @Override
                protected void onItemClicked(ShopDataSerializer.Collection collection) {
                    onCollPressed(collection);
                }
            };
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerListView.Holder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            InnerCardCell bannerInnerCell = (InnerCardCell) viewHolder.itemView;
            bannerInnerCell.setCol(collections.get(position));
        }

        @Override
        public int getItemCount() {
            return collections != null ? collections.size() : 0;
        }
    }

    /**
     * Draws a row of 5dp dots spaced 11dp apart, starting at x = 0. The selected dot is drawn last
     * in its own colour and stretches toward its neighbour during a swipe.
     */
    public static class BottomPagesView extends View
    {
        private ViewPager2 viewPager;
        private int pagesCount;
        private float progress;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private int currentPage;
        private int scrollPosition;
        private RectF rect = new RectF();
        private int colorKey;
        private int selectedColorKey;

        public BottomPagesView(Context context, ViewPager2 pager, int p)
        {
            super(context);
            viewPager = pager;
            pagesCount = p;
            DecelerateInterpolator interpolator = new DecelerateInterpolator();

        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            int size = AndroidUtilities.dp(5);
            int gap = AndroidUtilities.dp(11);

            if (colorKey >= 0)
            {
                // Keeps the theme colour's RGB but forces alpha to 0xb4; a negative key falls back
                // to light grey.
                paint.setColor(0xb4000000 | (Theme.getColor(colorKey) & 0x00ffffff));
            } else
            {
                paint.setColor(0xffbbbbbb);
            }
            // The current page is read from the pager on every draw.
            currentPage = viewPager.getCurrentItem();
            for (int a = 0; a < pagesCount; a++)
            {
                if (a == currentPage)
                {
                    continue;
                }
                // The dot for index a starts at 11dp × a; for example, index 2 begins at 22dp.
                int cx = gap * a;
                rect.set(cx, 0, cx + size, size);
                canvas.drawRoundRect(rect, AndroidUtilities.dp(2.5f), AndroidUtilities.dp(2.5f), paint);
            }

            int cx = gap * currentPage;

            if (selectedColorKey != -1)
            {
                paint.setColor(Theme.getColor(selectedColorKey));
            } else
            {
                // Used when no selected colour key is set, that is, when it is -1.
                paint.setColor(0xff2ca5e0);
            }
            if (progress != 0)
            {
                // When the swipe moves forward, the right edge grows by 11dp × progress; for page
                // 1 at 0.5 the dot spans 11dp to 21.5dp. Otherwise the left edge reaches back by
                // 11dp × (1 − progress); for page 2 from position 1 at 0.25 it starts at 13.75dp.
                if (scrollPosition >= currentPage)
                {
                    rect.set(cx, 0, cx + AndroidUtilities.dp(5) + AndroidUtilities.dp(11) * progress, size);
                } else
                {
                    rect.set(cx - AndroidUtilities.dp(11) * (1.0f - progress), 0, cx + AndroidUtilities.dp(5), size);
                }

            } else
            {
                rect.set(cx, 0, cx + size, size);
            }
            canvas.drawRoundRect(rect, AndroidUtilities.dp(2.5f), AndroidUtilities.dp(2.5f), paint);
        }

        public void setCurrentPage(int page)
        {
            currentPage = page;
            invalidate();
        }

        public void setPageCount(int count)
        {
            pagesCount = count;
            invalidate();
        }


        /**
         * Called on each scroll frame with the left visible page and its fraction; progress is 0
         * at rest, which draws a plain dot.
         */
        public void setPageOffset(int position, float offset)
        {
            progress = offset;
            scrollPosition = position;
            invalidate();
        }

        /**
         * Stores the keys only, without a redraw; here it is called in the constructor, before the
         * first draw.
         */
        public void setColor(int key, int selected)
        {
            colorKey = key;
            selectedColorKey = selected;
        }
    }

    /**
     * Scroll-idle hook for subclasses; empty here.
     */
    protected void toggleRefreshing(boolean state) {

    }

    /**
     * Shimmering placeholder shown until the first collections arrive.
     */
    private static class FlickerBannerCell extends FrameLayout {
        public FlickerBannerCell(@NonNull Context context) {
            super(context);
            setWillNotDraw(false);
        }

        CellFlickerDrawable cellFlickerDrawable;

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The shimmer drawable is created lazily on the first draw.
            if (cellFlickerDrawable == null) {
                cellFlickerDrawable = new CellFlickerDrawable();
            }
            cellFlickerDrawable.setParentWidth(getMeasuredWidth());
            AndroidUtilities.rectTmp.set(0,0,getMeasuredWidth(), getMeasuredHeight());
            cellFlickerDrawable.draw(canvas, AndroidUtilities.rectTmp, AndroidUtilities.dp(4), null);
            // Invalidating at the end of every draw keeps the shimmer animating while the view is
            // visible; once it is GONE it is no longer drawn.
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always 214dp tall, whatever height the parent offers.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(214), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
